/*
 * Drives one signed-in user through publishing and then through the praise rules. The campaign
 * screen's join button must pass the campaign id as specialtype, then a PNG written to external
 * storage is handed to the send screen as the picked image, with the location read from the amap
 * system properties, and the post goes out once a tag is picked. The server's replies for the
 * user's posts, the post info and the tag list confirm what was stored, and the user's page, the
 * featured list and the detail screen confirm how praise of one's own post is refused.
 */
package com.dalrira.bbs.kupai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.KupaiActivity;
import com.dalrira.bbs.activity.KupaiActivityContentActivity;
import com.dalrira.bbs.activity.KupaiContentActivity;
import com.dalrira.bbs.activity.KupaiSendActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Join, publish a photo post with the location, find it among the user's photo posts, and praise of one's own post refused. */
@RunWith(RobolectricTestRunner.class)
public class KupaiSendTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@After
	public void clear() {
		// The location properties are set inside the test, so clearing them after each test keeps
		// a later test in the same JVM from seeing a located city.
		System.clearProperty("amap.location.city");
		System.clearProperty("amap.location.address");
	}

	@Test
	public void publishedPostShowsInMyPhotosAndOwnPraiseIsRefused() throws Exception {
		String uid = KupaiSupport.login();
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		// joining a campaign opens the picker for that campaign
		Activity campaign = Robolectric.buildActivity(KupaiActivityContentActivity.class,
				new Intent().putExtra("kupai_special_aid", "1").putExtra("kupai_special_subject", "夜景摄影大赛")).setup().get();
		AppTestSupport.settle();
		campaign.findViewById(R.id.activity_participate_bn).performClick();
		// Only the next started intent is read; the picker is never run, so the send screen is
		// built by hand below with the picked Uri.
		assertEquals("1", shadowOf(campaign).getNextStartedActivity().getStringExtra("specialtype"));

		File png = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/sunset.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<Uri> picked = new ArrayList<Uri>();
		picked.add(Uri.fromFile(png));
		Intent intent = new Intent(main, KupaiSendActivity.class).putParcelableArrayListExtra("ImageBrowser.selectImage", picked);
		Activity send = Robolectric.buildActivity(KupaiSendActivity.class, intent).setup().get();
		AppTestSupport.settle();
		((EditText) send.findViewById(R.id.edit_content)).setText("海边日落");
		// location: the entry asks the location device for the address
		System.setProperty("amap.location.city", "青岛市");
		System.setProperty("amap.location.address", "青岛市市南区海滨路1号");
		// Both properties must be in place before this tap, because the location entry reads them
		// when it is tapped; the address turns up later in the post's info reply.
		send.findViewById(R.id.add_image_source).performClick();
		AppTestSupport.settle();
		// no tag chosen yet: refused, nothing sent
		send.findViewById(R.id.right_title_icon).performClick();
		assertEquals(send.getString(R.string.coolyou_sendtype_null), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		GridView tags = (GridView) send.findViewById(R.id.kupai_sub_grid);
		// Position 1 of the tag grid is chosen, and the later tagid=2 query expects the post
		// there, so this position must map to that tag.
		tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
		AppTestSupport.settle();
		send.findViewById(R.id.right_title_icon).performClick();
		// Settled twice before the server is asked, so work queued while the first round ran also
		// gets to run.
		AppTestSupport.settle();
		AppTestSupport.settle();
		String mine = KupaiSupport.get("act=mycoolpy&page=1&pagesize=10&uid=" + uid);
		assertTrue(mine, mine.contains("海边日落") && mine.contains("/attachment/"));
		// The greedy dot-all regex keeps the last tid in the reply; with just the one new post in
		// the user's list, that is the new post's id.
		String tid = mine.replaceAll("(?s).*\"tid\":\"(\\d+)\".*", "$1");
		assertTrue(KupaiSupport.get("act=info&pagesize=10&tid=" + tid).contains("青岛市市南区海滨路1号"));
		assertTrue(KupaiSupport.get("act=tags&page=1&pagesize=10&tagid=2").contains("海边日落"));

		// the user's page lists the new photo post
		Activity fans = Robolectric.buildActivity(FansInfoActivity.class,
				new Intent(main, FansInfoActivity.class).putExtra("uid", uid)).setup().get();
		AppTestSupport.settle();
		fans.findViewById(R.id.person_tab_kupai).performClick();
		AppTestSupport.settle();
		String shown = KupaiSupport.rows(fans.getWindow().getDecorView(), R.id.select_content);
		assertTrue(shown, shown.contains("海边日落"));

		// in the featured list: the own post (left) is refused, the other one (right) is praised
		Activity home = Robolectric.buildActivity(KupaiActivity.class, new Intent()).setup().get();
		AppTestSupport.settle();
		View row = KupaiTabsTest.row((ListView) home.findViewById(R.id.select_content), 0);
		// Row 0 pairs the user's own post on the left with post 202 on the right, as the checks
		// expect: the left praise is refused by toast, the right one brings 202's recommend_add to
		// 1.
		row.findViewById(R.id.item_left).findViewById(R.id.tv_layout).performClick();
		assertEquals(home.getString(R.string.coolyou_kupai_no_praise), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.item_right).findViewById(R.id.tv_layout).performClick();
		AppTestSupport.settle();
		assertTrue(KupaiSupport.get("act=info&pagesize=10&tid=202").contains("\"recommend_add\":\"1\""));

		// on the detail screen: praising one's own post is refused and not stored
		Intent detail = new Intent(main, KupaiContentActivity.class).putExtra("kupai_post_id", tid)
				.putExtra("kupai_position", 0).putExtra("kupai_userName", "").putExtra("IsMain", "0");
		Activity own = Robolectric.buildActivity(KupaiContentActivity.class, detail).setup().get();
		AppTestSupport.settle();
		own.findViewById(R.id.excellent_layout).performClick();
		AppTestSupport.settle();
		assertEquals(own.getString(R.string.coolyou_kupai_no_praise), ShadowToast.getTextOfLatestToast());
		// Checks only that the count is not 1, which tells a refused praise apart from a single
		// stored one on the new post.
		assertFalse(KupaiSupport.get("act=info&pagesize=10&tid=" + tid).contains("\"recommend_add\":\"1\""));
	}
}
