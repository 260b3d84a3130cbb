/*
 * Stand-in for the Flurry analytics and ads SDK: keeps whether a session is open; nothing is
 * sent.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static Context session;

	public static void onStartSession(Context context, String apiKey) {
		session = context;
	}

	public static void onEndSession(Context context) {
		if (session == context) {
			session = null;
		}
	}
}
