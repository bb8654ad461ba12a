package com.dalrira.bbs.person;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the personal-area tests share: signing in, opening a screen by its intent, finding a list row. */
final class Me {

	private Me() {
	}

	/** Starts the app and signs in through its own login entry; returns the forum uid. */
	static String login() {
		Activity host = AppTestSupport.launchMain();
		AppTestSupport.login(host);
		return host.getSharedPreferences("myinfo", 0).getString("uid", "");
	}

	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		intent.setClass(AppTestSupport.context(), type);
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		AppTestSupport.settle();
		return c;
	}

	/** The list row (as the list lays it out, or as its adapter builds it) whose texts contain the text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (v != null && AppTestSupport.texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}
