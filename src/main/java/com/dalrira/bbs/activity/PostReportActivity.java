/*
 * Lets the user pick one of five reasons for reporting a post, optionally add a note, and send the
 * report in the background. onCreate reads the ids and the fromKupai flag from the intent.
 * initView routes every radio row and both buttons to one click listener. That listener records
 * the reason as type (a localized label) and ctype (an entry of ctypeStr). On submit, ReportTask
 * posts a form to REPORT_URL, or SendAsyncTask posts through KupaiAsyncHttpClient when the flag is
 * set. Both send their outcome as a message to MyHandler, which shows it as a toast.
 */
package com.dalrira.bbs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.R;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PostReportActivity extends BaseActivity {
	private RelativeLayout mReportRadio1;
	private RelativeLayout mReportRadio2;
	private RelativeLayout mReportRadio3;
	private RelativeLayout mReportRadio4;
	private RelativeLayout mReportRadio5;
	private ImageView mReportImg1;
	private ImageView mReportImg2;
	private ImageView mReportImg3;
	private ImageView mReportImg4;
	private ImageView mReportImg5;
	private ImageView mPreImg;
	private EditText mMessageEdit;
	private Button mSubmitBtn;
	private Button mCansleBtn;
	/**
	 * Localized label of the chosen reason; it stays null until a radio row is clicked, and submit
	 * refuses to send while it is empty.
	 */
	private String type;
	private String fid;
	private String tid;
	/**
	 * Set only at submit and only when the note box is visible, so a report for reasons 1 to 4
	 * carries whatever value it already holds.
	 */
	private String message;
	private TitleBar mTitleBar;
	private String url;
	private String rid;


    private SendAsyncTask mPostAsyncTask;
    private KupaiAsyncHttpClient kupaiAsyncHttpClient;
    private boolean isFromKupai;
    /**kupai里面args里面的type*/
    private String ctype = "";
    /**kupai里面的post id */
    private String kupaiId = "";
    /**
     * Indexed by radio row position minus one, so row 1 gives "adv" and row 5 gives "other".
     */
    private final  String ctypeStr[] = {"adv", "sex", "black", "fax", "other"};
    
    /**
     * These hold the text of rows 2 to 4 (ids report_radio2..4), so each index is one lower than
     * its row.
     */
    private TextView mReportTX1;
    private TextView mReportTX2;
    private TextView mReportTX3;
	
	private ReportTask mReportTask;
    /**
     * Created with the field so that callbacks from either task can post to it before and after
     * onCreate.
     */
    private Handler mHandler = new MyHandler(this);
	
	private static final String REPORT_URL = "https://bbs.forum.example/misc.php?mod=report";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any stored theme value other than 0 selects the night theme; it is applied before
		// setContentView so the layout inflates with it.
		int theme = getSharedPreferences("mytheme", 0).getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.qiku_activity_report);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Extras may be missing; the post id arrives under "pid" and is kept in rid, and a
			// null rid is later sent as the text "null" through "" + rid.
			tid = intent.getStringExtra("tid");
			fid = intent.getStringExtra("fid");
			rid = intent.getStringExtra("pid");
			url = intent.getStringExtra("url");
			
            // Read before initView runs, because it decides both the row labels there and which
            // task submit starts.
            isFromKupai = intent.getBooleanExtra("fromKupai", false);
            kupaiId = intent.getStringExtra("kupai_post_id");
			
		}
		
		String title = getResources().getString(R.string.post_report_title);
		initTitleBar(title);
		initView();
	}
	
	private void initView() {
		
		mReportRadio1 = (RelativeLayout) findViewById(R.id.post_report_radio1);
		mReportRadio1.setOnClickListener(onClickListener);
		mReportRadio2 = (RelativeLayout) findViewById(R.id.post_report_radio2);
		mReportRadio2.setOnClickListener(onClickListener);
		mReportRadio3 = (RelativeLayout) findViewById(R.id.post_report_radio3);
		mReportRadio3.setOnClickListener(onClickListener);
		mReportRadio4 = (RelativeLayout) findViewById(R.id.post_report_radio4);
		mReportRadio4.setOnClickListener(onClickListener);
		mReportRadio5 = (RelativeLayout) findViewById(R.id.post_report_radio5);
		mReportRadio5.setOnClickListener(onClickListener);
		mReportImg1 = (ImageView) findViewById(R.id.report_radio_img1);
		mReportImg2 = (ImageView) findViewById(R.id.report_radio_img2);
		mReportImg3 = (ImageView) findViewById(R.id.report_radio_img3);
		mReportImg4 = (ImageView) findViewById(R.id.report_radio_img4);
		mReportImg5 = (ImageView) findViewById(R.id.report_radio_img5);
		mMessageEdit = (EditText) findViewById(R.id.post_report_message);
		mSubmitBtn = (Button) findViewById(R.id.post_report_submit);
		mSubmitBtn.setOnClickListener(onClickListener);
		mCansleBtn = (Button) findViewById(R.id.post_report_cansle);
		mCansleBtn.setOnClickListener(onClickListener);
		mReportTX1 = (TextView) findViewById(R.id.report_radio2);
		mReportTX2 = (TextView) findViewById(R.id.report_radio3);
		mReportTX3 = (TextView) findViewById(R.id.report_radio4);
		// Only rows 2 to 4 are relabeled; rows 1 and 5 keep the layout text in both modes.
		if (isFromKupai) {
			mReportTX1.setText(R.string.coolyou_kupai_offense_sex);
			mReportTX2.setText(R.string.coolyou_kupai_offense_black);
			mReportTX3.setText(R.string.coolyou_kupai_offense_fax);
		}
		

	}
	
	private void initTitleBar(String title) {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText(title);
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		// Only the left icon acts, and it closes the screen without sending anything.
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			@Override
			public void rightTitleBarIconOnClick() {
			}

			@Override
			public void titleTextAreaOnClick() {
			}

			@Override
			public void leftTitleBarIconOnClick() {
				finish();
			}
		});
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each radio case marks its image, then stores the label and code for the report; rows
			// 1 to 4 also hide the note box and the keyboard.
			switch (v.getId()) {
			case R.id.post_report_radio1:
				changeImg(mReportImg1);
				mMessageEdit.setVisibility(View.GONE);
                FileTypeUtil.hideInputMethod(mMessageEdit);
				type = getResources().getString(R.string.post_report_radio1);
				ctype = ctypeStr[0];
				break;
			case R.id.post_report_radio2:
				changeImg(mReportImg2);
				mMessageEdit.setVisibility(View.GONE);
                FileTypeUtil.hideInputMethod(mMessageEdit);
				type = getResources().getString(R.string.post_report_radio2);
				ctype = ctypeStr[1];
				break;
			case R.id.post_report_radio3:
				changeImg(mReportImg3);
				mMessageEdit.setVisibility(View.GONE);
                FileTypeUtil.hideInputMethod(mMessageEdit);
				type = getResources().getString(R.string.post_report_radio3);
				ctype = ctypeStr[2];
				break;
			case R.id.post_report_radio4:
				changeImg(mReportImg4);
				mMessageEdit.setVisibility(View.GONE);
                FileTypeUtil.hideInputMethod(mMessageEdit);
				type = getResources().getString(R.string.post_report_radio4);
				ctype = ctypeStr[3];
				break;
			// The only reason that shows the note box, and the keyboard is left as it is.
			case R.id.post_report_radio5:
				changeImg(mReportImg5);
				mMessageEdit.setVisibility(View.VISIBLE);
				type = getResources().getString(R.string.post_report_radio5);
				ctype = ctypeStr[4];
				break;
			case R.id.post_report_submit:
			    // The note is read only while its box is visible; after trimming, 141 characters
			    // are rejected with a toast and 140 pass.
			    if (mMessageEdit.getVisibility() == View.VISIBLE) {
		            message = mMessageEdit.getEditableText().toString().trim();
		            if (message != null && message.length() > 140) {
		                Toast.makeText(PostReportActivity.this, R.string.post_report_message_error, Toast.LENGTH_SHORT).show();
		                break;
		            }
			    }

			    if (TextUtils.isEmpty(type)) {
                    Toast.makeText(PostReportActivity.this, R.string.post_report_radio_error, Toast.LENGTH_SHORT).show();
                    break;
                }
			    // The success toast appears before any answer arrives. The task is started and the
			    // activity finishes at once, so the server's reply reaches the user only through
			    // MyHandler.
			    Toast.makeText(PostReportActivity.this, R.string.post_report_submit_success, Toast.LENGTH_SHORT).show();
                if (isFromKupai) {
                    mPostAsyncTask = new SendAsyncTask();
                    mPostAsyncTask.execute();
                } else {
                    mReportTask = new ReportTask();
                    mReportTask.execute();
                }
                finish();
				break;
			case R.id.post_report_cansle:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps a single selection: the previously marked image is reset before the new one is marked,
	 * and mPreImg is null only before the first pick.
	 */
	private void changeImg(ImageView image) {
		if (null != mPreImg) {
			mPreImg.setImageResource(R.drawable.coolyou_yl_select_disenable);
		}
		image.setImageResource(R.drawable.coolyou_yl_select_enable);
		mPreImg = image;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) stops a ReportTask that is still pending or running, and the handler's
		// queued messages are dropped so no toast is shown from the message queue after
		// destruction.
		if (mReportTask != null) {
			mReportTask.cancel(true);
			mReportTask = null;
		}
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
	}

    /**
     * Holds the activity through a WeakReference and returns early once it is collected. A message
     * with what 0 shows a fixed failure text, and what 1 shows the string in obj; other values do
     * nothing.
     */
    private static class MyHandler extends Handler {
        WeakReference<PostReportActivity> outer;

        public MyHandler(PostReportActivity activity) {
            outer = new WeakReference<PostReportActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PostReportActivity activity = outer.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                Toast.makeText(activity, R.string.post_report_submit_failtrue,
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                String message = (String) msg.obj;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }

	/**
	 * doInBackground only builds the request and hands it to the async client, whose handler
	 * reports later; it returns null and onPostExecute does nothing.
	 */
	private class ReportTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			AsyncHttpClient httpClient = AsynHttpClientEntity.getHttpClient(false);
			RequestParams reqParams = new RequestParams();
			reqParams.put("fid", fid);
			reqParams.put("tid", tid);
			reqParams.put("message", message);
			reqParams.add("report_select", type);
			reqParams.add("rid", "" + rid);
			// The handle key joins the fixed prefix with rid, so rid "123" gives "miscreport123".
			reqParams.add("handlekey", "miscreport" + rid);
			reqParams.add("reportsubmit", "true");
			reqParams.add("rtype", "post");
			reqParams.add("ajaxdata", "json");
			reqParams.add("formhash", "5a2c81ac");
			reqParams.add("inajax", "1");
			reqParams.add("url", url);

			// The request carries the cookies from FileTypeUtil and gives up after 10 seconds.
			httpClient.addHeader("cookie", FileTypeUtil.getCookies());
			httpClient.setTimeout(10 * 1000);
			httpClient.post(Util.addParams(REPORT_URL), reqParams, getResponseHandler());
			return null;
		}
		
		/**
		 * A transport failure sends what 0. A body that parses as JSON with a "message" string
		 * sends what 1 carrying that text, and a parse error or missing key sends what 0.
		 */
		protected AsyncHttpResponseHandler getResponseHandler() {
			return new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusArg0, Header[] headCodes, byte[] bytes,
						Throwable throwable) {
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(int statusArg0, Header[] headCodes, byte[] bytes) {
					String result = new String(bytes);
					if (result != null) {
						try {

							JSONObject jsonObj = new JSONObject(result);
							String message = jsonObj.getString("message");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = message;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				}
			};
		}
		
		@Override
		protected void onPostExecute(String result) {
		}
	}
	
	/**
	 * Creates a KupaiAsyncHttpClient, keeps it in its field, and posts a "complaints" request
	 * built from kupaiId, ctype, message and the cookies; results return through successListener.
	 */
	class SendAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // If the task was cancelled before it ran, no request is made.
            if (!isCancelled()) {
                AsyncHttpGetData();
            }
            return null;
        }
        
        private void AsyncHttpGetData () {
            kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);
            kupaiAsyncHttpClient.setOnSuccessListener(new successListener());
            kupaiAsyncHttpClient.kupaiPost(KupaiHelper.REQUEST_URL, KupaiHelper.getOffenseReqParams("complaints", kupaiId, ctype, message),
                    FileTypeUtil.getCookies());
        }

        class successListener implements KupaiAsyncHttpClient.OnResultListener {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Message mFailMsg = mHandler.obtainMessage();
                mFailMsg.arg1 = 0;
                sendMessage(mFailMsg);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                String resultInfo = new String(responseBody);
                
                try {
                    JSONObject jsonObj = new JSONObject(resultInfo);
                    // The value is discarded; reading it makes a reply without "result" throw and
                    // take the failure path with what 0.
                    jsonObj.getString("result");
                    String message = jsonObj.getString("message");
                    
                    Message mMessage = mHandler.obtainMessage();
                    mMessage.what = 1;
                    mMessage.obj = message;
                    sendMessage(mMessage);
                } catch (JSONException e) {
                    Message mFailMsg = mHandler.obtainMessage();
                    mFailMsg.what = 0;
                    sendMessage(mFailMsg);
                    e.printStackTrace();
                }
            }
            
        }


        /**
         * Every result goes through here, so nothing reaches the handler once the task is
         * cancelled.
         */
        private void sendMessage(Message msg) {
            if (!isCancelled()) {
                mHandler.sendMessage(msg);
            }
        }
    }

}
