package com.dalrira.bbs.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Common methods of the app center
 */
public class CommonUtils {

	public static boolean isNetworkAvailable(Context context) {
		return FileTypeUtil.isNetworkAvailable(context);
	}

	/**
	 * Whether the storage holding the download directory still has size bytes free
	 */
	public static boolean isEnoughForDownload(String path, long size) {
		try {
			File dir = new File(path);
			while (dir != null && !dir.exists()) {
				dir = dir.getParentFile();
			}
			if (dir == null) {
				return false;
			}
			StatFs stat = new StatFs(dir.getPath());
			return stat.getAvailableBytes() > size;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * File size for display, e.g. "12.5MB"
	 */
	public static String getAssetSizeLabel(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size >= 1024 * 1024) {
			return df.format(size / (1024.0 * 1024.0)) + "MB";
		} else if (size >= 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return size + "B";
	}

	/**
	 * Download count for display: from ten thousand shown as x.x with the ten-thousand suffix
	 */
	public static String getDownLoadNumber(int count) {
		if (count >= 10000) {
			return new DecimalFormat("0.0").format(count / 10000.0) + "万";
		}
		return String.valueOf(count);
	}
}
