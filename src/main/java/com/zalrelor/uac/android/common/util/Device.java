package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备号的判断与获取
 */
public class Device {

	/** 非空、不是全 0、不是 unknown 的设备号才有效 */
	public static boolean valid(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return false;
		}
		if ("unknown".equalsIgnoreCase(deviceId) || "null".equalsIgnoreCase(deviceId)) {
			return false;
		}
		return !deviceId.matches("0+");
	}

	/** 免费通话使用的设备号：本机的 ANDROID_ID */
	public static String getFreeCallDeviceId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			LOG.w("Device", "get device id failed(Throwable)" + e);
		}
		return id == null ? "" : id;
	}
}
