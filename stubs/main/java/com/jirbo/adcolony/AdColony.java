/*
 * Stand-in for the AdColony SDK (not rebuilt): it keeps what it is configured with and the
 * registered reward listeners. No video is ready unless a run's own call to readyVideo makes one.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;

public class AdColony {

	public static Activity activity;
	public static String appId;
	public static String[] zoneIds;
	public static boolean paused;
	public static final ArrayList<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

	/** The ready rewarded video, when there is one: whether its view is rewarded, currency and amount. */
	static boolean videoReady;
	static boolean videoRewarded;
	static String videoCurrency;
	static int videoAmount;

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.activity = activity;
		AdColony.appId = appId;
		AdColony.zoneIds = zoneIds;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	public static void pause() {
		paused = true;
	}

	public static void resume(Activity activity) {
		AdColony.activity = activity;
		paused = false;
	}

	/** Makes one rewarded video ready in the configured zone; only a run's own call does this. */
	public static void readyVideo(boolean rewarded, String currencyName, int amount) {
		videoReady = true;
		videoRewarded = rewarded;
		videoCurrency = currencyName;
		videoAmount = amount;
	}
}
