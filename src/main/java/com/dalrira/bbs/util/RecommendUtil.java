package com.dalrira.bbs.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalrira.bbs.entity.DownloadInfo;

import java.io.File;

/**
 * App recommendations: install state and installation
 */
public class RecommendUtil {

	public static boolean isInstalled(Context context, String pkgName) {
		if (pkgName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * An update is needed when the installed version is below versionCode
	 */
	public static boolean isNeedUpdate(Context context, String pkgName, int versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
			return info.versionCode < versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Launch Intent that opens the app
	 */
	public static Intent getIntentByName(Context context, String pkgName) {
		return context.getPackageManager().getLaunchIntentForPackage(pkgName);
	}

	/**
	 * Open the system installer for a downloaded APK
	 */
	public static void installUiApk(Context context, DownloadInfo info) {
		if (info == null || info.getDestination() == null) {
			return;
		}
		File file = new File(info.getDestination());
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
