/*
 * Shows the user's private-message conversations in a pull-to-refresh list, one server page at a
 * time, and lets selected conversations be deleted or marked. The field ParseType picks the
 * request that GetmyThreadAsyncTask sends: a list page, a delete or a mark. ParseDataSuccess
 * parses the reply and posts message 200 or 201 to mHandler. mHandler then routes the result on
 * the main thread to setThreadData, ShowDeleteResult, ShowUnreadResult or setNoLetter. Without a
 * network, getTheadList reads the "myletter" cache instead, and each successful list update writes
 * the first ten items back to that cache. ParseType and PAGE must be set before getTheadList,
 * because the task reads them when it runs.
 */
package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.LetterAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.Entity;
import com.dalrira.bbs.entity.LetterItemInfo;
import com.dalrira.bbs.entity.LetterListInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区模块私信列表Fragment
 *
 */
@SuppressLint("HandlerLeak")
public class LetterListFragment extends BaseFragment implements
		XListView.IXListViewListener, AsyncParseData.ParseDataListener {
	// 私信类
	private static final String PRIVATE_REQUEST = "https://forum.example/apkapi/space_pm_apk.php?op=privatemsg&page=";

	private Activity mContext;
	public CoolYouAppState appState;
	/**
	 * Set by newInstance into a static field, so all instances share the handler passed most
	 * recently; it is sent empty message 0 or 1 when a request starts or a reply arrives.
	 */
	private static Handler mHomeHandler;
	// 私信列表控件
	private XListView myThreadListView;
	// 加载更多View布局
	private LinearLayout loadingDataView;
	// 加载更多文字和进度条
	private TextView mLoadingText;
	private ProgressBar mProgressBar;
	// 进度布局
	private LinearLayout mProgressLayout;
	// 数据无布局
	private LinearLayout mProgressLayoutNodata;
	// 加载失败布局
	private LinearLayout mProgressLayoutFail;
	private ProgressBar gif;
	private LetterAdapter mThreadAdapter;
	private boolean isConnect;
	private String mCurrentTime;
	private long mRefreshTime;
	// 获取私信信息异步线程
	private GetmyThreadAsyncTask mThreadTask;
	// 私信
	private LetterListInfo mLetterList = new LetterListInfo();
	private ArrayList<LetterItemInfo> mLetterDataList = new ArrayList<LetterItemInfo>();

	/**
	 * One-based page number appended to PRIVATE_REQUEST; onLoadMore increments it before the
	 * request and onRefresh resets it to 1.
	 */
	private int PAGE = 1;
	/**
	 * Gate for paging: onLoadMore and onRefresh clear it when they start a load, and setThreadData
	 * sets it back to true, so scroll events during a load start nothing new.
	 */
	private boolean mIsLoading = true;
	private Toast mToast;

	private boolean SelectAllFlag = false;
	private boolean LetterEditFlag = false;

	/**
	 * Snapshots of the selected rows taken by delete and mark; the background task reads their
	 * CommUserIDs, and the result handlers use the objects themselves before clearing the lists.
	 */
	private ArrayList<LetterItemInfo> LetterDelInfoList = new ArrayList<LetterItemInfo>();
	private ArrayList<LetterItemInfo> LetterUnReadList = new ArrayList<LetterItemInfo>();
	/**
	 * Page count reported by the server as page_total; while it is 1 or PAGE has reached it, the
	 * footer is hidden and load-more does nothing.
	 */
	private int mTotalPage = 1;
	private int page_total = 1;
	// 删除
	private static final String DELETE_REQUEST = "https://forum.example/apkapi/space_pm_apk.php?op=delete";
	// 标记未读
	private static final String UNREAD_REQUEST = "https://forum.example/apkapi/space_pm_apk.php?op=setpmstatus";
	// 数据请求类型
	private String ParseType = "";
	/**
	 * Server status from the reply's "error" field, where 1 means success; it is forced to 0 when
	 * the JSON cannot be parsed.
	 */
	private int error = 1;
	/**
	 * onCreate sets this to 1 so that the first onResume skips onRefresh, because onCreateView has
	 * already started the first load.
	 */
	private int isFirst = 0;
	public static final int DELETE_DIALOG_RESULT = 1;
	/**
	 * Every LetterListInfo passed to setLetterList is appended here, and the whole accumulated
	 * list is handed to the cache save thread each time.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	/**
	 * Runs on the main thread; 200 means a reply has been handled and is routed by ParseType,
	 * while 201 means the server reported zero pages.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200:
				if (ParseType.equals("privatemsg") || ParseType.equals("loadmore")
						|| ParseType.equals("refresh")) {
					// mLetterDataList holds only the items parsed from the latest reply;
					// setThreadData merges them into mLetterList.
					setThreadData(mLetterDataList, page_total, error);
				}
				if (ParseType.equals("delete")) {
					ShowDeleteResult(error);
				}
				if (ParseType.equals("unread")) {
					ShowUnreadResult(error);
				}
				break;
			case 201:
				setNoLetter();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Every new instance starts on page 1 in plain list mode, which is the state getTheadList
		// needs for the first request.
		PAGE = 1;
		ParseType = "privatemsg";
		appState = CoolYouAppState.getInstance();
		isFirst = 1;
	}

	public static LetterListFragment newInstance(String type,
			Handler mHomeHandlerNew) {
		LetterListFragment mFragment = new LetterListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("FRAGMEN_TYPE", type);
		mFragment.setArguments(bundle);
		mHomeHandler = mHomeHandlerNew;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coolyou_letterlist, null);
		gif = (ProgressBar) view.findViewById(R.id.gif);
		myThreadListView = (XListView) view.findViewById(R.id.letter_list);
		// The built-in pull-up loading is off; load-more is triggered by the scroll listener below
		// instead.
		myThreadListView.setPullLoadEnable(false);
		myThreadListView.setXListViewListener(this);
		myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 当不滚动时
					// 判断滚动到底部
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

		loadingDataView = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar) loadingDataView
				.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView
				.findViewById(R.id.loading_text);
		myThreadListView.addFooterView(loadingDataView);
		// 进度布局
		mProgressLayout = (LinearLayout) view
				.findViewById(R.id.loading_dataprogress);
		// 无数据无布局
		mProgressLayoutNodata = (LinearLayout) view
				.findViewById(R.id.loading_dataprogress_nodata);
		mProgressLayoutNodata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTheadList();
			}
		});
		// 加载失败布局
		mProgressLayoutFail = (LinearLayout) view
				.findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTheadList();
			}
		});
		getTheadList();
		return view;
	}

	/**
	 * 获取私信走异步
	 */
	public void getTheadList() {
		// The task reads ParseType when it runs, so this one method serves list, delete and mark
		// requests alike.
		isConnect = appState.isNetworkConnected();
		if (isConnect) {
			mProgressLayoutFail.setVisibility(View.GONE);
			mProgressLayoutNodata.setVisibility(View.GONE);

			mThreadTask = new GetmyThreadAsyncTask();
			// The thread pool executor lets this task run alongside other AsyncTasks instead of
			// queueing behind them.
			mThreadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressLayoutNodata.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			mSelectionManager.setEnable(false);

			// With no network the cache read is queued on the main thread rather than run inside
			// this call, and selection is disabled until data is shown.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getListCache();
				}
			}, 0);
		}
	}

	/**
	 * 获取缓存数据
	 */
	public void getListCache() {
		// The cache read runs on its own thread; this method waits a fixed 100 ms and then takes
		// whatever getReadSer returns, null-checking it.
		CacheOperation.CacheThread mCacheThread = appState
				.creatCacheReadThread("myletter");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Serializable list = mCacheThread.getReadSer();
		if (list != null) {
			if (list instanceof LetterListInfo) {
				LetterListInfo tmp = (LetterListInfo) list;
				// The paging fields are copied as well, so the following check against mTotalPage
				// and PAGE uses the cached page state.
				mLetterList.pageSize = tmp.pageSize;
				mLetterList.curPageSize = tmp.curPageSize;
				mLetterList.threadCount = tmp.threadCount;
				if (tmp.ThreadInfoList != null && tmp.size() > 0) {
					mLetterList.ThreadInfoList.clear();
					mLetterList.ThreadInfoList.addAll(tmp.ThreadInfoList);
					if (mLetterList != null
							&& mLetterList.ThreadInfoList != null
							&& mLetterList.ThreadInfoList.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressLayout.setVisibility(View.GONE);
								if (mThreadAdapter == null) {
									mSelectionManager
											.setTotalCount(mLetterList.ThreadInfoList
													.size());
									mThreadAdapter = new LetterAdapter(
											mContext,
											mLetterList.ThreadInfoList,
											mSelectionManager);
									myThreadListView.setAdapter(mThreadAdapter);
								} else {
									mThreadAdapter
											.setThreadList(mLetterList.ThreadInfoList);
									mSelectionManager
											.setTotalCount(mLetterList.ThreadInfoList
													.size());
									mThreadAdapter.notifyDataSetChanged();
								}
							}
						});
					}
					if (mTotalPage <= 1 || PAGE >= mTotalPage) {
						loadingDataEnd();
					}
				}
			}
		}
		// If no cached items reached mLetterList, the failure layout is shown, and tapping it
		// retries getTheadList.
		if (mLetterList == null
				|| (mLetterList != null && mLetterList.ThreadInfoList == null)
				|| (mLetterList != null && mLetterList.ThreadInfoList != null && mLetterList
						.size() <= 0)) {
			setLoadFaildata();
		}

	}

	/**
	 * Merges one parsed page into mLetterList when error is 1, rebinds the adapter, hides the
	 * footer on the last page and saves the first ten items to the cache; any other error shows
	 * the failure layout.
	 */
	public void setThreadData(ArrayList<LetterItemInfo> mThreadInfoList,
			int page_total, int error) {
		if (error == 1) {

			ArrayList<LetterItemInfo> mThreadInfoListTemp = new ArrayList<LetterItemInfo>();
			// Snapshot taken before any clear, so even a refresh can copy checked states onto the
			// reloaded items that have the same CommUserID.
			mThreadInfoListTemp.addAll(mLetterList.ThreadInfoList);
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutNodata.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			myThreadListView.setVisibility(View.VISIBLE);
			if (mSelectionManager != null) {
				mSelectionManager.setEnable(true);
			}
			mIsLoading = true;
			// A refresh replaces the list, while privatemsg and loadmore append to it.
			if (ParseType.equals("refresh")) {
				mLetterList.ThreadInfoList.clear();
			}
			if (mThreadInfoList != null) {
				mTotalPage = page_total;
				mLetterList.setPageSize(mTotalPage);
				if (LetterEditFlag) {
					if (SelectAllFlag) {
						// In edit mode with select-all, each new item arrives already checked and
						// with its check box shown.
						for (int i = 0; i < mThreadInfoList.size(); i++) {
							mThreadInfoList.get(i).isLetterItemChoice = true;
							mThreadInfoList.get(i).isLetterChoiceVisible = true;
							mLetterList.ThreadInfoList.add(mThreadInfoList
									.get(i));
						}
					} else {
						for (int i = 0; i < mThreadInfoList.size(); i++) {
							mThreadInfoList.get(i).isLetterChoiceVisible = true;
							mLetterList.ThreadInfoList.add(mThreadInfoList
									.get(i));
						}

						// For each old item, only the first merged item with the same CommUserID
						// receives its checked state, because of the break.
						for (int m = 0; m < mThreadInfoListTemp.size(); m++) {

							for (int j = 0; j < mLetterList.ThreadInfoList
									.size(); j++) {
								if (mLetterList.ThreadInfoList.get(j).CommUserID
										.equals(mThreadInfoListTemp.get(m).CommUserID)) {
									mLetterList.ThreadInfoList.get(j).isLetterItemChoice = mThreadInfoListTemp
											.get(m).isLetterItemChoice;
									break;
								}
							}
						}
					}
				} else {

					mLetterList.ThreadInfoList.addAll(mThreadInfoList);

					for (int i = 0; i < mThreadInfoListTemp.size(); i++) {
						for (int j = 0; j < mLetterList.ThreadInfoList.size(); j++) {

							if (mLetterList.ThreadInfoList.get(j).CommUserID
									.equals(mThreadInfoListTemp.get(i).CommUserID)) {
								mLetterList.ThreadInfoList.get(j).isLetterItemChoice = mThreadInfoListTemp
										.get(i).isLetterItemChoice;
								break;
							}
						}
					}

				}
				// Records the page just loaded, so the next two lines read back PAGE unchanged and
				// mTotalPage as page_total.
				mLetterList.curPageSize = PAGE;
			}
			mTotalPage = mLetterList.getPageSize();
			PAGE = mLetterList.curPageSize;
			if (mLetterList.ThreadInfoList != null
					&& mLetterList.ThreadInfoList.size() > 0) {

				if (mThreadAdapter == null) {
					mSelectionManager.setTotalCount(mLetterList.ThreadInfoList
							.size());
					mThreadAdapter = new LetterAdapter(mContext,
							mLetterList.ThreadInfoList, mSelectionManager);
					myThreadListView.setAdapter(mThreadAdapter);
				} else {
					mThreadAdapter.setThreadList(mLetterList.ThreadInfoList);
					mSelectionManager.setTotalCount(mLetterList.ThreadInfoList
							.size());
					mThreadAdapter.notifyDataSetChanged();

				}
			}
			// For example, with mTotalPage 3 and PAGE 3 the footer is hidden because there is
			// nothing more to load.
			if (mTotalPage <= 1 || PAGE >= mTotalPage) {
				loadingDataEnd();
			}

			// 缓存最多保留前10条
			ArrayList<LetterItemInfo> mCacheList = new ArrayList<LetterItemInfo>();
			int listNum = mLetterList.ThreadInfoList.size();
			if (listNum > 10) {
				listNum = 10;
			}
			for (int i = 0; i < listNum; i++) {
				mCacheList.add(mLetterList.ThreadInfoList.get(i));
			}
			LetterListInfo mCacheInfo = new LetterListInfo();
			mCacheInfo.pageSize = mLetterList.pageSize;
			mCacheInfo.curPageSize = mLetterList.curPageSize;
			mCacheInfo.threadCount = mLetterList.threadCount;
			mCacheInfo.ThreadInfoList = mCacheList;

			setLetterList(mCacheInfo, "myletter");

			// Stops both the pull-to-refresh and the load-more animations and stamps the header
			// with the current time.
			onLoadDataFinish();
		} else {
			setLoadFaildata();
		}
	}

	/**
	 * Shown for message 201, when the server reports page_total 0; tapping this layout runs
	 * getTheadList again with the current ParseType.
	 */
	public void setNoLetter() {
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		myThreadListView.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.VISIBLE);
		if (mSelectionManager != null) {
			mSelectionManager.setEnable(false);
		}
	}

	public void setLoadFaildata() {
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		myThreadListView.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.VISIBLE);
		if (mSelectionManager != null) {
			mSelectionManager.setEnable(false);
		}
	}

	private void loadingDataEnd() {
		loadingDataView.setVisibility(View.GONE);
	}

	/**
	 * Proceeds only when connected and either no load is pending or there is more than one page;
	 * otherwise it just stops the animations and, if offline, shows a network dialog.
	 */
	@Override
	public void onRefresh() {
		LoadingViewGone();
		boolean isConnect = appState.isNetworkConnected();
		if ((mIsLoading || mTotalPage > 1) && isConnect
				&& System.currentTimeMillis() - mRefreshTime > 0) {
			ParseType = "refresh";
			// ParseDataSuccess appends to this buffer, so it must be empty before a new reply
			// arrives.
			mLetterDataList.clear();
			mHomeHandler.sendEmptyMessage(0);
			mRefreshTime = System.currentTimeMillis();
			PAGE = 1;
			// ParseType and PAGE are set first because the background task reads them.
			getTheadList();
			mIsLoading = false;
			myThreadListView.stopPullLoadingText();
		} else {
			loadingDataEnd();
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(mContext,
						R.string.coolyou_network_connect_fail);
			}
		}
	}

	private void LoadingViewGone() {
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	/**
	 * Also called on failure paths, so the refresh header never stays spinning.
	 */
	private void onLoadDataFinish() {
		myThreadListView.stopRefresh();
		myThreadListView.stopLoadMore();
		mCurrentTime = Util.getCurrentTime();
		myThreadListView.setRefreshTime(mCurrentTime);
	}

	private void LoadingViewShow() {
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingText.setText(getString(R.string.coolyou_tip_loading));
	}

	/**
	 * Requests the next page only while PAGE is below mTotalPage, e.g. PAGE 1 of 3 requests page
	 * 2; mIsLoading stops repeated scroll events from sending duplicate requests.
	 */
	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();
		if ((PAGE < mTotalPage && mTotalPage != 1) && isConnect
				&& isConnect) {
			if (mIsLoading) {
				mIsLoading = false;
				ParseType = "loadmore";
				mLetterDataList.clear();
				mHomeHandler.sendEmptyMessage(0);
				LoadingViewShow();
				// Incremented before the request because the URL is built from PAGE.
				PAGE = PAGE + 1;
				getTheadList();
			}
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(mContext,
						R.string.coolyou_network_connect_fail);
			}

		}
	}

	/**
	 * Leaves selection mode and, on success, removes each deleted item from mLetterList by
	 * equality. When the list becomes empty, it shows the no-data layout and resets ParseType to
	 * privatemsg, so a tap on that layout reloads the list. The full remaining list is then
	 * cached.
	 */
	public void ShowDeleteResult(int LetterDeleteError) {
		leaveSelectionMode();

		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);

		if (LetterDeleteError == 1) {
			if (LetterDelInfoList.size() > 0) {
				for (int i = 0; i < LetterDelInfoList.size(); i++) {
					mLetterList.ThreadInfoList.remove(LetterDelInfoList.get(i));
				}
			}
			if (mLetterList.ThreadInfoList.size() > 0) {
				mThreadAdapter.setThreadList(mLetterList.ThreadInfoList);
				mThreadAdapter.notifyDataSetChanged();
				myThreadListView.invalidateViews();
			} else if (mLetterList.ThreadInfoList.size() == 0) {
				myThreadListView.setVisibility(View.GONE);
				mProgressLayoutNodata.setVisibility(View.VISIBLE);
				ParseType = "privatemsg";
			}
			Toast.makeText(mContext,
					getResources().getString(R.string.coolyou_letterdeletesuccess), Toast.LENGTH_SHORT).show();
			setLetterList(mLetterList, "myletter");
		} else {
			Toast.makeText(mContext,
					getResources().getString(R.string.coolyou_letterdeletefailure),  Toast.LENGTH_SHORT).show();
		}
		if (LetterDelInfoList != null) {
			LetterDelInfoList.clear();
		}
	}

	/**
	 * On success, sets unreadnum to 0 on every listed item contained in LetterUnReadList, redraws
	 * the list and caches it; the result is announced with a toast either way.
	 */
	public void ShowUnreadResult(int LetterUnreadError) {
		leaveSelectionMode();

		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);

		if (LetterUnreadError == 1) {
			if (mLetterList.ThreadInfoList.size() > 0) {
				for (int i = 0; i < mLetterList.ThreadInfoList.size(); i++) {
					if (LetterUnReadList.contains(mLetterList.ThreadInfoList.get(i))) {
						mLetterList.ThreadInfoList.get(i).unreadnum = 0;
					}
				}
			}
			if (mLetterList.ThreadInfoList.size() > 0) {
				mThreadAdapter.setThreadList(mLetterList.ThreadInfoList);
				mThreadAdapter.notifyDataSetChanged();
			}
			Toast.makeText(mContext,
					getResources().getString(R.string.coolyou_lettertagunreadsuccess),  Toast.LENGTH_SHORT).show();
			setLetterList(mLetterList, "myletter");
		} else {
			Toast.makeText(mContext,
					getResources().getString(R.string.coolyou_lettertagunreadfailure),  Toast.LENGTH_SHORT).show();
		}
		if (LetterUnReadList != null) {
			LetterUnReadList.clear();
		}
	}

	@Override
	public void onLoadDownMore() {
	}

	/**
	 * show toast
	 *
	 * @param text
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Parses the reply according to ParseType and reports only through mHandler, so all view
	 * changes happen in handleMessage. For list requests, page_total 0 posts 201; otherwise items
	 * are parsed when error is 1 and 200 is posted. A JSONException anywhere sets error to 0 and
	 * still posts 200, so the same routing shows the failure state.
	 */
	@Override
	public void ParseDataSuccess(String response) {

		try {
			JSONObject jsob = new JSONObject(response);
			error = jsob.getInt("error");
			if (ParseType.equals("privatemsg") || ParseType.equals("loadmore")
					|| ParseType.equals("refresh")) {
				page_total = jsob.getInt("page_total");
				if (page_total == 0) {
					Util.sendMessage(mHandler, 201);
					mHomeHandler.sendEmptyMessage(0);
				} else {
					if (error == 1) {
						JSONArray data = jsob.getJSONArray("return");
						for (int i = 0; i < data.length(); i++) {
							LetterItemInfo letter = new LetterItemInfo();
							JSONObject jsonObjet = data.getJSONObject(i);
							letter.avatarUrl = jsonObjet
									.getString("avatarUrl");
							letter.CommName = jsonObjet.getString("CommName");
							letter.CommUserID = jsonObjet
									.getString("CommUserID");
							letter.content = jsonObjet.getString("content");
							letter.dateLine = jsonObjet.getString("dateLine");
							// The reply's "unread" field supplies unreadnum, the value that
							// ShowUnreadResult later sets to 0.
							letter.unreadnum = jsonObjet.getInt("unread");
							letter.SenderName = jsonObjet
									.getString("SenderName");
							letter.SenderUserID = jsonObjet
									.getString("SenderUserID");
							mLetterDataList.add(letter);
						}
					}
					Util.sendMessage(mHandler, 200);
					mHomeHandler.sendEmptyMessage(1);
				}
			}
			if(ParseType.equals("delete")) {
				Util.sendMessage(mHandler, 200);
				mHomeHandler.sendEmptyMessage(0);
			}

			if(ParseType.equals("unread")) {

				Util.sendMessage(mHandler, 200);
				mHomeHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = 0;
			Util.sendMessage(mHandler, 200);
		}

	}

	@Override
	public void ParseDataFailed() {

	}

	/**
	 * invalidateViews redraws every row so the check boxes follow the selection mode.
	 */
	@Override
	public void enterySelectionMode() {
		mSelectionManager.enterSelectionMode();
		myThreadListView.invalidateViews();
	}

	@Override
	public void leaveSelectionMode() {
		mSelectionManager.leaveSelectionMode();
		myThreadListView.invalidateViews();
		// Selection stays disabled until setThreadData shows a fresh successful list and enables
		// it again.
		mSelectionManager.setEnable(false);
	}

	@Override
	public boolean inSelectionMode() {
		return mSelectionManager.inSelectionMode();
	}

	@Override
	public int getListCount() {
		return myThreadListView.getCount();
	}

	@Override
	public int getCheckedItemCount() {
		return mSelectionManager.getSelectedCount();
	}

	@Override
	public void selectAllItems() {
		mSelectionManager.selectAll();
		myThreadListView.invalidateViews();
	}

	@Override
	public void cancelSelectAllItems() {
		mSelectionManager.deSelectAll();
		myThreadListView.invalidateViews();
	}

	// 获取、删除、标记私信走异步
	class GetmyThreadAsyncTask extends
			AsyncTask<Void, Void, ArrayList<LetterItemInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<LetterItemInfo> doInBackground(Void... params) {
			try {
				int iParseType = 0;
				if (ParseType.equals("privatemsg") || ParseType.equals("refresh")
						|| ParseType.equals("loadmore")) {
					iParseType = 1;
				} else if (ParseType.equals("delete")) {
					iParseType = 2;
				} else if (ParseType.equals("unread")) {
					iParseType = 3;
				}
				switch (iParseType) {
				// 私信
				case 1:
					RequestParams reqParams = new RequestParams();
					AsyncParseData mAsyncParseData = new AsyncParseData(false);
					mAsyncParseData.setParseDataListener(LetterListFragment.this);
					mAsyncParseData
							.parseData(
									Util.addParams(PRIVATE_REQUEST
											+ String.valueOf(PAGE)), reqParams,
									true);
					break;
				// 删除
				case 2:
					// Only CommUserIDs are sent, so the server is told which conversations, not
					// which single messages, to act on.
					ArrayList<String> LetterDelUserIDList = new ArrayList<String>();
					for (int i = 0; i < LetterDelInfoList.size(); i++) {
						LetterDelUserIDList
								.add(LetterDelInfoList.get(i).CommUserID);
					}
					RequestParams delReqParams = new RequestParams();
					delReqParams.put("deluid", LetterDelUserIDList);
					AsyncParseData delAsyncParseData = new AsyncParseData(false);
					delAsyncParseData
							.setParseDataListener(LetterListFragment.this);
					delAsyncParseData.parseData(DELETE_REQUEST, delReqParams,
							true);
					break;
				// 标记未读
				case 3:
					ArrayList<String> LetterUnReadUserIDList = new ArrayList<String>();
					for (int i = 0; i < LetterUnReadList.size(); i++) {
						LetterUnReadUserIDList.add(LetterUnReadList.get(i).CommUserID);
					}
					RequestParams unReadReqParams = new RequestParams();
					// The mark request sends its IDs under the same "deluid" key that the delete
					// request uses.
					unReadReqParams.put("deluid", LetterUnReadUserIDList);
					AsyncParseData unReadAsyncParseData = new AsyncParseData(
							false);
					unReadAsyncParseData
							.setParseDataListener(LetterListFragment.this);
					unReadAsyncParseData.parseData(UNREAD_REQUEST,
							unReadReqParams, true);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns null; onPostExecute ignores the result because ParseDataSuccess
			// delivers the outcome.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<LetterItemInfo> result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Counts the items parsed from the latest reply, not the rows on screen.
	 */
	public int size() {

		return mLetterDataList.size();
	}

	/**
	 * Refreshes on every resume except the first one after onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(isFirst == 0){
			onRefresh();
		}else{
			isFirst = 0;
		}
	}

	/**
	 * Tags info with key, but the accumulated CacheList is always saved under "myletter" whatever
	 * key is passed.
	 */
	private void setLetterList(LetterListInfo info, String key) {
		if (info != null) {
			info.setCacheKey(key);
			CacheList.add(info);
			appState.creatCacheSaveThread(CacheList, "myletter");
		}
	}

	/**
	 * Copies the current selection into LetterDelInfoList and starts a delete request, or shows a
	 * prompt if nothing is selected; the selection manager is cleared in both cases, while the
	 * copied items are kept for ShowDeleteResult.
	 */
	@Override
	public void delete() {
		LetterDelInfoList.clear();
		ArrayList<Entity> eLetterDelInfoList = mSelectionManager
				.getSelectedList();
		for (int i = 0; i < eLetterDelInfoList.size(); i++) {
			LetterDelInfoList.add((LetterItemInfo) eLetterDelInfoList.get(i));
		}
		if (LetterDelInfoList.size() > 0) {
			ParseType = "delete";
			getTheadList();
		} else {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.coolyou_lettedelete_select);

		}
		mSelectionManager.clear();
	}

	/**
	 * Same flow as delete, but fills LetterUnReadList and sends the unread request;
	 * ShowUnreadResult consumes the list and then clears it.
	 */
	@Override
	public void mark() {
		LetterUnReadList.clear();
		ArrayList<Entity> eLetterUnReadList = mSelectionManager
				.getSelectedList();
		for (int i = 0; i < eLetterUnReadList.size(); i++) {
			LetterUnReadList.add((LetterItemInfo) eLetterUnReadList.get(i));
		}
		if (LetterUnReadList.size() > 0) {
			ParseType = "unread";
			getTheadList();
		} else {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.coolyou_letteunread_select);

		}
		mSelectionManager.clear();
	}
}
