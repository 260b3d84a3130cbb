package com.lge.sdk.core;

import android.content.Context;
import android.webkit.WebView;

/** The purchase password dialog: works as the login dialog, on LG's confirm page. */
public class IABLibConfirm extends IABLibLogin {

	IABLibConfirm(Context context, int theme, String url, WebView webView) {
		super(context, theme, url, webView);
	}

	public static IABLibConfirm getInstance(Context context, int theme, String url, WebView webView) {
		return new IABLibConfirm(context, theme, url, webView);
	}
}
