/*
 * Holds shared settings for app download and install handling: feature switches, the SDK version
 * string, download limits, the content provider authority and the folder where APKs are saved.
 */
package com.dalrira.bbs.download;

import com.dalrira.bbs.util.Util;

/**
 * This class defines the constant values used in the application
 */
public class AdvertConstant {
	public static final boolean ISFROMASSET = false;
	public static final boolean DOWNLOAD_NEED_PROMPT = false;
	public static boolean DELETEAPK_INSTALLED = true;
	public static final String SDK_VERSION = "1.25";
	public static final String EMPTY_STRING = "";
	public static final String NULL_DEVICEID = "NULL";
	public static final int QUERYTYPE_UPDATE = 100;
	public static final String UNKNOWN = "Unknown";
	public static final int mMaxConcurrentDownloadsAllowed = 5;

	// whether an installed apk is deleted from sdcard
	public static void setDELETEAPK_INSTALLED(boolean deleteapk) {
		DELETEAPK_INSTALLED = deleteapk;
	}

	public static final String SEPARATOR_DEVICE_CODE = "|";
	public static String ADVERT_DOWNLOAD_BASE_PATH_DATA = Util.getDownloadExternalStrorageDir();
	public static String APK_PATH_DATA = "/qiku_bbs/apk/";
	/**
	 * Computed once when the class loads from the two fields above, which are initialised first
	 * because they are declared first. Later changes to either field do not update this path.
	 */
	public static String FORCE_INSTALL_DOWNLOAD_APK_PATH = ADVERT_DOWNLOAD_BASE_PATH_DATA + APK_PATH_DATA;
	public static final String AUTHORITY = "com.android.advert.download.downloadprovider";
	public static final String LOG_TAG = "advert";
	public static final Boolean ISUPDATEENABLE = true;
}
