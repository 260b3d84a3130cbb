/*
 * Reads locale, installed-package and preference facts that the SDK's other classes build on.
 * getIABUser wraps getIPreference, so every IABUser reads and clears the same private "IABLibUser"
 * preferences. The country and language getters supply the values that getWebViewHttpHeader puts
 * in the X-LG headers. No method keeps state between calls.
 */
package com.lge.sdk.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

import com.lge.sdk.common.CommonCode.PhoneClientStatus;
import com.lge.sdk.core.IABUser;

import java.util.HashMap;

public class CommonUtil {

	/** LG SmartWorld, the app that holds the LG World services. */
	public static String LG_SMART_WORLD_PACKAGE = "com.lge.lgworld";

	/** Where the logged-in IAB user is kept. */
	static final String PREFERENCES = "IABLibUser";

	public static String getLGCountry(Context context) {
		// Upper-cased, so a locale country of "kr" gives "KR"; a locale with no country gives "".
		return context.getResources().getConfiguration().locale.getCountry().toUpperCase();
	}

	public static String getLGLanguage(Context context) {
		// Upper-cased, e.g. "ko" becomes "KO", the value MultiMessage checks for Korean.
		return context.getResources().getConfiguration().locale.getLanguage().toUpperCase();
	}

	public static SharedPreferences getIPreference(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static IABUser getIABUser(Context context) {
		return new IABUser(getIPreference(context));
	}

	public static PhoneClientStatus isInstallLGSmartWorld(Context context) {
		try {
			// Only whether this lookup throws matters; the returned package info is discarded.
			context.getPackageManager().getPackageInfo(LG_SMART_WORLD_PACKAGE, 0);
			return PhoneClientStatus.INSTALL;
		} catch (NameNotFoundException e) {
			return PhoneClientStatus.NOT_INSTALL;
		}
	}

	/** The headers that every LG page loaded in a WebView is asked with. */
	public static HashMap<String, String> getWebViewHttpHeader(String countryCode, String languageCode) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// The agent value is fixed; country and language pass through exactly as the caller gives
		// them, with no check for empty values.
		headers.put("X-LG-Agent", "LGSDKDEV;1.0");
		headers.put("X-LG-Country", countryCode);
		headers.put("X-LG-Language", languageCode);
		return headers;
	}

	public ProgressDialog getProgressDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Cancelable, so the back key can close it; the caller must show it.
		dialog.setCancelable(true);
		return dialog;
	}
}
