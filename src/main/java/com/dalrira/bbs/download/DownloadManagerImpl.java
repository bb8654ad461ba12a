/*
 * Coordinates downloads through one shared instance. Lookups and record removal go through the
 * DownloadProviderDbImpl built in the constructor, while start, pause, resume and cancel are sent
 * as Intents to DownloadService. download first asks the provider whether the item is new, already
 * finished or in progress, and then starts, restarts or resumes it. Observers register here and
 * are called from notifyObservers, filtered by the status kind they asked for. The lookup helpers
 * scan the provider's lists one by one, matching URL or package name without regard to case.
 */
package com.dalrira.bbs.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.DownloadItem;
import com.dalrira.bbs.entity.DownloadQueryInfo;

import java.util.ArrayList;

public class DownloadManagerImpl implements DownloadManager{

	private static final String TAG = "DownloadManagerImpl";
	/**
	 * Created on the first getInstance call and then kept in this static field.
	 */
	private static DownloadManagerImpl mDownloadManagerImpl;
	public Context mContext;
	private DownloadProvider mProvider;
	private ArrayList<DownloadObserver> mObservers;

	private DownloadManagerImpl(Context context) {
		mContext = context;
		mObservers = new ArrayList<DownloadObserver>();
		mProvider = new DownloadProviderDbImpl(this);
	}

	/**
	 * Only the first call's context is kept. Later calls return the same instance and ignore their
	 * argument, so the first caller's Context is the one used for every later Toast and service
	 * start.
	 */
	public static DownloadManagerImpl getInstance(Context context) {
		if (mDownloadManagerImpl == null) {
			mDownloadManagerImpl = new DownloadManagerImpl(context);
		}
		return mDownloadManagerImpl;
	}

	public void download(DownloadItem downloadItem) {
		try{
			// The provider's answer picks the path. DOWNLOAD starts a fresh download. DOWNLOADED
			// drops the old completed record by URL and starts again. DOWNLOADING shows an
			// optional toast and resumes by the stored id. Any other status does nothing.
			DownloadQueryInfo queryInfo = mProvider.containsDownloadItem(downloadItem);	
			int nReturnValue = queryInfo.getStatus();
			switch (nReturnValue) {
			case DownloadProvider.DOWNLOAD:
				handleStartDownload(downloadItem);
				break;
			case DownloadProvider.DOWNLOADED:
				ApkDownloadManager.getApkDownloadManager().removeCompletedDownloadsByUrl(downloadItem.getUrl());
				handleStartDownload(downloadItem);
				break;
			case DownloadProvider.DOWNLOADING: {
				if (downloadItem.getNeedPrompt()) {
					Toast.makeText(mContext, R.string.download_toast_downloading, Toast.LENGTH_SHORT).show();
				}
				resumeDownload(queryInfo.getId());
				break;
			}
			default:
				break;
			}
		}catch(Exception e){
			// Any failure here, including a null query result, is only printed, so callers never
			// see an exception.
			e.printStackTrace();
		}

	}

