/*
 * String checks that accept null: emptiness of one or several strings, equality where two nulls
 * match, and containment that ignores case.
 */
package com.zalrelor.uac.android.common.util;

/**
 * String checks
 */
public class TextUtils {

	/** True if any of them is null or empty */
	public static boolean isEmpty(String... values) {
		// A null array counts as empty. A zero-length array, as in isEmpty() with no arguments,
		// returns false because the loop never runs.
		if (values == null) {
			return true;
		}
		for (String value : values) {
			if (empty(value)) {
				return true;
			}
		}
		return false;
	}

	public static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean containsIgnoreCase(String source, String sub) {
		if (source == null || sub == null) {
			return false;
		}
		// Both sides are lowercased with the default locale before the containment check.
		return source.toLowerCase().contains(sub.toLowerCase());
	}
}
