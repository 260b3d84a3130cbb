/*
 * Stand-in for the old Facebook Android SDK. It shows no dialog and signs nobody in: it keeps the
 * last dialog's action, parameters and listener so that a run can answer it as the person would.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public final String appId;
	public String lastAction;
	public Bundle lastParams;
	public DialogListener lastListener;
	public int lastRequestCode;
	public int lastResultCode;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		lastAction = action;
		lastParams = parameters;
		lastListener = listener;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		dialog(activity, "oauth", new Bundle(), listener);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
		lastResultCode = resultCode;
	}
}
