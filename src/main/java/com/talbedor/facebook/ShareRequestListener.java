/*
 * Passes a Facebook dialog's completion to App.onFBDialogOK and a cancel to App.onFBCancel; both
 * error callbacks are empty, so an error reaches App by neither path.
 */
package com.talbedor.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talbedor.engine.App;

public class ShareRequestListener implements Facebook.DialogListener {

	@Override
	public void onCancel() {
		App.onFBCancel();
	}

	@Override
	public void onComplete(Bundle values) {

		App.onFBDialogOK();
	}

	@Override
	public void onError(DialogError error) {

	}

	@Override
	public void onFacebookError(FacebookError error) {

	}

}
