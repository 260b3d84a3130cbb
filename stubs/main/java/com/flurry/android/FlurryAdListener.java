/*
 * Stand-in for the Flurry analytics and ads SDK: the listener of its ad spaces.
 */
package com.flurry.android;

public interface FlurryAdListener {
	boolean shouldDisplayAd(String adSpace, FlurryAdType type);

	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);

	void onAdClicked(String adSpace);

	void onAdOpened(String adSpace);

	void onRenderFailed(String adSpace);

	void onVideoCompleted(String adSpace);
}
