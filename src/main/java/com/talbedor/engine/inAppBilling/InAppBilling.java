/*
 * Wraps a BillingService and a PurchaseObserver in one shared instance that turns billing
 * responses into integer codes for a single InAppBillingListener. initialize must run first: it
 * creates the handler, the observer and the service, registers the observer and checks support,
 * reporting code 0 when billing is unsupported. onStop and onResume unregister and re-register the
 * observer with ResponseHandler. purchaseRestore clears the static list and sets mRestoring.
 * PURCHASED states that arrive during the restore are collected into list, and the restore
 * response reports each as code 64, or a single 16 when none came or the restore failed.
 */
package com.talbedor.engine.inAppBilling;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.talbedor.engine.App;
import com.talbedor.engine.inAppBilling.BillingService.RequestPurchase;
import com.talbedor.engine.inAppBilling.BillingService.RestoreTransactions;
import com.talbedor.engine.inAppBilling.Consts.PurchaseState;
import com.talbedor.engine.inAppBilling.Consts.ResponseCode;

import java.util.ArrayList;

public class InAppBilling {

	private static final String TAG = "InAppBilling";
	
	/**
	 * Created lazily by the first getInstance() call; later calls return the same object.
	 */
	private static InAppBilling mInstance = null;
	private Activity mActivity = null;
	private BillingService mBillingService = null;
	private AppPurchaseObserver mAppPurchaseObserver = null;
	private String mPublicKey;
	private InAppBillingListener mInAppBillingListener = null;
	private Handler mHandler = null;
	private boolean mBillingSupported = true;
	private boolean mRestoring = false;
	//Lista produktow po ktorych NIEDAWNO odtwarzalo sie konta
	public static ArrayList<String> list;

	static public InAppBilling getInstance() {
		if (mInstance == null)
			mInstance = new InAppBilling();
		return mInstance;
	}

	private InAppBilling() {
	}

	/**
	 * Runs only when the garbage collector reclaims the instance; it unregisters the observer and
	 * unbinds the service.
	 */
	@Override
	protected void finalize() {
		if (mAppPurchaseObserver != null)
			ResponseHandler.unregister(mAppPurchaseObserver);
		if (mBillingService != null)
			mBillingService.unbind();
		mAppPurchaseObserver = null;
		mHandler = null;
		mBillingService = null;
	}
	
	@SuppressWarnings("unused")
	private InAppBilling(InAppBilling a) {
	}

	/**
	 * onStop and onResume pair up, so no purchase callbacks arrive between them.
	 */
	public void onStop() {
		if (mAppPurchaseObserver != null)
			ResponseHandler.unregister(mAppPurchaseObserver);
	}
	
	public void onResume() {
		if (mAppPurchaseObserver != null)
			ResponseHandler.register(mAppPurchaseObserver);
	}
	
	
  public void initialize(Activity activity, InAppBillingListener listener){
  	mActivity = activity;
  	mInAppBillingListener = listener;
  	// new Handler() binds to the looper of the calling thread, so initialize must run on a thread
  	// that has one; the observer is built on this handler.
  	mHandler= new Handler();
  	mAppPurchaseObserver = new AppPurchaseObserver(mHandler);
  	mBillingService = new BillingService();
  	mBillingService.setContext(mActivity);
  	// Check if billing is supported.
  	ResponseHandler.register(mAppPurchaseObserver);
  	// The observer is registered before the check so it is already in place for
  	// onBillingSupported; a false result here reports code 0 with no product id.
  	if (!mBillingService.checkBillingSupported())
  	{

  		if (App.SHOW_LOG) System.out.println("STORE nie ma konta");
  		if (mInAppBillingListener != null)
  			mInAppBillingListener.inAppBillingCallback(0, null);
  		mBillingSupported = false;
  	}
  	else
  	{
  		mBillingSupported = true;
  	}
  }
  
