/*
 * Opens the upload-server database at version 1 and creates the table on first open. Any version
 * change drops the table and recreates it empty, so stored server lists and error counts are lost
 * and rows must be inserted again.
 */
package com.dalvanex.cfs.hostutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database holding the upload server lists
 */
public class SqlLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cfs_host.db";
	private static final int DB_VERSION = 1;

	public SqlLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SqlLiteUtil.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + SqlLiteUtil.TABLE);
		SqlLiteUtil.createTable(db);
	}
}