	/**
	 * Shows the queued toast when the item asks for prompts, then hands the whole item to
	 * DownloadService under the action add_to_download. Passing it as an extra requires
	 * DownloadItem to be Parcelable or Serializable.
	 */
	public void handleStartDownload(DownloadItem downloadItem) {
		if (downloadItem.getNeedPrompt()) {
			Toast.makeText(mContext, R.string.download_toast_loadqueue, Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("add_to_download");
		intent.putExtra("download_entry", downloadItem);
		mContext.startService(intent);
	}

	/**
	 * 获取下载队列
	 */
	public ArrayList<DownloadInfo> getAllDownloads() {
		return mProvider.getAllDownloads();
	}

	/**
	 * 获取下载完成列表
	 */
	public ArrayList<DownloadInfo> getCompletedDownloads() {
		return mProvider.getCompletedDownloads();
	}

	/**
	 * 获取下载列表
	 */
	public ArrayList<DownloadInfo> getQueuedDownloads() {
		return mProvider.getQueuedDownloads();
	}

	public DownloadProvider getProvider() {
		return mProvider;
	}

	public void deleteDownload(int id) {

	}
	
	@Override
	public void removeCompletedDownloads() {
		mProvider.removeCompletedDownloads();
	}

	@Override
	public void removeCompletedDownloads(DownloadInfo downloadinfo) {
		mProvider.removeCompletedDownloads(downloadinfo);
	}
	
	@Override
	public void removeCompletedDownloadsTask(DownloadInfo downloadinfo) {
		mProvider.removeCompletedDownloadsTask(downloadinfo);
	}
	
	@Override
	public void removeCompletedDownloadsByUrl(String strUrl) {
		mProvider.removeCompletedDownloadsByUrl(strUrl);
	}
	
	@Override
	public void removeCompletedDownloadsByFilePath(String strFilePath) {
		mProvider.removeCompletedDownloadsByFilePath(strFilePath);
	}

	@Override
	public synchronized void deregisterDownloadObserver(DownloadObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public synchronized void registerDownloadObserver(DownloadObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public synchronized void notifyObservers(DownloadInfo info) {
		// Observers that asked for ALL receive every change. Any other value, such as COMPLETE,
		// receives only changes whose status counts as success. The method is synchronized
		// together with register and deregister, so those calls from another thread cannot change
		// the list while it is being walked.
		for (DownloadObserver observer : mObservers) {
			if (observer.observerDownloadStatus() == DownloadObserver.ALL) {
				observer.onDownloadChanged(info);
			} else if (DownloadInfo.isStatusSuccess(info.getDownloadStatus())) {
				observer.onDownloadChanged(info);
			}
		}
	}

	/**
	 * Cancel, pause and resume follow one pattern: an Intent to DownloadService carrying the
	 * action name and the id under download_id, so the service must recognise these exact strings.
	 */
	public void cancelDownload(int id) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("cancel_download");
		intent.putExtra("download_id", id);
		mContext.startService(intent);
	}

	public void pauseDownload(int id) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("pause_download");
		intent.putExtra("download_id", id);
		mContext.startService(intent);
	}

	public void resumeDownload(int id) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("resume_download");
		intent.putExtra("download_id", id);
		mContext.startService(intent);
	}

	/**
	 * Drops the completed record for this path first, then deletes the file itself through
	 * FileOperationController.
	 */
	public void removeComplete(String filePath) {
		ApkDownloadManager.getApkDownloadManager().removeCompletedDownloadsByFilePath(filePath);
		FileOperationController fileOperation = new FileOperationController(mContext);
		fileOperation.deleteFile(filePath);
	}

	/**
	 * Walks the queued list and sends a resume for each entry that is waiting for network. A null
	 * or empty list leaves nothing to do, and errors are only printed.
	 */
	public void resumeNetWorkErrorDownload() {
		ArrayList<DownloadInfo> downloadlist = null;
		int nCount = 0;
		DownloadInfo downloadInfo = null;
		try {
			downloadlist = ApkDownloadManager.getApkDownloadManager().getQueuedDownloads();
			if (downloadlist != null && downloadlist.size() > 0) {				
				nCount = downloadlist.size();
				for (int i = 0; i < nCount; i++) {
					downloadInfo = downloadlist.get(i);
					if (downloadInfo != null && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_WAITING_FOR_NETWORK) {
						resumeDownload(downloadInfo.getID());
					} else if (downloadInfo != null && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_HTTP_DATA_ERROR) {
						deleteDownload(downloadInfo.getID());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares each completed entry's URL without regard to case. A null argument matches nothing,
	 * because equalsIgnoreCase returns false for null.
	 */
	public boolean isCompletedByUrl(String url) {
		ArrayList<DownloadInfo> completes = this.getCompletedDownloads();
		for (DownloadInfo info : completes) {
			if (info.getDownloadItem().getUrl()
					.equalsIgnoreCase(url)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isCompletedByPackageName(String pkgName) {
		ArrayList<DownloadInfo> completes = this.getCompletedDownloads();
		for (DownloadInfo info : completes) {
			if (info.getDownloadItem().getPackageName()
					.equalsIgnoreCase(pkgName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks for a queued entry with this URL whose status is paused by the app. A matching entry
	 * that is not paused does not end the scan, so a later paused duplicate still returns true.
	 */
	public boolean isPauseByUrl(String url) {
		ArrayList<DownloadInfo> completes = this.getQueuedDownloads();
		for (DownloadInfo info : completes) {
			if (info.getDownloadItem().getUrl()
					.equalsIgnoreCase(url)) {
				if (info.getDownloadStatus() == DownloadInfo.STATUS_PAUSED_BY_APP) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isPauseByPackageName(String pkgName) {
		ArrayList<DownloadInfo> completes = this.getQueuedDownloads();
		for (DownloadInfo info : completes) {
			if (info.getDownloadItem().getPackageName()
					.equalsIgnoreCase(pkgName)) {
				if (info.getDownloadStatus() == DownloadInfo.STATUS_PAUSED_BY_APP) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Any queued entry with this URL counts, whatever its status, so a download paused by the app
	 * also reports true here.
	 */
	public boolean isDownloadingByUrl(String url) {
		ArrayList<DownloadInfo> completes = this.getQueuedDownloads();
		for (DownloadInfo info : completes) {
			if (info.getDownloadItem().getUrl()
					.equalsIgnoreCase(url)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isDownloadingByPackageName(String pkgName) {
		ArrayList<DownloadInfo> completes = this.getQueuedDownloads();
		for (DownloadInfo info : completes) {
			if (info.getDownloadItem().getPackageName()
					.equalsIgnoreCase(pkgName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first match in getAllDownloads order, or null when none matches.
	 */
	public DownloadInfo getDownloadInfoByPackageName(String pkgName) {
		ArrayList<DownloadInfo> completes = this.getAllDownloads();
		for (DownloadInfo info : completes) {
			if (info.getDownloadItem().getPackageName()
					.equalsIgnoreCase(pkgName)) {
				return info;
			}
		}
		return null;
	}
	
	public DownloadInfo getDownloadInfoByUrl(String Url) {
		ArrayList<DownloadInfo> completes = this.getAllDownloads();
		for (DownloadInfo info : completes) {			
			if (info.getDownloadItem().getUrl()
					.equalsIgnoreCase(Url)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Scans every download by id and returns null when the id is unknown.
	 */
	public DownloadInfo getDownloadInfoById(int id) {
		ArrayList<DownloadInfo> completes = this.getAllDownloads();
		for (DownloadInfo info : completes) {
			if (info.getID() == id) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Builds an APK item with prompts off and the notification on, using the package name as both
	 * file name and package name. It then goes through download, so the same new, finished or
	 * in-progress handling applies.
	 */
	public void downloadApk(ApkBean asset){
		 DownloadItem mDownloadItem = new DownloadItem(DownloadItem.TYPE_APK);
         mDownloadItem.setNeedPrompt(false);            
         mDownloadItem.setName(asset.title);
         mDownloadItem.setUrl(asset.apkUrl);
         mDownloadItem.setFileName(asset.pkgName);
         mDownloadItem.setPackageName(asset.pkgName);
         mDownloadItem.setRemoteID(asset._id);
         mDownloadItem.setVersion(asset.version);
         mDownloadItem.setIcon(asset.iconUrl);
         mDownloadItem.setVersionCode(asset.versionCode);
         mDownloadItem.setAsset(asset);
         mDownloadItem.setSize(asset.size);
         mDownloadItem.setIsDisplayNotification(true);             
         download(mDownloadItem);
         
         // Logged after download returns, whichever path it took.
         Log.d(TAG, "DownloadManagerImpl downloadApk:"+asset.apkUrl);
	}

}