	public void purchaseItem(String productId, String developerPayload) {
		if (mBillingService != null) {
			// A false return shows an error dialog and reports code 2 with the product id; before
			// initialize the service is null and the call does nothing.
			if (mBillingService.requestPurchase(productId, developerPayload) == false) {
				App.showErrorDialog("Error with requestPurchase");
				if (mInAppBillingListener != null)
					mInAppBillingListener.inAppBillingCallback(2, productId);	
			}
		}
	}

	public void purchaseRestore() {
		if (mBillingService != null) {
			// Because list is cleared and mRestoring raised before the request, only PURCHASED
			// states that arrive between here and the restore response are collected.
			list = null;
			mRestoring = true;
			mBillingService.restoreTransactions();
		}
	}

	private class AppPurchaseObserver extends PurchaseObserver {
		public AppPurchaseObserver(Handler handler) {
			super(mActivity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (App.SHOW_LOG)
				Log.i(TAG, "supported: " + supported);
			if (!supported) {
				 if (mInAppBillingListener != null)
					 mInAppBillingListener.inAppBillingCallback(2, null);
			}
		}

		// response to RestoreTransactions
		@Override
		public void onRestoreTransactionsResponse(
				RestoreTransactions request, ResponseCode responseCode) {
			// With RESULT_OK each collected id gets its own code 64 callback, so two restored
			// items give two calls; a restore that collected nothing (list still null) gives one
			// code 16, the same code a failed restore gets.
			mRestoring = false;

			if (responseCode == ResponseCode.RESULT_OK) {
				if (App.SHOW_LOG)
					System.out.println("completed RestoreTransactions request");
				if (mInAppBillingListener != null) {

					if (list != null) {

						for (int i = 0; i < list.size(); i++) {

							mInAppBillingListener.inAppBillingCallback(64,
									list.get(i));
						}

					} else {
						mInAppBillingListener.inAppBillingCallback(16, null);
					}
				}
			} else {
				if (App.SHOW_LOG)
					Log.d(TAG, "RestoreTransactions error: " + responseCode);
				
				if(mInAppBillingListener != null)
					mInAppBillingListener.inAppBillingCallback(16, null);
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if (App.SHOW_LOG)
				Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
						+ purchaseState);
			System.out.println("Inapp state " + purchaseState);
			// Every PURCHASED state reports code 32, during a restore too, so a restored item is
			// reported as 32 here and again as 64 in the restore response; other states are
			// ignored.
			if (purchaseState == PurchaseState.PURCHASED) {
				// the products a restore brings back are listed for its answer
				if (mRestoring) {
					if (list == null)
						list = new ArrayList<String>();
					list.add(itemId);
				}
				if (mInAppBillingListener != null)
					mInAppBillingListener.inAppBillingCallback(32, itemId);
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			if (App.SHOW_LOG)
				Log.d(TAG, request.mProductId + ": " + responseCode);
			if (App.SHOW_LOG)
				System.out.println("INAPP: onRequestPurchaseResponse"
						+ responseCode);
			// RESULT_OK only means the request reached the server, and the item itself arrives
			// later through onPurchaseStateChange; a cancel reports 8 and any other code reports
			// 4.
			if (responseCode == ResponseCode.RESULT_OK) {
				if (App.SHOW_LOG)
					Log.i(TAG, "purchase was successfully sent to server");
			} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				if (App.SHOW_LOG)
					Log.i(TAG, "user canceled purchase");
				if (mInAppBillingListener != null)
					mInAppBillingListener.inAppBillingCallback(8,
							request.mProductId);
			} else {
				if (App.SHOW_LOG)
					Log.i(TAG, "purchase failed");
				if (mInAppBillingListener != null)
					mInAppBillingListener
							.inAppBillingCallback(4, request.mProductId);
			}
		}
	}
  
	public boolean inAppBillingSupported()
	{
		// Starts true and becomes false only when the check in initialize fails;
		// onBillingSupported leaves it unchanged.
		return mBillingSupported;
	}
  
	public void setPublicKey(String key)
	{
		mPublicKey = key;
	}
  
	public String getPublicKey()
	{
		return mPublicKey;
	}
  
}
