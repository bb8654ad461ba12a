/*
 * Tests the city picker: LocationListActivity's hot grid, its letter-sorted list with the side
 * bar, and the ranking screen reached from its title icon. Each path ends with the chosen city's
 * name shown on the main screen's city tab. CitySupport opens the tab and the list, and backTo
 * returns through the screens in order.
 */
package com.dalrira.bbs.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocalRankActivity;
import com.dalrira.bbs.activity.LocationListActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.adapter.SortAdapter;
import com.dalrira.bbs.entity.LocationCityInfo;
import com.dalrira.bbs.views.SideBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing another city from the hot and A-Z lists or the ranking opens that city's home. */
@RunWith(RobolectricTestRunner.class)
public class LocationListTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void cityFromSortedListOpensItsHome() {
		MainActivity main = CitySupport.openCityTab();
		LocationListActivity list = CitySupport.openCityList(main);
		GridView hot = (GridView) list.findViewById(R.id.hot_list);
		// The server's city set gives four hot cities.
		assertEquals(4, hot.getAdapter().getCount());
		SortAdapter cities = CitySupport.cities(list);
		// Joining each row's sort letter in adapter order shows the list sorted by letter: B, then
		// G, then two cities under S.
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < cities.getCount(); i++) {
			order.append(((LocationCityInfo) cities.getItem(i)).getSortLetters());
		}
		assertEquals("BGSS", order.toString());

		SideBar bar = (SideBar) list.findViewById(R.id.sidebar);
		// A touch five sixths of the way down the bar; a 300-pixel bar gives y 250. The test
		// expects the bar to resolve this to G, show G in the dialog view and select list position
		// 2.
		float y = bar.getHeight() * 2.5f / 3;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 1, y, 0));
		assertEquals("G", ((TextView) list.findViewById(R.id.dialog)).getText().toString());
		assertEquals(2, ((ListView) list.findViewById(R.id.location_list)).getSelectedItemPosition());

		CitySupport.choose(main, list, "广州");
		assertEquals("广州", ((TextView) main.findViewById(R.id.title_local)).getText().toString());
		assertEquals("广州", ((TextView) main.findViewById(R.id.local_name)).getText().toString());
	}

	@Test
	public void rankedCityByMonthOpensItsHome() {
		MainActivity main = CitySupport.openCityTab();
		LocationListActivity list = CitySupport.openCityList(main);
		// The title icon opens the ranking screen; its second tab moves the pager to page 1.
		list.findViewById(R.id.right_title_icon).performClick();
		LocalRankActivity rank = AppTestSupport.next(list);
		rank.findViewById(R.id.rank_tab2).performClick();
		AppTestSupport.settle();
		ViewPager pager = (ViewPager) rank.findViewById(R.id.rank_pager);
		assertEquals(1, pager.getCurrentItem());
		// instantiateItem gives the fragment for page 1, whose rank_list is read; getView builds
		// row 0 without a layout pass.
		Fragment month = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		ListView rows = (ListView) month.getView().findViewById(R.id.rank_list);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("深圳", ((TextView) first.findViewById(R.id.local_rank_name)).getText().toString());
		first.performClick();
		// Back from the ranking screen, then from the city list, to the main screen, where the
		// clicked city is shown.
		CitySupport.backTo(list, rank);
		CitySupport.backTo(main, list);
		assertEquals("深圳", ((TextView) main.findViewById(R.id.local_name)).getText().toString());
	}
}
