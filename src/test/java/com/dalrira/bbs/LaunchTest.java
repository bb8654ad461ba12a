package com.dalrira.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.fragment.GridBlockFragment;
import com.dalrira.bbs.fragment.HomeFragment;
import com.dalrira.bbs.fragment.LocalFragment;
import com.dalrira.bbs.fragment.PersonNewFragment;
import com.dalrira.bbs.stub.ForumServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher from the manifest opens LoadingActivity, which hands on to MainActivity's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void server() throws Exception {
		ForumServer.start();
	}

	@Test
	public void launcherOpensMainActivityWithFourTabs() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// The package filter limits the query to this app, and the first match must be the loading
		// screen.
		assertEquals("com.dalrira.bbs.activity.LoadingActivity", found.get(0).activityInfo.name);
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		// The class is loaded from the resolved name, so the test follows whatever the manifest
		// declares rather than naming the activity.
		@SuppressWarnings("unchecked")
		Activity loading = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name), launch).setup().get();

		Dialog notice = ShadowDialog.getLatestDialog();
		assertNotNull("the network-cost notice is shown on the first start", notice);
		notice.findViewById(R.id.dialog_confrim).performClick();
		// Runs tasks posted up to three seconds ahead, which includes the loading screen handing
		// on to the next activity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		Intent next = shadowOf(loading).getNextStartedActivity();
		// Checks the component's class name only; the extras of the intent are passed unchanged
		// into MainActivity below.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		PagerAdapter tabs = pager.getAdapter();
		assertEquals(4, tabs.getCount());
		Class<?>[] expected = { HomeFragment.class, GridBlockFragment.class, LocalFragment.class, PersonNewFragment.class };
		for (int i = 0; i < expected.length; i++) {
			// instantiateItem creates or finds the fragment for position i. Position i must be an
			// instance of expected[i], in the order home, grid block, local, person.
			Object tab = tabs.instantiateItem(pager, i);
			assertTrue(expected[i].getName(), expected[i].isInstance(tab));
		}
	}
}
