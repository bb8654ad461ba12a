/*
 * Runs a timed proximity-sensor check in which the user must cover the sensor, uncover it, cover
 * it again and uncover it again within 30 seconds. A Timer thread counts down once per second and
 * posts ticks to mHandler on the main thread. onSensorChanged advances the four stage flags in
 * mFourTag and ticks the matching check boxes. Reaching the fourth stage schedules a success
 * dialog two seconds later. If the count reaches zero first, a fail dialog appears, and its retry
 * button clears the flags and boxes.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.R;

import java.util.Timer;
import java.util.TimerTask;

public class SelfCheckDistanceSensingActivity extends TiTleBaseActivity
		implements SensorEventListener {

	private static final String TAG = "SelfCheckDistanceSensingActivity";
	public SensorManager mSensorManager;
	public static int PROX_MODE_NORMAL = 0;
    public static int PROX_MODE_TEST = 1;
    /**
     * Static, so every instance shares it; only PROX_MODE_NORMAL drives the stage logic in
     * onSensorChanged, and the test-mode branch does nothing.
     */
    public static int mWorkMode = PROX_MODE_NORMAL;
    /**
     * Static flag that onSensorChanged only reads for logging.
     */
    public static boolean bAutoCheck = false;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_AUTO_CHECK = 0;
    private static final int FINISH_DIALOG_DELAY = 2;
    /**
     * Delay in milliseconds, 2000, between the fourth stage completing and the success dialog
     * appearing.
     */
    private static final int FINISH_DIALOG_DELAY_TIME = 1000 * 2;
    private static final int STRUCTURE_BOUNDARY_VALUE = 20;
    /**
     * Truncated proximity readings of 3 or 0 count as near, and 5 or 1 as away; any other reading
     * changes no stage.
     */
    private static final int MOVE_NEAR_VALUE = 3;
    private static final int MOVE_NEAR_VALUE1 = 0;
    private static final int GO_AWAY_VALUE = 5;
    private static final int GO_AWAY_VALUE1 = 1;
    private CheckBox mCloseCheckBox = null;
    private CheckBox mAwayCheckBox = null;
    private CheckBox mCloseAgainCheckBox = null;
    private CheckBox mAwayAgainCheckBox = null;
    private TextView mTextViewCount = null;
    private TextView mCloseText = null;
    private TextView mAwayText = null;
    private TextView mCloseAgainText = null;
    private TextView mAwayAgainText = null;
    private static final int MSG_COUNT_TIMER = 3;
    private static final int MSG_COUNT_FINISH = 4;
    private Dialog mApproximationDialog = null;
    private final int NUM_OF_NEED_TO_TEST = 4;
    /**
     * Stage flags, each 0 or 1: index 0 is first near, 1 first away, 2 second near and 3 second
     * away. A flag is only set once the one before it is set, so the order must be near, away,
     * near, away.
     */
    private int mFourTag[] = new int[NUM_OF_NEED_TO_TEST];
    private Timer mTestTimer = null;
    /**
     * Seconds left, shared between the timer thread that decrements it and the main thread that
     * shows it.
     */
    private int mCountDown = 30;
    /**
     * Becomes true once the success message is scheduled, so later sensor events with the fourth
     * flag still set do not schedule it again.
     */
    private boolean mTestTag = false;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the night theme for any nonzero stored value and the day theme when the key is
		// absent or 0; setTheme runs before setContentView so the layout is inflated with that
		// theme.
		SharedPreferences sp = getSharedPreferences("mytheme", Activity.MODE_PRIVATE);
        int theme = sp.getInt("theme", 0);
	 	if(theme != 0){
			setTheme(R.style.NightTheme_main);
	 	}else{
	 		setTheme(R.style.DayTheme_main);
	 	}
		setContentView(R.layout.coolyou_phone_selfcheck_distance);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
		initUI();
		
		//set the tags of four case	
		for (int i = 0; i < NUM_OF_NEED_TO_TEST; i++) {
			mFourTag[i] = 0;
		}

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		mTestTimer = new Timer();
		mTestTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Reads the handler once into a local; after onDestroy nulls the field the task
				// returns without posting, and the local keeps the check and the send on the same
				// object.
				Handler handler = mHandler;
				if (handler == null) {
					return;
				}
				// The first run fires at once, so the display starts at 29; on the 30th run
				// mCountDown is 0, the finish message is posted and the timer cancels itself from
				// its own task.
				mCountDown--;
				handler.sendEmptyMessage(MSG_COUNT_TIMER);

				if (mCountDown == 0) {
					handler.sendEmptyMessage(MSG_COUNT_FINISH);
					mTestTimer.cancel();
				}
			}
		}, 0, 1000);
		
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown and dismisses any open dialog before the window goes away.
		mTestTimer.cancel();
		if (mApproximationDialog != null && mApproximationDialog.isShowing()) {
			mApproximationDialog.dismiss();
		}
		super.onDestroy();
		// Drops pending success and finish messages and nulls the handler, which also makes the
		// timer task return without posting.
		if (mHandler != null) {
            mHandler.removeMessages(FINISH_DIALOG_DELAY);
            mHandler.removeMessages(MSG_COUNT_FINISH);
            mHandler = null;
        }

	}

	@Override
	protected void onResume() {
		if (mSensorManager != null) {
            // Registration happens on every resume and is undone in onPause, so readings only
            // arrive while the screen is in the foreground; without a proximity sensor only a
            // toast is shown, and the countdown still runs on to the fail dialog.
            Sensor proxSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proxSensor != null) {
           	 mSensorManager.registerListener(this, proxSensor, SensorManager.SENSOR_DELAY_GAME);
            } else {
                Log.e(TAG, "proximity sensor not support");
                Toast.makeText(this, R.string.coolyou_selfcheck_approximation_no_sensor, Toast.LENGTH_SHORT).show();
            }
        }
		super.onResume();

	}

	@Override
	protected void onPause() {
		if (mSensorManager != null) {
            // The countdown timer is not stopped here, so it keeps running while the activity is
            // paused.
            mSensorManager.unregisterListener(this);
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TIMEOUT);
            mHandler.removeMessages(MSG_AUTO_CHECK);
        }
		super.onPause();
	}
	
	private void initUI() {
		mCloseCheckBox = (CheckBox) findViewById(R.id.selfcheck_approximation_close);
		mAwayCheckBox = (CheckBox) findViewById(R.id.selfcheck_approximation_away);
		mCloseAgainCheckBox = (CheckBox) findViewById(R.id.selfcheck_approximation_close_again);
		mAwayAgainCheckBox = (CheckBox) findViewById(R.id.selfcheck_approximation_away_again);
		mTextViewCount = (TextView) findViewById(R.id.selfcheck_approximation_notice_time);
		mCloseText = (TextView) findViewById(R.id.selfcheck_approximation_close_text);
		mAwayText = (TextView) findViewById(R.id.selfcheck_approximation_away_text);
		mCloseAgainText = (TextView) findViewById(R.id.selfcheck_approximation_close_again_text);
		mAwayAgainText = (TextView) findViewById(R.id.selfcheck_approximation_away_again_text);

	}
	
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
	public void onSensorChanged(SensorEvent event) {
		Log.i(TAG, "bAutoCheck 1:"+bAutoCheck);
		int type = event.sensor.getType();
        // The reading is truncated to an int, so 3.0 and 3.9 both give 3 and match the near value.
        int distance = (int)(event.values[0]);

        Log.i(TAG, "name: " + event.sensor.getName() + "; type:" + type);
        if (type == Sensor.TYPE_PROXIMITY) {

            Log.i(TAG, "onSensorChanged:"+mWorkMode);
            Log.i(TAG, "distance:"+distance);
        if (mWorkMode == PROX_MODE_NORMAL) {
            // Trace with readings 0, 5, 0, 5: the flags go 1000, 1100, 1110, 1111. On a near
            // reading flag 0 is set before flag 1 is tested, and flag 1 needs an away reading, so
            // one reading advances at most one stage.
            if( distance == MOVE_NEAR_VALUE || distance == MOVE_NEAR_VALUE1 ) {
                if (mFourTag[0] == 0) {
                    mFourTag[0] = 1;
                    mCloseCheckBox.setChecked(true);
                    mCloseText.setTextColor(0xff7c7c7c);
                }
                if (mFourTag[1] == 1) {
                    mFourTag[2] = 1;
                    mCloseAgainCheckBox.setChecked(true);
                    mCloseAgainText.setTextColor(0xff7c7c7c);
                }
			}else if( distance == GO_AWAY_VALUE || distance == GO_AWAY_VALUE1) {
				if (mFourTag[0] == 1) {
					mFourTag[1] = 1;
                    mAwayCheckBox.setChecked(true);
                    mAwayText.setTextColor(0xff7c7c7c);					
				}
				if (mFourTag[2] == 1) {
					mFourTag[3] = 1;
                    mAwayAgainCheckBox.setChecked(true);
                    mAwayAgainText.setTextColor(0xff7c7c7c);					
				}
			}
        } else if (mWorkMode == PROX_MODE_TEST) {
            //TBD
        }
		Log.i(TAG, "bAutoCheck 2:"+bAutoCheck);
        if (bAutoCheck) {
        	Log.i(TAG, "bAutoCheck == true and distance = "+distance);
        }
        // Reaching the fourth stage removes any pending timeout message and queues the success
        // dialog FINISH_DIALOG_DELAY_TIME later; if onDestroy has nulled the handler nothing is
        // scheduled and mTestTag stays false.
        if ((mFourTag[3] == 1) && (!mTestTag)){
            if (mHandler != null) {
				mHandler.removeMessages(MSG_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(
						FINISH_DIALOG_DELAY, FINISH_DIALOG_DELAY_TIME);
				mTestTag = true;
            }
        }
       }
	}

	/**
	 * Created with the activity on the main thread, so every message, including those sent from
	 * the timer thread, is handled there and may touch views.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                	Log.i(TAG,"Enter MSG_TIMEOUT");
                    break;
                case MSG_AUTO_CHECK:
                	Log.i(TAG,"Enter MSG_AUTO_CHECK");
                    break;
                case FINISH_DIALOG_DELAY:
                	// Stopping the timer ends the ticks, so no finish message follows the success
                	// dialog.
                	mTestTimer.cancel();
    				approximationSuccessDialog(SelfCheckDistanceSensingActivity.this);
                    break;
                case MSG_COUNT_TIMER:
					mTextViewCount.setText(mCountDown
							+ getString(R.string.coolyou_selfcheck_s));
					break;
				case MSG_COUNT_FINISH:
					// At zero the fail dialog appears only if the fourth stage is not yet reached;
					// when it was reached during the two-second wait, the success dialog still
					// follows.
					if (mFourTag[3] != 1) {
						approximationFailDialog(SelfCheckDistanceSensingActivity.this);
                    }
					break;
				default:
					break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Restores the four boxes to unchecked and their labels to 0xff888888 in place of the
     * completed color 0xff7c7c7c; the caller clears mFourTag.
     */
    private void testAgain() {
		mCloseCheckBox.setChecked(false);
		mCloseText.setTextColor(0xff888888);
		mCloseAgainCheckBox.setChecked(false);
		mCloseAgainText.setTextColor(0xff888888);
		mAwayCheckBox.setChecked(false);
		mAwayText.setTextColor(0xff888888);
		mAwayAgainCheckBox.setChecked(false);
		mAwayAgainText.setTextColor(0xff888888);

	}
    
    @SuppressLint("NewApi")
	private void approximationSuccessDialog(Context context) {
    	// Quit finishes the activity, while a tap outside only dismisses the dialog and leaves the
    	// activity open.
    	AlertDialog.Builder approximationBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		approximationBuilder.setTitle(R.string.coolyou_selfcheck_approximation);
		View approximationView = LayoutInflater.from(context).inflate(R.layout.coolyou_phone_selfcheck_dialog, null);

		ImageView imageview = (ImageView)approximationView.findViewById(R.id.selfcheck_dialog_img);
		imageview.setImageResource(R.drawable.coolyou_selfcheck_smile);
		
		TextView textview = (TextView)approximationView.findViewById(R.id.selfcheck_dialog_text);
		textview.setText(R.string.coolyou_selfcheck_approximation_dialog_success);
		approximationBuilder.setView(approximationView);

		approximationBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_quit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		
		mApproximationDialog = approximationBuilder.create();
		mApproximationDialog.setCanceledOnTouchOutside(true);
		mApproximationDialog.show();
	}

	@SuppressLint("NewApi")
	private void approximationFailDialog(Context context) {
		AlertDialog.Builder approximationBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		approximationBuilder.setTitle(R.string.coolyou_selfcheck_approximation);
		View approximationView = LayoutInflater.from(context).inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
		ImageView imageview = (ImageView)approximationView.findViewById(R.id.selfcheck_dialog_img);
		imageview.setImageResource(R.drawable.coolyou_selfcheck_sad);
		TextView textview = (TextView)approximationView.findViewById(R.id.selfcheck_dialog_text);
		textview.setText(R.string.coolyou_selfcheck_approximation_dialog_fail);
		approximationBuilder.setView(approximationView);

		approximationBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Clearing the flags first lets the next near reading start again from stage one.
				for (int i = 0; i < NUM_OF_NEED_TO_TEST; i++) {
					mFourTag[i] = 0;
				}
				testAgain();
			}
		});
		approximationBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		
		mApproximationDialog = approximationBuilder.create();
		mApproximationDialog.setCanceledOnTouchOutside(true);
		mApproximationDialog.show();
	}
	
}
