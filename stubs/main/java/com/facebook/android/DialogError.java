/*
 * Stand-in for the old Facebook Android SDK: an error in a dialog's page.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
