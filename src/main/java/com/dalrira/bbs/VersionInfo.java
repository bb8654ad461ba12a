/*
 * Static shortcuts that return this app's version name and code by handing the given context to
 * FileTypeUtil.
 */
package com.dalrira.bbs;

import android.content.Context;

import com.dalrira.bbs.util.FileTypeUtil;

/**
 * Version information of this app
 */
public class VersionInfo {

	public static String getVersionName(Context context) {
		return FileTypeUtil.getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		return FileTypeUtil.getVersionCode(context);
	}
}
