/*
 * Holds the purchase page's result codes as strings, grouped by prefix into CREDIT_PROCESS,
 * WEBVIEW_SYS and WEBVIEW_CREDIT. They are compared as text, so "0000" keeps its leading zeros.
 */
package com.lge.sdk.core;

/** The result codes that the purchase page hands to BridgeAction.bridgeEndBillingSubmit. */
public class IABLibBridgeCode {

	/**
	 * The only code App treats as a completed purchase: it turns it into 32 for
	 * micropaymantsCallback.
	 */
	public static final String CREDIT_PROCESS_PSUCCESS = "0000";
	public static final String CREDIT_PROCESS_9997 = "9997";
	public static final String CREDIT_PROCESS_9998 = "9998";
	public static final String CREDIT_PROCESS_9999 = "9999";

	public static final String WEBVIEW_SYS_2001 = "2001";
	public static final String WEBVIEW_SYS_2003 = "2003";
	public static final String WEBVIEW_SYS_2102 = "2102";
	public static final String WEBVIEW_SYS_2103 = "2103";
	public static final String WEBVIEW_SYS_2104 = "2104";
	public static final String WEBVIEW_SYS_2500 = "2500";

	public static final String WEBVIEW_CREDIT_2211 = "2211";
	public static final String WEBVIEW_CREDIT_2212 = "2212";
	public static final String WEBVIEW_CREDIT_2213 = "2213";
	public static final String WEBVIEW_CREDIT_2214 = "2214";
	public static final String WEBVIEW_CREDIT_2215 = "2215";
	public static final String WEBVIEW_CREDIT_2216 = "2216";
}
