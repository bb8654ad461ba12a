package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Checking and obtaining the device id
 */
public class Device {

	/** A device id is valid only if non-empty, not all zeros and not unknown */
	public static boolean valid(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return false;
		}
		if ("unknown".equalsIgnoreCase(deviceId) || "null".equalsIgnoreCase(deviceId)) {
			return false;
		}
		return !deviceId.matches("0+");
	}

	/** Device id used for free calls: this device's ANDROID_ID */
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
