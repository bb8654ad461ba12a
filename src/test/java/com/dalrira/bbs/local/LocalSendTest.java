/*
 * Robolectric tests that drive the city sending screens as a user does, against the server
 * AppTestSupport starts once for the class. The main test chains the private helpers:
 * joinGuangzhou signs in, grants admin and joins; signInAgain must then run before fromLocalPopup
 * reaches the activity form; and fill, chooseCover and the message field must all be set before
 * the send icon is tapped. pick and type each click a form row and then act on ShadowDialog's
 * latest dialog, so every row's dialog has to be closed before the next row is clicked. The other
 * tests build one send screen for block or fid 501 and check a refusal or failure path.
 */
package com.dalrira.bbs.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocalSendActivityActivity;
import com.dalrira.bbs.activity.LocalSendPostActivity;
import com.dalrira.bbs.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A thread posted right after joining a city and an activity its admin creates show in the city's lists. */
@RunWith(RobolectricTestRunner.class)
public class LocalSendTest {

	/**
	 * Runs once before any test in the class; every request the screens below make is answered by
	 * this server.
	 */
	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The city 广州 joined by the signed-in account, which is made its admin. */
	private static MainActivity joinGuangzhou() {
		MainActivity main = CitySupport.openCityTab();
		CitySupport.login(main);
		CitySupport.makeAdmin(503);
		CitySupport.choose(main, CitySupport.openCityList(main), "广州");
		// Joins the chosen city; settling afterwards lets the join finish before the caller sends
		// anything, which the right-after-joining post depends on.
		main.findViewById(R.id.local_join).performClick();
		AppTestSupport.settle();
		return main;
	}

	/** Signed in again, so the app knows the account is the city's admin. */
	private static void signInAgain(MainActivity main) {
		// Passing null opens the app's login dialog. The confirm view differs by dialog, so the
		// system-account entry is used when the dialog has one, and its plain confirm button
		// otherwise.
		com.dalrira.bbs.util.Util.startLogin(main, null);
		AppTestSupport.settle();
		Dialog account = ShadowDialog.getLatestDialog();
		View confirm = account.findViewById(R.id.login_dialog_system);
		(confirm != null ? confirm : account.findViewById(R.id.dialog_confrim)).performClick();
		AppTestSupport.settle();
	}

	/**
	 * Taps the send button and, since the popup it opens is the application's latest PopupWindow,
	 * clicks the given entry in it. The activity that entry starts is returned, typed as whatever
	 * the caller assigns it to.
	 */
	private static <T extends Activity> T fromLocalPopup(MainActivity main, int item) {
		main.findViewById(R.id.menu_sendpost_layout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(item).performClick();
		return AppTestSupport.next(main);
	}

	/**
	 * Opens a choice row's dialog and confirms it unchanged, so the row keeps the dialog's
	 * preselected value.
	 */
	private static void pick(Activity a, int row) {
		a.findViewById(row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
	}

	/**
	 * Opens a text row's dialog, writes the text into its edit_send field and confirms with
	 * btn_ok. The row's value comes from this dialog, not from typing into the row.
	 */
	private static void type(Activity a, int row, String text) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_send)).setText(text);
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** The activity form's rows, each chosen or typed as the user does. */
	private static void fill(Activity act, String subject, String address) {
		// Every row is confirmed before the next one is clicked, because pick and type reach only
		// the latest dialog. Subject and address are typed; the other rows keep their dialogs'
		// defaults.
		pick(act, R.id.activity_type_layout);
		type(act, R.id.activity_subject_layout, subject);
		pick(act, R.id.activity_starttime_layout);
		type(act, R.id.activity_address_layout, address);
		pick(act, R.id.activity_member_layout);
		pick(act, R.id.activity_sex_layout);
		pick(act, R.id.activity_endtime_layout);
	}

