/*
 * Turns the Facebook feed dialog's outcome into an App callback: completion with a non-empty
 * post_id calls onFBDialogOK; errors, cancel or no post_id call onFBCancel; an empty post_id calls
 * neither.
 */
package com.talbedor.engine;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FeedDialogListener implements Facebook.DialogListener {
	
	final FeedDialogRunnable owner;//feed dialog

	FeedDialogListener (FeedDialogRunnable owner) {
		this.owner = owner;
	}
	
	public void onFacebookError(FacebookError e) {
		App.onFBCancel();
	}

	public void onError(DialogError e) {
		App.onFBCancel();
	}

	public void onComplete(Bundle values) {
	    if (values.get("post_id") != null)   { 
	    	if (!values.get("post_id").equals("")) { 
	    		
	    		App.onFBDialogOK();
	    		
	    	}
	    }
	    else { 
	    	App.onFBCancel();
	    }
		
	}

	public void onCancel() {
		App.onFBCancel();		
	}
	


}
