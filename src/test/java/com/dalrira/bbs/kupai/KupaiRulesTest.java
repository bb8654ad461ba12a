/*
 * Checks two guards of the photo-sharing screens against the test server started once per class: a
 * praise tap while signed out shows the not-logged-in toast and leaves the post's recommend_add
 * count unchanged, and a detail opened for a post id the server does not know finishes itself with
 * result code 104.
 */
package com.dalrira.bbs.kupai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.KupaiActivity;
import com.dalrira.bbs.activity.KupaiContentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the photo-sharing screens rest on: praise needs login, a deleted post closes its detail. */
@RunWith(RobolectricTestRunner.class)
public class KupaiRulesTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void praiseWithoutLoginIsRefusedAndNothingStored() throws Exception {
		// Cuts the recommend_add digits out of post 201's info reply with a dot-all regex, so the
		// check after the tap compares against whatever count the server holds rather than a fixed
		// number.
		String before = KupaiSupport.get("act=info&pagesize=10&tid=201").replaceAll("(?s).*\"recommend_add\":\"(\\d+)\".*", "$1");
		KupaiActivity home = Robolectric.buildActivity(KupaiActivity.class, new Intent()).setup().get();
		AppTestSupport.settle();
		View row = KupaiTabsTest.row((ListView) home.findViewById(R.id.select_content), 0);
		row.findViewById(R.id.item_right).findViewById(R.id.tv_layout).performClick();
		AppTestSupport.settle();
		assertEquals(home.getString(R.string.coolyou_reply_notlogin), ShadowToast.getTextOfLatestToast());
		assertTrue(KupaiSupport.get("act=info&pagesize=10&tid=201").contains("\"recommend_add\":\"" + before + "\""));
	}

	@Test
	public void deletedPostClosesItsDetailWithResult104() {
		KupaiContentActivity detail = KupaiSupport.open("99999", "无").get();
		assertTrue(detail.isFinishing());
		assertEquals(104, shadowOf(detail).getResultCode());
	}
}
