/*
 * Callback that receives the file of a finished APK download.
 */
package com.dalrira.bbs.download;

import java.io.File;

public interface ApkDownloadObserver {
	public void onDownloaded(File file);
}
