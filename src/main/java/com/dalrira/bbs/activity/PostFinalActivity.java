/*
 * Shows one forum thread in a WebView and lets the user reply to it, recommend it, collect it,
 * share it, report it and jump between its pages. The page calls back through the object
 * registered as "android". Those bridge methods run off the UI thread, so view work is posted to
 * mHandler (MyHandler), which fills in counters, icons and the reply bar. Native code drives the
 * page by loading javascript: URLs. A reply is built from the active editor, an optional location
 * line and attached pictures. Pictures are uploaded first on mExecutorService, and the Volley
 * reply request goes out only when every upload succeeds. Drafts are kept in the "myreply"
 * preferences when the screen is left and restored for the same thread or floor.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity.LoginListener;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewAdapter;
import com.dalrira.bbs.entity.CollectionResponseInfo;
import com.dalrira.bbs.entity.EncounterInfo;
import com.dalrira.bbs.entity.PostContentImageInfo;
import com.dalrira.bbs.entity.PostContentInfoResponse;
import com.dalrira.bbs.entity.PostFloorInfo;
import com.dalrira.bbs.entity.PostReplyInfo;
import com.dalrira.bbs.entity.PostReplyInfo.CreditChange;
import com.dalrira.bbs.entity.PostReplyParamStruct;
import com.dalrira.bbs.service.BlockHandler;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.SharedUtil;
import com.dalrira.bbs.util.SinaWbShare;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.CommonWebView;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.TitleBar.TitleBarIconLister;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the LoginListener for startLogin, the IWeiboHandler.Response target for share results,
 * the click listener for every bar, panel and popup button, and the JavaScript bridge object.
 */
