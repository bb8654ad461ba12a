/*
 * Robolectric tests of two personal-area screens against the server started once for the class.
 * The VIP test first fixes the phone's serial and device id, so VipVerifyActivity reads known
 * values. It then tries an empty IMEI, an unlisted one and finally the phone's own, and checks the
 * main screen's VIP mark after a pause and resume. The password tests go through changePassword,
 * which fills all three fields and confirms. The last test changes the password, logs out, signs
 * in with the new one and then changes it back.
 */
package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.ChangeKeyActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.VipVerifyActivity;
import com.dalrira.bbs.start.LoginTest;
import com.dalrira.bbs.util.Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The VIP device check (vip.php) and the change-password form (its checks, a new sign-in with the new password). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void vipCheckTakesOnlyAListedDevice() {
		// Build.SERIAL is a static final field, so it is set by reflection; the device id goes
		// through the TelephonyManager shadow.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN20150601");
		shadowOf((TelephonyManager) AppTestSupport.context().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("862012030001234");
		ActivityController<MainActivity> c = PersonCenterTest.launch();
		AppTestSupport.login(c.get());
		((ViewPager) c.get().findViewById(R.id.view_pager)).setCurrentItem(3);
		AppTestSupport.settle();
		View mark = c.get().findViewById(R.id.person_vip);
		assertEquals(View.GONE, mark.getVisibility());

		VipVerifyActivity vip = Me.open(VipVerifyActivity.class, new Intent()).get();
		EditText imei = (EditText) vip.findViewById(R.id.local_imei);
		// The IMEI the screen filled in by itself, kept so it can be typed back for the accepted
		// attempt.
		String own = imei.getText().toString();
		imei.setText("");
		vip.findViewById(R.id.verify_bn).performClick();
		// An empty IMEI is refused with some toast; its wording is not checked.
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

		// A device that is not on the forum's list is refused, and the screen stays.
		imei.setText("862012030009999");
		vip.findViewById(R.id.verify_bn).performClick();
		AppTestSupport.settle();
		assertEquals("认证失败，该设备不在认证名单中", ShadowToast.getTextOfLatestToast());
		assertFalse(vip.isFinishing());

		// The phone's own IMEI and SN, as the screen read them, are on it.
		imei.setText(own);
		vip.findViewById(R.id.verify_bn).performClick();
		AppTestSupport.settle();
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(vip.isFinishing());
		// Pausing and resuming the main screen makes it show the VIP mark after the accepted
		// check.
		c.pause().resume();
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, mark.getVisibility());
	}

	@Test
	public void changePasswordChecksItsFields() {
		ChangeKeyActivity form = Me.open(ChangeKeyActivity.class, new Intent()).get();
		((EditText) form.findViewById(R.id.changepwd_new)).setText("abc12345");
		((EditText) form.findViewById(R.id.changepwd_confirm)).setText("abc1234");
		// Mismatched new and confirm fields are refused first. Once they match, the empty
		// old-password field is refused, so the checks run in that order.
		form.findViewById(R.id.dialog_confrim).performClick();
		assertEquals(form.getString(R.string.coolyou_user_changepwd_diff), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.changepwd_confirm)).setText("abc12345");
		form.findViewById(R.id.dialog_confrim).performClick();
		assertEquals(form.getString(R.string.coolyou_user_changepwd_old_null), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void changePasswordSetsTheNewOneAndRefusesAWrongOld() {
		MainActivity main = AppTestSupport.launchMain();
		AppTestSupport.login(main);
		// Changes the password from coolyou to abc12345; the form finishes on success.
		ChangeKeyActivity form = changePassword("coolyou", "abc12345");
		assertEquals(form.getString(R.string.coolyou_user_changepwd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		// The old password coolyou is now wrong, so the change fails and the form stays open.
		form = changePassword("coolyou", "xyz98765");
		assertEquals(form.getString(R.string.coolyou_user_changepwd_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());

		// Logged out from the settings, the user signs in again as a new login with the new password.
		LoginTest.logout(main);
		// This system property carries the new password for the new login; it is cleared in
		// finally whatever the outcome.
		System.setProperty("uac.local.password", "abc12345");
		try {
			Util.startLogin(main, null);
			AppTestSupport.settle();
			// login_dialog_new chooses a new login rather than the account offered by the dialog.
			ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_new).performClick();
			AppTestSupport.settle();
			assertTrue(Util.isLogin(main));
		} finally {
			System.clearProperty("uac.local.password");
		}
		// Changes the password back to coolyou, the old password the other changes in this class
		// start from.
		changePassword("abc12345", "coolyou");
	}

	/** Opens the form with the ticket login stored, types the passwords and confirms. */
	private static ChangeKeyActivity changePassword(String old, String pwd) {
		ChangeKeyActivity form = Me.open(ChangeKeyActivity.class, new Intent()).get();
		((EditText) form.findViewById(R.id.changepwd_old)).setText(old);
		((EditText) form.findViewById(R.id.changepwd_new)).setText(pwd);
		((EditText) form.findViewById(R.id.changepwd_confirm)).setText(pwd);
		// Confirms, then settles so the server's answer and its toast arrive before the caller
		// checks them.
		form.findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.settle();
		return form;
	}
}
