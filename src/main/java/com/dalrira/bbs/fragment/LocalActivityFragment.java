/*
 * Shows a paged list of activities for one forum id, fetched by POSTing fid, type and page to a
 * fixed endpoint and parsed with Gson. The load starts in getLocalActivityListCache, goes through
 * getLocalList to startRequest, and the response is posted to the handler: what 90001 carries the
 * new items and the total page count to setLocalData and UpdateView, while 90002 goes to
 * setErrorVisible. Network failures call setProgressVisible(false) directly. REQUEST_PAGE,
 * mTotalPage, mIsLoading and requestType are shared by every path. Load-more raises REQUEST_PAGE
 * before the request, and each failure path lowers it again, so a later attempt asks for the same
 * page. The switcher button flips requestType between "local" and "all" and reloads from page 1.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.LocalActivityListAdapter;
import com.dalrira.bbs.entity.LocalActivityInfo;
import com.dalrira.bbs.entity.LocalActivityInfoList;
import com.dalrira.bbs.service.ScrollToTop;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.VolleyInterface;
import com.dalrira.bbs.util.VolleyRequest;
import com.dalrira.bbs.views.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the XListView listener, so the list calls onRefresh on pull-down and onLoadMore on
 * pull-up. The scroll listener set in initView also calls onLoadMore.
 */
public class LocalActivityFragment extends BaseFragment implements ScrollToTop, XListView.IXListViewListener {
    /**
     * Passed through Util.addParams before each request. fid, type and page travel as POST
     * parameters, not in this URL.
     */
    private final static String REQUEST_URL = "https://forum.example/apkapi/city.php?mod=home&action=activities";
    private final static String TAG = "LocalActivityFragment";
    private Context mContext;

    private XListView mXListView;
    private TextView mLoadingText;
    private ProgressBar mProgressBar;
    private LinearLayout loadingDataView;  //数据加载时的view
    private LinearLayout mProgressLayout;  //一般请求数据时View
    private LinearLayout errorLayoutFail;
    private LinearLayout mProgressLayoutFail;   //请求数据失败时View
    private LinearLayout refreshingDataView;   //下拉刷新时View

    private StringRequest stringRequest;
    private CoolYouAppState appState;
    private String mCurrentTime;
    /**
     * Holds every page loaded so far, appended in order. setLocalData and UpdateView read
     * activity_list.datalist without checking activity_list for null.
     */
    private LocalActivityInfoList localActivityInfoList = new LocalActivityInfoList();

    /**
     * Sent as the "type" parameter. setRequestType only overwrites it with "local" or "all", so
     * the first request sends the empty string.
     */
    private String type = "";
    private String fid = "0";
    private String tag = "";
    private String bitmapType = "";
    /**
     * Set from the server's activity_list type on each non-empty successful reply, and by the
     * switcher. UpdateView picks the switcher icon from it.
     */
    private String requestType = "";//标记分类是全部还是同城
    private LocalActivityListAdapter localListAdapter;
    /**
     * Total page count from the server's page_num. It is stored into localActivityInfoList as a
     * string and parsed back in setLocalData.
     */
    private int mTotalPage = 0;   //总页数
    /**
     * Read by startRequest when the request is built, so callers must set it before calling.
     */
    private int REQUEST_PAGE = 1;    //当前请求页
    /**
     * True means idle. Starting a request sets it to false, and both result handlers set it back
     * to true; onLoadMore and onRefresh only proceed while it is true.
     */
    private boolean mIsLoading = true; //是否上下拉
    private ArrayList<Object> CacheList = new ArrayList<Object>();
    /**
     * True when items are already shown or a refresh is running. A page-1 failure then shows a
     * dialog instead of replacing the screen with the fail layout.
     */
    private boolean linkErrorMode;//判断是否显示网络出错提示
    //切换同城
    private ImageView activities_switcher;
    /**
     * onRefresh proceeds only if the current time is later than this value. onResume resets it to
     * 0.
     */
    private long mRefreshTime;//记录刷新时间

    private LocalActivityFragmentHandler mHandler = new LocalActivityFragmentHandler(this);

    /**
     * Routes response results to the fragment through a weak reference. Messages that arrive after
     * the fragment has been collected are dropped. For 90001, arg1 is the total page count and obj
     * is the list of new items.
     */
    private class LocalActivityFragmentHandler extends Handler {
        private final WeakReference<BaseFragment> mFragment;

