/*
 * Runs one download on a background-priority thread. run marks the record running and calls
 * download, then maps the outcome to a final status: success, a StopRequestException's status, or
 * an IO or other failure. download opens the HTTP connection, picks the resume point from the
 * response code and streams into a RandomAccessFile. Before every read it checks the shared
 * DownloadInfo's control status, so another thread can pause or cancel. The DownloadInfo is
 * changed in place and handed to the handler, so the service reads the same object the thread
 * updates.
 */
package com.dalrira.bbs.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.dalrira.bbs.download.DownloadTables.Downloads;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.DownloadItem;
import com.dalrira.bbs.service.NetworkDetector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file to the DownloadInfo's destination, resuming with a Range request when part of
 * it is already there. Before each read it checks the control status: 1 pauses (status 193), 2
 * cancels (status 490, the partial file is deleted). Progress goes to DownloadService's handler as
 * MSG_DOWNLOAD_PROGRESS_CHANGED (101) and the end as MSG_DOWNLOAD_STATUS_CHANGED (102), obj the
 * DownloadInfo; progress and status are also written to the download record.
 */
public class DownloadThread extends Thread {

	private static final String TAG = "DownloadThread";

	private static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * A connection gets 20 s to open and 30 s between data; running out of either throws an
	 * IOException.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/** Shortest interval between progress reports */
	private static final long PROGRESS_INTERVAL = 500;

	private final DownloadInfo mInfo;
	private final Handler mHandler;
	private final StorageManager mStorageManager;
	private final Context mContext;

	public DownloadThread(DownloadInfo info, Handler handler, StorageManager storageManager, Context context) {
		mInfo = info;
		mHandler = handler;
		mStorageManager = storageManager;
		mContext = context;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		int finalStatus;
		try {
			mInfo.setDownloadStatus(DownloadInfo.STATUS_RUNNING);
			// The running status is saved before any network work starts, so the record has
			// already left its pending status.
			updateRecord();
			download();
			finalStatus = DownloadInfo.STATUS_SUCCESS;
		} catch (StopRequestException e) {
			Log.w(TAG, "download " + mInfo.getID() + " stopped: " + e.getMessage());
			finalStatus = e.getFinalStatus();
		} catch (IOException e) {
			Log.w(TAG, "download " + mInfo.getID() + " failed: " + e);
			// An IOException becomes a data error when the network is up and a wait-for-network
			// status when it is down.
			if (NetworkDetector.isNetworkConnected(mContext)) {
				finalStatus = DownloadInfo.STATUS_HTTP_DATA_ERROR;
			} else {
				finalStatus = DownloadInfo.STATUS_WAITING_FOR_NETWORK;
			}
		} catch (Exception e) {
			Log.e(TAG, "download " + mInfo.getID() + " error", e);
			finalStatus = DownloadInfo.STATUS_UNKNOWN_ERROR;
		}

		// Only a cancel deletes the partial file; a pause keeps it so a later run can resume from
		// its length.
		if (finalStatus == DownloadInfo.STATUS_CANCELED) {
			new File(mInfo.getDestination()).delete();
		}
		// The final status is set before the observers and the handler message read it.
		mInfo.setDownloadStatus(finalStatus);
		if (finalStatus == DownloadInfo.STATUS_SUCCESS) {
			mStorageManager.incrementNumDownloadsSoFar();
			// Tell the observers (the install prompt)
			DownloadManager manager = ApkDownloadManager.getApkDownloadManager();
			if (manager != null) {
				manager.notifyObservers(mInfo);
			}
		}
		// The status message is sent for every outcome, success or not.
		sendMessage(DownloadService.MSG_DOWNLOAD_STATUS_CHANGED);
	}

	private void download() throws StopRequestException, IOException {
		DownloadItem item = mInfo.getDownloadItem();
		File file = new File(mInfo.getDestination());
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new StopRequestException(DownloadInfo.STATUS_FILE_ERROR,
					"unable to create directory " + dir.getPath());
		}

