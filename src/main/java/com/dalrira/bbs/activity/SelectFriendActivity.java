/*
 * Shows a paged list of friends the user can pick, with saved recent contacts pinned at the top
 * and a search box that swaps in matching results. Pages are fetched on a background task that
 * builds a MyFriendInfoParseData with this activity's handler. Results come back as handler
 * messages: 50001 (arg2 1 for the normal list, 2 for search), 50002 for an empty result and 50003
 * for a failure. These route into setFriendData, setSearchFriendData, setNodataVisible or
 * setProgressVisible. The fields REQUEST_PAGE, mTotalPage, ispressed and CONTENT carry paging and
 * search state between the scroll listener, the task and these callbacks, and GetLatestContacts
 * merges the adapter's selection into the stored contacts.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.SelectFriendAdapter;
import com.dalrira.bbs.data.MyFriendInfoParseData;
import com.dalrira.bbs.entity.AtFriendItem;
import com.dalrira.bbs.entity.MyFriendinfoList;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public class SelectFriendActivity extends BaseActivity implements XListView.IXListViewListener {

    private TitleBar mTitleBar;
    private XListView myFriendListView;
    /**
     * Endpoint built from Util.getServiceAddress(); every fetch, normal or search, goes to it.
     */
    private static final String FRI_REQUEST = Util.getServiceAddress()+"apkapi/getatuser_new.php";
    private MyFriendinfoList friendInfoList;
    private SelectFriendAdapter mFriendAdapter;
    /**
     * Key for the saved recent-contacts list, used both when reading in onCreate and when writing
     * through setContactsList.
     */
    private String FRIEND_POST = "mycontactlist";
    public ArrayList<AtFriendItem> contacts;
    private MyFriendInfoParseData myFriendInfo;
    /**
     * 1-based page to request next; onLoadMore increments it, onRefresh and startSearch reset it
     * to 1, and setFriendData prepends contacts only when it is 1.
     */
    private int REQUEST_PAGE = 1;
    private GetFriendListAsyncTask mFriendTask;
    private long mRefreshTime;
    /**
     * Page count reported by the last response; paging stops once REQUEST_PAGE reaches it.
     */
    private int mTotalPage = 1;
    private LinearLayout loadingDataView;
    private String mCurrentTime;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    /**
     * Gate for onLoadMore: set true when data arrives, false right after onRefresh starts a fetch,
     * so a scroll-triggered load does not stack on a refresh still in flight.
     */
    private boolean mIsLoading = true;
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;
    /**
     * Items per page passed to the parser with each request.
     */
    private static int REQUEST_PAGE_SIZE = 10;
    public CoolYouAppState appState;
    public StringBuilder friendlist = null;
    public String name = null;
    /**
     * Count of pinned contacts at the head of the list; setFriendData and the adapter use it as
     * the index where server results begin.
     */
    private int num = 0;
    public ArrayList<AtFriendItem> friendSeclectedSet;
    private TextView noDataView;
    private LinearLayout mProgressLayoutNodata;
    /**
     * Whether the adapter currently shows search results rather than the contacts-plus-friends
     * list.
     */
    private boolean isSearch;
    private EditText mEditText;
    /**
     * Search text sent with every fetch; null until startSearch sets it, and it stays set for
     * later page loads.
     */
    private String CONTENT= null;
    /**
     * True right after a search is submitted, so the first search response replaces the list
     * instead of merging; onLoadMore clears it.
     */
    private boolean ispressed;
    public Context mContext;
    public ImageView [] image;
    public Set<String> friendSelectPic;
    private ImageView mSearchImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Theme comes from the saved "theme" preference, where any nonzero value selects night; it
        // must be applied before setContentView so views inflate with it.
        SharedPreferences sharedPreferences = getSharedPreferences("mytheme", MODE_PRIVATE);
        int flag = sharedPreferences.getInt("theme", 0);
        if (flag != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
    	setContentView(R.layout.coolyou_activity_select_friend);
        initTitleBar();
        appState = CoolYouAppState.getInstance();
        mContext = this;
        // The stored object is accepted only if it is an ArrayList; anything else, or nothing,
        // starts an empty contacts list.
        Serializable readObject = appState.readObject(FRIEND_POST);
        if (readObject != null && readObject instanceof ArrayList<?>){
        	contacts = (ArrayList<AtFriendItem>) readObject;
			
		}else{
			contacts = new ArrayList<AtFriendItem>();
		}
        // num is fixed here at the number of loaded contacts, and their selection and divider
        // flags are reset so a previous session's state does not carry over.
        num = contacts.size();
        for(int i=0; i<num; i++){
        	contacts.get(i).isSelect = false;
        	contacts.get(i).isLineVisible = false;
        }
        mSearchImageView = (ImageView) findViewById(R.id.search_button);
        mEditText = (EditText) findViewById(R.id.search_text);
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEditText.setHint("");
				} else {
					mEditText.setHint(R.string.coolyou_index_search_edit_hint);
				}
				
			}
		});
        mEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Search runs on the keyboard's search action or on Enter; returning false lets
				 // default handling continue.
				 if (actionId == EditorInfo.IME_ACTION_SEARCH
	                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	                	startSearch();
				 }
				return false;
			}
		});
        mSearchImageView.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
        appState = CoolYouAppState.getInstance();
    	myFriendListView = (XListView) findViewById(R.id.mythread_list);
    	// Built-in pull-to-refresh and pull-to-load are off; paging is driven instead by the
    	// scroll listener below.
    	myFriendListView.setPullLoadEnable(false);
        myFriendListView.setPullRefreshEnable(false);
    	myFriendListView.setXListViewListener(this);
        myFriendListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops with the last visible row within two of the end (the
                    // count includes the footer), the next page is requested; for example count 12
                    // and last visible position 10 triggers it.
                    if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
        // Footer beneath the list that shows the loading spinner or the end state; inflated with
        // no parent before being added as a footer.
        loadingDataView = (LinearLayout) getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
        noDataView = (TextView) findViewById(R.id.reloading_nodata_tip);
        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutNodata = (LinearLayout) findViewById(R.id.loading_dataprogress_nodata);
        // Tapping the failure panel retries from the loading state.
        mProgressLayoutFail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoadingStartView();
            }
        });
        // add footer
        myFriendListView.addFooterView(loadingDataView);
        onLoadingStartView();
    }

    private void initTitleBar() {

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_selectfriend));
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

            @Override
            public void rightTitleBarIconOnClick() {
            }

            @Override
            public void leftTitleBarIconOnClick() {
            	// Focus is cleared and the keyboard hidden before finishing so the soft keyboard
            	// does not stay up.
            	mEditText.clearFocus();
            	FileTypeUtil.hideInputMethod(mEditText);
            	finish();
            }

			@Override
			public void titleTextAreaOnClick() {
				// Tapping the title scrolls the list back to the first row.
				myFriendListView.setSelection(0);
			}
        });
    }
    

    /**
     * Resets to the plain loading state, with spinner shown and failure and no-data panels hidden,
     * then fetches.
     */
    private void onLoadingStartView() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        getTheadList(false);
    }

	/**
	 * Receives a page of search results. On a fresh search (ispressed) the list is first replaced
	 * by this page; the merge below then appends only names not already present, comparing by
	 * Friendname. The first row gets its divider and the adapter is switched into search mode.
	 */
	public void setSearchFriendData(
			ArrayList<AtFriendItem> mfriendInfoList, int totalPage) {
		setProgressVisible(true);
		mIsLoading = true;
		isSearch = true;
		if (friendInfoList == null) {
			friendInfoList = new MyFriendinfoList();
		}
		if (ispressed) {

			mTotalPage = totalPage;
			friendInfoList.setPageSize(mTotalPage);
			friendInfoList.FriendInfoList.clear();
			friendInfoList.FriendInfoList.addAll(mfriendInfoList);
		}
		if (mfriendInfoList != null) {
			mTotalPage = totalPage;
			friendInfoList.setPageSize(mTotalPage);
			if (friendInfoList.FriendInfoList.size() > 0) {
				for (int i = 0; i < mfriendInfoList.size(); i++) {
					boolean isNew = true;
					for (int j = 0; j < friendInfoList.FriendInfoList.size(); j++) {
						if (friendInfoList.FriendInfoList.get(j).Friendname
								.equals(mfriendInfoList.get(i).Friendname)) {
							isNew = false;
							break;
						}
					}
					if (isNew) {
						friendInfoList.FriendInfoList.add(mfriendInfoList.get(i));
					}
				}

			} else {
				friendInfoList.FriendInfoList.addAll(mfriendInfoList);
			}
			// curPageSize is set from REQUEST_PAGE and read back, so REQUEST_PAGE keeps its value
			// while mTotalPage takes the page count just stored.
			friendInfoList.curPageSize = REQUEST_PAGE;
			mTotalPage = friendInfoList.getPageSize();
			REQUEST_PAGE = friendInfoList.curPageSize;
			// Marks the first row's divider; relies on the merged list holding at least one item.
			friendInfoList.FriendInfoList.get(0).isLineVisible = true;
			if (mFriendAdapter == null) {
				mFriendAdapter = new SelectFriendAdapter(this,
						friendInfoList.FriendInfoList, num, isSearch);
				myFriendListView.setAdapter(mFriendAdapter);
			} else {
				mFriendAdapter.setFriendList(friendInfoList.FriendInfoList);
	        	mFriendAdapter.setSearch(true);
				mFriendAdapter.notifyDataSetChanged();
			}
			// More pages remain only when the total exceeds 1 and the current page is below it;
			// page 2 of 3 leaves the footer alone, page 3 of 3 switches it to the end state.
			if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {

			} else {
				// 禁用 无更多数据显示
				loadingDataEnd();
			}
			onLoadDataFinish();
		}
	}



    /**
     * Handles a page of the normal list. Server items whose names match a saved contact are
     * removed first so a pinned contact is not listed twice, and the rest are appended unless
     * already present. On page 1 the contacts are inserted at the head, and selections held by the
     * adapter are re-applied by name so checks survive a reload.
     */
    public void setFriendData(ArrayList<AtFriendItem> mfriendInfoList, int totalPage) {
    	setProgressVisible(true);
    	mIsLoading = true;
		isSearch = false;
		if (friendInfoList == null) {
			friendInfoList = new MyFriendinfoList();
		}
		if (friendInfoList.FriendInfoList != null) {
			if (mfriendInfoList != null) {
				mTotalPage = totalPage;
				friendInfoList.setPageSize(mTotalPage);
				// Each contact removes at most one matching server item; breaking right after the
				// removal keeps index j valid.
				if(contacts !=null){
					for(int i=0; i<contacts.size(); i++){
				        for(int j=0; j<mfriendInfoList.size(); j++){
				        	if(mfriendInfoList.get(j).Friendname.equals(contacts.get(i).Friendname)){
				        		mfriendInfoList.remove(j);
				        		break;
				        	}
				        }
				    }
				}
				// Existing dividers are cleared so that only the markers set below remain.
				if (friendInfoList.FriendInfoList.size() > 0) {
					for(int j=0; j<friendInfoList.FriendInfoList.size(); j++){
						friendInfoList.FriendInfoList.get(j).isLineVisible = false;
		            }
					for (int i = 0; i < mfriendInfoList.size(); i++) {
						boolean isNew = true;
						for (int j = 0; j < friendInfoList.FriendInfoList.size(); j++) {
							if (friendInfoList.FriendInfoList.get(j).Friendname
									.equals(mfriendInfoList.get(i).Friendname)) {
								isNew = false;
								break;
							}
						}
						if (isNew) {
							friendInfoList.FriendInfoList
									.add(mfriendInfoList.get(i));
						}
					}

				} else {
					friendInfoList.FriendInfoList.addAll(mfriendInfoList);
				}
				if(contacts!=null){
					// Contacts go in only with the first page; later pages append after them.
					if(REQUEST_PAGE ==1){
						friendInfoList.FriendInfoList.addAll(0,contacts);
					}
					// Index num is the first server row after the contacts, so it and row 0 get
					// dividers marking the two sections; with 3 contacts and 10 friends, rows 0
					// and 3.
					if(friendInfoList.FriendInfoList.size() > num){
						friendInfoList.FriendInfoList.get(num).isLineVisible = true;
					}
				    friendInfoList.FriendInfoList.get(0).isLineVisible = true;
				}
				friendInfoList.curPageSize = REQUEST_PAGE;
			}
			mTotalPage = friendInfoList.getPageSize();
			REQUEST_PAGE = friendInfoList.curPageSize;
			if(mFriendAdapter!=null){
				// The adapter's current selection is matched by name against the rebuilt list to
				// set isSelect on the fresh items.
				friendSeclectedSet = mFriendAdapter.getFriendsItemList();
			    for(AtFriendItem selected: friendSeclectedSet){
			       for(int i=0; i<friendInfoList.FriendInfoList.size(); i++){
			           if(selected.Friendname.equals(friendInfoList.FriendInfoList.get(i).Friendname)){
			           friendInfoList.FriendInfoList.get(i).isSelect = true;
			           break;
			           }
			       }
			   }
			}
			if (mFriendAdapter == null) {
				mFriendAdapter = new SelectFriendAdapter(this,
						friendInfoList.FriendInfoList,num,isSearch);
				myFriendListView.setAdapter(mFriendAdapter);
			} else {
				// num tells the adapter where the pinned contacts end.
				mFriendAdapter.setNumber(num);
				mFriendAdapter.setFriendList(friendInfoList.FriendInfoList);
	        	mFriendAdapter.setSearch(false);
				mFriendAdapter.notifyDataSetChanged();
			}
			if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {

			} else {
				// 禁用 无更多数据显示
				loadingDataEnd();
			}
			onLoadDataFinish();
		}
	}

      /**
       * Merges the adapter's selected friends into the recent contacts and saves them. Selections
       * already among contacts are dropped, each remaining one is inserted at the front, and while
       * the list holds five the last entry is removed to keep it at five. For example, contacts
       * [A,B,C,D,E] with selection [F,B] becomes [F,A,B,C,D].
       */
      public void GetLatestContacts() {
    	
    	ArrayList<AtFriendItem> list = new ArrayList<AtFriendItem>();
		if(mFriendAdapter!=null){
			list.addAll(mFriendAdapter.getFriendsItemList());
		}
    	if(list!=null){
	    	if(contacts !=null){
	    		for(int j=0; j< contacts.size(); j++){
			        for(int i = 0; i< list.size(); i++){
			        	if(list.get(i).Friendname.equals(contacts.get(j).Friendname)){
			        		list.remove(i);
			        		break;
			        	}
			        }
			    }
	    	}
	    	for(int i = 0; i <list.size(); i++){
	    		if(contacts.size() == 5){
	    			contacts.add(0,list.get(i));
	    			contacts.remove(contacts.size()-1);
	    		}else{
	    			contacts.add(0,list.get(i));
	    		}
	    	}
	    	setContactsList(contacts,FRIEND_POST);
    	}
    }
	public String analysisString(ArrayList<AtFriendItem> friendSeclectedSet) {
		String name = null;
		String frname ="";
		for(AtFriendItem item : friendSeclectedSet){
			 name ="@"+item.Friendname +" ";
			 frname += name;
			 Log.i("frname", frname);
		}
        return frname;
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and dropping pending messages keeps late responses from touching
        // views after the activity is destroyed.
        if (mFriendTask != null) {
            mFriendTask.cancel(true);
            mFriendTask = null;
        }
        
        if (mFriendHandler != null) {
            mFriendHandler.removeCallbacksAndMessages(null);
        }
    }
    
    private Handler mFriendHandler = new MyHandler(this);

    /**
     * Static, holding only a weak reference, so queued messages do not keep the activity alive;
     * messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<SelectFriendActivity> outer;

        public MyHandler(SelectFriendActivity activity) {

            outer = new WeakReference<SelectFriendActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            SelectFriendActivity activity = outer.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 50001:
                    ArrayList<AtFriendItem> list = (ArrayList<AtFriendItem>) msg.obj;
                    int totalPage = msg.arg1;
        			// arg2 picks the path, 1 for the normal list and 2 for search; other values
        			// are dropped.
        			if(msg.arg2==1){
        			activity.setFriendData(list,totalPage);
        			}else if(msg.arg2==2){
        				activity.setSearchFriendData(list,totalPage);
        			}
                    break;
                case 50002:
                    if (activity.mContext instanceof SelectFriendActivity) {
                        // arg2 selects which empty-state text is shown.
                        activity.setNodataVisible(false, msg.arg2);
                    }
                    break;
                case 50003:
                    if (activity.mContext instanceof SelectFriendActivity) {
                        activity.setProgressVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    @Override
    public void onLoadMore() {
    	// Any further search page is merged rather than replacing the list.
    	ispressed =false;
        boolean isConnect = appState.isNetworkConnected();
        // Stops on the last page, a single page, or no network; for example REQUEST_PAGE 3 of
        // mTotalPage 3 returns here.
        if (REQUEST_PAGE >= mTotalPage || mTotalPage == 1 || !isConnect) {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(this, R.string.coolyou_network_connect_fail);
            }
            return;
        }
        if (mIsLoading) {
            LoadingViewShow();
            // The page is incremented before the fetch because the background task reads
            // REQUEST_PAGE when it runs.
            REQUEST_PAGE++;
            getTheadList(true);
        }
    }
    private void LoadingViewShow() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getString(R.string.coolyou_tip_loading));
    }

    /**
     * Footer stays visible but with spinner and text hidden, marking that no more data follows.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    private void onLoadDataFinish() {
        myFriendListView.stopRefresh();
        myFriendListView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();
        myFriendListView.setRefreshTime(mCurrentTime);
    }
    /**
	 * 设置进度可见性
	 * 
	 * @param IsVisble
	 */
	public void setProgressVisible(boolean IsVisble) {
		// True means data arrived: a pending 50003 failure message is dropped so it cannot hide
		// the list just shown. False shows the failure panel instead of the list.
		if (IsVisble) {
			if (mFriendHandler.hasMessages(50003)) {
				mFriendHandler.removeMessages(50003);
			}
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			mProgressLayoutNodata.setVisibility(View.GONE);
			myFriendListView.setVisibility(View.VISIBLE);
		} else {
			mProgressLayout.setVisibility(View.GONE);
			myFriendListView.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.VISIBLE);
		}
	}

	
	
	/**
	 * 空帖子信息
	 * 
	 * @param IsVisble
	 */
	public void setNodataVisible(boolean IsVisble, int ser) {
		// In the false branch, ser 1 shows the no-friends text and 2 the no-results text; any
		// other value leaves the text unchanged.
		if (IsVisble) {
			if (mFriendHandler.hasMessages(50003)) {
				mFriendHandler.removeMessages(50003);
			}
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			mProgressLayoutNodata.setVisibility(View.GONE);
		} else {
			int search = ser;
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			myFriendListView.setVisibility(View.GONE);
			if(search == 1){
				noDataView.setText(R.string.coolyou_no_friend);
			}else if(search ==2 ){
			noDataView.setText(R.string.coolyou_no_search_outcome);
		}
			mProgressLayoutNodata.setVisibility(View.VISIBLE);
		}
	}

	public void getTheadList(boolean isRefresh) {
		
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            // Any earlier task not yet cancelled is cancelled so only the new fetch runs.
            if (mFriendTask != null && !mFriendTask.isCancelled()) {
                mFriendTask.cancel(true);
                mFriendTask = null;
            }
            mFriendTask = new GetFriendListAsyncTask();
            mFriendTask.execute();
        }
        if (!isConnect) {
            FileTypeUtil.showMsgDialog(this, R.string.coolyou_network_connect_fail);
        }
	}
	/**
	 * The page and search text come from REQUEST_PAGE and CONTENT at the time it runs; results
	 * reach the UI through handler messages, so the return value is null and onPostExecute does
	 * nothing extra.
	 */
	class GetFriendListAsyncTask extends AsyncTask<String, Void, ArrayList<AtFriendItem>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected ArrayList<AtFriendItem> doInBackground(String... params) {

                try {
                	myFriendInfo = new MyFriendInfoParseData(SelectFriendActivity.this, mFriendHandler,false);
                	myFriendInfo.parseFriendInfoData(FRI_REQUEST, REQUEST_PAGE, REQUEST_PAGE_SIZE, CONTENT);
                	
                } catch (Exception e) {

                    e.printStackTrace();
                    // Failure is reported as 50003 only if the task was not cancelled, so a
                    // cancelled task does not raise the failure panel.
                    if (!isCancelled()) {
                        mFriendHandler.sendEmptyMessage(50003);
                    }
                }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<AtFriendItem> result) {

            super.onPostExecute(result);
        }
    }

	/**
	 * Persists the list under the given key through appState; a null list is not saved.
	 */
	public void setContactsList(ArrayList<AtFriendItem> list,
			String constant) {
		if (list != null) {
			appState.saveObject(list, constant);
		}
	}

	@Override
	public void onRefresh() {
		LoadingViewGone();
		boolean isConnect = appState.isNetworkConnected();
		// Skips when there is nothing to reload (not loading and one page), when offline, or when
		// the clock has not advanced since the last refresh.
		if ((!mIsLoading && mTotalPage <= 1) || !isConnect
				|| (System.currentTimeMillis() - mRefreshTime <= 0)) {
			loadingDataEnd();
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(this, R.string.coolyou_network_connect_fail);
			}
			return;
		}
		mRefreshTime = System.currentTimeMillis();
		if (friendInfoList != null) {
			friendInfoList.FriendInfoList.clear();
		}
		REQUEST_PAGE = 1;
		getTheadList(true);
		// mIsLoading stays false until the refreshed data arrives, blocking onLoadMore meanwhile.
		mIsLoading = false;
		myFriendListView.stopPullLoadingText();
	}

	private void LoadingViewGone() {
		loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
	}

	@Override
	public void onLoadDownMore() {
		
	}
	/**
	 * With network and nonempty text, sets ispressed so the first response replaces the list,
	 * resets to page 1 and starts a task directly rather than through getTheadList, so mFriendTask
	 * is left as is. Empty text shows a toast; no network shows the failure panel.
	 */
	private void startSearch() {

        if (FileTypeUtil.isNetworkAvailable(this)) {
        	CONTENT = mEditText.getText().toString();
        	  if (!CONTENT.isEmpty()) {
        		  mEditText.clearFocus();
        		  ispressed = true;
        		  REQUEST_PAGE = 1;
        		  new GetFriendListAsyncTask().execute(CONTENT);
        		  mProgressLayoutFail.setVisibility(View.GONE);
                  mProgressLayoutNodata.setVisibility(View.GONE);
                  myFriendListView.setVisibility(View.GONE);
                  mProgressLayout.setVisibility(View.VISIBLE);
                  FileTypeUtil.hideInputMethod(mEditText);
               }else{
                 Toast.makeText(mContext, mContext.getString(R.string.coolyou_atname), Toast.LENGTH_SHORT).show();
               }
        } else {
            mProgressLayoutFail.setVisibility(View.VISIBLE);
            mProgressLayoutNodata.setVisibility(View.GONE);
            myFriendListView.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
        }

    }

}
