// Stand-in for the account server the SDK talks to (reached through LocalRequestBuilder):
// an on-device account service kept in SharedPreferences "uac_account_server". Signing in with an
// unknown account creates it (uid from 10001 up); passwords are compared as the MD5 the SDK sends;
// a sign-in gives an rtkt, which gives the app ticket (tkt) that the forum login takes as "session".
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class LocalAccountServer {

	private static final String PREFS = "uac_account_server";
	private static final int OK = 0;
	private static final int FAILED = 1;
	private static final int NO_USER = 1007;
	private static final int NOT_LOGGED_IN = 4016;
	private static final int BAD_ARGUMENT = 4017;
	private static final int BAD_PASSWORD = 5009;

	private static LocalAccountServer instance = null;

	private final SharedPreferences sp;
	private final SecureRandom random = new SecureRandom();

	private LocalAccountServer(Context context) {
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized LocalAccountServer get(Context context) {
		if (instance == null) {
			instance = new LocalAccountServer(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized JSONObject handle(String method, Bundle params) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("rcode", dispatch(method, params, reply));
		} catch (JSONException e) {
			try {
				reply.put("rcode", FAILED);
			} catch (JSONException ignored) {
			}
		}
		return reply;
	}

	private int dispatch(String method, Bundle p, JSONObject reply) throws JSONException {
		String uid = KVUtils.get(p, "uid");
		if ("login".equals(method)) {
			return login(KVUtils.get(p, "account"), KVUtils.get(p, "pwd"), reply);
		} else if ("login4app".equals(method)) {
			JSONObject user = user(uid);
			if (user == null) {
				return NO_USER;
			}
			if (!TextUtils.equal(user.optString("rtkt"), KVUtils.get(p, "rtkt"))) {
				return NOT_LOGGED_IN;
			}
			String tkt = newTicket("T");
			user.put("tkt", tkt);
			saveUser(uid, user);
			reply.put("uid", uid);
			reply.put("tkt", tkt);
			return OK;
		} else if ("checkpwd".equals(method)) {
			JSONObject user = userByAccount(KVUtils.get(p, "account"));
			if (user == null) {
				return NO_USER;
			}
			return TextUtils.equal(user.optString("pwd"), KVUtils.get(p, "pwd")) ? OK : BAD_PASSWORD;
		} else if ("checktoken".equals(method)) {
			JSONObject user = user(KVUtils.get(p, "openid"));
			return user != null && TextUtils.equal(user.optString("token"),
					KVUtils.get(p, "access_token")) ? OK : NOT_LOGGED_IN;
		} else if ("getappinfo".equals(method)) {
			reply.put("appid", KVUtils.get(p, "appid"));
			return OK;
		} else if ("unsupported".equals(method)) {
			return FAILED;
		}

		// The requests below all need a valid tkt
		JSONObject user = user(uid);
		if (user == null) {
			return NO_USER;
		}
		if ("checkauthorized".equals(method)) {
			return OK;
		}
		String tkt = KVUtils.get(p, "tkt");
		boolean ticketOk = !TextUtils.isEmpty(tkt) && (TextUtils.equal(user.optString("tkt"), tkt)
				|| TextUtils.equal(user.optString("rtkt"), tkt));
		if (!ticketOk) {
			return NOT_LOGGED_IN;
		}
		if ("logout".equals(method)) {
			user.remove("tkt");
			saveUser(uid, user);
			return OK;
		} else if ("checktkt".equals(method)) {
			return OK;
		} else if ("setpwd".equals(method)) {
			if (!TextUtils.equal(user.optString("pwd"), KVUtils.get(p, "oldpwd"))) {
				return BAD_PASSWORD;
			}
			String newpwd = KVUtils.get(p, "newpwd");
			if (TextUtils.isEmpty(newpwd)) {
				return BAD_ARGUMENT;
			}
			user.put("pwd", newpwd);
			saveUser(uid, user);
			return OK;
		} else if ("user/get_basic_user_info".equals(method)
				|| "user/get_detail_user_info".equals(method)) {
			reply.put("uid", uid);
			reply.put("account", user.optString("account"));
			reply.put("nickname", user.optString("nickname"));
			JSONObject info = user.optJSONObject("info");
			if (info != null) {
				JSONArray names = info.names();
				for (int i = 0; names != null && i < names.length(); i++) {
					String k = names.getString(i);
					reply.put(k, info.optString(k));
				}
			}
			return OK;
		} else if ("updateuseritem".equals(method)) {
			String key = KVUtils.get(p, "key");
			if (TextUtils.isEmpty(key)) {
				return BAD_ARGUMENT;
			}
			if ("nickname".equals(key)) {
				user.put("nickname", KVUtils.get(p, "value"));
			} else {
				JSONObject info = user.optJSONObject("info");
				if (info == null) {
					info = new JSONObject();
				}
				info.put(key, KVUtils.get(p, "value"));
				user.put("info", info);
			}
			saveUser(uid, user);
			return OK;
		} else if ("getscore".equals(method)) {
			int score = user.optInt("score");
			int exchanged = user.optInt("exchanged_score");
			reply.put("total_score", score);
			reply.put("exchanged_score", exchanged);
			reply.put("exchangable_score", score - exchanged);
			reply.put("exchange_rate", 100);
			return OK;
		} else if ("gettoken".equals(method)) {
			String token = newTicket("A");
			user.put("token", token);
			saveUser(uid, user);
			reply.put("openid", uid);
			reply.put("access_token", token);
			reply.put("refresh_token", newTicket("R"));
			reply.put("expires_in", String.valueOf(7 * 24 * 3600));
			return OK;
		} else if ("getcode".equals(method)) {
			reply.put(KVUtils.get(p, "key"), newTicket("C"));
			return OK;
		} else if ("getbinddevice".equals(method)) {
			JSONArray list = new JSONArray();
			if (!TextUtils.isEmpty(user.optString("devid"))) {
				JSONObject dev = new JSONObject();
				dev.put("devid", user.optString("devid"));
				dev.put("sid", user.optString("rtkt"));
				list.put(dev);
			}
			reply.put("list", list);
			return OK;
		} else if ("updatedevice".equals(method)) {
			user.put("devid", KVUtils.get(p, "newdevid"));
			saveUser(uid, user);
			return OK;
		}
		return FAILED;
	}

	private int login(String account, String pwd, JSONObject reply) throws JSONException {
		if (TextUtils.isEmpty(account, pwd)) {
			return BAD_ARGUMENT;
		}
		JSONObject user = userByAccount(account);
		String uid;
		if (user == null) {
			long next = sp.getLong("next_uid", 10001);
			uid = String.valueOf(next);
			user = new JSONObject();
			user.put("account", account);
			user.put("nickname", account);
			user.put("pwd", pwd);
			sp.edit().putLong("next_uid", next + 1).putString("account_" + account, uid).commit();
		} else {
			uid = sp.getString("account_" + account, null);
			if (!TextUtils.equal(user.optString("pwd"), pwd)) {
				return BAD_PASSWORD;
			}
		}
		String rtkt = newTicket("R");
		user.put("rtkt", rtkt);
		saveUser(uid, user);
		reply.put("uid", uid);
		reply.put("rtkt", rtkt);
		return OK;
	}

	private JSONObject userByAccount(String account) {
		return user(sp.getString("account_" + account, null));
	}

	private JSONObject user(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		String json = sp.getString("user_" + uid, null);
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	private void saveUser(String uid, JSONObject user) {
		sp.edit().putString("user_" + uid, user.toString()).commit();
	}

	private String newTicket(String prefix) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder(prefix);
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
