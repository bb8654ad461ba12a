/*
 * Turns DownloadInfo objects into rows of the downloads table and back, calling the shared
 * DownloadDataProvider directly rather than through a ContentResolver. Queries select by status
 * range or by URL and build new DownloadInfo objects from the rows. Changes to those objects reach
 * the table only through queueDownload, downloadCompleted or the remove methods. Deletes either
 * cover the table with a where clause or target one record through its id URI, where the provider
 * adds the id to the filter.
 */
package com.dalrira.bbs.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalrira.bbs.download.DownloadTables.Downloads;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.DownloadItem;
import com.dalrira.bbs.entity.DownloadQueryInfo;

import java.util.ArrayList;

/**
 * Download records live in DownloadDataProvider's downloads table. Records with a success status
 * (2xx) are "completed", all others "queued". Each query rebuilds its results from the table; the
 * lists returned are never null.
 */
public class DownloadProviderDbImpl implements DownloadProvider {

	/**
	 * Lists every column in table order; buildDownloadInfo still looks each one up by name.
	 */
	private static final String[] PROJECTION = new String[] { Downloads._ID,
			Downloads.COLUMN_VERSIONCODE, Downloads.COLUMN_FILE_SIZE, Downloads.COLUMN_VERSION,
			Downloads.COLUMN_FROMURL, Downloads.COLUMN_DOWNLOADED, Downloads.COLUMN_PACKAGENAME,
			Downloads.COLUMN_NAME, Downloads.COLUMN_FILE_PATH, Downloads.COLUMN_FILE_ID,
			Downloads.COLUMN_ICON, Downloads.COLUMN_DOWNLOAD_STATUS, Downloads.COLUMN_TYPE };

	/**
	 * A status from 200 through 299 counts as completed. Every other status, failures included,
	 * falls under WHERE_QUEUED.
	 */
	private static final String WHERE_COMPLETED = Downloads.COLUMN_DOWNLOAD_STATUS + ">=200 AND "
			+ Downloads.COLUMN_DOWNLOAD_STATUS + "<300";
	private static final String WHERE_QUEUED = "NOT (" + WHERE_COMPLETED + ")";

	private DownloadDataProvider mDataProvider;

	public DownloadProviderDbImpl(DownloadManagerImpl downloadManager) {
		// Builds the shared provider from the manager's context, so this class and DownloadThread
		// use the same database helper.
		mDataProvider = DownloadDataProvider.getInstance(downloadManager.mContext);
	}

	private static Uri getUri(DownloadInfo info) {
		// Passes true here, while DownloadThread's progress writes pass false to skip the change
		// notification.
		return Downloads.getContentUri(info.getID(), true);
	}

	@Override
	public DownloadQueryInfo containsDownloadItem(DownloadItem downloadItem) {
		// Newest record first (_id DESC), so when the same URL was queued more than once, only the
		// latest attempt decides the answer.
		Cursor cursor = mDataProvider.query(Downloads.CONTENT_URI, new String[] { Downloads._ID,
				Downloads.COLUMN_DOWNLOAD_STATUS }, Downloads.COLUMN_FROMURL + "=?",
				new String[] { downloadItem.getUrl() }, Downloads._ID + " DESC");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(0);
				int status = cursor.getInt(1);
				// A success status gives DOWNLOADED with the record's id; any other status,
				// failures included, gives DOWNLOADING.
				if (DownloadInfo.isStatusSuccess(status)) {
					return new DownloadQueryInfo(DOWNLOADED, id);
				}
				return new DownloadQueryInfo(DOWNLOADING, id);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// If no record has the URL, or there is no cursor, the result is DOWNLOAD with id -1.
		return new DownloadQueryInfo(DOWNLOAD, -1);
	}

