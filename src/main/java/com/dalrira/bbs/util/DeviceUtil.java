/*
 * Reads device identifiers and display facts from the platform. The telephony getters return an
 * empty string instead of null whether the value is absent or the call throws, as it does without
 * the phone-state permission. The display getters read the Context's DisplayMetrics, and the
 * version code comes from FileTypeUtil.
 */
package com.dalrira.bbs.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device information
 */
public class DeviceUtil {

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMEI(Context context) {
		try {
			String imei = getTelephonyManager(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			String imsi = getTelephonyManager(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimSeria(Context context) {
		try {
			String serial = getTelephonyManager(context).getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Screen resolution, e.g. "720*1280"
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first in the current orientation, so a device reporting 720*1280 in portrait
		// reports 1280*720 in landscape.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static int getVersionCode(Context context) {
		return FileTypeUtil.getVersionCode(context);
	}
}
