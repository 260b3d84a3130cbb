package com.lge.sdk.core;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lge.sdk.common.IABLog;
import com.lge.sdk.xml.XmlLogin;
import com.lge.sdk.xml.XmlParser;

import java.io.ByteArrayInputStream;

/**
 * The login dialog: shows LG's login page in the given WebView (its owner loads it). The page hands
 * its result XML to setResult through the "iabDialog" interface and the dialog closes; closed
 * without one (back key), the result is CANCEL.
 */
public class IABLibLogin extends Dialog {

	public XmlLogin XML_LOGIN;

	public IABLibLogin(Context context, int theme, String url, WebView webView) {
		super(context, theme);
		webView.addJavascriptInterface(this, "iabDialog");
		setContentView(webView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		XML_LOGIN = cancelled();
	}

	@JavascriptInterface
	public void setResult(String xml) {
		try {
			XML_LOGIN = new XmlParser().getLogin(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			IABLog.v("IABLibLogin", "result not read: " + e);
		}
		dismiss();
	}

	private static XmlLogin cancelled() {
		XmlLogin cancel = new XmlLogin();
		cancel.STATUS = "CANCEL";
		cancel.CODE = "2999";
		cancel.MSG = "cancelled";
		return cancel;
	}
}
