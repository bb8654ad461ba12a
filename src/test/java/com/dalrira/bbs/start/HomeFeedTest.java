/*
 * Tests the home feed in MainActivity against the test forum: the hot-thread list and its banner
 * header, recommending a thread, and loading a second page. Header rows come before the threads in
 * the list, so row offsets thread positions by the header count and builds a fresh row view from
 * the adapter on each call. The paging test grows the forum's data by reflection, adding 15 older
 * threads and a web-page banner. It removes them again in a finally block, because the server's
 * data outlives the test. Logins go through LoginTest's helpers.
 */
package com.dalrira.bbs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AppHomeActivity;
import com.dalrira.bbs.activity.BannerActivity;
import com.dalrira.bbs.activity.KupaiActivity;
import com.dalrira.bbs.activity.LoadUrlActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.stub.ForumServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home feed's hot threads and banner blocks, and recommending a thread from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The feed's rows as the list shows them: two headers (refresh, adverts and banners), then threads. */
	static View row(ListView feed, int thread) {
		// For example, with 2 headers, thread 5 is adapter position 7. Passing null as convertView
		// makes a new view each call, so a row taken before a change still shows old values.
		return feed.getAdapter().getView(feed.getHeaderViewsCount() + thread, null, feed);
	}

	@Test
	public void feedShowsServerThreadsBannersRouteAndTapOpensReader() {
		MainActivity main = AppTestSupport.launchMain();
		ListView feed = (ListView) main.findViewById(R.id.hotpost_content);
		ListAdapter rows = feed.getAdapter();
		// The server has six threads. Subtracting header and footer rows from the adapter count
		// leaves just the thread rows.
		assertEquals(6, rows.getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount());
		// Threads 0 and 5 are the first and last of the six. Their joined text must contain both
		// expected titles, whichever row holds each.
		String feedText = AppTestSupport.texts(row(feed, 0)) + AppTestSupport.texts(row(feed, 5));
		assertTrue(feedText, feedText.contains("系统更新说明") && feedText.contains("欢迎来到社区：新手必读"));

		// Tapping a thread row opens the reader, with the thread's title passed as "blockname".
		row(feed, 5).performClick();
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(PostFinalActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("欢迎来到社区：新手必读", reader.getStringExtra("blockname"));

		// Adapter position 1 is the second header, which holds the banner row. Each banner child
		// starts a different screen, in the order listed in targets.
		ViewGroup banners = (ViewGroup) feed.getAdapter().getView(1, null, feed).findViewById(R.id.recommend_block_network);
		Class<?>[] targets = { SubBlockActivity.class, KupaiActivity.class, AppHomeActivity.class, BannerActivity.class };
		assertEquals(targets.length, banners.getChildCount());
		for (int i = 0; i < targets.length; i++) {
			banners.getChildAt(i).performClick();
			assertEquals(targets[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// the "grid of blocks" banner: its screen lays out one cell a block
		banners.getChildAt(3).performClick();
		// next builds the BannerActivity the last tap started. Its grid lays out one cell per
		// block, two here, one of them with the checked title.
		GridView cells = (GridView) AppTestSupport.next(main).findViewById(R.id.banner_grid);
		assertEquals(2, cells.getChildCount());
		assertTrue(AppTestSupport.texts(cells).contains("问题反馈"));
	}

	@Test
	public void recommendNeedsLoginThenAddsAndRemoves() {
		MainActivity main = AppTestSupport.launchMain();
		ListView feed = (ListView) main.findViewById(R.id.hotpost_content);
		View thread = row(feed, 1);
		// Logged out, the recommend control only shows the not-logged-in toast.
		thread.findViewById(R.id.postexellent_layout).performClick();
		assertEquals(main.getString(R.string.coolyou_reply_notlogin), ShadowToast.getTextOfLatestToast());

		LoginTest.login(main);
		// The row is built again after the login. The same count view is then read after each tap,
		// so both changes are seen on one view.
		thread = row(feed, 1);
		TextView count = (TextView) thread.findViewById(R.id.postexellent);
		int before = Integer.parseInt(count.getText().toString());
		thread.findViewById(R.id.postexellent_layout).performClick();
		AppTestSupport.settle();
		// The first tap adds one recommendation, and the second tap on the same control takes it
		// back, returning the count to the value read before.
		assertEquals(String.valueOf(before + 1), count.getText().toString());

		thread.findViewById(R.id.postexellent_layout).performClick();
		AppTestSupport.settle();
		assertEquals(String.valueOf(before), count.getText().toString());
	}

	/**
	 * Reads a declared field of class c, so private and static fields can be read too; o is null
	 * for a static field.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * With 15 more (older) threads the feed has two pages: scrolling to its end loads page 2. A web-page
	 * banner (type 4) asks for a login first, then opens LoadUrlActivity.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void scrollLoadsNextPageAndWebBannerNeedsLogin() throws Exception {
		// ForumServer's static "forum" object holds the data the server answers from. Its topics
		// map, its addPost method and the seed's banner list are reached by reflection with access
		// checks turned off.
		Object forum = field(null, ForumServer.class, "forum");
		Class<?> topicType = Class.forName("com.dalrira.bbs.stub.Forum$Topic");
		Map<Integer, Object> topics = (Map<Integer, Object>) field(forum, forum.getClass(), "topics");
		Method addPost = forum.getClass().getDeclaredMethod("addPost", topicType, int.class, String.class, long.class, int.class);
		addPost.setAccessible(true);
		Constructor<?> newTopic = topicType.getDeclaredConstructor();
		newTopic.setAccessible(true);
		List<Integer> added = new ArrayList<Integer>();
		List<Object> banners = (List<Object>) ((Map<String, Object>) field(forum, forum.getClass(), "seed")).get("banners");
		// Builds a banner shaped like the seed's banner maps: block fields plus a nested type map,
		// with type "4" and the page address under "webview_url".
		Map<String, Object> web = new LinkedHashMap<String, Object>();
		Map<String, Object> webType = new LinkedHashMap<String, Object>();
		webType.put("type", "4");
		webType.put("webview_url", "http://forum.example/static/event.html");
		web.put("banner_block_id", "9");
		web.put("banner_block_tile", "活动页面");
		web.put("banner_block_icon", "http://forum.example/static/gen/banner9-160x160-5cb85c.png");
		web.put("valid", "1");
		web.put("banner_block_type", webType);
		try {
			// Each new thread takes the forum's nextTid and advances it, so new ids never repeat
			// one another. A dateline of 1000000000 minus i makes each thread older than the one
			// before, so i = 15 is the oldest.
			for (int i = 1; i <= 15; i++) {
				Object t = newTopic.newInstance();
				Field next = forum.getClass().getDeclaredField("nextTid");
				next.setAccessible(true);
				int tid = next.getInt(forum);
				next.setInt(forum, tid + 1);
				for (Object[] kv : new Object[][] { { "tid", tid }, { "fid", 10 }, { "authorid", 2 }, { "subject", "旧帖" + i },
						{ "dateline", 1000000000L - i } }) {
					Field f = topicType.getDeclaredField((String) kv[0]);
					f.setAccessible(true);
					f.set(t, kv[1]);
				}
				// addPost gives the thread a post by the same author and time. The thread is then
				// stored under its tid and kept in added so it can be removed later.
				addPost.invoke(forum, t, 2, "内容" + i, 1000000000L - i, 0);
				topics.put(tid, t);
				added.add(tid);
			}
			banners.add(web);

			MainActivity main = AppTestSupport.launchMain();
			ListView feed = (ListView) main.findViewById(R.id.hotpost_content);
			int headers = feed.getHeaderViewsCount() + feed.getFooterViewsCount();
			// Six seeded threads plus 15 added makes 21, but the first page holds only 20.
			assertEquals(20, feed.getAdapter().getCount() - headers);
			// Selecting the last row, running the main looper and reporting the scroll as stopped
			// is what makes the feed fetch the next page.
			feed.setSelection(feed.getAdapter().getCount() - 1);
			ShadowLooper.idleMainLooper();
			AppTestSupport.scrollStopped(feed);
			AppTestSupport.settle();
			// Page 2 brings the one remaining thread, the oldest one added (i = 15), as row 20.
			assertEquals(21, feed.getAdapter().getCount() - headers);
			assertTrue(AppTestSupport.texts(row(feed, 20)).contains("旧帖15"));

			ViewGroup row = (ViewGroup) feed.getAdapter().getView(1, null, feed).findViewById(R.id.recommend_block_network);
			// the cached banners show first; the forum's reply, with the web banner, may come later
			for (int i = 0; i < 10 && row.getChildCount() < banners.size(); i++) {
				// Settles up to ten times, until the banner row has as many children as the seed's
				// list, which now includes the web banner. The loop may also end after ten rounds
				// without reaching that count.
				AppTestSupport.settle();
			}
			// The web banner was appended to the list last, so it is taken as the row's last
			// child.
			View webBanner = row.getChildAt(row.getChildCount() - 1);
			// Logged out, the tap asks for the login instead of opening the page.
			webBanner.performClick();
			AppTestSupport.settle();
			// Nothing may start while logged out; the tap brings up the login dialogs instead,
			// which are answered next, with AppTestSupport.login as a fallback if they did not log
			// the user in.
			assertEquals(null, shadowOf(main).getNextStartedActivity());
			LoginTest.answerLoginDialogs();
			if (!com.dalrira.bbs.util.Util.isLogin(main)) {
				AppTestSupport.login(main);
			}
			// Drops any intents the login started, so the next one read is the banner's.
			shadowOf(main).clearNextStartedActivities();
			// The header row is built again after the login before its last child is tapped.
			row = (ViewGroup) feed.getAdapter().getView(1, null, feed).findViewById(R.id.recommend_block_network);
			row.getChildAt(row.getChildCount() - 1).performClick();
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
			// The page must get the banner's webview_url as "url" and its block title as "title".
			assertEquals("http://forum.example/static/event.html", page.getStringExtra("url"));
			assertEquals("活动页面", page.getStringExtra("title"));
		} finally {
			// Restores the forum's data whether the test passes or fails, so later tests see the
			// data as it was before.
			banners.remove(web);
			for (Integer tid : added) {
				topics.remove(tid);
			}
		}
	}
}
