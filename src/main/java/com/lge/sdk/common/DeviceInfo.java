/*
 * Takes a one-time snapshot of the device in the constructor and stores it in public fields that
 * callers read directly. The snapshot holds the device id, locale, model, OS release and API
 * level, screen width, and the active network type. The host argument is never read.
 */
package com.lge.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/** What the LG server is told about the device; the host asked is not needed for it. */
public class DeviceInfo {

	public String LGDeviceID;
	public String LGLanguage;
	public String LGCountry;
	public String LGModel;
	public String LGPlatform = "Android";
	public String LGConnection = "";
	public String AndroidModel;
	public String AndroidVersion;
	public String AndroidRelease;
	public int AndroidReleaseSDK_INT;
	public int SCREEN_WIDTH;

	public DeviceInfo(Context context, String host) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The secure setting can come back null, so it is stored as "" and the field is never
		// null.
		LGDeviceID = id == null ? "" : id;
		LGLanguage = CommonUtil.getLGLanguage(context);
		LGCountry = CommonUtil.getLGCountry(context);
		LGModel = AndroidModel = Build.MODEL;
		AndroidRelease = Build.VERSION.RELEASE;
		// Built from the platform name and the release, e.g. release "4.0.3" gives "Android
		// 4.0.3".
		AndroidVersion = LGPlatform + " " + AndroidRelease;
		AndroidReleaseSDK_INT = Build.VERSION.SDK_INT;
		SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, LGConnection keeps its "" default.
		if (network != null) {
			LGConnection = network.getTypeName();
		}
	}
}
