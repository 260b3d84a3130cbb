package com.lge.sdk.api;

/** The paths of LG's IAB server. */
public class IABLibApiUrl {
	public static final String META_INFO_URL = "/iab/metainfo";
}
