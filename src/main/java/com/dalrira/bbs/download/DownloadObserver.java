/*
 * Callback contract: observerDownloadStatus returns ALL to receive every change, or any other
 * value to receive only successful ones.
 */
package com.dalrira.bbs.download;

import com.dalrira.bbs.entity.DownloadInfo;

public interface DownloadObserver {
	public static int ALL = 1;
	public static int COMPLETE = 2;

	public int observerDownloadStatus();

	public void onDownloadChanged(DownloadInfo info);
}
