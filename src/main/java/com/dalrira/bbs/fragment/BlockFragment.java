/*
 * Shows a grid of block entries, drawing first on a list cached under the key "block" and fetching
 * fresh data in the background when the cache is empty, stale or a refresh is requested.
 * GetHotPostAsyncTask hands BlockListParseData the fragment's handler and itself always returns
 * null. The handler maps message 10000 to setHotPostData and 10001 to setProgressVisible(false).
 * mIsLoading gates onRefresh: it is cleared when a fetch starts and set again by
 * setProgressVisible. A receiver registered in onCreate and removed in onDestroy triggers
 * refreshes or redisplays, and a successful login also refreshes.
 */
package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.adapter.BlockAdapter;
import com.dalrira.bbs.data.BlockListParseData;
import com.dalrira.bbs.entity.AdvertItemList;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.NoticeItemList;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.util.ArrayList;

public class BlockFragment extends BaseFragment implements XListView.IXListViewListener, LoginActivity.LoginListener{


	private GridView mGridView;
	private LinearLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private LinearLayout mProgressLayoutFail;
	/**
	 * Created in onCreateView; doInBackground checks it for null before posting 10001.
	 */
	private BlockFragmentHandler mHotPostViewHandler;
	private String mCurrentTime;
	private LinearLayout refreshingDataView, loadingDataView;
	private TextView mLoadingText;
	/**
	 * Gate for onRefresh: cleared when a fetch task starts and set back by setProgressVisible, so
	 * refresh requests are ignored until the previous load has reached setProgressVisible.
	 */
	private boolean mIsLoading = true;
	private GetHotPostAsyncTask mHotPostTask;
	private BlockListParseData mHotPostInfo;
	private BlockAdapter mHotPostAdapter;
	/**
	 * Time of the last refresh(); onRefresh's check that the current time minus this is above zero
	 * passes for any later millisecond.
	 */
	private long mRefreshTime;
	private static final String TAG = "BlockFragment";
	/**
	 * Chooses how setProgressVisible(false) reports failure: true shows an error dialog (data
	 * already on screen, or an explicit refresh), false shows the tappable failure layout (nothing
	 * cached).
	 */
	private boolean linkErrorMode;
	private ArrayList<BlockInfo> hotPostInfoList;
	/**
	 * Built once at class load from Util.getServiceAddress(), so later changes to that address
	 * don't reach this static field.
	 */
	private static String HOTPOST_REQUEST_BASE = Util.getServiceAddress() + "apkapi/blockforums.php?mod=blockforumnew";
	private Handler handler;
	
	/**
	 * One action triggers onRefresh; the other redraws the current list through resetRecomment
	 * without fetching.
	 */
	private BroadcastReceiver mLogStateChangeReceiver = new BroadcastReceiver(){
        @Override    
        public void onReceive(Context context, Intent intent) {      
           if(intent.getAction().equals("com.zenlalio.android.coolyou.newsalarm")){
               onRefresh();
           }else if(intent.getAction().equals("com.zenlalio.android.coolyou.canclenewsalarm")){
               resetRecomment();
           }
        }      
    };
    
    private void registerLogStateChangeReceiver(){
        if(null != mLogStateChangeReceiver){
            IntentFilter logStateChange = new IntentFilter();
            if(null != logStateChange) {
                logStateChange.addAction("com.zenlalio.android.coolyou.newsalarm");
                logStateChange.addAction("com.zenlalio.android.coolyou.canclenewsalarm");
                mContext.registerReceiver(mLogStateChangeReceiver, logStateChange);
            }
        }
    }
	/**
	 * Nulling the field after unregistering makes a second call a no-op; unregistering a receiver
	 * that is not registered would throw.
	 */
	private void unRegisterLoginReceiver() {
		if(null != mLogStateChangeReceiver){
			mContext.unregisterReceiver(mLogStateChangeReceiver);
			mLogStateChangeReceiver = null;
		}
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("BlockFragment", "HomeFragment onCreate!");
		super.onCreate(savedInstanceState);
		registerLogStateChangeReceiver();
	}


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("BlockFragment", "HomeFragment onCreateView!");
		View view_root = inflater.inflate(
				R.layout.coolyou_blocklayout, container, false);
		mGridView = (GridView) view_root.findViewById(R.id.blockforums);
		mGridView.setVisibility(View.VISIBLE);

		// Must exist before onLoadingStartView below, because a fetch started there passes this
		// handler to the parser.
		mHotPostViewHandler = new BlockFragmentHandler();

