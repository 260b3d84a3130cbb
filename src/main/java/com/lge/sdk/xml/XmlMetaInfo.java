/*
 * Holds the server's meta info as plain strings, filled by XmlParser.getMetaInfo from the elements
 * code, msg, timeout, url01 to url15, domain, country and language. A missing element leaves "".
 * No field is converted, so TIMEOUT stays text.
 */
package com.lge.sdk.xml;

/** The meta info of LG's server: CODE 900 when it is served, then its pages and domain. */
public class XmlMetaInfo {
	public String CODE = "";
	public String MSG = "";
	public String TIMEOUT = "";
	public String URL01_API_PURCHASE_LIST = "";
	public String URL02_API_PURCHASE_AUTH = "";
	public String URL03_API_ITEM_LIST = "";
	public String URL04_API_ITEM_DETAIL = "";
	public String URL05_WV_LOGIN_URL = "";
	public String URL06_WV_CONFIRM_URL = "";
	public String URL07_PURCHASE_PAGE_URL = "";
	public String URL08_PURCHASE_RETURN_URL = "";
	public String URL09_PHONECLIENT_URL = "";
	public String URL10_CREDIT_CARD_URL = "";
	public String URL11_CREDIT_RETURN_URL = "";
	public String URL12_TEMP_URL1 = "";
	public String URL13_TEMP_URL2 = "";
	public String URL14_TEMP_URL3 = "";
	public String URL15_TEMP_URL4 = "";
	public String DOMAIN = "";
	public String COUNTRY = "";
	public String LANGUAGE = "";
}
