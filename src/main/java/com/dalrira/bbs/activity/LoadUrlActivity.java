/*
 * Shows one web page passed in by an Intent in a WebView and acts as that page's native bridge.
 * onCreate reads the title and url extras, applies the stored day or night theme, clears cookies,
 * configures the WebView and its clients, and loads the URL last. Links on the same host stay in
 * the view, while other hosts and the listed app schemes go to outside activities. Page scripts
 * call back through the "android" object to check or start login and to open the profile editor.
 * Share, Weibo callbacks and a DownloadManager listener complete the flow, and leaving the screen
 * kills matching background processes.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.WebAddress;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.SharedUtil;
import com.dalrira.bbs.util.SinaWbShare;
import com.dalrira.bbs.util.Util;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * LoadUrlActivity类加载服务WebView
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoadUrlActivity extends BaseActivity implements IWeiboHandler.Response, LoginActivity.LoginListener
{
    private Context mcontext;
    private Context appContext;
    private FrameLayout mParentLayout;
    private FrameLayout mImageGoback;
    private FrameLayout mImageSet;
    /**
     * Starts empty but may become null from the intent extra. It is rebuilt from the URL when
     * empty, then shown in the header and used as the share title.
     */
    private String title = "";
    private String mURL; // 加载的URL地址
    private LinearLayout mLoadingLayout;
    private TextView mytitle;
    private WebView mLoadUrlWebView;
    private PopupWindow mPopupWindow;
    private LinearLayout popView;
    private LinearLayout mTitleLayout;
    /**
     * mURL and mReplyUrl both come from the same "url" extra. mReplyUrl is the page that gets
     * loaded and the host every link is compared against; mURL feeds the title fallback and
     * sharing.
     */
    private String mReplyUrl;        //回复也的url
    /** 微博sdk */
    protected SinaWbShare wbShare;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置夜间模式
        SharedPreferences mysheared = getSharedPreferences("mytheme", 0);
        int theme = mysheared.getInt("theme", 0);
        // A stored theme of 0 picks the day style and any other value picks the night style.
        // setTheme runs before setContentView so that the layout is inflated with the chosen
        // style.
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        }else{
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_loadreply);
        //解决通知栏兼容template
        mTitleLayout=(LinearLayout)findViewById(R.id.service_title);
        appContext = getApplicationContext();
        try {
            Intent myintent = getIntent();
            title = myintent.getStringExtra("title");
            mURL = myintent.getStringExtra("url");
            mReplyUrl=myintent.getStringExtra("url");
            // A missing url extra ends the activity here, since later steps load or compare
            // against mReplyUrl.
            if(mReplyUrl==null){
            	finish();
            	return;
            }
        } catch (Exception e) {
            Log.e("loadurl","get intent error");
            finish();
        }
        // With no title extra, the title is cut from a "?urltitle=" suffix of the URL, or left
        // empty.
        if(TextUtils.isEmpty(title)){
        	title = getTitleFromUrl(mURL);
        }
        // The user-guide page hides the header bar entirely; every other title gets the
        // transparent status-bar treatment for its header.
        if(title.equals(getString(R.string.coolyou_user_guide))){
        	mTitleLayout.setVisibility(View.GONE);
        }else{
        //解决通知栏兼容template
                Util.setStatusBarTransparent(this,mTitleLayout);
        }
        mcontext = getBaseContext();
        //获得WeiboShare
        wbShare = new SinaWbShare(this);
        wbShare.setHandleWeiboResponse(getIntent(), this);
        //清空cookie
        CookieSyncManager.createInstance(appContext);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        
        mImageSet = (FrameLayout)findViewById(R.id.weidian_more_set);
        mImageGoback = (FrameLayout)findViewById(R.id.index_goback);
        mParentLayout = (FrameLayout)findViewById(R.id.loading_content);
        mImageGoback.setOnClickListener(onClickImageListener);
        mImageSet.setOnClickListener(onClickImageListener);
        // 设置webview
        mLoadUrlWebView = (WebView)findViewById(R.id.loadReplyUrl);
        mLoadUrlWebView.getSettings().setJavaScriptEnabled(true); // 设置启用javascript
        mLoadUrlWebView.getSettings().setLoadWithOverviewMode(true);
        mLoadUrlWebView.getSettings().setUseWideViewPort(true);
        mLoadUrlWebView.getSettings().setDisplayZoomControls(false);
        // Two script objects are exposed. "android" maps to this activity, so its
        // @JavascriptInterface methods are callable from the page; "CP" maps to a JsCpObject.
        mLoadUrlWebView.addJavascriptInterface(this, "android");
        mLoadUrlWebView.addJavascriptInterface(new JsCpObject(), "CP");
        mLoadUrlWebView.loadUrl("javascript:isApp()");
        mLoadUrlWebView.getSettings().setAppCacheEnabled(true); // 设置启用缓存
        //当网络可用时，加载网络资源，否则加载缓存资源
        if (CoolYouAppState.getInstance().isNetworkConnected()) {
            mLoadUrlWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            mLoadUrlWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        Util.writeCookie(appContext);
        mLoadingLayout =(LinearLayout)findViewById(R.id.loading_progress);
      
        
       
       mytitle = (TextView)findViewById(R.id.index_title);
       mytitle.setText(title);
       // The share button stays hidden by the layout unless the title matches the weidian string
       // resource.
       if(title.equals(getString(R.string.coolyou_dashen_weidian))){
    	   mImageSet.setVisibility(View.VISIBLE);
       }
       
        // 创建pop window
        LayoutInflater mLayoutInflater = getLayoutInflater();
        // The popup is inflated once here and reused by showPopupWindow and hidePopupWindow; it is
        // marked outside-touchable.
        popView = (LinearLayout)mLayoutInflater.inflate(R.layout.coolyou_popmenu, null);
        mPopupWindow = new PopupWindow(popView, 
        		LinearLayout.LayoutParams.WRAP_CONTENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        
        mPopupWindow.setOutsideTouchable(true);
        mLoadUrlWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading bar hides once progress passes 40, so 41 hides it while 40 leaves it
                // showing. onPageStarted shows it again for the next page.
                if(newProgress > 40){
                    mLoadingLayout.setVisibility(View.GONE);
                }
            }
        });
        
        mLoadUrlWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                // The loading bar appears only while a network is available. The URL's cookie is
                // logged only as present or null, so its value never reaches the log.
                if (FileTypeUtil.isNetworkAvailable(LoadUrlActivity.this)) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
                CookieManager cm = CookieManager.getInstance();
                String Cookiestr = cm.getCookie(url);
                Log.d("loadurl", "Cookiestr in url is" + (Cookiestr == null ? " null" : " present"));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 外部应用的链接交给系统处理
                boolean isOverrideFlag = true;
                // There are three cases. Links with the listed schemes are parsed into Intents and
                // handed to other apps; links whose host differs from mReplyUrl go to an outside
                // viewer; same-host links reload here after cookies are rewritten. True is
                // returned in every case, so the WebView never follows a link by itself.
                if (url.startsWith("intent://") || url.startsWith("tmall://") || url.startsWith("sinaweibo://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // The browsable category, together with the cleared component and
                        // selector, limits the parsed Intent to activities that accept browsable
                        // links rather than a component the page names.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mReplyUrl).getHost())) {
                    // 其他网站的链接交给浏览器，网页接口只留给打开的网站
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(LoadUrlActivity.this, R.string.can_not_find_browser, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Util.writeCookie(appContext);
                    isOverrideFlag = true;
                    view.loadUrl(url);
                }
                return isOverrideFlag;
            }

        });
        mLoadUrlWebView.setDownloadListener(new MyDownloadListener());
        
        // ACTION_DOWN anywhere on the page closes an open popup. Returning false lets the WebView
        // still handle the same touch for scrolling and taps.
        mLoadUrlWebView.setOnTouchListener(new View.OnTouchListener() {
            
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		switch (event.getAction()) {
        		case MotionEvent.ACTION_DOWN: {
        			if(mPopupWindow!=null&&mPopupWindow.isShowing()){
        				hidePopupWindow();
        			}
        		}
        		break;
        		}
        		return false;
        	}
        });
        // The page load comes last, so the clients, download listener and script objects are all
        // in place before the first request.
        mLoadUrlWebView.loadUrl(mReplyUrl);
       
    }



    /**
     * Exposed to page scripts as "CP"; cameFromApp hands the page an empty string.
     */
    class JsCpObject{
        @JavascriptInterface
        public String cameFromApp(){
            return "";
        }
    }
    /**
     * Reads the saved profile from the "myinfo" preferences and opens UserInfoEditActivity with
     * it. Missing keys fall back to null for uid and custonstatus, "1" for renameflag, "0" for
     * ishonor and istest, an empty head URL, and the login prompt text for username.
     */
    @JavascriptInterface
    public void startUserInfoJs(){
        String uid = null;
        String renameflag = null;
        String ishonor = null;
        String istest = null;
        String myheadurl = null;
        String username = null;
        String custonstatus = null;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "myinfo", 0);
        uid = sharedPreferences.getString("uid", uid);
        renameflag = sharedPreferences.getString("renameflag", "1");
        myheadurl = sharedPreferences.getString("myheadurl", "");
        username = sharedPreferences.getString("username", getResources().getString( R.string.coolyou_myinfo_login));
        ishonor = sharedPreferences.getString("ishonor", "0");
        istest = sharedPreferences.getString("istest", "0");
        custonstatus = sharedPreferences.getString("custonstatus", custonstatus);
        Intent intent = new Intent();
        intent.setClass(this, UserInfoEditActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("myheadurl", myheadurl);
        intent.putExtra("renameflag", renameflag);
        intent.putExtra("ishonor", ishonor);
        intent.putExtra("istest",istest);
        intent.putExtra("custonstatus", custonstatus);
        intent.putExtra("username", username);
        startActivity(intent);
    }

    @JavascriptInterface
    public String getLoginJS(){
        // Page scripts receive login state as the string "1" when Util.isLogin is true and "0"
        // otherwise.
        return Util.isLogin(this)?"1":"0";
    }

    @JavascriptInterface
    public void startLoginJs(){
        startLogin();
    }
    private void startLogin()
    {
        // This activity registers as the listener, so a successful login reaches LoginSuccess,
        // which reloads the page; LoginFailed does nothing.
        LoginActivity mLoginActivity = new LoginActivity(this, false);
        mLoginActivity.setLoginListener(this);
        mLoginActivity.Login();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event)
    {
        // Back first walks the WebView history. Only when there is no earlier page does the normal
        // key handling, and with it onBackPressed, run.
        if(keycode == KeyEvent.KEYCODE_BACK && this.mLoadUrlWebView.canGoBack())
        {
            this.mLoadUrlWebView.goBack();
            return true;
        };
        return super.onKeyDown(keycode, event);
    }

    /**
     * The back button kills matching background processes and finishes the activity. The share
     * button falls back to the app name when the title is empty, and turns any exception from
     * SharedUtil into a failure toast.
     */
    private View.OnClickListener onClickImageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            if(R.id.index_goback == id)
            {
            	killProcess();
                finish();

            } else if (R.id.weidian_more_set == id) {
                // 分享
                if(TextUtils.isEmpty(title)){
                    title = getResources().getString(R.string.coolyou_app_name);
                }
                try {
					SharedUtil.getInstance().sharedBlockConnect(LoadUrlActivity.this, wbShare
					        , mURL, title, "",null,null);
                } catch (Exception e) {
                    Toast.makeText(mcontext,
                            getString(R.string.coolyou_weibosdk_toast_share_failed),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    };

    public  void showPopupWindow() {
        // The popup is placed at the top-right of the window, offset by the two dimension
        // resources; mImageSet only supplies the window token.
        int posX = getResources().getDimensionPixelOffset(R.dimen.coolyou_subblock_popwindow_pos_x);
        int posY = getResources().getDimensionPixelOffset(R.dimen.coolyou_subblock_popwindow_pos_y);
        mPopupWindow.showAtLocation(mImageSet, Gravity.TOP | Gravity.RIGHT, posX, posY);
    }

    //隐藏弹出框
    public void hidePopupWindow() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void finish()
    {
        // Every view is removed from the decor view before finishing, which takes the WebView out
        // of the window ahead of onDestroy.
        ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (wbShare!=null) {
            wbShare=null;
        }
        // The WebView is detached from its parent, cleared of children and destroyed. The field is
        // then set to null.
        if (this.mLoadUrlWebView!= null)
        {
            this.mParentLayout.removeView(mLoadUrlWebView);
            this.mLoadUrlWebView.removeAllViews();
            this.mLoadUrlWebView.destroy();
            mLoadUrlWebView = null;

        }
        killProcess();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        killProcess();
    }

    private void killProcess() {
        // Walks the running app processes and passes each name containing the app package string
        // to killBackgroundProcesses. This runs from the back button, from onBackPressed and from
        // onDestroy.
        ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo amProcess : mRunningProcess) {
            String processNameString = amProcess.processName;
            if (processNameString.contains("com.dalrira.bbs")) {
                mActivityManager.killBackgroundProcesses(processNameString);
            }
        }
    }

    private String getTitleFromUrl(String url){
    	String title = "";
		// The URL is split on the literal "?urltitle=" and the part after it becomes the title.
		// For example, "list?urltitle=News" splits into ["list", "News"], giving the title News.
		if(!TextUtils.isEmpty(url)){
			if(url.contains("?urltitle=")){
				String []arr = url.split("[?]urltitle=");
		    	title = arr[1];
			}
		}
    	return title;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Intent delivered to the running activity is passed to the Weibo handler, so share
        // results arriving that way reach onResponse.
        if (wbShare!= null) {
            wbShare.setHandleWeiboResponse(intent,this);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Forwards activity results to the Weibo SSO handler. A null wbShare or null handler
        // surfaces as a NullPointerException, which is caught and only printed.
        try {
            SsoHandler ssoHandler = wbShare.getSsoHandler();
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Maps the SDK result code to a toast. OK shows the success string, cancel shows the
        // share-failed string, and fail shows the share-canceled string with the SDK message
        // appended. Any other code shows nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, R.string.coolyou_weibosdk_toast_share_success, Toast.LENGTH_LONG)
                        .show();
                break;

            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, R.string.coolyou_weibosdk_toast_share_failed, Toast.LENGTH_LONG)
                        .show();
                break;

            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, getResources()
                        .getString(R.string.coolyou_weibosdk_toast_share_canceled)
                        + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }
    /**
     * Handles WebView downloads by handing them to the system DownloadManager, saving into the
     * public Downloads folder. When external storage is not writable, it shows a dialog instead.
     */
    private class MyDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // The file name is guessed from the URL, the Content-Disposition header and the MIME
            // type before storage is checked.
            String filename = URLUtil.guessFileName(url, contentDisposition,
                    mimetype);

            final String state = Environment.getExternalStorageState();
            boolean mExternalStorageAvailable = false;
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // Can read and write the media
                mExternalStorageAvailable = true;
            } else {
                    mExternalStorageAvailable = false;
            }

            if (!mExternalStorageAvailable) {
                String title = "";
                String msg = "";
                

                // The shared state means the card is mounted for USB access; every other
                // non-mounted state is reported as no card.
                if (state.equals(Environment.MEDIA_SHARED)) {
                    msg = "SD card is busy";
                    title = "SD card is in use";
                } else {
                    msg = "No SD card";
                    title = "No SD card";
                }

                new AlertDialog.Builder(LoadUrlActivity.this)
                .setTitle(title)
                .setIconAttribute(
                        android.R.attr.alertDialogIcon)
                        .setMessage(msg) 
                        .setPositiveButton("OK", null) 
                        .show();
            } else {

                // The URL passes through WebAddress and back to a string before Uri.parse. A URL
                // that DownloadManager.Request rejects, such as one with a non-http scheme, ends
                // with a "Can't download" toast.
                WebAddress w = new WebAddress(url);
                String decodedUrl = w.toString();
                Uri uri = Uri.parse(decodedUrl);

                final DownloadManager.Request request;
                try {
                    request = new DownloadManager.Request(uri);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(mcontext,
                            "Can't download", Toast.LENGTH_SHORT).show();
                    return;
                }
                request.setMimeType(mimetype);
                
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                request.allowScanningByMediaScanner();
                request.setDescription(w.getHost());

                // The page's cookies and the WebView user agent are copied onto the request, so
                // the download server sees the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.addRequestHeader("Referer", null);
                // The notification shows while the download runs and stays after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                if (mimetype == null) {
                    if(TextUtils.isEmpty(decodedUrl) || (decodedUrl.length() == 0)){
                        // This shouldn't happen.
                        return;
                    }
                } else {
                    final DownloadManager manager
                    = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

                    // enqueue runs on its own thread instead of the UI thread, and any exception
                    // it throws is only printed.
                    new Thread("Browser download") {
                        @Override
                        public void run() {
                            try {
                                manager.enqueue(request);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }.start();
                }
				Toast.makeText(mcontext, getResources().getString(R.string.coolyou_start_loading),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void LoginSuccess() {
        // After login the cookies are cleared and rewritten, and the opened page is reloaded so it
        // sees the new session. A broadcast with the START_LOGIN action then carries the cookies
        // from FileTypeUtil.getCookies to any registered receiver.
        CookieManager.getInstance().removeAllCookie();
        Util.writeCookie(this);
        this.mLoadUrlWebView.loadUrl(mReplyUrl);
        Intent intent_loginjscall = new Intent("bbsqiku.intent.aciton.START_LOGIN");
        intent_loginjscall.putExtra("cookie", FileTypeUtil.getCookies());
        sendBroadcast(intent_loginjscall);
    }

    @Override
    public void LoginFailed() {

    }
}
