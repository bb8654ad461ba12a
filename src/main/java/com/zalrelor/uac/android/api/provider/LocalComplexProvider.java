/*
 * Account data lives in two stores: the system provider from QikuSystemProvider, and a private
 * SharedPreferences file holding JSON strings. Reads of the RTKT try the system first, while
 * writes go to both stores. TKTs are keyed by appId and user info by uid, and both use only the
 * local file, although user info falls back to the system provider when no local entry exists. One
 * instance is created lazily, and every override is synchronized on it, so a read-modify-write
 * such as updatePwd or putUserItem cannot interleave with another call on this object.
 */
package com.zalrelor.uac.android.api.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.BasicProvider;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Combined account storage: the system account (QikuSystemProvider) is preferred when present, and a copy of the RTKT is kept
 * in the app's own "uac_local_provider"; each app's TKT and user info are kept only locally.
 * As for the system account, the password is stored DES-encrypted with the account name as key.
 */
public class LocalComplexProvider extends BasicProvider {

	private static final String TAG = "LocalComplexProvider";
	private static final String PREFS = "uac_local_provider";
	private static final String KEY_RTKT = "rtkt";
	private static final String KEY_TKT = "tkt_";
	private static final String KEY_USERINFO = "userinfo_";

	/**
	 * Process-wide instance; only get() assigns it, and it is never cleared.
	 */
	private static Provider provider = null;

	private final Provider system;
	private final SharedPreferences sp;

	public static synchronized Provider get(Context context) {
		if (provider == null) {
			// The application context is kept instead of the caller's, so the singleton does not
			// hold an Activity. Calls after the first ignore their context argument.
			Context appctx = context.getApplicationContext();
			provider = new LocalComplexProvider(appctx);
		}
		return provider;
	}

