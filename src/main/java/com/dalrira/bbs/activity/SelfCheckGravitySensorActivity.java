/*
 * Runs a timed accelerometer self-check. A one-second countdown on a Timer thread posts messages
 * to mHandler, while onSensorChanged tracks the running minimum and maximum of each axis on the
 * main thread. An axis passes when its readings span more than 9, which ticks its checkbox, and
 * once all three pass a success dialog appears after a two-second delay. If the countdown reaches
 * zero first, a failure dialog offers quitting or a retry through testAgain, which resets the
 * countdown, sample window and checkboxes. onConfigurationChanged separately records which
 * orientations the device has passed through.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import com.dalrira.bbs.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SelfCheckGravitySensorActivity extends TiTleBaseActivity implements SensorEventListener {

    /**
     * Message codes read by mHandler; MSG_TIMEOUT is only ever removed, in onPause.
     */
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_COUNT_TIMER = 3;
    private static final int MSG_COUNT_FINISH = 4;
    /**
     * Milliseconds between the moment all three axes pass and the success dialog appearing.
     */
    private static final int SUCCESS_DELAY = 2000;
    private static final String TAG = "SelfCheckGravitySensorActivity";
    private CheckBox mXCheckBox = null;
    private CheckBox mYCheckBox = null;
    private CheckBox mZCheckBox = null;
    private TextView mTimeTextView = null;
    private TextView mXTextView = null;
    private TextView mYTextView = null;
    private TextView mZTextView = null;
    private TextView mXValueTextView = null;
    private TextView mYValueTextView = null;
    private TextView mZValueTextView = null;
    private Dialog mGravityDialog = null;
    private SensorManager mSensorManager = null;
    private Timer mTestTimer = null;
    /**
     * Seconds left in the run; decremented on the Timer thread and read by the handler on the main
     * thread.
     */
    private int mCountDown = 30;
    /**
     * Set once MSG_SUCCESS has been queued so that later samples do not queue it again; testAgain
     * clears it.
     */
    private boolean mTestTag = false;
    /**
     * Latest accelerometer sample, indexed 0, 1, 2 for x, y, z.
     */
    private float[] mGData = new float[3];
    private float min_X, min_Y, min_Z, max_X, max_Y, max_Z;
    /**
     * Per-axis pass marks, each 0 or 1, so a sum of THREE means every axis has passed.
     */
    private int[] mCount = new int[3];
    private static final int THREE = 3;
    /**
     * Zero means the next sample seeds the min and max values instead of extending them.
     */
    private int ONE_TIME = 0;
    /**
     * Orientation marks set in onConfigurationChanged; flag becomes true once all three have been
     * seen and is only written to the log.
     */
    private boolean left = false;
    private boolean right = false;
    private boolean portrait = false;
    private boolean flag = false;

    /**
     * Built while the activity is constructed, so messages the Timer thread sends are handled on
     * the main thread, where the views and dialogs can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // Stopping the timer here means no MSG_COUNT_FINISH follows a success.
                    gravitySuccessDialog(SelfCheckGravitySensorActivity.this);
                    mTimeTextView.setText("");
                    mTestTimer.cancel();
                    break;
                case MSG_COUNT_TIMER:
                    mTimeTextView.setText(mCountDown + getString(R.string.coolyou_selfcheck_s));
                    break;
                case MSG_COUNT_FINISH:
                    // A run that has passed but is still inside the two-second success delay
                    // counts as passed. For example, all axes pass with 1 second left, so no
                    // failure dialog appears and success shows about 2 seconds later.
                    if (mCount[0] + mCount[1] + mCount[2] != THREE) {
                        gravityFailDialog(SelfCheckGravitySensorActivity.this);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so that the layout inflates with it; any
        // nonzero stored "theme" selects the night style.
        SharedPreferences sharedPreferences = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
        int themeId = sharedPreferences.getInt("theme", 0);
        if (themeId != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_phone_selfcheck_gravity);
        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
        initUI();
        for (int i = 0; i < THREE; i++) {
            mCount[i] = 0;
        }
        // The countdown starts here at creation, while sensor registration waits for onResume.
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        startCountDown();
    }

    /**
     * Counts mCountDown down once a second on a new timer. The first tick runs with no delay, so
     * from 30 the label shows 29 at once and reaches 0 after about 29 more seconds.
     */
    private void startCountDown() {
        mTestTimer = new Timer();
        mTestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Copied to a local because onDestroy sets mHandler to null; after that, each tick
                // returns without changing the count.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                mCountDown--;
                handler.sendEmptyMessage(MSG_COUNT_TIMER);
                // MSG_COUNT_FINISH is sent on the same tick that shows 0, and the timer cancels
                // itself from inside run.
                if (mCountDown == 0) {
                    handler.sendEmptyMessage(MSG_COUNT_FINISH);
                    mTestTimer.cancel();
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no further ticks post to the handler during
        // teardown.
        mTestTimer.cancel();
        if (mGravityDialog != null && mGravityDialog.isShowing()) {
            mGravityDialog.dismiss();
        }
        super.onDestroy();
        if (mHandler != null) {
            // Pending success and finish messages are dropped so that no dialog is built for a
            // destroyed activity, and the null handler makes any late timer tick return early.
            mHandler.removeMessages(MSG_SUCCESS);
            mHandler.removeMessages(MSG_COUNT_FINISH);
            mHandler = null;
        }
    }

    protected void onResume() {
        // If registration fails, the labels show 0 and no samples arrive, so mCount stays at zero
        // and the countdown ends in the failure dialog.
        Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        boolean registered = mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
        if (!registered)
        {
            mXValueTextView.setText(String.valueOf(0));
            mYValueTextView.setText(String.valueOf(0));
            mZValueTextView.setText(String.valueOf(0));
        }
        super.onResume();
    }

    protected void onPause() {
        // Sampling pauses while the countdown keeps running; min and max are kept, so samples
        // after resuming extend the same window.
        mSensorManager.unregisterListener(this);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TIMEOUT);
        }
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        if (type == Sensor.TYPE_ACCELEROMETER) {
            for (int i = 0; i < THREE; i++) {
                mGData[i] = event.values[i];
            }
        }
        mXValueTextView.setText(format(mGData[0]));
        mYValueTextView.setText(format(mGData[1]));
        mZValueTextView.setText(format(mGData[2]));
        // The first sample after start or testAgain sets min equal to max, so every span starts at
        // 0.
        if (ONE_TIME == 0) {
            min_X = mGData[0];
            max_X = mGData[0];
            min_Y = mGData[1];
            max_Y = mGData[1];
            min_Z = mGData[2];
            max_Z = mGData[2];
            ONE_TIME++;
        } else {
            // Running extremes per axis. For example, x readings of 9.8 and then -0.5 give a span
            // of 10.3, which is more than 9, so x passes.
            min_X = ((min_X < mGData[0]) ? min_X : mGData[0]);
            max_X = ((max_X > mGData[0]) ? max_X : mGData[0]);
            min_Y = ((min_Y < mGData[1]) ? min_Y : mGData[1]);
            max_Y = ((max_Y > mGData[1]) ? max_Y : mGData[1]);
            min_Z = ((min_Z < mGData[2]) ? min_Z : mGData[2]);
            max_Z = ((max_Z > mGData[2]) ? max_Z : mGData[2]);
        }
        Log.i(TAG, "x = " + ((max_X - min_X > 9) ? true : false) + ", y = "
                + ((max_Y - min_Y > 9) ? true : false) + ", z = " + ((max_Z - min_Z > 9) ? true : false) + ", flag = " + flag);
        // an axis passes once its readings have spanned more than 9
        if (max_X - min_X > 9) {
            // A pass stays set even if later readings settle; only the retry button clears mCount.
            mCount[0] = 1;
            mXCheckBox.setChecked(true);
            mXTextView.setTextColor(0xff7c7c7c);
        }
        if (max_Y - min_Y > 9) {
            mCount[1] = 1;
            mYCheckBox.setChecked(true);
            mYTextView.setTextColor(0xff7c7c7c);
        }
        if (max_Z - min_Z > 9) {
            mCount[2] = 1;
            mZCheckBox.setChecked(true);
            mZTextView.setTextColor(0xff7c7c7c);
        }
        // This runs on every sample once all axes have passed, but mTestTag lets the success
        // message be queued just once per run.
        if (THREE == (mCount[0] + mCount[1] + mCount[2])) {
            if (!mTestTag) {
                mHandler.removeMessages(MSG_SUCCESS);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SUCCESS), SUCCESS_DELAY);
                mTestTag = true;
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "orientation = " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape side is taken from the sign of the last x reading; an x of exactly 0
            // marks neither side.
            if (mGData[0] > 0) {
                left = true;
            } else if (mGData[0] < 0) {
                right = true;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
        // All three marks stay set once seen, so flag never returns to false.
        if (left && right && portrait){
            flag = true;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void initUI() {
        mXCheckBox = (CheckBox) findViewById(R.id.selfcheck_gravity_x);
        mYCheckBox = (CheckBox) findViewById(R.id.selfcheck_gravity_y);
        mZCheckBox = (CheckBox) findViewById(R.id.selfcheck_gravity_z);
        mTimeTextView = (TextView) findViewById(R.id.selfcheck_gravity_notice_time);
        mXTextView = (TextView) findViewById(R.id.selfcheck_gravity_x_text);
        mYTextView = (TextView) findViewById(R.id.selfcheck_gravity_y_text);
        mZTextView = (TextView) findViewById(R.id.selfcheck_gravity_z_text);
        mXValueTextView = (TextView) findViewById(R.id.selfcheck_gravity_x_value);
        mYValueTextView = (TextView) findViewById(R.id.selfcheck_gravity_y_value);
        mZValueTextView = (TextView) findViewById(R.id.selfcheck_gravity_z_value);
    }

    private String format(float num) {
        // Rounds to a single decimal and always keeps it, so 9.81 shows "9.8" and 0 shows "0.0".
        NumberFormat formatter = new DecimalFormat("0.0");
        return formatter.format(num);
    }

    private void testAgain() {
        // A new Timer is created because the earlier one was cancelled when the count reached
        // zero.
        mCountDown = 30;
        startCountDown();
        mTestTag = false;
        // Clearing ONE_TIME makes the next sample reseed min and max, so ranges from the failed
        // run do not carry over.
        ONE_TIME = 0;
        mXValueTextView.setText(String.valueOf(0));
        mYValueTextView.setText(String.valueOf(0));
        mZValueTextView.setText(String.valueOf(0));

        mXCheckBox.setChecked(false);
        mYCheckBox.setChecked(false);
        mZCheckBox.setChecked(false);
    }

    @SuppressLint("NewApi")
    private void gravitySuccessDialog(final Context context) {
        // The Holo light dialog theme is passed explicitly, whatever the activity's day or night
        // theme.
        AlertDialog.Builder gravityBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        gravityBuilder.setTitle(R.string.coolyou_selfcheck_gravity_sensor);
        LayoutInflater inflater = LayoutInflater.from(context);
        View gravityLayout = inflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
        ImageView mImageView = (ImageView) gravityLayout.findViewById(R.id.selfcheck_dialog_img);
        mImageView.setImageResource(R.drawable.coolyou_selfcheck_smile);
        TextView mText = (TextView) gravityLayout.findViewById(R.id.selfcheck_dialog_text);
        mText.setText(R.string.coolyou_selfcheck_gravity_dialog_success);
        gravityBuilder.setView(gravityLayout);
        gravityBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before finish so that it is not left attached to the
                // closing activity.
                mGravityDialog.cancel();
                finish();
            }
        });
        mGravityDialog = gravityBuilder.create();
        // Dismissing without a button leaves sensing on and mTestTag clear, so passing all three
        // axes afterward still queues the success dialog.
        mGravityDialog.setCanceledOnTouchOutside(true);
        mGravityDialog.show();
    }

    @SuppressLint("NewApi")
    private void gravityFailDialog(final Context context) {
        AlertDialog.Builder gravityBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        gravityBuilder.setTitle(R.string.coolyou_selfcheck_gravity_sensor);
        LayoutInflater inflater = LayoutInflater.from(context);
        View gravityLayout = inflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
        ImageView mImageView = (ImageView) gravityLayout.findViewById(R.id.selfcheck_dialog_img);
        mImageView.setImageResource(R.drawable.coolyou_selfcheck_sad);
        TextView mText = (TextView) gravityLayout.findViewById(R.id.selfcheck_dialog_text);
        mText.setText(R.string.coolyou_selfcheck_gravity_dialog_fail);
        gravityBuilder.setView(gravityLayout);
        gravityBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pass marks are cleared here, and testAgain resets the rest of the run state.
                for (int i = 0; i < THREE; i++) {
                    mCount[i] = 0;
                }
                testAgain();
                mGravityDialog.cancel();
            }
        });
        gravityBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quitting closes the activity, and onDestroy then dismisses this dialog and
                // clears pending messages.
                finish();
            }
        });
        mGravityDialog = gravityBuilder.create();
        mGravityDialog.setCanceledOnTouchOutside(true);
        mGravityDialog.show();
    }
}
