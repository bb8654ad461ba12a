/*
 * Shows a forum member's profile page: a header with avatar, name, group, follower and following
 * counts, a follow toggle and a private-letter button, above a three-page ViewPager whose first
 * page lists the member's posts. onCreate builds the views and calls onLoadingStartView, which
 * starts GetFansInfoAsyncTask. That task hands the request to AsyncParseData, whose
 * ParseDataSuccess callback fills the shared bundle and mHotPostDataList and then posts message
 * 200, or 202 on failure, to MyHandler. The handler calls setThreadData, which fills the header
 * and passes the merged post list to the post fragment; otherwise it shows the retry view. The
 * post fragment pages through the same handler with MESSAGE_LOAD_MORE and MESSAGE_LOAD_REFRESH,
 * which move or reset REQUEST_PAGE before reloading.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.BaseFragmentAdapter;
import com.dalrira.bbs.data.AsyncParseData;
import com.dalrira.bbs.entity.HotPostInfo;
import com.dalrira.bbs.entity.HotPostInfoList;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.fragment.MyKupaiFragment;
import com.dalrira.bbs.fragment.MyPostFragment;
import com.dalrira.bbs.fragment.VisitorFragment;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansInfoActivity extends TiTleBaseActivity implements
		AsyncParseData.ParseDataListener, LoginActivity.LoginListener {
	public CoolYouAppState appState;
	/**
	 * The one list-loading task kept by the activity; getTheadList cancels it before starting a
	 * new one, and onDestroy cancels it.
	 */
	private GetFansInfoAsyncTask mThreadTask;
	private LinearLayout mFansLayout;
	private ImageView headImage;
	private TextView muserName;
	private LinearLayout mGuanzhuLayout;
	private LinearLayout mLetterLayout;
	private TextView mGuanzhuText;
	private TextView mPostText;
	private TextView mKupaiText;
	private TextView mVisitorText;
	private ViewPager mViewPager;
	private View mLineImage;
	private MyPostFragment mPostFragment;
	private MyKupaiFragment mKupaiFragment;
	private VisitorFragment mVisitorFragment;
	private ArrayList<Fragment> pagerList;// viewPager页面数据
	private BaseFragmentAdapter mAdapter;
	private LinearLayout m_lin_top;
	private LinearLayout mProgressLayout;// 加载图标
	private LinearLayout mProgressLayoutFail;// 重新加载图标

	/**
	 * Set from the "uid" intent extra in onCreate, which gives null if the extra is absent, then
	 * replaced by the uid the server returns; later requests and follow actions use the latest
	 * value.
	 */
	private String uid = "";
	private String avatar;
	private String username;

	private HotPostInfoList hotPostInfoList;
	/**
	 * 1-based page sent with each list request. Load-more raises it, refresh resets it to 1, and
	 * setThreadData copies it back from hotPostInfoList.curPageSize.
	 */
	private int REQUEST_PAGE = 1;
	private static int REQUEST_PAGE_SIZE = 10;
	private static final String MYFANSINFO_REQUEST = "https://bbs.example/apkapi/home.php?mod=spacecp&op=index";
	/**
	 * Holds parsed posts from every response and is cleared only on refresh, so a later page's
	 * posts are added after earlier ones; setThreadData drops repeats by tid.
	 */
	private ArrayList<HotPostInfo> mHotPostDataList = new ArrayList<HotPostInfo>();
	private static final int MESSAGE_LOAD_MORE = 12001;
	private static final int MESSAGE_LOAD_REFRESH = 12002;
	/**
	 * Reused across responses: each parse overwrites its keys, and setThreadData reads them back
	 * on the main thread.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * "0" means the current user does not follow this member and "1" means they do; for any other
	 * value the follow button does nothing.
	 */
	private String mutual = "";
	private AsyncParseData mHotPostInfo;
	/**
	 * Total page count reported by the server; load-more stops requesting once REQUEST_PAGE
	 * reaches it.
	 */
	private int mTotalPage = 1;
	/**
	 * Horizontal offset where the tab underline's last animation ended; the next animation starts
	 * from here.
	 */
	private float startX = 0;
	private float inteval = 0;
	private TextView myFansText;
	private TextView myGuanzhuText;
	private ImageView backImage;
	/**
	 * Indexed directly by the stored "personBackground" preference, so that value must be a valid
	 * index.
	 */
	private int[] backgrounds = FansDef.backgrounds;
	private TextView headGroupTV;
	private Handler mHandler = new MyHandler(this);
	private Context mContext;
	private Context appContext;
	private ImageView headVipImg;
	private ImageView headGroupImg;

	/**
	 * Static, with only a weak link to the activity, so queued messages do not keep a finished
	 * activity in memory; messages that arrive after it is collected are ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<FansInfoActivity> outer;

		public MyHandler(FansInfoActivity activity) {
			outer = new WeakReference<FansInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FansInfoActivity activity = outer.get();
			if (activity != null) {
				switch (msg.what) {
				// 200 means ParseDataSuccess stored new header and post data.
				case 200:
					activity.setThreadData(activity.mHotPostDataList,
							activity.bundle);
					break;
				case 202:
					activity.setNoNetworkView();
					break;
				case MESSAGE_LOAD_MORE:
					boolean isConnect = CoolYouAppState.getInstance()
							.isNetworkConnected();
					// Fetches the next page only when more pages remain and the device is online.
					// For example, page 2 of 3 becomes 3 and loads; at page 3 of 3 nothing is
					// requested.
					if (activity.REQUEST_PAGE < activity.mTotalPage && (activity.mTotalPage!=1) && isConnect) {
						activity.REQUEST_PAGE++;
						activity.getTheadList();
					}
					// Called whether or not a request was made, so the fragment always leaves its
					// loading state.
					if (activity.mPostFragment != null) {
						activity.mPostFragment.onLoadDataFinish();
					}
					break;
				case MESSAGE_LOAD_REFRESH:
					boolean connect = CoolYouAppState.getInstance()
							.isNetworkConnected();
					// Clears both post lists and resets to page 1 before fetching, so the reply
					// replaces the shown list; when offline the current list stays as it is.
					if (connect) {
						if (activity.hotPostInfoList != null
								&& activity.hotPostInfoList.hotPostInfoList != null) {
							activity.hotPostInfoList.hotPostInfoList.clear();
						}
						activity.mHotPostDataList.clear();
						activity.REQUEST_PAGE = 1;
						activity.getTheadList();
					}
					if (activity.mPostFragment != null) {
						activity.mPostFragment.onLoadDataFinish();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 换肤
		SharedPreferences pref = getSharedPreferences("mytheme", 0);
		int theme = pref.getInt("theme", 0);
		// Any stored theme other than 0 picks the night style; the theme is set before
		// setContentView so the inflated views use it.
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.qiku_fans_info);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_mfans_info));
		appState = CoolYouAppState.getInstance();
		mContext = this;
		appContext = this.getApplicationContext();
		uid = getIntent().getStringExtra("uid");
		// initView must run first, because initViewPager uses the pager and tab views it looks up;
		// loading starts only after both are ready.
		initView();
		initViewPager();
		onLoadingStartView();
	}

	private void initView() {
		mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
		mFansLayout = (LinearLayout) findViewById(R.id.fans_info_layout);
		// Tapping the failure view restarts the whole load from the progress view.
		mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onLoadingStartView();
			}
		});
		headImage = (RoundImageView) findViewById(R.id.person_avater);
		muserName = (TextView) findViewById(R.id.person_name);
		headVipImg = (ImageView) findViewById(R.id.person_vip);
		headGroupTV = (TextView) findViewById(R.id.person_group);
		headGroupImg = (ImageView) findViewById(R.id.person_groupid);
		mGuanzhuLayout = (LinearLayout) findViewById(R.id.bottom_guanzhu);
		mGuanzhuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(mContext, "fansGuanzhu");
				// Chooses follow or unfollow from the current mutual value; that value changes
				// only when the server answers with result "1".
				if (mutual.equals("0")) {
					GuanzhuAsyncTask mGuanzhuAsyncTask = new GuanzhuAsyncTask(
							uid);
					mGuanzhuAsyncTask.execute();
				}
				if (mutual.equals("1")) {
					DisGuanzhuAsyncTask mDisGuanzhuAsyncTask = new DisGuanzhuAsyncTask(
							uid);
					mDisGuanzhuAsyncTask.execute();
				}
			}
		});
		mLetterLayout = (LinearLayout) findViewById(R.id.bottom_letter);
		mLetterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(mContext, "fansSendLetter");
				// Without a login, shows a network toast when offline, otherwise starts the login
				// flow with this activity as listener; with a login, opens the letter screen with
				// both users' ids.
				boolean ISLOGIN = Util.isLogin(appContext);
				if (!ISLOGIN) {
					if (!FileTypeUtil
							.isNetworkAvailable(appContext)) {
						Toast.makeText(mContext,
								R.string.coolyou_cool_cloud_network_error,
								Toast.LENGTH_SHORT).show();
					} else {
						LoginActivity mLoginActivity = new LoginActivity(
								mContext, false);
						mLoginActivity.setLoginListener(FansInfoActivity.this);
						mLoginActivity.Login();
					}
				} else {
					SharedPreferences myinfo = mContext.getSharedPreferences(
							"myinfo", 0);
					// Both stored values default to "1" when the preference is missing.
					String myUserID = myinfo.getString("uid", "1");
					String myheadurl = myinfo.getString("myheadurl", "1");
					String CommUserID = uid;
					Bundle mBundle = new Bundle();
					mBundle.putString("CommUserID", CommUserID);
					mBundle.putString("CommName", username);
					mBundle.putString("myUserID", myUserID);
					mBundle.putString("myheadurl", myheadurl);
					Intent mintent = new Intent(mContext,
							LetterContentActivity.class);
					mintent.putExtras(mBundle);
					mContext.startActivity(mintent);
				}
			}
		});

		mGuanzhuText = (TextView) findViewById(R.id.bottom_guanzhu_text);
		mPostText = (TextView) findViewById(R.id.person_tab_center);
		mKupaiText = (TextView) findViewById(R.id.person_tab_kupai);
		mVisitorText = (TextView) findViewById(R.id.person_tab_visitor);
		mLineImage = findViewById(R.id.person_tab_line);
		mViewPager = (ViewPager) findViewById(R.id.person_viewpager);
		myFansText = (TextView) findViewById(R.id.my_fans_text);
		myGuanzhuText = (TextView) findViewById(R.id.my_guanzhu_text);
		backImage = (ImageView) findViewById(R.id.person_background);
		SharedPreferences myreply = mContext
				.getSharedPreferences("myreply", 0);
		int backgroud = myreply.getInt("personBackground", 0);
		backImage.setImageResource(backgrounds[backgroud]);

		// mViewPager头背景
		m_lin_top = (LinearLayout) findViewById(R.id.lin_top);
		startX = 0;
		m_lin_top.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLineImage
								.getLayoutParams();
						int marginleft = m_lin_top.getLeft()
								+ ((mPostText.getWidth()-mLineImage.getWidth()) / 2);
						// The listener fires on every layout pass, so the params are reset only
						// when the margin changes, which avoids triggering more layout.
						if (lp.leftMargin != marginleft) {
							lp.leftMargin = marginleft;
							mLineImage.setLayoutParams(lp);
						}
					}
				});

	}

	private void initViewPager() {

		mPostFragment = new MyPostFragment();
		mKupaiFragment = MyKupaiFragment.newInstance(uid);
		mVisitorFragment = VisitorFragment.newInstance(uid);
		pagerList = new ArrayList<Fragment>();
		// Insertion order sets the page indices 0, 1 and 2 that setSelect and onPageSelected use.
		pagerList.add(mPostFragment);
		pagerList.add(mKupaiFragment);
		pagerList.add(mVisitorFragment);
		mAdapter = new BaseFragmentAdapter(getSupportFragmentManager(),
				pagerList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive while any one of them is shown.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new NewsPageChangeListener());
		mPostText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSelect(0);
			}
		});

		mKupaiText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the second or third tab requires a login and starts the login flow
				// first; the first tab does not.
				boolean ISLOGIN = Util.isLogin(appContext);
				if (!ISLOGIN) {
					if (!appState.isNetworkConnected()) {
						Toast.makeText(mContext,
								R.string.coolyou_cool_cloud_network_error,
								Toast.LENGTH_SHORT).show();
					} else {
						LoginActivity mLoginActivity = new LoginActivity(
								mContext, false);
						mLoginActivity.setLoginListener(FansInfoActivity.this);
						mLoginActivity.Login();
					}
				} else {
					setSelect(1);
				}
			}
		});
		mVisitorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean ISLOGIN = Util.isLogin(appContext);
				if (!ISLOGIN) {
					if (!appState.isNetworkConnected()) {
						Toast.makeText(mContext,
								R.string.coolyou_cool_cloud_network_error,
								Toast.LENGTH_SHORT).show();
					} else {
						LoginActivity mLoginActivity = new LoginActivity(
								mContext, false);
						mLoginActivity.setLoginListener(FansInfoActivity.this);
						mLoginActivity.Login();
					}
				} else {
					setSelect(2);
				}
			}
		});

	}

	@SuppressLint("CommitTransaction")
	private void setSelect(int i) {
		mViewPager.setCurrentItem(i);
	}

	class NewsPageChangeListener implements ViewPager.OnPageChangeListener {
		private float positionOffset;

		@Override
		public void onPageSelected(int pos) {
			mLineImage.clearAnimation();
			float x = 0;
			if (pos == 0) {
				x = mPostText.getX() + inteval;
			}
			if (pos == 1) {
				x = mKupaiText.getX() + inteval;
			}
			if (pos == 2) {
				x = mVisitorText.getX() + inteval;
			}
			// No animation when the underline is already at the target offset.
			if (Math.abs(startX - x) < 0.000001) {
				return;
			}
			// TranslateAnimation offsets are relative to the view's laid-out position, and
			// fillAfter keeps the line at the end point. For example, moving from page 0 at 0 to
			// page 1 at 200 animates from 0 to 200, and startX becomes 200 for the next move.
			Animation animation = new TranslateAnimation(startX, x, 0, 0);
			startX = x;
			animation.setFillAfter(true);
			animation.setDuration(100);
			mLineImage.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int pos, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int pos) {
		}
	}

	/**
	 * Only starts the request. Results come back through ParseDataSuccess or ParseDataFailed, so
	 * doInBackground returns null and onPostExecute has nothing to do.
	 */
	class GetFansInfoAsyncTask extends
			AsyncTask<Void, Void, ArrayList<MythreadInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<MythreadInfo> doInBackground(Void... arg0) {
			try {
				RequestParams reqParams = new RequestParams();
				reqParams.put("page", Integer.toString(REQUEST_PAGE));
				reqParams.put("pagesize", Integer.toString(REQUEST_PAGE_SIZE));
				reqParams.put("uid", uid);
				reqParams.add("mobile_width", String.valueOf(Util.getDeviceWidth(appContext)));
				reqParams.add("mobile_height", String.valueOf(Util.getDeviceHeight(appContext)));
				// 解析json
				mHotPostInfo = new AsyncParseData(false);
				mHotPostInfo.setParseDataListener(FansInfoActivity.this);
				// Parsing output reaches this activity through the listener set on the line above,
				// not through the task's return value.
				mHotPostInfo.parseData(MYFANSINFO_REQUEST, reqParams, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MythreadInfo> result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * When offline, no request is made and the retry view is shown straight away.
	 */
	public void getTheadList() {
		boolean isConnect = appState.isNetworkConnected();
		if (isConnect) {
			if (mThreadTask != null && !mThreadTask.isCancelled()) {
				mThreadTask.cancel(true);
				mThreadTask = null;
			}
			mThreadTask = new GetFansInfoAsyncTask();
			mThreadTask.execute();
		} else {
			// 网络处在非连接 显示无网络界面
			setNoNetworkView();
		}
	}

	/**
	 * Hides both the content and the failure view so only the spinner shows until a 200 or 202
	 * message arrives.
	 */
	private void onLoadingStartView() {
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		mFansLayout.setVisibility(View.GONE);
		getTheadList();
	}

	public void setNoNetworkView() {
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.VISIBLE);
		mFansLayout.setVisibility(View.GONE);
	}

	/**
	 * Copies header fields out of the bundle and merges the new posts into hotPostInfoList. It
	 * calls equals on mutual and vipflag, so the bundle must hold both keys.
	 */
	public void setThreadData(ArrayList<HotPostInfo> mPostInfoList, Bundle data) {
		avatar = data.getString("avatar");
		username = data.getString("username");
		mutual = data.getString("mutual");
		String grouptitle = data.getString("grouptitle");
		String groupid = data.getString("groupid");
		String views = data.getString("views");
		String fans = data.getString("fans");
		String followers = data.getString("followers");
		String vipflag = data.getString("vipflag");
		String ishonor = data.getString("ishonor");
		String istest = data.getString("istest");
		String custonstatus = data.getString("custonstatus");
		String namestr = username;
		String guanzhustr = getResources().getString(R.string.coolyou_guanzhu)
				+ ":" + followers;
		String followersstr = getResources().getString(R.string.coolyou_fans)
				+ ":" + fans;
		String viewsstr = views + "\n"
				+ getResources().getString(R.string.coolyou_visitor);
		// An empty avatar string skips loading the image and leaves the current one in place.
		if (!"".equals(avatar)) {
			appState.mBlockImages.SynDisplayImage(avatar, headImage);
		}
		muserName.setText(namestr);
		myGuanzhuText.setText(guanzhustr);
		myFansText.setText(followersstr);
		myFansText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("type", "myfans");
				intent.putExtra("uid", uid);
				intent.putExtra("myinfo", false);
				intent.setClass(mContext, MyFansActivity.class);
				startActivity(intent);
			}
		});
		myGuanzhuText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("type", "myguanzhu");
				intent.putExtra("uid", uid);
				intent.putExtra("myinfo", false);
				intent.setClass(mContext, MyFansActivity.class);
				startActivity(intent);
			}
		});
		if (mutual.equals("0")) {
			mGuanzhuText.setText(R.string.coolyou_guanzhu_add);
		}
		if (mutual.equals("1")) {
			mGuanzhuText.setText(R.string.coolyou_guanzhu_dis);
		}
		// The VIP badge is only ever shown here, never hidden again.
		if(vipflag.equals("1")){
			headVipImg.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(grouptitle)){
			headGroupTV.setVisibility(View.VISIBLE);
			headGroupTV.setText(grouptitle);
			// The group icon is shown only when getGroupImage returns a positive resource id.
			int group = Util.getGroupImage(groupid);
			if(group > 0){
				headGroupImg.setVisibility(View.VISIBLE);
				headGroupImg.setImageResource(group);
			}
		}
		if (hotPostInfoList == null) {
			hotPostInfoList = new HotPostInfoList();
		}

		// The whole merge step, including showing the content, is skipped if the inner list is
		// null.
		if (hotPostInfoList.hotPostInfoList != null) {
			if (mPostInfoList != null && mPostInfoList.size() > 0) {
				// Page 1 replaces what is stored, while later pages are merged in.
				if (REQUEST_PAGE == 1) {
					hotPostInfoList.hotPostInfoList.clear();
				}
				// Every post has page_total set to the same threadlist count by ParseDataSuccess,
				// so the first item is enough.
				mTotalPage = Integer.valueOf(mPostInfoList.get(0).page_total);
				hotPostInfoList.setPageSize(mTotalPage);
				// Each incoming post is added only if no stored post has the same tid. Because
				// mHotPostDataList still holds earlier pages, a page-2 reply passes the page-1
				// posts again, and only the page-2 posts get added.
				if (hotPostInfoList.hotPostInfoList.size() > 0) {
					for (int i = 0; i < mPostInfoList.size(); i++) {
						boolean isHasRepeat = true;
						for (int j = 0; j < hotPostInfoList.hotPostInfoList
								.size(); j++) {
							if (hotPostInfoList.hotPostInfoList.get(j).tid
									.equals(mPostInfoList.get(i).tid)) {
								isHasRepeat = false;
							}
						}
						if (isHasRepeat) {
							hotPostInfoList.hotPostInfoList
									.add(mPostInfoList.get(i));
						}
					}
				} else {
					hotPostInfoList.hotPostInfoList.addAll(mPostInfoList);
				}

				hotPostInfoList.curPageSize = REQUEST_PAGE;
			}
			// The content view is shown even when the reply had no posts, so the header still
			// appears.
			setProgressVisible(true);
			// Copies the page counters back from the list object, so the handler's paging check
			// uses what was actually stored.
			mTotalPage = hotPostInfoList.getPageSize();
			REQUEST_PAGE = hotPostInfoList.curPageSize;
			mPostFragment.setList(hotPostInfoList, mHandler);
		}
	}

	public void setProgressVisible(boolean IsVisble) {
		if (IsVisble) {
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			mFansLayout.setVisibility(View.VISIBLE);
		} else {
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.VISIBLE);
			mFansLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void ParseDataSuccess(String response) {
		JSONObject jsob;
		try {
			jsob = new JSONObject(response);
			String res = jsob.getString("result");
			JSONObject data = jsob.getJSONObject("data");
			// Replaces the uid from the intent with the server's value, which all later requests
			// use.
			uid = data.getString("uid");
			String avatar = data.getString("avatar");
			String username = data.getString("username");
			String grouptitle = data.getString("grouptitle");
			// groupid is optional and defaults to empty; any other missing key throws
			// JSONException, which leads to the 202 retry view.
			String groupid = "";
			if(data.has("groupid")){
				groupid = data.getString("groupid");
			}
			String views = data.getString("views");
			mutual = data.getString("mutual");
			String fans = data.getString("fans");
			String followers = data.getString("followers");
			String coolpys = data.getString("coolpys");
			String vipflag = data.getString("vipflag");
			String ishonor = data.getString("ishonor");
			String istest = data.getString("istest");
			// Read from "customstatus" but stored under "custonstatus", the key setThreadData
			// reads.
			String custonstatus = data.getString("customstatus");

			JSONObject threadlist = data.getJSONObject("threadlist");
			JSONArray list = threadlist.getJSONArray("list");
			// The count becomes page_total on each post and feeds mTotalPage in setThreadData.
			int totalPage = threadlist.getInt("count");
			// The bundle is filled before result is checked, so a result of 0 or -1 still
			// overwrites the stored header data.
			bundle.putString("uid", uid);
			bundle.putString("avatar", avatar);
			bundle.putString("username", username);
			bundle.putString("grouptitle", grouptitle);
			bundle.putString("groupid", groupid);
			bundle.putString("views", views);
			bundle.putString("mutual", mutual);
			bundle.putString("fans", fans);
			bundle.putString("followers", followers);
			bundle.putString("coolpys", coolpys);
			bundle.putString("vipflag", vipflag);
			bundle.putString("ishonor", ishonor);
			bundle.putString("istest", istest);
			bundle.putString("custonstatus", custonstatus);
			if(res.equals("0")){
				Util.sendMessage(mHandler, 202);
			}else if (res.equals("-1")) {
				Util.sendMessage(mHandler, 202);
			} else {
				// An empty list still sends 200, so the header is shown without any new posts.
				if (list.length() == 0) {
				} else {
					for (int i = 0; i < list.length(); i++) {
						JSONObject friendObj = list.getJSONObject(i);
						HotPostInfo mhpi = new HotPostInfo();
						mhpi.username = friendObj.getString("author");
						mhpi.uid = friendObj.getString("authorid");
						mhpi.tid = friendObj.getString("tid");
						mhpi.views = friendObj.getString("views");
						mhpi.replies = friendObj.getString("replies");
						mhpi.recommend_add = friendObj.getString("recommend_add");
						mhpi.message = friendObj.getString("message");
						mhpi.subject = friendObj.getString("subject");
						mhpi.dateline = friendObj.getString("dateline");
						mhpi.authorimg = friendObj.getString("authorimg");
						mhpi.attachmentimg_1 = friendObj.getString("attachmentimg_1");
						mhpi.attachmentimg_2 = friendObj.getString("attachmentimg_2");
						mhpi.thread_url = friendObj.getString("thread_url");
						// If recomment_flag cannot be parsed, the field keeps its default and the
						// post is still added.
						try {
							mhpi.recomment_flag = Integer.parseInt(friendObj
									.getString("recomment_flag"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						mhpi.page_total = String.valueOf(totalPage);
						mHotPostDataList.add(mhpi);
					}
				}
				Util.sendMessage(mHandler, 200);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Util.sendMessage(mHandler, 202);
		}

	}

	@Override
	public void ParseDataFailed() {
		// Any failure reported by AsyncParseData shows the retry view.
		Util.sendMessage(mHandler, 202);
	}

	/**
	 * 取消关注异步加载类
	 */
	private class DisGuanzhuAsyncTask extends AsyncTask<String, Void, String> {

		private String mFollowUid;
		public DisGuanzhuAsyncTask(String followUid) {
			mFollowUid = followUid;
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
			mPostPara.add(new BasicNameValuePair("fuid", mFollowUid));
			try {
				InputStream mInputStream = Util.getStream(
						"https://bbs.example/apkapi/home.php?mod=follow&op=del", mPostPara, true, false);
				s = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String guanzhuJson) {
			super.onPostExecute(guanzhuJson);
			// Always shows the server's message, but flips the button label and mutual to "0" only
			// when result is "1".
			if (guanzhuJson != null) {
				JSONObject jsob;
				try {
					jsob = new JSONObject(guanzhuJson);
					String message = jsob.getString("message");
					String result = jsob.getString("result");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					if ("1".equals(result)) {
						mGuanzhuText.setText(R.string.coolyou_guanzhu_add);
						mutual = "0";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext,
						R.string.coolyou_cool_cloud_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 关注异步加载类
	 */
	private class GuanzhuAsyncTask extends AsyncTask<String, Void, String> {

		private String mFollowUid;

		public GuanzhuAsyncTask(String followUid) {
			mFollowUid = followUid;
		}

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
			mPostPara.add(new BasicNameValuePair("fuid", mFollowUid));
			try {
				InputStream mInputStream = Util.getStream(
						"https://bbs.example/apkapi/home.php?mod=follow&op=add", mPostPara, true, false);
				s = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String guanzhuJson) {
			super.onPostExecute(guanzhuJson);
			if (guanzhuJson != null) {
				JSONObject jsob;
				try {
					jsob = new JSONObject(guanzhuJson);
					String message = jsob.getString("message");
					String result = jsob.getString("result");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();
					// Only result "1" switches the button to unfollow and sets mutual to "1";
					// other results leave the state unchanged.
					if ("1".equals(result)) {
						mGuanzhuText.setText(R.string.coolyou_guanzhu_dis);
						mutual = "1";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext,
						R.string.coolyou_cool_cloud_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels the load task and removes queued handler messages, so no 200 or 202 message
		// reaches the destroyed views.
		if (mThreadTask != null) {
			mThreadTask.cancel(true);
			mThreadTask = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void LoginSuccess() {
		
	}

	@Override
	public void LoginFailed() {
		
	}

	protected void onStop() {
		super.onStop();
	}
	
}
