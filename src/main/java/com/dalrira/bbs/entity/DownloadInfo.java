/*
 * Tracks one download: its item, destination, downloaded byte count, speed, a status code and a
 * separate control state of run, paused or canceled. startDownloadThread passes this object, a
 * handler and the context's storage manager to a new DownloadThread and starts it.
 * setDownloadedSize and setTotalSize push changes to the observers of the download manager, which
 * is looked up lazily and cached. The status codes sit in HTTP-style ranges that the static checks
 * classify. isReadyToStart and isReadyToRestart combine status and control state into yes-or-no
 * answers.
 */
package com.dalrira.bbs.entity;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.dalrira.bbs.download.ApkDownloadManager;
import com.dalrira.bbs.download.DownloadInfoListener;
import com.dalrira.bbs.download.DownloadManager;
import com.dalrira.bbs.download.DownloadTables;
import com.dalrira.bbs.download.DownloadThread;
import com.dalrira.bbs.download.StorageManager;
import com.dalrira.bbs.service.NetworkDetector;

public class DownloadInfo {

	private int mID;
	private DownloadItem mDownloadItem;
	private String mDestination;
	private int mDownloadSpeed;
	private int mDownloadStatus;
	private long mDownloadedSize;
	private int mStartId;
	private int mControlStatus;
	private DownloadThread mDownloadThread;
	private DownloadInfoListener mListener;
	/**
	 * Filled on first notification from ApkDownloadManager; if that lookup returns null the field
	 * stays null and the lookup is tried again next time.
	 */
	private DownloadManager mDownloadManager = null;

	/**
	 * Shares the value 488 with STATUS_FILE_ALREADY_EXISTS_ERROR; the codes 488 to 498 all fall in
	 * 400..499, so isStatusClientError returns true for each.
	 */
	public static final int MIN_ARTIFICIAL_ERROR_STATUS = 488;
	
	public static final int STATUS_PENDING = 190;

	public static final int STATUS_FILE_ALREADY_EXISTS_ERROR = 488;

	public static final int STATUS_RUNNING = 192;

	public static final int STATUS_PAUSED_BY_APP = 193;

	public static final int STATUS_WAITING_TO_RETRY = 194;

	public static final int STATUS_WAITING_FOR_NETWORK = 195;

	public static final int STATUS_QUEUED_FOR_WIFI = 196;

	/**
	 * Values 198 and 199 lie in 100..199, so isStatusInformational returns true for them and
	 * isStatusError returns false.
	 */
	public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 198;

	public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 199;

	public static final int STATUS_SUCCESS = 200;

	public static final int STATUS_BAD_REQUEST = 400;

	public static final int STATUS_NOT_ACCEPTABLE = 406;

	public static final int STATUS_LENGTH_REQUIRED = 411;

	public static final int STATUS_PRECONDITION_FAILED = 412;

	public static final int STATUS_CANCELED = 490;

	public static final int STATUS_FILE_ERROR = 492;

	public static final int STATUS_UNHANDLED_REDIRECT = 493;

	public static final int STATUS_CANNOT_RESUME = 489;

	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

	public static final int STATUS_HTTP_DATA_ERROR = 495;

	public static final int STATUS_HTTP_EXCEPTION = 496;

	public static final int STATUS_TOO_MANY_REDIRECTS = 497;

	public static final int STATUS_BLOCKED = 498;

	public static final int STATUS_UNKNOWN_ERROR = 491;

	/**
	 * Each range is half-open: 100..199 informational, 200..299 success, 400..599 error; 300..399
	 * and values below 100, including 0, match none of them.
	 */
	public static boolean isStatusInformational(int status) {
		return (status >= 100) && (status < 200);
	}

	public static boolean isStatusSuccess(int status) {
		return (status >= 200) && (status < 300);
	}

	public static boolean isStatusError(int status) {
		return (status >= 400) && (status < 600);
	}

	public static boolean isStatusClientError(int status) {
		return (status >= 400) && (status < 500);
	}

	public static boolean isStatusServerError(int status) {
		return (status >= 500) && (status < 600);
	}

	/**
	 * Control state is kept apart from mDownloadStatus and defaults to CONTROL_RUN, because int
	 * fields start at 0.
	 */
	public static final int CONTROL_RUN = 0;

	public static final int CONTROL_PAUSED = 1;

	public static final int CONTROL_CANCLED = 2;

	public DownloadInfo() {
	}

	/**
	 * mID, status, sizes and control are left at 0, so a new info has status 0 and control
	 * CONTROL_RUN until they are set.
	 */
	public DownloadInfo(DownloadItem downloadItem,
			String destination, int startId) {
		this.mDownloadItem = downloadItem;
		this.mDestination = destination;
		this.mStartId = startId;
	}
	
