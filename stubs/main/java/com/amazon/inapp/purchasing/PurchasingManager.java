/*
 * Stand-in for the Amazon in-app purchasing SDK's entry point. The Amazon Appstore is not on this
 * machine: the stand-in keeps each user's items itself and answers later, on the main thread,
 * through the registered observer. The signed-in user is userId. A purchase is answered
 * purchaseStatus: FAILED unless a test's own call sets another (SUCCESSFUL: paid, an item of type
 * itemType is bought). revoke and endSubscription are the store taking an item back and a
 * subscription ending. Purchase updates always start at the beginning, whatever the offset.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
	public static String userId = "user";
	public static PurchaseResponse.PurchaseRequestStatus purchaseStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;
	public static Item.ItemType itemType = Item.ItemType.ENTITLED;

	private static final Map<String, Map<String, Receipt>> receipts = new HashMap<String, Map<String, Receipt>>();
	private static final Map<String, Set<String>> revokedSkus = new HashMap<String, Set<String>>();
	private static BasePurchasingObserver observer;
	private static int lastRequestId;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		post(new Runnable() {
			public void run() {
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final GetUserIdResponse response = new GetUserIdResponse(nextRequestId(), userId != null
				? GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL
				: GetUserIdResponse.GetUserIdRequestStatus.FAILED, userId);
		post(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(response);
			}
		});
		return response.getRequestId();
	}

	public static String initiatePurchaseRequest(String sku) {
		Receipt receipt = null;
		if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			receipt = new Receipt(sku, itemType,
					itemType == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date()) : null);
			if (itemType != Item.ItemType.CONSUMABLE) {
				receiptsOf(userId).put(sku, receipt);
				revokedOf(userId).remove(sku);
			}
		}
		final PurchaseResponse response = new PurchaseResponse(nextRequestId(), userId, purchaseStatus, receipt);
		post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
		return response.getRequestId();
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(nextRequestId(), userId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new HashSet<Receipt>(receiptsOf(userId).values()),
				new HashSet<String>(revokedOf(userId)));
		post(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(response);
			}
		});
		return response.getRequestId();
	}

	/** The store takes the signed-in user's item back. */
	public static void revoke(String sku) {
		if (receiptsOf(userId).remove(sku) != null)
			revokedOf(userId).add(sku);
	}

	/** The signed-in user's subscription ends now. */
	public static void endSubscription(String sku) {
		receiptsOf(userId).get(sku).getSubscriptionPeriod().end(new Date());
	}

	private static String nextRequestId() {
		return String.valueOf(++lastRequestId);
	}

	private static Map<String, Receipt> receiptsOf(String user) {
		if (!receipts.containsKey(user))
			receipts.put(user, new HashMap<String, Receipt>());
		return receipts.get(user);
	}

	private static Set<String> revokedOf(String user) {
		if (!revokedSkus.containsKey(user))
			revokedSkus.put(user, new HashSet<String>());
		return revokedSkus.get(user);
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
