package com.lge.sdk.core;

import java.io.Serializable;

/**
 * The settings of a purchase, handed to IABLibActivity in EXTRA_IAB_SETTING. The plain ones are
 * set by the game; the URL, domain, country and language ones are the maker's encrypted values:
 * none is recovered here, so they hold nothing.
 */
public class IABLibSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String HOST_PORT = "";
	public static int TIME_OUT = 30;
	public static boolean USE_SSL = true;
	public static String PROPOSAL_ID = "";
	public static String ITEM_ID = "";

	public static String URL01_API_PURCHASE_LIST = "";
	public static String URL02_API_PURCHASE_AUTH = "";
	public static String URL03_API_ITEM_LIST = "";
	public static String URL04_API_ITEM_DETAIL = "";
	public static String URL05_WV_LOGIN_URL = "";
	public static String URL06_WV_CONFIRM_URL = "";
	public static String URL07_PURCHASE_PAGE_URL = "";
	public static String URL08_PURCHASE_RETURN_URL = "";
	public static String URL09_PHONECLIENT_URL = "";
	public static String URL10_CREDIT_CARD_URL = "";
	public static String URL11_CREDIT_RETURN_URL = "";
	public static String URL12_TEMP_URL1 = "";
	public static String URL13_TEMP_URL2 = "";
	public static String URL14_TEMP_URL3 = "";
	public static String URL15_TEMP_URL4 = "";
	public static String DOMAIN = "";
	public static String COUNTRY = "";
	public static String LANGUAGE = "";

	/** A purchase needs a host, a proposal and an item. */
	public boolean getVerifySettingInfo() {
		return HOST_PORT.length() > 0 && PROPOSAL_ID.length() > 0 && ITEM_ID.length() > 0;
	}
}
