/*
 * Stand-in for the Flurry analytics and ads SDK: keeps the registered ad listener; no ad is
 * fetched.
 */
package com.flurry.android;

public class FlurryAds {
	public static FlurryAdListener listener;

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}
}
