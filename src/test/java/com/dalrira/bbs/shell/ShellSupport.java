package com.dalrira.bbs.shell;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.stub.ForumServer;
import com.dalrira.bbs.util.Util;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/** What the shell area's tests share besides AppTestSupport. */
final class ShellSupport {

	private ShellSupport() {
	}

	/** The stand-in's data object. */
	static Object forum() throws Exception {
		Field f = ForumServer.class.getDeclaredField("forum");
		f.setAccessible(true);
		return f.get(null);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Starts a new day on the stand-in: nobody has signed in yet (its data lives for the whole run). */
	static void forgetSignIns() throws Exception {
		for (Object u : ((Map<?, ?>) field(forum(), "users")).values()) {
			Field f = u.getClass().getDeclaredField("lastSignDay");
			f.setAccessible(true);
			f.setLong(u, -1);
		}
	}

	static void setField(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** A new notice of the given category for a user, as the forum makes when others act. */
	static Object notice(int uid, String category) throws Exception {
		java.lang.reflect.Method m = forum().getClass().getDeclaredMethod("notify", int.class, int.class, String.class,
				int.class, int.class, String.class);
		m.setAccessible(true);
		return m.invoke(forum(), uid, 1, category, 101, 0, "有人在帖子中提到了你");
	}

	/** The user has read every notice and letter. */
	static void readAll(int uid) throws Exception {
		for (Object no : (List<?>) field(forum(), "notices")) {
			if (((Integer) field(no, "uid")) == uid) {
				setField(no, "isnew", false);
			}
		}
		for (Object le : (List<?>) field(forum(), "letters")) {
			if (((Integer) field(le, "to")) == uid) {
				setField(le, "unread", false);
			}
		}
	}

	/** The forum's list of adverts pushed to phones (its seed's "pushAdverts"). */
	@SuppressWarnings("unchecked")
	static List<Object> pushAdverts() throws Exception {
		return (List<Object>) ((Map<String, Object>) field(forum(), "seed")).get("pushAdverts");
	}

	/** The user signed in today on another phone. */
	static void signedToday(int uid) throws Exception {
		Object u = ((Map<?, ?>) field(forum(), "users")).get(uid);
		java.lang.reflect.Method today = forum().getClass().getDeclaredMethod("today");
		today.setAccessible(true);
		Field f = u.getClass().getDeclaredField("lastSignDay");
		f.setAccessible(true);
		f.setLong(u, (Long) today.invoke(null));
	}

	/** Finishes a login the app has started: the account on the phone is chosen when the app offers it. */
	static void confirmLogin(Activity from) {
		AppTestSupport.settle();
		Dialog choose = ShadowDialog.getLatestDialog();
		if (choose != null && choose.isShowing()) {
			View confirm = choose.findViewById(R.id.dialog_confrim);
			if (confirm == null) {
				confirm = choose.findViewById(R.id.login_dialog_system);
			}
			if (confirm != null) {
				confirm.performClick();
				AppTestSupport.settle();
			}
		}
	}

	/** Logs in through the app's own entry, as AppTestSupport.login, also when the phone already has an account. */
	static void login(Activity from) {
		AppTestSupport.login(from);
	}

	/** The view with this id that the user can see (hidden copies of a screen part are passed over). */
	static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = shown(((android.view.ViewGroup) root).getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
