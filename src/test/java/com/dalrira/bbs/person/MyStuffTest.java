/*
 * Robolectric tests of the signed-in user's own screens: the thread list, the replies hub and its
 * paging, the task list with its apply and draw buttons, the level points and the medal count.
 * Each test first makes content by POSTing to the server through OtherUser, as the app's own user
 * (app(), which reuses the app's cookies) or as seed user 2. Only then does it open the screen
 * with Me.open, so the screen's first load already sees that content. The server is started once
 * for the class, before any test runs.
 */
package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MyLevelActivity;
import com.dalrira.bbs.activity.MyMedalActivity;
import com.dalrira.bbs.activity.MyPostActivity;
import com.dalrira.bbs.activity.MyTaskActivity;
import com.dalrira.bbs.activity.MyThreadListActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** My threads and the "my posts" hub; tasks (apply, draw), level and medals. */
@RunWith(RobolectricTestRunner.class)
public class MyStuffTest {

	/**
	 * One endpoint serves both new threads and replies; the action pair picks which.
	 */
	private static final String THREADS = "http://bbs.forum.example/apkapi/getthreadlist.php";

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** Posts a thread as the signed-in user; returns its tid. */
	private static String postThread(String subject) throws Exception {
		// Sends the app's cookies, so it must run after a login for the thread to be posted as the
		// app's user; the JSON reply's tid field names the new thread, which later replies target.
		return new JSONObject(OtherUser.app().post(THREADS, "action", "newthread", "fid", "2", "subject", subject,
				"message", "正文")).getString("tid");
	}

	@Test
	public void myThreadsAndRepliesToThem() throws Exception {
		Me.login();
		String tid = postThread("我的第一帖");
		// The reply comes from seed user 2, a different account, so the hub shows it as a reply to
		// my thread.
		new OtherUser(2).post(THREADS, "action", "reply", "tid", tid, "message", "沙发");

		MyThreadListActivity mine = Me.open(MyThreadListActivity.class, new Intent()).get();
		// The first argument is the failure message: every text on the screen, dumped so that a
		// missing row is easy to diagnose.
		assertNotNull(AppTestSupport.texts(mine.getWindow().getDecorView()),
				Me.row((ListView) mine.findViewById(R.id.newsreply_list), "我的第一帖"));

		// The hub's first page lists the replies to my threads.
		MyPostActivity hub = Me.open(MyPostActivity.class, new Intent()).get();
		String shown = AppTestSupport.texts(hub.getWindow().getDecorView());
		// The replying user's name must appear somewhere in the hub's decor view.
		assertTrue(shown, shown.contains("小林"));
	}

	@Test
	public void myThreadWithTheWordErrorInItsTitleIsListed() throws Exception {
		// Signs in through the thread list screen itself. The thread is posted after that, so the
		// list opened next is a fresh instance that loads it.
		AppTestSupport.login(Me.open(MyThreadListActivity.class, new Intent()).get());
		// A title containing the word error must still be listed as an ordinary row.
		postThread("升级后提示 error 42");

		MyThreadListActivity mine = Me.open(MyThreadListActivity.class, new Intent()).get();
		assertNotNull(AppTestSupport.texts(mine.getWindow().getDecorView()),
				Me.row((ListView) mine.findViewById(R.id.newsreply_list), "升级后提示 error 42"));
	}

	/** 25 replies to my thread make three pages in the hub: scrolling to the end twice shows every one of them. */
	@Test
	public void repliesHubKeepsEveryPageItLoaded() throws Exception {
		Me.login();
		String tid = postThread("回复很多的帖");
		OtherUser other = new OtherUser(2);
		// Replies 1 to 25, each numbered, so the finished list must hold exactly 25 rows.
		for (int i = 1; i <= 25; i++) {
			other.post(THREADS, "action", "reply", "tid", tid, "message", "回复" + i);
		}
		MyPostActivity hub = Me.open(MyPostActivity.class, new Intent()).get();
		// Time is advanced and pending work settled so the hub's first page is in the list before
		// scrolling starts.
		AppTestSupport.advance(1);
		AppTestSupport.settle();
		ListView replies = (ListView) hub.findViewById(R.id.newsreply_list);
		// Two rounds of scrolling to the end, one for page 2 and one for page 3.
		for (int page = 2; page <= 3; page++) {
			// Selects the last adapter position, headers and footers included, then reports a
			// stopped scroll, which is what asks the hub for its next page.
			replies.setSelection(replies.getAdapter().getCount() - 1);
			ShadowLooper.idleMainLooper();
			AppTestSupport.scrollStopped(replies);
			AppTestSupport.settle();
		}
		// Header and footer views are counted by the adapter, so they are subtracted. A hub that
		// replaced earlier pages instead of appending to them would give fewer than 25.
		assertEquals(25, replies.getAdapter().getCount() - replies.getHeaderViewsCount() - replies.getFooterViewsCount());
	}

	/**
	 * Opens a fresh level screen on every call, so the points are read as now loaded. parseInt
	 * throws if the field is not a plain integer.
	 */
	private static int points() {
		MyLevelActivity level = Me.open(MyLevelActivity.class, new Intent()).get();
		return Integer.parseInt(((TextView) level.findViewById(R.id.tv_points)).getText().toString());
	}

	@Test
	public void applyTaskThenDrawItsReward() throws Exception {
		Me.login();
		MyTaskActivity tasks = Me.open(MyTaskActivity.class, new Intent()).get();
		// The row is found by the task's title; the assert's message is the whole screen text.
		View row = Me.row((ListView) tasks.findViewById(R.id.task_list), "发表第一个帖子");
		assertNotNull(AppTestSupport.texts(tasks.getWindow().getDecorView()), row);
		TextView button = (TextView) row.findViewById(R.id.task_btn);
		// Before applying, the button shows the task_btn1 label.
		assertEquals(tasks.getString(R.string.task_btn1), button.getText().toString());
		button.performClick();
		AppTestSupport.settle();

		// Posting a thread is what completes this task.
		postThread("完成任务的帖子");
		// The task screen opened again shows the reward to draw, even when the list comes back
		// before the first frame has made the pager's pages.
		ActivityController<MyTaskActivity> again = Robolectric.buildActivity(MyTaskActivity.class).create();
		AppTestSupport.settle();
		tasks = again.start().resume().visible().get();
		AppTestSupport.settle();
		button = (TextView) Me.row((ListView) tasks.findViewById(R.id.task_list), "发表第一个帖子").findViewById(R.id.task_btn);
		// task_btn4 is the label for a reward ready to draw.
		assertEquals(tasks.getString(R.string.task_btn4), button.getText().toString());
		// Points are read before the draw and again after it, e.g. 30 before must become 40.
		int before = points();
		button.performClick();
		AppTestSupport.settle();
		// The reward (10 points) shows on the level screen.
		assertEquals(before + 10, points());

		// The medal count view must be visible, and its text must contain a 0.
		MyMedalActivity medals = Me.open(MyMedalActivity.class, new Intent()).get();
		TextView count = (TextView) medals.findViewById(R.id.tv_medal_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertTrue(count.getText().toString(), count.getText().toString().contains("0"));
	}
}
