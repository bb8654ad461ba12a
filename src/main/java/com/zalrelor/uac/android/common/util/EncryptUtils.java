package com.zalrelor.uac.android.common.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class EncryptUtils {

	private static final String TAG = "EncryptUtils";

	/** 字符串 UTF-8 字节的 MD5，32 位小写十六进制；输入为 null 时返回 null */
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
