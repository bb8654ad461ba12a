/*
 * Opens SubBlockActivity with the same extras the sections tab sends, then checks the title, the
 * pinned thread at the top, the category filter and the sort popup. open, subjects and pick are
 * also used by QuickReplyTest to build and read this screen.
 */
package com.dalrira.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.SubBlockInfo;
import com.dalrira.bbs.views.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A block's threads in SubBlockActivity, opened as the sections tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class SubBlockTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Types come as flat pairs of type id then name. For example, "21","公告","22","活动" gives two
	 * categories. An odd count throws ArrayIndexOutOfBoundsException when the last name is read.
	 */
	static SubBlockActivity open(String fid, String name, String... types) {
		BlockInfo b = new BlockInfo();
		b.fid = fid;
		b.name = name;
		b.types = new ArrayList<BlockInfo.SubListInfo>();
		for (int i = 0; i < types.length; i += 2) {
			BlockInfo.SubListInfo t = new BlockInfo.SubListInfo();
			t.typeid = types[i];
			t.name = types[i + 1];
			b.types.add(t);
		}
		ArrayList<BlockInfo> list = new ArrayList<BlockInfo>();
		list.add(b);
		Bundle extras = new Bundle();
		// The activity takes a list of blocks and a position into it, so a one-element list at
		// position 0 selects the block built here.
		extras.putSerializable("mBlockListData", list);
		extras.putInt("blockPos", 0);
		Intent i = new Intent(AppTestSupport.context(), SubBlockActivity.class).putExtras(extras);
		SubBlockActivity a = Robolectric.buildActivity(SubBlockActivity.class, i).setup().get();
		// Settling lets the first page of threads load before the caller reads the list.
		AppTestSupport.settle();
		return a;
	}

	static ArrayList<String> subjects(SubBlockActivity a) {
		ListView list = (ListView) a.findViewById(R.id.subblock_content);
		ListAdapter ad = list.getAdapter();
		ArrayList<String> out = new ArrayList<String>();
		// The header-wrapped adapter is read directly here. Items at header and footer positions
		// fail the instanceof check and are skipped.
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			if (o instanceof SubBlockInfo) {
				out.add(((SubBlockInfo) o).subject);
			}
		}
		return out;
	}

	/** Picks an entry of the category (left) or sort (right) popup as the user taps it. */
	static void pick(SubBlockActivity a, int selector, int position) {
		a.findViewById(selector).performClick();
		// The popup is taken as the latest one the application shadow recorded, so this must run
		// right after the click that shows it.
		PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) pop.getContentView().findViewById(R.id.pop_list);
		// The row view built by the adapter is clicked directly, so the choice goes through the
		// row's own click handler.
		items.getAdapter().getView(position, null, items).performClick();
		AppTestSupport.settle();
	}

	@Test
	public void blockShowsPinnedThreadsCategoriesAndSorts() {
		SubBlockActivity a = open("2", "新闻公告", "21", "公告", "22", "活动");
		assertEquals("新闻公告", ((TextView) a.findViewById(R.id.index_title)).getText().toString());
		ArrayList<String> shown = subjects(a);
		assertEquals("欢迎来到社区：新手必读", shown.get(0));

		// Position 2 is 活动 here, and 公告 sits at 1. 活动 has no threads, so the empty-data toast is
		// expected.
		pick(a, R.id.postlist_category, 2);
		assertEquals("活动", ((TextView) a.findViewById(R.id.category_name)).getText().toString());
		assertEquals(a.getString(R.string.coolyou_block_data_null), ShadowToast.getTextOfLatestToast());

		pick(a, R.id.postlist_category, 1);
		// Under 公告 exactly one thread remains.
		assertEquals(1, subjects(a).size());
		pick(a, R.id.post_sort, 3);
		// The sort label is the coolyou_sort_mode format filled with entry 3 of the sort menu
		// array, the same index picked just above.
		assertEquals(a.getString(R.string.coolyou_sort_mode, a.getResources().getStringArray(R.array.coolyou_blocksortmenu)[3]),
				((TextView) a.findViewById(R.id.sort_name)).getText().toString());
		assertEquals("欢迎来到社区：新手必读", subjects(a).get(0));
	}
}
