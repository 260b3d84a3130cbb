/*
 * Stand-in for Google Play's licensing library. The licence server can't be reached here, so
 * every check is refused: checkAccess always answers dontAllow. It makes and accepts no key.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The reason given with a refusal: the server's "not licensed" answer. */
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
