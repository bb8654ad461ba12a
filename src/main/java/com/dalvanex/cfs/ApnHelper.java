/*
 * Reports the active network as a lowercase label: "none" when nothing is connected, "wifi", the
 * mobile network's extra info (its APN), or else the type name. Any exception gives "unknown".
 */
package com.dalvanex.cfs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network in use: wifi, the mobile network's APN name, or none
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
			// A null or empty value falls back to the type name, for example "mobile".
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