	private LocalComplexProvider(Context context) {
		system = QikuSystemProvider.get(context);
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public synchronized RTKTEntity getRTKT() {
		// The system copy wins whenever RTKTEntity.valid accepts it. The local JSON is read only
		// when the system has no usable entity.
		RTKTEntity rtkt = system.getRTKT();
		if (RTKTEntity.valid(rtkt)) {
			return rtkt;
		}
		try {
			String json = sp.getString(KEY_RTKT, null);
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			JSONObject jo = new JSONObject(json);
			String user = jo.optString("user");
			// The stored user name is both a field and the decryption key for pwd. If decryption
			// fails, decB64 returns null, so the entity is built with a null password instead of
			// the read failing.
			return new RTKTEntity(jo.optString("country"), user,
					DESEncoder.decB64(jo.optString("pwd"), user),
					jo.optString("uid"), jo.optString("rtkt"),
					jo.optString("loginsource"), jo.optString("inputaccount"),
					jo.optString("Q"), jo.optString("T"), jo.optString("qid"));
		} catch (Throwable e) {
			// Malformed JSON or any other failure is logged and reported as no RTKT at all.
			LOG.e(TAG, "get local rtkt failed(Throwable)", e);
			return null;
		}
	}

	@Override
	public synchronized boolean putRTKT(RTKTEntity rtkt) {
		// The result of the system write is ignored. The return value reflects only the local
		// commit, so true means the local copy was saved even if the system copy was not.
		system.putRTKT(rtkt);
		try {
			JSONObject jo = new JSONObject();
			jo.put("country", rtkt.getCountry());
			jo.put("user", rtkt.getUser());
			// The password is encrypted with the entity's own user name as key, matching getRTKT.
			// The stored user and pwd must therefore always be written together.
			jo.put("pwd", DESEncoder.encB64(rtkt.getPwd(), rtkt.getUser()));
			jo.put("uid", rtkt.getUID());
			jo.put("rtkt", rtkt.getRTKT());
			jo.put("loginsource", rtkt.getLoginSource());
			jo.put("inputaccount", rtkt.getInputAccount());
			jo.put("Q", rtkt.getQ());
			jo.put("T", rtkt.getT());
			jo.put("qid", rtkt.getqid());
			// commit() writes synchronously and returns whether the new value reached storage.
			return sp.edit().putString(KEY_RTKT, jo.toString()).commit();
		} catch (Throwable e) {
			LOG.e(TAG, "[entity:" + rtkt + "] put local rtkt failed(Throwable)", e);
			return false;
		}
	}

	@Override
	public synchronized boolean updatePwd(String account, String pwd) {
		// Reads through getRTKT, so the entity updated may come from the system provider. putRTKT
		// then saves the new password to both stores. The method returns false when no RTKT exists
		// or TextUtils.equal rejects the account.
		RTKTEntity rtkt = getRTKT();
		if (rtkt == null || !TextUtils.equal(rtkt.getUser(), account)) {
			return false;
		}
		return putRTKT(new RTKTEntity(rtkt.getCountry(), rtkt.getUser(), pwd,
				rtkt.getUID(), rtkt.getRTKT(), rtkt.getLoginSource(),
				rtkt.getInputAccount(), rtkt.getQ(), rtkt.getT(), rtkt.getqid()));
	}

	@Override
	public synchronized TKTEntity getTKT(String appId) {
		try {
			// Each app has its own key; for example, appId abc is stored under tkt_abc.
			String json = sp.getString(KEY_TKT + appId, null);
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			JSONObject jo = new JSONObject(json);
			return new TKTEntity(jo.optString("uid"), jo.optString("tkt"),
					jo.optString("loginsource"), jo.optString("Q"),
					jo.optString("T"), jo.optString("qid"));
		} catch (Throwable e) {
			LOG.e(TAG, "[appId:" + appId + "] get tkt failed(Throwable)", e);
			return null;
		}
	}

	@Override
	public synchronized boolean putTKT(String appId, TKTEntity tkt) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", tkt.getUID());
			jo.put("tkt", tkt.getTKT());
			jo.put("loginsource", tkt.getLoginSource());
			jo.put("Q", tkt.getQ());
			jo.put("T", tkt.getT());
			jo.put("qid", tkt.getqid());
			return sp.edit().putString(KEY_TKT + appId, jo.toString()).commit();
		} catch (Throwable e) {
			LOG.e(TAG, "[appId:" + appId + "] put tkt failed(Throwable)", e);
			return false;
		}
	}

	@Override
	public synchronized boolean removeTKT(String appId) {
		// Only the local entry is removed; the system provider is not touched.
		return sp.edit().remove(KEY_TKT + appId).commit();
	}

	@Override
	public synchronized Bundle getUserInfo(String uid) {
		Bundle userinfo;
		try {
			String json = sp.getString(KEY_USERINFO + uid, null);
			if (TextUtils.isEmpty(json)) {
				// With no local entry, the system provider's user info is returned as is. Once a
				// local entry exists, it hides the system one.
				return system.getUserInfo(uid);
			}
			JSONObject jo = new JSONObject(json);
			userinfo = new Bundle();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every value is read back with optString, so numbers or booleans stored by
				// putUserInfo come back as their text form.
				userinfo.putString(key, jo.optString(key));
			}
			return userinfo;
		} catch (Throwable e) {
			LOG.e(TAG, "[uid:" + uid + "] get userinfo failed(Throwable)", e);
			return null;
		}
	}

	@Override
	public synchronized boolean putUserInfo(String uid, Bundle userinfo) {
		try {
			JSONObject jo = new JSONObject();
			for (String key : userinfo.keySet()) {
				jo.put(key, KVUtils.get(userinfo, key));
			}
			// Any exception while building the JSON skips this commit and returns false, leaving
			// the previous entry unchanged.
			return sp.edit().putString(KEY_USERINFO + uid, jo.toString()).commit();
		} catch (Throwable e) {
			LOG.e(TAG, "[uid:" + uid + "] put userinfo failed(Throwable)", e);
			return false;
		}
	}

	@Override
	public synchronized boolean putUserItem(String uid, String key, String value) {
		// The current info may come from the system provider. The key is added to it and the whole
		// record is saved locally, so the first putUserItem copies the system info into the local
		// store.
		Bundle userinfo = getUserInfo(uid);
		if (userinfo == null) {
			userinfo = new Bundle();
		}
		userinfo.putString(key, value);
		return putUserInfo(uid, userinfo);
	}
}
