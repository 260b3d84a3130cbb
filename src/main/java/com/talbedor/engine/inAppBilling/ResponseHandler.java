/*
 * Relays billing results from BillingService to the single registered PurchaseObserver, which
 * posts each onto its handler's thread. Register, unregister and every relay share the class lock,
 * so once unregister returns, no further result is posted to that observer.
 */
package com.talbedor.engine.inAppBilling;

import com.talbedor.engine.inAppBilling.BillingService.RequestPurchase;
import com.talbedor.engine.inAppBilling.BillingService.RestoreTransactions;
import com.talbedor.engine.inAppBilling.Consts.PurchaseState;
import com.talbedor.engine.inAppBilling.Consts.ResponseCode;

/**
 * Hands the billing results to the registered PurchaseObserver. One observer is registered at a
 * time: registering another replaces it. Results that come while none is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears only when this observer is still the registered one, so unregistering an observer
		// that another has replaced leaves the newer one in place.
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postBillingSupported(supported);
	}

	/**
	 * These two overloads are picked by the request's static type, so purchase answers and restore
	 * answers reach different callbacks.
	 */
	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
	}

	static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
	}

	static synchronized void purchaseResponse(PurchaseState purchaseState, String productId, int quantity,
			long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null)
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
					developerPayload);
	}
}
