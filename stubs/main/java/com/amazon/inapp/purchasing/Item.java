/*
 * Stand-in for the Amazon in-app purchasing SDK: the kinds of item on sale.
 */
package com.amazon.inapp.purchasing;

public final class Item {
	public enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION
	}
}
