/*
 * Process-wide holder for a Context. setContext keeps the application context of whatever it is
 * given, and null clears the stored value.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;

/**
 * Holds the application Context the SDK uses
 */
public class ContextUtils {

	private static Context context = null;

	public static synchronized void setContext(Context ctx) {
		context = ctx == null ? null : ctx.getApplicationContext();
	}

	public static synchronized Context getContext() {
		return context;
	}
}
