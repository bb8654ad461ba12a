package com.zalrelor.uac.android.common.util;

import android.content.Context;

/**
 * The system device id and the device id saved in the settings
 */
public class SystemUtils {

	private static final String KEY_DEVICE_ID = "uac_device_id";

	public static String getSystemDeviceId(Context context) {
		return Device.getFreeCallDeviceId(context);
	}

	public static String getSettingsDeviceId(Context context) {
		return SettingsUtils.getString(context, KEY_DEVICE_ID, "");
	}

	/** Replaces the saved id with newId if it is still oldId */
	public static boolean replaceSettingsDeviceId(Context context, String newId, String oldId) {
		String current = getSettingsDeviceId(context);
		if (!TextUtils.equal(current, oldId == null ? "" : oldId)) {
			LOG.w("SystemUtils", "settings device id changed, ignore replace");
			return false;
		}
		return SettingsUtils.putString(context, KEY_DEVICE_ID, newId);
	}
}
