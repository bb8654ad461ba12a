package com.zalrelor.uac.android.common.stat;

import com.zalrelor.uac.android.common.util.LOG;

import java.lang.reflect.Method;

/**
 * 统计上报：统计库在类路径上时，反射调用它的一个单参数静态方法；不在时什么都不做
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
