package com.dalrira.bbs.kupai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.KupaiContentActivity;
import com.dalrira.bbs.util.Util;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** What the photo-sharing tests share: signing in, opening a post, asking the stand-in what it holds. */
final class KupaiSupport {

	private KupaiSupport() {
	}

	/** Starts the app and signs in through its own entry, taking the phone's account when it is offered; returns the uid. */
	static String login() throws Exception {
		Activity from = AppTestSupport.launchMain();
		AppTestSupport.login(from);
		return from.getSharedPreferences("myinfo", 0).getString("uid", "");
	}

	/** A photo post's detail, opened with the extras KupaiHelper.StartTailActivity gives it. */
	static ActivityController<KupaiContentActivity> open(String tid, String author) {
		Intent intent = new Intent(AppTestSupport.context(), KupaiContentActivity.class).putExtra("kupai_post_id", tid)
				.putExtra("kupai_position", 0).putExtra("kupai_userName", author).putExtra("IsMain", "0");
		ActivityController<KupaiContentActivity> c = Robolectric.buildActivity(KupaiContentActivity.class, intent).setup();
		AppTestSupport.settle();
		return c;
	}

	/** The texts of every row the adapters of the lists under root (found by id) build. */
	static String rows(View root, int id) {
		StringBuilder out = new StringBuilder();
		if (root.getId() == id && root instanceof ListView) {
			ListAdapter a = ((ListView) root).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				View row = a.getView(i, null, (ListView) root);
				if (row != null) {
					out.append(AppTestSupport.texts(row));
				}
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.append(rows(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out.toString();
	}

	/** The stand-in's reply to a photo-sharing call, asked the way the app asks. */
	static String get(String query) throws Exception {
		InputStream in = new URL("http://forum.example/apkapi/coolpynew.php?" + query).openStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** The stand-in's reply to a photo-sharing form posted with the signed-in app's cookie. */
	static String post(String... form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://forum.example/apkapi/coolpynew.php")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("cookie", com.dalrira.bbs.util.FileTypeUtil.getCookies());
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
