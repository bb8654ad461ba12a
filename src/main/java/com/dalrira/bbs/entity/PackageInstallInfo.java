package com.dalrira.bbs.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dalrira.bbs.download.ApkDownloadManager;
import com.dalrira.bbs.download.DownloadManager;

import java.util.ArrayList;

/**
 * Install state of an app, stored in ApkBean.installed.
 */
public class PackageInstallInfo {

	/** Not installed */
	public static final int STATUS_UNINSTALLED = 0;
	/** Installed, version not lower than the server's */
	public static final int STATUS_INSTALLED = 1;
	/** Installed, the server has a newer version */
	public static final int STATUS_NEED_UPDATE = 2;
	/** Not installed (or needs an update), package already downloaded */
	public static final int STATUS_DOWNLOADED = 3;

	/**
	 * Compares the installed version of the package with versionCode; when not installed or outdated, checks whether the app numbered id has finished downloading.
	 */
	public static int getPackageInstalledStatus(Context context, String pkgName, int versionCode, int id) {
		int status = STATUS_UNINSTALLED;
		if (context != null && !TextUtils.isEmpty(pkgName)) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
				if (info != null) {
					status = info.versionCode < versionCode ? STATUS_NEED_UPDATE : STATUS_INSTALLED;
				}
			} catch (PackageManager.NameNotFoundException e) {
				status = STATUS_UNINSTALLED;
			}
		}
		if (status != STATUS_INSTALLED) {
			DownloadManager manager = ApkDownloadManager.getApkDownloadManager();
			if (manager != null) {
				ArrayList<DownloadInfo> completes = manager.getCompletedDownloads();
				for (DownloadInfo info : completes) {
					if (info.getDownloadItem() != null && info.getDownloadItem().getRemoteID() == id) {
						status = STATUS_DOWNLOADED;
						break;
					}
				}
			}
		}
		return status;
	}
}
