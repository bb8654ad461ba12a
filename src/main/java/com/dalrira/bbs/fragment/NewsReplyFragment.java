/*
 * Shows a paged list fetched from the server, of one of three kinds chosen by the type argument
 * (reply, at or mythread), each with its own request URL, parameters, adapter, empty-state text
 * and cache key. getTheadList starts a background task that hands the request to AsyncParseData.
 * That object's success or failure callback parses the JSON into threadListInfos and posts code
 * 200, 201 or 202 to mHandler, which either merges the page into threadInfoList and refreshes the
 * list, or shows the no-data view. PAGE, mTotalPage and mIsLoading are shared by refresh,
 * load-more and the handler, and threadListInfos is emptied before each load-more and refresh
 * request because parsing appends to it. Without a network, the list is filled from the cached
 * snapshot instead.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.MyNewsMentionListAdapter;
import com.dalrira.bbs.adapter.MyNewsReplyListAdapter;
import com.dalrira.bbs.adapter.MyThreadListAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.MyThreadInfoList;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.service.ScrollToTop;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener for pull refresh and load-more, ScrollToTop, and the
 * AsyncParseData listener, so request results come back to ParseDataSuccess and ParseDataFailed.
 */
public class NewsReplyFragment extends BaseFragment implements XListView.IXListViewListener, ScrollToTop,
        AsyncParseData.ParseDataListener {
    /**
     * Rows requested per page; it is sent as perpage for reply and at, and as count for mythread.
     */
    private final static int PER_PAGE = 10;
    public CoolYouAppState appState;
    private Context mContext;
    private AsyncParseData myNewsfo;
    private XListView myThreadListView;
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;
    private LinearLayout mProgressLayoutNodata;
    private LinearLayout loadingDataView; // 加载更多布局
    private ProgressBar gif;
    private TextView noDataTip;
    private BaseAdapter mThreadAdapter;
    private GetmyThreadAsyncTask mThreadTask;
    /**
     * Request values for the reply and at types; both send the same category and differ only in
     * type.
     */
    private static String category = "mypost";
    private static String type_reply = "post";
    private static String type_at = "at";
    /**
     * Default endpoint, replaced in onCreate by setReqURL according to FRAGMENT_TYPE.
     */
    private String REQUEST_URL = Util.getServiceAddress() + "apkapi/get_notice.php?";
    /**
     * Selects the URL, params, adapter, tip text and cache key; overwritten from the FRAGMEN_TYPE
     * argument in onCreate.
     */
    private String FRAGMENT_TYPE = "reply";
    // 当前要加载的页数
    private int PAGE = 1;
    private String REQUEST_ACTIONS = "mythreadlist";
    /**
     * Total pages, taken from page_total of the first row of a page; it stays 1 until a page
     * arrives.
     */
    private int mTotalPage = 1;
    /**
     * Rows from the latest parsed response; parse appends to it, and handler case 200 passes it to
     * setThreadData.
     */
    public ArrayList<MythreadInfo> threadListInfos = new ArrayList<MythreadInfo>();

    /**
     * All rows shown so far, plus page counts; its ThreadInfoList is the list every adapter is
     * built on.
     */
    private MyThreadInfoList threadInfoList = new MyThreadInfoList();
    /**
     * True when no request is pending. Refresh and load-more set it false after starting a
     * request, and every handler outcome sets it true again, so load-more does nothing in between.
     */
    private boolean mIsLoading = true;
    /**
     * Every snapshot passed to setList is appended here, and the whole list goes to the cache save
     * thread.
     */
    private ArrayList<Object> CacheList = new ArrayList<Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = CoolYouAppState.getInstance();
        mContext = getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Callers must set FRAGMEN_TYPE, as newInstance does, because setReqURL and later
            // methods call equals on this value.
            FRAGMENT_TYPE = bundle.getString("FRAGMEN_TYPE");
        }
        // Must run after FRAGMENT_TYPE is set, since the URL depends on it.
        setReqURL();
        PAGE = 1;
    }

    /**
     * 创建对应类型的fragment实例，类型用于构建相应的HTTP请求参数
     *
     * @param type 可取值为 reply、at 或 mythread
     * @return
     */
    public static NewsReplyFragment newInstance(String type) {
        // Any type other than reply, at or mythread leaves the notice URL and sends empty request
        // params.
        NewsReplyFragment newsFragment = new NewsReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMEN_TYPE", type);
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.coolyou_news_reply, null);
        gif = (ProgressBar) rootView.findViewById(R.id.gif);
        myThreadListView = (XListView) rootView.findViewById(R.id.newsreply_list);
        // Built-in pull-to-load is off; the scroll listener below calls onLoadMore instead.
        myThreadListView.setPullLoadEnable(false);
        myThreadListView.setXListViewListener(this);
        myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops within five rows of the end; e.g. with getCount 20,
                // last visible position 15 loads more and 14 does not. onLoadMore still checks
                // pages, network and mIsLoading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 5) {
                    onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        loadingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null);
        mProgressLayout = (LinearLayout) rootView.findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) rootView.findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutNodata = (LinearLayout) rootView.findViewById(R.id.loading_dataprogress_nodata);
        noDataTip = (TextView) rootView.findViewById(R.id.reloading_nodata_tip);
        setTipText();
        // Tapping the no-data or failure view retries the load with the current PAGE.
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
        // Footer that shows the loading row during load-more; it starts hidden.
        myThreadListView.addFooterView(loadingDataView);
        LoadingViewGone();
        // isVisible comes from BaseFragment; when it is false, the first load is posted 200 ms
        // later through mHandler.
        if (isVisible) {
            onLoadingStartView();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadingStartView();
                }
            }, 200);
        }
        return rootView;
    }

    /**
     * Shows the spinner and hides both error views before requesting; the result path or the cache
     * path hides the spinner again.
     */
    private void onLoadingStartView() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        getTheadList();
    }

    /**
     * Appends one parsed page to threadInfoList, refreshes the adapter, then caches at most the
     * first 10 entries. For example, with 23 entries loaded, 10 are cached, and
     * threadInfoList.ThreadInfoList keeps all 23.
     */
    public void setThreadData(ArrayList<MythreadInfo> mThreadInfoList) {
        setProgressInvisible();
        // Re-enables load-more, which onRefresh and onLoadMore turn off until data arrives.
        mIsLoading = true;
        if (mThreadInfoList != null && mThreadInfoList.size() > 0) {
            // Only the first row's page_total is read; Integer.valueOf throws
            // NumberFormatException if it is not an integer string.
            mTotalPage = Integer.valueOf((mThreadInfoList.get(0).page_total));
            threadInfoList.setPageSize(mTotalPage);
            if (threadInfoList.ThreadInfoList.size() > 0) {
                for (int i = 0; i < mThreadInfoList.size(); i++) {
                    threadInfoList.ThreadInfoList.add(mThreadInfoList.get(i));
                }
            } else {
                threadInfoList.ThreadInfoList.addAll(mThreadInfoList);
            }
            // Stores the page just requested so that the cache snapshot keeps it.
            threadInfoList.curPageSize = PAGE;
        }
        // Reading both back from threadInfoList means an empty page leaves PAGE and mTotalPage as
        // last stored.
        mTotalPage = threadInfoList.getPageSize();
        PAGE = threadInfoList.curPageSize;
        // The adapter is created once, on threadInfoList.ThreadInfoList; later pages only rebind
        // it and notify.
        if (mThreadAdapter == null) {
            setAdapter();
            myThreadListView.setAdapter(mThreadAdapter);
        } else {
            setAdapterThreadList();
            mThreadAdapter.notifyDataSetChanged();
        }
        // The footer stays only while pages remain; e.g. PAGE 2 of mTotalPage 3 keeps it, and PAGE
        // 3 of 3 hides it.
        if (mTotalPage > 1 && PAGE < mTotalPage) {
        } else {
            loadingDataEnd();
        }
        ArrayList<MythreadInfo> mCacheList = new ArrayList<MythreadInfo>();
        int listNum = threadInfoList.ThreadInfoList.size();
        if (listNum >= 10)
            listNum = 10;
        for (int i = 0; i < listNum; i++) {
            mCacheList.add(threadInfoList.ThreadInfoList.get(i));
        }
        // The snapshot copies the page counts so that getListCache can restore them.
        MyThreadInfoList cacheInfo = new MyThreadInfoList();
        cacheInfo.pageSize = threadInfoList.pageSize;
        cacheInfo.curPageSize = threadInfoList.curPageSize;
        cacheInfo.threadCount = threadInfoList.threadCount;
        cacheInfo.ThreadInfoList = mCacheList;
        setList(cacheInfo, getKey());
        onLoadDataFinish();
    }

    @Override
    public void onLoadDownMore() {

    }

    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        // A request is sent only if more pages remain and the network is up. While a refresh is
        // or page request is pending, mIsLoading is false and nothing is sent.
        if (PAGE < mTotalPage && mTotalPage != 1 && isConnect) {
            if (mIsLoading) {
                LoadingViewShow();
                // PAGE is raised before getTheadList because getReqParams reads it when the task
                // runs.
                PAGE++;
                if (threadListInfos != null) {
                    // Cleared because parse appends to this list and handler case 200 hands all of
                    // it to setThreadData; leftover rows would be added to the list again.
                    threadListInfos.clear();
                }
                getTheadList();
                // Set false after the task starts; it turns true again in setThreadData or in
                // handler cases 201 and 202.
                mIsLoading = false;
            }
        } else {
            // Ends the list's load-more state even when nothing is sent; the dialog appears only
            // when the network is down.
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
        }
    }

    /**
     * Ends both the refresh and load-more indicators and stamps the current time as the refresh
     * time.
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
     * Same effect as LoadingViewGone; used when no pages remain.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner, failure and no-data views; the two methods below each show exactly one of
     * the last two.
     */
    public void setProgressInvisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
    }

    public void setNodataVisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.VISIBLE);
    }

    public void setNoNetworkView() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.VISIBLE);
    }

    /**
     * Online, a new request task is started; offline, the list falls back to the cache.
     */
    public void getTheadList() {
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            if (mThreadTask != null && !mThreadTask.isCancelled()) {
                mThreadTask.cancel(true);
                mThreadTask = null;
            }
            mThreadTask = new GetmyThreadAsyncTask();
            mThreadTask.execute();
        } else {
            // Offline, the cache is read in a Runnable posted to mHandler rather than within this
            // call.
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            getListCache();
                        }
                    }
                    , 0);
        }
    }

    /**
     * Reads the snapshot saved by setList under the same getKey value and appends its rows to
     * threadInfoList.
     */
    private void getListCache() {
        CacheOperation.CacheThread mCacheThread = appState.creatCacheReadThread(getKey());
        try {
            // Waits 100 ms for the cache read thread before asking it for its result.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Serializable list = mCacheThread.getReadSer();
        if (list != null && list instanceof MyThreadInfoList) {
            MyThreadInfoList tmp = (MyThreadInfoList) list;
            // Page counts come from the snapshot, but the PAGE and mTotalPage fields are not
            // updated, so the footer check below uses their current values.
            threadInfoList.pageSize = tmp.pageSize;
            threadInfoList.curPageSize = tmp.curPageSize;
            threadInfoList.threadCount = tmp.threadCount;

            if (tmp.ThreadInfoList != null && tmp.size() > 0) {
                threadInfoList.ThreadInfoList.addAll(tmp.ThreadInfoList);
                // View updates are posted to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgressInvisible();
                        if (mThreadAdapter == null) {
                            setAdapter();
                            myThreadListView.setAdapter(mThreadAdapter);
                        } else {
                            setAdapterThreadList();
                            mThreadAdapter.notifyDataSetChanged();
                        }
                    }
                });
                if (mTotalPage > 1 && PAGE < mTotalPage) {
                } else {
                    loadingDataEnd();
                }
            }
        }
        // With nothing cached or loaded, the failure view is shown.
        if (threadInfoList == null || (threadInfoList != null && threadInfoList.ThreadInfoList == null)
                || (threadInfoList != null && threadInfoList.ThreadInfoList != null && threadInfoList.size() <= 0)) {
            setNoNetworkView();
        }
    }

    /**
     * Maps reply to myreply, at to mymentions and mythread to myposts; setList and getListCache
     * must use the same key.
     */
    private String getKey() {
        String key = "";
        if (FRAGMENT_TYPE.equals("reply")) {
            key = "myreply";
        } else if (FRAGMENT_TYPE.equals("at")) {
            key = "mymentions";
        } else if (FRAGMENT_TYPE.equals("mythread")) {
            key = "myposts";
        }
        return key;
    }

    @Override
    public void onRefresh() {
        LoadingViewGone();
        boolean isConnect = appState.isNetworkConnected();
        // Skips the refresh when offline, or when a request is pending and only one page is known.
        // E.g. mIsLoading false with mTotalPage 1 skips; mIsLoading false with mTotalPage 3 still
        // refreshes, and getTheadList cancels the running task.
        if (!(mIsLoading || mTotalPage > 1) || !isConnect) {
            loadingDataEnd();
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
        } else {
            // Both lists are emptied so that page 1 replaces the shown rows instead of being
            // appended to them.
            if (threadListInfos != null) {
                threadListInfos.clear();
            }
            if (threadInfoList.ThreadInfoList != null) {
                threadInfoList.ThreadInfoList.clear();
            }
            PAGE = 1;
            getTheadList();
            mIsLoading = false;
            myThreadListView.stopPullLoadingText();
        }
    }

    @Override
    public void ParseDataSuccess(String response) {
        parseDataAcordingType(response);
    }

    @Override
    public void ParseDataFailed() {
        // A failed request is handled like a parse error.
        Util.sendMessage(mHandler,
                202);
    }

    /**
     * Runs the view updates for the codes posted by the parse methods and ParseDataFailed; cases
     * 201 and 202 both allow loading again and show the no-data view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: // 获取数据成功
                    setThreadData(threadListInfos);
                    break;
                case 201: // 暂无数据
                    mIsLoading = true;
                    onLoadDataFinish();
                    setNodataVisible();
                    break;
                case 202: // 解析数据失败
                    mIsLoading = true;
                    onLoadDataFinish();
                    setNodataVisible();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /***
     * 根据fragment类型set 相应的listView中的TextView
     */
    private void setTipText() {
        if (FRAGMENT_TYPE.equals("reply")) {
            noDataTip.setText(R.string.coolyou_myreply_nodata);
        } else if (FRAGMENT_TYPE.equals("at")) {
            noDataTip.setText(R.string.coolyou_myat_nodata);
        } else if (FRAGMENT_TYPE.equals("mythread")) {
            noDataTip.setText(R.string.coolyou_mypost_nodata);
        }
    }

    /***
     * 根据 fragment类型 set 相应的fragment中的listView对应的adapter
     */
    private void setAdapter() {
        // The adapter type must match the cast in setAdapterThreadList; both methods branch on the
        // same FRAGMENT_TYPE.
        if (FRAGMENT_TYPE.equals("reply")) {
            mThreadAdapter = new MyNewsReplyListAdapter(mContext, threadInfoList.ThreadInfoList);
        }
        if (FRAGMENT_TYPE.equals("at")) {
            mThreadAdapter = new MyNewsMentionListAdapter(mContext, threadInfoList.ThreadInfoList);
        }
        if (FRAGMENT_TYPE.equals("mythread")) {
            mThreadAdapter = new MyThreadListAdapter(mContext, threadInfoList.ThreadInfoList, null);
        }
    }

    private void setAdapterThreadList() {
        if (FRAGMENT_TYPE.equals("reply")) {
            ((MyNewsReplyListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
        }
        if (FRAGMENT_TYPE.equals("at")) {
            ((MyNewsMentionListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
        }
        if (FRAGMENT_TYPE.equals("mythread")) {
            ((MyThreadListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
        }
    }

    /***
     * 根据fragment类型 set 相应的Http请求的Params
     *
     * @return
     */
    private RequestParams getReqParams() {

        // E.g. reply at PAGE 2 sends category=mypost, type=post, page=2 and perpage=10, while
        // mythread at PAGE 2 sends action=mythreadlist, page=2 and count=10. Other types send no
        // params.
        RequestParams reqParams = new RequestParams();
        if (FRAGMENT_TYPE.equals("reply")) {
            reqParams.put("category", category);
            reqParams.put("type", type_reply);
            reqParams.put("page", Integer.toString(PAGE));
            reqParams.put("perpage", Integer.toString(PER_PAGE));
        } else if (FRAGMENT_TYPE.equals("at")) {
            reqParams.put("category", category);
            reqParams.put("type", type_at);
            reqParams.put("page", Integer.toString(PAGE));
            reqParams.put("perpage", Integer.toString(PER_PAGE));
        } else if (FRAGMENT_TYPE.equals("mythread")) {
            reqParams.put("action", REQUEST_ACTIONS);
            reqParams.put("page", Integer.toString(PAGE));
            reqParams.put("count", Integer.toString(PER_PAGE));
        }
        return reqParams;
    }

    private void setReqURL() {
        // Any other type keeps the notice URL from the field initializer.
        if (FRAGMENT_TYPE.equals("reply") || FRAGMENT_TYPE.equals("at")) {
            REQUEST_URL = Util.getServiceAddress() + "apkapi/get_notice.php?";
        } else if (FRAGMENT_TYPE.equals("mythread")) {
            REQUEST_URL = Util.getServiceAddress() + "apkapi/getthreadlist.php?";
        }
    }

    /***
     * 根据 fragment类型解析对应的数据
     *
     * @param response
     */
    private void parseDataAcordingType(String response) {
        // reply and at share one response format; mythread has its own.
        if (FRAGMENT_TYPE.equals("reply") || FRAGMENT_TYPE.equals("at")) {
            parseNewsData(response);
        } else if (FRAGMENT_TYPE.equals("mythread")) {
            parseMythreadData(response);
        }
    }

    /**
     * 该方法主要解析在分类“回复”和“@我”的状态下返回的数据
     *
     * @param response
     */
    private void parseNewsData(String response) {
        String reply = null;
        try {
            JSONObject jsob = new JSONObject(response);
            // A missing result counts as 0, which is the no-data case.
            int result = jsob.optInt("result", 0);
            if (result == 0) {
                Util.sendMessage(mHandler,
                        201);
                return;
            } else if (result == 1) {
                // getJSONArray throws if data is missing or is not an array; the catch leaves
                // reply null, so 202 is sent.
                JSONArray data = jsob.getJSONArray("data");
                // The array is turned back into text and parsed again below.
                reply = data.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When reply is empty, a failure message is sent. This covers
        // a JSON error or a "result" other than 0 or 1.
        if (reply == null || reply.equals("")) {
            Util.sendMessage(mHandler,
                    202);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(reply);
                parse(jsonArray, threadListInfos);
                Util.sendMessage(mHandler,
                        200);
            } catch (final Exception e) {
                e.printStackTrace();
                Util.sendMessage(mHandler,
                        202);
            }
        }

    }

    private void parseMythreadData(String response) {
        try {
            // The response is first tried as an object with an error field; a bare array fails
            // here or at getString, and the catch lets it fall through to the array parse.
            JSONObject jsob = new JSONObject(response);
            if (jsob != null && jsob.getString("error") != null) {
                if (jsob.getString("error").equals("-1")) {
                    Util.sendMessage(mHandler,
                            201);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (response.equals("") || response == null) {
        } else {
            try {
                // An object response whose error is not -1, e.g. {"error":"0"}, reaches here,
                // fails to parse as an array, and sends 202.
                JSONArray jsonArray = new JSONArray(response);
                parse(jsonArray, threadListInfos);
                Util.sendMessage(mHandler,
                        200);
            } catch (final Exception e) {
                e.printStackTrace();
                Util.sendMessage(mHandler,
                        202);
            }
        }
    }

    /**
     * 该方法的主要功能是讲解析后的数据转换成相应的数据类型插入到相应的ArrayList中
     *
     * @param jsonArray
     * @param mLoadDataLists
     * @return 返回插入到ArrayList中数据的count
     * @throws JSONException
     */
    public int parse(JSONArray jsonArray, ArrayList<MythreadInfo> mLoadDataLists) throws JSONException {
        int count = 0;
        // A null target list returns 0 without reading the array.
        if (mLoadDataLists != null) {
            // The count is the array length, not the number added: rows where parseItem returns
            // null or throws are skipped but still counted. E.g. 10 items with 2 bad ones returns
            // 10 and adds 8.
            count = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject is outside the inner try, so an element that is not an object
                // throws to the caller, and the rows before it stay added.
                JSONObject item = jsonArray.getJSONObject(i);
                try {
                    MythreadInfo info = MythreadInfo.parseItem(item);
                    if (info != null) {
                        mLoadDataLists.add(info);
                    }
                } catch (JSONException e) {
                    // 跳过无法解析的条目
                }
            }

        }
        return count;
    }

    /***
     * 获取当前fragment中的Http请求参数以及执行向服务器请求数据操作
     *
     */
    class GetmyThreadAsyncTask extends AsyncTask<Void, Void, ArrayList<MythreadInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MythreadInfo> doInBackground(Void... params) {
            // Params are built when the task runs, so they use PAGE as it is at that moment.
            RequestParams reqParams = getReqParams();
            try {
                // A new AsyncParseData is made per request, with this fragment as its listener;
                // results come through ParseDataSuccess or ParseDataFailed, not through this
                // task's return value.
                myNewsfo = new AsyncParseData(false);
                myNewsfo.setParseDataListener(NewsReplyFragment.this);
                myNewsfo.parseData(REQUEST_URL, reqParams, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always null, and onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MythreadInfo> result) {
            super.onPostExecute(result);
        }
    }

    /***
     * 实现ScrollToTop接口方法 实现listview自动向上滚到顶部
     */
    @Override
    public void scrollToTop() {
        // Null before onCreateView has run.
        if (myThreadListView != null) {
            myThreadListView.setSelection(0);
        }
    }

    /**
     * 将myReply,myAt,thread数据缓存
     *
     * @param info 缓存数据
     * @param key  缓存关键字
     */
    private void setList(MyThreadInfoList info, String key) {
        // A null snapshot is ignored.
        if (info != null) {
            info.setCacheKey(key);
            // Each call appends, so CacheList holds every snapshot made so far, and all of them
            // are handed to the save thread with this key.
            CacheList.add(info);
            appState.creatCacheSaveThread(CacheList, key);
        }
    }
}
