/*
 * Robolectric tests of the self-check screens for Bluetooth, Wi-Fi and charging, each opened by
 * name through SelfCheckSupport.open and judged by the result it reports. The device's state is
 * set on the Android shadows, and each change is sent as a system broadcast, followed by a run of
 * the main looper so receivers act at once. Time is driven with AppTestSupport.advance. A pass
 * needs the expected sequence of state changes, and a check without it ends in its fail string
 * once time passes the check's limit.
 */
package com.dalrira.bbs.selfcheck;

import static com.dalrira.bbs.selfcheck.SelfCheckSupport.open;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.result;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.runOut;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.widget.CheckBox;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Bluetooth, Wi-Fi and charger checks on the device shadows, with the system's state broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckRadiosTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static void broadcast(Intent intent) {
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before the
		// test asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	private static void bluetoothBecomes(int state) {
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	@Test
	public void bluetoothOnOffCyclePasses() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Starting from off, the check must switch the adapter on, and once told it is on, switch
		// it off again.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		open("bluetooth");
		assertTrue("the check switches Bluetooth on", adapter.isEnabled());
		bluetoothBecomes(BluetoothAdapter.STATE_ON);
		assertFalse("then off again", adapter.isEnabled());
		bluetoothBecomes(BluetoothAdapter.STATE_OFF);
		// The success result appears only after time passes following the last state change.
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_blue_tooth_dialog_success), result());
	}

	@Test
	public void bluetoothNeverSwitchingFailsAfterFifteenSeconds() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		open("bluetooth");
		// After 14 the result is still null, and after 18 in all it is the fail string, so the
		// timeout falls between those two totals.
		AppTestSupport.advance(14);
		assertNull(result());
		AppTestSupport.advance(4);
		assertEquals(text(R.string.coolyou_selfcheck_blue_tooth_dialog_fail), result());
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The Wi-Fi check switches the radio from a worker thread, which idling the looper does not
	 * run. A real 500 ms sleep gives that thread time, and the looper then runs what it posted. If
	 * the sleep is interrupted, the interrupt flag is set again.
	 */
	private static void waitForWorker() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void wifiOffAndOnAgainPasses() {
		wifi().setWifiEnabled(true);
		open("wifi");
		waitForWorker();
		assertTrue(wifi().isWifiEnabled());
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_ENABLED));
		// An enabled broadcast that follows the check's own switching counts as the pass.
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_wifi_dialog_success), result());
	}

	@Test
	public void wifiWithoutStateChangeFailsAtTimeout() {
		wifi().setWifiEnabled(true);
		open("wifi");
		waitForWorker();
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		// A disabled broadcast alone is no pass, so after 19 the fail string shows.
		AppTestSupport.advance(19);
		assertEquals(text(R.string.coolyou_selfcheck_wifi_dialog_fail), result());
	}

	/** Wi-Fi on: its state from before the check, handed again when the screen comes back, is no pass. */
	@Test
	public void wifiStateFromBeforeTheCheckIsNoPass() {
		wifi().setWifiEnabled(true);
		// A sticky broadcast is handed at once to any receiver that registers for it, so it stands
		// for the Wi-Fi state from before the check.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		org.robolectric.android.controller.ActivityController<com.dalrira.bbs.activity.SelfCheckWifiActivity> c = org.robolectric.Robolectric
				.buildActivity(com.dalrira.bbs.activity.SelfCheckWifiActivity.class, new Intent("com.dalrira.bugreport.selfcheck.wifi"))
				.setup();
		waitForWorker();
		// A full stop and restart: if the screen registers again on coming back, the sticky
		// enabled state is handed to it again, and the result must stay null.
		c.pause().stop().restart().start().resume();
		AppTestSupport.advance(3);
		assertNull(result());
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_ENABLED));
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_wifi_dialog_success), result());
	}

	private static void battery(int status) {
		// Only the status extra is set, with no plug type.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status));
	}

	@Test
	public void chargerPlugChargeUnplugTicksEachRow() {
		Activity check = open("energy");
		CheckBox plugged = (CheckBox) check.findViewById(R.id.selfcheck_battery_insert);
		CheckBox charging = (CheckBox) check.findViewById(R.id.selfcheck_battery_charge);
		CheckBox unplugged = (CheckBox) check.findViewById(R.id.selfcheck_battery_disconnect);
		// Discharging before any charge is ignored, so the rows tick only in the order plug,
		// charge, unplug.
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse("unplugging before charging counts for nothing", unplugged.isChecked());
		battery(BatteryManager.BATTERY_STATUS_CHARGING);
		assertTrue(plugged.isChecked() && charging.isChecked());
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(unplugged.isChecked());
		// Unplugging clears the charging box again.
		assertFalse(charging.isChecked());
	}

	@Test
	public void chargerNeverPluggedMarksTheRowFailed() {
		Activity check = open("energy");
		CheckBox plugged = (CheckBox) check.findViewById(R.id.selfcheck_battery_insert);
		// When time runs out with no plug, the row is checked but drawn with the no-box drawable,
		// which marks it failed.
		runOut(check);
		assertTrue(plugged.isChecked());
		assertEquals(R.drawable.coolyou_self_check_no_box,
				shadowOf(plugged.getButtonDrawable()).getCreatedFromResId());
	}
}
