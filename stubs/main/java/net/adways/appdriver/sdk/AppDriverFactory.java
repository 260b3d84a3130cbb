/*
 * Stand-in for the AppDriver SDK's factory: the offer wall is the stand-in AppDriverPromotionActivity.
 */
package net.adways.appdriver.sdk;

import android.content.Context;

public class AppDriverFactory {

	public static Class<?> getPromotionClass(Context context) {
		return AppDriverPromotionActivity.class;
	}
}
