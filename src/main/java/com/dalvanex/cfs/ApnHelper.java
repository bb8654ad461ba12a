package com.dalvanex.cfs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前使用的网络：wifi、移动网络的接入点名，或 none
 */
public class ApnHelper {

	private Context context;

	public ApnHelper(Context context) {
		this.context = context;
	}

	public String getNetWorkInfoInUse() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			String apn = info.getExtraInfo();
			if (apn != null && apn.length() > 0) {
				return apn.toLowerCase();
			}
			return info.getTypeName().toLowerCase();
		} catch (Exception e) {
			return "unknown";
		}
	}
}
