package com.dalrira.bbs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AppHomeActivity;
import com.dalrira.bbs.activity.BannerActivity;
import com.dalrira.bbs.activity.KupaiActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.SubBlockActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** S2 and S3: the home feed's hot threads and banner blocks, and recommending a thread from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The feed's rows as the list shows them: two headers (refresh, adverts and banners), then threads. */
	static View row(ListView feed, int thread) {
		return feed.getAdapter().getView(feed.getHeaderViewsCount() + thread, null, feed);
	}

	@Test
	public void feedShowsServerThreadsBannersRouteAndTapOpensReader() {
		MainActivity main = AppTestSupport.launchMain();
		ListView feed = (ListView) main.findViewById(R.id.hotpost_content);
		ListAdapter rows = feed.getAdapter();
		assertEquals(6, rows.getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount());
		String feedText = AppTestSupport.texts(row(feed, 0)) + AppTestSupport.texts(row(feed, 5));
		assertTrue(feedText, feedText.contains("系统更新说明") && feedText.contains("欢迎来到社区：新手必读"));

		row(feed, 5).performClick();
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(PostFinalActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("欢迎来到社区：新手必读", reader.getStringExtra("blockname"));

		ViewGroup banners = (ViewGroup) feed.getAdapter().getView(1, null, feed).findViewById(R.id.recommend_block_network);
		Class<?>[] targets = { SubBlockActivity.class, KupaiActivity.class, AppHomeActivity.class, BannerActivity.class };
		assertEquals(targets.length, banners.getChildCount());
		for (int i = 0; i < targets.length; i++) {
			banners.getChildAt(i).performClick();
			assertEquals(targets[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void recommendNeedsLoginThenAddsAndRemoves() {
		MainActivity main = AppTestSupport.launchMain();
		ListView feed = (ListView) main.findViewById(R.id.hotpost_content);
		View thread = row(feed, 1);
		thread.findViewById(R.id.postexellent_layout).performClick();
		assertEquals(main.getString(R.string.coolyou_reply_notlogin), ShadowToast.getTextOfLatestToast());

		LoginTest.login(main);
		thread = row(feed, 1);
		TextView count = (TextView) thread.findViewById(R.id.postexellent);
		int before = Integer.parseInt(count.getText().toString());
		thread.findViewById(R.id.postexellent_layout).performClick();
		AppTestSupport.settle();
		assertEquals(String.valueOf(before + 1), count.getText().toString());

		thread.findViewById(R.id.postexellent_layout).performClick();
		AppTestSupport.settle();
		assertEquals(String.valueOf(before), count.getText().toString());
	}
}
