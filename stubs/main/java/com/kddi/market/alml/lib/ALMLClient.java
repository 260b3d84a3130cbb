/*
 * Stand-in for KDDI's au Market ALML client (the market app's licence and receipt service),
 * which is not here. Only the members that IAP and SmartPassUI call. The licence is always
 * refused; bind answers as an installed market app; receipts answer unpaid unless a test's own
 * call sets them (bindResult, receiptResult, receipts). It signs nothing: it has no private key.
 * Callbacks are answered at once, on the caller's thread.
 */
package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {

	public static final int ALML_SUCCESS = 0;
	public static final int ALML_PERMISSION_ERROR = 1;
	public static final int ALML_MARKET_APP_NOTHING = 2;
	public static final int ALML_ERROR_APPLICATION_TN_BIND = 3;
	public static final int ALML_ERROR_CONNECT = 4;
	public static final int ALML_ERROR_SERVER = 5;
	public static final int ALML_ERROR_SERVER_MAINTENANCE = 6;
	public static final int ALML_ERROR_INPUT = 7;
	public static final int ALML_ERROR_CAPTCHA = 8;
	public static final int ALML_ERROR_AUTH = 9;
	public static final int ALML_ERROR_NEED_VERSION_UP = 10;
	public static final int ALML_ERROR_IN_UPDATE = 11;
	public static final int ALML_ERROR_APPLICATION_TN_AUTH = 12;
	public static final int ALML_ERROR_MARKET_APP_DISCONNECT_TN_AUTH = 13;
	public static final int ALML_ERROR_DISABLED_AUID_SETTING = 14;
	public static final int ALML_ERROR_ILLEGAL_ACCESS = 15;
	public static final int ALML_ERROR_AUONE_TOKEN_NOT_SETUP = 16;
	public static final int ALML_ERROR_PC_RELATION = 17;
	public static final int ALML_ERROR_OVER_CREDIT_LIMIT = 18;
	public static final int ALML_ERROR_APPLICATION_TN_ISSUE = 19;
	public static final int ALML_ERROR_MARKET_APP_DISCONNECT_TN_ISSUE = 20;
	public static final int ALML_ERROR_ITEM_NOT_REGISTERED = 21;
	public static final int ALML_ERROR_ITEM_BUY_CANCEL = 22;
	public static final int ALML_ERROR_ITEM_ALREADY_BOUGHT = 23;

	public static final int ALML_STATUS_JOINED = 1;
	public static final int ALML_APASS_STATUS_JOINED = 1;

	/** What bind answers: an installed market app. */
	public static int bindResult = ALML_SUCCESS;
	/** What a receipt call answers for an item that has no receipt: unpaid. */
	public static int receiptResult = ALML_ERROR_ITEM_BUY_CANCEL;
	/** Receipts held by the market, item id -> { receipt XML, signature }; set by a test's own call. */
	public static final Map<String, String[]> receipts = new HashMap<String, String[]>();

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int resultCode, String license, String createTime, Map<String, Object> resultInfo);
	}

	public interface IItemReceiptCallback {
		void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo);

		void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo);

		void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo);
	}

	public int bind(Context context) {
		return bindResult;
	}

	public void unbind() {
	}

	/** The licence server always refuses. */
	public void authorizeLicense(String packageName, IALMLClientCallback callback, long cacheTime, String seed) {
		callback.onAuthorizeLicenseResult(ALML_ERROR_AUTH, null, null, null);
	}

	public void issueReceipt(String packageName, IItemReceiptCallback callback, String itemId, String kind, String extra) {
		String[] r = receipts.get(itemId);
		callback.onIssueReceiptResult(r != null ? ALML_SUCCESS : receiptResult, r != null ? r[0] : null, r != null ? r[1] : null, null);
	}

	public void confirmReceipt(String packageName, IItemReceiptCallback callback, String itemId, String payInfoNo, String kind, int count) {
		String[] r = receipts.get(itemId);
		callback.onConfirmReceiptResult(r != null ? ALML_SUCCESS : receiptResult, r != null ? r[0] : null, r != null ? r[1] : null, null);
	}

	/** Takes the item's receipt back. */
	public void invalidateItem(String packageName, IItemReceiptCallback callback, String itemId, String payInfoNo, String kind) {
		callback.onInvalidateItemResult(receipts.remove(itemId) != null ? ALML_SUCCESS : receiptResult, null);
	}
}