	private ArrayList<DownloadInfo> query(String selection) {
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = mDataProvider.query(Downloads.CONTENT_URI, PROJECTION, selection, null,
				Downloads._ID + " ASC");
		// A null cursor yields an empty list, never null.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				list.add(buildDownloadInfo(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Rebuilds a DownloadInfo from one record. The downloaded size is set before the status, so
	 * rebuilding notifies none of the observers that only take successful downloads.
	 */
	private static DownloadInfo buildDownloadInfo(Cursor cursor) {
		DownloadItem item = new DownloadItem(cursor.getInt(cursor.getColumnIndex(Downloads.COLUMN_TYPE)));
		item.setVersionCode(cursor.getInt(cursor.getColumnIndex(Downloads.COLUMN_VERSIONCODE)));
		item.setSize(cursor.getLong(cursor.getColumnIndex(Downloads.COLUMN_FILE_SIZE)));
		item.setVersion(cursor.getString(cursor.getColumnIndex(Downloads.COLUMN_VERSION)));
		item.setUrl(cursor.getString(cursor.getColumnIndex(Downloads.COLUMN_FROMURL)));
		item.setPackageName(cursor.getString(cursor.getColumnIndex(Downloads.COLUMN_PACKAGENAME)));
		String name = cursor.getString(cursor.getColumnIndex(Downloads.COLUMN_NAME));
		// setName is called only for a non-null name.
		if (name != null) {
			item.setName(name);
		}
		String path = cursor.getString(cursor.getColumnIndex(Downloads.COLUMN_FILE_PATH));
		item.setDestination(path);
		item.setRemoteID(cursor.getLong(cursor.getColumnIndex(Downloads.COLUMN_FILE_ID)));
		item.setIcon(cursor.getString(cursor.getColumnIndex(Downloads.COLUMN_ICON)));

		DownloadInfo info = new DownloadInfo(item, path, 0);
		info.setID(cursor.getInt(cursor.getColumnIndex(Downloads._ID)));
		info.setDownloadedSize(cursor.getLong(cursor.getColumnIndex(Downloads.COLUMN_DOWNLOADED)), false);
		info.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(Downloads.COLUMN_DOWNLOAD_STATUS)));
		return info;
	}

	@Override
	public ArrayList<DownloadInfo> getAllDownloads() {
		return query(null);
	}

	@Override
	public ArrayList<DownloadInfo> getCompletedDownloads() {
		return query(WHERE_COMPLETED);
	}

	@Override
	public ArrayList<DownloadInfo> getQueuedDownloads() {
		return query(WHERE_QUEUED);
	}

	@Override
	public void removeCompletedDownloads() {
		mDataProvider.delete(Downloads.CONTENT_URI, WHERE_COMPLETED, null);
	}

	@Override
	public void removeCompletedDownloads(DownloadInfo downloadinfo) {
		// Deletes this record only while its status is in the success range;
		// removeCompletedDownloadsTask below deletes it whatever its status.
		mDataProvider.delete(getUri(downloadinfo), WHERE_COMPLETED, null);
	}

	@Override
	public void removeCompletedDownloadsTask(DownloadInfo downloadinfo) {
		mDataProvider.delete(getUri(downloadinfo), null, null);
	}

	@Override
	public void removeCompletedDownloadsByUrl(String strUrl) {
		// Example: URL u gives a COLUMN_FROMURL match ANDed with the completed range, with
		// arguments {u}; for the table URI the provider passes both through unchanged.
		mDataProvider.delete(Downloads.CONTENT_URI, Downloads.COLUMN_FROMURL + "=? AND " + WHERE_COMPLETED,
				new String[] { strUrl });
	}

	@Override
	public void removeCompletedDownloadsByFilePath(String strFilePath) {
		mDataProvider.delete(Downloads.CONTENT_URI, Downloads.COLUMN_FILE_PATH + "=? AND " + WHERE_COMPLETED,
				new String[] { strFilePath });
	}

	@Override
	public void removeAllDownloads() {
		// Deletes every record, whatever its status.
		mDataProvider.delete(Downloads.CONTENT_URI, null, null);
	}

	/**
	 * Adds a record with the pending status (190) and gives its id to info.
	 */
	@Override
	public boolean queueDownload(DownloadInfo info) {
		DownloadItem item = info.getDownloadItem();
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_VERSIONCODE, item.getVersionCode());
		values.put(Downloads.COLUMN_FILE_SIZE, item.getSize());
		values.put(Downloads.COLUMN_VERSION, item.getVersion());
		values.put(Downloads.COLUMN_FROMURL, item.getUrl());
		// A new record always starts at zero bytes downloaded, whatever the info holds.
		values.put(Downloads.COLUMN_DOWNLOADED, 0L);
		values.put(Downloads.COLUMN_PACKAGENAME, item.getPackageName());
		values.put(Downloads.COLUMN_NAME, item.getName());
		values.put(Downloads.COLUMN_FILE_PATH, info.getDestination());
		values.put(Downloads.COLUMN_FILE_ID, item.getRemoteID());
		values.put(Downloads.COLUMN_ICON, item.getIcon());
		values.put(Downloads.COLUMN_DOWNLOAD_STATUS, DownloadInfo.STATUS_PENDING);
		values.put(Downloads.COLUMN_TYPE, item.getType());
		Uri uri = mDataProvider.insert(Downloads.CONTENT_URI, values);
		// Null means the insert failed; info keeps its previous id.
		if (uri == null) {
			return false;
		}
		// The row id is narrowed to int because DownloadInfo ids are int.
		info.setID((int) ContentUris.parseId(uri));
		return true;
	}

	@Override
	public void removeDownload(DownloadInfo info) {
		// Deletes the record by id whatever its status.
		mDataProvider.delete(getUri(info), null, null);
	}

	/**
	 * Stores the status and size the download thread ended with.
	 */
	@Override
	public void downloadCompleted(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_DOWNLOAD_STATUS, info.getDownloadStatus());
		values.put(Downloads.COLUMN_DOWNLOADED, info.getDownloadedSize());
		// The file size is written too, because DownloadThread may have changed it from the
		// server's length.
		values.put(Downloads.COLUMN_FILE_SIZE, info.getDownloadItem().getSize());
		// Writes through the notifying URI, unlike DownloadThread's progress writes.
		mDataProvider.update(getUri(info), values, null, null);
	}
}
