/*
 * Sends a cancel, a dialog error or a Facebook error to App.onFBCancel; completion triggers
 * nothing, so App hears only about unsuccessful outcomes.
 */
package com.talbedor.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talbedor.engine.App;

public class OpenShareDialogListener implements Facebook.DialogListener {

	@Override
	public void onCancel() {

		App.onFBCancel();
	}

	@Override
	public void onComplete(Bundle values) {

	}

	@Override
	public void onError(DialogError error) {

		App.onFBCancel();
	}

	@Override
	public void onFacebookError(FacebookError error) {

		App.onFBCancel();
	}
}
