package com.dalrira.bbs.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocationListActivity;
import com.dalrira.bbs.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The city tab locates the city, offers it and joins it after login, or takes an application to open it; without a location it says so. */
@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@After
	public void clear() {
		System.clearProperty("amap.location.city");
	}

	@Test
	public void locatedCityIsOfferedAndJoinedAfterLogin() {
		System.setProperty("amap.location.city", "上海市");
		MainActivity main = CitySupport.openCityTab();
		CitySupport.login(main);
		main.findViewById(R.id.kupai).performClick();
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.qiku_location_view).getVisibility());
		assertEquals("您是否在上海?", ((TextView) main.findViewById(R.id.location_tip)).getText().toString());
		main.findViewById(R.id.location_join).performClick();
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.local_home).getVisibility());
		assertEquals("上海", main.getSharedPreferences("myinfo", 0).getString("local", ""));
		assertEquals("上海", ((TextView) main.findViewById(R.id.local_name)).getText().toString());
		// The send button, straight after joining, posts to the joined city.
		main.findViewById(R.id.menu_sendpost_layout).performClick();
		assertEquals("502", shadowOf(main).getNextStartedActivity().getStringExtra("coolfans_block_id"));
	}

	@Test
	public void cityWithoutGroupIsAppliedFor() {
		AppTestSupport.startServer(); // the seed again: the account has joined no city, so the tab locates
		System.setProperty("amap.location.city", "杭州市");
		MainActivity main = CitySupport.openCityTab();
		View start = main.findViewById(R.id.location_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		CitySupport.login(main);
		start.performClick();
		AppTestSupport.settle();
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, start.getVisibility());
		// The application is for that city: located in another city without a group, the user is offered it there.
		System.setProperty("amap.location.city", "南京市");
		main.findViewById(R.id.home).performClick();
		main.findViewById(R.id.kupai).performClick();
		AppTestSupport.settle();
		assertEquals("南京市", ((TextView) main.findViewById(R.id.location_city)).getText().toString());
		assertEquals(View.VISIBLE, start.getVisibility());
	}

	@Test
	public void noLocationSaysSoAndCityCanStillBeChosen() {
		MainActivity main = CitySupport.openCityTab();
		TextView tip = (TextView) main.findViewById(R.id.location_tip);
		assertEquals("定位失败，点击重试", tip.getText().toString());
		main.findViewById(R.id.location_more).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LocationListActivity.class.getName(), next.getComponent().getClassName());
	}
}
