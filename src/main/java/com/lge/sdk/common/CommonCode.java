package com.lge.sdk.common;

public class CommonCode {

	/** Where IABLibActivity finished: handed back as IAB_ACTIVITY_FINISH_PART. */
	public enum FinishPart {
		IAB_ACTIVITY, IAB_SETTING_INITIALIZE, IAB_META_INFO_READ, IAB_LOGIN, IAB_WEBVIEW, IAB_WEBVIEW_PROGRESS, IAB_BRIDGE_END_BILLING
	}

	/** Whether LG SmartWorld, the phone client, is on the device. */
	public enum PhoneClientStatus {
		INSTALL, NOT_INSTALL
	}
}
