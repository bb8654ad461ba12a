/*
 * Storage contract behind DownloadManagerImpl. It covers list queries, record removal, queueing
 * and completion bookkeeping, plus containsDownloadItem, whose DownloadQueryInfo status is one of
 * the constants below and decides how a new request is handled.
 */
package com.dalrira.bbs.download;

import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.DownloadItem;
import com.dalrira.bbs.entity.DownloadQueryInfo;

import java.util.ArrayList;

public interface DownloadProvider {

	public DownloadQueryInfo containsDownloadItem(DownloadItem downloadItem);

	public ArrayList<DownloadInfo> getAllDownloads();

	public ArrayList<DownloadInfo> getCompletedDownloads();
	
	public void removeCompletedDownloads();
	
	public void removeCompletedDownloads(DownloadInfo downloadinfo);
	
	public void removeCompletedDownloadsTask(DownloadInfo downloadinfo);
	
	public void removeCompletedDownloadsByUrl(String strUrl);
	
	public void removeCompletedDownloadsByFilePath(String strFilePath);
	
	public void removeAllDownloads();
	
	public ArrayList<DownloadInfo> getQueuedDownloads();

	public boolean queueDownload(DownloadInfo info);

	public void removeDownload(DownloadInfo info);

	public void downloadCompleted(DownloadInfo info);

	/**
	 * DownloadManagerImpl.download starts a new download on DOWNLOAD, clears the completed record
	 * and restarts on DOWNLOADED, and resumes by the stored id on DOWNLOADING.
	 */
	public int DOWNLOAD = 0;
	public int DOWNLOADED = 1;
	public int DOWNLOADING = 2;

}
