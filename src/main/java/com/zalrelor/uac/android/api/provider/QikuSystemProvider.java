/*
 * Reads and writes a stored account ticket and per-user info through two fixed content URIs,
 * behind the BasicProvider interface. get hands out one shared instance built on the application
 * context. getRTKT and putRTKT map RTKTEntity fields to same-named columns of the system-account
 * URI, storing the password as DES text in Base64 keyed by the user name. getUserInfo and
 * putUserInfo map a Bundle to name/value rows of the user-info URI. Each method catches every
 * Throwable, logs it, and returns null or false instead of throwing.
 */
package com.zalrelor.uac.android.api.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.BasicProvider;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.Iterator;
import java.util.Set;

public class QikuSystemProvider extends BasicProvider {
	private static final String TAG="QikuSystemProvider";
	
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_USER = "user";
	public static final String COLUMN_PWD = "pwd";
	public static final String COLUMN_RTKT = "rtkt";
	public static final String COLUMN_LOGINSOURCE = "loginsource";
	public static final String COLUMN_INPUTACCOUNT = "inputaccount";
	public static final String COLUMN_360Q = "Q";
	public static final String COLUMN_360T = "T";
	public static final String COLUMN_360QID = "qid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_PREFERRED = "preferred";
	
	/**
	 * Country column. It is optional on read, since getRTKT checks for it first, but putRTKT
	 * always writes it.
	 */
	private String COLUMN_COUNTR="country";

	/**
	 * Shared instance, created on the first get call. Later calls return it whatever context they
	 * pass.
	 */
	private static Provider provider = null;

	private Context mContext = null;

	public static Provider get(Context context) {
		if (provider == null) {
			// The application context keeps the cached instance from holding an Activity after
			// that Activity ends.
			Context appctx = context.getApplicationContext();
			provider = new QikuSystemProvider(appctx);
		}
		return provider;
	}

	public QikuSystemProvider(Context context) {
		mContext = context;
	}

	@Override
	public RTKTEntity getRTKT() {
		// Stays null when the cursor is null, when it has no rows, or when any step throws.
		RTKTEntity rtkt = null;
		Cursor c = null;
		ContentResolver cr = mContext.getContentResolver();
		try {
			Uri uri = Uri.parse("content://com.dalrira.uac.android.systemaccount");
			c = cr.query(uri, null, null, null, null);
			if (c != null) {
				// Only the first row is used. Extra rows are just logged.
				if (c.getCount() > 1) {
					LOG.w(TAG,"there're " + c.getCount() + " ContentProvider rtkts");
				}
				if (c.moveToFirst()) {
					String user = c.getString(c
							.getColumnIndex(COLUMN_USER));
					String pwd = c.getString(c
							.getColumnIndex(COLUMN_PWD));
					// Decoding is keyed by the user name, mirroring encB64 in putRTKT, so user
					// must be read before pwd.
					pwd = DESEncoder.decB64(pwd, user);
					String uid = c.getString(c
							.getColumnIndex(COLUMN_UID));
					String rt = c.getString(c
							.getColumnIndex(COLUMN_RTKT));
					String loginsource = c.getString(c
							.getColumnIndex(COLUMN_LOGINSOURCE));
					String inputaccount = c.getString(c.getColumnIndex(COLUMN_INPUTACCOUNT));
					String q360 = c.getString(c.getColumnIndex(COLUMN_360Q));
					String t = c.getString(c.getColumnIndex(COLUMN_360T));
					String qid = c.getString(c.getColumnIndex(COLUMN_360QID));
					// default country when the provider has no country column
					String country="{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}";
					// getColumnIndex returns -1 when the provider has no country column, in which
					// case the default JSON above is kept.
					if(c.getColumnIndex(COLUMN_COUNTR)!=-1){
						country=c.getString(c
								.getColumnIndex(COLUMN_COUNTR));
					}				
					rtkt = new RTKTEntity(country,user, pwd, uid, rt, loginsource,inputaccount,q360,t,qid);

					LOG.i(TAG,"get rtkt (" + rtkt + ")");

				} else {
					LOG.w(TAG,"there's no rtkt from ContentProvider");
				}
			}
		} catch (Throwable e) {
			LOG.e(TAG,"[db:" + cr.hashCode() + "] get  rtkt from ContentProvider failed(Throwable)"
					+ e);
		}finally{
			// Closing in finally releases the cursor on both the success path and the failure
			// path.
			if(c!=null){
				c.close();
			}
		}
		return rtkt;
	}

