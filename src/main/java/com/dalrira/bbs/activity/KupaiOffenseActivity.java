/*
 * Lets the user report a post. The post id comes from the launching intent's "kupai_post_id"
 * extra, tapping one of five reason rows sets ctype, and an optional text of up to 140 characters
 * can be entered. Confirming in an alert dialog calls check(), which validates the input, shows a
 * progress dialog and starts SendAsyncTask to post the report through KupaiAsyncHttpClient. The
 * response listener turns the outcome into Handler messages (10003 for a parsed reply, 10011 plus
 * a code for failures), and MyHandler hands them back to the activity on the main thread. The
 * progress dialog and task fields are shared, and both are cleared on back key and in onDestroy.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快拍举报
 */
public class KupaiOffenseActivity extends BaseActivity {
    /**
     * Text captured from et_send only when the user confirms; the background task reads it when
     * building the request parameters.
     */
    private String send_ctext = "";
    /**
     * Starts as "adv", so a report can be sent without tapping any reason row.
     */
    private String ctype = "adv";
    private String tid;  // 快拍主贴编号
    private ProgressDialog mProgressDialog = null;
    private KupaiAsyncHttpClient kupaiAsyncHttpClient;
    private SendAsyncTask mPostAsyncTask;
    /**
     * Parallel to ctypeStr: index i here is the indicator for the reason string at index i there,
     * so both arrays must keep the same order.
     */
    private final int[] mTypeButtonID = {
            R.id.kupai_adv,
            R.id.kupai_sex,
            R.id.kupai_black,
            R.id.kupai_fax,
            R.id.kupai_other
    };
    private ImageView back;

    private EditText et_send;

    /**
     * Enforced by the InputFilter set in onCreate, which cuts typed or pasted input at 140
     * characters.
     */
    private static final int MAX_TEXT_LENGTH = 140;
    private Button confirm;
    private RelativeLayout kupai_offense_adv;
    private RelativeLayout kupai_offense_sex;
    private RelativeLayout kupai_offense_black;
    private RelativeLayout kupai_offense_fax;
    private RelativeLayout kupai_offense_other;

