/*
 * Checks three notice lists read from the forum server. A logged-in user replies to thread 103,
 * then a second user, signed in through Forum2Support.signIn, answers that reply and mentions the
 * first by username. The replies list and the mentions list must both show the second user's name
 * afterwards. The recommendations list is expected to show its no-data view when logged in and to
 * close itself when not.
 */
package com.dalrira.bbs.forum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AtListActivity;
import com.dalrira.bbs.activity.RecommendListActivity;
import com.dalrira.bbs.activity.ReplyListActivity;
import com.dalrira.bbs.util.FileTypeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The replies, mentions and recommendations lists (get_notice.php), opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListsTest {

	/**
	 * Both posts go to this endpoint; only the second carries replied_post_id, which names the pid
	 * of the first.
	 */
	private static final String REPLY = "http://forum.example/apkapi/replythread.php";

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static Activity open(Class<? extends Activity> type) {
		// Opens the screen through resume and settles, so its list request has been answered
		// before the caller reads any views.
		Activity screen = Robolectric.buildActivity(type).setup().get();
		AppTestSupport.settle();
		return screen;
	}

	@Test
	public void showsRepliesAndMentionsFromOthers() throws Exception {
		Forum2Support.login(AppTestSupport.launchMain());
		// my reply on a thread, then another user answers it and mentions me
		Forum2Support.post(FileTypeUtil.getCookies(), REPLY, "tid", "103", "replytype", "1", "message", "谢谢分享这些技巧");
		// Reads the server's own record of thread 103 by reflection, taking its last post as the
		// one just made.
		List<?> posts = (List<?>) Forum2Support.field(Forum2Support.topics().get(103), "posts");
		Object mine = posts.get(posts.size() - 1);
		// The users map is keyed by authorid, which yields the logged-in user's username for the
		// mention text.
		Object me = ((Map<?, ?>) Forum2Support.field(Forum2Support.forum(), "users")).get(Forum2Support.field(mine, "authorid"));
		// Uid "2" gets its own cookie, so the next post comes from a different user than the
		// logged-in one.
		String other = Forum2Support.signIn("2");
		Forum2Support.post(other, REPLY, "tid", "103", "replytype", "2", "replied_post_id",
				String.valueOf(Forum2Support.field(mine, "pid")), "message", "不客气 @" + Forum2Support.field(me, "username") + " 还有更多");

		Activity replies = open(ReplyListActivity.class);
		String shown = AppTestSupport.texts(replies.findViewById(R.id.newsreply_list));
		assertTrue(shown, shown.contains("小林"));
		Activity mentions = open(AtListActivity.class);
		shown = AppTestSupport.texts(mentions.findViewById(R.id.newsreply_list));
		assertTrue(shown, shown.contains("小林"));

		Activity recommended = open(RecommendListActivity.class);
		// The visible no-data view means nothing is recommended to this user.
		assertEquals(View.VISIBLE, recommended.findViewById(R.id.loading_dataprogress_nodata).getVisibility());
	}

	@Test
	public void recommendListClosesWithoutLogin() {
		Activity recommended = open(RecommendListActivity.class);
		// Without a login the screen finishes at once.
		assertTrue(recommended.isFinishing());
	}
}
