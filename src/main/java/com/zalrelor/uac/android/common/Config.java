package com.zalrelor.uac.android.common;

/**
 * SDK 的全局设置：当前 appId，以及是否响应系统的注销广播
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
