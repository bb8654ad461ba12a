/*
 * Runs a forum search screen. The user types a term, taps a hot word or taps a history row, and a
 * background task posts the query with a page number and page size. Parsed results come back
 * through a handler and fill a paged result list. Results and paging state live in searchInfoList,
 * which the list adapter shares. REQUEST_PAGE, mTotalPage and mIsLoading coordinate page requests,
 * scroll-triggered loading and rollback after a failed page. Recent search terms are kept as rows
 * in a layout, written to SharedPreferences in finish and read back in onCreate.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.SearchResultListAdapter;
import com.dalrira.bbs.entity.SearchInfoList;
import com.dalrira.bbs.entity.SearchResultInfo;
import com.dalrira.bbs.image.CommonAsyncHttpClient;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView.IXListViewListener, so the result list calls onRefresh, onLoadMore and
 * onLoadDownMore below.
 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {

    protected static final String TAG = "SearchActivity";

    private CoolYouAppState appState;
    private ImageView backImageView;
    private EditText searchEditText;
    private FrameLayout searchButton;
    /**
     * Because these two are static, MyHandler reaches them directly rather than through its weak
     * activity reference. Each handled message hides the spinner and shows the label again.
     */
    private static TextView searchTextView;
    private static ProgressBar searchProgress;

    /**
     * Holds the accumulated results and the paging state. Its postInfoList is the same list handed
     * to the adapter, so changes made here appear after notifyDataSetChanged.
     */
    private SearchInfoList searchInfoList = new SearchInfoList();
    private SearchResultListAdapter listAdapter;
    private XListView mAdapterView;
    private Context mContext;
    /**
     * The only task that may be in flight. getList cancels it before starting another one, and
     * onDestroy cancels it as well.
     */
    private GetDataAsyncTask mTask;
    /**
     * Inflated from the same layout as loadingDataView; here it is only passed to
     * removeHeaderView. loadingDataView supplies the footer progress bar and text that the
     * loading* methods switch.
     */
    private LinearLayout refreshingDataView;
    private LinearLayout loadingDataView;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;

    /**
     * Acts as a request lock. True means no request is pending, so onRefresh and onLoadMore may
     * start one. It turns false when a request starts and back to true in setErrorVisible or
     * setProgressVisible.
     */
    private boolean mIsLoading = true;
    /**
     * Number of result pages the server reported for the current query; load-more stops once
     * REQUEST_PAGE reaches it.
     */
    private int mTotalPage = 0;
    /**
     * One-based page sent with the next request. Page 1 means a fresh result set that replaces the
     * old one.
     */
    private int REQUEST_PAGE = 1;

    private LinearLayout errorLayoutFail;
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;

    private LinearLayout mHotSearchLayout;
    private LinearLayout mHotSearchView;
    private LinearLayout m_lin_search_history;
    private LinearLayout m_lin_line_bg;
    private Button m_btn_clear_search_history;
    private List<Map<String, Object>> listItems;

    /**
     * Sent as the action parameter of every search request.
     */
    private static final String ACTION = "search_api";
    /**
     * Cache key for the stored result list and for its freshness check in getList.
     */
    private static final String KEY = "searchHotpostlist";
    /**
     * Base endpoint, passed through Util.addParams before each post.
     */
    private static final String SEARCH_REQUEST = Util.getServiceAddress() + "apkapi/getthreadlist.php?";
    /**
     * Results per page, sent as the count parameter.
     */
    private static int REQUEST_PAGE_SIZE = 30;
    /**
     * Query captured by startSearch. The background task reads it when it builds the request, and
     * it is handed to the adapter. It is emptied when the result view is left.
     */
    private String mSearchContent;
    private String mCurrentTime;

    /**
     * Time of the last accepted pull refresh; onResume resets it to 0.
     */
    private long mRefreshTime;
    private CommonAsyncHttpClient AsyncHttpClient;
    private FrameLayout backFrameLayout;
    private ProgressBar gif;

    /**
     * Receives every outcome of the background request. It is also given to the adapter.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Message codes for MyHandler. SUCCEED carries the page count in arg1 and the result list in
     * obj. FAILED is an HTTP failure. CONNECT_FAIL is a reply that was empty, unparsable or had no
     * pages. ITEM_CLICK carries a thread id and URL in its Bundle.
     */
    private static final int SEARCH_SUCCEED = 70001;
    private static final int SEARCH_FAILED = 70002;
    private static final int SEARCH_ITEM_CLICK = 70003;
    private static final int SEARCH_CONNECT_FAIL = 70008;

    /**
     * Cache age limit given to isCacheDataFailure for KEY; a cached list older than this is
     * fetched again.
     */
    private static final long DELAY_TIME_CONNECT = 1200000;

    /**
     * Chooses how a first-page failure is shown. True gives a dialog and returns to the history
     * screen; false shows a tap-to-retry layout. getListCache sets it true for refreshes and when
     * cached data exists, and false when nothing is cached.
     */
    private boolean linkErrorMode;
    /**
     * searchMode is true while results of a typed query are shown. oldSearchMode keeps its value
     * from before the latest search, so a failed first page can fall back. Results are cached only
     * when searchMode is false, and pull refresh is enabled only then.
     */
    private boolean oldSearchMode = false;
    private boolean searchMode = false;
    /**
     * Written by the HTTP callback from list_count and pushed to the adapter in UpdateView.
     */
    private int count; //搜索结果帖子总数
    private LinearLayout searchTitle;
    /**
     * 0 selects the day theme and its colors; any other stored value selects the night theme.
     */
    private int theme = 0;
    private SharedPreferences mSpSearchHistory;
    /**
     * Working copy of the history terms. finish rebuilds it from the history rows before saving,
     * so the rows, not this list, are what persists.
     */
    private ArrayList<String> mListSearchHistory = new ArrayList<String>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //读取主题配置
        SharedPreferences sp = this.getSharedPreferences("mytheme",android.content.Context.MODE_PRIVATE);

        // Keys are written by finish with the bottom row at search_history_0. Reading from 5 down
        // to 0 therefore yields top-first order, which initView appends unchanged. Empty values
        // are skipped.
        mSpSearchHistory = getSharedPreferences("search_history", android.content.Context.MODE_PRIVATE);
        //恢复搜索历史
        for (int i = 5; i >= 0; i--) {
            try {
                if (!mSpSearchHistory.getString("search_history_" + i, "").equals("")) {
                    mListSearchHistory.add(mSpSearchHistory.getString("search_history_" + i, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //根据主题获取
        theme = sp.getInt("theme", 0);
        // setTheme has to run before setContentView for the chosen style to apply to the inflated
        // views.
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        }else
            setTheme(R.style.DayTheme_main);

        setContentView(R.layout.coolyou_activity_searchnew);
        appState = CoolYouAppState.getInstance();
        mContext = this;
        refreshingDataView = (LinearLayout) getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        loadingDataView = (LinearLayout) getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        gif = (ProgressBar) this.findViewById(R.id.gif);
        mSearchContent = "";
        initView();
    }

    /**
     * Looks up the views and wires their listeners. The history restore and the list setup use
     * fields assigned earlier in this method, so lookups must stay ahead of their use.
     */
    private void initView() {
        searchTitle = (LinearLayout)findViewById(R.id.search_title);
        Util.setStatusBarTransparent(this, searchTitle);
        backFrameLayout = (FrameLayout) findViewById(R.id.left_title_icon_layout);
        backImageView = (ImageView) findViewById(R.id.search_back);
        searchButton = (FrameLayout) findViewById(R.id.search_layout);
        searchTextView = (TextView) findViewById(R.id.search_button);
        searchProgress = (ProgressBar) findViewById(R.id.search_progress);
        searchEditText = (EditText) findViewById(R.id.search_text);

        // Clears the hint while the box has focus and restores it on blur.
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEditText.setHint("");
                } else {
                    searchEditText.setHint(R.string.coolyou_index_search_hint);
                }
            }
        });

        //设置监听回车和软件键盘中的搜索键
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, so it is checked before the key code is read.
                // Both the search key and Enter run startSearch, and returning true consumes the
                // event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        //隐藏模式入口
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing exactly this keyword opens PullTestActivity instead of searching; the
                // text stays in the box.
                if (s.toString().equals("#coolyou#")) {
                    startActivity(new Intent().setClass(SearchActivity.this, PullTestActivity.class));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {// 绑定监听


            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        //热门搜索列表
        listItems = appState.getHotWord();
        mHotSearchLayout = (LinearLayout) this.findViewById(R.id.search_hot_layout);
        mHotSearchView = (LinearLayout) this.findViewById(R.id.search_grid_hot);
        m_btn_clear_search_history = (Button) this.findViewById(R.id.btn_clear_search_history);
        m_btn_clear_search_history.setVisibility(View.GONE);
        // Clearing empties only the list and the rows. The saved preferences change when finish
        // rewrites them from the now-empty layout.
        m_btn_clear_search_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListSearchHistory.clear();
                // m_lin_search_history is assigned later in initView, but it is read here only on
                // a tap, after that assignment.
                if (m_lin_search_history != null && m_lin_search_history.getChildCount() > 0) {
                    m_lin_search_history.removeAllViews();
                    if (m_btn_clear_search_history != null)
                        m_btn_clear_search_history.setVisibility(View.GONE);
                }
            }
        });

        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                TextView text = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The first chip gets a 12dp left margin; later chips get 10dp between them.
                if (i == 0) {
                    params.leftMargin = Util.dip2px(mContext, 12);
                } else {
                    params.leftMargin = Util.dip2px(mContext, 10);
                }
                text.setLayoutParams(params);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setBackgroundResource(R.drawable.qiku_search_hot_btn_bg);
                // Captured as final so that each chip's listener searches its own word.
                final String name = (String) listItems.get(i).get("hotWord");
                text.setText(name);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                if (theme != 0)
                    text.setTextColor(getResources().getColor(R.color.coolyou_post_send_unselect));
                else
                    text.setTextColor(getResources().getColor(R.color.coolyou_kupai_text_color));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEditText.setText(name);
                        startSearch();
                        searchEditText.setSelection(searchEditText.length()); //将光标移到搜索框的字符串的末尾
                    }
                });
                mHotSearchView.addView(text);
            }
        }

        // Must be looked up before the restore loop below, because addSearchHistoryItem adds rows
        // to m_lin_search_history.
        m_lin_search_history = (LinearLayout) this.findViewById(R.id.lin_search_history);
        m_lin_line_bg = (LinearLayout) this.findViewById(R.id.lin_line_bg);
        //恢复搜索历史
        if (mListSearchHistory != null) {
            for (int i = 0; i < mListSearchHistory.size(); i++) {
                // false appends with no duplicate check or cap, which keeps the restored top-first
                // order.
                addSearchHistoryItem(mListSearchHistory.get(i), false);
            }
        }

        backFrameLayout.setOnClickListener(backListener);
        mAdapterView = (XListView) findViewById(R.id.content);
        // Results stay hidden until setSearchData or an error path shows them. Back handling
        // checks this list's visibility to decide between leaving and returning to history.
        mAdapterView.setVisibility(View.INVISIBLE);


        mAdapterView.setXListViewListener(this);
        // Pull refresh and the pull-to-load footer are off. Further pages come from the scroll
        // listener instead.
        mAdapterView.hidePullLoad(true);
        mAdapterView.setPullRefreshEnable(false);

        mAdapterView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as a header row, so position p maps to result p-1.
                // Positions outside 1..size are ignored.
                if (position > 0 && position <= searchInfoList.postInfoList.size()) {
                    String thread_url = searchInfoList.postInfoList.get(position - 1).thread_url;
                    String tid = searchInfoList.postInfoList.get(position - 1).tid;
                    Intent intent = new Intent();
                    intent.putExtra("urladdress", thread_url);
                    intent.putExtra("tid", tid);
                    intent.setClass(SearchActivity.this, PostFinalActivity.class);
                    startActivity(intent);
                }
            }
        });

        mAdapterView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers load-more when scrolling stops with the last visible row within 10 of
                // the end. Example: with 31 rows, last visible 21 fires because 21 >= 31 - 10.
                // onLoadMore applies its own lock and page checks.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 10) {
                    onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mAdapterView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch after the keyboard is
                // hidden.
                FileTypeUtil.hideInputMethod(searchEditText);
                return false;
            }
        });

        mProgressLayout = (LinearLayout)findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout)findViewById(R.id.loading_dataprogress_fail);
        // Both error layouts retry through onLoadingStartView, which takes the cache path with
        // full-screen progress.
        mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
        errorLayoutFail = (LinearLayout)findViewById(R.id.loading_data_error);
        errorLayoutFail.setOnClickListener(onClickLayoutListener);

        mProgressBar = (ProgressBar)loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView)loadingDataView.findViewById(R.id.loading_text);

        // Created with the shared postInfoList, so later changes only need notifyDataSetChanged.
        // UpdateView creates a new adapter only if this is still null.
        if (listAdapter == null) {
            listAdapter = new SearchResultListAdapter(this, searchInfoList.postInfoList, handler);
            mAdapterView.setAdapter(listAdapter);
        }

    }

    /**
     * 增加历史搜索 item
     * @param name 搜索词
     * @param insertAtTop 是否作为新搜索插入到历史列表顶部
     */
    private void addSearchHistoryItem(final String name, boolean insertAtTop) {
        // Each history entry is two children, a 34dp TextView row followed by a 1px divider. That
        // is why the checks and removals below work in pairs.
        TextView text = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 34), 1.0f);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(Util.dip2px(mContext, 10), 0, 0, 0);
        text.setLayoutParams(params);
        if (theme != 0)
            text.setBackgroundColor(Color.parseColor("#202020"));
        else
            text.setBackgroundColor(Color.parseColor("#f5f5f5"));
        text.setText(name);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        if (theme != 0)
            text.setTextColor(getResources().getColor(R.color.coolyou_post_send_unselect));
        else
            text.setTextColor(getResources().getColor(R.color.coolyou_kupai_text_color));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText(name);
                startSearch();
                searchEditText.setSelection(searchEditText.length());
            }
        });

        ImageView ivLine = new ImageView(mContext);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        ivLine.setLayoutParams(ivParams);
        if (theme != 0)
            ivLine.setBackgroundColor(Color.parseColor("#363636"));
        else
            ivLine.setBackgroundColor(Color.parseColor("#d9d9d9"));

        if (insertAtTop) {
            boolean isHas = false;
            // The list is rebuilt from the TextView rows. Dividers are ImageViews, not TextViews,
            // so they are skipped.
            mListSearchHistory.clear();
            for (int i = 0; i < m_lin_search_history.getChildCount(); i++) {
                if (m_lin_search_history.getChildAt(i) instanceof TextView) {
                    TextView tv = (TextView) m_lin_search_history.getChildAt(i);
                    mListSearchHistory.add(tv.getText().toString().trim());
                }
            }

            // A term already shown is neither moved nor added again; only the clear button is
            // revealed.
            for (int i = 0; i < mListSearchHistory.size(); i++) {
                if (name.equals(mListSearchHistory.get(i))) {
                    m_btn_clear_search_history.setVisibility(View.VISIBLE);
                    return;
                }
            }

            if (!isHas) {
                // The new row and its divider go to index 0 and 1, so the newest term sits on top.
                m_lin_search_history.addView(text, 0);
                m_lin_search_history.addView(ivLine, 1);

                mListSearchHistory.add(name);
                // Above five terms, the last two children are removed: first the bottom row's
                // divider, then its text. Example: five rows are ten children; inserting one makes
                // twelve, and removing two leaves ten.
                if (mListSearchHistory.size() > 5) {
                    try {
                        m_lin_search_history.removeViewAt(m_lin_search_history.getChildCount() - 1);
                        m_lin_search_history.removeViewAt(m_lin_search_history.getChildCount() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // Restore path: rows are appended in the order given.
            m_lin_search_history.addView(text);
            m_lin_search_history.addView(ivLine);
        }
        m_btn_clear_search_history.setVisibility(View.VISIBLE);
    }

    /**
     * Starting saves the previous mode into oldSearchMode before entering search mode. Stopping
     * clears both flags and the query; the error handlers do this when a first page fails and no
     * earlier search was active.
     */
    private void setSearchMode(boolean start){
        if (start) {
            oldSearchMode = searchMode;
            searchMode = true;
        } else {
            searchMode = false;
            oldSearchMode = false;
            mSearchContent = "";
        }
    }

    private void startSearch() {
        // Needs network and non-empty text; otherwise a centered toast explains why. The text
        // isn't trimmed, so a query of only spaces still runs.
        if (FileTypeUtil.isNetworkAvailable(this)) {
            mSearchContent = searchEditText.getText().toString();
            if (!mSearchContent.isEmpty()) {
                setSearchMode(true);
                // Dropping focus brings the hint back through the focus listener.
                searchEditText.clearFocus();
                // Starting at page 1 makes setSearchData clear the old results instead of
                // appending.
                REQUEST_PAGE = 1;
                // isRefresh true forces a request whatever the cache age. isProgress false means
                // no full-screen progress is shown.
                getListCache(true, false);
                FileTypeUtil.hideInputMethod(searchEditText);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.coolyou_search_fail_null, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.coolyou_network_connect_fail, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Same behavior as onBackPressed. With no results shown it leaves; otherwise it saves the
     * trimmed query to history and returns to the hot-word and history screen.
     */
    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 搜索结果的显示与隐藏
            if (mAdapterView.getVisibility() != View.VISIBLE) {
                // finish writes the history rows to preferences before closing.
                finish();
            } else {
                if (!searchEditText.getText().toString().trim().equals("")) {
                    addSearchHistoryItem(searchEditText.getText().toString().trim(), true);
                }
                searchEditText.setText("");
                mSearchContent = "";

                m_lin_search_history.setVisibility(View.VISIBLE);
                m_lin_line_bg.setVisibility(View.VISIBLE);
                m_btn_clear_search_history.setVisibility(View.VISIBLE);
                mAdapterView.setVisibility(View.INVISIBLE);
                mHotSearchLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private OnClickListener onClickLayoutListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.loading_data_error:
                onLoadingStartView();
                break;
            case R.id.loading_dataprogress_fail:
                onLoadingStartView();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Retry through the cache path: cached results are shown first if there are any; otherwise a
     * request is forced with full-screen progress.
     */
    private void onLoadingStartView() {
        getListCache(false, true);
    }

    /**
     * Merges one page of results into searchInfoList and refreshes the list. The count parameter
     * is the page count from msg.arg1 and hides the field of the same name. A null list, as the
     * cache path passes, skips merging and only restores paging before UpdateView.
     */
    private void setSearchData(ArrayList<SearchResultInfo> mInfoList, int count) {
        if (searchInfoList == null || searchInfoList.postInfoList == null) {
            return;
        }

        if (mInfoList != null) {
            // Any non-null reply, even an empty page, switches the screen from history to results.
            mHotSearchLayout.setVisibility(View.GONE);
            m_lin_search_history.setVisibility(View.GONE);
            m_lin_line_bg.setVisibility(View.GONE);
            m_btn_clear_search_history.setVisibility(View.GONE);
            mAdapterView.setVisibility(View.VISIBLE);

            // Page 1 replaces earlier results. The adapter is notified at once so it stops drawing
            // the cleared entries.
            if (REQUEST_PAGE == 1) {
                searchInfoList.clear();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            mTotalPage = count;
            searchInfoList.setPageCount(mTotalPage);
            int size = searchInfoList.size();
            // Adds only results whose tid is not among the entries held before this batch.
            // Example: existing tids 1 and 2 with new tids 2 and 3 append only 3. Items within the
            // new batch are not compared with each other.
            if (size > 0) {
                int size_ = mInfoList.size();
                for (int i = 0; i < size_; i++) {
                    boolean isHasRepeat = true;
                    for (int j = 0; j < size; j++) {
                        if (searchInfoList.postInfoList.get(j).tid.equals(mInfoList.get(i).tid)) {
                            isHasRepeat = false;
                            break;
                        }
                    }
                    if (isHasRepeat) {
                        searchInfoList.postInfoList.add(mInfoList.get(i));
                    }
                }
            } else {
                // Nothing is held yet, so the whole page is taken as is.
                searchInfoList.postInfoList.addAll(mInfoList);
            }
            // Stored in the list so the cache path can restore the page number later.
            searchInfoList.curPageSize = REQUEST_PAGE;
            // Only non-search lists go to the cache under KEY; results of a typed query are not
            // cached.
            if (!searchMode) {
                setPostList(searchInfoList, KEY);
            }
            setProgressVisible(true);
        }

        // Read back from the list so that the null cache path also picks up the cached paging.
        mTotalPage = searchInfoList.getPageCount();
        REQUEST_PAGE = searchInfoList.curPageSize;

        UpdateView();
    }

    /**
     * Stops the refresh and load-more animations. It pushes the post total (the field count), the
     * search mode and the query to the adapter, scrolls to the top on page 1 and sets the footer.
     * Example: 3 pages at page 1 shows the more-text footer; at page 3 the text is hidden.
     */
    private void UpdateView() {
        onLoadDataFinish();

        if (listAdapter == null) {
            listAdapter = new SearchResultListAdapter(this, searchInfoList.postInfoList, handler);
            listAdapter.setPostCount(count);
            listAdapter.setSearchMode(searchMode);
            listAdapter.setSearchText(mSearchContent);
            mAdapterView.setAdapter(listAdapter);
        } else {
            listAdapter.setPostCount(count);
            listAdapter.setSearchMode(searchMode);
            listAdapter.setSearchText(mSearchContent);
            listAdapter.notifyDataSetChanged();
        }
        if (REQUEST_PAGE == 1) {
            mAdapterView.smoothScrollToPosition(0);
        }

        if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
            loadingMoreEnd();
        } else {
            loadingDataEnd();
        }
    }


    /**
     * Footer state while further pages remain: no spinner, more-text shown.
     */
    private void loadingMoreEnd() {
        try {
            if (loadingDataView != null)
                loadingDataView.setVisibility(View.VISIBLE);
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
            if (mLoadingText != null) {
                mLoadingText.setVisibility(View.VISIBLE);
                String mText = getString(R.string.coolyou_xlistview_footer_more);
                if (mText != null) {
                    mLoadingText.setText(mText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Footer state at the last page: no spinner and no text.
     */
    private void loadingDataEnd() {
        try {
            if (loadingDataView != null)
                loadingDataView.setVisibility(View.VISIBLE);
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
            if (mLoadingText != null)
                mLoadingText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Footer state while the next page loads: spinner plus loading text.
     */
    private void LoadingViewShow() {
        if (loadingDataView != null)
            loadingDataView.setVisibility(View.VISIBLE);
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        if (mLoadingText != null) {
            mLoadingText.setVisibility(View.VISIBLE);
            String mText = getString(R.string.coolyou_tip_loading);
            if (mText != null) {
                mLoadingText.setText(mText);
            }
        }
    }

    /**
     * Hides the whole footer without null checks, so it needs onCreate and initView to have set
     * these fields.
     */
    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Full-screen progress for a request started from an empty screen; the list and both error
     * layouts are hidden.
     */
    private void showProgress() {
        LoadingViewGone();
        mAdapterView.setVisibility(View.INVISIBLE);
        mProgressLayoutFail.setVisibility(View.GONE);
        errorLayoutFail.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles SEARCH_CONNECT_FAIL. It unlocks mIsLoading and drops any refresh header. On a
     * first-page failure it leaves search mode unless a search was already active before the
     * latest one.
     */
    private void setErrorVisible() {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mAdapterView.setVisibility(View.VISIBLE);
        mAdapterView.removeHeaderView(refreshingDataView);

        if (! oldSearchMode && 1 == REQUEST_PAGE) setSearchMode(false);
        if (searchMode){
            mAdapterView.setPullRefreshEnable(false);
        } else {
            mAdapterView.setPullRefreshEnable(true);
        }

        onLoadDataFinish();
        if (1 == REQUEST_PAGE) {
            // linkErrorMode true: show a dialog, save the query to history and return to the
            // history screen. False: show the tap-to-retry layout over the list.
            if (linkErrorMode) {
                errorLayoutFail.setVisibility(View.GONE);
                FileTypeUtil.showMsgDialog(this, R.string.coolyou_search_fail_more);
                if (!searchEditText.getText().toString().trim().equals("")) {
                    addSearchHistoryItem(searchEditText.getText().toString().trim(), true);
                }
                mAdapterView.setVisibility(View.GONE);
                m_lin_line_bg.setVisibility(View.VISIBLE);
                m_btn_clear_search_history.setVisibility(View.VISIBLE);
                m_lin_search_history.setVisibility(View.VISIBLE);
                mHotSearchLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayoutFail.setVisibility(View.VISIBLE);
            }
        } else {
            // A later page failed, so onLoadMore's increment is undone and the same page is
            // requested next time. Example: page 2 fails, REQUEST_PAGE goes back to 1, and the
            // footer offers more again if the total exceeds 1.
            REQUEST_PAGE--;
            errorLayoutFail.setVisibility(View.GONE);
            FileTypeUtil.showMsgDialog(this, R.string.coolyou_kupai_fail_more);
        }

        if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
            loadingMoreEnd();
        } else {
            loadingDataEnd();
        }
    }

    /**
     * Called with true on success and when a fresh cache needs no request: it hides progress and
     * error views and shows the list. Called with false for SEARCH_FAILED, or with no network and
     * no cache: it acts as setErrorVisible does, but uses mProgressLayoutFail as the retry layout.
     */
    private void setProgressVisible(boolean IsVisble) {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        errorLayoutFail.setVisibility(View.GONE);
        mAdapterView.setVisibility(View.VISIBLE);
        mAdapterView.removeHeaderView(refreshingDataView);
        if (IsVisble) {
            mProgressLayoutFail.setVisibility(View.GONE);
        } else {
            if (! oldSearchMode && 1 == REQUEST_PAGE) setSearchMode(false);
            onLoadDataFinish();
            if (1 == REQUEST_PAGE) {
                if (linkErrorMode) {
                    FileTypeUtil.showMsgDialog(this, R.string.coolyou_search_fail_more);
                    if (!searchEditText.getText().toString().trim().equals("")) {
                        addSearchHistoryItem(searchEditText.getText().toString().trim(), true);
                    }
                    mAdapterView.setVisibility(View.GONE);
                    mHotSearchLayout.setVisibility(View.VISIBLE);
                    m_lin_line_bg.setVisibility(View.VISIBLE);
                    m_btn_clear_search_history.setVisibility(View.VISIBLE);
                    m_lin_search_history.setVisibility(View.VISIBLE);

                } else {
                    mProgressLayoutFail.setVisibility(View.VISIBLE);
                }
            } else {
                REQUEST_PAGE--;
                FileTypeUtil.showMsgDialog(this, R.string.coolyou_kupai_fail_more);
            }
            if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
                loadingMoreEnd();
            } else {
                loadingDataEnd();
            }
        }
        // Pull refresh stays off in search mode and is on otherwise.
        if (searchMode){
            mAdapterView.setPullRefreshEnable(false);
        } else {
            mAdapterView.setPullRefreshEnable(true);
        }
    }

    /**
     * Stops both XListView animations and stamps the current time as the last refresh time.
     */
    private void onLoadDataFinish() {
        mAdapterView.stopRefresh();
        mAdapterView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();
        mAdapterView.setRefreshTime(mCurrentTime);
    }

    /**
     * Tags the list with its cache key and stores it through appState, from which getListCache
     * reads it back.
     */
    private void setPostList(SearchInfoList list, String key) {
        if (list != null) {
            list.setCacheKey(key);
            appState.saveObject(list, key);
        }
    }

    /**
     * Starts the HTTP post from a background thread. Results arrive through successListener
     * callbacks, which forward them to the handler. The task itself returns nothing, so
     * onPostExecute does no work.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // A task cancelled before it runs sends no request.
                if (!isCancelled()) {
                    AsyncHttpGetData();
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

        private void AsyncHttpGetData() {
            AsyncHttpClient = new CommonAsyncHttpClient(false);
            AsyncHttpClient.setOnSuccessListener(new successListener());
            // REQUEST_PAGE and mSearchContent are read here, when the task runs, not when it was
            // queued.
            AsyncHttpClient.kupaiPost(Util.addParams(SEARCH_REQUEST), getReqParams(ACTION, REQUEST_PAGE,REQUEST_PAGE_SIZE, mSearchContent), FileTypeUtil.getCookies());
        }

        /**
         * Every value is sent as a string. count is the page size, not a result total.
         */
        private RequestParams getReqParams(String action, int page, int count, String srchtxt)
        {
            RequestParams reqParams = new RequestParams();
            reqParams.put("action", action);
            reqParams.put("page", Integer.toString(page));
            reqParams.put("count", Integer.toString(count));
            reqParams.put("srchtxt", srchtxt);
            return reqParams;
        }

        /**
         * Messages from a task that was cancelled, for example by a newer getList call or by
         * onDestroy, are dropped here.
         */
        private void sendMessage(Message msg) {
            if (!isCancelled()) {
                handler.sendMessage(msg);
            }
        }

        class successListener implements CommonAsyncHttpClient.OnResultListener {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the body with the platform default charset. An empty body, a JSON error
                // or a page count of 0 all end as SEARCH_CONNECT_FAIL, which setErrorVisible
                // handles.
                ArrayList<SearchResultInfo> mdataList = new ArrayList<SearchResultInfo>();
                String json = new String(response);
                if(!json.equals(""))
                {
                    try {

                        JSONObject jsonObject = new JSONObject(json);
                        // The post total is written to the activity field count in this callback,
                        // before the message is handled.
                        count = Integer.valueOf(jsonObject.getString("list_count"));
                        // parse fills mdataList and returns the page count, which goes out in
                        // arg1.
                        int PageCount = SearchInfoList.parse(jsonObject, mdataList);
                        if (PageCount > 0) {
                            Message mSucMsg = handler.obtainMessage();
                            mSucMsg.what = SEARCH_SUCCEED;
                            mSucMsg.arg1 = PageCount;
                            mSucMsg.obj = mdataList;
                            sendMessage(mSucMsg);
                        } else {
                            Message mFailMsg = handler.obtainMessage();
                            mFailMsg.what = SEARCH_CONNECT_FAIL;
                            sendMessage(mFailMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message mFailMsg = handler.obtainMessage();
                        mFailMsg.what = SEARCH_CONNECT_FAIL;
                        sendMessage(mFailMsg);
                    }
                }
                else
                {
                    Message mFailMsg = handler.obtainMessage();
                    mFailMsg.what = SEARCH_CONNECT_FAIL;
                    sendMessage(mFailMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // An HTTP failure becomes SEARCH_FAILED, which is handled by
                // setProgressVisible(false).
                Message mFailMsg = handler.obtainMessage();
                mFailMsg.what = SEARCH_FAILED;
                sendMessage(mFailMsg);
            }
        }
    }

    /**
     * Holds the activity weakly, so queued messages don't keep a finished activity alive. Once the
     * activity is gone, a message only resets the search button.
     */
    static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = (SearchActivity)mActivity.get();
            // For every message, whatever its code, the search button's spinner gives way to its
            // label.
            searchProgress.setVisibility(View.GONE);
            searchTextView.setVisibility(View.VISIBLE);
            if (activity != null) {
                switch (msg.what) {
                    case SEARCH_SUCCEED:
                        ArrayList<SearchResultInfo> mdataList = (ArrayList<SearchResultInfo>)msg.obj;
                        activity.setSearchData(mdataList, msg.arg1);
                        break;
                    case SEARCH_FAILED:
                        activity.setProgressVisible(false);
                        break;
                    // Opens the thread from a Bundle carrying tid and thread_url, with the same
                    // extras the list's item click uses.
                    case SEARCH_ITEM_CLICK:
                        Bundle mBundle = msg.getData();
                        String tid = mBundle.getString("tid");
                        String thread_url = mBundle.getString("thread_url");
                        Intent intent = new Intent();
                        intent.putExtra("urladdress", thread_url);
                        intent.putExtra("tid", tid);
                        intent.setClass(activity, PostFinalActivity.class);
                        activity.startActivity(intent);
                        break;
                    //连接不可用
                    case SEARCH_CONNECT_FAIL:
                        activity.setErrorVisible();
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Reset so that the first pull refresh after resuming passes onRefresh's time check.
        mRefreshTime = 0;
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
    public void onBackPressed() {
        // Same logic as backListener. With no results shown it leaves; otherwise the query goes to
        // history and the screen returns to hot words and history.
        if (mAdapterView.getVisibility() != View.VISIBLE) {
            finish();
        } else {
            if (!searchEditText.getText().toString().trim().equals("")) {
                addSearchHistoryItem(searchEditText.getText().toString().trim(), true);
            }

            searchEditText.setText("");
            mSearchContent = "";

            m_lin_search_history.setVisibility(View.VISIBLE);
            m_lin_line_bg.setVisibility(View.VISIBLE);
            m_btn_clear_search_history.setVisibility(View.VISIBLE);
            mAdapterView.setVisibility(View.INVISIBLE);
            mHotSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        FileTypeUtil.hideInputMethod(searchEditText);

        //记录搜索历史
        SharedPreferences.Editor edit = mSpSearchHistory.edit();
        // Old keys are removed first, so a shorter history leaves no stale entries at higher
        // indexes.
        edit.clear();
        edit.commit();
        mListSearchHistory.clear();
        for (int i = 0; i < m_lin_search_history.getChildCount(); i++) {
            if (m_lin_search_history.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) m_lin_search_history.getChildAt(i);
                mListSearchHistory.add(tv.getText().toString().trim());
            }
        }
        // Rows were read top to bottom; reversing puts the bottom row at key 0. Example: rows C,
        // B, A are saved as 0=A, 1=B, 2=C, and onCreate reads them back as C, B, A.
        Collections.reverse(mListSearchHistory);
        for (int i = 0; i < mListSearchHistory.size(); i++) {
            edit.putString("search_history_" + i, mListSearchHistory.get(i));
        }
        edit.commit();

        // super.finish runs last, after the rows are saved.
        super.finish();
    }

    @Override
    public void onDestroy() {
        // 退出Activity时取消mTask
        if (mTask != null && !mTask.isCancelled()) {
            // Cancelling also makes sendMessage drop any later result from that task.
            mTask.cancel(true);
            mTask = null;
        }
        if (handler != null) {
            // 删除handler里的全部消息
            handler.removeCallbacksAndMessages(null);
        }
        if (listAdapter != null) {
            // 及时回收图片内存
            listAdapter.clearBitmapImage();
        }
        super.onDestroy();
    }

    /**
     * With force set, a request is made even when the cache is still fresh. Any running task is cancelled
     * first, so only the newest request delivers results.
     */
    private void getList(boolean force, boolean isConnect) {
        //有网络 && (缓存超过20分钟 || 强制刷新)
        if (isConnect && (appState.isCacheDataFailure(KEY, DELAY_TIME_CONNECT) || force)) {
            // Locks refresh and load-more until a handler path sets the flag back to true.
            mIsLoading = false;
            if (mTask != null && !mTask.isCancelled()) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new GetDataAsyncTask();
            mTask.execute();
        }
    }

    /**
     * Used after cached results are shown. It fetches page 1 again only when online and the cache
     * is stale; otherwise it just shows the list through setProgressVisible(true).
     */
    private void getList(boolean isConnect) {
        if (isConnect && appState.isCacheDataFailure(KEY, DELAY_TIME_CONNECT)) {
            REQUEST_PAGE = 1;
            mIsLoading = false;
            if (mTask != null && !mTask.isCancelled()) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new GetDataAsyncTask();
            mTask.execute();
        } else {
            setProgressVisible(true);
        }
    }

    /**
     * With isRefresh, forces a request for the current REQUEST_PAGE, with full-screen progress if
     * asked. Otherwise it reads the list cached under KEY. Cached posts are shown and refreshed if
     * stale; no cache and no network ends in the error path; no cache with network forces a
     * request. Being offline always adds a dialog at the end.
     */
    private void getListCache(boolean isRefresh, boolean isProgress) {
        boolean isConnect = appState.isNetworkConnected();

        if (isRefresh) {//刷新
            if (isProgress)
                showProgress();
            linkErrorMode = true;
            getList(isRefresh, isConnect);
        } else {
            Serializable list = appState.readObject(KEY);
            if ((null != list) && (list instanceof SearchInfoList)) {
                SearchInfoList tmp = (SearchInfoList) list;
                // Cached entries are added to whatever searchInfoList already holds, and its
                // paging values are overwritten.
                searchInfoList.count = tmp.count;
                searchInfoList.pageCount = tmp.pageCount;
                searchInfoList.curPageSize = tmp.curPageSize;
                if (tmp.postInfoList != null && tmp.size() > 0) {
                    searchInfoList.postInfoList.addAll(tmp.postInfoList);
                }
            }
            if (searchInfoList != null && searchInfoList.postInfoList != null && searchInfoList.postInfoList.size() > 0) {
                // A null list means only paging and the view are refreshed, with no merge.
                setSearchData(null, 0);
                linkErrorMode = true;
                getList(isConnect);
            } else {
                linkErrorMode = false;
                if (!isConnect) {
                    setProgressVisible(false);
                } else {
                    if (isProgress)
                        showProgress();
                    // isRefresh is false in this branch, so the request is always forced here.
                    getList(isRefresh ? false : true, isConnect);
                }
            }
        }
        //判断网络连接是否可用
        if (!isConnect) {
            FileTypeUtil.showMsgDialog(this, R.string.coolyou_network_connect_fail);
        }
    }

    /**
     * Pull-to-refresh restarts at page 1 with a forced request, but only when no request is
     * pending and the network is up. Otherwise it stops the pull animation, with a dialog if
     * offline.
     */
    @Override
    public void onRefresh() {
        boolean isConnect = appState.isNetworkConnected();
        long currentTime = System.currentTimeMillis();
        // The time check passes whenever the clock has moved past mRefreshTime, which onResume
        // sets to 0.
        if (mIsLoading && isConnect && (currentTime - mRefreshTime) > 0) {
            LoadingViewGone();
            mRefreshTime = System.currentTimeMillis();
            REQUEST_PAGE = 1;
            getListCache(true, false);//刷新
            mIsLoading = false; // 自动加载锁
        } else {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(this, R.string.coolyou_network_connect_fail);
            }
        }
    }

    /**
     * Asks for the next page only when idle, online and below the last page. Example: mTotalPage 3
     * at page 2 fetches page 3; at page 3 it only stops the footer animation. The increment comes
     * before the request so the task sends the new page, and the failure handlers undo it.
     */
    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        if (mIsLoading && (REQUEST_PAGE < mTotalPage) && (mTotalPage != 1) && isConnect) {
            LoadingViewShow();
            REQUEST_PAGE++;
            getListCache(true, false);
            mIsLoading = false;
        } else {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(this, R.string.coolyou_network_connect_fail);
            }
        }
    }

    @Override
    public void onLoadDownMore() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
