/*
 * Runs a Wi-Fi self-check by switching the radio and watching for the resulting state broadcast.
 * onCreate queues one start token and launches a worker thread that takes it and runs wifiCheck.
 * wifiCheck arms a 16 s timeout on mTimeoutHandler and toggles Wi-Fi twice: on then off if it was
 * off, off then on if it was on. The receiver registered in onStart reports success when the
 * matching final state arrives. A refused setWifiEnabled call or the timeout reports failure. Both
 * outcomes reach the main thread as delayed handler messages that show a result dialog, whose
 * buttons either retry through the same queue and thread or finish the activity.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.R;

import java.util.concurrent.LinkedBlockingQueue;

public class SelfCheckWifiActivity extends TiTleBaseActivity {

    private static final String TAG = "SelfCheckWifiActivity";
    private CheckBox mWifiCheckBox = null;
    private TextView mWifiTestText = null;
    private TextView mWifiTestingText = null;
    private Dialog mWifiDialog = null;
    private WifiManager mWiFiManager;
    /**
     * Hands start tokens to the worker thread; each worker run takes a single element, so one
     * token yields at most one wifiCheck. removePendingMessages also adds -1 here, which stays
     * queued until a retry clears the queue.
     */
    private LinkedBlockingQueue<Integer> mQueue = new LinkedBlockingQueue<Integer>();
    private IntentFilter mWifiStateFilter;
    private static final int MSG_WIFISUCCESS_CHECK = 1;
    private static final int MSG_WIFIFAIL_CHECK = 2;
    /**
     * Set to 1 by wifiCheck when Wi-Fi started off; from then on a DISABLED broadcast counts as
     * success. It is written on the worker thread and read by the receiver on the main thread,
     * hence volatile.
     */
    private volatile int currentCloseSign = 0;
    /**
     * Starts at 100, not dataTag (101), so ENABLED broadcasts arriving before wifiCheck sets it are
     * ignored; the sticky state delivered on registration is ignored by the receiver.
     */
    private volatile int currentOpenSign = 100;
    /**
     * The value currentOpenSign must equal for an ENABLED broadcast to count as success; wifiCheck
     * copies it there when Wi-Fi started on.
     */
    private int dataTag = 101;
    private static final int DATA_100 = 100;
    private static final int DATA_101 = 101;
    private static final int WIFI_CHECK_SEELP_TIME = 5 * 1000;  //动作等待时间 单位毫秒
    private static final int WIFI_OPERATE_TIMEOUT_VALUE = 16 * 1000;   //超时超时时间 单位毫秒
    /**
     * Zero serves both as the timeout message code and as the start token put in mQueue, so any
     * value other than -1 taken from the queue starts a check.
     */
    private static final int WIFI_OPERATE_TIMEOUT_FLAG = 0x0;
    private static final int QUIT_DELAY = 2 * 1000;   //结果对话框延迟 单位毫秒
    public ProgressDialog myDialog = null;
    Thread myThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero "theme" value in the "mytheme" preferences selects the night style; setTheme
        // runs before setContentView so the layout is inflated with that style.
        SharedPreferences pref = getSharedPreferences("mytheme", 0);
        int themeRes = pref.getInt("theme", 0);
        if (themeRes != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_phone_selfcheck_wifi);
        // 设置标题栏
        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
        initUI();
        mWiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Queues the start token, then starts the worker; wifiCheck sleeps 5 s and toggles Wi-Fi,
        // which would otherwise block the main thread.
        mQueue.add(WIFI_OPERATE_TIMEOUT_FLAG);
        myThread = new Thread(this.mTasks);
        myThread.start();
        mWifiTestingText.setText(R.string.coolyou_selfcheck_wifi_test_state);
    }

    @Override
    protected void onStart() {
        // Registered in onStart and unregistered in onStop, so while stopped no broadcast is seen
        // and a running check can end only by timeout or a refused toggle.
        mWifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, mWifiStateFilter);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending timeout and dialog messages so none fire after destruction.
        // removePendingMessages checks for the null left here.
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeMessages(WIFI_OPERATE_TIMEOUT_FLAG);
            mTimeoutHandler.removeMessages(MSG_WIFIFAIL_CHECK);
            mTimeoutHandler.removeMessages(MSG_WIFISUCCESS_CHECK);
            mTimeoutHandler = null;
        }

    }

    @Override
    protected void onStop() {
        unregisterReceiver(mWifiStateReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the check is not left midway; the dialog buttons leave through
        // finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initUI() {
        mWifiCheckBox = (CheckBox) findViewById(R.id.selfcheck_wifi_box);
        mWifiTestText = (TextView) findViewById(R.id.selfcheck_wifi_test_text);
        mWifiTestingText = (TextView) findViewById(R.id.selfcheck_wifi_state_text);
    }

    /**
     * Runs on the worker thread. With Wi-Fi off it arms currentCloseSign, enables, waits 5 s,
     * disables, and success waits for DISABLED. With Wi-Fi on it arms currentOpenSign, disables,
     * enables at once, and success waits for ENABLED. Any refused setWifiEnabled cancels the
     * timeout and queues the failure dialog 2 s later.
     */
    private void wifiCheck() {
        // One 16 s deadline covers the whole toggle. A matching broadcast removes it through
        // removePendingMessages; otherwise outtimeoperate reports failure.
        mTimeoutHandler.sendMessageDelayed(
                mTimeoutHandler.obtainMessage(WIFI_OPERATE_TIMEOUT_FLAG),
                WIFI_OPERATE_TIMEOUT_VALUE);
        if (!mWiFiManager.isWifiEnabled()) {//true 为打开
            currentCloseSign = 1;
            if (!mWiFiManager.setWifiEnabled(true)) {
                removePendingMessages();
                mTimeoutHandler.sendEmptyMessageDelayed(MSG_WIFIFAIL_CHECK, QUIT_DELAY);
            } else {
                // The 5 s pause lets the radio finish turning on before it is switched off again.
                SystemClock.sleep(WIFI_CHECK_SEELP_TIME);
                if (!mWiFiManager.setWifiEnabled(false)) {
                    removePendingMessages();
                    mTimeoutHandler.sendEmptyMessageDelayed(MSG_WIFIFAIL_CHECK, QUIT_DELAY);
                }
            }
        } else {
            // Arming happens before the toggle so that the ENABLED broadcast it causes can be
            // matched by the receiver.
            currentOpenSign = dataTag;
            if (!mWiFiManager.setWifiEnabled(false)) {
                removePendingMessages();
                mTimeoutHandler.sendEmptyMessageDelayed(MSG_WIFIFAIL_CHECK, QUIT_DELAY);
            } else {
                // No pause on this path: the enable call follows the disable call immediately.
                if (!mWiFiManager.setWifiEnabled(true)) {
                    removePendingMessages();
                    mTimeoutHandler.sendEmptyMessageDelayed(MSG_WIFIFAIL_CHECK, QUIT_DELAY);
                }
            }
        }
    }

    /**
     * Takes one token per thread. A value of -1, which is also what remains if take is
     * interrupted, clears the queue and ends; any other value runs wifiCheck once. A retry starts
     * a new thread for the next token.
     */
    private Runnable mTasks = new Runnable() {
        public void run() {
            int i = -1;
            try {
                i = mQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (i == -1) {
                mQueue.clear();
            } else {
                wifiCheck();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WIFI_OPERATE_TIMEOUT_FLAG:
                    outtimeoperate();
                    break;
                case MSG_WIFISUCCESS_CHECK:
                    wifiSuccessDialog(SelfCheckWifiActivity.this);
                    break;
                case MSG_WIFIFAIL_CHECK:
                    wifiFailDialog(SelfCheckWifiActivity.this);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the 16 s deadline passing without a matching broadcast: clears all pending messages
     * and queues the failure dialog 2 s later.
     */
    private void outtimeoperate() {
        removePendingMessages();
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_WIFIFAIL_CHECK, QUIT_DELAY);
    }

    /**
     * Cancels the timeout and any queued result dialog, so the result each caller posts next is
     * the only one pending. It also queues -1, which a waiting worker takes as a stop token.
     */
    private void removePendingMessages() {
        if (mTimeoutHandler != null) {

            mTimeoutHandler.removeMessages(WIFI_OPERATE_TIMEOUT_FLAG);
            mTimeoutHandler.removeMessages(MSG_WIFIFAIL_CHECK);
            mTimeoutHandler.removeMessages(MSG_WIFISUCCESS_CHECK);
        }
        mQueue.add(-1);
    }

    private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // The state from before the check, delivered on registration, is no result of it.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // A missing extra reads as UNKNOWN, which matches neither branch below.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);

            // Success is taken only for the final state that wifiCheck armed.
            // removePendingMessages also drops the pending timeout.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED && currentCloseSign == 1) {
                removePendingMessages();
                // Marks the check as passed in the UI right away; the dialog itself follows after
                // QUIT_DELAY.
                mWifiCheckBox.setChecked(true);
                mWifiTestText.setTextColor(0xff7c7c7c);
                mWifiTestingText.setText("");
                mQueue.add(-1);
                mTimeoutHandler.sendEmptyMessageDelayed(MSG_WIFISUCCESS_CHECK, QUIT_DELAY);
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED && currentOpenSign == dataTag) {
                removePendingMessages();
                mWifiCheckBox.setChecked(true);
                mWifiTestText.setTextColor(0xff7c7c7c);
                mWifiTestingText.setText("");
                mQueue.add(-1);
                mTimeoutHandler.sendEmptyMessageDelayed(MSG_WIFISUCCESS_CHECK, QUIT_DELAY);
            }
        }

    };

    @SuppressLint("NewApi")
    private void wifiSuccessDialog(final Context context) {
        AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        wifiBuilder.setTitle(R.string.coolyou_selfcheck_wifi);
        View wifiView = LayoutInflater.from(context).inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
        ImageView imgView = (ImageView) wifiView.findViewById(R.id.selfcheck_dialog_img);
        imgView.setImageResource(R.drawable.coolyou_selfcheck_smile);
        TextView txtView = (TextView) wifiView.findViewById(R.id.selfcheck_dialog_text);
        txtView.setText(R.string.coolyou_selfcheck_wifi_dialog_success);
        wifiBuilder.setView(wifiView);

        wifiBuilder.setPositiveButton(R.string.coolyou_positive_show_dialog, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                removePendingMessages();
                finish();
            }
        });

        mWifiDialog = wifiBuilder.create();
        mWifiDialog.setCanceledOnTouchOutside(true);
        mWifiDialog.show();
    }

    @SuppressLint("NewApi")
    private void wifiFailDialog(final Context context) {
        AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        wifiBuilder.setTitle(R.string.coolyou_selfcheck_wifi);
        View wifiView = LayoutInflater.from(context).inflate(
                R.layout.coolyou_phone_selfcheck_dialog, null);
        ImageView imgView = (ImageView) wifiView.findViewById(R.id.selfcheck_dialog_img);
        imgView.setImageResource(R.drawable.coolyou_selfcheck_sad);
        TextView txtView = (TextView) wifiView.findViewById(R.id.selfcheck_dialog_text);
        txtView.setText(R.string.coolyou_selfcheck_wifi_dialog_fail);
        wifiBuilder.setView(wifiView);

        wifiBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Stale -1 tokens are cleared first so the new thread takes the fresh
                        // start token instead of stopping at once.
                        mQueue.clear();
                        mQueue.add(WIFI_OPERATE_TIMEOUT_FLAG);
                        myThread = new Thread(mTasks);
                        myThread.start();
                        mWifiTestingText.setText(R.string.coolyou_selfcheck_wifi_test_state);
                    }
                });

        wifiBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        removePendingMessages();
                        finish();
                    }
                });

        mWifiDialog = wifiBuilder.create();
        mWifiDialog.setCanceledOnTouchOutside(true);
        mWifiDialog.show();
    }
}
