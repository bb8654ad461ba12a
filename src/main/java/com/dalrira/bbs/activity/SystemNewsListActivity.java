/*
 * Shows a paged list of system notices fetched from the server's get_notice.php endpoint, ten
 * items per request. When online, getSysList starts an AsyncTask that hands the request to
 * AsyncParseData. ParseDataSuccess parses the JSON and posts a message to MyHandler, which calls
 * setThreadData, setNoData or setNoNetworkView on the main thread. setThreadData merges each page
 * into mSysInfoList, refreshes the adapter and saves the list under the cache key "systemletter",
 * which getListCache reads back when there is no network. REQUEST_PAGE, mTotalPage and mIsLoading
 * are shared by onRefresh, onLoadMore and the merge, and mIsLoading keeps onLoadMore from starting
 * a page while one is pending.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelor.uac.android.common.util.LOG;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.SysListAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.SysInfoItem;
import com.dalrira.bbs.entity.SysInfoList;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNewsListActivity extends TiTleBaseActivity implements
		XListView.IXListViewListener,AsyncParseData.ParseDataListener {
	// 标记
			private static final String TAG = "SystemNewsListActivity";
			/**
			 * Built once, when the class is initialised, from whatever Util.getServiceAddress()
			 * returns at that moment.
			 */
			private static final String REQUEST_URL=Util.getServiceAddress()+"apkapi/get_notice.php";
			/**
			 * Sent as the "count" parameter of every request.
			 */
			private static final int PAGE_SIZE =10;
			/**
			 * Counts taps on the title text; scrollToTop resets it to 0 one second after each tap.
			 */
			protected int click = 0;
			private Context mContext;
			private Context appContext;
			public CoolYouAppState appState;
			private LinearLayout mProgressLayout; // 加载进度布局
		    private mSysInfoAsyncTask mSysAsyncTask; 
		    private ProgressBar mProgressBar;
		    private LinearLayout mFailLayout;
		    private LinearLayout mNoDataLayout;
		    private XListView mSysList;
		    private LinearLayout loadingDataView;
			private TextView mLoadingText;
			private SysListAdapter mAdapter;
			private String mCurrentTime;
			/**
			 * Time in milliseconds of the last accepted refresh, 0 until the first one; onRefresh
			 * ignores a pull when the clock has not moved past it.
			 */
			private long mRefreshTime;
			/**
			 * Copied from the last successful response's totalPage. While it is still 0,
			 * onLoadMore returns at once because REQUEST_PAGE 1 is already >= 0.
			 */
			private int mTotalPage = 0;  // 总页数
			/**
			 * One-based page that the next request sends. onRefresh resets it to 1, onLoadMore
			 * increments it before requesting, and setThreadData writes it back from curPageSize.
			 */
			private int REQUEST_PAGE = 1;// 请求第几页，一次请求10条数据
			/**
			 * Head image address read from preferences in onCreate and handed to the adapter on
			 * every list update.
			 */
			private String mheadurl;
			/**
			 * onLoadMore fetches only while this is true. onRefresh and onLoadMore clear it after
			 * starting a request, and it is set again when a page, an empty result or a failure arrives.
			 */
			private boolean mIsLoading = true;
			/**
			 * Holds every merged item and the page counters; this same object is what gets written
			 * to the cache.
			 */
			private SysInfoList mSysInfoList = new SysInfoList();  //消息数据
			/**
			 * Reused wrapper that holds exactly one entry, the list being saved, for the cache
			 * save thread.
			 */
			private ArrayList<Object> CacheList = new ArrayList<Object>();
			private ArrayList<SysInfoItem> mSysListInfo = new ArrayList<SysInfoItem>();
			/**
			 * Created while the activity is constructed on the main thread, so every message and
			 * runnable posted to it runs there.
			 */
			private Handler mHandler=new MyHandler(this);
			//操作成功
			private static final int LOADING_SUC = 10000;
			//网络请求失败
			private static final int ERROR_FAILE = 10001;
			//帖子列表无数据
			private static final int FORUM_NODATE = 50002;
			
			/**
			 * Static and holding the activity only weakly, so queued messages do not keep it
			 * alive; a message that arrives after the activity has been collected is dropped.
			 */
			private static class MyHandler extends Handler {
				
				WeakReference<SystemNewsListActivity> outer;
						
				public MyHandler(SystemNewsListActivity activity) {
					outer = new WeakReference<SystemNewsListActivity>(activity);
				}
						
				@SuppressWarnings("unchecked")
				public void handleMessage(Message msg) {
							
					SystemNewsListActivity activity = outer.get();
							
					if (activity != null) {
						switch (msg.what) {
							case LOADING_SUC:
								// Only ParseDataSuccess sends LOADING_SUC, with the parsed item
								// list in obj and the server's totalPage in arg1.
								ArrayList<SysInfoItem> msyslist=(ArrayList<SysInfoItem>)msg.obj;
								int totalpage =msg.arg1;
								activity.setThreadData(msyslist, totalpage);
								break;
							case ERROR_FAILE:
								activity.setNoNetworkView();
								break;
							case FORUM_NODATE:
								activity.setNoData();
								break;
							}
						}
					}
				}
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				mContext = this;
				appState = CoolYouAppState.getInstance();
				appContext = CoolYouAppState.getApplicationContext();
				SharedPreferences uidPreferences = appContext.getSharedPreferences("myinfo",
						Activity.MODE_PRIVATE);
				mheadurl=uidPreferences.getString("myheadurl", null);
				SharedPreferences mSharedPreferences = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
				// The theme has to be set before setContentView so the inflated views pick up the
				// day or night style.
				int mThemeIndex=mSharedPreferences.getInt("theme", 0);
				if(mThemeIndex!=0){
					setTheme(R.style.NightTheme_main);
				}else {
					setTheme(R.style.DayTheme_main);
				}
				setContentView(R.layout.qiku_systemlist);
				// Both calls need the content view set just above, because they look up views by
				// id.
				initTitleBar();
				initViewData();
			}
			
			private void initTitleBar(){
				// The base call installs the activity itself as the icon listener; the call below
				// replaces it so that tapping the title reaches scrollToTop.
				super.setTitleBar();
				mTitleBar.setTitleText(getResources().getString(R.string.coolyou_system_info));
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
				mRefreshTime = 0;
				mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
				mNoDataLayout =  (LinearLayout)findViewById(R.id.loading_dataprogress_nodata);
				mFailLayout = (LinearLayout)findViewById(R.id.loading_dataprogress_fail);
				loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.coolyou_loadingdataview, null);
				mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
				mProgressBar=(ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
				mSysList = (XListView) findViewById(R.id.sys_list);
				// Pull-to-load is turned off and paging is driven by the scroll listener below
				// instead.
				mSysList.setPullLoadEnable(false);
				mSysList.setXListViewListener(this);
				mSysList.addFooterView(loadingDataView);
				mSysList.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == SCROLL_STATE_IDLE) { // 当不滚动时
				    		// Fires once scrolling stops with the last visible row within five of
				    		// the item count, which includes the footer. With a count of 22 it
				    		// fires when the last visible position is 17 or more.
				    		if (view.getLastVisiblePosition() >= view.getCount() - 5){
				    			onLoadMore();
				    		}
				    	}
					}
					
					@Override
					public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					}
				});
				mFailLayout.setVisibility(View.GONE);
				mFailLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping the failure view retries the same page from scratch, with the
						// full-screen progress shown.
						onLoadingStartView();
					}
				});
				mNoDataLayout.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.VISIBLE);
		    	onLoadingStartView();
			}
			
			private void onLoadingStartView(){
				mFailLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.VISIBLE);
				getSysList();
			}
			/**
			 * Online, it runs a fresh task for the current REQUEST_PAGE. Offline, it posts a cache
			 * read to the main thread instead.
			 */
			private void getSysList(){
				boolean isConnect = appState.isNetworkConnected();
				if (isConnect) {
					// A task that is not already cancelled is cancelled and replaced, so
					// mSysAsyncTask always refers to the latest request.
					if (mSysAsyncTask != null && mSysAsyncTask.isCancelled() == false) {
						mSysAsyncTask.cancel(true);
						mSysAsyncTask = null;
					}
					mSysAsyncTask = new mSysInfoAsyncTask();
					mSysAsyncTask.execute();
				}else {
					mHandler.postDelayed(new Runnable() {  // 使用匿名内部类
						public void run() {
							getListCache();
						}
					}, 0);
				}
			}
			
			/**
			 * Starts a cache read for "systemletter", waits 100 ms, then takes whatever getReadSer
			 * returns. A cached SysInfoList with items replaces the list in memory; if nothing is
			 * in memory afterwards, the failure view is shown.
			 */
			protected void getListCache() {
				CacheOperation.CacheThread mCacheThread = appState.creatCacheReadThread("systemletter");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Object cache = mCacheThread.getReadSer();
				if (cache != null && cache instanceof SysInfoList) {
					SysInfoList tmp = (SysInfoList) cache; 
					mSysInfoList.pageSize = tmp.pageSize;
					mSysInfoList.curPageSize = tmp.curPageSize;
					mSysInfoList.PostCount = tmp.PostCount;
					if (tmp.InfoList != null && tmp.size() > 0) {
						// Cached items replace the in-memory list, and the page counters are
						// copied from the cache.
						mSysInfoList.InfoList.clear();
						mSysInfoList.InfoList.addAll(tmp.InfoList);
						
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								setProgressInvisible();
								if (mAdapter == null) {
									mAdapter = new SysListAdapter(mContext, mSysInfoList.InfoList,mheadurl);
									mSysList.setAdapter(mAdapter);
								} else {
									mAdapter.setSysList(mSysInfoList.InfoList);
									mAdapter.setheadimg(mheadurl);
									mAdapter.notifyDataSetChanged();
								}
							}
						});
						// The empty branch leaves the footer as it is while cached pages remain;
						// otherwise the footer is put in its end state.
						if(mSysInfoList.curPageSize > 1 && REQUEST_PAGE < mSysInfoList.curPageSize){
						}else{
							loadingDataEnd();
						}
					}
				}
				// Runs after a successful cache copy too, but shows the failure view only when the
				// list is still empty.
				if (mSysInfoList == null || mSysInfoList.InfoList == null || mSysInfoList.size() <= 0) {
					setNoNetworkView();
				}
			    
				
			}
			//设置数据
			public void setThreadData(ArrayList<SysInfoItem> mSystellList,int totalpage) {
				// Runs on the main thread from MyHandler and reopens the load-more gate first. The
				// body only runs while InfoList exists; with an empty page it just updates the
				// counters, the adapter and the cache.
				setProgressInvisible();
				mIsLoading = true;
				if(mSysInfoList == null){
					mSysInfoList = new SysInfoList();
				}
				if(mSysInfoList.InfoList != null){
					//防止list数据重复
				if (mSystellList != null && mSystellList.size() > 0) {
					mSysInfoList.setPageSize(totalpage);
					if(mSysInfoList.InfoList.size()>0){
						// Page 1 (a refresh) inserts new items at the front in order, while later
						// pages append them. With existing Tids [5,4] and page 1 returning
						// [7,6,5], the list becomes [7,6,5,4].
						int insertAt = REQUEST_PAGE == 1 ? 0 : mSysInfoList.InfoList.size();
						for (int i = 0; i < mSystellList.size(); i++) {
							// This stays true only when no existing item has the
							// same Tid, and true means the item is added. Existing items must have
							// a non-null Tid.
							boolean isNew = true;
							for (int j = 0; j < mSysInfoList.InfoList.size(); j++) {
								if ((mSysInfoList.InfoList.get(j).Tid).equals(mSystellList.get(i).Tid)) {
									isNew = false;
								}
							}
							if (isNew) {
								mSysInfoList.InfoList.add(insertAt++, mSystellList.get(i));
							}						
						}
					}else{
						mSysInfoList.InfoList.addAll(mSystellList);
					}
					// Records the page just merged; the line after the total-page update copies it
					// back into REQUEST_PAGE.
					mSysInfoList.curPageSize = REQUEST_PAGE;
				}
				mTotalPage = totalpage;
				REQUEST_PAGE = mSysInfoList.curPageSize;
				if (mAdapter == null) {
					mAdapter = new SysListAdapter(mContext, mSysInfoList.InfoList,mheadurl);
					mSysList.setAdapter(mAdapter);
					mSysList.setVisibility(View.VISIBLE);
				} else {
					mAdapter.setSysList(mSysInfoList.InfoList);
					mAdapter.setheadimg(mheadurl);
					mAdapter.notifyDataSetChanged();
				}
				// With totalpage 3, pages 1 and 2 leave the footer ready for more, and page 3 puts
				// it in its end state.
				if(mTotalPage > 1 && REQUEST_PAGE < mTotalPage){
				}else{
					loadingDataEnd();
				}
				//保存消息缓存
				setSystemLetterList(mSysInfoList,"systemletter");
				onLoadDataFinish();
				}
			}
			
			/**
			 * The key is stored on the list itself and also passed to the save thread;
			 * getListCache reads it back with the same key.
			 */
			private void setSystemLetterList(SysInfoList info,String key){
				if (info != null) {
					info.setCacheKey(key);
					CacheList.clear();
					CacheList.add(info);
					appState.creatCacheSaveThread(CacheList, key);
				}
			}
		    /**
		     * Reopens the load-more gate and swaps the list for the failure layout, whose tap
		     * handler retries the request.
		     */
		    private void setNoNetworkView(){
				mIsLoading = true;
				mProgressLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				mFailLayout.setVisibility(View.VISIBLE);
				mSysList.setVisibility(View.GONE);
			}
			/**
			 * End state of the footer: it stays visible, but its spinner and text are hidden.
			 */
			private void loadingDataEnd() {
				loadingDataView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mLoadingText.setVisibility(View.GONE);
			}
			
			private void LoadingViewGone() {
				loadingDataView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mLoadingText.setVisibility(View.GONE);
			}
			/**
			 * When items are already shown, for example a later page came back empty, the list is
			 * kept and only the loading indicators stop. The no-data layout appears only when
			 * nothing has been loaded.
			 */
			private void setNoData(){
				mIsLoading = true;
				if (mSysInfoList != null && mSysInfoList.InfoList != null && mSysInfoList.size() > 0) {
					setProgressInvisible();
					loadingDataEnd();
					onLoadDataFinish();
					return;
				}
				mProgressLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				mFailLayout.setVisibility(View.GONE);
				mSysList.setVisibility(View.GONE);
			}
			protected void setProgressInvisible() {
				mProgressLayout.setVisibility(View.GONE);
				mFailLayout.setVisibility(View.GONE);
			}
			/**
			 * Stops both the pull-down header and the load-more footer, then stamps the header
			 * with the current time.
			 */
			private void onLoadDataFinish() {
				mSysList.stopRefresh();
				mSysList.mPullLoading = true;
				mSysList.stopLoadMore();
				mCurrentTime = Util.getCurrentTime();
				mSysList.setRefreshTime(mCurrentTime);
			}
			/**
			 * Footer state while a further page is loading: spinner plus the loading text.
			 */
			private void LoadingViewShow() {
				loadingDataView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mLoadingText.setVisibility(View.VISIBLE);
				mLoadingText.setText(getString(R.string.coolyou_tip_loading));
			}
			@Override
			protected void onStart() {
				super.onStart();
			}
			@Override
			protected void onResume() {
				/**
				 * 清除程序栏通知
				 */
				if (Util.isLogin(mContext)){	
					// A logged-in user has notification 8 cleared; otherwise the screen closes
					// instead.
					Util.cancelNotify(mContext, 8);
				}else
					finish();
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
				// The running task is cancelled and every queued message and runnable is removed,
				// including pending cache reads and click resets, so none of them touch views
				// after destroy.
				if (mSysAsyncTask != null) {
					mSysAsyncTask.cancel(true);
					mSysAsyncTask = null;
				}
				if( mHandler != null ){
					mHandler.removeCallbacksAndMessages(null);
				}
			}
			
		    /**
		     * doInBackground reads REQUEST_PAGE when it runs, so a page incremented just before
		     * execute is the one sent. The result comes back through ParseDataSuccess or
		     * ParseDataFailed, not through the task's return value.
		     */
		    private class mSysInfoAsyncTask extends AsyncTask<Void, Void, Void> {
				protected Void doInBackground(Void... params) {
					RequestParams reqParams = new RequestParams();			
					reqParams.put("category", "system");
					reqParams.put("page", Integer.toString(REQUEST_PAGE));				
					reqParams.put("count", Integer.toString(PAGE_SIZE));
					AsyncParseData mAsyncParseData = new AsyncParseData(false);
					mAsyncParseData.setParseDataListener(SystemNewsListActivity.this);
					mAsyncParseData.parseData(REQUEST_URL,reqParams,true);
					return null;
				}
			}
			@Override
			public void ParseDataSuccess(String response) {
				
			    try {
			    	// Expects an object holding "result", "totalPage" and a "data" array. A
			    	// missing result or totalPage throws and is reported as a network failure.
			    	JSONObject jsob = new JSONObject(response);
					String result = jsob.getString("result");
					// Only result "1" counts as success, and any other value shows the no-data
					// view, as does a success with a missing or empty data array.
					if(result.equals("1")){
						int totalPage =jsob.getInt("totalPage");
						JSONArray date =jsob.optJSONArray("data");
						if(date != null && date.length()>0){
							ArrayList<SysInfoItem> mSysListInfo = new ArrayList<SysInfoItem>();
							for(int i=0;i<date.length();i++){
								JSONObject sysObj =date.getJSONObject(i);
								SysInfoItem item =new SysInfoItem();
								// getString throws when a field is missing, so one incomplete item
								// drops the whole response and the failure view is shown.
								item.isNew =sysObj.getString("isnew");
								item.mUserID =sysObj.getString("userid");
								item.mDateTime =sysObj.getString("dateline");
								item.type =sysObj.getString("type");
								item.Url =sysObj.getString("thread_url");
								item.Content =sysObj.getString("content");
								item.Username =sysObj.getString("username");
								item.Pid =sysObj.getString("pid");
								item.Tid=sysObj.getString("tid");
								mSysListInfo.add(item);
							}
							// Results go through mHandler rather than touching views here, so the
							// UI work in setThreadData happens on the main thread.
							Message mSucMsg = new Message();
						    mSucMsg.what = LOADING_SUC;
						    mSucMsg.obj =mSysListInfo;
						    mSucMsg.arg1=totalPage;
						    mHandler.sendMessage(mSucMsg);
						}else{
							mHandler.sendEmptyMessage(FORUM_NODATE);
						}
					}else{
						Message mNodateMsg = new Message();
				        mNodateMsg.what = FORUM_NODATE;
				        mHandler.sendMessage(mNodateMsg);
					}
				} catch (JSONException e) {
					LOG.d(TAG, "SysNewsList JSONException=" + e);
					e.printStackTrace();
					mHandler.sendEmptyMessage(ERROR_FAILE);
				}
			}
			
			@Override
			public void ParseDataFailed() {
				mHandler.post(new Runnable() {
					public void run() {
						mIsLoading = true;
					}
				});
				
			}
			
			@Override
			public void onRefresh() {
				LoadingViewGone();
		    	boolean isConnect = appState.isNetworkConnected();
		    	// The pull is ignored when no load is pending and there is at most one page, when
		    	// offline, or when the clock has not advanced since the last refresh. The offline
		    	// case also shows a dialog.
		    	if (((mIsLoading == false && mTotalPage <= 1) || isConnect == false || (System.currentTimeMillis() - mRefreshTime) <= 0)) {
			    	loadingDataEnd();
		    		onLoadDataFinish();
		    		if (isConnect == false) {
			    		FileTypeUtil.showMsgDialog(appContext, R.string.coolyou_network_connect_fail);
			    	}
		    		return ;
		    	}
		    	mRefreshTime = System.currentTimeMillis();
				REQUEST_PAGE = 1;
				getSysList();
				// Cleared after the request starts; the reply sets it again through setThreadData,
				// setNoData or setNoNetworkView.
				mIsLoading = false;
				mSysList.stopPullLoadingText();
			}
			
			@Override
			public void onLoadMore() {
				boolean isConnect = appState.isNetworkConnected();
				// With mTotalPage 3 and REQUEST_PAGE 2 this passes and page 3 is requested; after
				// that, REQUEST_PAGE 3 >= 3 makes every call return early.
				if(REQUEST_PAGE >= mTotalPage || mTotalPage == 1  || isConnect == false){
					onLoadDataFinish();
		    		if (isConnect == false) {
			    		FileTypeUtil.showMsgDialog(appContext, R.string.coolyou_network_connect_fail);
			    	}
					return;
				}
				// Only one page request runs at a time, because the gate stays closed until that
				// page's result arrives.
				if(mIsLoading){
					LoadingViewShow();
					REQUEST_PAGE++;	
					getSysList();
					mIsLoading = false;
				}
			}
			
			@Override
			public void onLoadDownMore() {

			}
			/**
			 * Two title taps within one second jump to row 0. Each tap also schedules a reset of
			 * the counter after 1000 ms, so slower taps never add up.
			 */
			public void scrollToTop() {
				click++;
				if (click >= 2) {
					if (mSysList != null){
						mSysList.setSelection(0);
						click = 0;
					}
				}
				mHandler.postDelayed(new Runnable() {
					public void run() {
						click = 0;
					}
				}, 1000);
			}
		}
