package com.lge.sdk.web;

import android.content.Context;
import android.webkit.WebView;

/** The WebView of the purchase pages. */
public class IABWebView extends WebView {

	public IABWebView(Context context) {
		super(context);
	}
}
