/*
 * Posts new threads through the composer and checks them in the block's thread list on the server.
 * compose goes from the main screen's add button through the block picker to SendPostActivity for
 * block 10, and DraftTest reuses it. sendAndList taps send, settles, and reads the list back. The
 * tests cover a thread with a category and a picture followed by the posting interval, entry from
 * another app, text shared into the composer and posted to a default block, and refusals for a
 * missing category and a short title.
 */
package com.dalrira.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.ImageBrowserActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.SelecteBlockAndClassifyActivity;
import com.dalrira.bbs.activity.SendPostActivity;
import com.dalrira.bbs.entity.BlockInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/** A new thread through the block picker and SendPostActivity, then on the server. */
@RunWith(RobolectricTestRunner.class)
public class NewThreadTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	static String blockThreads(int fid) throws Exception {
		// Reads up to fifty threads from the block's first page, without a cookie.
		InputStream in = new URL("http://forum.example/apkapi/getthreadlist_imgctrl_new.php?action=getthreadlist&b_fid=" + fid
				+ "&page=1&count=50").openStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** Taps send, waits for the reply, and reads the block's threads once the composer has closed. */
	static String sendAndList(SendPostActivity send, int fid) throws Exception {
		send.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();
		AppTestSupport.settle();
		// The composer must have closed before the list is read.
		assertTrue(send.isFinishing());
		return blockThreads(fid);
	}

	/** "+" on the main screen, "post", block 10 in the picker: the composer as the user reaches it. */
	static SendPostActivity compose() {
		MainActivity main = AppTestSupport.launchMain();
		AppTestSupport.login(main);
		// The add button opens a popup, and its post entry starts the block picker.
		main.findViewById(R.id.add_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_send_post).performClick();
		SelecteBlockAndClassifyActivity pick = AppTestSupport.next(main);
		ListView blocks = (ListView) pick.findViewById(R.id.selectd_list);
		ListAdapter ad = blocks.getAdapter();
		int at = -1;
		// Scans every block and keeps the last index whose fid is 10, or -1 if no such block is
		// offered.
		for (int i = 0; i < ad.getCount(); i++) {
			if ("10".equals(((BlockInfo) ad.getItem(i)).fid)) {
				at = i;
			}
		}
		assertTrue("block 10 offered", at >= 0);
		// The child at that index is passed as the clicked view, and the picker then starts the
		// composer.
		blocks.performItemClick(blocks.getChildAt(at), at, at);
		return AppTestSupport.next(pick);
	}

