package com.lge.sdk.common;

import java.security.MessageDigest;

public class SecurityUtil {

	/** The X-LG-Etag of a request: the MD5 of its values joined in order, in hex. */
	public String makeEtag(String[] params) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (String param : params) {
			md5.update(param.getBytes("UTF-8"));
		}
		StringBuilder etag = new StringBuilder();
		for (byte b : md5.digest()) {
			etag.append(String.format("%02x", b & 0xff));
		}
		return etag.toString();
	}
}
