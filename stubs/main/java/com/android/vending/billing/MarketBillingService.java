/*
 * Stand-in for Google Play's market billing service. Billing is supported; a purchase is answered
 * USER_CANCELED unless a test's own call sets purchaseResponse (RESULT_OK: paid, and the order
 * then comes as PURCHASED and is kept in orders); a restore sends the kept orders again and is
 * answered OK. Each answer comes later, as the market's broadcast to the package that asked. The
 * orders are signed (SHA1withRSA, Base64) only with the private key that a test or run sets in
 * signingKey; otherwise they come with no signature.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;

public class MarketBillingService extends IMarketBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_DEVELOPER_ERROR = 5;

	public static int supportedResponse = RESULT_OK;
	public static int purchaseResponse = RESULT_USER_CANCELED;
	public static int restoreResponse = RESULT_OK;
	/** The paid orders, which a restore sends again. */
	public static final ArrayList<JSONObject> orders = new ArrayList<JSONObject>();
	/** The key the orders are signed with; null: unsigned. */
	public static PrivateKey signingKey;
	private static long lastRequestId;

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", supportedResponse);
			return response;
		}
		long requestId = ++lastRequestId;
		if ("REQUEST_PURCHASE".equals(method)) {
			broadcast(packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
					.putExtra("request_id", requestId).putExtra("response_code", purchaseResponse));
			if (purchaseResponse == RESULT_OK) {
				JSONObject order = order(request);
				orders.add(order);
				sendOrders(packageName, new JSONArray().put(order));
			}
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			if (restoreResponse == RESULT_OK && !orders.isEmpty())
				sendOrders(packageName, new JSONArray(orders));
			broadcast(packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
					.putExtra("request_id", requestId).putExtra("response_code", restoreResponse));
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	private static JSONObject order(Bundle request) {
		try {
			JSONObject order = new JSONObject().put("productId", request.getString("ITEM_ID"))
					.put("purchaseState", 0).put("purchaseTime", System.currentTimeMillis());
			if (request.containsKey("DEVELOPER_PAYLOAD"))
				order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
			return order;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sendOrders(String packageName, JSONArray paid) {
		try {
			String data = new JSONObject().put("orders", paid).toString();
			Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", data);
			if (signingKey != null) {
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initSign(signingKey);
				signature.update(data.getBytes());
				intent.putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
			}
			broadcast(packageName, intent);
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void broadcast(String packageName, Intent intent) {
		ActivityThread.currentApplication().sendBroadcast(intent.setPackage(packageName));
	}
}
