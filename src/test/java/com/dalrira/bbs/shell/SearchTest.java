/*
 * Drives SearchActivity in Robolectric. A hot word in the grid runs a search, and the result list
 * then replaces the hot words. A result opens its thread, and the word stays in the history of a
 * new instance. Other cases cover the empty field, a query without hits and a hidden entry text.
 * clickText finds and clicks TextViews by their text.
 */
package com.dalrira.bbs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.PullTestActivity;
import com.dalrira.bbs.activity.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search from the top bar — hot words, results, history, a result opens the thread. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void hotWordSearchOpensThreadAndIsKeptInHistory() {
		MainActivity main = AppTestSupport.launchMain();
		main.findViewById(R.id.menu_search_layout).performClick();
		SearchActivity search = AppTestSupport.next(main);
		View hot = search.findViewById(R.id.search_grid_hot);
		assertTrue(AppTestSupport.texts(hot), AppTestSupport.texts(hot).contains("省电"));

		clickText(hot, "省电");
		AppTestSupport.settle();
		ListView list = (ListView) search.findViewById(R.id.content);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_hot_layout).getVisibility());
		// populateItems makes the ListView create its rows so their texts can be read.
		shadowOf(list).populateItems();
		assertTrue(AppTestSupport.texts(list), AppTestSupport.texts(list).contains("省电小技巧合集"));

		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(PostFinalActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("urladdress"), open.getStringExtra("urladdress").contains("tid="));

		search.onBackPressed();
		assertTrue(AppTestSupport.texts(search.findViewById(R.id.lin_search_history)).contains("省电"));
		search.finish();
		// A fresh instance still lists the word exactly once, so the history outlives the activity
		// and the search was stored only once.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("省电\n", AppTestSupport.texts(again.findViewById(R.id.lin_search_history)));
	}

	@Test
	public void emptyFieldNoHitsAndHiddenEntry() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.search_layout).performClick();
		// An empty field only shows a toast, with no request.
		assertEquals(search.getString(R.string.coolyou_search_fail_null), ShadowToast.getTextOfLatestToast());

		EditText field = (EditText) search.findViewById(R.id.search_text);
		field.setText("没有这样的帖子");
		search.findViewById(R.id.search_layout).performClick();
		AppTestSupport.settle();
		assertEquals(search.getString(R.string.coolyou_search_fail_more), ShadowToast.getTextOfLatestToast());
		// With no hits the hot words stay visible, yet the query is still added to history.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_hot_layout).getVisibility());
		assertTrue(AppTestSupport.texts(search.findViewById(R.id.lin_search_history)).contains("没有这样的帖子"));

		// Only the text is set, with no search tap, and the next activity opens, so this entry
		// reacts to the text change itself.
		field.setText("#coolyou#");
		assertEquals(PullTestActivity.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Walks the tree depth first. A matching TextView returns, but the loop over a group goes on,
	 * so every TextView with exactly this text gets clicked.
	 */
	static void clickText(View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				clickText(((android.view.ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