        public LocalActivityFragmentHandler(BaseFragment fragment) {
            mFragment = new WeakReference<BaseFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            LocalActivityFragment fragment = (LocalActivityFragment) mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 90001:
                        ArrayList<LocalActivityInfo> mdataList = (ArrayList<LocalActivityInfo>) msg.obj;
                        fragment.setLocalData(mdataList, msg.arg1);
                        break;
                    case 90002:
                        fragment.setErrorVisible();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stores fid in the arguments bundle, where onCreate reads it back.
     */
    public static LocalActivityFragment newInstace(String fid) {
        LocalActivityFragment localActivityFragment = new LocalActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        localActivityFragment.setArguments(bundle);
        return localActivityFragment;
    }

    /**
     * If the bundle has no "fid" key, Bundle.getString returns null, and that null replaces the
     * default "0".
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            fid = bundle.getString("fid");
        }
        appState = CoolYouAppState.getInstance();
        this.mContext = getActivity();
    }

    /**
     * The same layout is inflated twice: one copy becomes the list header shown while refreshing,
     * the other the load-more footer. Both must exist before initView adds them to the list.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qiku_local_activity, container, false);
        refreshingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null);
        loadingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null);
        initView(view);
        SharedPreferences sp = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        bitmapType = sp.getString("bitmapType", "0");
        onLoadingStartView();
        return view;
    }

    /**
     * Pull-to-refresh starts disabled. It is turned on by setProgressVisible or setErrorVisible
     * after the first result arrives.
     */
    private void initView(View view) {
        // 列表
        mXListView = (XListView) view.findViewById(R.id.local_activity_list);
        mXListView.setXListViewListener(this);
        mXListView.setPullLoadEnable(true);
        mXListView.hidePullLoad(true);
        mXListView.setPullRefreshEnable(false);
        mXListView.addHeaderView(refreshingDataView);
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        //正在加载数据
        mProgressLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress);
        /* 数据加载失败 */
        mProgressLayoutFail = (LinearLayout) view.findViewById(R.id.loading_dataprogress_fail);
        /* 点击加载后*/
        mProgressLayoutFail.setOnClickListener(onClickListener);
        //网络链接失败
        errorLayoutFail = (LinearLayout) view.findViewById(R.id.loading_data_error);
        errorLayoutFail.setOnClickListener(onClickListener);
        //切换同城
        activities_switcher = (ImageView)view.findViewById(R.id.activities_switcher);
        activities_switcher.setOnClickListener(onClickListener);
        //加载更多数据
        mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
        // The header and footer are both added here, before UpdateView first calls setAdapter, as
        // older ListView versions require.
        mXListView.addFooterView(loadingDataView);
    }

    /**
     * Entry point for the first load and for taps on either retry layout.
     */
    protected void onLoadingStartView() {
        getLocalActivityListCache(false, true);
    }

    /**
     * isRefresh is true for pull-down and load-more, which request whatever page REQUEST_PAGE
     * names. Otherwise, any items already held are re-rendered at once and page 1 is reloaded
     * behind them. With no items, an offline device gets the fail layout, and an online one gets
     * the spinner plus a page-1 request.
     */
    private void getLocalActivityListCache(boolean isRefresh, boolean isProgress) {
        boolean isConnect = appState.isNetworkConnected();
        if (isRefresh) {
            if (isProgress) {
                showProgress();
            }
            linkErrorMode = true;
            // getLocalList sends the request whenever isRefresh is true, whatever isConnect says.
            // Both callers return early when offline.
            getLocalList(isRefresh, isConnect);
        } else {
            if (localActivityInfoList != null && localActivityInfoList.activity_list.datalist != null && localActivityInfoList.size() > 0) {
                // Passing null re-renders the items already held and restores REQUEST_PAGE and
                // mTotalPage from them, without adding anything.
                setLocalData(null, 0);
                linkErrorMode = true;
                getLocalList(isConnect);
            } else {
                linkErrorMode = false;
                //本地没有缓存，网络连接失败 显示失败提示页面
                if (!isConnect) {
                    setProgressVisible(false);
                }
                //本地没有缓存，有网络，显示loding
                else {
                    if (isProgress) {
                        showProgress();
                    }
                    // Always true here, because this branch only runs when isRefresh is false.
                    boolean isFirstPage = isRefresh ? false : true;
                    getLocalList(isFirstPage, isConnect);
                }
            }
        }
        // Shown in every branch when offline, so with nothing held the user sees both the fail
        // layout and this dialog.
        if (!isConnect) {//网络连接失败提示
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
        }
    }

