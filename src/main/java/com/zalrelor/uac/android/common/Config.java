package com.zalrelor.uac.android.common;

/**
 * Global SDK settings: the current appId and whether to respond to the system logout broadcast
 */
public class Config {

	private static String appId = null;
	private static boolean receiverLogout = true;

	public static synchronized void setAppId(String id) {
		appId = id;
	}

	public static synchronized String getAppId() {
		return appId;
	}

	public static synchronized void setReceiverLogoutState(boolean state) {
		receiverLogout = state;
	}

	public static synchronized boolean isReceiverLogout() {
		return receiverLogout;
	}
}
