/*
 * Shows a paged list of activity entries in an XListView, first from a serialized cache under the
 * key "speciallist" and then from the network. getKupaiListCache picks between the cached list, a
 * progress view and a fetch. GetDataAsyncTask posts one page request and turns its result into a
 * handler message. KupaiActivityFragmentHandler then calls setKupaiData, setProgressVisible or
 * setErrorVisible on the UI thread. REQUEST_PAGE, mTotalPage and mIsLoading are shared across
 * these paths: a request moves the page forward, and a failed later page moves it back.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.KupaiActivityListAdapter;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KupaiActivityInfo;
import com.dalrira.bbs.entity.KupaiActivityInfoList;
import com.dalrira.bbs.service.ScrollToTop;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 特色活动
 */
public class KupaiActivityFragment extends BaseFragment implements ScrollToTop, XListView.IXListViewListener {

    protected static final String TAG = "KupaiActivityFragment";

    /**
     * Sent as the page size in every request; it is static, so all instances share it.
     */
    private static int REQUEST_PAGE_SIZE = 10;  //定义页面数量10

    private LinearLayout refreshingDataView; //刷新视图

    private LinearLayout loadingDataView; //Item加载更多视图

    private TextView mLoadingText;

    private ProgressBar mProgressBar;

    private XListView mXListView;

    private TitleBar mTitleBar;

    /**
     * Its inner list is the same list the adapter is built on, so items added here show after
     * notifyDataSetChanged.
     */
    private KupaiActivityInfoList kupaiSpecialInfoList = new KupaiActivityInfoList();

    private KupaiActivityListAdapter specialListAdapter;

    /**
     * Page count reported by the server or restored from cache; load-more stops once REQUEST_PAGE
     * reaches it.
     */
    private int mTotalPage = 0;

    /**
     * One-based page that was last requested; 1 means a full reload that replaces the list.
     */
    private int REQUEST_PAGE = 1;

    private int mCurPositon = 0;

    /**
     * True means no request is in flight; set false when a fetch starts and back to true by
     * setProgressVisible or setErrorVisible.
     */
    private boolean mIsLoading = true;

    private boolean bPageStart = false;

    private String mCurrentTime;  //当前时间

    /**
     * Time of the last pull refresh in milliseconds; onResume resets it to 0.
     */
    private long mRefreshTime;  //刷新时间

    private LinearLayout mProgressLayout; //加载进度视图

    private LinearLayout mProgressLayoutFail; //掉进度视图

    private LinearLayout errorLayoutFail; //错误视图

	private LinearLayout pointLinear;//点视图

	private LinearLayout mNoimgLayout;// 无图模式视图

    private CoolYouAppState appState;

    /**
     * Receives the result codes posted by GetDataAsyncTask and the item-click messages handed to
     * the adapter.
     */
    private final KupaiActivityFragmentHandler mHandler = new KupaiActivityFragmentHandler(this);

    /**
     * At most one fetch runs at a time; a new fetch cancels the previous task first.
     */
    private GetDataAsyncTask mTask; //用于异步获取数据

    private String bitmapType = "";

    /**
     * Holds every list passed to setList; the whole collection goes to the cache save thread.
     */
    private ArrayList<Object> CacheList = new ArrayList<Object>(); //缓存列表

    /**
     * True when a list is already on screen (cache present or refreshing), so a first-page failure
     * shows a dialog and not the full-screen retry view.
     */
    private boolean linkErrorMode; //判断是否是网络连接错误

    private Context mContext;

