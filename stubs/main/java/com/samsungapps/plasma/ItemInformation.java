/*
 * Stand-in for Samsung Apps' Plasma in-app purchase SDK: an item on sale.
 */
package com.samsungapps.plasma;

public class ItemInformation {
}
