/*
 * Reacts to finished downloads and starts installing APKs. onDownloadChanged filters for APK
 * items, records the success statistic and, through an internal Handler, runs installUiApk 1500 ms
 * later on the Handler's thread. installUiApk either gives the file to the observer registered in
 * RecommendMgmt or opens the system package installer.
 */
package com.dalrira.bbs.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.DownloadItem;

import java.io.File;

public class ApplicationDownloadObserver implements DownloadObserver {

	private static final int REMOVE_LISTENER = 1;
	private static final int INSTALL_APK = 2;

	private Context mContext;

	public ApplicationDownloadObserver(Context context) {
		mContext = context;
	}

	@SuppressWarnings("unused")
	private boolean installApkBackground(DownloadInfo downloadInfo) {
		boolean bFlag = false;
		try {
			String strFilePath = downloadInfo.getDestination();
			if (TextUtils.isEmpty(strFilePath)) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bFlag;
	}

	/**
	 * Does nothing if the file is gone. If RecommendMgmt has an observer registered, that observer
	 * takes the file; only without one is the installer opened with a file URI, and
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that may not be an
	 * activity.
	 */
	private void installUiApk(DownloadInfo downloadInfo) {

		File apkfile = new File(downloadInfo.getDestination());
		if (apkfile.exists()) {
			if (RecommendMgmt.mApkDownloadObserver == null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				mContext.startActivity(i);
			} else {
				RecommendMgmt.mApkDownloadObserver.onDownloaded(apkfile);
			}
		}
	}

	/**
	 * Created without a looper argument, so it binds to the thread that constructs this observer,
	 * which must have a looper; the install then runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case INSTALL_APK:
				DownloadInfo info = (DownloadInfo) msg.obj;
				installUiApk(info);
				break;
			}
		}
	};

	@Override
	public int observerDownloadStatus() {
		return COMPLETE;
	}

	@Override
	public void onDownloadChanged(DownloadInfo downinfo) {

		// Only APK items are handled. The install message is posted 1500 ms after the remove
		// message, while the download statistic is recorded at once, using the remote id cast to
		// int.
		if (downinfo.getDownloadItem().getType() == DownloadItem.TYPE_APK) {
			Message msgRemove = Message.obtain();
			msgRemove.obj = downinfo;
			msgRemove.what = REMOVE_LISTENER;
			mHandler.sendMessage(msgRemove);
			Message msgInstall = Message.obtain();
			msgInstall.obj = downinfo;
			msgInstall.what = INSTALL_APK;
			mHandler.sendMessageDelayed(msgInstall, 1500);
			RecommendDao.statisticDownloadedSuccess(mContext, (int) downinfo.getDownloadItem().getRemoteID());

		}
	}

}
