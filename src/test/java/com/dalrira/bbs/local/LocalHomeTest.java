/*
 * Reaches a city's home through CitySupport's tab, city list and city choice, then checks that the
 * thread list's first row opens the reader with tid 301, and that the city's activity list stays
 * empty until the switcher shows all activities.
 */
package com.dalrira.bbs.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A city's home shows its card and threads (tap opens the reader) and its activities, local or all. */
@RunWith(RobolectricTestRunner.class)
public class LocalHomeTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Unwraps a HeaderViewListAdapter so positions count data rows only; any other adapter, or
	 * null when the list has none, is returned as it is.
	 */
	static ListAdapter rows(View root, int listId) {
		ListAdapter adapter = ((ListView) root.findViewById(listId)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View row(View root, int listId, int position) {
		// Throws a NullPointerException when the list has no adapter yet, which is why the
		// empty-activities check goes through rows and guards null itself.
		return rows(root, listId).getView(position, null, (ListView) root.findViewById(listId));
	}

	@Test
	public void cityHomeShowsCardAndThreadsAndOpensReader() {
		MainActivity main = CitySupport.openCityHome("深圳");
		assertEquals("深圳", ((TextView) main.findViewById(R.id.local_name)).getText().toString());
		// The member count shown on the card, which the server's seed sets to 2 for this city.
		assertEquals("2", ((TextView) main.findViewById(R.id.local_my_people)).getText().toString());
		View first = row(main.findViewById(R.id.local_layout), R.id.local_post_list, 0);
		assertEquals("深圳周末去哪儿玩", ((TextView) first.findViewById(R.id.postsubject)).getText().toString());
		first.performClick();
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(PostFinalActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("301", reader.getStringExtra("tid"));
	}

	@Test
	public void activitiesSwitchFromLocalToAll() {
		MainActivity main = CitySupport.openCityHome("北京");
		main.findViewById(R.id.local_activity).performClick();
		AppTestSupport.settle();
		View page = main.findViewById(R.id.local_layout);
		ListAdapter local = rows(page, R.id.local_activity_list);
		// A list with no adapter counts as empty here, the same as an adapter with no rows.
		assertEquals(0, local == null ? 0 : local.getCount());
		main.findViewById(R.id.activities_switcher).performClick();
		AppTestSupport.settle();
		View first = row(page, R.id.local_activity_list, 0);
		assertEquals("周六爬山活动", ((TextView) first.findViewById(R.id.local_activity_subject)).getText().toString());
	}
}
