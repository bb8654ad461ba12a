/*
 * Sends every message to logcat under the one tag "UAC" and puts the caller's tag inside the
 * message as "[tag] msg", so a single tag filter shows all of this output.
 */
package com.zalrelor.uac.android.common.util;

import android.util.Log;

/**
 * SDK log: a common tag prefix, output to logcat
 */
public class LOG {

	private static final String STAG = "UAC";

	public static void d(String tag, String msg) {
		Log.d(STAG, "[" + tag + "] " + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(STAG, "[" + tag + "] " + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(STAG, "[" + tag + "] " + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(STAG, "[" + tag + "] " + msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		// Log.e adds the throwable's stack trace after the message.
		Log.e(STAG, "[" + tag + "] " + msg, t);
	}
}
