package com.talbedor.engine.inAppBilling;

/**
 * Takes InAppBilling's results: a numeric code, most with the product id.
 */
public interface InAppBillingListener {
	void inAppBillingCallback(int code, String productId);
}