	@Test
	public void pickBlockWriteAndPost() throws Exception {
		SendPostActivity send = compose();
		GridView types = (GridView) send.findViewById(R.id.sub_grid);
		// Block 10 offers three categories; the third is chosen.
		assertEquals(3, types.getAdapter().getCount());
		types.performItemClick(null, 2, 2);
		AppTestSupport.settle(); // the grid takes the choice when it lays out again
		((EditText) send.findViewById(R.id.post_titile)).setText("新帖标题测试");
		((EditText) send.findViewById(R.id.edit_content)).setText("新帖的正文内容，@小林 来看看");
		// The photo button starts the image browser; its result comes back with request code 100
		// and one picture, which puts an img tag into the body.
		send.findViewById(R.id.photo).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<Uri> chosen = new ArrayList<Uri>();
		chosen.add(QuickReplyTest.picture("thread.png"));
		shadowOf(send).receiveResult(pick, 100, new Intent().putParcelableArrayListExtra("ImageBrowser.selectImage", chosen));
		assertTrue(((EditText) send.findViewById(R.id.edit_content)).getText().toString().contains("[img]"));
		String list = sendAndList(send, 10);
		assertTrue(list, list.contains("新帖标题测试"));
		// The stored thread carries the chosen category's typeid and an attachment path from the
		// uploaded picture.
		assertTrue(list, list.contains("\"typeid\":\"103\""));
		assertTrue(list, list.contains("/data/attachment/"));

		// a second thread straight after is refused until the interval has passed
		SendPostActivity again = Robolectric.buildActivity(SendPostActivity.class, send.getIntent()).setup().get();
		((EditText) again.findViewById(R.id.post_titile)).setText("第二个新帖标题");
		// A second composer built from the same intent is refused at once with the too-fast toast
		// and stays open.
		again.findViewById(R.id.right_title_icon).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("发帖太快了"));
		assertTrue(!again.isFinishing());
	}

	/** Another app opens the running forum to post, signed in: MainActivity hands on to the block picker. */
	@Test
	public void entranceFromAnotherAppOpensTheBlockPicker() {
		MainActivity main = AppTestSupport.launchMain();
		AppTestSupport.login(main);
		// Earlier started activities are cleared, so the next one read is the one the new intent
		// causes.
		shadowOf(main).clearNextStartedActivities();
		// onNewIntent is called as when the running MainActivity receives another app's intent,
		// and the appID must be passed on to the picker.
		new android.app.Instrumentation().callActivityOnNewIntent(main,
				new Intent(main, MainActivity.class).putExtra("ENTRANCE_MARK", true).putExtra("appID", "42"));
		AppTestSupport.settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelecteBlockAndClassifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("42", next.getStringExtra("appID"));
	}

	/** Text shared from another app opens the composer with it, as the host resolves the share, and is posted to the default block; images still go to MainActivity. */
	@Test
	public void sharedTextIsPostedToTheDefaultBlock() throws Exception {
		// The share intents are resolved through the package manager as a host would: text/plain
		// goes to the composer, and image/png goes to MainActivity.
		PackageManager pm = AppTestSupport.context().getPackageManager();
		Intent share = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "别处分享的标题").putExtra(Intent.EXTRA_TEXT, "从别的应用分享来的文字");
		ResolveInfo found = pm.resolveActivity(share, 0);
		assertEquals(SendPostActivity.class.getName(), found.activityInfo.name);
		Intent image = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/png");
		assertEquals(MainActivity.class.getName(), pm.resolveActivity(image, 0).activityInfo.name);
		MainActivity.PostContentDataHelper = null; // the app was not running: MainActivity never opened the drafts
		// The resolved component is set on the share, so the composer is built from the intent the
		// host would deliver.
		SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class,
				share.setClassName(found.activityInfo.packageName, found.activityInfo.name)).setup().get();
		AppTestSupport.settle();
		assertEquals("别处分享的标题", ((EditText) send.findViewById(R.id.post_titile)).getText().toString());
		assertEquals("从别的应用分享来的文字", ((EditText) send.findViewById(R.id.edit_content)).getText().toString());
		// leaving keeps it as a draft
		send.findViewById(R.id.left_title_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
		// Leaving and confirming saves the draft, and the toast names it by its title.
		assertEquals("<<别处分享的标题>>已保存到草稿箱", ShadowToast.getTextOfLatestToast());

		// signed in, the share is sent to the default block 1168 under one of its categories
		AppTestSupport.login(AppTestSupport.launchMain());
		// The same share intent, now carrying the component, opens a composer after login; block
		// 1168 offers two categories.
		send = Robolectric.buildActivity(SendPostActivity.class, share).setup().get();
		AppTestSupport.settle();
		GridView types = (GridView) send.findViewById(R.id.sub_grid);
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(null, 0, 0);
		AppTestSupport.settle();
		String list = sendAndList(send, 1168);
		assertTrue(list, list.contains("别处分享的标题"));
		// The stored thread has the typeid of the first category.
		assertTrue(list, list.contains("\"typeid\":\"11681\""));
	}

	@Test
	public void missingCategoryOrShortTitleIsRefused() throws Exception {
		SendPostActivity send = compose();
		((EditText) send.findViewById(R.id.post_titile)).setText("短");
		((EditText) send.findViewById(R.id.edit_content)).setText("正文内容足够长了");
		// With no category chosen, send refuses for the category first, even though the title is
		// also too short.
		send.findViewById(R.id.right_title_icon).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		((GridView) send.findViewById(R.id.sub_grid)).performItemClick(null, 0, 0);
		AppTestSupport.settle();
		send.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();
		// Once a category is chosen, the one-character title is refused.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!send.isFinishing());
		// The short-titled thread never reached the server.
		assertTrue(!blockThreads(10).contains("\"短\""));
	}
}
