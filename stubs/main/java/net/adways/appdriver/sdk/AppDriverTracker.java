/*
 * Stand-in for the AppDriver SDK's tracker (not rebuilt): it sends nothing and keeps the mode and
 * ids of the last request so that a run can read them.
 */
package net.adways.appdriver.sdk;

import android.content.Context;

public class AppDriverTracker {

	public static boolean testMode;
	public static Context context;
	public static String siteId;
	public static String siteKey;
	public static int requestMode;

	public static void setTestMode(boolean testMode) {
		AppDriverTracker.testMode = testMode;
	}

	public static void requestAppDriver(Context context, String siteId, String siteKey, int requestMode) {
		AppDriverTracker.context = context;
		AppDriverTracker.siteId = siteId;
		AppDriverTracker.siteKey = siteKey;
		AppDriverTracker.requestMode = requestMode;
	}
}
