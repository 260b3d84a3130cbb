package com.lge.sdk.core;

import android.content.SharedPreferences;

/** The IAB user stored on the device (see CommonUtil.getIPreference); NON when none is. */
public class IABUser {

	public enum EnumUserType {
		NON, PHONE_CLIENT, LIBRARY
	}

	public String USER_SEQ_NO;
	public String COUNTRY_CODE;
	public String LANGUAGE_CODE;
	public String NETWORK;
	public String ACCOUNTTYPE;
	public EnumUserType USER_TYPE = EnumUserType.NON;

	private final SharedPreferences preferences;

	public IABUser(SharedPreferences preferences) {
		this.preferences = preferences;
		USER_SEQ_NO = preferences.getString("userSeqNo", "");
		COUNTRY_CODE = preferences.getString("countryCode", "");
		LANGUAGE_CODE = preferences.getString("languageCode", "");
		NETWORK = preferences.getString("network", "");
		ACCOUNTTYPE = preferences.getString("accounttype", "");
		try {
			USER_TYPE = EnumUserType.valueOf(preferences.getString("usertype", EnumUserType.NON.toString()));
		} catch (IllegalArgumentException e) {
			USER_TYPE = EnumUserType.NON;
		}
	}

	/** Forgets the user, here and in the stored preferences, so that the next purchase asks for a login. */
	public void Clear() {
		preferences.edit().clear().commit();
		USER_SEQ_NO = COUNTRY_CODE = LANGUAGE_CODE = NETWORK = ACCOUNTTYPE = "";
		USER_TYPE = EnumUserType.NON;
	}
}