		// Resume from the recorded size; a file shorter than the record wins
		long start = Math.min(mInfo.getDownloadedSize(), file.exists() ? file.length() : 0);
		// Example: a recorded 5000 with a 3000-byte file resumes at 3000; a recorded 5000 with no
		// file starts at 0.
		if (start < 0) {
			start = 0;
		}

		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			if (start > 0) {
				// An open-ended range asks for everything from start, so a 206 answer carries only
				// the remainder.
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			long contentLength = conn.getContentLength();
			long total;
			// Example: start 3000 and a Content-Length of 7000 on a 206 give total 10000; an
			// unknown length (-1) leaves total at -1.
			if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
				total = contentLength >= 0 ? start + contentLength : -1;
			} else if (code == HttpURLConnection.HTTP_OK) {
				// The server does not resume: start again from the beginning
				start = 0;
				total = contentLength;
			} else if (code == 416 && start > 0 && item.getSize() > 0 && start == item.getSize()) {
				// The file is already complete
				mInfo.setDownloadedSize(start, true);
				// Returning normally makes run treat this as a success without reading a body.
				return;
			} else if (code == 416) {
				throw new StopRequestException(DownloadInfo.STATUS_CANNOT_RESUME,
						"cannot resume at " + start);
			} else if (code >= 400 && code < 600) {
				// Any other 4xx or 5xx code becomes the final status itself.
				throw new StopRequestException(code, "http error " + code);
			} else {
				throw new StopRequestException(DownloadInfo.STATUS_UNHANDLED_HTTP_CODE,
						"unhandled http code " + code);
			}

			// Space is checked only when the length is known, and only for the bytes still to
			// fetch.
			if (total > 0) {
				if (item.getSize() != total) {
					item.setSize(total);
				}
				mStorageManager.verifyDataSpace(total - start);
			}

			out = new RandomAccessFile(file, "rw");
			// Truncates the file at the resume point, so a file longer than the recorded size
			// keeps no stale tail; after a 200 it is emptied.
			out.setLength(start);
			out.seek(start);
			// Progress shows the resume point before the first read.
			mInfo.setDownloadedSize(start, true);

			in = conn.getInputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			long downloaded = start;
			long lastNotifyTime = SystemClock.elapsedRealtime();
			long lastNotifySize = downloaded;
			int count;
			while (true) {
				// Checked before each read, so a pause or cancel takes effect after at most one
				// buffer or one read timeout.
				checkControlStatus();
				count = in.read(buffer);
				if (count == -1) {
					break;
				}
				// Space is checked for each chunk before it is written.
				mStorageManager.verifySpaceBeforeWritingToFile(
						StorageManager.DESTINATION_DATA_PARTITION, file.getPath(), count);
				out.write(buffer, 0, count);
				downloaded += count;

				long now = SystemClock.elapsedRealtime();
				if (now - lastNotifyTime >= PROGRESS_INTERVAL) {
					// Bytes since the last report, scaled to bytes per second: 4096 bytes over 512
					// ms gives 8000.
					mInfo.setDownloadSpeed((int) ((downloaded - lastNotifySize) * 1000 / (now - lastNotifyTime)));
					mInfo.setDownloadedSize(downloaded, true);
					updateRecord();
					sendMessage(DownloadService.MSG_DOWNLOAD_PROGRESS_CHANGED);
					lastNotifyTime = now;
					lastNotifySize = downloaded;
				}
			}
			// A pause or cancel set during the last read still wins over success.
			checkControlStatus();
			// Example: a total of 10000 with the stream ending at 9000 throws, and run maps that
			// through the network check.
			if (total > 0 && downloaded != total) {
				throw new IOException("closed at " + downloaded + " of " + total + " bytes");
			}
			// With no known length, the bytes received become the item size.
			if (total <= 0) {
				item.setSize(downloaded);
			}
			mInfo.setDownloadSpeed(0);
			mInfo.setDownloadedSize(downloaded, true);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void checkControlStatus() throws StopRequestException {
		int control = mInfo.getControlStatus();
		if (control == DownloadInfo.CONTROL_PAUSED) {
			throw new StopRequestException(DownloadInfo.STATUS_PAUSED_BY_APP, "paused");
		}
		if (control == DownloadInfo.CONTROL_CANCLED) {
			throw new StopRequestException(DownloadInfo.STATUS_CANCELED, "canceled");
		}
	}

	/**
	 * Writes the current status and downloaded size to the download record (no change notification).
	 */
	private void updateRecord() {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_DOWNLOAD_STATUS, mInfo.getDownloadStatus());
		values.put(Downloads.COLUMN_DOWNLOADED, mInfo.getDownloadedSize());
		values.put(Downloads.COLUMN_FILE_SIZE, mInfo.getDownloadItem().getSize());
		try {
			// Uses the non-notifying URI so frequent progress writes do not wake observers; a
			// failure is only logged and the download goes on.
			DownloadDataProvider.getInstance(mContext).update(
					Downloads.getContentUri(mInfo.getID(), false), values, null, null);
		} catch (Exception e) {
			Log.w(TAG, "update record failed: " + e);
		}
	}

	private void sendMessage(int what) {
		// Without a handler, progress and status reach only the record.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, mInfo);
			mHandler.sendMessage(msg);
		}
	}
}
