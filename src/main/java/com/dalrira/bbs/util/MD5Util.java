/*
 * Hashes a file's bytes with MD5 in 8 KB chunks and compares the hex result against an expected
 * digest. Any open, read or digest failure yields null, which the check treats as a mismatch.
 */
package com.dalrira.bbs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File MD5 verification
 */
public class MD5Util {

	public static String getFileMd5Value(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return ServiceUtil.hexEncode(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Whether the file's MD5 matches the given value (case-insensitive)
	 */
	public static boolean checkFileMd5Value(File file, String md5) {
		if (file == null || !file.exists() || md5 == null) {
			return false;
		}
		String value = getFileMd5Value(file);
		// Trimming the expected value lets a digest with surrounding spaces or a trailing line
		// break still match.
		return value != null && value.equalsIgnoreCase(md5.trim());
	}
}
