/*
 * Robolectric tests of the profile edit screen, the delivery address screen and the header
 * background picker. The main test opens UserInfoEditActivity with the extras the me tab passes,
 * uploads an avatar, renames the user, picks a sex and a phone number, and gets a recipient back
 * from DeliveryAddressActivity. It then leaves the screen and reads the saved profile back from
 * the server as the app's user. Dialogs are answered through answer(), which fills the latest
 * dialog's text field and confirms it. The picker tests check that the chosen cell's index is the
 * value stored in the myreply preferences.
 */
package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dalrira.bbs.activity.DeliveryAddressActivity;
import com.dalrira.bbs.activity.SelectBackgroundActivity;
import com.dalrira.bbs.views.TitleBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.UserInfoEditActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing one's profile (avatar upload, one-time rename, sex, phone, delivery address), saved on leaving; the header background. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Acts on whatever dialog was shown last, so it must be called right after the tap that opens
	 * one; settle lets any request started by the confirm finish before a toast is read.
	 */
	private static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edittxt)).setText(text);
		dialog.findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.settle();
	}

	@Test
	public void renameSexAndPhoneAreSaved() throws Exception {
		String me = Me.login();
		// Preferences filled at login; the extras below are read from them, with defaults for any
		// missing key.
		SharedPreferences info = AppTestSupport.context().getSharedPreferences("myinfo", 0);
		// The extras the "me" tab's header hands on.
		UserInfoEditActivity edit = Me.open(UserInfoEditActivity.class, new Intent().putExtra("uid", me)
				.putExtra("myheadurl", info.getString("myheadurl", "")).putExtra("renameflag", info.getString("renameflag", "0"))
				.putExtra("username", info.getString("username", ""))).get();

		// A new avatar picked in the image browser is uploaded.
		java.io.File photo = new java.io.File(edit.getCacheDir(), "head.jpg");
		// A real 40x40 JPEG is written to the cache directory so the upload has a file to read.
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		edit.findViewById(R.id.userinfo_edit_head).performClick();
		// The image browser never runs: its result is handed straight back against the request the
		// tap started, with the photo file as mOutPutFileUri.
		Shadows.shadowOf(edit).receiveResult(Me.started(edit), Activity.RESULT_OK,
				new Intent().putExtra("mOutPutFileUri", android.net.Uri.fromFile(photo)));
		AppTestSupport.settle();
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.userinfo_edit_nickname).performClick();
		// The last two characters of the user id keep the new name distinct per user, e.g. an id
		// ending in 42 gives the new-name prefix followed by 42.
		answer("新昵称" + me.substring(me.length() - 2));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String name = ((TextView) edit.findViewById(R.id.userinfo_edit_nickname_str)).getText().toString();
		assertEquals("新昵称" + me.substring(me.length() - 2), name);

		edit.findViewById(R.id.rl_sex).performClick();
		// The sex chooser is a popup window, not a dialog, so it is fetched from the application's
		// shadow.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((NumberPicker) pop.getContentView().findViewById(R.id.np_sex)).setValue(1);
		pop.getContentView().findViewById(R.id.btn_ok).performClick();
		String sex = edit.getResources().getStringArray(R.array.gender)[1];
		assertEquals(sex, ((TextView) edit.findViewById(R.id.tv_sex)).getText().toString());

		edit.findViewById(R.id.rl_phone).performClick();
		// Seven digits are refused with the length toast; the eleven-digit number that follows
		// goes to the latest dialog again.
		answer("1380013");
		assertEquals(edit.getString(R.string.qiku_phone_length_failure), ShadowToast.getTextOfLatestToast());
		answer("13800138000");

		// The delivery address screen hands the recipient back.
		edit.findViewById(R.id.rl_address).performClick();
		Intent open = Me.started(edit);
		// The address screen is built from the intent the edit screen started, so it sees the
		// extras the edit screen sent.
		ActivityController<DeliveryAddressActivity> address = Robolectric.buildActivity(DeliveryAddressActivity.class, open)
				.setup();
		address.get().findViewById(R.id.recipient_edit).performClick();
		answer("张三");
		address.get().onBackPressed();
		// The address screen's result intent is handed back by hand against the same request
		// intent, as the system would do on return.
		Shadows.shadowOf(edit).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(address.get()).getResultIntent());

		// Leaving the screen saves what changed.
		edit.leftTitleBarIconOnClick();
		AppTestSupport.settle();
		// A POST with no fields returns the stored profile under data, read here as the app's
		// user.
		JSONObject data = new JSONObject(OtherUser.app().post("http://bbs.forum.example/apkapi/userprofile.php"))
				.getJSONObject("data");
		assertEquals("1", data.getString("gender"));
		assertEquals("13800138000", data.getString("mobile"));
		assertEquals("张三", data.getString("realname"));
	}

	@Test
	public void rejectedRecipientAndPhoneAreNotReturned() {
		// One province and one city are enough for the extras the address screen reads.
		java.util.ArrayList<String[]> cities = new java.util.ArrayList<String[]>();
		cities.add(new String[] { "深圳" });
		ActivityController<DeliveryAddressActivity> address = Me.open(DeliveryAddressActivity.class, new Intent()
				.putExtra("realname", "李四").putExtra("mobile", "13800138000").putExtra("address", "")
				.putExtra("provinces", new String[] { "广东" }).putExtra("cities", cities));
		// A blank name and a short number are refused; the dialogs are then cancelled.
		address.get().findViewById(R.id.recipient_edit).performClick();
		// A lone space counts as a blank name, so the recipient length toast shows.
		answer(" ");
		assertEquals(address.get().getString(R.string.qiku_recipient_length_failure), ShadowToast.getTextOfLatestToast());
		// Both refused dialogs are cancelled, so the result must still carry the name and mobile
		// given in the extras, unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		address.get().findViewById(R.id.rl_phone).performClick();
		answer("1380013");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		address.get().onBackPressed();
		Intent result = Shadows.shadowOf(address.get()).getResultIntent();
		assertEquals("李四", result.getStringExtra("realname"));
		assertEquals("13800138000", result.getStringExtra("mobile"));
	}

	@Test
	public void chosenBackgroundIsKept() {
		SelectBackgroundActivity pick = Me.open(SelectBackgroundActivity.class, new Intent()).get();
		GridView grid = (GridView) pick.findViewById(R.id.background_grid_view);
		// The third cell, index 2, is chosen; the stored preference is that index.
		grid.getChildAt(2).findViewById(R.id.image_select_layout).performClick();
		AppTestSupport.settle();
		((TitleBar) pick.findViewById(R.id.title_bar)).getRightTitleIcon().performClick();
		assertEquals(2, pick.getSharedPreferences("myreply", 0).getInt("personBackground", -1));
		assertTrue(pick.isFinishing());
	}

	@Test
	public void chosenBackgroundSurvivesTheGridRedrawing() {
		SelectBackgroundActivity pick = Me.open(SelectBackgroundActivity.class, new Intent()).get();
		GridView grid = (GridView) pick.findViewById(R.id.background_grid_view);
		grid.getChildAt(1).findViewById(R.id.image_select_layout).performClick();
		AppTestSupport.settle();
		// the cells are bound again, as after a scroll or a data change
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		AppTestSupport.settle();
		((TitleBar) pick.findViewById(R.id.title_bar)).getRightTitleIcon().performClick();
		assertEquals(1, pick.getSharedPreferences("myreply", 0).getInt("personBackground", -1));
	}
}
