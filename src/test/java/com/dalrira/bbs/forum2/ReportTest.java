/*
 * Checks report submissions against the reports the forum server keeps, read back through
 * Forum2Support.reports with the newest last. PostReportActivity is opened either with a thread's
 * tid and pid or with fromKupai and kupai_post_id; a reason radio is chosen and submit is tapped.
 * The tests check the toast, whether the screen finished, and which tid, pid, reason, message or
 * ctype the server stored. Refused submissions must leave the report count unchanged, and
 * KupaiOffenseActivity needs a post id and an answer in its dialog before it sends.
 */
package com.dalrira.bbs.forum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.KupaiOffenseActivity;
import com.dalrira.bbs.activity.PostReportActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Reporting a thread post or a photo post (PostReportActivity), and KupaiOffenseActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static Activity report(Intent intent) {
		// No settling here; each test settles after submitting, so the request has reached the
		// server before the reports are read.
		return Robolectric.buildActivity(PostReportActivity.class, intent).setup().get();
	}

	@Test
	public void reportsThreadPostWithOwnReason() throws Exception {
		// as the thread reader opens it
		Intent intent = new Intent().putExtra("tid", "102").putExtra("fid", "10").putExtra("pid", "10002")
				.putExtra("url", "http://forum.example/forum.php?mod=viewthread&tid=102");
		Activity screen = report(intent);
		// Radio 5 arrives at the server as the reason string asserted below, and the typed text as
		// the message.
		screen.findViewById(R.id.post_report_radio5).performClick();
		((EditText) screen.findViewById(R.id.post_report_message)).setText("重复发帖刷屏");
		screen.findViewById(R.id.post_report_submit).performClick();
		// The toast and the finishing happen on the tap itself, before settle; the stored report
		// is checked only afterwards.
		assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		AppTestSupport.settle();

		List<Map<String, Object>> reports = Forum2Support.reports();
		Map<String, Object> last = reports.get(reports.size() - 1);
		assertEquals("102", last.get("tid"));
		assertEquals("10002", last.get("pid"));
		assertEquals("其他", last.get("reason"));
		assertEquals("重复发帖刷屏", last.get("message"));
	}

	@Test
	public void refusesWithoutReasonOrWithTooLongText() throws Exception {
		// Taken first, so a report sent by either refused attempt would show up as a difference.
		int before = Forum2Support.reports().size();
		Activity screen = report(new Intent().putExtra("tid", "102").putExtra("pid", "10002"));
		// No radio is chosen yet, so submit is refused.
		screen.findViewById(R.id.post_report_submit).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.post_report_radio5).performClick();
		StringBuilder longText = new StringBuilder();
		// 141 characters, one more than the 140 named in the toast.
		for (int i = 0; i < 141; i++) {
			longText.append('字');
		}
		((EditText) screen.findViewById(R.id.post_report_message)).setText(longText);
		screen.findViewById(R.id.post_report_submit).performClick();
		assertEquals("举报说明不能超过140字", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		AppTestSupport.settle();
		// Neither refusal reached the server.
		assertEquals(before, Forum2Support.reports().size());
	}

	@Test
	public void reportsPhotoPostWithItsCode() throws Exception {
		// as the photo post detail opens it
		Activity screen = report(new Intent().putExtra("fromKupai", true).putExtra("kupai_post_id", "201"));
		screen.findViewById(R.id.post_report_radio2).performClick();
		screen.findViewById(R.id.post_report_submit).performClick();
		AppTestSupport.settle();
		List<Map<String, Object>> reports = Forum2Support.reports();
		Map<String, Object> last = reports.get(reports.size() - 1);
		// From a photo post, kupai_post_id is stored as the report's tid and radio 2 is sent as
		// ctype "sex".
		assertEquals("201", last.get("tid"));
		assertEquals("sex", last.get("ctype"));
	}

	@Test
	public void offenseScreenSendsChosenType() throws Exception {
		Activity screen = Robolectric.buildActivity(KupaiOffenseActivity.class,
				new Intent().putExtra("kupai_post_id", "202")).setup().get();
		screen.findViewById(R.id.kupai_offense_fax).performClick();
		screen.findViewById(R.id.bt_confirm).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.settle();
		List<Map<String, Object>> reports = Forum2Support.reports();
		Map<String, Object> last = reports.get(reports.size() - 1);
		assertEquals("202", last.get("tid"));
		assertEquals("fax", last.get("ctype"));
		assertTrue(screen.isFinishing());

		// Without kupai_post_id the screen finishes straight away.
		Activity noId = Robolectric.buildActivity(KupaiOffenseActivity.class, new Intent()).setup().get();
		assertTrue(noId.isFinishing());
	}
}
