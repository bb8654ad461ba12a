package com.zalrelor.uac.android.common.stat;

import com.zalrelor.uac.android.common.util.LOG;

import java.lang.reflect.Method;

/**
 * Statistics reporting: when the statistics library is on the classpath, calls one of its single-argument static methods by reflection; otherwise does nothing
 */
public class DataEyeUtils {

	private static final String TAG = "DataEyeUtils";

	public static void report1Param(String className, String method,
			Class<?> paramType, Object value) throws Exception {
		Class<?> clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			LOG.d(TAG, "[class:" + className + "] not loaded, skip report");
			return;
		}
		Method m = clazz.getMethod(method, paramType);
		m.invoke(null, value);
	}
}
