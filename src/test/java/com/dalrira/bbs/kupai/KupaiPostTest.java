/*
 * Drives KupaiContentActivity, the photo post detail screen, against the server through
 * KupaiSupport, which logs in, opens a post by tid and author and reads the post's info back as
 * text. The first test runs reply, praise, follow, letter, report, image save, a kept draft, a
 * floor reply and the too-fast refusal as one sequence on post 201, so each step depends on the
 * state the earlier ones left. The second publishes its own post with two images and 25 replies,
 * pages through the floors, zooms and swipes in the full-screen viewer, and deletes the post in
 * finally.
 */
package com.dalrira.bbs.kupai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.KupaiContentActivity;
import com.dalrira.bbs.activity.KupaiImageBroserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** A photo post's detail screen, its praise, replies, letter, report and image viewer. */
@RunWith(RobolectricTestRunner.class)
public class KupaiPostTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void detailRepliesKeepsDraftAndOpensLetterReportAndViewer() throws Exception {
		KupaiSupport.login();
		ActivityController<KupaiContentActivity> c = KupaiSupport.open("201", "摄影爱好者");
		KupaiContentActivity detail = c.get();
		String shown = AppTestSupport.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("城市夜景") && shown.contains("摄影爱好者"));

		// reply to the post
		detail.findViewById(R.id.reply_layout).performClick();
		EditText edit = (EditText) detail.findViewById(R.id.post_replay_edittext);
		edit.setText("夜景拍得真好");
		detail.findViewById(R.id.post_replay_button).performClick();
		AppTestSupport.settle();
		// The check reads the server's post info rather than the screen, so it shows the reply was
		// stored.
		assertTrue(KupaiSupport.get("act=info&pagesize=50&tid=201").contains("夜景拍得真好"));

		// praise
		detail.findViewById(R.id.excellent_layout).performClick();
		AppTestSupport.settle();
		// Praise raises recommend_add to 2 on the server, and the on-screen counter must show the
		// same number.
		assertTrue(KupaiSupport.get("act=info&pagesize=50&tid=201").contains("\"recommend_add\":\"2\""));
		assertEquals("2", ((TextView) detail.findViewById(R.id.excellent_num_text)).getText().toString());

		// follow the author: once the stand-in says it is done, the button stays followed
		TextView follow = (TextView) detail.findViewById(R.id.kupai_guanzhu);
		follow.performClick();
		AppTestSupport.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(detail.getString(R.string.coolyou_guanzhu_has), follow.getText().toString());

		// letter to the author, report, image viewer
		detail.findViewById(R.id.send_letter).performClick();
		Intent letter = shadowOf(detail).getNextStartedActivity();
		// The letter screen is addressed to the post author's uid, 3 for post 201.
		assertEquals("3", letter.getStringExtra("CommUserID"));
		detail.findViewById(R.id.report_layout).performClick();
		assertEquals("201", shadowOf(detail).getNextStartedActivity().getStringExtra("kupai_post_id"));

		// the post's image opens the full-screen viewer, which saves it to storage
		android.view.ViewGroup images = (android.view.ViewGroup) detail.findViewById(R.id.image_layout);
		images.getChildAt(0).performClick();
		Activity viewer = AppTestSupport.next(detail);
		assertEquals(KupaiImageBroserActivity.class, viewer.getClass());
		// The storage root is created first so the viewer's save has somewhere to write; exactly
		// one non-empty file is then expected in the folder listed below.
		android.os.Environment.getExternalStorageDirectory().mkdirs();
		viewer.findViewById(R.id.save_image).performClick();
		AppTestSupport.settle();
		java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "qiku_bbs").listFiles();
		assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);

		// a typed reply that is not sent stays as the draft for this post
		detail.findViewById(R.id.reply_layout).performClick();
		edit.setText("草稿内容");
		// Going back with text still in the box keeps it; a new detail screen for the same tid
		// must bring it back.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		KupaiContentActivity again = KupaiSupport.open("201", "摄影爱好者").get();
		again.findViewById(R.id.reply_layout).performClick();
		assertEquals("草稿内容", ((EditText) again.findViewById(R.id.post_replay_edittext)).getText().toString());

		// reply to a floor: the new floor quotes it; a second reply at once is refused as too fast
		android.widget.ListView floors = (android.widget.ListView) again.findViewById(R.id.post_content_list);
		KupaiTabsTest.row(floors, 0).findViewById(R.id.replay_button).performClick();
		AppTestSupport.settle();
		EditText edit2 = (EditText) again.findViewById(R.id.post_replay_edittext);
		edit2.setText("同意楼上");
		again.findViewById(R.id.post_replay_button).performClick();
		AppTestSupport.settle();
		String held = KupaiSupport.get("act=info&pagesize=50&tid=201");
		// A non-empty baseinfo in the stored data is what this check takes as the quote of the
		// floor.
		assertTrue(held, held.contains("同意楼上") && held.matches("(?s).*\"baseinfo\":\"[^\"]+\".*"));
		edit2.setText("再说一句");
		// Sent straight after the floor reply, this one must be refused with the reply-limit toast
		// and never stored.
		again.findViewById(R.id.post_replay_button).performClick();
		AppTestSupport.settle();
		assertEquals(again.getString(R.string.coolyou_replay_limit), ShadowToast.getTextOfLatestToast());
		assertFalse(KupaiSupport.get("act=info&pagesize=50&tid=201").contains("再说一句"));
	}

	/** Paging between floor pages (next, last and first by long press, back), then swiping and zooming the post's images. */
	@Test
	public void floorPagesAndViewerSwipeZoom() throws Exception {
		KupaiSupport.login();
		String images = "[{\"url\":\"http://forum.example/static/gen/one-640x480-336699.png\",\"width\":640,\"height\":480},"
				+ "{\"url\":\"http://forum.example/static/gen/two-640x480-993366.png\",\"width\":640,\"height\":480}]";
		String published = KupaiSupport.post("act", "publish", "publishinfo",
				"{\"tagid\":\"1\",\"description\":\"两张图\",\"images\":" + images + "}");
		// Pulls the new tid out of the publish reply with a regex; every later request and the
		// finally clause use it.
		String tid = published.replaceAll("(?s).*\"tid\":\"(\\d+)\".*", "$1");
		try {
			// With these 25 replies the floors span three pages, so the bar reads "1/3" on
			// opening.
			for (int i = 1; i <= 25; i++) {
				KupaiSupport.post("act", "reply", "replyinfo", "{\"tid\":" + tid + ",\"text\":\"楼层" + (100 + i) + "\"}");
			}
			KupaiContentActivity detail = KupaiSupport.open(tid, "").get();
			TextView pageInfo = (TextView) detail.findViewById(R.id.pageinfo);
			assertEquals("1/3", pageInfo.getText().toString());

			detail.findViewById(R.id.next_page).performClick();
			AppTestSupport.settle();
			String floors = KupaiSupport.rows(detail.getWindow().getDecorView(), R.id.post_content_list);
			assertTrue(floors, floors.contains("楼层101") && floors.contains("楼层120") && !floors.contains("楼层121"));

			// A long press on next jumps straight to the last page, "3/3".
			detail.findViewById(R.id.next_page).performLongClick();
			AppTestSupport.settle();
			floors = KupaiSupport.rows(detail.getWindow().getDecorView(), R.id.post_content_list);
			assertTrue(floors, floors.contains("楼层125") && !floors.contains("楼层120"));
			assertEquals("3/3", pageInfo.getText().toString());

			detail.findViewById(R.id.back_page).performClick();
			AppTestSupport.settle();
			floors = KupaiSupport.rows(detail.getWindow().getDecorView(), R.id.post_content_list);
			assertTrue(floors, floors.contains("楼层111") && floors.contains("楼层125") && !floors.contains("楼层110"));

			// a long press goes back to the first page, which has the post's images
			detail.findViewById(R.id.back_page).performLongClick();
			AppTestSupport.settle();
			assertEquals("1/3", pageInfo.getText().toString());

			// a page number too long for the jump bar is refused
			((EditText) detail.findViewById(R.id.page_input)).setText("12345678901");
			detail.findViewById(R.id.page_jump_button).performClick();
			assertEquals(detail.getString(R.string.coolyou_input_valid_num), ShadowToast.getTextOfLatestToast());

			// the viewer: a double tap zooms in and back out, a swipe to the left shows the second image
			android.view.ViewGroup shown = (android.view.ViewGroup) detail.findViewById(R.id.image_layout);
			shown.getChildAt(0).performClick();
			Activity viewer = AppTestSupport.next(detail);
			TextView point = (TextView) viewer.findViewById(R.id.pager_point);
			assertEquals("1/2", point.getText().toString());
			View pager = viewer.findViewById(R.id.pager);
			// getCurrentImageView is private, so reflection is used to reach the image whose zoom
			// scale is read.
			java.lang.reflect.Method current = viewer.getClass().getDeclaredMethod("getCurrentImageView");
			current.setAccessible(true);
			com.dalrira.bbs.views.ImageViewTouch image = (com.dalrira.bbs.views.ImageViewTouch) current.invoke(viewer);
			int w = pager.getWidth();
			doubleTap(pager, w / 2f);
			// The first double tap must take the scale above 2, and the second must bring it back
			// to 1 within 0.01.
			assertTrue("zoomed in: " + image.getScale(), image.getScale() > 2f);
			doubleTap(pager, w / 2f);
			assertEquals(1f, image.getScale(), 0.01f);

			// One gesture sharing down time t: down at 80% of the width, five moves of 12% each to
			// 20% (0.8 - 0.12 * 5), then up at 60 ms, a fast leftward swipe that must move to the
			// second image.
			long t = android.os.SystemClock.uptimeMillis();
			touch(pager, t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.8f);
			for (int i = 1; i <= 5; i++) {
				touch(pager, t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, w * (0.8f - 0.12f * i));
			}
			touch(pager, t, t + 60, android.view.MotionEvent.ACTION_UP, w * 0.2f);
			AppTestSupport.advance(1);
			assertEquals("2/2", point.getText().toString());
		} finally {
			// Deleted even when an assertion fails, so the extra post is not left on the server.
			KupaiSupport.post("act", "delete", "tid", tid);
		}
	}

	/**
	 * Two down/up pairs 150 ms apart, each press 50 ms long, all at the same x and at mid height,
	 * which the zoom view is expected to take as a double tap.
	 */
	static void doubleTap(View v, float x) {
		long t = android.os.SystemClock.uptimeMillis();
		touch(v, t, t, android.view.MotionEvent.ACTION_DOWN, x);
		touch(v, t, t + 50, android.view.MotionEvent.ACTION_UP, x);
		touch(v, t + 150, t + 150, android.view.MotionEvent.ACTION_DOWN, x);
		touch(v, t + 150, t + 200, android.view.MotionEvent.ACTION_UP, x);
		AppTestSupport.advance(1);
	}

	/** One touch event at mid height, as the finger gives it. */
	static void touch(View v, long down, long at, int action, float x) {
		// y is always half the view's height; down is the gesture's start time and at is this
		// event's own time.
		android.view.MotionEvent e = android.view.MotionEvent.obtain(down, at, action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
