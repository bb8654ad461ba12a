/*
 * Tests following from the fan lists and from another user's page, against the server started once
 * for the class. Posts made as OtherUser have users 2 and 3 follow user 4 first, so that page's
 * counts are known. The follow button toggles between following and unfollowing, and the letter
 * button is checked by the intent it starts.
 */
package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.activity.MyFansActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lists of followings / fans with follow; another user's page with follow and letter. */
@RunWith(RobolectricTestRunner.class)
public class FansTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void followFromListsAndUserPage() throws Exception {
		String me = Me.login();
		// Fans of user 2 (type myfans, myinfo false); the row for 摄影爱好者 is followed with its own
		// button.
		MyFansActivity fans = Me.open(MyFansActivity.class,
				new Intent().putExtra("type", "myfans").putExtra("uid", "2").putExtra("myinfo", false)).get();
		ListView list = (ListView) fans.findViewById(R.id.myfans_list);
		android.view.View row = Me.row(list, "摄影爱好者");
		// On failure, the whole screen's texts become the message.
		assertNotNull(AppTestSupport.texts(fans.getWindow().getDecorView()), row);
		row.findViewById(R.id.fans_guanzhu).performClick();
		AppTestSupport.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// The signed-in user's own followings (myguanzhu) must now list the followed user.
		MyFansActivity mine = Me.open(MyFansActivity.class,
				new Intent().putExtra("type", "myguanzhu").putExtra("uid", me).putExtra("myinfo", true)).get();
		assertNotNull(Me.row((ListView) mine.findViewById(R.id.myfans_list), "摄影爱好者"));

		// another user's page: two fans, no followings; follow, unfollow, then a letter to them.
		new OtherUser(2).post("http://bbs.example/apkapi/home.php?mod=follow&op=add", "fuid", "4");
		new OtherUser(3).post("http://bbs.example/apkapi/home.php?mod=follow&op=add", "fuid", "4");
		FansInfoActivity page = Me.open(FansInfoActivity.class, new Intent().putExtra("uid", "4")).get();
		String shown = AppTestSupport.texts(page.getWindow().getDecorView());
		// Two fans and no followings, from the two follows posted above.
		assertTrue(shown, shown.contains("老王") && shown.contains("粉丝:2") && shown.contains("关注:0"));
		page.findViewById(R.id.bottom_guanzhu).performClick();
		AppTestSupport.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// A second tap on the same button unfollows.
		page.findViewById(R.id.bottom_guanzhu).performClick();
		AppTestSupport.settle();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.bottom_letter).performClick();
		// The letter button starts LetterContentActivity with the page's uid and name as extras;
		// the intent is only checked, not started.
		Intent letter = Me.started(page);
		assertEquals(LetterContentActivity.class.getName(), letter.getComponent().getClassName());
		assertEquals("4", letter.getStringExtra("CommUserID"));
		assertEquals("老王", letter.getStringExtra("CommName"));
	}
}
