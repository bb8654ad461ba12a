/*
 * Runs the proximity, accelerometer and light checks in Robolectric. Each test puts a shadow
 * sensor of its type on the device and only then opens the check by its action. It then feeds
 * readings through sense and reads the result dialog's text with result. Passing tests send the
 * full sequence of readings and expect the success text only after AppTestSupport.advance. Failing
 * tests send readings that never complete, cut the countdown with runOut and expect the fail text.
 */
package com.dalrira.bbs.selfcheck;

import static com.dalrira.bbs.selfcheck.SelfCheckSupport.addSensor;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.open;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.result;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.runOut;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.sense;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.hardware.Sensor;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Proximity, accelerometer and light checks, passed by the right readings, failed by a timeout. */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckSensorsTest {

	/**
	 * Runs once before all tests in the class, so every check shares what
	 * AppTestSupport.startServer starts.
	 */
	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void proximityNearAwayTwicePasses() {
		addSensor(Sensor.TYPE_PROXIMITY);
		open("distance");
		// 0 stands for near and 5 for away. Four readings make two near-then-away pairs, and after
		// three only one pair is done.
		sense(Sensor.TYPE_PROXIMITY, 0f);
		sense(Sensor.TYPE_PROXIMITY, 5f);
		sense(Sensor.TYPE_PROXIMITY, 0f);
		assertNull("three steps are not enough", result());
		sense(Sensor.TYPE_PROXIMITY, 5f);
		// Success is asserted only after the advance, not straight after the fourth reading.
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_approximation_dialog_success), result());
	}

	@Test
	public void proximityOnlyNearFailsAtTimeout() {
		addSensor(Sensor.TYPE_PROXIMITY);
		Activity check = open("distance");
		sense(Sensor.TYPE_PROXIMITY, 0f);
		// 2 is neither the 0 nor the 5 of the passing test, so no pair completes and the countdown
		// decides the result.
		sense(Sensor.TYPE_PROXIMITY, 2f);
		runOut(check);
		assertEquals(text(R.string.coolyou_selfcheck_approximation_dialog_fail), result());
	}

	@Test
	public void accelerometerAllAxesPass() {
		addSensor(Sensor.TYPE_ACCELEROMETER);
		open("gravity");
		sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		sense(Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		assertNull("Y has not moved", result());
		// Y reaches 9.8 only in this reading, with small negative values on X and Z. Z and X each
		// had their turn in the readings before.
		sense(Sensor.TYPE_ACCELEROMETER, -0.5f, 9.8f, -0.5f);
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_gravity_dialog_success), result());
	}

	@Test
	public void accelerometerLyingStillFailsAtTimeout() {
		addSensor(Sensor.TYPE_ACCELEROMETER);
		Activity check = open("gravity");
		sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		// X and Y stay far below the 9.8 the passing test used, so only Z ever reads as gravity.
		sense(Sensor.TYPE_ACCELEROMETER, 0.3f, 0.2f, 9.7f);
		runOut(check);
		assertEquals(text(R.string.coolyou_selfcheck_gravity_dialog_fail), result());
	}

	@Test
	public void lightStrongWeakTwicePasses() {
		addSensor(Sensor.TYPE_LIGHT);
		open("opticalsensing");
		sense(Sensor.TYPE_LIGHT, 300f);
		sense(Sensor.TYPE_LIGHT, 5f);
		sense(Sensor.TYPE_LIGHT, 200f);
		// 300 then 5 is one strong-then-weak pair, and 200 starts the second. At 30 lux that pair
		// stays open, and 2 lux closes it.
		sense(Sensor.TYPE_LIGHT, 30f);
		assertNull("30 lux is not dark", result());
		sense(Sensor.TYPE_LIGHT, 2f);
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_optical_dialog_success), result());
	}

	@Test
	public void lightNeverDarkFailsAtTimeout() {
		addSensor(Sensor.TYPE_LIGHT);
		Activity check = open("opticalsensing");
		sense(Sensor.TYPE_LIGHT, 300f);
		// 100 lux is the only drop, and it stays above the 30 lux the passing test shows is still
		// not dark.
		sense(Sensor.TYPE_LIGHT, 100f);
		runOut(check);
		assertEquals(text(R.string.coolyou_selfcheck_optical_dialog_fail), result());
	}
}
