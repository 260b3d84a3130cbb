/*
 * Follows page loads in a WebView and reports them to the Handler passed to the constructor. A
 * page start shows the shared progress dialog, and a page finish hides it and sends 301001. A load
 * error sends 8001; a certificate error cancels that load and sends 8002. The dialog is static, so
 * every instance shows and hides the same one, and nothing is shown while it is null.
 */
package com.lge.sdk.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The purchase pages' client: shows mProgressDlg while a page loads, then tells the handler 301001;
 * a page that fails to load is 8001, one with a bad certificate 8002.
 */
public class IABWebViewClient extends WebViewClient {

	public static ProgressDialog mProgressDlg = null;

	Handler mHandler;

	public IABWebViewClient(Context context, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Checked so that several starts before a finish show the dialog only once.
		if (mProgressDlg != null && !mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		// Sent on every finish, including after a load that already sent 8001, so the handler can
		// receive both messages for one page.
		mHandler.sendEmptyMessage(301001);
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mHandler.sendEmptyMessage(8001);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling stops the load on that certificate instead of letting it go on.
		handler.cancel();
		mHandler.sendEmptyMessage(8002);
	}
}
