/*
 * Builds the self-check grid and walks its adapter position by position. Each label must equal the
 * string array entry at the same index. A click on each icon must fire an intent that the package
 * manager resolves to the activity whose name is built from CHECKS at that index.
 */
package com.dalrira.bbs.selfcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.PhoneSelfcheckActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The self-check grid shows eleven checks and each icon opens its check through its action. */
@RunWith(RobolectricTestRunner.class)
public class SelfcheckGridTest {

	/**
	 * Kept in the grid's order; each entry is the middle of SelfCheck<entry>Activity, so
	 * reordering this array or the grid breaks the match.
	 */
	private static final String[] CHECKS = { "ScreenLight", "KeyPress", "HeadPhones", "Voice", "Motor", "Bluetooth",
			"Wifi", "Energy", "DistanceSensing", "GravitySensor", "OpticalSensing" };

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void eachIconOpensItsCheck() {
		PhoneSelfcheckActivity grid = Robolectric.buildActivity(PhoneSelfcheckActivity.class).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.selfcheck_function_gridview);
		// 11 equals CHECKS.length, so the loop covers every item the adapter offers.
		assertEquals(11, view.getAdapter().getCount());
		for (int i = 0; i < CHECKS.length; i++) {
			View item = view.getAdapter().getView(i, null, view);
			assertEquals(grid.getResources().getStringArray(R.array.qiku_selfcheck_function_item)[i],
					((TextView) item.findViewById(R.id.self_check_function_text)).getText().toString());
			item.findViewById(R.id.self_check_function_img).performClick();
			// getNextStartedActivity removes the intent from the queue, so each pass sees only the
			// intent fired by its own click.
			Intent fired = shadowOf(grid).getNextStartedActivity();
			assertNotNull(CHECKS[i], fired);
			ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(fired, 0);
			assertNotNull(fired.getAction(), found);
			assertEquals("com.dalrira.bbs.activity.SelfCheck" + CHECKS[i] + "Activity", found.activityInfo.name);
		}
	}
}
