/*
 * Walks the screen through a fixed brightness sequence and ticks a check box for each stage so the
 * user can confirm the backlight changes. startCheckScreenLight saves the user's brightness level
 * and mode, forces manual mode, sets the mid level and starts a chain of delayed messages on
 * mMessageHandler; each handler case applies one level, then posts the next stage two seconds
 * later. Each level is written both to the system setting and to this window's attributes. After
 * the last stage a dialog offers a rerun or quitting, and the saved level and mode are written
 * back on quit and in onDestroy.
 */
package com.dalrira.bbs.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.R;

public class SelfCheckScreenLightActivity extends TiTleBaseActivity {

	private static final String TAG = "SelfCheckBacklitActivity";
	private CheckBox mCheckBoxOne = null;
	private CheckBox mCheckBoxTwo = null;
	private CheckBox mCheckBoxThree = null;
	private CheckBox mCheckBoxFour = null;
	private CheckBox mCheckBoxFive = null;
	private TextView mTextViewOne = null;
	private TextView mTextViewTwo = null;
	private TextView mTextViewThree = null;
	private TextView mTextViewFour = null;
	private TextView mTextViewFive = null;
	private Dialog mBacklitDialog = null;
	/**
	 * User's brightness level and mode captured at start, written back by
	 * setBrightnessCURRENTState.
	 */
	private int BRIGHTNESS_CURRENT = 0;
	private int BRIGHTNESS_MODE = 0;
	/**
	 * False until the minimum stage has run; the BRIGHTNESS_CHANGE_MAX case uses it to tell the
	 * first maximum stage from the second.
	 */
	private boolean finishMIN = false;
    /**
     * Levels on the 0 to 255 scale; setScreenBrightness maps 102 to 0.4 and 20 to about 0.078 of
     * full window brightness.
     */
    private static final int BRIGHTNESS_MAX = 255;
    private static final int BRIGHTNESS_MIN = 20;
    private static final int BRIGHTNESS_MID = 102;
    /**
     * Delay in milliseconds between stages.
     */
    private static final int SLEEP_TIME = 2*1000;
    /**
     * Message codes for mMessageHandler.
     */
    private static final int BRIGHTNESS_CHANGE_MAX = 10;
    private static final int BRIGHTNESS_CHANGE_MIN = 11;
    private static final int BRIGHTNESS_CHANGE_MID = 12;
    private static final int BRIGHTNESS_CHANGE_DIALOG = 13;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        int theme = getSharedPreferences("mytheme", 0).getInt("theme", 0); // 得到设置的theme        // 0白天  1夜间 
        // The theme is chosen from the stored preference before setContentView so the layout is
        // inflated with it.
        if (theme != 0) {
        	setTheme(R.style.NightTheme_main);
        }  else {
        	 setTheme(R.style.DayTheme_main);
        }                                                                        
		setContentView(R.layout.coolyou_phone_selfcheck_backlit);
		super.setTitleBar(); 
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
		initUI();
		// Starts the sequence at once, so initUI must already have bound the views it ticks.
		startCheckScreenLight();
	}

   @Override
   protected void onDestroy() {
	    super.onDestroy();
	    // Writes the saved level and mode back, then drops pending stage messages; nulling the
	    // handler ends the chain.
	    setBrightnessCURRENTState();
	    if(mMessageHandler != null){
	    	mMessageHandler.removeMessages(BRIGHTNESS_CHANGE_MAX);
	    	mMessageHandler.removeMessages(BRIGHTNESS_CHANGE_MIN);
	    	mMessageHandler.removeMessages(BRIGHTNESS_CHANGE_MID);
	    	mMessageHandler.removeMessages(BRIGHTNESS_CHANGE_DIALOG);
	    	mMessageHandler = null;
	    }
   }
   @Override
   protected void onPause() {
   	super.onPause();
   }
   @Override
   protected void onResume() {
   	super.onResume();
   }
   
   private void initUI(){
	   mCheckBoxOne = (CheckBox) findViewById(R.id.selfcheck_backlit_type_normal_one);
	   mCheckBoxTwo = (CheckBox) findViewById(R.id.selfcheck_backlit_type_brightest_two);
	   mCheckBoxThree = (CheckBox) findViewById(R.id.selfcheck_backlit_type_dark_three);
	   mCheckBoxFour = (CheckBox) findViewById(R.id.selfcheck_backlit_type_brightest_four);
	   mCheckBoxFive = (CheckBox) findViewById(R.id.selfcheck_backlit_type_normal_five);
	   mTextViewOne = (TextView) findViewById(R.id.selfcheck_backlit_type_text_one);
	   mTextViewTwo = (TextView) findViewById(R.id.selfcheck_backlit_type_text_two);
	   mTextViewThree = (TextView) findViewById(R.id.selfcheck_backlit_type_text_three);
	   mTextViewFour = (TextView) findViewById(R.id.selfcheck_backlit_type_text_four);
	   mTextViewFive = (TextView) findViewById(R.id.selfcheck_backlit_type_text_five);
   }
   
   private void startCheckScreenLight(){
	   // Both values must be read before any level is written, or the restore would write back a
	   // test level.
	   BRIGHTNESS_MODE = getScreenMode();
	   BRIGHTNESS_CURRENT = getScreenBrightness();
	   Log.e(TAG, "BRIGHTNESS_MODE: "+BRIGHTNESS_MODE+"; BRIGHTNESS_CURRENT: "+BRIGHTNESS_CURRENT);
	   // Any mode other than manual is switched to manual first so that the written
	   // brightness level takes effect.
	   if(BRIGHTNESS_MODE == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
		   setBrightnessMIDState(true);
		   mMessageHandler.sendEmptyMessageDelayed(BRIGHTNESS_CHANGE_MAX, SLEEP_TIME);
	   }else{
		   setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		   setBrightnessMIDState(true);
		   mMessageHandler.sendEmptyMessageDelayed(BRIGHTNESS_CHANGE_MAX, SLEEP_TIME);
	   }
   }
 
   //获取屏幕的亮度模式
	private int getScreenMode() {
		// Falls back to manual when the setting cannot be read.
		int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		try {
			screenMode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE); // 自动调节方式的获取
		} catch (Exception e) {

		}
		return screenMode;
	}

	//获取屏幕亮度的数值
	private int getScreenBrightness() {
		// Falls back to full brightness when the setting cannot be read.
		int screenBrightness = BRIGHTNESS_MAX;
		try {
			screenBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return screenBrightness;
	}
	
	//设置屏幕的亮度模式
	private void setScreenMode(int mode) {
		// A failed write is caught and printed, and the mode then stays as it was.
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, mode);           // 自动调节方式的设置
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 保存亮度设置状态
	private void saveScreenBrightness(int brightness) {
		// A refused write is caught and only printed, leaving the window-level brightness as the
		// visible change.
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//设置屏幕亮度
	private void setScreenBrightness(int brightness) {
		// Changes only this window's brightness, as a fraction of full: brightness / 255, so 255
		// gives 1.0.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.screenBrightness = brightness / 255.0F;
		window.setAttributes(params);
	}

	/**
	 * tag picks which mid stage is ticked: true for the first stage (box one), false for the last
	 * (box five).
	 */
	private void setBrightnessMIDState(boolean tag){
	    saveScreenBrightness(BRIGHTNESS_MID);
	    setScreenBrightness(BRIGHTNESS_MID);
	    if(tag){
		mCheckBoxOne.setChecked(true);
		mTextViewOne.setTextColor(0xFF7C7C7C);
	    }else{
		mCheckBoxFive.setChecked(true);
		mTextViewFive.setTextColor(0xFF7C7C7C);
	    }
     }
	
	
	/**
	 * tag true ticks box two, the first maximum stage; false ticks box four, the second.
	 */
	private void setBrightnessMAXState(boolean tag){
		saveScreenBrightness(BRIGHTNESS_MAX);
		setScreenBrightness(BRIGHTNESS_MAX);
		if(tag){
			mCheckBoxTwo.setChecked(true);
			mTextViewTwo.setTextColor(0xFF7C7C7C);
		}else{
			mCheckBoxFour.setChecked(true);
			mTextViewFour.setTextColor(0xFF7C7C7C);
		}
	}
	
	private void setBrightnessMINState(){
		  saveScreenBrightness(BRIGHTNESS_MIN);
		  setScreenBrightness(BRIGHTNESS_MIN);
		  mCheckBoxThree.setChecked(true);
		  mTextViewThree.setTextColor(0xFF7C7C7C);
		  // Marks the minimum stage as done so the next maximum stage is treated as the second
		  // one.
		  finishMIN = true;
	}
	
	private void setBrightnessCURRENTState(){
		 saveScreenBrightness(BRIGHTNESS_CURRENT);
		 setScreenBrightness(BRIGHTNESS_CURRENT);
		 // The mode is written back after the level, so a user who had automatic mode gets it back
		 // even though the test forced manual.
		 setScreenMode(BRIGHTNESS_MODE);
	}
	
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stages run in this order, each SLEEP_TIME apart: mid (box one, set at start), max
			// (two), min (three), max (four), mid (five), then the dialog, which therefore appears
			// about 10 seconds after start.
			switch (msg.what){
				case BRIGHTNESS_CHANGE_MAX:
					if(finishMIN){
						Log.e(TAG,"check two");
						setBrightnessMAXState(false);
						mMessageHandler.sendEmptyMessageDelayed(BRIGHTNESS_CHANGE_MID, SLEEP_TIME);
					}else{
						Log.e(TAG,"check four");
						setBrightnessMAXState(true);
						mMessageHandler.sendEmptyMessageDelayed(BRIGHTNESS_CHANGE_MIN, SLEEP_TIME);
					}
					break;
				case BRIGHTNESS_CHANGE_MIN:
					Log.e(TAG,"check three");
					setBrightnessMINState();
					mMessageHandler.sendEmptyMessageDelayed(BRIGHTNESS_CHANGE_MAX, SLEEP_TIME);
					break;
				case BRIGHTNESS_CHANGE_MID:
					Log.e(TAG,"check five");
					setBrightnessMIDState(false);
					mMessageHandler.sendEmptyMessageDelayed(BRIGHTNESS_CHANGE_DIALOG, SLEEP_TIME);					
					break;
		        case BRIGHTNESS_CHANGE_DIALOG:
		    		backlitLoginDialog(SelfCheckScreenLightActivity.this);
		    		break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	 };

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void backlitLoginDialog(Context context) {
		 AlertDialog.Builder backlitBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		 backlitBuilder.setTitle(R.string.coolyou_selfcheck_backlit); 
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View backlitView = inflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
		 ImageView statusImageView = (ImageView) backlitView.findViewById(R.id.selfcheck_dialog_img);
		 statusImageView.setImageResource(R.drawable.coolyou_selfcheck_smile);
		 TextView dialogTextview = (TextView) backlitView.findViewById(R.id.selfcheck_dialog_text);
		 dialogTextview.setText(R.string.coolyou_selfcheck_backlit_dialog_text); 
		 backlitBuilder.setView(backlitView);
		 backlitBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					testAgain();
				}
		 });
		 
		backlitBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					setBrightnessCURRENTState();
					finish();
				}
		});

		mBacklitDialog = backlitBuilder.create();
		mBacklitDialog.setCanceledOnTouchOutside(true);
		mBacklitDialog.show();
	}	
	
	/**
	 * Clears every tick and colour, resets finishMIN so the next maximum stage counts as the
	 * first, and restarts from the mid stage as startCheckScreenLight does, but without re-reading
	 * the level and mode, so the saved values still hold the user's settings from before the test.
	 */
	private void testAgain(){
		   mCheckBoxOne.setChecked(false);
		   mTextViewOne.setTextColor(0xFFAAAAAA);
		   mCheckBoxTwo.setChecked(false);
		   mTextViewTwo.setTextColor(0xFFAAAAAA);
		   mCheckBoxThree.setChecked(false);
		   mTextViewThree.setTextColor(0xFFAAAAAA);
		   mCheckBoxFour.setChecked(false);
		   mTextViewFour.setTextColor(0xFFAAAAAA);
		   mCheckBoxFive.setChecked(false);
		   mTextViewFive.setTextColor(0xFFAAAAAA);
		   finishMIN = false;
		   setBrightnessMIDState(true);
		   mMessageHandler.sendEmptyMessageDelayed(BRIGHTNESS_CHANGE_MAX, SLEEP_TIME);
	}
}
