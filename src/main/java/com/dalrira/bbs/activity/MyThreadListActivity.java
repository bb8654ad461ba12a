/*
 * Shows the signed-in user's own posts as a paged list, loaded from the server when online and
 * from the "myposts" cache when offline. Opening the screen or tapping a retry view leads to
 * getTheadList, which either starts GetmyThreadAsyncTask or posts getListCache to the handler. The
 * task sends the action, page and count through AsyncParseData with this activity as listener.
 * ParseDataSuccess or ParseDataFailed then posts 200, 201 or 202 to MyHandler, which calls
 * setThreadData or shows the no data view. setThreadData appends the new page to threadInfoList,
 * refreshes the adapter and saves the whole list to the cache. PAGE, mTotalPage and mIsLoading are
 * shared by onRefresh, onLoadMore and the handler to decide whether another page may be requested.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.MyThreadListAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.MyThreadInfoList;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.service.ScrollToTop;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of the user's own threads.
 */
public class MyThreadListActivity extends TiTleBaseActivity implements
        XListView.IXListViewListener, AsyncParseData.ParseDataListener, ScrollToTop {
    private static final String TAG = "MyThreadListActivity";
    private String REQUEST_ACTIONS = "mythreadlist";
    /**
     * Built once per instance from the service address; the task sends it with "action", "page"
     * and "count" parameters.
     */
    private String REQUEST_URL = Util.getServiceAddress() + "apkapi/getthreadlist.php?";
    private XListView myThreadListView;
    private TextView noDataTip;/*The hint view of listview no data*/
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;
    private LinearLayout mProgressLayoutNodata;
    private CoolYouAppState appState;
    private AsyncParseData myNewsfo;
    private Context mContext;
    /**
     * list loading hint view, when sliding listview to the bottom
     */
    private LinearLayout loadingDataView;
    private GetmyThreadAsyncTask mThreadTask;
    private BaseAdapter mThreadAdapter;
    /**
     * setList appends threadInfoList to this list on every call and hands the list to the cache
     * save thread.
     */
    private ArrayList<Object> CacheList = new ArrayList<Object>();
    /**
     * Holds the rows of every page loaded so far, plus the page counters; the adapter shows its
     * ThreadInfoList and the cache stores the whole object.
     */
    private MyThreadInfoList threadInfoList = new MyThreadInfoList();
    /**
     * Thread data parsing process packaged structure in the list
     */
    public ArrayList<MythreadInfo> threadListInfos = new ArrayList<MythreadInfo>();
    /**
     * Sent as the "count" parameter, so each request asks for up to 10 rows.
     */
    private static int PER_PAGE = 10;
    /**
     * One-based number of the page last requested; onLoadMore increments it before the request,
     * and setThreadData sets it again from curPageSize.
     */
    private int PAGE = 1;
    private Handler mHandler = new MyHandler(this);
    private int click = 0; // Title bar clicks; the second click within a
                           // second returns to the top element.
    private int mTotalPage = 1;
    private boolean mIsLoading = true; // Set whether can be load more.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE = 1;
        mContext = this;
        appState = CoolYouAppState.getInstance();
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A nonzero "theme" value in the "mytheme" preferences picks the night style; the theme is
        // set before setContentView so the inflated views use it.
        SharedPreferences themePrefs = getSharedPreferences("mytheme", MODE_PRIVATE);
        int theme = themePrefs.getInt("theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.qiku_threadlist);
        initTitleBar();
        initViewData();
    }

    private void initTitleBar() {
        // Runs first because mTitleBar is used on the lines below.
        super.setTitleBar();
        mTitleBar.setTitleText(getResources()
                .getString(R.string.coolyou_mypost));
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

            @Override
            public void titleTextAreaOnClick() {
                // A single tap only counts; see scrollToTop for the two-tap rule.
                scrollToTop();
            }

            @Override
            public void rightTitleBarIconOnClick() {
            }

            @Override
            public void leftTitleBarIconOnClick() {
                finish();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initViewData() {
        // Inflated with no parent; the list gives it layout parameters when it is added as a
        // footer.
        loadingDataView = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.coolyou_loadingdataview, null);
        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutNodata = (LinearLayout) findViewById(R.id.loading_dataprogress_nodata);
        noDataTip = (TextView) findViewById(R.id.reloading_nodata_tip);
        noDataTip.setText(R.string.coolyou_myreply_nodata);
        // Both the no data view and the failure view retry the full load when tapped.
        mProgressLayoutNodata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoadingStartView();
            }
        });
        mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoadingStartView();
            }
        });

        myThreadListView = (XListView) findViewById(R.id.newsreply_list);
        // Added before any adapter is set, as list footers must be on older Android versions.
        myThreadListView.addFooterView(loadingDataView);
        // The built-in pull-to-load footer is off; the scroll listener below triggers onLoadMore
        // instead.
        myThreadListView.setPullLoadEnable(false);
        myThreadListView.setXListViewListener(this);
        myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads more once scrolling stops within five positions of the end, for
                    // example when getCount is 22 and the last visible position is 17 or more.
                    if (view.getLastVisiblePosition() >= view.getCount() - 5) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // The footer starts hidden, and the first page is requested right away.
        LoadingViewGone();
        onLoadingStartView();
    }

    /**
     * Hides the retry views, shows the spinner and requests the current PAGE.
     */
    private void onLoadingStartView() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        getTheadList();
    }

    private void getTheadList() {
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            // An earlier task is cancelled before a new one starts, so mThreadTask refers only to
            // the newest request.
            if(mThreadTask != null && !mThreadTask.isCancelled()){
                mThreadTask.cancel(true);
                mThreadTask = null;
            }
            mThreadTask = new GetmyThreadAsyncTask();
            mThreadTask.execute();
        } else {
            // Offline, the cache read is posted with no delay, so it runs on the handler's thread
            // after the current call returns.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListCache();
                }
            }, 0);
        }
    }

    /**
     * Reads the "myposts" cache, copies its page counters and rows into threadInfoList, and shows
     * them; the failure view shows if there is still nothing to list.
     */
    protected void getListCache() {
        CacheOperation.CacheThread mCacheThread = appState.creatCacheReadThread("myposts");
        try {
            // Give the cache read thread time to finish.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null or non-MyThreadInfoList result skips the copy, so an empty threadInfoList ends in
        // the failure view below.
        Serializable ser = mCacheThread.getReadSer();
        if (ser != null && ser instanceof MyThreadInfoList) {
            MyThreadInfoList tmp = (MyThreadInfoList) ser;
            threadInfoList.pageSize = tmp.pageSize;
            threadInfoList.curPageSize = tmp.curPageSize;
            threadInfoList.threadCount = tmp.threadCount;

            if (tmp.ThreadInfoList != null && tmp.size() > 0) {
                // Appends to any rows already held instead of replacing them.
                threadInfoList.ThreadInfoList.addAll(tmp.ThreadInfoList);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgressInvisible();
                        if (mThreadAdapter == null) {
                            mThreadAdapter = new MyThreadListAdapter(mContext,
                                    threadInfoList.ThreadInfoList, null);
                            myThreadListView.setAdapter(mThreadAdapter);
                        } else {
                            ((MyThreadListAdapter) mThreadAdapter)
                                    .setThreadList(threadInfoList.ThreadInfoList);
                            mThreadAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // mTotalPage is not read from the cache, so on a first offline load it is still 1
                // and the footer is hidden.
                if (mTotalPage <= 1 || PAGE >= mTotalPage) {
                    loadingDataEnd();
                }
            }
        }
        if (threadInfoList == null || threadInfoList.ThreadInfoList == null
                || threadInfoList.size() <= 0) {
            setNoNetworkView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending task and drops queued handler messages and the click reset, so none
        // of them reach this activity's views after it is destroyed.
        if(mThreadTask != null){
            mThreadTask.cancel(true);
            mThreadTask = null;
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void scrollToTop() {
        // Each tap adds one and schedules a reset to 0 after 1000 ms. Taps at 0 ms and 400 ms make
        // click 2, so the list jumps to the top; a third tap at 800 ms makes 3 and does nothing.
        click++;
        if (click == 2) {
            if (null != myThreadListView) {
                myThreadListView.setSelection(0);
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                click = 0;
            }
        }, 1000);
    }

    /**
     * An empty string does nothing. A response that is not a JSON array and contains "error"
     * counts as no data (201), and so does an empty JSON array. threadListInfos is cleared first,
     * so it holds only the newest page. The handler message moves the UI work to the handler's
     * looper. A JSON exception sends 202, so the no data view shows.
     */
    @Override
    public void ParseDataSuccess(String dataString) {
        if (!TextUtils.isEmpty(dataString)) {
            try {
                if (!dataString.trim().startsWith("[") && dataString.contains("error")) {
                    /*no data!*/
                    Util.sendMessage(mHandler, 201);
                } else {
                    JSONArray jsonaArray = new JSONArray(dataString);
                    if (jsonaArray == null || jsonaArray.length() == 0) {
                        Util.sendMessage(mHandler, 201);
                    } else {
                        if (null != threadListInfos) {
                            threadListInfos.clear();
                        }
                        parse(jsonaArray, threadListInfos);
                        Util.sendMessage(mHandler, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.sendMessage(mHandler, 202);
            }
        }
    }

    @Override
    public void ParseDataFailed() {
        Util.sendMessage(mHandler, 202);
    }

    /**
     * Parses the json items into the given list, skipping malformed ones.
     *
     * @return the number of items in the json array
     */
    public int parse(JSONArray jsonaArray, ArrayList<MythreadInfo> mLoadDataLists)
            throws JSONException {
        int count = 0;
        if (mLoadDataLists != null) {
            // The count is the array length, including skipped items: 10 items with 2 malformed
            // adds 8 rows and returns 10.
            count = jsonaArray.length();
            for (int i = 0; i < jsonaArray.length(); i++) {
                // getJSONObject is outside the inner try, so a non-object element throws to the
                // caller; ParseDataSuccess then sends 202.
                JSONObject jsonData = jsonaArray.getJSONObject(i);
                try {
                    MythreadInfo onedayThread = MythreadInfo.parseItem(jsonData);
                    // Items that parse to null are dropped without counting against the return
                    // value.
                    if (onedayThread != null) {
                        mLoadDataLists.add(onedayThread);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return count;
    }

    public void setThreadData(ArrayList<MythreadInfo> mThreadInfoList) {
        // Any result hides the spinner and both retry views before the rows are shown.
        setProgressInvisible();
        // The load data finish and loadmore.
        mIsLoading = true;
        if (mThreadInfoList != null && mThreadInfoList.size() > 0) {
            // The total page count is taken from page_total of the first row of the page just
            // parsed.
            mTotalPage = Integer.valueOf(mThreadInfoList.get(0).page_total);
            threadInfoList.setPageSize(mTotalPage);
            // Both branches append the new page after the rows already held, so pages accumulate
            // until onRefresh clears them.
            if (threadInfoList.ThreadInfoList.size() > 0) {
                for (int i = 0; i < mThreadInfoList.size(); i++) {
                    threadInfoList.ThreadInfoList.add(mThreadInfoList.get(i));
                }
            } else {
                threadInfoList.ThreadInfoList.addAll(mThreadInfoList);
            }
            // Records the page just loaded, so the PAGE read below matches the request that
            // produced these rows.
            threadInfoList.curPageSize = PAGE;
        }
        // If the new page added no rows, both counters keep their earlier values from
        // threadInfoList.
        mTotalPage = threadInfoList.getPageSize();
        PAGE = threadInfoList.curPageSize;
        if (mThreadAdapter == null) {
            mThreadAdapter = new MyThreadListAdapter(mContext,
                    threadInfoList.ThreadInfoList, null);
            myThreadListView.setAdapter(mThreadAdapter);
        } else {
            ((MyThreadListAdapter) mThreadAdapter)
                    .setThreadList(threadInfoList.ThreadInfoList);
            mThreadAdapter.notifyDataSetChanged();
        }
        // Hides the footer on the last page, for example when mTotalPage is 3 and PAGE is 3, or
        // when there is only one page.
        if (mTotalPage <= 1 || PAGE >= mTotalPage) {
            loadingDataEnd();
        }
        // Saves the whole accumulated list under the key that getListCache reads.
        setList(threadInfoList, "myposts");
        onLoadDataFinish();
    }

    /**
     * Tags the list with the cache key, appends it to CacheList and starts a save thread for that
     * list.
     */
    private void setList(MyThreadInfoList list, String key) {
        if (list != null) {
            list.setCacheKey(key);
            CacheList.add(list);
            appState.creatCacheSaveThread(CacheList, key);
        }
    }

    @Override
    public void onRefresh() {
        LoadingViewGone();
        boolean isConnect = appState.isNetworkConnected();
        // Refresh stops early when offline, or when a request is pending (mIsLoading false) and
        // only one page is known; an offline refresh also shows a dialog.
        if ((!mIsLoading && mTotalPage <= 1) || !isConnect) {
            loadingDataEnd();
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext,
                        R.string.coolyou_network_connect_fail);
            }
            return;
        }
        // The rows are cleared and paging starts over from page 1; the adapter is refreshed when
        // the response arrives.
        if (threadInfoList.ThreadInfoList != null) {
            threadInfoList.ThreadInfoList.clear();
        }
        PAGE = 1;
        getTheadList();
        // Cleared after starting the request, so onLoadMore does nothing until a response sets
        // it back to true.
        mIsLoading = false; // Set can't load more.
        myThreadListView.stopPullLoadingText();
    }

    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        // At or past the last page only the indicators stop, for example PAGE 2 with mTotalPage 2;
        // the dialog appears only when offline.
        if (PAGE >= mTotalPage || mTotalPage == 1) {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext,
                        R.string.coolyou_network_connect_fail);
            }
            return;
        }
        if (!isConnect) {
            onLoadDataFinish();
            FileTypeUtil.showMsgDialog(mContext,
                    R.string.coolyou_network_connect_fail);
            return;
        }
        // mIsLoading blocks a second request while one is pending. PAGE is raised first so the
        // task sends the next page: from PAGE 1 it asks for page 2.
        if (mIsLoading) {
            LoadingViewShow();
            PAGE++;
            mIsLoading = false;
            getTheadList();
        }
    }

    @Override
    public void onLoadDownMore() {
    }

    /**
     * Ends both XListView indicators and stamps the current time as the last refresh time.
     */
    private void onLoadDataFinish() {
        myThreadListView.stopRefresh();
        myThreadListView.stopLoadMore();
        String mCurrentTime = Util.getCurrentTime();
        myThreadListView.setRefreshTime(mCurrentTime);
    }

    private void LoadingViewShow() {
        loadingDataView.setVisibility(View.VISIBLE);
    }

    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
    }

    /**
     * Called when no further page can be loaded, so the loading footer goes away.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.GONE);
    }

    /**
     * Hides the loading, loading failure and no data views.
     */
    public void setProgressInvisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
    }

    /**
     * Shows the no data view, which retries the full load when tapped.
     */
    public void setNodataVisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the failure view, which also retries the full load when tapped.
     */
    public void setNoNetworkView() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the activity weakly, so queued messages do not keep it alive; a message that arrives
     * after the activity is collected is ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<MyThreadListActivity> outer;

        public MyHandler(MyThreadListActivity activity) {
            outer = new WeakReference<MyThreadListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyThreadListActivity theActivity = outer.get();
            if (theActivity != null) {
                switch (msg.what) {
                    // 200 means threadListInfos holds the newly parsed page.
                    case 200:
                        theActivity
                                .setThreadData(theActivity.threadListInfos);
                        break;

                    // Both codes allow loading more again and show the no data view; 202 comes
                    // from a parse error as well as from ParseDataFailed.
                    case 201: //nodata
                    case 202: //parse failed
                        theActivity.mIsLoading = true;
                        theActivity.setNodataVisible();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Get network data class of the object
     *
     */
    private class GetmyThreadAsyncTask extends
            AsyncTask<Void, Void, ArrayList<MythreadInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads PAGE when the task runs and starts the request with this activity as listener. It
         * returns null, so results arrive through ParseDataSuccess or ParseDataFailed instead of
         * onPostExecute.
         */
        @Override
        protected ArrayList<MythreadInfo> doInBackground(Void... arg0) {
            RequestParams params = new RequestParams();
            params.put("action", REQUEST_ACTIONS);
            params.put("page", Integer.toString(PAGE));
            params.put("count", Integer.toString(PER_PAGE));
            try {
                myNewsfo = new AsyncParseData(false);
                myNewsfo.setParseDataListener(MyThreadListActivity.this);
                myNewsfo.parseData(REQUEST_URL, params, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MythreadInfo> list) {
            super.onPostExecute(list);
        }
    }
}
