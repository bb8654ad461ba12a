/*
 * Lets the user pick friends to mention and returns them to the caller as a string of "@name "
 * tokens with result code 20. The list starts with recently used contacts read from app state
 * under "mycontactlist", followed by server pages fetched ten at a time by GetFriendListAsyncTask,
 * which passes MyFriendInfoParseData the page number, page size, search text and mFriendHandler.
 * The task itself returns null, so page data must come back another way. The public setFriendData
 * and setSearchFriendData take a page plus its total page count, merge it into friendInfoList and
 * push it to AtFriendAdapter. Selections in the adapter drive the avatar strip through MyHandler,
 * and confirming rewrites the saved recent-contact list in GetLatestContacts.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.AtFriendAdapter;
import com.dalrira.bbs.data.MyFriendInfoParseData;
import com.dalrira.bbs.entity.AtFriendItem;
import com.dalrira.bbs.entity.MyFriendinfoList;
import com.dalrira.bbs.service.FriendHandler;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public class AtFriendActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Endpoint for the friend list, built once from the service address when the class loads;
     * Util.addParams is applied to it on every request.
     */
    private static final String FRI_REQUEST = Util.getServiceAddress()
            + "apkapi/getatuser_new.php";
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    private XListView myFriendListView;
    private AtFriendAdapter mFriendAdapter;
    public Context mContext;
    private String FRIEND_POST = "mycontactlist";
    /**
     * Number of friends asked for per page; sent with every request next to REQUEST_PAGE.
     */
    private static int REQUEST_PAGE_SIZE = 10;
    /**
     * One-based page to fetch next; reset to 1 by a new search or refresh and incremented by
     * onLoadMore before the request is sent.
     */
    private int REQUEST_PAGE = 1;
    /**
     * Total page count reported with the last page; once REQUEST_PAGE reaches it, no further page
     * is requested.
     */
    private int mTotalPage = 1;
    private long mRefreshTime;
    /**
     * Set true whenever page data is applied and false right after a refresh starts, so onLoadMore
     * starts no new page until that refresh's data arrives.
     */
    private boolean mIsLoading = true;
    public CoolYouAppState appState;
    private LinearLayout loadingDataView;
    private String mCurrentTime;
    private FriendHandler mFriendHandler;
    private TextView noDataView;
    private LinearLayout mProgressLayout;
    /**
     * Holds the merged list that the adapter displays; it is created lazily by the first page that
     * arrives and cleared on refresh.
     */
    private MyFriendinfoList friendInfoList;
    private TextView mTextView;
    public StringBuilder friendlist = null;
    private LinearLayout bottomAtFriendLayout;
    public Set<String> friendSelectPic;
    public ArrayList<AtFriendItem> friendSeclectedSet;
    public ImageView[] image;
    private LinearLayout mProgressLayoutFail;
    private LinearLayout mProgressLayoutNodata;

    private ImageView mSearchImageView;
    private EditText mEditText;
    public String name = null;
    /**
     * Recently used contacts shown at the top of the list; loaded from app state and saved back by
     * GetLatestContacts.
     */
    public ArrayList<AtFriendItem> contacts;
    /**
     * Count of recent contacts at load time, which is also the index where server friends begin in
     * the merged list.
     */
    private int num = 0;
    /**
     * True after the search button is pressed, so the next search result replaces the list instead
     * of merging; onLoadMore sets it false so later search pages are appended.
     */
    private boolean ispressed;
    private boolean isSearch;
    private MyFriendInfoParseData myFriendInfo;
    private GetFriendListAsyncTask mFriendTask;
    /**
     * Search text sent with each request; it is only set by the search button and stays set, so
     * later page loads and refreshes send the same text.
     */
    private String CONTENT = null;

    private TitleBar mTitleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero "theme" value in the "mytheme" preferences selects the night style; it must be
        // applied before setContentView to affect the inflated views.
        SharedPreferences sharedPreferences = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
        int theme = sharedPreferences.getInt("theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_activity_at_friend);

        initTitleBar();

        appState = CoolYouAppState.getInstance();
        mContext = this;

        mTextView = (TextView) findViewById(R.id.friendbottomlayout);
        // Restores the recent contacts; anything that is not an ArrayList, or nothing at all,
        // yields an empty list, so num is 0.
        Serializable list = appState.readObject(FRIEND_POST);
        if (list != null && (list instanceof ArrayList)) {
            contacts = (ArrayList<AtFriendItem>) list;
        } else {
            contacts = new ArrayList<AtFriendItem>();
        }
        num = contacts.size();
        // Saved items keep their selection and divider flags, so both are cleared to start every
        // visit with nothing selected.
        for (int k = 0; k < num; k++) {
            contacts.get(k).isSelect = false;
            contacts.get(k).isLineVisible = false;
        }

        mSearchImageView = (ImageView) findViewById(R.id.search_button);
        mEditText = (EditText) findViewById(R.id.search_text);
        // Hides the hint while the field has focus and restores it when focus leaves.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    mEditText.setHint("");
                } else {
                    mEditText.setHint(R.string.coolyou_index_search_edit_hint);
                }
            }
        });
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a network connection the fail layout is shown and no request is made.
                if (FileTypeUtil.isNetworkAvailable(AtFriendActivity.this)) {
                    CONTENT = mEditText.getText().toString();
                    // An empty query only shows a toast; a real query restarts from page 1 and
                    // shows the spinner until results arrive.
                    if (!CONTENT.isEmpty()) {
                        mEditText.clearFocus();
                        ispressed = true;
                        REQUEST_PAGE = 1;
                        // The task reads the CONTENT field rather than this argument, and this
                        // instance is not stored in mFriendTask.
                        new GetFriendListAsyncTask().execute(CONTENT);
                        mProgressLayoutFail.setVisibility(View.GONE);
                        mProgressLayoutNodata.setVisibility(View.GONE);
                        myFriendListView.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.VISIBLE);
                        FileTypeUtil.hideInputMethod(mEditText);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.coolyou_atname), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mProgressLayoutFail.setVisibility(View.VISIBLE);
                    mProgressLayoutNodata.setVisibility(View.GONE);
                    myFriendListView.setVisibility(View.GONE);
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
        appState = CoolYouAppState.getInstance();
        mFriendHandler = new FriendHandler(AtFriendActivity.this);
        myFriendListView = (XListView) findViewById(R.id.mythread_list);
        // Built-in pull loading and pull refresh are off; paging is driven by the scroll listener
        // below instead.
        myFriendListView.setPullLoadEnable(false);
        myFriendListView.setPullRefreshEnable(false);
        myFriendListView.setXListViewListener(this);
        myFriendListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops within two rows of the end, the next page is asked for.
                // Example: 10 friends plus the footer give a count of 11, so a last visible
                // position of 9 triggers onLoadMore.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//滑动到了底部
                    if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                        onLoadMore();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadingDataView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.coolyou_loadingdataview, null);

        mProgressBar = (ProgressBar) loadingDataView
                .findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView
                .findViewById(R.id.loading_text);

        noDataView = (TextView) findViewById(R.id.reloading_nodata_tip);

        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutNodata = (LinearLayout) findViewById(R.id.loading_dataprogress_nodata);
        // Tapping the failure view retries the initial load.
        mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onLoadingStartView();
            }
        });
        // The footer doubles as the page-loading spinner and, with spinner and text hidden, as the
        // end-of-list marker.
        myFriendListView.addFooterView(loadingDataView);

        bottomAtFriendLayout = (LinearLayout) findViewById(R.id.bottomatfriend);
        // Starts the first page load once all views exist, because the result path touches the
        // list and progress layouts.
        onLoadingStartView();

    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIcon(getResources()
                .getDrawable(R.drawable.coolyou_selecte_confirm));
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_selectfriend));
        // The right icon confirms, the left icon closes without a result, and tapping the title
        // scrolls back to the first row.
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
            @Override
            public void rightTitleBarIconOnClick() {
                if (mFriendAdapter != null) {
                    friendSeclectedSet = mFriendAdapter.getFriendsItemList();
                }
                // Recent contacts are updated before the result is built, and result code 20
                // carries the names under "name"; with nothing selected only a toast is shown and
                // the screen stays open.
                if (friendSeclectedSet != null && friendSeclectedSet.size() > 0) {
                    GetLatestContacts();
                    Intent data = new Intent();
                    data.putExtra("name", analysisString(friendSeclectedSet));//完成按钮
                    setResult(20, data);
                    finish();
                } else {
                    Toast.makeText(AtFriendActivity.this, R.string.coolyou_no_friend_select, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void leftTitleBarIconOnClick() {
                finish();
            }

            @Override
            public void titleTextAreaOnClick() {
                //滑动到顶部
                myFriendListView.setSelection(0);
            }
        });
    }

    /**
     * Resets the overlays to the spinner and fetches the current page; used for the first load and
     * for retry after failure.
     */
    private void onLoadingStartView() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        getTheadList(false);
    }

    /**
     * Applies one page of search results. When the search button started this load, the list is
     * replaced first, so the merge loop below finds every name already present and adds none.
     */
    public void setSearchFriendData(ArrayList<AtFriendItem> mfriendInfoList, int totalPage) {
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
        // A null page changes nothing except the progress views shown above.
        if (null != mfriendInfoList) {
            mTotalPage = totalPage;
            friendInfoList.setPageSize(mTotalPage);
            // Appends only friends whose name is not yet listed, comparing each new item against
            // the whole list.
            if (friendInfoList.FriendInfoList.size() > 0) {
                // 遍历,查询
                for (int i = 0; i < mfriendInfoList.size(); i++) {
                    boolean isHasRepeat = true;
                    for (int j = 0; j < friendInfoList.FriendInfoList.size(); j++) {
                        if (friendInfoList.FriendInfoList.get(j).Friendname
                                .equals(mfriendInfoList.get(i).Friendname)) {
                            isHasRepeat = false;
                            break;
                        }
                    }
                    if (isHasRepeat) {
                        friendInfoList.FriendInfoList.add(mfriendInfoList.get(i));
                    }
                }
            } else {
                friendInfoList.FriendInfoList.addAll(mfriendInfoList);
            }
            friendInfoList.curPageSize = REQUEST_PAGE;

            mTotalPage = friendInfoList.getPageSize();
            REQUEST_PAGE = friendInfoList.curPageSize;
            // Marks the first row for a divider; the list is expected to hold at least one item
            // here.
            friendInfoList.FriendInfoList.get(0).isLineVisible = true;
            if (mFriendAdapter == null) {
                mFriendAdapter = new AtFriendAdapter(this, friendInfoList.FriendInfoList, mhandler, num, isSearch);
                myFriendListView.setAdapter(mFriendAdapter);
            } else {
                mFriendAdapter.setFriendList(friendInfoList.FriendInfoList);
                mFriendAdapter.setSearch(true);
                mFriendAdapter.notifyDataSetChanged();
            }
            // Ends paging when there is one page or the last one is loaded. Example: a total of 3
            // with REQUEST_PAGE 3 shows the empty footer.
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
            onLoadDataFinish();
        }
    }

    /**
     * Applies one page of the normal friend list, keeping recent contacts first and carrying over
     * current selections.
     */
    public void setFriendData(ArrayList<AtFriendItem> mfriendInfoList, int totalPage) {
        setProgressVisible(true);
        // Resets the bottom counter text; MyHandler rewrites it from the adapter's picture set
        // when it handles message 1.
        mTextView.setText(getResources().getString(R.string.coolyou_num_zero_atfriend));
        mIsLoading = true;
        isSearch = false;
        if (friendInfoList == null) {
            friendInfoList = new MyFriendinfoList();
        }
        if (friendInfoList.FriendInfoList != null) {
            if (null != mfriendInfoList) {
                mTotalPage = totalPage;
                friendInfoList.setPageSize(mTotalPage);
                // Drops from the incoming page the first friend matching each recent contact, so a
                // contact does not appear twice.
                if (contacts != null) {
                    for (int j = 0; j < contacts.size(); j++) {
                        for (int i = 0; i < mfriendInfoList.size(); i++) {
                            if (mfriendInfoList.get(i).Friendname
                                    .equals(contacts.get(j).Friendname)) {
                                mfriendInfoList.remove(i);
                                break;
                            }
                        }
                    }
                }

                // Divider flags are cleared on every merge because the positions that need them
                // are set again below.
                if (friendInfoList.FriendInfoList.size() > 0) {
                    for (int j = 0; j < friendInfoList.FriendInfoList.size(); j++) {
                        friendInfoList.FriendInfoList.get(j).isLineVisible = false;
                    }
                    // 遍历,查询
                    for (int i = 0; i < mfriendInfoList.size(); i++) {
                        boolean isHasRepeat = true;
                        for (int j = 0; j < friendInfoList.FriendInfoList.size(); j++) {
                            if (friendInfoList.FriendInfoList.get(j).Friendname
                                    .equals(mfriendInfoList.get(i).Friendname)) {
                                isHasRepeat = false;
                                break;
                            }
                        }
                        if (isHasRepeat) {
                            friendInfoList.FriendInfoList.add(mfriendInfoList.get(i));
                        }
                    }
                } else {
                    friendInfoList.FriendInfoList.addAll(mfriendInfoList);
                }
                // Contacts are prepended only for page 1. Example: 3 contacts and a page of 10
                // with one overlap give 3 + 9 = 12 rows, and row 3, the first server friend, gets
                // a divider along with row 0.
                if (contacts != null) {
                    if (REQUEST_PAGE == 1) {
                        friendInfoList.FriendInfoList.addAll(0, contacts);
                    }
                    if (friendInfoList.FriendInfoList.size() > num) {
                        friendInfoList.FriendInfoList.get(num).isLineVisible = true;
                    }
                    friendInfoList.FriendInfoList.get(0).isLineVisible = true;
                }
                friendInfoList.curPageSize = REQUEST_PAGE;
            }

            mTotalPage = friendInfoList.getPageSize();
            REQUEST_PAGE = friendInfoList.curPageSize;
            // Selections live in the adapter, so they are copied onto the matching names of the
            // rebuilt list to keep checked rows checked after paging.
            if (mFriendAdapter != null) {
                friendSeclectedSet = mFriendAdapter.getFriendsItemList();
                for (AtFriendItem selected : friendSeclectedSet) {
                    for (int i = 0; i < friendInfoList.FriendInfoList.size(); i++) {
                        if (selected.Friendname.equals(friendInfoList.FriendInfoList.get(i).Friendname)) {
                            friendInfoList.FriendInfoList.get(i).isSelect = true;
                            break;
                        }
                    }
                }
            }
            if (mFriendAdapter == null) {
                mFriendAdapter = new AtFriendAdapter(this, friendInfoList.FriendInfoList, mhandler, num, isSearch);
                myFriendListView.setAdapter(mFriendAdapter);
            } else {
                // The existing adapter is told the contact count, so it knows where server friends
                // begin.
                mFriendAdapter.setNumber(num);
                mFriendAdapter.setFriendList(friendInfoList.FriendInfoList);
                mFriendAdapter.setSearch(false);
                mFriendAdapter.notifyDataSetChanged();
            }
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
            onLoadDataFinish();
        }
    }

    /**
     * Moves newly selected friends to the front of the saved contact list; friends already there
     * keep their place. Once the list holds five, each new entry pushes the oldest out, so a list
     * of five stays at five.
     */
    public void GetLatestContacts() {//获取最新完成按钮触发时联系人的信息
        ArrayList<AtFriendItem> list = new ArrayList<AtFriendItem>();
        if (mFriendAdapter != null) {
            list.addAll(mFriendAdapter.getFriendsItemList());
        }

        if (list != null) {
            if (contacts != null) {
                for (int j = 0; j < contacts.size(); j++) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).Friendname
                                .equals(contacts.get(j).Friendname)) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                if (contacts.size() == 5) {
                    contacts.add(0, list.get(i));
                    contacts.remove(contacts.size() - 1);
                } else {
                    contacts.add(0, list.get(i));
                }

            }
            setContactsList(contacts, FRIEND_POST);
        }
    }

    public String analysisString(ArrayList<AtFriendItem> friendSeclectedSet) {
        String frname = "";
        for (AtFriendItem item : friendSeclectedSet) {
            frname += "@" + item.Friendname + " ";
            Log.i("frname",frname);
        }
        return frname;
    }

    /**
     * Cancels the tracked task and clears the friend handler's queue so no queued callback runs
     * against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFriendTask != null) {
            mFriendTask.cancel(true);
            mFriendTask = null;
        }
        if (null != mFriendHandler) {
            mFriendHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onRefresh() {
        LoadingViewGone();
        // 检测网络状态
        boolean isConnect = appState.isNetworkConnected();
        // A refresh is skipped when paging is idle with a single page, when offline, or when the
        // clock has not moved past the last refresh time; the footer then shows as ended.
        if ((!mIsLoading && mTotalPage <= 1) || !isConnect
                || System.currentTimeMillis() - mRefreshTime <= 0) {
            // 显示加载完毕
            loadingDataEnd();

            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(AtFriendActivity.this,
                        R.string.coolyou_network_connect_fail);
            }
        } else {
            mRefreshTime = System.currentTimeMillis(); // 设定一个请求时间

            // Clearing the list before reloading page 1 makes setFriendData prepend the recent
            // contacts again.
            if (null != friendInfoList)
                friendInfoList.FriendInfoList.clear();
            REQUEST_PAGE = 1;

            getTheadList(true); // 下拉刷新
            mIsLoading = false;

            myFriendListView.stopPullLoadingText();
        }
    }

    @Override
    public void onLoadDownMore() {
    }

    @Override
    public void onLoadMore() {

        ispressed = false;
        boolean isConnect = appState.isNetworkConnected();
        // Nothing is fetched once the last page is reached or when offline; the offline case also
        // shows a dialog.
        if (((REQUEST_PAGE >= mTotalPage) || mTotalPage == 1) || !isConnect) {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(AtFriendActivity.this,
                        R.string.coolyou_network_connect_fail);
                return;
            }
            return;
        }
        // mIsLoading blocks a new page while a refresh is still waiting for its data.
        if (mIsLoading) {
            LoadingViewShow();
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

    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Leaves the footer visible but empty, marking the end of the list.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Closes any refresh or load-more state in the list view and stamps it with the current time.
     */
    private void onLoadDataFinish() {
        myFriendListView.stopRefresh();
        myFriendListView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();
        myFriendListView.setRefreshTime(mCurrentTime);
    }

    /**
     * True shows the list and hides every overlay; false hides the list and shows the failure
     * view. Any queued message 50003 on the friend handler is dropped when showing the list.
     */
    public void setProgressVisible(boolean IsVisble) {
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
     * True hides every overlay without touching the list; false shows the no-data view, with 1
     * choosing the no-friends text and 2 the no-search-result text, while other values keep the
     * current text.
     */
    public void setNodataVisible(boolean IsVisble, int ser) {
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
            if (search == 1) {
                noDataView.setText(R.string.coolyou_no_friend);
            } else if (search == 2) {
                noDataView.setText(R.string.coolyou_no_search_outcome);
            }
            mProgressLayoutNodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any running tracked task before starting a new one, so mFriendTask holds only the
     * latest request; isRefresh does not change the request.
     */
    public void getTheadList(boolean isRefresh) {
        boolean isConnect = appState.isNetworkConnected();
        if (isConnect) {
            if (mFriendTask != null && !mFriendTask.isCancelled()) {
                mFriendTask.cancel(true);
                mFriendTask = null;
            }
            mFriendTask = new GetFriendListAsyncTask();
            mFriendTask.execute();
        }

        if (!isConnect) {
            FileTypeUtil.showMsgDialog(AtFriendActivity.this,
                    R.string.coolyou_network_connect_fail);
        }
    }

    /**
     * Null lists are not saved, so the previous saved value stays in place.
     */
    public void setContactsList(ArrayList<AtFriendItem> list, String key) {
        if (list != null) {
            appState.saveObject(list, key);
        }
    }

    class GetFriendListAsyncTask extends
            AsyncTask<String, Void, ArrayList<AtFriendItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AtFriendItem> doInBackground(String... params) {

            try {
                myFriendInfo = new MyFriendInfoParseData(AtFriendActivity.this,
                        mFriendHandler, false);
                myFriendInfo
                        .parseFriendInfoData(Util.addParams(FRI_REQUEST),
                                REQUEST_PAGE, REQUEST_PAGE_SIZE, CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<AtFriendItem> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Created with the activity instance, before onCreate, so it exists when the adapter receives
     * it.
     */
    private Handler mhandler = new MyHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a finished screen alive; messages
     * arriving after collection are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<AtFriendActivity> outer;

        public MyHandler(AtFriendActivity activity) {
            outer = new WeakReference<AtFriendActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AtFriendActivity activity = outer.get();
            if (activity != null)
            {
                switch (msg.what) {
                    // Rebuilds the avatar strip from the adapter's selected pictures and shows
                    // their count; the first avatar gets a different left margin from the rest.
                    case 1:
                        if (activity.mFriendAdapter != null) {
                            activity.bottomAtFriendLayout.removeAllViews();

                            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int) activity.getResources()
                                    .getDimension(R.dimen.coolyou_block_imageview_size),
                                    (int) activity.getResources().getDimension(R.dimen.coolyou_block_imageview_size));

                            activity.friendSelectPic = activity.mFriendAdapter.getFriendsPicItemList();
                            String info = activity.getResources().getString(R.string.coolyou_num_of_atfriend,
                                    activity.friendSelectPic.size());
                            activity.mTextView.setText(info);
                            int i = 0;
                            for (String picItem : activity.friendSelectPic) {
                                if (activity.friendSelectPic.size() > 0) {

                                    if (i == 0) {
                                        lParams.setMargins(
                                                (int) activity.getResources().getDimension(R.dimen.coolyou_atfriend_left_first),
                                                (int) activity.getResources().getDimension(
                                                        R.dimen.coolyou_category_margin1),
                                                0,
                                                (int) activity.getResources().getDimension(R.dimen.coolyou_category_margin2));
                                    } else {
                                        lParams.setMargins(
                                                (int) activity.getResources().getDimension(R.dimen.coolyou_atfriend_left_other),
                                                (int) activity.getResources().getDimension(
                                                        R.dimen.coolyou_category_margin1),
                                                0,
                                                (int) activity.getResources().getDimension(R.dimen.coolyou_category_margin2));
                                    }
                                    RoundImageView img = new RoundImageView(activity);

                                    activity.bottomAtFriendLayout.addView(img, i++, lParams);
                                    ((AtFriendActivity) activity.mContext).appState.mBlockImages
                                            .SynDisplayImage(picItem, img);
                                }
                            }
                        }
                        break;
                    // Shows a short toast from the coolyou_friendmorest string.
                    case 2:
                        Toast.makeText(activity, R.string.coolyou_friendmorest,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

}
