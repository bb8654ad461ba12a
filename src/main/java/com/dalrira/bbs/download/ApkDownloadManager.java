/*
 * Keeps one process-wide DownloadManager and the Context it was built with in static fields, so
 * any code can reach them without passing them around.
 */
package com.dalrira.bbs.download;

import android.content.ContentResolver;
import android.content.Context;

public class ApkDownloadManager {
	private static DownloadManager mApkDownloadManager;
	private static Context mContext;

	/**
	 * Returns null until one of the Context-taking methods has run.
	 */
	public static DownloadManager getApkDownloadManager() {
		return mApkDownloadManager;
	}

	/**
	 * Only the first call's context is used; later calls return the existing manager and ignore
	 * their argument.
	 */
	public static DownloadManager getApkDownloadManager(Context context) {
		if (mApkDownloadManager == null) {
			mContext = context;
			mApkDownloadManager = DownloadManagerImpl.getInstance(mContext);
		}
		return mApkDownloadManager;
	}

	/**
	 * Unlike the lazy getter, this always builds a new manager and replaces both fields.
	 */
	public static void setApkDownloadManager(Context context) {
		mContext = context;
		mApkDownloadManager = DownloadManagerImpl.getInstance(mContext);
	}

	/**
	 * Throws NullPointerException if no context has been set yet.
	 */
	public static ContentResolver getContentResolver() {
		return mContext.getContentResolver();
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}
}