	@Override
	public boolean putRTKT(RTKTEntity rtkt) {
		ContentValues values = new ContentValues();
		ContentResolver cr = mContext.getContentResolver();
		try {
			Uri uri = Uri.parse("content://com.dalrira.uac.android.systemaccount");
			values.put(COLUMN_UID, rtkt.getUID());
			values.put(COLUMN_PREFERRED, 1);
			values.put(COLUMN_USER, rtkt.getUser());
			// The password is encrypted with the user name as key, so a row read back with a
			// different user value will not decode to the same password.
			values.put(COLUMN_PWD,
					DESEncoder.encB64(rtkt.getPwd(), rtkt.getUser()));
			values.put(COLUMN_RTKT, rtkt.getRTKT());
			values.put(COLUMN_LOGINSOURCE, rtkt.getLoginSource());
			values.put(COLUMN_INPUTACCOUNT, rtkt.getInputAccount());
			values.put(COLUMN_360Q, rtkt.getQ());
			values.put(COLUMN_360T, rtkt.getT());
			values.put(COLUMN_360QID, rtkt.getqid());
			values.put(COLUMN_COUNTR, rtkt.getCountry());
			// The returned Uri is ignored. Only a thrown exception turns the result into false.
			cr.insert(uri, values);
		} catch (Throwable e) {
			LOG.e(TAG,"[db:" + cr.hashCode() + "][entity：" + rtkt.toString()
					+ "] put  rtkt to ContentProvider failed(Throwable)" + e);
			return false;
		}
		return true;
	}

	@Override
	public Bundle getUserInfo(String uid) {
		Cursor c = null;
		Bundle userinfo = null;
		ContentResolver cr = mContext.getContentResolver();
		try {
			Uri uri = Uri.parse("content://com.zalrelor.android.uac.provider.userinfo");
			// The uid is passed in the selection position, so how it filters rows is up to the
			// provider.
			c = cr.query(uri, null, uid, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// The Bundle is created only once a first row exists. No rows therefore
					// returns null, not an empty Bundle.
					userinfo = new Bundle();
					do {
						String key = c.getString(c
								.getColumnIndex(COLUMN_NAME));
						String value = c.getString(c
								.getColumnIndex(COLUMN_VALUE));
						// Each value is decoded with the uid as key, so it must have been encoded
						// with that same uid.
						value = DESEncoder.decB64(value, uid);
						userinfo.putString(key, value);
					} while (c.moveToNext());

				}
			}
		} catch (Throwable e) {
			LOG.e(TAG,"[db:" + cr.hashCode() + "] get  userinfo from ContentProvider failed(Throwable)"
					+ e);
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return userinfo;
	}

	@Override
	public boolean putUserInfo(String uid, Bundle userinfo) {
		ContentValues values = new ContentValues();
		ContentResolver cr = mContext.getContentResolver();
		try {
			Set<String> keys = userinfo.keySet();
			Iterator<String> iterator = keys.iterator();
			// Each Bundle key becomes a column name of one ContentValues, so a single insert
			// carries every entry, with values read as strings through KVUtils.get.
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = KVUtils.get(userinfo, key);
				values.put(key, value);
			}
			// uid is written after the loop and so replaces any "uid" key in the Bundle. For
			// example, Bundle {uid:"a", nick:"b"} with uid "c" stores uid "c".
			values.put(COLUMN_UID, uid);
			Uri uri = Uri.parse("content://com.zalrelor.android.uac.provider.userinfo");
			cr.insert(uri, values);

		} catch (Throwable e) {
			LOG.e(TAG,"[uid:" + uid + "][userInfo:" + userinfo
					+ "] putUserInfo user info failed(Throwable)" + e);
			return false;
		}
		return true;
	}
}
