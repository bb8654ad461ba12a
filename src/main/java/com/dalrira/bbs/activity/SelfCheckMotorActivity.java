/*
 * Runs a motor self-check screen where each of six tappable text entries starts a vibration
 * pattern and ticks its paired check box. The first four give a single one-second pulse at rising
 * levels, and the last two start repeating patterns. Taps are recorded in needToTest. Once every
 * slot is set, checkQuit posts a delayed message that opens a result dialog, which either resets
 * the screen or finishes it. Every vibration goes through vibratorContronller, which sets a level
 * and tries vendor vibrator methods by reflection before falling back to Vibrator.vibrate. One
 * Handler runs the repeating patterns and the dialog delay, and the lifecycle callbacks hold a
 * screen wake lock while the screen is resumed.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SelfCheckMotorActivity extends TiTleBaseActivity{
    
    private static final String TAG = "SelfCheckMotorActivity"; 
    
    /** Handler message: repeating vibration */
    private static final int MHANDLER_WHAT = 1;
    
    /** Handler message: intermittent vibration */
    private static final int MHANDLER_INTERVAL = 2;
    
    /** Handler time */
    private static final int MHANDLER_TIME = 2000;
    
    /** Vibrate time */
    private static final int VIBRATE_TIME = 1000;
    
    /** Vibrate stop interval */
    private static final int VIBRATE_INTERVAL_STOP_TIME = 1000;
    
    /** Vibrate start interval */
    private static final int VIBRATE_INTERVAL_START_TIME = 1500;
    
    /**
     * Strength levels passed to cpVibratorSetLevel for the four rank entries, in tap order; both
     * type patterns reuse the highest one.
     */
    private static final int LEVEL_ONE_PARA = 25;
    private static final int LEVEL_TWO_PARA = 50;
    private static final int LEVEL_THREE_PARA = 75;
    private static final int LEVEL_FOUR_PARA = 100;
    
    /**
     * Delay in milliseconds between the sixth distinct entry being tested and the result dialog
     * appearing.
     */
    private static final int FINISH_DIALOG_DELAY_TIME = 3200;
    
    /**
     * Handler message code that opens the result dialog; cancelVibrator leaves it untouched, so
     * stopping a pattern does not cancel a pending dialog.
     */
    private static final int FINISH_DIALOG_DELAY = 22;
    
    private CheckBox mMotorRankCheckBoxOne = null;
    private CheckBox mMotorRankCheckBoxTwo = null;
    private CheckBox mMotorRankCheckBoxThree = null;
    private CheckBox mMotorRankCheckBoxFour = null;
    private CheckBox mMotorTypeCheckBoxOne = null;
    private CheckBox mMotorTypeCheckBoxTwo = null;
    
    private TextView mMotorRankTextViewOne = null;
    private TextView mMotorRankTextViewTwo = null;
    private TextView mMotorRankTextViewThree = null;
    private TextView mMotorRankTextViewFour = null;
    private TextView mMotorTypeTextViewOne = null;
    private TextView mMotorTypeTextViewTwo = null;
    
    private Dialog mMotorDialog = null;
    
    /**
     * One slot per tappable entry: indices 0 to 3 are the rank entries and 4 and 5 the type
     * entries, each 0 until tapped and 1 after.
     */
    private final int NUM_OF_NEED_TO_TEST = 6;
    private int[] needToTest = new int[NUM_OF_NEED_TO_TEST];
    /**
     * Set once all six slots are 1, so checkQuit posts the dialog message only once per round; the
     * dialog's retest button clears it.
     */
    private boolean canQuit = false;
    
    /** Vibrator */
    private Vibrator mVibrator;
    
    /** Define power manager */
    private PowerManager pm;
    
    /** Define wake lock */
    private PowerManager.WakeLock wl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // 主题配置
     	 SharedPreferences  themeSharedPreferences = getSharedPreferences("mytheme",
                  Context.MODE_PRIVATE);
          // Any nonzero stored theme id selects the night theme and a missing or zero value the
          // day theme; setTheme runs before setContentView so the inflated layout uses it.
          int themeId = themeSharedPreferences.getInt("theme", 0);
          if (themeId != 0) {
              setTheme(R.style.NightTheme_main);
          } else {
              setTheme(R.style.DayTheme_main);
          }
        setContentView(R.layout.coolyou_phone_selfcheck_motor);
        // The title bar is set up after setContentView, since its views come from this layout.
        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
        initUi();
        for(int i=0;i<NUM_OF_NEED_TO_TEST;i++){
            needToTest[i] = 0;
        }
        
        mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on while the test runs, and ON_AFTER_RELEASE
        // restarts the screen timeout when the lock is released in onPause.
        wl = this.pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all three message kinds so no vibration or dialog callback runs after the
        // activity is destroyed; clearing mHandler makes cancelVibrator skip it afterward.
        if(mHandler!=null){
            mHandler.removeMessages(MHANDLER_WHAT);
            mHandler.removeMessages(MHANDLER_INTERVAL);
            mHandler.removeMessages(FINISH_DIALOG_DELAY);
            mHandler = null;
        }
        // Dismissing an open result dialog keeps it from outliving its activity window.
        if (mMotorDialog != null && mMotorDialog.isShowing()) {
            mMotorDialog.dismiss();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Acquired here and released in onPause, so the lock is held only while the screen is in
        // the foreground.
        wl.acquire();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        wl.release();

        if (mVibrator != null) {
            // Stops the current vibration and the two repeating patterns when leaving the
            // foreground; a pending finish-dialog message is left in place.
            mVibrator.cancel();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MHANDLER_WHAT);
            mHandler.removeMessages(MHANDLER_INTERVAL);
        }
    }

    private void initUi(){
        
        mMotorRankCheckBoxOne = (CheckBox) findViewById(R.id.selfcheck_motor_rank_one) ;
        mMotorRankCheckBoxTwo = (CheckBox) findViewById(R.id.selfcheck_motor_rank_two) ;
        mMotorRankCheckBoxThree = (CheckBox) findViewById(R.id.selfcheck_motor_rank_three) ;
        mMotorRankCheckBoxFour = (CheckBox) findViewById(R.id.selfcheck_motor_rank_four) ;
        mMotorTypeCheckBoxOne = (CheckBox) findViewById(R.id.selfcheck_motor_type_one) ;
        mMotorTypeCheckBoxTwo = (CheckBox) findViewById(R.id.selfcheck_motor_type_two) ;
                
        mMotorRankTextViewOne = (TextView) findViewById(R.id.selfcheck_motor_rank_one_text) ;
        mMotorRankTextViewTwo = (TextView) findViewById(R.id.selfcheck_motor_rank_two_text) ;
        mMotorRankTextViewThree = (TextView) findViewById(R.id.selfcheck_motor_rank_three_text) ;
        mMotorRankTextViewFour = (TextView) findViewById(R.id.selfcheck_motor_rank_four_text) ;
        mMotorTypeTextViewOne = (TextView) findViewById(R.id.selfcheck_motor_type_one_text) ;
        mMotorTypeTextViewTwo = (TextView) findViewById(R.id.selfcheck_motor_type_two_text) ;
        
        // Taps go on the text views, not the check boxes; the listener ticks the matching box
        // itself.
        mMotorRankTextViewOne.setOnClickListener(onClickListener);
        mMotorRankTextViewTwo.setOnClickListener(onClickListener);
        mMotorRankTextViewThree.setOnClickListener(onClickListener);
        mMotorRankTextViewFour.setOnClickListener(onClickListener);
        mMotorTypeTextViewOne.setOnClickListener(onClickListener);
        mMotorTypeTextViewTwo.setOnClickListener(onClickListener);
        
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Each branch follows the same order: tick the box, recolor the text, mark its slot,
            // check for completion, stop any running pattern, then start the new one. Stopping
            // first means only one pattern runs at a time. Tapping an entry again sets the same
            // slot to 1, so repeats never add to the completion count.
            int id = v.getId();
            if(R.id.selfcheck_motor_rank_one_text == id){
                mMotorRankCheckBoxOne.setChecked(true);
                mMotorRankTextViewOne.setTextColor(0xff7c7c7c);
                needToTest[0] = 1;
                if (!canQuit){
                    checkQuit();
                }
                cancelVibrator();
                mVibrator.cancel();
                // Single pulse: level 25 for one second; the other rank entries use 50, 75 and 100
                // for the same time.
                vibratorContronller(LEVEL_ONE_PARA,VIBRATE_TIME);
            } else if (R.id.selfcheck_motor_rank_two_text == id){
                mMotorRankCheckBoxTwo.setChecked(true);
                mMotorRankTextViewTwo.setTextColor(0xff7c7c7c);
                needToTest[1] = 1;
                if(!canQuit){
                    checkQuit();
                }
                cancelVibrator();
                mVibrator.cancel();
                vibratorContronller(LEVEL_TWO_PARA,VIBRATE_TIME);
            } else if (R.id.selfcheck_motor_rank_three_text == id){
                mMotorRankCheckBoxThree.setChecked(true);
                mMotorRankTextViewThree.setTextColor(0xff7c7c7c);
                needToTest[2] = 1;
                if(!canQuit){
                    checkQuit();
                }
                cancelVibrator();
                mVibrator.cancel();
                vibratorContronller(LEVEL_THREE_PARA,VIBRATE_TIME);
            } else if (R.id.selfcheck_motor_rank_four_text == id){
                mMotorRankCheckBoxFour.setChecked(true);
                mMotorRankTextViewFour.setTextColor(0xff7c7c7c);
                needToTest[3] = 1;
                if(!canQuit){
                    checkQuit();
                }
                cancelVibrator();
                mVibrator.cancel();
                vibratorContronller(LEVEL_FOUR_PARA,VIBRATE_TIME);
            } else if (R.id.selfcheck_motor_type_one_text == id){
                mMotorTypeCheckBoxOne.setChecked(true);
                mMotorTypeTextViewOne.setTextColor(0xff7c7c7c);
                needToTest[4] = 1;
                if(!canQuit){
                    checkQuit();
                }
                cancelVibrator();
                mVibrator.cancel();
                // Starts a 2000 ms pulse at once and then repeats it every 1000 ms through
                // MHANDLER_WHAT, so each new request comes before the last one ends and the motor
                // is kept running without a gap.
                vibratorContronller(LEVEL_FOUR_PARA,2000);
                mHandler.sendEmptyMessageDelayed(MHANDLER_WHAT, VIBRATE_INTERVAL_STOP_TIME);
            } else if (R.id.selfcheck_motor_type_two_text == id){
                mMotorTypeCheckBoxTwo.setChecked(true);
                mMotorTypeTextViewTwo.setTextColor(0xff7c7c7c);
                needToTest[5] = 1;
                if(!canQuit){
                    checkQuit();
                }
                cancelVibrator();
                mVibrator.cancel();
                
                // Unlike the other type entry, this one does not vibrate at once; the first 1500
                // ms pulse starts after 1000 ms through MHANDLER_INTERVAL.
                mHandler.sendEmptyMessageDelayed(MHANDLER_INTERVAL, VIBRATE_INTERVAL_STOP_TIME);
            }
        }
    };
    
    /**
     * Removes only the two repeating-pattern messages so they stop rescheduling; any vibration
     * already started keeps running until its time is up or it is cancelled.
     */
    private void cancelVibrator(){
        if(mHandler!=null) {
            mHandler.removeMessages(MHANDLER_WHAT);
            mHandler.removeMessages(MHANDLER_INTERVAL);
        }
    }
    /**
     * Sums the six slots; with values of 0 or 1 the sum equals six only when every entry has been
     * tapped. For example, after five distinct taps the sum is 5 and nothing happens, and the
     * sixth distinct tap makes it 6, sets canQuit and posts the dialog 3200 ms later.
     */
    private void checkQuit(){
        int sum = 0;
        if(!canQuit){
            for(int i=0;i<NUM_OF_NEED_TO_TEST;i++){
                sum +=needToTest[i];
            }
            if(NUM_OF_NEED_TO_TEST == sum){
                canQuit = true;
                mHandler.sendEmptyMessageDelayed(FINISH_DIALOG_DELAY, FINISH_DIALOG_DELAY_TIME);
            }
        }
    }
    
    /**
     * The return value of cpVibratorSetLevel is ignored, so vibration goes ahead whether or not a
     * level could be set. The platform vibrate(time) is used only when the reflective call reports
     * failure.
     */
    private void vibratorContronller(int level,long time){
        cpVibratorSetLevel(level);
        if(!setYLVibrate(time)){
            mVibrator.vibrate(time);
        }
    }
    /**
     * Looks up a public field named YLTEST and a public method setYLVibrate(int, long) on the
     * vibrator's runtime class. If both exist, it reads the field as an int and invokes the method
     * with it and the duration. It returns true only when that call completes. A missing member or
     * a failed call prints the stack trace and returns false, which sends the caller to the
     * standard vibrate.
     */
    public boolean setYLVibrate(long time) {
        Method MyMethod_setYLVibrate = null;
        Field MyField_YLTEST = null;
        boolean setResult = false;

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (vibrator != null) {
                MyField_YLTEST = vibrator.getClass().getField("YLTEST");
                MyMethod_setYLVibrate = vibrator.getClass().getMethod(
                        "setYLVibrate", new Class<?>[] {
                                int.class, long.class });
                Log.i(TAG, "call  setYLVibrate = " + time);
            }

            if (MyField_YLTEST != null && MyMethod_setYLVibrate != null) {
                // The field is read through the vibrator instance, so it works whether the field
                // is static or an instance field.
                int yltest = (Integer) MyField_YLTEST.get(vibrator);
                MyMethod_setYLVibrate.invoke(vibrator, new Object[] { yltest,
                        time });
                setResult = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return setResult;
    }
    /*
     * Sets the vibration level through the vendor vibrator method, if present.
     */
    public boolean cpVibratorSetLevel(int vibratorLevel) {
        // Looks up cpVibratorSetLevel(int) on the vibrator's runtime class and returns that
        // method's own boolean result. If the method is absent or the call throws, it prints the
        // stack trace and returns false.
        Method MyMethod_cpVibratorSetLevel = null;
        boolean setResult = false;

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (vibrator != null) {
                MyMethod_cpVibratorSetLevel = vibrator.getClass().getMethod(
                        "cpVibratorSetLevel", new Class<?>[] { int.class });
                Log.i(TAG, "cpVibratorSetLevel = " + vibratorLevel);
            }
            if (MyMethod_cpVibratorSetLevel != null) {
                setResult = (Boolean) MyMethod_cpVibratorSetLevel.invoke(
                        vibrator, new Object[] { vibratorLevel });
            }
        } catch (java.lang.SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }

        return setResult;
    }
    /**
     * Created when the activity is constructed on the main thread, so its messages run there, the
     * same thread as the click listener and the dialog code.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case MHANDLER_WHAT:
                // Repeating pulse for the first type entry: each message vibrates 2000 ms and
                // schedules the next one 1000 ms later, until cancelVibrator, onPause or onDestroy
                // removes it.
                vibratorContronller(LEVEL_FOUR_PARA,2000);
                mHandler.sendEmptyMessageDelayed(MHANDLER_WHAT,VIBRATE_INTERVAL_STOP_TIME);
                break;
            case MHANDLER_INTERVAL:
                vibratorContronller(LEVEL_FOUR_PARA,VIBRATE_INTERVAL_START_TIME);
                // Repeating pulse for the second type entry: vibrate 1500 ms, then schedule the
                // next message 1500 + 1000 = 2500 ms later, which gives 1500 ms on and 1000 ms off
                // per cycle.
                mHandler.sendEmptyMessageDelayed(MHANDLER_INTERVAL,VIBRATE_INTERVAL_START_TIME + VIBRATE_INTERVAL_STOP_TIME);
                break;
            case FINISH_DIALOG_DELAY:
                motorTextFinishDialog(SelfCheckMotorActivity.this);
                break;
            default:
                break;
            }
            
        }
    };
    
    // 马达自检结束
    @SuppressLint("NewApi")
    private void motorTextFinishDialog(Context context){
        // Builds the result dialog with the two-argument AlertDialog.Builder and a Holo light
        // theme constant; the NewApi suppression covers that constructor.
        AlertDialog.Builder motorBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        motorBuilder.setTitle(R.string.coolyou_selfcheck_motor);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View motorView = layoutInflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
        ImageView motorImg = (ImageView)motorView.findViewById(R.id.selfcheck_dialog_img);
        motorImg.setImageResource(R.drawable.coolyou_selfcheck_smile);
        TextView motorTextView = (TextView)motorView.findViewById(R.id.selfcheck_dialog_text);
        motorTextView.setText(R.string.coolyou_selfcheck_motor_dialog_text);
        
        motorBuilder.setView(motorView);

        motorBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The retest button starts a new round: it clears canQuit and every slot, unticks
                // all boxes and sets every entry's text to one shared color. It also stops any
                // repeating pattern, so six new taps are needed to bring the dialog back.
                SelfCheckMotorActivity.this.canQuit = false;
                for(int i=0;i<NUM_OF_NEED_TO_TEST;i++){
                    needToTest[i] = 0;
                }
                mMotorRankCheckBoxOne.setChecked(false);
                mMotorRankCheckBoxTwo.setChecked(false);
                mMotorRankCheckBoxThree.setChecked(false);
                mMotorRankCheckBoxFour.setChecked(false);
                mMotorTypeCheckBoxOne.setChecked(false);
                mMotorTypeCheckBoxTwo.setChecked(false);
                mMotorRankTextViewOne.setTextColor(0xff888888);
                mMotorRankTextViewTwo.setTextColor(0xff888888);
                mMotorRankTextViewThree.setTextColor(0xff888888);
                mMotorRankTextViewFour.setTextColor(0xff888888);
                mMotorTypeTextViewOne.setTextColor(0xff888888);
                mMotorTypeTextViewTwo.setTextColor(0xff888888);
                cancelVibrator();
            }
        });
        motorBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The quit button finishes the activity; onDestroy then removes pending messages
                // and dismisses this dialog if it is still open.
                finish();
            }
        });
        mMotorDialog = motorBuilder.create();
        // Touching outside closes the dialog without resetting, so canQuit stays true and further
        // taps will not show the dialog again in this round.
        mMotorDialog.setCanceledOnTouchOutside(true);
        mMotorDialog.show();
    }
}