public class PostFinalActivity extends SwipeBackActivity implements
		LoginListener, IWeiboHandler.Response, OnClickListener {
	private final String TAG = "PostFinalActivity";

	/**
	 * Passed through Util.addParams in getPostReplyParam to build each reply request's URL.
	 */
	private static final String REPLYURL = "https://forum.example/apkapi/replythread.php";
	/**
	 * Upload endpoint handed to HttpFileTransport when a reply carries pictures; built once, when
	 * the class is initialised, from Util.getServiceAddress().
	 */
	private static final String SEND_POST_IMAGEURL = Util.getServiceAddress()
			+ "apkapi/up_misc.php?mod=swfupload&action=swfupload&operation=upload";

	/**
	 * Application context used for cookies, login checks, preferences and the location client, so
	 * these calls do not hold on to this activity.
	 */
	private Context appContext;
	/**
	 * The "mytheme" preferences, read only for the theme value in onCreate.
	 */
	private SharedPreferences sp;
	private SharedPreferences mSharedPreferences;
	/**
	 * App-wide queue from CoolYouAppState; every collect, recommend, reply and encounter request
	 * is added here.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Holds the most recently built request. Each request builder overwrites it after the previous
	 * request has already been queued.
	 */
	private StringRequest mStringRequest;
	private PopupWindow mPopupWindow;
	private GridView m_gv_select_add_image;
	private FacePagerAdapter mFacePagerAdapter;
	private ImageGridViewAdapter mGridViewAdpter;
	/**
	 * Pending picture file. onActivityResult adds it to mUriList on RESULT_OK, or deletes its file
	 * on RESULT_CANCELED, and clears it once it has been added or deleted.
	 */
	protected Uri mOutPutFileUri;
	/**
	 * Pictures attached to the reply being written. selectPhoto and startTuYa refuse to open a
	 * picker once it holds 3, and resetReplyLayout empties it.
	 */
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	/**
	 * A result code, not a request code, returned by the image browser with its picks in the
	 * "ImageBrowser.selectImage" extra.
	 */
	static final private int RESULT_ADD_IMAGE_RESULT = 100;

	private LinearLayout mParentLayout;
	private CommonWebView m_webview;
	private ProgressBar m_pb_replying;
	private TitleBar m_title_bar;
	private RelativeLayout m_rl_content, m_rl_reply, m_rl_share, m_rl_excellent,
			m_rl_more, m_rl_select_photo, m_rl_collectButton,
			m_rl_jumpPageButton, m_rl_reportButton, m_rl_reply_add_location_content,
			m_rl_reply_num, m_rl_jump_num;
	private LinearLayout m_lin_content_loading, m_lin_bottom_content,
			m_lin_reply_content, m_lin_reply_add_content, m_lin_at, m_lin_tuya,
			m_lin_add_photo, m_lin_add_face_content, m_lin_reply_jump, m_lin_reply_post, m_lin_add_location;
	private ImageView m_iv_add, m_iv_reply_post, m_iv_add_face, m_iv_select_add_image,
			m_iv_location, m_iv_reply_num, m_iv_jump_num, m_iv_excellent_num, m_rl_collectionImg;
	private TextView m_tv_curpage, m_tv_location, m_tv_reply_num, m_tv_excellent_num;
	private EditText m_et_reply_floor, m_et_reply_post, m_et_jump_num;
	private ProgressBar m_progress_location;
	/**
	 * 0 selects the day style; any other value selects the night style. The value is also passed
	 * to the page in the theme query parameter.
	 */
	private int theme;
	/**
	 * Picture ids from the last fully successful upload, copied to paramStruct.imgId; it stays
	 * empty for replies without pictures.
	 */
	protected String mStrReplyImageId = "";
	/**
	 * Five worker threads shared by location start-up and picture uploads. They are shut down in
	 * onDestroy, after which no further task can be submitted.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
	protected SinaWbShare wbShare;

	/**
	 * Text of the reply being sent. replyPost rebuilds it from the active editor on each send,
	 * then appends attachment markers and the location line.
	 */
	private String mStrReplyContent = "";
	/**
	 * Location text read back from m_tv_location when a reply is sent; it is left empty unless the
	 * location panel is showing a found address.
	 */
	private String mStrLocation = "";
	private String mStrTid = "";
	private String mStrPid = "";
	/**
	 * "2" while replying to the thread itself, "1" while replying to a floor picked in the page.
	 * getPostReplyParam and saveUserReplyMessage read it.
	 */
	private String mStrReplyType = String.valueOf(2);
	
	/**
	 * Floor picked by the page through getReplyDataParamsJs; its pid and authorid become the
	 * replied post and user for a floor reply.
	 */
	private PostFloorInfo mFloorInfo = new PostFloorInfo();
	/**
	 * Thread data sent by the page through getPostContentDataJs. Its authorid, fid, pid,
	 * pageCount, subject and image feed recommending, reporting, sharing and page jumps.
	 */
	private PostContentInfoResponse mPostContentData = new PostContentInfoResponse();
	/**
	 * Local 0/1 flags for the user's collect and recommend state. JS_LOADING_DATA seeds them, and
	 * the click and response handlers flip them.
	 */
	private int isCollected = 0, isRecommend = 0;
	/**
	 * Counts shown on the recommend and reply badges, seeded by JS_LOADING_DATA; the recommend
	 * count also moves with each successful recommend or unrecommend.
	 */
	private int mRecommendNum = 0, mReplyNum = 0;
	/**
	 * Message codes for mHandler. The bridge methods post these so that views are touched only on
	 * the thread that owns mHandler.
	 */
	private final int JS_LOADING_DATA = 1;
	private final int JS_GET_REPLYDATAPARAMS = 2;
	private final int JS_HIDE_SOFT_INPUT = 3;
	private final int JS_REPLY_CONTENT = 4;
	/**
	 * Thread link without a tid. shareClick appends mStrTid to it; postReportClick sends it
	 * unchanged.
	 */
	private String mStrPostUrl = "http://forum.example/forum.php?mod=viewthread&extra=page%3D1&mobile=2&tid=";

	private Gson mGson = new Gson();

	/**
	 * Number of attached pictures at the last updataGridView call; a value of 3 hides the add
	 * button.
	 */
	private int mImageCount = 0;

	/**
	 * Read from "myinfo" in initWebView (default "0") and passed to the page in the bitmapType
	 * query parameter.
	 */
	private String bitmapType = "";
	/**
	 * Recreated on every onActivityResult so that result can be forwarded to it.
	 */
	private Tencent mTencent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setStatusBarTransparent(this, null);
		appContext = getApplicationContext();
		sp = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
		mSharedPreferences = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// mSharedfSaveReply must be assigned here, before getUserReplyMessage runs below.
		mSharedfSaveReply = getSharedPreferences("myreply", Context.MODE_PRIVATE);
		// The theme is applied before setContentView so the inflated layout picks up the chosen
		// style.
		theme = sp.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.activity_postfinal_main);
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		// init reads the tid from the Intent in initWebView. getUserReplyMessage needs that tid to
		// match a saved draft, so this order has to be kept.
		init();
		this.getUserReplyMessage();
        wbShare = new SinaWbShare(this);
        // Lets the share helper handle a share result carried by the launching Intent; onNewIntent
        // does the same for later intents.
        wbShare.setHandleWeiboResponse(getIntent(), this);
		// The location client is created off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				mLocationClient = new AMapLocationClient(appContext);
				mLocationClient.setLocationListener(locationListener);
			}
		}).start();
	}

	/**
	 * The order matters. initView resolves every view the later steps use, initWebView reads the
	 * ids and starts loading, and initFaceLayout sets m_viewpager_face, which rlReplyClick passes
	 * to the expression pager.
	 */
	private void init() {
		initView();
		setViewInitState();
		initWebView();
		initTitleBar();
		setViewListener();
		initPopupWinow();
		initFaceLayout();
	}

	/**
	 * Counts title taps. A delayed task resets it to 0 one second after each tap, so only two taps
	 * close together scroll the page to the top.
	 */
	private int click = 0;
	private void initTitleBar() {
		m_title_bar.setTitleBarIconLister(new TitleBarIconLister() {

			@Override
			public void titleTextAreaOnClick() {
				// Example: a tap at 0 ms makes click 1, and a tap at 600 ms makes it 2, which runs
				// scrollToTopInterface and resets the count; a single tap is cleared at 1000 ms.
				click++;
				if(click >= 2) {
					m_webview.loadUrl("javascript:scrollToTopInterface()");
					click = 0;
				}
				mReplyHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						click = 0;
					}
				}, 1000);
			}

			@Override
			public void rightTitleBarIconOnClick() {
			}

			@Override
			public void leftTitleBarIconOnClick() {
				// Runs the same steps as onBackPressed: hide the keyboard, save the draft and call
				// killProcess, then finish.
				hideInputSoft();
		        saveUserReplyMessage();
		        killProcess();
				finish();
			}
		});
	}

	/**
	 * Must run before every other init step, because the later methods assume these view fields
	 * are set.
	 */
	private void initView() {
		m_title_bar = (TitleBar) findViewById(R.id.title_bar);
		m_rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		m_lin_content_loading = (LinearLayout) findViewById(R.id.lin_content_loading);
		m_rl_reply = (RelativeLayout) findViewById(R.id.rl_reply);
		m_rl_reply_num = (RelativeLayout) findViewById(R.id.rl_reply_num);
		m_rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		m_rl_excellent = (RelativeLayout) findViewById(R.id.rl_excellent);
		m_rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		m_rl_reply_add_location_content = (RelativeLayout) findViewById(R.id.rl_reply_add_location_content);
		m_lin_bottom_content = (LinearLayout) findViewById(R.id.lin_bottom_content);
		m_lin_reply_content = (LinearLayout) findViewById(R.id.lin_reply_content);
		m_lin_reply_post = (LinearLayout) findViewById(R.id.lin_reply_post);
		m_lin_reply_add_content = (LinearLayout) findViewById(R.id.lin_reply_add_content);
		m_lin_add_face_content = (LinearLayout) findViewById(R.id.lin_add_face_content);
		m_et_reply_post = (EditText) findViewById(R.id.et_reply_post);
		m_et_reply_floor = (EditText) findViewById(R.id.et_reply_floor);
		m_iv_add = (ImageView) findViewById(R.id.iv_add);
		m_iv_add_face = (ImageView) findViewById(R.id.iv_add_face);
		m_lin_add_location = (LinearLayout) findViewById(R.id.lin_add_location);
		m_tv_location = (TextView) findViewById(R.id.tv_location);
		m_progress_location = (ProgressBar) findViewById(R.id.progress_location);
		m_iv_location = (ImageView) findViewById(R.id.iv_location);
		m_lin_reply_jump = (LinearLayout) findViewById(R.id.lin_reply_jump);
		m_rl_jump_num = (RelativeLayout) findViewById(R.id.rl_jump_num);
		m_lin_add_photo = (LinearLayout) findViewById(R.id.lin_add_photo);
		m_gv_select_add_image = (GridView) findViewById(R.id.gv_select_add_image);
		m_iv_select_add_image = (ImageView) findViewById(R.id.iv_select_add_image);
		m_rl_select_photo = (RelativeLayout)findViewById(R.id.rl_select_photo);
		m_lin_tuya = (LinearLayout)findViewById(R.id.lin_tuya);
		m_lin_at = (LinearLayout) findViewById(R.id.lin_at);
		m_iv_reply_post = (ImageView) findViewById(R.id.iv_reply_post);
		m_pb_replying = (ProgressBar) findViewById(R.id.pb_replying);
		m_tv_excellent_num = (TextView) findViewById(R.id.tv_excellent_num);
		m_tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);
		m_tv_curpage = (TextView) findViewById(R.id.tv_curpage);
		m_iv_excellent_num = (ImageView) findViewById(R.id.iv_excellent_num);
		m_iv_reply_num = (ImageView) findViewById(R.id.iv_reply_num);
		m_iv_jump_num = (ImageView) findViewById(R.id.iv_jump_num);
		m_et_jump_num = (EditText) findViewById(R.id.et_jump_num);
		mParentLayout = (LinearLayout) findViewById(R.id.webview_parent);
	}

	/**
	 * Every one of these views routes to onClick, which switches on the view id.
	 */
	private void setViewListener() {
		m_rl_reply.setOnClickListener(this);
		m_rl_reply_num.setOnClickListener(this);
		m_rl_share.setOnClickListener(this);
		m_rl_excellent.setOnClickListener(this);
		m_rl_more.setOnClickListener(this);
		m_et_reply_post.setOnClickListener(this);
		m_et_reply_floor.setOnClickListener(this);
		m_iv_add.setOnClickListener(this);
		m_iv_add_face.setOnClickListener(this);
		m_lin_add_location.setOnClickListener(this);
		m_rl_jump_num.setOnClickListener(this);
		m_lin_add_photo.setOnClickListener(this);
		m_iv_select_add_image.setOnClickListener(this);
		m_lin_tuya.setOnClickListener(this);
		m_lin_at.setOnClickListener(this);
		m_iv_reply_post.setOnClickListener(this);
		m_iv_jump_num.setOnClickListener(this);
	}

	/**
	 * Points the WebView at the mobile thread page for mStrTid, positioned at mStrPid when one is
	 * given, with theme and bitmapType passed as query parameters.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		m_webview = (CommonWebView)findViewById(R.id.webview);
		// If reading the extras throws, both ids are emptied and finish() is requested; the method
		// then carries on with the empty ids.
		try {
			mStrTid = getIntent().getStringExtra("tid");
			mStrPid = getIntent().getStringExtra("pid");
		} catch (Exception e) {
			mStrPid = "";
			mStrTid = "";
			e.printStackTrace();
			finish();
		}
		// A missing pid becomes an empty string, so the URL carries "pid=" rather than "pid=null".
		if(mStrPid == null) {
			mStrPid = "";
		}
		bitmapType = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("bitmapType", "0");
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.getSettings().setLoadWithOverviewMode(true);
		m_webview.getSettings().setUseWideViewPort(true);
		m_webview.getSettings().setDisplayZoomControls(false);
		// Exposes this activity to page scripts as window.android; only the methods marked
		// @JavascriptInterface can be called from the page.
		m_webview.addJavascriptInterface(this, "android");
		m_webview.getSettings().setAppCacheEnabled(true);
		// When offline, cached copies are used even if stale, so a thread opened before can still
		// be shown.
		if (CoolYouAppState.getInstance().isNetworkConnected()) {
			m_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			m_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Cookies are written before the first load so the page sees the logged-in user.
		Util.writeCookie(appContext);
		String url = "https://forum.example/forum.php?mod=viewthread&extra=page%3D1&mobile=2&from=qkapp&tid=" + mStrTid + "&pid=" + mStrPid + "&theme=" + theme + "&bitmapType=" + bitmapType;
		Log.d("PostFinalActivity", "url=" + url);
		if(theme != 0) {
			m_webview.setBackgroundColor(getResources().getColor(R.color.coolyou_listitem_night));
		}
		m_webview.loadUrl(url);
		// When the WebView has focus, Back steps through the WebView's own history first. The key
		// is left unhandled only when there is no page to go back to.
		m_webview.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (m_webview.canGoBack()) {
						m_webview.goBack();
						handled = true;
					}
				}
				return handled;
			}
		});
		m_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		m_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (Util.waitingDialog != null) {
					Util.dismissDialog();
				}
				m_lin_content_loading.setVisibility(View.GONE);
				m_rl_content.setVisibility(View.VISIBLE);
				m_lin_bottom_content.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isForumUrl(url)) {
					Util.writeCookie(appContext);
					view.loadUrl(url);
				} else {
					startBroswer(Uri.parse(url));
				}
				return true;
			}

		});
	}
	
	/**
	 * True only for http or https URLs whose host is exactly forum.example, ignoring case. A
	 * subdomain such as m.forum.example, a null URL or any other scheme returns false.
	 */
	private boolean isForumUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "forum.example".equalsIgnoreCase(host);
	}

	@Override
	public void onBackPressed() {
        // The draft is saved before the activity finishes, so getUserReplyMessage can restore it
        // the next time this thread opens.
        saveUserReplyMessage();
        killProcess();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(wbShare != null) {
			wbShare = null;
		}
		// The location client is still null if the start-up thread from onCreate has not assigned
		// it yet.
		if(mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		mExecutorService.shutdown();
		if(m_webview != null) {
			// The WebView is taken out of its parent before destroy(), so the destroyed view no
			// longer sits in the view hierarchy.
			mParentLayout.removeView(m_webview);
			m_webview.removeAllViews();
			m_webview.destroy();
			m_webview = null;
		}
		killProcess();
	};

	/**
	 * With a network, the loading view is shown until the page reports in. Offline, the content
	 * area is shown at once so cached content can be seen. The bottom bar and all reply panels
	 * start hidden.
	 */
	private void setViewInitState() {
		if (CoolYouAppState.getInstance().isNetworkConnected()) {
			m_lin_content_loading.setVisibility(View.VISIBLE);
			m_rl_content.setVisibility(View.INVISIBLE);
		} else {
			m_lin_content_loading.setVisibility(View.INVISIBLE);
			m_rl_content.setVisibility(View.VISIBLE);
		}
		m_lin_bottom_content.setVisibility(View.GONE);
		m_rl_reply_add_location_content.setVisibility(View.GONE);
		m_lin_reply_post.setVisibility(View.GONE);
		m_lin_reply_add_content.setVisibility(View.GONE);
		m_lin_add_face_content.setVisibility(View.GONE);
		m_title_bar.setTitleRightIconVisitable(View.INVISIBLE);
		m_lin_reply_jump.setVisibility(View.GONE);
	}

	/**
	 * Builds the "more" popup once; its collect, page-jump and report buttons send their clicks to
	 * onClick. It is 150 by 54 dp and not focusable, so opening it does not take focus from the
	 * reply editor.
	 */
	private void initPopupWinow() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.coolyou_more_pop_window, null);
		m_rl_collectButton = (RelativeLayout)view.findViewById(R.id.collection_layout);
		m_rl_collectButton.setOnClickListener(this);
		m_rl_collectionImg = (ImageView)view.findViewById(R.id.collection_img);
		m_rl_jumpPageButton = (RelativeLayout)view.findViewById(R.id.page_jump);
		m_rl_jumpPageButton.setOnClickListener(this);
		m_rl_reportButton = (RelativeLayout)view.findViewById(R.id.post_report);
		m_rl_reportButton.setOnClickListener(this);
		int width = Util.dip2px(appContext, 150);
		int height = Util.dip2px(appContext, 54);
		mPopupWindow = new PopupWindow(view, width, height, false);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
	}

	/**
	 * Toggles the popup. When hidden, it is shown at the bottom-right, offset 10 dp from the right
	 * and 54 dp from the bottom, and the page is told through updateSoftInputInterface('1'); when
	 * showing, it is hidden.
	 */
	private void showPopupWindow() {
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(m_lin_bottom_content,  Gravity.BOTTOM | Gravity.RIGHT , 
					Util.dip2px(appContext, 10), Util.dip2px(appContext, 54));
			m_webview.loadUrl("javascript:updateSoftInputInterface('1')");
		} else {
			hidePopupWindow();
		}
	}

	/**
	 * Does nothing when the popup is missing or already hidden, so the many flows that call it do
	 * not need to check first.
	 */
	private void hidePopupWindow() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.coolyou_weibosdk_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.coolyou_weibosdk_toast_share_failed,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this,
					getResources()
							.getString(
									R.string.coolyou_weibosdk_toast_share_canceled)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void LoginSuccess() {
		CookieManager.getInstance().removeAllCookie();
		Util.writeCookie(appContext);
		String url = "https://forum.example/forum.php?mod=viewthread&extra=page%3D1&mobile=2&from=qkapp&tid=" + mStrTid + "&pid=" + mStrPid + "&theme=" + theme + "&bitmapType=" + bitmapType;
		m_webview.loadUrl(url);
		Intent intent = new Intent("bbsqiku.intent.aciton.START_LOGIN");
		intent.putExtra("cookie", FileTypeUtil.getCookies());
		sendBroadcast(intent);
	}

	@Override
	public void LoginFailed() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(wbShare != null) {
			wbShare.setHandleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_reply:
			rlReplyClick();
			break;
		case R.id.rl_reply_num:
			rlReplyNumClick();
			break;
		case R.id.rl_share:
			shareClick();
			break;
		case R.id.rl_excellent:
			if (CoolYouAppState.getInstance().isNetworkConnected()) {
				excellentClick();
			} else {
				Toast.makeText(PostFinalActivity.this,
						getString(R.string.coolyou_http_net_unkown_exception),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_more:
			showPopupWindow();
			break;
		case R.id.iv_add:
			// setVisibleContent closes the other panels, so only one of the add, face and jump
			// panels is open at a time.
			hideInputSoft();
			setVisibleContent(m_lin_reply_add_content);
			break;
		case R.id.iv_add_face:
			setVisibleContent(m_lin_add_face_content);
			hideInputSoft();
			break;
		case R.id.et_reply_post:
			// Opening one editor hides the other, so only one reply target is visible; replyPost
			// chooses the editor from mStrReplyType, not from which one is visible.
			setVisibleContent(null);
			m_et_reply_floor.setVisibility(View.GONE);
			showInputSoft(m_et_reply_post);
			break;
		case R.id.et_reply_floor:
			setVisibleContent(null);
			m_et_reply_post.setVisibility(View.GONE);
			showInputSoft(m_et_reply_floor);
			break;
		case R.id.iv_reply_post:
			// Sending needs both a network and a login. Without a login, the login flow starts and
			// the reply is not sent.
			if (CoolYouAppState.getInstance().isNetworkConnected()) {
				if (Util.isLogin(appContext)) {
					replyPost();
				} else {
					startLogin();
				}
			} else {
				Toast.makeText(PostFinalActivity.this,
						getString(R.string.coolyou_http_net_unkown_exception),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_jump_num:
			jumpPage();
			break;
		// The add button in the picture strip and the entry in the add panel both open the image
		// browser.
		case R.id.iv_select_add_image:
		case R.id.lin_add_photo:
			selectPhoto();
			break;
		case R.id.lin_add_location:
			locationCLick();
			break;
		case R.id.lin_tuya:
			startTuYa();
			break;
		case R.id.lin_at:
			startAt();
			break;
		case R.id.page_jump:
			// Swaps the bottom bar for the reply area in jump mode: the page-number row shows and
			// the reply editors' row is hidden.
			m_lin_reply_post.setVisibility(View.GONE);
			setVisibleContent(null);
			m_lin_bottom_content.setVisibility(View.GONE);
			m_lin_reply_jump.setVisibility(View.VISIBLE);
			m_lin_reply_content.setVisibility(View.VISIBLE);
			hidePopupWindow();
			break;
		case R.id.collection_layout:
			if (CoolYouAppState.getInstance().isNetworkConnected()) {
				collectPostClick();
			} else {
				Toast.makeText(PostFinalActivity.this,
						getString(R.string.coolyou_http_net_unkown_exception),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.post_report:
			if (CoolYouAppState.getInstance().isNetworkConnected()) {
				postReportClick();
			} else {
				Toast.makeText(PostFinalActivity.this,
						getString(R.string.coolyou_http_net_unkown_exception),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An entry no greater than pageCount is sent to the page through jumpPageInterface and shown
	 * as the current page. An empty entry falls through to the invalid-number toast. Non-numeric
	 * text makes parseInt throw, which is caught without a toast. Example: with pageCount "5",
	 * entering 3 loads jumpPageInterface(3) and shows page 3 of 5, while entering 7 shows the
	 * toast.
	 */
	private void jumpPage() {
		try {
			// A null page count becomes "0", so any positive entry is then refused.
			if (mPostContentData.pageCount == null || mPostContentData.pageCount == "") {
				mPostContentData.pageCount = "0";
			}
			if (m_et_jump_num.getText().toString().equals("")) {

			} else if (Integer.parseInt(m_et_jump_num.getText().toString()) <= Integer
					.parseInt(mPostContentData.pageCount)) {
				m_webview.loadUrl("javascript:jumpPageInterface("+ Integer.parseInt(m_et_jump_num.getText().toString()) + ")");
				String count = this.getResources().getString(R.string.curpage_totalpage);
				m_tv_curpage.setText(String.format(count,
						m_et_jump_num.getText().toString(),
						Integer.parseInt(mPostContentData.pageCount)));
				hideInputSoft();
				hidePopupWindow();
				return;
			}
			Toast.makeText(PostFinalActivity.this,
					getString(R.string.coolyou_input_valid_num),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * POSTs idtype, id and tag with the current cookie. The server's message is toasted by
	 * parseCollectPostRequestDataJson, and a network error goes to requestErrorInfo.
	 */
	private void collectPostRequest(String url, final String idType,
			final String tid, final String Tag) {
		mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseCollectPostRequestDataJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestErrorInfo(error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", FileTypeUtil.getCookies());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("idtype", idType);
				maps.put("id", tid);
				maps.put("tag", Tag);
				return maps;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Sends a POST with an empty form body; the action and the tid travel in the URL built by
	 * excellentClick.
	 */
	private void excellentPostRequest(String url) {
		mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseExcellentPostRequestDataJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestErrorInfo(error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", FileTypeUtil.getCookies());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> maps = new HashMap<String, String>();
				return maps;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Only toasts the server's message. The icon and isCollected were already flipped in
	 * collectPostClick before the response arrived.
	 */
	private void parseCollectPostRequestDataJson(String response) {
		if (response != null) {
			try {
				CollectionResponseInfo mCollectionResponseInfo = mGson
						.fromJson(
								response,
								new TypeToken<CollectionResponseInfo>() {
								}.getType());
				Toast.makeText(this, mCollectionResponseInfo.message, Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
				Toast.makeText(
						this,
						"parseCollectPostRequestDataJson"
								+ getString(R.string.coolyou_http_get_json_error),
						0).show();
				return;
			}
		}
	}

	/**
	 * The count and icon change only when result is "0". While not recommended, the count goes up
	 * and the recommended icon is shown; otherwise it goes down and the badge hides at 0 or below.
	 * Example: 99 plus one is 100, shown as "99+"; 1 minus one is 0, and the badge hides. Any
	 * other result only shows the message.
	 */
	private void parseExcellentPostRequestDataJson(String response) {
		if (response != null) {
			try {
				CollectionResponseInfo mCollectionResponseInfo = mGson
						.fromJson(
								response,
								new TypeToken<CollectionResponseInfo>() {
								}.getType());
				if (isRecommend == 0) {
					if (mCollectionResponseInfo.result.equals("0")) {
						m_iv_excellent_num
								.setImageResource(R.drawable.coolyou_post_recomment);
						mRecommendNum++;
						m_tv_excellent_num.setVisibility(View.VISIBLE);
						if (mRecommendNum > 99) {
							m_tv_excellent_num.setText("99+");
						} else {
							m_tv_excellent_num.setText(String
									.valueOf(mRecommendNum));
						}
						isRecommend = 1;
					}
				} else {
					if (mCollectionResponseInfo.result.equals("0")) {
						m_iv_excellent_num
								.setImageResource(R.drawable.coolyou_post_excellent);
						mRecommendNum--;
						if (mRecommendNum <= 0) {
							m_tv_excellent_num.setVisibility(View.GONE);
						}
						if (mRecommendNum > 99) {
							m_tv_excellent_num.setText("99+");
						} else {
							m_tv_excellent_num.setText(String
									.valueOf(mRecommendNum));
						}
						isRecommend = 0;
					}
				}
				Toast.makeText(this, mCollectionResponseInfo.message, Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
				Toast.makeText(
						this,
						"parseExcellentPostRequestDataJson"
								+ getString(R.string.coolyou_http_get_json_error),
						0).show();
				return;
			}
		}
	}

	/**
	 * Sends the state from before the click as tag, then at once flips the icon and isCollected,
	 * with the scale animation. Example: with isCollected 0, tag "0" is sent, the collected icon
	 * shows and isCollected becomes 1; the next click sends "1" and reverts.
	 */
	private void collectPostClick() {
		MobclickAgent.onEvent(PostFinalActivity.this, "postCollectionLayout");
		hidePopupWindow();
		if (Util.isLogin(appContext)) {
			collectPostRequest(
					Util.addParams("https://forum.example/apkapi/favorite.php"),
					"tid", mStrTid, String.valueOf(isCollected));
			if (isCollected == 0) {
				m_rl_collectionImg.setImageResource(R.drawable.coolyou_post_collected);
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.qiku_zan_scale);
				m_rl_collectionImg.startAnimation(anim);
				isCollected = 1;
			} else if (isCollected == 1) {
				m_rl_collectionImg.setImageResource(R.drawable.coolyou_post_collection);
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.qiku_zan_scale);
				m_rl_collectionImg.startAnimation(anim);
				isCollected = 0;
			}
		} else {
			startLogin();
		}
	}

	/**
	 * A user cannot recommend their own thread: a stored uid equal to the thread's authorid shows
	 * a dialog and sends nothing. Otherwise isRecommend chooses between the add URL and the
	 * unrecommend URL, both carrying mStrTid.
	 */
	private void excellentClick() {
		SharedPreferences mysetting = getSharedPreferences("myinfo",	Context.MODE_PRIVATE);
		String myUserID = mysetting.getString("uid", "1");
		MobclickAgent.onEvent(PostFinalActivity.this, "postExcellentLayout");
		hidePopupWindow();
		if (Util.isLogin(appContext)) {
			if (myUserID.equals(mPostContentData.authorid)) {
				FileTypeUtil.showMsgDialog(this, R.string.coolyou_collection_own);
				return;
			}else if (isRecommend == 0) {
				String url = Util.addParams("https://forum.example/apkapi/recommend.php?do=add&tid=" + mStrTid);
				excellentPostRequest(url);
			} else {
				String url = Util.addParams("https://forum.example/apkapi/unrecommend.php?tid=" + mStrTid);
				excellentPostRequest(url);
			}
		} else {
			startLogin();
		}
	}

	private void rlReplyNumClick() {
		// Scrolls the page to its first comment.
		m_webview.loadUrl("javascript:scrollToFirstCommentInterface()");
	}
	
	/**
	 * Opens the editor for a reply to the thread itself. The bottom bar gives way to the reply
	 * row, the floor editor is hidden, and the expression pager is bound to m_et_reply_post.
	 * Setting mStrReplyType to "2" makes getPostReplyParam build a thread reply.
	 */
	private void rlReplyClick() {
		m_lin_bottom_content.setVisibility(View.GONE);
		m_lin_reply_post.setVisibility(View.VISIBLE);
		hidePopupWindow();
		m_et_reply_floor.setVisibility(View.GONE);
		m_lin_reply_content.setVisibility(View.VISIBLE);
		m_lin_reply_jump.setVisibility(View.GONE);
		showInputSoft(m_et_reply_post);
		mFacePagerAdapter = ExpressionUtil.createDashenExpressionDialog(this,
				m_viewpager_face, m_et_reply_post, "FACE_DASHEN");
		mStrReplyType = "2";
	}

	@JavascriptInterface
	public void rlReplyClickJS() {
		// Called from the page off the UI thread, so it only posts JS_REPLY_CONTENT; MyHandler
		// then runs rlReplyClick.
		mHandler.sendEmptyMessage(JS_REPLY_CONTENT);
	}

	/**
	 * Opens the image browser with request code 2, passing the number of pictures already attached
	 * and a limit of 3; its picks come back under RESULT_ADD_IMAGE_RESULT.
	 */
	private void selectPhoto() {
		MobclickAgent.onEvent(PostFinalActivity.this, "postAddPic");
		if (mUriList.size() < 3) {
			Intent mIntPhoto = new Intent();
			mIntPhoto.putExtra("addphoto", mUriList.size());
			mIntPhoto.putExtra("maxCount", 3);
			mIntPhoto.putExtra("fromsend", true);
			mIntPhoto.setClass(this, ImageBrowserActivity.class);
			myStartActivityForResult(mIntPhoto, 2);
		} else {
			FileTypeUtil.showMsgDialog(PostFinalActivity.this,
					R.string.coolyou_upload_image_too_more);
		}
	}
	
	/**
	 * Opens the drawing screen with request code 4, but only while fewer than 3 pictures are
	 * attached.
	 */
	private void startTuYa() {
		MobclickAgent.onEvent(PostFinalActivity.this, "postAddTuya");
		if (mUriList.size() < 3) {
			Intent tuyaIntent = new Intent();
			tuyaIntent.setClass(this, TuyaActivity.class);
			myStartActivityForResult(tuyaIntent, 4);
		} else {
			FileTypeUtil.showMsgDialog(PostFinalActivity.this,
					R.string.coolyou_upload_image_too_more);
		}
	}
	
	/**
	 * Picking a friend needs a network. Separately, onActivityResult inserts the "name" extra of
	 * any result coded 20 at the cursor of the visible editor.
	 */
	private void startAt() {
		MobclickAgent.onEvent(PostFinalActivity.this, "postAdd@");
		if (CoolYouAppState.getInstance().isNetworkConnected()) {
			Intent atFriendIntent = new Intent();
			atFriendIntent.setClass(this, AtFriendActivity.class);
			myStartActivityForResult(atFriendIntent, 6);
		} else {
			FileTypeUtil.showMsgDialog(PostFinalActivity.this,
					R.string.coolyou_network_connect_fail);
		}
	}
	
	/**
	 * Needs a login. Passes the tid, the thread's fid and pid from mPostContentData, and the link
	 * base to the report screen.
	 */
	private void postReportClick() {
		hidePopupWindow();
		if (Util.isLogin(appContext)) {
			Intent intent = new Intent(this, PostReportActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tid", mStrTid);
			bundle.putString("fid", mPostContentData.fid);
			bundle.putString("url", mStrPostUrl);
			bundle.putString("pid", mPostContentData.pid);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			startLogin();
		}
	}

	/**
	 * An exception from startActivityForResult, such as a missing target activity, is only logged
	 * and never reaches the caller.
	 */
	private void myStartActivityForResult(Intent mIntent, int mCode) {
		try {
			startActivityForResult(mIntent, mCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.d(TAG, "RESULT_OK");
			// Without a pending file, an OK result has nothing to add.
			if (mOutPutFileUri == null) {
				break;
			}
			// With 3 pictures already attached, the pending file is kept and a dialog is shown
			// instead.
			if (mUriList.size() < 3) {
				mUriList.add(mOutPutFileUri);
				mOutPutFileUri = null;
				updataGridView();
			} else {
				FileTypeUtil.showMsgDialog(this,
						R.string.coolyou_upload_image_too_more);
			}
			break;
		case Activity.RESULT_CANCELED:
			if (mOutPutFileUri != null) {
				// A cancelled capture leaves no stray file: the pending file is deleted if it
				// exists.
				File file = new File(mOutPutFileUri.getPath());
				if (file != null && file.exists())
					file.delete();
				mOutPutFileUri = null;
			}
			break;
		case RESULT_ADD_IMAGE_RESULT:
			Log.d(TAG, "RESULT_ADD_IMAGE_RESULT");
			ArrayList<Uri> mTmpUriList = data
					.getParcelableArrayListExtra("ImageBrowser.selectImage");
			// Appends every picture the browser returns, then refreshes the strip.
			if (!mTmpUriList.isEmpty()) {
				Log.d(TAG, "mTmpUriList:" + mTmpUriList);
				mUriList.addAll(mTmpUriList);
				updataGridView();
			}
			break;
		case 20:
			if (data != null) {
				String name = data.getStringExtra("name");
				// The name goes into whichever editor is visible, at its cursor position.
				if (m_et_reply_post != null && m_et_reply_post.getVisibility() == View.VISIBLE) {
					int localtion = m_et_reply_post.getSelectionStart();
					m_et_reply_post.getText().insert(localtion, name);
				}
				if (m_et_reply_floor != null && m_et_reply_floor.getVisibility() == View.VISIBLE) {
					int localtion = m_et_reply_floor.getSelectionStart();
					m_et_reply_floor.getText().insert(localtion, name);
				}
			}
			break;
		default:
			break;
		}
		// Every result is also forwarded to the Tencent instance and the share helper's SsoHandler
		// so their authorization callbacks get it. A null met along the way is caught and logged.
		try {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					appContext);
			// 下面代码的作用：QQ登录的回调方法
			mTencent.onActivityResult(requestCode, resultCode, data);

			// 下面方法是sina微博的回到方法
			SsoHandler ssoHandler = wbShare.getSsoHandler();
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the horizontal grid to the picture count. At 3 the add button hides, and at 0 the
	 * whole strip hides through cancelSelectImage. The adapter is created once; later calls just
	 * hand it the list and notify it.
	 */
	private void updataGridView() {
		mImageCount = mUriList.size();
		FileTypeUtil.setHorizontalgvLength(this, m_gv_select_add_image, mImageCount);
		Log.d(TAG, "Add images count is :" + mImageCount);
		if (mImageCount > 0) {
			m_rl_select_photo.setVisibility(View.VISIBLE);
			m_gv_select_add_image.setVisibility(View.VISIBLE);
			if (mImageCount == 3) {
				m_iv_select_add_image.setVisibility(View.GONE);
			} else {
				m_iv_select_add_image.setVisibility(View.VISIBLE);
			}
			if (mGridViewAdpter == null) {
				mGridViewAdpter = new ImageGridViewAdapter(this, m_gv_select_add_image,
								mUriList, m_iv_select_add_image);
				m_gv_select_add_image.setAdapter(mGridViewAdpter);
			} else {
				mGridViewAdpter.setImagesList(mUriList);
				mGridViewAdpter.notifyDataSetChanged();
			}
		} else {
			cancelSelectImage();
		}
	}

	public void cancelSelectImage() {
		// Hides the picture strip without touching mUriList.
		m_gv_select_add_image.setVisibility(View.GONE);
		m_iv_select_add_image.setVisibility(View.GONE);
		m_rl_select_photo.setVisibility(View.GONE);
	}

	// 分享控件的点击事件
	private void shareClick() {
		// Shares the thread link (mStrPostUrl plus the tid), the subject and the image URL; any
		// exception from the share helper becomes a failure toast.
		MobclickAgent.onEvent(PostFinalActivity.this, "postShareLayout");
		hidePopupWindow();
		try {
			SharedUtil.getInstance().sharedBlockConnect(PostFinalActivity.this, wbShare,
					mStrPostUrl + mStrTid, mPostContentData.postSubject, 
					mPostContentData.imageurl, null, null);
		} catch (Exception e) {
			Toast.makeText(this,
					getString(R.string.coolyou_weibosdk_toast_share_failed),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Assigned by the thread started in onCreate and null until then. startlocation catches the
	 * resulting exception, and cancelGetLoaction and onDestroy check for null.
	 */
	public AMapLocationClient mLocationClient = null;
	/**
	 * Toggles the location panel. Opening it needs a network and shows the searching text and a
	 * spinner, then starts a one-shot fix. Closing it stops the client and drops any queued
	 * address message.
	 */
	private void locationCLick() {
		MobclickAgent.onEvent(PostFinalActivity.this, "postAddLoc");
		m_lin_add_face_content.setVisibility(View.GONE);
		if (m_rl_reply_add_location_content.getVisibility() == View.GONE) {
			if (CoolYouAppState.getInstance().isNetworkConnected()) {
				m_rl_reply_add_location_content.setVisibility(View.VISIBLE);
				m_progress_location.setVisibility(View.VISIBLE);
				m_iv_location.setVisibility(View.GONE);
				m_tv_location.setText(getString(R.string.coolyou_search_current_location));
				startlocation();
			} else {
				FileTypeUtil.showMsgDialog(PostFinalActivity.this,
						R.string.coolyou_network_connect_fail);
			}
		} else {
			m_rl_reply_add_location_content.setVisibility(View.GONE);
			cancelGetLoaction();
		}
	}

	/**
	 * Runs on mExecutorService with a battery-saving, one-shot request, and sets a 5000 ms
	 * interval as well. If mLocationClient is still null, the exception is caught and no request
	 * is made. Results arrive in locationListener.
	 */
	public void startlocation() {
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
					mLocationOption.setLocationMode(AMapLocationMode.Battery_Saving);
					mLocationOption.setOnceLocation(true);
					mLocationOption.setInterval(5000);
					mLocationClient.setLocationOption(mLocationOption);
					mLocationClient.startLocation();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * On success, posts message 10007 with the address to mReplyHandler. A non-zero error code
	 * posts -1 and logs the code and info; a null location is ignored.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					String address = amapLocation.getAddress();
					Message message = new Message();
					message.what = 10007;
					message.obj = address;
					mReplyHandler.sendMessage(message);
				} else {
					mReplyHandler.sendEmptyMessage(-1);
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	};

	/**
	 * Removing queued 10007 messages keeps a late address from reaching the panel after it was
	 * closed.
	 */
	private void cancelGetLoaction() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		if (mReplyHandler != null && mReplyHandler.hasMessages(10007)) {
			mReplyHandler.removeMessages(10007);
		}
	}

	/**
	 * Replaces the searching text with the address; replyPost later reads the location back from
	 * m_tv_location.
	 */
	public void showLocation(String mlocation) {
		m_tv_location.setText(mlocation);
		m_progress_location.setVisibility(View.GONE);
		m_iv_location.setVisibility(View.VISIBLE);
	}
	
	private LinearLayout m_lin_face_point;
	private ViewPager m_viewpager_face;
	/**
	 * Wires the expression pager to its dot indicator through FacePagerChangeListener, then
	 * registers the pager with layout through setViewPager.
	 */
	private void initFaceLayout() {
		m_lin_add_face_content = (LinearLayout) findViewById(R.id.lin_add_face_content);
		m_viewpager_face = (ViewPager) findViewById(R.id.viewpager);
		//此处为更改标识dot
		m_lin_face_point = (LinearLayout)findViewById(R.id.face_view_dot_linear);
		//更换标识的监听器
		m_viewpager_face.setOnPageChangeListener(new FacePagerChangeListener(m_lin_face_point) );
		List<ViewPager> mViewPagers=new ArrayList<ViewPager>();
		mViewPagers.add(m_viewpager_face);
		layout.setViewPager(mViewPagers);
	}

	/**
	 * Hides the add panel, the expression panel and the jump row, then shows mView if one is
	 * given; passing null just closes them all.
	 */
	private void setVisibleContent(View mView) {
		m_lin_reply_add_content.setVisibility(View.GONE);
		m_lin_add_face_content.setVisibility(View.GONE);
		m_lin_reply_jump.setVisibility(View.GONE);
		if (mView != null) {
			mView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tells the page through updateSoftInputInterface('1') before the keyboard opens. The editor
	 * is made visible and focused first, because showSoftInput acts on that view.
	 */
	private void showInputSoft(EditText mEditText) {
		m_webview.loadUrl("javascript:updateSoftInputInterface('1')");
		mEditText.setVisibility(View.VISIBLE);
		mEditText.requestFocus();
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, 0);
	}

	/**
	 * When nothing has focus, a new unattached View is used. Its window token is null.
	 */
	private void hideInputSoft() {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view == null) {
			view = new View(this);
		}
		mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * This activity is the login listener, so LoginSuccess reloads the page once login completes.
	 */
	private void startLogin() {
		final LoginActivity mLoginActivity = new LoginActivity(PostFinalActivity.this, false);
		mLoginActivity.setLoginListener(this);
		mLoginActivity.Login();
	}
	
	private void replyPost() {
		hidePopupWindow();
		hideInputSoft();
		Log.d("Request-ReplyPost", "reply post onclick begin!");
		// The parameters are built before the text is read; replyContent is set again further down
		// from the final text.
		PostReplyParamStruct paramStruct = getPostReplyParam();
		// mStrReplyType, not editor visibility, decides which editor's text is sent.
		if (mStrReplyType.equals("1")) {
			mStrReplyContent = m_et_reply_floor.getText().toString();
		} else {
			mStrReplyContent = m_et_reply_post.getText().toString();
		}
		try {
			// Length is counted in UTF-8 bytes. "hello" is 5 bytes and is refused, while three CJK
			// characters make 9 bytes and pass.
			if (mStrReplyContent.getBytes("UTF-8").length < 9) {
				m_iv_reply_post.setVisibility(View.VISIBLE);
				m_pb_replying.setVisibility(View.GONE);
				Toast.makeText(this, getString(R.string.post_reply_byte_length_error), Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// From here the send button is replaced by a spinner until parseReplyDataJson,
		// sendpostError or requestErrorInfo brings it back.
		m_iv_reply_post.setVisibility(View.GONE);
		m_pb_replying.setVisibility(View.VISIBLE);
		setVisibleContent(null);
		mStrLocation = m_tv_location.getText().toString();
		// Only a location shown in its panel goes with the reply; once the panel is hidden, by the
		// user or after an earlier reply, none is added.
		if (mStrLocation.equals(getString(R.string.coolyou_search_current_location))
				|| m_rl_reply_add_location_content.getVisibility() != View.VISIBLE) {
			mStrLocation = "";
		}
		if (mUriList.size() > 0) {
			// The upload works on a copy, so changes to mUriList on the UI thread during the
			// upload do not affect it.
			final ArrayList<Uri> mUploadUriList = new ArrayList<Uri>(mUriList);
			mExecutorService.submit(new Runnable() {
				@Override
				public void run() {
					String cooike = FileTypeUtil.getCookies();
					int countNum = mUploadUriList.size();
					// One count per file; the latch is handed to HttpFileTransport together with
					// the list.
					final CountDownLatch threadSignal = new CountDownLatch(countNum);
					HttpFileTransport fileTransport = new HttpFileTransport.Builder(PostFinalActivity.this)
							.filePathList(mUploadUriList).cooike(cooike).type("post")
							.countDownLatch(threadSignal)
							.interfaceImgUrl(SEND_POST_IMAGEURL).build();
					// uploadFile runs on the executor thread, and the responses are read from its
					// map after it returns.
					fileTransport.uploadFile();
					ConcurrentHashMap<String, HttpFileResponse> mResponses = fileTransport.getHttpFileResponseHashMap();
					// Keys are sorted so the attachment markers are appended in key order, not in
					// hash-map order.
					Object[] keySet = mResponses.keySet().toArray();
					Arrays.sort(keySet);
					int sussessNum = 0;
					String mAttachIDArray = "\n";
					String mIDArray = "";
					for (Object object : keySet) {
						HttpFileResponse mResponse = mResponses.get(object);
						// The first failed file stops the loop and posts 10014 with its message;
						// the reply is then not sent.
						if (mResponse.retCode == HttpFileTransport.HTTP_SUCCESS) {
							sussessNum++;
							mAttachIDArray = mAttachIDArray
									+ HttpFileTransport.dealWithPictureAttachID(mResponse.picId);
							mIDArray = mIDArray
									+ HttpFileTransport.dealWithPictureID(mResponse.picId);
						} else {
							Message mMessage = new Message();
							mMessage.what = 10014;
							mMessage.obj = mResponse.msgDetail;
							mReplyHandler.sendMessage(mMessage);
							break;
						}
					}
					// The reply is sent only when every file succeeded. The attachments follow the
					// text after a newline, then comes the location line, so the message reads
					// text, newline, markers, newline, spaces, "--" and the address.
					if (sussessNum == mUploadUriList.size()) {
						mStrReplyContent += mAttachIDArray;
						mStrReplyImageId = mIDArray;
						if (!"".equals(mStrLocation)) {
							mStrReplyContent += ("\n         --" + mStrLocation);
						}
						Log.d(TAG, "replyContent:" + mStrReplyContent
								+ "replyImageId:" + mStrReplyImageId);
						paramStruct.imgId = mStrReplyImageId;
						paramStruct.replyContent = mStrReplyContent;
						// Called on the executor thread. Volley accepts requests from any thread
						// and delivers responses on the main thread.
						sendReplyData(paramStruct);
					}
				}
			});
		} else {
			// Without pictures, the location line goes straight after the text and the request is
			// queued on the UI thread.
			if (!"".equals(mStrLocation)) {
				mStrReplyContent += ("\n         --" + mStrLocation);
			}
			Log.d(TAG, "replyContent:" + mStrReplyContent + "replyImageId:"
					+ mStrReplyImageId);
			paramStruct.replyContent = mStrReplyContent;
			sendReplyData(paramStruct);
		}
	}

	public void sendReplyData(final PostReplyParamStruct paramStruct) {
		// mobile_version is built from system properties when ro.build.uiversion contains the
		// checked marker; otherwise it comes from FileTypeUtil.getPhonyVersion().
		String osversion = android.os.SystemProperties.get("ro.build.uiversion", "");
		if (osversion.contains("360")) {
			// Keeps characters 6 to 9 of the property after the fixed prefix.
			osversion = "360 OS " + osversion.substring(6, 10);
			String id = android.os.SystemProperties.get("ro.build.version.incremental", "");
			// Long incremental ids are cut to the text between the first dot found from index 2
			// and the first dot found from index 4. For example, "AB.123.456.7890.X" has those
			// dots at 2 and 6, which gives "123".
			if (id.length() > 14) {
				int start = id.indexOf(".", 2);
				int end = id.indexOf(".", 4);
				if (start > 0 && end > 0) {
					id = id.substring(start + 1, end);
				}
			}

			// The OTA type maps "weekly", "nightly" and anything else to three channel labels, and
			// the chosen label is appended to the version.
			String type = android.os.SystemProperties.get("ro.build.ota.type", "");
			if ("weekly".equals(type)) {
				type = "公测版";
			} else if ("nightly".equals(type)) {
				type = "内测版";
			} else {
				type = "稳定版";
			}

			// An empty id leaves out the dot, giving the version and the label only.
			if (id.isEmpty()) {
				paramStruct.mobileVersion = osversion + type;
			} else {
				paramStruct.mobileVersion = osversion + "." + id + type;
			}
		} else {
			paramStruct.mobileVersion = FileTypeUtil.getPhonyVersion();
		}
		
		Log.d("Request-ReplyPost", "reply post request post begin!");
		mStringRequest = new StringRequest(Request.Method.POST,paramStruct.replyUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseReplyDataJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestErrorInfo(error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", FileTypeUtil.getCookies());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> maps = new HashMap<String, String>();
				// The form carries the thread, the reply kind and text, the replied floor and
				// user, the picture ids, and device and app version details.
				maps.put("tid", paramStruct.postTid);
				maps.put("replytype", paramStruct.relpyType);
				maps.put("message", paramStruct.replyContent);
				maps.put("formattype", paramStruct.repliedFormedType);
				maps.put("replied_user_id", paramStruct.repliedUserId);
				maps.put("replied_post_id", paramStruct.repliedPostId);
				maps.put("imgnum", paramStruct.imgId);// 图片附件id
				maps.put("mobile_from", FileTypeUtil.getPhonyType());// 移动终端类型
				maps.put("bbs_version", FileTypeUtil.getVersionName(appContext));// 软件版本号
				maps.put("mobile_version", paramStruct.mobileVersion);// 移动终端型号
				return maps;
			}
		};
		// A 30 s timeout, one retry and a backoff multiplier of 1.0, so a slow reply is attempted
		// at most twice.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * A reply succeeded when error is "1". The toast appends each credit change as its name plus
	 * its value, and the raw JSON goes to replyCbInterface for the page. Editors, pictures and
	 * panels are then cleared and the bottom bar returns. Any other value goes to sendpostError
	 * with info, and a parse exception goes there with the JSON error text.
	 */
	private void parseReplyDataJson(String string) {
		try {
			// A null body brings back the send button and resets the panels without a toast.
			if (string == null) {
				m_iv_reply_post.setVisibility(View.VISIBLE);
				m_pb_replying.setVisibility(View.GONE);
				resetReplyLayout();
			} else {
				PostReplyInfo mPostReplyInfo = mGson
						.fromJson(string, new TypeToken<PostReplyInfo>() {
						}.getType());
				if (mPostReplyInfo.error.equals("1")) {
					String message = getString(R.string.post_reply_success);
					ArrayList<CreditChange> changes = mPostReplyInfo.credit_change;
					if (changes != null && changes.size() > 0) {
						for (CreditChange change : changes) {
							message += (" " + change.credit_name + "+" + change.change_value);
						}
					}
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					m_webview.loadUrl("javascript:replyCbInterface("+ string + ")");
					m_iv_reply_post.setVisibility(View.VISIBLE);
					m_pb_replying.setVisibility(View.GONE);
					resetReplyLayout();
					cancelSelectImage();
					m_et_reply_floor.setText("");
					m_et_reply_post.setText("");
					m_lin_add_face_content.setVisibility(View.GONE);
					m_lin_reply_add_content.setVisibility(View.GONE);
					m_lin_bottom_content.setVisibility(View.VISIBLE);
					m_lin_reply_content.setVisibility(View.GONE);
					m_rl_reply_add_location_content.setVisibility(View.GONE);
					hidePopupWindow();
					hideInputSoft();
				} else {
					sendpostError(mPostReplyInfo.info);
				}
			}
		} catch (Exception e) {
			sendpostError(getString(R.string.coolyou_http_get_json_error));
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the reply row open with its text and pictures so the user can try again, closes the
	 * side panels, and toasts the message.
	 */
	private void sendpostError(String message) {
		m_iv_reply_post.setVisibility(View.VISIBLE);
		m_pb_replying.setVisibility(View.GONE);
		m_lin_add_face_content.setVisibility(View.GONE);
		m_lin_reply_add_content.setVisibility(View.GONE);
		m_lin_reply_content.setVisibility(View.VISIBLE);
		m_rl_reply_add_location_content.setVisibility(View.GONE);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called from the JavaScript thread. The parsed data replaces mPostContentData and
	 * JS_LOADING_DATA is posted so the views are updated on the handler's thread; a null string is
	 * ignored.
	 */
	private void parsePostContentDataJson(String string) {
		if (string != null) {
			try {
				mPostContentData = mGson.fromJson(string,
						new TypeToken<PostContentInfoResponse>() {
						}.getType());
				Message msg = mHandler.obtainMessage(JS_LOADING_DATA);
				mHandler.sendMessage(msg);
			} catch (Exception e1) {
				Toast.makeText(this,
						"parsePostContentDataJson" + getString(R.string.coolyou_http_get_json_error), Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * Clears the attached pictures and leaves the reply row open with the bottom bar hidden. A
	 * caller that wants the bottom bar back sets it afterwards, as parseReplyDataJson does.
	 */
	private void resetReplyLayout() {
		mUriList.clear();
		m_lin_add_face_content.setVisibility(View.GONE);
		m_lin_reply_add_content.setVisibility(View.GONE);
		m_lin_bottom_content.setVisibility(View.GONE);
		m_lin_reply_content.setVisibility(View.VISIBLE);
		m_rl_reply_add_location_content.setVisibility(View.GONE);
		hidePopupWindow();
		hideInputSoft();
	}

	/**
	 * Shared error path for the reply, collect, recommend and encounter requests; it always brings
	 * back the send button and resets the reply layout.
	 */
	private void requestErrorInfo(VolleyError error) {
		m_iv_reply_post.setVisibility(View.VISIBLE);
		m_pb_replying.setVisibility(View.GONE);
		// The reply keeps its pictures, as it keeps its text, for another try.
		ArrayList<Uri> replyImages = new ArrayList<Uri>(mUriList);
		resetReplyLayout();
		mUriList.addAll(replyImages);
	}

	/**
	 * Floor replies (mStrReplyType "1") go out with relpyType "2" plus the floor's pid and
	 * authorid when these are non-empty. Thread replies go out with relpyType "1" and the thread
	 * author as the replied user. The URL, tid, content and formattype "2" are set only when tid
	 * and content are non-null.
	 */
	private PostReplyParamStruct getPostReplyParam() {
		PostReplyParamStruct paramStruct=new PostReplyParamStruct();
		if (REPLYURL!=null&&mStrTid!=null&&mStrReplyContent!=null) {
			paramStruct.replyUrl=Util.addParams(REPLYURL);
			paramStruct.postTid=mStrTid;
			paramStruct.replyContent=mStrReplyContent;
			paramStruct.repliedFormedType=String.valueOf(2);
		}
		if (mStrReplyType.equals(String.valueOf(1))) {
			paramStruct.relpyType=String.valueOf(2);
			if (mFloorInfo.pid != null&& !mFloorInfo.pid.equals("")) {
				paramStruct.repliedPostId=mFloorInfo.pid;
			}
			if (mFloorInfo.authorid != null&& !mFloorInfo.authorid.equals("")) {
				paramStruct.repliedUserId=mFloorInfo.authorid;
			}
		} else {
			paramStruct.relpyType=String.valueOf(1);
			if (mPostContentData != null&& mPostContentData.authorid != null&& !mPostContentData.authorid.equals("")) {
				paramStruct.repliedUserId=mPostContentData.authorid;
			}
		}
		return paramStruct;
	}

	@JavascriptInterface
	public void startUserCenterJs(String floorUserId) {
		Intent intent = new Intent();
		intent.setClass(PostFinalActivity.this, FansInfoActivity.class);
		intent.putExtra("uid", floorUserId);
		startActivity(intent);
	}
	@JavascriptInterface
	public void startLoginJs() {
		startLogin();
	}
	@JavascriptInterface
	public void startLetterContentJs(String commuserid, String commname) {
		SharedPreferences mysetting = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
			String myUserID = mysetting.getString("uid", "1");
			String myheadurl = mysetting.getString("myheadurl", "1");

			if (myUserID.equals(commuserid)) {
				FileTypeUtil.showMsgDialog(appContext, R.string.coolyou_collection_own);
			} else {
				Bundle mBundle = new Bundle();
				mBundle.putString("CommUserID", commuserid);
				mBundle.putString("CommName", commname);
				mBundle.putString("myUserID", myUserID);
				mBundle.putString("myheadurl", myheadurl);
				Intent mintent = new Intent(this, LetterContentActivity.class);
				mintent.putExtras(mBundle);
				startActivity(mintent);
			}
	}
	@JavascriptInterface
	public void getPostContentDataJs(String jsonData) {
		parsePostContentDataJson(jsonData);
	}
	@JavascriptInterface
	public void startImageBrowberJs(String jsonData) {
		if (jsonData != null) {
			try {
				PostContentImageInfo mPostContentImageInfo = mGson.fromJson(jsonData, new TypeToken<PostContentImageInfo>() {}.getType());
				if (mPostContentImageInfo != null && !mPostContentImageInfo.imageUrls.isEmpty()) {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("isComeFromPost", true);
					mBundle.putInt("imageIndex", Integer.parseInt(mPostContentImageInfo.index));
					mBundle.putSerializable("imgOringinalUrlList", (Serializable) PostUtil.getOringinalUrlList(mPostContentImageInfo.imageUrls));
					intent.putExtras(mBundle);
					intent.setClass(this, KupaiImageBroserActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@JavascriptInterface
	public void showToastJs(String jsonData) {

	}
	@JavascriptInterface
	public String getLoginJS() {
		return (Util.isLogin(appContext)) ? "1" : "0";
	}
	@JavascriptInterface
	public void getReplyDataParamsJs(String jsonData) {
		try {
			Message msg = mHandler.obtainMessage(JS_GET_REPLYDATAPARAMS);
			msg.obj = jsonData;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@JavascriptInterface
	public void hideSoftInputJs() {
		try {
			Message msg = mHandler.obtainMessage(JS_HIDE_SOFT_INPUT);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void startActivityByUrlJs(String urlStr) {
		if(urlStr != null && !urlStr.equals("")) {
			Uri mUri = Uri.parse(urlStr);
			String postID = null;
		    if (urlStr.contains("forum.example/thread")) {
		    	try {
		    		postID = PostUtil.getTid_A(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(postID != null) {
		    		Intent intent = new Intent(this, PostFinalActivity.class);
			        intent.putExtra("tid", postID);
		    		startActivity(intent);
				}
		    } else if (urlStr.contains("http://forum.example/forum.php?mod=") && urlStr.contains("tid=")) {
		    	try {
		    		postID = PostUtil.getTid_B(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	if(postID != null) {
		    		Intent intent = new Intent(this, PostFinalActivity.class);
			        intent.putExtra("tid", postID);
		    		startActivity(intent);
				}
			}
		    else if (urlStr.contains("http://forum.example/home.php?mod=space&uid=")) {
		    	try {
		    		postID = PostUtil.getTid_C(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	if(postID != null) {
		    		Intent intent = new Intent();
		    		intent.setClass(this, FansInfoActivity.class);
		    		intent.putExtra("uid", postID);
			        startActivity(intent);
				}
			}
		    else if (urlStr.contains("http://forum.example/space-uid-")) {
		    	try {
		    		postID = PostUtil.getTid_D(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	if(postID != null) {
		    		Intent intent = new Intent();
		    		intent.setClass(this, FansInfoActivity.class);
		    		intent.putExtra("uid", postID);
			        startActivity(intent);
				}
			}
		    else if (urlStr.contains("http://forum.example/forum-")) {
		    	try {
		    		getFid_A(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		    else if (urlStr.contains("fid=")) {
		    	try {
		    		getFid_B(urlStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		    else {
		    	startBroswer(mUri);
		    }
		}
	}
	
	private String getFid_A(String urlStr) {
		return urlStr.split("-")[1];
	}
	
	private String getFid_B(String urlStr) {
		// Scans the '&'-separated parts and keeps the value after the last '=' of the last part
		// containing "fid=": "a.php?mod=x&fid=7&page=2" gives "7"; with no such part, the result
		// is null.
		String fid = null;
		String[] urlPostMsg = urlStr.split("&");
		for (int j = 0; j < urlPostMsg.length; j++) {
			if (urlPostMsg[j].contains("fid=")) {
				String[] postMsg = urlPostMsg[j].split("=");
				fid = postMsg[postMsg.length - 1];
			}
		}
		return fid;
	}
	
	private void startBroswer(Uri uri) {
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. If no app can view the URI, a
		// toast is shown instead.
		try {
			Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.can_not_find_browser, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void killProcess() {
		// Asks the system to kill background processes whose names contain the app package;
		// killBackgroundProcesses leaves processes in the foreground running.
		ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo mAppProcess : mList) {
			String processNameString = mAppProcess.processName;
			if (processNameString.contains("com.dalrira.bbs")) {
				mActivityManager.killBackgroundProcesses(processNameString);
			}
		}
	}
	
	/**
	 * The "myreply" preferences hold a single draft (uid, type, both editor texts, floor pid and
	 * tid); each save overwrites it.
	 */
	private SharedPreferences mSharedfSaveReply;
	//保存回复内容
	private void saveUserReplyMessage() {
		// Saves only when one of the editors has non-blank text, so leaving with empty editors
		// keeps the previous draft.
		String replyPost = m_et_reply_post.getText().toString().trim();
		String replyFloor = m_et_reply_floor.getText().toString().trim();
		if (!TextUtils.isEmpty(replyPost) || !TextUtils.isEmpty(replyFloor)) {
			String myUserID = getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("uid", "1");
	        SharedPreferences.Editor sharedata = mSharedfSaveReply.edit();
	        sharedata.putString("uid", myUserID);
	        sharedata.putString("type", mStrReplyType);
	        sharedata.putString("replyPost", replyPost);
	        sharedata.putString("replyFloor", replyFloor);
	        if(mFloorInfo != null) {
	        	if(!mFloorInfo.pid.equals(""))
	        		sharedata.putString("pid", mFloorInfo.pid);
	        }
	        sharedata.putString("tid", mStrTid);
	        // commit() writes synchronously, so the draft is stored before the killProcess call
	        // that follows in the callers.
	        sharedata.commit();
		}
	}
	//取出
	private void getUserReplyMessage() {
		// Restores only the thread-reply text, and only for the same tid. Expressions are rendered
		// by ExpressionUtil.getExpression and the cursor is placed at the end. The floor text is
		// restored later by MyHandler when the same floor pid is picked.
		getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String tid = mSharedfSaveReply.getString("tid", "");
        if(tid.equals(mStrTid)) {
			m_et_reply_post.setText(mSharedfSaveReply.getString("replyPost", ""));
			ExpressionUtil.getExpression(this, m_et_reply_post, m_et_reply_post.getText().toString());
			Editable etext = m_et_reply_post.getText();  
			Selection.setSelection(etext, etext.length());
        }
	}
	
	public void bugEncounter(String tid, String authorid) {
		// The user's own threads are refused locally: the page gets meetResultInterface('0') and a
		// dialog is shown. Otherwise the buglist endpoint is queried by GET with the tid and
		// authorid, and the JSON answer goes to parseBugListJson; a missing uid defaults to
		// "unLogin".
		SharedPreferences mysetting = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String myUserID = mysetting.getString("uid", "unLogin");
		if (myUserID.equals(authorid)) {
			m_webview.loadUrl("javascript:meetResultInterface('0')");
			FileTypeUtil.showMsgDialog(this, R.string.coolyou_collection_own);
		} else {
			boolean isConnect = FileTypeUtil.isNetworkAvailable(appContext);
			if (isConnect) {
				String url = "https://forum.example/apkapi/buglist.php?mod=alsomeet&tid="
						+ tid + "&authorid=" + authorid;
				mStringRequest = new StringRequest(Request.Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								parseBugListJson(response);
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
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Accept", "application/json");
						headers.put("Content-Type",
								"application/json; charset=UTF-8");
						headers.put("Cookie", FileTypeUtil.getCookies());
						return headers;
					}
				};
				mRequestQueue.add(mStringRequest);
			} else {
				Toast.makeText(this,
						this.getResources().getString(
								R.string.coolyou_http_net_unkown_exception),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void parseBugListJson(String jsonData) {
		// Passes a result of "1" or "0" on to the page through meetResultInterface; any other
		// value or a parse error sends nothing.
		if (jsonData != null) {
			try {
				EncounterInfo info = mGson.fromJson(jsonData,
						new TypeToken<EncounterInfo>() {
						}.getType());
				if (info != null) {
					if (info.result.equals("1")) {
						try {
							m_webview.loadUrl("javascript:meetResultInterface('1')");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (info.result.equals("0")) {
						m_webview.loadUrl("javascript:meetResultInterface('0')");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message that arrives after collection is dropped. The bridge methods post here so that their
	 * view changes run on this handler's thread.
	 */
	private static class MyHandler extends Handler {
		WeakReference<PostFinalActivity> outer;
		public MyHandler(PostFinalActivity activity) {
			outer = new WeakReference<PostFinalActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			PostFinalActivity activity = outer.get();
			if(activity != null) {
				if (msg.what == activity.JS_GET_REPLYDATAPARAMS) {
					// A floor reply needs a login. The floor editor opens with a reply-to hint
					// built from the floor's replyTo. If the saved draft's pid matches this
					// floor's pid, the saved floor text is restored.
					if (Util.isLogin(activity)) {
						activity.m_lin_add_face_content.setVisibility(View.GONE);
						activity.m_lin_bottom_content.setVisibility(View.GONE);
						activity.m_lin_reply_post.setVisibility(View.VISIBLE);
						activity.m_et_reply_post.setVisibility(View.GONE);
						activity.m_lin_reply_content.setVisibility(View.VISIBLE);
						activity.m_lin_reply_jump.setVisibility(View.GONE);
						activity.hidePopupWindow();
						activity.showInputSoft(activity.m_et_reply_floor);
						String json = (String) msg.obj;
						activity.mFloorInfo = activity.mGson.fromJson(json, new TypeToken<PostFloorInfo>() {}.getType());
						// mFloorInfo is replaced before mStrReplyType becomes "1", so
						// getPostReplyParam picks up this floor's ids.
						activity.mStrReplyType = "1";
						activity.m_et_reply_floor
								.setHint(activity.getResources()
										.getString(
												R.string.coolyou_kupai_replay)
										+ ":"
										+ activity.mFloorInfo.replyTo);
						if(activity.mSharedfSaveReply.getString("pid", "").equals(activity.mFloorInfo.pid)) {
							activity.m_et_reply_floor.setText(activity.mSharedfSaveReply.getString("replyFloor", ""));
							ExpressionUtil.getExpression(activity, activity.m_et_reply_floor,
									activity.m_et_reply_floor.getText().toString());
							Editable etext = activity.m_et_reply_floor.getText();  
							Selection.setSelection(etext, etext.length());
						}
						activity.mFacePagerAdapter = ExpressionUtil.createDashenExpressionDialog(activity,
								activity.m_viewpager_face, activity.m_et_reply_floor, "FACE_DASHEN");
					} else {
						activity.startLogin();
					}
				}
				else if (msg.what == activity.JS_HIDE_SOFT_INPUT) {
					// Closes every reply panel and the keyboard and brings back the bottom bar, as
					// a successful reply does.
					activity.m_lin_add_face_content.setVisibility(View.GONE);
					activity.m_lin_reply_add_content.setVisibility(View.GONE);
					activity.m_lin_bottom_content.setVisibility(View.VISIBLE);
					activity.m_lin_reply_content.setVisibility(View.GONE);
					activity.m_rl_reply_add_location_content.setVisibility(View.GONE);
					activity.hidePopupWindow();
					activity.hideInputSoft();
				}
				else if (msg.what == activity.JS_REPLY_CONTENT) {
					activity.rlReplyClick();
				}
				else if (msg.what == activity.JS_LOADING_DATA) {
					// Empty collect, recommend and page-count fields default to "0", and the page
					// label starts at page 1 of pageCount. A parse failure skips the rest of that
					// block, but the bottom bar and icons are still set.
					activity.m_lin_content_loading.setVisibility(View.GONE);
					activity.m_rl_content.setVisibility(View.VISIBLE);
					try {
						if (TextUtils.isEmpty(activity.mPostContentData.isCollected)) {
							activity.mPostContentData.isCollected = "0";
						}
						activity.isCollected = Integer.parseInt(activity.mPostContentData.isCollected);
						if (TextUtils.isEmpty(activity.mPostContentData.isRecommend)) {
							activity.mPostContentData.isRecommend = "0";
						}
						activity.isRecommend = Integer.parseInt(activity.mPostContentData.isRecommend);
						String count = activity.getResources().getString(R.string.curpage_totalpage);
						if (TextUtils.isEmpty(activity.mPostContentData.pageCount)) {
							activity.mPostContentData.pageCount = "0";
						}
						activity.m_tv_curpage.setText(String.format(count, "1",
								activity.mPostContentData.pageCount));
					} catch (Exception e) {
						e.printStackTrace();
					}
					activity.m_lin_bottom_content.setVisibility(View.VISIBLE);
					if (activity.isCollected == 1) {
						activity.m_rl_collectionImg
								.setImageResource(R.drawable.coolyou_post_collected);
					} else {
						activity.m_rl_collectionImg
								.setImageResource(R.drawable.coolyou_post_collection);
					}
					if (activity.isRecommend == 1) {
						activity.m_iv_excellent_num
								.setImageResource(R.drawable.coolyou_post_recomment);
					} else {
						activity.m_iv_excellent_num
								.setImageResource(R.drawable.coolyou_post_excellent);
					}
					try {
						// If a count is null, equals throws; the empty catch then leaves
						// mRecommendNum and mReplyNum at their previous values.
						if (activity.mPostContentData.recommendNum.equals("")) {
							activity.mRecommendNum = 0;
						} else {
							activity.mRecommendNum = Integer
									.parseInt(activity.mPostContentData.recommendNum);
						}
						if (activity.mPostContentData.replyNum.equals("")) {
							activity.mReplyNum = 0;
						} else {
							activity.mReplyNum = Integer
									.parseInt(activity.mPostContentData.replyNum);
						}
					} catch (Exception e) {
						
					}
					// Badges hide at 0 or below and cap at "99+": 150 replies show "99+", while 42
					// shows "42".
					if (activity.mReplyNum <= 0) {
						activity.m_tv_reply_num
								.setVisibility(View.GONE);
					} else {
						activity.m_tv_reply_num
								.setVisibility(View.VISIBLE);
						if (activity.mReplyNum > 99) {
							activity.m_tv_reply_num
							.setText("99+");
						} else {
							activity.m_tv_reply_num
							.setText(String
									.valueOf(activity.mReplyNum));
						}
					}
					if (activity.mRecommendNum <= 0) {
						activity.m_tv_excellent_num
								.setVisibility(View.GONE);
					} else {
						activity.m_tv_excellent_num
								.setVisibility(View.VISIBLE);
						if (activity.mRecommendNum > 99) {
							activity.m_tv_excellent_num
							.setText("99+");
						} else {
							activity.m_tv_excellent_num
							.setText(String
									.valueOf(activity.mRecommendNum));
						}
					}
				}
			}
		}
	}
	/**
	 * Receives 10007 with an address, -1 for a location error and 10014 with an upload error
	 * message, and runs the delayed reset of the title-tap count.
	 */
	private BlockHandler mReplyHandler = new BlockHandler(PostFinalActivity.this);
	/**
	 * Created when the activity is constructed, on the main thread, so the bridge's messages are
	 * handled on that thread.
	 */
	private Handler mHandler = new MyHandler(this);
}
