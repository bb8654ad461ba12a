package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.activity.MyLetterListActivity;
import com.dalrira.bbs.activity.MyNewsActivity;
import com.dalrira.bbs.activity.MyNewsListActivity;
import com.dalrira.bbs.activity.SystemNewsListActivity;
import com.dalrira.bbs.activity.SelectFriendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages hub (letters, system notices, edit mode) and the single-list screens; one letter conversation. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private static final String PM = "https://bbs.forum.example/apkapi/space_pm_apk.php?op=";

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void hubMarksReadAndDeletesLetters() throws Exception {
		String me = Me.login();
		new OtherUser(4).post(PM + "send", "touid", me, "msg", "周末一起拍照", "pmid", "4");
		// A follow from user 3 makes a system notice.
		new OtherUser(3).post("http://bbs.example/apkapi/home.php?mod=follow&op=add", "fuid", me);
		AppTestSupport.context().getSharedPreferences("myinfo", 0).edit().putBoolean("showSysInfoBadge", true).commit();

		ActivityController<MyNewsListActivity> c = Me.open(MyNewsListActivity.class, new Intent());
		MyNewsListActivity hub = c.get();
		ListView letters = (ListView) hub.findViewById(R.id.letter_list);
		View row = Me.row(letters, "老王");
		assertNotNull(AppTestSupport.texts(hub.getWindow().getDecorView()), row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.BadgeImg).getVisibility());
		assertTrue("system badge", hub.sysLetterBadge.isShown());

		// The system tab shows the notice and clears its badge.
		showTab(hub, R.id.news_sysletter_tv);
		assertFalse(hub.sysLetterBadge.isShown());
		assertFalse(hub.getSharedPreferences("myinfo", 0).getBoolean("showSysInfoBadge", true));
		assertTrue(AppTestSupport.texts(hub.getWindow().getDecorView()).contains("关注了你"));

		// Back on the letters: edit, select all, mark read; then edit, select all, delete.
		showTab(hub, R.id.news_letter_tv);
		hub.findViewById(R.id.content_edit).performClick();
		hub.findViewById(R.id.content_selectall).performClick();
		AppTestSupport.settle();
		hub.findViewById(R.id.unreadimage).performClick();
		AppTestSupport.settle();
		assertEquals(hub.getString(R.string.coolyou_lettertagunreadsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, Me.row(letters, "老王").findViewById(R.id.BadgeImg).getVisibility());

		hub.findViewById(R.id.content_edit).performClick();
		hub.findViewById(R.id.content_selectall).performClick();
		AppTestSupport.settle();
		hub.findViewById(R.id.deleteimage).performClick();
		AppTestSupport.settle();
		assertEquals(hub.getString(R.string.coolyou_letterdeletesuccess), ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();

		ListView again = (ListView) Me.open(MyNewsListActivity.class, new Intent()).get().findViewById(R.id.letter_list);
		assertNull(Me.row(again, "老王"));
	}

	@Test
	public void conversationPagesSendsAndDeletes() throws Exception {
		String me = Me.login();
		OtherUser lin = new OtherUser(2);
		lin.post("http://bbs.example/apkapi/home.php?mod=follow&op=add", "fuid", me);
		for (int i = 1; i <= 22; i++) {
			lin.post(PM + "send", "touid", me, "msg", "第" + i + "封", "pmid", "2");
		}
		// Started from the friend picker, as the "+" menu's letter entry does.
		SelectFriendActivity pick = Me.open(SelectFriendActivity.class, new Intent()).get();
		View friend = Me.row((ListView) pick.findViewById(R.id.mythread_list), "小林");
		assertNotNull(AppTestSupport.texts(pick.getWindow().getDecorView()), friend);
		// Tapping the title's text, like the rest of the bar, takes the list back to the top.
		ListView friends = (ListView) pick.findViewById(R.id.mythread_list);
		friends.setSelection(friends.getCount() - 1);
		pick.findViewById(R.id.titlebar_title).performClick();
		assertEquals(0, friends.getSelectedItemPosition());
		friend.performClick();
		Intent open = Me.started(pick);
		assertEquals(LetterContentActivity.class.getName(), open.getComponent().getClassName());
		LetterContentActivity talk = Robolectric.buildActivity(LetterContentActivity.class, open).setup().get();
		AppTestSupport.settle();
		ListView list = (ListView) talk.findViewById(R.id.interletter_list);
		String shown = AppTestSupport.texts(list);
		assertTrue(shown, Me.row(list, "第22封") != null && Me.row(list, "第12封") == null);

		// Reaching the top loads the older page, one page for a stop however often it stops there.
		list.setSelection(0);
		AppTestSupport.settle();
		AppTestSupport.scrollStopped(list);
		AppTestSupport.scrollStopped(list);
		AppTestSupport.settle();
		assertNotNull(Me.row(list, "第12封"));
		assertNull(Me.row(list, "第2封"));

		// A letter sent while the oldest page's load still waits its turn: the page loads and the letter goes once.
		list.setSelection(0);
		AppTestSupport.settle();
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		AppTestSupport.scrollStopped(list);
		((EditText) talk.findViewById(R.id.post_replay_edittext)).setText("收到，谢谢");
		talk.findViewById(R.id.post_replay_button).performClick();
		busy.countDown();
		AppTestSupport.settle();
		assertNotNull(Me.row(list, "第2封"));
		assertNotNull(Me.row(list, "收到，谢谢"));
		String sent = lin.post(PM + "showmsg", "touid", me);
		assertEquals(sent, 1, sent.split("收到，谢谢", -1).length - 1);

		// The forum failing the request: the send button comes back for another try.
		AppTestSupport.whileForumFails(() -> {
			((EditText) talk.findViewById(R.id.post_replay_edittext)).setText("再说一句");
			talk.findViewById(R.id.post_replay_button).performClick();
			AppTestSupport.settle();
		});
		assertEquals(talk.getString(R.string.coolyou_send_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(talk.findViewById(R.id.post_replay_button).isShown());
		// The conversation opened while the forum fails: Back reports no deletion.
		AppTestSupport.whileForumFails(() -> {
			LetterContentActivity failed = Robolectric.buildActivity(LetterContentActivity.class, open).setup().get();
			AppTestSupport.settle();
			failed.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
			assertNull(org.robolectric.Shadows.shadowOf(failed).getResultIntent());
		});

		// Menu: delete the conversation; Back then hands the deleted user to the list.
		talk.showPopupWindow();
		android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.delsession).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.settle();
		assertEquals(talk.getString(R.string.coolyou_letterdeletesuccess), ShadowToast.getTextOfLatestToast());
		talk.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("2", org.robolectric.Shadows.shadowOf(talk).getResultIntent().getStringExtra("deleteuserid"));
	}

	/** The letters and notices pages, built again after the phone turns: the edit action goes to the page shown. */
	@Test
	public void rebuiltPagesTakeTheEditAction() {
		Me.login();
		ActivityController<MyNewsActivity> news = Me.open(MyNewsActivity.class, new Intent());
		news.recreate();
		AppTestSupport.settle();
		news.get().findViewById(R.id.content_edit).performClick();
		assertTrue(news.get().findViewById(R.id.content_disedit).isShown());
	}

	@Test
	public void singleListScreensMarkLettersReadAndShowNotices() throws Exception {
		String me = Me.login();
		new OtherUser(4).post(PM + "send", "touid", me, "msg", "单独的私信", "pmid", "4");
		OtherUser lin = new OtherUser(2);
		lin.post("http://bbs.example/apkapi/home.php?mod=follow&op=add", "fuid", me);
		lin.post(PM + "send", "touid", me, "msg", "小林的私信", "pmid", "2");

		// Edit, select all, mark read: both letters lose their unread badge.
		MyLetterListActivity letters = Me.open(MyLetterListActivity.class, new Intent()).get();
		ListView list = (ListView) letters.findViewById(R.id.letter_list);
		assertEquals(View.VISIBLE, Me.row(list, "老王").findViewById(R.id.BadgeImg).getVisibility());
		letters.findViewById(R.id.content_edit).performClick();
		letters.findViewById(R.id.content_selectall).performClick();
		// Select-all takes in the rows as they are shown: lay out both.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		letters.findViewById(R.id.unreadimage).performClick();
		AppTestSupport.settle();
		assertEquals(letters.getString(R.string.coolyou_lettertagunreadsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, Me.row(list, "老王").findViewById(R.id.BadgeImg).getVisibility());
		assertEquals(View.INVISIBLE, Me.row(list, "小林").findViewById(R.id.BadgeImg).getVisibility());
		SystemNewsListActivity notices = Me.open(SystemNewsListActivity.class, new Intent()).get();
		assertNotNull(Me.row((ListView) notices.findViewById(R.id.sys_list), "关注了你"));
	}

	/** Taps a tab; the pager's scroll reaches the window's observers as a drawn frame passes it on. */
	private static void showTab(MyNewsListActivity hub, int tab) {
		hub.findViewById(tab).performClick();
		AppTestSupport.advance(1);
		try {
			java.lang.reflect.Method m = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
			m.setAccessible(true);
			m.invoke(hub.getWindow().getDecorView().getViewTreeObserver());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		AppTestSupport.settle();
	}
}
