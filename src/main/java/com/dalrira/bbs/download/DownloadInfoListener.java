package com.dalrira.bbs.download;

import com.dalrira.bbs.entity.DownloadInfo;

/**
 * Allows application to monitor this download and react to completion or
 * problems that may require user action.
 */

public interface DownloadInfoListener {

	public void downloadEnded(DownloadInfo downloadInfo);

	public void downloadStarted();
}
