/*
 * Shows a paged list of bug-feedback entries from the forum API, with one popup that filters by
 * module and another that picks the feedback type (all, the user's own, or the same system
 * version). getBuglist builds a GET request from a module id, a type key, the device version and
 * mCurrentPage. parseBugListJson turns the reply into the module filter lists and the rows shown
 * by SubBlockBugAdapter. Filter clicks, pull-refresh, scrolling to the bottom, a broadcast, a
 * retry tap and returning from the report screen all lead to getBuglist, sharing mCurrentPage,
 * mModuleId and the sort label text as state. Offline, it shows the reply that onDestroy cached
 * under the key "subblockbuginfo".
 */
package com.dalrira.bbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.ReplyInterface;
import com.dalrira.bbs.entity.BugConfirmInfo;
import com.dalrira.bbs.entity.Entity;
import com.dalrira.bbs.entity.SubBlockBugInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubBlockBugActivity extends SwipeBackActivity implements
		XListView.IXListViewListener,ReplyInterface,LoginActivity.LoginListener,View.OnClickListener {
	/**
	 * Flag handed to PopLeftListAdapter when the module popup is built; the adapter stores it but
	 * does not read it in the code shown.
	 */
	private static int POPWIN_LEFT = 0;
	private static int POPWIN_RIGHT = 1;
	// block类型
	public static final String TYPE_ALL_BUGS = "all_bugs";
	/**
	 * Keys of mPopMapList; the sort label text is mapped back to one of these keys and sent as the
	 * type parameter of the list request.
	 */
	public static final String TYPE_MY_BUGS = "my_bugs";
	public static final String TYPE_SAME_PHONE_TYPE = "same_phone_type";

	private final String TAG = "SubBlockBugActivity";

	private CoolYouAppState mAppState;

	private LinearLayout m_lin_subblock_title;// 标题根视图
	private FrameLayout m_fl_leftback;
	private FrameLayout m_fl_mid_title_icon_layout;
	private ImageView m_iv_index_send_button;
	private LinearLayout m_lin_block_selector;// 版块选择器根视图
	private LinearLayout m_lin_postlist_category;// 左边类别Layout
	private TextView m_tv_category_name;// 左边类别名称
	private LinearLayout m_lin_post_sort;
	private TextView m_tv_sort_name;
	private TextView m_tv_new_toast;

	private String mCurSortModeName = "";// 旧排序类型名称
	/**
	 * Filled from the launching intent's "type" extra in onCreate; may be null if the extra is
	 * absent.
	 */
	private String mBlockType = "";// block类型
	private RelativeLayout mPopWinConentView;// 弹出窗口根视图
	private ListView mPopListView;// 右边下拉类别的视图
	private PopRightListAdapter mPopListRightAdapter;
	private PopLeftListAdapter mPopListLeftAdapter;
	/**
	 * mPopLeftListAll holds every module, led by a synthetic "all modules" entry with f_id "0".
	 * mPopLeftList is a filtered copy that leaves out the entry whose name equals the current
	 * category label, so the popup never offers the selection already shown. The right-hand lists
	 * follow the same rule for sort labels.
	 */
	private ArrayList<SubBlockBugInfo.Module> mPopLeftList;// 左边列表适配器数据源
	private ArrayList<String> mPopRightList;// 右边列表订配器数据源
	private ArrayList<SubBlockBugInfo.Module> mPopLeftListAll;// 左边所有数据
	private ArrayList<String> mPopRightListAll;// 右边所有数据
	private SharedPreferences mSharpreferences;

	private PopupWindow mPopupWin;

	private RequestQueue mRequestQueue;// 请求队列
	/**
	 * One-based page number sent as "page". Every refresh or filter change resets it to 1, and
	 * onLoadMore raises it by one before requesting the next block of 10.
	 */
	private int mCurrentPage = 1;// 当前页数
	public static String URL_BUGLIST = "https://bbs.forum.example/apkapi/buglist.php";
	private XListView m_lv_buglist;// 列表
	/**
	 * The adapter keeps a reference to the same list, so clearing or appending here changes what
	 * the adapter shows once notifyDataSetChanged runs, until the field is replaced by a new list.
	 */
	private ArrayList<SubBlockBugInfo.Item> mListData;// 列表数据
	private SubBlockBugAdapter mSubBlockBugAdapter;// 列表适配器
	/**
	 * Maps type key to display string. Util.getKeyByValue looks up the key whose value equals the
	 * sort label, so the labels and these values must stay identical.
	 */
	private Map<String, String> mPopMapList = new HashMap<String, String>();
	private LinearLayout m_lin_loadingDataView;// 加载更多视图
	private LinearLayout m_lin_refreshingDataView;// 刷新视图
	private ProgressBar m_gif_progressbar;// 加载更多图标
	private ProgressBar m_gif_loading;// gif加载图标
	private LinearLayout m_lin_content_loading_progress;// 初始加载动画
	private TextView m_tv_loading_text;// 加载更多文本
	private LinearLayout m_lin_content_loading_dataprogress_fail;// 初始加载失败视图
	private LinearLayout m_lin_content;// 内容栏

	private StringRequest mStringRequest;// 字符串请求类
	/**
	 * Last reply parsed from the network or read from the cache; onDestroy hands it to the cache
	 * writer when it carries modules.
	 */
	private SubBlockBugInfo mInfo;// 上次解析的实体类对象
	private String mBlockID = "";
	private String mDefaultOption;
	private LinearLayout m_lin_nodata;// 无数据图标
	private TextView m_tv_nodata_tip;// 无数据提示
	private LinearLayout m_lin_login_tips; // 登录提示
	private TextView m_tv_login_notice;

	private Context mContext;
	private String spFid = "1128";
	/**
	 * Module id chosen in the module popup, reused by refresh, paging and retry. The first request
	 * in onCreate and the one in LoginSuccess pass "0" instead.
	 */
	private String mModuleId = "0";
	/**
	 * Total count reported by the server; onLoadMore compares it with mCurrentPage * 10 to decide
	 * whether another page exists.
	 */
	private Integer mTotalNum = 0;
	/**
	 * Guards against overlapping page loads. It is set in onLoadMore and cleared by
	 * parseBugListJson, by the list request's error listener and by the offline branch of
	 * getBuglist.
	 */
	private boolean mIsLoadingMore = false;
	private String phoneTypeId = "";
	/**
	 * Items queued for the cache save thread; setSubBlockBugInfo appends to it in onDestroy.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();

	/**
	 * Called once from onCreate. The receiver field is initialised at construction, so the null
	 * check only matters after unregisterRefreshBugListReceiver has cleared it.
	 */
	private void registerRefreshBugListReceiver() {
		if (mRefreshBugListReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			if (intentFilter != null) {
				intentFilter.addAction("com.dalrira.action.REFRESHBUGLIST");
				mContext.registerReceiver(mRefreshBugListReceiver, intentFilter);
			}
		}
	}

	/**
	 * Set when a row opens the detail screen and cleared in onResume, so repeated taps before the
	 * detail screen appears start it only once.
	 */
	private boolean mIsOnclickItem = false;

	/**
	 * Nulling the field after unregistering makes a second call a no-op instead of an
	 * IllegalArgumentException from unregisterReceiver.
	 */
	private void unregisterRefreshBugListReceiver() {
		if (mRefreshBugListReceiver != null) {
			mContext.unregisterReceiver(mRefreshBugListReceiver);
			mRefreshBugListReceiver = null;
		}
	}

	/**
	 * Any broadcast with the refresh action reloads page 1 with the current module and sort label.
	 */
	private BroadcastReceiver mRefreshBugListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dalrira.action.REFRESHBUGLIST")) {
				onRefresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppState = CoolYouAppState.getInstance();

		mSharpreferences = getSharedPreferences("myinfo", 0);
		// The theme must be applied before setContentView inflates the layout, or the themed
		// attributes would not be used.
		initTheme();
		mContext = this;
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		setContentView(R.layout.activity_subblockbug_main);
		// Read before initView, because initView uses it as the sort label when the user is logged
		// in.
		mDefaultOption = getResources().getString(
				R.string.coolyou_bug_myfeedback);

		// initView must run before initData, since initData reads the sort label that initView
		// sets when it builds the right-hand options.
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			mBlockType = intent.getStringExtra("type"); // Block类型
		}

		mPopListLeftAdapter = null;
		mPopListRightAdapter = null;
		// initData has just replaced mPopLeftListAll with an empty list, so the loop below finds
		// no match and moduleId stays "0".
		initData();

		String moduleId = "0";
		if (mPopLeftListAll != null && !mPopLeftListAll.isEmpty()) {
			for (int i = 0; i < mPopLeftListAll.size(); i++) {
				if (mPopLeftListAll.get(i).m_name.equals(m_tv_category_name
						.getText().toString())) {
					moduleId = mPopLeftListAll.get(i).f_id;
					break;
				}
			}
		}
		if (mListData != null) {
			mListData.clear();
		}
		if (Util.isLogin(this)) {
			getBuglist(moduleId,
					Util.getKeyByValue(m_tv_sort_name.getText().toString(),
							mPopMapList));

		} else {
			getBuglist(moduleId,
					Util.getKeyByValue(m_tv_sort_name.getText().toString(),
							mPopMapList));
		}

		// Paired with unregisterRefreshBugListReceiver in onDestroy.
		registerRefreshBugListReceiver();
	}

	/**
	 * Centres the two-part login notice by setting the left margin of its first text view from the
	 * measured widths of both strings.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		int screen_width = SubBlockBugActivity.this.getResources()
				.getDisplayMetrics().widthPixels;

		TextView tvLoginNotice_before = (TextView) SubBlockBugActivity.this
				.findViewById(R.id.loginNotice_before);
		TextPaint tp = tvLoginNotice_before.getPaint();
		int tvLoginNotice_beforeStrWidth = (int) tp
				.measureText(getString(R.string.coolyou_not_login_notice3));
		TextView tvLoginNotice = (TextView) SubBlockBugActivity.this
				.findViewById(R.id.loginNotice);
		tp = tvLoginNotice.getPaint();
		int tvLoginNoticeStrWidth = (int) tp
				.measureText(getString(R.string.coolyou_not_login_notice2));
		int strWidth = tvLoginNotice_beforeStrWidth + tvLoginNoticeStrWidth;
		// Example: a 1080-pixel screen with measured widths of 300 and 200 gives (1080 - 500) / 2
		// = 290. If the text is wider than the screen the margin becomes negative.
		int leftMargin = (screen_width - strWidth) / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvLoginNotice_before
				.getLayoutParams();
		lp.leftMargin = leftMargin;
		tvLoginNotice_before.setLayoutParams(lp);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Rebuilt on each call so that LoginSuccess can add the "my feedback" option after
		// sign-in.
		mPopMapList = new HashMap<String, String>();
		mPopMapList.put("all_bugs", getString(R.string.coolyou_bug_allfeedback));
		mPopMapList.put("my_bugs", getString(R.string.coolyou_bug_myfeedback));
		mPopMapList.put("same_phone_type",
				getString(R.string.coolyou_bug_version_question));

		// 右边筛选项：全部反馈、我的反馈（仅登录后）、同版本问题
		mPopRightListAll = new ArrayList<String>();
		mPopRightListAll.add(getString(R.string.coolyou_bug_allfeedback));
		if (Util.isLogin(this)) {
			mPopRightListAll.add(getString(R.string.coolyou_bug_myfeedback));
		}
		mPopRightListAll.add(getString(R.string.coolyou_bug_version_question));

		// Example: logged out, the full list is [all feedback, same-version]; with the label on
		// same-version, mPopRightList becomes [all feedback].
		mPopRightList = new ArrayList<String>();
		for (int i = 0; i < mPopRightListAll.size(); i++) {
			if (!mPopRightListAll.get(i).equals(
					m_tv_sort_name.getText().toString())) {
				mPopRightList.add(mPopRightListAll.get(i));
			}
		}

		// Whatever branch runs, mPopLeftListAll ends as a new empty list; parseBugListJson fills
		// it later.
		if (mPopLeftListAll == null) {
			mPopLeftListAll = new ArrayList<SubBlockBugInfo.Module>();
		} else {
			mPopLeftListAll.clear();
		}
		mPopLeftListAll = new ArrayList<SubBlockBugInfo.Module>();
	}

	/**
	 * Sends a GET with mod=confirm for one bug and the session cookie. On success,
	 * parseBugListConfirmJson toasts the server message and hides btn; network errors only reach
	 * errorMsser. Nothing is sent when no network is available.
	 */
	private void getBugListConfirm(String bug_id, Button btn) {
		
		boolean isConnect = true;
		isConnect = FileTypeUtil
				.isNetworkAvailable(SubBlockBugActivity.this);
		if (isConnect) {
			String url = URL_BUGLIST + "?mod=confirm&bug_id=" + bug_id;
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseBugListConfirmJson(response, btn);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							errorMsser(error);
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					headers.put("cookie", FileTypeUtil.getCookies());
					return headers;
				}

				@Override
				public RetryPolicy getRetryPolicy() {
					// 10-second timeout, one retry, backoff multiplier 1, so the retry also waits
					// 10 seconds.
					return new DefaultRetryPolicy(10000, 1,
							1);
				}
			};
			mRequestQueue.add(request);
		}

	}

	/**
	 * Hides the button only when result is "1". A parse failure, or a reply without result, is
	 * caught here and leaves the button visible.
	 */
	private void parseBugListConfirmJson(String response, Button btn) {
		Gson gson = new Gson();
		try {
			BugConfirmInfo info = (BugConfirmInfo) gson.fromJson(response,
					new TypeToken<BugConfirmInfo>() {
					}.getType());
			if (info != null) {
				Toast.makeText(this, info.message, Toast.LENGTH_SHORT).show();
				if(info.result.equals("1")){
					btn.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			return;
		}

	}

	/**
	 * Only prints the error to standard output; no UI change.
	 */
	private void errorMsser(VolleyError msg) {
		System.out.println("jsonerror" + msg);

	}

	/**
	 * 初始化主题
	 */
	private void initTheme() {

		// Any stored value other than 0 selects the night theme; a missing preference reads as 0
		// and selects the day theme.
		int themeState = getSharedPreferences("mytheme", 0).getInt("theme", 0);
		if (themeState != 0) {
			this.setTheme(R.style.NightTheme_main);
		} else {
			this.setTheme(R.style.DayTheme_main);
		}
	}

	/**
	 * 显示弹出窗口
	 * 
	 * @param context
	 *            上下文
	 * @param flag
	 *            左右边窗口标志(true:左边;false:右边)
	 * @param leftLayout
	 *            左边的根视图
	 * @param rightLayout
	 *            右边的根视图
	 * @param leftTx
	 *            左边的文本视图
	 * @param rightTx
	 *            右边的文本视图
	 */
	public void showPopupWindow(Context context, boolean flag,
			View leftLayout, View rightLayout, TextView leftTx,
			TextView rightTx) {
		// The window is created once and reused by both popups; only the adapter on mPopListView
		// changes. Its width is half the screen.
		if (mPopupWin == null) {
			mPopupWin = new PopupWindow(mPopWinConentView);
			mPopupWin.setWidth(getResources().getDisplayMetrics().widthPixels / 2);
			mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWin.setFocusable(true);
			mPopupWin.setOutsideTouchable(true);
			// Together with focusable and outside-touchable, a background drawable lets a tap
			// outside the window or the back key dismiss it.
			mPopupWin.setBackgroundDrawable(new BitmapDrawable());
		}

		// A new adapter is built on every show over the current mPopLeftList, and the click
		// listener has already refiltered that list against the category label.
		if (flag) { // 左边类别弹窗
			if (mPopLeftList == null || mPopLeftList.isEmpty()) {
				mPopLeftList = new ArrayList<SubBlockBugInfo.Module>();
				mPopListLeftAdapter = new PopLeftListAdapter(context,
						mPopLeftList, POPWIN_LEFT);
				mPopListView.setAdapter(mPopListLeftAdapter);
			} else {
				mPopListLeftAdapter = new PopLeftListAdapter(context,
						mPopLeftList, POPWIN_LEFT);
				mPopListView.setAdapter(mPopListLeftAdapter);
			}
			mPopListLeftAdapter.setTextView(leftTx);
			mPopupWin.showAsDropDown(leftLayout);
		} else { // 排序方式弹窗
			// The adapter is created from mPopRightList before the empty check below. If the field
			// was null, the adapter keeps a null list and getCount returns 0.
			mPopListRightAdapter = new PopRightListAdapter(context,
					mPopRightList);
			if (mPopRightList == null || mPopRightList.isEmpty()) {
				mPopRightList = new ArrayList<String>();
				mPopListView.setAdapter(mPopListRightAdapter);
			} else {
				mPopListView.setAdapter(mPopListRightAdapter);
			}
			mPopListRightAdapter.setTextView(rightTx);
			mPopupWin.showAsDropDown(rightLayout);
		}

	}

	/**
	 * 关闭GIf展示
	 */
	private void disMissGifView() {
		m_lin_content_loading_progress.setVisibility(View.GONE);
	}

	/**
	 * Bug列表数据解析
	 * 
	 * @param response
	 *            响应的JSON数据
	 */
	public void parseBugListJson(String response) {
		// Every reply, including failed parses, clears the initial spinner and the paging guard
		// first, so a bad reply cannot leave the screen stuck loading.
		disMissGifView();// 隐藏gif加载图标
		mIsLoadingMore = false;
		Gson gson = new Gson();// 定义解析器
		try {
			mInfo = (SubBlockBugInfo) gson.fromJson(response,
					new TypeToken<SubBlockBugInfo>() {
					}.getType());
			// Gson returns null for an empty body; in that case nothing else on the screen
			// changes.
			if (mInfo == null) {
				return;
			}

			// 解析模块数据list
			setLoadViewGone();
			// Module lists are rebuilt from each reply before the result check, so the filter
			// popup is filled even when the list part is rejected below.
			mPopLeftList = new ArrayList<SubBlockBugInfo.Module>();
			if (mPopLeftListAll == null || mPopLeftListAll.isEmpty()) {
				mPopLeftListAll = new ArrayList<SubBlockBugInfo.Module>();

			} else {
				mPopLeftListAll.clear();
			}
			// The synthetic "all modules" entry has f_id "0", the same id onCreate and
			// LoginSuccess request.
			SubBlockBugInfo info1 = new SubBlockBugInfo();
			SubBlockBugInfo.Module ModuleAll = info1.new Module();
			ModuleAll.f_id = "0";
			ModuleAll.m_name = getString(R.string.coolyou_bug_allmodule);
			mPopLeftListAll.add(ModuleAll);

			for (int i = 0; i < mInfo.data.std_info.modules.size(); i++) {
				SubBlockBugInfo info = new SubBlockBugInfo();
				SubBlockBugInfo.Module Module = info.new Module();
				Module.f_id = mInfo.data.std_info.modules.get(i).f_id;
				Module.m_name = mInfo.data.std_info.modules.get(i).m_name;

				mPopLeftListAll.add(Module);
			}

			// Example: with the label on "all modules" and server modules A and B, mPopLeftList
			// becomes [A, B].
			for (int i = 0; i < mPopLeftListAll.size(); i++) {
				if (!mPopLeftListAll.get(i).m_name.equals(m_tv_category_name
						.getText().toString())) {
					mPopLeftList.add(mPopLeftListAll.get(i));
				}
			}

			m_lin_content.setVisibility(View.VISIBLE);
			// Only a result of "1" with message "success" updates the list; otherwise the content
			// stays as it was.
			if (!mInfo.result.equals("1")) {
				return;
			}
			if (!mInfo.message.equals("success")) {
				return;
			}
			try {
				// A non-numeric totalnum is logged and the previous mTotalNum is kept, which then
				// decides paging.
				mTotalNum = Integer.parseInt(mInfo.data.totalnum);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			m_lin_nodata.setVisibility(View.GONE);
			m_lv_buglist.setVisibility(View.VISIBLE);
			// 解析列表数据list
			if (mSubBlockBugAdapter == null) {
				// First load: an empty page 1 shows the no-data view. Otherwise the adapter is
				// created with a new list and flagged for "my feedback" mode when the sort label
				// matches.
				if (mInfo.data.list.isEmpty() && mCurrentPage == 1) {
					setNotListDataToast();
					return;
				}
				mListData = new ArrayList<SubBlockBugInfo.Item>();
				mListData.addAll(mInfo.data.list);
				mSubBlockBugAdapter = new SubBlockBugAdapter(this, mListData);
				if (m_tv_sort_name.getText().toString()
						.equals(getResources().getString(R.string.coolyou_bug_myfeedback))) {
					mSubBlockBugAdapter.SetIsMyFeedBack(true);
				} else {
					mSubBlockBugAdapter.SetIsMyFeedBack(false);
				}
				m_lv_buglist.setAdapter(mSubBlockBugAdapter);
				return;

			} else {
				// Later loads: page 1 replaces the rows and higher pages append. An empty later
				// page adds nothing, and the no-data view appears only for an empty page 1.
				if (mInfo.data.list.isEmpty() && mCurrentPage == 1) {
					setNotListDataToast();
				} else {
					if (mCurrentPage == 1) {
						mListData.clear();
					}
					mListData.addAll(mInfo.data.list);
					mSubBlockBugAdapter.setList(mListData);

					if (m_tv_sort_name.getText().toString()
							.equals(getResources().getString(R.string.coolyou_bug_myfeedback))) {
						mSubBlockBugAdapter.SetIsMyFeedBack(true);
					} else {
						mSubBlockBugAdapter.SetIsMyFeedBack(false);
					}

					mSubBlockBugAdapter.notifyDataSetChanged();

				}
			}
			if (m_lv_buglist != null) {
				m_lv_buglist.stopRefresh();
			}

		} catch (Exception e) {
			// Any exception above lands here. With the same-version label it shows the no-data
			// view; otherwise it stops the refresh and shows the tappable failure view.
			try {
				if (m_tv_sort_name.getText().toString()
						.equals(getString(R.string.coolyou_bug_version_question))) {
					setNotListDataToast();
				} else {
					e.printStackTrace();
					m_lv_buglist.stopRefresh();
					m_lin_content_loading_dataprogress_fail.setVisibility(View.VISIBLE);
				}

			} catch (Exception e2) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 设置无数据显示
	 */
	private void setNotListDataToast() {
		// The no-data message follows the sort label; any label other than my feedback or all
		// feedback gets the same-version text.
		m_lin_nodata.setVisibility(View.VISIBLE);
		m_lv_buglist.setVisibility(View.GONE);
		String toastData = "";
		if (m_tv_sort_name.getText().toString()
				.equals(getString(R.string.coolyou_bug_myfeedback))) {
			toastData = getString(R.string.coolyou_not_you_data);
		} else if (m_tv_sort_name.getText().toString()
				.equals(getString(R.string.coolyou_bug_allfeedback))) {
			toastData = getString(R.string.coolyou_not_all_back_data);
		} else {
			toastData = getString(R.string.coolyou_not_same_version_data);
		}
		m_tv_nodata_tip.setText(toastData);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Looks up and wires every view used by the activity. It must run after setContentView and
		// before anything that reads m_tv_sort_name or m_tv_category_name.
		m_lin_login_tips = (LinearLayout) this
				.findViewById(R.id.lin_login_tips);
		m_tv_login_notice = (TextView) this.findViewById(R.id.loginNotice);

		m_tv_login_notice.setOnClickListener(this);
		if (Util.isLogin(this)) {
			m_lin_login_tips.setVisibility(View.GONE);
		} else {
			m_lin_login_tips.setVisibility(View.GONE);

		}
		m_gif_loading = (ProgressBar) findViewById(R.id.gif);

		m_lin_subblock_title = (LinearLayout) findViewById(R.id.subblock_title); // 获取子模块标题根视图
		Util.setStatusBarTransparent(this, m_lin_subblock_title); // 设置有标题透明样式
		m_fl_mid_title_icon_layout = (FrameLayout) findViewById(R.id.mid_title_icon_layout);

		m_iv_index_send_button = (ImageView) findViewById(R.id.index_send_button);
		m_iv_index_send_button.setImageResource(R.drawable.bug_feedback);

		m_fl_mid_title_icon_layout.setOnClickListener(this);
		m_iv_index_send_button.setOnClickListener(this);

		m_lin_block_selector = (LinearLayout) findViewById(R.id.block_selector); // 版块选择器
		m_lin_block_selector.setVisibility(View.VISIBLE);
		// 弹出窗口初始化
		mPopWinConentView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.coolyou_subblock_pop_content, null);
		mPopListView = (ListView) mPopWinConentView.findViewById(R.id.pop_list); // 类别弹窗视图

		m_fl_leftback = (FrameLayout) findViewById(R.id.left_title_icon_layout);
		m_fl_leftback.setOnClickListener(this);
		m_lin_postlist_category = (LinearLayout) findViewById(R.id.postlist_category); // 获取类别根视图（部分）
		m_lin_postlist_category.setOnClickListener(popwinUpListenter);
		m_tv_category_name = (TextView) findViewById(R.id.category_name); // 获取类别名称
		m_tv_category_name.setText(getString(R.string.coolyou_bug_allmodule));
		m_lin_post_sort = (LinearLayout) findViewById(R.id.post_sort); // 获取排序根视图
		m_lin_post_sort.setOnClickListener(popwinUpListenter);
		m_tv_sort_name = (TextView) findViewById(R.id.sort_name); // 获取排序名称
		// Default type: logged-in users start on their own feedback, others on same-version
		// questions.
		if (Util.isLogin(this)) {
			m_tv_sort_name.setText(mDefaultOption);
		} else {
			m_tv_sort_name.setText(getString(R.string.coolyou_bug_version_question));
		}
		m_lv_buglist = (XListView) findViewById(R.id.lv_buglist);
		m_lv_buglist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item comes from the list's own adapter, so the position is resolved
						// by that adapter, including any header rows it adds.
						SubBlockBugInfo.Item item = (SubBlockBugInfo.Item) parent
								.getAdapter().getItem(position);
						loadUrlAddress(item);

						m_tv_new_toast = (TextView) view
								.findViewById(R.id.tv_new_toast);
					}

				});
		// Pull-to-refresh starts disabled; the scroll listener turns it on once the list rests at
		// the top.
		m_lv_buglist.setPullLoadEnable(false);
		m_lv_buglist.setPullRefreshEnable(false);

		m_lv_buglist.setXListViewListener(this);
		m_lin_loadingDataView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.coolyou_loadingdataview, null);
		m_lin_refreshingDataView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.coolyou_loadingdataview, null);
		m_lin_content = (LinearLayout) findViewById(R.id.lin_content);
		// 加载动画
		m_lin_content_loading_progress = (LinearLayout) findViewById(R.id.content_loading_progress);
		m_lin_content_loading_dataprogress_fail = (LinearLayout) findViewById(R.id.content_loading_dataprogress_fail);
		m_lin_content_loading_dataprogress_fail.setOnClickListener(this);
		m_gif_progressbar = (ProgressBar) m_lin_refreshingDataView
				.findViewById(R.id.loading_datamore);

		m_tv_loading_text = (TextView) m_lin_refreshingDataView
				.findViewById(R.id.loading_text);
		// 无数据显示
		m_lin_nodata = (LinearLayout) findViewById(R.id.lin_nodata);
		m_tv_nodata_tip = (TextView) findViewById(R.id.tv_nodata_tip);
		// Header and footer are inflated from the same layout. The loading helpers below show or
		// hide the footer.
		m_lv_buglist.addHeaderView(m_lin_refreshingDataView);
		m_lv_buglist.addFooterView(m_lin_loadingDataView);
		m_lin_loadingDataView.setVisibility(View.GONE);
		m_lin_refreshingDataView.setVisibility(View.GONE);

		setLoadViewGone();
		// When scrolling stops, resting at the first row enables pull-refresh, and resting on the
		// last row (header and footer included in the count) asks onLoadMore for the next page.
		m_lv_buglist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到顶部或底部
					if (view.getFirstVisiblePosition() == 0) {
						m_lv_buglist.setPullRefreshEnable(true);
					} else if (view.getLastVisiblePosition() >= view.getCount() - 1) {
						onLoadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Any touch on the list hides the shared reply bar and its keyboard when one is
		// registered. Returning false leaves scrolling and clicks to the list.
		m_lv_buglist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mAppState.getHomeReplyLayout() != null) {
					mAppState.getHomeReplyLayout().setVisibility(View.GONE);
					FileTypeUtil.hideInputMethod(mAppState
							.getHomeReplyEditText());
				}

				return false;
			}
		});
	}

	/**
	 * 类别栏与排序栏点击响应
	 */
	private View.OnClickListener popwinUpListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both bars log an analytics event keyed by the post-id string with mBlockID, which
			// starts as an empty string.
			int viewId = v.getId();
			Map<String, String> map = new HashMap<String, String>();
			map.put(getResources().getString(R.string.coolyou_postid), mBlockID);

			switch (viewId) {

			// The filtered list is rebuilt from mPopLeftListAll just before the popup opens, so it
			// reflects the latest reply and the current label.
			case R.id.postlist_category: // 类别栏
				if (mPopLeftList != null)
					mPopLeftList.clear();
				for (int i = 0; i < mPopLeftListAll.size(); i++) {
					if (!mPopLeftListAll.get(i).m_name
							.equals(m_tv_category_name.getText().toString())) {
						mPopLeftList.add(mPopLeftListAll.get(i));
					}
				}

				MobclickAgent.onEvent(SubBlockBugActivity.this,
						"subBlockSelect", map);
				showPopupWindow(SubBlockBugActivity.this, true,
						m_lin_postlist_category, m_lin_post_sort,
						m_tv_category_name, m_tv_sort_name);
				break;
			// Same refiltering for the sort options, excluding the label currently shown.
			case R.id.post_sort: // 排序类型栏
				mPopRightList.clear();
				for (int i = 0; i < mPopRightListAll.size(); i++) {
					if (!mPopRightListAll.get(i).equals(
							m_tv_sort_name.getText().toString())) {
						mPopRightList.add(mPopRightListAll.get(i));
					}
				}
				MobclickAgent.onEvent(SubBlockBugActivity.this,
						"subBlockSort", map);
				showPopupWindow(SubBlockBugActivity.this, false,
						m_lin_postlist_category, m_lin_post_sort,
						m_tv_category_name, m_tv_sort_name);

				break;
			}
		}
	};

	private void setLoadEndView() {
		m_lin_loadingDataView.setVisibility(View.VISIBLE);
		m_gif_progressbar.setVisibility(View.GONE);
		m_tv_loading_text.setVisibility(View.VISIBLE);
		// 设置loadingview为加载完成全部数据
		m_tv_loading_text.setText("");
	}

	/**
	 * 设置正在加载的视图
	 */
	private void setLoadingView() {
		m_lin_loadingDataView.setVisibility(View.VISIBLE);
		m_gif_progressbar.setVisibility(View.VISIBLE);
		m_tv_loading_text.setVisibility(View.VISIBLE);
		// 设置loadingview为正在加载中
		m_tv_loading_text.setText(getString(R.string.coolyou_tip_loading));
	}

	/**
	 * 隐藏加载视图
	 */
	private void setLoadViewGone() {
		m_lin_loadingDataView.setVisibility(View.GONE);
		m_gif_progressbar.setVisibility(View.GONE);
		m_tv_loading_text.setVisibility(View.GONE);
	}

	/**
	 * 排序弹窗列表适配器
	 * 
	 */
	private class PopRightListAdapter extends BaseAdapter {

		private int flag;
		private TextView tx;
		private List<String> data = null;
		private Context context;

		public PopRightListAdapter(Context context, List<String> data) {
			super();
			this.context = context;
			this.data = data;
		}

		public void setTextView(TextView tx) {
			this.tx = tx;
		}

		public void setList(List<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			if (data != null) {
				System.out.println("data.size" + data.size());
				return data.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row for every position without reusing convertView.
			View view = LayoutInflater.from(context).inflate(
					R.layout.coolyou_sublock_name_item, null);
			TextView listItemName = (TextView) view
					.findViewById(R.id.subblock_name);
			listItemName.setText(data.get(position));

			// Picking an option replaces the sort label, empties the rows, returns to page 1 and
			// requests the list for mModuleId under the new type, then closes the popup.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tvName = (TextView) ((LinearLayout) v)
							.getChildAt(0);
					if (((LinearLayout) v).getChildCount() > 0) {
						m_tv_sort_name.setText(tvName.getText().toString());
					}
					if (mListData != null)
						mListData.clear();
					if (mSubBlockBugAdapter != null) {
						mSubBlockBugAdapter.notifyDataSetChanged();
					}
					mCurrentPage = 1;// 初始化页数
					getBuglist(mModuleId, Util.getKeyByValue(m_tv_sort_name
							.getText().toString(), mPopMapList));
					mPopupWin.dismiss();
				}
			});
			return view;
		}

	}

	/**
	 * 类别弹窗列表点击事件
	 * 
	 */
	private class PopLeftClickListener implements View.OnClickListener {
		/**
		 * position indexes mPopLeftList as it was when the popup was built; the list is only
		 * refiltered when the popup is opened again.
		 */
		private int position;

		public PopLeftClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Stores the chosen id in mModuleId so later refreshes, pages and retries keep the
			// same module.
			final String mfid = mPopLeftList.get(position).f_id;
			mModuleId = mfid;
			if (((LinearLayout) v).getChildCount() > 0) {
				TextView tvName = (TextView) ((LinearLayout) v).getChildAt(0);
				m_tv_category_name.setText(tvName.getText().toString());
			}
			if (mListData != null)
				mListData.clear();
			if (mSubBlockBugAdapter != null) {
				mSubBlockBugAdapter.notifyDataSetChanged();
			}
			mCurrentPage = 1;// 初始化页数
			getBuglist(mfid, Util.getKeyByValue(m_tv_sort_name.getText()
					.toString(), mPopMapList));
			mPopupWin.dismiss();

		}

	}

	/**
	 * 类别弹窗列表适配器
	 * 
	 */
	private class PopLeftListAdapter extends BaseAdapter {

		private TextView tx;
		private List<SubBlockBugInfo.Module> data = null;
		private Context context;
		private int flag;

		/**
		 * data is the same list object the activity keeps in mPopLeftList, not a copy.
		 */
		public PopLeftListAdapter(Context context,
				List<SubBlockBugInfo.Module> data, int flag) {
			super();
			this.context = context;
			this.data = data;
			this.flag = flag;
		}

		public void setTextView(TextView tx) {
			this.tx = tx;
		}

		public void setList(List<SubBlockBugInfo.Module> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0; // 三目运算符
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.coolyou_sublock_name_item, null);
			TextView listItemName = (TextView) view
					.findViewById(R.id.subblock_name);
			listItemName.setText(data.get(position).m_name);
			// Each row gets its own listener that carries its position into the click.
			view.setOnClickListener(new PopLeftClickListener(position));
			return view;
		}
	}

	/**
	 * After sign-in, switches the label to the user's own feedback and rebuilds the type options
	 * so that option appears. It requests module "0"; mCurrentPage and mModuleId are left
	 * unchanged.
	 */
	@Override
	public void LoginSuccess() {

		m_tv_sort_name.setText(mDefaultOption);
		m_lin_login_tips.setVisibility(View.GONE);

		initData();
		m_fl_mid_title_icon_layout.setVisibility(View.VISIBLE);
		m_iv_index_send_button.setVisibility(View.VISIBLE);
		getBuglist("0", Util.getKeyByValue(m_tv_sort_name.getText()
				.toString(), mPopMapList));
	}

	/**
	 * The remaining callbacks of the implemented interfaces take no action in this screen.
	 */
	@Override
	public void LoginFailed() {

	}

	@Override
	public void updateExcellentNum(String result, String message) {

	}

	@Override
	public void showLocation(String mlocation) {

	}

	// Bug列表适配器
	public class SubBlockBugAdapter extends BaseAdapter {
		/**
		 * Draws one bug row per item. mIsMyFeedBack decides whether the new-reply badge may
		 * appear.
		 */
		private Context mCtx;
		private LayoutInflater mInflater;
		private ArrayList<SubBlockBugInfo.Item> mListData;
		private boolean mIsMyFeedBack = false;

		public SubBlockBugAdapter(Context ctx,
				ArrayList<SubBlockBugInfo.Item> list) {
			// Keeps the list passed in, which is the activity's mListData at construction time.
			mListData = list;
			mCtx = ctx;
			mInflater = LayoutInflater.from(mCtx);
		}

		public void setList(ArrayList<SubBlockBugInfo.Item> list) {
			mListData = list;
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View conevrtView,
				ViewGroup parent) {
			final ViewHolder holder;

			// ViewHolder pattern: a recycled row keeps its looked-up views in its tag, so
			// findViewById runs only for newly inflated rows.
			if (conevrtView == null) {
				conevrtView = LayoutInflater.from(mCtx).inflate(
						R.layout.activity_subblockbug_main_item, null);
				holder = new ViewHolder();
				holder.tv_blockbug_question = (TextView) conevrtView
						.findViewById(R.id.tv_blockbug_question);
				holder.tv_blockbug_uname = (TextView) conevrtView
						.findViewById(R.id.tv_blockbug_uname);
				holder.tv_blockbug_lastupdate = (TextView) conevrtView
						.findViewById(R.id.tv_blockbug_lastupdate);
				holder.tv_blockbug_status = (TextView) conevrtView
						.findViewById(R.id.tv_blockbug_status);
				holder.tv_new_toast = (TextView) conevrtView
						.findViewById(R.id.tv_new_toast);
				conevrtView.setTag(holder);
			} else {
				holder = (ViewHolder) conevrtView.getTag();
			}

			// The badge shows only in "my feedback" mode and only when engineerreply is "1". Every
			// other case sets it to GONE so a recycled row does not keep an old badge.
			if (mIsMyFeedBack) {
				if (mListData.get(position).engineerreply.equals("1")) {
					holder.tv_new_toast.setVisibility(View.VISIBLE);
				} else {
					holder.tv_new_toast.setVisibility(View.GONE);
				}

			} else {
				holder.tv_new_toast.setVisibility(View.GONE);
			}

			holder.tv_blockbug_question.setText(mListData.get(position).title);
			holder.tv_blockbug_uname.setText(mListData.get(position).author);
			// create_time is in seconds; multiplying by 1000 gives the milliseconds Date expects.
			// A non-numeric value is logged and the recycled row keeps its previous date text.
			try {
				long timeLong = Long
						.valueOf(mListData.get(position).create_time);
				Date getDate = new Date(timeLong * 1000);
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
				holder.tv_blockbug_lastupdate.setText(sd
						.format(getDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			holder.tv_blockbug_status.setText(getstatus(mListData.get(position).status));
			try {
	
				// Statuses 2, 3 and 5 share one colour, 1 has its own, and every other number gets
				// the third. A non-numeric status is caught and the colour is left unchanged.
				if(Integer
						.parseInt(mListData.get(position).status)==2||
						Integer
						.parseInt(mListData.get(position).status)==3||
						Integer
						.parseInt(mListData.get(position).status)==5	){
					holder.tv_blockbug_status.setTextColor(Color.parseColor("#5488C9"));
				}else if( Integer
						.parseInt(mListData.get(position).status)==1){
					holder.tv_blockbug_status.setTextColor(Color.parseColor("#f47f5c"));
				}else{
					holder.tv_blockbug_status.setTextColor(Color.parseColor("#62A655"));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}


			return conevrtView;
		}

		/**
		 * Maps status codes "1" to "7" to their string resources; any other code yields an empty
		 * label.
		 */
		private String getstatus(String status) {
			String valueString = "";
			if (status.equals("1")) {
				valueString = getResources().getString(R.string.coolyou_bug_daichuli);
			} else if (status.equals("2")) {
				valueString = getResources().getString(R.string.coolyou_bug_qingbuchong);
			} else if (status.equals("3")) {
				valueString=getResources().getString(R.string.coolyou_bug_chulizhong);
			} else if (status.equals("4")) {
				valueString=getResources().getString(R.string.coolyou_bug_yidafu);
			} else if (status.equals("5")) {
				valueString=getResources().getString(R.string.coolyou_bug_yishoulu);
			} else if (status.equals("6")) {
				valueString=getResources().getString(R.string.coolyou_bug_yijiejue);
			} else  if (status.equals("7")) {
				valueString=getResources().getString(R.string.coolyou_bug_querenjiejue);
			}


			return valueString;
		}

		public void SetIsMyFeedBack(boolean isMyFeedBack) {
			this.mIsMyFeedBack = isMyFeedBack;

		}

		class ViewHolder {
			TextView tv_blockbug_question, tv_blockbug_uname,
					tv_blockbug_lastupdate, tv_blockbug_status, tv_new_toast;
		}

		/**
		 * Click handler meant for a confirm button on a row; it sends the row's bug_id to
		 * getBugListConfirm with the button to hide.
		 */
		class MyFeedBackClickListener implements View.OnClickListener {
			/**
			 * 定义当前item的position
			 */
			private int position;

			private Button mButton;

			public MyFeedBackClickListener(int position, Button btn) {
				this.position = position;
				mButton = btn;
			}

			@Override
			public void onClick(View v) {
				Log.d("SubBlockBugActivity", "position" + position);

				try {
					// A stale position past the end of mListData throws here and is turned into
					// the confirm-failure toast.
					getBugListConfirm(mListData.get(position).bug_id, mButton);
				} catch (Exception e) {
					Toast.makeText(SubBlockBugActivity.this, getString(R.string.coolyou_bug_confirm_toast), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reloads page 1 with the current module and sort label. Rows are replaced when the reply
	 * arrives, not cleared in advance.
	 */
	@Override
	public void onRefresh() {
		mCurrentPage = 1;// 初始页数为第一页
		getBuglist(mModuleId, Util.getKeyByValue(m_tv_sort_name.getText()
				.toString(), mPopMapList));
	}

	@Override
	public void onLoadMore() {
		// Loads more only while no page load is running and the server total covers the pages
		// loaded so far. Example: mTotalNum 25 loads page 2 (25 >= 10), then page 3 (25 >= 20),
		// then stops (25 < 30).
		if (!mIsLoadingMore && mTotalNum >= mCurrentPage * 10) {
			mIsLoadingMore = true;
			setLoadingView();
			mCurrentPage++;
			getBuglist(mModuleId, Util.getKeyByValue(m_tv_sort_name.getText()
					.toString(), mPopMapList));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A false static flag from the report screen triggers one refresh, and the flag is set
		// back to true so later resumes do not repeat it.
		if (SendBugReportActivity.ISPRESSBACK == false) {
			SendBugReportActivity.ISPRESSBACK = true;
			onRefresh();
		}
		mIsOnclickItem = false;
	}

	// Request请求
	private void getBuglist(String moduleId, String type) {
		
		boolean isConnect = true;
		isConnect = FileTypeUtil
				.isNetworkAvailable(SubBlockBugActivity.this);
		if (isConnect) {
			// "My feedback" sends an empty phoneTypeId; other types send the product name so the
			// server can narrow to this device.
			if (m_tv_sort_name.getText().toString()
					.equals(getResources().getString(R.string.coolyou_bug_myfeedback))) {
				phoneTypeId = "";
			} else {
				phoneTypeId = Util.getProductName();
			}

			String version = getPhoneTypeVersion();
			// version and phoneTypeId are URI-encoded; moduleId and type are inserted as given.
			// limit=10 matches the page size assumed in onLoadMore.
			String url = URL_BUGLIST + "?mod=getlist&module_id=" + moduleId
					+ "&type=" + type + "&version=" + Uri.encode(version) + "&page="
					+ mCurrentPage + "&limit=10" + "&phoneTypeId=" + Uri.encode(phoneTypeId);
			// The request is kept in mStringRequest, which readMessage also overwrites with its
			// own request.
			mStringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseBugListJson(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Clears the paging guard so the next scroll can try again, then shows
							// the failure view through requestErrorInfo.
							mIsLoadingMore = false;
							requestErrorInfo(error);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					headers.put("Cookie", FileTypeUtil.getCookies());
					return headers;
				}

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return super.getParams();
				}
			};
			mRequestQueue.add(mStringRequest);// 添加到请求队列
		} else {

			// Offline: toasts, clears every loading indicator and the paging guard, then tries to
			// show the cached reply from the last onDestroy.
			Toast.makeText(this, getResources().getString(R.string.coolyou_http_net_unkown_exception), Toast.LENGTH_SHORT).show();
				disMissGifView();
				setLoadViewGone();
				mIsLoadingMore = false;
				Serializable obj = null;
				
				// The read runs on a cache thread; the 100 ms sleep on the calling thread gives it
				// time before getReadSer is read. A slower read returns null and nothing is shown.
				CacheOperation.CacheThread cacheThread = CoolYouAppState.getInstance()
						.creatCacheReadThread("subblockbuginfo");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				obj = cacheThread.getReadSer();
				
			// Rebuilds the module lists and a new adapter from the cached reply as
			// parseBugListJson would, but without checking result, message or totalnum.
			if(obj != null){
				mInfo = (SubBlockBugInfo) obj;
				// 解析模块数据list
				try {

					mPopLeftList = new ArrayList<SubBlockBugInfo.Module>();
					if (mPopLeftListAll == null || mPopLeftListAll.isEmpty()) {
						mPopLeftListAll = new ArrayList<SubBlockBugInfo.Module>();

					} else {
						mPopLeftListAll.clear();
					}
					SubBlockBugInfo info1 = new SubBlockBugInfo();
					SubBlockBugInfo.Module ModuleAll = info1.new Module();
					ModuleAll.f_id = "0";
					ModuleAll.m_name = getString(R.string.coolyou_bug_allmodule);
					mPopLeftListAll.add(ModuleAll);

					for (int i = 0; i < mInfo.data.std_info.modules.size(); i++) {
						SubBlockBugInfo info = new SubBlockBugInfo();
						SubBlockBugInfo.Module Module = info.new Module();
						Module.f_id = mInfo.data.std_info.modules.get(i).f_id;
						Module.m_name = mInfo.data.std_info.modules.get(i).m_name;

						mPopLeftListAll.add(Module);
					}

					for (int i = 0; i < mPopLeftListAll.size(); i++) {
						if (!mPopLeftListAll.get(i).m_name
								.equals(m_tv_category_name.getText().toString())) {
							mPopLeftList.add(mPopLeftListAll.get(i));
						}
					}

					// 解析列表数据list
					mListData = new ArrayList<SubBlockBugInfo.Item>();
					mListData.addAll(mInfo.data.list);
					mSubBlockBugAdapter = new SubBlockBugAdapter(
							SubBlockBugActivity.this,
							mListData);
					mSubBlockBugAdapter = new SubBlockBugAdapter(
							SubBlockBugActivity.this,
							mListData);

					if (m_tv_sort_name.getText().toString()
							.equals(getResources().getString(R.string.coolyou_bug_myfeedback))) {
						mSubBlockBugAdapter.SetIsMyFeedBack(true);
					} else {
						mSubBlockBugAdapter.SetIsMyFeedBack(false);
					}
					m_lv_buglist.setAdapter(mSubBlockBugAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}

			

			}

		}

	}

	/**
	 * Hides the initial spinner and shows the failure view; tapping that view retries through
	 * onClick.
	 */
	private void requestErrorInfo(VolleyError volleyError) {
		disMissGifView();
		// 加载当前错误
		m_lin_content_loading_dataprogress_fail.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Saves only while the network is up and the reply carries at least one module, so an
		// offline session does not write its cache entry.
		if (CoolYouAppState.getInstance().isNetworkConnected() && mInfo != null
				&& mInfo.data.std_info != null
				&& mInfo.data.std_info.modules != null
				&& !mInfo.data.std_info.modules.isEmpty()) {
			this.setSubBlockBugInfo(mInfo, "subblockbuginfo");
			CoolYouAppState.getInstance().creatCacheSaveThread(CacheList,
					"subblockbuginfo");
		}
		unregisterRefreshBugListReceiver();
	}

	/**
	 * Tags the info with the cache key the offline branch of getBuglist reads, then queues it in
	 * CacheList for the save thread.
	 */
	private void setSubBlockBugInfo(SubBlockBugInfo info, String cacheKey) {
		if (info != null) {
			info.setCacheKey(cacheKey);
			CacheList.add(info);
		}
	}

	/**
	 * 获取手机系统版本号，用于请求同版本的反馈
	 * 
	 * @return
	 */
	private String getPhoneTypeVersion() {
		// Builds the version string sent as the version parameter of the list request.
		String version = "";
		/* 手机操作系统版本号 */
		String osversion = SystemProperties.get("ro.build.uiversion", "");
		// When the UI version property contains the marker, characters 6 to 9 are kept. The
		// property must be at least 10 characters long, or substring throws.
		if (osversion.contains("360")) {
			osversion = osversion.substring(6, 10);
			String id = SystemProperties.get("ro.build.version.incremental",
					"");
			// For build ids longer than 14 characters, keeps the text between the first dot at
			// index 2 or later and the first dot at index 4 or later. Example: "xy.1234.5678.abc"
			// gives p1 = 2 and p2 = 7, so id becomes "1234".
			if (id.length() > 14) {
				int p1 = id.indexOf(".", 2);
				int p2 = id.indexOf(".", 4);
				if (p1 > 0 && p2 > 0) {
					id = id.substring(p1 + 1, p2);
				}
			}
			// weekly and nightly builds both get the public-test suffix; any other or missing OTA
			// type gets the stable suffix.
			String type = SystemProperties.get("ro.build.ota.type", "");
			if ("weekly".equals(type)) {
				type = "（公测版）";
			} else if ("nightly".equals(type)) {
				type = "（公测版）";
			} else {
				type = "（稳定版）";
			}
			// Without a build id the version is just the UI version plus the suffix; otherwise the
			// id is joined with a dot before the suffix.
			if (id.isEmpty()) {
				version = osversion + type;
			} else {
				version = osversion + "." + id + type;
			}
		} else {
			version = FileTypeUtil.getPhonyVersion();
		}
		return version;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_title_icon_layout:
			finish();
			break;

		// Opening the report screen needs a network and a login. The module list is passed as a
		// serializable extra so the report screen can offer the same modules.
		case R.id.mid_title_icon_layout:
		case R.id.index_send_button:
			if(CoolYouAppState.getInstance().isNetworkConnected()) {
				if (Util.isLogin(this)) {
	
					// Only builds whose UI version property contains the marker may open the
					// report screen; others get a toast.
					if (SystemProperties.get("ro.build.uiversion", "").contains("360")) {
						Intent intent = new Intent(SubBlockBugActivity.this, SendBugReportActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("blocklist", mPopLeftListAll);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					} else {
						Toast.makeText(SubBlockBugActivity.this, getString(R.string.coolyou_bug_start_sendbug_toast), Toast.LENGTH_SHORT).show();
					}
				} else {
					//点马上登录
					Util.startLogin(this,new LoginActivity.LoginListener() {
						
						@Override
						public void LoginSuccess() {
							// After a login started from here, the type options are rebuilt with
							// all three entries, then the same build check decides whether to open
							// the report screen.
							mPopRightListAll = new ArrayList<String>();
							mPopRightListAll.add(getString(R.string.coolyou_bug_allfeedback));
							mPopRightListAll.add(getString(R.string.coolyou_bug_myfeedback));
							mPopRightListAll.add(getString(R.string.coolyou_bug_version_question));

							mPopRightList = new ArrayList<String>();
							for (int i = 0; i < mPopRightListAll.size(); i++) {
								if (!mPopRightListAll.get(i).equals(
										m_tv_sort_name.getText().toString())) {
									mPopRightList.add(mPopRightListAll.get(i));
								}
							}

							if (SystemProperties.get("ro.build.uiversion", "").contains("360")) {
								Intent intent = new Intent(SubBlockBugActivity.this, SendBugReportActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("blocklist", mPopLeftListAll);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
							} else {
								Toast.makeText(SubBlockBugActivity.this, getString(R.string.coolyou_bug_start_sendbug_toast), Toast.LENGTH_SHORT).show();
							}
							
						}
						
						@Override
						public void LoginFailed() {
							
						}
					});
				}
			}else {
				Toast.makeText(
						this,
						getString(R.string.coolyou_network_connect_fail),
						Toast.LENGTH_SHORT).show();
			}
			
			break;

		case R.id.loginNotice:
			startLogin();
			break;
		// Retry: swaps the failure view for the spinner and repeats the request with the current
		// module, label and page.
		case R.id.content_loading_dataprogress_fail:
			m_lin_content_loading_dataprogress_fail.setVisibility(View.GONE);
			m_lin_content_loading_progress.setVisibility(View.VISIBLE);
			getBuglist(mModuleId, Util.getKeyByValue(m_tv_sort_name.getText()
					.toString(), mPopMapList));
			break;
		default:
			break;
		}
	}

	/**
	 * Registers this activity as the listener, so a successful login runs LoginSuccess above.
	 */
	private void startLogin() {
		LoginActivity mLoginActivity = new LoginActivity(this, false);
		mLoginActivity.setLoginListener(this);
		mLoginActivity.Login();
	}

	// 加载url地址
	private void loadUrlAddress(SubBlockBugInfo.Item item) {
		// Any exception, such as a null item or a null engineerreply, is logged and the tap is
		// ignored.
		try {

			// A row with an engineer reply also sends a read request, so the server can clear the
			// new-reply mark.
			if (!mIsOnclickItem) {
				if(item.engineerreply.equals("1")){
					readMessage(item.tid);
				}
			
				
				// The detail screen gets the thread id, forum id, thread URL and author id, with
				// the action "buglist".
				Intent intent = new Intent();
				intent.putExtra("tid", item.tid);
				intent.putExtra("fid", item.fid);
				intent.putExtra("urladdress", item.thread_url);
				intent.putExtra("authorid",
						item.author_id);
				intent.setClass(mContext, BugListDetailActivity.class);
				intent.setAction("buglist");
				mContext.startActivity(intent);
				if(m_tv_new_toast!=null){
					m_tv_new_toast.setVisibility(View.GONE);
				}
				

				mIsOnclickItem = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("out of bound", "exception");
		}
	}

	private void readMessage(String tid) {

		// Sends the click request for one thread with only the session cookie. Its reply is parsed
		// by parseReadMessageJson, and errors show the same failure view as the list request.
		boolean isConnect = true;
		isConnect = FileTypeUtil
				.isNetworkAvailable(SubBlockBugActivity.this);
		if (isConnect) {

			String url = "https://bbs.forum.example/apkapi/buglist.php?mod=click&tid=" + tid;
			mStringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseReadMessageJson(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							requestErrorInfo(error);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Cookie", FileTypeUtil.getCookies());
					return headers;
				}

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return super.getParams();
				}
			};
			mRequestQueue.add(mStringRequest);// 添加到请求队列
		} else {
			Toast.makeText(this, getResources().getString(R.string.coolyou_http_net_unkown_exception), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Only checks that result parses and equals "1"; neither outcome changes the screen.
	 */
	private void parseReadMessageJson(String response) {
		Gson gson = new Gson();// 定义解析器
		try {
			final ReadMessage readResult = gson.fromJson(response, new TypeToken<ReadMessage>() {
			}.getType());
			if (readResult == null)
				return;
			if (!readResult.result.equals("1")) {
				return;
			} else {

			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}
	
	
	/**
	 * Gson target for the read reply; result defaults to an empty string when the field is
	 * missing.
	 */
	class ReadMessage extends Entity {
		public String result = "";
	}

	@Override
	public void gerResultfDataFailure(int messge) {
		
	}

	@Override
	public void uploadImageFailure(String messge) {
		
	}

	

	@Override
	public void onLoadDownMore() {
		
	}

	@Override
	public void loadReplyUrl(String error, String url,
			String result, Object repliInfo) {
		
	}

}
