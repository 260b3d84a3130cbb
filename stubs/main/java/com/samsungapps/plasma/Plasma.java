/*
 * Stand-in for Samsung Apps' Plasma in-app purchase SDK: the store's entry point. Samsung Apps is
 * not on this machine: a purchase is answered later, on the main thread, to the listener with
 * purchaseStatus, 100 (cancelled by the user) unless a test's own call sets another (0: paid).
 */
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Plasma {
	public static int purchaseStatus = 100;

	private PlasmaListener listener;

	public Plasma(String itemGroupId, Activity activity) {
	}

	public void setPlasmaListener(PlasmaListener plasmaListener) {
		listener = plasmaListener;
	}

	public boolean requestPurchaseItem(final int transactionId, String itemId) {
		final int status = purchaseStatus;
		final PlasmaListener answerTo = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				answerTo.onPurchaseItemFinished(transactionId, status,
						status == 0 ? new PurchasedItemInformation() : null);
			}
		});
		return true;
	}
}
