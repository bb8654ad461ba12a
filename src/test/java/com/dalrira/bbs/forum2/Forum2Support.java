package com.dalrira.bbs.forum2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalrira.bbs.R;
import com.dalrira.bbs.stub.ForumServer;
import com.dalrira.bbs.util.Util;

import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** What the forum tests here share besides AppTestSupport: a look into the stand-in's data. */
final class Forum2Support {

	private Forum2Support() {
	}

	/**
	 * Logs in through the app's own entry as AppTestSupport.login does, waiting longer for the
	 * replies and taking the phone's account when the app offers the one signed in earlier.
	 */
	static void login(Activity from) throws Exception {
		com.dalrira.bbs.AppTestSupport.login(from);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object forum() throws Exception {
		Field f = ForumServer.class.getDeclaredField("forum");
		f.setAccessible(true);
		return f.get(null);
	}

	/** The reports the stand-in has received, newest last. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> reports() throws Exception {
		return (List<Map<String, Object>>) field(forum(), "reports");
	}

	/** The stand-in's threads by tid. */
	@SuppressWarnings("unchecked")
	static Map<Integer, Object> topics() throws Exception {
		return (Map<Integer, Object>) field(forum(), "topics");
	}

	/** The cookie a user gets when signing in from another phone (a seed uid, or a new account's id). */
	static String signIn(String uid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://bbs.forum.example/apkapi/login_rom_sso_new.php?openid=" + uid + "&session=s" + uid).openConnection();
		com.dalrira.bbs.AppTestSupport.read(c);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			if ("set-cookie".equalsIgnoreCase(h.getKey())) {
				for (String v : h.getValue()) {
					b.append(v.split(";")[0]).append("; ");
				}
			}
		}
		return b.toString();
	}

	/** POSTs the name/value pairs with the cookie, as another phone would; returns the body. */
	static String post(String cookie, String url, String... kv) throws Exception {
		return com.dalrira.bbs.AppTestSupport.post(cookie, url, kv);
	}
}
