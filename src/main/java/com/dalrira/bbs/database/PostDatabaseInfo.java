/*
 * Names the SQLite database that stores post content: its file name, schema version, table and
 * column names, and the drop and create statements for the table.
 */
package com.dalrira.bbs.database;

public class PostDatabaseInfo {
	public static final String databaseName = "postcontent_brs.db";
	public static final int DBVERSION = 2;
	public static final String tableName = "postcontent";
	public static final String postTitle = "title";
	public static final String postContent = "content";
	public static final String postTid = "posttid";
	public static final String postFid = "postfid";
	public static final String postTypeid = "posttypeid";
	public static final String postLocation = "location";
	public static final String picList = "piclist";
	public static final String creatTime = "creattime";
	public static final String idData = "id";
	public static final String uid = "uid";
	public static final String floor = "floor";
	public static final String isKupai = "iskupai";
	public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
	/**
	 * IF NOT EXISTS makes this a no-op when the table already exists. id is INTEGER PRIMARY KEY,
	 * which SQLite treats as the row id and fills in when no value is given.
	 */
	public static final String creatTable = "CREATE TABLE IF NOT EXISTS " + tableName
			+ "(id INTEGER PRIMARY KEY," + "title VARCHAR," + "content VARCHAR," + "postfid VARCHAR,"
			+ "posttypeid VARCHAR," + "location VARCHAR," + "piclist VARCHAR," + "creattime VARCHAR,"
			+ "uid VARCHAR," + "iskupai VARCHAR" + ")";
}
