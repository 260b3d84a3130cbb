/*
 * Stand-in for the Flurry analytics and ads SDK: the kinds of ad.
 */
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER
}
