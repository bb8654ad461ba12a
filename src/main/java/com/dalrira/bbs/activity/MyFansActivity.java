/*
 * Shows a paged list of users for a given uid: the people they follow, their fans, or their space
 * visitors, chosen by the intent's "type" extra. Each fetch runs GeFansListAsyncTask, which sends
 * the current page number and page size to the chosen endpoint through AsyncParseData. The result
 * arrives in ParseDataSuccess or ParseDataFailed, and each posts a status code to mHandler. The
 * handler then either merges the parsed items into the displayed list through setThreadData or
 * shows the no-data layout. REQUEST_PAGE, mTotalPage and mIsLoading are shared by the
 * pull-to-refresh, scroll-triggered load-more and merge steps, and they decide which page is asked
 * for next and when paging stops.
 */
package com.dalrira.bbs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.MyFansAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.AtFriendItem;
import com.dalrira.bbs.entity.MyFriendinfoList;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFansActivity extends TiTleBaseActivity implements XListView.IXListViewListener,
        AsyncParseData.ParseDataListener {

    /**
     * Sent as the "count" parameter on every request, so it is the number of items per page the
     * server is asked for.
     */
    private static int REQUEST_PAGE_SIZE = 10;
    public CoolYouAppState appState;
    private XListView myThreadListView;
    private ProgressBar gif;
    private LinearLayout loadingDataView;
    private AsyncParseData myFansInfo;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    private LinearLayout mProgressLayout, mProgressLayoutFail, mProgressLayoutNodata;
    private MyFansAdapter mFansAdapter;
    /**
     * Raw items parsed from responses. ParseDataSuccess appends to it and onRefresh clears it, so
     * across load-more calls it holds every page fetched since the last refresh.
     */
    public ArrayList<AtFriendItem> fansListInfos = new ArrayList<AtFriendItem>();
    private String mCurrentTime;
    /**
     * Gate for load-more. onRefresh sets it false after starting a fetch and setThreadData sets it
     * true when data lands, so a scroll-triggered load cannot request a new page while a refresh
     * is in flight.
     */
    private boolean mIsLoading = true;
    /**
     * Time in milliseconds of the last accepted refresh; onRefresh only proceeds once the clock
     * has moved past it.
     */
    private long mRefreshTime;
    private TextView noDataTip;
    /**
     * Endpoint for the next request; onCreate may replace it with the fans or visitors endpoint
     * depending on the intent.
     */
    private String MYGUANZHU_REQUEST = Util.getServiceAddress() + "apkapi/home.php?mod=follow&op=followerlist";
    private GeFansListAsyncTask mFansTask;
    /**
     * Passed to MyFansAdapter; onCreate sets it to "0", "1" or "2" together with the matching
     * endpoint.
     */
    private String infoType = "0";
    private String uid;
    /**
     * The 1-based page requested next. The background task reads it when building parameters, so
     * it must be set before getTheadList is called.
     */
    private int REQUEST_PAGE = 1;
    /**
     * Total pages, taken from the server's count field; paging stops once REQUEST_PAGE reaches it.
     */
    private int mTotalPage = 1;
    /**
     * Holds the displayed list and the last page merged into it; it is created lazily in
     * setThreadData.
     */
    private MyFriendinfoList fansInfoList;
    private Boolean isFromMyInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout inflates with night or day
        // styles; any nonzero stored value picks night.
        int mTheme = this.getSharedPreferences("mytheme", this.MODE_PRIVATE).getInt("theme", 0);
        if (mTheme != 0) {
            this.setTheme(R.style.NightTheme_main);
        } else {
            this.setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_activity_myfans);
        super.setTitleBar();
        noDataTip = (TextView) findViewById(R.id.reloading_nodata_tip);
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            uid = intent.getStringExtra("uid");
            isFromMyInfo = intent.getBooleanExtra("myinfo", false);
            // If type matches none of the three values, the follow-list endpoint and infoType "0"
            // from the field initializers stay in effect.
            if (type.equals("myguanzhu")) {
                infoType = "0";
                MYGUANZHU_REQUEST = Util.getServiceAddress() + "apkapi/home.php?mod=follow&op=followerlist";
                mTitleBar.setTitleText(getResources().getString(R.string.coolyou_guanzhu));
                noDataTip.setText(R.string.coolyou_no_friend);
            }
            if (type.equals("myfans")) {
                infoType = "1";
                MYGUANZHU_REQUEST = Util.getServiceAddress() + "apkapi/home.php?mod=follow&op=fanslist";
                mTitleBar.setTitleText(getResources().getString(R.string.coolyou_fans));
                noDataTip.setText(R.string.coolyou_no_fans);
            }
            if (type.equals("myvisitor")) {
                infoType = "2";
                MYGUANZHU_REQUEST = Util.getServiceAddress() + "apkapi/home.php?mod=spacecp&op=visitors";
                mTitleBar.setTitleText(getResources().getString(R.string.coolyou_visitor));
                noDataTip.setText(R.string.coolyou_no_visitor);
            }
        }
        appState = CoolYouAppState.getInstance();
        gif = (ProgressBar) findViewById(R.id.gif);
        myThreadListView = (XListView) findViewById(R.id.myfans_list);
        // XListView's own footer paging is off; loading more is driven by the scroll listener
        // below instead.
        myThreadListView.setPullLoadEnable(false);
        myThreadListView.setXListViewListener(this);
        myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires when scrolling stops with the last visible row within five of the end.
                    // For example, with 22 rows (footer included), any last position of 17 or more
                    // loads the next page.
                    if (view.getLastVisiblePosition() >= view.getCount() - 5) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Footer that shows a spinner while a page loads and stays as an empty footer after the
        // last page.
        loadingDataView = (LinearLayout) getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutNodata = (LinearLayout) findViewById(R.id.loading_dataprogress_nodata);
        // Tapping the no-data or failure layout retries the fetch with whatever REQUEST_PAGE is
        // current.
        mProgressLayoutNodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onLoadingStartView();
            }
        });
        mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onLoadingStartView();
            }
        });
        myThreadListView.addFooterView(loadingDataView);
        onLoadingStartView();
    }

    /**
     * Resets the full-screen state to the progress layout before fetching, so a retry hides any
     * earlier failure or empty message.
     */
    private void onLoadingStartView() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        getTheadList();
    }

    /**
     * Starts one background fetch and cancels any previous task first, so mFansTask always refers
     * to the newest one. Without a connection it shows the failure layout instead.
     */
    public void getTheadList() {
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            if (mFansTask != null && !mFansTask.isCancelled()) {
                mFansTask.cancel(true);
                mFansTask = null;
            }
            mFansTask = new GeFansListAsyncTask();
            mFansTask.execute();
        } else {
            setNoNetworkView();
        }
    }

    /**
     * Merges a parsed batch into the displayed list and refreshes the adapter. Page 1 replaces the
     * list. Later pages append only items whose Friendname is not already shown, so the cumulative
     * fansListInfos passed in on load-more adds just the new page's users.
     */
    public void setThreadData(ArrayList<AtFriendItem> mThreadInfoList) {
        setProgressInvisible();
        mIsLoading = true;
        if (fansInfoList == null) {
            fansInfoList = new MyFriendinfoList();
        }
        if (fansInfoList.FriendInfoList != null) {
            if (mThreadInfoList != null) {
                // Every item carries the same page_total, so the first one gives the total page
                // count.
                mTotalPage = Integer.valueOf(mThreadInfoList.get(0).page_total);
                fansInfoList.setPageSize(mTotalPage);
                if (REQUEST_PAGE == 1) {
                    fansInfoList.FriendInfoList.clear();
                }
                if (fansInfoList.FriendInfoList.size() > 0) {
                    for (int i = 0; i < mThreadInfoList.size(); i++) {
                        boolean isHasRepeat = true;
                        // isHasRepeat ends false when a shown item has the same Friendname, which
                        // skips the new item.
                        for (int j = 0; j < fansInfoList.FriendInfoList.size(); j++) {
                            if (fansInfoList.FriendInfoList.get(j).Friendname.equals(mThreadInfoList.get(i).Friendname)) {
                                isHasRepeat = false;
                            }
                        }
                        if (isHasRepeat) {
                            fansInfoList.FriendInfoList.add(mThreadInfoList.get(i));
                        }
                    }
                } else {
                    fansInfoList.FriendInfoList.addAll(mThreadInfoList);
                }
                fansInfoList.curPageSize = REQUEST_PAGE;// 保存当前已下载的页码
            }
            // Reading these back from fansInfoList keeps mTotalPage and REQUEST_PAGE in step with
            // the stored list, even when the batch was null.
            mTotalPage = fansInfoList.getPageSize();
            REQUEST_PAGE = fansInfoList.curPageSize;

            // The adapter is created with the first data; later batches only swap its list and
            // notify it.
            if (mFansAdapter == null) {
                mFansAdapter = new MyFansAdapter(MyFansActivity.this, fansInfoList.FriendInfoList, infoType, isFromMyInfo);
                myThreadListView.setAdapter(mFansAdapter);
            } else {
                mFansAdapter.setThreadList(fansInfoList.FriendInfoList);
                mFansAdapter.notifyDataSetChanged();
            }
            // Example: with 3 total pages, REQUEST_PAGE is 3 after page 3 merges, so the footer
            // switches to its end state and no spinner remains.
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
            onLoadDataFinish();
        }
    }

    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        if ((REQUEST_PAGE < mTotalPage) && (mTotalPage != 1) && isConnect) {
            if (mIsLoading) {
                LoadingViewShow();
                // Incremented before getTheadList because the task reads REQUEST_PAGE for its page
                // parameter.
                REQUEST_PAGE += 1;
                getTheadList();
            }
        } else {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(MyFansActivity.this, R.string.coolyou_network_connect_fail);
            }
        }

    }

    // 加载数据中显示的视图
    private void LoadingViewShow() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getString(R.string.coolyou_tip_loading));
    }

    /**
     * Hides the footer entirely; onRefresh calls it as a refresh starts.
     */
    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    public void setProgressInvisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
    }

    /**
     * End-of-list footer state: the footer stays visible but its spinner and text are hidden.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Ends both the pull-refresh and load-more animations and stamps the header with the current
     * time.
     */
    private void onLoadDataFinish() {
        myThreadListView.stopRefresh();
        myThreadListView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();
        myThreadListView.setRefreshTime(mCurrentTime);
    }

    public void setNoNetworkView() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the progress and failure layouts, so only the tappable no-data layout remains.
     */
    public void setNodataVisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        LoadingViewGone();
        boolean isConnect = appState.isNetworkConnected();
        if ((mIsLoading || mTotalPage > 1) && isConnect && System.currentTimeMillis() - mRefreshTime > 0) {
            mRefreshTime = System.currentTimeMillis();
            if (fansListInfos != null) {
                // Only the raw response items are cleared here. setThreadData replaces the
                // displayed FriendInfoList when page 1 arrives.
                fansListInfos.clear();
            }
            REQUEST_PAGE = 1;
            getTheadList();
            mIsLoading = false;
            myThreadListView.stopPullLoadingText();
        } else {
            loadingDataEnd();
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(MyFansActivity.this, R.string.coolyou_network_connect_fail);
            }
        }

    }

    @Override
    public void onLoadDownMore() {
    }

    @Override
    public void ParseDataSuccess(String dataInfo) {
        try {
            JSONObject jsob = new JSONObject(dataInfo);
            String res = jsob.getString("result");
            JSONObject date = jsob.getJSONObject("data");
            JSONArray user = date.getJSONArray("user");
            // Not-logged-in goes to code 203, which the handler treats like 202. A missing key
            // throws, and the catch below reports it as a failed request.
            int totalPage = date.getInt("count");
            // 200: success, 201: no data, 203: not logged in
            if (res.equals("0")) {
                Util.sendMessage(mHandler, 201);
            } else if (totalPage == 0) {
                Util.sendMessage(mHandler, 201);
            } else if (res.equals("-1")) {
                Util.sendMessage(mHandler, 203);
            } else {
                for (int i = 0; i < user.length(); i++) {
                    JSONObject friendObj = user.getJSONObject(i);

                    AtFriendItem friendItem = new AtFriendItem();
                    friendItem.uid = friendObj.getString("uid");
                    friendItem.Friendname = friendObj.getString("username");
                    friendItem.FriendimageUri = friendObj.getString("avatar");
                    friendItem.signe = friendObj.getString("sightml");
                    friendItem.mutual = friendObj.getString("mutual");
                    friendItem.vmutual = friendObj.getString("vmutual");
                    friendItem.grouptitle = friendObj.getString("grouptitle");
                    // count is copied to every item as page_total, which setThreadData reads as
                    // the total number of pages.
                    friendItem.page_total = String.valueOf(totalPage);
                    fansListInfos.add(friendItem);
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
        Util.sendMessage(mHandler, 202);
    }

    /**
     * Static and holding a WeakReference, so queued messages do not keep a destroyed activity
     * alive; messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyFansActivity> outer;

        public MyHandler(MyFansActivity activity) {
            outer = new WeakReference<MyFansActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFansActivity activity = outer.get();
            if (activity != null) {
                switch (msg.what) {
                case 200:
                    activity.setThreadData(activity.fansListInfos);
                    break;
                // A failed request or not-logged-in shows the same no-data layout as an empty result.
                case 203:
                case 202:
                    activity.setNodataVisible();
                    break;
                case 201:
                    activity.setNodataVisible();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Created while the activity is constructed, so the Handler binds to that thread's Looper and
     * its callbacks run on the main thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Only doInBackground does work. It builds the page, count and uid parameters and starts
     * AsyncParseData, which reports back through this activity's ParseDataListener methods; the
     * task result is always null.
     */
    class GeFansListAsyncTask extends AsyncTask<Void, Void, ArrayList<MythreadInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<MythreadInfo> doInBackground(Void... params) {
            RequestParams reqParams = new RequestParams();
            reqParams.put("page", Integer.toString(REQUEST_PAGE));
            reqParams.put("count", Integer.toString(REQUEST_PAGE_SIZE));
            reqParams.put("uid", uid);

            try {
                // A new parser is made for each request and registers this activity as its
                // listener before parseData starts.
                myFansInfo = new AsyncParseData(false);
                myFansInfo.setParseDataListener(MyFansActivity.this);
                myFansInfo.parseData(MYGUANZHU_REQUEST, reqParams, true);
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

    // 点击标题栏滚动到顶部
    @Override
    public void titleTextAreaOnClick() {
        super.titleTextAreaOnClick();
        myThreadListView.setSelection(0);
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFansAdapter != null) {
            mFansAdapter.destroy();
        }
        if (mFansTask != null) {
        	mFansTask.cancel(true);
        	mFansTask = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        
    }
}
