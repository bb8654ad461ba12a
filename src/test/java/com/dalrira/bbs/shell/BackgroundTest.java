/*
 * Covers work the app does off screen. A notice poll, started by a broadcast, writes counts and
 * badges to the myinfo preferences and posts a notification. An alarm-driven advert pull posts one
 * notification per advert, plus a reminder after a week without login. The splash advert is
 * fetched on one start and shown on the next. Server-side data is changed through ShellSupport,
 * and the pushed adverts and the cover image are put back in finally blocks so later tests see the
 * original data. AppTestSupport.settle follows each trigger before preferences or notifications
 * are read.
 */
package com.dalrira.bbs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoadingActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Notice polling and its notification and badges, the advert pull and login reminder, the splash advert. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void noticePollingNotifiesAndClearsBadges() throws Exception {
		MainActivity main = AppTestSupport.launchMain();
		Context app = AppTestSupport.context();
		app.sendBroadcast(new Intent("com.zenlalio.android.coolyou.newsalarm"));
		AppTestSupport.settle();
		// The poll before login must not write totalNum at all, so the test checks that the key is
		// absent, not that it is zero.
		assertFalse("no polling without a login", main.getSharedPreferences("myinfo", 0).contains("totalNum"));
		ShellSupport.login(main);
		SharedPreferences info = main.getSharedPreferences("myinfo", 0);
		// The uid is stored as a string, and "0" is only the fallback if login stored none.
		int uid = Integer.parseInt(info.getString("uid", "0"));
		// Reading everything first means the count after the next poll is exactly the one new
		// notice of type "at".
		ShellSupport.readAll(uid);
		ShellSupport.notice(uid, "at");

		app.sendBroadcast(new Intent("com.zenlalio.android.coolyou.newsalarm"));
		AppTestSupport.settle();
		// One unread "at" notice gives totalNum 1 and turns on both the at badge and the general
		// info badge.
		assertEquals(1, info.getInt("totalNum", 0));
		assertTrue(info.getBoolean("showAtBadge", false));
		assertTrue(info.getBoolean("showInfoBadge", false));
		// The poll's notification is looked up under id 8, and its content intent carries the
		// action that opens the list.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
		assertNotNull(n);
		assertEquals("bbsqiku.intent.aciton.NEWLIST_OPEN", shadowOf(n.contentIntent).getSavedIntent().getAction());

		ShellSupport.readAll(uid);
		app.sendBroadcast(new Intent("com.zenlalio.android.coolyou.newsalarm"));
		AppTestSupport.settle();
		// The default -1 would expose a missing key, so 0 proves the poll wrote a fresh count
		// instead of leaving the old 1 or removing it.
		assertEquals(0, info.getInt("totalNum", -1));
		assertFalse(info.getBoolean("showInfoBadge", true));
	}

	@Test
	public void alarmsAdvertPullAndLoginReminder() throws Exception {
		// A phone of the maker's in its normal mode (the pull is off in the mode ending in "1").
		ShadowSystemProperties.override("persist.yulong.defaultmode", "0");
		MainActivity main = AppTestSupport.launchMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm pull = null;
		// The pull alarm is found by its saved intent's action. If several alarms match, the last
		// one seen is kept.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if ("com.zenlalio.android.coolyou.alarm".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				pull = a;
			}
		}
		assertNotNull("MainActivity schedules the advert pull", pull);
		// 30 * 60 * 1000 ms is a repeat every 30 minutes.
		assertEquals(30 * 60 * 1000L, pull.interval);

		Map<String, Object> advert = new HashMap<String, Object>();
		advert.put("id", "7");
		advert.put("display", "panel");
		advert.put("image", "http://forum.example/static/gen/push-120x120-2980b9.png");
		advert.put("url", "http://bbs.forum.example/forum.php?mod=viewthread&tid=101");
		advert.put("text", "新手必读已更新");
		// The copy differs only in id 8 and tid 102, so the two notifications can be told apart
		// only by those.
		Map<String, Object> second = new HashMap<String, Object>(advert);
		second.put("id", "8");
		second.put("url", "http://bbs.forum.example/forum.php?mod=viewthread&tid=102");
		List<Object> pushed = ShellSupport.pushAdverts();
		pushed.add(advert);
		pushed.add(second);
		SharedPreferences props = main.getSharedPreferences("coolyou_properties", 0);
		// 8 * 24 * 3600 * 1000 ms puts the last login eight days back, past the week in the
		// reminder assertion.
		props.edit().putLong("LAST_LOGIN_TIME", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
		try {
			// The alarm's own saved intent is broadcast by hand, standing in for the alarm firing.
			main.sendBroadcast(shadowOf(pull.operation).getSavedIntent());
			AppTestSupport.settle();
		} finally {
			pushed.remove(advert);
			pushed.remove(second);
		}
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids 0 and 1 follow the order the adverts were pushed, and each carries the tid from its
		// own url, 101 and 102.
		Notification ad = shadowOf(nm).getNotification(0);
		assertNotNull("the advert is shown as a notification", ad);
		Intent opens = shadowOf(ad.contentIntent).getSavedIntent();
		assertEquals(PostFinalActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("101", opens.getStringExtra("tid"));
		assertEquals("each advert opens its own thread", "102",
				shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getStringExtra("tid"));
		// The reminder uses id 100, apart from the advert ids, and opens LoadingActivity.
		Notification remind = shadowOf(nm).getNotification(100);
		assertNotNull("a week without login reminds the user", remind);
		assertEquals(LoadingActivity.class.getName(), shadowOf(remind.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void splashAdvertFetchedThenShownOnNextStart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Ticking the checkbox before confirming is what keeps this notice away on the next start,
		// as asserted after the reset.
		Dialog notice = ShadowDialog.getLatestDialog();
		((CheckBox) notice.findViewById(R.id.dialog_checkbox)).performClick();
		notice.findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.advance(3);
		// MainActivity is built from the intent the splash screen started, and it runs the advert
		// fetch that sets hasPushed.
		Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
		AppTestSupport.settle();
		AppTestSupport.settle();
		SharedPreferences covers = loading.getSharedPreferences("pageload_name", 0);
		assertEquals("1", covers.getString("hasPushed", ""));

		// Reset so the null check below sees only dialogs from the second start.
		ShadowDialog.reset();
		Activity again = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		assertNull("no notice once declined", ShadowDialog.getLatestDialog());
		ImageView shown = (ImageView) again.findViewById(R.id.loading_bg_image);
		assertTrue(shown.getDrawable() instanceof BitmapDrawable);
		// A width over 32 px rules out a tiny placeholder; the shown image must be a decoded
		// picture.
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 32);
		AppTestSupport.advance(3);
		Intent main = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// A new advert whose picture does not come keeps no hash, so that the next start fetches it again.
		@SuppressWarnings("unchecked")
		Map<String, Object> cover = (Map<String, Object>) ((List<Object>) ((Map<String, Object>) ShellSupport.field(
				ShellSupport.forum(), "seed")).get("frontcovers")).get(0);
		// put returns the previous image url, kept so the finally block can restore the seed.
		Object image = cover.put("ad_image", "http://forum.example/static/none/cover.jpg");
		try {
			Robolectric.buildActivity(MainActivity.class, main).setup();
			AppTestSupport.settle();
			AppTestSupport.settle();
		} finally {
			cover.put("ad_image", image);
		}
		// The default "" is also the expected value, so both a missing key and an empty one pass.
		assertEquals("", covers.getString("frontcoversMD5", ""));
	}
}
