/*
 * Stand-in for LG SmartWorld's certify service interface (it belongs to LG's app, not to this
 * project): IABLibActivity only names it.
 */
package com.lge.lgworld.iab;

public interface ILGIabCertifyService {
}
