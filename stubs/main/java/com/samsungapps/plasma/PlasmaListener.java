/*
 * Stand-in for Samsung Apps' Plasma in-app purchase SDK: the listener its answers reach.
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {
	void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemInformationList);

	void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation);

	void onPurchasedItemInformationListReceived(int transactionId, int statusCode,
			ArrayList<PurchasedItemInformation> purchasedItemInformationList);
}
