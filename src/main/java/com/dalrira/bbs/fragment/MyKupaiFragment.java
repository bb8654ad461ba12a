/*
 * Shows a paged list of posts for the user id passed in the fragment's arguments, in an XListView
 * with pull-to-refresh and load-more on reaching the end. getKupaiList chooses between the saved
 * cache and a network request; GetDataAsyncTask starts the HTTP post, and its listener parses the
 * JSON and posts a coded Message to MyHandler. The handler routes each code to setKupaiData,
 * setProgressVisible, setErrorVisible or setNoKupai, which update the shared paging state
 * (kupaiInfoList, REQUEST_PAGE, mTotalPage) and the visibility of the list, progress, failure and
 * empty layouts. mIsLoading gates new requests: it is cleared when a request starts and set again
 * by every result path.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.adapter.MyKupaiListAdapter;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KupaiInfoList;
import com.dalrira.bbs.entity.KupaiPostInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyKupaiFragment extends BaseFragment implements XListView.IXListViewListener, LoginActivity.LoginListener{

    /**
     * Posts asked for per page; sent with each request and also bounds the copy of the first page
     * into kupaiList.
     */
    private static int   REQUEST_PAGE_SIZE = 10;
	private Context mContext;
	/**
	 * The adapter is built on this object's kupaiPostInfoList, so the list is changed in place and
	 * shown after notifyDataSetChanged rather than replaced.
	 */
	private KupaiInfoList kupaiInfoList = new KupaiInfoList();
	private ArrayList<KupaiPostInfo> kupaiList = new ArrayList<KupaiPostInfo>();
	private XListView mAdapterView;// ListView;
	private MyKupaiListAdapter  kupaiListAdapter; 
	private KupaiAsyncHttpClient kupaiAsyncHttpClient;
	private CoolYouAppState appState;
	private String userId;
	private String mCurrentTime;
	
	private LinearLayout refreshingDataView;
	private LinearLayout loadingDataView;
	private TextView mLoadingText;
	private ProgressBar mProgressBar;
	private LinearLayout no_data;
	private LinearLayout mNoimgLayout;
	private LinearLayout errorLayoutFail;
	private LinearLayout mProgressLayout;
	private LinearLayout mProgressLayoutFail;
	
	/**
	 * False from the moment a request is started until a result handler sets it back to true;
	 * refresh and load-more do nothing while it is false.
	 */
	private boolean mIsLoading = true;
	private GetDataAsyncTask mTask;
	/**
	 * Page count taken from the last successful response; load-more runs only while REQUEST_PAGE
	 * is below it.
	 */
	private int mTotalPage = 0;

	/**
	 * One-based page of the current request; onLoadMore raises it before the request, and the
	 * failure paths lower it again so the same page is asked for next time.
	 */
	private int REQUEST_PAGE = 1;
	/**
	 * When true, a failed first-page request shows a dialog over the posts already on screen
	 * instead of the full-screen failure layout.
	 */
	private boolean linkErrorMode;
	private long mRefreshTime;
	private boolean isFromMykupai;
	private SharedPreferences mSharePrefs;
	/**
	 * Built on the thread that creates the fragment and holds it only through a weak reference, so
	 * a pending response does not keep a dead fragment alive.
	 */
	private final Handler handler = new MyHandler(this);
	private int pictureQuality = 100;
	private String bitmapType;
	/**
	 * The user id travels in the arguments Bundle, which onCreate reads back and which survives
	 * the system recreating the fragment.
	 */
	public static MyKupaiFragment newInstance(String userId) {
		final MyKupaiFragment fragment = new MyKupaiFragment();
		final Bundle args = new Bundle();
		args.putString("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onLoadDownMore() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// userId stays null without arguments; it is sent with every request and compared with
			// the owner of the cached list.
			userId = args.getString("userId");
		}
		appState = CoolYouAppState.getInstance();
		mContext = getActivity();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mMyKupaiView = inflater.inflate(R.layout.coolyou_kupai_my, container, false);
		mNoimgLayout = (LinearLayout)mMyKupaiView.findViewById(R.id.kupai_noimg_layout);
		mAdapterView = (XListView)mMyKupaiView.findViewById(R.id.select_content);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setPullLoadEnable(false);
		mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (kupaiListAdapter != null) {
					if (scrollState == SCROLL_STATE_IDLE) { 
						// Counts include header and footer rows: with getCount() 12, a last
						// visible position of 10 or more starts onLoadMore.
						if (view.getLastVisiblePosition() >= view.getCount() - 2) { 
							onLoadMore();
						}
					}
					// During a fling the adapter is told to skip work; any other state redraws the
					// rows so items passed during the fling are drawn fully.
					if(scrollState == SCROLL_STATE_FLING)
						  kupaiListAdapter.setStateFling(true);
					else{
						  kupaiListAdapter.setStateFling(false);
					  	  kupaiListAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		mProgressLayout = (LinearLayout)mMyKupaiView.findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout)mMyKupaiView.findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
		no_data = (LinearLayout) mMyKupaiView.findViewById(R.id.no_data);
		errorLayoutFail = (LinearLayout)mMyKupaiView.findViewById(R.id.loading_data_error);
		errorLayoutFail.setOnClickListener(onClickLayoutListener);
		
		// Footer row reused as the paging indicator, switched between spinner, "more" text and
		// blank by the LoadingView and loading*End methods.
		loadingDataView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar)loadingDataView.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView)loadingDataView.findViewById(R.id.loading_text);
		
		refreshingDataView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
		// Header row is removed once any result arrives, in setErrorVisible or setProgressVisible.
		mAdapterView.addHeaderView(refreshingDataView);
		
		mAdapterView.addFooterView(loadingDataView);
		
		if (kupaiListAdapter == null) {
			kupaiListAdapter = new MyKupaiListAdapter(getActivity(), kupaiInfoList.kupaiPostInfoList,handler);
			if(isFromMykupai){
			}
			mAdapterView.setAdapter(kupaiListAdapter);
		}
		if (kupaiListAdapter != null){
			pictureQuality = KupaiHelper.getPictureQuality(getActivity());
			kupaiListAdapter.setPictureQuality(pictureQuality);
		}
		// Flag read in onResume; a stored value of "1" makes the list reload from page one.
		mSharePrefs = getActivity().getSharedPreferences("is_send_request_data",Context.MODE_PRIVATE);
		bitmapType = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE)
				.getString("bitmapType", "0");
		// bitmapType "3" shows the no-image layout and loads nothing; any other value, default
		// "0", starts the initial load.
		if("3".equals(bitmapType)){
			mNoimgLayout.setVisibility(View.VISIBLE);
		}else{
			mAdapterView.setVisibility(View.VISIBLE);
			mNoimgLayout.setVisibility(View.GONE);
			onLoadingStartView();
		}
		
		return mMyKupaiView;
	}
	
	@Override
	public void LoginSuccess() {
	}

	@Override
	public void LoginFailed() {
	}
	
	@Override
	public void onResume() {
		mRefreshTime = 0;
		if (kupaiListAdapter != null){
			pictureQuality = KupaiHelper.getPictureQuality(getActivity());
			kupaiListAdapter.setPictureQuality(pictureQuality);
		}
		// Only the exact string "1" counts; a missing key reads as the empty string.
		boolean isSendRequestData = ((mSharePrefs.getString(
				"is_send_request_data", "")).equals("1")) ? true : false;
		if (isSendRequestData) {
			mIsLoading = true;
			REQUEST_PAGE = 1;
			mRefreshTime = 0;
			if(kupaiInfoList != null) {
				final int size = kupaiInfoList.size();
				if( size > 0) {
					kupaiList.clear();
					// Copies from the head of the current list: size 25 gives subList(0, 9), size
					// 4 gives subList(0, 3).
					kupaiList.addAll(kupaiInfoList.getKupaiPostInfoList().subList(0,size >= REQUEST_PAGE_SIZE ? REQUEST_PAGE_SIZE -1 : (size-1)));
				}
			}
			getKupaiList(true,true);
			// Cleared after the request is started so the next resume does not reload again;
			// commit writes synchronously.
			mSharePrefs.edit().putString("is_send_request_data", "0").commit();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Hides the footer, then loads cache-first when isFromMykupai is set, otherwise straight from
	 * the network.
	 */
	private void onLoadingStartView() {
		LoadingViewGone();
		if(isFromMykupai){
		    getKupaiList(false,true);
		}else
		   getKupaiList(true,true);
	}
	
	/**
	 * Both the bad-response layout and the network-failure layout retry the whole initial load
	 * when tapped.
	 */
	private View.OnClickListener onClickLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(R.id.loading_data_error == id){
				onLoadingStartView();
			}else if(R.id.loading_dataprogress_fail == id){
				onLoadingStartView();
			}

		}
	};

	/**
	 * Merges one page of posts into kupaiInfoList; called with null from the cache path only to
	 * redraw the cached list and restore its paging state.
	 */
	private void setKupaiData(ArrayList<KupaiPostInfo> mInfoList,int count){
		if (kupaiInfoList == null || kupaiInfoList.kupaiPostInfoList == null) {
			return;
		}
		if (mInfoList != null) {
			// Page 1 replaces the list; later pages append to it.
			if (REQUEST_PAGE == 1) {
				kupaiInfoList.clear();
				if (kupaiListAdapter != null) {
					kupaiListAdapter.notifyDataSetChanged();
				}
			}
			mTotalPage = count;
			kupaiInfoList.setPageCount(mTotalPage);
			int size = kupaiInfoList.size();
			// Each new post is checked by tid only against the entries present before this page,
			// since size is fixed before the loop; this costs new times old comparisons.
			if(size > 0){
				final int newSize = mInfoList.size();
				for (int i = 0; i < newSize; i ++) {
					// True here means no matching tid was found, so the post is added.
					boolean isHasRepeat = true;
					for (int j = 0; j < size; j ++) {
						if(kupaiInfoList.kupaiPostInfoList.get(j).tid.equals(mInfoList.get(i).tid)){
							isHasRepeat = false;
							break;
						}
					}
					if (isHasRepeat) {
						kupaiInfoList.kupaiPostInfoList.add(mInfoList.get(i));
					}
				}
			}else{
				kupaiInfoList.kupaiPostInfoList.addAll(mInfoList);
			}
			kupaiInfoList.userId = userId;
			kupaiInfoList.curPageSize = REQUEST_PAGE;
			// The merged list is written to the cache only when isFromMykupai is set.
			if (isFromMykupai)
				setKupaiPostList(kupaiInfoList,"mykupailist");

			setProgressVisible(true);
			
		}
		// For null input these restore paging from the list loaded out of the cache; for fresh
		// data they repeat the values just set.
		mTotalPage = kupaiInfoList.getPageCount();
		REQUEST_PAGE = kupaiInfoList.curPageSize;
		
		UpdateView();
	}
	
	/**
	 * Footer shows the "more" text while pages remain, e.g. mTotalPage 3 and REQUEST_PAGE 1;
	 * otherwise the footer is left blank.
	 */
	private void UpdateView(){
		onLoadDataFinish();
		if (kupaiListAdapter == null) {
			kupaiListAdapter = new MyKupaiListAdapter(getActivity(), kupaiInfoList.kupaiPostInfoList,handler);
			mAdapterView.setAdapter(kupaiListAdapter);
		} else {
			kupaiListAdapter.notifyDataSetChanged();
		}
		if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
			loadingMoreEnd();
		} else {
			loadingDataEnd();
		}
	}
	
	/**
	 * INVISIBLE keeps the list's layout space while the full-screen progress layout covers it.
	 */
	private void showProgress() {
		LoadingViewGone();
		mAdapterView.setVisibility(View.INVISIBLE);
		errorLayoutFail.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
	}
	
	private void loadingMoreEnd() {
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingText.setText(getString(R.string.coolyou_xlistview_footer_more));
	}

	private void loadingDataEnd() {
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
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
	
	/**
	 * Handles an empty, unparseable or unexpected response.
	 */
	private void setErrorVisible() {
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
		mAdapterView.setVisibility(View.VISIBLE);
		mAdapterView.removeHeaderView(refreshingDataView);
		mAdapterView.setPullRefreshEnable(true);
		onLoadDataFinish();
		if (1 == REQUEST_PAGE){
			errorLayoutFail.setVisibility(View.VISIBLE);
			
		}else {
			// Undoes the increment from onLoadMore, e.g. page 3 back to 2, so the next scroll to
			// the end asks for page 3 again.
			REQUEST_PAGE--;
			errorLayoutFail.setVisibility(View.GONE);
			FileTypeUtil.showMsgDialog(getActivity(), R.string.coolyou_kupai_fail_more);
		}
		if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
			loadingMoreEnd();
		} else {
			loadingDataEnd();
		}

	}

	/**
	 * Called with true after a successful page and with false after a transport failure.
	 */
	private void setProgressVisible(boolean IsVisble) {
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
		errorLayoutFail.setVisibility(View.GONE);
		mAdapterView.setVisibility(View.VISIBLE);
		mAdapterView.removeHeaderView(refreshingDataView);
		mAdapterView.setPullRefreshEnable(true);
		if (IsVisble) {
			mProgressLayoutFail.setVisibility(View.GONE);
		} else {
			onLoadDataFinish();
			if (1 == REQUEST_PAGE){
				// A first-page failure with posts already shown gets a dialog; with nothing shown,
				// the tappable failure layout appears instead.
				if (linkErrorMode) {
					FileTypeUtil.showMsgDialog(getActivity(), R.string.coolyou_network_connect_fail);
				} else {
					mProgressLayoutFail.setVisibility(View.VISIBLE);
				}
			}else {
				REQUEST_PAGE--;
				FileTypeUtil.showMsgDialog(getActivity(), R.string.coolyou_kupai_fail_more);
			}
			if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
				loadingMoreEnd();
			} else {
				loadingDataEnd();
			}
		}
	}
	
	/**
	 * Reached for result "0" or a parsed count of zero; REQUEST_PAGE is left unchanged.
	 */
	private void setNoKupai(){
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		LoadingViewGone();
		onLoadDataFinish();
		no_data.setVisibility(View.VISIBLE);
		mProgressLayoutFail.setVisibility(View.GONE);
	}
	
	/**
	 * Stops both the header and footer animations and stamps the displayed refresh time with the
	 * current time.
	 */
	private void onLoadDataFinish() {
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore();
		mCurrentTime = Util.getCurrentTime();
		mAdapterView.setRefreshTime(mCurrentTime);
	}
	
	/**
	 * save kupai data under the given cache key
	 * @param mList
	 * @param cacheKey
	 */
	private void setKupaiPostList(KupaiInfoList mList, String cacheKey) {
		// The key is stored on the object and used as the save key; getKupaiList reads the same
		// "mykupailist" key back.
		if(mList != null) {
			mList.setCacheKey(cacheKey);
			appState.saveObject(mList, cacheKey);
		}
	}

	/**
	 * isRefresh true goes to the network and does nothing more when offline; false tries the cache
	 * first. isProgress chooses the full-screen progress view.
	 */
	private void getKupaiList(boolean isRefresh, boolean isProgress) {
		boolean isConnect = appState.isNetworkConnected();
		String CacheKey = "mykupailist";
		if (isRefresh) {
			if (isConnect){
				if (isProgress) {
					showProgress();
				}
				// Cancelling the old task stops its listener from posting results, because
				// sendMessage checks isCancelled before sending.
				if (mTask != null && !mTask.isCancelled()) {
					mTask.cancel(true);
					mTask = null;
				}
				// A first-page failure is reported as a dialog when posts are already on screen.
				linkErrorMode = kupaiInfoList.size() > 0;
				mIsLoading = false;
				mTask = new GetDataAsyncTask();
				mTask.execute();
			}

		} else {
			KupaiInfoList tmpList = null;
			Serializable seri = appState.readObject(CacheKey);
			// Cached fields are copied into the existing kupaiInfoList, and cached posts appended,
			// because the adapter holds that list.
			if (seri instanceof KupaiInfoList) {
				tmpList = (KupaiInfoList) seri;
				kupaiInfoList.count = tmpList.count;
				kupaiInfoList.userId = tmpList.userId;
				kupaiInfoList.pageCount = tmpList.pageCount;
				kupaiInfoList.curPageSize = tmpList.curPageSize;
				if (tmpList.kupaiPostInfoList != null && tmpList.size() > 0)
					kupaiInfoList.kupaiPostInfoList.addAll(tmpList.kupaiPostInfoList);
				
				kupaiInfoList.kupaiFrontcoverInfo = tmpList.kupaiFrontcoverInfo;
			}
			// The cache is used only when it holds posts and belongs to the same userId.
			if (kupaiInfoList != null && kupaiInfoList.kupaiPostInfoList != null && kupaiInfoList.kupaiPostInfoList.size() > 0 && kupaiInfoList.userId.equals(userId)) {
				setKupaiData(null, 0);
				// When appState reports the cache stale for a 20-minute window (20 * 60 * 1000 =
				// 1,200,000 ms), page one is fetched while the cached posts stay visible.
				if (isConnect && appState.isCacheDataFailure(CacheKey, 20 * 60 * 1000)) {	
					if (mTask != null && !mTask.isCancelled()) {
						mTask.cancel(true);
						mTask = null;
					}
					REQUEST_PAGE = 1;
					mIsLoading = false;
					linkErrorMode = true;
					mTask = new GetDataAsyncTask();
					mTask.execute();
				}else{
					setProgressVisible(true);
				}
				
			}else {
				linkErrorMode = false;
				// No usable cache and no network: the failure view is shown.
				if (!isConnect) {
					setProgressVisible(false);
				} else {
					if (isProgress) {
						showProgress();
					}
					if (mTask != null && !mTask.isCancelled()) {
						mTask.cancel(true);
						mTask = null;
					}
					mIsLoading = false;
					mTask = new GetDataAsyncTask();
					mTask.execute();
				}
			}
		}
		
		// Shown on every offline call, in addition to whatever view was set above.
		if(!isConnect) {
			FileTypeUtil.showMsgDialog(getActivity(), R.string.coolyou_network_connect_fail);
		}
	}
	
	/**
	 * Results are not returned from doInBackground; they reach the fragment only through the
	 * listener and the handler, so onPostExecute has nothing to do.
	 */
	private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (!isCancelled()) {
					kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);
					kupaiAsyncHttpClient.setOnSuccessListener(new successListener());
					// REQUEST_PAGE is read at this moment on the background thread, so it must
					// already hold the page wanted.
					kupaiAsyncHttpClient.kupaiPost(KupaiHelper.REQUEST_URL,KupaiHelper.getMyKupaiReqParams("mycoolpy", userId,REQUEST_PAGE, REQUEST_PAGE_SIZE), FileTypeUtil.getCookies());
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
		class successListener implements KupaiAsyncHttpClient.OnResultListener{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				Message mFailMsg;
				int count = 0;
				ArrayList<KupaiPostInfo> mdataList = new ArrayList<KupaiPostInfo>();
				String mResult = null;
				// Decoded with the platform default charset.
				String mDatas = new String(response);
				JSONObject jsonObject;
				JSONObject mDataJsonobj;
				// An empty body is handled like a parse error, as a bad response.
				if(!mDatas.equals("")){
					try{
						mdataList.clear();
						jsonObject = new JSONObject(mDatas);
						mResult = jsonObject.getString("result");
						if("1".equals(mResult)){// 0失败  1成功
							mDataJsonobj = jsonObject.getJSONObject("data");
							if(mDataJsonobj.length() != 0){
								// parse fills mdataList and returns a count; the same value
								// decides between the list and the empty view and, through arg1,
								// becomes mTotalPage in setKupaiData.
								count = KupaiInfoList.parse(mDataJsonobj, mdataList);
							}
							if(count > 0){
								Message mSucMsg = handler.obtainMessage();
								mSucMsg.what = 70001;
								mSucMsg.arg1 = count;
								mSucMsg.obj = mdataList;
								sendMessage(mSucMsg);
							}else {
								mFailMsg = handler.obtainMessage();
								mFailMsg.what = 70007;
								sendMessage(mFailMsg);
							}
						}else if("0".equals(mResult)){
							mFailMsg = handler.obtainMessage();
							mFailMsg.what = 70007;
							sendMessage(mFailMsg);
						}else{
							mFailMsg = handler.obtainMessage();
							mFailMsg.what = 70008;
							sendMessage(mFailMsg);
							}
					}catch(Exception ex){
						ex.printStackTrace();
						mFailMsg = handler.obtainMessage();
						mFailMsg.what = 70008;
						sendMessage(mFailMsg);
					}
				}else {
					mFailMsg = handler.obtainMessage();
					mFailMsg.what = 70008;
					sendMessage(mFailMsg);
				}
			}
			/**
			 * Transport failures go to setProgressVisible(false), which may roll back
			 * REQUEST_PAGE.
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Message mFailMsg = handler.obtainMessage();
				mFailMsg.what = 70002;
				sendMessage(mFailMsg);
			}

		}
		/**
		 * Drops the message once the task is cancelled so results of a superseded request never
		 * reach the fragment.
		 */
		private void sendMessage(Message msg) {
			if (!isCancelled())
				handler.sendMessage(msg);
		}
	}
	
	private static class MyHandler extends Handler {
		WeakReference<MyKupaiFragment> outer;
		public MyHandler(MyKupaiFragment fragment) {
			outer = new WeakReference<MyKupaiFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			final MyKupaiFragment fragment =  outer.get();
			// Returns quietly once the fragment has been collected.
			if(fragment == null) return;
			switch (msg.what) {
			case 70001: // list loaded
				ArrayList<KupaiPostInfo> mdataList = (ArrayList<KupaiPostInfo>)msg.obj; 
				fragment.setKupaiData(mdataList, msg.arg1);
				break;
			case 70002: // request failed
				fragment.setProgressVisible(false);
				break;
				
			case 70008: // bad response
				fragment.setErrorVisible();
				break;
				
			case 70007: // empty list
				fragment.setNoKupai();
				break;
				
			// Reads tid and author from the message bundle and the list position from arg1, and
			// opens the post screen with them.
			case 70003: // open a post
				Bundle mBundle = msg.getData();
			    String  author = mBundle.getString("author");
			    String  tid = mBundle.getString("tid");
				int     position = msg.arg1;
				KupaiHelper.StartTailActivity(fragment.getActivity(), tid, position,author);
				break;
		}
	  }
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels the request, frees adapter bitmaps and drops queued messages, so nothing reaches
		// the fragment after it is destroyed.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
			mTask = null;
		}

		if (kupaiListAdapter != null) {
			kupaiListAdapter.clearBitmapImage();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		boolean isConnect = appState.isNetworkConnected();
		// When the gate is open and the network is up, reloads from page one without the
		// full-screen progress view; otherwise it only stops the header animation.
		if(mIsLoading && isConnect && System.currentTimeMillis() - mRefreshTime > 0){
			LoadingViewGone();
			mRefreshTime = System.currentTimeMillis();
			if(kupaiInfoList != null) {
				final int size = kupaiInfoList.size();
				if( size > 0) {
					kupaiList.clear();
					kupaiList.addAll(kupaiInfoList.getKupaiPostInfoList().subList(0,size >= REQUEST_PAGE_SIZE ? REQUEST_PAGE_SIZE -1 : (size-1)));
				}
			}
			REQUEST_PAGE = 1;
			getKupaiList(true,false);
			mAdapterView.stopPullLoadingText();
		}else {
			onLoadDataFinish();
			if(!isConnect) {
				FileTypeUtil.showMsgDialog(getActivity(), R.string.coolyou_network_connect_fail);
			}
		}
	}

	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();
		// Needs an idle gate, more than one page, pages remaining and a connection: REQUEST_PAGE 2
		// with mTotalPage 5 requests page 3.
		if (mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1 && isConnect) {
			LoadingViewShow();
			REQUEST_PAGE += 1;
			getKupaiList(true,false);
		}else {
			
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(getActivity(), R.string.coolyou_network_connect_fail);
			} 
		}

	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isRemoveCache = false;
		// a post opened from this list was deleted
		if (requestCode == 100 && resultCode == 104){
			int count = kupaiInfoList.size();
			int position = data.getIntExtra("kupai_position", -1);
			if (position < count && position >= 0) {
				kupaiInfoList.kupaiPostInfoList.remove(position);
				isRemoveCache = true;
				kupaiListAdapter.notifyDataSetChanged();
			}
			if (isRemoveCache) {
				setKupaiPostList(kupaiInfoList, "mykupailist");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
