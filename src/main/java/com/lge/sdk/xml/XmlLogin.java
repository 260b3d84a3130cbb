package com.lge.sdk.xml;

/** A login or purchase password page's result: STATUS is OK, FAIL or CANCEL. */
public class XmlLogin {
	public String STATUS = "";
	public String CODE = "";
	public String MSG = "";
	public String USER_SEQ_NO = "";
	public String COUNTRY_CODE = "";
	public String LANGUAGE_CODE = "";
	public String NETWORK = "";
	public String ACCOUNTTYPE = "";
}
