package com.dalrira.bbs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Drafts database (postcontent_brs.db). The columns of table postcontent are, in order,
 * id, title, content, postfid, posttypeid, location, piclist, creattime, uid, iskupai;
 * MyDraftActivity reads them by these indexes.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PostDatabaseInfo.creatTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(PostDatabaseInfo.dropTable);
		onCreate(db);
	}
}
