package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Checks on brand, URLs and local files
 */
public class ValidUtils {

	/** Device brand (lowercase), sent to the server with login requests */
	public static String checkBrand(Context context) {
		String brand = Build.BRAND;
		return brand == null ? "" : brand.toLowerCase();
	}

	public static boolean isUrlValid(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static boolean isLoaclFileExists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isFile();
	}
}