    /**
     * Leaves REQUEST_PAGE untouched: onLoadMore has already raised it, and onRefresh has already
     * set it to 1.
     */
    private void getLocalList(boolean isRefresh, boolean isConnect) {
        if (isConnect || isRefresh) {
            mIsLoading = false;  //网络正常，设置是否上下拉可用
            setRequestType();
            tag = "localActivity";

            String cookie = FileTypeUtil.getCookies();
            startRequest(type, tag, cookie);

        }
    }

    /**
     * For any requestType other than "local" or "all", type keeps its previous value.
     */
    private String setRequestType() {
        if (requestType.equals("local")) {
            type = "local";
        } else if (requestType.equals("all")) {
            type = "all";
        }
        return type;
    }

    /**
     * Reloads page 1 while held items stay visible, which is why it hides the full-screen spinner
     * instead of showing it. Offline, setProgressVisible(true) just reveals the list with no
     * error.
     */
    private void getLocalList(boolean isConnect) {
        if (isConnect) {
            mProgressLayout.setVisibility(View.GONE);
            REQUEST_PAGE = 1;
            mIsLoading = false;
            setRequestType();
            tag = "localActivity";

            String cookie = FileTypeUtil.getCookies();
            startRequest(type, tag, cookie);
        } else {
            setProgressVisible(true);
        }
    }

