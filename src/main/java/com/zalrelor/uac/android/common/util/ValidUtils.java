package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * 品牌、URL、本地文件的判断
 */
public class ValidUtils {

	/** 设备品牌（小写），随登录请求带给服务端 */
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
