/*
 * Stand-in for Samsung Apps' Plasma in-app purchase SDK: a bought item.
 */
package com.samsungapps.plasma;

public class PurchasedItemInformation {
}
