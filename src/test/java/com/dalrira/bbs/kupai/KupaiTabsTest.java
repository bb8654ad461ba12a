/*
 * Exercises the photo-sharing home built against the test server: what its featured cover, hot-tag
 * grid and campaign list show, which screen each tap starts, and two offline cases where
 * connectivity is removed through the ConnectivityManager shadow. The static row helper is shared
 * with the other photo-sharing tests, which reach rows of the same feed list through it.
 */
package com.dalrira.bbs.kupai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.KuPaiHotTagActivity;
import com.dalrira.bbs.activity.KupaiActivity;
import com.dalrira.bbs.activity.KupaiActivityContentActivity;
import com.dalrira.bbs.activity.KupaiContentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The photo-sharing home with its featured, hot-tag and campaign tabs. */
@RunWith(RobolectricTestRunner.class)
public class KupaiTabsTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Asks the adapter for position plus the header count, so position 0 is the first data row
	 * even when the list carries header views such as the featured cover; with no convertView
	 * passed, each call builds a fresh view.
	 */
	static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(list.getHeaderViewsCount() + position, null, list);
	}

	@Test
	public void threeTabsOpenPostTagAndCampaign() {
		KupaiActivity home = Robolectric.buildActivity(KupaiActivity.class, new Intent()).setup().get();
		AppTestSupport.settle();
		View root = home.getWindow().getDecorView();
		String shown = AppTestSupport.texts(root);
		// featured cover (the most praised post's author), hot tags, campaigns
		assertTrue(shown, shown.matches("(?s).*(摄影爱好者|小林)\n粉丝.*"));
		assertTrue(shown, shown.contains("城市风光") && shown.contains("萌宠"));
		assertTrue(shown, shown.contains("用手机拍下最美夜景"));

		// featured feed: a row holds two posts, the left one opens its detail
		ListView feed = (ListView) root.findViewById(R.id.select_content);
		View first = row(feed, 0);
		assertTrue(AppTestSupport.texts(first).contains("家里的猫"));
		first.findViewById(R.id.item_left).performClick();
		AppTestSupport.settle();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(KupaiContentActivity.class.getName(), detail.getComponent().getClassName());

		// hot tags: a tag opens its waterfall with the tag's cover, count and posts
		GridView tags = (GridView) root.findViewById(R.id.gv_hot);
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		Activity tag = AppTestSupport.next(home);
		assertEquals(KuPaiHotTagActivity.class, tag.getClass());
		String tagShown = AppTestSupport.texts(tag.getWindow().getDecorView());
		assertTrue(tagShown, tagShown.contains("城市风光"));
		// Tag position 0 must be the tag with one participant, and the other author must not
		// appear in its waterfall.
		assertTrue(tagShown, tagShown.contains("1人参与") && tagShown.contains("摄影爱好者") && !tagShown.contains("小林"));

		// campaigns: the banner opens the campaign with its posts
		ListView campaigns = (ListView) root.findViewById(R.id.special_content);
		row(campaigns, 0).findViewById(R.id.iv_image).performClick();
		AppTestSupport.settle();
		Activity campaign = AppTestSupport.next(home);
		assertEquals(KupaiActivityContentActivity.class, campaign.getClass());
		String campaignShown = AppTestSupport.texts(campaign.getWindow().getDecorView());
		assertTrue(campaignShown, campaignShown.contains("城市夜景"));
	}

	/** A tag seen online is cached for itself: another tag opened offline does not show it. */
	@Test
	public void offlineTagShowsNoOtherTagsCache() throws Exception {
		KupaiActivity home = Robolectric.buildActivity(KupaiActivity.class, new Intent()).setup().get();
		AppTestSupport.settle();
		GridView tags = (GridView) home.findViewById(R.id.gv_hot);
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		// Both tag taps only record intents; neither hot-tag screen exists until built below, so
		// the second tag is never loaded while online.
		Intent seen = shadowOf(home).getNextStartedActivity();
		tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
		Intent other = shadowOf(home).getNextStartedActivity();
		ActivityController<KuPaiHotTagActivity> first = Robolectric.buildActivity(KuPaiHotTagActivity.class, seen).setup();
		AppTestSupport.settle();
		assertTrue(AppTestSupport.texts(first.get().getWindow().getDecorView()).contains("城市风光"));
		// The first tag screen is torn down and given half a second before the network is cut, so
		// whatever it keeps for its tag is in place when the second tag opens.
		first.pause().stop().destroy();
		Thread.sleep(500);
		// A null active network info makes the app see no connection, so the second tag screen can
		// show only what it finds locally.
		shadowOf((ConnectivityManager) AppTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity tag = Robolectric.buildActivity(KuPaiHotTagActivity.class, other).setup().get();
		AppTestSupport.settle();
		String shown = AppTestSupport.texts(tag.getWindow().getDecorView());
		assertTrue(shown, !shown.contains("城市风光"));
	}

	/** Opened offline with nothing cached, the featured tab has no cover yet: a tap on its avatar does nothing. */
	@Test
	public void coverAvatarTappedBeforeAnyCoverLoads() {
		shadowOf((ConnectivityManager) AppTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		KupaiActivity home = Robolectric.buildActivity(KupaiActivity.class, new Intent()).setup().get();
		AppTestSupport.settle();
		ListView feed = (ListView) home.findViewById(R.id.select_content);
		View avatar = null;
		// Walks the header views only and stops at the first one holding the avatar id; if none
		// holds it, the click below throws a NullPointerException and the test fails.
		for (int i = 0; avatar == null && i < feed.getHeaderViewsCount(); i++) {
			avatar = feed.getAdapter().getView(i, null, feed).findViewById(R.id.user_name_in_img);
		}
		avatar.performClick();
		AppTestSupport.settle();
		// A null next intent means the tap started no screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
