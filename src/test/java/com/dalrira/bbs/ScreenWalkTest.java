package com.dalrira.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.activity.LoadingActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.MyThreadListActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.SearchActivity;
import com.dalrira.bbs.activity.SelecteBlockAndClassifyActivity;
import com.dalrira.bbs.activity.SendPostActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.activity.UserInfoEditActivity;
import com.dalrira.bbs.stub.ForumServer;
import com.dalrira.bbs.util.Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The ways in from the start on a phone of 360 by 740 dp, followed by touch: each control is tapped at its
 * centre, so one that is 0 px, off the screen or covered fails the walk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

	/**
	 * Screen bounds in the units of getLocationOnScreen, copied from the w360dp-h740dp qualifiers;
	 * changing one needs the other changed.
	 */
	private static final int SCREEN_WIDTH = 360;
	private static final int SCREEN_HEIGHT = 740;

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** Native graphics make a sandbox of their own: the ports are freed for the other tests' sandbox. */
	@AfterClass
	public static void freePorts() {
		ForumServer.stop();
	}

	@Test
	public void tabsListsAndDialogsAreReachedByTouch() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Confirms the loading screen's notice by touch, like every other step.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim));
		AppTestSupport.advance(3);
		MainActivity main = opened(loading, MainActivity.class);

		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		// Starting on the home tab at 0, each tap moves the pager one step: block gives 1, kupai
		// 2, me 3, and home wraps back to 0. (i + 1) % 4 checks this.
		int[] tabs = { R.id.block, R.id.kupai, R.id.me, R.id.home };
		for (int i = 0; i < tabs.length; i++) {
			tap(main.findViewById(tabs[i]));
			assertEquals((i + 1) % tabs.length, pager.getCurrentItem());
		}
		tap(main.findViewById(R.id.menu_search_layout));
		// The search screen is only checked for being started; the walk goes on from main.
		opened(main, SearchActivity.class);

		tap(main.findViewById(R.id.block));
		// Taps the container of the label found by its text, so the click and the hit test target
		// that container.
		tap((View) withText(main.findViewById(R.id.block_scroll), "玩机教程").getParent());
		SubBlockActivity block = opened(main, SubBlockActivity.class);
		tap(block.findViewById(R.id.mid_title_icon_layout));
		opened(block, SendPostActivity.class);
		// Taps the subject in the first data row below any header rows, which opens a post.
		tap(firstRow((ListView) block.findViewById(R.id.subblock_content)).findViewById(R.id.postsubject));
		opened(block, PostFinalActivity.class);

		tap(main.findViewById(R.id.me));
		tap(main.findViewById(R.id.person_name));
		// Answers at most two dialogs, preferring the account choice over the confirm button, and
		// stops as soon as the user is logged in.
		for (int i = 0; i < 2 && !Util.isLogin(main); i++) {
			Dialog login = ShadowDialog.getLatestDialog();
			View choice = login.findViewById(R.id.login_dialog_system);
			tap(choice != null ? choice : login.findViewById(R.id.dialog_confrim));
		}
		assertTrue("logged in", Util.isLogin(main));
		tap(main.findViewById(R.id.add_button));
		// The add button's menu is a window of its own, so it is found among the window roots
		// rather than under main.
		View popup = lastWindow();
		tap(popup.findViewById(R.id.add_send_post));
		opened(main, SelecteBlockAndClassifyActivity.class);
		tap(main.findViewById(R.id.mypostLayout));
		opened(main, MyThreadListActivity.class);
		tap(main.findViewById(R.id.person_avater));
		UserInfoEditActivity edit = opened(main, UserInfoEditActivity.class);
		tap(edit.findViewById(R.id.rl_phone));
		Dialog phone = ShadowDialog.getLatestDialog();
		// Cancel must close the phone dialog; no screen is expected to start.
		tap(phone.findViewById(R.id.dialog_cancel));
		assertTrue("the dialog closes", !phone.isShowing());
	}

	/** The window opened last, such as a popup. */
	private static View lastWindow() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		// The root whose name is last in the list is taken as the newest window.
		return windows.getRootView(names[names.length - 1]);
	}

	/** The shown text view under a view that reads the given text. */
	private static View withText(View view, String text) {
		// isShown needs every ancestor to be visible, so a matching label on a hidden tab is
		// skipped. The search is depth-first, and the first match wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first row a list shows, after its header rows. */
	private static View firstRow(ListView list) {
		// getChildAt counts from the first visible position. With one header and the list at
		// position 0, the first data row is child 1; scrolling the list down by k positions lowers
		// the index by k.
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertNotNull("a row is shown", row);
		return row;
	}

	/** Touches a control at its centre, as a finger does, after checking that it can be seen there. */
	private static void tap(View control) {
		assertNotNull("the control exists", control);
		// Names the control by its resource entry, or by class when it has no id, for use in the
		// assertion messages.
		String name = control.getId() > 0 ? control.getResources().getResourceEntryName(control.getId())
				: control.getClass().getSimpleName();
		assertTrue(name + " is shown", control.isShown());
		View root = control.getRootView();
		// Drawing before the size check lets pending layout, scrolls and animations finish, so
		// width, height and position are current.
		drawFrames(root);
		assertTrue(name + " has a size", control.getWidth() > 0 && control.getHeight() > 0);
		int[] at = new int[2];
		control.getLocationOnScreen(at);
		float x = at[0] + control.getWidth() / 2f;
		float y = at[1] + control.getHeight() / 2f;
		// x and y are screen pixels. A control whose centre is off the screen fails here, and the
		// message gives that centre.
		assertTrue(name + " is on the screen, not at " + x + "," + y, x >= 0 && x < SCREEN_WIDTH && y >= 0 && y < SCREEN_HEIGHT);
		int[] origin = new int[2];
		root.getLocationOnScreen(origin);
		// The hit test works in window coordinates, so the window origin is subtracted. If another
		// view lies on top at that point, the hit is outside the control and the tap fails.
		assertTrue(name + " is the view under the finger", isWithin(hit((ViewGroup) root, x - origin[0], y - origin[1]), control));
		long now = SystemClock.uptimeMillis();
		// Down and up are sent 50 ms apart at the same window point, which makes a click rather
		// than a long press.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - origin[0], y - origin[1], 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - origin[0], y - origin[1], 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		// One second of looper time runs handlers delayed after the click before settle waits for
		// background replies.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppTestSupport.settle();
	}

	/** Draws the window as the screen does, so that scrolls and animations run to their end. */
	private static void drawFrames(View root) {
		// The bitmap is only a drawing target; its pixels are never read.
		Bitmap screen = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		// Three frames, each followed by 100 ms of looper time, give scrolls and animations time
		// to run.
		for (int i = 0; i < 3; i++) {
			root.draw(new Canvas(screen));
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The topmost shown view at a point of the window, as touch dispatch finds it. */
	private static View hit(ViewGroup group, float x, float y) {
		// Children are checked from last to first, because the last one drawn is on top. The point
		// is moved into each child's coordinates by adding the group's scroll and subtracting the
		// child's left and top. For example, x 150 in an unscrolled group with a child at left 100
		// gives cx 50.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			float cx = x + group.getScrollX() - child.getLeft();
			float cy = y + group.getScrollY() - child.getTop();
			if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
				return child instanceof ViewGroup ? hit((ViewGroup) child, cx, cy) : child;
			}
		}
		// When no visible child lies under the point, the group itself is the target.
		return group;
	}

	private static boolean isWithin(View view, View ancestor) {
		// Walks up the parents until a parent that is not a View, such as the view root, ends the
		// chain.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** Starts the screen that the last touch asked for, and checks that it is the expected one. */
	private static <T extends Activity> T opened(Activity from, Class<T> expected) {
		// peek leaves the intent in place for AppTestSupport.next, which takes it and builds the
		// activity.
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertNotNull(expected.getSimpleName() + " is opened", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return AppTestSupport.next(from);
	}
}
