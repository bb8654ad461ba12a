package com.dalrira.bbs.local;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocationListActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.adapter.SortAdapter;
import com.dalrira.bbs.entity.LocationCityInfo;

/** The city tests' way to a city home: the city tab, "more", a city from the A-Z list. */
final class CitySupport {

	private CitySupport() {
	}

	static MainActivity openCityTab() {
		MainActivity main = AppTestSupport.launchMain();
		main.findViewById(R.id.kupai).performClick();
		AppTestSupport.settle();
		return main;
	}

	static LocationListActivity openCityList(MainActivity main) {
		main.findViewById(R.id.location_more).performClick();
		return AppTestSupport.next(main);
	}

	static SortAdapter cities(LocationListActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.location_list);
		return (SortAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Taps the city of that name in the A-Z list and hands the result back to MainActivity. */
	static void choose(MainActivity main, LocationListActivity list, String name) {
		SortAdapter adapter = cities(list);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((LocationCityInfo) adapter.getItem(i)).getName())) {
				View row = adapter.getView(i, null, (ListView) list.findViewById(R.id.location_list));
				row.findViewById(R.id.tv_city).performClick();
			}
		}
		backTo(main, list);
	}

	static void backTo(android.app.Activity main, android.app.Activity from) {
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		AppTestSupport.settle();
	}

	/** From the app's start to the home of the named city, with no location set. */
	static MainActivity openCityHome(String name) {
		MainActivity main = openCityTab();
		choose(main, openCityList(main), name);
		return main;
	}

	/** AppTestSupport.login, also answering the account choice the sign-in asks once an account is known. */
	static void login(android.app.Activity from) {
		com.dalrira.bbs.util.Util.startLogin(from, null);
		AppTestSupport.settle();
		android.app.Dialog choose = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (!com.dalrira.bbs.util.Util.isLogin(from) && choose != null && choose.isShowing()) {
			View confirm = choose.findViewById(R.id.dialog_confrim);
			if (confirm == null) {
				confirm = choose.findViewById(R.id.login_dialog_system);
			}
			confirm.performClick();
			AppTestSupport.settle();
		}
		org.junit.Assert.assertTrue("logged in", com.dalrira.bbs.util.Util.isLogin(from));
	}

	/** Stand-in data set-up: makes the signed-in account (its first user) admin of the city fid. */
	@SuppressWarnings("unchecked")
	static void makeAdmin(int fid) {
		try {
			Object forum = field(Class.forName("com.dalrira.bbs.stub.ForumServer"), null, "forum");
			for (Object u : ((java.util.Map<Integer, Object>) field(forum.getClass(), forum, "users")).values()) {
				if ("10001".equals(field(u.getClass(), u, "openid"))) {
					int uid = (Integer) field(u.getClass(), u, "uid");
					Object city = ((java.util.Map<Integer, Object>) field(forum.getClass(), forum, "cities")).get(fid);
					((java.util.Map<Integer, Integer>) field(city.getClass(), city, "members")).put(uid, 1);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Class<?> type, Object of, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}
}
