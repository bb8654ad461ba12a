/*
 * Lists users for the forum id passed as the intent extra "fid", with a name search and more pages
 * loaded as the list scrolls. Every load goes through startUserRequest, which POSTs fid, page and
 * username on the app's shared Volley queue, parses the JSON reply with Gson into LocalUserResult,
 * and either replaces the list adapter or appends to it. The fields page, searchName, isLoading
 * and totalPage are shared by the search button, the scroll listener and the response callbacks. A
 * footer view shows loading progress and is hidden when a response or error arrives, and the
 * latest request is cancelled in onDestroy.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.LocalUserAdapter;
import com.dalrira.bbs.entity.LocalUser;
import com.dalrira.bbs.entity.LocalUserList;
import com.dalrira.bbs.entity.LocalUserResult;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalUserActivity extends BaseActivity
{

    private static final String USER_URL = "https://bbs.forum.example/apkapi/city.php?mod=home&action=users";

    private EditText mNameEdit;
    private ImageView mSearchBtn;
    private ListView mUserList;
    private LocalUserAdapter mUserAdapter;
    
    private TitleBar mTitleBar;
    
    // http请求队列，全局唯一
    private RequestQueue mRequestQueue;
    // http请求
    private StringRequest mStringRequest;
    private Context mContext;
    // loading view
    private ProgressBar mProgressBar;
    private LinearLayout loadingDataView;
    private TextView mLoadingText;
    
    private String fid;
    
    /**
     * One-based page number sent in the next request; the search button resets it to 1 and
     * onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Set from page_end of the last parsed response; onLoadMore only runs while it is 0.
     */
    private int totalPage = 0;
    /**
     * List position recorded when a load-more is triggered and restored after appended rows
     * arrive.
     */
    private int selection = 0;
    /**
     * True from the moment a request is built until its success or error callback runs.
     */
    private boolean isLoading = false;
    /**
     * Name filter reused by load-more requests, so later pages keep the last search.
     */
    private String searchName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences share = getSharedPreferences("mytheme", 0);
        int mTheme = share.getInt("theme", 0);
        if (mTheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }

        setContentView(R.layout.activity_local_user);
        mContext = this;
        mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();

        initView();
        // Read before the first request because getParams puts it in the request body; a missing
        // extra leaves it null.
        fid = this.getIntent().getStringExtra("fid");
        startUserRequest("");
    }

    private void initView()
    {
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);;
        mTitleBar.setTitleText(this.getResources().getString(R.string.local_people));
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister(){

            @Override
            public void leftTitleBarIconOnClick() {
                LocalUserActivity.this.finish();
            }

            @Override
            public void titleTextAreaOnClick() {
                
            }

            @Override
            public void rightTitleBarIconOnClick() {
                
            }});
        
        mNameEdit = (EditText) findViewById(R.id.local_user_search);
        mUserList = (ListView) findViewById(R.id.local_user_list);
        loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.coolyou_loadingdataview, null);
        mProgressBar = (ProgressBar) loadingDataView
                .findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView
                .findViewById(R.id.loading_text);
        // Added before the response handler first calls setAdapter.
        mUserList.addFooterView(loadingDataView);
        mUserList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Triggers when scrolling stops within five items of the end; the count includes
                // the footer, so with 20 rows plus footer (count 21) a last visible position of 16
                // or more loads more.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= view
                                .getCount() - 5)
                {
                    onLoadMore();
                    selection = view.getSelectedItemPosition();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
            {

            }
        });
        mSearchBtn = (ImageView) findViewById(R.id.local_user_search_btn);
        mSearchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Resetting to page 1 makes the response replace the adapter instead of appending
                // to it.
                page = 1;
                FileTypeUtil.hideInputMethod(mNameEdit);
                String name = mNameEdit.getText().toString().trim();
                searchName = name;
                startUserRequest(name);
            }
        });
    }

    public void onLoadMore()
    {
        // Skips while a request is in flight, and stops once a response has set a non-zero
        // page_end.
        if (totalPage == 0 && !isLoading)
        {
            page++;
            LoadingViewShow();
            startUserRequest(searchName);
        }
    }

    /**
     * Called first in both callbacks, so isLoading is cleared and the footer hidden even when the
     * reply cannot be parsed.
     */
    private void onLoadDataFinish()
    {
        isLoading = false;
        loadingDataView.setVisibility(View.GONE);
    }

    private void LoadingViewShow()
    {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getString(R.string.coolyou_tip_loading));
    }

    private void startUserRequest(final String name)
    {
        // Set before queueing so a scroll during the request does not start a second one.
        isLoading = true;
        // Each call overwrites this field, so onDestroy can only cancel the most recent request.
        mStringRequest = new StringRequest(Request.Method.POST,
                Util.addParams(USER_URL),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String result)
                    {
                        onLoadDataFinish();
                        if (!TextUtils.isEmpty(result))
                        {
                            Gson gson = new Gson();
                            LocalUserResult userResult = null;
                            // Malformed JSON leaves userResult null and the reply is ignored; the
                            // footer is already hidden.
                            try {
                                userResult = gson.fromJson(result,LocalUserResult.class);
                            } catch (JsonParseException e) {
                                userResult = null;
                            }
                            if(userResult!=null){
                                List<LocalUser> adminList = userResult.admin_list;
                                LocalUserList  list = userResult.user_list;
                                // Without user_list and its datalist nothing changes, totalPage
                                // included.
                                if(list!=null&&list.datalist!=null){
                                    totalPage = list.page_end;
                                    // A fresh adapter replaces the list when the reply has admins,
                                    // is page 1 or no adapter exists yet; e.g. page 2 with an
                                    // empty admin_list and an existing adapter appends the rows
                                    // and restores the saved position.
                                    if((adminList!=null&&adminList.size()>0)||page==1||mUserAdapter==null){
                                        mUserAdapter = new LocalUserAdapter(mContext,list.datalist,adminList,list.total_num);
                                        mUserList.setAdapter(mUserAdapter);
                                    }else{
                                        mUserAdapter.addUserList(list.datalist);
                                        mUserList.setSelection(selection);
                                    }
                                }
                                                              
                            }                            
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        onLoadDataFinish();
                        // On error the page counter is not rolled back.
                        Toast.makeText(mContext,
                                R.string.coolyou_http_unkown_exception,
                                Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Session cookies from FileTypeUtil go out as the "cookie" header on every
                // request.
                headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls getParams when sending, so the page value is read then; name is the
                // argument captured for this request, empty on the first load.
                Map<String, String> params = new HashMap<String, String>();
                params.put("fid", fid);
                params.put("page", page+"");
                params.put("username", name);
                return params;
            }
        };
        mRequestQueue.add(mStringRequest);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops Volley from delivering callbacks that would touch this screen's views
        // after it is destroyed.
        if (mStringRequest != null)
        {
            mStringRequest.cancel();
            mStringRequest = null;
        }
    }

}
