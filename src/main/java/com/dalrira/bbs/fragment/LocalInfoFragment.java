/*
 * Shows one local city board: a header with the city's name, logo, thread and member counts and
 * the user's level, above a paged list of threads. onCreateView builds the list with its header
 * and footer, shows the progress state and calls startRequest, whose response fills the header
 * through setCityInfo and the list through initAdapter. Later pages come from
 * startMorePostRequest, driven by pull-to-refresh, onLoadMore or scrolling near the end. The
 * fields page and total track the current page and page count, and mLocalRequest holds whichever
 * request was issued last. Joining posts the forum id, records the city in the "myinfo"
 * preferences, reloads and tells MainActivity.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocalInfoActivity;
import com.dalrira.bbs.activity.LocalLevelActivity;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.adapter.LocalInfoAdapter;
import com.dalrira.bbs.entity.LocalCityInfo;
import com.dalrira.bbs.entity.LocalDetail;
import com.dalrira.bbs.entity.LocalMyInfo;
import com.dalrira.bbs.entity.LocalResult;
import com.dalrira.bbs.entity.LocalThread;
import com.dalrira.bbs.entity.LocalThreadList;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.ScaleImageView;
import com.dalrira.bbs.views.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalInfoFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        LoginActivity.LoginListener {

    private static final String TAG = "LOCAL";
	/**
	 * Each URL already carries a query string, so callers append Util.addParams output and then
	 * fid, lbs_city and page with "&".
	 */
	private static final String LOCAL_URL = "https://forum.example/apkapi/city.php?mod=home&action=index";
	private static final String THREAD_URL = "https://forum.example/apkapi/city.php?mod=home&action=threads";
	private static final String JOIN_URL = "https://forum.example/apkapi/city.php?mod=my&action=join";

	/**
	 * The first three layouts are swapped by loadingStartView, loadingFailView and
	 * loadingSuccessView so that one of them shows at a time; loadingDataView is the list footer
	 * shown during page loads.
	 */
	private LinearLayout loadingProgressView;
	private LinearLayout loadingFailView;
	private LinearLayout loadingSuccessView;
	private LinearLayout loadingDataView;

	private TextView mNameText;
	private TextView mRankText;
	private TextView mRankTitleText;
	private TextView mPostText;
	private TextView mMemberText;
	private TextView mJoinText;
	private ScaleImageView mLogoImage;
	private XListView mPostListView;
	/**
	 * Both stay null until the first successful response, which is why the click handlers check
	 * them before use.
	 */
	private LocalCityInfo cityInfo;
	/**
	 * Set only when the stored localId equals the shown city's fid.
	 */
	private LocalMyInfo userInfo;

	private Context mContext;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Every request method reassigns this, so onDestroy can cancel only the most recently issued
	 * request.
	 */
	private StringRequest mLocalRequest;

	private View mInfoLayout;
	private LocalInfoAdapter subBlockAdapter;

	private ProgressBar mProgressBar;
	private TextView mLoadingText;

	/**
	 * Filled from the arguments; a missing key yields null, which startRequest's isEmpty checks
	 * treat like "" and replace with the stored preference.
	 */
	private String city = "";
	private String fid = "";
	
	/**
	 * One-based current page; total is the server's page_num, and the scroll trigger stops once
	 * page reaches it.
	 */
	private int page = 1;
	private int total = 0;

	/**
	 * List item count captured just before a load-more, used to put the list back at that point
	 * after the next page arrives.
	 */
	private int selection = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            city = b.getString("localCity");
            fid = b.getString("fid");
        }
        // The host activity; onResume, joinRequest and LoginSuccess cast it to MainActivity, so
        // this fragment must be hosted there.
        mContext = getActivity();
        // Requests and images go through the app-wide queue and loader rather than per-fragment
        // ones.
        mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
        mImageLoader = CoolYouAppState.getInstance().getImageLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the request held here is cancelled; an earlier one replaced by a later call keeps
        // running.
        if (mLocalRequest != null) {
            mLocalRequest.cancel();
            mLocalRequest = null;
        }
    }

	/**
	 * The argument keys must match those onCreate reads back.
	 */
	public static LocalInfoFragment newInstance(String localCity, String fid) {
		LocalInfoFragment fragment = new LocalInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("localCity", localCity);
		bundle.putString("fid", fid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.qiku_local_info, container, false);
		initView(contentView);
		// The list's own pull-up loading is off; paging is started by the scroll listener below
		// instead.
		mPostListView.setPullLoadEnable(false);
		mPostListView.setXListViewListener(this);

		loadingProgressView = (LinearLayout) contentView.findViewById(R.id.loading_progress);
		loadingFailView = (LinearLayout) contentView.findViewById(R.id.loading_progress_fail);
		loadingFailView.setOnClickListener(this);
		loadingSuccessView = (LinearLayout) contentView.findViewById(R.id.loading_success_layout);

		// Inflated without a parent and hidden until LoadingViewShow makes it visible.
		loadingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
		mPostListView.addFooterView(loadingDataView);
		loadingDataView.setVisibility(View.GONE);

		mPostListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops near the end of the list
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: with 30 items counting header and footer, a last visible position
					// of 26 passes 26 >= 25, so page 2 of total 4 is fetched; the footer check
					// blocks a second request while one is in flight, since the footer stays
					// visible until onLoadDataFinish.
					if (view.getLastVisiblePosition() >= view.getCount() - 5 && page < total
							&& loadingDataView.getVisibility() != View.VISIBLE) {
						onLoadMore();
						// Captured after onLoadMore has issued the request, before any new rows
						// arrive.
						selection = view.getCount();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The progress view must be shown before the request so a fast failure can replace it with
		// the fail view.
		loadingStartView();
		startRequest();
		return contentView;
	}

	private void initView(View rootView) {
		mPostListView = (XListView) rootView.findViewById(R.id.local_post_list);
		mInfoLayout = LayoutInflater.from(mContext).inflate(R.layout.qiku_local_info_header, null);
		mInfoLayout.setOnClickListener(this);
		mPostListView.addHeaderView(mInfoLayout);

		mNameText = (TextView) mInfoLayout.findViewById(R.id.local_name);
		mRankText = (TextView) mInfoLayout.findViewById(R.id.local_my_rank);
		mRankText.setOnClickListener(this);
		mRankTitleText = (TextView) mInfoLayout.findViewById(R.id.local_rank);
		mPostText = (TextView) mInfoLayout.findViewById(R.id.local_my_info);
		mMemberText = (TextView) mInfoLayout.findViewById(R.id.local_my_people);
		mJoinText = (TextView) mInfoLayout.findViewById(R.id.local_join);
		mLogoImage = (ScaleImageView) mInfoLayout.findViewById(R.id.local_logo);

		mJoinText.setOnClickListener(this);
	}

	/**
	 * A null info leaves the header as it was. The rank appears only when myinfo exists and the
	 * stored localId equals info.fid; for example localId "12" and fid "12" show "LV." plus the
	 * level, while any mismatch hides the rank and leaves userInfo unchanged.
	 */
	private void setCityInfo(LocalCityInfo info, LocalMyInfo myinfo) {
		if (info == null) {
			return;
		}
		cityInfo = info;
		mNameText.setText(info.name);
		SharedPreferences sp = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String localId = sp.getString("localId", "");
		if(myinfo!=null&&localId.equals(info.fid)){
		    userInfo = myinfo;
		    mRankText.setVisibility(View.VISIBLE);
		    mRankTitleText.setVisibility(View.VISIBLE);
		    mRankText.setText("LV." + myinfo.level);
		}else{
		    mRankText.setVisibility(View.INVISIBLE);
		    mRankTitleText.setVisibility(View.INVISIBLE);
		}
		
		mPostText.setText(info.threads);
		mMemberText.setText(info.membernum);
		// The launcher icon stands in both while the logo loads and if loading fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mLogoImage, R.drawable.coolyou_ic_launcher,
				R.drawable.coolyou_ic_launcher);
		mImageLoader.get(info.icon, listener);
	}

	/**
	 * Replaces the adapter wholesale, which also resets the list to the first page's rows.
	 */
	private void initAdapter(List<LocalThread> list) {
		subBlockAdapter = new LocalInfoAdapter(mContext, list);
		mPostListView.setAdapter(subBlockAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The level screen opens only after a response supplied matching user info.
		case R.id.local_my_rank:
		    if(userInfo!=null){
		    Intent LevelInt = new Intent(mContext, LocalLevelActivity.class);
		    LevelInt.putExtra("level", userInfo.level);
		    LevelInt.putExtra("score", userInfo.credits);
		    startActivity(LevelInt);
		    }
		    break;
        case R.id.local_join:
            // Without a login, startLogin runs instead; LoginSuccess then reloads so the user can
            // tap join again.
            if (Util.isLogin(appContext)) {
                joinRequest(cityInfo);
            } else {
                startLogin();
            }
            break;
        // The fail view doubles as a retry button that repeats the initial load.
        case R.id.loading_progress_fail:
            loadingStartView();
            startRequest();
            break;
        case R.id.local_info_layout:
            if(cityInfo!=null){
                Intent infoIntent = new Intent(mContext, LocalInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", cityInfo.name);
                bundle.putString("logo", cityInfo.icon);
                bundle.putString("fid", cityInfo.fid);
                // isJoin is true when the user's fid is anything other than "0"; with no user
                // info, isJoin, rank, role and score are left out of the bundle.
                if(userInfo!=null){
                if(!"0".equals(userInfo.fid)){
                    bundle.putBoolean("isJoin", true);
                }else{
                    bundle.putBoolean("isJoin", false);
                }                
                bundle.putString("rank", userInfo.level);
                bundle.putString("role", userInfo.role);
                bundle.putString("score", userInfo.credits);
                }
                bundle.putString("post", cityInfo.threads);
                bundle.putString("member", cityInfo.membernum);
                bundle.putString("notice", cityInfo.announce);
                infoIntent.putExtras(bundle);
                startActivity(infoIntent);
            }
            break;
		}
	}
	
	private void loadingStartView() {
		loadingProgressView.setVisibility(View.VISIBLE);
		loadingFailView.setVisibility(View.GONE);
		loadingSuccessView.setVisibility(View.GONE);
	}

	private void loadingFailView() {
		loadingProgressView.setVisibility(View.GONE);
		loadingFailView.setVisibility(View.VISIBLE);
		loadingSuccessView.setVisibility(View.GONE);
	}

	private void loadingSuccessView() {
		loadingProgressView.setVisibility(View.GONE);
		loadingFailView.setVisibility(View.GONE);
		loadingSuccessView.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty "local" preference means no city has been joined (joinRequest is what writes it),
	 * so the join button shows, the rank hides and MainActivity's send button hides.
	 */
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sp = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String localName = sp.getString("local", "");
		if (TextUtils.isEmpty(localName)) {
			mJoinText.setVisibility(View.VISIBLE);
			mRankText.setVisibility(View.INVISIBLE);
			mRankTitleText.setVisibility(View.INVISIBLE);
			((MainActivity) mContext).hideSendBtn();
		} else {
			mJoinText.setVisibility(View.GONE);
		}
	}

	/**
	 * Falls back to the stored city name and id when the arguments gave none; the preference
	 * defaults of "" keep both non-null before they are encoded and appended.
	 */
	private void startRequest() {
	    
	    if(TextUtils.isEmpty(city)){
	        city = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("local", "");
	    }
	    
	    if(TextUtils.isEmpty(fid)){
	        fid = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("localId", "");
	    }
	    
        final Map<String, String> params = new HashMap<String, String>();
         try {
        
		// On ret_no "0" the content shows, the join button hides only when my_info has a fid other
		// than "0", and page resets to 1 with total from page_num. Another ret_no shows the fail
		// view plus the server message; a parse exception or a null ret_no also lands in the fail
		// view, while an empty body leaves the progress view up.
		mLocalRequest = new StringRequest(Request.Method.GET, Util.addParams(LOCAL_URL)+"&fid="+fid+"&lbs_city="+URLEncoder.encode(city, "utf-8"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, response);
				try {
					Gson gson = new Gson();
					if (!TextUtils.isEmpty(response)) {
						LocalDetail detail = gson.fromJson(response, LocalDetail.class);
						if(detail.ret_no.equals("0")){
						    loadingSuccessView();
	                        if (detail.my_info != null&&!"0".equals(detail.my_info.fid)) {
	                            mJoinText.setVisibility(View.GONE);
	                        } else {
	                            mJoinText.setVisibility(View.VISIBLE);
	                        }
	                        setCityInfo(detail.city_info,detail.my_info);
	                        LocalThreadList list = detail.thread_list;
	                        if (list != null) {
	                            page = 1;
	                            total = list.page_num;
	                            initAdapter(list.datalist);
	                        }
						}else{
						    loadingFailView();
						    Toast.makeText(mContext, detail.ret_message, Toast.LENGTH_SHORT).show();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingFailView();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			    loadingFailView();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> head = new HashMap<String, String>();
				// The cookie string is fetched each time the request is sent, so it reflects the
				// current login.
				head.put("cookie", FileTypeUtil.getCookies());
				return head;
			}

		};
         
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		mRequestQueue.add(mLocalRequest);
	}
	
	/**
	 * Sends the city's fid as a POST form field. On ret_no "0" it hides the join button, stores
	 * the header's name, the city and the fid, reloads the board and gives MainActivity the fid
	 * and its send button; the server message is toasted either way, and a network error toasts a
	 * fixed failure text.
	 */
	private void joinRequest(final LocalCityInfo ci){
	    
	    final Map<String, String> params = new HashMap<String, String>();
        params.put("fid", ci.fid);

        mLocalRequest = new StringRequest(Request.Method.POST, Util.addParams(JOIN_URL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                Gson gson = new Gson();
                LocalResult lr = gson.fromJson(response, LocalResult.class);
                if (lr.ret_no.equals("0")) {
                    mJoinText.setVisibility(View.GONE);
                    String name = mNameText.getText().toString();
                    SharedPreferences sp = mContext.getSharedPreferences("myinfo",
                            Context.MODE_PRIVATE);
                    // commit writes synchronously, so the new localId is saved before the reload
                    // whose setCityInfo compares against it.
                    sp.edit().putString("local", name).putString("city", city).putString("localId", ci.fid).commit();
                    startRequest();
                    ((MainActivity)mContext).fid = ci.fid;
                    ((MainActivity)mContext).showSendBtn();
                } else {
                    mJoinText.setVisibility(View.VISIBLE);
                }

                Toast.makeText(mContext, lr.ret_message, Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, R.string.location_join_fail, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> head = new HashMap<String, String>();
                head.put("cookie", FileTypeUtil.getCookies());
                return head;
            }

        };
        mRequestQueue.add(mLocalRequest);

	}

	/**
	 * Shows the footer, then fetches the thread list for the current page. A refresh, or the
	 * absence of an adapter, builds a new adapter; otherwise the page goes to setHotPostList and
	 * the list jumps to selection.
	 */
	private void startMorePostRequest(final boolean isRefresh) {
	    
	    LoadingViewShow();
        final Map<String, String> params = new HashMap<String, String>();
        try {
                
		mLocalRequest = new StringRequest(Request.Method.GET, Util.addParams(THREAD_URL)+"&fid="+fid+"&lbs_city="+URLEncoder.encode(city, "utf-8")+"&page="+page, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Runs first in every response so the footer hides and the scroll trigger can fire
				// again even when parsing finds nothing.
				onLoadDataFinish();
				Gson gson = new Gson();
				if(!TextUtils.isEmpty(response)){
				    Log.i(TAG, response);
				    LocalDetail data = gson.fromJson(response, LocalDetail.class);
				    if(data.ret_no.equals("0")){
				        LocalThreadList list = data.thread_list;
				        if(list!=null){
	                        total = list.page_num;
	                        if(subBlockAdapter==null || isRefresh){
	                            subBlockAdapter = new LocalInfoAdapter(mContext,list.datalist);
	                            mPostListView.setAdapter(subBlockAdapter);
	                        }else{
	                            subBlockAdapter.setHotPostList(list.datalist);
	                            mPostListView.setSelection(selection);
	                        }
				        }
				    }else{
				        // Undoes onLoadMore's increment; for example a failed page 3 drops back to
				        // 2, so the next scroll asks for page 3 again.
				        if (!isRefresh && page > 1) {
				            page--;
				        }
				        Toast.makeText(mContext, data.ret_message, Toast.LENGTH_SHORT).show();
				    }
				    
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			    onLoadDataFinish();
			    // The same rollback applies to network errors; a refresh already set page to 1, so
			    // it needs none.
			    if (!isRefresh && page > 1) {
			        page--;
			    }
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> head = new HashMap<String, String>();
				head.put("cookie", FileTypeUtil.getCookies());
				return head;
			}

		};
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		mRequestQueue.add(mLocalRequest);
	}


	@Override
	public void onRefresh() {
		// Resetting page before the request makes the fetch use page 1, and isRefresh true
		// replaces the adapter instead of adding to it.
		page = 1;
		startMorePostRequest(true);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is built because the URL reads page; the failure paths
		// decrement it again.
		page++;
		startMorePostRequest(false);
	}

	@Override
	public void onLoadDownMore() {

	}
	

	/**
	 * Hiding the footer clears the in-flight guard in the scroll listener; both stop calls end the
	 * list's refresh and load-more indicators.
	 */
	private void onLoadDataFinish(){
	    loadingDataView.setVisibility(View.GONE);
        mPostListView.stopRefresh();
        mPostListView.stopLoadMore();
        String mCurrentTime = Util.getCurrentTime();
        mPostListView.setRefreshTime(mCurrentTime);
	}
	
	/**
	 * The footer's visibility is the guard that the scroll listener checks.
	 */
	private void LoadingViewShow() {
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingText.setText(this.getString(R.string.coolyou_tip_loading));
	}

	/**
	 * Mirrors onResume's join-button check, then reloads so the response carries the logged-in
	 * user's info before MainActivity is told.
	 */
	@Override
	public void LoginSuccess() {
	    SharedPreferences sp = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        String localName = sp.getString("local", "");
        if (TextUtils.isEmpty(localName)) {
            mJoinText.setVisibility(View.VISIBLE);
        } else {
            mJoinText.setVisibility(View.GONE);
        }
        
        startRequest();
        ((MainActivity)mContext).localLoginSuccess();
        
	}

	@Override
	public void LoginFailed() {

	}
	
    /**
     * The fragment registers itself as the listener whose LoginSuccess and LoginFailed methods it
     * implements.
     */
    private void startLogin(){
        LoginActivity mLoginActivity = new LoginActivity(mContext, false);
        mLoginActivity.setLoginListener(this);
        mLoginActivity.Login();
    }

}
