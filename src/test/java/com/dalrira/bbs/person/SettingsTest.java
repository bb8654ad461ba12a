/*
 * Robolectric tests of UserSetActivity, the settings screen. For a setting with its own choice
 * screen, the test builds that screen from the intent the row started, taps a choice and destroys
 * the screen. It then checks the value stored in the myinfo preferences, and the label the
 * settings screen shows after a pause and resume. The theme toggle, cache clearing and update
 * check act on the settings screen itself and are checked through the mytheme preferences and
 * toasts.
 */
package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.BitmapSetActivity;
import com.dalrira.bbs.activity.FontSizeActivity;
import com.dalrira.bbs.activity.NewsIntervalSetActivity;
import com.dalrira.bbs.activity.UserSetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings; image mode, push interval and font size chosen on their screens, theme, cache, update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void imageModeIsSavedAndShown() {
		ActivityController<UserSetActivity> set = Me.open(UserSetActivity.class, new Intent());
		TextView tip = (TextView) set.get().findViewById(R.id.userset_bitmapset);
		// The current label is kept so the text after the change can be compared with it.
		String before = tip.getText().toString();
		set.get().findViewById(R.id.userset_bitmap).performClick();
		Intent next = Me.started(set.get());
		assertEquals(BitmapSetActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<BitmapSetActivity> mode = Robolectric.buildActivity(BitmapSetActivity.class, next).setup();
		mode.get().findViewById(R.id.userset_bitmap_no).performClick();
		// The mode screen is left fully, paused, stopped and destroyed, before the stored value is
		// read.
		mode.pause().stop().destroy();
		// The no-images choice is stored as bitmapType 3.
		assertEquals("3", set.get().getSharedPreferences("myinfo", 0).getString("bitmapType", ""));
		// Pause and resume bring the settings screen to the foreground again before its label is
		// compared.
		set.pause().resume();
		assertNotEquals(before, tip.getText().toString());
	}

	/** Opens the screen a settings row starts, taps the choice, and leaves it. */
	private static void choose(UserSetActivity set, int row, Class<? extends android.app.Activity> screen, int choice) {
		set.findViewById(row).performClick();
		Intent next = Me.started(set);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The chosen screen is built from the started intent, so it sees the extras the row
		// passed.
		ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(screen, next).setup();
		c.get().findViewById(choice).performClick();
		c.pause().stop().destroy();
	}

	@Test
	public void pushIntervalFontSizeAndTheme() {
		ActivityController<UserSetActivity> set = Me.open(UserSetActivity.class, new Intent());
		choose(set.get(), R.id.userset_news, NewsIntervalSetActivity.class, R.id.userset_news_close);
		choose(set.get(), R.id.user_font_size, FontSizeActivity.class, R.id.userset_font_size_three);
		set.pause().resume();
		android.content.SharedPreferences info = set.get().getSharedPreferences("myinfo", 0);
		// A closed push interval is stored as 0, and the third font size as 2.
		assertEquals("0", info.getString("newsIntervalType", ""));
		assertEquals("2", info.getString("fontSizeSelect", ""));
		assertEquals(set.get().getString(R.string.coolyou_user_automaticpush_close),
				((TextView) set.get().findViewById(R.id.userset_news_time)).getText().toString());

		// Day/night: the choice is stored and the screen is laid out again with it.
		set.get().findViewById(R.id.uerset_checkmodel).performClick();
		// Each tap flips the stored theme; the defaults 0 and then 1 make each assert fail if the
		// key is missing.
		assertEquals(1, set.get().getSharedPreferences("mytheme", 0).getInt("theme", 0));
		set.get().findViewById(R.id.uerset_checkmodel).performClick();
		assertEquals(0, set.get().getSharedPreferences("mytheme", 0).getInt("theme", 1));
	}

	@Test
	public void clearCacheAndCheckForUpdate() {
		UserSetActivity set = Me.open(UserSetActivity.class, new Intent()).get();
		set.findViewById(R.id.userset_clear_cach).performClick();
		// Clearing happens only after the confirm dialog is accepted.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.settle();
		assertEquals(set.getString(R.string.coolyou_ok_clear_cach), ShadowToast.getTextOfLatestToast());
		// Once cleared, a second tap says there is nothing to clear.
		set.findViewById(R.id.userset_clear_cach).performClick();
		// No dialog is confirmed here, so this toast comes straight from the second tap.
		assertEquals(set.getString(R.string.coolyou_not_clear_cach), ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.uerset_checkversion).performClick();
		// Settle waits for the version request before the toast is read.
		AppTestSupport.settle();
		assertEquals(set.getString(R.string.coolyou_youmeng_update_new), ShadowToast.getTextOfLatestToast());
	}
}
