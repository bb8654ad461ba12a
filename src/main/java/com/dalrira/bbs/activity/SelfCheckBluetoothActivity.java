/*
 * Runs a Bluetooth self-check screen that toggles the adapter off and back on, or on and back off,
 * and reports success only when both state changes arrive as broadcasts. onCreate reads the
 * current state, requests the first toggle and starts a 15 s timeout. BluetoothStateChangeReceiver
 * watches ACTION_STATE_CHANGED, requests the second toggle and, when the cycle completes, queues
 * the success message. currentCloseTag and currentOpenTag record which step of the cycle is
 * pending, and mTimeoutHandler turns timeout, success and failure into dialogs after a 2 s delay.
 * The fail dialog's retry button resets the tags and restarts the cycle through requestToggle.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.R;

public class SelfCheckBluetoothActivity extends TiTleBaseActivity{
	
	private TextView mTitleName = null;

	
    /**
     * Message code for the overall timeout; with the 15 s value below it bounds each test or
     * retry, and QUIT_DELAY is the pause before a result dialog is shown.
     */
    private static final int BT_OPERATE_TIMEOUT_FLAG = 0;
    private static final int BT_OPERATE_TIMEOUT_VALUE = 15 * 1000;// 15s
    private static final int QUIT_DELAY = 2000;

    private static final int DATA_ZERO=0;
    private static final int DATA_ONE=1;
    private static final int DATA_TWO=2;
    private static final int DATA_TEN=10;
    private static final int DATA_TWELEVE=12;
    private static final int DATA_HUNDRED=100;
    private static final int DATA_HUNDRED_ONE=101;
    private static final int DATA_HUNDRED_TWO=102;
    
    private CheckBox mBluetoothCheckBox = null;
    private TextView mBluetoothTestText = null;
    private TextView mBluetoothTestingText = null;
    private TextView mBluetoothResultText = null;
    private BluetoothAdapter mBluetoothAdapter ;
	private String btAddress;
	private Dialog mBluetoothDialog = null;
	public ProgressDialog myDialog = null;
	private BluetoothStateChangeReceiver mBluetoothStateChangeReceiver;
	
	/**
	 * Progress of the cycle that starts with the adapter off: 0 idle, 1 enable requested and
	 * waiting for STATE_ON, 2 disable requested and waiting for STATE_OFF, which completes the
	 * test.
	 */
	private int currentCloseTag = DATA_ZERO;
	/**
	 * Progress of the cycle that starts with the adapter on: 100 idle, 101 disable requested and
	 * waiting for STATE_OFF, 102 enable requested and waiting for STATE_ON, which completes the
	 * test.
	 */
	private int currentOpenTag =DATA_HUNDRED;
	
    private static final int MSG_BLUETOOTHSUCCESS_CHECK = 1;
    private static final int MSG_BLUETOOTHFAIL_CHECK = 2;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it; any stored
        // value other than 0 selects the night theme.
        SharedPreferences sharedPreferences = getSharedPreferences("mytheme",
				Context.MODE_PRIVATE);
		int theme = sharedPreferences.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
        setContentView(R.layout.coolyou_phone_selfcheck_bluetooth);
        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
        
        initUI();
        
        //获取蓝牙适配器
		mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		//检测蓝牙适配器是否可用
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.coolyou_selfcheck_blue_tooth_no,
					Toast.LENGTH_SHORT).show();
        }
        
        //接收蓝牙状态变化的广播消息
        mBluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
        IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered before any enable or disable call so no broadcast caused by
        // that call is missed; onDestroy unregisters it.
        registerReceiver(mBluetoothStateChangeReceiver, btFilter);
        // If no success arrives within 15 s, outtimeoperate queues the fail message, so the fail
        // dialog appears about 17 s after start.
        mTimeoutHandler.sendMessageDelayed(
                mTimeoutHandler.obtainMessage(BT_OPERATE_TIMEOUT_FLAG),
                BT_OPERATE_TIMEOUT_VALUE);
        mBluetoothTestingText.setText(R.string.coolyou_selfcheck_blue_tooth_test_state);
            // With no adapter the state stays 0 and matches no case, so nothing is requested and
            // only the timeout ends the test with the fail dialog; a TURNING_ON or TURNING_OFF
            // state here also falls to default.
            int state = 0;
            if (mBluetoothAdapter != null) {
                state = mBluetoothAdapter.getState();
            }
            switch (state) {
            	case BluetoothAdapter.STATE_OFF:
            		currentCloseTag = DATA_ONE;
            		// A false return means the request was refused, so the timeout is cancelled
            		// and failure is reported after QUIT_DELAY without waiting for a broadcast.
            		if (!mBluetoothAdapter.enable()) {
            			removePendingMessages();
                        failAddress();
                        mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHFAIL_CHECK, QUIT_DELAY);
                    }
            		break;
            	case BluetoothAdapter.STATE_ON:
            		if (mBluetoothAdapter != null) {
            			// The address is read only while the adapter reports enabled; otherwise
            			// null is passed to the result text.
            			btAddress = mBluetoothAdapter.isEnabled() ? mBluetoothAdapter.getAddress()
            					: null;
            		}
            		// The address is shown before disabling; the receiver shows it again when the
            		// adapter comes back on.
            		successAddress();
            		currentOpenTag = DATA_HUNDRED_ONE;
            		if(!mBluetoothAdapter.disable()){
            			removePendingMessages();
            			failAddress();
            			mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHFAIL_CHECK, QUIT_DELAY);
            		}
            		break;
            	default:
            		break;
            }
    }
    
    @Override
    protected void onDestroy() {
        if (mBluetoothStateChangeReceiver != null) {
            unregisterReceiver(mBluetoothStateChangeReceiver);
            mBluetoothStateChangeReceiver = null;
        }
        if (mBluetoothDialog != null && mBluetoothDialog.isShowing()) {
            mBluetoothDialog.dismiss();
        }
        
        super.onDestroy();
        // Queued timeout, success and fail messages are removed so no dialog is built for a
        // destroyed activity; the handler field is then nulled.
        if (mTimeoutHandler != null) {
        	mTimeoutHandler.removeMessages(BT_OPERATE_TIMEOUT_FLAG);
        	mTimeoutHandler.removeMessages(MSG_BLUETOOTHSUCCESS_CHECK);
        	mTimeoutHandler.removeMessages(MSG_BLUETOOTHFAIL_CHECK);
        	mTimeoutHandler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen is left through a dialog button that calls
        // finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initUI() {
        mBluetoothCheckBox = (CheckBox) findViewById(R.id.selfcheck_blue_tooth_box);
        mBluetoothTestText = (TextView) findViewById(R.id.selfcheck_blue_tooth_test_text);
        mBluetoothTestingText = (TextView) findViewById(R.id.selfcheck_blue_tooth_state_text);
        mBluetoothResultText = (TextView) findViewById(R.id.selfcheck_blue_tooth_id);
    }
    
    /**
     * Created during activity construction on the main thread, so its messages, and the dialogs
     * they build, run on the UI thread.
     */
    private Handler mTimeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BT_OPERATE_TIMEOUT_FLAG:
                	outtimeoperate();
                	break;
                case MSG_BLUETOOTHSUCCESS_CHECK:
                    bluetoothSuccessDialog(SelfCheckBluetoothActivity.this);
                    break;
                case MSG_BLUETOOTHFAIL_CHECK:
                	bluetoothFailDialog(SelfCheckBluetoothActivity.this);
                    break;
                default:
                	break;
            }
            super.handleMessage(msg);
        }
    };
    
    
    // 超时处理函数
    private void outtimeoperate() {
        // Any queued success or fail message is cancelled first, so the fail message is not queued
        // twice.
        removePendingMessages();
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHFAIL_CHECK, QUIT_DELAY);
    }

    // 移除所有待处理的消息
    private void removePendingMessages() {
        // Called before each result is queued, so a late timeout cannot show a fail dialog after
        // success has been decided.
        mTimeoutHandler.removeMessages(BT_OPERATE_TIMEOUT_FLAG);
        mTimeoutHandler.removeMessages(MSG_BLUETOOTHFAIL_CHECK);
        mTimeoutHandler.removeMessages(MSG_BLUETOOTHSUCCESS_CHECK);
    }


	/**
	 * Marks the check as passed: shows btAddress, ticks the box and greys all three texts.
	 */
	private void successAddress(){
		mBluetoothResultText.setText(btAddress);
    	mBluetoothCheckBox.setChecked(true);
    	mBluetoothTestText.setTextColor(0xFF7C7C7C);
    	mBluetoothResultText.setTextColor(0xFF7C7C7C);
    	mBluetoothTestingText.setTextColor(0xFF7C7C7C);
    	mBluetoothTestingText.setText(R.string.coolyou_selfcheck_blue_tooth_id);
	}
	
	/**
	 * Marks failure by clearing the progress label and swapping the checkbox drawable to the
	 * no-box image, which againAddress swaps back on retry.
	 */
	private void failAddress(){
		mBluetoothTestingText.setText("");
		mBluetoothCheckBox.setButtonDrawable(R.drawable.coolyou_self_check_no_box);
		mBluetoothCheckBox.setChecked(false);
		mBluetoothTestText.setTextColor(0xFF7C7C7C);
	}
	/**
	 * Restores the in-progress look at retry time.
	 */
	private void againAddress(){
		mBluetoothTestingText.setText(R.string.coolyou_selfcheck_blue_tooth_test);
		mBluetoothTestingText.setTextColor(0xFFAAAAAA);
		mBluetoothCheckBox.setButtonDrawable(R.drawable.coolyou_self_check_box);
		mBluetoothCheckBox.setChecked(false);
		mBluetoothTestText.setTextColor(0xFFAAAAAA);
	}
	/**
	 * Starts a cycle from the live state; unlike onCreate it also handles transitional states by
	 * setting a tag only, letting the pending broadcast drive the next step. Example: TURNING_ON
	 * sets currentCloseTag to 1, the STATE_ON broadcast then disables the adapter, and the
	 * STATE_OFF broadcast completes the test.
	 */
	private void requestToggle() {
		// With a null adapter the state is 0, no branch matches, accepted stays true, and the
		// restarted timeout decides the result.
		int state = mBluetoothAdapter != null ? mBluetoothAdapter.getState() : 0;
		boolean accepted = true;
		if (state == BluetoothAdapter.STATE_OFF) {
			currentCloseTag = DATA_ONE;
			accepted = mBluetoothAdapter.enable();
		} else if (state == BluetoothAdapter.STATE_ON) {
			currentOpenTag = DATA_HUNDRED_ONE;
			accepted = mBluetoothAdapter.disable();
		} else if (state == BluetoothAdapter.STATE_TURNING_ON) {
			currentCloseTag = DATA_ONE;
		} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
			currentOpenTag = DATA_HUNDRED_ONE;
		}
		if (!accepted) {
			removePendingMessages();
			failAddress();
			mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHFAIL_CHECK, QUIT_DELAY);
		}
	}
	@SuppressLint("NewApi")
	private void bluetoothSuccessDialog(Context context) 
	{
    	AlertDialog.Builder bluetoothBuilder = new AlertDialog.Builder(context, 0);
    	bluetoothBuilder.setTitle(R.string.coolyou_selfcheck_blue_tooth);
    	// The dialog view is inflated without a parent and handed to the builder; the only button
    	// closes the activity.
    	View bluetoothView = LayoutInflater.from(context).inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
    	ImageView mImageView= (ImageView) bluetoothView.findViewById(R.id.selfcheck_dialog_img);
    	mImageView.setImageResource(R.drawable.coolyou_selfcheck_smile);
    	TextView mTextView = (TextView) bluetoothView.findViewById(R.id.selfcheck_dialog_text);
    	mTextView.setText(R.string.coolyou_selfcheck_blue_tooth_dialog_success);
    	bluetoothBuilder.setView(bluetoothView);
        bluetoothBuilder.setPositiveButton(R.string.coolyou_positive_show_dialog, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
        // Kept in mBluetoothDialog so onDestroy can dismiss it if it is still showing.
        mBluetoothDialog = bluetoothBuilder.create();
        // Touching outside does not dismiss the dialog, so only its button closes it.
        mBluetoothDialog.setCanceledOnTouchOutside(false);
        mBluetoothDialog.show();
    }
    
	@SuppressLint("NewApi")
	private void bluetoothFailDialog(Context context) 
	{
    	AlertDialog.Builder bluetoothBuilder = new AlertDialog.Builder(context, 0);
    	bluetoothBuilder.setTitle(R.string.coolyou_selfcheck_blue_tooth);
    	View bluetoothView = LayoutInflater.from(context).inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
    	ImageView mImageView= (ImageView) bluetoothView.findViewById(R.id.selfcheck_dialog_img);
    	mImageView.setImageResource(R.drawable.coolyou_selfcheck_sad);
    	TextView mTextView = (TextView) bluetoothView.findViewById(R.id.selfcheck_dialog_text);
    	mTextView.setText(R.string.coolyou_selfcheck_blue_tooth_dialog_fail);
    	bluetoothBuilder.setView(bluetoothView);
    	bluetoothBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again, new android.content.DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Retry resets the view and the tags, restarts the timeout and requests a new
    			// cycle from the current adapter state.
    			againAddress();
    			currentCloseTag = DATA_ZERO;
    			currentOpenTag = DATA_HUNDRED;
    			mTimeoutHandler.sendMessageDelayed(
    					mTimeoutHandler.obtainMessage(BT_OPERATE_TIMEOUT_FLAG),
    					BT_OPERATE_TIMEOUT_VALUE);
    			requestToggle();
    		}
    	});
    	bluetoothBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new android.content.DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			finish();
    		}
    	});
    	// Replaces any earlier dialog reference, so onDestroy dismisses only the latest dialog.
    	mBluetoothDialog = bluetoothBuilder.create();
    	mBluetoothDialog.setCanceledOnTouchOutside(false);
    	mBluetoothDialog.show();
    }
	
	/**
	 * Drives the second half of each cycle; it acts only when a tag shows a matching step is
	 * pending, so a state change while both tags are idle only refreshes the shown address on
	 * STATE_ON.
	 */
	public class BluetoothStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields Integer.MIN_VALUE, which reaches the default branch and
                // is ignored.
                int st = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch (st) {
                    case BluetoothAdapter.STATE_OFF:
                    	// Tag 2 means the off-on-off cycle has returned to off, so success is
                    	// queued in place of the timeout.
                    	if (currentCloseTag == DATA_TWO) {
                    		removePendingMessages();
                    		mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHSUCCESS_CHECK, QUIT_DELAY);
                    	}
                    	// Tag 101 means the on-off-on cycle reached off; the tag moves to 102
                    	// before enable() so the coming STATE_ON is recognized as the final step.
                    	if(currentOpenTag == DATA_HUNDRED_ONE) {
                    		currentOpenTag = DATA_HUNDRED_TWO;
                    		if(!mBluetoothAdapter.enable()) {
                    			removePendingMessages();
                    			failAddress();
                    			mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHFAIL_CHECK, QUIT_DELAY);
                    		}
                    	}
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (mBluetoothAdapter != null) {
                        	btAddress = mBluetoothAdapter.isEnabled() ? mBluetoothAdapter.getAddress()
                                : null;
                        }
                        // Every STATE_ON refreshes the shown address, even outside a cycle.
                        successAddress();
                        // Tag 1 means the adapter came on after the first enable, so disable is
                        // requested and the tag moves to 2 to wait for STATE_OFF.
                        if (currentCloseTag == DATA_ONE) {
                    		currentCloseTag = DATA_TWO;
                    		if(!mBluetoothAdapter.disable()){
                    			removePendingMessages();
                    			failAddress();
                    			mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHFAIL_CHECK, QUIT_DELAY);
                    			// Leaves the switch so the failure stands without checking the
                    			// other tag.
                    			break;
                    		}
                    	}
                    	// Tag 102 means the on-off-on cycle is back on, so success is queued in
                    	// place of the timeout.
                    	if(currentOpenTag == DATA_HUNDRED_TWO) {
                    		removePendingMessages();
                    		mTimeoutHandler.sendEmptyMessageDelayed(MSG_BLUETOOTHSUCCESS_CHECK, QUIT_DELAY);
                    	}
                        break;
                	default:
                		break;
                }
            }
        }
    }
}
