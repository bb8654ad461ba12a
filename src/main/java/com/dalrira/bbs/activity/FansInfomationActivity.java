/*
 * Shows one user's profile and the threads they posted. The user is given by the "uid" intent
 * extra, and the viewer can follow or unfollow that user or open a private letter to them. Each
 * page request runs in GetFansInfoAsyncTask, which passes the work to AsyncParseData. Its success
 * or failure callback turns the JSON into HotPostInfo items plus a Bundle of profile fields, then
 * posts code 200 or 202 to mHandler. The handler fills the list header and thread list, or a
 * separate no-data layout when no threads came back, or the no-people layout on failure. The
 * scroll listener, pull-to-refresh and load-more share the paging state (REQUEST_PAGE, mTotalPage,
 * mIsLoading), and every page merges into one stored list, with repeats dropped by thread id.
 */
package com.dalrira.bbs.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.HotPostListAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.HotPostInfo;
import com.dalrira.bbs.entity.HotPostInfoList;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.service.BlockHandler;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's refresh and load-more listener, the parse listener for its own page requests
 * and the login listener for the letter button.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FansInfomationActivity extends TiTleBaseActivity implements XListView.IXListViewListener,
        AsyncParseData.ParseDataListener, LoginActivity.LoginListener {
    /**
     * Built on the first successful page and reused after that; it is null until then, which is
     * why the scroll listener and the update methods check it.
     */
    private HotPostListAdapter mHotPostAdapter;
    private XListView mHotPostListView;
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutNoPeople;
    private LinearLayout mProgressLayoutNodata;

    /**
     * Views of the no-data layout in the activity's own content view, filled by setNodataVisible
     * when the user has no threads.
     */
    private TextView nosendletter, ntoGuanzhu, nuserName, nguanzhu, nfans, nvisitor, noDataTip;
    private ImageView nheadImage, honorImg, groupImg, vipImg, testImg;
    // 头部
    private TextView headSendletterImg;
    private TextView headGuanzhuImg;
    private TextView headGuanzhuTV;
    private TextView headFansTV;
    private TextView headVisitorTV;
    /**
     * Header inflated in initHead and added to the list; the head* views around it live inside it
     * and are filled by setThreadData.
     */
    private LinearLayout fansHeadInfoLayout;
    private ImageView headHonorImg;
    private TextView headGroupTV;
    private ImageView headGroupImg;
    private ImageView headVipImg;
    private ImageView headTestImg;
    private TextView muserName;
    private ImageView headImage;

    /**
     * Time of the last accepted refresh, compared in onRefresh.
     */
    private long mRefreshTime;
    private AsyncParseData mHotPostInfo;
    /**
     * True when no refresh is pending. onRefresh clears it and setThreadData sets it again, and
     * onLoadMore only fetches while it is true.
     */
    private boolean mIsLoading = true;
    /**
     * Page size sent with every request: 10 items.
     */
    private static int REQUEST_PAGE_SIZE = 10;
    /**
     * Page total from the last response. It starts at 1, so load more stays off until a response
     * reports more than one page.
     */
    private int mTotalPage = 1;
    /**
     * One-based page to request next. onLoadMore increments it before fetching and onRefresh
     * resets it to 1.
     */
    private int REQUEST_PAGE = 1;
    /**
     * Threads parsed from every response since the last refresh. ParseDataSuccess only appends to
     * it, so each page's callback sees earlier pages too, and setThreadData drops repeats by tid.
     */
    private ArrayList<HotPostInfo> mHotPostDataList = new ArrayList<HotPostInfo>();
    private BlockHandler mHotPostViewHandler;

    private LinearLayout mProgressLayoutFail;
    /**
     * uid is the profile being viewed, taken from the intent; mUid is the signed-in user's id from
     * the "myinfo" preferences, null when the key is absent. When the two match, the follow and
     * letter buttons are hidden.
     */
    private String uid, mUid;
    private HotPostInfoList hotPostInfoList;
    public CoolYouAppState appState;
    private Context appContext;
    /**
     * Latest profile values. mutual holds "0" or "1", decides whether the follow button adds or
     * removes a follow, and changes after each successful follow request.
     */
    private String avatar, username, mutual;
    /**
     * Taps on the title bar within one second, counted by titleTextAreaOnClick.
     */
    private int click = 0;
    /**
     * Profile fields from the latest response. ParseDataSuccess rewrites them before posting to
     * mHandler, which passes them to the view setters.
     */
    private Bundle bundle = new Bundle();
    private SharedPreferences myinfo;
    private Context mContext;
    private ProgressBar gif;
    private LinearLayout loadingDataView;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    /**
     * Task of the current page request; getTheadList cancels it when starting a new one.
     */
    private GetFansInfoAsyncTask mThreadTask;
    /**
     * Endpoint for the profile data and thread list, passed through Util.addParams before each
     * request in GetFansInfoAsyncTask.
     */
    private static final String MYFANSINFO_REQUEST = "https://forum.example/apkapi/home.php?mod=spacecp&op=index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored theme must be applied before setContentView so the inflated layout uses it;
        // any nonzero "theme" value picks the night style.
        SharedPreferences themePrefs = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
        int theme_mode = themePrefs.getInt("theme", 0);
        if (theme_mode != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_myfansinfomation);
        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_mfans_info));
        appContext = CoolYouAppState.getApplicationContext();
        appState = CoolYouAppState.getInstance();
        mContext = this;
        // The viewed user's id. Later code calls uid.equals on it, so the starting intent must
        // carry this extra.
        uid = getIntent().getStringExtra("uid");
        myinfo = mContext
                .getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        mUid = myinfo.getString("uid", null);
        // initHead must run before addHeaderView below, which adds the layout it inflates.
        initHead();
        initNohead();
        noDataTip = (TextView) findViewById(R.id.reloading_nodata_tip);
        noDataTip.setText(R.string.coolyou_mypost_nodata);
        gif = (ProgressBar) findViewById(R.id.gif);
        mHotPostListView = (XListView) findViewById(R.id.myfansinfo_list);
        // The list's own pull-up loading is off; paging is triggered by the scroll listener below
        // instead.
        mHotPostListView.setPullLoadEnable(false);
        mHotPostListView.setXListViewListener(this);
        // Header and footer are added here, before setThreadData sets the adapter, because on
        // older Android versions ListView rejects added header or footer views after setAdapter.
        mHotPostListView.addHeaderView(fansHeadInfoLayout);
        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutNodata = (LinearLayout) findViewById(R.id.loading_dataprogress_nodata);
        mProgressLayoutNoPeople = (LinearLayout) findViewById(R.id.loading_nopeople);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
        // Tapping the failure layout hides the status views, shows the spinner and requests the
        // current REQUEST_PAGE again.
        mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onLoadingStartView();
            }
        });
        // Footer that shows either a spinner with loading text or, once the last page is reached,
        // a bare bar.
        loadingDataView = (LinearLayout)getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        mProgressBar = (ProgressBar)loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView)loadingDataView.findViewById(R.id.loading_text);
        // Handed to the adapter when it is built; onDestroy drops its pending messages.
        mHotPostViewHandler = new BlockHandler(FansInfomationActivity.this);
        mHotPostListView.addFooterView(loadingDataView);
        mHotPostListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // getCount includes the header and footer rows. With 10 threads the count is 12,
                // so when scrolling stops at position 7 or beyond the next page is asked for;
                // onLoadMore decides whether one exists.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() >= absListView
                            .getCount() - 5) {
                        onLoadMore();
                    }
                }
                // The adapter gets the fling flag while the list is flung; in any other state the
                // flag is cleared and the list is redrawn.
                if (mHotPostAdapter != null) {
                    if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        mHotPostAdapter.setStateFling(true);
                    } else {
                        mHotPostAdapter.setStateFling(false);
                        mHotPostAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // The first page is fetched as soon as the views are ready.
        onLoadingStartView();
    }

    /**
     * Inflates the list header and wires its count fields and buttons to mOnlicklistenner;
     * setThreadData fills its views later.
     */
    private void initHead() {
        fansHeadInfoLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.coolyou_myfansinfo_head, null);
        headImage = (RoundImageView) fansHeadInfoLayout.findViewById(R.id.myhead);
        muserName = (TextView) fansHeadInfoLayout.findViewById(R.id.myIDedit);
        headGuanzhuImg = (TextView) fansHeadInfoLayout.findViewById(R.id.myfans_guanzhu);
        headSendletterImg = (TextView) fansHeadInfoLayout.findViewById(R.id.sendletter);
        headGuanzhuTV = (TextView) fansHeadInfoLayout.findViewById(R.id.person_guanzhu);
        headFansTV = (TextView) fansHeadInfoLayout.findViewById(R.id.person_fans);
        headVisitorTV = (TextView) fansHeadInfoLayout.findViewById(R.id.person_visitor);
        headVipImg = (ImageView) fansHeadInfoLayout.findViewById(R.id.person_ID_V);
        headHonorImg = (ImageView) fansHeadInfoLayout.findViewById(R.id.person_group_honor);
        headTestImg = (ImageView) fansHeadInfoLayout.findViewById(R.id.person_group_test);
        headGroupTV = (TextView) fansHeadInfoLayout.findViewById(R.id.person_info_title);
        headGroupImg = (ImageView) fansHeadInfoLayout.findViewById(R.id.person_groupid);
        headGuanzhuTV.setOnClickListener(mOnlicklistenner);
        headFansTV.setOnClickListener(mOnlicklistenner);
        headVisitorTV.setOnClickListener(mOnlicklistenner);
        headGuanzhuImg.setOnClickListener(mOnlicklistenner);
        headSendletterImg.setOnClickListener(mOnlicklistenner);
    }

    /**
     * Binds the views of the no-data layout from the content view; their click listeners are
     * attached only in setNodataVisible.
     */
    private void initNohead() {
        nheadImage = (ImageView) findViewById(R.id.no_myhead);
        nuserName = (TextView) findViewById(R.id.no_myIDedit);
        ntoGuanzhu = (TextView) findViewById(R.id.no_myfans_guanzhu);
        nosendletter = (TextView) findViewById(R.id.nosendletter);
        nguanzhu = (TextView) findViewById(R.id.no_person_guanzhu);
        nfans = (TextView) findViewById(R.id.no_person_fans);
        nvisitor = (TextView) findViewById(R.id.no_person_visitor);
        vipImg = (ImageView) findViewById(R.id.person_ID_V);
        honorImg = (ImageView) findViewById(R.id.person_group_honor);
        testImg = (ImageView) findViewById(R.id.person_group_test);
        groupTV = (TextView) findViewById(R.id.person_info_title);
        groupImg = (ImageView) findViewById(R.id.person_groupid);
    }

    /**
     * Resets the status layouts to the loading spinner, then starts a request.
     */
    private void onLoadingStartView() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        getTheadList();
    }

    /**
     * When the network is up, starts a request for REQUEST_PAGE and cancels any previous task
     * first, so only one task is tracked. When offline, it shows the failure layout instead.
     */
    public void getTheadList() {
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            if (mThreadTask != null && !mThreadTask.isCancelled()) {
                mThreadTask.cancel(true);
                mThreadTask = null;
            }
            mThreadTask = new GetFansInfoAsyncTask();
            mThreadTask.execute();
        } else {
            setNoNetworkView();
        }
    }

    // 获取数据
    class GetFansInfoAsyncTask extends AsyncTask<Void, Void, ArrayList<MythreadInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the request for the current page and hands it to a new AsyncParseData with this
         * activity as listener. The result comes back through ParseDataSuccess or ParseDataFailed,
         * so this returns null and onPostExecute has nothing to apply.
         */
        @Override
        protected ArrayList<MythreadInfo> doInBackground(Void... arg0) {
            try {
                RequestParams reqParams = new RequestParams();
                reqParams.put("page", Integer.toString(REQUEST_PAGE));
                reqParams.put("pagesize", Integer.toString(REQUEST_PAGE_SIZE));//10
                reqParams.put("uid", uid);
                reqParams.add("mobile_width", String.valueOf(Util.getDeviceWidth(mContext)));
                reqParams.add("mobile_height", String.valueOf(Util.getDeviceHeight(mContext)));
                // A new parser is created for each request and replaces the field.
                mHotPostInfo = new AsyncParseData(false);
                mHotPostInfo.setParseDataListener(FansInfomationActivity.this);
                mHotPostInfo.parseData(Util.addParams(MYFANSINFO_REQUEST), reqParams, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MythreadInfo> result) {
            super.onPostExecute(result);
        }
    }

    public void setThreadData(Bundle data) {
    }

    /**
     * Fills the list header from the profile Bundle and merges the new threads into the stored
     * list. mHandler calls it on code 200 only when mPostInfoList is non-empty.
     */
    public void setThreadData(ArrayList<HotPostInfo> mPostInfoList, Bundle data) {
        avatar = data.getString("avatar");
        username = data.getString("username");
        mutual = data.getString("mutual");
        String grouptitle = data.getString("grouptitle");
        String groupid = data.getString("groupid");
        String views = data.getString("views");
        String fans = data.getString("fans");
        String followers = data.getString("followers");
        String vipflag = data.getString("vipflag");
        String ishonor = data.getString("ishonor");
        String istest = data.getString("istest");
        data.getString("custonstatus");
        String namestr = username;
        String guanzhustr = followers + "\n" + getResources().getString(R.string.coolyou_guanzhu);
        String followersstr = fans + "\n" + getResources().getString(R.string.coolyou_fans);
        String viewssstr = views + "\n" + getResources().getString(R.string.coolyou_visitor);
        // The avatar is loaded into the round header image unless the response gave an empty
        // string.
        if (!"".equals(avatar)) {
            appState.mBlockImages.SynDisplayImage(avatar, new ImageViewAware(headImage));
        }
        // On one's own profile the follow and letter buttons are hidden, since mUid is the
        // signed-in id.
        if (uid.equals(mUid)) {
            headGuanzhuImg.setVisibility(View.GONE);
            headSendletterImg.setVisibility(View.GONE);
        }
        muserName.setText(namestr);
        headGuanzhuTV.setText(guanzhustr);
        headFansTV.setText(followersstr);
        headVisitorTV.setText(viewssstr);
        // mutual "0" gives the add-follow style and "1" the remove style; any other value leaves
        // the button as inflated. The badges below are only made visible here, never hidden again.
        if (mutual.equals("0")) {
            headGuanzhuImg.setText(R.string.coolyou_guanzhu_add);
            headGuanzhuImg.setTextColor(getResources().getColor(R.color.coolyou_default_new));
            headGuanzhuImg.setBackgroundResource(R.drawable.coolyou_button_letter);
        }
        if (mutual.equals("1")) {
            headGuanzhuImg.setText(R.string.coolyou_guanzhu_dis);
            headGuanzhuImg.setTextColor(getResources().getColor(R.color.coolyou_kupai_text_color));
            headGuanzhuImg.setBackgroundResource(R.drawable.coolyou_button_reply);
        }
        if (vipflag.equals("1")) {
            headVipImg.setVisibility(View.VISIBLE);
        }
        if (ishonor.equals("1")) {
            headHonorImg.setVisibility(View.VISIBLE);
        }
        if (istest.equals("1")) {
            headTestImg.setVisibility(View.VISIBLE);
        }
        // The group title shows whenever it is present. Its icon shows only when
        // Util.getGroupImage returns a positive resource id for groupid.
        if (!TextUtils.isEmpty(grouptitle)) {
            headGroupTV.setVisibility(View.VISIBLE);
            headGroupTV.setText(grouptitle);
            int group = Util.getGroupImage(groupid);
            if (group > 0) {
                headGroupImg.setVisibility(View.VISIBLE);
                headGroupImg.setImageResource(group);
            }
        }
        // The wrapper is created on the first data and kept until onDestroy.
        if (hotPostInfoList == null) {
            hotPostInfoList = new HotPostInfoList();
        }
        // The merge needs the wrapper's inner list; when that list is null nothing below runs,
        // including the adapter update.
        if (hotPostInfoList.hotPostInfoList != null) {
            if (mPostInfoList != null) {
                // Page 1 replaces the stored list, so a refresh or retry does not keep threads
                // from before.
                if (REQUEST_PAGE == 1) {
                    hotPostInfoList.hotPostInfoList.clear();
                    if (mHotPostAdapter != null) {
                        mHotPostAdapter.notifyDataSetChanged();
                    }
                }

                // Every item carries the same page_total, copied from the response's threadlist
                // count, so the first item gives the page total. This needs a non-empty list,
                // which the handler checks before calling.
                mTotalPage = Integer.valueOf(mPostInfoList.get(0).page_total);
                hotPostInfoList.setPageSize(mTotalPage);
                // A new item is kept only when no stored item has the same tid; isHasRepeat stays
                // true only when no match is found. Example: with A and B stored and an incoming
                // accumulated list A, B, C, D, only C and D are added, giving A, B, C, D.
                if (hotPostInfoList.hotPostInfoList.size() > 0) {
                    for (int i = 0; i < mPostInfoList.size(); i++) {
                        boolean isHasRepeat = true;
                        for (int j = 0; j < hotPostInfoList.hotPostInfoList.size(); j++) {
                            if (hotPostInfoList.hotPostInfoList.get(j).tid.equals(mPostInfoList.get(i).tid)) {
                                isHasRepeat = false;
                            }
                        }
                        if (isHasRepeat) {
                            hotPostInfoList.hotPostInfoList.add(mPostInfoList.get(i));
                        }
                    }
                } else {
                    // With nothing stored yet, the incoming list is taken whole.
                    hotPostInfoList.hotPostInfoList.addAll(mPostInfoList);
                }
                // Records which page is now shown.
                hotPostInfoList.curPageSize = REQUEST_PAGE;

                // 加载数据成功
                setProgressVisible(true);
            }
            // Reads back the totals kept on hotPostInfoList, so when mPostInfoList is null the
            // values from the previous page stay in force.
            mTotalPage = hotPostInfoList.getPageSize();
            REQUEST_PAGE = hotPostInfoList.curPageSize;

            // The adapter is built once over the stored list; later calls hand it the same list
            // and redraw.
            if (mHotPostAdapter == null) {
                mHotPostAdapter = new HotPostListAdapter(FansInfomationActivity.this,
                        hotPostInfoList.hotPostInfoList, mHotPostViewHandler);
                mHotPostListView.setAdapter(mHotPostAdapter);
            } else {
                mHotPostAdapter.setHotPostList(hotPostInfoList.hotPostInfoList);
                mHotPostAdapter.notifyDataSetChanged();
            }
            // Example: with a total of 3, reaching page 3 shows the end state in the footer, and
            // onLoadMore then stops requesting.
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
            // Marks the fetch finished so onLoadMore and onRefresh may start another, then stops
            // the list's refresh indicators.
            mIsLoading = true;
            onLoadDataFinish();
        }

    }

    // 获取数据成功的界面设置
    public void setProgressVisible(boolean IsVisble) {
        // true hides both the spinner and the failure layout; false swaps the spinner for the
        // failure layout, and tapping that layout retries.
        if (IsVisble) {
            mProgressLayout.setVisibility(View.GONE);
            mProgressLayoutFail.setVisibility(View.GONE);
        } else {
            mProgressLayout.setVisibility(View.GONE);
            mProgressLayoutFail.setVisibility(View.VISIBLE);
        }
    }

    // 没有网络连接的界面设置
    public void setNoNetworkView() {
        // When offline, the failure layout is shown, and tapping it retries through
        // onLoadingStartView.
        mProgressLayoutNoPeople.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.VISIBLE);
    }

    //无人关注
    public void setNoPoeple() {
        // Shown for code 202: an error result, a failed request or a parse error.
        mProgressLayoutNoPeople.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
    }

    // 无内容
    public void setNodataVisible(Bundle data) {
        // Used on code 200 when no threads came back. It shows the no-data layout and fills its
        // profile views the way setThreadData fills the header.
        mProgressLayoutNoPeople.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.VISIBLE);

        // On one's own profile the follow and letter buttons are hidden here too.
        if (uid.equals(mUid)) {
            ntoGuanzhu.setVisibility(View.GONE);
            nosendletter.setVisibility(View.GONE);
        }

        avatar = data.getString("avatar");
        username = data.getString("username");
        mutual = data.getString("mutual");
        String grouptitle = data.getString("grouptitle");
        String groupid = data.getString("groupid");
        String views = data.getString("views");
        String fans = data.getString("fans");
        String followers = data.getString("followers");
        String namestr = username;
        String guanzhustr = followers + "\n" + getResources().getString(R.string.coolyou_guanzhu);
        String followersstr = fans + "\n" + getResources().getString(R.string.coolyou_fans);
        String viewssstr = views + "\n" + getResources().getString(R.string.coolyou_visitor);
        String vipflag = data.getString("vipflag");
        String ishonor = data.getString("ishonor");
        String istest = data.getString("istest");
        data.getString("custonstatus");
        if (!"".equals(avatar)) {
            appState.mBlockImages.SynDisplayImage(avatar, new ImageViewAware(nheadImage));
        }
        nuserName.setText(namestr);
        nguanzhu.setText(guanzhustr);
        nfans.setText(followersstr);
        nvisitor.setText(viewssstr);
        // The listeners for the no-data views are attached here, on every call.
        nguanzhu.setOnClickListener(mOnlicklistenner);
        nfans.setOnClickListener(mOnlicklistenner);
        nvisitor.setOnClickListener(mOnlicklistenner);
        ntoGuanzhu.setOnClickListener(mOnlicklistenner);
        nosendletter.setOnClickListener(mOnlicklistenner);
        // Same mutual styling as the header: "0" for add, "1" for remove.
        if (mutual.equals("0")) {
            ntoGuanzhu.setText(R.string.coolyou_guanzhu_add);
            ntoGuanzhu.setTextColor(getResources().getColor(R.color.coolyou_default_new));
            ntoGuanzhu.setBackgroundResource(R.drawable.coolyou_button_letter);
        }
        if (mutual.equals("1")) {
            ntoGuanzhu.setText(R.string.coolyou_guanzhu_dis);
            ntoGuanzhu.setTextColor(getResources().getColor(R.color.coolyou_kupai_text_color));
            ntoGuanzhu.setBackgroundResource(R.drawable.coolyou_button_reply);
        }
        if (vipflag.equals("1")) {
            vipImg.setVisibility(View.VISIBLE);
        }
        if (ishonor.equals("1")) {
            honorImg.setVisibility(View.VISIBLE);
        }
        if (istest.equals("1")) {
            testImg.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(grouptitle)) {
            groupTV.setVisibility(View.VISIBLE);
            groupTV.setText(grouptitle);
            // Unlike the header, the icon is explicitly hidden when no group image matches.
            int group = Util.getGroupImage(groupid);
            if (group > 0) {
                groupImg.setVisibility(View.VISIBLE);
                groupImg.setImageResource(group);
            } else {
                groupImg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadDownMore() {
    }

    /**
     * Shows the footer with the spinner and text hidden, marking that no more pages remain.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Stops both pull indicators and stamps the list header with the time from
     * Util.getCurrentTime.
     */
    private void onLoadDataFinish() {
        mHotPostListView.stopRefresh();
        mHotPostListView.stopLoadMore();
        String mCurrentTime = Util.getCurrentTime();
        mHotPostListView.setRefreshTime(mCurrentTime);
    }

    /**
     * Shows the footer spinner and loading text while the next page is fetched.
     */
    private void LoadingViewShow() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getString(R.string.coolyou_tip_loading));
    }

    /**
     * 列表数据更新
     */
    @Override
    public void onRefresh() {
        boolean isConnect = appState.isNetworkConnected();
        // mIsLoading starts true, is cleared when a refresh starts and is set again once its data
        // is shown. The time check only rejects a second refresh in the same
        // millisecond.
        if ((mIsLoading || mTotalPage > 1) && isConnect && (System.currentTimeMillis() - mRefreshTime > 0)) {
            mRefreshTime = System.currentTimeMillis();
            // Clears the stored and accumulated threads and resets to page 1, so the reply
            // replaces the list instead of being merged into it.
            if (hotPostInfoList != null) {
                hotPostInfoList.hotPostInfoList.clear();
            }
            REQUEST_PAGE = 1;
            mHotPostDataList.clear();
            getTheadList();
            // mIsLoading is cleared after the request starts and set again by setThreadData, so
            // load more is held off in between.
            mIsLoading = false;
            mHotPostListView.stopPullLoadingText();
        } else {
            // When a refresh is refused, the list indicators stop and the footer shows the end
            // state; a dialog is added when offline.
            loadingDataEnd();
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(FansInfomationActivity.this,
                        R.string.coolyou_network_connect_fail);
            }
        }
    }

    /**
     * 列表加载更多
     */
    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        // Example: with a total of 3 and page 1, the check passes, the page becomes 2 and that
        // page is requested. At page 3 only the indicators are stopped.
        if (REQUEST_PAGE >= mTotalPage || mTotalPage == 1 || !isConnect) {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(FansInfomationActivity.this,
                        R.string.coolyou_network_connect_fail);
            }
        } else if (mIsLoading == true) {
            LoadingViewShow();
            REQUEST_PAGE++;
            getTheadList();
        }
    }

    /**
     * Long toast shown through the application context.
     */
    public void makeToast(int resouceId) {
        Toast.makeText(appContext, resouceId, Toast.LENGTH_LONG).show();
    }

    /**
     * On result "0" the adapter's setExcellentNum is called, if the list exists; the message
     * dialog shows for every result.
     */
    public void updateExcellentNum(String result, String message) {
        if (result.equals("0")) {
            if (mHotPostAdapter != null) {
                if (mHotPostAdapter.setExcellentNum()) {
                }
            }
        }
        FileTypeUtil.showMsgDialog(FansInfomationActivity.this, message);
    }

    /**
     * Calls the adapter's setCommentNum once the list has been built.
     */
    public void updateCommentNum() {
        if (mHotPostAdapter != null) {
            if (mHotPostAdapter.setCommentNum()) {
            }
        }
    }

    /**
     * Follows the viewed user: posts fuid to the follow-add endpoint in the background, then
     * updates both follow buttons on the main thread.
     */
    private class GuanzhuAsyncTask extends AsyncTask<String, Void, String> {
        private String mFollowUid;

        public GuanzhuAsyncTask(String followUid) {
            mFollowUid = followUid;
        }

        /**
         * Returns the response body, or null if the request or the read threw.
         */
        @Override
        protected String doInBackground(String... params) {
            List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
            mPostPara.add(new BasicNameValuePair("fuid", mFollowUid));
            InputStream mInputStream = null;
            String s;
            try {
                mInputStream = Util.getStream("https://forum.example/apkapi/home.php?mod=follow&op=add", mPostPara, true,false);
                s = Util.convertStreamToString(mInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String guanzhuJson) {
            super.onPostExecute(guanzhuJson);
            // A null reply means the request threw. An error is shown and neither button
            // changes.
            if (guanzhuJson != null) {
                try {
                    JSONObject jsob;
                    jsob = new JSONObject(guanzhuJson);
                    String message = jsob.getString("message");
                    String result = jsob.getString("result");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    // A "1" result switches both the header and no-data buttons to the remove
                    // style and sets mutual to "1", so the next tap runs DisGuanzhuAsyncTask. A
                    // reply without message or result fails in getString and changes nothing.
                    if ("1".equals(result)) {
                        headGuanzhuImg.setText(R.string.coolyou_guanzhu_dis);
                        headGuanzhuImg.setTextColor(getResources().getColor(R.color.coolyou_kupai_text_color));
                        headGuanzhuImg.setBackgroundResource(R.drawable.coolyou_button_reply);
                        ntoGuanzhu.setText(R.string.coolyou_guanzhu_dis);
                        ntoGuanzhu.setTextColor(getResources().getColor(R.color.coolyou_kupai_text_color));
                        ntoGuanzhu.setBackgroundResource(R.drawable.coolyou_button_reply);
                        mutual = "1";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Unfollows the viewed user through the follow-delete endpoint, mirroring GuanzhuAsyncTask.
     */
    private class DisGuanzhuAsyncTask extends AsyncTask<String, Void, String> {
        private String mFollowUid;

        public DisGuanzhuAsyncTask(String followUid) {
            mFollowUid = followUid;
        }

        /**
         * Returns the response body, or null if the request or the read threw.
         */
        @Override
        protected String doInBackground(String... params) {
            List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
            mPostPara.add(new BasicNameValuePair("fuid", mFollowUid));
            InputStream mInputStream = null;
            String s;
            try {
                mInputStream = Util.getStream("https://forum.example/apkapi/home.php?mod=follow&op=del", mPostPara, true,false);
                s = Util.convertStreamToString(mInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String guanzhuJson) {
            super.onPostExecute(guanzhuJson);
            // A null reply gives a network error toast and leaves both buttons as they are.
            if (guanzhuJson != null) {
                try {
                    JSONObject jsob;
                    jsob = new JSONObject(guanzhuJson);
                    String message = jsob.getString("message");
                    String result = jsob.getString("result");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    // A "1" result restores the add style on both buttons and sets mutual to "0",
                    // so the next tap follows again.
                    if ("1".equals(result)) {
                        headGuanzhuImg.setText(R.string.coolyou_guanzhu_add);
                        headGuanzhuImg.setTextColor(getResources().getColor(R.color.coolyou_default_new));
                        headGuanzhuImg.setBackgroundResource(R.drawable.coolyou_button_letter);
                        ntoGuanzhu.setText(R.string.coolyou_guanzhu_add);
                        ntoGuanzhu.setTextColor(getResources().getColor(R.color.coolyou_default_new));
                        ntoGuanzhu.setBackgroundResource(R.drawable.coolyou_button_letter);
                        mutual = "0";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One listener serves the header and the no-data views; each header id and its no-data
     * counterpart act the same. The count fields open MyFansActivity with a list type and the
     * viewed uid.
     */
    View.OnClickListener mOnlicklistenner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.person_guanzhu:
                    // Each tap logs an analytics event before acting.
                    MobclickAgent.onEvent(appContext, "fansHisGuanzhu");
                    intent.putExtra("type", "myguanzhu");
                    intent.putExtra("uid", uid);
                    intent.putExtra("myinfo", false);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);
                    break;
                case R.id.no_person_guanzhu:
                    MobclickAgent.onEvent(appContext, "fansHisGuanzhu");
                    intent.putExtra("type", "myguanzhu");
                    intent.putExtra("uid", uid);
                    intent.putExtra("myinfo", false);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);
                    break;
                case R.id.person_fans:
                    MobclickAgent.onEvent(appContext, "fansHisFans");
                    intent.putExtra("type", "myfans");
                    intent.putExtra("uid", uid);
                    intent.putExtra("myinfo", false);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);
                    break;
                case R.id.no_person_fans:
                    MobclickAgent.onEvent(appContext, "fansHisFans");
                    intent.putExtra("type", "myfans");
                    intent.putExtra("uid", uid);
                    intent.putExtra("myinfo", false);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);

                    break;
                // The visitor list is opened without the "myinfo" extra that the following and
                // fans lists pass.
                case R.id.person_visitor:
                    MobclickAgent.onEvent(appContext, "fansHisVisitor");
                    intent.putExtra("type", "myvisitor");
                    intent.putExtra("uid", uid);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);
                    break;
                case R.id.no_person_visitor:
                    MobclickAgent.onEvent(appContext, "fansHisVisitor");
                    intent.putExtra("type", "myvisitor");
                    intent.putExtra("uid", uid);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);
                    break;
                case R.id.myfans_guanzhu:
                    MobclickAgent.onEvent(appContext, "fansGuanzhu");
                    // mutual picks the request: "0" follows, "1" unfollows, and any other value
                    // does nothing.
                    if (mutual.equals("0")) {
                        GuanzhuAsyncTask guanzhuAsyncTask = new GuanzhuAsyncTask(uid);
                        guanzhuAsyncTask.execute();
                    }
                    if (mutual.equals("1")) {
                        DisGuanzhuAsyncTask disGuanzhuAsyncTask = new DisGuanzhuAsyncTask(uid);
                        disGuanzhuAsyncTask.execute();
                    }
                    break;
                case R.id.no_myfans_guanzhu:
                    MobclickAgent.onEvent(appContext, "fansGuanzhu");
                    if (mutual.equals("0")) {
                        GuanzhuAsyncTask guanzhuAsyncTask = new GuanzhuAsyncTask(uid);
                        guanzhuAsyncTask.execute();
                    }
                    if (mutual.equals("1")) {
                        DisGuanzhuAsyncTask disGuanzhuAsyncTask = new DisGuanzhuAsyncTask(uid);
                        disGuanzhuAsyncTask.execute();
                    }
                    break;
                case R.id.sendletter:
                case R.id.nosendletter:
                    MobclickAgent.onEvent(appContext, "fansSendLetter");
                    // When signed out, an offline device gets a toast; otherwise the login flow
                    // starts with this activity as listener. LoginSuccess does nothing, so the
                    // letter screen opens only on a later tap.
                    if (!Util.isLogin(mContext)) {
                        if (!FileTypeUtil.isNetworkAvailable(FansInfomationActivity.this)) {
                            makeToast(R.string.coolyou_cool_cloud_network_error);
                        } else {
                            LoginActivity mLoginActivity = new LoginActivity(FansInfomationActivity.this, false);
                            mLoginActivity.setLoginListener(FansInfomationActivity.this);
                            mLoginActivity.Login();
                        }
                    } else {
                        // When signed in, opens the letter screen for the viewed user; both
                        // preference reads fall back to "1" when unset.
                        SharedPreferences myinfo = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        String myUserID = myinfo.getString("uid", "1");
                        String myheadurl = myinfo.getString("myheadurl", "1");
                        String CommUserID = uid;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("CommUserID", CommUserID);
                        mBundle.putString("CommName", username);
                        mBundle.putString("myUserID", myUserID);
                        mBundle.putString("myheadurl", myheadurl);
                        Intent mintent = new Intent(mContext, LetterContentActivity.class);
                        mintent.putExtras(mBundle);
                        mContext.startActivity(mintent);
                    }
                    break;
            }
        }
    };


    /**
     * Group title in the no-data layout, bound in initNohead.
     */
    private TextView groupTV;

    /**
     * Parses the profile and thread page, stores the profile fields in bundle and posts 200 or 202
     * to mHandler, which applies them to the views. Any missing field except groupid makes
     * getString throw, which lands in the catch and posts 202.
     */
    @Override
    public void ParseDataSuccess(String response) {
        try {
            JSONObject jsob;
            jsob = new JSONObject(response);
            String res = jsob.getString("result");
            JSONObject data = jsob.getJSONObject("data");
            // This local uid shadows the field, so the Bundle carries the id from the response
            // while the field keeps the intent value.
            String uid = data.getString("uid");
            String avatar = data.getString("avatar");
            String username = data.getString("username");
            String grouptitle = data.getString("grouptitle");
            String groupid = "";
            // groupid is optional; when it is absent it stays an empty string.
            if (data.has("groupid")) {
                groupid = data.getString("groupid");
            }
            String views = data.getString("views");
            // mutual is written to the field directly, before the result is checked.
            mutual = data.getString("mutual");
            String fans = data.getString("fans");
            String followers = data.getString("followers");
            String coolpys = data.getString("coolpys");
            String vipflag = data.getString("vipflag");
            String ishonor = data.getString("ishonor");
            String istest = data.getString("istest");
            String custonstatus = data.getString("customstatus");


            //		Data->threadlist
            JSONObject threadlist = data.getJSONObject("threadlist");

            JSONArray list = threadlist.getJSONArray("list");
            int totalPage;
            // The threadlist "count" is used as the page total and copied onto every item.
            totalPage = threadlist.getInt("count");

            // bundle is filled for every result, so even on the 202 path it holds this response.
            bundle.putString("uid", uid);
            bundle.putString("avatar", avatar);
            bundle.putString("username", username);
            bundle.putString("grouptitle", grouptitle);
            bundle.putString("groupid", groupid);
            bundle.putString("views", views);
            bundle.putString("mutual", mutual);
            bundle.putString("fans", fans);
            bundle.putString("followers", followers);
            bundle.putString("coolpys", coolpys);
            bundle.putString("vipflag", vipflag);
            bundle.putString("ishonor", ishonor);
            bundle.putString("istest", istest);
            bundle.putString("custonstatus", custonstatus);

            // Results "0" and "-1" count as failure; any other value counts as success.
            if (res.equals("0")) {
                Util.sendMessage(mHandler, 202);
            } else if (res.equals("-1")) {
                Util.sendMessage(mHandler, 202);
            } else {
                // 将获取的数据先展示上去
                if (list.length() != 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject friendObj;
                        friendObj = list.getJSONObject(i);
                        HotPostInfo mhpi = new HotPostInfo();
                        mhpi.username = friendObj.getString("author");
                        mhpi.uid = friendObj.getString("authorid");
                        mhpi.tid = friendObj.getString("tid");
                        mhpi.views = friendObj.getString("views");
                        mhpi.replies = friendObj.getString("replies");
                        mhpi.recommend_add = friendObj.getString("recommend_add");
                        mhpi.message = friendObj.getString("message");
                        mhpi.subject = friendObj.getString("subject");
                        mhpi.dateline = friendObj.getString("dateline");
                        mhpi.authorimg = friendObj.getString("authorimg");
                        mhpi.attachmentimg_1 = friendObj.getString("attachmentimg_1");
                        mhpi.attachmentimg_2 = friendObj.getString("attachmentimg_2");
                        mhpi.thread_url = friendObj.getString("thread_url");
                        mhpi.page_total = String.valueOf(totalPage);
                        // Items are appended after those of earlier pages since the last refresh.
                        mHotPostDataList.add(mhpi);
                    }
                }
                Util.sendMessage(mHandler, 200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Util.sendMessage(mHandler, 202);
        }
    }


    @Override
    public void ParseDataFailed() {
        // Any failure the parser reports ends in the no-people layout.
        Util.sendMessage(mHandler, 202);
    }

    /**
     * Created when the activity is built on the main thread, so its messages run there and may
     * touch views. Code 200 picks between the list and the no-data layout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    // The check is on the accumulated list, so a later page with no new threads
                    // still takes the list path.
                    if (mHotPostDataList.size() == 0) {
                        setNodataVisible(bundle);
                    } else {
                        setThreadData(mHotPostDataList, bundle);
                    }
                }
                break;
                // A parse failure, malformed JSON or an error result ends up here.
                case 202: {
                    setNoPoeple();
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void LoginSuccess() {

    }

    @Override
    public void LoginFailed() {

    }

    /**
     * Two taps within a second scroll the list to the top. Each tap schedules a reset after 1000
     * ms. Taps at 0 ms and 400 ms give click 2 and jump to the top. Taps at 0 ms and 1200 ms see
     * the first reset at 1000 ms, so click is only 1.
     */
    @Override
    public void titleTextAreaOnClick() {
        super.titleTextAreaOnClick();
        click++;
        if (click >= 2) {
            mHotPostListView.setSelection(0);
            click = 0;
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                click = 0;
            }
        }, 1000);
    }

    /**
     * Releases the adapter's bitmaps, clears the stored list and nulls it, and drops pending
     * messages on the list's BlockHandler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHotPostAdapter != null) {
            mHotPostAdapter.clearBitmapImage();
            mHotPostAdapter = null;
        }
        if (hotPostInfoList != null && hotPostInfoList.hotPostInfoList != null) {
            hotPostInfoList.hotPostInfoList.clear();
            hotPostInfoList.hotPostInfoList = null;
        }
        if (mHotPostViewHandler != null) {
            mHotPostViewHandler.removeCallbacksAndMessages(null);
            mHotPostViewHandler.clear();
        }
    }
}
