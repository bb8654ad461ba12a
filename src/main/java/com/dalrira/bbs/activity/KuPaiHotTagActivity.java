/*
 * Shows one tag's page: a cover header filled from a "tagtop" JSON request and a paged post list
 * filled from a "tags" JSON request, both sent through a Volley queue with the stored cookies.
 * Loading starts in getKupaiListCache, which online sends both requests for page 1 and offline
 * reads a saved KuPaiHotTagInfo whose attached top info fills the header. Paging runs on
 * REQUEST_PAGE, mTotalPage and mIsLoading: onLoadMore raises the page, parseKuPaiHotTagJson merges
 * the result, and setProgressVisible or setErrorVisible settle the footer, step the page back
 * after a failure and allow the next request. In onDestroy, while online, the current data is
 * queued in CacheList and saved under the tag's key. MyHandler carries numbered messages from
 * background work back onto the activity.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.KupaiHotTagAdapter;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KuPaiHotTagInfo;
import com.dalrira.bbs.entity.KuPaiHotTagTopInfo;
import com.dalrira.bbs.entity.KupaiInfoList;
import com.dalrira.bbs.entity.KupaiPostInfo;
import com.dalrira.bbs.service.ScrollToTop;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.PLA_AbsListView;
import com.dalrira.bbs.views.PullToRefreshListView;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.ScaleImageView;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListViewHeader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one tag: a cover header with the tag name, its publish count and avatars of active users,
 * above a paged list of the tag's posts. When offline, the last saved copy of the tag, under the
 * "kupaihot" cache key followed by the tag id, is shown instead.
 */
public class KuPaiHotTagActivity extends BaseActivity implements PullToRefreshListView.IXListViewListener,ScrollToTop,LoginActivity.LoginListener{
    protected static final String TAG = "KuPaiHotTagActivity";
    /**
     * Filled from the "tagid" extra and appended to the top URL, the list URL and the "kupaihot"
     * cache key.
     */
    private String mTagid = "";
    private static final int REQUEST_PAGE_SIZE = 10;
    /**
     * The tag id is appended directly after "tagid=" to form the header request.
     */
    private final String mTopUrl = "https://forum.example/apkapi/coolpynew.php?act=tagtop&tagid=";
    /**
     * getHotTag appends the page, the page size and the tag id to this base.
     */
    private String mUrl = "https://forum.example/apkapi/coolpynew.php?act=tags";
    private Gson mGson = new Gson();
    /**
     * Backs the adapter; page 1 replaces this reference with the response's list, and later pages
     * append to it.
     */
    private ArrayList<KuPaiHotTagInfo.Data> mDataList = new ArrayList<KuPaiHotTagInfo.Data>();
    private KupaiHotTagAdapter mKupaiHotTagAdapter;
    private RequestQueue mRequestQueue;

    /**
     * True means no list request is pending: onRefresh and onLoadMore start a request only while
     * it is true and then set it false, and setProgressVisible and setErrorVisible set it back to
     * true.
     */
    private boolean mIsLoading = true;
    /**
     * Page count from the last list response's pagintor; it stays 0 until a response arrives,
     * which keeps onLoadMore from requesting anything.
     */
    private int mTotalPage = 0;
    /**
     * 1-based page of the last list request; onLoadMore raises it before sending, and a failed
     * later page lowers it again.
     */
    private int REQUEST_PAGE = 1;
    public CoolYouAppState appState;
    private LinearLayout errorLayoutFail;
    private Context mContext;
    /**
     * Set when a pull refresh starts and reset to 0 in onResume; onRefresh compares it to the
     * current time.
     */
    private long mRefreshTime;
    private String mCurrentTime;
    private ScaleImageView mHotTagTopImageView;
    private LinearLayout mFengmianLayout;
    private RelativeLayout refreshingDataView;
    private LinearLayout loadingDataView;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    private PullToRefreshListView mAdapterView;
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;
    private TitleBar m_titleBar = null;
    private KupaiPostInfo kupaiFrontcoverInfo = null;
    /**
     * Recomputed from KupaiHelper whenever the adapter is created, refilled or the screen resumes.
     */
    private int pictureQuality = 100;
    private KupaiAsyncHttpClient kupaiAsyncHttpClient;
    /**
     * Collects every KuPaiHotTagInfo passed to setKupaiPostList; onDestroy hands the whole list to
     * the cache save thread, so one object can appear in it more than once.
     */
    private ArrayList<Object> CacheList = new ArrayList<Object>();
    private String myUserID;  // 用户的ID
    private KuPaiHotTagInfo mKuPaiHotTagInfo = new KuPaiHotTagInfo();
    private KuPaiHotTagTopInfo mKuPaiHotTagTopInfo;
    private LinearLayout m_lin_active_user;
    private LinearLayout m_lin_send;
    private TextView m_tv_hot_tag_title,m_tv_hot_tag_count;
    /**
     * Chooses between a network dialog and the full-screen fail layout when page 1 fails in
     * setProgressVisible.
     */
    private boolean linkErrorMode;
    private MyHandler handler;

