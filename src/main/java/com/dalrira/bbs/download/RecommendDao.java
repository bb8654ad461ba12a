package com.dalrira.bbs.download;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 应用推荐的统计：开始下载、更新、浏览详情和下载完成，以统计事件记录，参数为应用编号 app_id。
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
