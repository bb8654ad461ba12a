/*
 * Declares the download operations the rest of the app calls: starting a download or an APK
 * download, pausing, resuming and cancelling by id, listing all, queued and completed downloads,
 * checking status by URL or package name, removing completed records, and registering observers
 * for change notices. DownloadManagerImpl implements it by sending storage work to a
 * DownloadProvider and control commands to DownloadService.
 */
package com.dalrira.bbs.download;

import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.DownloadItem;

import java.util.ArrayList;

public interface DownloadManager {
	public void download(DownloadItem downloadItem);

	public ArrayList<DownloadInfo> getAllDownloads();

	public ArrayList<DownloadInfo> getCompletedDownloads();
	
	public void removeCompletedDownloads();
	
	public void removeCompletedDownloads(DownloadInfo downloadinfo);
	
	public void removeCompletedDownloadsTask(DownloadInfo downloadinfo);
	
	public void removeCompletedDownloadsByUrl(String strUrl);
	
	public void removeCompletedDownloadsByFilePath(String strFilePath);
	
	public ArrayList<DownloadInfo> getQueuedDownloads();

	public DownloadInfo getDownloadInfoById(int id);

	public void deleteDownload(int id);

	public DownloadProvider getProvider();

	public void deregisterDownloadObserver(DownloadObserver observer);

	public void registerDownloadObserver(DownloadObserver observer);

	public void notifyObservers(DownloadInfo info);

	public void cancelDownload(int id);

	public void pauseDownload(int id);

	public void resumeDownload(int id);

	public void removeComplete(String filePath);

	/**
	 * Resumes the queued downloads whose status is waiting for network.
	 */
	public void resumeNetWorkErrorDownload();
	
	public boolean isCompletedByUrl(String url);
	
	public boolean isCompletedByPackageName(String pkgName);
	
	public boolean isPauseByUrl(String url);
	
	public boolean isPauseByPackageName(String pkgName);
	
	public boolean isDownloadingByUrl(String url);
	
	public boolean isDownloadingByPackageName(String pkgName);
	
	public DownloadInfo getDownloadInfoByPackageName(String pkgName);
	
	public DownloadInfo getDownloadInfoByUrl(String Url);
	
	public void downloadApk(ApkBean asset);
}
