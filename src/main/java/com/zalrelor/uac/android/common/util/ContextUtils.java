package com.zalrelor.uac.android.common.util;

import android.content.Context;

/**
 * 保存 SDK 使用的应用 Context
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
