/*
 * Request listener whose completion callback ignores the response and does nothing.
 */
package com.talbedor.facebook;

public class LogoutRequestListener extends BaseRequestListener {

	@Override
	public void onComplete(String response, final Object state) {
	}

}
