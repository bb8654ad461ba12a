package com.dalrira.bbs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrira.bbs.download.ApkDownloadManager;
import com.dalrira.bbs.download.DownloadManager;

/**
 * Network change receiver registered by the download service: when the network is back, resumes downloads paused waiting for the network (195).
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
