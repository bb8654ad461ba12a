/*
 * Follows one draft through the forum composer. Leaving SendPostActivity with a title and body,
 * then confirming the dialog, saves a draft that MyDraftActivity lists. A tap on the draft's row
 * reopens the composer with its title. Switching the list to editing, selecting the row and
 * pressing delete removes the draft. rows counts drafts through the header-wrapped adapter and
 * reads zero while the list has no adapter.
 */
package com.dalrira.bbs.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MyDraftActivity;
import com.dalrira.bbs.activity.SendPostActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An unsent thread saved as a draft, listed, reopened and deleted in MyDraftActivity. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	static int rows(MyDraftActivity d) {
		ListView list = (ListView) d.findViewById(R.id.newsreply_list);
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void saveListReopenDelete() {
		SendPostActivity send = NewThreadTest.compose();
		((EditText) send.findViewById(R.id.post_titile)).setText("草稿标题");
		((EditText) send.findViewById(R.id.edit_content)).setText("还没写完的草稿正文");
		// The back icon asks whether to keep the text; confirming saves the draft and closes the
		// composer.
		send.findViewById(R.id.left_title_icon).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_confrim).performClick();
		assertTrue(send.isFinishing());

		// The drafts screen is built directly from an intent, not reached by a tap.
		MyDraftActivity drafts = Robolectric.buildActivity(MyDraftActivity.class, new Intent(send, MyDraftActivity.class))
				.setup().get();
		AppTestSupport.settle();
		assertEquals(1, rows(drafts));
		ListView list = (ListView) drafts.findViewById(R.id.newsreply_list);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertTrue(AppTestSupport.texts(row), AppTestSupport.texts(row).contains("草稿标题"));
		// The row's click starts the composer for the draft, and its intent is then used to build
		// the composer.
		row.performClick();
		Intent reopen = shadowOf(drafts).getNextStartedActivity();
		assertEquals(SendPostActivity.class.getName(), reopen.getComponent().getClassName());
		SendPostActivity again = Robolectric.buildActivity(SendPostActivity.class, reopen).setup().get();
		AppTestSupport.settle();
		assertEquals("草稿标题", ((EditText) again.findViewById(R.id.post_titile)).getText().toString());

		// After the list is switched to editing, the row is built again so it reflects the new
		// mode, then tapped, then the delete icon is pressed.
		drafts.findViewById(R.id.content_edit).performClick();
		row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		row.performClick();
		drafts.findViewById(R.id.deleteimage).performClick();
		AppTestSupport.settle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The latest dialog may not be a showing delete prompt, so its confirm button is pressed
		// only when the dialog is showing and has that button.
		if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.dialog_confrim) != null) {
			confirm.findViewById(R.id.dialog_confrim).performClick();
			AppTestSupport.settle();
		}
		assertEquals(0, rows(drafts));
	}
}
