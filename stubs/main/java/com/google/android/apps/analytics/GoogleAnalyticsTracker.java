/*
 * Stand-in for Google's old mobile analytics tracker: keeps whether a session is open; nothing is
 * sent.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	public boolean inSession;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		inSession = true;
	}

	public void stopSession() {
		inSession = false;
	}
}
