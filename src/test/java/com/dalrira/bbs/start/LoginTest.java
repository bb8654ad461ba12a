/*
 * Tests logging in and out through MainActivity: from the name on the "me" tab, from a row that
 * needs a login, and logging out through the settings screen. Its static helpers,
 * answerLoginDialogs and login, are also used by other test classes to finish a login the app has
 * started. Success is judged by Util.isLogin, the "myinfo" and "mycookie" preferences, and the
 * name shown on the tab.
 */
package com.dalrira.bbs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.UserSetActivity;
import com.dalrira.bbs.util.Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging in from the "me" tab, a "needs login" entry, and logging out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** Answers the account choice (a stored system account) or the sign-in stand-in's confirm. */
	static void answerLoginDialogs() {
		// Answers at most two dialogs in turn. Each round prefers the system-account button and
		// falls back to the confirm button, and the loop stops early when no dialog is showing or
		// the dialog has neither button.
		for (int i = 0; i < 2; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) {
				return;
			}
			View choice = d.findViewById(R.id.login_dialog_system);
			if (choice == null) {
				choice = d.findViewById(R.id.dialog_confrim);
			}
			if (choice == null) {
				return;
			}
			choice.performClick();
			// Settling after each click lets the next dialog, if there is one, appear before the
			// next round.
			AppTestSupport.settle();
		}
	}

	/** Logs in from MainActivity's own entry, whether or not a system account is stored already. */
	static void login(MainActivity main) {
		// startLogin is called directly rather than through a view. The assertion fails the
		// calling test if the dialogs did not end in a login.
		main.startLogin();
		AppTestSupport.settle();
		answerLoginDialogs();
		assertTrue("logged in", Util.isLogin(main));
	}

	static MainActivity meTab() {
		MainActivity main = AppTestSupport.launchMain();
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
		AppTestSupport.settle();
		return main;
	}

	@Test
	public void meTabLoginShowsUserAndSettingsLogoutClearsIt() {
		MainActivity main = meTab();
		TextView name = (TextView) main.findViewById(R.id.person_name);
		assertEquals("点击登录", name.getText().toString());

		// While logged out, the name view shows the login prompt, and tapping it starts the login.
		name.performClick();
		AppTestSupport.settle();
		answerLoginDialogs();

		SharedPreferences myinfo = main.getSharedPreferences("myinfo", 0);
		String user = myinfo.getString("username", null);
		assertNotNull("myinfo written", user);
		assertEquals(user, name.getText().toString());
		// A login must save user info in "myinfo" and a session cookie in "mycookie". Logout must
		// then empty the cookie store and restore the prompt on the same name view.
		assertTrue("session cookie kept", main.getSharedPreferences("mycookie", 0).getAll().size() > 0);

		logout(main);
		assertTrue(main.getSharedPreferences("mycookie", 0).getAll().isEmpty());
		assertEquals("点击登录", name.getText().toString());
	}

	/** Logs out from the settings screen, as the user does. */
	public static void logout(MainActivity main) {
		main.findViewById(R.id.menu_set_layout).performClick();
		UserSetActivity set = AppTestSupport.next(main);
		set.findViewById(R.id.myaccount_logout).performClick();
		// Logout asks for confirmation first; the confirm button of the newest dialog is clicked
		// before settling.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.settle();
		assertFalse(Util.isLogin(main));
	}

	@Test
	public void needsLoginRowStartsLogin() {
		MainActivity main = meTab();
		// Tapping the collection row while logged out starts a login, and the tab then shows the
		// new user's name.
		main.findViewById(R.id.mycollectionLayout).performClick();
		AppTestSupport.settle();
		answerLoginDialogs();
		assertTrue(Util.isLogin(main));
		assertEquals(main.getSharedPreferences("myinfo", 0).getString("username", ""),
				((TextView) main.findViewById(R.id.person_name)).getText().toString());
		assertTrue("no screen opened before the login", shadowOf(main).getNextStartedActivity() == null);
	}
}
