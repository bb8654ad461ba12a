/*
 * A Robolectric test of the main screen's second pager page, with the test server started once for
 * the class. It reads each block grid by building every adapter item view and joining its texts,
 * then taps blocks and checks which activity each tap starts. After logging in and switching on
 * edit mode, it checks that tapping a service block adds it to the followed grid without opening
 * anything, and that tapping it there removes it again.
 */
package com.dalrira.bbs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.activity.SubBlockBugActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sections tab's areas of blocks, opening a block, following one in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	static GridView area(MainActivity main, int layoutId) {
		return (GridView) main.findViewById(layoutId).findViewById(R.id.block_list);
	}

	static String names(GridView grid) {
		StringBuilder out = new StringBuilder();
		ListAdapter a = grid.getAdapter();
		// A grid with no adapter gives the empty string, just like one with no items, so the
		// empty-area checks hold in either case.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.append(AppTestSupport.texts(a.getView(i, null, grid)));
		}
		return out.toString();
	}

	/** Taps the block whose name is given, in the area shown by layoutId. */
	static void tap(MainActivity main, int layoutId, String name) {
		GridView grid = area(main, layoutId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View block = grid.getAdapter().getView(i, null, grid);
			if (AppTestSupport.texts(block).contains(name)) {
				// The click goes to the inner block_layout of a freshly built item view, and
				// settle() runs the posted work before anything is asserted.
				block.findViewById(R.id.block_layout).performClick();
				AppTestSupport.settle();
				return;
			}
		}
		// The failure message lists the names the grid does show, so a missing or renamed block is
		// visible at once.
		throw new AssertionError(name + " not in " + names(grid));
	}

	@Test
	public void areasFromServerOpenBlocksAndFollowInEditMode() {
		MainActivity main = AppTestSupport.launchMain();
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
		AppTestSupport.settle();
		assertEquals("新闻公告\n问题反馈\n", names(area(main, R.id.product_block_layout)));
		assertEquals("", names(area(main, R.id.my_block_layout)));

		tap(main, R.id.product_block_layout, "新闻公告");
		// Robolectric's getNextStartedActivity removes the intent it returns, so each check sees
		// only the start caused by the tap just before it.
		assertEquals(SubBlockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tap(main, R.id.product_block_layout, "问题反馈");
		assertEquals(SubBlockBugActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		LoginTest.login(main);
		main.findViewById(R.id.menu_edit_layout).performClick();
		tap(main, R.id.service_block_layout, "摄影天地");
		AppTestSupport.settle();
		assertTrue(names(area(main, R.id.my_block_layout)), names(area(main, R.id.my_block_layout)).contains("摄影天地"));
		// A null here means the edit-mode tap queued no activity start.
		assertTrue("no block opened in edit mode", shadowOf(main).getNextStartedActivity() == null);

		tap(main, R.id.my_block_layout, "摄影天地");
		AppTestSupport.settle();
		assertEquals("", names(area(main, R.id.my_block_layout)));
	}
}
