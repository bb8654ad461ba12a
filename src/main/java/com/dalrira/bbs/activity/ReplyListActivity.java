/*
 * Shows a paged, pull-to-refresh list fetched from the get_notice endpoint, and falls back to an
 * on-disk cache when there is no network. A fetch runs getTheadList, then GetmyThreadAsyncTask,
 * then AsyncParseData, whose ParseDataSuccess or ParseDataFailed callback parses the JSON into
 * threadListInfos and sends a message code to MyHandler. The handler calls setThreadData, which
 * appends that page to threadInfoList, rebinds the adapter and saves the list under the "myreply"
 * cache key. PAGE, mTotalPage and mIsLoading decide together whether onRefresh and onLoadMore may
 * start another request. Offline, getListCache rebuilds the list from the same cache key.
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
import com.dalrira.bbs.adapter.MyNewsReplyListAdapter;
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

public class ReplyListActivity extends TiTleBaseActivity implements
		XListView.IXListViewListener,AsyncParseData.ParseDataListener,ScrollToTop{
	private static final String TAG = "ReplyListActivity";
	private String REQUEST_URL = Util.getServiceAddress() + "apkapi/get_notice.php?";
	/**
	 * Sent as the perpage parameter with every request.
	 */
	private static int PER_PAGE = 10;
	private static String type_reply = "post";
	private static String category = "mypost";
	private Context mContext;
	private CoolYouAppState appState;
	private AsyncParseData myNewsfo;
	private BaseAdapter mThreadAdapter;
	private XListView myThreadListView;
	/**
	 * Handed to the cache save thread; setList appends threadInfoList to it after every successful
	 * load.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	/**
	 * Rows accumulated across pages; the adapter is bound to its ThreadInfoList, so clearing or
	 * appending here changes what is shown once notifyDataSetChanged runs.
	 */
	private MyThreadInfoList threadInfoList = new MyThreadInfoList();
	private GetmyThreadAsyncTask mThreadTask;
	/**
	 * Holds only the latest response: ParseDataSuccess clears and refills it, and MyHandler passes
	 * it to setThreadData.
	 */
	public ArrayList<MythreadInfo> threadListInfos = new ArrayList<MythreadInfo>();
	private LinearLayout mProgressLayout;
	private LinearLayout loadingDataView;
	private LinearLayout mProgressLayoutFail;
	private LinearLayout mProgressLayoutNodata;
	/**
	 * 1-based page number; onLoadMore raises it before fetching, and setThreadData sets it back
	 * from curPageSize.
	 */
	private int PAGE = 1;
	private int click = 0;
	/**
	 * Taken from page_total of the first row of the latest non-empty response; 1 until then.
	 */
	private int mTotalPage = 1;
	/**
	 * Gates onLoadMore. onRefresh and onLoadMore set it false after starting a request, and setThreadData sets
	 * it true again when the data arrives.
	 */
	private boolean mIsLoading = true;
	/**
	 * Built during construction on the main thread, so runnables and messages sent to it run on
	 * that thread's looper, whichever thread sends them.
	 */
	private  Handler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PAGE = 1;
		mContext = this;
		appState = CoolYouAppState.getInstance();
		// The window feature and the theme are applied before setContentView, which the platform
		// requires for both to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences mSharedPreferences = getSharedPreferences("mytheme",
				Context.MODE_PRIVATE);
		// A stored value of 0 selects the day theme; any other value selects night.
		int theme = mSharedPreferences.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.qiku_replylist);
		initTitleBar();
		initViewData();
	}

	private void initTitleBar() {
		super.setTitleBar();
		mTitleBar.setTitleText(getResources()
				.getString(R.string.coolyou_myreply));
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
			@Override
			public void titleTextAreaOnClick() {
				scrollToTop();
			}

			public void rightTitleBarIconOnClick() {
			}

			public void leftTitleBarIconOnClick() {
				ReplyListActivity.this.finish();
			}
		});
	}

	private void initViewData() {
		// Footer row shown at the list bottom while a later page loads; it is inflated without a
		// parent and attached below.
		loadingDataView = (LinearLayout) LayoutInflater.from(ReplyListActivity.this.mContext).inflate(R.layout.coolyou_loadingdataview, null);
		mProgressLayout = (LinearLayout) this.findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) this.findViewById(R.id.loading_dataprogress_fail);	
		mProgressLayoutNodata = (LinearLayout) this.findViewById(R.id.loading_dataprogress_nodata);
		
		// Tapping the no-data or failure panel reruns the full first-load sequence.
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
		myThreadListView = (XListView) this.findViewById(R.id.newsreply_list);
		myThreadListView.addFooterView(loadingDataView);
		// Pull-up loading stays off; the scroll listener below drives paging instead.
		myThreadListView.setPullLoadEnable(false);
		myThreadListView.setXListViewListener(this);
		myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: with getCount() of 14, a last visible position of 9 or more
					// triggers onLoadMore once scrolling stops.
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
		// The footer stays hidden on the first load, which uses the full-screen progress panel
		// instead.
		LoadingViewGone();
		onLoadingStartView();
	}

	private void onLoadingStartView(){
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		getTheadList();
	}
	/**
	 * Cancels any earlier task so only the newest is referenced. The offline branch posts the
	 * cache read with zero delay, so it runs on the handler's looper after the current call
	 * returns.
	 */
	private void getTheadList() {
		boolean isConnect = appState.isNetworkConnected();
		if (isConnect) {
			if (mThreadTask != null && !mThreadTask.isCancelled()) {
				mThreadTask.cancel(true);
				mThreadTask = null;
			}
			mThreadTask = new GetmyThreadAsyncTask();
			mThreadTask.execute();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getListCache();
				}
			}, 0);	
		}
	}
	/**
	 * Starts a cache read for "myreply", waits a fixed 100 ms and uses whatever the read thread
	 * returns then. Paging fields are copied, cached rows are appended, and the adapter update is
	 * posted to the handler.
	 */
	protected void getListCache() {
		CacheOperation.CacheThread mCacheThread = appState.creatCacheReadThread("myreply");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
		Serializable list = mCacheThread.getReadSer();
		if (list != null && list instanceof MyThreadInfoList) {
			MyThreadInfoList tmp = (MyThreadInfoList) list;
			threadInfoList.pageSize = tmp.pageSize;
			threadInfoList.curPageSize = tmp.curPageSize;
			threadInfoList.threadCount = tmp.threadCount;
			if (tmp.ThreadInfoList != null && tmp.size()>0) {
				threadInfoList.ThreadInfoList.addAll(tmp.ThreadInfoList);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setProgressInvisible();
						if (mThreadAdapter == null) {
							mThreadAdapter = new MyNewsReplyListAdapter(ReplyListActivity.this.mContext,
									threadInfoList.ThreadInfoList);
							myThreadListView.setAdapter(mThreadAdapter);
						} else {
							((MyNewsReplyListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
							mThreadAdapter.notifyDataSetChanged();
						}
					}
				});
				if(mTotalPage<=1 || PAGE >= mTotalPage){
					loadingDataEnd();
				}
			} 
		} 
		// The failure panel (tap to retry) appears whenever no rows are loaded after the cache
		// read.
		if(threadInfoList==null || threadInfoList.ThreadInfoList == null || threadInfoList.size()<=0){
			setNoNetworkView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// A user who is not logged in leaves the screen at once; otherwise Util cancels
		// notification id 8.
		if (Util.isLogin(ReplyListActivity.this.mContext)) {
			Util.cancelNotify(ReplyListActivity.this.mContext, 8);
		} else {
			finish();
		}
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
		// Cancels the task and drops queued cache reads, click resets and load messages, so none
		// of them touch views after destruction.
		if (mThreadTask != null) {
			mThreadTask.cancel(true);
			mThreadTask = null;
		}
		if(mHandler!= null){
			mHandler.removeCallbacksAndMessages(null); 
		}
	}

	@Override
	public void scrollToTop() {
		// Counts title taps. Two taps within a second make click 2 and jump to the top, while a
		// third makes it 3 and does nothing. Each tap schedules its own reset to 0 after 1000 ms.
		click += 1;
		if (click == 2) {
			if (myThreadListView != null) {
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
	 * Message codes sent from the parse callbacks to MyHandler; 201 and 202 both lead to the
	 * no-data view.
	 */
	private static final int REPLY_DATA_LOADED = 200;
	private static final int REPLY_DATA_LOADEEOR = 201;
	private static final int REPLY_DATA_LOADEException = 202;

	@Override
	public void ParseDataSuccess(String response) {
		JSONObject jsob;
		String reply = null;
		try {
			jsob = new JSONObject(response);
			int  result = jsob.optInt("result",0);
			// Only result 1 yields data. Any other result sends no message and leaves the current
			// view in place. A JSON error shows the no-data view.
			if(result == 0){
				Util.sendMessage(mHandler, REPLY_DATA_LOADEEOR);
				return;
			}
			if(result == 1){
				JSONArray data = jsob.getJSONArray("data");
			    reply = data.toString();
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
			Util.sendMessage(mHandler, REPLY_DATA_LOADEException);
			return;
		}
		// threadListInfos is cleared first because it carries one page only; setThreadData is what
		// appends it to the accumulated rows.
		if(!TextUtils.isEmpty(reply)){
			try {
				JSONArray jsonArray = new JSONArray(reply);
				if(threadListInfos != null){
					threadListInfos.clear();
				}
				parse(jsonArray, threadListInfos);
				Util.sendMessage(mHandler, REPLY_DATA_LOADED);	
			} catch (Exception e) {
				e.printStackTrace();
				Util.sendMessage(mHandler, REPLY_DATA_LOADEException);
			}
		}
	}
	@Override
	public void ParseDataFailed() {
		Util.sendMessage(mHandler, REPLY_DATA_LOADEException);
	}

	/**
	 * doInBackground only builds the parameters and hands the request to AsyncParseData, then
	 * returns null. Results arrive through the listener callbacks, not onPostExecute.
	 */
	private class GetmyThreadAsyncTask extends AsyncTask<Void, Void, ArrayList<MythreadInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<MythreadInfo> doInBackground(Void... params) {
			RequestParams reqParams = new RequestParams();
			reqParams.put("category", category);
			reqParams.put("type", type_reply);
			// PAGE is read on the background thread at the moment the task runs.
			reqParams.put("page", Integer.toString(PAGE));
			reqParams.put("perpage", Integer.toString(PER_PAGE));
			try {
				myNewsfo = new AsyncParseData(false);
				myNewsfo.setParseDataListener(ReplyListActivity.this);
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
	/**
	 * Returns the array length, not the number of rows added. Example: 3 elements where one fails
	 * parseItem returns 3 and adds 2. A non-object element throws out of the method, and
	 * ParseDataSuccess reports it as code 202. A null list adds nothing and returns 0.
	 */
	public int parse(JSONArray jsonArray,
			ArrayList<MythreadInfo> mLoadDataLists) throws JSONException {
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

	/**
	 * Reopens onLoadMore by setting mIsLoading and appends the page. mTotalPage comes from the
	 * first row's page_total, and curPageSize records the requested PAGE. An empty page leaves the
	 * stored counts as they were.
	 */
	public void setThreadData(final ArrayList<MythreadInfo> mThreadInfoList) {
		setProgressInvisible();
		mIsLoading = true;
		if (mThreadInfoList != null && mThreadInfoList.size() > 0) {
			mTotalPage = Integer.valueOf(mThreadInfoList.get(0).page_total);
			threadInfoList.setPageSize(mTotalPage);
			if (threadInfoList.ThreadInfoList.size() > 0) {
				for (int i = 0; i < mThreadInfoList.size(); i++) {
					threadInfoList.ThreadInfoList.add(mThreadInfoList.get(i));
				}
			} else {
				threadInfoList.ThreadInfoList.addAll(mThreadInfoList);
			}
			threadInfoList.curPageSize = PAGE;
		} 
		// Example: PAGE 3 with page_total 3 stores curPageSize 3, restores PAGE 3, and 3 >= 3
		// hides the footer.
		mTotalPage = threadInfoList.getPageSize();
		PAGE = threadInfoList.curPageSize;
		if (mThreadAdapter == null) {
			mThreadAdapter = new MyNewsReplyListAdapter(this.mContext,
					threadInfoList.ThreadInfoList);
			myThreadListView.setAdapter(mThreadAdapter);
		} else {
			((MyNewsReplyListAdapter) mThreadAdapter)
					.setThreadList(threadInfoList.ThreadInfoList);
			mThreadAdapter.notifyDataSetChanged();
		}
		if(mTotalPage<=1 || PAGE >= mTotalPage){
			loadingDataEnd();
		}

		// The whole accumulated list is cached, so an offline visit shows every page loaded so
		// far.
		setList(threadInfoList, "myreply");
		onLoadDataFinish();
	}

	private void setList(MyThreadInfoList info, String key) {
		if (info != null) {
			info.setCacheKey(key);
			CacheList.add(info);
			appState.creatCacheSaveThread(CacheList,key);
		}
	}

	@Override
	public void onRefresh() {
		LoadingViewGone();
		boolean isConnect = appState.isNetworkConnected();
		 // Proceeds only if no request is outstanding or more than one page exists. Otherwise it
		 // just stops the indicators and warns when offline.
		 if (mIsLoading || mTotalPage > 1){
			 if(isConnect){
				 // Rows are cleared before PAGE resets to 1, so the fresh first page is appended
				 // to an empty list.
				 if (threadInfoList.ThreadInfoList != null) {
						threadInfoList.ThreadInfoList.clear();
						if (mThreadAdapter != null) {
							mThreadAdapter.notifyDataSetChanged();
						}
					} 
					PAGE = 1;
					getTheadList();
					mIsLoading = false;
					myThreadListView.stopPullLoadingText();
			 }else{
				 loadingDataEnd();
				 onLoadDataFinish();
				 FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			 }
		 }else{
			 loadingDataEnd();
			 onLoadDataFinish();
			 if(!isConnect){
				 FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			 }
		 }
			 
	}

	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();
		// Example: PAGE 2 and mTotalPage 3 while connected shows the footer and requests page 3;
		// at PAGE 3 the indicators are only stopped.
		if (PAGE >= mTotalPage || mTotalPage == 1 || !isConnect) {
			onLoadDataFinish();
			if(!isConnect){
				 FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			 }
		} else {	
			// mIsLoading stays false while a request is outstanding, so repeated scroll triggers
			// cannot skip pages.
			if (mIsLoading) {
				LoadingViewShow();
				PAGE += 1;
				getTheadList();
				mIsLoading = false;
			}
		}
	}

	@Override
	public void onLoadDownMore() {

	}

	/**
	 * Ends both pull indicators and stamps the current time as the last refresh.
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
	 * Same effect as LoadingViewGone; the callers use it when no further page will load.
	 */
	private void loadingDataEnd() {
		loadingDataView.setVisibility(View.GONE);
	}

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
	 * Holds the activity weakly, so queued messages do not keep it alive; once it has been
	 * collected, messages are ignored.
	 */
	private static class  MyHandler extends Handler{
		WeakReference<ReplyListActivity> outer;
		public MyHandler(ReplyListActivity activity){
			outer = new WeakReference<ReplyListActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ReplyListActivity activity = outer.get();
			if (activity!=null){
				switch (msg.what) {
					case REPLY_DATA_LOADED:
					    activity.setThreadData(activity.threadListInfos);							
						break;
					case REPLY_DATA_LOADEEOR:
				    	activity.setNodataVisible();
				        break;
					case REPLY_DATA_LOADEException:					   
						activity.setNodataVisible();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
