/*
 * Shows the logged-in user's private-message conversations in a paged pull-to-refresh list, and
 * lets the user select rows to delete them or clear their unread counts on the server. Each
 * network action first sets ParseType, then getTheadList starts GetmyThreadAsyncTask, which sends
 * the matching request through AsyncParseData. ParseDataSuccess parses the JSON into shared fields
 * (error, page_total, mLetterDataList) and posts codes to MyHandler, which calls setThreadData,
 * ShowDeleteResult or ShowUnreadResult. Without a network, the list saved under the "myletter"
 * cache key is shown instead, and each successful change is saved back under that key.
 * SelectionManager holds the edit-mode selection, and its listener and updateButtonStatus swap the
 * title-bar buttons between browsing and editing.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.SelectionManager;
import com.dalrira.bbs.adapter.LetterListAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.Entity;
import com.dalrira.bbs.entity.LetterItemInfo;
import com.dalrira.bbs.entity.LetterListInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the XListView's refresh and load-more listener and as the AsyncParseData callback
 * target, so every request built in GetmyThreadAsyncTask reports back into this activity.
 */
public class MyLetterListActivity extends BaseActivity implements
		XListView.IXListViewListener ,AsyncParseData.ParseDataListener {
	private static final String TAG = "MyLetterListActivity";
	/**
	 * Shared app state, used here for the network check and for starting the cache read and save
	 * threads.
	 */
	public CoolYouAppState appState = CoolYouAppState.getInstance();
	/**
	 * The list actually shown: its ThreadInfoList backs the adapter, and its curPageSize and
	 * pageSize are copied back into PAGE and mTotalPage after each load.
	 */
	private LetterListInfo mLetterList = new LetterListInfo();
	/**
	 * Every list passed to setLetterList is appended here before the whole list is handed to the
	 * cache save thread.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	/**
	 * Staging list for one parsed page; onRefresh and onLoadMore clear it before their request,
	 * and setThreadData merges it into mLetterList.
	 */
	private ArrayList<LetterItemInfo> mLetterDataList = new ArrayList<LetterItemInfo>();
	/**
	 * Copy of the selected rows taken in delete(), kept until the server answers so
	 * ShowDeleteResult knows which rows to remove.
	 */
	private ArrayList<LetterItemInfo> LetterDelInfoList = new ArrayList<LetterItemInfo>();
	/**
	 * Copy of the selected rows taken in mark(), kept until ShowUnreadResult zeroes their unread
	 * counts.
	 */
	private ArrayList<LetterItemInfo> LetterUnReadList = new ArrayList<LetterItemInfo>();
	private Context mContext;
	private FrameLayout backImg, contentEdit, contentDisEdit, selectAll,
			disselectAll;
	private XListView myThreadListView;
	private LinearLayout bottomEdit;
	private TextView titleTv;// 我帖子的text
	private LinearLayout loadingDataView;// 列表底部加载更多view
	private ProgressBar mProgressBar;
	private TextView mLoadingText;
	private LinearLayout mProgressLayout, mProgressLayoutNodata,
			mProgressLayoutFail;
	private LetterListAdapter mThreadAdapter;
	private GetmyThreadAsyncTask mThreadTask;
	private String mCurrentTime;
	private ImageView unRead;
	private ImageView delete;
	private int click = 0; // 双击顶部滚动
	private boolean isConnect;
	private long mRefreshTime;// 上次刷新时间
	/**
	 * The page number is appended straight to this URL; for example, page 2 ends the URL in
	 * "page=2" before Util.addParams runs.
	 */
	private static final String PRIVATE_REQUEST = "https://bbs.forum.example/apkapi/"
			+ "space_pm_apk.php?op=privatemsg&page=";
	private static final String DELETE_REQUEST = "https://bbs.forum.example/apkapi/"
			+ "space_pm_apk.php?op=delete";
	private static final String UNREAD_REQUEST = "https://bbs.forum.example/apkapi/"
			+ "space_pm_apk.php?op=setpmstatus";
	private int isFirst = 0;
	private int PAGE = 1;// 当前页面,传递给服务器,让其知道请求的是哪一页
	/**
	 * Error flag of the last server response; 1 means success, and a JSON parse failure sets it to
	 * 0.
	 */
	private int error = 1;
	private int page_total = 1;// 总共page,服务器返回的数据,总页数
	private int mTotalPage = 1;// 本地记录的总页数
	/**
	 * Chooses both the request doInBackground sends (privatemsg, refresh and loadmore share the
	 * list request; delete and unread have their own) and the result handler MyHandler calls on
	 * code 200.
	 */
	private String ParseType = "";
	/**
	 * True when another page may be requested; onRefresh sets it false and a successful
	 * setThreadData sets it back, so load-more waits while a refresh is pending.
	 */
	private boolean mIsLoading = true;
	/**
	 * SelectAllFlag and LetterEditFlag only steer how setThreadData marks newly loaded rows.
	 */
	private boolean SelectAllFlag = false;
	private boolean LetterEditFlag = false;
	/**
	 * Built while the activity is constructed on the main thread, so its messages and posted
	 * runnables run on the main looper.
	 */
	private Handler mHandler = new MyHandler(this);
	private LinearLayout titleBar;
	/**
	 * Tracks edit mode entered from the title bar; onBackPressed uses it to leave edit mode before
	 * closing.
	 */
	private boolean isInselectionMode = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// PAGE and ParseType are reset so that the first request fetches page 1 of the list.
		PAGE = 1;
		isFirst = 1;
		ParseType = "privatemsg";
		// requestWindowFeature and setTheme must run before setContentView; a nonzero "theme"
		// preference picks the night style.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences theme = getSharedPreferences("mytheme", 0);
		int themeFlag = theme.getInt("theme", 0); 
		if (themeFlag != 0 ) {
			setTheme(R.style.NightTheme_main);
		}else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.qiku_letterlist);
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		Util.setStatusBarTransparent(this, titleBar);
		// The selection manager is built before initViewData because getTheadList calls setEnable
		// on it at once when offline.
		initSelectonManager();
		initViewData();
		// Starts outside edit mode with selection disabled; setThreadData enables it once data
		// arrives.
		leaveSelectionMode();
	}
	
	private void initViewData() {
		isConnect=appState.isNetworkConnected();
		// The offline warning is delayed by 1100 ms, while getTheadList below still loads the
		// cached list.
		if(!isConnect) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
				}
			}, 1100);
		}
		titleTv = (TextView) this.findViewById(R.id.index_title);
		backImg = (FrameLayout) this.findViewById(R.id.content_index_goback);
		contentEdit = (FrameLayout) this.findViewById(R.id.content_edit);
		contentDisEdit = (FrameLayout) this.findViewById(R.id.content_disedit);
		selectAll = (FrameLayout) this.findViewById(R.id.content_selectall);
		disselectAll = (FrameLayout) this
				.findViewById(R.id.content_disselectall);
		bottomEdit = (LinearLayout) this.findViewById(R.id.lettereditoperate);
		unRead = (ImageView) this.findViewById(R.id.unreadimage);
		delete = (ImageView) this.findViewById(R.id.deleteimage);
		myThreadListView = (XListView) this.findViewById(R.id.letter_list);
		// Pull-up loading is off; further pages are requested by the scroll listener below
		// instead.
		myThreadListView.setPullLoadEnable(false);
		myThreadListView.setXListViewListener(this);

		myThreadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 40 rows counted, stopping with position 35 or later visible asks
				// for the next page; onLoadMore itself decides whether one exists.
				if (scrollState == SCROLL_STATE_IDLE
						&& (view.getLastVisiblePosition() >= view.getCount() - 5)) {
					// 当滚到最后一行通知加载更多
					onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

		loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar) loadingDataView
				.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView
				.findViewById(R.id.loading_text);// loading动画
		// The footer is added before any setAdapter call, which ListView on older Android versions
		// requires for footers.
		myThreadListView.addFooterView(loadingDataView);// 加载更多

		mProgressLayout = (LinearLayout) this
				.findViewById(R.id.loading_dataprogress);
		mProgressLayoutNodata = (LinearLayout) this
				.findViewById(R.id.loading_dataprogress_nodata);
		// Tapping the empty view or the failure view retries with whatever ParseType is current.
		mProgressLayoutNodata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getTheadList();
			}
		});
		mProgressLayoutFail = (LinearLayout) this
				.findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getTheadList();
			}
		});
		// Loading starts before the click listeners are wired; results arrive later through
		// MyHandler.
		getTheadList();
		titleTv.setOnClickListener(titleBarListener);
		backImg.setOnClickListener(titleBarListener);
		contentEdit.setOnClickListener(titleBarListener);
		contentDisEdit.setOnClickListener(titleBarListener);
		selectAll.setOnClickListener(titleBarListener);
		disselectAll.setOnClickListener(titleBarListener);
		unRead.setOnClickListener(titleBarListener);
		delete.setOnClickListener(titleBarListener);
	}
	

	/**
	 * Online, a new task is started for the current ParseType; offline, only the cached list is
	 * shown and selection stays disabled.
	 */
	protected void getTheadList() {
		isConnect = appState.isNetworkConnected();
		if (isConnect) {
			mProgressLayoutFail.setVisibility(View.GONE);
			mProgressLayoutNodata.setVisibility(View.GONE);
			mThreadTask = new GetmyThreadAsyncTask();
			mThreadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 连网获取我的帖子的列表
		} else {
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressLayoutNodata.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			mSelectionManager.setEnable(false);
			// Posting with no delay defers the cache read until after the current message, so
			// onCreate finishes first.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getListCache();
				}
			}, 0);
		}
	}

	/**
	 * Copies the list saved under "myletter" into mLetterList, and shows the failure view when it
	 * yields no rows.
	 */
	public void getListCache() {
		CacheOperation.CacheThread mCacheThread = appState
				.creatCacheReadThread("myletter");
		try {
			// Pauses 100 ms between starting the read thread and taking its result with
			// getReadSer.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Serializable list = mCacheThread.getReadSer();
		if (list != null && list instanceof LetterListInfo) {
			LetterListInfo tmp = (LetterListInfo) list;
			// Page counters are copied even when the cached list holds no rows.
			mLetterList.pageSize = tmp.pageSize;
			mLetterList.curPageSize = tmp.curPageSize;
			mLetterList.threadCount = tmp.threadCount;
			if (tmp.ThreadInfoList != null && tmp.size() > 0) {
				mLetterList.ThreadInfoList.clear();
				mLetterList.ThreadInfoList.addAll(tmp.ThreadInfoList);
				// Adapter work is posted to the handler, so it runs after this method returns.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mProgressLayout.setVisibility(View.GONE);
						if (mThreadAdapter == null) {
							mSelectionManager.setTotalCount(mLetterList.ThreadInfoList
									.size());
							mThreadAdapter = new LetterListAdapter(mContext,
									mLetterList.ThreadInfoList,
									mSelectionManager);
							myThreadListView.setAdapter(mThreadAdapter);
						} else {
							mThreadAdapter.setThreadList(mLetterList.ThreadInfoList);
							mSelectionManager.setTotalCount(mLetterList.ThreadInfoList
									.size());
							mThreadAdapter.notifyDataSetChanged();
						}
					}
				});
				// mTotalPage here is still the in-memory value, not the cached pageSize, so with
				// its default of 1 the footer is hidden.
				if (mTotalPage <= 1 || PAGE >= mTotalPage) {
					loadingDataEnd();
				}

			}

		}
		// Also reached when the cache held a list with no rows, which leaves the failure view as
		// the retry point.
		if (mLetterList == null || mLetterList.ThreadInfoList == null
				|| mLetterList.size() <= 0) {
			setLoadFaildata();
		}

	}

	/**
	 * Merges one page of parsed rows into mLetterList and redraws; error 1 means success, and
	 * anything else shows the failure view.
	 */
	public void setThreadData(ArrayList<LetterItemInfo> mThreadInfoList,
			int page_total, int error) {
		if (error == 1) {
			// Snapshot of the rows before this merge, used to carry each row's checked state over
			// to the newly added rows.
			ArrayList<LetterItemInfo> mThreadInfoListTemp = new ArrayList<LetterItemInfo>();
			mThreadInfoListTemp.addAll(mLetterList.ThreadInfoList);
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutNodata.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			myThreadListView.setVisibility(View.VISIBLE);
			if(mSelectionManager!=null)
				mSelectionManager.setEnable(true);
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
						// In select-all edit mode, every new row arrives checked and with its
						// checkbox shown.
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
						// For each old row, the first row in the merged list with the same
						// CommUserID takes its checked state. For example, if user 12 was checked
						// before a refresh, the reloaded row for user 12 is checked again.
						for(int m=0;m<mThreadInfoListTemp.size();m++){
							for(int j=0;j<mLetterList.ThreadInfoList.size();j++){
								if(mLetterList.ThreadInfoList.get(j).CommUserID.equals(mThreadInfoListTemp.get(m).CommUserID))
								{
									mLetterList.ThreadInfoList.get(j).isLetterItemChoice=mThreadInfoListTemp.get(m).isLetterItemChoice;
									break;
								}
							}
						}
					}
				} else {
					mLetterList.ThreadInfoList.addAll(mThreadInfoList);
					for(int i=0;i<mThreadInfoListTemp.size();i++){
						for(int j=0;j<mLetterList.ThreadInfoList.size();j++){
							if(mLetterList.ThreadInfoList.get(j).CommUserID.equals(mThreadInfoListTemp.get(i).CommUserID))
							{
								mLetterList.ThreadInfoList.get(j).isLetterItemChoice=mThreadInfoListTemp.get(i).isLetterItemChoice;
								break;
							}
						}
					}
				}
				// Only a non-null page advances the stored page; otherwise the next two lines
				// restore PAGE and mTotalPage from mLetterList.
				mLetterList.curPageSize = PAGE;
			}
			mTotalPage = mLetterList.getPageSize();
			PAGE = mLetterList.curPageSize;
			if (mLetterList.ThreadInfoList != null
					&& mLetterList.ThreadInfoList.size() > 0) {
				if (mThreadAdapter == null) {
					mSelectionManager.setTotalCount(mLetterList.ThreadInfoList
							.size());
					mThreadAdapter = new LetterListAdapter(mContext,
							mLetterList.ThreadInfoList, mSelectionManager);
					myThreadListView.setAdapter(mThreadAdapter);
				} else {
					mThreadAdapter.setThreadList(mLetterList.ThreadInfoList);
					mSelectionManager.setTotalCount(mLetterList.ThreadInfoList
							.size());
					mThreadAdapter.notifyDataSetChanged();
				}
			}
			// Example: PAGE 3 of mTotalPage 3 hides the load-more footer, while PAGE 1 of 3 leaves
			// it visible.
			if (mTotalPage <= 1 || PAGE >= mTotalPage) {
				loadingDataEnd();
			}

			// Each successful load saves the whole merged list to the cache.
			setLetterList(mLetterList, "myletter");

			onLoadDataFinish();
		} else {
			setLoadFaildata();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// A logged-out user is sent away; otherwise notification 8 is cancelled through
		// Util.cancelNotify.
		if (Util.isLogin(mContext)) {
			Util.cancelNotify(mContext, 8);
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
		// Cancels the task and drops queued handler messages and posted runnables, such as the
		// delayed offline dialog and the click-count reset.
		if (mThreadTask != null) {
			mThreadTask.cancel(true);
			mThreadTask = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Its listener swaps the title-bar buttons when the mode changes; enable and per-item
	 * selection changes are ignored.
	 */
	private void initSelectonManager() {
		mSelectionManager = new SelectionManager(this);
		mSelectionManager.setSelectionListener(new SelectionManager.SelectionListener() {
			@Override
			public void onSelectionModeChange(int mode) {
				switch (mode) {
				case SelectionManager.LEAVE_SELECTION_MODE:
					bottomEdit.setVisibility(View.GONE);
					backImg.setVisibility(View.VISIBLE);
					selectAll.setVisibility(View.GONE);
					disselectAll.setVisibility(View.GONE);
					contentEdit.setVisibility(View.VISIBLE);
					contentDisEdit.setVisibility(View.GONE);
					break;
				case SelectionManager.SELECT_ALL_MODE:
					selectAll.setVisibility(View.GONE);
					disselectAll.setVisibility(View.VISIBLE);
					break;
				case SelectionManager.LEAVE_SELECT_ALL_MODE:
					selectAll.setVisibility(View.VISIBLE);
					disselectAll.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onSelectionEnableChange(boolean enable) {

			}

			@Override
			public void onSelectionChange(Entity item, boolean selected) {

			}
		});
		setSelectionManager(mSelectionManager);
	}

	@Override
	public void enterySelectionMode() {
		mSelectionManager.enterSelectionMode();
		// invalidateViews redraws the visible rows so their checkboxes follow the new mode.
		myThreadListView.invalidateViews();
	}

	@Override
	public void leaveSelectionMode() {
		mSelectionManager.leaveSelectionMode();
		myThreadListView.invalidateViews();
		
		// Disabling the manager after leaving keeps rows unselectable until a successful load or
		// handler code 1 enables it again.
		mSelectionManager.setEnable(false);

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
	
	private View.OnClickListener titleBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Network state is read once per tap, but only entering edit mode checks it.
			boolean isConnect = appState.isNetworkConnected();
			switch (v.getId()) {
			case R.id.index_title:
				scrollToTop();
				break;
			case R.id.content_index_goback: {
				finish();
				break;
			}
			case R.id.content_selectall:
				// selectAllItems repeats the selection and redraws the rows; updateButtonStatus
				// then shows the deselect-all button.
				mSelectionManager.selectAll();
				selectAllItems();
				updateButtonStatus(true, true);
				break;
			case R.id.content_disselectall:
				mSelectionManager.deSelectAll();
				cancelSelectAllItems();
				updateButtonStatus(true, false);
				break;
			case R.id.content_edit:
				// Edit mode is refused offline because both delete and mark need the server.
				if(!isConnect)
				{
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
					return;
				}
				isInselectionMode = true;
				mSelectionManager.enterSelectionMode();
				enterySelectionMode();
				updateButtonStatus(true, false);
				break;
			case R.id.content_disedit:
				isInselectionMode = false;
				mSelectionManager.leaveSelectionMode();
				leaveSelectionMode();
				updateButtonStatus(false, false);
				break;
			case R.id.deleteimage:
				delete();
				break;

			case R.id.unreadimage:
				mark();
				break;
			}
		}
	};
	
	/**
	 * Sets the title bar for browsing (back and edit shown) or editing (bottom bar and done
	 * button, plus select-all or deselect-all according to the second flag).
	 */
	protected void updateButtonStatus(Boolean isInselectionMode, Boolean isInselecAllMode) {
		if(isInselectionMode)
		{
			bottomEdit.setVisibility(View.VISIBLE);
			backImg.setVisibility(View.GONE);
			contentEdit.setVisibility(View.GONE);
			contentDisEdit.setVisibility(View.VISIBLE);
			if(isInselecAllMode)
			{
				selectAll.setVisibility(View.GONE);
				disselectAll.setVisibility(View.VISIBLE);
			}
			else
			{
				selectAll.setVisibility(View.VISIBLE);
				disselectAll.setVisibility(View.GONE);
			}
		}else
		{
			bottomEdit.setVisibility(View.GONE);
			backImg.setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.GONE);
			disselectAll.setVisibility(View.GONE);
			contentEdit.setVisibility(View.VISIBLE);
			contentDisEdit.setVisibility(View.GONE);
		}
	}

	// 删帖
	@Override
	public void delete() {
		// Selected rows are copied here before mSelectionManager.clear() runs at the end, so the
		// pending request still has them.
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
		// Selection is cleared whether or not a request was sent.
		mSelectionManager.clear();
	}

	// 标记
	@Override
	public void mark() {
		LetterUnReadList.clear();
		ArrayList<Entity> eLetterUnReadList = mSelectionManager
				.getSelectedList();
		for (int i = 0; i < eLetterUnReadList.size(); i++) {
			LetterUnReadList.add((LetterItemInfo) eLetterUnReadList.get(i));
		}
		if (LetterUnReadList.size() > 0) {
			// Uses the same request path as delete, told apart only by ParseType.
			ParseType = "unread";
			getTheadList();
		} else {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.coolyou_letteunread_select);
		}
		mSelectionManager.clear();
	}

	public class GetmyThreadAsyncTask extends
			AsyncTask<Void, Void, ArrayList<LetterItemInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<LetterItemInfo> doInBackground(Void... arg0) {
			// Maps ParseType to a request: 1 for the three list modes, 2 for delete and 3 for
			// unread; any other value sends nothing.
			int iParseType = 0;
			try {
				 if(ParseType.equals("privatemsg")||ParseType.equals("refresh")||ParseType.equals("loadmore")){
					 iParseType=1;
				 }else  if(ParseType.equals("delete")){
					 iParseType=2;
				 }else if(ParseType.equals("unread")){
					 iParseType=3;
				 }

				switch (iParseType) {

				case 1:
					RequestParams reqParams = new RequestParams();
					AsyncParseData mAsyncParseData = new AsyncParseData(false);
					mAsyncParseData.setParseDataListener(MyLetterListActivity.this);
					// The parsed response arrives through ParseDataSuccess, not through this
					// task's return value, which is always null.
					mAsyncParseData.parseData(
							Util.addParams(PRIVATE_REQUEST + String.valueOf(PAGE)),
							reqParams, true);
					
					break;
				case 2:
					ArrayList<String> LetterDelUserIDList = new ArrayList<String>();
					for (int i = 0; i < LetterDelInfoList.size(); i++) {
						LetterDelUserIDList
								.add(LetterDelInfoList.get(i).CommUserID);
					}
					RequestParams delReqParams = new RequestParams();
					// The selected rows' CommUserID values are sent as the list parameter
					// "deluid".
					delReqParams.put("deluid", LetterDelUserIDList);
					AsyncParseData delAsyncParseData = new AsyncParseData(false);
					delAsyncParseData
							.setParseDataListener(MyLetterListActivity.this);
					delAsyncParseData.parseData(DELETE_REQUEST,
							delReqParams, true);
					
					break;
				case 3:
					ArrayList<String> LetterUnreadUserIDList = new ArrayList<String>();
					for (int i = 0; i < LetterUnReadList.size(); i++) {
						LetterUnreadUserIDList.add(LetterUnReadList.get(i).CommUserID);
					}
					RequestParams unReadReqParams = new RequestParams();
					// The unread request reuses the "deluid" parameter name for its user IDs.
					unReadReqParams.put("deluid", LetterUnreadUserIDList);
					AsyncParseData unReadAsyncParseData = new AsyncParseData(false);
					unReadAsyncParseData
							.setParseDataListener(MyLetterListActivity.this);
					unReadAsyncParseData.parseData(UNREAD_REQUEST,
							unReadReqParams, true);
					
					break;
				default:
					break;
					
				}

			} catch (Exception e) {
				// Failures while building the request are only printed; no message reaches
				// MyHandler, so the screen keeps its current state.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<LetterItemInfo> result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs for every request type; the shared fields error, page_total and mLetterDataList are
	 * written here and read by MyHandler when it handles code 200.
	 */
	@Override
	public void ParseDataSuccess(String response) {
		try {
			JSONObject jsob=new JSONObject(response);
			error=jsob.getInt("error");
			if(ParseType.equals("privatemsg")||ParseType.equals("loadmore")||ParseType.equals("refresh")){
				page_total=jsob.getInt("page_total");
			// A page_total of 0 means there are no conversations: 201 is the code MyHandler maps
			// to setNoLetter, and code 0 disables selection.
			if(page_total==0) {
				Util.sendMessage(mHandler, 201);
				mHandler.sendEmptyMessage(0);
			} else {
				if(error==1){
					// Rows from the "return" array are appended to mLetterDataList; a missing key
					// throws JSONException, which sets error to 0.
					JSONArray data=jsob.getJSONArray("return");
						for(int i=0;i<data.length();i++){
							LetterItemInfo letter=new LetterItemInfo();
							JSONObject jsonObjet=data.getJSONObject(i);
							letter.avatarUrl=jsonObjet.getString("avatarUrl");
							letter.CommName=jsonObjet.getString("CommName");
							letter.CommUserID=jsonObjet.getString("CommUserID");
							letter.content=jsonObjet.getString("content");
							letter.dateLine=jsonObjet.getString("dateLine");
							letter.unreadnum=jsonObjet.getInt("unread");
							letter.SenderName=jsonObjet.getString("SenderName");
							letter.SenderUserID=jsonObjet.getString("SenderUserID");
							mLetterDataList.add(letter);
						}
					}
					// Code 200 is sent even when error is not 1, so setThreadData then shows the
					// failure view.
					Util.sendMessage(mHandler, 200);
					mHandler.sendEmptyMessage(1);
				}
			}
            if(ParseType.equals("delete")){
            	// After a delete, selection stays disabled (code 0); after an unread mark, it is
            	// enabled again (code 1).
            	Util.sendMessage(mHandler, 200);
				mHandler.sendEmptyMessage(0);
			}
            if(ParseType.equals("unread")){
            	Util.sendMessage(mHandler, 200);
				mHandler.sendEmptyMessage(1);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response is reported as error 0 through code 200, so the result handler
			// for the current ParseType shows its failure state.
			error = 0;
			Util.sendMessage(mHandler, 200);
		}
	}
	@Override
	public void ParseDataFailed() {
		
	}
	/**
	 * With error 1, the deleted rows are removed from mLetterList by equals, and an empty list
	 * switches to the no-data view.
	 */
	public void ShowDeleteResult(int LetterDeleteError) {
		leaveSelectionMode();
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		if (LetterDeleteError == 1) {
			if (LetterDelInfoList.size() > 0) {
				for (int i = 0; i < LetterDelInfoList.size(); i++) {
					mLetterList.ThreadInfoList
							.remove(LetterDelInfoList.get(i));
				}

			}
			if (mLetterList.ThreadInfoList.size() > 0) {

				myThreadListView.invalidateViews();
			} else if (mLetterList.ThreadInfoList.size() == 0) {
				myThreadListView.setVisibility(View.GONE);
				mProgressLayoutNodata.setVisibility(View.VISIBLE);
				// Resetting ParseType lets a tap on the no-data view request page 1 of the list
				// instead of repeating the delete.
				ParseType = "privatemsg";
			}
			Toast.makeText(mContext,
					getResources().getString(R.string.coolyou_letterdeletesuccess),
					Toast.LENGTH_SHORT).show();
			setLetterList(mLetterList, "myletter");
		} else {
			Toast.makeText(mContext,
					getResources().getString(R.string.coolyou_letterdeletefailure),
					Toast.LENGTH_SHORT).show();
		}
		// Clearing afterwards keeps a later delete from reusing these rows.
		if (LetterDelInfoList != null)
			LetterDelInfoList.clear();
	}

	/**
	 * With error 1, zeroes unreadnum on every shown row that LetterUnReadList contains, then
	 * redraws and saves the list.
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
					getResources().getString(R.string.coolyou_lettertagunreadsuccess),
					Toast.LENGTH_SHORT).show();
			setLetterList(mLetterList, "myletter");
		} else {

			Toast.makeText(mContext,
					getResources().getString(R.string.coolyou_lettertagunreadfailure),
					Toast.LENGTH_SHORT).show();
		}
		if (LetterUnReadList != null)
			LetterUnReadList.clear();
	}

	/**
	 * Skips the request when a single page is known and a refresh is pending, when offline, or
	 * when no time has passed since the last refresh. mRefreshTime starts at 0 and mIsLoading at
	 * true, so the first online refresh always proceeds.
	 */
	@Override
	public void onRefresh() {
		LoadingViewGone();
		boolean isConnect = appState.isNetworkConnected();
		if (((!mIsLoading && mTotalPage <= 1))
				|| !isConnect
				|| (isConnect && System.currentTimeMillis() - mRefreshTime <= 0)) {
			loadingDataEnd();
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(mContext,
						R.string.coolyou_network_connect_fail);
			}

		} else {
			ParseType="refresh";
			mLetterDataList.clear();
			// Code 0 disables selection while the list is being replaced.
			mHandler.sendEmptyMessage(0);
			mRefreshTime = System.currentTimeMillis();
			PAGE = 1;
			getTheadList();
			// mIsLoading stays false until setThreadData succeeds, so onLoadMore ignores scrolls
			// in the meantime.
			mIsLoading = false;
			myThreadListView.stopPullLoadingText();
		}
	}

	/**
	 * The failure view hides the list and disables selection; tapping it retries through
	 * getTheadList.
	 */
	public void setLoadFaildata() {
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		myThreadListView.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.VISIBLE);
		if(mSelectionManager!=null)
		{
		    mSelectionManager.setEnable(false);
		}

	}

	/**
	 * The empty view is shown for a page_total of 0 or after the last row is deleted.
	 */
	public void setNoLetter() {
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		myThreadListView.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.VISIBLE);
		if(mSelectionManager!=null)
		{
		    mSelectionManager.setEnable(false);
		}

	}

	@Override
	public void onLoadDownMore() {

	}

	private void LoadingViewGone() {
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	/**
	 * Ends both the pull-refresh and load-more states and stamps the header with the current time.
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

	private void loadingDataEnd() {
		loadingDataView.setVisibility(View.GONE);
	}

	/**
	 * Example: online with PAGE 1, mTotalPage 3 and no refresh pending, page 2 is requested; with
	 * PAGE 3 of 3 only the loading state ends.
	 */
	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();

		if (PAGE < mTotalPage && mTotalPage != 1 && isConnect) {
			if (mIsLoading) {
				ParseType="loadmore";
				mLetterDataList.clear();
				mHandler.sendEmptyMessage(0);
				LoadingViewShow();
				// PAGE is raised before the request so that doInBackground builds the URL for the
				// next page.
				PAGE++;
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
	 * Tags info with key and hands the accumulated CacheList to appState's cache save thread.
	 */
	private void setLetterList(LetterListInfo info, String key) {
		if (info != null) {
			info.setCacheKey(key);
			CacheList.add(info);
			appState.creatCacheSaveThread(CacheList, key);

		}
	}

	/**
	 * Scrolls to the top on the second tap within one second. For example, taps at 0 ms and 400 ms
	 * jump to row 0, but taps at 0 ms and 1200 ms do not, because the first tap's reset at 1000 ms
	 * has set click back to 0.
	 */
	public void scrollToTop() {
		click++;
		if (click >= 2) {
			if (myThreadListView != null) {
				myThreadListView.setSelection(0);
				click = 0;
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
	 * Size of the staging list from the last response, not of the list shown.
	 */
	public int size() {
		return mLetterDataList.size();
	}
	@Override
	public void onBackPressed() {
		
		// Back first leaves edit mode, and only a second back press closes the screen.
		if(isInselectionMode){
			 isInselectionMode = false;
			 leaveSelectionMode();
             updateButtonStatus(false,false);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it alive; messages
	 * that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<MyLetterListActivity> outer;

		public MyHandler(MyLetterListActivity msgactivity) {
			outer = new WeakReference<MyLetterListActivity>(msgactivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyLetterListActivity activity = outer.get();
			if (activity != null) {
				int what = msg.what;
				// Codes 0 and 1 toggle selection, 200 dispatches the parsed result by ParseType,
				// and 201 shows the empty view.
				switch (what) {
				case 0:
					activity.mSelectionManager.setEnable(false);
					break;
				case 1:
					activity.mSelectionManager.setEnable(true);
					break;
				case 200:
					if (activity.ParseType.equals("privatemsg")||activity.ParseType.equals("loadmore")||activity.ParseType.equals("refresh")) {
						activity.setThreadData(activity.mLetterDataList,activity.page_total,activity.error);
					} else  if(activity.ParseType.equals("delete")){
						activity.ShowDeleteResult(activity.error);
					} else if(activity.ParseType.equals("unread")){
						activity.ShowUnreadResult(activity.error);
					}
				  break;
				case 201:
				      activity.setNoLetter();
				      break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		}
	}
}