    /**
     * Counts taps on the title text; a tap posts a 1 second delayed reset to 0.
     */
    private int click = 0;
    /**
     * Picks the theme before setContentView, because a theme set after the views are inflated does
     * not restyle them: any stored "theme" other than 0 gives the night style. The header and
     * footer views are inflated before initView, which adds them to the list. onLoadingStartView
     * starts the first load, and the Volley responses arrive later on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setStatusBarTransparent(KuPaiHotTagActivity.this, null);
        SharedPreferences sp;
        int theme;
        sp = getSharedPreferences("mytheme", MODE_PRIVATE);
        theme = sp.getInt("theme", 0);
        if (theme !=0){
            this.setTheme(R.style.NightTheme_main);
        }else{
            this.setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_kupai_hot_tag_main);
        mRequestQueue = Volley.newRequestQueue(this);
        if(getIntent() != null) {
            mTagid = getIntent().getStringExtra("tagid");
        }
        appState = CoolYouAppState.getInstance();
        mContext = this;
        refreshingDataView = new XListViewHeader(this);
        loadingDataView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.coolyou_loadingdataview, null);
        mFengmianLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.coolyou_kupai_hot_tag_fengmian_layout, null);
        int m_color = getResources().getColor(R.color.coolyou_kupai_text_p_color);

        initView();
        onLoadingStartView();
        handler = new MyHandler(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    /**
     * Resetting mRefreshTime lets the next pull refresh pass its time check. The picture quality
     * is read again on each resume and pushed to the adapter, and UpdateView stops any refresh or
     * load-more indicator that was left running.
     */
    @Override
    public void onResume() {
        mRefreshTime = 0;
        if(mContext != null && mKupaiHotTagAdapter != null){
            pictureQuality = KupaiHelper.getPictureQuality(mContext);
            mKupaiHotTagAdapter.setPictureQuality(pictureQuality);
            mKupaiHotTagAdapter.notifyDataSetChanged();
            UpdateView();
        }
        super.onResume();
    }

