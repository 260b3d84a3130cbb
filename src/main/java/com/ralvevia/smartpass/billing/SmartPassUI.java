/*
 * Runs the ALML licensing and in-app purchase flow for the IAP helper as an Android activity, and
 * shows its errors as dialogs. With FUNCTION "INIT" it binds the client and authorizes the
 * license. It then checks every IAP item with confirmReceipt, queues receipts with valid
 * signatures in two parallel lists, and invalidates them one by one before finishing with a
 * success result. With "PURCHASE" it issues a receipt for ITEM_ID, reauthenticating first if
 * needed, verifies and records the payment, then invalidates that item. Each ALML callback hands
 * the next step to mConfirmHandler or mInvalidateHandler instead of calling it directly, and state
 * is shared with IAP through its static members.
 */
package com.ralvevia.smartpass.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * This class is here to manage every errors or every UI parts in order to split the View and the Logic.
 */


public class SmartPassUI extends Activity {

	// Managing Messages
	private Context mContext;
	/**
	 * Both are set to this activity in onCreate, and only on the path that does not finish early;
	 * displayMessage uses them as the dialog context and owner, so no dialog may be requested
	 * before that point.
	 */
	private Activity mActivity;
	/**
	 * These three fields are written by the int overload of displayMessage and read later by
	 * mHandler and the OK button, so if two messages are queued before mHandler runs, both dialogs
	 * show the last values.
	 */
	private int mLastMsgID;
	private int mMessageID;
	private Boolean mQuitApp = false;
	/**
	 * True while a purchase waits for reauthentication; startItemInvalidation reads it once its
	 * lists are empty, to choose between issuing that purchase and finishing with success.
	 */
	private Boolean mRequestItem = false;
	// Not authenticated - Item List
	private String mItemID;
	// Receipt Items.
	private String mPayInfoID;
	/**
	 * Filled from the element names of the last parsed receipt XML; onConfirmReceiptResult nulls
	 * them before each parse, while onIssueReceiptResult overwrites only the tags it finds.
	 */
	private String mPayDate;
	private String mSavedItemID;
	private String mCommodityID;
	private String mIssueID;
	// Item List
	private static int mCurrentItemConfirmation = 0;
	// Invalidation Item List
	private List<String> mInvalidateItemList = new ArrayList<String>();
	/**
	 * Parallel to mInvalidateItemList: index i of both lists belongs to one receipt (item id and
	 * pay info number), so they are cleared, added to, read and removed together at the same
	 * index.
	 */
	private List<String> mInvalidatePayIDList = new ArrayList<String>();
	// Screen & Sleep Mode
	private PowerManager.WakeLock mWakeLock;
	// Retry Bind Constant
	private final int RETRY_BIND = 2;
	// Unknown Error Return Code
    private final int UNKNOWN_ERROR = 65535;
    
