/*
 * Reads Bundle and Intent extras as text and writes typed values into a Bundle. Each method
 * returns null or does nothing when its container is null, and the Intent reader goes through the
 * Bundle reader using the intent's extras.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Getting and putting Bundle / Intent values; values are always returned as strings
 */
public class KVUtils {

	public static String get(Bundle bundle, String key) {
		if (bundle == null || key == null) {
			return null;
		}
		Object value = bundle.get(key);
		// String.valueOf turns any stored type into text, so an int extra 5 comes back as "5". A
		// missing key or a stored null gives null rather than the text "null".
		return value == null ? null : String.valueOf(value);
	}

	public static String get(Intent intent, String key) {
		if (intent == null) {
			return null;
		}
		// getExtras can be null for an intent without extras; the Bundle overload then returns
		// null.
		return get(intent.getExtras(), key);
	}

	public static void put(Bundle bundle, String key, String value) {
		if (bundle != null) {
			bundle.putString(key, value);
		}
	}

	public static void put(Bundle bundle, String key, boolean value) {
		if (bundle != null) {
			bundle.putBoolean(key, value);
		}
	}

	public static void put(Bundle bundle, String key, int value) {
		if (bundle != null) {
			bundle.putInt(key, value);
		}
	}

	public static void put(Bundle bundle, String key, long value) {
		if (bundle != null) {
			bundle.putLong(key, value);
		}
	}
}
