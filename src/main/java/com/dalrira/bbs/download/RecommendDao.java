package com.dalrira.bbs.download;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * App recommendation statistics: download started, update, details viewed and download finished, recorded as statistics events with the app number app_id as parameter.
 */
public class RecommendDao {

	private static void onEvent(Context context, String eventId, int appId) {
		if (context == null) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app_id", String.valueOf(appId));
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static void statisticDownload(Context context, int appId) {
		onEvent(context, "appDownload", appId);
	}

	public static void statisticUpdate(Context context, int appId) {
		onEvent(context, "appUpdate", appId);
	}

	public static void statisticResBrowse(Context context, int appId) {
		onEvent(context, "appBrowse", appId);
	}

	public static void statisticDownloadedSuccess(Context context, int appId) {
		onEvent(context, "appDownloadedSuccess", appId);
	}
}
