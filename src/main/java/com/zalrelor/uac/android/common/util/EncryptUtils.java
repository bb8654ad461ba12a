package com.zalrelor.uac.android.common.util;

import java.security.MessageDigest;

/**
 * Digest utilities
 */
public class EncryptUtils {

	private static final String TAG = "EncryptUtils";

	/** MD5 of the string's UTF-8 bytes as 32 lowercase hex digits; null for null input */
	public static String getMD5String(String source) {
		if (source == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LOG.e(TAG, "md5 failed(Exception)", e);
			return null;
		}
	}
}
