package com.talbedor.engine.inAppBilling;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.talbedor.engine.App;
import com.talbedor.engine.inAppBilling.Consts.PurchaseState;
import com.talbedor.engine.inAppBilling.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Sends the billing requests to Google Play's market billing service, which it binds on the first
 * request, and hands the market's answers (broadcasts that BillingReceiver takes) to
 * ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	/** The requests that the market has taken, by request id, until their answer comes. */
	private static final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private IMarketBillingService mService;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	abstract class BillingRequest {

		/**
		 * Sends the request, binding the market first when it isn't bound. False when the market
		 * can't be bound.
		 */
		public boolean runRequest() {
			if (runIfConnected())
				return true;
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		boolean runIfConnected() {
			if (mService == null)
				return false;
			try {
				long requestId = run();
				if (requestId >= 0) {
					synchronized (mSentRequests) {
						mSentRequests.put(requestId, this);
					}
				}
				return true;
			} catch (RemoteException e) {
				if (App.SHOW_LOG)
					Log.w(TAG, "market billing service is gone", e);
				mService = null;
				return false;
			}
		}

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		/**
		 * Sends a request whose answer comes later; returns its request id, or -1 when the market
		 * refused it at once (the refusal is then the answer).
		 */
		long send(Bundle request) throws RemoteException {
			Bundle response = mService.sendBillingRequest(request);
			ResponseCode responseCode = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
					ResponseCode.RESULT_ERROR.ordinal()));
			if (responseCode != ResponseCode.RESULT_OK) {
				responseCodeReceived(responseCode);
				return -1;
			}
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
		}

		abstract long run() throws RemoteException;

		void responseCodeReceived(ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
			ResponseHandler.checkBillingSupportedResponse(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
					ResponseCode.RESULT_ERROR.ordinal()) == ResponseCode.RESULT_OK.ordinal());
			return -1;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null)
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			return send(request);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		long run() throws RemoteException {
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong(Consts.BILLING_REQUEST_NONCE, new SecureRandom().nextLong());
			return send(request);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** The context that binds the market and names the package; InAppBilling gives its activity. */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean bindToMarketBillingService() {
		try {
			return bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
					this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			if (App.SHOW_LOG)
				Log.e(TAG, "cannot bind the market billing service", e);
			return false;
		}
	}

	public void unbind() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// not bound
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		BillingRequest request;
		while ((request = mPendingRequests.peek()) != null && request.runIfConnected())
			mPendingRequests.remove();
	}

	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	/** Whether billing is supported comes later, to PurchaseObserver.onBillingSupported. */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/** The market's answer to the request with the given id. */
	static void checkResponseCode(long requestId, ResponseCode responseCode) {
		BillingRequest request;
		synchronized (mSentRequests) {
			request = mSentRequests.remove(requestId);
		}
		if (request != null)
			request.responseCodeReceived(responseCode);
	}

	/**
	 * The market's orders, as JSON: {"orders":[{"productId", "purchaseState", "purchaseTime", "developerPayload"}]},
	 * handed on only when the signature (Base64, SHA1withRSA) matches InAppBilling's public key.
	 */
	static void purchaseStateChanged(String signedData, String signature) {
		if (!verify(signedData, signature)) {
			if (App.SHOW_LOG)
				Log.w(TAG, "purchase data not signed with the public key: " + signedData);
			return;
		}
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), 1, order.optLong("purchaseTime"),
						order.has("developerPayload") ? order.getString("developerPayload") : null);
			}
		} catch (JSONException e) {
			if (App.SHOW_LOG)
				Log.e(TAG, "bad purchase data: " + signedData, e);
		}
	}

	/** Whether signature signs signedData with InAppBilling's public key (Base64, X.509). */
	private static boolean verify(String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(InAppBilling.getInstance().getPublicKey(), Base64.DEFAULT))));
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) { // no key or signature, or a bad one
			if (App.SHOW_LOG)
				Log.w(TAG, "cannot check the signature", e);
			return false;
		}
	}
}