    /**
     * Errors from this request are ignored, so on failure the header keeps whatever it already
     * showed and mIsLoading is not touched.
     */
    private void getHotTagTop(String url) {

        StringRequest mStringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseKuPaiHotTagTopJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Each request sends the stored cookies as the "cookie" header; getHeaders runs
                // when Volley sends the request, so the cookies are read then.
                headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }
        };
        mRequestQueue.add(mStringRequest);
    }

    /**
     * A null result from Gson returns without touching the header; a parse exception shows the
     * error state and then still goes on to parseKuPaiHotTagTopInfo.
     */
    private void parseKuPaiHotTagTopJson(String response) {
        try {
            mKuPaiHotTagTopInfo = mGson.fromJson(response, new TypeToken<KuPaiHotTagTopInfo>() {
            }.getType());
            if (mKuPaiHotTagTopInfo == null) {
                return;
            }
        } catch (Exception e) {
            setErrorVisible();
        }
        parseKuPaiHotTagTopInfo();

    }


    /**
     * Fills the header only when message is "success", and uses the same path for network and
     * cached data. Any exception in here, such as a missing field or a publish count that is not a
     * number, is caught and turned into the error state.
     */
    private void parseKuPaiHotTagTopInfo() {

        try {
            if(mKuPaiHotTagTopInfo.message.equals("success")){

                // Clears the avatars of an earlier load so a repeated fetch does not add a second
                // row.
                if (m_lin_active_user != null && m_lin_active_user.getChildCount()>0){
                    m_lin_active_user.removeAllViews();
                }
                m_tv_hot_tag_title.setText(mKuPaiHotTagTopInfo.data.tag.tagname);
                String hot_count;
                // A null or empty publish count shows as 0; otherwise it must parse as an int, or
                // NumberFormatException lands in the catch below.
                if (mKuPaiHotTagTopInfo.publish == null || mKuPaiHotTagTopInfo.publish.equals("")) {
                    hot_count = String.format(getResources().getString(R.string.kupai_hot_count), Integer.parseInt("0"));
                } else {
                    hot_count = String.format(getResources().getString(R.string.kupai_hot_count), Integer.parseInt(mKuPaiHotTagTopInfo.publish));
                }
                m_tv_hot_tag_count.setText(hot_count);

                // Each active user gets a 30 dp round avatar with a 1 dp light border and a 6 dp
                // left margin, placed in a row; for example three users take 3 × (30 + 6) = 108
                // dp.
                for (int i = 0; i < mKuPaiHotTagTopInfo.data.hot.size(); i++) {

                    final KuPaiHotTagTopInfo.Hot info = mKuPaiHotTagTopInfo.data.hot.get(i);
                    RoundImageView riv_active_user = new RoundImageView(this, null);

                    riv_active_user.setBorderThickness(Util.dip2px(mContext, 1));
                    riv_active_user.BorderOutsideColor(Color.parseColor("#fffffe"));
                    // The default head image shows until the remote avatar loads, and it stays if
                    // no URL is given.
                    riv_active_user.setImageResource(R.drawable.coolyou_head_default);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dip2px(mContext, 30), Util.dip2px(mContext, 30));
                    lp.leftMargin = Util.dip2px(mContext,6);
                    riv_active_user.setLayoutParams(lp);
                    riv_active_user.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Opens the fan info screen with the user's authorid passed as "uid".
                            String uid = "";
                            uid = info.authorid;

                            Intent intent = new Intent();
                            intent.setClass(mContext, FansInfoActivity.class);
                            intent.putExtra("uid", uid);
                            mContext.startActivity(intent);
                        }
                    });
                    m_lin_active_user.addView(riv_active_user);

                        // An empty avatar URL decodes the default head resource instead of
                        // starting a load.
                        if (!"".equals(mKuPaiHotTagTopInfo.data.hot.get(i).avatar)) {
                            appState.mBlockImages.SynDisplayImage(mKuPaiHotTagTopInfo.data.hot.get(i).avatar,new ImageViewAware(riv_active_user));
                        } else {
                            Bitmap mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coolyou_head_default);
                            if (mLocatbitmap != null) {
                                riv_active_user.setImageBitmap(mLocatbitmap);
                            }
                        }

                }

                // The cover image is set only after every avatar is added, so an exception in the
                // loop leaves the cover unchanged.
                appState.mBlockImages.displayImage(mKuPaiHotTagTopInfo.data.tag.topimg, new ImageViewAware(mHotTagTopImageView));
            }
        } catch (Exception e) {
            setErrorVisible();
            e.printStackTrace();
        }
    }

    private void getHotTag() {

        // For example, page 2 requests "...act=tags&page=2&pagesize=10&tagid=" followed by the id.
        String url = mUrl + "&page="+ REQUEST_PAGE + "&pagesize=" + REQUEST_PAGE_SIZE + "&tagid="+mTagid;
        // On a network error, setProgressVisible(false) shows the failure view or dialog and steps
        // a later page back by one.
        StringRequest mStringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseKuPaiHotTagJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                setProgressVisible(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }
        };
        mRequestQueue.add(mStringRequest);

    }

    /**
     * The page count is read even when message is not "success", and the adapter is then refilled
     * with mDataList as it stands. A null parse result does nothing, so the progress views stay as
     * they were. A non-numeric page count throws and leads to setErrorVisible.
     */
    private void parseKuPaiHotTagJson(String response) {
        try {
            mKuPaiHotTagInfo = mGson.fromJson(response, new TypeToken<KuPaiHotTagInfo>() {
            }.getType());
            if(mKuPaiHotTagInfo != null) {
                if(mKuPaiHotTagInfo.message.equals("success")) {
                    // Page 1 replaces the list with the response's own list object, while later
                    // pages append to it. After a later page, mKuPaiHotTagInfo holds that page's
                    // response carrying the whole list, and that object is what gets cached.
                    if(REQUEST_PAGE == 1) {
                       mDataList = mKuPaiHotTagInfo.data;
                    }else {
                        mDataList.addAll(mKuPaiHotTagInfo.data);
                        mKuPaiHotTagInfo.data = mDataList;
                    }

                }
                mTotalPage = Integer.valueOf(mKuPaiHotTagInfo.pagintor.pagecount);

                // The adapter is created once and attached to the list; later responses swap its
                // list and notify it.
                if (mKupaiHotTagAdapter == null) {
                    mKupaiHotTagAdapter = new KupaiHotTagAdapter(mContext,mDataList);
                    mAdapterView.setAdapter(mKupaiHotTagAdapter);
                }else {
                    mKupaiHotTagAdapter.setList(mDataList);
                    mKupaiHotTagAdapter.notifyDataSetChanged();
                }
                if(mContext != null && mKupaiHotTagAdapter != null){
                    pictureQuality = KupaiHelper.getPictureQuality(mContext);
                    mKupaiHotTagAdapter.setPictureQuality(pictureQuality);
                }

                // Hides the fail layout, shows the list and sets mIsLoading back to true so the
                // next page can be loaded.
                setProgressVisible(true);
            }
        } catch (Exception e) {
            setErrorVisible();
            e.printStackTrace();
        }
    }


    /**
     * Taps on either failure layout retry the whole first load with the full-screen progress. The
     * publish button needs a network connection and a login, and it passes the tag id to the image
     * browser with "fromKupai" set. Without a login it opens the login flow with this activity as
     * listener.
     */
    private View.OnClickListener onClickLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resID = v.getId();
            if (R.id.loading_data_error == resID || R.id.loading_dataprogress_fail == resID) {
                onLoadingStartView();
            }else if (R.id.user_name_in_img != resID){
                if (R.id.lin_send == resID){
                    if (FileTypeUtil.isNetworkAvailable(KuPaiHotTagActivity.this)) {
                        if (Util.isLogin(KuPaiHotTagActivity.this)) {
                            Intent intent = new Intent();
                            intent.putExtra("fromKupai", true);
                            intent.putExtra("tagid",mTagid);
                            intent.setClass(KuPaiHotTagActivity.this, ImageBrowserActivity.class);
                            KuPaiHotTagActivity.this.startActivity(intent);
                        }else {
                            LoginActivity mLoginActivity = new LoginActivity(KuPaiHotTagActivity.this, Boolean.valueOf(false));
                            mLoginActivity.setLoginListener(KuPaiHotTagActivity.this);
                            mLoginActivity.Login();
                        }
                    }else{
                        FileTypeUtil.showMsgDialog(KuPaiHotTagActivity.this, R.string.coolyou_network_connect_fail);
                    }
                }
            }
        }
    };

    /**
     * Pull refresh starts disabled and is turned on by the first setProgressVisible or
     * setErrorVisible, which also remove the refreshing header. The list gets two headers, the
     * refreshing view and the cover layout, and one loading footer, so post positions in the list
     * start at 2.
     */
    private void initView() {
        myUserID = mContext.getSharedPreferences("myinfo", MODE_PRIVATE).getString("uid", "unLogin");

        mAdapterView = (PullToRefreshListView) findViewById(R.id.pull_lv_hot_tag);
        mAdapterView.setVisibility(View.VISIBLE);
        mAdapterView.setDrawingCacheEnabled(false);
        mAdapterView.setXListViewListener(this);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setPullRefreshEnable(false);
        mAdapterView.addHeaderView(refreshingDataView);
        mAdapterView.addHeaderView(mFengmianLayout);
        mAdapterView.addFooterView(loadingDataView);

        m_lin_send = (LinearLayout) findViewById(R.id.lin_send);
        m_lin_send.setOnClickListener(onClickLayoutListener);

        // The publish button is hidden while the list scrolls and shown again once it comes to
        // rest.
        mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // Count includes headers and footer, so with 2
                // headers, 10 posts and 1 footer (count 13), more is loaded once position 11 is
                // visible.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 滚动停止时显示发布按钮，接近底部时加载更多
                    m_lin_send.setVisibility(View.VISIBLE);
                    // onLoadMore's own guards decide whether a request is sent, so reaching the
                    // bottom while a page is pending or on the last page only resets the footer.
                    if (view.getLastVisiblePosition() >= (view.getCount() - 2)) {
                        onLoadMore();
                    }

                } else {
                    m_lin_send.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
        errorLayoutFail = (LinearLayout) findViewById(R.id.loading_data_error);
        errorLayoutFail.setOnClickListener(onClickLayoutListener);

        mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
        initTitleBar();
        mHotTagTopImageView = (ScaleImageView) mFengmianLayout.findViewById(R.id.iv_fengmian);
        mHotTagTopImageView.setIsDownRound(true);
        mHotTagTopImageView.setRound(true);
        m_tv_hot_tag_title = (TextView) mFengmianLayout.findViewById(R.id.tv_hot_tag_title);
        m_tv_hot_tag_count = (TextView) mFengmianLayout.findViewById(R.id.tv_hot_tag_count);
        m_lin_active_user = (LinearLayout)mFengmianLayout.findViewById(R.id.lin_active_user);

    }

    /**
     * The right icon is hidden; if it is still tapped, it only warns when the user is not logged
     * in. The left icon closes the screen.
     */
    private void initTitleBar(){
        m_titleBar = (TitleBar)findViewById(R.id.title_bar);
        m_titleBar.setTitleRightIconVisitable(View.INVISIBLE);
        m_titleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
            @Override
            public void rightTitleBarIconOnClick() {
                if (!Util.isLogin(KuPaiHotTagActivity.this)) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.coolyou_reply_notlogin, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void leftTitleBarIconOnClick() {
                finish();
            }

            // Two taps within about a second rebuild the adapter over the same list, which returns
            // the list to the top. For example, a tap at 0 ms sets click to 1 and a tap at 600 ms
            // reaches 2 and resets it; a tap at 0 ms followed by one at 1200 ms only reaches 1
            // again, because the reset posted at 0 ms ran at 1000 ms.
            @Override
            public void titleTextAreaOnClick() {
                click++;
                if (click >= 2) {
                    mKupaiHotTagAdapter = new KupaiHotTagAdapter(mContext,mDataList);
                    mAdapterView.setAdapter(mKupaiHotTagAdapter);
                    click = 0;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        click = 0;
                    }
                },1000);
            }

        });
        m_titleBar.setTitleText(getResources().getString(R.string.sort_title));
    }

    /**
     * Loads from the network with the full-screen progress, or from the cache when offline; the
     * first flag of getKupaiListCache is not read.
     */
    private void onLoadingStartView() {
        getKupaiListCache(false,true);
    }

    private void UpdateView() {
        onLoadDataFinish();
    }

    /**
     * Footer state when more pages remain: no spinner, only the "load more" text.
     */
    private  void loadingMoreEnd() {
        try {
            if (loadingDataView != null) {
                loadingDataView.setVisibility(View.VISIBLE);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mLoadingText != null) {
                mLoadingText.setVisibility(View.VISIBLE);
                String text = getString(R.string.coolyou_xlistview_footer_more);
                if (text != null) {
                    mLoadingText.setText(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Footer state for the last page: the footer stays in place but its spinner and text are both
     * hidden.
     */
    private  void loadingDataEnd() {
        try {
            if (loadingDataView != null)
                loadingDataView.setVisibility(View.VISIBLE);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mLoadingText != null) {
                mLoadingText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Footer state while a later page is loading: spinner and loading text.
     */
    private  void LoadingViewShow() {

        if (loadingDataView != null) {
            loadingDataView.setVisibility(View.VISIBLE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mLoadingText != null) {
            mLoadingText.setVisibility(View.VISIBLE);
            String text = getString(R.string.coolyou_tip_loading);
            if (text != null) {
                mLoadingText.setText(text);
            }
        }
    }

    /**
     * Unlike the other footer helpers, this one does not check for null, so it must run only after
     * onCreate has inflated the footer.
     */
    private  void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }


    /**
     * The list becomes INVISIBLE rather than GONE, so it keeps its layout while the full-screen
     * progress shows over it.
     */
    private void showProgress() {
        LoadingViewGone();

        mAdapterView.setVisibility(View.INVISIBLE);
        mProgressLayoutFail.setVisibility(View.GONE);
        errorLayoutFail.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from parse exceptions and from message 70008. It sets mIsLoading back to true, and
     * the list stays visible only if an adapter already exists.
     */
    private void setErrorVisible() {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);

        mAdapterView.setVisibility(mKupaiHotTagAdapter == null ? View.GONE : View.VISIBLE);
        mAdapterView.removeHeaderView(refreshingDataView);
        mAdapterView.setPullRefreshEnable(true);

        onLoadDataFinish();

        // On page 1 the full error layout is shown unless posts are already listed. On a later
        // page the page is stepped back and only a dialog appears, so the posts already loaded
        // stay in the list.
        if (1 == REQUEST_PAGE) {
            errorLayoutFail.setVisibility(mKupaiHotTagAdapter == null ? View.VISIBLE : View.GONE);
        } else {
            REQUEST_PAGE--;
            errorLayoutFail.setVisibility(View.GONE);
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
        }

        // For example, with 3 pages and the page stepped back to 2 the footer offers more; with 1
        // page, or on page 3 of 3, the footer is left blank.
        if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
            loadingMoreEnd();
        }else {
            loadingDataEnd();
        }
    }

    /**
     * Called with false for a network failure message (70002) or a failed list request. That path
     * shows a failure view or dialog and steps a later page back by one.
     */
    private void setProgressVisible(boolean IsVisble) {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        errorLayoutFail.setVisibility(View.GONE);

        // Both outcomes show the list and end the initial loading state; only false adds the
        // failure handling below.
        mAdapterView.setVisibility(View.VISIBLE);
        mAdapterView.removeHeaderView(refreshingDataView);
        mAdapterView.setPullRefreshEnable(true);

        if (IsVisble) {
            mProgressLayoutFail.setVisibility(View.GONE);
        } else {
            onLoadDataFinish();
            if (1 == REQUEST_PAGE) {
                if(linkErrorMode){
                    FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
                }else {
                    mProgressLayoutFail.setVisibility(View.VISIBLE);
                }
            } else {
                REQUEST_PAGE--;
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
            }
            if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
                loadingMoreEnd();
            }else {
                loadingDataEnd();
            }
        }
    }


    /**
     * Stops both the pull refresh and the load-more indicators and stamps the current time as the
     * list's refresh time.
     */
    private void onLoadDataFinish() {
        mAdapterView.stopRefresh();
        mAdapterView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();
        mAdapterView.setRefreshTime(mCurrentTime);
    }

    /**
     * Stopping the queue halts its dispatchers, so requests still waiting in it are not sent after
     * the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
        // Saves only when online, so an offline session does not overwrite the cache with data it
        // read from it. The top info is attached to the list info so both come back together from
        // the tag's "kupaihot" key.
        if (appState.isNetworkConnected() && mKuPaiHotTagInfo != null) {
            mKuPaiHotTagInfo.mKuPaiHotTagTopInfo = mKuPaiHotTagTopInfo;
            setKupaiPostList(mKuPaiHotTagInfo, "kupaihot" + mTagid);
            appState.creatCacheSaveThread(CacheList, "kupaihot" + mTagid);
        }
    }

    /**
     * The time check passes unless this call falls in the same millisecond as the last one, and it
     * always passes after onResume resets mRefreshTime to 0. A refresh reloads page 1 and the
     * header without the full-screen progress, and the pull indicator is stopped at once instead
     * of waiting for the response.
     */
    @Override
    public void onRefresh() {
        boolean isConnect = appState.isNetworkConnected();
        if (mIsLoading && isConnect && (System.currentTimeMillis() - mRefreshTime) > 0) {
            LoadingViewGone();
            mRefreshTime = System.currentTimeMillis();
            REQUEST_PAGE = 1;
            getKupaiListCache(false,false);
            mIsLoading = false;
            onLoadDataFinish();
        } else {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
        }
    }

    /**
     * Called both by the list and by the scroll listener; mIsLoading keeps a second request from
     * starting before the first one settles. For example, with mTotalPage 3 and REQUEST_PAGE 1
     * this asks for page 2; at page 3, or when the count is 0 or 1, it only hides the footer.
     */
    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        if (mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1 && isConnect) {
            LoadingViewShow();
            REQUEST_PAGE++;
            getHotTag();
            mIsLoading = false;
        } else {
            LoadingViewGone();
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }

        }

    }

    @Override
    public void onLoadDownMore() {

    }

    /**
     * Online, the list and header requests for page 1 go out together, and their responses may
     * arrive in either order.
     */
    private void getKupaiListCache(boolean isRefresh, boolean isProgress) {
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            if(isProgress){
                showProgress();
            }
            REQUEST_PAGE = 1;
            getHotTag();
            String url = mTopUrl + mTagid;
            getHotTagTop(url);
        } else {
            // Offline, the refreshing header is hidden, since no refresh can run.
            refreshingDataView.setVisibility(View.GONE);
            REQUEST_PAGE = 1;
            // The read runs on its own thread, so this waits a fixed 100 ms on the calling thread
            // and then takes whatever getReadSer returns.
            CacheOperation.CacheThread cacheThread = appState.creatCacheReadThread("kupaihot" + mTagid);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Serializable list = cacheThread.getReadSer();
            if (list != null) {
                mKuPaiHotTagInfo = (KuPaiHotTagInfo) list;
                // A cached object is shown only when it carries top info, which onDestroy attaches
                // before saving; without it, neither header nor list is filled.
                if(mKuPaiHotTagInfo.mKuPaiHotTagTopInfo != null) {
                    mKuPaiHotTagTopInfo = mKuPaiHotTagInfo.mKuPaiHotTagTopInfo;
                    parseKuPaiHotTagTopInfo();
                    mDataList = mKuPaiHotTagInfo.data;
                    if (mKupaiHotTagAdapter == null) {
                        mKupaiHotTagAdapter = new KupaiHotTagAdapter(mContext, mDataList);
                        mAdapterView.setAdapter(mKupaiHotTagAdapter);
                    }
                    if(mContext != null && mKupaiHotTagAdapter != null){
                        pictureQuality = KupaiHelper.getPictureQuality(mContext);
                        mKupaiHotTagAdapter.setPictureQuality(pictureQuality);
                    }
                }
            } else {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
        }
    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep a
     * closed screen in memory; messages that arrive after the activity is collected are dropped.
     * 70001 carries a post list in obj and its count in arg1. 70002 is a network failure, 70003
     * opens a post's tail screen from "tid", "author" and the position in arg1, 70004 queues the
     * current data for caching, and 70008 is a failed or empty parse.
     */
    public static class MyHandler extends Handler {
        WeakReference<KuPaiHotTagActivity> outer;

        public MyHandler(KuPaiHotTagActivity activity) {
            this.outer = new WeakReference<KuPaiHotTagActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KuPaiHotTagActivity activity = outer.get();
            if (activity != null) {
                ArrayList<KupaiPostInfo> mDataList;
                switch (msg.what) {
                    case 70001:
                        mDataList = (ArrayList<KupaiPostInfo>) msg.obj;
                        break;
                    case 70002:
                        activity.setProgressVisible(false);
                        break;
                    case 70003:
                        int position = msg.arg1;
                        Bundle mBundle = msg.getData();
                        String author = mBundle.getString("author");
                        String tid = mBundle.getString("tid");
                        KupaiHelper.StartTailActivity(activity,tid,position,author);
                        break;
                    case 70004:
                        if (activity.mKuPaiHotTagInfo != null) {
                                activity.setKupaiPostList(activity.mKuPaiHotTagInfo, "kupaihot" + activity.mTagid);
                        }
                        break;
                    case 70008:
                        activity.setErrorVisible();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Nothing resumes after the login flow ends, so the publish button has to be tapped again.
     */
    @Override
    public void LoginSuccess() {


    }

    @Override
    public void LoginFailed() {

    }

    /**
     * A null list is ignored. The key is stored on the object itself so the save thread can file
     * it, and the object is appended without checking whether it is already queued.
     */
    private void setKupaiPostList( KuPaiHotTagInfo list,String key) {
        if(list != null) {
            list.setCacheKey(key);
            CacheList.add(list);
        }
    }

    private boolean setExcellentNum(boolean isChange) {
        boolean ret = false;
        if (kupaiFrontcoverInfo != null && !StringUtil.isNullOrEmpty(kupaiFrontcoverInfo.tid)) {
            int recommend_add = Integer.valueOf(kupaiFrontcoverInfo.recommend_add) + 1;
        }
        return ret;
    }

    /**
     * For request 100 with result 101, a valid position marks that post as recommended, stores the
     * new count and redraws it, and position -1 only queues the cache save. The position defaults
     * to -2 when the extra is missing. For example, with 10 posts, position 3 updates the fourth
     * post, while 10 or -2 changes nothing. Nothing happens unless the returned recommend count is
     * non-empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 104) {
            boolean save = false;
            if (save) {
                deleteCacheList();
                setKupaiPostList(mKuPaiHotTagInfo, "kupaihot" + mTagid);
            }
        } else if (requestCode == 100 && resultCode == 101) {
            boolean save = false;
            int size = mDataList.size();
            int position = data.getIntExtra("kupai_position",-2);
            String recommend_add = data.getStringExtra("kupai_recommend_add");
            if (!StringUtil.isNullOrEmpty(recommend_add)) {
                if(position >= 0 && position < size){
                    mDataList.get(position).recomment_flag = "1";
                    mDataList.get(position).recommend_add = recommend_add;
                    save = true;
                    mKupaiHotTagAdapter.notifyDataSetChanged();

                } else if (position == -1){
                    save = true;
                }
                if (save) {
                    setKupaiPostList(mKuPaiHotTagInfo, "kupaihot" + mTagid);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void deleteCacheList() {
        // Clears the "mykupailist" key, not the "kupaihot" keys this screen saves under.
        String key = "mykupailist";
        appState.clearFileCache(key);
    }

    /**
     * A new adapter over the same list puts the list back at the top, as the double tap on the
     * title does.
     */
    @Override
    public void scrollToTop() {
        mKupaiHotTagAdapter = new KupaiHotTagAdapter(mContext,mDataList);
        mAdapterView.setAdapter(mKupaiHotTagAdapter);
    }

    /**
     * Posts the "populecoolpy" request for the current page and page size with the stored cookies,
     * and reports every outcome to the activity only through handler messages.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if (GetDataAsyncTask.this.isCancelled() == false) {
                    AsyncHttpGetData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        private void AsyncHttpGetData() {
            kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);
            kupaiAsyncHttpClient.setOnSuccessListener(new successListener());
            kupaiAsyncHttpClient.kupaiPost(KupaiHelper.REQUEST_URL, KupaiHelper.getReqParams("populecoolpy", REQUEST_PAGE,REQUEST_PAGE_SIZE), FileTypeUtil.getCookies());
        }
        /**
         * Messages from a task that has been cancelled are not delivered.
         */
        private void sendMessage(Message msg) {
            if (GetDataAsyncTask.this.isCancelled() == false) {
                handler.sendMessage(msg);
            }
        }
        /**
         * The "popule" object is parsed into a new list, and a non-empty "frontcover" object
         * replaces kupaiFrontcoverInfo. A count above 0 sends 70001 with the list. A count of 0,
         * an empty body or a JSON error sends 70008, and a transport failure sends 70002, which
         * ends in setProgressVisible(false).
         */
        class successListener implements KupaiAsyncHttpClient.OnResultListener {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] toBytes) {
                ArrayList<KupaiPostInfo> mdataList = new ArrayList<KupaiPostInfo>();
                // Decodes the body with the platform's default charset.
                String json = new String(toBytes);
                if(!json.equals("")){
                    JSONObject jsonObject = null;
                    JSONObject popule;
                    try {
                        jsonObject = new JSONObject(json);
                        popule = jsonObject.getJSONObject("popule");
                        int count = KupaiInfoList.parseMain(popule, mdataList);

                        if(jsonObject.has("frontcover")) {
                            JSONObject frontcover = jsonObject.getJSONObject("frontcover");
                            if(frontcover.length() != 0) {
                                kupaiFrontcoverInfo = KupaiPostInfo.parse(frontcover);
                            }
                        }
                        if(count > 0){
                            Message mSucMsg = handler.obtainMessage();
                            mSucMsg.what = 70001;
                            mSucMsg.arg1 = count;
                            mSucMsg.obj = mdataList;
                            sendMessage(mSucMsg);
                        }else {
                            Message mFailMsg = handler.obtainMessage();
                            mFailMsg.what = 70008;
                            sendMessage(mFailMsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message mFailMsg = handler.obtainMessage();
                        mFailMsg.what = 70008;
                        sendMessage(mFailMsg);
                    }
                } else {
                    Message mFailMsg = handler.obtainMessage();
                    mFailMsg.what = 70008;
                    sendMessage(mFailMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Message mFailMsg = handler.obtainMessage();
                mFailMsg.what = 70002;
                sendMessage(mFailMsg);
            }
        }
    }
}
