package com.lge.sdk.common;

/** The SDK's messages to the user, in Korean for language KO and in English otherwise. */
public class MultiMessage {

	public static String getServiceNotAvailable(String countryCode, String languageCode) {
		if ("KO".equalsIgnoreCase(languageCode)) {
			return "해당 국가에서는 제공하지 않는 서비스입니다.";
		}
		return "This service is not available in your country.";
	}

	public static String getInstallSmartWorld(String countryCode, String languageCode) {
		if ("KO".equalsIgnoreCase(languageCode)) {
			return "구매하려면 LG SmartWorld를 설치해 주세요.";
		}
		return "Please install LG SmartWorld to make purchases.";
	}
}
