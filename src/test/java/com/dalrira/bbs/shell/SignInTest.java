/*
 * Exercises the daily sign-in against the test forum: the sign-in entry in the "+" popup, the
 * personal-centre row, and the server's refusal of a second sign-in on the same day. The server's
 * data lasts for the whole run, so before each test every user's last sign-in day is cleared, and
 * each test starts with nobody signed in today. Results are read from the popup label, the
 * "myinfo" preferences, the ranking and explanation screens, toasts and the success dialog.
 */
package com.dalrira.bbs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.SignExplainActivity;
import com.dalrira.bbs.activity.SignRankActivity;
import com.dalrira.bbs.util.Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily sign-in from the "+" popup and the personal centre, the ranking and its explanation. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Without this reset, a sign-in made by an earlier test would make the next test's sign-in be
	 * refused as a repeat.
	 */
	@Before
	public void newDay() throws Exception {
		ShellSupport.forgetSignIns();
	}

	/** Not logged in, "+" → sign in asks for a login, then signs; the ranking lists the user. */
	@Test
	public void plusPopupSignsAfterLoginThenOpensRanking() {
		MainActivity main = AppTestSupport.launchMain();
		View popup = openPlus(main);
		assertEquals("签到", ((TextView) popup.findViewById(R.id.add_sign_text)).getText().toString());
		// Tapping sign-in while logged out starts a login instead. confirmLogin answers the
		// account dialog, and after it the sign-in goes through and its message is saved under
		// "signMessage".
		popup.findViewById(R.id.add_sign_in).performClick();
		ShellSupport.confirmLogin(main);
		assertTrue(Util.isLogin(main));
		String message = main.getSharedPreferences("myinfo", 0).getString("signMessage", "");
		assertTrue(message, message.startsWith("签到成功"));

		// After a successful sign-in the popup label changes, and the same entry now opens the
		// ranking instead of signing in again.
		popup = openPlus(main);
		assertEquals("已签到", ((TextView) popup.findViewById(R.id.add_sign_text)).getText().toString());
		popup.findViewById(R.id.add_sign_in).performClick();
		SignRankActivity rank = AppTestSupport.next(main);
		String shown = AppTestSupport.texts(rank.getWindow().getDecorView());
		String name = main.getSharedPreferences("myinfo", 0).getString("username", "?");
		// Sign-ins were cleared before the test and this user is the only one who signed in since,
		// so the user must rank first and the stored message must appear on the ranking screen.
		assertTrue(shown, shown.contains("您是第1名"));
		assertTrue(shown, shown.contains(message));
		ListView list = (ListView) rank.findViewById(R.id.sign_rank_list);
		assertTrue(AppTestSupport.texts(list).contains(name));

		// The title icon on the ranking screen opens the explanation screen.
		rank.findViewById(R.id.mid_title_icon_layout).performClick();
		SignExplainActivity explain = AppTestSupport.next(rank);
		assertTrue(AppTestSupport.texts(explain.getWindow().getDecorView()).contains("每天可以签到一次"));
	}

	/** The personal centre's row signs in and then shows the consecutive days, with the success dialog. */
	@Test
	public void personalCentreSignsIn() {
		MainActivity main = AppTestSupport.launchMain();
		ShellSupport.login(main);
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
		AppTestSupport.settle();
		// shown passes over hidden copies of the row, so the click lands on the one the user sees;
		// a plain findViewById could return a hidden copy.
		View row = ShellSupport.shown(main.getWindow().getDecorView(), R.id.mysigneLayout);
		assertNotNull(row);
		row.performClick();
		AppTestSupport.settle();
		TextView text = (TextView) ShellSupport.shown(main.getWindow().getDecorView(), R.id.sign_textview);
		// The first sign-in after the reset gives a streak of one day. The same text must appear
		// both in the visible row and in the success dialog.
		assertEquals("已连续签到1天", text.getText().toString());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertEquals("已连续签到1天", ((TextView) done.findViewById(R.id.sign_textview)).getText().toString());
	}

	/** Signed in elsewhere today: the server refuses a second sign-in and the popup shows its reason. */
	@Test
	public void secondSignInTheSameDayIsRefused() throws Exception {
		MainActivity main = AppTestSupport.launchMain();
		ShellSupport.login(main);
		// Marks today's sign-in directly in the server's data for the uid that the login saved in
		// "myinfo", as if the user had signed in on another phone.
		ShellSupport.signedToday(Integer.parseInt(main.getSharedPreferences("myinfo", 0).getString("uid", "0")));
		openPlus(main).findViewById(R.id.add_sign_in).performClick();
		AppTestSupport.settle();
		// The server's reason for the refusal is shown as a toast, and nothing is stored under
		// "signMessage".
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		assertEquals("", main.getSharedPreferences("myinfo", 0).getString("signMessage", ""));
	}

	/**
	 * Taps the "+" button and returns the content of the newest popup window, and fails if that
	 * popup is not showing. Callers look up the sign-in entry and its label in the returned view.
	 */
	static View openPlus(MainActivity main) {
		main.findViewById(R.id.add_button).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}
}
