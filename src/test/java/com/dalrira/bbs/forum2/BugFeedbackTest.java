/*
 * Exercises the bug-feedback screens: the list with its sort and category popups, the detail
 * page's reply bar and page bridge, and the form that sends a new report with a screenshot and a
 * device log. When logged in, the list starts on "my feedback"; otherwise it starts on "this
 * version", and the first two tests check each case. Server state is read back through
 * Forum2Support's topics map and reflective field access. The send test plays the phone's log tool
 * by answering its request broadcast with a file written here.
 */
package com.dalrira.bbs.forum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.BugListDetailActivity;
import com.dalrira.bbs.activity.ImageBrowserActivity;
import com.dalrira.bbs.activity.SendBugReportActivity;
import com.dalrira.bbs.activity.SubBlockBugActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The bug-feedback list and its filters, a reply to a report, and sending a new report. */
@RunWith(RobolectricTestRunner.class)
public class BugFeedbackTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static SubBlockBugActivity openList() {
		SubBlockBugActivity list = Robolectric.buildActivity(SubBlockBugActivity.class).setup().get();
		AppTestSupport.settle();
		return list;
	}

	/** Opens the filter popup under the given bar and taps the row showing text. */
	private static void choose(Activity screen, int bar, String text) throws Exception {
		screen.findViewById(bar).performClick();
		// The popup is read from the screen's private mPopupWin field, so it is the one the bar
		// click just opened.
		PopupWindow popup = (PopupWindow) Forum2Support.field(screen, "mPopupWin");
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.pop_list);
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, rows);
			// Rows are matched on their whole trimmed text, so a label must equal the given text
			// exactly, not merely contain it.
			if (AppTestSupport.texts(row).trim().equals(text)) {
				row.performClick();
				AppTestSupport.settle();
				return;
			}
		}
		// On a miss, every row's text is gathered in brackets into the assertion message.
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			all.append('[').append(AppTestSupport.texts(adapter.getView(i, null, rows))).append(']');
		}
		throw new AssertionError("no row " + text + " in " + all);
	}

	private static String shown(Activity screen) {
		return AppTestSupport.texts(screen.getWindow().getDecorView());
	}

	@Test
	public void filtersListAndRepliesToAReport() throws Exception {
		Forum2Support.login(AppTestSupport.launchMain());
		SubBlockBugActivity list = openList();
		assertEquals("我的反馈", ((TextView) list.findViewById(R.id.sort_name)).getText().toString());
		// A freshly logged-in user has no reports of their own, so the default "my feedback"
		// filter shows the empty notice.
		assertTrue(shown(list), shown(list).contains("暂无您的反馈"));

		choose(list, R.id.post_sort, "全部反馈");
		assertTrue(shown(list), shown(list).contains("相机偶尔闪退"));
		choose(list, R.id.postlist_category, "通话");
		// Filtering by 通话 hides the camera report, and choosing 相机 brings it back.
		assertTrue(shown(list), !shown(list).contains("相机偶尔闪退"));
		choose(list, R.id.postlist_category, "相机");
		assertTrue(shown(list), shown(list).contains("相机偶尔闪退"));

		ListView rows = (ListView) list.findViewById(R.id.lv_buglist);
		int first = rows.getHeaderViewsCount();
		// performItemClick at the first position after the headers goes through the list's
		// item-click listener, which starts the detail screen for thread 107.
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(BugListDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("107", open.getStringExtra("tid"));

		BugListDetailActivity detail = Robolectric.buildActivity(BugListDetailActivity.class, open).setup().get();
		AppTestSupport.settle();
		android.webkit.WebView web = (android.webkit.WebView) detail.findViewById(R.id.webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith("https://") && page.contains("tid=107"));
		((EditText) detail.findViewById(R.id.et_reply_post)).setText("我这里也能复现这个问题");
		detail.findViewById(R.id.iv_reply_post).performClick();
		AppTestSupport.settle();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("回复成功"));
		// The newest post in topic 107 on the server must be the reply just sent.
		List<?> posts = (List<?>) Forum2Support.field(Forum2Support.topics().get(107), "posts");
		assertEquals("我这里也能复现这个问题", Forum2Support.field(posts.get(posts.size() - 1), "message"));

		// "me too" on one's own report, called by the page from the bridge's thread: told on the screen's thread
		final BugListDetailActivity screen = detail;
		final String me = detail.getSharedPreferences("myinfo", 0).getString("uid", "");
		// bugEncounter is called from a separate thread, as the page's bridge calls it. After
		// join, settle runs the main looper so the toast and the WebView call posted from that
		// thread take effect.
		Thread bridge = new Thread(new Runnable() {
			@Override
			public void run() {
				// Passing the user's own uid makes the screen refuse with the
				// coolyou_collection_own toast and report '0' to the page.
				screen.bugEncounter("107", me);
			}
		});
		bridge.start();
		bridge.join();
		AppTestSupport.settle();
		assertTrue(ShadowToast.showedToast(detail.getString(R.string.coolyou_collection_own)));
		assertEquals("javascript:meetResultInterface('0')", shadowOf(web).getLastLoadedUrl());

		// A reply the forum fails puts no earlier reply into the page as new.
		AppTestSupport.whileForumFails(() -> {
			((EditText) detail.findViewById(R.id.et_reply_post)).setText("再补充一点");
			detail.findViewById(R.id.iv_reply_post).performClick();
			AppTestSupport.settle();
		});
		// The last URL is still the one from bugEncounter, so the failed reply pushed nothing new
		// into the page.
		assertEquals("javascript:meetResultInterface('0')", shadowOf(web).getLastLoadedUrl());

		// A location fetched for one reply goes with that reply, not with the next.
		System.setProperty("amap.location.city", "深圳市");
		// The property is cleared in finally so that a failed assertion does not leave the city
		// set for later tests.
		try {
			detail.findViewById(R.id.lin_add_location).performClick();
			AppTestSupport.settle();
			((EditText) detail.findViewById(R.id.et_reply_post)).setText("定位之后回复一次");
			detail.findViewById(R.id.iv_reply_post).performClick();
			AppTestSupport.settle();
			// The reply sent after the location fetch ends with "--" and the city, while the next
			// reply equals its typed text exactly, so the location was used for one reply only.
			assertTrue(((String) Forum2Support.field(posts.get(posts.size() - 1), "message")).contains("--深圳市"));
			((EditText) detail.findViewById(R.id.et_reply_post)).setText("再回复一次不带位置");
			detail.findViewById(R.id.iv_reply_post).performClick();
			AppTestSupport.settle();
			assertEquals("再回复一次不带位置", Forum2Support.field(posts.get(posts.size() - 1), "message"));
		} finally {
			System.clearProperty("amap.location.city");
		}

		// A screen started from the reply that answers OK (as the share sign-in does) brings no picture.
		detail.findViewById(R.id.lin_at).performClick();
		// Answering the mention screen with RESULT_OK and no data must leave rl_select_photo
		// hidden.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(detail.findViewById(R.id.rl_select_photo).getVisibility() != View.VISIBLE);
	}

	@Test
	public void withoutLoginOffersOnlyAllAndSameVersion() throws Exception {
		SubBlockBugActivity list = openList();
		assertEquals("本版本问题", ((TextView) list.findViewById(R.id.sort_name)).getText().toString());
		assertTrue(shown(list), shown(list).contains("本版本问题已加载完"));
		// Without login, the right-hand filter list read from the private mPopRightListAll field
		// holds just two entries.
		List<?> filters = (List<?>) Forum2Support.field(list, "mPopRightListAll");
		assertEquals(2, filters.size());
	}

	@Test
	public void sendsANewReportOnTheVendorSystem() throws Exception {
		// The build property is overridden before any screen is built, so the screens read the
		// overridden value.
		ShadowSystemProperties.override("ro.build.uiversion", "360OS_V3.0.020");
		Forum2Support.login(AppTestSupport.launchMain());
		SubBlockBugActivity list = openList();
		list.findViewById(R.id.index_send_button).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(SendBugReportActivity.class.getName(), open.getComponent().getClassName());
		SendBugReportActivity send = Robolectric.buildActivity(SendBugReportActivity.class, open).setup().get();
		AppTestSupport.settle();

		((EditText) send.findViewById(R.id.et_bugreport_title_text)).setText("通话中屏幕不亮");
		((EditText) send.findViewById(R.id.et_description)).setText("接通电话后拿开手机屏幕不亮");
		send.findViewById(R.id.bugreport_confirm).performClick();
		// With a title and description but no reproduction steps, confirm stops at this toast.
		assertEquals("请填写复现步骤", ShadowToast.getTextOfLatestToast());

		// a screenshot picked in the photo browser
		send.findViewById(R.id.bugreport_photo).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), pick.getComponent().getClassName());
		File shot = new File(AppTestSupport.context().getExternalFilesDir(null), "screen.jpg");
		FileOutputStream out = new FileOutputStream(shot);
		// A blank 60x100 JPEG at quality 80 serves as the screenshot file.
		Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		ArrayList<Uri> picked = new ArrayList<Uri>();
		picked.add(Uri.fromFile(shot));
		shadowOf(send).receiveResult(pick, 100, new Intent().putParcelableArrayListExtra("ImageBrowser.selectImage", picked));

		GridView probability = (GridView) send.findViewById(R.id.gv_probability);
		// Probability option 0 and module option 2 are chosen by clicking each grid item's tv_item
		// view. Module 2 is the one whose submit asks for the log.
		probability.getAdapter().getView(0, null, probability).findViewById(R.id.tv_item).performClick();
		GridView module = (GridView) send.findViewById(R.id.gv_module);
		module.getAdapter().getView(2, null, module).findViewById(R.id.tv_item).performClick();
		send.findViewById(R.id.bugreport_confirm).performClick();
		// the "系统" module asks the phone's log tool for its log; the tool answers with the file
		for (int i = 0; i < 10 && !asked(send, "com.dalrira.intent.bbslog.getpath"); i++) {
			AppTestSupport.settle();
		}
		File log = new File(AppTestSupport.context().getExternalFilesDir(null), "bbs.log");
		FileOutputStream logOut = new FileOutputStream(log);
		logOut.write("E/Phone: screen stays off".getBytes("UTF-8"));
		logOut.close();
		// The answering broadcast carries the log file's path in the "path" extra.
		send.sendBroadcast(new Intent("com.dalrira.intent.bbslog.rtnpath").putExtra("path", log.getPath()));
		// the screenshot and the log are uploaded and the report sent
		for (int i = 0; i < 10 && !"反馈提交成功，感谢您的支持".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppTestSupport.settle();
		}
		assertEquals("反馈提交成功，感谢您的支持", ShadowToast.getTextOfLatestToast());
		String stored = null;
		java.util.Map<?, ?> extra = null;
		// The new topic is found by subject. If none matches, stored stays null and the assertion
		// below fails.
		for (Object t : Forum2Support.topics().values()) {
			if ("通话中屏幕不亮".equals(Forum2Support.field(t, "subject"))) {
				stored = (String) Forum2Support.field(((List<?>) Forum2Support.field(t, "posts")).get(0), "message");
				extra = (java.util.Map<?, ?>) Forum2Support.field(t, "extra");
			}
		}
		assertTrue(stored, stored != null && stored.startsWith("接通电话后拿开手机屏幕不亮") && stored.contains("[attach]"));
		// one id each, each ended by a single comma
		assertTrue(extra.toString(), ((String) extra.get("pic_ids")).matches("\\d+,"));
		assertTrue(extra.toString(), ((String) extra.get("log_ids")).matches("\\d+,"));
	}

	private static boolean asked(Activity screen, String action) {
		// Every broadcast the application has sent so far is scanned for the action.
		for (Intent sent : shadowOf(screen.getApplication()).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
