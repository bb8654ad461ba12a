/*
 * Opens PostFinalActivity for thread 104, fetches the page its WebView was told to load, and calls
 * the activity's bridge methods with values taken from that page, as the page's script would. It
 * then replies to the thread with a location, replies to the second floor, recommends, favourites,
 * reports, shares and jumps pages. Each effect is checked in the stored thread, in a fresh fetch
 * of the page, or in the last javascript: URL loaded into the WebView. page sends the app's
 * cookies so that per-user flags such as isCollected are rendered for the logged-in user.
 */
package com.dalrira.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.PostReportActivity;
import com.dalrira.bbs.util.FileTypeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reading a thread in PostFinalActivity, with the page's "android" bridge driven as the page does. */
@RunWith(RobolectricTestRunner.class)
public class ThreadReaderTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The page the WebView was asked to load, fetched with the app's cookies as the WebView would. */
	static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", FileTypeUtil.getCookies());
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	static String js(String html, String var) {
		// The value is whatever lies between "var name=" and the next ";var ", matched
		// non-greedily. For example, "var pageInfo={...};var x" yields "{...}". A missing variable
		// fails with the whole page as the message.
		Matcher m = Pattern.compile("var " + var + "=(.*?);var ").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	@Test
	public void readReplyFloorFavouriteLikeReportShareJump() throws Exception {
		MainActivity main = AppTestSupport.launchMain();
		AppTestSupport.login(main);
		Intent open = new Intent(main, PostFinalActivity.class).putExtra("tid", "104").putExtra("pid", "");
		PostFinalActivity a = Robolectric.buildActivity(PostFinalActivity.class, open).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("https://") && loaded.contains("mod=viewthread") && loaded.contains("tid=104"));
		String html = page(loaded);
		assertTrue(html.contains("周末拍的日落"));
		// window.onload of the page
		a.getPostContentDataJs(js(html, "pageInfo"));
		AppTestSupport.settle();

		// with the location fetched for it
		System.setProperty("amap.location.city", "青岛市");
		a.findViewById(R.id.rl_reply).performClick();
		a.findViewById(R.id.lin_add_location).performClick();
		AppTestSupport.settle();
		System.clearProperty("amap.location.city");
		((EditText) a.findViewById(R.id.et_reply_post)).setText("阅读页里回复整个帖子");
		a.findViewById(R.id.iv_reply_post).performClick();
		AppTestSupport.settle();
		// After a reply, the activity calls replyCbInterface in the page through a javascript:
		// URL.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:replyCbInterface("));
		String stored = QuickReplyTest.thread(104);
		assertTrue(stored, stored.contains("阅读页里回复整个帖子") && stored.contains("--青岛市"));

		// the "reply" link under the second floor
		Matcher floor = Pattern.compile("replyFloor\\(\"(\\d+)\",\"(\\d+)\",\"([^\"]*)\"\\)").matcher(page(loaded));
		floor.find();
		floor.find();
		// The floor's author id is sent as both authorid and uid.
		a.getReplyDataParamsJs("{\"pid\":\"" + floor.group(1) + "\",\"authorid\":\"" + floor.group(2) + "\",\"uid\":\""
				+ floor.group(2) + "\",\"replyTo\":\"" + floor.group(3) + "\"}");
		AppTestSupport.settle();
		((EditText) a.findViewById(R.id.et_reply_floor)).setText("这是回复某一楼的内容");
		a.findViewById(R.id.iv_reply_post).performClick();
		AppTestSupport.settle();
		// A floor reply appears in the page as a blockquote that starts with the quoted name and
		// ": ".
		assertTrue(page(loaded).contains("<blockquote>" + floor.group(3) + ": "));
		// the location went with the first reply only
		stored = QuickReplyTest.thread(104);
		// split with limit -1 keeps trailing empty strings, so the piece count minus one is the
		// exact number of occurrences, even if the text ends with the marker.
		assertEquals(stored, 1, stored.split("--青岛市", -1).length - 1);

		a.findViewById(R.id.rl_excellent).performClick();
		AppTestSupport.settle();
		assertTrue(page(loaded).contains("\"isRecommend\":\"1\""));

		a.findViewById(R.id.rl_more).performClick();
		// This popup object is reused below for the collection, report and page-jump entries
		// without being looked up again.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.collection_layout).performClick();
		AppTestSupport.settle();
		assertTrue(page(loaded).contains("\"isCollected\":\"1\""));
		more.getContentView().findViewById(R.id.post_report).performClick();
		assertEquals(PostReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.rl_share).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());

		// page_jump shows the number input, and iv_jump_num then makes the WebView load
		// jumpPageInterface with the entered page.
		more.getContentView().findViewById(R.id.page_jump).performClick();
		((EditText) a.findViewById(R.id.et_jump_num)).setText("1");
		a.findViewById(R.id.iv_jump_num).performClick();
		assertEquals("javascript:jumpPageInterface(1)", shadowOf(web).getLastLoadedUrl());
	}
}