	private ProgressDialog progressDialog;
	/**
	 * Each message advances the bar by one: once after a successful license check and once per
	 * onConfirmReceiptResult. Exceptions, such as a dialog already nulled in onDestroy, are logged
	 * instead of thrown.
	 */
	public Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
				progressDialog.incrementProgressBy(1);
			} catch(Exception e) {
				Log.e("KDDI", "Error in HandleMessage");
				Log.e("KDDI", "" + e);
			}
		}
	};
	
	/**
	 * Builds the dialog described by the fields set in displayMessage(int, int, Boolean); because
	 * this Handler is created with the activity on the main thread, callers on any thread can
	 * request a dialog that is then shown there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			displayMessage(mLastMsgID, mContext.getString(mMessageID), mQuitApp);
		}
	};
	
	/**
	 * Each message runs one step of the receipt walk, so each confirmReceipt callback schedules
	 * the next item instead of calling into it recursively.
	 */
	public Handler mConfirmHandler = new Handler() {
		public void handleMessage(Message msg) {
			startItemConfirmationCheck();
		}
	};
	
	/**
	 * Each message invalidates one queued receipt; onInvalidateItemResult posts here again until
	 * the lists are empty.
	 */
	public Handler mInvalidateHandler= new Handler() {
		public void handleMessage(Message msg) {
			startItemInvalidation();
		}
	};
	
	/**
	 * Reads FUNCTION and ITEM_ID from the launching intent and starts either the INIT or the
	 * PURCHASE flow. A missing FUNCTION extra throws on equals, and the catch below turns that
	 * into a plain finish.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);

		// Sleep Mode Handling
		disableSleepMode();

		try {
			Log.i("KDDI", "Preparing the Wrapper");
			// The result is set to failed up front, so every early finish, back press or error
			// path reports failure; only startItemInvalidation replaces it with success.
			setResult(IAP.REQUEST_RESULT_FAILED);
			setRequestedOrientation(IAP.getScreenOrientation());
			// Args Handling.
			Intent intent = getIntent();
			String itemID = intent.getStringExtra("ITEM_ID");
			String function = intent.getStringExtra("FUNCTION");
			// INIT on an already authenticated IAP does nothing and closes at once, with the
			// failed result.
			if (IAP.isAuthenticated() && function.equals("INIT")) {
				Log.i("KDDI", "Already authenticated");
				finish();
			} else {
				intent.replaceExtras((Bundle) null);

				mActivity = SmartPassUI.this;
				mContext = SmartPassUI.this;
				
				Log.d("KDDI", "ITEM_ID: " + itemID);
				Log.d("KDDI", "FUNCTION: " + function);
				Log.d("KDDI", "ALML_CLIENT: " + IAP.mAlmlClient);
				
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getString(R.string.loading___));
				if (function.equals("INIT")) {
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgress(0);
					// One step for the license check plus one per confirmed item: for example, 3
					// items give a maximum of 4, reached after the third onConfirmReceiptResult.
					progressDialog.setMax(IAP.itemCount() + 1);
					progressDialog.show();
					init();
				} else if (function.equals("PURCHASE")) {
					// A purchase needs the client created by an earlier INIT; without one the
					// activity closes with the failed result.
					if (IAP.mAlmlClient == null) {
						Log.d("KDDI", "Finish the activity");
						finish();
					} else {
						progressDialog.show();
						RequestPurchase(itemID);
					}
				}

			}
		} catch (Exception e) {
			Log.e("KDDI", "Error in OnCreate");
			Log.e("KDDI", "" + e);
			finish();
		}
	}
	/**
	 * Releases the wake lock taken in onCreate; the null check and reset make a second call do
	 * nothing.
	 */
	private void resetSleepMode() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Holds a screen-dim wake lock from onCreate until onDestroy, so the screen stays on while
	 * ALML calls are in flight; the guard keeps it to one lock.
	 */
	private void disableSleepMode() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		}
	}
	
	/**
	 * Back finishes immediately with the result set so far, which is the failed result unless
	 * invalidation already succeeded; other keys keep default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            finish();
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
	
	public void onConfigurationChanged(Configuration newConfig){
        Log.e("KDDI", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Entry point for error reports from callbacks: stores the code, string resource and quit
	 * flag, then posts to mHandler, which resolves the string and calls the String overload.
	 */
	public void displayMessage(int msgID, int stringID, Boolean quitApp) {
		mLastMsgID = msgID;
		mQuitApp = quitApp;
		mMessageID = stringID;
		Log.i("KDDI", "Entering Message");
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Shows a non-cancelable alert whose OK button finishes the activity on every path; for the
	 * missing-market-app bind error it first opens a web page through ACTION_VIEW.
	 */
	public void displayMessage(int msgID, String msg, Boolean quitApp) {
		AlertDialog alert = new AlertDialog.Builder(mContext).create();
		alert.setCancelable(false);
		alert.setTitle(mContext.getString(R.string.alml_error));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setMessage(msg);
		Log.i("KDDI", "" + msgID + ": " + msg);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The condition reads the fields mLastMsgID and mMessageID, not msgID, and only
				// the int overload sets them; a direct call to this overload keeps whatever values
				// they already held.
				if (mLastMsgID == ALMLClient.ALML_MARKET_APP_NOTHING && mMessageID == R.string.alml_err_market_app_nothing_bind)
				{
				
						String urlString = "http://img.au-market.com/update_info/";
						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse(urlString));
						mContext.startActivity(myIntent);
						finish();
				} else if (mQuitApp){
					Log.i("KDDI", "Quitting the App");
					finish();
				}
				finish();
			}
		});
		alert.setOwnerActivity(mActivity);
		alert.show();
	}
	
	
	/**
	 * If ALML Client is sucessfully bind with the au Market application,
	 * the authorizeLicense function is called.
	 */
	private ALMLClient.IALMLClientCallback mAlmlCallback = new ALMLClient.IALMLClientCallback() {
		/**
		 * Check if the user is up to date by checking al the values returned.
		 */
		public void onAuthorizeLicenseResult (
				int resultCode , // HTTP Request Return Code
				String license , // HTTP Data Encrypted
				String createTime , // HTTP Time
				Map<String, Object> resultInfo
				) {

			// The two statuses are only logged; acceptance depends on resultCode and the license
			// check below. The unboxing casts expect both keys to hold Integer values.
			if (resultInfo != null) {
				int status = (Integer) resultInfo.get("accountStatus");
				int apassStatus = (Integer) resultInfo.get("apassStatus");
				Intent intent = (Intent) resultInfo.get("intent");

				Log.i("KDDI", "LICENSE: " +  license);
				Log.i("KDDI", "CREATE TIME: " + createTime);

				if (status == ALMLClient.ALML_STATUS_JOINED) {
					Log.i("KDDI", "onAuthorizeLicenseResult Status: ALML_STATUS_JOINED");
				} else {
					Log.i("KDDI", "onAuthorizeLicenseResult Status Error: " + status);
				}

				if (apassStatus == ALMLClient.ALML_APASS_STATUS_JOINED) {
					Log.i("KDDI", "onAuthorizeLicenseResult apassStatus: ALML_APASS_STATUS_JOINED");
				} else {
					Log.i("KDDI", "onAuthorizeLicenseResult apassStatus Error: " + apassStatus);
				}
			} else {
				Log.i("KDDI", "onAuthorizeLicenseResult ResultrInfo: null.");
			}

			// The license counts as genuine only if its RSA decryption with IAP's public key
			// equals createTime followed by the seed passed to authorizeLicense: for example,
			// createTime "T" and seed "S" must decrypt to "TS".
			if (resultCode == ALMLClient.ALML_SUCCESS && license != null) {
				Log.i("KDDI", "onAuthorizeLicenseResult resultCode: ALML_SUCCESS");
				
				byte[] decryptData = Base64.decode(license, 2);
				byte[] decipher = null;
				
				// If the decryption and comparison is OK, the user can continue to the purchase.
				Cipher cipher;
				// Each crypto failure here finishes the activity with the failed result, without a
				// dialog.
				try{
					cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					Log.i("KDDI", "Cipher.getInstance: OK");
				} catch (NoSuchAlgorithmException e) {
					Log.i("KDDI", "Cipher.getInstance: NoSuchAlgorithmException");
					finish();
					return;
				} catch (NoSuchPaddingException e) {
					Log.i("KDDI", "Cipher.getInstance: NoSuchPaddingException");
					finish();
					return;
				}
				
				try {
					cipher.init(Cipher.DECRYPT_MODE, IAP.getPublicKey());
					Log.i("KDDI", "Cipher.init: OK");
				} catch (InvalidKeyException e) {
					Log.i("KDDI", "Cipher.init: InvalidKeyException");
					finish();
					return;
				}

				try {
					decipher = cipher.doFinal(decryptData);
					Log.i("KDDI", "Cipher.doFinal: OK");
				} catch (IllegalBlockSizeException e) {
					Log.i("KDDI", "Cipher.doFinal: IllegalBlockSizeException");
					finish();
					return;
				} catch (BadPaddingException e) {
					Log.i("KDDI", "Cipher.doFinal: BadPaddingException");
					finish();
					return;
				}
				String decryptDatum = new String(decipher);
				if (decryptDatum.equals(createTime + IAP.getSeed())) {
					Log.i("KDDI", "onAuthorizeLicenseResult Status: User Authentified");
					IAP.setAuthenticate(true);
					Log.i("KDDI", "Confirming Receipt");
					// Resets the per-run state before walking the items: index 0, empty
					// invalidation lists. It then advances the bar for the license step and hands
					// off to startItemConfirmationCheck through mConfirmHandler.
					mCurrentItemConfirmation = 0;
					mInvalidateItemList.clear();
					mInvalidatePayIDList.clear();
					progressHandler.sendMessage(progressHandler.obtainMessage());
					mConfirmHandler.sendEmptyMessage(0);
				} else {
					// A mismatch only logs; nothing here finishes the activity or shows a dialog.
					Log.i("KDDI", "onAuthorizeLicenseResult Status: Illegal User");
				}
			} else {
				// Each known code shows its authorization-specific message with quit set to false;
				// ALML_ERROR_AUTH finishes without a dialog, and unlisted codes do nothing.
				switch (resultCode) {
				case ALMLClient.ALML_ERROR_CONNECT:
					displayMessage(ALMLClient.ALML_ERROR_CONNECT, R.string.alml_err_connect_auth, false);
					break;

				case ALMLClient.ALML_ERROR_SERVER:
					displayMessage(ALMLClient.ALML_ERROR_SERVER, R.string.alml_err_server_auth, false);
					break;

				case ALMLClient.ALML_ERROR_SERVER_MAINTENANCE:
					displayMessage(ALMLClient.ALML_ERROR_SERVER_MAINTENANCE, R.string.alml_err_server_maintenance_auth, false);
					break;

				case ALMLClient.ALML_ERROR_INPUT:
					displayMessage(ALMLClient.ALML_ERROR_INPUT, R.string.alml_err_input_auth, false);
					break;

				case ALMLClient.ALML_ERROR_CAPTCHA:
					displayMessage(ALMLClient.ALML_ERROR_CAPTCHA, R.string.alml_err_captcha_auth, false);
					break;

				case ALMLClient.ALML_ERROR_AUTH:
					// Exit the App
					finish();
					break;

				case ALMLClient.ALML_ERROR_NEED_VERSION_UP:
					displayMessage(ALMLClient.ALML_ERROR_NEED_VERSION_UP, R.string.alml_err_need_version_up_auth, false);
					break;

				case ALMLClient.ALML_ERROR_IN_UPDATE:
					displayMessage(ALMLClient.ALML_ERROR_IN_UPDATE, R.string.alml_err_updating_auth, false);
					break;

				case ALMLClient.ALML_ERROR_APPLICATION_TN_AUTH:
					displayMessage(ALMLClient.ALML_ERROR_APPLICATION_TN_AUTH, R.string.alml_err_application_auth, false);
					break;

				case ALMLClient.ALML_ERROR_MARKET_APP_DISCONNECT_TN_AUTH:
					displayMessage(ALMLClient.ALML_ERROR_MARKET_APP_DISCONNECT_TN_AUTH, R.string.alml_err_app_disconnect_auth, false);
					break;

				case ALMLClient.ALML_ERROR_DISABLED_AUID_SETTING:
					displayMessage(ALMLClient.ALML_ERROR_DISABLED_AUID_SETTING, R.string.alml_err_disabled_auidsetting_auth, false);
					break;

				case ALMLClient.ALML_ERROR_ILLEGAL_ACCESS:
					displayMessage(ALMLClient.ALML_ERROR_ILLEGAL_ACCESS, R.string.alml_err_illegal_access_auth, false);
					break;
					
				case ALMLClient.ALML_ERROR_AUONE_TOKEN_NOT_SETUP:
					displayMessage(ALMLClient.ALML_ERROR_AUONE_TOKEN_NOT_SETUP, R.string.alml_err_auone_token_not_setup_auth, false);
					break;

				default:
					break;
				}
			}
		}
	};
	
	// Try 2 times to bind
	public int safeBind() {
		int res = 0;
		// When IAP.mBind is already set, no bind is tried and 0 is returned. Otherwise it makes up
		// to RETRY_BIND attempts, stops at the first ALML_SUCCESS, and returns the last code.
		if (!IAP.mBind) {
			for (int i = 0; i < RETRY_BIND; i++) {
				res = IAP.mAlmlClient.bind(IAP.mBindContext);
				if (res == ALMLClient.ALML_SUCCESS) {
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Creates a fresh ALML client, binds it, and prepares the key whatever the bind outcome. On
	 * success it requests license authorization, whose answer arrives later in mAlmlCallback.
	 * IAP.mBind is set only after that request, so later safeBind calls skip binding. Bind codes
	 * not listed here do nothing.
	 */
	public void init() {
		Log.d("KDDI", "init");
		IAP.mAlmlClient = new ALMLClient();
		int res = safeBind();

		IAP.prepareKey();

		switch ( res ) {
			case ALMLClient.ALML_SUCCESS:
				IAP.mAlmlClient.authorizeLicense(IAP.mBindContext.getPackageName(), mAlmlCallback, IAP.getCacheTime(), IAP.getSeed());
				IAP.mBind = true;
				Log.i("KDDI", "ALMLClient Bind: ALML_SUCCESS");
				break;

			case ALMLClient.ALML_PERMISSION_ERROR:
				Log.i("KDDI", "ALMLClient Bind: ALML_PERMISSION_ERROR");
				// The activity finish method is called from the displayMessage method.
				displayMessage(ALMLClient.ALML_PERMISSION_ERROR, R.string.alml_err_permission_bind, true);
				break;

			case ALMLClient.ALML_MARKET_APP_NOTHING:
				Log.i("KDDI", "ALMLClient Bind: ALML_MARKET_APP_NOTHING");
				displayMessage(ALMLClient.ALML_MARKET_APP_NOTHING, R.string.alml_err_market_app_nothing_bind, false);
				break;

			case ALMLClient.ALML_ERROR_APPLICATION_TN_BIND:
				displayMessage(ALMLClient.ALML_ERROR_APPLICATION_TN_BIND, R.string.alml_err_application_bind, false);
				break;
		}
	}
	
	/**
	 * Same bind-and-authorize steps as init, but keeps the existing client and key.
	 * RequestPurchase calls it when IAP is not authenticated, so the purchase resumes through the
	 * license callback, the receipt walk and startItemInvalidation.
	 */
	public void reAuthenticate() {
		int res = safeBind();

		switch ( res ) {
			case ALMLClient.ALML_SUCCESS:
				IAP.mAlmlClient.authorizeLicense(IAP.mBindContext.getPackageName(), mAlmlCallback, IAP.getCacheTime(), IAP.getSeed());
				IAP.mBind = true;
				Log.i("KDDI", "ALMLClient Bind: ALML_SUCCESS");
				break;

			case ALMLClient.ALML_PERMISSION_ERROR:
				Log.i("KDDI", "ALMLClient Bind: ALML_PERMISSION_ERROR");
				// The activity finish method is called from the displayMessage method.
				displayMessage(ALMLClient.ALML_PERMISSION_ERROR, R.string.alml_err_permission_bind, true);
				break;

			case ALMLClient.ALML_MARKET_APP_NOTHING:
				Log.i("KDDI", "ALMLClient Bind: ALML_MARKET_APP_NOTHING");
				displayMessage(ALMLClient.ALML_MARKET_APP_NOTHING, R.string.alml_err_market_app_nothing_bind, false);
				break;

			case ALMLClient.ALML_ERROR_APPLICATION_TN_BIND:
				displayMessage(ALMLClient.ALML_ERROR_APPLICATION_TN_BIND, R.string.alml_err_application_bind, false);
				break;
		}
	}
	
	/**
	 * Releases the wake lock and dismisses the progress dialog; the field is nulled, so later
	 * progressHandler messages end in its catch.
	 */
	public void onDestroy() {
		super.onDestroy();
		resetSleepMode();
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		Log.e("KDDI", "onDestroy");
	}
	
	/**
	 * Invalidates one queued receipt per call, taking the last entry of both lists.
	 * onInvalidateItemResult posts back, so with two entries index 1 goes first, then index 0, and
	 * the next call takes the empty branch.
	 */
	public void startItemInvalidation() {
		try
		{
			int listSize = mInvalidateItemList.size();
			Log.d("KDDI", "Size of Invalid Item list: " + listSize);
	        if (listSize == 0){
	        	// A purchase left pending by RequestPurchase is issued now that authentication and
	        	// cleanup are done; otherwise the run ends with the success result.
	        	if (mRequestItem){
	        		Log.d("KDDI", "Can now continue to the purchase of item " + mItemID);
	        		RequestPurchase(mItemID);
	        	}
	        	else {
	        		Log.d("KDDI", "Invalidation process ended !");
	        		setResult(IAP.REQUEST_RESULT_SUCCEED);
	        		finish();
	        	}
	        	return ;
	        }
	        Log.i("KDDI", "Get the next item to invalidate");
	        // Reading and removing at the same last index keeps the two parallel lists aligned.
	        String toDeleteItem = mInvalidateItemList.get(listSize - 1);
	        Log.i("KDDI", "Get the next payInfo to invalidate");
	        String toDeletePayInfo = mInvalidatePayIDList.get(listSize - 1);
	        mInvalidateItemList.remove(listSize - 1);
	        mInvalidatePayIDList.remove(listSize - 1);
	    	Log.i("KDDI", "Invalidating item: " + toDeleteItem);
	        IAP.mAlmlClient.invalidateItem(IAP.mBindContext.getPackageName(), mItemReceiptCallback, toDeleteItem, toDeletePayInfo, "3rdKind");
		} catch(Exception error){
			Log.e("KDDI", "Error in startItemInvalidation: " + error);
		}
	}
	
	/**
	 * Confirms one IAP item per call, in index order from the static mCurrentItemConfirmation.
	 * Each onConfirmReceiptResult posts back, so with itemCount() 3 the calls check items 0, 1 and
	 * 2, and the fourth call starts invalidation. The index advances right after confirmReceipt is
	 * requested.
	 */
	public void startItemConfirmationCheck() {
		if (mCurrentItemConfirmation == IAP.itemCount()){
	        Log.d("KDDI", "All item Checked !");
	        mInvalidateHandler.sendEmptyMessage(0);
	        return ;
        }
		else{
	        Log.d("KDDI", "Checking ITEM: " + IAP.getItem(mCurrentItemConfirmation));
	        IAP.mAlmlClient.confirmReceipt(IAP.mBindContext.getPackageName(), mItemReceiptCallback, IAP.getItem(mCurrentItemConfirmation), null, "3rdKind", 1);
	        mCurrentItemConfirmation++;
	        return ;
        }
	}
	
	/**
	 * True only when the RSA-decrypted signature equals the lowercase hex MD5 of the receipt
	 * bytes; null input or any exception returns false.
	 */
	private boolean hasValidReceiptSignature(String receipt, String signature) {
		if (receipt == null || signature == null) {
			return false;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, IAP.getPublicKey());
			String receiptHash = new String(cipher.doFinal(Base64.decode(signature, 2)));
			byte[] hashedReceiptB = MessageDigest.getInstance("MD5").digest(receipt.getBytes());
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < hashedReceiptB.length; i++) {
				// Pads single-digit bytes: 0x0a becomes "0a", not "a", so the 16 digest bytes
				// always give 32 characters.
				if ((hashedReceiptB[i] & 0xFF) < 0x10) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(0xFF & hashedReceiptB[i]));
			}
			return hexString.toString().equals(receiptHash);
		} catch (Exception e) {
			Log.i("KDDI", "ConfirmReceiptResult::Signature check failed: " + e);
			return false;
		}
	}
	
	/**
	 * The differents callback you can encounter when you use an ALML functionnality.
	 * Receipt Callback.
	 */
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
		// On success, parses the receipt XML into the receipt fields and verifies the signature
		// the same way hasValidReceiptSignature does. On a match it records the payment and queues
		// just this item for invalidation. Any failure code sets the error purchase status and
		// shows the issue-specific message.
		public void onIssueReceiptResult(
				int resultCode,
				String receipt,
				String signature,
				Map<String, Object> resultInfo
				) {
			Log.i("KDDI", "onIssueReceiptResult Event: " + resultCode);
			byte[] decryptedHash;
			if (resultCode == ALMLClient.ALML_SUCCESS && signature != null) {
				// Successfully purchased item
				// Retrieving informations about the item
				// Parsing XML for the Receipt
			    StringReader xmlStr = new StringReader(receipt);
			    InputSource is = null;
		        is = new InputSource(xmlStr);
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db;
		        try {
		            db = dbf.newDocumentBuilder();
		            Document doc = db.parse(is);
		            // "*" lists every element in document order, so tags are matched at any depth,
		            // and a repeated tag keeps its last value.
		            NodeList nodes = doc.getElementsByTagName("*");
		            if (nodes != null) {
		            	for (int i = 0 ; i < nodes.getLength(); i++) {
		            		Node tmpNode = nodes.item(i);
		            		String nodeName = tmpNode.getNodeName();
		            		String nodeValue = tmpNode.getTextContent();
		            		if (nodeName.equals("pay_date")){
		            			mPayDate = nodeValue;
		            		} else if (nodeName.equals("item_id")){
		            			mSavedItemID = nodeValue;
		            		} else if (nodeName.equals("pay_info_no")){
		            			mPayInfoID = nodeValue;
		            		} else if (nodeName.equals("commodity_id")){
		            			mCommodityID = nodeValue;
		            		} else if (nodeName.equals("issue_id")) {
		            			mIssueID = nodeValue;
		            		}
		            	}
		            }
		        } catch (Exception e) {
		        	Log.i("KDDI", "Exception caught!");
		        }
				decryptedHash = Base64.decode(signature, 2);
				Log.i("KDDI", "Successfully puchased item!\n" + receipt);

				Cipher cipher = null;
				try {
					cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					Log.i("KDDI", "IssueReciptResult::Cipher.getInstance: OK");
				} catch (NoSuchAlgorithmException e) {
					Log.i("KDDI", "IssueReciptResult::Cipher.getInstance: NoSuchAlgorithmException");
				} catch (NoSuchPaddingException e) {
					Log.i("KDDI", "IssueReciptResult::Cipher.getInstance: NoSuchPaddingException");
				}
				
				try {
					cipher.init(Cipher.DECRYPT_MODE, IAP.getPublicKey());
					Log.i("KDDI", "IssueReciptResult::Cipher.init: OK");
				} catch (InvalidKeyException e) {
					Log.i("KDDI", "IssueReciptResult::Cipher.getInstance: InvalidKeyException");
				}

				byte[] decipher = null;
				try {
					decipher = cipher.doFinal(decryptedHash);
					Log.i("KDDI", "IssueReciptResult::Cipher.doFinal: OK");
				} catch (IllegalBlockSizeException e) {
					Log.i("KDDI", "IssueReciptResult::Cipher.doFinal: IllegalBlockSizeException");
				} catch (BadPaddingException e) {
					Log.i("KDDI", "IssueReciptResult::Cipher.doFinal: BadPaddingException");
				}
				String receiptHash = decipher == null ? null : new String(decipher);
				MessageDigest digest = null;
				try {
					digest = MessageDigest.getInstance("MD5");
					Log.i("KDDI", "IssueReciptResult::MessageDigest.getInstance: OK");
				} catch (NoSuchAlgorithmException e) {
					Log.i("KDDI", "IssueReciptResult::MessageDigest.getInstance: NoSuchAlgorithmException");
				}
				digest.update(receipt.getBytes());
				byte[] hashedReceiptB = digest.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < hashedReceiptB.length; i++) {
			        if ((hashedReceiptB[i] & 0xFF) < 0x10)
			        {
			            hexString.append("0" + Integer.toHexString(0xFF & hashedReceiptB[i]));
			        }
			        else
			        {
			            hexString.append(Integer.toHexString(0xFF & hashedReceiptB[i]));
			        }
			    }
				if (hexString.toString().equals(receiptHash)) {
					Log.i("KDDI", "hashedReceipt::Match");
					// Saving item
					SharedPreferences settings = IAP.mBindContext.getSharedPreferences(IAP.getConfigName(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(mPayInfoID, "" + mItemID + "_" + mPayDate);
					editor.commit();
					// Add the new item to the Invalidation list
					mInvalidateItemList.clear();
					mInvalidateItemList.add(mItemID);
					mInvalidatePayIDList.clear();
					mInvalidatePayIDList.add(mPayInfoID);
					// Setting purchase status as successful
					IAP.setPurchaseStatus(3);
					mInvalidateHandler.sendEmptyMessage(0);
				} else{
					Log.i("KDDI", "hashedReceipt::Mismatch");
					// A signature mismatch closes the activity with the failed result; the
					// purchase status is not changed on this path.
					finish();
				}
				return ;
			}
			Log.i("KDDI", "Failed to issueReceipt item!: " + resultCode);

			// Setting purchase status as error
			IAP.setPurchaseStatus(2);
			switch (resultCode) {
				case ALMLClient.ALML_ERROR_CONNECT:
					displayMessage(ALMLClient.ALML_ERROR_CONNECT, R.string.alml_err_connect_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_SERVER:
					displayMessage(ALMLClient.ALML_ERROR_SERVER, R.string.alml_err_server_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_SERVER_MAINTENANCE:
					displayMessage(ALMLClient.ALML_ERROR_SERVER_MAINTENANCE, R.string.alml_err_server_maintenance_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_INPUT:
					displayMessage(ALMLClient.ALML_ERROR_INPUT, R.string.alml_err_input_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_CAPTCHA:
					displayMessage(ALMLClient.ALML_ERROR_CAPTCHA, R.string.alml_err_captcha_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_AUTH:
					// Exit the App
					finish();
					break;
	
				case ALMLClient.ALML_ERROR_PC_RELATION:
					displayMessage(ALMLClient.ALML_ERROR_PC_RELATION, R.string.alml_err_pc_relation_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_OVER_CREDIT_LIMIT:
					displayMessage(ALMLClient.ALML_ERROR_OVER_CREDIT_LIMIT, R.string.alml_err_over_credit_limit_issue, false);
					break;
	
			
				case ALMLClient.ALML_ERROR_NEED_VERSION_UP:
					displayMessage(ALMLClient.ALML_ERROR_NEED_VERSION_UP, R.string.alml_err_need_version_up_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_IN_UPDATE:
					displayMessage(ALMLClient.ALML_ERROR_IN_UPDATE, R.string.alml_err_updating_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_APPLICATION_TN_ISSUE:
					displayMessage(ALMLClient.ALML_ERROR_APPLICATION_TN_ISSUE, R.string.alml_err_application_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_MARKET_APP_DISCONNECT_TN_ISSUE:
					displayMessage(ALMLClient.ALML_ERROR_MARKET_APP_DISCONNECT_TN_ISSUE, R.string.alml_err_market_app_disconnect_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_DISABLED_AUID_SETTING:
					displayMessage(ALMLClient.ALML_ERROR_DISABLED_AUID_SETTING, R.string.alml_err_disabled_auidsetting_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_AUONE_TOKEN_NOT_SETUP:
					displayMessage(ALMLClient.ALML_ERROR_AUONE_TOKEN_NOT_SETUP, R.string.alml_err_auone_token_not_setup_issue, false);
					break;
				
				case ALMLClient.ALML_ERROR_ITEM_NOT_REGISTERED:
					displayMessage(ALMLClient.ALML_ERROR_ITEM_NOT_REGISTERED, R.string.alml_err_item_not_registered_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_ITEM_BUY_CANCEL:
					displayMessage(ALMLClient.ALML_ERROR_ITEM_BUY_CANCEL, R.string.alml_err_item_buy_cancel_issue, false);
					break;
	
				case ALMLClient.ALML_ERROR_ITEM_ALREADY_BOUGHT:
					// ALREADY BOUGHT
					displayMessage(ALMLClient.ALML_ERROR_ITEM_ALREADY_BOUGHT, R.string.alml_err_item_already_bought_issue, false);
					break;
	
				default:
					// Unlisted codes call the String overload directly, so mLastMsgID and
					// mMessageID keep the values from any earlier message.
					displayMessage(0, "UNKNOWN ERROR", false);
					break;
			}
			return;
		}

		// The result code is only logged; the invalidation loop continues whether or not this item
		// was invalidated.
		public void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo) {
			Log.i("KDDI", "onInvalidateItemResult Event: " + resultCode);
			mInvalidateHandler.sendEmptyMessage(0);
		}

		// Advances the progress bar, then handles one item's receipt. A success with a bad
		// signature is skipped. A valid receipt is parsed, recorded and queued when it has a pay
		// info number. Other codes mean no receipt. Every path, parse errors included, schedules
		// the next item, so one bad receipt does not stop the walk.
		public void onConfirmReceiptResult(
				int resultCode,
				String receipt,
				String signature,
				Map<String, Object> resultInfo
				) {
			Log.i("KDDI", "onConfirmReceiptResult Event: " + resultCode);
			progressHandler.sendMessage(progressHandler.obtainMessage());
			if (resultCode == ALMLClient.ALML_SUCCESS && !hasValidReceiptSignature(receipt, signature)) {
				Log.i("KDDI", "hashedReceipt::Mismatch");
			} else if (resultCode == ALMLClient.ALML_SUCCESS) {
				// NEED TO VERIFY ALL OF THE RECEIPTS !
				StringReader xmlStr = new StringReader(receipt);
				InputSource is = new InputSource(xmlStr);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db;
		        try {
		            db = dbf.newDocumentBuilder();
		            Document doc = db.parse(is);
		            NodeList nodes = doc.getElementsByTagName("*");
		            if (nodes != null) {
		            	// Reset before each parse so tags missing from this receipt do not keep
		            	// values from the previous item.
		            	mPayInfoID = null;
		            	mPayDate = null;
		            	mSavedItemID = null;
		            	mCommodityID = null;
		            	mIssueID = null;
		            	for (int i = 0 ; i < nodes.getLength(); i++) {
		            		Node tmpNode = nodes.item(i);
		            		String nodeName = tmpNode.getNodeName();
		            		String nodeValue = tmpNode.getTextContent();
		            		if (nodeName.equals("pay_date")){
		            			mPayDate = nodeValue;
		            		} else if (nodeName.equals("item_id")){
		            			mSavedItemID = nodeValue;
		            		} else if (nodeName.equals("pay_info_no")){
		            			mPayInfoID = nodeValue;
		            		} else if (nodeName.equals("commodity_id")){
		            			mCommodityID = nodeValue;
		            		} else if (nodeName.equals("issue_id")) {
		            			mIssueID = nodeValue;
		            		}
		            	}

		            	if (!mPayInfoID.equals("")){
							Log.i("KDDI", receipt);
							SharedPreferences settings = IAP.mBindContext.getSharedPreferences(IAP.getConfigName(), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// A stored value of "done" for this pay info number is left as is; any
							// other value, or none, is overwritten with item id, "_" and pay date.
							// Either way the receipt is queued for invalidation.
							if (!settings.getString(mPayInfoID, "false").equals("done")){
								editor.putString(mPayInfoID, "" + mSavedItemID + "_" + mPayDate);
								editor.commit();
								Log.d("KDDI", "Getting refunded");
							} else {
								Log.d("KDDI", "Has been already refunded");
							}
							// Adding the found item in the invalidation list
							Log.d("KDDI", "Adding ITEM "+ mSavedItemID + " with pay info " + mPayInfoID + " to the invalidation list");
							mInvalidateItemList.add(mSavedItemID);
							mInvalidatePayIDList.add(mPayInfoID);
		            	}
		            }
		        } catch (Exception e) {}
			} else {
				Log.i("KDDI", "No Receipt found");
			}
	        mConfirmHandler.sendEmptyMessage(0);

		}

		// Unused by this flow; the callback does nothing.
		public void onUpdateReceiptResult(
				int resultCode,
				String receipt,
				String signature,
				Map<String, Object> resultInfo
				) {}

	};
	
	/**
	 * Starts a purchase of itemID. Without authentication it marks the purchase pending,
	 * reauthenticates and returns false; the receipt is then issued from startItemInvalidation.
	 * Otherwise it requests issueReceipt and returns true, meaning only that the request was sent;
	 * the outcome arrives in onIssueReceiptResult.
	 */
	public Boolean RequestPurchase(String itemID) {
		Boolean res = false;
		Log.i("KDDI", "Request Purchase for product: " + itemID);
		mItemID = itemID;
		if (!IAP.isAuthenticated()) {
			Log.i("KDDI", "Not Authenticated!");
			mRequestItem = true;
			reAuthenticate();
		} else {
			mRequestItem = false;
			IAP.mAlmlClient.issueReceipt(IAP.mBindContext.getPackageName(), mItemReceiptCallback, mItemID, "3rdKind", "");
			res = true;
		}
		return res;
	}

}