    /**
     * The page number is taken from REQUEST_PAGE at this moment. Results come back only through
     * the handler messages, or through setProgressVisible(false) on a Volley error.
     */
    private void startRequest(String type, String tag, String cookie) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", fid);
        params.put("type", type);
        params.put("page", Integer.toString(REQUEST_PAGE));
        stringRequest = VolleyRequest.postStringRequest(mContext,
                Util.addParams(REQUEST_URL),
                tag, cookie, params,
                new VolleyInterface(this.mContext, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        String response = result.toString();
                        ArrayList<LocalActivityInfo> mdatalist = new ArrayList<LocalActivityInfo>();
                        Log.i(TAG, "debug response=" + response);
                        //上层数据不为空
                        if (!TextUtils.isEmpty(response)) {
                            LocalActivityInfoList infoList = gson.fromJson(response, LocalActivityInfoList.class);
                            // A reply with ret_no other than "0", or with no activity_list, is
                            // treated as an empty result.
                            if (infoList.ret_no.equals("0")) {
                                if (infoList.activity_list != null) {
                                    // requestType is updated before the 90001 message is sent, so
                                    // UpdateView shows the icon for the category that was just
                                    // loaded.
                                    requestType = infoList.activity_list.getType();
                                    if (!infoList.activity_list.datalist.isEmpty()) {
                                        mdatalist.addAll(infoList.activity_list.datalist);
                                        Message m = mHandler.obtainMessage();
                                        m.what = 90001;
                                        // page_num is the server's total page count. setLocalData
                                        // stores it as mTotalPage and compares it with
                                        // REQUEST_PAGE.
                                        m.arg1 = Integer.parseInt(infoList.activity_list.page_num);
                                        m.obj = mdatalist;
                                        mHandler.sendMessage(m);
                                    } else {
                                        Message m = mHandler.obtainMessage();
                                        m.what = 90002;
                                        mHandler.sendMessage(m);
                                        if (!TextUtils.isEmpty(infoList.ret_message)) {
                                            Toast.makeText(mContext, infoList.ret_message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(90002);
                                }
                            } else {
                                mHandler.sendEmptyMessage(90002);
                            }
                        } else {
                            Message m = mHandler.obtainMessage();
                            m.what = 90002;
                            mHandler.sendMessage(m);
                            Toast.makeText(mContext, localActivityInfoList.ret_message, Toast.LENGTH_LONG).show();
                        }
                    }

                    // A transport failure goes through the same rollback path as other failures:
                    // on a later page, REQUEST_PAGE is lowered again.
                    public void onError(VolleyError error) {
                        setProgressVisible(false);
                    }
                }
        );
    }

    /**
     * mInfo null means re-render only. Otherwise page 1 replaces the list and later pages are
     * appended. Example: during load-more REQUEST_PAGE is 2 and pagenum is 3, so items are
     * appended, curPageSize becomes 2 and the footer keeps loading; when page 3 arrives, 3 >= 3
     * and the footer shows the end state.
     */
    public void setLocalData(ArrayList<LocalActivityInfo> mInfo, int pagenum) {
        if (localActivityInfoList != null) {
            if (localActivityInfoList.activity_list.datalist != null) {
                if (mInfo != null) {
                    if (REQUEST_PAGE == 1) {
                        // The adapter is notified right after clearing, so it never shows rows
                        // from the old list while the new items are being added.
                        localActivityInfoList.clear();
                        if (localListAdapter != null) {
                            localListAdapter.notifyDataSetChanged();
                        }
                    }

                    mTotalPage = pagenum; //记录总页数
                    localActivityInfoList.activity_list.setPageNum(Integer.toString(mTotalPage));
                    int size = localActivityInfoList.size();
                    // Both branches append mInfo to the end of datalist in the same order.
                    if (size > 0) {
                        int newSize = mInfo.size();
                        for (int i = 0; i < newSize; i++) {
                            localActivityInfoList.activity_list.datalist.add(mInfo.get(i));
                        }
                    } else {
                        localActivityInfoList.activity_list.datalist.addAll(mInfo);
                    }
                    localActivityInfoList.curPageSize = REQUEST_PAGE;
                    // Marks the fragment idle and shows the list.
                    setProgressVisible(true);
                }
                // Runs for the null case too, so a re-render restores the page counters saved with
                // the held items.
                mTotalPage = Integer.parseInt(localActivityInfoList.activity_list.getPageNum());
                REQUEST_PAGE = localActivityInfoList.curPageSize;
                UpdateView();
            }
        }
    }

    /**
     * Tags the list with key, appends it to CacheList, and passes the whole CacheList with the key
     * to appState.creatCacheSaveThread.
     */
    private void setList(LocalActivityInfoList localActivityInfoList, String key) {
        if (localActivityInfoList != null) {
            localActivityInfoList.setCacheKey(key);
            CacheList.add(localActivityInfoList);
            appState.creatCacheSaveThread(CacheList, key);
        }
    }

    //更新数据UI
    private void UpdateView() {
        // The icon shows the category the switcher will switch to: while "all" is displayed, it
        // shows the local icon.
        onLoadDataFinish();
        if (requestType.equals("all")){
            activities_switcher.setImageResource(R.drawable.qiku_local_activities);
        } else if (requestType.equals("local")) {
            activities_switcher.setImageResource(R.drawable.qiku_all_activities);
        }
        // The adapter is created once, on datalist itself. Later updates pass the same list again
        // and notify it.
        if (localListAdapter == null) {
            localListAdapter = new LocalActivityListAdapter(mContext,
                    localActivityInfoList.activity_list.datalist, mHandler);
            mXListView.setAdapter(localListAdapter);
        } else {
            localListAdapter.setList(localActivityInfoList.activity_list.datalist);
            localListAdapter.notifyDataSetChanged();
        }
        // 只有一页或已到最后一页时，显示加载结束
        if ((mTotalPage <= 1) || REQUEST_PAGE >= mTotalPage) {
            loadingDataEnd();
        }
    }

    //正在加载数据
    private void showProgress() {
        // The list is made INVISIBLE rather than GONE, so it keeps its layout under the
        // full-screen spinner.
        LoadingViewGone();
        mXListView.setVisibility(View.INVISIBLE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        errorLayoutFail.setVisibility(View.GONE);
    }

    //加载数据完成或失败时更新界面
    public void setProgressVisible(boolean isVisble) {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        errorLayoutFail.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
        mXListView.removeHeaderView(refreshingDataView);
        mXListView.setPullRefreshEnable(true);
        if (isVisble) {
            mProgressLayoutFail.setVisibility(View.GONE);
        } else {
            onLoadDataFinish();
            if (1 == REQUEST_PAGE) {
                if (linkErrorMode) {
                    FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
                } else {
                    mProgressLayoutFail.setVisibility(View.VISIBLE);
                }
            } else {
                // Undoes onLoadMore's increment. For example, a failed page 3 sets REQUEST_PAGE
                // back to 2, so the next load-more asks for page 3 again.
                REQUEST_PAGE--;
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
            }
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
        }
    }

    /**
     * 加载数据失败时显示错误页面
     */
    public void setErrorVisible() {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mXListView.setVisibility(View.GONE);
        mXListView.removeHeaderView(refreshingDataView);
        mXListView.setPullRefreshEnable(true);
        onLoadDataFinish();
        if (1 == REQUEST_PAGE) {
            errorLayoutFail.setVisibility(View.VISIBLE);
        } else {
            REQUEST_PAGE--;
            mXListView.setVisibility(View.VISIBLE);
            errorLayoutFail.setVisibility(View.GONE);
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
        }
        if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
            loadingDataEnd();
        }
    }

    /**
     * Stops both pull indicators and stamps the list with the current time as its refresh time.
     */
    private void onLoadDataFinish() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();//更新时间
        mXListView.setRefreshTime(mCurrentTime);
    }

    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        // Proceeds only when idle, connected, and more pages remain. With mTotalPage 3 and
        // REQUEST_PAGE 3, it only stops the indicators.
        if (!(mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1 && isConnect)) {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
            return;
        }
        LoadingViewShow();
        // Must be raised before the request, because startRequest reads REQUEST_PAGE.
        REQUEST_PAGE++;
        getLocalActivityListCache(true, false);
        mIsLoading = false;
    }

