/*
 * Covers the city card's detail screen against the test server. One test signs in, makes the
 * account admin of city 502 through CitySupport.makeAdmin, joins the city and walks the detail:
 * the announcement edit dialog, the level screen, the member list, then quitting, which clears the
 * stored city. Another opens city 501's member list directly and searches it. The last joins a
 * city as a plain member and applies for admin, first without a photo and then with one fed back
 * as a picker result.
 */
package com.dalrira.bbs.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocalApplyActivity;
import com.dalrira.bbs.activity.LocalInfoActivity;
import com.dalrira.bbs.activity.LocalLevelActivity;
import com.dalrira.bbs.activity.LocalUserActivity;
import com.dalrira.bbs.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowDialog;

/** The city card's detail: announcement edit for admins, level, members with search, quit. */
@RunWith(RobolectricTestRunner.class)
public class LocalInfoActivityTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Casts to TextView, so the id must name a TextView in that activity.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void adminEditsAnnouncementSeesLevelAndMembersThenQuits() {
		MainActivity main = CitySupport.openCityTab();
		CitySupport.login(main);
		// Puts the account's uid into city 502's members with role 1 on the server before the
		// detail screen opens; the visible edit_notice button checked below depends on it.
		CitySupport.makeAdmin(502);
		CitySupport.choose(main, CitySupport.openCityList(main), "上海");
		main.findViewById(R.id.local_join).performClick();
		AppTestSupport.settle();
		main.findViewById(R.id.local_info_layout).performClick();
		LocalInfoActivity info = AppTestSupport.next(main);
		assertEquals("上海", text(info, R.id.local_name));

		assertEquals(View.VISIBLE, info.findViewById(R.id.edit_notice).getVisibility());
		info.findViewById(R.id.edit_notice).performClick();
		// The edit button opens a dialog rather than a screen, so its fields are reached through
		// the latest shown dialog.
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit_send)).setText("周末见");
		edit.findViewById(R.id.btn_ok).performClick();
		AppTestSupport.settle();
		assertEquals("周末见", text(info, R.id.local_notice));

		info.findViewById(R.id.local_my_rank).performClick();
		LocalLevelActivity level = AppTestSupport.next(info);
		assertEquals("LV.1", text(level, R.id.tv_level));

		info.findViewById(R.id.local_user_num).performClick();
		LocalUserActivity users = AppTestSupport.next(info);
		assertTrue(AppTestSupport.texts(users.findViewById(R.id.local_user_list)).contains("管理员 (1人)"));

		info.findViewById(R.id.local_exit).performClick();
		// Quitting asks for confirmation first; confirming finishes the detail and empties both
		// the local and localId preferences.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
		AppTestSupport.settle();
		assertTrue(info.isFinishing());
		assertEquals("", info.getSharedPreferences("myinfo", 0).getString("local", ""));
		assertEquals("", info.getSharedPreferences("myinfo", 0).getString("localId", ""));
	}

	@Test
	public void membersAreSearchedByName() {
		LocalUserActivity users = Robolectric.buildActivity(LocalUserActivity.class,
				new Intent(AppTestSupport.context(), LocalUserActivity.class).putExtra("fid", "501")).setup().get();
		AppTestSupport.settle();
		View list = users.findViewById(R.id.local_user_list);
		assertTrue(AppTestSupport.texts(list).contains("老王"));
		((EditText) users.findViewById(R.id.local_user_search)).setText("没有这个人");
		users.findViewById(R.id.local_user_search_btn).performClick();
		AppTestSupport.settle();
		assertFalse(AppTestSupport.texts(list).contains("老王"));
		assertTrue(AppTestSupport.texts(list).contains("小林"));
	}

	@Test
	public void memberAppliesToBeAdminWithPhoto() throws Exception {
		MainActivity main = CitySupport.openCityTab();
		CitySupport.login(main);
		CitySupport.choose(main, CitySupport.openCityList(main), "北京");
		main.findViewById(R.id.local_join).performClick();
		AppTestSupport.settle();
		main.findViewById(R.id.local_info_layout).performClick();
		LocalInfoActivity info = AppTestSupport.next(main);
		info.findViewById(R.id.local_apply).performClick();
		LocalApplyActivity apply = AppTestSupport.next(info);
		assertEquals("北京", text(apply, R.id.local_apply_city));
		((EditText) apply.findViewById(R.id.local_apply_name)).setText("张三");
		((EditText) apply.findViewById(R.id.local_apply_phone)).setText("13800000000");
		((EditText) apply.findViewById(R.id.local_apply_qq)).setText("10000");
		((EditText) apply.findViewById(R.id.local_apply_intro)).setText("常驻北京");
		apply.findViewById(R.id.local_apply_button).performClick();
		// With no photo attached, submitting is refused with a toast before any settle.
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());

		// The add tap starts a picker for result; the test never runs it and answers it below with
		// a 40 by 30 PNG written to the cache directory.
		apply.findViewById(R.id.local_apply_add).performClick();
		File photo = new File(AppTestSupport.context().getCacheDir(), "id.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<Uri> chosen = new ArrayList<Uri>();
		chosen.add(Uri.parse(photo.getPath()));
		// The apply screen is fed result code 100 and the ImageBrowser.selectImage list; the Uri
		// is parsed from a plain path, not built with fromFile.
		shadowOf(apply).receiveResult(shadowOf(apply).peekNextStartedActivityForResult().intent, 100,
				new Intent().putParcelableArrayListExtra("ImageBrowser.selectImage", chosen));
		apply.findViewById(R.id.local_apply_button).performClick();
		AppTestSupport.settle();
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.isFinishing());
	}
}
