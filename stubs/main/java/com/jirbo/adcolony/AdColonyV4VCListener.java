/*
 * Stand-in for the AdColony SDK: the result of a rewarded (V4VC) video view.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onV4VCResult(boolean success, String currencyName, int currencyAmount);
}
