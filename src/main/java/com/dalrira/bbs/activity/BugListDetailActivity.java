/*
 * Shows a forum thread in a JavaScript-enabled WebView and lets the user reply to it from a native
 * bottom bar with text, faces, up to three pictures and an optional location. Page script calls
 * the @JavascriptInterface methods, which the WebView runs off the main thread, so the ones that
 * change views post to mHandler or use runOnUiThread. A reply goes from the send button through
 * replyPost, which builds the parameters, uploads any pictures on the executor and appends their
 * markers and the location, to sendReplyData, which posts the form through the shared Volley
 * queue. parseReplyDataJson or requestErrorInfo then restores the bar and echoes the new post into
 * the page with a JavaScript call. mStrReplyType and mFloorInfo are set by page callbacks and read
 * later, when the request and the echo are built.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewAdapter;
import com.dalrira.bbs.entity.EncounterInfo;
import com.dalrira.bbs.entity.PostContentImageInfo;
import com.dalrira.bbs.entity.PostContentInfoResponse;
import com.dalrira.bbs.entity.PostFloorInfo;
import com.dalrira.bbs.entity.PostReplyInfo;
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
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("SetJavaScriptEnabled")
public class BugListDetailActivity extends SwipeBackActivity implements LoginActivity.LoginListener, IWeiboHandler.Response, View.OnClickListener{

    private final String TAG="BugListDetailActivity";
    /**
     * Uri of a single captured or chosen picture; onActivityResult adds it to mUriList on
     * RESULT_OK and deletes its file on RESULT_CANCELED.
     */
    protected Uri mOutPutFileUri;
    //已添加照片图片列表
    private ArrayList<Uri> mUriList = new ArrayList<Uri>();
    /**
     * Created on the first non-empty updataGridView call and reused afterwards, being handed the
     * same mUriList each time.
     */
    private ImageGridViewAdapter mGridViewAdpter;

    //webview上部标题栏和各种按钮响应的布局类
    private TitleBar m_title_bar; //标题栏
    /**
     * Hosts the thread page; it is destroyed and set to null in onDestroy.
     */
    private CommonWebView m_webview;

    //webview下部的回复绿色那一栏
    private LinearLayout m_lin_reply_post; //回复选项按钮
    private EditText m_et_reply_post;   //回复输入框
    private ImageView m_iv_add;     //添加按钮
    private ImageView m_iv_add_face;    //添加表情按钮
    /**
     * m_pb_replying and m_iv_reply_post swap visibility: the spinner shows while a reply is in
     * flight and the send icon shows otherwise, and every end path of a reply restores the icon.
     */
    private ProgressBar m_pb_replying; //正在回复
    private ImageView m_iv_reply_post;   //回复按钮

    //webview下部的回复添加选择布局类
    private LinearLayout m_lin_reply_add_content;   //回复添加图片等内容区域总布局
    private LinearLayout m_lin_add_photo;       //添加图片按钮
    /**
     * Preview area for chosen pictures; updataGridView shows it while mUriList has pictures and
     * cancelSelectImage hides it.
     */
    private RelativeLayout m_rl_select_photo;
    private GridView m_gv_select_add_image;
    /**
     * Add-more button beside the preview grid; it is hidden once three pictures are chosen.
     */
    private ImageView m_iv_select_add_image;
    private LinearLayout m_lin_tuya;        //添加涂鸦按钮
    private LinearLayout m_lin_at;          //添加@按钮

    //webview下部的回复添加选择底部表情布局
    private LinearLayout m_lin_add_face_content; //添加表情区域
    private ViewPager m_viewpager_face;       //表情pager
    private LinearLayout m_lin_face_point;               //表情pager角标

    //webview下部的回复添加选择底部地址布局
    private RelativeLayout m_rl_reply_add_location_content; //回复添加地址区域
    private LinearLayout m_lin_add_location;                    //添加地址
    private TextView m_tv_location;
    private ImageView m_iv_location;
    private ProgressBar m_progress_location;


    /**
     * Whole reply area; the error and reset paths make it visible again.
     */
    private LinearLayout m_lin_reply_content;   //回复区域总布局
    private LinearLayout m_lin_reply_jump;      //跳页的布局
    private RelativeLayout m_rl_jump_num;       //跳页号选择
    /**
     * Weibo share results are passed here by the Weibo handler; the body is empty, so any share
     * outcome is ignored.
     */
    @Override
    public void onResponse(BaseResponse arg0) {
    }

    //收藏，举报，跳页按钮
    private RelativeLayout m_rl_collectButton;
    private RelativeLayout m_rl_reportButton;
    private RelativeLayout m_rl_jumpPageButton;


    /**
     * Both login callbacks are empty, so after startLogin returns the user has to tap the reply or
     * comment action again.
     */
    @Override
    @SuppressLint("NewApi")
    public void LoginSuccess() {

    }

    @Override
    public void LoginFailed() {
    }


    /**
     * Picture ids joined by replyPost after every upload succeeds; sent as the imgnum form field.
     */
    protected String mStrReplyImageId;   //发帖回复选择图片id
    protected SinaWbShare wbShare;

    private ImageView m_rl_collectionImg;
    /**
     * Read from the intent in initWebView; mStrTid is read there from the same extra and is the
     * one the request URLs use.
     */
    private String tid;
    /**
     * Floor id put in the page URL; forced to an empty string when the extra is missing or empty.
     */
    private String pid;
    /**
     * Read from the "mytheme" preferences; any non-zero value selects the night styles and is
     * passed to the page as the theme parameter.
     */
    private int theme ;
    private Context appContext;
    private SharedPreferences sp;
    /**
     * Shared app-wide Volley queue; both the reply post and the encounter request are added to it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Holds only the most recent request; each reply or encounter call replaces it.
     */
    private StringRequest mStringRequest;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before setContentView, as is setTheme below, so the theme styles apply to the
        // inflated layout.
        Util.setStatusBarTransparent(this, null);
        this.appContext=this.getApplicationContext();
        sp = getSharedPreferences("mytheme", 0);
        mSharedPreferences = getSharedPreferences("myinfo", 0);
        theme = sp.getInt("theme", 0);
        if(theme != 0){
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }

        setContentView(R.layout.activity_subblockbug_detail);

        wbShare = new SinaWbShare(BugListDetailActivity.this);
        mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
        // Only on re-creation is the intent handed to the Weibo helper, so a share result
        // delivered in that intent reaches onResponse.
        if (savedInstanceState != null) {
            wbShare.setHandleWeiboResponse(getIntent(), this);
        }
        //开启线程初始化定位类
        new Thread(new Runnable() {
            @Override
            public void run() {
                mLocationClient = new AMapLocationClient(getApplicationContext());
                mLocationClient.setLocationListener(locationListener);
            }
        }).start();
        init();

    }

    /**
     * Order matters: views are looked up first because every later step uses them, and the face
     * layout comes last because it binds to the reply EditText.
     */
    private void init(){
        initView();
        setViewInitState();
        initWebView();
        initTitleBar();
        setViewListener();
        initFaceLayout();
    }

    private void initTitleBar() {
        m_title_bar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

            @Override
            public void rightTitleBarIconOnClick() {
            }

            @Override
            public void leftTitleBarIconOnClick() {
                // The keyboard is hidden before finishing, so it does not stay on screen over the
                // previous activity.
                hideInputSoft();
                killProcess();  //杀掉本应用的后台进程
                finish();
            }

            @Override
            public void titleTextAreaOnClick() {
                // Counts taps on the title: a second tap wraps the counter back to 0, and every
                // tap schedules a reset to 0 one second later on mReplyHandler.
                click++;
                if(click >= 2){
                    click = 0 ;
                }
                mReplyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        click = 0;
                    }
                }, 1000);
            }

        });
    }

    private void initView(){
        m_title_bar = (TitleBar) findViewById(R.id.title_bar);

        m_rl_reply_add_location_content = (RelativeLayout) findViewById(R.id.rl_reply_add_location_content);

        m_lin_reply_content = (LinearLayout) findViewById(R.id.lin_reply_content);
        m_lin_reply_post = (LinearLayout) findViewById(R.id.lin_reply_post);

        //回复添加图片等的布局
        m_lin_reply_add_content = (LinearLayout) findViewById(R.id.lin_reply_add_content);
        m_lin_add_face_content = (LinearLayout) findViewById(R.id.lin_add_face_content);
        m_et_reply_post = (EditText) findViewById(R.id.et_reply_post);
        m_iv_add = (ImageView) findViewById(R.id.iv_add);
        m_iv_add_face = (ImageView) findViewById(R.id.iv_add_face);
        m_lin_add_location = (LinearLayout) findViewById(R.id.lin_add_location);
        m_tv_location = (TextView) findViewById(R.id.tv_location);
        m_progress_location=(ProgressBar) findViewById(R.id.progress_location);
        m_iv_location=(ImageView) findViewById(R.id.iv_location);

        m_lin_reply_jump = (LinearLayout) findViewById(R.id.lin_reply_jump);
        m_rl_jump_num = (RelativeLayout) findViewById(R.id.rl_jump_num);
        m_lin_add_photo = (LinearLayout) findViewById(R.id.lin_add_photo);
        m_gv_select_add_image =(GridView) this.findViewById(R.id.gv_select_add_image);
        m_iv_select_add_image = (ImageView) this.findViewById(R.id.iv_select_add_image);
        m_rl_select_photo = (RelativeLayout) this.findViewById(R.id.rl_select_photo);
        m_lin_tuya = (LinearLayout) findViewById(R.id.lin_tuya);
        m_lin_at = (LinearLayout) findViewById(R.id.lin_at);
        m_iv_reply_post = (ImageView) findViewById(R.id.iv_reply_post);
        m_pb_replying = (ProgressBar) findViewById(R.id.pb_replying);

    }

    private void setViewListener(){
        // Each of these views goes to the single onClick switch, which dispatches on the view id.
        m_et_reply_post.setOnClickListener(this);
        m_iv_add.setOnClickListener(this);
        m_iv_add_face.setOnClickListener(this);
        m_lin_add_location.setOnClickListener(this);
        m_rl_jump_num.setOnClickListener(this);
        m_lin_add_photo.setOnClickListener(this);
        m_iv_select_add_image.setOnClickListener(this);
        m_lin_tuya.setOnClickListener(this);
        m_lin_at.setOnClickListener(this);
        m_iv_reply_post.setOnClickListener(this);
    }

    private void initWebView(){
        // m_webview和js交互的接口名为android
        mStrTid = getIntent().getStringExtra("tid");
        m_webview = (CommonWebView) findViewById(R.id.webview);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.getSettings().setLoadWithOverviewMode(true);
        m_webview.getSettings().setUseWideViewPort(true);
        // Exposes this activity's @JavascriptInterface methods to page script as the global object
        // "android".
        m_webview.addJavascriptInterface(this, "android");
        m_webview.getSettings().setAppCacheEnabled(true);
        // Online the page loads normally; offline the WebView serves a cached copy when it has one
        // and falls back to the network only if it does not.
        if (CoolYouAppState.getInstance().isNetworkConnected()) {
            m_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            m_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Called before this first load, and again before each in-app navigation in
        // shouldOverrideUrlLoading.
        Util.writeCookie(appContext);
        try{
            tid = this.getIntent().getStringExtra("tid");
            pid = this.getIntent().getStringExtra("pid");
        }
        catch(Exception e){
            tid = "";
            pid = "";
            e.printStackTrace();
            Log.e(TAG,"",e);
        }
        // Normalised so the URL reads "pid=" and not "pid=null" when the caller sent no floor id.
        if(TextUtils.isEmpty(pid)){
            pid ="";
        }
        String authorUID = this.getIntent().getStringExtra("authorid");//帖子发表者ID
        String uID = getSharedPreferences("myinfo", 0).getString("uid", "");//我的ID

        // Display option from the "myinfo" preferences, defaulting to "0", passed through to the
        // page as is.
        String bitmapType = getSharedPreferences("myinfo", 0).getString("bitmapType", "0");
        // The query carries tid, pid, theme and bitmapType; with tid 123, no pid, day theme and
        // default bitmapType it ends "tid=123&pid=&theme=0&bitmapType=0".
        String url = "https://bbs.forum.example/forum.php?mod=viewthread&extra=page%3D1&mobile=2&from=qkapp&tid="+mStrTid+"&pid="
                +pid+"&theme="+theme+"&bitmapType="+bitmapType;
        Log.d(TAG, "url=" + url);
        if(theme != 0){
            m_webview.setBackgroundColor(getResources().getColor(R.color.coolyou_listitem_night));
        }
        m_webview.loadUrl(url);
        // Back goes back in the page history while there is one; returning false otherwise lets
        // the activity's onBackPressed run.
        m_webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                //用webview内的后退键，当网页栈非首页才可以回退，否则退出本act
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && m_webview.canGoBack()) {
                    m_webview.goBack();
                    flag = true;
                }
                return flag;
            }
        });
        m_webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        m_webview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            public void onPageFinished(WebView view, String url) {
                // Closes a waiting dialog left open elsewhere in the app once the page has loaded.
                if(Util.waitingDialog != null){
                    Util.dismissDialog();
                }
                super.onPageFinished(view, url);
            }

            // Links off the forum's http or https host open in an outside browser; forum links
            // load in this view after the cookies are written again. Both paths return true, so
            // the WebView never loads a link by itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Uri link = Uri.parse(url);
                if (!isForumPage(link)) {
                    startBroswer(link);
                    return true;
                }
                Util.writeCookie(appContext);
                view.loadUrl(url);
                return true;
            }
        });
    }

    //定位客户端
    public AMapLocationClient mLocationClient = null;
    //检测处理用户快速点击的变量
    private int click = 0;
    /**
     * Five worker threads shared by the location start and the picture upload, so neither runs on
     * the main thread.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
    /**
     * Receives 10007 with a found address, -1 when locating fails and 10014 with the detail of a
     * failed upload; it also runs the title tap reset.
     */
    private BlockHandler mReplyHandler = new BlockHandler(this);
    private String mStrReplyContent = "";
    private String mStrLocation="";
    private String mStrTid="";
    /**
     * "2" means a reply to the thread and "1" a comment on one floor; getPostReplyParam maps it to
     * the server's replytype and resetReplyLayout picks the page echo from it.
     */
    private String mStrReplyType="2";
    /**
     * Floor being commented on; filled from page JSON by getReplyDataParamsJs and showCommentEdit
     * and read for the hint and the replied ids.
     */
    private PostFloorInfo mFloorInfo = new PostFloorInfo();
    /**
     * Thread data read for the replied author id, the report bundle and the share text.
     */
    private PostContentInfoResponse mPostContentData =  new PostContentInfoResponse();

    /**
     * What codes for mHandler; code 1 is sent by showCommentEdit.
     */
    private final int JS_HIDE_SOFT_INPUT = 3;//隐藏软键盘
    private final int JS_GET_REPLYDATAPARAMS = 2;//输入评论时，获取回贴数据

    //帖子页面URL前缀
    private String mStrPostUrl="http://bbs.forum.example/forum.php?mod=viewthread&extra=page%3D1&mobile=2&tid=";

    private static final String REPLYURL = "https://bbs.forum.example/apkapi/replythread.php";
    private int mImageCount;

    private PostReplyInfo mPostReplyInfo;
    private Gson mGson = new Gson();

    /**
     * Picture upload endpoint built from the configured service address.
     */
    private static final String SEND_POST_IMAGEURL = Util.getServiceAddress()+"apkapi/up_misc.php?mod=swfupload&action=swfupload&operation=upload";
    /**
     * Result code with which the picture browser returns a list of chosen pictures.
     */
    private static final int RESULT_ADD_IMAGE_RESULT = 100;
    /**
     * Creates the folder and any missing parent folders, and does nothing when it already exists.
     */
    private void createFile(String strFolder){
        File destDir = new File(strFolder);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * On success the address goes to mReplyHandler as 10007; on any non-zero error code it sends
     * -1 and logs the code and text; a null result is ignored.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    String strTmp = amapLocation.getAddress();
                    Message msg = new Message();
                    msg.what = 10007;
                    msg.obj = strTmp;
                    mReplyHandler.sendMessage(msg);
                    //定位失败
                } else {
                    mReplyHandler.sendEmptyMessage(-1);
                    //定位失败,获取定位信息报错信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }

    };

    /**
     * Starting layout: only the reply bar shows, with the add, face, location and page-jump panels
     * hidden.
     */
    private void setViewInitState(){
        m_rl_reply_add_location_content.setVisibility(View.GONE);
        m_lin_reply_post.setVisibility(View.VISIBLE);
        m_lin_reply_add_content.setVisibility(View.GONE);
        m_lin_add_face_content.setVisibility(View.GONE);
        m_title_bar.setTitleRightIconVisitable(View.INVISIBLE);
        m_lin_reply_jump.setVisibility(View.GONE);
    }

    /**
     * Created on the main thread, so the work posted by the JavaScript bridge methods runs where
     * views may be changed.
     */
    final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Sent by showCommentEdit after mFloorInfo is set: a logged-in user gets focus, the
            // keyboard and a hint naming the floor's author; anyone else is sent to login.
            if(msg.what == 1){
                if (Util.isLogin(appContext)) {
                    m_et_reply_post.requestFocus();
                    m_et_reply_post.setFocusable(true);
                    m_et_reply_post.setFocusableInTouchMode(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(m_et_reply_post, 0);
                    m_et_reply_post.setHint(getResources().getString(R.string.coolyou_kupai_replay)+":"+mFloorInfo.replyTo);
                } else {
                    startLogin();
                }
            }else if (msg.what == JS_GET_REPLYDATAPARAMS){
                if (Util.isLogin(appContext)) {
                    m_lin_add_face_content.setVisibility(View.GONE);
                    m_lin_reply_post.setVisibility(View.VISIBLE);
                    m_et_reply_post.setVisibility(View.GONE);
                    m_lin_reply_content.setVisibility(View.VISIBLE);
                    m_lin_reply_jump.setVisibility(View.GONE);
                    showInputSoft(m_et_reply_post);
                    String floorInfoJson = (String) msg.obj;
                    mFloorInfo = mGson.fromJson(floorInfoJson, new TypeToken<PostFloorInfo>() {}.getType());
                    mStrReplyType="1";
                    m_et_reply_post.setHint(getResources().getString(R.string.coolyou_kupai_replay)+":"+mFloorInfo.replyTo);
                    // The face pager is rebuilt against the EditText, so faces picked after this
                    // are inserted into this comment.
                    mFacePagerAdapter = ExpressionUtil.createDashenExpressionDialog(BugListDetailActivity.this,m_viewpager_face,m_et_reply_post,"FACE_DASHEN");
                } else {
                    startLogin();
                }
            }else if (msg.what == JS_HIDE_SOFT_INPUT){
                m_lin_add_face_content.setVisibility(View.GONE);
                m_lin_reply_add_content.setVisibility(View.GONE);
                mStrReplyType = "2";
                m_et_reply_post.setHint(getString(R.string.coolyou_reply_back));
                m_rl_reply_add_location_content.setVisibility(View.GONE);
                hideInputSoft();
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击了添加按钮
            case R.id.iv_add:
                // 将输入法软键盘隐藏
                hideInputSoft();
                setVisibleContent(m_lin_reply_add_content);
                break;

            //点击了添加表情
            case R.id.iv_add_face:
                setVisibleContent(m_lin_add_face_content);
                hideInputSoft();
                break;

            //如果是点击了文字输入，则显示软键盘，隐藏添加按钮内容区域，隐藏表情主体内容区
            case R.id.et_reply_post:
                // Passing null hides every panel, so only the keyboard is left.
                setVisibleContent(null);
                showInputSoft(m_et_reply_post);
                break;

            //点击了回复按钮
            case R.id.iv_reply_post:
                // Network is checked before login, so offline users get a toast and not the login
                // screen.
                if (CoolYouAppState.getInstance().isNetworkConnected()) {
                    if (Util.isLogin(appContext)) {
                        replyPost();
                    }else{
                        startLogin();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.coolyou_http_net_unkown_exception), Toast.LENGTH_SHORT).show();
                }
                break;

            //点击了添加图片图标和添加图片按钮
            case R.id.lin_add_photo:
            // The add icon in the picture preview does the same as the add-picture button.
            case R.id.iv_select_add_image:
                selectPhoto();
                break;

            //点击了添加位置按钮
            case R.id.lin_add_location:
                locationCLick();
                break;

            //点击了涂鸦按钮
            case R.id.lin_tuya:
                startTuYa();
                break;

            //点击了艾特按钮
            case R.id.lin_at:
                startAt();
                break;

        }

    }

    /**
     * At most three pictures: the browser is told how many are already chosen and the maximum, and
     * its result comes back with code 100, handled in onActivityResult.
     */
    private void selectPhoto() {
        MobclickAgent.onEvent(this,"postAddPic");
        // 添加图片
        if (mUriList.size() < 3) {
            Intent mIntPhoto = new Intent();
            mIntPhoto.putExtra("addphoto",mUriList.size());
            mIntPhoto.putExtra("maxCount", 3);
            mIntPhoto.putExtra("fromsend", true);
            mIntPhoto.setClass(BugListDetailActivity.this, ImageBrowserActivity.class);
            myStartActivityForResult(mIntPhoto, 2);
        } else {
            FileTypeUtil.showMsgDialog(BugListDetailActivity.this,R.string.coolyou_upload_image_too_more);
        }
    }

    /**
     * Doodling counts toward the same three-picture limit; it starts with request code 4.
     */
    private void startTuYa() {
        MobclickAgent.onEvent(this,"postAddTuya");
        if (mUriList.size() < 3) {
            Intent tuyaIntent = new Intent();
            tuyaIntent.setClass(BugListDetailActivity.this, TuyaActivity.class);
            myStartActivityForResult(tuyaIntent, 4);

        } else {
            FileTypeUtil.showMsgDialog(BugListDetailActivity.this,R.string.coolyou_upload_image_too_more);
        }
    }

    /**
     * Needs a network connection; the chosen friend's name comes back with result code 20 and is
     * inserted at the cursor.
     */
    private void startAt() {
        MobclickAgent.onEvent(this,"postAdd@");
        if (CoolYouAppState.getInstance().isNetworkConnected()) {
            Intent atFriendIntent = new Intent();
            atFriendIntent.setClass(BugListDetailActivity.this, AtFriendActivity.class);
            myStartActivityForResult(atFriendIntent, 6);
        } else {
            FileTypeUtil.showMsgDialog(BugListDetailActivity.this, R.string.coolyou_network_connect_fail);
        }
    }

    /**
     *	举报
     * */
    private void postReportClick() {
        if(Util.isLogin(appContext)){//判断是否登录
            Intent intent = new Intent(BugListDetailActivity.this, PostReportActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("tid", mStrTid);
            bundle.putString("fid", mPostContentData.fid);
            bundle.putString("url", mStrPostUrl);
            bundle.putString("pid", mPostContentData.pid);
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            startLogin();
        }
    }

    /*
    * 启动activity并等待结果，忽略启动失败
    * */
    private void myStartActivityForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result first goes to the QQ and Weibo SDKs so their login flows finish; a
     * NullPointerException there is caught so the picture handling below still runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            mTencent.onActivityResult(requestCode, resultCode, data);
            SsoHandler ssoHandler = wbShare.getSsoHandler();
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Cases are chosen by result code, not request code, so any launched screen that returns
        // 20 or 100 reaches those branches.
        switch (resultCode) {
            case RESULT_OK:// “添加图片”成功
                Log.d(TAG,  "RESULT_OK");
                // RESULT_OK with no pending picture, as when another screen returns OK, does
                // nothing.
                if (mOutPutFileUri == null) {
                    break;
                }
                // The cap of three is checked again here, so an extra picture gives a dialog and
                // is not added.
                if (mUriList.size() < 3) {
                    mUriList.add(mOutPutFileUri);
                    updataGridView();
                } else {
                    FileTypeUtil.showMsgDialog(BugListDetailActivity.this,R.string.coolyou_upload_image_too_more);
                }
                break;
            // "添加图片"图片失败
            case RESULT_CANCELED:
                // A cancelled capture leaves no file behind and clears the pending Uri, so a later
                // RESULT_OK cannot add it.
                if (mOutPutFileUri != null) {
                    File file = new File(mOutPutFileUri.getPath());
                    if(file != null && file.exists()){
                        file.delete();
                    }
                    mOutPutFileUri = null;
                }
                break;
            case RESULT_ADD_IMAGE_RESULT://添加多张图片返回
                Log.d(TAG, "RESULT_ADD_IMAGE_RESULT");
                // The browser's whole selection is appended to the list already chosen, and the
                // preview is refreshed.
                ArrayList<Uri> mTmpUriList =  data.getParcelableArrayListExtra("ImageBrowser.selectImage");
                if (!mTmpUriList.isEmpty()) {
                    Log.d(TAG, "mTmpUriList:"+mTmpUriList);
                    mUriList.addAll(mTmpUriList);
                    updataGridView();
                }
                break;
            case 20:
                if(data!= null){
                    String name = data.getStringExtra("name");
                    // Inserted at the cursor, so with "ab|cd" and name "@x" the text becomes
                    // "ab@xcd".
                    int localtion = m_et_reply_post.getSelectionStart();
                    m_et_reply_post.getText().insert(localtion, name);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sizes the grid to the picture count, shows or hides the preview, and builds the adapter once
     * and then refreshes it in place.
     */
    private void updataGridView() {
        mImageCount = mUriList.size();
        // 根据图片张数不同设置宽高
        FileTypeUtil.setHorizontalgvLength(BugListDetailActivity.this, m_gv_select_add_image, mImageCount);
        Log.d(TAG, "Add images count is :" + mImageCount);
        if (mImageCount > 0) {
            m_rl_select_photo.setVisibility(View.VISIBLE);
            m_gv_select_add_image.setVisibility(View.VISIBLE);
            // At exactly three the add icon is hidden, so the preview offers no way to go past the
            // limit.
            if(mImageCount ==3){
                m_iv_select_add_image.setVisibility(View.GONE);
            }else{
                m_iv_select_add_image.setVisibility(View.VISIBLE);
            }

            if (mGridViewAdpter == null) {
                mGridViewAdpter = new ImageGridViewAdapter(BugListDetailActivity.this, m_gv_select_add_image, mUriList, m_iv_select_add_image);
                m_gv_select_add_image.setAdapter(mGridViewAdpter);
            } else {
                mGridViewAdpter.setImagesList(mUriList);
                mGridViewAdpter.notifyDataSetChanged();
            }
        }else{
            cancelSelectImage();
        }

    }

    /**
     * Hides the preview views only; mUriList itself is not changed here.
     */
    public void cancelSelectImage(){
        m_gv_select_add_image.setVisibility(View.GONE);
        m_iv_select_add_image.setVisibility(View.GONE);
        m_rl_select_photo.setVisibility(View.GONE);
    }
    /**
     *	分享到SNS空间
     * */
    private void shareClick() {
        MobclickAgent.onEvent(this,"postShareLayout");
        try{
            SharedUtil.getInstance().sharedBlockConnect(BugListDetailActivity.this,wbShare,
                    mStrPostUrl+mStrTid, mPostContentData.postSubject,mPostContentData.imageurl, null, null);
        }catch(Exception e){
            Toast.makeText(BugListDetailActivity.this, getString(R.string.coolyou_weibosdk_toast_share_failed)
                    ,Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /*
     *地址
     * */
    private void locationCLick() {
        MobclickAgent.onEvent(this,"postAddLoc");
        m_lin_add_face_content.setVisibility(View.GONE);
        if (m_rl_reply_add_location_content.getVisibility() == View.GONE) {
            if (CoolYouAppState.getInstance().isNetworkConnected()) {
                m_rl_reply_add_location_content.setVisibility(View.VISIBLE);
                m_progress_location.setVisibility(View.VISIBLE);
                m_iv_location.setVisibility(View.GONE);
                // This searching text is also what replyPost checks, to send no location when no
                // address has arrived.
                m_tv_location.setText(getString(R.string.coolyou_search_current_location));
                startlocation();

            } else {
                FileTypeUtil.showMsgDialog(BugListDetailActivity.this, R.string.coolyou_network_connect_fail);
            }
        } else {
            m_rl_reply_add_location_content.setVisibility(View.GONE);
            cancelGetLoaction();
        }
    }

    /**
     * Runs on the executor and asks for one battery-saving fix; the result arrives in
     * locationListener.
     */
    public void startlocation() {

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                    //获取一次定位结果：
                    //该方法默认为false
                    mLocationOption.setOnceLocation(true);
                    //设置定位间隔,单位毫秒,默认为2000ms
                    mLocationOption.setInterval(5000);
                    mLocationClient.setLocationOption(mLocationOption);
                    // 启动定位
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
     * 停止定位并移除未处理的定位结果消息
     */
    private void cancelGetLoaction() {
        if(mLocationClient != null){
            mLocationClient.stopLocation();
        }

        // A queued 10007 is removed, so an address found just before closing cannot refill the
        // hidden panel.
        if ((mReplyHandler != null) && (mReplyHandler.hasMessages(10007))) {
            mReplyHandler.removeMessages(10007);
        }
    }

    /**
     * Puts the found address in the panel and replaces the spinner with the location icon;
     * replyPost later reads this text.
     */
    public void showLocation(String location) {
        m_tv_location.setText(location);
        m_progress_location.setVisibility(View.INVISIBLE);
        m_iv_location.setVisibility(View.VISIBLE);
    }

    private FacePagerAdapter mFacePagerAdapter;
    /**
     * Hooks the page dots to the face pager, registers the pager with layout, and builds a face
     * adapter that types into the reply box.
     */
    private void initFaceLayout(){
        m_lin_add_face_content = (LinearLayout) findViewById(R.id.lin_add_face_content);
        m_viewpager_face = (ViewPager)findViewById(R.id.viewpager);
        m_lin_face_point = (LinearLayout)findViewById(R.id.face_view_dot_linear);
        m_viewpager_face.setOnPageChangeListener(new FacePagerChangeListener(m_lin_face_point));

        List<ViewPager> mViewPagers = new ArrayList<ViewPager>();
        mViewPagers.add(m_viewpager_face);
        layout.setViewPager(mViewPagers);
        mFacePagerAdapter = ExpressionUtil.createDashenExpressionDialog(BugListDetailActivity.this,m_viewpager_face,m_et_reply_post,"FACE_DASHEN");
    }
    /*
     * 隐藏回复区域的各内容面板，仅显示传入的view（可为null）
     */
    private void setVisibleContent(View view) {
        m_lin_reply_add_content.setVisibility(View.GONE);
        m_lin_add_face_content.setVisibility(View.GONE);
        m_lin_reply_jump.setVisibility(View.GONE);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

    }

    private void showInputSoft(EditText replayEditText) {
        // The page is told the keyboard is opening before focus moves, through its
        // updateSoftInputInterface function.
        m_webview.loadUrl("javascript:updateSoftInputInterface('"+ 1 +"')");
        replayEditText.setVisibility(View.VISIBLE);
        replayEditText.requestFocus();
        replayEditText.setFocusable(true);
        replayEditText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(replayEditText, 0);
    }
    private void hideInputSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // When nothing has focus, a fresh unattached View supplies the window token, so the call
        // still has a View to use.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * 启动登录
     */
    private void startLogin() {

        // Login runs through a LoginActivity helper object with this activity as the listener, so
        // its result comes back to LoginSuccess or LoginFailed.
        LoginActivity mLoginActivity = new LoginActivity(this,false);
        mLoginActivity.setLoginListener(this);
        mLoginActivity.Login();
    }
    //回复帖子直接在本activity内实现
    private void replyPost(){
        hideInputSoft();
        Log.d("Request-ReplyPost", "reply post onclick begin!");
        // Built first because it also copies the box text into mStrReplyContent, which the length
        // check below reads.
        final PostReplyParamStruct params = getPostReplyParam();
        try {
            //不能少于9个字节
            if(mStrReplyContent.getBytes("UTF-8").length < 9){
                m_iv_reply_post.setVisibility(View.VISIBLE);
                m_pb_replying.setVisibility(View.GONE);
                Toast.makeText(BugListDetailActivity.this, getString(R.string.post_reply_byte_length_error),Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // From here the reply is in flight: the send icon stays hidden until a result or error
        // path shows it again.
        m_iv_reply_post.setVisibility(View.GONE);
        m_pb_replying.setVisibility(View.VISIBLE);
        setVisibleContent(null);

        mStrLocation = m_tv_location.getText().toString();
        // Only a location shown in its panel goes with the reply; once the panel is hidden, by the
        // user or after an earlier reply, none is added.
        if(mStrLocation.equals(getString(R.string.coolyou_search_current_location))
                || m_rl_reply_add_location_content.getVisibility() != View.VISIBLE){
            mStrLocation = "";
        }

        // With pictures, the upload and the post run on the executor; without them the form is
        // sent at once.
        if(mUriList.size()>0){
            // 上传图片作为回复内容
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {

                    String cookie = FileTypeUtil.getCookies();
                    int uploadCount = mUriList.size();

                    //线程信号变量，全部成功就让其为0
                    CountDownLatch threadSignal = new CountDownLatch(uploadCount);
                    //创建Http图片上传句柄
                    HttpFileTransport fileTransport = new HttpFileTransport.Builder(BugListDetailActivity.this).filePathList(mUriList)
                            .cooike(cookie)
                            .type("post")
                            .countDownLatch(threadSignal)
                            .interfaceImgUrl(SEND_POST_IMAGEURL)
                            .build();
                    //上传图片
                    fileTransport.uploadFile();
                    //获取Http句柄返回的结果
                    ConcurrentHashMap<String,HttpFileResponse> httpFileResponses = fileTransport.getHttpFileResponseHashMap();
                    // Keys are sorted so the markers are appended in a fixed key order, not in the
                    // map's iteration order.
                    Object keyArr[] = httpFileResponses.keySet().toArray();
                    Arrays.sort(keyArr);
                    //匹配返回的结果，获得成功数量
                    int successNum = 0;
                    // Starts with a newline so the markers begin on their own line: text "abc"
                    // with two pictures becomes "abc\n" followed by both markers.
                    String mAttachIDArray = "\n";
                    String mIDArray = "";
                    for (Object key : keyArr) {
                        HttpFileResponse response = httpFileResponses.get(key);
                        if (response.retCode == HttpFileTransport.HTTP_SUCCESS) {
                            successNum++;
                            mAttachIDArray += HttpFileTransport.dealWithPictureAttachID(response
                                    .picId);
                            mIDArray += HttpFileTransport.dealWithPictureID(response
                                    .picId);
                        } else {
                            Message msg = new Message();
                            msg.what = 10014;
                            msg.obj = response.msgDetail;
                            mReplyHandler.sendMessage(msg);
                            break;
                        }
                    }

                    // The reply is posted only when every picture uploaded.
                    if(successNum == mUriList.size()){
                        mStrReplyContent =  mStrReplyContent+mAttachIDArray;
                        mStrReplyImageId = mIDArray;
                        if(!"".equals(mStrLocation)){
                            // The location is appended as a signature line, a newline and indented
                            // "--" before the address.
                            mStrReplyContent=mStrReplyContent+"\n         --"+mStrLocation;
                        }
                        Log.d(TAG,"replyContent:"+mStrReplyContent+"replyImageId:"+mStrReplyImageId);
                        params.imgId = mStrReplyImageId;

                        params.replyContent = mStrReplyContent;

                        // Called from the worker thread; the request is only queued there, and
                        // Volley delivers its result on the main thread.
                        sendReplyData(params);
                    }

                }

            });
        }else{

            // Same location signature as the picture path, added to the plain text.
            if(!"".equals(mStrLocation)){
                mStrReplyContent=mStrReplyContent+"\n         --"+mStrLocation;
            }
            Log.d(TAG,"replyContent:"+mStrReplyContent+"replyImageId:"+mStrReplyImageId);
            params.replyContent = mStrReplyContent;
            sendReplyData(params);
        }
    }

    public void sendReplyData(final PostReplyParamStruct params){
        // The device version sent with the reply: on a system whose UI version contains "360" it
        // is built from build properties, and on any other system it comes from FileTypeUtil.
        String osversion = android.os.SystemProperties.get("ro.build.uiversion", "");

        if(osversion.contains("360")){
            osversion = "360 OS " + osversion.substring(6,10);

            String version = SystemProperties.get("ro.build.version.incremental", "");
            // Only incremental versions longer than 14 characters are trimmed, to the part between
            // the first "." at index 2 or later and the first at index 4 or later:
            // "V5.2.010.P1.1234567" gives "2".
            if(version.length() > 14){
                int first = version.indexOf(".",2);
                int last = version.indexOf(".",4);
                if(first > 0 && last > 0)
                    version = version.substring(first+1, last);
            }

            String type = SystemProperties.get("ro.build.ota.type","");//外测类型
            // The OTA type becomes a label: weekly gives the public test label, nightly the
            // internal test label, and anything else the stable label.
            if("weekly".equals(type)){
                type = "公测版";
            }else if("nightly".equals(type)){
                type = "内测版";
            }else{
                type = "稳定版";
            }

            // With no incremental part the label follows the OS text directly; otherwise the part
            // comes first, joined by a dot.
            if(version.isEmpty()){
                params.mobileVersion = osversion + type;
            }else{
                params.mobileVersion = osversion + "." + version + type;
            }
        }else{
            params.mobileVersion = FileTypeUtil.getPhonyVersion();
        }


        Log.d("Request-ReplyPost", "reply post request post begin!");
        // The success body goes to parseReplyDataJson and any failure to requestErrorInfo, both on
        // the main thread.
        mStringRequest = new StringRequest(Request.Method.POST, params.replyUrl,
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
                maps.put("tid", params.postTid);
                maps.put("replytype", params.relpyType);
                maps.put("message", params.replyContent);
                maps.put("formattype", params.repliedFormedType);
                maps.put("replied_user_id", params.repliedUserId);
                maps.put("replied_post_id", params.repliedPostId);
                maps.put("imgnum", params.imgId);
                maps.put("mobile_from",FileTypeUtil.getPhonyType());
                maps.put("bbs_version",FileTypeUtil.getVersionName(appContext));
                maps.put("mobile_version",params.mobileVersion);
                return maps;
            }

        };
        // 30 s timeout with one retry; with a backoff multiplier of 1 the retry's timeout grows to
        // 30 + 30 = 60 s.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        // Tagged so queued requests can be cancelled as a group by this tag.
        mStringRequest.setTag("BugListDetailActivity");
        mRequestQueue.add(mStringRequest);
    }

    /**
     * A null body only resets the bar; otherwise "1" in the error field is taken as success, and
     * any other value shows the server's info text.
     */
    private void parseReplyDataJson(String strResult) {

        try {
            if (strResult == null) {
                m_iv_reply_post.setVisibility(View.VISIBLE);
                m_pb_replying.setVisibility(View.GONE);
                resetReplyLayout();
            } else {
                mPostReplyInfo = mGson.fromJson(strResult, new TypeToken<PostReplyInfo>() {}.getType());
                // A body that does not parse, or has no error field, throws and is caught below as
                // a JSON error toast.
                if (mPostReplyInfo.error.equals("1")) {
                    //回复成功，提示积分增减情况
                    String strTmp = getString(R.string.post_reply_success);
                    ArrayList<PostReplyInfo.CreditChange> creditChanges = mPostReplyInfo.credit_change;
                    if(creditChanges != null && creditChanges.size()>0){
                        for(PostReplyInfo.CreditChange temp :creditChanges){
                            // Each credit change is appended to the success text, so one change of
                            // 2 on a credit named gold reads "<success> gold+2".
                            strTmp = strTmp + " " + temp.credit_name +"+" + temp.change_value ;
                        }
                    }
                    Toast.makeText(BugListDetailActivity.this, strTmp, Toast.LENGTH_SHORT).show();
                    // The raw response JSON is handed to the page's replyCbInterface as an object
                    // literal.
                    m_webview.loadUrl("javascript:"+"replyCbInterface"+"("+strResult+")");
                    m_iv_reply_post.setVisibility(View.VISIBLE);
                    m_pb_replying.setVisibility(View.GONE);
                    // Runs while mPostReplyInfo still holds this response, so the new post is also
                    // echoed into the page.
                    resetReplyLayout();
                    cancelSelectImage();
                    m_et_reply_post.setText("");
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
     * Restores the bar and shows the error, but keeps the typed text and the chosen pictures, so
     * the user can send again.
     */
    private void sendpostError(String errorStr){
        m_iv_reply_post.setVisibility(View.VISIBLE);
        m_pb_replying.setVisibility(View.GONE);

        m_lin_add_face_content.setVisibility(View.GONE);
        m_lin_reply_add_content.setVisibility(View.GONE);
        m_lin_reply_content.setVisibility(View.VISIBLE);
        m_rl_reply_add_location_content.setVisibility(View.GONE);
        Toast.makeText(this,errorStr,Toast.LENGTH_SHORT).show();

    }
    /**
     * Called by page script off the main thread; the floor JSON is handed to mHandler, which
     * parses it and opens the comment box.
     */
    @JavascriptInterface
    public void getReplyDataParamsJs(String floorInfoJson){
        try {
            Message msg = mHandler.obtainMessage(JS_GET_REPLYDATAPARAMS);
            msg.obj = floorInfoJson;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the profile of the given user id from the page.
     */
    @JavascriptInterface
    public void startUserInfo(String authoridStr){
        Intent intent = new Intent();
        intent.setClass(BugListDetailActivity.this, FansInfoActivity.class);
        intent.putExtra("uid",authoridStr);
        startActivity(intent);
    }

    @JavascriptInterface
    public void bugEncounter(String tid, String authorId){
        // The default "unLogin" applies when no uid is stored, so a logged-out user matches no
        // real author id.
        String myUid = getSharedPreferences("myinfo", 0).getString("uid", "unLogin");
        if(myUid.equals(authorId)){
            // Needed because bridge calls arrive off the main thread, and loadUrl and the dialog
            // must run on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_webview.loadUrl("javascript:meetResultInterface('"+"0"+"')");
                    FileTypeUtil.showMsgDialog(BugListDetailActivity.this,R.string.coolyou_collection_own);
                }
            });
        } else {
            boolean isConnected = FileTypeUtil.isNetworkAvailable(appContext);
            if(isConnected){
                String url = "https://bbs.forum.example/apkapi/buglist.php?mod=alsomeet&tid="
                        + tid + "&authorid=" + authorId;
                mStringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {     //发一个http请求
                    @Override
                    public void onResponse(String response) {
                        parseBugListJson(response);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestErrorInfo(error);
                    }
                }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        headers.put("Cookie", FileTypeUtil.getCookies());
                        return headers;
                    }

                };
                mRequestQueue.add(mStringRequest);
            } else {
                Toast.makeText(BugListDetailActivity.this, getResources().getString(R.string.coolyou_http_net_unkown_exception),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Result "1" or "0" is forwarded to the page's meetResultInterface; any other result, a null
     * body or a parse failure changes nothing.
     */
    private void parseBugListJson(String encounterInfo){
        if(encounterInfo!= null){
            try {
                EncounterInfo encounterMsg = mGson.fromJson(encounterInfo, new TypeToken<EncounterInfo>(){}.getType());
                if(encounterMsg!= null){
                    if(encounterMsg.result.equals("1")){
                        try {
                            m_webview.loadUrl("javascript:meetResultInterface('"+"1"+"')");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(encounterMsg.result.equals("0")){
                        m_webview.loadUrl("javascript:meetResultInterface('"+"0"+"')");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the chosen pictures, hides the panels, stops locating and the keyboard, and echoes
     * the last reply into the page when one is held.
     */
    private void resetReplyLayout() {
        mUriList.clear();
        m_lin_add_face_content.setVisibility(View.GONE);
        m_lin_reply_add_content.setVisibility(View.GONE);
        m_lin_reply_content.setVisibility(View.VISIBLE);
        m_rl_reply_add_location_content.setVisibility(View.GONE);
        if(mLocationClient != null){
            mLocationClient.stopLocation();
        }
        hideInputSoft();
        if (mPostReplyInfo != null) {
            CommentJsInfo commentJsInfo = new CommentJsInfo();
            commentJsInfo.hostName = mPostReplyInfo.author;
            commentJsInfo.headImg = mPostReplyInfo.avatar;
            commentJsInfo.position = mPostReplyInfo.position;
            // If the reply has several text parts the last one wins; every non-text part adds its
            // URL to the image list.
            if(mPostReplyInfo.message != null && !mPostReplyInfo.message.isEmpty()){
                for(int i=0; i<mPostReplyInfo.message.size(); i++){
                    if(mPostReplyInfo.message.get(i).type.equals("text")){
                        try {
                            // Double quotes become single quotes and the text is URL-encoded
                            // before it goes into the JSON that is passed in quotes to the page.
                            commentJsInfo.content = URLEncoder.encode(mPostReplyInfo.message.get(i).content.replaceAll("\"","'"),"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else{
                        commentJsInfo.imageUrls.add(mPostReplyInfo.message.get(i).url);
                    }
                }
            }
            // A floor comment goes to commentInterface and a thread reply to replyInterface; then
            // the type falls back to a thread reply.
            if(mStrReplyType.equals("1")){
                m_webview.loadUrl("javascript:commentInterface('" + mGson.toJson(commentJsInfo)+"')");
            }else{
                m_webview.loadUrl("javascript:replyInterface('" + mGson.toJson(commentJsInfo)+"')");
            }
            mStrReplyType = "2";
            m_et_reply_post.setHint(getString(R.string.coolyou_reply_back));
        }
    }
    /**
     * A failed request posted nothing, so the bar is reset while the picture list survives
     * resetReplyLayout, which clears it.
     */
    private void requestErrorInfo(VolleyError error) {
        m_iv_reply_post.setVisibility(View.VISIBLE);
        m_pb_replying.setVisibility(View.GONE);
        // A failed request posted nothing, so no earlier reply is shown again as new, and the
        // reply keeps its pictures, as it keeps its text, for another try.
        mPostReplyInfo = null;
        ArrayList<Uri> replyImages = new ArrayList<Uri>(mUriList);
        resetReplyLayout();
        mUriList.addAll(replyImages);
    }
    /**
     * Copies the box text into mStrReplyContent and fills params; replyPost then adds picture ids
     * and location before sending.
     */
    private PostReplyParamStruct getPostReplyParam() {
        PostReplyParamStruct params = new PostReplyParamStruct();
        mStrReplyContent = m_et_reply_post.getText().toString();
        if ((REPLYURL != null) && (mStrTid != null) && (mStrReplyContent != null)) {
            params.replyUrl = Util.addParams(REPLYURL);
            params.postTid = mStrTid;
            params.replyContent = mStrReplyContent;
            params.repliedFormedType = "2";
        }
        // The server codes are the other way round from mStrReplyType: a floor comment ("1") is
        // sent as replytype "2" with that floor's post and author ids, and a thread reply as "1".
        if(mStrReplyType.equals("1")){
            params.relpyType = "2";
            params.repliedPostId = mFloorInfo.pid;
            params.repliedUserId = mFloorInfo.authorid;
        } else {
            params.relpyType = "1";
            // The thread author is sent as the replied user only when it is known and not empty.
            if ( (mPostContentData != null) && (mPostContentData.authorid != null)
                    && (!mPostContentData.authorid.equals("")) ) {
                params.repliedUserId = mPostContentData.authorid;
            }
        }
        return params;
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling finishes the activity, the app's background processes are
        // killed.
        super.onBackPressed();
        killProcess();  //杀掉本应用的后台进程
    }

    /**
     * Parses the floor on the bridge thread with its own Gson, then asks mHandler to focus the
     * box; the reply type is set right after the message is queued.
     */
    @JavascriptInterface
    public void showCommentEdit(String floorInfoJson){
        Gson mGson = new Gson();
        mFloorInfo = mGson.fromJson(floorInfoJson, new TypeToken<PostFloorInfo>() {}.getType());
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessage(msg);
        mStrReplyType = "1";
    }

    @JavascriptInterface
    public void hideSoftInputJs(){
        try {
            Message msg = mHandler.obtainMessage(JS_HIDE_SOFT_INPUT);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startUserInfo: opens the profile for the given user id.
     */
    @JavascriptInterface
    public void startUserCenterJs(String authoridStr){
        Intent intent = new Intent();
        intent.setClass(BugListDetailActivity.this, FansInfoActivity.class);
        intent.putExtra("uid", authoridStr);
        startActivity(intent);
    }

    /**
     * Opens the image viewer at the tapped index with the original-size URLs; a bad index or bad
     * JSON throws and is caught, so nothing opens.
     */
    @JavascriptInterface
    public void startImageBrowberJs(String postConnetJson){
        if(postConnetJson!= null){
            try {
                PostContentImageInfo mPostContentImageInfo =  mGson.fromJson(postConnetJson, new TypeToken<PostContentImageInfo>() {}.getType());
                if(mPostContentImageInfo!= null && !mPostContentImageInfo.imageUrls.isEmpty()){
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("isComeFromPost", true);
                    mBundle.putInt("imageIndex", Integer.parseInt(mPostContentImageInfo.index));
                    mBundle.putSerializable("imgOringinalUrlList",(Serializable)PostUtil.getOringinalUrlList(mPostContentImageInfo.imageUrls));
                    intent.putExtras(mBundle);
                    intent.setClass(BugListDetailActivity.this, KupaiImageBroserActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a link tapped in the page: the first matching pattern wins, so the thread patterns
     * are tested before the looser "fid=" test, and anything unmatched goes to the browser.
     */
    @JavascriptInterface
    public void startActivityByUrlJs(String urlJson){
        if(urlJson == null || urlJson.equals("")){
            return;
        }
        Uri link = Uri.parse(urlJson);
        // Thread links open in PostFinalActivity when a tid can be read from them.
        if(urlJson.contains("bbs.forum.example/thread")){
            String linkTid = null;
            try {
                linkTid = PostUtil.getTid_A(urlJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(linkTid != null){
                Intent intent = new Intent(this,PostFinalActivity.class);
                intent.putExtra("tid", linkTid);
                startActivity(intent);
            }
        } else if(urlJson.contains("http://bbs.forum.example/forum.php?mod=")&& urlJson.contains("tid=")){
            String linkTid = null;
            try {
                linkTid = PostUtil.getTid_B(urlJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(linkTid != null){
                Intent intent = new Intent(this,PostFinalActivity.class);
                intent.putExtra("tid", linkTid);
                startActivity(intent);
            }
        } else if(urlJson.contains("http://bbs.forum.example/home.php?mod=space&uid=")){
            String uid = null;
            try {
                uid = PostUtil.getTid_C(urlJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(uid != null){
                Intent intent = new Intent();
                intent.setClass(BugListDetailActivity.this, FansInfoActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        } else if(urlJson.contains("http://bbs.forum.example/space-uid-")){
            String uid = null;
            try {
                uid = PostUtil.getTid_D(urlJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(uid != null){
                Intent intent = new Intent();
                intent.setClass(BugListDetailActivity.this, FansInfoActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        } else if(urlJson.contains("http://bbs.forum.example/forum-")){
            String fid = null;
            try {
                fid = getFid_A(urlJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(urlJson.contains("fid=")){
            String fid = null;
            try {
                fid = getFid_B(urlJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            startBroswer(link);
        }
    }
    /**
     * Returns the piece after the first dash: "forum-12-1.html", with no other dash in the URL,
     * gives "12".
     */
    private String getFid_A(String url){
        String fid = url.split("-")[1];
        return fid;
    }
    /**
     * Returns the value after the last "=" of the last "&" part containing "fid=":
     * "mod=forumdisplay&fid=7&page=2" gives "7"; null when none matches.
     */
    private String getFid_B(String url){
        String fid = null;
        String[] strTmp = url.split("&");
        for(int k=0;k<strTmp.length;k++){
            if(strTmp[k].contains("fid=")){
                String[] strTmp2 = strTmp[k].split("=");
                fid = strTmp2[strTmp2.length - 1];
            }
        }
        return fid;
    }
    /**
     * True only for http or https on the forum host, both compared ignoring case; a null link,
     * another scheme or another host gives false.
     */
    private boolean isForumPage(Uri link){
        if (link == null) {
            return false;
        }
        String scheme = link.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "bbs.forum.example".equalsIgnoreCase(link.getHost());
    }
    /**
     * Opens the link in a new task; when no app can handle it the user gets a toast and not a
     * crash.
     */
    private void startBroswer(Uri link){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.can_not_find_browser, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The location client and the WebView are released here; the WebView's child views are
        // removed before destroy and the field is cleared.
        super.onDestroy();
        if(wbShare != null){
            wbShare = null;
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        if (m_webview != null) {
            m_webview.removeAllViews();
            m_webview.destroy();
            m_webview = null;
        }
        killProcess();  //杀掉本应用的后台进程
    }
    /**
     * Asks the system to kill the background processes whose names contain the app's package
     * string; a process that is in the foreground is not affected by this call.
     */
    private void killProcess() {
        ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
            String processNameString = appProcess.processName;
            if(processNameString.contains("com.dalrira.bbs")){
                mActivityManager.killBackgroundProcesses(processNameString);
            }
        }
    }

    /**
     * Floor data with every field defaulting to an empty string, so absent JSON values read as ""
     * and not null.
     */
    public class FloorInfo implements Serializable{
        public String pid="";
        public String vipflag="";
        public String customstatus="";
        public String ishonor="";
        public String istest="";
        public String authorid="";
        public String author="";
        public String avatar="";
        public String avatarstatus="";
        public String isstick="";
        public String hotrecommended="";
        public String position="";		//楼层数
        public String subject="";
        public String dateline="";
        public String mobile_from="";	//评论来源
        public String bbs_version="";
    }

    /**
     * Data for the page's comment and reply echo, serialised with Gson in resetReplyLayout;
     * content holds URL-encoded text.
     */
    public class CommentJsInfo{
        public String hostName = "";
        public String headImg = "";
        public String content = "";
        public ArrayList<String> imageUrls = new ArrayList<String>();
        public String position = "";
    }
}
