/*
 * Reaches a platform SystemUtil class through reflection, trying two class names when this class
 * loads. getYLParam and setYLParam look up their static methods on first use and cache them. If no
 * class was found, or anything throws, get returns "" and set returns false.
 */
package com.zalrelor.uac.android.common.util;

import java.lang.reflect.Method;

public class SystemInterfaceReflection {
	public static final String TAG = "SystemInterfaceReflection";

	static Class sSystemUtil = null;
	static Method sSetYLParam = null;
	static Method sGetYLParam = null;

	static {
		// The second name is tried only when the first cannot be loaded.
		sSystemUtil = Load_class("com.dalrira.android.server.systeminterface.util.SystemUtil");
		if (sSystemUtil == null) {
			sSystemUtil = Load_class("com.zenlalio.android.server.systeminterface.util.SystemUtil");
		}
	}

	/**
	 * Returns null for any failure.
	 */
	public static  Class Load_class(String classPath) {
		Class cs = null;
		try {
			cs = Class.forName(classPath);

		} catch (ClassNotFoundException e) {
		} catch (Throwable e) {
		}
		return cs;
	}

	public static boolean setYLParam(String key, String value) {
		boolean result = false;
		try {
			if (sSystemUtil != null && sSetYLParam == null) {
				sSetYLParam = sSystemUtil.getMethod("setYLParam", new Class[]{
						String.class, String.class});
			}

			if (sSetYLParam != null) {
				// Locking on the TAG constant lets only one set call in this process run at a
				// time.
				synchronized (TAG) {
					sSetYLParam.invoke(null, new Object[] {
							key, value});
					result = true;
				}
			}

		} catch (Throwable e) {
			FLOG.e(TAG, "[key" + key + "][value+" + value + "]setYLParam (Throwable):" + e);
		}
		return result;

	}
	
	public static String getYLParam(String key) {
		String ret =  "";
		try {
			if (sSystemUtil != null && sGetYLParam == null) {
				sGetYLParam = sSystemUtil.getMethod("getYLParam", new Class[]{
						String.class});
			}
			if (sGetYLParam != null) {
				// The receiver is null because the target method is static. A result that is not a
				// String is caught below and becomes "".
				ret = (String) sGetYLParam.invoke(null, new Object[] {
						key});
			}

		} catch (Throwable e) {
			FLOG.e(TAG, "[key" + key + "]getYLParam (Throwable):" + e);
			ret = "";
		}
		return ret;
	}
}
