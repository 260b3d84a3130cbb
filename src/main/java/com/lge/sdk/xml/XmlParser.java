/*
 * Turns LG's XML answers into a flat map and then into typed results. read walks the document once
 * and keeps each element's text under its tag name, ignoring nesting. getMetaInfo and getLogin
 * then copy chosen names out through text. A repeated tag name overwrites the earlier one, so only
 * the last occurrence of a name survives.
 */
package com.lge.sdk.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads LG's answers: one element a value, e.g.
 * {@code <result><code>900</code><msg>OK</msg><url07>/page</url07>...</result>}.
 * A missing element reads as an empty text.
 */
public class XmlParser {

	/**
	 * Each field maps to one element, e.g. <url07>/page</url07> sets URL07_PURCHASE_PAGE_URL to
	 * "/page".
	 */
	public XmlMetaInfo getMetaInfo(InputStream in) throws Exception {
		HashMap<String, Object> values = read(in);
		XmlMetaInfo meta = new XmlMetaInfo();
		meta.CODE = text(values, "code");
		meta.MSG = text(values, "msg");
		meta.TIMEOUT = text(values, "timeout");
		meta.URL01_API_PURCHASE_LIST = text(values, "url01");
		meta.URL02_API_PURCHASE_AUTH = text(values, "url02");
		meta.URL03_API_ITEM_LIST = text(values, "url03");
		meta.URL04_API_ITEM_DETAIL = text(values, "url04");
		meta.URL05_WV_LOGIN_URL = text(values, "url05");
		meta.URL06_WV_CONFIRM_URL = text(values, "url06");
		meta.URL07_PURCHASE_PAGE_URL = text(values, "url07");
		meta.URL08_PURCHASE_RETURN_URL = text(values, "url08");
		meta.URL09_PHONECLIENT_URL = text(values, "url09");
		meta.URL10_CREDIT_CARD_URL = text(values, "url10");
		meta.URL11_CREDIT_RETURN_URL = text(values, "url11");
		meta.URL12_TEMP_URL1 = text(values, "url12");
		meta.URL13_TEMP_URL2 = text(values, "url13");
		meta.URL14_TEMP_URL3 = text(values, "url14");
		meta.URL15_TEMP_URL4 = text(values, "url15");
		meta.DOMAIN = text(values, "domain");
		meta.COUNTRY = text(values, "country");
		meta.LANGUAGE = text(values, "language");
		return meta;
	}

	public XmlLogin getLogin(InputStream in) throws Exception {
		HashMap<String, Object> values = read(in);
		XmlLogin login = new XmlLogin();
		login.STATUS = text(values, "status");
		login.CODE = text(values, "code");
		login.MSG = text(values, "msg");
		// Lookups are case-sensitive: this name is all lower case while "countryCode" below is
		// mixed case, and a differently cased element reads as "".
		login.USER_SEQ_NO = text(values, "userseqno");
		login.COUNTRY_CODE = text(values, "countryCode");
		login.LANGUAGE_CODE = text(values, "languageCode");
		login.NETWORK = text(values, "network");
		login.ACCOUNTTYPE = text(values, "accounttype");
		return login;
	}

	/** Every element of the answer by name, so "code" and "msg" are null when it has none. */
	public HashMap<String, Object> getXmlRevcieveCheck(InputStream in) throws Exception {
		// Unlike the typed getters, this returns the raw map, where an absent element is null
		// rather than "".
		return read(in);
	}

	private HashMap<String, Object> read(InputStream in) throws Exception {
		HashMap<String, Object> values = new HashMap<String, Object>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		String name = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				name = parser.getName();
				// The "" is stored at the start tag, so an empty element such as <msg/> is still
				// present in the map.
				values.put(name, "");
			} else if (event == XmlPullParser.TEXT && name != null) {
				// Trimmed text replaces the "". For <result>\n<code>900</code></result>, "result"
				// maps to "" and "code" to "900".
				values.put(name, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				// Cleared so that whitespace after a closing tag is not credited to the element
				// just closed.
				name = null;
			}
		}
		return values;
	}

	private static String text(HashMap<String, Object> values, String name) {
		Object value = values.get(name);
		// A missing name reads as "", so the typed results never hold null.
		return value == null ? "" : value.toString();
	}
}
