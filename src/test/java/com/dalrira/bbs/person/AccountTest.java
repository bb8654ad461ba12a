package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.ChangeKeyActivity;
import com.dalrira.bbs.activity.VipVerifyActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P10: the VIP device check (vip.php) and the change-password form (its checks, the account server's answer). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void vipCheckRegistersTheDevice() throws Exception {
		String me = Me.login();
		VipVerifyActivity vip = Me.open(VipVerifyActivity.class, new Intent()).get();
		EditText imei = (EditText) vip.findViewById(R.id.local_imei);
		imei.setText("");
		vip.findViewById(R.id.verify_bn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

		imei.setText("862012030001234");
		((EditText) vip.findViewById(R.id.local_sn)).setText("SN20150601");
		vip.findViewById(R.id.verify_bn).performClick();
		AppTestSupport.settle();
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(vip.isFinishing());
		JSONObject page = new JSONObject(OtherUser.app().post(
				"http://bbs.example/apkapi/home.php?mod=spacecp&op=index", "uid", me));
		assertEquals("1", page.getJSONObject("data").getString("vipflag"));
	}

	@Test
	public void changePasswordChecksItsFields() {
		ChangeKeyActivity form = Me.open(ChangeKeyActivity.class, new Intent()).get();
		((EditText) form.findViewById(R.id.changepwd_new)).setText("abc12345");
		((EditText) form.findViewById(R.id.changepwd_confirm)).setText("abc1234");
		form.findViewById(R.id.dialog_confrim).performClick();
		assertEquals(form.getString(R.string.coolyou_user_changepwd_diff), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.changepwd_confirm)).setText("abc12345");
		form.findViewById(R.id.dialog_confrim).performClick();
		assertEquals(form.getString(R.string.coolyou_user_changepwd_old_null), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void changePasswordSetsTheNewOneAndRefusesAWrongOld() {
		Me.login();
		ChangeKeyActivity form = changePassword("coolyou", "abc12345");
		assertEquals(form.getString(R.string.coolyou_user_changepwd_success), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		form = changePassword("coolyou", "xyz98765");
		assertEquals(form.getString(R.string.coolyou_user_changepwd_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());

		// The server now takes the new password as the old one (and the account gets its own back).
		assertTrue(changePassword("abc12345", "coolyou").isFinishing());
	}

	/** Opens the form with the ticket login stored, types the passwords and confirms. */
	private static ChangeKeyActivity changePassword(String old, String pwd) {
		ChangeKeyActivity form = Me.open(ChangeKeyActivity.class, new Intent()).get();
		((EditText) form.findViewById(R.id.changepwd_old)).setText(old);
		((EditText) form.findViewById(R.id.changepwd_new)).setText(pwd);
		((EditText) form.findViewById(R.id.changepwd_confirm)).setText(pwd);
		form.findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.settle();
		return form;
	}
}
