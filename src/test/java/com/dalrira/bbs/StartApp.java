package com.dalrira.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.bbs.stub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start on its host (Robolectric stands in for Android): the forum stand-in up, the launcher
 * intent resolved from the manifest, then each screen reached is shown as a user sees it: its visible
 * texts are printed and a PNG screenshot is written under target/screens/. Not a test: run it with
 * {@code mvn -B test -Dtest=StartApp} (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ForumServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		ResolveInfo launcher = found.get(0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity loading = start(launch, "1-launcher");
		Dialog notice = ShadowDialog.getLatestDialog();
		if (notice != null && notice.isShowing()) {
			show(notice.getWindow().getDecorView(), "2-network-notice");
			notice.findViewById(R.id.dialog_confrim).performClick();
		}
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(loading).getNextStartedActivity();
		Activity shown = start(next, "3-" + next.getComponent().getShortClassName().replace(".activity.", ""));
		// The four tabs, as the user switches to each
		ViewPager tabs = (ViewPager) shown.findViewById(R.id.view_pager);
		String[] names = { "home", "sections", "city", "me" };
		for (int i = 0; i < names.length; i++) {
			tabs.setCurrentItem(i);
			settle();
			show(shown.getWindow().getDecorView(), "4-tab-" + names[i]);
		}
	}

	/** Starts the activity an intent names, lets its work settle and shows it. */
	static Activity start(Intent intent, String name) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		show(activity.getWindow().getDecorView(), name);
		return activity;
	}

	/** Runs the main looper and waits for background replies, a few rounds. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(200);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Prints the visible texts of a view tree and writes its screenshot. */
	static void show(View root, String name) throws Exception {
		System.out.println("=== " + name);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println(texts);
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.append("  ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
