/*
 * Shows a paged list of mentions of the signed-in user, fetched from the get_notice endpoint with
 * category mypost and type at. A fetch runs through GetmyThreadAsyncTask and AsyncParseData; the
 * parse callback fills threadListInfos and posts code 200 to MyHandler, which appends that page to
 * threadInfoList, rebinds the adapter and saves the list under the mymentions cache key. With no
 * network, the list saved under that key is read back instead. PAGE, mTotalPage and mIsLoading are
 * shared by refresh, scroll-triggered load-more and the handler, and mIsLoading holds back a new
 * page until the previous request gets a reply.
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
import com.dalrira.bbs.adapter.MyNewsMentionListAdapter;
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

public class AtListActivity extends TiTleBaseActivity implements XListView.IXListViewListener, AsyncParseData.ParseDataListener,ScrollToTop
{
	private static final String TAG = "AtListActivity";
	/**
	 * Base address; doInBackground passes it to the parser together with the RequestParams it
	 * builds.
	 */
	private String REQUEST_URL = Util.getServiceAddress() + "apkapi/get_notice.php?";
	/**
	 * Rows asked for per page, sent as perpage.
	 */
	private static int PER_PAGE = 10;
	private CoolYouAppState appState;
	private Context mContext;
	private static String type_at = "at";
	private static String category = "mypost";
	private AsyncParseData myNewsfo;
	/**
	 * Collects every list handed to the cache save thread by setList.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	private XListView myThreadListView;
	private BaseAdapter mThreadAdapter;
	/**
	 * Accumulates every page shown so far along with its paging fields; it backs the adapter and
	 * is the object that gets cached.
	 */
	private MyThreadInfoList threadInfoList = new MyThreadInfoList();
	/**
	 * Scratch list for one parsed page; ParseDataSuccess clears and refills it, then the handler
	 * appends it to threadInfoList.
	 */
	public ArrayList<MythreadInfo> threadListInfos = new ArrayList<MythreadInfo>();
	private GetmyThreadAsyncTask mThreadTask;
	/**
	 * 1-based page sent with the next request; onRefresh resets it to 1 and onLoadMore increments
	 * it.
	 */
	private int PAGE = 1;
	private LinearLayout mProgressLayout, loadingDataView;
	private LinearLayout mProgressLayoutFail;
	private LinearLayout mProgressLayoutNodata;
	/**
	 * Title taps counted by scrollToTop, reset one second after each tap.
	 */
	private int click = 0;
	/**
	 * Page total taken from page_total in the reply; 1 until a non-empty page arrives.
	 */
	private int mTotalPage = 1;
	/**
	 * True when a new page may be requested; onRefresh and onLoadMore set it false, and the
	 * handler sets it back on every reply code.
	 */
	private boolean mIsLoading = true;
	private Handler mHandler = new MyHandler(this);
	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity in
	 * memory; messages run on the thread that created the handler, here the main thread, so views
	 * may be changed.
	 */
	private static class MyHandler extends Handler{
	     WeakReference<AtListActivity> outer;

	     public MyHandler(AtListActivity activity) {
	         outer = new WeakReference<AtListActivity>(activity);
	     }

	     @Override
	     public void handleMessage(Message msg) {
	         AtListActivity activity = outer.get();
	         if (activity != null) {
	             // 200 shows the parsed page, 201 is a reply with result 0, and 202 is a bad reply
	             // or a failed request; 201 and 202 both re-enable loading and show the
	             // tap-to-retry no-data panel.
	             switch (msg.what) {
		                   case 200:
		                	   activity.setThreadData(activity.threadListInfos);
		                	   break;
		                   case 201:
		                	   activity.mIsLoading = true;
		                	   activity.setNodataVisible();
		                	   break;
		                   case 202:
		                	   activity.mIsLoading = true;
		                	   activity.setNodataVisible();
		                	   break;
		                   default:
		            }
	            super.handleMessage(msg);
	         }
	     }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PAGE = 1;
		mContext = this;
		appState = CoolYouAppState.getInstance();
		// The window feature and the theme must both be set before setContentView inflates the
		// layout; a nonzero stored theme selects the night styles.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences preferences = getSharedPreferences("mytheme", 0);
		int theme = preferences.getInt("theme", 0);
		if (theme != 0) {
		this.setTheme(R.style.NightTheme_main);
		} else  {
		    this.setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.qiku_atlist);
		initTitleBar();
		initViewData();
	}

	private void initTitleBar()
	{
		super.setTitleBar();
		mTitleBar.setTitleText("@我的");
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister(){
			@Override
			public void titleTextAreaOnClick()
			{
				scrollToTop();
			}
			@Override
			public void rightTitleBarIconOnClick()
			{
			}
			@Override
			public void leftTitleBarIconOnClick()
			{
				finish();
			}
        });
	}
	private void initViewData()
	{
		// Footer shown while a further page loads; it is inflated with no parent so that the list
		// can take it.
		loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.coolyou_loadingdataview, null);
		mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutNodata = (LinearLayout) findViewById(R.id.loading_dataprogress_nodata);
		// Tapping the no-data or failure panel restarts loading from the progress panel.
		mProgressLayoutNodata.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLoadingStartView();
			}
		});
		mProgressLayoutFail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLoadingStartView();
			}
		});
		myThreadListView = (XListView) findViewById(R.id.newsreply_list);
		myThreadListView.addFooterView(loadingDataView);
		// Pull-up loading is off; further pages come from the scroll listener below instead.
		myThreadListView.setPullLoadEnable(false);
		myThreadListView.setXListViewListener(this);
		myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Once scrolling stops within five rows of the end, the next page is requested; for
			// example, with a count of 15 any last visible position of 10 or more triggers it.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() >= view.getCount() -5) {
				    onLoadMore();
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
		}
		});
		// The footer starts hidden and the first page is fetched straight away.
		LoadingViewGone();
		onLoadingStartView();

	}

	/**
	 * Hides both message panels and shows the progress panel before fetching, so a retry tap
	 * always starts from the spinner.
	 */
	private void onLoadingStartView()
	{
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		getTheadList();
	}

	/**
	 * Online, a task that is not already cancelled is cancelled and replaced by a new one;
	 * offline, the cached list is loaded on the handler's thread through a zero-delay post.
	 */
	private void getTheadList()
	{
		boolean isConnect = appState.isNetworkConnected();
		if (isConnect)
		{
			if (mThreadTask != null && !mThreadTask.isCancelled())
			{
				mThreadTask.cancel(true);
				mThreadTask = null;
			}
			mThreadTask = new GetmyThreadAsyncTask();
			mThreadTask.execute();
		}
		else
		{
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					getListCache();
				}
			}, 0);
		}
	}

	/**
	 * Builds the request for the current PAGE off the main thread and hands it to AsyncParseData;
	 * results come back through ParseDataSuccess or ParseDataFailed, not through the task's return
	 * value, which is null.
	 */
	private class GetmyThreadAsyncTask extends AsyncTask<Void, Void, ArrayList<MythreadInfo>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected ArrayList<MythreadInfo> doInBackground(Void... params)
		{
			RequestParams reqParams = new RequestParams();
			reqParams.put("category", category);
			reqParams.put("type", type_at);
			// PAGE is read when the task runs, so callers set it before getTheadList, as onRefresh
			// and onLoadMore do.
			reqParams.put("page", Integer.toString(PAGE));
			reqParams.put("perpage", Integer.toString(PER_PAGE));
			try
			{
				// A new parser is built for each request, with this activity as its listener.
				myNewsfo = new AsyncParseData(false);
				myNewsfo.setParseDataListener(AtListActivity.this);
				myNewsfo.parseData(REQUEST_URL, reqParams, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<MythreadInfo> result)
		{
			super.onPostExecute(result);
		}
	}
	/**
	 * Reads the list saved under mymentions through a cache read thread and takes its result after
	 * a fixed 100 ms pause; since this runs on the handler's thread, that thread is paused for the
	 * same time.
	 */
	protected void getListCache()
	{
		CacheOperation.CacheThread mCacheThread = appState.creatCacheReadThread("mymentions");
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		Serializable list = mCacheThread.getReadSer();
		// Anything that is not a MyThreadInfoList, null included, is skipped and leads to the
		// failure panel below.
		if (list != null && (list instanceof MyThreadInfoList))
		{
			MyThreadInfoList tmp = (MyThreadInfoList) list;
			// The paging fields are copied from the cache, then the cached rows are appended after
			// any rows already held.
			threadInfoList.pageSize =tmp.pageSize;
			threadInfoList.curPageSize =tmp.curPageSize;
			threadInfoList.threadCount =tmp.threadCount;
			if (tmp.ThreadInfoList!=null&&tmp.size() > 0)
			{
				threadInfoList.ThreadInfoList.addAll(tmp.ThreadInfoList);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						setProgressInvisible();
						if (mThreadAdapter == null)
						{
							mThreadAdapter = new MyNewsMentionListAdapter(mContext, threadInfoList.ThreadInfoList);
							myThreadListView.setAdapter(mThreadAdapter);
						}
						else
						{
							((MyNewsMentionListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
							mThreadAdapter.notifyDataSetChanged();
						}
					}
				});

				// Here mTotalPage is still the field's value, which is 1 on a first offline start,
				// so the footer is hidden in that case.
				if (mTotalPage > 1 && PAGE < mTotalPage)
				{
				}
				else
				{
					loadingDataEnd();
				}
			}
		}
		// If no rows are held after the cache read, the failure panel is shown so the user can tap
		// to retry.
		if(threadInfoList==null||threadInfoList!=null&&threadInfoList.ThreadInfoList==null||threadInfoList!=null&&threadInfoList.ThreadInfoList!=null&&threadInfoList.size() <= 0){
			setNoNetworkView();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		// On every resume, a signed-out user has the screen closed; otherwise notification id 8 is
		// cleared.
		if(Util.isLogin(mContext)){
			Util.cancelNotify(mContext, 8);
		}else{
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling the task and dropping queued messages and runnables keeps delayed work, such
		// as the cache read or the click reset, from running after destroy.
		if (mThreadTask != null)
		{
			mThreadTask.cancel(true);
			mThreadTask = null;
		}
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void scrollToTop() {
		// Two title taps within one second jump to the top, and each tap schedules a reset to 0
		// one second later; taps at 0 ms and 400 ms give click 2 and scroll, while a third tap
		// before the first reset gives 3 and does nothing.
		click ++;
		if (click == 2 && myThreadListView != null) {
			myThreadListView.setSelection(0);
		}
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				click = 0;
			}
		}, 1000);
	}

	@Override
	public void ParseDataSuccess(String response)
	{
		String reply = null;
		int result = 0;
		try
		{
			JSONObject jsob = new JSONObject(response);
			// A missing result field counts as 0.
			result = jsob.optInt("result",0);
			// result 0 means nothing to show. A JSON error is reported as a failure. Result values
			// other than 0 or 1 send no message, so the progress view stays up.
			if(result == 0){
				Util.sendMessage(mHandler, 201);
				return;
			}else if(result == 1){
				// The data array is turned back into text and parsed again below.
				JSONArray data = jsob.getJSONArray("data");
				reply = data.toString();
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
			Util.sendMessage(mHandler, 202);
			return;
		}
		if (!TextUtils.isEmpty(reply))
		{
			try {
				JSONArray jsonArray = new JSONArray(reply);
				// The scratch list is cleared so that it holds only this page before the handler
				// appends it.
				if(threadListInfos!=null){
					threadListInfos.clear();
				}
				parse(jsonArray, threadListInfos);
				Util.sendMessage(mHandler, 200);
			} catch (Exception e) {
				// When parsing throws, no message is sent to the handler.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ParseDataFailed()
	{
		// A failed request shows the no-data panel, the same as code 202 from a bad reply.
		Util.sendMessage(mHandler, 202);
	}
	/**
	 * Adds each item that MythreadInfo.parseItem turns into a non-null object and skips items
	 * whose parse throws; the count returned is the array length, not the number added, and is 0
	 * when the target list is null. An element that is not a JSON object makes getJSONObject throw
	 * out of the method.
	 */
	public int parse(JSONArray jsonArray, ArrayList<MythreadInfo> mLoadDataLists) throws JSONException
	{
		int count = 0;
		if (mLoadDataLists != null)
		{
			count = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject item = jsonArray.getJSONObject(i);
				try
				{
					MythreadInfo info = MythreadInfo.parseItem(item);
					if (info != null)
					{
						mLoadDataLists.add(info);
					}
				}
				catch (JSONException e)
				{
				}
			}
		}
		return count;
	}
	/**
	 * Runs on the main thread for code 200. A non-empty page sets mTotalPage from the page_total
	 * of its first row, which must parse as an integer, and is appended after the rows already
	 * held, with curPageSize recording PAGE. An empty page leaves the stored totals as they are,
	 * and these are read back into mTotalPage and PAGE.
	 */
	public void setThreadData(ArrayList<MythreadInfo> mThreadInfoList)
	{
		setProgressInvisible();
		// Re-enables onLoadMore after a refresh or a load.
		mIsLoading = true;
		if (mThreadInfoList != null && mThreadInfoList.size() > 0)
		{
			mTotalPage = Integer.valueOf(mThreadInfoList.get(0).page_total);
			threadInfoList.setPageSize(mTotalPage);
			if (threadInfoList.ThreadInfoList.size() > 0)
			{
				for (int i = 0; i < mThreadInfoList.size(); i++)
				{
					threadInfoList.ThreadInfoList.add(mThreadInfoList.get(i));
				}
			}
			else
			{
				threadInfoList.ThreadInfoList.addAll(mThreadInfoList);
			}
			threadInfoList.curPageSize = PAGE;
		}
		mTotalPage = threadInfoList.getPageSize();
		PAGE = threadInfoList.curPageSize;
		if (mThreadAdapter == null)
		{
			mThreadAdapter = new MyNewsMentionListAdapter(mContext, threadInfoList.ThreadInfoList);
			myThreadListView.setAdapter(mThreadAdapter);
		}
		else
		{
			((MyNewsMentionListAdapter) mThreadAdapter).setThreadList(threadInfoList.ThreadInfoList);
			mThreadAdapter.notifyDataSetChanged();
		}

		// For example, with page_total 3 the footer is kept on pages 1 and 2 and hidden once PAGE
		// reaches 3.
		if (mTotalPage > 1 && PAGE < mTotalPage)
		{
		}
		else
		{
			loadingDataEnd();
		}
		// The whole accumulated list is saved under mymentions so that an offline start can show
		// it.
		setList(threadInfoList,"mymentions");
		onLoadDataFinish();
	}
	/**
	 * Tags info with the cache key, adds it to CacheList and passes all of CacheList to a save
	 * thread; a null info saves nothing.
	 */
	private void setList(MyThreadInfoList info,String key){
		if(info!=null){
			info.setCacheKey(key);
			CacheList.add(info);
			appState.creatCacheSaveThread(CacheList, key);
		}
	}
	

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh()
	{
		// Refresh is refused when offline, or when a request is pending and only one page exists,
		// and the spinners are then stopped; otherwise the held rows are cleared and page 1 is
		// fetched.
		LoadingViewGone();
		boolean isConnect = appState.isNetworkConnected();
		if ((mIsLoading == false && mTotalPage <= 1) || !isConnect)
		{
			loadingDataEnd();
			onLoadDataFinish();
			if (!isConnect)
			{
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			}
			return;
		}
		if (threadInfoList.ThreadInfoList != null)
		{
			threadInfoList.ThreadInfoList.clear();
		}
		PAGE = 1;
		getTheadList();
		// Blocks onLoadMore until a page or a failure message arrives.
		mIsLoading = false;
		myThreadListView.stopPullLoadingText();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore()
	{
		// Nothing is requested once PAGE reaches mTotalPage, when there is only one page, or when
		// offline; for example, with mTotalPage 3 and PAGE 2 the next call shows the footer and
		// asks for page 3.
		boolean isConnect = appState.isNetworkConnected();
		if (PAGE >= mTotalPage || mTotalPage == 1 || !isConnect)
		{
			onLoadDataFinish();
			if (!isConnect)
			{
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			}
			return;
		}
		// While an earlier request is unanswered, mIsLoading is false, so repeated scroll triggers
		// do not skip pages.
		if (mIsLoading)
		{
			LoadingViewShow();
			PAGE++;
			getTheadList();
			mIsLoading = false;
		}
	}

	/**
	 * Required by the list listener; it does nothing here.
	 */
	@Override
	public void onLoadDownMore()
	{

	}

	private void onLoadDataFinish()
	{
		// Stops both list spinners and stamps the pull header with the current time.
		myThreadListView.stopRefresh();
		myThreadListView.stopLoadMore();
		String mCurrentTime = Util.getCurrentTime();
		myThreadListView.setRefreshTime(mCurrentTime);
	}

	/**
	 * 显示正在加载的footer
	 */
	private void LoadingViewShow()
	{
		loadingDataView.setVisibility(View.VISIBLE);
	}

	private void LoadingViewGone()
	{
		loadingDataView.setVisibility(View.GONE);
	}

	/**
	 * 加载结束，隐藏footer
	 */
	private void loadingDataEnd()
	{
		loadingDataView.setVisibility(View.GONE);
	}

	public void setProgressInvisible()
	{
		// Hides all three status panels, leaving only the list visible.
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
	}

	public void setNodataVisible()
	{
		// Shows only the no-data panel, which the user can tap to retry.
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.VISIBLE);
	}

	public void setNoNetworkView(){
		// Shows only the failure panel, which the user can also tap to retry.
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.VISIBLE);
	}

}