    private KupaiAsyncHttpClient kupaiAsyncHttpClient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = CoolYouAppState.getInstance();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.coolyou_kupai_activity_list, container, false);
        refreshingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null); //刷新视图
        loadingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null); //加载更多视图
        mNoimgLayout = (LinearLayout) contentView.findViewById(R.id.kupai_noimg_layout);
        initView(contentView);  //初始化
        // Mode "3" shows the no-image layout and skips loading; any other value, including the
        // default "0", loads data at once.
        bitmapType = mContext.getSharedPreferences("myinfo", 0).getString("bitmapType", "0");
        if ("3".equals(bitmapType)) {
            mNoimgLayout.setVisibility(View.VISIBLE);
        } else {
            mXListView.setVisibility(View.VISIBLE);
            mNoimgLayout.setVisibility(View.GONE);
            onLoadingStartView();
        }
        return contentView;
    }

    private void initView(View contentView) {
        // Pull-to-refresh starts disabled while the header loading view is shown;
        // setProgressVisible and setErrorVisible enable it after the first result.
        mXListView = (XListView) contentView.findViewById(R.id.special_content);
        mXListView.setXListViewListener(this);
        mXListView.setPullLoadEnable(true);
        mXListView.hidePullLoad(true);
        mXListView.setPullRefreshEnable(false);
        mXListView.addHeaderView(refreshingDataView);

        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the header and footer views, so with 10 items plus both
                    // extras (count 12) load-more fires once position 10 or later is visible.
                    if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                        onLoadMore();  //加载更多
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        mProgressLayout = (LinearLayout) contentView.findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) contentView.findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutFail.setOnClickListener(onClickLayoutListener);

        errorLayoutFail = (LinearLayout) contentView.findViewById(R.id.loading_data_error);
        errorLayoutFail.setOnClickListener(onClickLayoutListener);

        mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);

        mXListView.addFooterView(loadingDataView);

        // The adapter is created once per list; UpdateView only notifies it after that.
        if (specialListAdapter == null) {
            specialListAdapter = new KupaiActivityListAdapter(mContext, kupaiSpecialInfoList.kupaiSpecialInfoList, mHandler);
            mXListView.setAdapter(specialListAdapter);
        }
    }

    private View.OnClickListener onClickLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The failure and error layouts share this listener, and a tap on either restarts the
            // cache-then-network load.
            int vId = v.getId();
            if (R.id.loading_data_error == vId || R.id.loading_dataprogress_fail == vId) {
                onLoadingStartView(); //如果网络有错误
            }
        }
    };

    /**
     * Hides the right icon, sets the title text, and makes a tap on the title scroll the list to
     * its first row.
     */
    private void initTitleBar(View contentView) {
        mTitleBar = (TitleBar) contentView.findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_kupai_special));
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
            @Override
            public void rightTitleBarIconOnClick() {
            }

            @Override
            public void leftTitleBarIconOnClick() {
            }

            @Override
            public void titleTextAreaOnClick() {
                scrollToTop();   //点击头部标题问题滚动到顶部
            }
        });
    }

    /**
     * Cache-first start: isRefreshing false reads the cache, and showProgressView true shows the
     * spinner when the cache is empty.
     */
    private void onLoadingStartView() {
        getKupaiListCache(false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        //当再次进入界面进行重刷新
        mRefreshTime = 0;
        super.onResume();
    }

    @Override
    public void onPause() {
        if (bPageStart) {
            bPageStart = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling the task makes sendMessage drop late results, and removing queued messages
        // stops the handler from touching views after destroy.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    //设置出错视图
    public void setErrorVisible() {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mXListView.setVisibility(View.GONE);
        mXListView.removeHeaderView(refreshingDataView);
        mXListView.setPullRefreshEnable(true);
        onLoadDataFinish();  //暂停下拉或者上拉动画显示

        // A failed first page shows the tap-to-retry error layout. A failed later page rolls the
        // page number back, for example 3 to 2, so the next load-more asks for page 3 again.
        if (1 == REQUEST_PAGE) {
            errorLayoutFail.setVisibility(View.VISIBLE);  //错误布局单击后重新刷新数据
        } else {
            REQUEST_PAGE--;
            errorLayoutFail.setVisibility(View.GONE);
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
        }
        // Once the rolled-back page reaches the total, for example page 2 of 2, the footer is
        // switched to its end state.
        if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
            loadingDataEnd(); //更新最后的一帖
        }
    }

    //加载结束，隐藏底部进度和文字
    private void loadingDataEnd() {
        try {
            if (loadingDataView != null)
                loadingDataView.setVisibility(View.VISIBLE);

            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);

            if (mLoadingText != null) {
                mLoadingText.setVisibility(View.GONE);
            }
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    //完成数据的加载
    private void onLoadDataFinish() {
        // Stops both pull animations and stamps the header with the current time.
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();
        mXListView.setRefreshTime(mCurrentTime);
    }

    //进度条的显示
    public void setProgressVisible(boolean progressVisible) {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        errorLayoutFail.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
        mXListView.removeHeaderView(refreshingDataView);
        mXListView.setPullRefreshEnable(true);

        if (progressVisible) {
            mProgressLayoutFail.setVisibility(View.GONE);
        } else {
            onLoadDataFinish();
            if (1 == REQUEST_PAGE) {
                //首次刷新，显示为刷新页面,单击刷新
                if (linkErrorMode) {
                    FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
                } else {
                    mProgressLayoutFail.setVisibility(View.VISIBLE); //显示错误无网络视图
                }
            } else {
                REQUEST_PAGE--;
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
            }
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
        }
    }

    //设置数据
    public void setKupaiData(ArrayList<KupaiActivityInfo> msdataList, int pageCount) {

        if (kupaiSpecialInfoList != null && kupaiSpecialInfoList.kupaiSpecialInfoList != null) {
            if (msdataList != null) {
                // Page 1 replaces the list, so both a refresh and a stale-cache reload start from
                // empty.
                if (REQUEST_PAGE == 1) {
                    kupaiSpecialInfoList.clear();
                    if (specialListAdapter != null) {
                        specialListAdapter.notifyDataSetChanged();
                    }
                }

                mTotalPage = pageCount;
                kupaiSpecialInfoList.setPageCount(mTotalPage);

                int oldSize = kupaiSpecialInfoList.size();

                // New items are appended only when no existing item has the same aid. For example,
                // existing aids {1,2,3} and incoming {3,4} add only 4.
                if (oldSize > 0) {
                    int newSize = msdataList.size();

                    for (int newIndex = 0; newIndex < newSize; newIndex++) {
                        // Despite its name, this flag stays true when no matching aid is found,
                        // and only then is the item added.
                        boolean isHasRepeat = true;
                        for (int oldIndex = 0; oldIndex < oldSize; oldIndex++) {
                            if (kupaiSpecialInfoList.kupaiSpecialInfoList.get(oldIndex).aid.equals(msdataList.get(newIndex).aid)) {
                                isHasRepeat = false;
                                break;
                            }
                        }

                        if (isHasRepeat) {
                            kupaiSpecialInfoList.kupaiSpecialInfoList.add(msdataList.get(newIndex));
                        }
                    }
                } else {
                    kupaiSpecialInfoList.kupaiSpecialInfoList.addAll(msdataList);
                }

                // Records the page just loaded so a cache restore resumes load-more from the right
                // page.
                kupaiSpecialInfoList.curPageSize = REQUEST_PAGE;
                setList(kupaiSpecialInfoList, "speciallist");
                setProgressVisible(true);
            }

            // Reads back the counters from the list object, which after a merge equal what was
            // just stored and after a cache read are the cached values.
            mTotalPage = kupaiSpecialInfoList.getPageCount();
            REQUEST_PAGE = kupaiSpecialInfoList.curPageSize;

            UpdateView();
        }
    }

    //cacheList 添加
    private void setList(KupaiActivityInfoList list, String type) {
        if (list != null) {
            list.setCacheKey(type);
            CacheList.add(list);
            appState.creatCacheSaveThread(CacheList, "speciallist");
        }
    }

    //刷新数据显示
    private void UpdateView() {
        onLoadDataFinish(); //刷新视图消失

        if (specialListAdapter == null) {
            specialListAdapter = new KupaiActivityListAdapter(mContext, kupaiSpecialInfoList.kupaiSpecialInfoList, mHandler);
            mXListView.setAdapter(specialListAdapter);
        } else {
            //将数据更新到UI上
            specialListAdapter.notifyDataSetChanged();
        }

        if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
            //更新最后的一帖
            loadingDataEnd();
        }
    }

    //底部显示加载更多提示
    private void loadingMoreEnd() {
        try {
            if (loadingDataView != null)
                loadingDataView.setVisibility(View.VISIBLE);

            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);

            if (mLoadingText != null) {
                mLoadingText.setVisibility(View.VISIBLE);
                String loadingText = getString(R.string.coolyou_xlistview_footer_more);
                if (loadingText != null)
                    mLoadingText.setText(loadingText);
            }
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        boolean netStatus = appState.isNetworkConnected();
        // Runs only when idle and connected. The time check passes unless the last refresh
        // happened in the same millisecond.
        if (mIsLoading && netStatus && (System.currentTimeMillis() - mRefreshTime) > 0) {
            LoadingViewGone();

            mRefreshTime = System.currentTimeMillis();
            REQUEST_PAGE = 1;
            // isRefreshing true goes straight to the network without reading the cache, and
            // REQUEST_PAGE 1 makes the result replace the list.
            getKupaiListCache(true, false); //刷新加载获取数据
            mIsLoading = false;
            mXListView.stopPullLoadingText();
        } else {
            //如果没有刷新，则停止刷新
            onLoadDataFinish();
            if (!netStatus) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
        }
    }

    /**
     * Resets to page 1 and marks a request as in flight without starting a fetch.
     */
    private void refresh() {
        mRefreshTime = System.currentTimeMillis();
        REQUEST_PAGE = 1;

        mIsLoading = false;
    }

    @Override
    public void onLoadMore() {
        boolean netStatus = appState.isNetworkConnected();
        // Needs idle state, a further page and a connection. For example, with mTotalPage 3, page
        // 1 moves to 2, and at page 3 only the animations are stopped.
        if (mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1 && netStatus) {
            LoadingViewShow();   //加载过来的视图显示
            REQUEST_PAGE++;
            getKupaiListCache(true, false); //加载更多获取数据
            mIsLoading = false;
        } else {
            onLoadDataFinish();
            if (!netStatus) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
        }
    }

    /**
     * Footer with spinner and "loading" text, shown while a further page is fetched.
     */
    private void LoadingViewShow() {
        if (loadingDataView != null)
            loadingDataView.setVisibility(View.VISIBLE);

        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);

        if (mLoadingText != null) {
            mLoadingText.setVisibility(View.VISIBLE);
            String loadingText = getString(R.string.coolyou_tip_loading);
            if (loadingText != null)
                mLoadingText.setText(loadingText);
        }
    }

    @Override
    public void onLoadDownMore() {
    }

    @Override
    public void scrollToTop() {
        Log.d(TAG, "scrollToTop");
        mXListView.setSelection(0);
    }

    /**
     * With isRefreshing true the cache is bypassed and a fetch starts when connected. With false
     * the cache is read first and decides whether the network is needed. Any path without a
     * connection ends with the network-failure dialog.
     */
    private void getKupaiListCache(boolean isRefreshing, boolean showProgressView) {
        boolean netStatus = appState.isNetworkConnected();

        if (isRefreshing) {
            if (showProgressView) {
                showProgress();  //首次加载进度框显示
            }
            linkErrorMode = true;
            getKupaiList(isRefreshing, netStatus);
        } else {
            //读取缓存
            CacheOperation.CacheThread readThread = appState.creatCacheReadThread("speciallist");

            // Waits a fixed 100 ms on the calling thread before taking the read result, and the
            // result is taken only once.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The cached counters are copied even when the cached item list is empty, but the
            // items are only replaced when there are some.
            Serializable ser = readThread.getReadSer();

            //存在序列化文件
            if (ser != null && ser instanceof KupaiActivityInfoList) {
                KupaiActivityInfoList temp = (KupaiActivityInfoList) ser;
                kupaiSpecialInfoList.count = temp.count;
                kupaiSpecialInfoList.pageCount = temp.pageCount;
                kupaiSpecialInfoList.curPageSize = temp.curPageSize;

                if (temp.kupaiSpecialInfoList != null && temp.size() > 0) {
                    kupaiSpecialInfoList.clear();
                    kupaiSpecialInfoList.kupaiSpecialInfoList.addAll(temp.kupaiSpecialInfoList);
                }
            }

            //缓存数据
            if (kupaiSpecialInfoList != null && kupaiSpecialInfoList.kupaiSpecialInfoList != null && kupaiSpecialInfoList.size() > 0) {
                // Shows the cached list first, then getKupaiList(netStatus) fetches page 1 only if
                // the cache is older than 20 minutes.
                setKupaiData(null, 0);
                linkErrorMode = true;
                getKupaiList(netStatus);
            } else {
                // With no cached items there is nothing on screen, so a first-page network failure
                // falls back to the full-screen retry view.
                linkErrorMode = false;
                if (!netStatus) {
                    setProgressVisible(false);
                } else {
                    if (showProgressView) {
                        showProgress();
                    }
                    // isRefreshing is false here, so true is passed and a fetch starts whenever
                    // connected.
                    getKupaiList(!isRefreshing, netStatus);
                }
            }
        }

        if (!netStatus)
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
    }

    //从网络获取数据
    private void getKupaiList(boolean netStatus) {
        //如果网络存在并且缓存数据失效
        if (netStatus && appState.isCacheDataFailure("speciallist", 1200000)) { //超时时间20分钟
            // Reached only with cached items on screen, so the full-screen progress is hidden and
            // page 1 is reloaded. The window is 1200000 ms, that is 20 × 60 × 1000.
            mProgressLayout.setVisibility(View.GONE);

            REQUEST_PAGE = 1;
            mIsLoading = false;
            if (mTask != null && !mTask.isCancelled()) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new GetDataAsyncTask();
            mTask.execute();
        } else {
            //无网络或缓存仍有效，直接显示缓存数据
            setProgressVisible(true);
        }
    }

    /**
     * Fetches when connected and either the cache is older than 20 minutes or a refresh is forced.
     * If neither holds, nothing starts and mIsLoading is left unchanged.
     */
    private void getKupaiList(boolean isRefreshing, boolean netStatus) {
        if (netStatus && (appState.isCacheDataFailure("speciallist", 1200000) || isRefreshing)) {
            mIsLoading = false;
            if (mTask != null && !mTask.isCancelled()) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new GetDataAsyncTask();
            mTask.execute();
        }
    }

    /**
     * Hides the footer and its parts without null checks, so loadingDataView and the views from
     * initView must already exist.
     */
    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);  //刷新消失
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE); //刷新
    }

    /**
     * Replaces the list with the full-screen progress layout; INVISIBLE keeps the list's layout
     * space.
     */
    private void showProgress() {
        LoadingViewGone();

        //只要做首次显示
        mXListView.setVisibility(View.INVISIBLE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        errorLayoutFail.setVisibility(View.GONE);
    }

    /**
     * Applies a new image mode. Mode "3" hides every list and status view; other values show the
     * list and restart the cache-then-network load.
     */
    public void refreshBitmap(String type) {
        bitmapType = type;
        if ("3".equals(type)) {
            mNoimgLayout.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            mProgressLayoutFail.setVisibility(View.GONE);
            loadingDataView.setVisibility(View.GONE);
            errorLayoutFail.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
        } else {
            mXListView.setVisibility(View.VISIBLE);
            mNoimgLayout.setVisibility(View.GONE);
            onLoadingStartView();
        }
    }

    /**
     * Runs the request off the UI thread. Its result returns only through handler messages, so
     * onPostExecute has no work.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A task cancelled before it starts sends no request.
                if (!isCancelled()) {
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

        /**
         * Builds a new client for each request and posts the page number and page size read at
         * that moment. A change to REQUEST_PAGE between execute and this call is therefore what
         * gets sent.
         */
        private void AsyncHttpGetData() {
            kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);
            kupaiAsyncHttpClient.setOnSuccessListener(new successListener()); //设置成功监听器

            //发送获取请求数据
            kupaiAsyncHttpClient.kupaiPost(Util.addParams(KupaiHelper.REQUEST_URL), KupaiHelper.getSpecialReqParams("specialaction", REQUEST_PAGE, REQUEST_PAGE_SIZE,0));
        }

        /**
         * Drops results once the task is cancelled, for example after onDestroy or a newer fetch.
         */
        private void sendMessage(Message msg) {
            if (!isCancelled())
                mHandler.sendMessage(msg);
        }

        /**
         * Turns the reply into one message: 70001 with page count and items when parsing gives a
         * positive page count, 70008 for an empty or unparsable reply or a zero page count, and
         * 70002 on request failure.
         */
        class successListener implements KupaiAsyncHttpClient.OnResultListener {
            //返回数据
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ArrayList<KupaiActivityInfo> mdataList = new ArrayList<KupaiActivityInfo>();
                // Decoded with the platform default charset.
                String response = new String(responseBody);

                if (!response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // parse fills mdataList and returns the page count, which decides success
                        // or failure below.
                        int pageCount = KupaiActivityInfoList.parse(jsonObject, mdataList);

                        if (pageCount > 0) {
                            Message mSucMsg = mHandler.obtainMessage();
                            mSucMsg.what = 70001;

                            mSucMsg.arg1 = pageCount;
                            mSucMsg.obj = mdataList;
                            //向UI添加数据
                            sendMessage(mSucMsg);
                        } else { //pageCount<= 0
                            Message mFailMsg = mHandler.obtainMessage();
                            mFailMsg.what = 70008;
                            sendMessage(mFailMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message mFailMsg = mHandler.obtainMessage();
                        mFailMsg.what = 70008;
                        sendMessage(mFailMsg);
                    }
                } else {
                    Message mFailMsg = mHandler.obtainMessage();
                    mFailMsg.what = 70008;
                    sendMessage(mFailMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 70002 is handled by setProgressVisible(false), which rolls back the page and
                // shows the network failure view or dialog.
                Message mFailMsg = mHandler.obtainMessage();
                mFailMsg.what = 70002; //网路错误
                sendMessage(mFailMsg);
            }
        }
    }

    /**
     * Dispatches on the UI thread and drops any message once the weakly held fragment has been
     * cleared.
     */
    private class KupaiActivityFragmentHandler extends Handler {
        private final WeakReference<BaseFragment> mFragment;

        public KupaiActivityFragmentHandler(BaseFragment fragment) {
            mFragment = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            KupaiActivityFragment fragment = (KupaiActivityFragment) mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    // arg1 carries the page count and obj the parsed items.
                    case 70001: {
                        ArrayList<KupaiActivityInfo> msdataList = (ArrayList<KupaiActivityInfo>) msg.obj; //获取数据
                        fragment.setKupaiData(msdataList, msg.arg1);
                        break;
                    }
                    // Network failure: same rollback and failure view as for no connection.
                    case 70002:
                        fragment.setProgressVisible(false);
                        break;
                    // Opens the detail screen from the aid, subject, banner and url that the
                    // sender stores in the message's Bundle.
                    case 70005: {  //处理特殊专辑点击跳转
                        Bundle mBundle = msg.getData();
                        String aid = mBundle.getString("aid");
                        String subject = mBundle.getString("subject");
                        String banner = mBundle.getString("banner");
                        String url = mBundle.getString("url");

                        KupaiHelper.StartSpecialActivity(fragment, aid, subject, banner, url);
                        break;
                    }
                    // Reads the message data and takes no action.
                    case 70006: {
                        msg.getData();
                        break;
                    }
                    // Empty, unparsable or zero-page reply from the server.
                    case 70008:
                        fragment.setErrorVisible();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
