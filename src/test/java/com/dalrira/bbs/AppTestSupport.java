package com.dalrira.bbs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalrira.bbs.activity.LoadingActivity;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.stub.ForumServer;
import com.dalrira.bbs.util.Util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/** What the tests share: the forum stand-in, the app's start, login, and waiting for replies. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * The forum stand-in up, with its seed data: each test class starts from the same forum. What the app of the
	 * class before still waits on is cancelled, so that a late reply does not land in this class's app (the app
	 * state's files follow the newest Application) as a cached list.
	 */
	public static void startServer() {
		if (CoolYouAppState.getInstance() != null) {
			CoolYouAppState.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
		try {
			ForumServer.start();
			ForumServer.reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the steps while the forum stand-in answers every request with a server error. */
	public static void whileForumFails(Runnable steps) throws Exception {
		java.lang.reflect.Field forum = ForumServer.class.getDeclaredField("forum");
		forum.setAccessible(true);
		Object serving = forum.get(null);
		forum.set(null, null);
		try {
			steps.run();
		} finally {
			forum.set(null, serving);
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper while background threads fetch from the stand-in, until nothing is left. */
	public static void settle() {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The list comes to rest, as after the user's fling. */
	public static void scrollStopped(AbsListView list) {
		try {
			java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
					AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the clock run on, for screens that wait before they act. */
	public static void advance(long seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** The app as its user starts it: the launcher screen, its notice confirmed, then MainActivity. */
	public static MainActivity launchMain() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Dialog notice = ShadowDialog.getLatestDialog();
		if (notice != null && notice.isShowing()) {
			notice.findViewById(R.id.dialog_confrim).performClick();
		}
		advance(3);
		Intent next = shadowOf(loading).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		return main;
	}

	/**
	 * Logs in through the app's own entry (LoginActivity, the account SDK, the forum's sso login), with
	 * the screen as its listener where it is one, as the app's entries do. A second login in the same
	 * VM finds the stored account: the "use this account?" dialog is answered with it.
	 */
	public static void login(Activity from) {
		Util.startLogin(from, from instanceof LoginActivity.LoginListener ? (LoginActivity.LoginListener) from : null);
		for (int i = 0; i < 100 && !Util.isLogin(from); i++) {
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View choice = dialog.findViewById(R.id.login_dialog_system);
				if (choice == null) {
					choice = dialog.findViewById(R.id.dialog_confrim);
				}
				if (choice != null) {
					choice.performClick();
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("logged in", Util.isLogin(from));
		settle();
	}

	/** POSTs the name/value pairs with the cookie, as another phone would; returns the body. */
	public static String post(String cookie, String url, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", cookie);
		c.setDoOutput(true);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		OutputStream out = c.getOutputStream();
		out.write(b.toString().getBytes("UTF-8"));
		out.close();
		return read(c);
	}

	/** The reply body of a request. */
	public static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Starts the activity that the given one asked for last, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T started = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return started;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
