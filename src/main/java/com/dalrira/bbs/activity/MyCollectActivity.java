/*
 * Shows the signed-in user's collected threads in a paged pull-to-refresh list and lets the user
 * remove entries. Fetches go through GetmyThreadAsyncTask into AsyncParseData, whose callbacks
 * parse the JSON into threadListInfos and post status codes to MyHandler, so list and view updates
 * run on the handler's looper. setThreadData merges each parsed batch into threadInfoList without
 * duplicate tids and drives the footer, while onRefresh, onLoadMore and the scroll listener choose
 * which page to ask for next. A broadcast naming a list position is routed through the same
 * handler to drop that thread locally and post the cancel request.
 */
package com.dalrira.bbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.MyThreadListAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.data.PostCollectionQuest;
import com.dalrira.bbs.entity.MyThreadInfoList;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements XListView.IXListViewListener,
        AsyncParseData.ParseDataListener, TitleBar.TitleBarIconLister {
    private static String TAG = "myThreadActivity";
    public CoolYouAppState appState;
    /**
     * Raw parsed items from every page fetched since the last refresh; onRefresh clears it, while
     * the displayed, de-duplicated list lives in threadInfoList.
     */
    public ArrayList<MythreadInfo> threadListInfos = new ArrayList<MythreadInfo>();
    private static final String MYTHREAD_REQUEST =
            com.dalrira.bbs.util.Util.getServiceAddress() + "apkapi/getthreadlist.php?";
    private static int REQUEST_PAGE_SIZE = 10;
    private TitleBar mTitleBar;
    private XListView myThreadListView;
    private MyThreadListAdapter mThreadAdapter;
    private String mCurrentTime;
    private long mRefreshTime;
    /**
     * True when no page request is outstanding; set false when a request is sent and true again in
     * setThreadData, so onLoadMore cannot start a second page fetch while one is pending.
     */
    private boolean mIsLoading = true;
    private AsyncParseData myThreadInfo;
    private GetmyThreadAsyncTask mThreadTask;
    private String REQUEST_ACTIONS = "favorite";
    /**
     * One-based page number sent with the next request; onLoadMore raises it before fetching and
     * onRefresh resets it to 1.
     */
    private int REQUEST_PAGE = 1;
    /**
     * Page count taken from the page_total of the first item in the latest batch; stays 1 until
     * data arrives, which blocks onLoadMore.
     */
    private int mTotalPage = 1;
    private LinearLayout loadingDataView;
    private TextView mLoadingText;
    private ProgressBar mProgressBar;
    private ProgressBar gif;
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;// 无网显示
    private LinearLayout mProgressLayoutNodata;// 无数据显示
    private TextView noDataTip;
    private MyThreadInfoList threadInfoList;
    private boolean isEditMode = false;
    private Toast mToast;
    /**
     * Passed to PostCollectionQuest for the cancel request; it overrides no message handling, so
     * replies are not acted on here.
     */
    private Handler noHandler = new Handler();
    private String mTid;
    private PostCollectionQuest mCollectionQuest;

    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyCollectActivity> outer;

        public MyHandler(MyCollectActivity activity) {
            outer = new WeakReference<MyCollectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MyCollectActivity activity = outer.get();
            if (activity != null) {
                switch (msg.what) {
                    // 200 follows a parsed batch, 201 an empty or unparseable reply, 202 a failed
                    // request.
                    case 200:
                        activity.setThreadData(activity.threadListInfos);
                        break;
                    case 201:
                        activity.setNodataVisible();
                        break;
                    case 202:
                        activity.setNoNetworkView();
                        break;
                    // Sent by mCollectChangeReceiver with the list position in arg1; the position
                    // indexes threadInfoList.ThreadInfoList, and the default of -1 for a missing
                    // extra is rejected by the range check below.
                    case 4:
                        int position = msg.arg1;
                        if (activity.threadInfoList == null
                                || activity.threadInfoList.ThreadInfoList == null
                                || position < 0
                                || position >= activity.threadInfoList.ThreadInfoList.size()) {
                            break;
                        }
                        activity.mTid = activity.threadInfoList.ThreadInfoList.get(position).tid;
                        // Walks backwards so removing an entry does not shift the indices still to
                        // be checked; every raw entry with the tid goes, so a later merge cannot
                        // bring it back.
                        for (int i = activity.threadListInfos.size() - 1; i >= 0; i--) {
                            if (TextUtils.equals(activity.mTid, activity.threadListInfos.get(i).tid)) {
                                activity.threadListInfos.remove(i);
                            }
                        }
                        activity.threadInfoList.ThreadInfoList.remove(position);
                        activity.mThreadAdapter.setThreadList(activity.threadInfoList.ThreadInfoList);
                        activity.mThreadAdapter.notifyDataSetChanged();
                        if (activity.threadInfoList.ThreadInfoList.size() == 0) {
                            activity.setProgressInvisible();
                            activity.myThreadListView.setVisibility(View.GONE);
                        }
                        // After the local removal, posts the tid with a value of "1" to the
                        // favorite endpoint.
                        activity.mCollectionQuest = new PostCollectionQuest(activity,
                                activity.noHandler, true);
                        activity.mCollectionQuest.sendPostData(
                                "https://forum.example/apkapi/favorite.php", "tid",
                                activity.mTid, "1");
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout; any stored value other
        // than 0 selects the night theme.
        SharedPreferences mPrefs = this.getSharedPreferences("mytheme", 0);
        int mytheme = mPrefs.getInt("theme", 0);
        if (mytheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_mythreadactivity);
        noDataTip = (TextView) this.findViewById(R.id.reloading_nodata_tip);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleBarIconLister(this);
        mTitleBar.setTitleText(getResources().getString(
                R.string.coolyou_mycollection));
        mTitleBar.setTitleRightIcon(getResources().getDrawable(R.drawable.coolyou_edit));
        noDataTip.setText(R.string.coolyou_mycollection_nodata);
        appState = CoolYouAppState.getInstance();
        gif = (ProgressBar) this.findViewById(R.id.gif);
        myThreadListView = (XListView) findViewById(R.id.mythread_list);
        // Built-in pull-up loading is off; the scroll listener below calls onLoadMore instead.
        myThreadListView.setPullLoadEnable(false);
        myThreadListView.setXListViewListener(this);
        myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if ((view.getLastVisiblePosition()) >= (view.getCount() - 5)) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        loadingDataView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.coolyou_loadingdataview, null);
        mProgressBar = (ProgressBar) loadingDataView
                .findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutNodata = (LinearLayout) findViewById(R.id.loading_dataprogress_nodata);
        // Tapping the no-data or failure view hides both and retries the first fetch.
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
        // The footer is added here, before setThreadData first sets the adapter.
        myThreadListView.addFooterView(loadingDataView);
        // Starts the first fetch; the adapter is created only when that data arrives.
        onLoadingStartView();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task and clearing pending messages keeps a late 200/201/202/4 message
        // from touching views of a destroyed activity.
        unRegisterReceiver();
        super.onDestroy();
        if (mThreadTask != null) {
            mThreadTask.cancel(true);
            mThreadTask = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs once from onCreate; unRegisterReceiver nulls the field, so a second unregister call
     * does nothing.
     */
    private void registerReceiver() {
        if (mCollectChangeReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            if (intentFilter != null) {
                intentFilter.addAction("com.zenlalio.android.coolyou.canclecollect");
                registerReceiver(mCollectChangeReceiver, intentFilter);
            }
        }
    }

    private void unRegisterReceiver() {
        if (mCollectChangeReceiver != null) {
            unregisterReceiver(mCollectChangeReceiver);
            mCollectChangeReceiver = null;
        }
    }

    /**
     * Forwards the position through mHandler so the removal runs in the same message order as data
     * updates.
     */
    private BroadcastReceiver mCollectChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.zenlalio.android.coolyou.canclecollect")) {
                int position = intent.getIntExtra("putPosition", -1);
                Message msg = new Message();
                msg.arg1 = position;
                msg.what = 4;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }

            }

        }
    };

    /**
     * Shows the central progress view, hiding the failure and no-data views, then requests the
     * current page.
     */
    private void onLoadingStartView() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        getTheadList();
    }

    /**
     * Merges a parsed batch into threadInfoList and refreshes adapter and footer. Because the
     * passed list holds every page since the last refresh, earlier items come again on each call,
     * and the tid check keeps them from being added twice. If threadInfoList.ThreadInfoList is
     * null, only the progress view and mIsLoading change.
     */
    public void setThreadData(final ArrayList<MythreadInfo> mThreadInfoList) {
        setProgressInvisible();
        mIsLoading = true;
        if (null == threadInfoList) {
            threadInfoList = new MyThreadInfoList();
        }
        if (null != threadInfoList.ThreadInfoList) {
            if (null != mThreadInfoList && mThreadInfoList.size() > 0) {
                Log.d(TAG, "mThreadInfoList request  count:" + mThreadInfoList.size());
                mTotalPage = Integer.valueOf(mThreadInfoList.get(0).page_total);
                threadInfoList.setPageSize(mTotalPage);
                if (threadInfoList.ThreadInfoList.size() > 0) {
                    for (int i = 0, m = mThreadInfoList.size(); i < m; i++) {
                        // Stays true only when no displayed item has this tid; only then is the
                        // item appended, costing one scan of the displayed list per incoming item.
                        boolean isHasRepeat = true;
                        for (int j = 0, n = threadInfoList.ThreadInfoList.size(); j < n; j++) {
                            if (threadInfoList.ThreadInfoList.get(j).tid
                                    .equals(mThreadInfoList.get(i).tid)) {
                                isHasRepeat = false;
                            }
                        }
                        if (isHasRepeat) {
                            threadInfoList.ThreadInfoList.add(mThreadInfoList.get(i));
                        }
                    }
                } else {
                    threadInfoList.ThreadInfoList.addAll(mThreadInfoList);
                }
                // Records which page this batch answered; the two lines after the block read page
                // and total back, so an empty batch keeps the earlier values.
                threadInfoList.curPageSize = REQUEST_PAGE;
            }

            mTotalPage = threadInfoList.getPageSize();
            REQUEST_PAGE = threadInfoList.curPageSize;
            if (null == mThreadAdapter) {
                mThreadAdapter = new MyThreadListAdapter(this, threadInfoList.ThreadInfoList, mHandler);
                myThreadListView.setAdapter(mThreadAdapter);
            } else {
                mThreadAdapter.setThreadList(threadInfoList.ThreadInfoList);
                mThreadAdapter.notifyDataSetChanged();
            }
            // Shows the footer's end state once the last page is loaded; with a total of 3, this
            // happens when REQUEST_PAGE reaches 3.
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
            onLoadDataFinish();
        }
    }

    @Override
    public void onLoadDownMore() {
    }

    /**
     * Pull-down refresh: hides the footer, then either stops the refresh indicator at once or
     * clears the raw list and fetches page 1 again. The displayed list is not cleared, so page 1
     * is merged into what is already shown.
     */
    @Override
    public void onRefresh() {
        LoadingViewGone();
        boolean isConnect = appState.isNetworkConnected();
        // Skips the fetch when the last fetch is still pending with only one page known, or when
        // offline, or when the clock shows no time passed since the last refresh.
        if ((!mIsLoading && mTotalPage <= 1) || (!isConnect)
                || System.currentTimeMillis() - mRefreshTime <= 0) {
            loadingDataEnd();
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(this,
                        R.string.coolyou_network_connect_fail);
            }
        } else {
            mRefreshTime = System.currentTimeMillis();
            if (threadListInfos != null) {
                threadListInfos.clear();
            }
            REQUEST_PAGE = 1;
            getTheadList();
            mIsLoading = false;
            myThreadListView.stopPullLoadingText();
        }
    }

    /**
     * Requests the next page only when more pages exist, the device is online and no fetch is
     * pending; with REQUEST_PAGE 1 and mTotalPage 3, page 2 is fetched. In every other case only
     * the list indicators are stopped, with a dialog if offline.
     */
    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        if ((REQUEST_PAGE < mTotalPage) && (mTotalPage != 1) && isConnect) {
            if (mIsLoading) {
                LoadingViewShow();
                REQUEST_PAGE++;
                mIsLoading = false;
                getTheadList();
            }
        } else {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(this,
                        R.string.coolyou_network_connect_fail);
            }
        }
    }

    private void LoadingViewShow() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getString(R.string.coolyou_tip_loading));
    }

    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    public void setProgressVisibleInvisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
    }

    /**
     * Keeps the footer visible but hides its spinner and text, so the list shows no loading row
     * once paging is done.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Ends both pull indicators and stamps the current time as the last refresh shown in the list
     * header.
     */
    private void onLoadDataFinish() {
        myThreadListView.stopRefresh();
        myThreadListView.stopLoadMore();
        mCurrentTime = com.dalrira.bbs.util.Util.getCurrentTime();
        myThreadListView.setRefreshTime(mCurrentTime);
    }

    /**
     * Hides the edit icon as well, since there is nothing to edit when nothing loaded.
     */
    public void setNoNetworkView() {
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.VISIBLE);
    }

    public void setProgressInvisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
    }

    public void setNodataVisible() {
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any running fetch before starting a new one, so at most one GetmyThreadAsyncTask is
     * active; offline, it shows the failure view instead.
     */
    public void getTheadList() {
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            if (null != mThreadTask && !mThreadTask.isCancelled()) {
                mThreadTask.cancel(true);
                mThreadTask = null;
            }
            mThreadTask = new GetmyThreadAsyncTask();
            mThreadTask.execute();
        } else {
            setNoNetworkView();
        }
    }

    @Override
    public void ParseDataFailed() {
        Util.sendMessage(mHandler, 202);
    }

    @Override
    public void ParseDataSuccess(String result) {
        if (TextUtils.isEmpty(result)) {
            Util.sendMessage(mHandler, 201);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(result);
                parse(jsonArray, threadListInfos);
                Util.sendMessage(mHandler, 200);
            } catch (Exception e) {
                Util.sendMessage(mHandler, 201);
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each item MythreadInfo.parseItem accepts; items that throw JSONException or give
     * null are skipped without notice. Returns the array length, not the number added, and does
     * nothing when the target list is null.
     */
    public int parse(JSONArray jsonArray,
            ArrayList<MythreadInfo> mLoadDataLists) throws JSONException {
        int count = 0;
        if (mLoadDataLists != null) {
            count = jsonArray.length();
            if (count == 0) {
                Util.sendMessage(mHandler, 201);
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    try {
                        MythreadInfo info = MythreadInfo.parseItem(item);
                        if (info != null) {
                            mLoadDataLists.add(info);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return count;
    }

    /**
     * The request is made by AsyncParseData and results come back through the listener callbacks,
     * so doInBackground always returns null and onPostExecute receives nothing to use.
     */
    class GetmyThreadAsyncTask extends AsyncTask<Void, Void, ArrayList<MythreadInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MythreadInfo> doInBackground(Void... params) {
            try {
                RequestParams reqParams = new RequestParams();
                // Reads REQUEST_PAGE when the task runs, so a change made before then decides
                // which page is asked for; count fixes the page size at 10.
                reqParams.put("action", MyCollectActivity.this.REQUEST_ACTIONS);
                reqParams.put("page", Integer.toString(MyCollectActivity.this.REQUEST_PAGE));
                reqParams.put("count", Integer.toString(MyCollectActivity.REQUEST_PAGE_SIZE));
                myThreadInfo = new AsyncParseData(false);
                myThreadInfo.setParseDataListener(MyCollectActivity.this);
                myThreadInfo.parseData(MYTHREAD_REQUEST, reqParams, true);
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

    @Override
    public void leftTitleBarIconOnClick() {
        this.finish();
    }

    /**
     * Toggles edit mode on the adapter and swaps the icon between edit and done; with no collected
     * threads it only shows a toast.
     */
    @Override
    public void rightTitleBarIconOnClick() {
        if (threadInfoList != null && threadInfoList.ThreadInfoList != null
                && threadInfoList.ThreadInfoList.size() > 0) {

            if (!isEditMode) {
                mTitleBar.setTitleRightIcon(getResources().getDrawable(R.drawable.coolyou_disedit)); // 完成图标
                isEditMode = true;

            } else {
                mTitleBar.setTitleRightIcon(getResources().getDrawable(R.drawable.coolyou_edit)); // 编辑图标
                isEditMode = false;
            }
            if (null != mThreadAdapter) {
                mThreadAdapter.setIsEditable(isEditMode);
                mThreadAdapter.notifyDataSetChanged();
            }
        } else {
            showToast(getResources().getString(R.string.coolyou_collect_disenable));
        }

    }

    /**
     * Reuses one Toast so rapid calls replace the shown text instead of queuing several toasts.
     */
    public void showToast(String text) {

        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Tapping the title jumps the list back to its first row.
     */
    @Override
    public void titleTextAreaOnClick() {

        myThreadListView.setSelection(0);
    }

}
