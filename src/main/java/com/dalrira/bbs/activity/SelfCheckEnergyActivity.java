/*
 * Runs a charger self-check that ticks boxes as the battery reports charging, full or discharging
 * while a 30-second countdown runs. A Timer thread decrements mCountDown each second and posts to
 * mHandle. mHandle updates the countdown label on the main thread and, at zero, marks the insert
 * box. BatteryReceiver is registered in onStart and unregistered in onStop, and it reads the
 * status extra of each battery broadcast. mTagChargeBefore stays true until charging or full is
 * seen, and it decides both how the countdown ends and whether a discharge counts as a disconnect.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrira.bbs.R;

import java.util.Timer;
import java.util.TimerTask;

public class SelfCheckEnergyActivity extends TiTleBaseActivity {

	private static final String TAG = "SelfCheckEnergyActivity";
	private BatteryReceiver mBatteryReceiver;

	private CheckBox mCheckBoxInsert = null;
	private CheckBox mCheckBoxCharge = null;
	private CheckBox mCheckBoxDisconnect = null;
	private TextView mTextViewCount = null;
	private TextView mTextViewInsert = null;
	private TextView mTextViewCharge = null;
	private TextView mTextViewDisconnect = null;
	private Timer mInsertTimer = new Timer();
	private int mCountDown = 30;
	/**
	 * True until a charging or full status arrives; read by onCreate, the finish message and the
	 * discharge case.
	 */
	private boolean mTagChargeBefore = true;
	private static final int MSG_COUNT_TIMER = 2013;
	private static final int MSG_COUNT_FINISH = 2014;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("mytheme", Activity.MODE_PRIVATE);
        int theme = sp.getInt("theme", 0);
	 	if(theme != 0){
			setTheme(R.style.NightTheme_main);
	 	}else{
	 		setTheme(R.style.DayTheme_main);
	 	}
		setContentView(R.layout.coolyou_phone_selfcheck_energy);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
		initUI();

		if (mTagChargeBefore) {
			mCheckBoxInsert.setButtonDrawable(R.drawable.coolyou_self_check_box);
			mCheckBoxInsert.setChecked(false);
			// The first tick runs at once; 30 ticks a second apart bring mCountDown to 0, post the
			// finish message and cancel the timer from its own task.
			mInsertTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					mCountDown--;
					mHandle.sendEmptyMessage(MSG_COUNT_TIMER);

					if (mCountDown == 0) {
						mHandle.sendEmptyMessage(MSG_COUNT_FINISH);
						mInsertTimer.cancel();
					}
				}
			}, 0, 1000);
		} else {
			mCheckBoxInsert.setButtonDrawable(R.drawable.coolyou_self_check_box);
			mCheckBoxInsert.setChecked(true);
			mTextViewInsert.setTextColor(0xff7c7c7c);
			mTextViewCharge.setTextColor(0xff7c7c7c);
		}

	}

	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNT_TIMER:
				mTextViewCount.setText(mCountDown
						+ getString(R.string.coolyou_selfcheck_s));
				break;
			case MSG_COUNT_FINISH:
				mTextViewCount.setText("");
				// With no charge seen, the insert box gets the coolyou_self_check_no_box drawable
				// and is checked; after charging it is checked and both labels take the completed
				// color.
				if (mTagChargeBefore) {
					mCheckBoxInsert
							.setButtonDrawable(R.drawable.coolyou_self_check_no_box);
					mCheckBoxInsert.setChecked(true);
				} else {
					mCheckBoxInsert.setChecked(true);
					mTextViewInsert.setTextColor(0xff7c7c7c);
					mTextViewCharge.setTextColor(0xff7c7c7c);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
		// battery state at once, and a charger already plugged in completes the first two steps
		// right away.
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		mBatteryReceiver = new BatteryReceiver();
		registerReceiver(mBatteryReceiver, batteryFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled Timer takes no new tasks and only onCreate schedules one, so the countdown
		// does not resume if the activity returns after onStop.
		mInsertTimer.cancel();
		unregisterReceiver(mBatteryReceiver);
	}

	private void initUI() {
		mCheckBoxInsert = (CheckBox) findViewById(R.id.selfcheck_battery_insert);
		mCheckBoxCharge = (CheckBox) findViewById(R.id.selfcheck_battery_charge);
		mCheckBoxDisconnect = (CheckBox) findViewById(R.id.selfcheck_battery_disconnect);
		mTextViewCount = (TextView) findViewById(R.id.selfcheck_battery_notice_time);
		mTextViewInsert = (TextView) findViewById(R.id.selfcheck_battery_insert_text);
		mTextViewCharge = (TextView) findViewById(R.id.selfcheck_battery_charge_text);
		mTextViewDisconnect = (TextView) findViewById(R.id.selfcheck_battery_disconnect_text);
	}

	public class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Registered without a handler, onReceive runs on the main thread and can change views
			// directly.
			int status = intent.getExtras().getInt("status");
			Log.i(TAG, "battery status = " + status);

			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				// The flag is cleared before posting MSG_COUNT_FINISH so the handler takes its
				// after-charge branch, clearing the countdown label and keeping the insert box
				// checked.
				mTagChargeBefore = false;
				mHandle.sendEmptyMessage(MSG_COUNT_FINISH);
				mInsertTimer.cancel();
				mCheckBoxInsert.setButtonDrawable(R.drawable.coolyou_check_box);
				mCheckBoxInsert.setChecked(true);
				mTextViewInsert.setTextColor(0xff7c7c7c);
				mCheckBoxCharge.setChecked(true);
				mTextViewCharge.setTextColor(0xff7c7c7c);
				mCheckBoxDisconnect.setChecked(false);
				mTextViewDisconnect.setTextColor(0xff888888);

			} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING
					|| status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				// A discharge only counts as a disconnect after charging has been seen; it then
				// ticks disconnect and clears the insert and charge boxes.
				if (!mTagChargeBefore) {
					mCheckBoxDisconnect.setChecked(true);
					mTextViewDisconnect.setTextColor(0xff7c7c7c);
					mCheckBoxCharge.setChecked(false);
					mTextViewCharge.setTextColor(0xff888888);
					mCheckBoxInsert
							.setButtonDrawable(R.drawable.coolyou_check_box);
					mCheckBoxInsert.setChecked(false);
					mTextViewInsert.setTextColor(0xff888888);
				}
			} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				// A full battery counts as charged: it relabels the charge box and clears the
				// flag, so a later discharge is taken as a disconnect.
				mCheckBoxCharge.setChecked(true);
				mTextViewCharge.setTextColor(0xff7c7c7c);
				mCheckBoxCharge
						.setText(R.string.coolyou_selfcheck_battery_charge_full);
				mCheckBoxDisconnect.setChecked(false);
				mTextViewDisconnect.setTextColor(0xff888888);
				mTagChargeBefore = false;
			}
		}
	}
}
