/*
 * Drives AtFriendActivity against the test server. An empty confirm and an empty search each give
 * a toast, a search lists matching users, and picking one returns result code 20 with "@name "
 * before the screen finishes. The second test adds six accounts so that a search offers more rows
 * than the limit, then checks that only five names come back.
 */
package com.dalrira.bbs.forum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AtFriendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing friends to mention in AtFriendActivity, which hands back "@name ". */
@RunWith(RobolectricTestRunner.class)
public class AtFriendTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void searchesPicksAndReturnsTheName() throws Exception {
		Forum2Support.login(AppTestSupport.launchMain());
		AtFriendActivity at = Robolectric.buildActivity(AtFriendActivity.class).setup().get();
		AppTestSupport.settle();

		at.findViewById(R.id.right_title_icon).performClick();
		assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
		at.findViewById(R.id.search_button).performClick();
		assertEquals("请输入好友名称", ShadowToast.getTextOfLatestToast());

		((EditText) at.findViewById(R.id.search_text)).setText("老王");
		at.findViewById(R.id.search_button).performClick();
		AppTestSupport.settle();
		ListView list = (ListView) at.findViewById(R.id.mythread_list);
		assertTrue(AppTestSupport.texts(list), AppTestSupport.texts(list).contains("老王"));

		// The first real row sits right after the header views, so the header count is used as its
		// position.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		AppTestSupport.settle();
		// The bottom bar's text includes the count of chosen friends, which is 1 after one pick.
		assertTrue(AppTestSupport.texts(at.findViewById(R.id.friendbottomlayout)).contains("1"));
		at.findViewById(R.id.right_title_icon).performClick();
		assertEquals(20, shadowOf(at).getResultCode());
		assertEquals("@老王 ", shadowOf(at).getResultIntent().getStringExtra("name"));
		assertTrue(at.isFinishing());
	}

	@Test
	public void picksNoMoreThanFive() throws Exception {
		for (int i = 0; i < 6; i++) {
			// Six extra accounts make sure the search below has at least six rows to tap.
			Forum2Support.signIn("atfriend" + i);
		}
		Forum2Support.login(AppTestSupport.launchMain());
		AtFriendActivity at = Robolectric.buildActivity(AtFriendActivity.class).setup().get();
		AppTestSupport.settle();
		((EditText) at.findViewById(R.id.search_text)).setText("用户");
		at.findViewById(R.id.search_button).performClick();
		AppTestSupport.settle();
		ListView list = (ListView) at.findViewById(R.id.mythread_list);
		for (int i = 0; i < 6; i++) {
			list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).performClick();
			AppTestSupport.settle();
		}
		assertEquals("最多只能选择5位好友", ShadowToast.getTextOfLatestToast());
		at.findViewById(R.id.right_title_icon).performClick();
		String names = shadowOf(at).getResultIntent().getStringExtra("name");
		// "@a @b " splits into "", "a ", "b ", so the piece count minus one is the number of
		// names, as long as no name itself contains "@".
		assertEquals(names, 5, names.split("@").length - 1);
	}
}