		mProgressLayout = (LinearLayout) view_root
				.findViewById (R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) view_root
				.findViewById(R.id.loading_dataprogress_fail);
		// Tapping the failure layout retries the same cache-then-network load as the first
		// display.
		mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
		loadingDataView = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar) loadingDataView
				.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
		/**
		 * 正在刷新视图
		 */
		refreshingDataView = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.coolyou_loadingdataview, null);
		
		// Starts the initial load only after every view the load touches is bound.
		onLoadingStartView();
		return view_root;
	}
	private View.OnClickListener onClickLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			  case R.id.loading_dataprogress_fail:
				  onLoadingStartView();
				break;
			  default:
				  break;
			}
		}
	};
	private void onLoadingStartView() {
		// isRefresh false means the cache is tried first; isProgress true shows the progress
		// layout if a fetch starts.
		getPostListCache( false, true);
	}
	/**
	 * Used when cached data is already shown: fetches only if connected and isCacheDataFailure
	 * reports the "block" cache stale for threshold 180000. Otherwise it calls
	 * setProgressVisible(true), offline too, leaving the cached list on screen.
	 */
	public void getPostList(boolean isConnect) {

        if(isConnect && appState.isCacheDataFailure("block", 180000)){
        	mIsLoading = false;
 			// Replaces any running fetch: cancel(true) requests interruption and the old reference
 			// is dropped.
 			if( mHotPostTask != null && !mHotPostTask.isCancelled() ) {

 				mHotPostTask.cancel( true );
 				mHotPostTask = null;
 			}
 			mHotPostTask = new GetHotPostAsyncTask();
 			mHotPostTask.execute();
    	}else {
    		setProgressVisible( true );
    	}
    }
	/**
	 * Forces a fetch when isRefresh is true even if the cache is fresh. Unlike the one-argument
	 * form, it does nothing when offline, or when the cache is fresh and no refresh was asked for.
	 */
	public void getPostList( boolean isRefresh, boolean isConnect ) {
   	 	if(isConnect && ( appState.isCacheDataFailure("block", 180000) || (isRefresh))  ) {
   	 		mIsLoading = false;
			if( mHotPostTask != null && !mHotPostTask.isCancelled() ) {

				mHotPostTask.cancel( true );
				mHotPostTask = null;
			}
			mHotPostTask = new GetHotPostAsyncTask();
			mHotPostTask.execute();
		}
   }
    /**
     * Entry point for first display and refresh. With isRefresh it always goes to
     * getPostList(true, ...) in linkErrorMode. Otherwise it reads the "block" cache: missing or
     * empty shows the failure layout offline or fetches unconditionally online, while a non-empty
     * cache is drawn at once and refetched only if stale.
     */
    public void getPostListCache(boolean isRefresh,boolean isProgress){
    	boolean isError = true;
    	boolean isConnect = appState.isNetworkConnected();
    	if( isRefresh ){
                if(isProgress)
                        showProgress();
                linkErrorMode = true;
                getPostList(isRefresh, isConnect);
        }else{
        	Serializable readObject = appState.readObject("block");
        	if(readObject != null && (readObject instanceof ArrayList))
        		this.hotPostInfoList = (ArrayList<BlockInfo>)readObject;
        	else
        		this.hotPostInfoList = null;
        	// A null cache and an empty one are handled alike.
        	if( this.hotPostInfoList == null || (hotPostInfoList != null && hotPostInfoList.size()==0) ){
        		this.hotPostInfoList = new ArrayList<BlockInfo>();
        		// False because nothing is on screen, so a failure shows the tappable failure
        		// layout rather than a dialog.
        		linkErrorMode = false;
                if(!isConnect){
                        setProgressVisible( false );
                }else{
                       if(isProgress)
                          showProgress();
                        // isRefresh is false in this branch and isError is always true, so this is
                        // getPostList(true, isConnect). Example: empty cache and online, so a task
                        // starts regardless of cache age.
                        getPostList( isRefresh?false:isError, isConnect);
                }
        	}else{
        		// A null argument redraws hotPostInfoList, just read from the cache, without
        		// saving it again.
        		setHotPostData( null );
                // Data is visible now, so a later fetch failure is reported by dialog instead of
                // replacing the grid with the failure layout.
                linkErrorMode = true;
                getPostList(isConnect);
        	}
        }
        // Runs after every branch, so any call made offline shows the network dialog as well.
        if(!isConnect)
           FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
}
	/**
	 * A null list is not written, leaving the cached copy untouched.
	 */
	public void setPostList( ArrayList<BlockInfo> list, String name ) {
    	if( list != null )
    	    appState.saveObject( list , name );
    }
     /**
      * The object is tagged with its own cache key before saving; setNoticeItemList below follows
      * the same pattern.
      */
     public void setAdvertItemList( AdvertItemList advertItemList, String name ) {
     	if( advertItemList != null ) {
     		advertItemList.setCacheKey( name );
     		appState.saveObject( advertItemList , name);
     	}
     }
     
     public void setNoticeItemList( NoticeItemList list, String name ) {
     	if( list != null ) {
     		list.setCacheKey( name );
     		appState.saveObject( list , name);
     	}
     }
 
	    @Override
	    public void onRefresh() {
			try {
				boolean isConnect = appState.isNetworkConnected();
				// A forced refresh skips the elapsed-time check but still needs mIsLoading and a
				// connection; if either fails, nothing else happens.
				if (isForcedRefresh) {
					if (mIsLoading && isConnect) {
						refresh();
					}
				} else {
					// Example: mRefreshTime 1000 and now 1001 gives 1, which is above zero, so
					// refresh() runs.
					if (mIsLoading
							&& isConnect
							&& (System.currentTimeMillis() - mRefreshTime) > 0) {
						refresh();
					} else {
						// When skipped, the finish time is still stamped, and a warning is shown
						// if offline.
						onLoadDataFinish();
						if (!isConnect)
							FileTypeUtil.showMsgDialog(mContext,
									R.string.coolyou_network_connect_fail);
					}
				}
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so a failed refresh leaves the screen as
				// it was.
				e.printStackTrace();
			}

		}
    @Override
	public void onLoadMore() {

	}
    private void refresh() {
        // Stamps the time before loading; getPostListCache(true, false) forces a network fetch
        // without showing the progress layout.
        mRefreshTime = System.currentTimeMillis();
        getPostListCache(true, false);
        mIsLoading = false;
    }

    private void showProgress() {
            // The failure layout is hidden first so it and the progress layout are not visible
            // together.
            mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }
    private void LoadingViewGone( ) {
    	// loadingDataView was inflated without a parent in onCreateView; its bar and text are
    	// hidden along with it.
    	loadingDataView.setVisibility(View.GONE);
    	mProgressBar.setVisibility(View.GONE);
    	mLoadingText.setVisibility(View.GONE);
    }
    // 显示热门帖子
    public void setHotPostData( ArrayList<BlockInfo> mPostInfoList ) 
    {
    	
    	// A null argument only redraws the current list. A non-null one replaces the list's
    	// contents in place, saves them under "block" and ends loading through
    	// setProgressVisible(true). The adapter is created once and reused afterwards.
    	if (hotPostInfoList == null)
    		hotPostInfoList = new ArrayList<BlockInfo>();
    	
    	if( hotPostInfoList != null ) {
    		
    		if( mPostInfoList != null ) {
    			hotPostInfoList.clear( );
    			if (this.mHotPostAdapter != null ) {
    				this.mHotPostAdapter . notifyDataSetChanged( );
    			}
    			
    			hotPostInfoList.addAll( mPostInfoList );
    			setPostList( hotPostInfoList, "block");
    			setProgressVisible( true );
    		}
    		
    		if (this.mHotPostAdapter == null ) {
    			this.mHotPostAdapter = new BlockAdapter(hotPostInfoList,mContext);
    			mGridView.setAdapter( mHotPostAdapter );
    		} else {
    			// Reattaches the adapter if the grid holds a different one.
    			if (mGridView.getAdapter() != mHotPostAdapter)
    				mGridView.setAdapter( mHotPostAdapter );
    			this.mHotPostAdapter . setHotPostList( hotPostInfoList );
    			this.mHotPostAdapter . notifyDataSetChanged( );
    		}
    		onLoadDataFinish( );
    	}
    }
    

    /**
     * Created in onCreateView, so its messages are handled on the UI thread, where views may be
     * changed; 10000 carries the new list in obj, 10001 signals failure.
     */
    @SuppressLint("HandlerLeak")
	public class BlockFragmentHandler extends Handler {

    	@Override
    	public void handleMessage(Message msg) 
    	{
    		switch( msg . what )
    		{
    		case 10000:
    			setHotPostData((ArrayList<BlockInfo>) msg . obj);
    			break;
    		case 10001:
    			setProgressVisible( false );
    		default:	break;
    		}
    	}
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's registration and releases the task, the adapter's bitmaps, the list
		// and pending messages; hotPostInfoList is null from here on.
		unRegisterLoginReceiver();
		if( mHotPostTask != null && !mHotPostTask.isCancelled()) {

			mHotPostTask.cancel( true );
			mHotPostTask = null;
		}
		if(mHotPostAdapter != null )
		{
			mHotPostAdapter.clearBitmapImage();
			mHotPostAdapter = null;
		}
		if(hotPostInfoList != null )
		{
			hotPostInfoList.clear( );
			hotPostInfoList = null;
		}
		if(mHotPostViewHandler != null)
			mHotPostViewHandler.removeCallbacksAndMessages( null );
		if( handler != null ) 
			handler.removeCallbacksAndMessages( null );
	}
	/**
	 * Ends a load in either outcome and re-opens onRefresh by setting mIsLoading. true means
	 * success: a queued 10001 failure message is dropped so it is not handled after data is shown.
	 * false means failure, reported according to linkErrorMode.
	 */
	public void setProgressVisible( boolean IsVisble )
	{
		mIsLoading = true;
		mProgressLayout.setVisibility( View.GONE );
		LoadingViewGone( );
		if( IsVisble )
		{
			// 删除消息
			if( mHotPostViewHandler != null && mHotPostViewHandler . hasMessages( 10001 )) 
				mHotPostViewHandler . removeMessages( 10001 );
			mProgressLayoutFail.setVisibility( View.GONE );
		} 
		else 
		{
	        onLoadDataFinish();
			if (linkErrorMode) {
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_http_get_entity_error);
			} else {
				mProgressLayoutFail.setVisibility(View.VISIBLE);
			}
		}
	}
	private void onLoadDataFinish() {
		// mCurrentTime records when the last load finished.
		mCurrentTime = Util.getCurrentTime();
	}

    class GetHotPostAsyncTask extends AsyncTask<Void, Void, ArrayList<BlockInfo> >
    {
    	@Override
    	protected void onPreExecute( ) 
    	{
    		super.onPreExecute( );
    	}
    	
    	@Override
    	protected ArrayList<BlockInfo> doInBackground(Void... params) 
    	{
    		try
    		{
    			// A new parser per run receives mHotPostViewHandler; the task returns null, so new
    			// data reaches setHotPostData only through that handler.
    			mHotPostInfo = new BlockListParseData(mContext,mHotPostViewHandler,false);
    			mHotPostInfo.parseBlockInfoData(HOTPOST_REQUEST_BASE);
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    			// A cancelled task posts no failure, so a replaced or destroyed fetch does not
    			// switch the screen into its failure state.
    			if (!isCancelled() && mHotPostViewHandler != null)
    				mHotPostViewHandler.sendEmptyMessage(10001);
    		}
    		
    		return null;
    	}
    	
    	
    	@Override
    	protected void onPostExecute( ArrayList<BlockInfo> result ) 
    	{
    		super.onPostExecute( result );
    		// onPostExecute runs only for tasks that were not cancelled, so the forced-refresh
    		// flag is cleared only when a fetch completes.
    		if (isForcedRefresh)
    			isForcedRefresh = false;
    	}
    	
    }

    /**
     * When true, onRefresh skips its elapsed-time check; reset when a fetch finishes.
     */
    private boolean isForcedRefresh = false;
    @Override
    public void onPause() {
            super.onPause();
         	// Only this second handler is cleared; mHotPostViewHandler keeps its queue across a
         	// pause.
         	if(handler != null)
        		handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
	@Override
	public void onResume() {
		super.onResume();
	}
		
    @Override
    public void onLoadDownMore() {
		
	}
	private void resetRecomment() {
		// Redraws the current list without fetching, and only when it is non-empty.
		if(hotPostInfoList.size()>0){
		if(mHotPostAdapter ==null){
			mHotPostAdapter = new BlockAdapter(hotPostInfoList,mContext);
			mGridView.setAdapter( mHotPostAdapter );
		}else{
			mHotPostAdapter.setHotPostList( hotPostInfoList );
			mHotPostAdapter.notifyDataSetChanged();
		}
		}
		
	}
	@Override
	public void scrollToTop() {
		mGridView.setSelection(0);
	}
	@Override
	public void LoginSuccess() {
		// A successful login goes through onRefresh, so its mIsLoading and connection checks still
		// apply.
		onRefresh();
	}
	@Override
	public void LoginFailed() {
	}

}
