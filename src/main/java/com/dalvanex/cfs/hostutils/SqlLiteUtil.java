package com.dalvanex.cfs.hostutils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the upload server lists. One row per (server, bussname): comma-separated server names, their error counts,
 * the chosen index, the time of the last successful check, the check address and the network at that time.
 */
public class SqlLiteUtil {

	static final String TABLE = "hostname";

	/** Default upload servers and check address (a server is usable when the check address answers "ok") */
	private static final String DEFAULT_UPHOST = "file.storage.example";
	private static final String DEFAULT_CHECKURI = "rest/2.0/check";

	static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
				+ "server TEXT NOT NULL, bussname TEXT NOT NULL, userid TEXT, "
				+ "uphost TEXT, uphosterr TEXT, upidx INTEGER DEFAULT 0, "
				+ "checktime INTEGER DEFAULT 0, checkuri TEXT, apn TEXT, "
				+ "PRIMARY KEY (server, bussname))");
	}

	public boolean initDataBase(SQLiteDatabase db, String userId) {
		try {
			createTable(db);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public HostNameBean getHostName(SQLiteDatabase db, String server, String bussname) {
		Cursor c = null;
		try {
			c = db.query(TABLE, null, "server=? AND bussname=?",
					new String[] { server, bussname }, null, null, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			String[] hosts = c.getString(c.getColumnIndex("uphost")).split(",");
			int[] errs = new int[hosts.length];
			String errStr = c.getString(c.getColumnIndex("uphosterr"));
			if (errStr != null && errStr.length() > 0) {
				String[] parts = errStr.split(",");
				for (int i = 0; i < parts.length && i < errs.length; i++) {
					errs[i] = Integer.parseInt(parts[i]);
				}
			}
			int upidx = c.getInt(c.getColumnIndex("upidx"));
			if (upidx < 0 || upidx >= hosts.length) {
				upidx = 0;
			}
			return new HostNameBean(hosts, errs, upidx,
					c.getLong(c.getColumnIndex("checktime")),
					c.getString(c.getColumnIndex("checkuri")),
					c.getString(c.getColumnIndex("apn")));
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public boolean insHostName(SQLiteDatabase db, String server, String bussname, String userId) {
		ContentValues values = defaultValues(userId);
		values.put("server", server);
		values.put("bussname", bussname);
		return db.insert(TABLE, null, values) != -1;
	}

	/** When no server can be reached, restore the default list and check again next time */
	public boolean uptHostName(SQLiteDatabase db, String server, String bussname, String userId) {
		return db.update(TABLE, defaultValues(userId), "server=? AND bussname=?",
				new String[] { server, bussname }) > 0;
	}

	/** Saves the result of a check */
	public boolean uptHostName(SQLiteDatabase db, String server, String bussname, HostNameBean bean) {
		ContentValues values = new ContentValues();
		StringBuilder errs = new StringBuilder();
		for (int i = 0; i < bean.getUphosterr().length; i++) {
			if (i > 0) {
				errs.append(',');
			}
			errs.append(bean.getUphosterr()[i]);
		}
		values.put("uphosterr", errs.toString());
		values.put("upidx", bean.getUpidx());
		values.put("checktime", bean.getChecktime());
		values.put("apn", bean.getApn());
		return db.update(TABLE, values, "server=? AND bussname=?",
				new String[] { server, bussname }) > 0;
	}

	private ContentValues defaultValues(String userId) {
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("uphost", DEFAULT_UPHOST);
		values.put("uphosterr", "0");
		values.put("upidx", 0);
		values.put("checktime", 0);
		values.put("checkuri", DEFAULT_CHECKURI);
		values.put("apn", "");
		return values;
	}
}
