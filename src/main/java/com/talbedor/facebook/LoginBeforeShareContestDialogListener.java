/*
 * Handles a Facebook login dialog that comes before a contest share. Success sets App.shareContest
 * and then calls App.fbRequestUserId; every other outcome clears the flag and reports a failed
 * login. A cancel is then reported as a cancelled activity, and an error as a failed one.
 */
package com.talbedor.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talbedor.engine.App;

public class LoginBeforeShareContestDialogListener implements Facebook.DialogListener {

	 @Override
     public void onComplete(Bundle values) {

		 // The flag is set first, so it is already true when fbRequestUserId runs.
		 App.shareContest = true;
		 App.fbRequestUserId();
         
	 
     }

     @Override
     public void onFacebookError(FacebookError e) {
    	 
    	 App.shareContest = false;
    	 App.onFBLoginFailed();
    	 App.onFBActivityFailed();
     }

     @Override
     public void onError(DialogError e) {
    
    	 App.shareContest = false;
    	 App.onFBLoginFailed();
    	 App.onFBActivityFailed();
     }

     @Override
     public void onCancel() {
    
    	 App.shareContest = false;
    	 App.onFBLoginFailed();
    	 App.onFBActivityCancel();
     }

}
