package com.talbedor.engine.inAppBilling;

import android.app.Activity;
import android.os.Handler;

import com.talbedor.engine.inAppBilling.BillingService.RequestPurchase;
import com.talbedor.engine.inAppBilling.BillingService.RestoreTransactions;
import com.talbedor.engine.inAppBilling.Consts.PurchaseState;
import com.talbedor.engine.inAppBilling.Consts.ResponseCode;

/**
 * Takes the billing results for the activity that the purchases are made from. ResponseHandler
 * hands each result to the registered observer, which runs the callback on its handler's thread.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	/** The activity is the one the purchases are made from; the results come on the handler. */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
