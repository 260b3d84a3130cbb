/*
 * Wraps the AdColony SDK's static calls for rewarded video. init configures the SDK with the
 * activity and ids held in App and registers adColonyListener, which passes a successful reward
 * amount on to App. onPause and onResume forward the activity lifecycle to the SDK.
 * isAvailbleVideo and showVideoAd check for and play a rewarded video through new ad objects.
 */
package com.adcolony;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.talbedor.engine.App;

public class AdColonyManager {

	/**
	 * Only a successful result reaches App, and its amount is passed on unchanged; a failed result
	 * is only printed.
	 */
	static AdColonyV4VCListener adColonyListener = new AdColonyV4VCListener() {

		@Override
		public void onV4VCResult(boolean success, String currencyName, int currencyAmount) {
			System.out.println(String.format("AdColonyManager V4VC; success = %b, name = %s, amount = %d", success, currencyName, currencyAmount));
			if (success) {
				App.setAdColonyReward(currencyAmount);
			}
		}
	};

	static AdColonyVideoAd ad = null;

	public static void init() {
		AdColony.configure(App.activity, "1.1.1", App.AdColony_AppId, App.AdColony_ZoneId);
		if(adColonyListener != null) { AdColony.addV4VCListener(adColonyListener); }					// Register the previously created listener
	}

	public static void onPause() {
		System.out.println("AdColonyManager onPause");
		AdColony.pause();
	}

	public static void onResume() {
		System.out.println("AdColonyManager onResume");
		AdColony.resume(App.activity);
	}

	public static void showVideoAd() {

		new AdColonyVideoAd().showV4VC(new AdColonyVideoListener() {

			@Override
			public void onAdColonyVideoStarted() {

				System.out.println("AdColonyManager video started");

			}

			@Override
			public void onAdColonyVideoFinished() {

				System.out.println("AdColonyManager video finished");

			}

		}, false);

	}

	public static boolean isAvailbleVideo() {
		// Each check builds a fresh ad object rather than using the static ad field, so nothing is
		// kept between calls.
		AdColonyVideoAd ad = new AdColonyVideoAd();
		boolean isAvailable = ad.getV4VCAvailable();
		System.out.println("AdColonyManager isAvailableVideo " + isAvailable);
		return isAvailable;
	}      
}
