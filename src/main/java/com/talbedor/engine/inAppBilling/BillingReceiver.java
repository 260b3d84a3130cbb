/*
 * Routes the market's two broadcasts to BillingService's static handlers: a response code with its
 * request id, or signed order data with its signature.
 */
package com.talbedor.engine.inAppBilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbedor.engine.inAppBilling.Consts.ResponseCode;

/**
 * Takes the market's broadcasts (the answer to a request, the orders) to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// A missing request id gives -1, which matches no sent request; a missing or
			// out-of-range code becomes RESULT_ERROR.
			BillingService.checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1), ResponseCode
					.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			BillingService.purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
					intent.getStringExtra(Consts.INAPP_SIGNATURE));
		}
	}
}
