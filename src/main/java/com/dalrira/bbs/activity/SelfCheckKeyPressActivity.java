/*
 * Runs a timed hardware-key self-check in which the user must press volume up, volume down, menu
 * and back in that order, with ten seconds per key. A java.util.Timer thread ticks once a second
 * and advances a shared turn counter, and posts messages to mHandler, which updates the countdown
 * labels and marks timed-out keys on the main thread. onKeyDown accepts a key only once the slot
 * before it has been settled, and jumps the counter to the next key's window. A Back press ends
 * the run, and a success or failure dialog follows; the failure dialog can restart everything
 * through testAgain.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SelfCheckKeyPressActivity extends TiTleBaseActivity {
	// all kinds of key-code
	private static final int KEYCODE_MMS = 221;
	private static final int KEYCODE_READING = 220;
	private static final int KEYCODE_KEY_HEADSET = KeyEvent.KEYCODE_HEADSETHOOK;
	// msg what value
	private static final int KEYS_NUMBER = 5;
	/**
	 * The timer thread posts REFREASH_TIME each tick, ITEM_FAIL when a key's window runs out and
	 * TEST_FAIL after the last window; Back posts FINISH or FAIL.
	 */
	private static final int MSG_TEST_FAIL = 1; // TEST FAIL
	private static final int MSG_REFREASH_TIME = 2; // REREASH TIME
	private static final int MSG_TEST_FINISH = 3; // TEST FINISH
	private static final int MSG_TEST_ITEM_FAIL = 4; // TEST ITEM FAIL
	// tag value
	private static final String VALUE_ONE = "1";
	private static final String VALUE_ZERO = "0";
	public static final String TAG = "SelfCheckKeyPressActivity";

	public static final int INVISIBLE = 4;
	// all the layout for different keys
	private RelativeLayout mMuteLayout = null;
	private RelativeLayout mHomeLayout = null;
	// all the checkbox for different keys
	private CheckBox mCheckBoxMute = null;
	private CheckBox mCheckBoxVolumeUp = null;
	private CheckBox mCheckBoxVolumeLow = null;
	private CheckBox mCheckBoxMenu = null;
	private CheckBox mCheckBoxHome = null;
	private CheckBox mCheckBoxBack = null;
	// all key value
	private TextView mTextViewMute = null;
	private TextView mTextViewVolumeUp = null;
	private TextView mTextViewVolumeLow = null;
	private TextView mTextViewMenu = null;
	private TextView mTextViewHome = null;
	private TextView mTextViewBack = null;
	private static final int KEYCODE_G = 222;
	private static final int KEYCODE_TORCH = 223;
	// counter check time for the last test key
	private int mCheckTurn = 0;
	// test time for every key
	private int mCheckTime = 0;
	/**
	 * Counts mute-switch broadcasts after the first one each receiver drops; more than one marks
	 * the mute slot passed.
	 */
	private int mCheckMuteTimes = 0;
	// UI for dialog
	private Dialog mKeyDialog = null;
	// tag for every key
	private int[] mPressTag = new int[KEYS_NUMBER];
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The theme is chosen before setContentView so the layout inflates with it; any stored
		// value other than 0 selects the night theme.
		SharedPreferences sharedPreferences = getSharedPreferences("mytheme",
				Context.MODE_PRIVATE);
		int TypeTheme = sharedPreferences.getInt("theme", 0);
		if (TypeTheme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_phone_selfcheck_keypress);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
		initUI();
		// A slot holds 0 while pending, 1 once passed, and -1 once its window ran out.
		for (int i = 0; i < KEYS_NUMBER; i++) {
			mPressTag[i] = 0;
		}
		mPressTag[0] = 1; // mute key is skipped, its layout is hidden
		mMuteLayout.setVisibility(View.GONE);
		mCheckTurn = 10; // start the count with the volume up key

		// Ticks start at once and repeat every 1000 ms on the timer's own thread, which touches no
		// views; mCheckTurn and mCheckTime are shared with the main thread.
		mCheckTimer = new Timer();
		mCheckTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Turn 10 gives |10 - 0| = 10, turns 11 to 19 give 9 down to 1, and turn 20 gives
				// 10 again, so each key gets ten ticks; the counter is already incremented when
				// the next lines read it.
				mCheckTime = Math.abs(10 - (mCheckTurn++) % 10);
				// At a window boundary the counter is now 21, 31, 41 or 51, so mCheckTurn / 10 - 1
				// picks slot 1 to 4, the key whose window just ended; at 11 it checks the preset
				// mute slot.
				if (mCheckTime == 10) {
					// when resetTime to 0 ,make turn to next key which not
					// finish
					if (mCheckTurn >= 10
							&& mPressTag[mCheckTurn / 10 - 1] != 1) {
						Log.i(TAG, "key next:" + mPressTag[0] + mPressTag[1]
								+ mPressTag[2] + mPressTag[3]);
						// key not pressed in 10s, mark it as failed
						mHandler.sendMessage(mHandler.obtainMessage(MSG_TEST_ITEM_FAIL));
					}
				}
				// Posted after ITEM_FAIL, so the handler marks the slot failed first and the
				// countdown then moves to the next pending key.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_REFREASH_TIME));
				// The tick at turn 50 raises the counter to 51, closing Back's window: ITEM_FAIL
				// for back, then the refresh, then the fail dialog.
				if (mCheckTurn > 50) {
					mCheckTimer.cancel();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_TEST_FAIL));
				}

			}

		}, 0, 1000);
	}

	/**
	 * Cancelled in onDestroy, on a Back press and after the last window; testAgain replaces it
	 * with a new Timer.
	 */
	private Timer mCheckTimer = null;
	private TextView mTimeMute = null;
	private TextView mTimeVolumeUp = null;
	private TextView mTimeVolumeLow = null;
	private TextView mTimeMenu = null;
	private TextView mTimeHome = null;
	private TextView mTimeBack = null;
	/**
	 * A new instance is made in every onStart.
	 */
	private OneKeySlientReceiver mOneKeySlientReceiver;

	/**
	 * Built by a field initializer while the activity is constructed on the main thread, so the
	 * no-argument Handler runs messages on that thread's Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_TEST_FAIL: {
					keyFailDialog(SelfCheckKeyPressActivity.this);
					break;
				}
				// The countdown goes to the label of the lowest slot not yet set, checked from the
				// menu slot down, and nothing is shown once back is no longer pending.
				case MSG_REFREASH_TIME: {
					if (mPressTag[4] == 0) {
						if (mPressTag[3] != 0) {
							mTimeBack.setText(mCheckTime
									+ getString(R.string.coolyou_selfcheck_s));
						} else {
							if (mPressTag[2] != 0) {
								mTimeMenu.setText(mCheckTime
										+ getString(R.string.coolyou_selfcheck_s));
								break;
							}
							if (mPressTag[1] != 0) {
								mTimeVolumeLow.setText(mCheckTime
										+ getString(R.string.coolyou_selfcheck_s));
								break;
							}
							if (mPressTag[0] != 0) {
								mTimeVolumeUp.setText(mCheckTime
										+ getString(R.string.coolyou_selfcheck_s));
								break;
							}
							// Reached only while the mute slot is 0; onCreate and testAgain preset
							// it to 1.
							if (mPressTag[0] == 0)
								mTimeMute.setText(mCheckTime
										+ getString(R.string.coolyou_selfcheck_s));
						}
					}
					break;
				}
				// Marks the lowest pending slot failed. Each key press needs the slot before it
				// settled, so the lowest pending slot is the one whose window just ran out.
				case MSG_TEST_ITEM_FAIL: {
					if (mPressTag[0] == 0) {
						mTimeMute.setText("");
						Log.i(TAG, "Mute is fail");
						mCheckBoxMute
								.setButtonDrawable(R.drawable.coolyou_self_check_no_box);
						mCheckBoxMute.setChecked(true);
						mPressTag[0] = -1;// except KEYS_NUMBER
					} else if (mPressTag[1] == 0) {
						mTimeVolumeUp.setText("");
						Log.i(TAG, "VolumeUp is fail");
						mCheckBoxVolumeUp
								.setButtonDrawable(R.drawable.coolyou_self_check_no_box);
						mCheckBoxVolumeUp.setChecked(true);
						mPressTag[1] = -1;
					} else if (mPressTag[2] == 0) {
						mTimeVolumeLow.setText("");
						Log.i(TAG, "VolumeLow is fail");
						mCheckBoxVolumeLow
								.setButtonDrawable(R.drawable.coolyou_self_check_no_box);
						mCheckBoxVolumeLow.setChecked(true);
						mPressTag[2] = -1;
					} else if (mPressTag[3] == 0) {
						mTimeMenu.setText("");
						Log.i(TAG, "Menu is fail");
						mCheckBoxMenu
								.setButtonDrawable(R.drawable.coolyou_self_check_no_box);
						mCheckBoxMenu.setChecked(true);
						mPressTag[3] = -1;
					} else if (mPressTag[4] == 0) {
						mTimeBack.setText("");
						Log.i(TAG, "Back is fail");
						mCheckBoxBack
								.setButtonDrawable(R.drawable.coolyou_self_check_no_box);
						mCheckBoxBack.setChecked(true);
						mPressTag[4] = -1;
					}
					break;
				}
				// Falls through to default, which only breaks.
				case MSG_TEST_FINISH: {
					mTimeBack.setText("");
					keySuccessDialog(SelfCheckKeyPressActivity.this);
				}
				default:
					break;
			}
		}
	};

	/**
	 * Handles the mute switch broadcast. States 0 and 1 take identical steps, and any other state
	 * changes nothing, not even the count.
	 */
	public class OneKeySlientReceiver extends BroadcastReceiver {

		/**
		 * The first broadcast each instance receives is dropped. onStart makes a new instance, so
		 * every start drops one.
		 */
		private boolean keyTag = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "state" key reads as 0 from the Bundle and is handled as state 0.
			int stateInfo = intent.getExtras().getInt("state");
			if (keyTag) {
				keyTag = false;
				return;
			}

			// The first counted broadcast only shows an unchecked box. A second or later one marks
			// mute passed, and setting the turn back to 10 restarts the volume-up window at ten
			// seconds.
			if (stateInfo == 0) {
				mCheckMuteTimes++;
				if (mCheckMuteTimes > 1) {
					if (mPressTag[0] == 0) {

						Log.i(TAG, "mCheckMute = " + mCheckMuteTimes);
						mCheckBoxMute
								.setButtonDrawable(R.drawable.coolyou_self_check_box);
						mCheckBoxMute.setChecked(true);
						mTextViewMute.setTextColor(0xff7c7c7c);
						mTimeMute.setText("");
						mPressTag[0] = 1;
						mCheckTurn = 10;
					}
				} else {
					if (mPressTag[0] == 0) {
						Log.i(TAG, "mCheckMute = " + mCheckMuteTimes);
						mCheckBoxMute
								.setButtonDrawable(R.drawable.coolyou_self_check_box);
						mCheckBoxMute.setChecked(false);
						mTextViewMute.setTextColor(0xff7c7c7c);
					}
				}
			} else if (stateInfo == 1) {
				mCheckMuteTimes++;
				if (mCheckMuteTimes > 1) {
					if (mPressTag[0] == 0) {
						Log.i(TAG, "mCheckMute = " + mCheckMuteTimes);
						mCheckBoxMute
								.setButtonDrawable(R.drawable.coolyou_self_check_box);
						mCheckBoxMute.setChecked(true);
						mTextViewMute.setTextColor(0xff7c7c7c);
						mTimeMute.setText("");
						mPressTag[0] = 1;
						mCheckTurn = 10;
					}
				} else {
					if (mPressTag[0] == 0) {
						Log.i(TAG, "mCheckMute = " + mCheckMuteTimes);
						mCheckBoxMute
								.setButtonDrawable(R.drawable.coolyou_self_check_box);
						mCheckBoxMute.setChecked(false);
						mTextViewMute.setTextColor(0xff7c7c7c);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks from whichever Timer is current, including one created by testAgain.
		mCheckTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true, consuming the key, for every listed code. Only unlisted codes reach the
	 * superclass, and only the four test keys change any state.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			// Requires the mute slot settled. Only a value of 1 is excluded, so a volume-up slot
			// at -1 can still be set to 1 by a later press.
			if (mPressTag[0] != 0 && mPressTag[1] != 1) {
				mTimeVolumeUp.setText("");
				// The next tick then reads turn 20, shows 10 for volume down and moves to 21, so
				// the slot-1 check finds 1 and raises no failure.
				mCheckTurn = 20;
				mPressTag[1] = 1;
				mCheckBoxVolumeUp.setChecked(true);
				mTextViewVolumeUp.setTextColor(0xff7c7c7c);
			}
			break;
		}
		// keys consumed without taking part in the test
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_POUND:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DEL: {
			break;
		}
		case KEYCODE_G: {
			break;
		}
		case KEYCODE_READING: {
			break;
		}
		case KEYCODE_TORCH: {
			break;
		}
		case KEYCODE_MMS: {
			break;
		}
		case KEYCODE_KEY_HEADSET: {
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			// Same pattern one slot on: volume up must be settled, and turn 30 starts the menu
			// window.
			if (mPressTag[1] != 0 && mPressTag[2] != 1) {
				mTimeVolumeLow.setText("");
				mCheckTurn = 30;
				mPressTag[2] = 1;
				mCheckBoxVolumeLow.setChecked(true);
				mTextViewVolumeLow.setTextColor(0xff7c7c7c);
			}
			break;
		}
		case KeyEvent.KEYCODE_MENU: {
			// Requires exactly 0, so unlike the volume keys a menu slot already at -1 cannot be
			// set to 1.
			if (mPressTag[3] == 0 && mPressTag[2] != 0) {
				mTimeMenu.setText("");
				mCheckTurn = 40;
				mPressTag[3] = 1;
				mCheckBoxMenu.setChecked(true);
				mTextViewMenu.setTextColor(0xff7c7c7c);
			}
			break;
		}
		case KeyEvent.KEYCODE_BACK: {
			// Back is the last key. Its slot is set here, once, with no timeout of its own before
			// the result is checked; a press after it was set or timed out counts for nothing.
			if (mPressTag[3] != 0 && mPressTag[4] == 0) {
				mTimeBack.setText("");
				mPressTag[4] = 1;
				mCheckBoxBack.setChecked(true);
				mTextViewBack.setTextColor(0xff7c7c7c);
				// Passed slots add 1 and failed ones -1, so only all five passing reaches 5; for
				// example, a failed volume down gives 1+1-1+1+1 = 3 and the fail dialog.
				int count = 0;
				for (int i = 0; i < KEYS_NUMBER; i++)
					count = count + mPressTag[i];
				// Back is the last key either way, so the countdown ends here (else its last turn
				// would raise the fail dialog over the success dialog).
				mCheckTimer.cancel();
				// Either result message reaches mHandler one second later.
				if (count == KEYS_NUMBER)
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_TEST_FINISH), 1000);
				else {
					mCheckTimer.cancel();
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_TEST_FAIL), 1000);
				}
			}
			break;
		}
		default: {
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return retValue;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes releases of the contacts and MMS codes; all others go to the superclass.
		boolean retValue = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_CONTACTS: {
				break;
			}
			case KEYCODE_MMS: {
				break;
			}
			default:
				retValue = super.onKeyUp(keyCode, event);
				break;
		}
		return retValue;
	}

	/**
	 * Pairs with onStop, so each receiver made here is unregistered before the next start makes
	 * another.
	 */
	@Override
	protected void onStart() {
		IntentFilter muteFilter = new IntentFilter(
				"yulong.intent.action.MUTEKEY_SWITCH");
		mOneKeySlientReceiver = new OneKeySlientReceiver();
		registerReceiver(mOneKeySlientReceiver, muteFilter);

		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(mOneKeySlientReceiver);
		super.onStop();
	}

	/**
	 * Must run after setContentView, or findViewById finds no views. It must also run before the
	 * timer starts, since the handler writes to these fields.
	 */
	private void initUI() {
		mMuteLayout = (RelativeLayout) findViewById(R.id.selfcheck_keypress_type_mute_layout);
		mHomeLayout = (RelativeLayout) findViewById(R.id.selfcheck_keypress_type_home_layout);
		// all the checkbox for different keys
		mCheckBoxMute = (CheckBox) findViewById(R.id.selfcheck_keypress_type_mute);
		mCheckBoxVolumeUp = (CheckBox) findViewById(R.id.selfcheck_keypress_type_volume_increace);
		mCheckBoxVolumeLow = (CheckBox) findViewById(R.id.selfcheck_keypress_type_volume_lower);
		mCheckBoxMenu = (CheckBox) findViewById(R.id.selfcheck_keypress_type_menu);
		mCheckBoxHome = (CheckBox) findViewById(R.id.selfcheck_keypress_type_home);
		mCheckBoxBack = (CheckBox) findViewById(R.id.selfcheck_keypress_type_back);
		// all key value
		mTextViewMute = (TextView) findViewById(R.id.selfcheck_keypress_type_mute_text);
		mTextViewVolumeUp = (TextView) findViewById(R.id.selfcheck_keypress_type_volume_increace_text);
		mTextViewVolumeLow = (TextView) findViewById(R.id.selfcheck_keypress_type_volume_lower_text);
		mTextViewMenu = (TextView) findViewById(R.id.selfcheck_keypress_type_menu_text);
		mTextViewHome = (TextView) findViewById(R.id.selfcheck_keypress_type_home_text);
		mTextViewBack = (TextView) findViewById(R.id.selfcheck_keypress_type_back_text);
		// remaining time for every key
		mTimeMute = (TextView) findViewById(R.id.selfcheck_keypress_type_mute_time);
		mTimeVolumeUp = (TextView) findViewById(R.id.selfcheck_keypress_type_volume_increace_time);
		mTimeVolumeLow = (TextView) findViewById(R.id.selfcheck_keypress_type_volume_lower_time);
		mTimeMenu = (TextView) findViewById(R.id.selfcheck_keypress_type_menu_time);
		mTimeHome = (TextView) findViewById(R.id.selfcheck_keypress_type_home_time);
		mTimeBack = (TextView) findViewById(R.id.selfcheck_keypress_type_back_time);
	}

	private static final String HOME_PROPERTY_KEY = "yulong.homekey.test.enable";

	/**
	 * Restarts the run with the same starting state as onCreate. Both paths that post
	 * MSG_TEST_FAIL cancel the timer first, so creating a new Timer here leaves only one ticking.
	 */
	private void testAgain() {
		for (int i = 0; i < KEYS_NUMBER; i++) {
			mPressTag[i] = 0;
		}
		mCheckTurn = 0;
		mCheckTime = 0;
		mCheckMuteTimes = 0;
		mCheckTimer = null;

		// Undoes the failure drawable that MSG_TEST_ITEM_FAIL may have set on any box.
		mCheckBoxMute.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxVolumeUp.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxVolumeLow.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxMenu.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxBack.setButtonDrawable(R.drawable.coolyou_check_box);

		mCheckBoxMute.setChecked(false);
		mCheckBoxVolumeUp.setChecked(false);
		mCheckBoxVolumeLow.setChecked(false);
		mCheckBoxMenu.setChecked(false);
		mCheckBoxHome.setChecked(false);
		mCheckBoxBack.setChecked(false);

		mTextViewMute.setTextColor(0xffaaaaaa);
		mTextViewVolumeUp.setTextColor(0xffaaaaaa);
		mTextViewVolumeLow.setTextColor(0xffaaaaaa);
		mTextViewMenu.setTextColor(0xffaaaaaa);
		mTextViewBack.setTextColor(0xffaaaaaa);

		mTimeMute.setText("");
		mTimeVolumeUp.setText("");
		mTimeVolumeLow.setText("");
		mTimeMenu.setText("");
		mTimeBack.setText("");

		// Hides mute and presets its slot as onCreate does; mCheckMuteTimes is reset, but the
		// current receiver's keyTag is not.
		mMuteLayout.setVisibility(View.GONE);
		mPressTag[0] = 1;
		mCheckTurn = 10;
		mCheckTimer = new Timer();
		mCheckTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Same turn arithmetic and boundary check as the timer started in onCreate.
				mCheckTime = Math.abs(10 - (mCheckTurn++) % 10);
				if (mCheckTime == 10) {
					if (mCheckTurn >= 10
							&& mPressTag[mCheckTurn / 10 - 1] != 1) {
						Log.e(TAG, "next" + mPressTag[0] + mPressTag[1]
								+ mPressTag[2] + mPressTag[3]);
						mHandler.sendMessage(mHandler
								.obtainMessage(MSG_TEST_ITEM_FAIL));
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(MSG_REFREASH_TIME));
				if (mCheckTurn > 50) {
					mCheckTimer.cancel();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_TEST_FAIL));
				}

			}

		}, 0, 1000);
	}

	/**
	 * Shows the success image and text in the shared dialog layout; its only button finishes the
	 * activity. Any exception is printed and swallowed, so no dialog appears and the activity
	 * stays open.
	 */
	@SuppressLint("NewApi")
	private void keySuccessDialog(Context context) {
		try {
			AlertDialog.Builder mKeyDialogBuilder = new AlertDialog.Builder(
					context, AlertDialog.THEME_HOLO_LIGHT);
			mKeyDialogBuilder.setTitle(R.string.coolyou_selfcheck_keypress);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogView = inflater.inflate(
					R.layout.coolyou_phone_selfcheck_dialog, null);
			ImageView image = (ImageView) dialogView
					.findViewById(R.id.selfcheck_dialog_img);
			image.setImageResource(R.drawable.coolyou_selfcheck_smile);
			TextView text = (TextView) dialogView
					.findViewById(R.id.selfcheck_dialog_text);
			text.setText(R.string.coolyou_selfcheck_keypress_dialog_success);

			mKeyDialogBuilder.setView(dialogView);
			mKeyDialogBuilder.setPositiveButton(
					R.string.coolyou_selfcheck_backlit_quit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							SelfCheckKeyPressActivity.this.finish();
						}
					});
			mKeyDialog = mKeyDialogBuilder.create();
			// Touching outside closes the dialog without finishing, leaving the activity open with
			// the timer stopped.
			mKeyDialog.setCanceledOnTouchOutside(true);
			mKeyDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the same dialog with the failure image and text. The positive button restarts the run
	 * through testAgain and the negative one finishes the activity. Exceptions are handled as in
	 * keySuccessDialog.
	 */
	@SuppressLint("NewApi")
	private void keyFailDialog(Context context) {
		try {
			AlertDialog.Builder mKeyDialogBuilder = new AlertDialog.Builder(
					context, AlertDialog.THEME_HOLO_LIGHT);
			mKeyDialogBuilder.setTitle(R.string.coolyou_selfcheck_keypress);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogView = inflater.inflate(
					R.layout.coolyou_phone_selfcheck_dialog, null);
			ImageView image = (ImageView) dialogView
					.findViewById(R.id.selfcheck_dialog_img);
			image.setImageResource(R.drawable.coolyou_selfcheck_sad);
			TextView text = (TextView) dialogView
					.findViewById(R.id.selfcheck_dialog_text);
			text.setText(R.string.coolyou_selfcheck_keypress_dialog_fail);

			mKeyDialogBuilder.setView(dialogView);
			mKeyDialogBuilder.setPositiveButton(
					R.string.coolyou_selfcheck_backlit_again,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// testAgain zeroes the slots again and then presets mute, so the final
							// state matches onCreate.
							for (int i = 0; i < KEYS_NUMBER; i++) {
								mPressTag[i] = 0;
							}
							testAgain();
						}
					});
			mKeyDialogBuilder.setNegativeButton(
					R.string.coolyou_selfcheck_backlit_quit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							SelfCheckKeyPressActivity.this.finish();
						}
					});
			mKeyDialog = mKeyDialogBuilder.create();
			mKeyDialog.setCanceledOnTouchOutside(true);
			mKeyDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
