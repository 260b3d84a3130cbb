/*
 * Writes verbose log lines only while the game's App.SHOW_LOG flag is set.
 */
package com.lge.sdk.common;

import android.util.Log;

import com.talbedor.engine.App;

public class IABLog {

	public static void v(String tag, String msg) {
		if (App.SHOW_LOG) {
			Log.v(tag, msg);
		}
	}
}
