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


/** K2, K3, K4: a photo post's detail screen, its praise, replies, letter, report and image viewer. */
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
		assertTrue(KupaiSupport.get("act=info&pagesize=50&tid=201").contains("夜景拍得真好"));

		// praise
		detail.findViewById(R.id.excellent_layout).performClick();
		AppTestSupport.settle();
		assertTrue(KupaiSupport.get("act=info&pagesize=50&tid=201").contains("\"recommend_add\":\"2\""));
		assertEquals("2", ((TextView) detail.findViewById(R.id.excellent_num_text)).getText().toString());

		// letter to the author, report, image viewer
		detail.findViewById(R.id.send_letter).performClick();
		Intent letter = shadowOf(detail).getNextStartedActivity();
		assertEquals("3", letter.getStringExtra("CommUserID"));
		detail.findViewById(R.id.report_layout).performClick();
		assertEquals("201", shadowOf(detail).getNextStartedActivity().getStringExtra("kupai_post_id"));

		// the post's image opens the full-screen viewer, which saves it to storage
		android.view.ViewGroup images = (android.view.ViewGroup) detail.findViewById(R.id.image_layout);
		images.getChildAt(0).performClick();
		Activity viewer = AppTestSupport.next(detail);
		assertEquals(KupaiImageBroserActivity.class, viewer.getClass());
		android.os.Environment.getExternalStorageDirectory().mkdirs();
		viewer.findViewById(R.id.save_image).performClick();
		AppTestSupport.settle();
		java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "qiku_bbs").listFiles();
		assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);

		// a typed reply that is not sent stays as the draft for this post
		detail.findViewById(R.id.reply_layout).performClick();
		edit.setText("草稿内容");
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
		assertTrue(held, held.contains("同意楼上") && held.matches("(?s).*\"baseinfo\":\"[^\"]+\".*"));
		edit2.setText("再说一句");
		again.findViewById(R.id.post_replay_button).performClick();
		AppTestSupport.settle();
		assertEquals(again.getString(R.string.coolyou_replay_limit), ShadowToast.getTextOfLatestToast());
		assertFalse(KupaiSupport.get("act=info&pagesize=50&tid=201").contains("再说一句"));
	}
}