    @Override
    public void onLoadDownMore() {

    }

    /**
     * Shows the footer with its spinner and loading text while the next page is fetched.
     */
    private void LoadingViewShow() {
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
     * Hides the footer completely, as used by the full-screen spinner and by pull-down refresh.
     */
    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * The footer stays visible but its spinner and text are hidden, which marks the end of the
     * list.
     */
    private void loadingDataEnd() {
        try {
            if (loadingDataView != null) {
                loadingDataView.setVisibility(View.VISIBLE);
            }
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // With 0 here, the time check in onRefresh passes for the first pull after resuming.
        mRefreshTime = 0;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels any request still in flight and drops pending handler messages, so no response
        // reaches this fragment's views after it is destroyed.
        if (stringRequest != null) {
            stringRequest.cancel();
            stringRequest = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Both retry layouts restart the first load. The switcher clears the held items and reloads
     * page 1 of the other category; because requestType starts empty, the first tap picks "local".
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.loading_dataprogress_fail == id || R.id.loading_data_error == id) {
                onLoadingStartView();
            }
            if(R.id.activities_switcher == id){
                localActivityInfoList.clear();
                if (requestType.equals("local")){
                    activities_switcher.setImageResource(R.drawable.qiku_local_activities);
                    // When switching to "all", the request is sent directly. When switching to
                    // "local", it goes through onLoadingStartView, which, with the list now empty,
                    // takes the no-data branch.
                    showProgress();
                    requestType = "all";
                    boolean isConnect = appState.isNetworkConnected();
                    if (isConnect){
                        REQUEST_PAGE = 1;
                        mIsLoading = false;
                        setRequestType();
                        tag = "localActivity";

                        String cookie = FileTypeUtil.getCookies();
                        startRequest(type, tag, cookie);

                    }else {
                        // Offline, this shows the now-empty list without an error layout.
                        setProgressVisible(true);
                    }
                }else {
                    activities_switcher.setImageResource(R.drawable.qiku_all_activities);
                    requestType = "local";
                    REQUEST_PAGE = 1;
                    onLoadingStartView();
                }

            }
        }
    };

    @Override
    public void onRefresh() {
        boolean isConnect = appState.isNetworkConnected();
        // Proceeds only when idle, connected, and later than the last recorded refresh. Otherwise
        // it just closes the pull indicator.
        if (!(mIsLoading && isConnect && System.currentTimeMillis() - mRefreshTime > 0)) {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
            return;
        }
        LoadingViewGone();
        mRefreshTime = System.currentTimeMillis();
        REQUEST_PAGE = 1;
        // isProgress is false, so the current list stays on screen. setLocalData then replaces it
        // with page 1 because REQUEST_PAGE is 1.
        getLocalActivityListCache(true, false);
        mIsLoading = false;
        mXListView.stopPullLoadingText();
    }
}