    private final String[] ctypeStr = {
            "adv",
            "sex",
            "black",
            "fax",
            "other"
    };
    /**
     * MyHandler holds the activity only weakly, so pending messages do not keep a destroyed
     * activity in memory.
     */
    private final Handler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coolyou_kupai_offense);
        Intent intent = getIntent();
        if (intent != null) {
            tid = intent.getStringExtra("kupai_post_id");
            // finish() only takes effect after onCreate returns, so the view setup below still
            // runs when the id is missing.
            if (StringUtil.isNullOrEmpty(tid)) {
                FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this,
                        R.string.coolyou_kupai_offense_noid);
                KupaiOffenseActivity.this.finish();
            }
        } else {
            FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this,
                    R.string.coolyou_kupai_offense_noid);
            KupaiOffenseActivity.this.finish();
        }

        kupai_offense_adv = (RelativeLayout) findViewById(R.id.kupai_offense_adv);
        kupai_offense_sex = (RelativeLayout) findViewById(R.id.kupai_offense_sex);
        kupai_offense_black = (RelativeLayout) findViewById(R.id.kupai_offense_black);
        kupai_offense_fax = (RelativeLayout) findViewById(R.id.kupai_offense_fax);
        kupai_offense_other = (RelativeLayout) findViewById(R.id.kupai_offense_other);

        kupai_offense_adv.setOnClickListener(onClickImageListener);
        kupai_offense_sex.setOnClickListener(onClickImageListener);
        kupai_offense_black.setOnClickListener(onClickImageListener);
        kupai_offense_fax.setOnClickListener(onClickImageListener);
        kupai_offense_other.setOnClickListener(onClickImageListener);

        et_send = (EditText) findViewById(R.id.et_send);
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_TEXT_LENGTH)};

        et_send.setFilters(filters);

        confirm = (Button) findViewById(R.id.bt_confirm);
        confirm.setOnClickListener(confirmClickListener);
        back = (ImageView) findViewById(R.id.iv_goback);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FileTypeUtil.hideInputMethod(et_send);
                KupaiOffenseActivity.this.finish();
            }
        });
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

            builder.setTitle(R.string.coolyou_kupai_offense_confirm);
            // The negative slot carries the OK label and performs the send; the positive slot
            // below carries the cancel label and only dismisses.
            builder.setNegativeButton(R.string.coolyou_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FileTypeUtil.hideInputMethod(et_send);
                    send_ctext = et_send.getText().toString();
                    // Normalises null to "" so check() and the request parameters never see null.
                    if (StringUtil.isNullOrEmpty(send_ctext))
                        send_ctext = "";

                    check();

                }
            });

            builder.setPositiveButton(R.string.coolyou_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    };

    /**
     * Maps each tapped reason row to its indicator image id; updateTypeButtonStatus then derives
     * ctype from that id.
     */
    private View.OnClickListener onClickImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FileTypeUtil.hideInputMethod(et_send);
            int id = view.getId();
            if (R.id.kupai_offense_adv == id) {     // 点击垃圾广告
                updateTypeButtonStatus(R.id.kupai_adv);
            } else if (R.id.kupai_offense_sex == id) { // 点击色情信息
                updateTypeButtonStatus(R.id.kupai_sex);

            } else if (R.id.kupai_offense_black == id) {
                updateTypeButtonStatus(R.id.kupai_black);

            } else if (R.id.kupai_offense_fax == id) {
                updateTypeButtonStatus(R.id.kupai_fax);

            } else if (R.id.kupai_offense_other == id) { // 点击其他
                updateTypeButtonStatus(R.id.kupai_other);
            }
        }

    };

    /**
     * With no network, only the connection message is shown. When ctype is "other" (ctypeStr[4])
     * the text is required; any other non-empty ctype is sent even with empty text. For example,
     * "sex" with empty text sends "", while "other" with empty text shows the textnull message.
     */
    private void check() {
        if (FileTypeUtil.isNetworkAvailable(KupaiOffenseActivity.this)) {
            if (!StringUtil.isNullOrEmpty(ctype) &&
                    ctype.equals(ctypeStr[4])) {
                if (StringUtil.isNullOrEmpty(send_ctext)) {
                    FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this,
                            R.string.coolyou_kupai_offense_textnull);
                } else {
                    if (!StringUtil.isNullOrEmpty(ctype)) {
                        // 提交举报信息
                        showProgress(R.string.coolyou_kupai_offense_sending);
                        // A previous task is cancelled before the new one starts; its sendMessage
                        // guard then drops any late reply, so only the newest request reaches the
                        // handler.
                        if (mPostAsyncTask != null && !mPostAsyncTask.isCancelled()) {
                            mPostAsyncTask.cancel(true);
                            mPostAsyncTask = null;
                        }
                        mPostAsyncTask = new SendAsyncTask();
                        mPostAsyncTask.execute();
                    } else {
                        FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this,
                                R.string.coolyou_kupai_offense_null);
                    }

                }
            } else if (!StringUtil.isNullOrEmpty(ctype)) {
                // 提交举报信息
                showProgress(R.string.coolyou_kupai_offense_sending);
                if (mPostAsyncTask != null && !mPostAsyncTask.isCancelled()) {
                    mPostAsyncTask.cancel(true);
                    mPostAsyncTask = null;
                }
                mPostAsyncTask = new SendAsyncTask();
                mPostAsyncTask.execute();
            } else {
                FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this,
                        R.string.coolyou_kupai_offense_null);
            }
        } else {
            FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this,
                    R.string.coolyou_network_connect_fail);
        }
    }

    /**
     * Reuses a dialog that is already showing by only changing its message. Otherwise it builds a
     * non-cancelable dialog whose back key goes to onProgressBackListener. Runtime failures while
     * creating or showing it are only logged.
     */
    private void showProgress(int messageid) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // 更新UI
            mProgressDialog.setMessage(getString(messageid));
        } else {
            try {  // 首次创建进度框
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(messageid));
                mProgressDialog.setOnKeyListener(onProgressBackListener);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks all five indicators: the matching one gets the enabled background and sets ctype to
     * the string at the same index, and the rest get the disabled background. For example,
     * R.id.kupai_black matches at i = 2, so ctype becomes "black". An id that matches nothing
     * disables every indicator and leaves ctype unchanged.
     */
    public void updateTypeButtonStatus(int tvId) {
        ImageView mTmpView;             // tmp view
        for (int i = 0; i < mTypeButtonID.length; i++) {
            mTmpView = (ImageView) findViewById(mTypeButtonID[i]);
            if (tvId == mTypeButtonID[i]) {
                ctype = ctypeStr[i];
                mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_enable);
            } else {
                mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_disenable);
            }
        }

    }

    /**
     * Because the dialog is non-cancelable, this listener is the only way back closes it. It acts
     * on key down only, dismisses the dialog and cancels the task.
     */
    private DialogInterface.OnKeyListener onProgressBackListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (mPostAsyncTask != null && !mPostAsyncTask.isCancelled()) {
                    mPostAsyncTask.cancel(true);
                    mPostAsyncTask = null;
                }
            }
            // Returning false leaves the key event unconsumed.
            return false;
        }
    };

    static class MyHandler extends Handler {

        /**
         * If the activity has been collected, get() returns null and the message is ignored.
         */
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            KupaiOffenseActivity activity = (KupaiOffenseActivity) mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Failure messages: arg1 1206 comes from an HTTP failure and 1204 from an
                    // unparseable body. Any other code is ignored and leaves the progress dialog
                    // showing.
                    case 10011:
                        int error = msg.arg1;
                        switch (error) {
                            case 1206:
                                activity.getResultDataFailure(R.string.coolyou_http_server_unkown_exception);
                                break;
                            case 1204:
                                activity.getResultDataFailure(R.string.coolyou_http_get_entity_error);
                                break;
                        }
                        break;
                    // Carries the "result" and "message" strings parsed from the server JSON.
                    case 10003:
                        Bundle mBundle = msg.getData();
                        String result = mBundle.getString("result");
                        String message = mBundle.getString("message");
                        activity.setResultData(result, message);
                        break;
                }
            }
        }
    }

    /**
     * Result "1" means success. Any other value toasts the server's message instead. The activity
     * finishes in both cases.
     */
    private void setResultData(String result, String message) {
        hideProgress();
        if (result.equals("1")) {
            FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this,
                    R.string.coolyou_kupai_offense_success);
            finish();
        } else {
            Toast.makeText(KupaiOffenseActivity.this, message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Unlike setResultData, this keeps the activity open so the user can try again.
     */
    private void getResultDataFailure(int message) {
        hideProgress();
        FileTypeUtil.showMsgDialog(KupaiOffenseActivity.this, message);
    }

    /**
     * Dismissing a dialog whose window is gone can throw IllegalArgumentException, which is
     * swallowed. The finally block nulls the field in every case, so the next showProgress builds
     * a fresh dialog.
     */
    private void hideProgress() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                return;
            } finally {
                mProgressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        // Cancelling here makes sendMessage drop any reply that arrives after the activity is
        // destroyed.
        if (mPostAsyncTask != null && !mPostAsyncTask.isCancelled()) {
            mPostAsyncTask.cancel(true);
            mPostAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * doInBackground only starts the request; results arrive later through successListener, which
     * posts to the handler.
     */
    class SendAsyncTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... arg0) {
            if (!isCancelled()) {
                AsyncHttpGetData();
            }
            return null;
        }

        private void AsyncHttpGetData() {
            // A new client is created for each send and stored in the activity field.
            kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);
            kupaiAsyncHttpClient.setOnSuccessListener(new successListener());
            // The request uses the "complaints" action with the post id, reason type, text and the
            // current cookies.
            kupaiAsyncHttpClient.kupaiPost(KupaiHelper.REQUEST_URL,
                    KupaiHelper.getOffenseReqParams("complaints", tid, ctype, send_ctext),
                    FileTypeUtil.getCookies());
        }

        private void sendMessage(Message msg) {
            // Once the task is cancelled, results are discarded instead of being posted.
            if (!isCancelled()) handler.sendMessage(msg);
        }


        class successListener implements KupaiAsyncHttpClient.OnResultListener {
            /**
             * Every HTTP failure maps to code 1206, whatever the status or body.
             */
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Message mFailMsg = handler.obtainMessage();
                mFailMsg.what = 10011;
                mFailMsg.arg1 = 1206;
                sendMessage(mFailMsg);
            }

            public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String resultInfo = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(resultInfo);
                    // Both keys are required; if either is missing, a JSONException is thrown and
                    // the catch reports code 1204.
                    String result = jsonObj.getString("result");
                    String message = jsonObj.getString("message");
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    bundle.putString("message", message);
                    Message msg = handler.obtainMessage();
                    msg.what = 10003;
                    msg.setData(bundle);
                    sendMessage(msg);
                } catch (JSONException e) {
                    Message mFailMsg = handler.obtainMessage();
                    mFailMsg.what = 10011;
                    mFailMsg.arg1 = 1204;
                    sendMessage(mFailMsg);
                    e.printStackTrace();
                }
            }
        }
    }
}
