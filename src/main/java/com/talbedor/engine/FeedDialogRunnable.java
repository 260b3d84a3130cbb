/*
 * When run, opens Facebook's feed dialog on App.activity with the stored parameters, reporting to
 * a FeedDialogListener.
 */
package com.talbedor.engine;

import android.os.Bundle;

class FeedDialogRunnable implements Runnable {
	private final Bundle params;
	
	FeedDialogRunnable(Bundle params) {
		this.params = params;
		
	}
	public void run() {
		App.mFacebook.dialog(App.activity, "feed", this.params, new FeedDialogListener(this));
	}
}
