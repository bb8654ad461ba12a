/*
 * Robolectric tests of the me tab, page 3 of the main activity's view pager, and the
 * PersonCenterFragment inside it: the profile header, the unread letter badge, the follow link,
 * the inner tabs for photo posts and visitors, and the head image after the fragment's view is
 * rebuilt. launch() drives the app from its launcher entry. It builds LoadingActivity, confirms
 * the notice dialog if one is showing, advances time, and then starts MainActivity from the intent
 * the loading screen sent. Tests sign in and seed data over HTTP through OtherUser, then switch to
 * the tab and settle so the fragments load that data.
 */
package com.dalrira.bbs.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoadingActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.MyFansActivity;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.fragment.PersonNewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The "me" tab's header and the personal centre's rows and message badge. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive pause and resume later.
	 */
	static ActivityController<MainActivity> launch() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The latest dialog may be null or already closed; only a present, showing dialog is
		// confirmed, and otherwise the step is skipped.
		Dialog notice = ShadowDialog.getLatestDialog();
		if (notice != null && notice.isShowing()) {
			notice.findViewById(R.id.dialog_confrim).performClick();
		}
		// Time is advanced before the next started activity is read, so the loading screen's
		// pending work has run by then.
		AppTestSupport.advance(3);
		// MainActivity is built from the intent the loading screen actually started, which keeps
		// any extras it passed.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup();
		AppTestSupport.settle();
		return c;
	}

	@Test
	public void meTabShowsProfileAndLetterBadge() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity main = c.get();
		AppTestSupport.login(main);
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
		AppTestSupport.settle();
		PersonNewFragment me = MainActivity.getPersonalFragmentInstance();
		// The signed-in user's uid as stored at login; the letter below is addressed to it.
		String uid = main.getSharedPreferences("myinfo", 0).getString("uid", "");
		// Seed user 2 sends exactly one private letter to that uid, which is why unreadletternum
		// must equal 1 afterwards.
		new OtherUser(2).post("https://bbs.forum.example/apkapi/space_pm_apk.php?op=send", "touid", uid, "msg", "你好",
				"pmid", "2");
		// Coming back to the app refreshes the header (home_space_profile.php) and the notices (notice_new.php).
		c.pause().resume();
		AppTestSupport.settle();
		String header = AppTestSupport.texts(me.getView());
		String name = main.getSharedPreferences("myinfo", 0).getString("username", "");
		// The length test makes the assert fail when no username was stored, so a blank name
		// cannot match every header.
		assertTrue(header, name.length() > 0 && header.contains(name));
		// The centre fragment is found in the me fragment's manager under the person_viewpager
		// container id.
		PersonCenterFragment center = (PersonCenterFragment) me.getFragmentManager().findFragmentById(R.id.person_viewpager);
		assertTrue("letter badge", center.newsBadge.isShown());
		assertEquals(1, main.getSharedPreferences("myinfo", 0).getInt("unreadletternum", 0));

		// Tapping the follow count must start MyFansActivity with type myguanzhu.
		me.getView().findViewById(R.id.person_guanzhu).performClick();
		Intent fans = shadowOf(main).getNextStartedActivity();
		assertEquals(MyFansActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("myguanzhu", fans.getStringExtra("type"));
	}

	/** On the me tab: its inner tabs show the user's own photo posts, the visitors, then the centre again. */
	@Test
	public void meTabInnerTabsShowOwnPhotoPostsAndVisitors() throws Exception {
		MainActivity main = launch().get();
		AppTestSupport.login(main);
		String uid = main.getSharedPreferences("myinfo", 0).getString("uid", "");
		// Publishes one photo post as the app's user, with a tag, a description and one image; the
		// description is the text looked for in the photo list.
		OtherUser.app().post("http://forum.example/apkapi/coolpynew.php", "act", "publish", "publishinfo",
				"{\"tagid\":\"1\",\"description\":\"窗台上的猫\",\"images\":[{\"url\":\"http://forum.example/static/gen/cat-640x480-336699.png\"}]}");
		// Seed user 4 opens the signed-in user's space, which leaves a visit for the visitors tab.
		new OtherUser(4).post("https://bbs.forum.example/apkapi/home.php?mod=spacecp&op=index", "uid", uid);
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
		AppTestSupport.settle();
		View me = MainActivity.getPersonalFragmentInstance().getView();
		// The inner tabs are plain views inside the me fragment's layout, tapped in turn: photos,
		// visitors, then centre.
		me.findViewById(R.id.person_tab_kupai).performClick();
		AppTestSupport.settle();
		ListView photos = (ListView) me.findViewById(R.id.select_content);
		assertTrue(photos.isShown() && Me.row(photos, "窗台上的猫") != null);
		me.findViewById(R.id.person_tab_visitor).performClick();
		AppTestSupport.settle();
		ListView visitors = (ListView) me.findViewById(R.id.myfans_list);
		// Switching to visitors must also hide the photo list; the visitor row is found by the
		// seed user's name.
		assertTrue(visitors.isShown() && !photos.isShown() && Me.row(visitors, "老王") != null);
		me.findViewById(R.id.person_tab_center).performClick();
		AppTestSupport.settle();
		// Back on the centre tab, the visitor list is hidden again.
		assertFalse(visitors.isShown());
	}

	/** The me tab's view is torn down and built again, as a pager or back stack does: the default head still shows. */
	@Test
	public void meTabRebuiltViewShowsALiveDefaultHead() throws Exception {
		// No login here, so the head image is the default one.
		MainActivity main = launch().get();
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
		AppTestSupport.settle();
		PersonNewFragment me = MainActivity.getPersonalFragmentInstance();
		FragmentManager fm = me.getFragmentManager();
		// Detach and then attach destroy and rebuild the fragment's view while keeping the same
		// instance; executePendingTransactions makes each step happen at once instead of being
		// queued.
		fm.beginTransaction().detach(me).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(me).commit();
		fm.executePendingTransactions();
		AppTestSupport.settle();
		// After the rebuild, the avatar view holds a BitmapDrawable; the cast fails if it holds
		// any other kind of drawable.
		BitmapDrawable head = (BitmapDrawable) ((android.widget.ImageView) me.getView().findViewById(R.id.person_avater)).getDrawable();
		// A head bitmap recycled when the old view was torn down, and then reused by the new view,
		// would fail only when drawn; isRecycled shows it without drawing.
		assertFalse("recycled head bitmap", head.getBitmap().isRecycled());
	}
}
