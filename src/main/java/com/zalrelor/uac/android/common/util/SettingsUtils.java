package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的设置项。普通应用不能写入系统设置，这些键值保存在应用自己的 "uac_settings" 中。
 */
public class SettingsUtils {

	private static final String PREFS = "uac_settings";

	public static String getString(Context context, String key, String def) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getString(key, def);
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.edit().putString(key, value).commit();
	}
}
