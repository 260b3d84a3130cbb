/*
 * Reports the outcome of a Facebook dialog to App after printing a log line: completion goes to
 * onFBDialogOK, while cancel, dialog error and Facebook error all go to onFBCancel.
 */
package com.talbedor.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talbedor.engine.App;

public class InviteDialogListener implements Facebook.DialogListener {

	@Override
	public void onComplete(Bundle values) {
		// getString returns null when the bundle has no url entry, which prints as null.
		System.out.println("InviteDialogListener onComplete "
				+ values.getString("url"));
		App.onFBDialogOK();
		

	}

	@Override
	public void onFacebookError(FacebookError e) {
		System.out.println("InviteDialogListener onFacebookError");
		App.onFBCancel();

	}

	@Override
	public void onError(DialogError e) {
		System.out.println("InviteDialogListener onError");
		App.onFBCancel();

	}

	@Override
	public void onCancel() {
		System.out.println("InviteDialogListener onCancel");
		App.onFBCancel();

	}

}
