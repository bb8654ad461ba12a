package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK settings. Ordinary apps cannot write system settings, so these keys are kept in the app's own "uac_settings".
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
