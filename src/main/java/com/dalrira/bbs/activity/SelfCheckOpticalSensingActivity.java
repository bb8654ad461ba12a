/*
 * Runs a timed light-sensor self-check in which the user must expose and shade the sensor in a
 * fixed order: strong, weak, strong again, weak again. Light readings arrive in onSensorChanged,
 * which advances a four-slot progress array and ticks the matching check boxes and value labels. A
 * one-second Timer counts down from 30 on a background thread and posts to mHandler, which updates
 * the countdown label on the main thread and, at zero, shows the failure dialog unless the last
 * step is done. Finishing all four steps drops the pending timeout and posts the success dialog
 * two seconds later.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.Timer;
import java.util.TimerTask;

public class SelfCheckOpticalSensingActivity extends TiTleBaseActivity implements SensorEventListener
{
    private static final String TAG = "SelfCheckOpticalSensingActivity";
    /**
     * Message codes handled by mHandler; they must stay distinct from FINISH_DIALOG_DELAY below.
     */
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_COUNT_TIMER = 3;
    /**
     * Lux thresholds: a reading at or above HIGHT counts as strong light, below LOW as weak;
     * readings from 25 up to just under 40 advance no step.
     */
    private static final float HIGHT = 40;
    private static final float LOW = 25;  
    /**
     * Pause in milliseconds between completing the last step and showing the success dialog,
     * carried by the FINISH_DIALOG_DELAY message.
     */
    private static final int FINISH_DIALOG_DELAY_TIME = 2000;
    private static final int FINISH_DIALOG_DELAY = 2;  
    private CheckBox mStrongCheckBox = null;
    private CheckBox mWeakCheckBox = null;
    private CheckBox mStrongAgainCheckBox = null;
    private CheckBox mWeakAgainCheckBox = null;
    private TextView mTimeTextView = null;
    private TextView mStrongTextView = null;
    private TextView mWeakTextView = null;
    private TextView mStrongAgainTextView = null;
    private TextView mWeakgainTextView = null;
    private TextView mStrongValueTextView = null; 
    private TextView mWeakValueTextView = null; 
    private TextView mStrongAgainValueTextView = null; 
    private TextView mWeakAgainValueTextView = null; 
    private Dialog mOpticalDialog = null;  
    private final int NUM_OF_NEED_TO_TEST = 4;
    /**
     * Progress flags, one per step in the order strong, weak, strong again, weak again; 1 means
     * done, 0 pending. Each slot is set only once the slot before it is 1, so index 3 being 1
     * means the whole sequence passed.
     */
    private int[] mFourTag = new int[NUM_OF_NEED_TO_TEST];
    private SensorManager mSensorManager;  
    private Timer mTestTimer = null;  
    /**
     * Seconds left, decremented on the Timer thread and read on the main thread when the countdown
     * message arrives.
     */
    private int mCountDown = 30;
    /**
     * Last light reading, kept between events so every callback is checked against the latest lux
     * value.
     */
    private float mTestValue = 0;
    /**
     * Set once the success dialog has been scheduled, so later readings do not post it again.
     */
    private boolean mTestTag = false;  
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                        //ChangeTheme
        int theme = getSharedPreferences("mytheme", 0).getInt("theme", 0); //得到设置的theme        // 0白天  1夜间
        // The theme is applied before setContentView so the inflated layout uses it.
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_phone_selfcheck_opticalsensing);
        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
		initUI();  
		for(int i = 0;i < NUM_OF_NEED_TO_TEST;i++){
			mFourTag[i] = 0;  
		}
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mTestTimer = new Timer();
		// Runs at once and then every 1000 ms, so the first label shows 29 and the timeout is
		// posted on the thirtieth run, about 29 seconds after start.
		mTestTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				mCountDown--;  
                // Read once into a local because onDestroy nulls mHandler on the main thread while
                // this task runs on the Timer thread.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                handler.sendEmptyMessage(MSG_COUNT_TIMER);
				// At zero the timer cancels itself, so the timeout is posted at most once per
				// activity instance.
				if (0 == mCountDown) {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                    mTestTimer.cancel();
                }
			}}, 0, 1000);
	}
	@Override
	protected void onDestroy() {  
        // The timer is stopped so it posts nothing more; pending messages are then cleared and the
        // handler nulled, and both the Timer task and the sensor callback check for null before
        // posting.
        mTestTimer.cancel();
        if (mOpticalDialog != null) {
            mOpticalDialog.dismiss();
        }
		super.onDestroy();
		if (mHandler != null)  {
			mHandler.removeMessages(MSG_TIMEOUT);
			mHandler.removeMessages(MSG_COUNT_TIMER);
			mHandler.removeMessages(FINISH_DIALOG_DELAY);
			mHandler = null;
		}
	}
    @Override
    protected void onResume() {  
	    // The listener is registered here and removed in onPause, so readings only arrive while
	    // the activity is in the foreground; if registration fails the value labels are cleared.
	    Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		boolean registered = mSensorManager.registerListener( this, gsensor , SensorManager.SENSOR_DELAY_GAME);
		if(!registered){
           mStrongValueTextView.setText("");
           mWeakValueTextView.setText("");
           mStrongAgainValueTextView.setText("");  
           mWeakAgainValueTextView.setText("");
		}
		super.onResume();  
    }  
		  
	@Override
    protected void onPause() { 
		super.onPause(); 
		mSensorManager.unregisterListener(this);
		// Only a pending timeout is withdrawn here; the Timer keeps posting countdown ticks while
		// the activity is paused.
		if (mHandler != null)  {
			mHandler.removeMessages(MSG_TIMEOUT);
			}
	}  
	
    /**
     * Created as a field on the main thread, so all UI work requested by the Timer task and the
     * sensor callback runs here.
     */
    private Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case MSG_TIMEOUT:
    	       	// A timeout after the last step is done shows nothing, since success is reported
    	       	// through FINISH_DIALOG_DELAY.
    	       	if(mFourTag[NUM_OF_NEED_TO_TEST - 1] != 1){
    	       		opticalFailDialog(SelfCheckOpticalSensingActivity.this);
    	        	}  
                break;
            case FINISH_DIALOG_DELAY:
            	// The countdown is blanked once the test has passed.
            	mTimeTextView.setText("");
            	opticalSuccessDialog(SelfCheckOpticalSensingActivity.this);
                break;
            case MSG_COUNT_TIMER:
                String timeStr = mCountDown + getString(R.string.coolyou_selfcheck_s);
                mTimeTextView.setText(timeStr);  
                break;
            }  
            super.handleMessage(msg);  
        }
    };
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	@Override
    public void onSensorChanged(SensorEvent event) {
        // Only light events update the reading; the step checks below run for every event.
        if(event.sensor.getType() == Sensor.TYPE_LIGHT){
            mTestValue = event.values[0];
            Log.d(TAG,"mTestValue  is "+mTestValue);
        }
        // Example: readings 50, 10, 60, 5 set slots 0, 1, 2 and 3 in turn; at 60 the slot 0 block
        // is skipped because it is already set, and at 5 the slot 1 block runs again but only
        // rewrites the weak value label.
        if (mTestValue >= HIGHT){
            if (mFourTag[0] == 0){
                mFourTag[0] = 1;
                mStrongCheckBox.setChecked(true);
                mStrongTextView.setTextColor(0xFF7C7C7C);
                mStrongValueTextView.setText(String.valueOf(mTestValue));
            }
            if (mFourTag[1] == 1){
                mFourTag[2] = 1;
                mStrongAgainCheckBox.setChecked(true);
                mStrongAgainTextView.setTextColor(0xFF7C7C7C);
                mStrongAgainValueTextView.setText(String.valueOf(mTestValue));
            }
         }
        if (mTestValue < LOW){
            if (mFourTag[0] == 1){
                mFourTag[1] = 1;
                mWeakCheckBox.setChecked(true);
                mWeakTextView.setTextColor(0xFF7C7C7C);
                mWeakValueTextView.setText(String.valueOf(mTestValue));
            }
            if (mFourTag[2] == 1){
                mFourTag[3] = 1;
                mWeakAgainCheckBox.setChecked(true);
                mWeakgainTextView.setTextColor(0xFF7C7C7C);
                mWeakAgainValueTextView.setText(String.valueOf(mTestValue));
            }
        }
        // Once the last step is done the timeout is dropped and the success dialog is posted after
        // FINISH_DIALOG_DELAY_TIME; mTestTag keeps this to one post.
        if ((mFourTag[NUM_OF_NEED_TO_TEST - 1] == 1) && !mTestTag && mHandler != null){
            mHandler.removeMessages(MSG_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(FINISH_DIALOG_DELAY, FINISH_DIALOG_DELAY_TIME);
            mTestTag = true;
         }
    }
	
	/**
	 * Binds the step check boxes and labels; must run after setContentView, since every later UI
	 * update uses these fields.
	 */
	private void initUI(){
		mStrongCheckBox = (CheckBox) findViewById(R.id.selfcheck_optical_strong);
		mWeakCheckBox = (CheckBox) findViewById(R.id.selfcheck_optical_weak);
		mStrongAgainCheckBox = (CheckBox) findViewById(R.id.selfcheck_optical_strong_again);
		mWeakAgainCheckBox = (CheckBox) findViewById(R.id.selfcheck_optical_weak_again);
		mTimeTextView = (TextView) findViewById(R.id.selfcheck_optical_notice_time);
		mStrongTextView = (TextView) findViewById(R.id.selfcheck_optical_strong_text);
		mWeakTextView = (TextView) findViewById(R.id.selfcheck_optical_weak_text);
		mStrongAgainTextView = (TextView) findViewById(R.id.selfcheck_optical_strong_again_text);
		mWeakgainTextView = (TextView) findViewById(R.id.selfcheck_optical_weak_again_text);
		mStrongValueTextView = (TextView) findViewById(R.id.selfcheck_optical_strong_value);
		mWeakValueTextView = (TextView) findViewById(R.id.selfcheck_optical_weak_value);
		mStrongAgainValueTextView = (TextView) findViewById(R.id.selfcheck_optical_strong_again_value);
		mWeakAgainValueTextView = (TextView) findViewById(R.id.selfcheck_optical_weak_again_value);
	}
	
	/**
	 * Returns the step views to their untested look; the caller resets mFourTag itself, as the
	 * fail dialog does.
	 */
	private void testAgain(){
		mStrongCheckBox.setChecked(false);  
		mWeakCheckBox.setChecked(false);  
		mStrongAgainCheckBox.setChecked(false);
		mWeakAgainCheckBox.setChecked(false);
		mStrongTextView.setTextColor(0xFF888888);  
		mWeakTextView.setTextColor(0xFF888888);  
		mStrongAgainTextView.setTextColor(0xFF888888);  
		mWeakgainTextView.setTextColor(0xFF888888);  
		mStrongValueTextView.setText("");  
        mWeakValueTextView.setText("");  
        mStrongAgainValueTextView.setText("");  
        mWeakAgainValueTextView.setText("");  
	}
	
	@SuppressLint("NewApi")
	private void opticalSuccessDialog(Context context) {

		AlertDialog.Builder opticalBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);

		opticalBuilder.setTitle(R.string.coolyou_selfcheck_optical_sensing);
		LayoutInflater inflater = LayoutInflater.from(context);
		View opticalView = inflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
		ImageView statusImageView = (ImageView) opticalView.findViewById(R.id.selfcheck_dialog_img);
		statusImageView.setImageResource(R.drawable.coolyou_selfcheck_smile);
		TextView dialogTextview = (TextView) opticalView.findViewById(R.id.selfcheck_dialog_text);
		dialogTextview.setText(R.string.coolyou_selfcheck_optical_dialog_success);
		opticalBuilder.setView(opticalView);
		
		opticalBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_quit, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			
				}
		});
		
		mOpticalDialog = opticalBuilder.create();
		mOpticalDialog.setCanceledOnTouchOutside(true);
		mOpticalDialog.show();
	}	

	@SuppressLint("NewApi")
	private void opticalFailDialog(Context context){
		AlertDialog.Builder opticalBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		opticalBuilder.setTitle(R.string.coolyou_selfcheck_approximation);
		LayoutInflater inflater = LayoutInflater.from(context);
		View opticalView = inflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
		ImageView statusImageView = (ImageView) opticalView.findViewById(R.id.selfcheck_dialog_img);
		statusImageView.setImageResource(R.drawable.coolyou_selfcheck_sad);
		TextView dialogTextview = (TextView) opticalView.findViewById(R.id.selfcheck_dialog_text);
		dialogTextview.setText(R.string.coolyou_selfcheck_optical_dialog_fail);
		opticalBuilder.setView(opticalView);
		opticalBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again, new android.content.DialogInterface.OnClickListener() {	

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				for(int i = 0;i < NUM_OF_NEED_TO_TEST;i++){
					mFourTag[i] = 0;
				}
				testAgain();   
			}
		});
		opticalBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});

		mOpticalDialog = opticalBuilder.create();
		mOpticalDialog.setCanceledOnTouchOutside(true);
		mOpticalDialog.show();
	}
}
