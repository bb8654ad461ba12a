/*
 * Drives the thread reader PostFinalActivity2, started from an intent carrying a thread id, a
 * block id and the thread's web address, and checks what reaches the server. page and post call
 * the server directly with the signed-in cookie: page reads a thread's first page, and post
 * creates a thread owned by the test user. One test refuses an overly long page number. The other
 * reads three floors, then favourites, likes and replies; it checks each in the page the server
 * returns, then edits the user's own thread through SendPostActivity.
 */
package com.dalrira.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity2;
import com.dalrira.bbs.activity.SendPostActivity;
import com.dalrira.bbs.util.FileTypeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/** The native reader PostFinalActivity2, opened by its intent: floors, reply, favourite, like, edit. */
@RunWith(RobolectricTestRunner.class)
public class NativeReaderTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The thread's first page as the logged-in user's app reads it. */
	static String page(int tid) throws Exception {
		// A page size of 50 keeps all floors of these test threads on the single page read.
		URLConnection c = new URL("http://bbs.forum.example/apkapi/viewthread_divide.php?pagesize=50&tid=" + tid).openConnection();
		// With the cookie, the server's page carries this user's flags, which the favourite and
		// like checks rely on.
		c.setRequestProperty("Cookie", FileTypeUtil.getCookies());
		// The \A delimiter makes next() return the whole body; an empty body yields an empty
		// string.
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** A new thread posted with the logged-in user's cookie, as the app posts one; its tid. */
	static String post(String fid, String subject, String message) throws Exception {
		URLConnection c = new URL("http://bbs.forum.example/apkapi/getthreadlist.php").openConnection();
		c.setRequestProperty("Cookie", FileTypeUtil.getCookies());
		c.setDoOutput(true);
		// setDoOutput turns the connection into a POST; subject and message are URL-encoded as
		// UTF-8 because they hold non-ASCII text.
		c.getOutputStream().write(("action=newthread&fid=" + fid + "&subject=" + URLEncoder.encode(subject, "UTF-8")
				+ "&message=" + URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		// The server answers with JSON, and its tid field is the new thread's id.
		return new JSONObject(s.next()).getString("tid");
	}

	@Test
	public void pageNumberTooLongForTheJumpBarIsRefused() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PostFinalActivity2.class).putExtra("tid", "102")
				.putExtra("fid", "10").putExtra("urladdress", "http://forum.example/forum.php?mod=viewthread&tid=102");
		PostFinalActivity2 a = Robolectric.buildActivity(PostFinalActivity2.class, i).setup().get();
		AppTestSupport.settle();
		((EditText) a.findViewById(R.id.page_input)).setText("12345678901");
		a.findViewById(R.id.page_jump_button).performClick();
		assertEquals(a.getString(R.string.coolyou_input_valid_num), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readReplyFavouriteLikeAndEdit() throws Exception {
		MainActivity main = AppTestSupport.launchMain();
		// The reply, favourite and like below are checked against the flags of this signed-in
		// user.
		AppTestSupport.login(main);
		Intent i = new Intent(main, PostFinalActivity2.class).putExtra("tid", "102").putExtra("fid", "10")
				.putExtra("urladdress", "http://forum.example/forum.php?mod=viewthread&tid=102");
		PostFinalActivity2 a = Robolectric.buildActivity(PostFinalActivity2.class, i).setup().get();
		AppTestSupport.settle();
		ListView list = (ListView) a.findViewById(R.id.post_content_list);
		ListAdapter floors = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Thread 102 has three floors on the server, and each row shows its own text.
		assertEquals(3, floors.getCount());
		assertTrue(AppTestSupport.texts(floors.getView(0, null, list)).contains("新手机到手一周的使用感受"));
		assertTrue(AppTestSupport.texts(floors.getView(1, null, list)).contains("续航不错"));
		assertTrue(AppTestSupport.texts(floors.getView(2, null, list)).contains("看起来很不错"));

		a.findViewById(R.id.more_layout).performClick();
		// The favourite entry sits in the popup that the more button opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.collection_layout).performClick();
		a.findViewById(R.id.excellent_layout).performClick();
		a.findViewById(R.id.reply_layout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.post_replay).getVisibility());
		((EditText) a.findViewById(R.id.post_replay_edittext)).setText("旧版阅读页里的回复内容");
		a.findViewById(R.id.post_replay_button).performClick();
		AppTestSupport.settle();
		AppTestSupport.settle();
		String stored = page(102);
		assertTrue(stored, stored.contains("旧版阅读页里的回复内容"));
		// The flags in the server's page show that the favourite and like taps reached it.
		assertTrue(stored, stored.contains("\"favorite_flag\":\"1\""));
		assertTrue(stored, stored.contains("\"recomment_flag\":\"1\""));

		// A started screen answering OK (as the share sign-in does) brings no picture to the reply.
		ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 6),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		// The picture grid stays hidden after a result with null data.
		assertTrue(a.findViewById(R.id.add_images_gridview).getVisibility() != View.VISIBLE);

		// Another user's post can't be edited; the author's own can, through SendPostActivity's edit mode.
		assertEquals(View.GONE, floors.getView(0, null, list).findViewById(R.id.contenedit).getVisibility());
		// Posting with the same cookie makes the test user the thread's author, so its first floor
		// becomes editable.
		String own = post("10", "自己发的帖子", "可以编辑的内容");
		Intent mine = new Intent(main, PostFinalActivity2.class).putExtra("tid", own).putExtra("fid", "10")
				.putExtra("urladdress", "http://forum.example/forum.php?mod=viewthread&tid=" + own);
		PostFinalActivity2 b = Robolectric.buildActivity(PostFinalActivity2.class, mine).setup().get();
		AppTestSupport.settle();
		ListView ownList = (ListView) b.findViewById(R.id.post_content_list);
		View first = ((HeaderViewListAdapter) ownList.getAdapter()).getWrappedAdapter().getView(0, null, ownList);
		assertEquals(View.VISIBLE, first.findViewById(R.id.contenedit).getVisibility());
		first.findViewById(R.id.contenedit).performClick();
		Intent edit = shadowOf(b).getNextStartedActivity();
		assertEquals(SendPostActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the thread id and a page number above zero.
		assertEquals(own, edit.getStringExtra("tid"));
		assertTrue(edit.getIntExtra("pagenum", 0) > 0);
		SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class, edit).setup().get();
		AppTestSupport.settle();
		EditText title = (EditText) send.findViewById(R.id.post_titile);
		assertEquals("自己发的帖子", title.getText().toString());
		GridView types = (GridView) send.findViewById(R.id.sub_grid);
		assertEquals(3, types.getAdapter().getCount());
		// Chooses the first category, then settles so the grid applies the choice.
		types.performItemClick(null, 0, 0);
		AppTestSupport.settle();
		title.setText("改过的帖子标题");
		// The composer keeps its body in a layout of pages; the first view of the last page is the
		// edit field written to here.
		ViewGroup pages = (ViewGroup) send.findViewById(R.id.edittitlelayout);
		((EditText) ((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).getChildAt(0)).setText("编辑过的内容");
		send.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();
		AppTestSupport.settle();
		// The server's page must show both the new title and the edited body.
		String edited = page(Integer.parseInt(own));
		assertTrue(edited, edited.contains("改过的帖子标题"));
		assertTrue(edited, edited.contains("编辑过的内容"));
	}
}