	/** The cover row opens the photo browser, which hands back the file. */
	private static void chooseCover(Activity act, File cover) {
		// The click starts an activity for a result. The test peeks at that intent without
		// consuming it and answers with request code 100 and a one-element list holding the
		// cover's file Uri under "ImageBrowser.selectImage".
		act.findViewById(R.id.activity_photo_layout).performClick();
		ArrayList<Uri> chosen = new ArrayList<Uri>();
		chosen.add(Uri.fromFile(cover));
		shadowOf(act).receiveResult(shadowOf(act).peekNextStartedActivityForResult().intent, 100,
				new Intent().putParcelableArrayListExtra("ImageBrowser.selectImage", chosen));
	}

	/**
	 * Reads a field of row 0 of the given list inside page, so each assertion expects the item
	 * just sent to be the list's first row.
	 */
	private static String subject(View page, int list, int field) {
		return ((TextView) LocalHomeTest.row(page, list, 0).findViewById(field)).getText().toString();
	}

	@Test
	public void threadPostedRightAfterJoiningAndAdminActivityShowInCityLists() throws Exception {
		MainActivity main = joinGuangzhou();
		// Straight after joining, the send button opens the post screen for the joined city.
		main.findViewById(R.id.menu_sendpost_layout).performClick();
		// Here the send button starts the post screen directly, with no popup. Only after signing
		// in again is the popup used that fromLocalPopup clicks through.
		LocalSendPostActivity post = AppTestSupport.next(main);
		((EditText) post.findViewById(R.id.post_titile)).setText("广州早茶推荐");
		((EditText) post.findViewById(R.id.edit_content)).setText("点心好吃，推荐几家老字号茶楼");
		// The title-bar icon sends the thread; settling lets the send finish before the next
		// sign-in.
		post.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();

		signInAgain(main);
		LocalSendActivityActivity act = fromLocalPopup(main, R.id.local_send_activity);
		fill(act, "珠江夜游", "天字码头");
		// A real 40 by 30 PNG written to the cache directory, so the cover decodes as a picture,
		// unlike the bytes written in the last test.
		File photo = new File(AppTestSupport.context().getCacheDir(), "logo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		chooseCover(act, photo);
		((ViewGroup) act.findViewById(R.id.local_send_item)).getChildAt(0).performClick();
		((EditText) act.findViewById(R.id.local_activity_message)).setText("晚上八点集合");
		act.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();
		// Passing the latest toast as the message makes a refusal show its reason; the screen
		// finishing means the activity was accepted.
		assertTrue(ShadowToast.getTextOfLatestToast(), act.isFinishing());

		// Both lists are read from a newly opened city tab; the activity list is read only after
		// its tab is clicked and settled.
		MainActivity again = CitySupport.openCityTab();
		View page = again.findViewById(R.id.local_layout);
		assertEquals("广州早茶推荐", subject(page, R.id.local_post_list, R.id.postsubject));
		again.findViewById(R.id.local_activity).performClick();
		AppTestSupport.settle();
		assertEquals("珠江夜游", subject(page, R.id.local_activity_list, R.id.local_activity_subject));
	}

	@Test
	public void postWithoutTitleIsRefusedAndStaysOpen() {
		// Built straight from an intent carrying coolfans_block_id 501, without joining or signing
		// in; the empty title is refused on the send tap.
		LocalSendPostActivity post = org.robolectric.Robolectric.buildActivity(LocalSendPostActivity.class,
				new Intent(AppTestSupport.context(), LocalSendPostActivity.class).putExtra("coolfans_block_id", "501"))
				.setup().get();
		((EditText) post.findViewById(R.id.edit_content)).setText("只有内容没有标题的帖子");
		post.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
	}

	/** A thread the forum refuses (the city is not joined) is kept in the drafts, as the toast says. */
	@Test
	public void refusedThreadIsKeptAsDraft() {
		// Signed in, but with no city joined, so the forum refuses the thread.
		AppTestSupport.login(AppTestSupport.launchMain());
		LocalSendPostActivity post = org.robolectric.Robolectric.buildActivity(LocalSendPostActivity.class,
				new Intent(AppTestSupport.context(), LocalSendPostActivity.class).putExtra("coolfans_block_id", "501"))
				.setup().get();
		((EditText) post.findViewById(R.id.post_titile)).setText("没加入也想发");
		((EditText) post.findViewById(R.id.edit_content)).setText("城市还没加入时写的帖子");
		post.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();
		// Reads the drafts table directly; moveToLast goes to the last row the query returns,
		// whose title must be the refused thread's.
		android.database.Cursor drafts = MainActivity.PostContentDataHelper.getReadableDatabase()
				.rawQuery("SELECT title FROM postcontent", null);
		assertTrue(ShadowToast.getTextOfLatestToast(), drafts.moveToLast());
		assertEquals("没加入也想发", drafts.getString(0));
		drafts.close();
	}

	@Test
	public void activityWithoutCoverIsRefused() {
		// Opened with fid 501, and no cover is chosen before sending.
		LocalSendActivityActivity act = org.robolectric.Robolectric.buildActivity(LocalSendActivityActivity.class,
				new Intent(AppTestSupport.context(), LocalSendActivityActivity.class).putExtra("fid", "501")).setup().get();
		AppTestSupport.settle();
		fill(act, "周末骑行", "深圳湾");
		((EditText) act.findViewById(R.id.local_activity_message)).setText("自带单车");
		act.findViewById(R.id.right_title_icon).performClick();
		// Asserted without settling: the missing cover is refused on the tap itself.
		assertEquals("请添加活动封面", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	/** The activity's item list answered with an error page instead of its object: told, and the screen stays. */
	@Test
	public void itemListAnsweredWithAnErrorPageIsTold() throws Exception {
		// the answer is handed to the screen's request before the stand-in's own arrives
		LocalSendActivityActivity act = org.robolectric.Robolectric.buildActivity(LocalSendActivityActivity.class,
				new Intent(AppTestSupport.context(), LocalSendActivityActivity.class).putExtra("fid", "501")).create().get();
		// Built with create() only, so the screen's request exists but has no answer yet.
		// Reflection reads the private mStringRequest field and calls Volley's protected
		// StringRequest.deliverResponse on it.
		java.lang.reflect.Field request = LocalSendActivityActivity.class.getDeclaredField("mStringRequest");
		request.setAccessible(true);
		java.lang.reflect.Method deliver = com.android.volley.toolbox.StringRequest.class.getDeclaredMethod("deliverResponse", String.class);
		deliver.setAccessible(true);
		// An HTML body, which is not JSON.
		deliver.invoke(request.get(act), "<html><body>502 Bad Gateway</body></html>");
		// The screen's JSON error string must be the latest toast, and the screen must not close.
		assertEquals(act.getString(R.string.coolyou_http_get_json_error), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	/** A cover that is no picture: the app says so from its sending thread, sends without it and ends the wait. */
	@Test
	public void coverThatIsNoPictureIsToldAndTheWaitEnds() throws Exception {
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // a phone decodes no picture from it
		AppTestSupport.login(AppTestSupport.launchMain());
		LocalSendActivityActivity act = org.robolectric.Robolectric.buildActivity(LocalSendActivityActivity.class,
				new Intent(AppTestSupport.context(), LocalSendActivityActivity.class).putExtra("fid", "501")).setup().get();
		AppTestSupport.settle();
		fill(act, "周末骑行", "深圳湾");
		// The file holds only the text "not a picture", so decoding it yields no bitmap.
		File notPicture = new File(AppTestSupport.context().getCacheDir(), "cover.png");
		FileOutputStream out = new FileOutputStream(notPicture);
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		chooseCover(act, notPicture);
		((ViewGroup) act.findViewById(R.id.local_send_item)).getChildAt(0).performClick();
		((EditText) act.findViewById(R.id.local_activity_message)).setText("自带单车");
		act.findViewById(R.id.right_title_icon).performClick();
		AppTestSupport.settle();
		// showedToast checks every toast shown, not only the latest, since other toasts may follow
		// the image error; the latest toast is given as the failure message.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(act.getString(R.string.image_get_error)));
		// A null shared waiting-dialog field here is read as the wait having ended.
		assertTrue("the wait ends", com.dalrira.bbs.util.Util.waitingDialog == null);
	}
}
