/*
 * Tracks Amazon in-app purchases and mirrors them into a SharedPreferences file per Amazon user.
 * After the SDK reports it is available, a user-id request is sent. Its response is handled on an
 * AsyncTask that stores the id in a static field, and that id names the preferences file for every
 * later read and write. Purchase responses record entitlements, subscription start times or
 * consumable counts, then report to App.micropaymantsCallback. Purchase-update responses clear
 * revoked SKUs, re-flag entitled ones and record whether a subscription is current.
 */
package com.talbedor.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AmazonObserver extends BasePurchasingObserver {
	
		
		private static final String TAG = "Amazon-IAP";
		/**
		 * Static, so it is shared by every observer instance; it stays null until a user-id
		 * response succeeds, and purchase responses for another user overwrite it.
		 */
		private static String userId;
		public static final String OFFSET = "offset";
		
		private final DefaultActivity activity;
		/**
		 * Created fresh and empty in onSdkAvailable, so the purchase callbacks that read it depend
		 * on that callback having run first; it maps a request id to the SKU named in failure and
		 * already-entitled messages.
		 */
		public Map<String,String> requestIds;
		public Integer taskCount = 0;
		
		public AmazonObserver(DefaultActivity activity) {
			super(activity);
			this.activity = activity;
		}
		
		
		/**
		 * Reads through App.activity rather than the observer's own activity; because the file
		 * name is the static userId, switching userId switches which purchase state every later
		 * call sees.
		 */
		public static SharedPreferences getSharedPreferencesForCurrentUser() {
			return App.activity.getSharedPreferences(userId, Context.MODE_PRIVATE);
			
		}
		
		
		private void printReceipt(Receipt receipt) {
			System.out.println(String.format(
					"Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
					receipt.getItemType(), receipt.getSku(),
					receipt.getSubscriptionPeriod()));
		}
	
		@Override
		public void onSdkAvailable(final boolean isSandboxMode) {
			System.out.println("onSdkAvailable recieved: Response -" + isSandboxMode);		
			requestIds = new HashMap<String,String>();
			PurchasingManager.initiateGetUserIdRequest();	
		}
		@Override
		public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
			System.out.println("onGetUserIdResponse recieved: Response -" + getUserIdResponse);
			System.out.println("RequestId:" + getUserIdResponse.getRequestId());
			System.out.println("IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a single background
			// thread, so the thread pool is requested explicitly there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new GetUserIdAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserIdResponse);
			}else{
				new GetUserIdAsyncTask().execute(getUserIdResponse);
			}
		}
		
		
		private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
			@Override
			protected Boolean doInBackground(final GetUserIdResponse... params) {
				final GetUserIdResponse response = params[0];
				// Only a successful status replaces userId; on failure the previously stored id,
				// possibly null, stays in use.
				if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
					userId = response.getUserId();
					return true;
				}

				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
				return false;
			}

			@Override
			protected void onPostExecute(final Boolean success) {
				super.onPostExecute(success);
			}
		}
		

		@Override
		public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
			System.out.println("onPurchaseResponse recieved");
			System.out.println("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
			purchaseObserver(purchaseResponse);
		}
		
		@Override
		public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
			System.out.println("onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
			System.out.println("PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
			System.out.println("RequestID:" + purchaseUpdatesResponse.getRequestId());
			System.out.println("SKU:" + purchaseUpdatesResponse.getRevokedSkus());
			purchaseUpdatesObserver(purchaseUpdatesResponse);
		}
		
		private boolean purchaseObserver(final PurchaseResponse purchaseResponse) {
			// When a purchase arrives for a different user, userId is switched first, so the
			// offset is read from the new user's file, falling back to the beginning, and the
			// purchase-update request refreshes that user's state later through
			// onPurchaseUpdatesResponse.
			if (!purchaseResponse.getUserId().equals(userId)) {
				userId = purchaseResponse.getUserId();
				
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(getSharedPreferencesForCurrentUser().getString(OFFSET, Offset.BEGINNING.toString())));
			}
			final SharedPreferences settings = getSharedPreferencesForCurrentUser();
			SharedPreferences.Editor editor = settings.edit();
	
			switch (purchaseResponse.getPurchaseRequestStatus()) {
			
			case SUCCESSFUL:			
				final Receipt receipt = purchaseResponse.getReceipt();
				String itemExe = receipt.getSku();
				// The same key, the SKU, holds a boolean flag for entitled and subscription items
				// but an int count for consumables, e.g. a stored 2 becomes 3; subscriptions also
				// store the current time in milliseconds under SKU plus "_START".
				switch (receipt.getItemType()) {
				case ENTITLED:
					System.out.println("RECEIPT SKU: " + receipt.getSku());
					itemExe = receipt.getSku();
					editor.putBoolean(itemExe, true);
					break;
				case SUBSCRIPTION:
					editor.putBoolean(itemExe, true);
					editor.putLong(itemExe+"_START", (new Date()).getTime());
					break;
				case CONSUMABLE:
					int currentCoins = settings.getInt(itemExe, 0);
					currentCoins++;
					editor.putInt(itemExe, currentCoins);
					break;
			
				}
				// One commit persists whichever values the item-type branch wrote.
				editor.commit();
				printReceipt(purchaseResponse.getReceipt());
				//  PURCHASE DONE/SUCCESS
				App.micropaymantsCallback(32,App.PID);
				return true;
	
				
	
			case INVALID_SKU:
				System.out.println("Invalid Sku for request " + requestIds.get(purchaseResponse.getRequestId()));
				//  PURCHASE FAILED/ERROR
				App.micropaymantsCallback(4,App.PID);
				return false;
			case ALREADY_ENTITLED:

				// No receipt is read here, so the SKU to flag comes from requestIds via the
				// response's request id.
				String requestId1 = purchaseResponse.getRequestId();
				editor.putBoolean(requestIds.get(requestId1), true);
				editor.commit();
				System.out.println("ENTITLED + "
						+ requestIds.get(requestId1));
				//  PURCHASE DONE/SUCCESS
				App.micropaymantsCallback(32,App.PID);
				return true;


			case FAILED:
				System.out.println("Failed purchase for request"+requestIds.get(purchaseResponse.getRequestId()));
				//  PURCHASE FAILED/ERROR
				App.micropaymantsCallback(4,App.PID);
				return false;
			default:
				break;
			}
			// Statuses not matched above return false without calling App.micropaymantsCallback.
			return false;
		}
		
	
		
		private boolean purchaseUpdatesObserver(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
			final SharedPreferences settings = getSharedPreferencesForCurrentUser();
			SharedPreferences.Editor editor = settings.edit();
			
			// Updates are applied only when the response belongs to the stored user; any other
			// user gets a restore-failed callback and nothing is written.
			if (purchaseUpdatesResponse.getUserId().equals(userId)) {   
				// Each revoked SKU loses its flag, and its start time is reset to 0 only if one
				// was stored; each SKU is committed separately.
				for (String sku :  purchaseUpdatesResponse.getRevokedSkus()){
					System.out.println("Revoked Sku:"+sku);
					editor.putBoolean(sku, false);
					if(settings.getLong(sku+"_START", 0)>0) {
						editor.putLong(sku+"_START", 0);
					}
					editor.commit();
				}
				switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
				case SUCCESSFUL:
					SubscriptionPeriod latestSubscriptionPeriod = null;
					final List<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
					
					if(purchaseUpdatesResponse.getRevokedSkus().size()==0) {
						System.out.println("SKU SIZE " + purchaseUpdatesResponse.getRevokedSkus().size());
						App.micropaymantsCallback(4,"restore failed");
						return false;
					}
					
					for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
						String sku = receipt.getSku();
						System.out.println("sku: " + sku);
						// Overwritten per receipt, so after the loop App.PID holds the last
						// receipt's SKU, which the default branch's callback then uses.
						App.PID = receipt.getSku();
						switch (receipt.getItemType()) {
						case CONSUMABLE:
							break;
						case ENTITLED:
							editor.putBoolean(sku, true);
							editor.commit();
							break;
						case SUBSCRIPTION:
							// Determine if the user has an active subscription
							final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
							final Date startDate = subscriptionPeriod.getStartDate();
							// Only the latest start time is kept, together with every period
							// sharing it; for start times 10, 30, 30 the list ends with the two
							// periods starting at 30.
							if (latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate())) {
								latestSubscriptionPeriod = subscriptionPeriod;
								currentSubscriptionPeriods.clear();
								currentSubscriptionPeriods.add(latestSubscriptionPeriod);
							} else if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
								currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
							}
							break;
						}
						printReceipt(receipt);
					}
					// update the saved subscription state
					if (latestSubscriptionPeriod != null) {

						// True only if none of the latest-starting periods has an end date, so one
						// ended period among them makes it false; the flag is written only when at
						// least one subscription receipt was seen.
						boolean hasSubscription = true;
						for (final SubscriptionPeriod subscriptionPeriod : currentSubscriptionPeriods) {
							if (subscriptionPeriod.getEndDate() != null) {
								hasSubscription = false;
								break;
							}
						}
						editor.putBoolean("hasSubscription", hasSubscription);
						editor.commit();
					}
					for (String sku :  purchaseUpdatesResponse.getRevokedSkus()){
						//  RESTORE SUCCESS
						App.micropaymantsCallback(32,sku);
					}
					return true;
				// Unlike the default branch, a failed status returns without any callback.
				case FAILED:
					return false;
				default:
					//  RESTORE FAILED
					App.micropaymantsCallback(4,App.PID);
					break;
				}
			} else {
				//  RESTORE FAILED
				App.micropaymantsCallback(4,App.PID);
			}
			return false;
		}	
}
