/*
 * Keeps download records in one SQLite table and runs query, insert, update and delete on it. The
 * instance the system creates and the one built by getInstance share one DatabaseHelper, so both
 * work on the same database. Each operation turns the URI into a table-wide or single-row filter
 * through getWhere and getWhereArgs, which must agree that the id placeholder is the first
 * argument. Writes notify the resolver only when rows changed, and queries register their URI on
 * the cursor so holders see later changes.
 */
package com.dalrira.bbs.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * ContentProvider of the download records (authority com.android.advert.download.downloadprovider),
 * kept in the downloads table (columns in DownloadTables.Downloads). The path downloads is the whole
 * table, downloads/# one record; the URI parameter notify=false sends no change notification. The
 * app may also call it directly through getInstance, without a ContentResolver.
 */
public class DownloadDataProvider extends ContentProvider {

	private static final String DATABASE_NAME = "downloads.db";
	/**
	 * Raising the version makes onUpgrade drop and recreate the table, which loses every record.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * These are the codes sUriMatcher returns; any other URI matches as NO_MATCH (-1).
	 */
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AdvertConstant.AUTHORITY, "downloads", DOWNLOADS);
		sUriMatcher.addURI(AdvertConstant.AUTHORITY, "downloads/#", DOWNLOAD_ID);
	}

	/**
	 * Set under the class lock by whichever of getInstance or onCreate runs first; the other path
	 * then reuses its helper.
	 */
	private static DownloadDataProvider sInstance;

	private DatabaseHelper mOpenHelper;
	private Context mContext;

	public DownloadDataProvider() {
	}

	public static synchronized DownloadDataProvider getInstance(Context context) {
		if (sInstance == null) {
			DownloadDataProvider provider = new DownloadDataProvider();
			// A provider made here is never attached by the system, so its context and helper are
			// set by hand; the application context avoids holding an activity.
			provider.mContext = context.getApplicationContext();
			provider.mOpenHelper = new DatabaseHelper(provider.mContext);
			sInstance = provider;
		}
		return sInstance;
	}

	@Override
	public boolean onCreate() {
		// This is the same lock as the synchronized getInstance, so the two paths cannot both see
		// sInstance as null.
		synchronized (DownloadDataProvider.class) {
			if (sInstance == null) {
				mContext = getContext();
				mOpenHelper = new DatabaseHelper(mContext);
				sInstance = this;
			} else {
				// Already built by getInstance: share its database helper
				mContext = sInstance.mContext;
				mOpenHelper = sInstance.mOpenHelper;
			}
		}
		return true;
	}

	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so an id held by an
			// old DownloadInfo never points at a newer record.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadTables.Downloads.TABLE_NAME + " ("
					+ DownloadTables.Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DownloadTables.Downloads.COLUMN_VERSIONCODE + " INTEGER,"
					+ DownloadTables.Downloads.COLUMN_FILE_SIZE + " INTEGER,"
					+ DownloadTables.Downloads.COLUMN_VERSION + " TEXT,"
					+ DownloadTables.Downloads.COLUMN_FROMURL + " TEXT,"
					+ DownloadTables.Downloads.COLUMN_DOWNLOADED + " INTEGER,"
					+ DownloadTables.Downloads.COLUMN_PACKAGENAME + " TEXT,"
					+ DownloadTables.Downloads.COLUMN_NAME + " TEXT,"
					+ DownloadTables.Downloads.COLUMN_FILE_PATH + " TEXT,"
					+ DownloadTables.Downloads.COLUMN_FILE_ID + " INTEGER,"
					+ DownloadTables.Downloads.COLUMN_ICON + " TEXT,"
					+ DownloadTables.Downloads.COLUMN_DOWNLOAD_STATUS + " INTEGER,"
					+ DownloadTables.Downloads.COLUMN_TYPE + " INTEGER"
					+ ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all records instead of migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + DownloadTables.Downloads.TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * For downloads/# the id joins the selection (as its first argument); for downloads it is returned as is.
	 */
	private static String getWhere(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADS:
			return selection;
		case DOWNLOAD_ID:
			// Example: downloads/7 with selection status=? gives _id=? AND (status=?), and
			// getWhereArgs puts "7" in front of the caller's arguments.
			String where = DownloadTables.Downloads._ID + "=?";
			if (!TextUtils.isEmpty(selection)) {
				where = where + " AND (" + selection + ")";
			}
			return where;
		default:
			// Unmatched URIs fail here, so query, update and delete reject them before touching
			// the table.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] getWhereArgs(Uri uri, String[] selectionArgs) {
		if (sUriMatcher.match(uri) != DOWNLOAD_ID) {
			return selectionArgs;
		}
		// Null selectionArgs counts as empty, so downloads/7 with no arguments yields just {"7"}.
		int length = selectionArgs != null ? selectionArgs.length : 0;
		String[] args = new String[length + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		for (int i = 0; i < length; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}

	private void notifyChange(Uri uri) {
		// Only the exact value false suppresses the notification; a missing or different value
		// notifies. With no context, nothing is sent.
		if (mContext != null && !"false".equals(uri.getQueryParameter("notify"))) {
			mContext.getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(DownloadTables.Downloads.TABLE_NAME, projection,
				getWhere(uri, selection), getWhereArgs(uri, selectionArgs), null, null, sortOrder);
		if (cursor != null && mContext != null) {
			// Registers the query URI so holders of this cursor hear later notifications on it.
			cursor.setNotificationUri(mContext.getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// The MIME type tells a record list from a single record; an unknown URI gives null here
		// instead of throwing.
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case DOWNLOAD_ID:
			return "vnd.android.cursor.item/download";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table URI accepts inserts; downloads/# is rejected.
		if (sUriMatcher.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(DownloadTables.Downloads.TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which callers receive as a null URI and no
		// notification.
		if (rowId < 0) {
			return null;
		}
		// The returned URI is built on CONTENT_URI, so a notify parameter on the passed URI does
		// not carry over. The notification itself still uses the passed URI.
		Uri newUri = ContentUris.withAppendedId(DownloadTables.Downloads.CONTENT_URI, rowId);
		notifyChange(uri);
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.delete(DownloadTables.Downloads.TABLE_NAME, getWhere(uri, selection), getWhereArgs(uri, selectionArgs));
		// Nothing is notified when no row was deleted; update does the same.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(DownloadTables.Downloads.TABLE_NAME, values, getWhere(uri, selection),
				getWhereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}
}
