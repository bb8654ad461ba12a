/*
 * Shows a form for filing a bug report, fills it from a server-side list of modules,
 * probabilities, products and ROM versions, checks the input and submits it. On submit, the picked
 * images and, when the log box is ticked, one log file are uploaded on a four-thread executor;
 * SendBugReportAsyncTask then posts every field together with the returned upload ids. The log
 * path comes from a bound service when one was found (deliverReport then getLogPath), or otherwise
 * from a broadcast reply caught by getPathReceiver (deliverReportInM). The upload steps write
 * shared fields such as fid, phoneTypeId, romId, photoIds and logIds, and the task reads them, so
 * every upload step must finish before the task starts. Failures on worker threads reach the UI
 * through MyHandler or showUploadFailure, which dismiss the wait dialog and re-enable the submit
 * button.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.ImageGridViewNewAdapter;
import com.dalrira.bbs.entity.ModuleInfo;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.AlertDialog;
import com.dalrira.bbs.views.GrapeGridview;
import com.zenlalio.thirteen.issuereport.IGetLogPathService;
import com.zenlalio.thirteen.issuereport.ILogCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBugReportActivity extends TiTleBaseActivity implements
		OnClickListener {

	/**
	 * Log tag used by the timing and path messages below.
	 */
	public static final String TAG = "SendBugReportActivity";
	/**
	 * Endpoint that SendBugReportAsyncTask posts the report fields to, after Util.addParams has
	 * extended it.
	 */
	private static final String URL_REPORT = "https://bbs.dalrira.com/bug.php";
	/**
	 * Request code for the image browser. onActivityResult switches on resultCode, not on this
	 * value.
	 */
	private static final int PHOTO_REQUESTCODE = 1;
	/**
	 * Result code for which onActivityResult reads extra Uris from "ImageBrowser.selectImage" and
	 * appends them to mUriList.
	 */
	private static final int RESULT_ADD_IMAGE_RESULT = 100;
	/**
	 * Upload endpoint shared by sendPic and sendLog. Each uploaded file yields an id that goes
	 * into pic_ids or log_ids.
	 */
	private static final String SEND_FILE_URL = "https://bbs.dalrira.com/apkapi/up_misc.php?mod=swfupload&operation=upload";
	// 类型--子模块
	private static final int TYPE_MODULE_SUB = 0;
	// 类型--主模块
	private static final int TYPE_MODULE_MAIN = 1;
	private static final int TYPE_MODULE_PRO = 2;
	private static final int DIALOG_BUG_DESCRIPT = 1;
	private static final int DIALOG_BUG_REPEATSTEP = 2;
	private static final int DIALOG_BUG_TITLE = 3;
	/**
	 * Set to true each time the form is built and to false once the server accepts a report. Being
	 * static, it outlives this activity instance.
	 */
	public static boolean ISPRESSBACK = true;
	private RequestQueue mRequestQueue;
	/**
	 * fid, romId and probabilityId are copied from the user's choices in deliverReport or
	 * deliverReportInM just before the upload, and the task reads them from there.
	 */
	private String fid = "";
	/**
	 * Starts as "-1" and is replaced by the device product name in onCreateView. deliverReport
	 * later replaces it with the server product id, so it holds different kinds of value at
	 * different stages.
	 */
	private String phoneTypeId = "-1";
	private String romId = "";
	private String probabilityId = "";

	// 问题描述
	private String descriptionStr = "";
	// 复现步骤
	private String repeatStepStr = "";
	// 手机号码
	private String mobileStr = "";
	private LinearLayout description;
	private EditText mobileEdittext;
	private RelativeLayout logFile;
	private RelativeLayout sysVersion;
	private RelativeLayout phoneType;
	private ImageView photo;
	private Button submitButton;
	private Uri mOutPutFileUri;
	private Context appContext;
	private RelativeLayout mPopWinConentView;
	private Context mContext;
	private GrapeGridview mAddImGridView;
	private ImageGridViewNewAdapter mGridViewAdpter;
	private ScrollView mScrollView;
	/**
	 * Ids joined from the upload responses. sendPic leaves this null when there are no images or
	 * an upload fails.
	 */
	private String photoIds = "";
	/**
	 * Empty when the log box is unticked; null when no log path was found or the log upload
	 * failed.
	 */
	private String logIds = "";
	private AlertDialog mDialog;
	/**
	 * Nonzero means night theme. It is read from the "mytheme" preferences and also picks the chip
	 * colours in both grid adapters.
	 */
	private int theme = 0;
	private ModuleInfo mInfo;

	// 存储数据
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	// 所有ROM类型
	private ArrayList<ModuleInfo.Rom_types> mRomTypeList = new ArrayList<ModuleInfo.Rom_types>();
	// 所有机型信息
	private ArrayList<ModuleInfo.Product> mProductList = new ArrayList<ModuleInfo.Product>();
	private StringRequest mStringRequest;
	private LinearLayout m_rl_bugreport_title;
	private EditText m_et_bugreport_title_text;
	private TextView phoneTypeTV;
	private TextView sysVersionTV;
	private ImageView m_iv_log;
	private EditText m_et_description;
	private EditText m_et_repeatStep;
	private LinearLayout repeatStep;
	/**
	 * Filled either by the service call in getLogPath or by the rtnpath broadcast. An empty value
	 * means no log gets uploaded.
	 */
	private String mLogPath = "";
	/**
	 * Time at which the service bind started; onServiceConnected logs how long the bind took.
	 */
	private long logTime = 0;
	/**
	 * Message codes for MyHandler. MSG_LOG_PATH carries the path in obj, but the handler takes no
	 * action for it.
	 */
	private int MSG_ERROR = 0;
	private int MSG_TIMEOUT = 1;
	private int MSG_LOG_PATH = 5;
	private int MSG_TOAST = 100;
	// 四个线程的线程池
	private ExecutorService exServices = Executors.newFixedThreadPool(4);

	private LinearLayout m_lin_content_loading_progress;
	private LinearLayout m_lin_content_loading_dataprogress_fail;
	private GridView m_gv_probability;

	// 可能概率
	private ArrayList<ModuleInfo.Probability> mProbabilityList = new ArrayList<ModuleInfo.Probability>();
	private ProbabilityAdapter mProbabilityAdapter;
	private GridView m_gv_module;
	// 功能模块
	private ArrayList<ModuleInfo.Module> mModuleList = new ArrayList<ModuleInfo.Module>();
	private ModuleAdapter mModuleAdapter;
	private ProgressBar m_gif_loading;

	private PopupWindow mPopupWin;
	private ListView mPopListView;
	private PopLeftListAdapter mPopListLeftAdapter;
	/**
	 * Server ids of the chosen probability and module chips. They stay empty until the user taps a
	 * chip, and submission requires both.
	 */
	private String mStrProbabilityId = "";
	private String mStrModuleId = "";

    /**
     * The handler is created with the activity on the main thread, so messages sent from executor
     * or AsyncTask threads are handled on the main thread.
     */
    private Handler mHandler = new MyHandler(this);
	/**
	 * Holds the activity only weakly, so messages still queued after the activity is gone are
	 * dropped instead of keeping it alive. Every branch except MSG_LOG_PATH dismisses the wait
	 * dialog and re-enables submit.
	 */
	private static class MyHandler extends Handler {
		WeakReference<SendBugReportActivity> outer;
		public MyHandler(SendBugReportActivity activity) {
			outer = new WeakReference<SendBugReportActivity>(activity);
		}
		public void handleMessage(Message msg) {
			SendBugReportActivity activity = outer.get();
			if(activity != null) {
				if (msg.what == activity.MSG_ERROR) {				
					Util.dismissDialog();
					Toast.makeText(activity,
							activity.getString(R.string.coolyou_http_get_json_error),
							Toast.LENGTH_SHORT).show();
					activity.submitButton.setEnabled(true);
				} else if (msg.what == activity.MSG_TIMEOUT) {
					Util.dismissDialog();
					Toast.makeText(activity,
							activity.getString(R.string.coolyou_youmeng_update_outtime),
							Toast.LENGTH_SHORT).show();
					activity.submitButton.setEnabled(true);
				} else if (msg.what == activity.MSG_LOG_PATH) {
					//do nothing
				} else if (msg.what == activity.MSG_TOAST) {
					Util.dismissDialog();
					Toast.makeText(activity, R.string.image_get_error, Toast.LENGTH_SHORT).show();
					activity.submitButton.setEnabled(true);
				} else {
					Util.dismissDialog();
					activity.submitButton.setEnabled(true);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch without this exact action shows the form at once. A launch with it first needs
		// a network connection and a logged-in user; otherwise no content view is set.
		if (getIntent() == null || getIntent().getAction() == null || !getIntent() .getAction() .equals("com.dalrira.bbs.activity.SendBugReportActivity")) {
			onCreateView();
		} else {
			if (CoolYouAppState.getInstance().isNetworkConnected()) {
				if (Util.isLogin(this)) {
					onCreateView();
				} else {
					// The form is built only on login success. On failure the activity stays open
					// with no layout.
					Util.startLogin(this, new LoginActivity.LoginListener() {

						@Override
						public void LoginSuccess() {
							onCreateView();
						}

						@Override
						public void LoginFailed() {

						}
					});
				}
			} else {
				Toast.makeText(this, getString(R.string.coolyou_network_connect_fail), Toast.LENGTH_SHORT).show();
			}
		}

		// Registered on every path, including those that set no layout, so the unregister in
		// onDestroy is matched in every case.
		registerGetPathReceiver();
	}

	// 显示初始化界面
	private void onCreateView() {
		//设置状态栏
		Util.setStatusBarTransparent(this,null);

		// The theme is read and applied before setContentView, because setTheme only affects views
		// inflated after it.
		SharedPreferences preferences = getSharedPreferences("mytheme",MODE_PRIVATE);
		theme = preferences.getInt("theme",0);
		if(theme!=0){
			setTheme(R.style.NightTheme_main);
		}else{
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_bug_report);
		ISPRESSBACK = true;
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_bug_commit_report));
		mContext = this;
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		appContext = CoolYouAppState.getApplicationContext();
		// Holds the local product name for now. parseModuleInfo compares it with each product's
		// type field to show a display name.
		phoneTypeId = Util.getProductName();
		initView();
		// Broadcasts the bbslog start action once the form is shown, before the log service is
		// bound.
		Intent intent = new Intent();
		intent.setAction("com.dalrira.intent.bbslog.start");
		sendBroadcast(intent);


		// 在后台绑定日志服务
		exServices.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on an executor thread. The action is kept in the field so onDestroy can
				// rebuild the same intent and unbind.
				Intent mIntent = new Intent();
				action = "com.zenlalio.thirteen.issuereport.GetLogPathService";
				mIntent.setAction(action);
				// A non-null explicit intent means the service is installed. serviceExist then
				// makes onClick choose deliverReport instead of deliverReportInM.
				if (Util.getExplicitIntent(SendBugReportActivity.this,mIntent) != null) {
					serviceExist = true;
					logTime = System.currentTimeMillis();
					bindService(Util.getExplicitIntent(SendBugReportActivity.this,mIntent),
							serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					serviceExist = false;
				}
			}
		});
		// Starts the list download. The spinner that initView made visible stays up until
		// parseModuleInfo or requestErrorInfo hides it.
		getModuleInfo();// 获取模块信息
	}

	/**
	 * The null check skips registration once unRigesterGetPathReceiver has cleared the receiver.
	 */
	private void registerGetPathReceiver() {
		if (getPathReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			if (intentFilter != null) {
				intentFilter.addAction("com.dalrira.intent.bbslog.rtnpath");
				registerReceiver(getPathReceiver, intentFilter);
			}
		}
	}

	/**
	 * Clears the field after unregistering, so a second call does nothing instead of throwing for
	 * an unregistered receiver.
	 */
	private void unRigesterGetPathReceiver() {
		if (getPathReceiver != null) {
			unregisterReceiver(getPathReceiver);
			getPathReceiver = null;
		}
	}

	/**
	 * Set by the bind runnable. It stays null if that runnable has not run yet, in which case
	 * onDestroy builds an intent with no action.
	 */
	protected String action;

	/**
	 * False until the bind runnable finds the service. A submit before that takes the broadcast
	 * path.
	 */
	protected boolean serviceExist;

	/** 获取模块信息 **/
	private void getModuleInfo() {
		// When offline, the request is not sent: the spinner and form are hidden and a toast is
		// shown, but the retry view is not made visible.
		boolean isConnect = FileTypeUtil.isNetworkAvailable(this);
		if (isConnect) {
			// Volley delivers both the response and the error listener on the main thread, so
			// parseModuleInfo and requestErrorInfo can touch views directly.
			String url = "https://bbs.dalrira.com/apkapi/buglist.php?mod=newbug";
			mStringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseModuleInfo(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							requestErrorInfo(error);
						}

					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// Sends the login cookies from FileTypeUtil so the server can tie the lists
					// and the prefilled mobile number to this user.
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					headers.put("Cookie", FileTypeUtil.getCookies());
					return headers;
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return super.getParams();
				}
			};
			// Kept in mStringRequest so onDestroy can cancel it if the activity goes away before
			// the reply.
			mRequestQueue.add(mStringRequest);
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.coolyou_http_net_unkown_exception),
					Toast.LENGTH_SHORT).show();
			disMissGifView();
			mScrollView.setVisibility(View.GONE);
		}

	}

	private void disMissGifView() {
		m_lin_content_loading_progress.setVisibility(View.GONE);
	}

	private void parseModuleInfo(String response) {
		Gson gson = new Gson();
		ModuleInfo info = null;
		try {
			info = gson.fromJson(response, new TypeToken<ModuleInfo>() {
			}.getType());
			// An empty or "null" body makes Gson return null. The retry view is shown in place of
			// the form.
			if (info == null) {
				m_lin_content_loading_progress.setVisibility(View.GONE);
				m_lin_content_loading_dataprogress_fail
						.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.GONE);
			} else {
				mInfo = info;
				disMissGifView();
				mScrollView.setVisibility(View.VISIBLE);

				//清空
				mProbabilityList.clear();
				// Both lists are cleared first so a reload after a retry does not duplicate chips.
				mModuleList.clear();


				// Every flag is reset to "0", so no chip starts selected and the user must pick
				// one before submitting.
				if (info.data.probabilitys != null && !info.data.probabilitys.isEmpty()) {
					for (int i = 0; i < info.data.probabilitys.size(); i++) {
						info.data.probabilitys.get(i).m_select_flag = "0";
					}
					mProbabilityList.addAll(info.data.probabilitys);
				}

				if (info.data.modules != null && !info.data.modules.isEmpty()) {
					for (int i = 0; i < info.data.modules.size(); i++) {
						info.data.modules.get(i).m_select_flag = "0";
					}
					mModuleList.addAll(info.data.modules);
				}

				mProbabilityAdapter = new ProbabilityAdapter();
				m_gv_probability.setAdapter(mProbabilityAdapter);

				mModuleAdapter = new ModuleAdapter();
				m_gv_module.setAdapter(mModuleAdapter);

				// Looks for the product whose type equals the local product name and shows its
				// name with full-width parentheses converted. If none matches, the raw local name
				// is shown, and deliverReport's name match then decides whether submission may go
				// on.
				boolean phoneversion = false;
				if (info.data.products != null && !info.data.products.isEmpty()) {
					mProductList = info.data.products;
					for (int i = 0; i < info.data.products.size(); i++) {
						if (info.data.products.get(i).type.equals(phoneTypeId)) {
							phoneversion = true;
							String phoneType = replaceSign(info.data.products.get(i).name);
							phoneTypeTV.setText(phoneType);
							break;
						}
					}
				}
				if(!phoneversion)
				{
					phoneTypeTV.setText(phoneTypeId);
				}
				// Builds the version label from system properties when the UI version contains the
				// checked substring. Otherwise FileTypeUtil supplies it. deliverReport matches
				// this text against the ROM list.
				String osversion = SystemProperties.get("ro.build.uiversion","");
				if(osversion.contains("360"))
				{
					// Keeps characters 6 to 9 of the property. A value shorter than 10 characters
					// throws here, and the catch below shows it as a load failure.
					osversion =osversion.substring(6,10);
					String id = SystemProperties.get("ro.build.version.incremental","");
					// For an id longer than 14 characters, keeps the text between the first dot at
					// or after index 2 and the first dot at or after index 4. For
					// "A1.B2.345.C6789012", start is 2 and end is 5, giving "B2".
					if(id.length()>14)
					{
						int start = id.indexOf(".",2);
						int end = id.indexOf(".",4);
						if((start>0)&&(end>0))
						{
							id = id.substring(start+1,end);
						}
					}
					// The "weekly" and "nightly" OTA types both get the public-beta label; any
					// other value, including empty, gets the stable label.
					String type = SystemProperties.get("ro.build.ota.type","");
					if("weekly".equals(type))
					{
						type ="(公测版)";
					}else if("nightly".equals(type))
					{
						type ="(公测版)";
					}else {
						type= "(稳定版)";
					}

					// An empty id leaves only version plus label, avoiding a dangling dot.
					if(id.isEmpty())
					{
						sysVersionTV.setText(osversion+type);
					}else {
						sysVersionTV.setText(osversion+"."+id+type);
					}

				}else {
					sysVersionTV.setText(FileTypeUtil.getPhonyVersion());
				}
				// Prefills the mobile field only when the server returned a number, so an empty
				// reply does not clear what the user typed.
				if (!TextUtils.isEmpty(info.data.mobile)) {
					mobileEdittext.setText(info.data.mobile);
				}

			}
		} catch (Exception e) {
			// Any failure while parsing or filling the views, including a missing data object,
			// ends in the same retry view as a network error.
			requestErrorInfo(new VolleyError());
			e.printStackTrace();
		}
	}

	/**
	 * Shows the retry view. Tapping it lands in onClick, which hides it again and calls
	 * getModuleInfo.
	 */
	private void requestErrorInfo(VolleyError error) {
		m_lin_content_loading_progress.setVisibility(View.GONE);
		m_lin_content_loading_dataprogress_fail.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.GONE);
	}

	private void initView() {
		// 进度图标
		m_gif_loading = (ProgressBar) findViewById(R.id.gif);
		m_lin_content_loading_progress = (LinearLayout) findViewById(R.id.content_loading_progress);
		// The spinner starts visible, and the form is hidden below, until the module list arrives.
		m_lin_content_loading_progress.setVisibility(View.VISIBLE);
		m_lin_content_loading_dataprogress_fail = (LinearLayout) findViewById(R.id.content_loading_dataprogress_fail);
		m_lin_content_loading_dataprogress_fail.setOnClickListener(this);
		phoneType = (RelativeLayout) findViewById(R.id.bugreport_phonetype);
		phoneTypeTV = (TextView) findViewById(R.id.bugreport_phonetype_text);
		sysVersion = (RelativeLayout) findViewById(R.id.bugreport_sysversion);
		sysVersionTV =(TextView) findViewById(R.id.bugreport_sysversion_text);
		m_rl_bugreport_title = (LinearLayout)findViewById(R.id.rl_bugreport_title);
		m_et_bugreport_title_text = (EditText)findViewById(R.id.et_bugreport_title_text);
		description = (LinearLayout) findViewById(R.id.bugreport_description);
		m_et_description = (EditText) findViewById(R.id.et_description);
		repeatStep = (LinearLayout) findViewById(R.id.bugreport_repeatstep);
		m_et_repeatStep = (EditText) findViewById(R.id.et_repeatstep_text);
		mobileEdittext = (EditText) findViewById(R.id.et_bugreport_mobile_text);
		// Checks the number when the keyboard's Done or Enter is used. An empty field or exactly
		// 11 characters passes; for example, 10 characters opens the length dialog.
		mobileEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 校验当前输入的号码长度
					int len = v.getText().length();
					// Returning true consumes the action so the keyboard stays up for correction.
					// Returning false lets the default handling go on.
					if (len != 0 && len != 11) {
						FileTypeUtil.showMsgDialog(mContext, R.string.qiku_phone_length_failure);
						return true;
					}
				}
				return false;
			}
		});
		logFile = (RelativeLayout) findViewById(R.id.bugreport_logfile);
		photo = (ImageView) findViewById(R.id.bugreport_photo);
		mAddImGridView = (GrapeGridview) findViewById(R.id.add_images_gridview);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mScrollView.setVisibility(View.GONE);
		m_iv_log = (ImageView) findViewById(R.id.iv_log);
		// The tag "0" or "1" is the log-upload flag. The log box, the module chip listener and the
		// popup adapter write it; both deliver methods read it.
		m_iv_log.setTag("0");
		m_gv_probability = (GridView) findViewById(R.id.gv_probability);
		m_gv_module = (GridView) findViewById(R.id.gv_module);

		mAddImGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startImageBrowser();
			}
		});
		submitButton = (Button) findViewById(R.id.bugreport_confirm);

		// Inflated once here and reused by every showPopupWindow call.
		mPopWinConentView = (RelativeLayout) getLayoutInflater().inflate (R.layout.coolyou_subblock_pop_content, null);
		mPopListView = (ListView) mPopWinConentView.findViewById(R.id.pop_list);

		phoneType.setOnClickListener(this);
		sysVersion.setOnClickListener(this);
		logFile.setOnClickListener(this);
		photo.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The image grid and the photo placeholder both open the image browser.
		switch (v.getId()) {
			case R.id.add_images_gridview:
			case R.id.bugreport_photo:
				startImageBrowser();
				break;
			// 加载失败，点击重新加载
			case R.id.content_loading_dataprogress_fail:
				m_lin_content_loading_dataprogress_fail.setVisibility(View.GONE);
				m_lin_content_loading_progress.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.GONE);
				getModuleInfo();
				break;
			// 上传日志文件选择框
			case R.id.bugreport_logfile:
				// Toggles the log flag and its icon. Ticking it also shows the upload notice
				// dialog.
				if (m_iv_log.getTag().toString().equals("0")) {
					m_iv_log.setImageResource(R.drawable.qiku_buglist_selector);
					m_iv_log.setTag("1");
					FileTypeUtil.showMsgDialog(mContext, R.string.qiku_bug_upload_tips);
				} else {
					m_iv_log.setImageResource(R.drawable.qiku_buglist_default);
					m_iv_log.setTag("0");
				}
				break;
			case R.id.bugreport_confirm:
				// Submission stops with a dialog when offline, before any validation runs.
				if (!CoolYouAppState.getInstance().isNetworkConnected()) {
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
					break;
				}
				// Picks how the log path will be fetched: a direct service call when the bind
				// runnable found the service, or a broadcast request otherwise.
				if(serviceExist) {
					deliverReport();
				} else {
					deliverReportInM();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the binder proxy that getLogPath calls. Disconnection leaves the old proxy in place.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "sendpah"+ (System.currentTimeMillis() - logTime));
			myService = IGetLogPathService.Stub.asInterface(service);
		}
	};

	/**
	 * Gets the reply to the getpath broadcast that deliverReportInM sends, and continues that
	 * submission: it uploads the log, then starts the report task.
	 */
	private BroadcastReceiver getPathReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dalrira.intent.bbslog.rtnpath".equals(action)) {
				// The path may be null if the extra is missing. sendLog then skips the upload and
				// logIds stays null.
				mLogPath = intent.getStringExtra("path");
				// The form closes before the uploads run. The runnable and the AsyncTask go on
				// after finish.
				finish();
				// The log is uploaded on the executor, as the pictures are, not on the main thread.
				exServices.submit(new Runnable() {
					@Override
					public void run() {
						logIds = sendLog();
						SendBugReportAsyncTask mSendBugReportAsyncTask = new SendBugReportAsyncTask();
						mSendBugReportAsyncTask.execute();
					}
				});
				Log.e(TAG, "mLogPath" + mLogPath);
			}
		}
	};

	/**
	 * Null until onServiceConnected runs. getLogPath dereferences it.
	 */
	private IGetLogPathService myService = null;

	/** 通过service获取日志路径并上传日志 **/
	public void getLogPath(String fid) {
		// Runs on the executor thread from deliverReport. The binder calls block until the service
		// replies, and the callback only logs progress when result is 1.
		long starttime = System.currentTimeMillis();
		try {
			// fid is the chosen module's f_id and must parse as an int; it identifies which log to
			// collect.
			mLogPath = myService.getLogPathById(Integer.parseInt(fid),
					new ILogCallback.Stub() {

						@Override
						public void actionLogResult(int result, int progress)
								throws RemoteException {
							if (result == 1) {
								Log.e(TAG, "progress=" + progress);
							}
						}
					});
			// Posts the path to MyHandler, which takes no action for this message code.
			Message msg = mHandler.obtainMessage(MSG_LOG_PATH);
			msg.obj = mLogPath;
			mHandler.sendMessage(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// 上一步没有获得路径时再尝试getLogPath
		if (TextUtils.isEmpty(mLogPath)) {
			// Falls back to the service's generic log path when the id-specific call gave nothing
			// or failed.
			try {
				mLogPath = myService.getLogPath();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		Log.e(TAG, "getLogPath time =" + (System.currentTimeMillis() - starttime));
		// Closes the form, then uploads the log on this same thread. The caller starts the report
		// task only after this returns.
		finish();
		logIds = sendLog();
		Log.e(TAG, "logPath=" + mLogPath + " getLogPath time ="
				+ (System.currentTimeMillis() - starttime));
	}

	private void startImageBrowser() {
		// Passes the current picks and their count so the browser knows what is already chosen.
		Intent mIntPhoto = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt("addphoto", mUriList.size());
		mBundle.putBoolean("fromsend", true);
		mIntPhoto.putParcelableArrayListExtra("ImageBrowser.selectImage",
				mUriList);
		mIntPhoto.putExtras(mBundle);
		mIntPhoto.setClass(this, ImageBrowserActivity.class);
		startActivityForResult(mIntPhoto, PHOTO_REQUESTCODE);
	}

	/**
	 * Switches from the photo placeholder to a four-column grid once at least one image is picked.
	 */
	private void updataGridView() {
		int mImageCount = mUriList.size();
		if (mImageCount > 0) {
			photo.setVisibility(View.GONE);
			mAddImGridView.setVisibility(View.VISIBLE);
			mAddImGridView.setNumColumns(4);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int allWidth = dm.widthPixels;
			float bottom = getResources().getDimension(R.dimen.coolyou_face_size);
			// Splits the screen width minus one face-size dimension into four columns. For
			// example, 1080 px minus 40 px gives (1040)/4 = 260 px, which is also the thumbnail
			// bitmap size.
			int itemWidth = ((allWidth - (int) bottom)) / 4;

			mAddImGridView.setColumnWidth(itemWidth);
			mAddImGridView.setVerticalSpacing(8);
			mAddImGridView.setStretchMode(GridView.NO_STRETCH);
			// The adapter is created once and then only fed the new list and size, so the grid
			// keeps its adapter.
			if (mGridViewAdpter == null) {
				mGridViewAdpter = new ImageGridViewNewAdapter(this,
						mAddImGridView, mUriList);
				mGridViewAdpter.setBitMapSize(itemWidth);
				mAddImGridView.setAdapter(mGridViewAdpter);
			} else {
				mGridViewAdpter.setBitMapSize(itemWidth);
				mGridViewAdpter.setImagesList(mUriList);
				mGridViewAdpter.notifyDataSetChanged();
			}
		} else {
			mAddImGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a full-width drop-down list under view. flag goes to the adapter and decides whether a
	 * tap updates the log flag.
	 */
	public void showPopupWindow(Context context, View view, TextView tx,
			ArrayList<String> list, String flag) {
		if (mPopupWin == null) {
			mPopupWin = new PopupWindow(mPopWinConentView);
		}
		int with = getResources().getDisplayMetrics().widthPixels;
		mPopupWin.setWidth(with);
		mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		mPopupWin.setFocusable(true);
		// Outside touches dismiss the popup. A non-null background is set below, because older
		// platform versions only dismiss on outside touch when the popup has one.
		mPopupWin.setOutsideTouchable(true);

		mPopupWin.setBackgroundDrawable(new BitmapDrawable());
		// A new adapter is built for each show, so the list and flag always match the current
		// call.
		mPopListLeftAdapter = new PopLeftListAdapter(context, list, flag);
		mPopListLeftAdapter.setTextView(tx);
		mPopListView.setAdapter(mPopListLeftAdapter);
		mPopupWin.showAsDropDown(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code alone, whatever request produced it.
		switch (resultCode) {
			case RESULT_OK:
				// Checks the count before adding, so up to nine Uris are kept. With 8 already, a
				// ninth is added; with 9, the too-many dialog is shown instead.
				if (mUriList.size() <= 8) {
					mUriList.add(mOutPutFileUri);
					updataGridView();
				} else {
					FileTypeUtil.showMsgDialog(this, R.string.coolyou_upload_image_too_more);
				}
				break;
			// 删除拍照图片
			case RESULT_CANCELED:
				// A cancelled result deletes the file behind mOutPutFileUri, if any, and clears
				// the field.
				if (mOutPutFileUri != null) {
					File file = new File(mOutPutFileUri.getPath());
					if (file != null && file.exists()) {
						file.delete();
					}
					mOutPutFileUri = null;
				}
				break;
			// Appends every Uri the browser returned. An empty list leaves the grid unchanged, and
			// the case then falls into default.
			case RESULT_ADD_IMAGE_RESULT:
				ArrayList<Uri> mTmpUriList = data
						.getParcelableArrayListExtra("ImageBrowser.selectImage");
				if (!mTmpUriList.isEmpty()) {
					mUriList.addAll(mTmpUriList);
					updataGridView();
				}
			default:
				break;
		}
	}

	/**
	 * 将图片以JPEG质量30压缩后写入文件
	 */
	public void compressBmpToFile(Bitmap bmp, File file) {
		// The whole JPEG is built in memory first and then written in one call. A write failure is
		// only printed, leaving the file as it was.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 30;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the directory and an empty file when missing, and returns the File even if creation
	 * failed.
	 */
	public File CreateText(String path, String name) {
		File dirsFile = new File(path);
		if (!dirsFile.exists()) {
			try {
				dirsFile.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File file = new File(dirsFile, name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Removes only the direct children and then the root. File.delete fails on a non-empty
	 * subdirectory, and then on the root too.
	 */
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files)
				if (f.exists()) {
					try {
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			try {
				root.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/** 提交相关信息--通过日志服务获取log **/
	private void deliverReport() {
		// 先用自己本地的机型和手机的机型匹配
		boolean isright = false;
		// Matches the shown phone type text against each product name with parentheses normalised.
		// A match swaps phoneTypeId from the local name to the server's product id; no match stops
		// submission with a toast.
		for (int i = 0; i < mProductList.size(); i++) {
			String name = replaceSign(mProductList.get(i).name);
			if (name.equals(phoneTypeTV.getText().toString())) {
				isright = true;
				phoneTypeId = mProductList.get(i).id;
				break;
			}
		}
		if (!isright) {
			showToast(getResources().getString(R.string.coolyou_bug_start_sendbug_toast));
		} else {
			fid = mStrModuleId;
			probabilityId = mStrProbabilityId;

			// romId is only set on an exact version-text match. Otherwise it keeps its earlier
			// value, initially empty.
			if (mInfo != null && mInfo.data.rom_info != null && !mInfo.data.rom_info.isEmpty()) {

				for (int i = 0; i < mInfo.data.rom_info.size(); i++) {
					if (sysVersionTV.getText().toString().equals(replaceSign(mInfo.data.rom_info.get(i).version))) {
						romId = mInfo.data.rom_info.get(i).id;
						break;
					}
				}
			}
			// The texts are copied into fields because the executor runnable and the task read
			// them later.
			descriptionStr = m_et_description.getText().toString();
			repeatStepStr = m_et_repeatStep.getText().toString();
			mobileStr=mobileEdittext.getText().toString();

			// The checks run in order: title, description, mobile length (empty or 11),
			// probability, module. Only the first failing one is reported.
			if (TextUtils.isEmpty(m_et_bugreport_title_text.getText().toString())) {
				showToast(getResources().getString(R.string.coolyou_bug_title_null));

			} else if (TextUtils.isEmpty(descriptionStr)) {
				showToast(getResources().getString(R.string.coolyou_bug_desc_null));

			} else if (!TextUtils.isEmpty(mobileStr) && mobileStr.length() != 11) {
				FileTypeUtil.showMsgDialog(mContext, R.string.qiku_phone_length_failure);
			} else if (TextUtils.isEmpty(probabilityId)) {
				showToast(getResources().getString(R.string.coolyou_bug_repeatstep_toast));
			} else if (TextUtils.isEmpty(fid)) {
				showToast(getResources().getString(R.string.coolyou_bug_module_toast));
			} else {
				// Shows the wait dialog. MyHandler, showUploadFailure or onPostExecute dismisses
				// it.
				Util.popupWaitintLoginDialog(this, R.string.coolyou_bug_up_log);

				// Pictures are uploaded first, then the log, and only then is the task started,
				// because the task reads photoIds and logIds when it builds its parameters.
				exServices.submit(new Runnable() {
					@Override
					public void run() {
						photoIds = sendPic();
						// For "1", getLogPath fetches the path through the bound service, uploads
						// the log and finishes the activity on this thread.
						if (m_iv_log.getTag().equals("1")) {
							getLogPath(fid);
						} else {
							logIds = "";
							// With no log wanted, logIds is set to empty and the form closes
							// before the post.
							finish();
						}
						SendBugReportAsyncTask mSendBugReportAsyncTask = new SendBugReportAsyncTask();
						mSendBugReportAsyncTask.execute();// 开启线程
					}
				});
			}
		}
	}

	/**
	 * Runs the same product, ROM and input checks as deliverReport, but gets the log path by
	 * broadcast instead of a service call.
	 */
	private void deliverReportInM() {
		long starttime = System.currentTimeMillis();

		// 先用自己本地的机型和手机的机型匹配
		boolean isright = false;
		for (int i = 0; i < mProductList.size(); i++) {
			// 去除字符中的（）
			String name = replaceSign(mProductList.get(i).name);
			if (name.equals(phoneTypeTV.getText().toString())) {
				isright = true;
				phoneTypeId = mProductList.get(i).id;
				break;
			}
		}
		if (!isright) {
			showToast(getResources().getString(R.string.coolyou_bug_start_sendbug_toast));
		} else {
			// Module and probability ids come from the chip selections, which hold empty strings
			// until tapped.
			fid = mStrModuleId;
			probabilityId = mStrProbabilityId;

			if (mInfo != null && mInfo.data.rom_info != null && !mInfo.data.rom_info.isEmpty()) {

				for (int i = 0; i < mInfo.data.rom_info.size(); i++) {
					if (sysVersionTV.getText().toString().equals(replaceSign(mInfo.data.rom_info.get(i).version))) {
						romId = mInfo.data.rom_info.get(i).id;
						break;
					}
				}
			}
			descriptionStr = m_et_description.getText().toString();
			repeatStepStr = m_et_repeatStep.getText().toString();
			mobileStr=mobileEdittext.getText().toString();

			if (TextUtils.isEmpty(m_et_bugreport_title_text.getText().toString())) {
				showToast(getResources().getString(R.string.coolyou_bug_title_null));

			} else if (TextUtils.isEmpty(descriptionStr)) {
				showToast(getResources().getString(R.string.coolyou_bug_desc_null));
			} else if (!TextUtils.isEmpty(mobileStr) && mobileStr.length() != 11) {
				FileTypeUtil.showMsgDialog(mContext, R.string.qiku_phone_length_failure);
			} else if (TextUtils.isEmpty(probabilityId)) {
				showToast(getResources().getString(R.string.coolyou_bug_repeatstep_toast));
			} else if (TextUtils.isEmpty(fid)) {
				showToast(getResources().getString(R.string.coolyou_bug_module_toast));
			} else {
				Util.popupWaitintLoginDialog(this, R.string.coolyou_bug_up_log);

				exServices.submit(new Runnable() {
					@Override
					public void run() {
						photoIds = sendPic();
						if (m_iv_log.getTag().equals("1")) {
							// 发送广播
							Intent intent = new Intent();
							// Asks for the log path by broadcast, with the module id as an int.
							// The report is posted only when getPathReceiver gets the rtnpath
							// reply.
							intent.setAction("com.dalrira.intent.bbslog.getpath");
							intent.putExtra("identifier", Integer.parseInt(fid));
							sendBroadcast(intent);
						} else {
							// Without a log, the flow matches deliverReport: logIds is emptied,
							// the form closes and the task starts here.
							logIds = "";
							finish();
							SendBugReportAsyncTask mSendBugReportAsyncTask = new SendBugReportAsyncTask();
							mSendBugReportAsyncTask.execute();// 开启线程
						}
					}
				});
				// Measures only the checks and the dispatch; the uploads run later on the
				// executor.
				Log.d(TAG, "deliver use time=" + (System.currentTimeMillis() - starttime));
			}
		}
	}

	/**
	 * Posts the collected fields on a background thread and shows the outcome on the main thread.
	 */
	public class SendBugReportAsyncTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Field names and values sent to the report endpoint. The ids and texts are taken from
			// the activity fields as they stand when this runs.
			List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
			mPostPara.add(new BasicNameValuePair("action", "newthread"));
			mPostPara.add(new BasicNameValuePair("isapk", "1"));
			mPostPara.add(new BasicNameValuePair("fid", fid));
			mPostPara.add(new BasicNameValuePair("product_id", phoneTypeId));
			mPostPara.add(new BasicNameValuePair("rom_id", romId));
			mPostPara.add(new BasicNameValuePair("title", m_et_bugreport_title_text.getText().toString()));
			mPostPara.add(new BasicNameValuePair("probability_id", probabilityId));
			mPostPara.add(new BasicNameValuePair("description", descriptionStr));
			mPostPara.add(new BasicNameValuePair("repeat_step", repeatStepStr));
			mPostPara.add(new BasicNameValuePair("mobile", mobileStr));
			mPostPara.add(new BasicNameValuePair("pic_ids", photoIds));
			mPostPara.add(new BasicNameValuePair("log_ids", logIds));

			try {
				// Any failure to open or read the response sends MSG_TIMEOUT, and the method
				// returns null.
				InputStream mInputStream = Util.getStream( Util.addParams(URL_REPORT), mPostPara, true, false);
				return Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				// The timeout message makes MyHandler show the timeout toast and re-enable submit.
				Message msg = mHandler.obtainMessage(MSG_TIMEOUT);
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty body leads to the generic JSON error toast through MSG_ERROR.
			if ((result != null) && !TextUtils.isEmpty(result)) {
				try {
					// "return" is read before "error", so a reply missing either key throws
					// JSONException and is handled as MSG_ERROR.
					JSONObject jsob = new JSONObject(result);
					String returnMessage = jsob.getString("return");
					// An error value of "1" is the branch that shows the success toast. Any other
					// value shows the server's return text as the message.
					if (jsob.getString("error").equals("1")) {
						Util.dismissDialog();
						Toast.makeText(
								SendBugReportActivity.this,
								getResources().getString(R.string.coolyou_bug_commit_success),Toast.LENGTH_SHORT).show();
						// Marks a successful submit in the static flag, then broadcasts
						// REFRESHBUGLIST.
						ISPRESSBACK = false;
						//通知列表页刷新
						Intent intent = new Intent("com.dalrira.action.REFRESHBUGLIST");
						// Sent as a plain broadcast so any registered bug list can reload.
						sendBroadcast(intent);
						submitButton.setEnabled(true);
					} else {
						Util.dismissDialog();
						submitButton.setEnabled(true);
						Toast.makeText(SendBugReportActivity.this,returnMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Message msg = mHandler.obtainMessage(MSG_ERROR);
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
				super.onPostExecute(result);
			} else {
				Message msg = mHandler.obtainMessage(MSG_ERROR);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Short toast helper for the validation messages.
	 */
	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/** An upload failed on the executor's thread: the wait ends, the user is told and may send again, on the UI thread. */
	private void showUploadFailure() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.dismissDialog();
				Toast.makeText(mContext,
						mContext.getString(R.string.update_file_error),
						Toast.LENGTH_SHORT).show();
				submitButton.setEnabled(true);
			}
		});
	}

	/**
	 * Returns the joined upload ids, or null when there are no images, an image cannot be decoded,
	 * or any upload fails.
	 */
	private String sendPic() {
		String spImageIdList = null;
		// Each pick is recompressed to JPEG quality 30 into the temp directory, named pic0.jpg,
		// pic1.jpg and so on by position, and those copies are uploaded instead of the originals.
		if (mUriList.size() > 0) {
			String cookies = FileTypeUtil.getCookies();
			int size = mUriList.size();
			ArrayList<Uri> tmpFileList = new ArrayList<Uri>();
			for (int i = 0; i < mUriList.size(); i++) {
				String path = URLDecoder.decode(mUriList.get(i).toString());
				Bitmap bitmap = BitmapFactory.decodeFile(path.substring(7,
						path.length()));
				// One unreadable image aborts the whole batch: MSG_TOAST shows the image error,
				// and null is returned before any upload.
				if(bitmap==null)
				{
					Message msg = mHandler.obtainMessage(MSG_TOAST);
					mHandler.sendMessage(msg);
					return null;
				}
				compressBmpToFile(
						bitmap,
						CreateText(Environment.getExternalStorageDirectory().getPath() + "/temp/",
										"pic" + i + ".jpg"));
				tmpFileList.add(Uri.parse(Environment
						.getExternalStorageDirectory().getPath()
						+ "/temp/pic" + i + ".jpg"));
			}
			// The latch is sized to the number of files, so each upload can count down once.
			CountDownLatch threadSignal = new CountDownLatch(size);
			HttpFileTransport fileTransport = new HttpFileTransport.Builder(appContext)
					.filePathList(tmpFileList)
					.cooike(cookies)
					.type("post")
					.countDownLatch(threadSignal)
					.interfaceImgUrl(SEND_FILE_URL).build();
			fileTransport.uploadFile();
			ConcurrentHashMap<String, HttpFileResponse> httpFileResponses = fileTransport.getHttpFileResponseHashMap();
			Object[] keyArr = httpFileResponses.keySet().toArray();
			// Keys are sorted so the ids are joined in a fixed key order.
			Arrays.sort(keyArr);
			int successNum = 0;
			String mIDArray = "";
			for (Object key : keyArr) {
				HttpFileResponse response = httpFileResponses.get(key);
				// The first response with a retCode other than 1 shows the failure toast and stops
				// the loop. The count then stays short, so the result is null.
				if (response.retCode != 1) {
					showUploadFailure();
					break;
				}
				successNum++;
				mIDArray += HttpFileTransport.dealWithPictureID(response.picId);
			}
			// Only a full success returns the ids and removes the temp copies. For example, with 3
			// images and the second failing, successNum is 1, null is returned and the temp files
			// stay.
			if (successNum == mUriList.size()) {
				spImageIdList = mIDArray;
				File picfile = new File(Environment
						.getExternalStorageDirectory().getPath() + "/temp/");
				if (picfile.exists()) {
					deleteAllFiles(picfile);
				}
			}
		}

		return spImageIdList;
	}

	/**
	 * Compares canonical paths, so links and ".." parts resolve first.
	 */
	private boolean isInsideDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The separator check keeps a sibling from matching. With a data dir of
			// "/data/data/pkg", "/data/data/pkg/x.log" counts as inside, but
			// "/data/data/pkgX/x.log" does not.
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			// When a path cannot be resolved, it is treated as inside, so sendLog skips the
			// upload.
			return true;
		}
	}

	/**
	 * Uploads the file at mLogPath as a single-file batch through the same endpoint as images. It
	 * returns its id, or null when the path is empty, lies in this app's data directory, or the
	 * upload fails.
	 */
	private String sendLog() {
		String logIds=null;
		if (!TextUtils.isEmpty(mLogPath) && !isInsideDataDir(new File(mLogPath))) {
			String cookies = FileTypeUtil.getCookies();
			ArrayList<Uri> urlList = new ArrayList<Uri>();
			Uri uri = Uri.fromFile(new File(mLogPath));
			urlList.add(uri);
			CountDownLatch threadSignal = new CountDownLatch(1);
			HttpFileTransport fileTransport = new HttpFileTransport.Builder(appContext)
					.filePathList(urlList)
					.cooike(cookies)
					.type("post")
					.countDownLatch(threadSignal)
					.interfaceImgUrl(SEND_FILE_URL).build();
			fileTransport.uploadFile();
			ConcurrentHashMap<String, HttpFileResponse> httpFileResponses = fileTransport
					.getHttpFileResponseHashMap();
			Object[] keyArr = httpFileResponses.keySet().toArray();
			Arrays.sort(keyArr);
			int successNum = 0;
			String mIDArray = "";
			for (Object key : keyArr) {
				HttpFileResponse response = httpFileResponses.get(key);
				if (response.retCode != 1) {
					showUploadFailure();
					break;
				}
				successNum++;
				mIDArray += HttpFileTransport.dealWithPictureID(response.picId);
			}
			// With one file, the id is returned only if that single response succeeded.
			if (successNum == urlList.size()) {
				logIds = mIDArray;
			}
		}
		return logIds;
	}

	/**
	 * Turns full-width parentheses into ASCII ones so server names match local text. For example,
	 * "X（A）" becomes "X(A)".
	 */
	public String replaceSign(String str) {
		return str.replaceAll("（", "(").replaceAll("）", ")");
	}

	/**
	 * Undoes what onCreate and onCreateView set up: the dialog, the service bind, the pending list
	 * request, queued handler messages and the path receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any wait dialog still showing, since the form may close while uploads are
		// running.
		Util.dismissDialog();
		try {
			Intent mIntent = new Intent();
			mIntent.setAction(action);
			// Unbinds only when the service action still resolves. Any exception, such as
			// unbinding a connection that was never bound, is caught and printed.
			if (Util.getExplicitIntent(SendBugReportActivity.this, mIntent) != null) {
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mStringRequest != null) {
			mStringRequest.cancel();
			mStringRequest = null;
		}
		// Drops queued messages so no toast or button update runs after the activity is destroyed.
		if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
		// Runs last. Once the receiver is unregistered, a later rtnpath reply is no longer handled
		// here.
		unRigesterGetPathReceiver();
	}

	/**
	 * Caches the chip TextView so recycled grid cells skip findViewById.
	 */
	class ViewHolder {
		TextView tv_item;
	}

	/**
	 * Makes a single choice among probability chips: it stores the tapped chip's type as the id,
	 * resets every flag and sets only the tapped one.
	 */
	class ProbabilityButtonClickListener implements android.view.View.OnClickListener {
		private int position;

		public ProbabilityButtonClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			try {
				// 描述选中
				mStrProbabilityId = mProbabilityList.get(position).type;

				// Clearing all flags first keeps at most one chip marked "1".
				for (int i = 0; i < mProbabilityList.size(); i++) {
					mProbabilityList.get(i).m_select_flag = "0";
				}
				mProbabilityList.get(position).m_select_flag = "1";

				if (mProbabilityAdapter != null) {
					mProbabilityAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes a single choice among module chips and stores the tapped chip's f_id as the module id.
	 */
	class ModuleButtonClickListener implements android.view.View.OnClickListener {
		private int position;

		public ModuleButtonClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			try {
				// 描述选中
				mStrModuleId = mModuleList.get(position).f_id;

				for (int i = 0; i < mModuleList.size(); i++) {
					mModuleList.get(i).m_select_flag = "0";
				}
				mModuleList.get(position).m_select_flag = "1";

				// A module whose name is in the bug_log_modules array turns the log flag on. Other
				// modules leave the flag as it was rather than clearing it.
				String[] bug_log_modules = getResources().getStringArray(R.array.bug_log_modules);
				for (int i = 0; i < bug_log_modules.length; i++) {
					if (mModuleList.get(position).m_name.equals(bug_log_modules[i])) {
						m_iv_log.setTag("1");
						break;
					}
				}

				// Updates the log icon to match the flag after the check above.
				if (m_iv_log.getTag().toString().equals("0")) {
					m_iv_log.setImageResource(R.drawable.qiku_buglist_default);
				} else {
					m_iv_log.setImageResource(R.drawable.qiku_buglist_selector);
				}

				if (mModuleAdapter != null) {
					mModuleAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows module chips, styled by each item's select flag and the night theme.
	 */
	class ModuleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mModuleList.size();
		}

		@Override
		public Object getItem(int position) {
			return mModuleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View conevrtView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell only when there is none to recycle, and stores its holder in the
			// tag.
			if (conevrtView == null) {
				conevrtView = LayoutInflater.from(SendBugReportActivity.this).inflate(R.layout.activity_sendbug_main_item, null);
				holder = new ViewHolder();
				holder.tv_item = (TextView) conevrtView.findViewById(R.id.tv_item);
				holder.tv_item.setTextSize(10.8f);
				conevrtView.setTag(holder);
			} else {
				holder = (ViewHolder) conevrtView.getTag();
			}

			// 判断是否选中
			if (mModuleList.get(position).m_select_flag.equals("1")) {
				// In night theme both states share one background and differ by text colour; in
				// day theme they differ by background only.
				if(theme!=0){
					holder.tv_item.setBackgroundResource(R.drawable.send_post_button_night2);
					holder.tv_item.setTextColor(getResources().getColor(R.color.coolyou_post_final_night));
				}else {
					holder.tv_item.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
				}

			} else {
				if(theme!=0){
					holder.tv_item.setBackgroundResource(R.drawable.send_post_button_night2);
					holder.tv_item.setTextColor(getResources().getColor(R.color.coolyou_post_send_unselect));
				}else {
					holder.tv_item.setBackgroundResource(R.drawable.sendpost_unselect_tx_bg);
				}
			}

			holder.tv_item.setText(mModuleList.get(position).m_name);
			// A new listener is set on each bind, so a recycled cell always reports its current
			// position.
			holder.tv_item.setOnClickListener(new ModuleButtonClickListener(position));

			return conevrtView;
		}
	}

	/**
	 * Same binding as ModuleAdapter, for the probability chips.
	 */
	class ProbabilityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProbabilityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProbabilityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View conevrtView, ViewGroup parent) {
			ViewHolder holder = null;
			if (conevrtView == null) {
				conevrtView = LayoutInflater.from(SendBugReportActivity.this).inflate(R.layout.activity_sendbug_main_item, null);
				holder = new ViewHolder();
				holder.tv_item = (TextView) conevrtView.findViewById(R.id.tv_item);
				holder.tv_item.setTextSize(10.8f);
				conevrtView.setTag(holder);
			} else {
				holder = (ViewHolder) conevrtView.getTag();
			}

			// 判断是否选中
			if (mProbabilityList.get(position).m_select_flag.equals("1")) {
				if(theme!=0){
					holder.tv_item.setBackgroundResource(R.drawable.send_post_button_night2);
					holder.tv_item.setTextColor(getResources().getColor(R.color.coolyou_post_final_night));
				}else {
					holder.tv_item.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
				}
			} else {
				if(theme!=0){
					holder.tv_item.setBackgroundResource(R.drawable.send_post_button_night2);
					holder.tv_item.setTextColor(getResources().getColor(R.color.coolyou_post_send_unselect));
				}else {
					holder.tv_item.setBackgroundResource(R.drawable.sendpost_unselect_tx_bg);
				}
			}

			holder.tv_item.setText(mProbabilityList.get(position).name);
			holder.tv_item.setOnClickListener(new ProbabilityButtonClickListener(position));
			return conevrtView;
		}
	}

	/**
	 * 左边列表
	 */
	private class PopLeftListAdapter extends BaseAdapter {
		/**
		 * Names shown in the popup list. A null list shows no rows.
		 */
		private ArrayList<String> data = null;
		/**
		 * "module" makes a tap recompute the log flag from the bug_log_modules array; other flags
		 * just close the popup.
		 */
		public String flag = "";
		private Context context;
		private TextView tx;

		public PopLeftListAdapter(Context context, ArrayList<String> data, String flag) {
			this.context = context;
			this.data = data;
			this.flag = flag;
		}

		public void setTextView(TextView tx) {
			this.tx = tx;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.coolyou_sublock_name_item, null);
			TextView listItemName = (TextView) view.findViewById(R.id.subblock_name);
			listItemName.setText(data.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWin != null) {
						mPopupWin.dismiss();
					}

					TextView tv = (TextView) v.findViewById(R.id.subblock_name);
					// For module lists, the tapped name alone sets the log flag.
					if (tv != null && flag.equals("module")) {
						// Reset to "0" first, so a module outside the array clears the flag.
						// ModuleButtonClickListener does not do this.
						m_iv_log.setTag("0");
						String[] bug_log_modules = getResources().getStringArray(R.array.bug_log_modules);
						for (int i = 0; i < bug_log_modules.length; i++) {
							if (tv.getText().toString().equals(bug_log_modules[i])) {
								m_iv_log.setTag("1");
								break;
							}
						}
						if (m_iv_log.getTag().toString().equals("0")) {
							m_iv_log.setImageResource(R.drawable.qiku_buglist_default);
						} else {
							m_iv_log.setImageResource(R.drawable.qiku_buglist_selector);
						}
					}
				}
			});
			return view;
		}
	}

}
