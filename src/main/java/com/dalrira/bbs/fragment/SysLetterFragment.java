/*
 * Shows a paged list of system notices fetched from the get_notice.php endpoint, with
 * pull-to-refresh, load-more on scroll and a cache fallback when there is no network. getSysList
 * starts a background task that posts category, page and count through AsyncParseData. Its
 * ParseDataSuccess and ParseDataFailed callbacks turn the reply into Handler messages, so list
 * merging and view changes happen in handleMessage. setThreadData merges each page into
 * mSysInfoList by Tid, refreshes the adapter and saves at most PAGE_SIZE items under the key
 * systemletter, which getListCache reads back when offline. REQUEST_PAGE, mTotalPage and
 * mIsLoading are shared by these paths and decide whether another page may be requested.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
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
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysLetterFragment extends BaseFragment implements
		XListView.IXListViewListener,AsyncParseData.ParseDataListener{

	public static final String TAG = "SysLetterFragment";
	/**
	 * Built once when the class is initialised, from whatever Util.getServiceAddress returns at
	 * that moment.
	 */
	private final static String REQUEST_URL = Util.getServiceAddress()
			+ "apkapi/get_notice.php";
	public CoolYouAppState appState;
	private Context mContext;
	private Context appContext;
	private XListView mSysList;
	private LinearLayout mProgressLayout;
	private LinearLayout mNoDataLayout;
	private LinearLayout mFailLayout;
	private ProgressBar gif;
	private SysListAdapter mAdapter;
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based page number sent with the next request. onLoadMore raises it, onRefresh resets it
	 * to 1, and setThreadData sets it back to the last page that actually delivered items.
	 */
	private int REQUEST_PAGE = 1;
	private ArrayList<SysInfoItem> mSysListInfo = new ArrayList<SysInfoItem>();

	/**
	 * Total page count from the last successful reply. It stays 0 until then, so onLoadMore
	 * requests nothing before the first reply (1 < 0 is false).
	 */
	private int mTotalPage = 0;
	private SysInfoList mSysInfoList = new SysInfoList();
	private LinearLayout loadingDataView;
	private ProgressBar mProgressBar;
	private TextView mLoadingText;
	private mSysInfoAsyncTask mSysAsyncTask;
	/**
	 * This is set false once a refresh or page request is sent and true again in setThreadData or
	 * when a request fails. onLoadMore
	 * only asks for a new page while it is true.
	 */
	private boolean mIsLoading = true;
	private String mCurrentTime;
	private long mRefreshTime;
	private String mheadurl;
	/**
	 * Each call to setSystemLetterList appends to this list, and the whole list is handed to the
	 * save thread.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = CoolYouAppState.getInstance();
		mContext = getActivity();
		appContext = CoolYouAppState.getApplicationContext();
		// May be null when the preference is absent; it is passed to the adapter unchanged.
		mheadurl = appContext.getSharedPreferences("myinfo",  0).getString("myheadurl", null);

	}
	
	public static SysLetterFragment newInstance(String type) {
		SysLetterFragment mSysLetterFragment = new SysLetterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("FRAGMEN_TYPE", type);
		mSysLetterFragment.setArguments(bundle);
		return mSysLetterFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coolyou_system_info, null);
		mProgressLayout = (LinearLayout) view
				.findViewById(R.id.loading_dataprogress);
		mNoDataLayout = (LinearLayout) view
				.findViewById(R.id.loading_dataprogress_nodata);
		mFailLayout = (LinearLayout) view
				.findViewById(R.id.loading_dataprogress_fail);
		gif = (ProgressBar) view.findViewById(R.id.gif);
		mSysList = (XListView) view.findViewById(R.id.sys_list);
		// The built-in pull-up load is off. Paging is driven by the scroll listener below, and
		// loadingDataView is used as the footer.
		mSysList.setPullLoadEnable(false);
		mSysList.setXListViewListener(this);
		loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar) loadingDataView
				.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView
				.findViewById(R.id.loading_text);
		mRefreshTime = 0;
		mSysList.addFooterView(loadingDataView);
		mSysList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Triggers near the bottom. For example, with 20 rows, an idle list whose last
				// visible position is 15 or more calls onLoadMore.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= view.getCount() - 5) {
					onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mFailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadingStartView();
			}
		});
		mFailLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		mNoDataLayout.setVisibility(View.GONE);
		// When isVisible is false, the first load is posted to mHandler, so it runs after
		// onCreateView has returned the view.
		if(isVisible){
			onLoadingStartView();
		}else{
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					onLoadingStartView();
				}
			});
			
		}
		return view;
	}

	@Override
	public void onRefresh() {
		LoadingViewGone();
		boolean isConnect = appState.isNetworkConnected();
		// A refresh goes ahead when no request is pending, or when more than one page is known.
		// The time check only rules out a second refresh in the same millisecond as the last one.
		if ((mIsLoading || mTotalPage > 1) && isConnect
				&& System.currentTimeMillis() - mRefreshTime > 0) {
			mRefreshTime = System.currentTimeMillis();
			// Restarting at page 1 makes setThreadData put the reply's new items ahead of the
			// items it keeps.
			REQUEST_PAGE = 1;
			getSysList();
			mIsLoading = false;
			mSysList.stopPullLoadingText();
		} else {
			this.loadingDataEnd();
			this.onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(appContext,
						R.string.coolyou_network_connect_fail);
			}
		}
	}

	/**
	 * Ends both the pull-down and pull-up states and stamps the header with the current time. It
	 * is called after every finished load and whenever a load request is turned down.
	 */
	private void onLoadDataFinish() {
		mSysList.stopRefresh();
		mSysList.mPullLoading = true;
		mSysList.stopLoadMore();
		mCurrentTime = Util.getCurrentTime();
		mSysList.setRefreshTime(mCurrentTime);
	}

	private void onLoadingStartView() {
		mFailLayout.setVisibility(View.GONE);
		mNoDataLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		getSysList();
	}

	@Override
	public void onLoadMore() {
		boolean isConnect =  appState.isNetworkConnected();
		// Example: with mTotalPage 3 and REQUEST_PAGE 3, no request is made and only the loading
		// UI is closed.
		if (REQUEST_PAGE < mTotalPage && mTotalPage != 1 && isConnect) {
			// While mIsLoading is false, a request is pending, so the call is dropped instead of
			// asking for a further page.
			if (mIsLoading) {
				LoadingViewShow();
				REQUEST_PAGE++;
				getSysList();
				mIsLoading = false;
			}
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(appContext,
						R.string.coolyou_network_connect_fail);
			}
		}
	}

	@Override
	public void onLoadDownMore() {

	}
	
	private void LoadingViewShow() {
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingText.setText(getString(R.string.coolyou_tip_loading));
	}

	/**
	 * Called from handleMessage on a success message. Refreshes the adapter and the cache even
	 * when the reply had no items.
	 */
	public void setThreadData(ArrayList<SysInfoItem> mSystellList, int totalpage) {
		setProgressInvisible();
		mIsLoading = true;

		if (mSysInfoList == null) {
			mSysInfoList = new SysInfoList();
		}

		if (mSysInfoList.InfoList != null) {

			if (mSystellList != null && mSystellList.size() > 0) {

				// Records the page count known before this reply, because mTotalPage is only
				// updated further down.
				this.mSysInfoList.setPageSize(mTotalPage);
				if (mSysInfoList.InfoList.size() > 0) {

					// Next front position for a page-1 merge, so new items keep the order of the
					// reply.
					int insertAt = 0;
					for (int i = 0; i < mSystellList.size(); i++) {

						// The flag stays true only when no existing item has the same Tid; the
						// inner loop always scans the whole list.
						boolean isHasRepeat = true;

						for (int j = 0; j < mSysInfoList.InfoList.size(); j++) {
							if (mSysInfoList.InfoList.get(j).Tid
									.equals(mSystellList.get(i).Tid)) {
								isHasRepeat = false;
							}
						}

						if (isHasRepeat) {
							// Example: existing [A,B] and a page-1 reply [C,A] gives [C,A,B]. A
							// later page with [D] gives [C,A,B,D].
							if (REQUEST_PAGE == 1)
								mSysInfoList.InfoList.add(insertAt++, mSystellList.get(i));
							else
								mSysInfoList.InfoList.add(mSystellList.get(i));
						}

					}
				} else {
					mSysInfoList.InfoList.addAll(mSystellList);
				}
				// Only advanced when the reply carried items.
				this.mSysInfoList.curPageSize = REQUEST_PAGE;
			}
			mTotalPage = totalpage;

			// Example: if a page-3 request returns nothing while curPageSize is 2, REQUEST_PAGE
			// drops back to 2, so the next onLoadMore asks for page 3 again.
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
			// Shows the footer without a spinner or text to mark the last page.
			if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
				loadingDataEnd();
			}

			// From here on, mSysInfoList.InfoList is replaced by its first PAGE_SIZE items. For
			// example, 25 merged items leave 10, and later merges compare Tids against those 10.
			int listNum = mSysInfoList.InfoList.size();
			ArrayList<SysInfoItem> mCacheList = new ArrayList<SysInfoItem>();
			if (listNum >= PAGE_SIZE) {
				listNum = PAGE_SIZE;
			}

			for (int i = 0; i < listNum; i++) {
				mCacheList.add(mSysInfoList.InfoList.get(i));
			}
			mSysInfoList.InfoList = mCacheList;

			setSystemLetterList(mSysInfoList, "systemletter");

			this.onLoadDataFinish();
		}

	}

	public void setProgressInvisible() {
		mProgressLayout.setVisibility(View.GONE);
		mFailLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs only the request setup off the main thread. The result comes back through this
	 * fragment's ParseDataListener methods.
	 */
	private class mSysInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... unused) {
			RequestParams params = new RequestParams();
			params.put("category", "system");
			params.put("page", Integer.toString(REQUEST_PAGE));
			params.put("count", Integer.toString(PAGE_SIZE));
			AsyncParseData mAsyncParseData = new AsyncParseData(false);
			mAsyncParseData.setParseDataListener(SysLetterFragment.this);
			mAsyncParseData.parseData(REQUEST_URL, params, true);
			return null;
		}
	}

	public void getSysList() {

		boolean isConnect = appState.isNetworkConnected();
		if (isConnect) {
			// Only the newest task is kept. A running one is cancelled with interruption before a
			// new one starts.
			if (mSysAsyncTask != null && !mSysAsyncTask.isCancelled()) {
				mSysAsyncTask.cancel(true);
				mSysAsyncTask = null;
			}
			mSysAsyncTask = new mSysInfoAsyncTask();
			mSysAsyncTask.execute();
		} else {
			// When offline, the cache read is posted to mHandler rather than run inside the
			// caller.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getListCache();
				}
			}, 0);
		}
	}

	private void getListCache() {

		CacheOperation.CacheThread mCacheThread = appState
				.creatCacheReadThread("systemletter");
		try {
			// getReadSer is read after a fixed 100 ms wait, with no join on mCacheThread.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Serializable list = mCacheThread.getReadSer();
		if (list != null && list instanceof SysInfoList) {
			SysInfoList tmp = (SysInfoList) list;
			mSysInfoList.pageSize = tmp.pageSize;
			mSysInfoList.curPageSize = tmp.curPageSize;
			mSysInfoList.PostCount = tmp.PostCount;
			if (tmp.InfoList != null && tmp.size() > 0) {
				mSysInfoList.InfoList.clear();
				mSysInfoList.InfoList.addAll(tmp.InfoList);

				// Adapter changes are posted to mHandler. The counts copied above are set right
				// away.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						setProgressInvisible();
						if (mAdapter == null) {
							mAdapter = new SysListAdapter(mContext,
									mSysInfoList.InfoList,mheadurl);
							mSysList.setAdapter(mAdapter);
						} else {
							mAdapter.setSysList(mSysInfoList.InfoList);
							mAdapter.setheadimg(mheadurl);
							mAdapter.notifyDataSetChanged();
						}

					}
				});
				// Here curPageSize from the cache is compared with the current REQUEST_PAGE to
				// decide whether to show the end-of-list footer.
				if (mSysInfoList.curPageSize <= 1
						|| REQUEST_PAGE >= mSysInfoList.curPageSize) {
					loadingDataEnd();
				}
			}
		}
		// Whenever no items are held, including an empty or unreadable cache, the fail view is
		// shown. Tapping it retries through onLoadingStartView.
		if (mSysInfoList == null
				|| mSysInfoList != null && mSysInfoList.InfoList == null
				|| mSysInfoList != null && mSysInfoList.InfoList != null
				&& mSysInfoList.size() <= 0) {
			setNoNetworkView();
		}
	}

	private void loadingDataEnd() {
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	private void setNoNetworkView() {
		mProgressLayout.setVisibility(View.GONE);
		mNoDataLayout.setVisibility(View.GONE);
		mFailLayout.setVisibility(View.VISIBLE);
		mSysList.setVisibility(View.GONE);
	}

	private void LoadingViewGone() {
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	private void setNoData() {
		mProgressLayout.setVisibility(View.GONE);
		mNoDataLayout.setVisibility(View.VISIBLE);
		mFailLayout.setVisibility(View.GONE);
		mSysList.setVisibility(View.GONE);
	}

	@Override
	public void ParseDataSuccess(String response) {
		try {
			JSONObject jsob = new JSONObject(response);
			// Any result other than "1" sends message 50002, which shows the no-data view.
			if (jsob.getString("result").equals("1")) {
				int totalPage = jsob.getInt("totalPage");
				JSONArray date = jsob.optJSONArray("data");

				// A missing data array is reported as a failure; an empty one still sends the
				// success message, with no new items.
				if (date != null) {
					// A page-1 reply starts a new list, so setThreadData puts only its new items first.
					if (REQUEST_PAGE == 1) {
						mSysListInfo = new ArrayList<SysInfoItem>();
					}
					for (int i = 0; i < date.length(); i++) {
						JSONObject sysObj = date.getJSONObject(i);
						SysInfoItem sysItem = new SysInfoItem();
						sysItem.isNew = sysObj.getString("isnew");
						sysItem.mUserID = sysObj.getString("userid");
						sysItem.mDateTime = sysObj.getString("dateline");
						sysItem.type = sysObj.getString("type");
						sysItem.Url = sysObj.getString("thread_url");
						sysItem.Content = sysObj.getString("content");
						sysItem.Username = sysObj.getString("username");
						sysItem.Pid = sysObj.getString("pid");
						sysItem.Tid = sysObj.getString("tid");
						// mSysListInfo is only renewed for page 1, so each success message carries
						// every item parsed since then. setThreadData drops the repeats by Tid.
						mSysListInfo.add(sysItem);
					}
					// Codes used by mHandler: 10000 carries items with the page count in arg1,
					// 10001 is failure, and 50002 is no data.
					Message mSucMsg = new Message();
					mSucMsg.what = 10000;
					mSucMsg.obj = mSysListInfo;
					mSucMsg.arg1 = totalPage;
					mHandler.sendMessage(mSucMsg);

				} else {
					ParseDataFailed();
				}
			} else {
				Message mNodateMsg = new Message();
				mNodateMsg.what = 50002;
				mHandler.sendMessage(mNodateMsg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ParseDataFailed();
		}
	}

	@Override
	public void ParseDataFailed() {
		Message msg = new Message();
		msg.what = 10001;
		mHandler.sendMessage(msg);
	}

	/**
	 * Created when the fragment is constructed, so it delivers on the looper of that thread. Every
	 * view change from a reply goes through here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
			{
				ArrayList<SysInfoItem> msyslist = (ArrayList<SysInfoItem>) msg.obj;
				int totalpage = msg.arg1;
				setThreadData(msyslist, totalpage);
				break;
			}
			case 10001:
				// Clears the pending state so that refresh and load-more can try again after a
				// failure.
				mIsLoading = true;
				setNoNetworkView();
				break;
			case 50002:
				setNoData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Tags the list with the cache key and starts a save thread. A null info does nothing.
	 */
	private void setSystemLetterList(SysInfoList info, String key) {
		if (info != null) {
			info.setCacheKey(key);
			CacheList.add(info);
			appState.creatCacheSaveThread(CacheList, "systemletter");
		}
	}

}
