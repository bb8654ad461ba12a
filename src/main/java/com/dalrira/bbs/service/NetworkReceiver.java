package com.dalrira.bbs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrira.bbs.download.ApkDownloadManager;
import com.dalrira.bbs.download.DownloadManager;

/**
 * 下载服务注册的网络变化广播：网络恢复时，继续因等待网络而暂停（195）的下载。
 */
public class NetworkReceiver extends BroadcastReceiver {

	public NetworkReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkDetector.isNetworkConnected(context)) {
			DownloadManager manager = ApkDownloadManager.getApkDownloadManager();
			if (manager != null) {
				manager.resumeNetWorkErrorDownload();
			}
		}
	}
}
