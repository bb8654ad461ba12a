/*
 * Shows a paged list of one user's visitors, with the uid taken from the arguments bundle.
 * GeFansListAsyncTask sends the current page and page size through AsyncParseData.
 * ParseDataSuccess or ParseDataFailed then fill fansListInfos and post a status code to mHandler.
 * The handler either calls setThreadData, which merges new entries into fansInfoList and updates
 * the adapter, or shows the no-data layout. REQUEST_PAGE, mTotalPage and mIsLoading are shared by
 * onRefresh, onLoadMore and setThreadData, and together decide whether another page may be
 * requested.
 */
package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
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

@SuppressLint("ValidFragment")
public class VisitorFragment extends BaseFragment implements XListView.IXListViewListener,
														   AsyncParseData.ParseDataListener{
	private static final String TAG = "VisitorFragment";  
	/**
	 * Sent as the "count" parameter with every request.
	 */
	private static int REQUEST_PAGE_SIZE = 10;

	/**
	 * Filled by ParseDataSuccess and cleared only in onRefresh, so it holds every entry fetched
	 * since the last refresh; the whole buffer goes to setThreadData each time.
	 */
	public ArrayList<AtFriendItem> fansListInfos = new ArrayList<AtFriendItem>();
	private MyFriendinfoList fansInfoList;
	private MyFansAdapter mFansAdapter;

	private XListView myThreadListView;
	private GeFansListAsyncTask mFansTask;
	/**
	 * Gates loading more: onRefresh and onLoadMore set it false and setThreadData or the
	 * no-data view sets it back, so onLoadMore does nothing while a request is pending.
	 */
	private boolean mIsLoading = true;

	private String mCurrentTime;
	private long mRefreshTime;
	private AsyncParseData myFansInfo;
	private String MYGUANZHU_REQUEST = Util.getServiceAddress()+"apkapi/home.php?mod=spacecp&op=visitors";
	private LinearLayout loadingDataView;
	private LinearLayout mProgressLayout;
	private LinearLayout mProgressLayoutFail;
	private LinearLayout mProgressLayoutNodata;
    private String uid;
	private TextView mLoadingText;
	private ProgressBar mProgressBar;
	private String infoType = "0";

	/**
	 * Page that the next request sends, starting at 1; onLoadMore advances it and onRefresh resets
	 * it, while mTotalPage comes from the response's "count".
	 */
	private int REQUEST_PAGE = 1;
	private int mTotalPage = 1;
	private Boolean isFromMyInfo = false;
	private TextView noDataTip;
	private TextView mCountText;
	private RelativeLayout mCountLayout;
	/**
	 * Stays -1 unless a response carries "visitorcount"; setThreadData hides the count row while
	 * it is negative.
	 */
	private int count = -1;
	public static VisitorFragment newInstance(String uid) {
		VisitorFragment fragment = new VisitorFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coolyou_activity_myvisitors, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		noDataTip = (TextView) view.findViewById(R.id.reloading_nodata_tip);
		noDataTip.setText(R.string.coolyou_no_visitor);
		appState = CoolYouAppState.getInstance();
		mCountText = (TextView) view.findViewById(R.id.visitor_count);
		mCountLayout = (RelativeLayout) view.findViewById(R.id.visitor_count_layout);
		myThreadListView = (XListView) view.findViewById(R.id.myfans_list);
		myThreadListView.setPullLoadEnable(false);
		myThreadListView.setXListViewListener(this);
		myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Triggers onLoadMore once scrolling stops within five rows of the end; for
				// example with 20 rows in the adapter, stopping with position 15 or later visible
				// asks for the next page.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 5){
					onLoadMore();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// This footer serves both as the load-more spinner and as the end-of-list row, as
		// LoadingViewShow and loadingDataEnd set it.
		loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.coolyou_loadingdataview, null);
		mProgressBar  = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
		
		mProgressLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) view.findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutNodata = (LinearLayout) view.findViewById(R.id.loading_dataprogress_nodata);
		// Both retry targets go through onLoadingStartView, which also starts a new fetch for the
		// current REQUEST_PAGE.
		mProgressLayoutNodata.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onLoadingStartView();
			}
		});
		
		mProgressLayoutFail.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onLoadingStartView();
			}
		});
		
		myThreadListView.addFooterView(loadingDataView);
		onLoadingStartView();
	}

	public void getTheadList(){
		final boolean isConnect = appState.isNetworkConnected();

		if(isConnect){
			// Only one fetch task is kept: a task that is not already cancelled is cancelled and
			// dropped before the new one starts.
			if (mFansTask != null && !mFansTask.isCancelled()) {
				mFansTask.cancel(true);
				mFansTask = null;
			}
			mFansTask = new GeFansListAsyncTask();
			mFansTask.execute();
		}else{
			setNoNetworkView();	
		}
	}
	
	/**
	 * 合并访客列表（按用户名去重）并刷新显示
	 * @param mThreadInfoList
	 */
	public void setThreadData(ArrayList<AtFriendItem> mThreadInfoList){
		setProgressInvisible();
		mIsLoading = true;
		if(fansInfoList == null){
			fansInfoList = new MyFriendinfoList();
		}
		if(fansInfoList.FriendInfoList!=null){
			if(mThreadInfoList!= null ){				
				// The total comes from the first entry's page_total, which ParseDataSuccess copies
				// from the response's "count" into every entry.
				mTotalPage = Integer.valueOf(mThreadInfoList.get(0).page_total);
				fansInfoList.setPageSize(mTotalPage);
				if(fansInfoList.FriendInfoList.size() > 0 ){
					// An incoming entry is appended only when no stored entry has the same
					// Friendname, which keeps earlier pages in the accumulated buffer from being
					// added twice; for example stored {a,b} with incoming {a,b,c,d} appends only c
					// and d.
					for(int i=0; i<mThreadInfoList.size(); i++){
						boolean isHasRepeat = true;
						for(int j=0; j<fansInfoList.FriendInfoList.size(); j++){
							if(fansInfoList.FriendInfoList.get(j).Friendname.equals(mThreadInfoList.get(i).Friendname)){
								isHasRepeat = false;
							}
						}
						if(isHasRepeat){
							fansInfoList.FriendInfoList.add(mThreadInfoList.get(i));
						}
					}
				}else{
					fansInfoList.FriendInfoList.addAll(mThreadInfoList);
				}
				
				// The page just loaded is recorded, then both page fields are read back from
				// fansInfoList, so a null input keeps the last recorded values.
				fansInfoList.curPageSize = REQUEST_PAGE ;
			}
			mTotalPage = fansInfoList.getPageSize();
			REQUEST_PAGE = fansInfoList.curPageSize;
			
			if(count >= 0){
				mCountText.setText(mContext.getResources().getString(R.string.visitor_count) + count);
			}else{
				mCountLayout.setVisibility(View.GONE);
			}
			if(mFansAdapter == null){
				mFansAdapter =  new MyFansAdapter(mContext, fansInfoList.FriendInfoList, infoType, isFromMyInfo);
				myThreadListView.setAdapter(mFansAdapter);
			} else {
				mFansAdapter.setThreadList(fansInfoList.FriendInfoList);
				mFansAdapter.notifyDataSetChanged();
			} 
			
			// Example: with 3 pages in total, once REQUEST_PAGE reaches 3 the footer switches to
			// its end state and onLoadMore makes no further request.
			if(mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage){
				loadingDataEnd();
			}
			onLoadDataFinish();		
		}
	}
	
	private void onLoadingStartView(){
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		this.getTheadList();
	}
	
	private void LoadingViewShow(){
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingText.setText(getString(R.string.coolyou_tip_loading));
	}
	private void LoadingViewGone(){
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}
	public void setProgressInvisible() {
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike LoadingViewGone, keeps the footer row visible but hides its spinner and text to mark
	 * the end of the list.
	 */
	private void loadingDataEnd(){
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}
	/**
	 * Ends both the pull-to-refresh and the load-more animations, and stamps the refresh time
	 * shown by the list.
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
	
	public void setNodataVisible(){
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.VISIBLE);
		mCountLayout.setVisibility(View.GONE);
		mIsLoading = true;
	}
	
	@Override
	public void onRefresh() {
		LoadingViewGone();
		final boolean isConnect = appState.isNetworkConnected();
		// && binds tighter than ||, so the refresh is skipped when a request is pending and there
		// is at most one page, when offline, or when the clock has not moved past the last
		// refresh; for example mIsLoading false with mTotalPage 1 only ends the animations.
		if (!mIsLoading && mTotalPage <= 1 || !isConnect
				|| System.currentTimeMillis() - mRefreshTime <= 0) {
			loadingDataEnd();
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(getActivity(), R.string.coolyou_network_connect_fail);
			}
		} else {
			mRefreshTime = System.currentTimeMillis();
			
			if (fansListInfos != null) {
				// The fetched buffer and the items already merged into fansInfoList are both
				// cleared, so the list is rebuilt from the first page.
				fansListInfos.clear();
			}
			if (fansInfoList != null && fansInfoList.FriendInfoList != null) {
				fansInfoList.FriendInfoList.clear();
				if (mFansAdapter != null) {
					mFansAdapter.notifyDataSetChanged();
				}
			}

			// Starts over from page 1; mIsLoading is cleared after the fetch starts, so onLoadMore
			// stays blocked until setThreadData or the no-data view answers.
			REQUEST_PAGE = 1;
			getTheadList();
			mIsLoading = false;
			myThreadListView.stopPullLoadingText();
		}
	}

	@Override
	public void onLoadMore() {
		final boolean isConnect = appState.isNetworkConnected();
		// No request is made once the last page is reached or the list has a single page; for
		// example REQUEST_PAGE 2 with mTotalPage 2 only ends the animations.
		if (REQUEST_PAGE >= mTotalPage || mTotalPage == 1 || !isConnect) {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			}
		} else {
			if(mIsLoading){
				LoadingViewShow();
				// The page is bumped before the fetch, so the task sends the new page number.
				REQUEST_PAGE ++;
				getTheadList();
				mIsLoading = false;
			}
		}
	}

	@Override
	public void onLoadDownMore() {

	}

	/**
	 * 获取访客列表AsyncTask
	 */
	class GeFansListAsyncTask extends
							  AsyncTask<Void, Void, ArrayList<MythreadInfo>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<MythreadInfo> doInBackground(Void... params) {
			//reqParams
			RequestParams reqParams = new RequestParams();
			// Fields are read when the task runs; the outcome reaches the fragment only through
			// the listener callbacks, since this method and onPostExecute always pass null.
			reqParams.put("page",Integer.toString(REQUEST_PAGE));
			reqParams.put("count",Integer.toString(REQUEST_PAGE_SIZE));
			reqParams.put("uid", uid);

			//request
			try {
				myFansInfo = new AsyncParseData(false);
				myFansInfo.setParseDataListener(VisitorFragment.this);
				myFansInfo.parseData(MYGUANZHU_REQUEST, reqParams, true);

			} catch (Exception e) {
				// Exceptions raised while starting the request are only logged; no status code is
				// posted for them.
				Log.d(TAG, "Exception e=" + e);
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

		JSONObject jsob;
		try {
			// getJSONObject, getJSONArray and getInt throw if "data", "user" or "count" is
			// missing, before any result check, and that path ends in code 202.
			jsob = new JSONObject(response);
			String res = jsob.getString("result");
			JSONObject date = jsob.getJSONObject("data");
			JSONArray user = date.getJSONArray("user");
			// The checks below run in order, so a result of "0" or a zero "count" wins over "-1",
			// and only other results reach the parsing loop.
			int totalPage = date.getInt("count");
			if (date.has("visitorcount")) {
				count = date.getInt("visitorcount");
			}
			// Message codes: 200 means data is in fansListInfos, 201 means empty, 202 means the
			// request failed, 203 means the result was "-1". The handler treats 203 like 202.
			if(res.equals("0")){
				Util.sendMessage(mHandler, 201);
			}else if(totalPage == 0){
				Util.sendMessage(mHandler, 201);
			}else if(res.equals("-1")){
				Util.sendMessage(mHandler, 203);
 			} else {

				// A missing field throws JSONException, which is logged and reported as 202.
				for (int i=0; i<user.length(); i++) {
					JSONObject friendObj = user.getJSONObject(i);
					AtFriendItem visitor = new AtFriendItem();
					visitor.uid = friendObj.getString("uid");
					visitor.Friendname = friendObj.getString("username");
					visitor.FriendimageUri = friendObj.getString("avatar");
					visitor.signe = friendObj.getString("sightml");
					visitor.mutual = friendObj.getString("mutual");
					visitor.vmutual = friendObj.getString("vmutual");
					visitor.grouptitle = friendObj.getString("grouptitle");
					visitor.page_total = String.valueOf(totalPage);
					fansListInfos.add(visitor);
				}
				Util.sendMessage(mHandler, 200);
			}
		} catch (JSONException e) {
			Log.d(TAG, "JSONException e=" + e);
			Util.sendMessage(mHandler, 202);
		} 
	}

	@Override
	public void ParseDataFailed() {
		Util.sendMessage(mHandler, 202);
	}

	@Override
	public void onResume() {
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
		super.onDestroy();

		// Teardown releases the adapter, cancels any running fetch and drops queued status
		// messages, so none reach setThreadData after destruction.
		if (mFansAdapter != null) {
			mFansAdapter.destroy();
		}

		if (mFansTask != null) {
			mFansTask.cancel(true);
			mFansTask = null;
		}
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	/**
	 * The handler reaches the fragment only through a weak reference, so a message that arrives
	 * after the fragment has been collected is ignored.
	 */
	private Handler mHandler = new MyHandler(VisitorFragment.this);
	private static class MyHandler extends Handler {
		WeakReference<VisitorFragment> outer;
		public MyHandler(VisitorFragment fragment) {
			outer = new WeakReference<VisitorFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			VisitorFragment fragment = outer.get();
			if(fragment != null){
				switch (msg.what) {
				case 201:
					fragment.setNodataVisible();
					break;
				case 200:
					fragment.setThreadData(fragment.fansListInfos);
					break;
				case 203:
				case 202:
					fragment.setNodataVisible();
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		}
	};
}
