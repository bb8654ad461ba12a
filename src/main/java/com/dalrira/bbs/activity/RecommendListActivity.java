/*
 * Shows a paged list of recommended notices from a server endpoint and falls back to a cached copy
 * when there is no network. onCreate applies the saved theme, builds the title bar and list, then
 * onLoadingStartView calls getTheadList, which either starts GetmyThreadAsyncTask or posts a cache
 * read. The task hands the request to AsyncParseData, whose ParseDataSuccess and ParseDataFailed
 * callbacks parse the reply into threadListInfos and send RecommendHandler code 200, 201 or 202.
 * On 200 the handler calls setThreadData, which appends the page to threadInfoList, updates PAGE
 * and mTotalPage, rebinds the adapter and saves the whole list to the cache under "myrecommend".
 * PAGE, mTotalPage and mIsLoading are shared by onRefresh and onLoadMore to decide whether another
 * request may start.
 */
package com.dalrira.bbs.activity;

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

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.RecommendListAdapter;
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

public class RecommendListActivity extends TiTleBaseActivity implements
		XListView.IXListViewListener, AsyncParseData.ParseDataListener, ScrollToTop {

	private static final String TAG = "RecommendListActivity";
	/**
	 * Sent as the perpage parameter with every request.
	 */
	private static int PER_PAGE = 10;
	private static String category = "recommend";
	private String REQUEST_URL = Util.getServiceAddress() + "apkapi/get_notice.php"
			+ "?";
	private Context mContext;
	private LinearLayout mProgressLayout;
	private LinearLayout mProgressLayoutFail;
	private LinearLayout mProgressLayoutNodata;
	private XListView myThreadListView;
	/**
	 * Each successful load appends the same threadInfoList object to this list again, then the
	 * whole list goes to the cache save thread.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	private BaseAdapter mThreadAdapter;
	/**
	 * Holds every page loaded so far and backs the adapter; onRefresh clears it.
	 */
	private MyThreadInfoList threadInfoList = new MyThreadInfoList();
	/**
	 * Holds only the most recently parsed page; it is filled on the parsing callback and read by
	 * handler code 200.
	 */
	public ArrayList<MythreadInfo> threadListInfos = new ArrayList<MythreadInfo>();
	private GetmyThreadAsyncTask mThreadTask;
	/**
	 * One-based page number sent with each request; onLoadMore advances it before requesting and
	 * onRefresh resets it to 1.
	 */
	private int PAGE = 1;
	private AsyncParseData myNewsfo;
	private LinearLayout loadingDataView;
	private int click = 0;
	private CoolYouAppState appState;
	private int mTotalPage = 1;
	/**
	 * True means a new request may start; onRefresh and onLoadMore set it false and setThreadData
	 * sets it true again.
	 */
	private boolean mIsLoading = true;
	private Handler mHandler = new RecommendHandler(this);

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive; code
	 * 200 shows data, 201 and 202 show the no-data view.
	 */
	private static class RecommendHandler extends Handler{
		WeakReference<RecommendListActivity> outer;
		public RecommendHandler(RecommendListActivity activity) {
			outer = new WeakReference<RecommendListActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final RecommendListActivity activity = outer.get();
			if (activity == null){
				return;
			}
			switch (msg.what) {
			case 200:
				activity.setThreadData(activity.threadListInfos);
				break;
			// 201 is sent when the server's result is 0; 202 when the reply is not valid JSON or
			// the request fails.
			case 201:
				activity.setNodataVisible();
				break;
			case 202:
				activity.setNodataVisible();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PAGE = 1;
		mContext = this;
		appState = CoolYouAppState.getInstance();
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Any nonzero "theme" value selects the night theme; setTheme runs before setContentView
		// so the layout inflates with it.
		SharedPreferences prefs = this.getSharedPreferences("mytheme", 0);
		int mode = prefs.getInt("theme", 0);
		if (mode != 0)
			this.setTheme(R.style.NightTheme_main);
		else
			this.setTheme(R.style.DayTheme_main);

		setContentView(R.layout.qiku_recommendlist);
		initTitleBar();
		initViewData();
	}

	private void initTitleBar() {
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.qiku_recommend));
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			@Override
			public void titleTextAreaOnClick() {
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

	private void initViewData() {

		// Footer row shown by LoadingViewShow while a further page is loading.
		loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.coolyou_loadingdataview, null);

		mProgressLayout = (LinearLayout) this.findViewById(R.id.loading_dataprogress);

		mProgressLayoutFail = (LinearLayout) this
				.findViewById(R.id.loading_dataprogress_fail);

		mProgressLayoutNodata = (LinearLayout) this
				.findViewById(R.id.loading_dataprogress_nodata);

		// Tapping the no-data or failure view retries the load for the current PAGE.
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
		myThreadListView = (XListView) this.findViewById(R.id.recommend_list);
		myThreadListView.addFooterView(loadingDataView);
		myThreadListView.setPullLoadEnable(false);
		myThreadListView.setXListViewListener(this);
		myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// Loads the next page once scrolling stops near the end; with a count of 12, a
					// last visible position of 7 or more triggers it.
					if ((view.getLastVisiblePosition()) >= view.getCount() - 5) {

						onLoadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

		});
		// The footer stays hidden for the first load, which uses the full-screen progress view
		// instead.
		LoadingViewGone();
		onLoadingStartView();
	}

	private void onLoadingStartView() {

		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		getTheadList();
	}

	private void getTheadList() {
		boolean isConnect = appState.isNetworkConnected();

		if (isConnect) {
			// Keeps at most one task by cancelling any running one first.
			if (mThreadTask != null && !mThreadTask.isCancelled()) {
				mThreadTask.cancel(true);
				mThreadTask = null;
			}
			// only allow onetask
			mThreadTask = new GetmyThreadAsyncTask();
			mThreadTask.execute();

		} else {
			// Offline, the cache read is posted to mHandler, so getListCache runs on the main
			// thread, including its 100 ms sleep.
			mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	getListCache();
	            }
	        }, 0);
		}
	}

	protected void getListCache() {

		// Uses the same key that setList saves under.
		CacheOperation.CacheThread mCacheThread = appState.creatCacheReadThread("myrecommend");

		try
		{
			// Gives the read thread time to load before getReadSer is called.
			Thread.sleep(100);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		Serializable list = mCacheThread.getReadSer();
		if(list != null && (list instanceof MyThreadInfoList))
		{
			MyThreadInfoList tmp = (MyThreadInfoList) list;
			threadInfoList.pageSize = tmp.pageSize;
			threadInfoList.curPageSize = tmp.curPageSize;
			threadInfoList.threadCount = tmp.threadCount;
			// The cached rows are appended, and the adapter update is posted to the main thread.
			if(tmp.ThreadInfoList != null && tmp.size() > 0)
			{
				threadInfoList.ThreadInfoList.addAll(tmp.ThreadInfoList);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						setProgressInvisible();
						if (mThreadAdapter == null) {
							mThreadAdapter = new RecommendListAdapter(mContext,
									threadInfoList.ThreadInfoList);
							myThreadListView.setAdapter(mThreadAdapter);
						} else {
							((RecommendListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
							mThreadAdapter.notifyDataSetChanged();
						}
				
					}
				});
					
				// Decided from the current PAGE and mTotalPage, not from values in the cache.
				if(mTotalPage <= 1 || PAGE >= mTotalPage)
				{
					loadingDataEnd();
				}
			}
		}	
		// With nothing cached or shown, the failure view appears and tapping it retries.
		if(threadInfoList == null || threadInfoList.ThreadInfoList == null || threadInfoList.size() <= 0)
		{
			setNoNetworkView();
		}

	}

	@Override
	protected void onResume() {
		// Logged-out users leave the screen; logged-in users get notification 8 cancelled.
		if (Util.isLogin(mContext)) {
			Util.cancelNotify(mContext, 8);
		} else {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mThreadTask != null) {
			mThreadTask.cancel(true);
			mThreadTask = null;
		}
		if (mHandler != null) {
			// Drops pending messages and runnables so none touch the views after destroy.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void scrollToTop() {
		// Each tap schedules a reset one second later; taps at 0 s and 0.5 s reach 2 and jump to
		// the top, then the first reset clears the count at 1 s.
		click++;
		if (click == 2 && myThreadListView != null) {
			myThreadListView.setSelection(0);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				click = 0;
			}
		}, 1000);

	}

	private class GetmyThreadAsyncTask extends
			AsyncTask<Void, Void, ArrayList<MythreadInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<MythreadInfo> doInBackground(Void... arg0) {

			RequestParams reqParams = new RequestParams();

			reqParams.put("category", category);
			// PAGE is read when the task runs, after onLoadMore has already advanced it.
			reqParams.put("page", Integer.toString(PAGE));
			reqParams.put("perpage", Integer.toString(PER_PAGE));
			try {

				// Results come back through ParseDataSuccess or ParseDataFailed; doInBackground
				// returns null and onPostExecute does nothing with it.
				myNewsfo = new AsyncParseData(false);
				myNewsfo.setParseDataListener(RecommendListActivity.this);
				myNewsfo.parseData(REQUEST_URL, reqParams, true);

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
	public void ParseDataSuccess(String response) {
		String reply = null;
		try {
			JSONObject jsob = new JSONObject(response);
			// A missing result counts as 0; a value other than 0 or 1 sends no message and parses
			// nothing.
			int result = jsob.optInt("result", 0);
			if (result == 0) {

				Util.sendMessage(mHandler, 201);
			} else if (result == 1) {
				JSONArray data = jsob.getJSONArray("data");
				reply = data.toString();
				data = null;
			}
			jsob = null;
		} catch (JSONException e2) {
			e2.printStackTrace();
			Util.sendMessage(mHandler, 202);
		}
		// The page replaces threadListInfos, and code 200 lets the handler append it on the main
		// thread; a parse error here is only printed and sends no message.
		if (!TextUtils.isEmpty(reply)) {
			try {
				JSONArray jsonArray = new JSONArray(reply);
				if (threadListInfos != null) {
					threadListInfos.clear();
				}
				parse(jsonArray, threadListInfos);
				Util.sendMessage(mHandler, 200);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ParseDataFailed() {
		Util.sendMessage(mHandler, 202);
	}

	/**
	 * Returns the array length, not the number added; items for which parseItem returns null or
	 * throws JSONException are skipped, and a null target list returns 0.
	 */
	public int parse(JSONArray jsonArray, ArrayList<MythreadInfo> mLoadDataLists)
			throws JSONException {
		int count = 0;
		if (mLoadDataLists != null) {
			count = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				try {
					MythreadInfo info = MythreadInfo.parseItem(item);
					if (info != null) {
						mLoadDataLists.add(info);
					}
				} catch (JSONException e) {
					continue;
				}
			}
		}
		return count;
	}

	public void setThreadData(ArrayList<MythreadInfo> mThreadInfoList) {

		setProgressInvisible();
		// Re-opens load-more, which onRefresh and onLoadMore close while their request runs.
		mIsLoading = true;
		if (mThreadInfoList != null && mThreadInfoList.size() > 0) {

			// The total page count is taken from the first item's page_total and must be numeric
			// for Integer.valueOf.
			mTotalPage = Integer.valueOf(mThreadInfoList.get(0).page_total);
			threadInfoList.setPageSize(mTotalPage);

			// Both branches append the new page to the accumulated list.
			if (threadInfoList.ThreadInfoList.size() > 0) {
				for (int i = 0; i < mThreadInfoList.size(); i++) {
					threadInfoList.ThreadInfoList.add(mThreadInfoList.get(i));
				}
			} else {
				threadInfoList.ThreadInfoList.addAll(mThreadInfoList);
			}

			// Records the page just loaded; with an empty page the two lines below keep the
			// earlier PAGE and total.
			threadInfoList.curPageSize = PAGE;
		}
		mTotalPage = threadInfoList.getPageSize();
		PAGE = threadInfoList.curPageSize;
		if (mThreadAdapter == null) {
			mThreadAdapter = new RecommendListAdapter(mContext,
					threadInfoList.ThreadInfoList);
			myThreadListView.setAdapter(mThreadAdapter);
		} else {
			((RecommendListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
			mThreadAdapter.notifyDataSetChanged();
		}
		
		// With a total of 3 pages and PAGE 3, the footer is hidden because no page remains.
		if(mTotalPage <= 1 || PAGE >= mTotalPage)
		{
			loadingDataEnd();
		}
		
		// The whole accumulated list is cached, so an offline start restores every page loaded so
		// far.
		setList(threadInfoList, "myrecommend");
		onLoadDataFinish();
	}
	
	private void setList(MyThreadInfoList info, String key)
	{
		if (info != null) {
			info.setCacheKey(key);
			CacheList.add(info);

			appState.creatCacheSaveThread(CacheList, key);
		}
	}

	@Override
	public void onRefresh() {

		LoadingViewGone();
		boolean isConnect = appState.isNetworkConnected();
		// Refreshing requires a connection and either no request in flight or more than one page;
		// it clears the list, restarts at page 1 and blocks further requests until setThreadData.
		if ((mIsLoading || mTotalPage > 1) && isConnect) {

			if (threadInfoList.ThreadInfoList != null) {
				threadInfoList.ThreadInfoList.clear();
			}
			PAGE = 1;
			getTheadList();
			mIsLoading = false;
			myThreadListView.stopPullLoadingText();
		} else {
			loadingDataEnd();
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(mContext,R.string.coolyou_network_connect_fail);
			}
		}

	}

	@Override
	public void onLoadMore() {

		boolean isConnect = appState.isNetworkConnected();
		// With PAGE 1 of 3, connected and idle, page 2 is requested; while a request is running
		// nothing happens, and otherwise the list's indicators are stopped.
		if (PAGE < mTotalPage && mTotalPage != 1 && isConnect) {

			if (mIsLoading) {
				LoadingViewShow();
				PAGE += 1;
				mIsLoading = false;
				getTheadList();
			}

		} else {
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
	 * Stops both list indicators and stamps the refresh time.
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

	private void loadingDataEnd() {

		loadingDataView.setVisibility(View.GONE);

	}
	
	/**
	 * Each of the following methods shows at most one of the progress, failure and no-data views.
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

}
