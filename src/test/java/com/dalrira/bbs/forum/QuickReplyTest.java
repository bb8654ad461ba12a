/*
 * Robolectric tests that open the quick-reply bar from a block's thread list and from the
 * pinned-thread list, post a reply, then read the thread back from the local test server to check
 * that the reply was stored. Class setup starts the server once and puts the location city and
 * address into system properties, which the location step later shows and appends. picture writes
 * a small PNG into the cache directory so it can be handed back as a photo-picker result. thread
 * fetches a thread's floors as one raw string for substring checks. Both tests build the list
 * screen through SubBlockTest.open.
 */
package com.dalrira.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AtFriendActivity;
import com.dalrira.bbs.activity.ImageBrowserActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.MoreTopActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.activity.TuyaActivity;
import com.dalrira.bbs.entity.SubBlockInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** Quick reply from a block's thread list, with an image, an @ and the location. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
		// The location lookup reads these properties, so the address asserted after the location
		// menu item equals the one set here. They are never cleared, so they hold for both tests
		// in the class.
		System.setProperty("amap.location.city", "深圳市");
		System.setProperty("amap.location.address", "深圳市南山区科技园");
	}

	/** A picture on the device, as the photo picker hands it back. */
	static Uri picture(String name) throws Exception {
		File f = new File(AppTestSupport.context().getCacheDir(), name);
		// A blank 64x48 RGB image is enough. Only its upload matters, and that is checked later
		// through the attachment path in the stored thread.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		return Uri.fromFile(f);
	}

	/** What the stand-in now holds for a thread: the native reader's page of floors. */
	static String thread(int tid) throws Exception {
		InputStream in = new URL("http://forum.example/apkapi/viewthread_divide.php?pagesize=50&tid=" + tid).openStream();
		// The "\\A" delimiter makes the Scanner return the whole stream as one token. An empty
		// body yields no token, hence the empty-string fallback.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	@Test
	public void replyFromListCarriesImageMentionAndPlace() throws Exception {
		MainActivity main = AppTestSupport.launchMain();
		AppTestSupport.login(main);
		SubBlockActivity a = SubBlockTest.open("10", "手机综合", "101", "讨论");
		ListView list = (ListView) a.findViewById(R.id.subblock_content);
		// The list wraps its adapter in a HeaderViewListAdapter, so rows are built from the
		// wrapped adapter to skip header and footer positions.
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = null;
		for (int i = 0; row == null && i < rows.getCount(); i++) { // thread 102, wherever newer threads put it
			View v = rows.getView(i, null, list);
			// If no row shows the subject, row stays null and the click below throws
			// NullPointerException, which fails the test.
			row = AppTestSupport.texts(v).contains("新手机到手一周的使用感受") ? v : null;
		}
		((View) row.findViewById(R.id.postcomment_new).getParent()).performClick(); // the row's comment counter
		// Clicking the counter's parent opens the quick-reply bar on this same screen rather than
		// starting another activity.
		assertEquals(View.VISIBLE, a.findViewById(R.id.quickpost_replay).getVisibility());

		((EditText) a.findViewById(R.id.post_replay_edittext)).setText("列表里的快速回复 ");
		a.findViewById(R.id.add_image).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<Uri> chosen = new ArrayList<Uri>();
		chosen.add(picture("reply.png"));
		// Request code 100 with the "ImageBrowser.selectImage" list is the shape of the picker's
		// answer, and the screen attaches the listed URIs to the pending reply.
		shadowOf(a).receiveResult(pick, 100, new Intent().putParcelableArrayListExtra("ImageBrowser.selectImage", chosen));

		ViewGroup menu = (ViewGroup) a.findViewById(R.id.attch_panel_menu);
		// Menu children are found by view ids 3, 2 and 1, as the screen assigns them: 3 starts the
		// mention picker, 2 starts TuyaActivity, 1 fetches the location.
		menu.findViewById(3).performClick();
		Intent at = shadowOf(a).getNextStartedActivity();
		assertEquals(AtFriendActivity.class.getName(), at.getComponent().getClassName());
		// Result code 20 with a "name" extra is how AtFriendActivity answers (AtFriendTest checks
		// this), and the screen adds the name to the reply text.
		shadowOf(a).receiveResult(at, 20, new Intent().putExtra("name", "@小林 "));
		menu.findViewById(2).performClick();
		assertEquals(TuyaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(1).performClick();
		AppTestSupport.settle();
		assertEquals("深圳市南山区科技园", ((TextView) a.findViewById(R.id.address_text)).getText().toString());

		a.findViewById(R.id.post_replay_button).performClick();
		AppTestSupport.settle();
		// Settling a second time lets work queued during the first pass also finish before the
		// thread is read back.
		AppTestSupport.settle();
		String stored = thread(102);
		assertTrue(stored, stored.contains("列表里的快速回复"));
		assertTrue(stored, stored.contains("@小林"));
		assertTrue(stored, stored.contains("深圳市南山区科技园"));
		// An attachment path in the stored page shows that the picture was uploaded and referenced
		// in the post.
		assertTrue(stored, stored.contains("/data/attachment/"));
	}

	/** MoreTopActivity (nothing starts it) gets the block's pinned threads and answers from its own reply bar. */
	@Test
	public void moreTopListRepliesToPinnedThread() throws Exception {
		MainActivity main = AppTestSupport.launchMain();
		AppTestSupport.login(main);
		ArrayList<SubBlockInfo> top = new ArrayList<SubBlockInfo>();
		ListAdapter shown = ((ListView) SubBlockTest.open("2", "新闻公告").findViewById(R.id.subblock_content)).getAdapter();
		for (int i = 0; i < shown.getCount(); i++) {
			Object o = shown.getItem(i);
			// Pinned threads are those whose displayorder is anything but "0". They are collected
			// from the list shown for block 2 and passed on whole in the intent.
			if (o instanceof SubBlockInfo && !"0".equals(((SubBlockInfo) o).displayorder)) {
				top.add((SubBlockInfo) o);
			}
		}
		assertTrue("pinned threads", top.size() > 0);
		Intent i = new Intent(AppTestSupport.context(), MoreTopActivity.class).putExtra("topPostList", top);
		MoreTopActivity a = Robolectric.buildActivity(MoreTopActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.subblock_content);
		// Row 0 of the wrapped adapter must show the first pinned thread's subject, so the screen
		// keeps the order of the list it is given.
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertTrue(AppTestSupport.texts(row).contains(top.get(0).subject));
		((View) row.findViewById(R.id.postcomment_new).getParent()).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.quickpost_replay).getVisibility());
		((EditText) a.findViewById(R.id.post_replay_edittext)).setText("置顶列表里的回复");
		a.findViewById(R.id.post_replay_button).performClick();
		AppTestSupport.settle();
		assertTrue(thread(Integer.parseInt(top.get(0).tid)).contains("置顶列表里的回复"));
	}
}
