/*
 * Handles a Facebook login dialog's result: completion asks App for the user id through
 * fbRequestUserId, while cancel, dialog error and Facebook error all end in App.onFBLoginFailed.
 * No share flag is touched, and each path prints a log line.
 */
package com.talbedor.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talbedor.engine.App;

public class LoginDialogListener implements Facebook.DialogListener {
	@Override
	public void onComplete(Bundle values) {
		System.out.println("Facebook LoginDialogListener onComplete");
		App.fbRequestUserId();
		System.out.println("Facebook LoginDialogListener onComplete end");
	}

	@Override
	public void onFacebookError(FacebookError e) {

		System.out.println("Facebook LoginDialogListener onFacebookError");
		App.onFBLoginFailed();
	}

	@Override
	public void onError(DialogError e) {
		System.out.println("Facebook LoginDialogListener onError");
		App.onFBLoginFailed();
	}

	@Override
	public void onCancel() {
		System.out.println("Facebook LoginDialogListener onCancel");
		App.onFBLoginFailed();

	}

}
