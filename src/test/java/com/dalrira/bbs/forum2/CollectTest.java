/*
 * Checks the favourites screen against a forum server started once for the class. A logged-in user
 * favourites two threads through PostCollectionQuest, and MyCollectActivity must then list both,
 * drop one in edit mode, and keep it dropped when opened afresh. A second test runs without a
 * login and expects the empty-state view, plus a toast when edit mode is asked for.
 */
package com.dalrira.bbs.forum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MyCollectActivity;
import com.dalrira.bbs.data.PostCollectionQuest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites listed by MyCollectActivity and removed in its edit mode. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static void favourite(Activity from, String tid) {
		// Posts the tid to the favorite endpoint; the Handler is bound to the main looper, so any
		// reply message is delivered on the thread Robolectric runs the test on.
		new PostCollectionQuest(from, new Handler(Looper.getMainLooper()), true)
				.sendPostData("http://forum.example/apkapi/favorite.php", "tid", tid, "0");
		// Settling after each request keeps the two favourites in order, and the list screen is
		// only built once both have been sent.
		AppTestSupport.settle();
	}

	@Test
	public void listsFavouritesAndRemovesOne() throws Exception {
		Activity host = AppTestSupport.launchMain();
		Forum2Support.login(host);
		favourite(host, "102");
		favourite(host, "103");

		// Built only after both favourites exist, so its first load must return threads 102 and
		// 103.
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		AppTestSupport.settle();
		ListView list = (ListView) collect.findViewById(R.id.mythread_list);
		String shown = AppTestSupport.texts(list);
		assertTrue(shown, shown.contains("省电小技巧合集") && shown.contains("新手机到手一周的使用感受"));

		// The right title icon switches the list into edit mode; in that mode the test expects a
		// row click to remove the entry rather than open it.
		collect.findViewById(R.id.title_bar).findViewById(R.id.right_title_icon).performClick();
		// Measure and layout give the ListView real children; before any layout pass getChildAt
		// has no rows to return.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		// Header views come first among the children, so this index skips them to reach the first
		// favourite row, whose title the next assertion expects gone.
		View first = list.getChildAt(list.getHeaderViewsCount());
		first.performClick();
		AppTestSupport.settle();

		shown = AppTestSupport.texts(list);
		assertTrue(shown, !shown.contains("省电小技巧合集") && shown.contains("新手机到手一周的使用感受"));
		// A fresh activity loads again from the server, so the removal must have been sent and not
		// only dropped from the adapter.
		MyCollectActivity again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		AppTestSupport.settle();
		shown = AppTestSupport.texts(again.findViewById(R.id.mythread_list));
		assertTrue(shown, !shown.contains("省电小技巧合集") && shown.contains("新手机到手一周的使用感受"));
	}

	@Test
	public void loggedOutShowsNoFavouritesAndNoEditMode() {
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.loading_dataprogress_nodata).getVisibility());
		assertTrue(AppTestSupport.texts(collect.getWindow().getDecorView()).contains("暂无收藏"));
		// Edit mode is refused when there is nothing to edit, and the refusal shows only as a
		// toast.
		collect.findViewById(R.id.right_title_icon).performClick();
		assertEquals("暂无收藏，无法编辑", ShadowToast.getTextOfLatestToast());
	}
}