	public DownloadItem getDownloadItem() {
		return this.mDownloadItem;
	}

	public void setDownloadItem(DownloadItem item) {
		this.mDownloadItem = item;
	}

	public String getDestination() {
		return this.mDestination;
	}

	public void setDestination(String destination) {
		this.mDestination = destination;
	}

	/**
	 * Creates and starts a fresh DownloadThread on each call; a second call replaces the stored
	 * reference without stopping the earlier thread.
	 */
	public void startDownloadThread(Handler handler,
			Context context) {
		StorageManager storageManager = StorageManager
				.getInstance(context);
		this.mDownloadThread = new DownloadThread(this, handler,
				storageManager, context);
		this.mDownloadThread.start();
	}

	public void setListener(DownloadInfoListener listener) {
		this.mListener = listener;
	}

	public int getDownloadStatus() {
		return this.mDownloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.mDownloadStatus = downloadStatus;
	}

	/**
	 * Percent done is downloaded bytes times 100 over the item size, truncated; the 100L keeps the
	 * product in long. 512 of 2048 bytes gives 25, and a size of 0 returns 0 before any division.
	 */
	public int getProgress() {
		if (getDownloadItem().size == 0)
			return 0;
		return (int) (this.mDownloadedSize * 100L / getDownloadItem().size);
	}

	/**
	 * Notifies observers only when bNotify is true, looking up the manager on first need and
	 * caching it in mDownloadManager.
	 */
	public void setTotalSize(long totalSize, boolean bNotify) {
		if (bNotify) {
			if (this.mDownloadManager == null)
				this.mDownloadManager = ApkDownloadManager.getApkDownloadManager();
			if (this.mDownloadManager != null)
				this.mDownloadManager.notifyObservers(this);
		}
	}

	public int getID() {
		return this.mID;
	}

	public void setID(int id) {
		this.mID = id;
	}

	/**
	 * Builds this download's row URI by appending mID to the downloads table URI; while mID is
	 * still 0 it points at id 0.
	 */
	public Uri getDownloadsUri() {
		return ContentUris.withAppendedId(
				DownloadTables.Downloads.CONTENT_URI, this.mID);
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.mDownloadSpeed = downloadSpeed;
	}

	public int getDownloadSpeed() {
		return this.mDownloadSpeed;
	}

	/**
	 * Notifies only when the stored count actually changes, so repeated reports of the same byte
	 * count stay silent.
	 */
	public void setDownloadedSize(long downloadSize, boolean bNeedNotify) {
		long previousSize = this.mDownloadedSize;
	
		this.mDownloadedSize = downloadSize;
		if (mDownloadedSize != previousSize) {
			if (mDownloadManager == null)
				mDownloadManager = ApkDownloadManager.getApkDownloadManager();
			// A size of 0 always notifies and skips the division; otherwise 990 of 1000 bytes (99)
			// notifies while 1000 of 1000 (100) is left out.
			if (mDownloadManager != null) {
				// skip the notification once the download reaches 100%
				if (getDownloadItem().size == 0
						|| (int) (mDownloadedSize * 100L / getDownloadItem().size) != 100) {
					mDownloadManager.notifyObservers(DownloadInfo.this);
				}
			}
		}
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public void setStartId(int startId) {
		this.mStartId = startId;
	}

	public int getStartId() {
		return this.mStartId;
	}

	public void setControlStatus(int controlStatus) {
		this.mControlStatus = controlStatus;
	}

	public int getControlStatus() {
		return this.mControlStatus;
	}

	/**
	 * Refuses while control is paused or canceled, then accepts PENDING, or WAITING_FOR_NETWORK
	 * when a connection exists; every other status, including 0, falls through to false.
	 */
	public boolean isReadyToStart() {
		boolean result = true;
		if (this.mControlStatus == CONTROL_PAUSED
				|| this.mControlStatus == CONTROL_CANCLED)
			return false;
		switch (this.mDownloadStatus) {
		case STATUS_PENDING:
			return result;
		case STATUS_WAITING_FOR_NETWORK:
			// Connectivity is checked at call time with the manager's context, so the same info
			// can become ready once the network returns.
			if(NetworkDetector.isNetworkConnected(ApkDownloadManager.getContext())) {
				return result;
			}
		}
		return false;
	}

	/**
	 * Refuses while control is CONTROL_RUN; with control paused or canceled, only PENDING,
	 * PAUSED_BY_APP and the initial status 0 give true.
	 */
	public boolean isReadyToRestart() {
		boolean bResult = false;
		if (mControlStatus == CONTROL_RUN)
			return false;
		
		switch (mDownloadStatus) {
		case STATUS_PENDING:
		case STATUS_PAUSED_BY_APP:
		case 0:
			bResult = true;
			break;
		default:
			break;
		}
		return bResult;
	}
}
