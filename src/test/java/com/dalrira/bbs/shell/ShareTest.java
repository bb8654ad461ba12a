/*
 * Drives the thread reader's share dialog from end to end under Robolectric. A fake app that
 * accepts plain-text sends is registered with the shadow package manager, the reader is opened on
 * thread 103, and the share dialog is then used twice. The first pass checks the fixed grid of
 * share targets, the toast for a target that is not installed, and that copying the link closes
 * the dialog and puts the thread link on the clipboard. The second pass checks that the fake app
 * heads the "more" grid and receives a send intent carrying the link.
 */
package com.dalrira.bbs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.views.ShareDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share a thread from the reader — copy its link, or send it to an app that takes text. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Runs once before any test in the class, so the test always finds the server started.
	 */
	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void copyLinkAndSendToAnotherApp() {
		// Builds a resolve entry for a fake app. Both activityInfo and its applicationInfo carry
		// the same package name, and nonLocalizedLabel is the label the "more" grid is expected to
		// list first.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "org.example.notes";
		notes.activityInfo.name = "org.example.notes.ShareActivity";
		notes.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		notes.activityInfo.applicationInfo.packageName = "org.example.notes";
		notes.nonLocalizedLabel = "便签";
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		// Registers the fake app for exactly this intent (send, default category, text/plain), so
		// a query for apps that take text returns it.
		shadowOf(AppTestSupport.context().getPackageManager()).addResolveInfoForIntent(send, notes);

		// The tid and address extras are what the copied and sent text is later checked against,
		// through its "tid=103" part.
		Intent open = new Intent(AppTestSupport.context(), PostFinalActivity.class).putExtra("tid", "103")
				.putExtra("urladdress", "http://forum.example/forum.php?mod=viewthread&tid=103");
		PostFinalActivity reader = Robolectric.buildActivity(PostFinalActivity.class, open).setup().get();
		AppTestSupport.settle();

		reader.findViewById(R.id.rl_share).performClick();
		// getLatestDialog returns the newest dialog shown, so the cast fails if the share button
		// opens any other kind of dialog.
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		GridView apps = (GridView) dialog.findViewById(R.id.share_grid_old);
		// Under Robolectric a GridView builds no item views until populateItems is called, so the
		// text check and item clicks below depend on it.
		shadowOf(apps).populateItems();
		// The built-in targets come in a fixed order, each followed by a newline as
		// AppTestSupport.texts joins them.
		assertEquals("微信\n朋友圈\n新浪微博\nQQ好友\nQQ空间\n", AppTestSupport.texts(apps));
		shadowOf(apps).performItemClick(0);
		// Item 0 is not installed here, so tapping it only shows a toast made of the target's name
		// followed by the uninstalled message.
		assertEquals("微信" + reader.getString(R.string.coolyou_app_uninstall), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.copyLink).performClick();
		assertFalse(dialog.isShowing());
		ClipboardManager clip = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.contains("tid=103"));

		// A second tap opens a new dialog, so the variable is reassigned, because the first dialog
		// was dismissed by copying the link.
		reader.findViewById(R.id.rl_share).performClick();
		dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		GridView more = (GridView) dialog.findViewById(R.id.share_grid_more);
		shadowOf(more).populateItems();
		assertTrue(AppTestSupport.texts(more), AppTestSupport.texts(more).startsWith("便签\n"));
		shadowOf(more).performItemClick(0);
		// getNextStartedActivity takes the intent the item click started. It must be a send aimed
		// at the fake app's package, with the link as EXTRA_TEXT, and the dialog must close
		// afterwards.
		Intent sent = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.notes", sent.getComponent().getPackageName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("tid=103"));
		assertFalse(dialog.isShowing());
	}
}
