package com.dalrira.bbs.selfcheck;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dalrira.bbs.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;

/** What the self-check tests share: opening a check by its action, device events, the result dialog. */
final class SelfCheckSupport {

	private SelfCheckSupport() {
	}

	/** Opens the check the grid fires for this action, as the host resolves it from the manifest. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(String action) {
		Intent intent = new Intent("com.dalrira.bugreport.selfcheck." + action);
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull(action, found);
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(found.activityInfo.name), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** Puts a sensor of the type on the device (before the check opens). */
	static void addSensor(int type) {
		sensors().addSensor(ShadowSensor.newInstance(type));
	}

	/** One reading from the sensor of the type, to the listeners registered for it. */
	static void sense(int type, float... values) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(type);
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
				.setTimestamp(System.nanoTime()).build();
		sensors().sendSensorEventToListeners(event, sensor);
		ShadowLooper.idleMainLooper();
	}

	/** Lets the check's countdown run out: the count is cut to its last second, then the timer ticks. */
	static void runOut(Activity check) {
		try {
			Field f = check.getClass().getDeclaredField("mCountDown");
			f.setAccessible(true);
			f.setInt(check, 1);
			Thread.sleep(1300);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The message of the result dialog on show, or null when none is showing. */
	static String result() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView text = (TextView) dialog.findViewById(R.id.selfcheck_dialog_text);
		return text == null ? null : text.getText().toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
