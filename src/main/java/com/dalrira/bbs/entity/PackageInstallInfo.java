package com.dalrira.bbs.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dalrira.bbs.download.ApkDownloadManager;
import com.dalrira.bbs.download.DownloadManager;

import java.util.ArrayList;

/**
 * 应用的安装状态，存入 ApkBean.installed。
 */
public class PackageInstallInfo {

	/** 未安装 */
	public static final int STATUS_UNINSTALLED = 0;
	/** 已安装且版本不低于服务器版本 */
	public static final int STATUS_INSTALLED = 1;
	/** 已安装，服务器有新版本 */
	public static final int STATUS_NEED_UPDATE = 2;
	/** 未安装（或需更新），安装包已下载完成 */
	public static final int STATUS_DOWNLOADED = 3;

	/**
	 * 按包名查本机安装的版本号与 versionCode 比较；未安装或需更新时，再看编号为 id 的应用是否已下载完成。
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
