/*
 * Lets the user submit a device identifier and serial number for VIP registration. onCreate
 * applies the saved theme and prefills both fields from Util.getDevicesInfo; the verify button
 * checks that neither field is empty and that a network is available, then verifyVip copies the
 * trimmed fields into IMEI, mSN and op, shows a waiting dialog and starts verifyVipAsyncTask. The
 * task sends op, imei and sn to verifyVipUrl in the background and, back on the UI thread,
 * dismisses the dialog and shows the server's message, closing the activity when result is 0.
 * isActive, cleared in onDestroy along with cancelling the task, keeps a late reply from acting on
 * a destroyed activity.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.DevicesInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.NetUtil;
import com.dalrira.bbs.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VipVerifyActivity extends TiTleBaseActivity {
    private static final String verifyVipUrl = "https://bbs.forum.example/apkapi/vip.php";

    public static final int RETRY_COUNT = 3;
    private EditText localImeiTv;
    private EditText localSnTv;
    private Button localRegisterBtn;
    private Context mContext;
    private Context appContext;
    private CoolYouAppState appState;
    private String localImei;
    /**
     * Holds the device's SN at first, then the trimmed field text once verifyVip runs; the
     * background task reads it from there.
     */
    private String mSN;
    /**
     * IMEI and op are set in verifyVip just before the task starts and read in doInBackground.
     */
    private String IMEI;
    private String op;
    /**
     * True from onCreate until onDestroy; onPostExecute checks it before showing most toasts and
     * before finishing.
     */
    private Boolean isActive = true;
    private verifyVipAsyncTask verifyAsyncTask;
    private static final String TAG = "VipVerifyActivity";
    private ScrollView vipSCrollView;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("mytheme", Activity.MODE_PRIVATE);
        int mTheme = preferences.getInt("theme", 0);

        // 根据主题变量来设置是白天还是夜晚主题
        if (mTheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_activity_vipverify);
        super.setTitleBar();

        // Base context used for the validation toasts in onClickListener.
        mContext = this.getBaseContext();
        appState = CoolYouAppState.getInstance();
        appContext = CoolYouAppState.getApplicationContext();
        isActive = true;

        DevicesInfo deviceInfo = Util.getDevicesInfo(appContext);
        localImei = deviceInfo.mDevicesId;
        mSN = deviceInfo.mSN;

        initView();
    }

    private void initView() {

        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_vip_verify));

        vipSCrollView = (ScrollView) findViewById(R.id.vip_scrollview);

        localImeiTv = (EditText) findViewById(R.id.local_imei);
        localImeiTv.setText(localImei);
        // Puts the cursor after the prefilled text; skipped when the value is null, since length
        // would fail on null.
        if (localImei!=null) {
            localImeiTv.setSelection(localImei.length());
        }
        localSnTv = (EditText) findViewById(R.id.local_sn);
        
        localSnTv.setText(mSN);
        if (mSN!=null) {
            localSnTv.setSelection(mSN.length());
        }
        localRegisterBtn = (Button) findViewById(R.id.verify_bn);
        localRegisterBtn.setOnClickListener(onClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isActive = false;

        // A task cancelled this way gets onCancelled instead of onPostExecute, so no dialog or
        // toast handling runs for it afterwards.
        if (verifyAsyncTask != null) {
            verifyAsyncTask.cancel(true);
            verifyAsyncTask = null;
        }

        Util.fixInputMethodManagerLeak(this);
    }

    public class verifyVipAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... para) {

            List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();

            mPostPara.add(new BasicNameValuePair("op", op));
            mPostPara.add(new BasicNameValuePair("imei", IMEI));
            mPostPara.add(new BasicNameValuePair("sn", mSN));
            InputStream mInputStream;
            String verifyVipJson;

            try {
                mInputStream = Util.getStream(verifyVipUrl, mPostPara, true, false);
                verifyVipJson = NetUtil.convertStreamToString(mInputStream);
                Log.d(TAG, "the verifyVipJson is " + verifyVipJson);
            } catch (Exception e) {
                e.printStackTrace();
                verifyVipJson = null;
            }
            return verifyVipJson;
        }

        @Override
        protected void onPostExecute(String verifyVipJson) {
            if (verifyVipJson == null) {
                Util.dismissDialog();
                if (isActive) {
                    Toast.makeText(getApplicationContext(), R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                try {

                    // The reply must be JSON with an int result and a string message; bad JSON or
                    // a missing key throws JSONException, which is handled like a network error.
                    JSONObject jsob = new JSONObject(verifyVipJson);
                    int result = jsob.getInt("result");
                    String message = jsob.getString("message");
                    Log.d(TAG, "result is " + result);
                    Util.dismissDialog();
                    Toast mSuc;
                    Message resultMsg = new Message();
                    // Result 0 means success: its toast is shown even when inactive, but finish
                    // runs only while active; any other result only shows the server's message,
                    // and only while active.
                    if (result == 0) {
                        mSuc = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        mSuc.show();
                        resultMsg.what = 60008;
                        if (isActive) {
                            VipVerifyActivity.this.finish();
                        }
                    } else {
                        if (isActive) {
                            mSuc = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                            mSuc.show();
                        }

                    }
                } catch (JSONException e) {
                    Util.dismissDialog();
                    e.printStackTrace();
                    if (isActive) {
                        Toast.makeText(getApplicationContext(), R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                    }
                }

                super.onPostExecute(verifyVipJson);
            }
        }

    }

    /**
     * Both branches read the same two fields; with true, they are read only when device info can
     * be obtained. The waiting dialog shown here is dismissed by every path of onPostExecute.
     */
    private void verifyVip(Boolean isLocalImei) {
        if (isLocalImei) {
            DevicesInfo deviceInfo = Util.getDevicesInfo(appContext);
            if (deviceInfo != null) {
                IMEI = localImeiTv.getText().toString().trim();
                mSN = localSnTv.getText().toString().trim();
                op = new String("vipregister");
            }
        } else {
            IMEI = localImeiTv.getText().toString().trim();
            mSN = localSnTv.getText().toString().trim();
            op = new String("vipregister");
        }

        // 验证，显示正在验证的状态
        Util.popupWaitintLoginDialog(this, R.string.coolyou_vip_verifying);

        verifyAsyncTask = new verifyVipAsyncTask();
        verifyAsyncTask.execute();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            case R.id.verify_bn:
                int message = 0;
                boolean isImeiEmpty = localImeiTv.getText().toString().isEmpty();
                boolean isSNEmpty = localSnTv.getText().toString().isEmpty();

                // Both fields empty gives the general message; otherwise the message names the one
                // empty field.
                if (isImeiEmpty || isSNEmpty) {
                    if (isImeiEmpty && isSNEmpty) {
                        message = R.string.coolyou_vipverify_ileagal;
                    } else if (isImeiEmpty) {
                        message = R.string.coolyou_vipverify_imei_ileagal;
                    } else if (isSNEmpty) {
                        message = R.string.coolyou_vipverify_sn_ileagal;
                    }
                    Toast mError = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                    mError.show();
                } else if (!FileTypeUtil.isNetworkAvailable(VipVerifyActivity.this)) {
                    Toast mError = Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT);
                    mError.show();
                } else {
                    // The keyboard is hidden after the task has been started.
                    verifyVip(true);
                    
                    FileTypeUtil.hideInputMethod(localImeiTv);
                }
                
                break;

            default:
                break;
            }

        }
    };

    @Override
    public void leftTitleBarIconOnClick() {
        // Hides the keyboard before closing so it does not stay open over the previous screen.
        FileTypeUtil.hideInputMethod(localImeiTv);
        
        finish();
    }
    
    /**
     * 顶部标题栏目点击事件 主要用户返回顶部功能
     */
    @Override
    public void titleTextAreaOnClick() {
        super.titleTextAreaOnClick();

        // Here a single tap on the title scrolls straight to the top.
        vipSCrollView.scrollTo(0, 0);
    }
}
