/*
 * Shows the paged list of threads for one forum block, with a category dropdown, a sort dropdown
 * and a quick-reply bar that can carry images, a doodle, an at-friend name and a location.
 * LoadView fills the category and sort lists, then getSubBlockListCache shows the cached
 * SubBlockInfoList for the current category, block and sort key, or starts GetBlockAsyncTask when
 * the cache is stale or a refresh is asked for. Fetched pages reach setSubBlockData, which merges
 * them, saves them back under the same key and refreshes the adapter. REQUEST_PAGE, mTotalPage and
 * mIsLoading are shared by refresh, load-more and category changes, and they decide when a new
 * request may start. Replies go through replyPost and PostReplyAsyncTask, which uploads the images
 * first and then sends the text; the ReplyInterface callbacks restore the bar afterwards.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.ReplyInterface;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewAdapter;
import com.dalrira.bbs.adapter.SubBlockListAdapter;
import com.dalrira.bbs.data.BlockInfoParseData;
import com.dalrira.bbs.data.PostSendReplyQuest;
import com.dalrira.bbs.data.SendReplyQuest;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.SubBlockInfo;
import com.dalrira.bbs.entity.SubBlockInfoList;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.service.SubBlockHandler;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Activity that also acts as the list's pull and load-more listener, the receiver of reply,
 * location and count callbacks, and the login listener for the send-post button.
 */
public class SubBlockActivity extends BaseActivity implements XListView.IXListViewListener, ReplyInterface,LoginActivity.LoginListener{
	/**
	 * Result code, not request code, that onActivityResult checks to read the image URIs chosen in
	 * the image browser.
	 */
	private static final int RESULT_ADD_IMAGE_RESULT = 100;
	private static String TAG = "SubBlockActivity";

	/**
	 * Base list URL; GetBlockAsyncTask passes it through Util.addParams before the request.
	 */
	public static String BLOCK_REQUEST = Util.getServiceAddress()
	+ "apkapi/getthreadlist_imgctrl_new.php?";
	private static String REQUEST_ACTIONS = "getthreadlist";
	/**
	 * One-based page index. onLoadMore raises it, refresh and category changes reset it to 1, and
	 * setSubBlockData overwrites it from the list's curPageSize.
	 */
	private int REQUEST_PAGE = 1;
	private static int REQUEST_PAGE_SIZE = 20;
	/**
	 * Total pages, read from page_total of the first fetched item; onLoadMore stops once
	 * REQUEST_PAGE reaches it.
	 */
	private int mTotalPage = 0;
	private String mBlockID = "";
	private String mBlockTitle = "";
	private String mCurSubBlockID = ""; // 分类的id
	private String mCurSubBlockName = "";
	/**
	 * Sort id sent with each request. It is part of the cache key, and "5" makes initChangeBlock
	 * skip the cache.
	 */
	private String mCurSortModeId = "1"; // 分类排序方式
	private String mCurSortModeName = "";
	/**
	 * Parallel to subBlockFidList: the name at index i belongs to the id at index i, and index 0
	 * is always the "all" entry with an empty id.
	 */
	private ArrayList<String> subBlockNameList = new ArrayList<String>();
	private ArrayList<String> subBlockFidList = new ArrayList<String>();
	/**
	 * A row position in the sort popup indexes this array directly, so it needs at least as many
	 * entries as the coolyou_blocksortmenu array has rows.
	 */
	private static String[] sortTypeList = { "1", "2", "3", "4", "5" };
	/**
	 * Gate for new requests. True lets onRefresh and onLoadMore start one, a fetch sets it false,
	 * and setProgressVisible or loadingFailData set it true again.
	 */
	private boolean mIsLoading = true;
	private SharedPreferences mSharePrefs;
	private XListView mSubBlockListView;
	public CoolYouAppState appState;
	private Context appContext;
	private SubBlockListAdapter SubBlockAdapter;
	private SubBlockHandler mSubBlockHandler;
	private GetBlockAsyncTask blockAsyncTask;
	private long mRefreshTime;
	private String mCurrentTime;
	private TextView mActionBarTitle;
	private TextView blockSelector_cotagory_txt, blockSelector_sort_txt;
	
	private ImageView mBtToAdd, mBtToFace, mAddImageView;
	private LinearLayout mAttachPanelLayout, mAttachMenuLayout,
	mFaceViewLayout,mSearchingView,mResultView;

	private LinearLayout.LayoutParams mParams;

	private GridView mAddImGridView;

	// blockSelector
	private LinearLayout blockSelector, blockSelector_cotagory_layout,
	blockSelector_sort_layout, mSubBlockHeadLayout;

	private ImageView mSubBlockHeadImg;


	private ViewPager mFaceViewPager;

	private int mImageCount;
	// 回复
	private RelativeLayout mQuickReplyLayout;
	private ProgressBar relpyProgressbar;
	private ImageView sendReplyButton;
	private String SEND_REPLAY_ACTION = "reply";
	private EditText replayEditText;
	private String SEND_POST_URL, SENDPOST_SUBJECT = "", SENDPOST_CONTENT = "",
	SENDPOST_TID = "", SENDPOST_FID = "", SEND_POST_IMAGEURL,
	SENDPOST_IMAGE_ID;
	/**
	 * Time of the last accepted reply send. Zero means nothing has been sent yet, so the first
	 * send skips the interval check.
	 */
	private long mLastClickTime = 0;
	private ImageGridViewAdapter mViewAdapter;
	/**
	 * Images attached to the pending reply. The picker and doodle buttons refuse to add more once
	 * it holds 3, and resetReplyData clears it.
	 */
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	public AMapLocationClient mLocationClient = null;
	private TextView addressTextView;//定位时展示的最终结果
	private boolean isSearchLocation = true ;//标记位置信息是否请求结束，防止用户点击过快造成定位异常
	private String mPostLocation;//回复时附带的位置信息
	private String pcicon;//带有banner图的版块的banner图地址
	private Uri mOutPutFileUri;//照相之后获取的照片路径

	private String BlockType = "" ;

	/**
	 * True when opened from a banner. The banner header image is added, the list keeps no top
	 * margin, and the selector stays hidden while the first row is at the top.
	 */
	private boolean isComeBanner = false;
	/**
	 * Passed as the last argument of every list request.
	 */
	private String bannerBlockId = "";
	public List<BlockInfo> subBlockListInfos;
	/**
	 * Pinned posts, meaning items whose displayorder is not "0". At most the first 3 are put at
	 * the head of page 1, and the adapter's topSize is set from their count.
	 */
	public ArrayList<SubBlockInfo> TopList = new ArrayList<SubBlockInfo>();
	private SubBlockInfoList subBlockInfoList;

	/**
	 * Flags given to PopListAdapter so a row click knows whether it picks a category (left) or a
	 * sort mode (right).
	 */
	private static int POPWIN_LEFT = 0;
	private static int POPWIN_RIGHT = 1;
	private PopListAdapter popListLeftAdapter, popListRightAdapter;
	private PopupWindow mPopupWin;
	private RelativeLayout popWinConentView;
	private ListView poplist;
	private ArrayList<BlockInfo.SubListInfo> mList; // 分类内容
	private ArrayList<String> sortArraylist; // 排序内容
	private List<BlockInfo> blockInfoList = null;// 版块主界面所有的版块信息
	private int blockPosition = -1;// 点击的版块的位置信息
	private BlockInfo blockInfo = null;// 对应的版块信息

	private LinearLayout mProgressLayout, mProgressLayoutFail;
	private ProgressBar mProgressBar;
	private TextView mLoadingText;
	private LinearLayout refreshingDataView, loadingDataView, mTitlebar;

	// 底线
	private ImageView bottomDivider;

	private Context mContext;

	// 判断加载更多是否失败标志位
	private boolean linkErrorMode;

	private FrameLayout indexTitleLayout, mImageGobackFra, mImageSendPostFra; // 顶部标题栏
	private ImageView mImageSendPost, mImageGoback;// 顶部标题栏
	private LinearLayout pointLinear;// face view的点

	// 点击事件listener
	private View.OnClickListener onClickImageListener = new View.OnClickListener() {
		// Counts taps on the title bar. Two taps within about a second scroll the list back to the
		// top.
		private int click = 0;

		@Override
		public void onClick(View v) {

			// Views are told apart by id. The ids 0 to 3 are the attach-menu items that
			// initAddLayout numbers with setId(i).
			int mID = v.getId();
			if (R.id.index_title_layout == mID) {
				// Each tap posts a reset 1000 ms later. A tap at 0 ms sets click to 1; a second
				// tap at 400 ms reaches 2, so the list scrolls to the top before the first reset
				// runs.
				click++;
				if (click >= 2) {
					mSubBlockListView.setSelection(0);
					blockSelector.setVisibility(View.GONE);
					click = 0;
				}
				mSubBlockHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						click = 0;
					}
				}, 1000);

			} else if (R.id.index_goback == mID
					|| R.id.left_title_icon_layout == mID) {
				finish();
			} else if (R.id.index_send_button == mID
					|| R.id.mid_title_icon_layout == mID) {
				// Sending a new post needs both network and login. Without login, a LoginActivity
				// is started with this activity as listener, so LoginSuccess opens the same editor
				// afterwards.
				if (FileTypeUtil.isNetworkAvailable(SubBlockActivity.this)) {
					if (Util.isLogin(SubBlockActivity.this)) {
						MobclickAgent.onEvent(appContext, "sendPostClick");
						Bundle mBundle = new Bundle();
						mBundle.putString("coolfans_block_id", mBlockID);
						// Index 0 is the "all" entry, so index 1 is the first real category, and
						// only that one is passed as the default sort id.
						if (subBlockFidList != null
								&& subBlockFidList.size() > 1) {
							mBundle.putString("coolfans_subblock_sort_id",
									subBlockFidList.get(1));
						}
						mBundle.putString("is_come_from_sendpost", "yes");
						SharedPreferences mPreferences = getSharedPreferences(
								"myinfo", MODE_PRIVATE);
						SharedPreferences.Editor mEditor = mPreferences.edit();
						// The "isRunFirstSharp" flag in "myinfo" is cleared before
						// SendPostActivity opens; LoginSuccess does the same.
						mEditor.putBoolean("isRunFirstSharp", false);
						mEditor.commit();
						Intent intent = new Intent(SubBlockActivity.this,
								SendPostActivity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					} else {
						LoginActivity mLoginActivity = new LoginActivity(
								SubBlockActivity.this, false);
						mLoginActivity.setLoginListener(SubBlockActivity.this);
						mLoginActivity.Login();
					}
				} else {
					FileTypeUtil.showMsgDialog(SubBlockActivity.this,
							R.string.coolyou_network_connect_fail);
				}

			} else if (R.id.loading_dataprogress_fail == mID) {
				// addBlockList appends to these lists, so they are emptied before the retry
				// reloads them; otherwise every name would appear twice.
				subBlockNameList.clear();
				subBlockFidList.clear();
				LoadView();
			} else if (R.id.post_replay_button == mID) {
				setFaceViewVisibility(View.GONE);
				// The location text and reply body are captured here, on the UI thread.
				// PostReplyAsyncTask later reads and extends these fields.
				mPostLocation = addressTextView.getText().toString();
				SENDPOST_CONTENT = replayEditText.getText().toString();
				// Minimum byte length of a reply, checked together with login before any send.
				int limit = PostUtil
						.getReplyPostMinLength(SubBlockActivity.this);
				if (Util.isLogin(SubBlockActivity.this)) {
					if (PostUtil
							.isSatisfiedBytesLength(SENDPOST_CONTENT, limit)) {
						long currentTime = System.currentTimeMillis();
						Log.d("timedifferent:",
								String.valueOf(currentTime - mLastClickTime));
						// Throttle. The first send goes through at once; a later one needs more
						// than getReplyPostIntervalLimit milliseconds since the last accepted
						// send. With a 30000 ms limit, a tap 10 s later shows the limit dialog,
						// while a tap 40 s later sends and moves mLastClickTime forward.
						if (mLastClickTime == 0) {
							mLastClickTime = System.currentTimeMillis();
							// The send button is swapped for a spinner and the attach panel is
							// hidden. loadReplyUrl and the two failure callbacks swap them back.
							if (relpyProgressbar.getVisibility() == View.GONE) {
								relpyProgressbar.setVisibility(View.VISIBLE);
								sendReplyButton.setVisibility(View.GONE);
								mAttachPanelLayout.setVisibility(View.GONE);
							}
							replyPost();
						} else if (currentTime - mLastClickTime <= PostUtil
								.getReplyPostIntervalLimit(SubBlockActivity.this)) {
							FileTypeUtil.showMsgDialog(SubBlockActivity.this,
									R.string.coolyou_replay_limit);
						} else {
							mLastClickTime = currentTime;
							if (relpyProgressbar.getVisibility() == View.GONE) {
								relpyProgressbar.setVisibility(View.VISIBLE);
								sendReplyButton.setVisibility(View.GONE);
								mAttachPanelLayout.setVisibility(View.GONE);
							}
							replyPost();
						}
					} else {
						if (limit == 0) {
							Toast.makeText(
									SubBlockActivity.this,
									getResources().getString(
											R.string.coolyou_letter_send_content_null,
											limit / 3, limit),
									Toast.LENGTH_SHORT).show();
						} else {
							FileTypeUtil.showMsgDialog(SubBlockActivity.this,
									getResources().getString(
											R.string.coolyou_reply_content_null));
						}
					}
				} else {
					FileTypeUtil.showMsgDialog(SubBlockActivity.this,R.string.coolyou_reply_notlogin);
				}
			} else if (R.id.bt_add_menu == mID) {
				// Toggles the attach panel and its divider, always closing the emoji panel and the
				// keyboard.
				setFaceViewVisibility(View.GONE);
				if (mAttachPanelLayout.getVisibility() == View.VISIBLE){
					mAttachPanelLayout.setVisibility(View.GONE);
					bottomDivider.setVisibility(View.GONE);
				}
				else {
					mAttachPanelLayout.setVisibility(View.VISIBLE);
					bottomDivider.setVisibility(View.VISIBLE);
				}
				FileTypeUtil.hideInputMethod(replayEditText);
			} else if (R.id.bt_add_expression == mID) {
				// Toggles the emoji panel after closing the attach panel and the keyboard; the
				// divider follows the panel.
				mAttachPanelLayout.setVisibility(View.GONE);
				FileTypeUtil.hideInputMethod();
				if (mFaceViewLayout.getVisibility() == View.GONE) {
					bottomDivider.setVisibility(View.VISIBLE);
					setFaceViewVisibility(View.VISIBLE);
				} else {
					setFaceViewVisibility(View.GONE);
					bottomDivider.setVisibility(View.GONE);
				}
			} else if (3 == mID) {
				// 跳转到艾特好友页面
				if (FileTypeUtil.isNetworkAvailable(SubBlockActivity.this)) {
					// Opens the friend picker with request code 6. The chosen name comes back as
					// result code 20 and is inserted at the cursor.
					Intent atFriendIntent = new Intent();
					atFriendIntent.setClass(SubBlockActivity.this,
							AtFriendActivity.class);
					myStartActivityForResult(atFriendIntent, 6);
				} else {
					FileTypeUtil
					.showMsgDialog(SubBlockActivity.this,
							R.string.coolyou_network_connect_fail);
				}
			} else if (1 == mID) {
				// A search starts only when none is running and no result is shown.
				// isSearchLocation turns false until showLocation or cancelGetLoaction, so fast
				// taps cannot start a second search. Any other state cancels and clears the
				// address.
				setFaceViewVisibility(View.GONE);
				if (FileTypeUtil.isNetworkAvailable(SubBlockActivity.this)) {
				if(isSearchLocation&&mSearchingView.getVisibility()==View.GONE&&mResultView.getVisibility()==View.GONE){
					isSearchLocation = false ;
					mSearchingView.setVisibility(View.VISIBLE);
					mResultView.setVisibility(View.GONE);
					startlocation();
				}else{
					//取消搜索，隐藏搜索出的数据
					cancelGetLoaction();
				}
				} else {
					FileTypeUtil.showMsgDialog(SubBlockActivity.this, R.string.coolyou_network_connect_fail);
				}
			} else if (2 == mID) {
				// 跳转涂鸦页面
				if (mUriList.size() < 3) {
					// Opens the doodle screen with request code 4, but only while fewer than 3
					// images are attached.
					Intent tuyaIntent = new Intent();
					tuyaIntent.setClass(SubBlockActivity.this,
							TuyaActivity.class);
					myStartActivityForResult(tuyaIntent, 4);
				} else {
					FileTypeUtil.showMsgDialog(SubBlockActivity.this,R.string.coolyou_upload_image_too_more);
				}
			} else if (0 == mID || R.id.add_image == mID) {
				if (mUriList.size() < 3) {
					// Passes the current image count and a maximum of 3, so the browser can limit
					// how many more it allows.
					Intent mIntPhoto = new Intent();
					mIntPhoto.putExtra("addphoto", mUriList.size());
					mIntPhoto.putExtra("maxCount", 3);
					mIntPhoto.putExtra("fromsend", true);
					mIntPhoto.setClass(SubBlockActivity.this, ImageBrowserActivity.class);
					myStartActivityForResult(mIntPhoto, 2);
				} else {
					FileTypeUtil.showMsgDialog(SubBlockActivity.this,R.string.coolyou_upload_image_too_more);
				}
			}
		}
	};
	// 定位结果回调
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// A null location is ignored. Error code 0 sends message 10007 carrying the address to
			// the handler; any other code sends -1 and logs the error.
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					String address = amapLocation.getAddress();
					Message message = new Message();
					message.what = 10007;
					message.obj = address;
					mSubBlockHandler.sendMessage(message);
				} else {
					mSubBlockHandler.sendEmptyMessage(-1);
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	};
	private View.OnClickListener popwinUpListenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both dropdowns log an analytics event carrying the block id, then open the shared
			// popup under the tapped selector.
			int mId = v.getId();
			Map<String, String> map = new HashMap<String, String>();
			map.put(getResources().getString(R.string.coolyou_postid), mBlockID);
			if (R.id.postlist_category == mId) {
				// 发送友盟统计
				MobclickAgent.onEvent(mContext, "subBlockSelect", map);
				// 版块主页分类下拉菜单(true为左)
				initPopupWindow(SubBlockActivity.this, true,
						blockSelector_cotagory_layout, blockSelector_sort_layout,
						blockSelector_cotagory_txt, blockSelector_sort_txt);
			} else if (R.id.post_sort == mId) {
				// 发送友盟统计
				MobclickAgent.onEvent(mContext, "subBlockSort", map);
				// 版块主页排序下拉菜单（false为右）
				initPopupWindow(SubBlockActivity.this, false,
						blockSelector_cotagory_layout, blockSelector_sort_layout,
						blockSelector_cotagory_txt, blockSelector_sort_txt);
			}
		}
	};

	/**
	 * Setup order matters: theme before setContentView, the location client and intent extras
	 * before the views, and the handler before LoadView, because LoadView posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		CoolYouLog.clearLog();
		CoolYouLog.addLog("Request-SubBlockList", "onCreate");
		CoolYouLog.markStartLog("Request-SubBlockList");
		appState = CoolYouAppState.getInstance();
		appContext = CoolYouAppState.getApplicationContext();
		mContext = this;
		SharedPreferences mSharedPreferences = getSharedPreferences("mytheme",
				MODE_PRIVATE);
		// Any stored theme other than 0 picks the night style. It must run before setContentView
		// so the inflated views use it.
		int dayModeTheme = mSharedPreferences.getInt("theme", 0);
		if (dayModeTheme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_subblockactivity);

		//高德地图初始化
		mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
		//设置定位的回调监听
		mLocationClient.setLocationListener(locationListener);

		// Any exception while reading the extras, such as missing extras, only logs and calls
		// finish(); the rest of onCreate still runs.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				BlockType = intent.getStringExtra("type"); //获取社区界面传递的type值，根据不通的type显示不通的版块排序
				pcicon = intent.getStringExtra("pcicon");
				//banner版块的跳转
				Bundle mBundle = getIntent().getExtras();
				isComeBanner = mBundle.getBoolean("comeBanner", false);
				subBlockListInfos = (List<BlockInfo>) mBundle.getSerializable("bannerSubList");
				bannerBlockId = mBundle.getString("bannerBlockId");
				//判断是否是版块主页面的版块点击进来的
				blockInfoList = (List<BlockInfo>) mBundle.getSerializable("mBlockListData");
				blockPosition = mBundle.getInt("blockPos");
				// Bundle.getInt returns 0 when "blockPos" is absent, so the list entry is used
				// whenever "mBlockListData" is present. The id and title come from "strID" and
				// "strTitle" only when -1 was passed or the list is missing.
				if (blockPosition != -1 && blockInfoList != null) {
				blockInfo = blockInfoList.get(blockPosition);
				mBlockID = blockInfo.fid;
				mBlockTitle = blockInfo.name;
				} else {
					mBlockID = mBundle.getString("strID");
					mBlockTitle = mBundle.getString("strTitle");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "get intent error");
			finish();
		}
		indexTitleLayout = (FrameLayout) findViewById(R.id.index_title_layout);
		indexTitleLayout.setOnClickListener(onClickImageListener);
		blockSelector = (LinearLayout) findViewById(R.id.block_selector);
		// 分类
		blockSelector_cotagory_layout = (LinearLayout) findViewById(R.id.postlist_category);
		blockSelector_cotagory_layout.setOnClickListener(popwinUpListenter);
		// 排序
		blockSelector_sort_layout = (LinearLayout) findViewById(R.id.post_sort);
		blockSelector_sort_layout.setOnClickListener(popwinUpListenter);
		// 分类名称
		blockSelector_cotagory_txt = (TextView) findViewById(R.id.category_name);
		// 排序名称
		blockSelector_sort_txt = (TextView) findViewById(R.id.sort_name);
		mSubBlockHeadLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.coolyou_subblock_header,null);
		mSubBlockHeadImg = (ImageView) mSubBlockHeadLayout.findViewById(R.id.subblock_head);
		// 主帖显示
		mSubBlockListView = (XListView) findViewById(R.id.subblock_content);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSubBlockListView.getLayoutParams();
		// Outside banner mode, the list is pushed 35 dp down so it starts below the category and
		// sort bar.
		if(!isComeBanner){
		lp.topMargin = Util.dip2px(SubBlockActivity.this, 35); // 高度变为了35dip
		mSubBlockListView.setLayoutParams(lp);
		}
		// Pull refresh stays off while the first load runs; setProgressVisible turns it on when
		// loading ends.
		mSubBlockListView.setPullLoadEnable(false);
		mSubBlockListView.setXListViewListener(this);
		mSubBlockListView.setPullRefreshEnable(false);
		mSubBlockListView.setMaxAnimationVelocity(13);
		mSubBlockListView.setShouldOnlyAnimateFling(false);
		mSubBlockListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading more starts when scrolling stops within 5 rows of the end. With 25 rows,
				// headers and footer included, a last visible position of 20 meets 20 >= 20 and
				// calls onLoadMore, which applies its own page and gate checks.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition() >= (view.getCount() - 5))
					onLoadMore();
				// The adapter is told while a fling is running; on any other state it is redrawn
				// so it can fill in what it held back during the fling.
				if(SubBlockAdapter != null){
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
						SubBlockAdapter.setStateFling(true);
					else{
						SubBlockAdapter.setStateFling(false);
						SubBlockAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The selector bar shows once the list scrolls past its header. When position 1 is
				// first, the top of the first child decides. Position 0 shows it except in banner
				// mode, and anything further down always shows it.
				if(firstVisibleItem == 1){
					View v = mSubBlockListView.getChildAt(0);
					if(v.getTop()< -Util.dip2px(SubBlockActivity.this, 0)){
					blockSelector.setVisibility(View.VISIBLE);	
				}else{
					blockSelector.setVisibility(View.GONE);	
				}
			}
				else if(firstVisibleItem == 0){
					if(isComeBanner){
					blockSelector.setVisibility(View.GONE);
					}else{
						blockSelector.setVisibility(View.VISIBLE);
					}
				}else if(firstVisibleItem > 1){
					blockSelector.setVisibility(View.VISIBLE);
				}
			}
		});
		mList = new ArrayList<BlockInfo.SubListInfo>();

		// 版块回复框
		//回复框布局
		mQuickReplyLayout = (RelativeLayout) findViewById(R.id.quickpost_replay);
		//输入框
		replayEditText = (EditText) findViewById(R.id.post_replay_edittext);
		//添加图片按键
		mBtToAdd = (ImageView) findViewById(R.id.bt_add_menu);
		mBtToAdd.setOnClickListener(onClickImageListener);
		//表情按键
		mBtToFace = (ImageView) findViewById(R.id.bt_add_expression);
		mBtToFace.setOnClickListener(onClickImageListener);
		//附件栏布局
		mAttachPanelLayout = (LinearLayout) findViewById(R.id.attach_panel);
		//发表按键菜单布局
		mAttachMenuLayout = (LinearLayout) findViewById(R.id.attch_panel_menu);
		//添加的图片列表布局
		mAddImGridView = (GridView) findViewById(R.id.add_images_gridview);
		//表情界面
		mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
		//添加图片图片
		mAddImageView = (ImageView) findViewById(R.id.add_image);
		mAddImageView.setOnClickListener(onClickImageListener);
		relpyProgressbar = (ProgressBar) findViewById(R.id.reply_progress);
		sendReplyButton = (ImageView) findViewById(R.id.post_replay_button);
		sendReplyButton.setOnClickListener(onClickImageListener);
		addressTextView = (TextView)findViewById(R.id.address_text);
		mResultView = (LinearLayout)findViewById(R.id.location_address);
		mSearchingView = (LinearLayout)findViewById(R.id.location_searching);
		// Both helpers need views found above: initAddLayout fills mAttachMenuLayout, and
		// initFaceLayout binds the emoji pager to replayEditText.
		initAddLayout();
		initFaceLayout();
		loadingDataView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.coolyou_loadingdataview, null);

		mProgressBar = (ProgressBar) loadingDataView
				.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView
				.findViewById(R.id.loading_text);

		mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutFail.setOnClickListener(onClickImageListener);

		// Outside banner mode, the block list from the intent also serves as the source that
		// addBlockList searches for this block's categories.
		if(!isComeBanner&&blockInfoList!=null)
			subBlockListInfos = blockInfoList;
		mTitlebar = (LinearLayout) findViewById(R.id.subblock_title);
		Util.setStatusBarTransparent(this, mTitlebar);
		mImageGoback = (ImageView) findViewById(R.id.index_goback);
		mImageGobackFra = (FrameLayout) findViewById(R.id.left_title_icon_layout);
		mImageGobackFra.setOnClickListener(onClickImageListener);
		mImageGoback.setOnClickListener(onClickImageListener);
		mImageSendPost = (ImageView) findViewById(R.id.index_send_button);
		mImageSendPostFra = (FrameLayout) findViewById(R.id.mid_title_icon_layout);
		mImageSendPost.setOnClickListener(onClickImageListener);
		mImageSendPostFra.setOnClickListener(onClickImageListener);
		mActionBarTitle = (TextView) findViewById(R.id.index_title);
		mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
		// Must exist before LoadView, which posts a delayed message to it at once.
		mSubBlockHandler = new SubBlockHandler(this);

		mActionBarTitle.setText(mBlockTitle);
		mSharePrefs = getSharedPreferences("is_request_data", MODE_PRIVATE);

		popWinConentView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.coolyou_subblock_pop_content, null);
		poplist = (ListView) popWinConentView.findViewById(R.id.pop_list);

		refreshingDataView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.coolyou_loadingdataview, null);
		bottomDivider = (ImageView)findViewById(R.id.bottom_divider);
		// Spinner header shown during the first load; setProgressVisible and loadingFailData
		// remove it.
		mSubBlockListView.addHeaderView(refreshingDataView);
		if(isComeBanner){
			mSubBlockListView.addHeaderView(mSubBlockHeadLayout);
			if(!TextUtils.isEmpty(pcicon))
			setBannerImgUrl(pcicon,mSubBlockHeadImg);
		}
		mSubBlockListView.addFooterView(loadingDataView);
		mRefreshTime = 0;
		// LoadView must run first. addBlockList always puts "all" at index 0 and addSortMenuList
		// fills the sort list, so both get(0) calls below find an entry.
		LoadView();
		mCurSubBlockName = subBlockNameList.get(0);
		mCurSortModeName = sortArraylist.get(0);
		blockSelector_cotagory_txt.setText(mCurSubBlockName);
		blockSelector_sort_txt.setText(getResources().getString(
				R.string.coolyou_sort_mode, mCurSortModeName));
//点击列表页其他地方，隐藏所有键盘
		mSubBlockListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mQuickReplyLayout != null){
					mQuickReplyLayout.setVisibility(View.GONE);
					mAttachPanelLayout.setVisibility(View.GONE);
					FileTypeUtil.hideInputMethod(replayEditText);
				}
				return false;
			}
		});
//编辑框点击事件，隐藏面板，显示键盘
		replayEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input closes both panels and asks for the soft keyboard, so panel
				// and keyboard never cover the screen together.
				mAttachPanelLayout.setVisibility(View.GONE);
				setFaceViewVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null)
					imm.showSoftInput(replayEditText, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		// A stored "1" forces a fresh page-1 fetch with the spinner header. The value is set back
		// to "0" right away, so the reload happens only once per request.
		String mSharePre = mSharePrefs.getString("is_request_data", "");
		Log.d(TAG, "mSharePre:" + mSharePre);
		if (mSharePre.equals("1")) {
			mIsLoading = true;
			REQUEST_PAGE = 1;
			mRefreshTime = 0;
			mSubBlockListView.addHeaderView(refreshingDataView);
			mSubBlockListView.setPullRefreshEnable(false);
			FileTypeUtil.sendDelayMessage(mSubBlockHandler);
			getSubBlockListCache(true, false);
			mSharePrefs.edit().putString("is_request_data", "0")
			.commit();
		}
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		 // Back closes a visible reply bar first. Only when the bar is hidden does the key reach
		 // the default handling.
		 boolean hadHandle = false ;
		 if(keyCode == KeyEvent.KEYCODE_BACK && mQuickReplyLayout.getVisibility() == View.VISIBLE){	   
			 mQuickReplyLayout.setVisibility(View.GONE);
			hadHandle = true ;
		  }else{
		   hadHandle = super.onKeyDown(keyCode, event);
		  }
		 return hadHandle ;
	}
	/**
	 * The same key formula appears in getSubBlockList, getSubBlockListCache and setSubBlcokList,
	 * and all must match. A fetch starts only when connected and either refreshing or the cache
	 * check with age 600000 ms (ten minutes) reports failure. Any task still running is cancelled
	 * first, so only one fetch is ever in flight. REQUEST_PAGE is left to the caller.
	 */
	public void getSubBlockList(boolean isRefresh, boolean isConnect) {
		String key = "subBlock_" + mCurSubBlockID + "_" + mBlockID
				+ mCurSortModeId;
		if (isConnect
				&& (appState.isCacheDataFailure(key, 600000) || isRefresh)) {

			mIsLoading = false;

			if (null != blockAsyncTask && !blockAsyncTask.isCancelled()) {
				blockAsyncTask.cancel(true);
				blockAsyncTask = null;
			}

			blockAsyncTask = new GetBlockAsyncTask();
			blockAsyncTask.execute();

		}

	}
	/**
	 * Used after cached data was shown. It resets to page 1 and fetches only when the cache has
	 * aged past 600000 ms; otherwise it just ends the loading state as a success.
	 */
	public void getSubBlockList(boolean isConnect) {
		String key = "subBlock_" + mCurSubBlockID + "_" + mBlockID
				+ mCurSortModeId;
		if (isConnect
				&& appState.isCacheDataFailure(key, 600000)) {
			REQUEST_PAGE = 1;
			mIsLoading = false;
			if (null != blockAsyncTask && !blockAsyncTask.isCancelled()) {
				blockAsyncTask.cancel(true);
				blockAsyncTask = null;
			}

			blockAsyncTask = new GetBlockAsyncTask();
			blockAsyncTask.execute();

		} else {
			setProgressVisible(true);
		}

	}
	/**
	 * On refresh it fetches straight away. Otherwise it shows cached data when there is any, then
	 * lets the second getSubBlockList refetch if the cache is old. With no cache it fetches, or
	 * shows the failure state when offline. linkErrorMode decides how a later failure is shown: a
	 * dialog when something is already displayed, the retry layout when not.
	 */
	private void getSubBlockListCache(boolean isRefresh, boolean isProgress) {
		String key = "subBlock_" + mCurSubBlockID + "_" + mBlockID
				+ mCurSortModeId;

		boolean isConnect = appState.isNetworkConnected();
		if (isRefresh) {
			// 如果需要获取实时网络数据
			if (isProgress)
				showProgress();
			linkErrorMode = true;
			getSubBlockList(isRefresh, isConnect);
		} else {
			// The cached object is used only if it is a SubBlockInfoList. Anything else is treated
			// as no cache.
			Serializable list = appState.readObject(key);
			if (null != list && list instanceof SubBlockInfoList)
				subBlockInfoList = (SubBlockInfoList) list;
			else
				subBlockInfoList = null;
			// 如果从本地获取数据，并且本地数据不为空
			if (null != subBlockInfoList
					&& null != subBlockInfoList.blockListDetails
					&& subBlockInfoList.blockListDetails.size() != 0) {
				String bannerUrl = subBlockInfoList.blockListDetails.get(0).banner_block_url;
				setBannerImgUrl(bannerUrl, mSubBlockHeadImg);
				setSubBlockData(null);
				linkErrorMode = true;
				getSubBlockList(isConnect);
			} else {
				// 直接给出空对象
				subBlockInfoList = new SubBlockInfoList();
				linkErrorMode = false;
				if (!isConnect)
					setProgressVisible(false);
				else {
					if (isProgress)
						showProgress();
					// Only reached when isRefresh is false, so this always passes true and forces
					// a fetch for an empty cache.
					getSubBlockList(isRefresh ? false : true, isConnect);
				}
			}
		}
		// The offline dialog is shown whichever branch ran above.
		if (!isConnect) {
			FileTypeUtil.showMsgDialog(SubBlockActivity.this,
					R.string.coolyou_network_connect_fail);
		}

	}

	/**
	 * Posts the handler's delayed message, rebuilds both dropdown lists, then loads from cache
	 * with the progress layout visible.
	 */
	private void LoadView() {
		FileTypeUtil.sendDelayMessage(mSubBlockHandler);
		addBlockList();
		addSortMenuList();
		getSubBlockListCache(false, true);
	}

	/**
	 * Rebuilt from the resource array each time, so repeated calls do not pile up duplicates.
	 */
	private void addSortMenuList() {
		String[] sortlist = getResources().getStringArray(
				R.array.coolyou_blocksortmenu);
		if (null == sortArraylist) {
			sortArraylist = new ArrayList<String>();
		} else
			sortArraylist.clear();
		for (int i = 0; i < sortlist.length; i++) {
			sortArraylist.add(sortlist[i]);
		}
	}

	/**
	 * Appends to the name and id lists, so callers clear them first on reload. Whatever the path,
	 * the lists end with "all" and an empty id at index 0.
	 */
	private void addBlockList() {
		if (null != subBlockListInfos && subBlockListInfos.size() > 0) {
			int i=0;
			for (i=0; i < subBlockListInfos.size();i++) {
				// The first block whose fid equals mBlockID supplies the categories. If none
				// matches, mList keeps what it held before, which at first is the empty list built
				// in onCreate.
				if (subBlockListInfos.get(i).fid.equals(mBlockID)) {
					mList = (ArrayList<BlockInfo.SubListInfo>) subBlockListInfos
							.get(i).types;
					break;
				}
			}

			if (null != mList && mList.size() > 0) {
				for (int j = 0; j < mList.size(); j++) {
					subBlockNameList.add(mList.get(j).name);
					subBlockFidList.add(mList.get(j).typeid);
				}
				subBlockFidList.add(0, "");
				subBlockNameList.add(0, getString(R.string.coolyou_all));
				return;
			} else {
				subBlockFidList.add(0, "");
				subBlockNameList.add(0, getString(R.string.coolyou_all));
				return;
			}

		} else {
			// Without a block list, the type extra picks one of two fixed sets of category names
			// and ids by suffix. Any other type leaves only "all".
			if(BlockType != null && BlockType.endsWith("atservice")){
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_1));
				subBlockFidList.add("236");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_2));
				subBlockFidList.add("342");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_3));
				subBlockFidList.add("269");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_4));
				subBlockFidList.add("293");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_5));
				subBlockFidList.add("348");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_6));
				subBlockFidList.add("270");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_7));
				subBlockFidList.add("344");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_8));
				subBlockFidList.add("346");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_9));
				subBlockFidList.add("265");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_10));
				subBlockFidList.add("264");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_11));
				subBlockFidList.add("267");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_12));
				subBlockFidList.add("268");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_13));
				subBlockFidList.add("271");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block1_14));
				subBlockFidList.add("313");
			}
			else if(BlockType != null && BlockType.endsWith("priceactivity")){
				subBlockNameList.add(getResources().getString(R.string.coolyou_block2_1));
				subBlockFidList.add("409");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block2_2));
				subBlockFidList.add("410");
				subBlockNameList.add(getResources().getString(R.string.coolyou_block2_3));
				subBlockFidList.add("421");
			}
		}
		subBlockFidList.add(0, "");
		subBlockNameList.add(0, getString(R.string.coolyou_all));
	}

	private void setCurSubBlockId(String mID) {
		mCurSubBlockID = mID;
	}

	/**
	 * 获取当前分类的id
	 */
	public String getCurSubBlockId() {
		return mCurSubBlockID;
	}

	private void setCurSubBlockName(String mName) {
		mCurSubBlockName = mName;
	}

	/**
	 * 获取当前分类的name
	 */
	public String getCurSubBlockName() {
		return mCurSubBlockName;
	}

	private void setCurSortModeId(String mModeId) {
		mCurSortModeId = mModeId;
	}

	/**
	 * 获取当前排序方式id
	 */
	public String getCurSortMOdeId() {
		return mCurSortModeId;
	}

	public void setCurSortModeName(String mName) {
		mCurSortModeName = mName;
	}

	/**
	 * 获取当前排序的name
	 */
	public String getCurSortModeName() {
		return mCurSortModeName;
	}

	private void setFaceViewVisibility(int mFlag) {
		mFaceViewLayout.setVisibility(mFlag);
	}

	@Override
	public void onRefresh() {
		boolean isConnect = appState.isNetworkConnected();

		// Starts a page-1 refresh only when idle and online. Otherwise it just stops the pull
		// animation and, when offline, says so.
		if (mIsLoading && isConnect) {
			if (System.currentTimeMillis() - mRefreshTime > 0) {
				mRefreshTime = System.currentTimeMillis();
				REQUEST_PAGE = 1;
				getSubBlockListCache(true, false);
				mIsLoading = false;
			} else {
				onLoadDataFinish();
			}
		} else {
			onLoadDataFinish();
			if (!isConnect)
				FileTypeUtil.showMsgDialog(SubBlockActivity.this,
						R.string.coolyou_network_connect_fail);
		}
	}

	/**
	 * Runs after a new category or sort is chosen. It clears the shown items, puts the spinner
	 * header back (removing it first so it is never added twice) and reloads page 1. Sort id "5"
	 * always fetches fresh; other sorts show the cache for the new key first.
	 */
	private void initChangeBlock() {
		setLoadViewGone();
		mIsLoading = true;
		REQUEST_PAGE = 1;
		mRefreshTime = 0;
		if (null != subBlockInfoList)
			subBlockInfoList.blockListDetails.clear();
		if (SubBlockAdapter != null)
			SubBlockAdapter.notifyDataSetChanged();
		mSubBlockListView.removeHeaderView(refreshingDataView);
		mSubBlockListView.addHeaderView(refreshingDataView);
		mSubBlockListView.setPullRefreshEnable(false);
		FileTypeUtil.sendDelayMessage(mSubBlockHandler);
		if (getCurSortMOdeId().equals("5"))
			getSubBlockListCache(true, false);
		else
			getSubBlockListCache(false, false);
	}

	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();

		// Needs the gate open, more pages left and a connection. On page 2 of 5 this shows the
		// footer spinner and requests page 3; on page 5 of 5 it only stops the animation.
		if (mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1
				&& isConnect) {
			setLoadingView();
			REQUEST_PAGE++;
			getSubBlockListCache(true, false);
			mIsLoading = false;
		} else {
			onLoadDataFinish();
			if (!isConnect)
				FileTypeUtil.showMsgDialog(SubBlockActivity.this,
						R.string.coolyou_network_connect_fail);

		}
	}

	@Override
	public void onLoadDownMore() {

	}

	/**
	 * Saves the merged list under the current category, block and sort key, and tags it with that
	 * key.
	 */
	private void setSubBlcokList(SubBlockInfoList mSubBlockInfoList) {
		if (mSubBlockInfoList != null) {
			String key = "subBlock_" + mCurSubBlockID + "_" + mBlockID
					+ mCurSortModeId;
			mSubBlockInfoList.setCacheKey(key);
			appState.saveObject(mSubBlockInfoList, key);
		}
	}

	/**
	 * Called with a fetched page to merge it, or with null to redisplay the cached
	 * subBlockInfoList. Both paths then sync the page counters, bind or refresh the adapter and
	 * end the loading state.
	 */
	public void setSubBlockData(ArrayList<SubBlockInfo> mPostInfoList) {

		if (subBlockInfoList == null)
			subBlockInfoList = new SubBlockInfoList();
		if (null != subBlockInfoList.blockListDetails) {
			if (null != mPostInfoList) {
				if (REQUEST_PAGE == 1) {

					// Pinned posts are gathered only for the "all" category with sort "1"; other
					// views keep the previous TopList.
					if (mCurSubBlockID.equals("") && mCurSortModeId.equals("1")) {
						if (mPostInfoList.size() > 0) {
							TopList.clear();
							int size = mPostInfoList.size();
							for (int i = 0; i < size; i++) {
								if (!mPostInfoList.get(i).displayorder.equals("0"))
									TopList.add(mPostInfoList.get(i));
							}
						}
					}
					// Page 1 replaces the whole list, starting with up to 3 pinned posts. With 5
					// pinned, items 0 to 2 are kept, and the page's own copies are then skipped by
					// the tid check below.
					subBlockInfoList.blockListDetails.clear();
					if (REQUEST_PAGE == 1 && TopList != null
							&& TopList.size() > 0) {
						subBlockInfoList.blockListDetails.addAll(TopList
								.subList(
										0,
										TopList.size() >= 3 ? 3 : TopList
												.size()));
					}
					if (SubBlockAdapter != null) {
						SubBlockAdapter.notifyDataSetChanged();
					}
				}
				// Total pages come from the first item of the page, as does the banner image,
				// which is refreshed on every page.
				mTotalPage = Integer.valueOf(mPostInfoList.get(0).page_total);
				String bannerImgUrl = mPostInfoList.get(0).banner_block_url;
				setBannerImgUrl(bannerImgUrl,mSubBlockHeadImg);
				Log.d(TAG, "mPostInfoList.size:"+mPostInfoList.size());
				subBlockInfoList.setPageSize(mTotalPage);
				// An empty list takes the page as is. A non-empty one compares each new item with
				// every shown tid, so the work grows with the number of loaded items.
				if (subBlockInfoList.blockListDetails.size() > 0) {
					for (int i = 0; i < mPostInfoList.size(); i++) {
						// isNew stays true only when no entry already shown has the same
						// tid. This keeps pinned posts and overlapping pages from appearing twice.
						boolean isNew = true;
						for (int j = 0; j < subBlockInfoList.blockListDetails
								.size(); j++) {
							if (subBlockInfoList.blockListDetails.get(j).tid
									.equals(mPostInfoList.get(i).tid)) {
								isNew = false;
								break;
							}
						}
						if (isNew) {
							subBlockInfoList.blockListDetails
							.add(mPostInfoList.get(i));
						}
					}
				} else {
					subBlockInfoList.blockListDetails.addAll(mPostInfoList);
				}
				// The page number is stored with the list before saving, so a later cache read
				// resumes load-more from this page.
				subBlockInfoList.curPageSize = REQUEST_PAGE;
				setSubBlcokList(subBlockInfoList);
				setProgressVisible(true);
			} else {
				// Cache path: pinned posts are recomputed from the stored items, since TopList
				// itself is not saved.
				if (mCurSubBlockID.equals("") && mCurSortModeId.equals("1")) {
					if (subBlockInfoList.blockListDetails.size() > 0) {
						TopList.clear();
						int size = subBlockInfoList.blockListDetails.size();
						for (int i = 0; i < size; i++) {
							if (!subBlockInfoList.blockListDetails.get(i).displayorder
									.equals("0"))
								TopList.add(subBlockInfoList.blockListDetails
										.get(i));
						}
					}
				}
			}
			// Counters are taken from the list on both paths, so a cached list restores its saved
			// page and total.
			mTotalPage = subBlockInfoList.getPageSize();
			REQUEST_PAGE = subBlockInfoList.curPageSize;
			Log.d(TAG, "mBlockListDetails.size:"+subBlockInfoList.blockListDetails.size()+" mTotalPage:"+mTotalPage);
			// The adapter is built once around the list's own blockListDetails; later calls pass
			// the list again, update topSize and scroll to the top on page 1.
			if (SubBlockAdapter == null) {

				SubBlockAdapter = new SubBlockListAdapter(this,
						subBlockInfoList.blockListDetails,blockInfo, mSubBlockHandler,true);
				SubBlockAdapter.topSize = TopList.size();
				mSubBlockListView.setAdapter(SubBlockAdapter);
			} else {
				SubBlockAdapter
				.setHotPostList(subBlockInfoList.blockListDetails);
				SubBlockAdapter.topSize = TopList.size();
				SubBlockAdapter.notifyDataSetChanged();
				if (REQUEST_PAGE == 1)
					mSubBlockListView.setSelection(0);
			}

			// The footer switches to its end state when one page or fewer exists or the last page
			// is loaded.
			if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
				setLoadEndView();
			}

			onLoadDataFinish();
			CoolYouLog.addLog("Request-SubBlockList", "send sub block request show end!");
			CoolYouLog.markEndLog("Request-SubBlockList");
			CoolYouLog.printLog("Request-SubBlockList");
		}
	}

	/**
	 * Stops both pull animations and stamps the header with the current time. mPullLoading is set
	 * directly on the list view before stopLoadMore.
	 */
	private void onLoadDataFinish() {
		mSubBlockListView.stopRefresh();
		mSubBlockListView.mPullLoading = true;
		mSubBlockListView.stopLoadMore();
		mCurrentTime = Util.getCurrentTime();
		mSubBlockListView.setRefreshTime(mCurrentTime);
	}

	@Override
	protected void onDestroy() {
		// Stops the location client, cancels any running list fetch and drops every pending
		// handler message. clear() is called on the handler as well, so late work does not reach
		// this activity.
		super.onDestroy();
		if (SubBlockAdapter != null)
			SubBlockAdapter.clearBitmapImage();

		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		if (blockAsyncTask != null && !blockAsyncTask.isCancelled()) {
			blockAsyncTask.cancel(true);
			blockAsyncTask = null;
		}
		if (mSubBlockHandler != null) {
			mSubBlockHandler.removeCallbacksAndMessages(null);
			mSubBlockHandler.clear();
		}
	}

	@Override
	public void finish() {
		// Every exit logs an analytics event with the block title and hides the keyboard first.
		Map<String, String> map = new HashMap<String, String>();
		map.put(getResources().getString(R.string.coolyou_postid), mBlockTitle);
		MobclickAgent.onEvent(appContext, "subBlockBack", map);
		FileTypeUtil.hideInputMethod(replayEditText);
		super.finish();
	}

	private void showProgress() {
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends any load: it reopens the gate, removes the spinner header and turns on pull refresh.
	 * True marks success and cancels pending message 10001. False shows a network dialog when
	 * linkErrorMode is set, or the retry layout when nothing is displayed.
	 */
	public void setProgressVisible(boolean isVisible) {
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		mSubBlockListView.removeHeaderView(refreshingDataView);
		mSubBlockListView.setPullRefreshEnable(true);
		setLoadViewGone();
		if (isVisible) {
			if (mSubBlockHandler.hasMessages(10001))
				mSubBlockHandler.removeMessages(10001);
			mProgressLayoutFail.setVisibility(View.GONE);
			mSubBlockListView.setVisibility(View.VISIBLE);
		}
		else {
			onLoadDataFinish();
			if (linkErrorMode) {
				FileTypeUtil.showMsgDialog(SubBlockActivity.this,
						R.string.coolyou_network_connect_fail);
			} else
				mProgressLayoutFail.setVisibility(View.VISIBLE);

		}
	}

	public void loadingFailData(String result) {
		mIsLoading = true;
		// Only result "-1" is handled: the spinner goes, the footer shows its end state and a
		// toast says the block has no data. Any other value only reopens the gate.
		if (result.equals("-1")) {

			if (mSubBlockHandler.hasMessages(10001))
				mSubBlockHandler.removeMessages(10001);
			mProgressLayout.setVisibility(View.GONE);

			mSubBlockListView.removeHeaderView(refreshingDataView);
			mSubBlockListView.setPullRefreshEnable(true);
			setLoadEndView();
			onLoadDataFinish();

			Toast.makeText(
					SubBlockActivity.this,
					getResources().getString(R.string.coolyou_block_data_null),
					Toast.LENGTH_SHORT).show();

		}
	}

	private void setLoadEndView() {
		// Footer with no spinner or text, marking that there are no more pages.
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	private void setLoadingView() {
		// Footer with spinner and "loading" text while the next page loads.
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingText.setText(getString(R.string.coolyou_tip_loading));
	}

	private void setLoadViewGone() {
		// Hides the footer and both of its parts.
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	@Override
	public void loadReplyUrl(String error, String url, String result,
			Object replyInfo) {
		// The send button comes back whatever the outcome. Error "1" updates the comment count and
		// may show a currency tip; any other value shows the result text. The reply data is reset
		// on both paths.
		relpyProgressbar.setVisibility(View.GONE);
		sendReplyButton.setVisibility(View.VISIBLE);
		if (error.equals("1")) {
			// 更新评论数
			updateCommentNum();
			PostSendReplyQuest.ReplyFloorInfo replyinfo = (PostSendReplyQuest.ReplyFloorInfo) replyInfo;
			if (replyinfo != null) {
				PostUtil.currenciesTipsShow(SubBlockActivity.this,
						replyinfo.currencies);
			}
		} else {
			FileTypeUtil.showMsgDialog(SubBlockActivity.this, result);
		}
		resetReplyData();
		if (null != Util.waitingDialog)
			Util.dismissDialog();
	}
		
		/**
		 * Clears the typed text, attached images, location and panels after a reply attempt, and
		 * stops the location client.
		 */
		private void resetReplyData()
		{

			relpyProgressbar.setVisibility(View.GONE);
			sendReplyButton.setVisibility(View.VISIBLE);
			mUriList.clear();
			UpdataGridView();
			if(mLocationClient!=null){
				mLocationClient.stopLocation();
			}
			replayEditText.setText("");
			addressTextView.setText("");
			mResultView.setVisibility(View.GONE);
			
			mAttachPanelLayout.setVisibility(View.GONE);
			FileTypeUtil.hideInputMethod(replayEditText);
	}

	@Override
	public void gerResultfDataFailure(int messge) {
		// Failure before sending: the send button returns, but the text and images are kept so the
		// user can retry.
		relpyProgressbar.setVisibility(View.GONE);
		sendReplyButton.setVisibility(View.VISIBLE);
		FileTypeUtil.showMsgDialog(SubBlockActivity.this, messge);

	}

	@Override
	public void uploadImageFailure(String messge) {
		// Image upload failed: the send button returns and the message is shown; the attached
		// images stay.
		relpyProgressbar.setVisibility(View.GONE);
		sendReplyButton.setVisibility(View.VISIBLE);
		FileTypeUtil.showMsgDialog(SubBlockActivity.this, messge);
	}

	/**
	 * One menu item per entry, up to the shorter of the icon and name arrays. Each item's id is
	 * its index, which the click listener matches as 0 photo, 1 location, 2 doodle and 3
	 * at-friend.
	 */
	private void initAddLayout() {
		String[] itemnames = getResources().getStringArray(
				R.array.coolyou_attachnames);
		for (int i = 0; i < FansDef.mBtnImages.length && i < itemnames.length; i++) {
			LinearLayout mItemLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.coolyou_attachmenuitem, null);
			ImageView iv = (ImageView) mItemLayout.findViewById(R.id.menuicon);
			iv.setBackgroundResource(FansDef.mBtnImages[i]);
			TextView tv = (TextView) mItemLayout.findViewById(R.id.menuname);
			tv.setText(itemnames[i]);
			mItemLayout.setId(i);
			mItemLayout.setOnClickListener(onClickImageListener);
			mItemLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mAttachMenuLayout.addView(mItemLayout);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code alone. RESULT_OK adds the camera file mOutPutFileUri,
		// RESULT_CANCELED deletes that file and forgets it, 20 inserts a picked name at the
		// cursor, and RESULT_ADD_IMAGE_RESULT adds the images chosen in the browser.
		switch (resultCode) {
		case RESULT_OK:

			if (mUriList.size() <= 6) {
				mUriList.add(mOutPutFileUri);
				UpdataGridView();
			} else {
				FileTypeUtil.showMsgDialog(SubBlockActivity.this,
						R.string.coolyou_upload_image_too_more);
			}
			break;
		case RESULT_CANCELED:

			if (mOutPutFileUri != null) {

				File file = new File(mOutPutFileUri.getPath());

				if (file != null) {
					if (file.exists()) {
						file.delete();
					}
				}
				mOutPutFileUri = null;
			}
			break;
		case 20:
			if (data != null) {
				String name = data.getStringExtra("name");
				int localtion = replayEditText.getSelectionStart();
				replayEditText.getText().insert(localtion, name);
			}
			break;
		
		case RESULT_ADD_IMAGE_RESULT:
			ArrayList<Uri> mTmpUriList = data.getParcelableArrayListExtra("ImageBrowser.selectImage");
	
			if (!mTmpUriList.isEmpty()) {
				Log.d(TAG, "mTmpUriList:"+mTmpUriList);
			mUriList.addAll(mTmpUriList);
			UpdataGridView();
		}
			break;
		default:
			break;
		}
	}

	public void replyPost() {
		// The target post and block come from FileTypeUtil's current ids, not this list, and both
		// URLs are rebuilt on each send.
		SEND_POST_URL = Util.getServiceAddress() + "apkapi/getthreadlist.php?";
		SEND_POST_IMAGEURL = Util.getServiceAddress()+"apkapi/up_misc.php?mod=swfupload&action=swfupload&operation=upload";
		SENDPOST_TID = FileTypeUtil.getCurrentPostId();
		SENDPOST_FID = FileTypeUtil.getCurrentBlockId();
		SEND_POST_URL = SEND_POST_URL + "tid=" + SENDPOST_TID + "&fid="
				+ SENDPOST_FID;

		PostReplyAsyncTask postReplyAsyncTask = new PostReplyAsyncTask();
		postReplyAsyncTask.execute();

	}
	
	// 配置定位参数
		public void startlocation(){
			// The location client is set up and started on a new thread, one fix only in
			// battery-saving mode; the result comes back through locationListener. Any exception
			// is printed and the searching view stays until cancelled.
			new Thread(){
		    public void run(){
		    	try{
		    	AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		    	//设置定位模式为低功耗模式
		    	mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		    	//只定位一次
		    	mLocationOption.setOnceLocation(true);
		    	//设置发送定位请求的时间间隔
		    	mLocationOption.setInterval(5000);
		    	//给定位客户端对象设置定位参数
		    	mLocationClient.setLocationOption(mLocationOption);
		    	//启动定位
		    	mLocationClient.startLocation();
		        }catch(NullPointerException e){
		        e.printStackTrace();
		    	}catch (Exception e) {
		    	e.printStackTrace();
				}
		    	
		    }
			}.start();
		}
		private void cancelGetLoaction(){
			// Reopens location searching, stops the client, drops an address message not yet
			// handled, and hides both location views.
			isSearchLocation = true ;
			if(mLocationClient!=null){
				mLocationClient.stopLocation();
			}
			if(mSubBlockHandler!=null&&mSubBlockHandler.hasMessages(10007))
				mSubBlockHandler.removeMessages(10007);
			mSearchingView.setVisibility(View.GONE);
			mResultView.setVisibility(View.GONE);
			addressTextView.setText("");
		}
	
		@Override
		public void showLocation(String mlocation) {
			// Location callback: reopens searching and shows the address in place of the searching
			// view.
			isSearchLocation = true ;
			addressTextView.setText(mlocation);
			mSearchingView.setVisibility(View.GONE);
			mResultView.setVisibility(View.VISIBLE);
		}

	public RelativeLayout getSubBlockReplyLayout() {
		return mQuickReplyLayout;
	}

	public EditText getSubBlockReplyEditText() {
		return replayEditText;
	}

	private void UpdataGridView() {

		// The grid is sized to the attached image count. Zero hides the grid and the add-image
		// button.
		mImageCount = mUriList.size();

		FileTypeUtil.setHorizontalgvLength(this, mAddImGridView, mImageCount);

		Log.d(TAG, "Add images count is :" + mImageCount);

		if (mImageCount > 0) {
			mAddImGridView.setVisibility(View.VISIBLE);
			mAddImageView.setVisibility(View.VISIBLE);

			// The adapter is created once around mUriList; afterwards it is handed the same list
			// and refreshed.
			if (mViewAdapter == null) {
				mViewAdapter = new ImageGridViewAdapter(this,
						mAddImGridView, mUriList);
				mAddImGridView.setAdapter(mViewAdapter);
			} else {
				mViewAdapter.setImagesList(mUriList);
				mViewAdapter.notifyDataSetChanged();
			}
		} else {
			setAddImageView();
		}

	}

	public void setAddImageView() {
		mAddImGridView.setVisibility(View.GONE);

		mAddImageView.setVisibility(View.GONE);
	}

	@Override
	public void updateExcellentNum(String result, String message) {
		// Result "0" bumps the excellent count on the adapter. The cache is saved again only if
		// the adapter reports a change.
		if (result.equals("0")) {
			if (SubBlockAdapter != null && SubBlockAdapter.setExcellentNum()) {
				if (subBlockInfoList != null) {
					setSubBlcokList(subBlockInfoList);
				}
			}
		}
	}

	public void updateCommentNum() {
		// After a successful reply, the cached list is saved again when the adapter reports the
		// comment count changed, so a cache reload keeps it.
		if (SubBlockAdapter != null && SubBlockAdapter.setCommentNum()) {
			if (subBlockInfoList != null) {
				setSubBlcokList(subBlockInfoList);
			}
		}
	}

	private void myStartActivityForResult(Intent intent, int requesCode) {
		// Launch errors, for example no matching activity, are printed and ignored, so the tap has
		// no effect.
		try {
			startActivityForResult(intent, requesCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 设置版块头部图片
	 */
	private void setBannerImgUrl(String BannerUrl, ImageView bannerImg) {
		// A null URL leaves the header image unchanged. A failed load shows the default picture
		// centred; a loaded bitmap is stretched to fill the view.
		if (null != BannerUrl) {
			appState.mBlockImages
			.DisplaySpecialImage(BannerUrl,new ImageViewAware(bannerImg),new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				@Override
				public void onLoadingFailed(String imageUri, View mView,FailReason failReason) {

					if (null != mView) {
						ImageView mImageView = (ImageView) mView;
						mImageView
						.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						mImageView
						.setImageResource(R.drawable.coolyou_kupai_default_loading);
					}
				}
				@Override
				public void onLoadingComplete(String imageUri, View mView,Bitmap loadedImage, LoadedFrom loadedFrom,Drawable drawable) {
					if (null != mView && null != loadedImage) {
						ImageView mImageView = (ImageView) mView;
						mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageView.setImageBitmap(loadedImage);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

		}
	}
	// 初始化表情页面
		private void initFaceLayout() {
			// Binds the emoji pager and its page dots, and fills the pager once, so emojis are
			// inserted into replayEditText.
			mFaceViewLayout = (LinearLayout) findViewById(R.id.attach_panel_content_face);
			mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
			pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
			mFaceViewPager.setOnPageChangeListener(new FacePagerChangeListener(
					pointLinear));
			if(null == facePagerAdapter){
				facePagerAdapter = ExpressionUtil
					.createDashenExpressionDialog(this, mFaceViewPager,
							replayEditText, "FACE_DASHEN");
			}
		}
	private FacePagerAdapter facePagerAdapter;

	/**
	 * Fetches the current page with REQUEST_PAGE, category, block, sort and banner id.
	 * BlockInfoParseData is given the handler, while the task itself returns null and
	 * onPostExecute does nothing. Errors are only printed.
	 */
	class GetBlockAsyncTask extends AsyncTask<Void, Void, ArrayList<BlockInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BlockInfo> doInBackground(Void... params) {
			try {
				BlockInfoParseData mSubBlockInfo = new BlockInfoParseData(
						SubBlockActivity.this, mSubBlockHandler, false);
				Log.d(TAG, "REQUEST_PAGE:"+REQUEST_PAGE+",REQUEST_PAGE_SIZE:"+REQUEST_PAGE_SIZE+" ,mSortID:"+mCurSubBlockID+" ,mBlockID:"+mBlockID);
				mSubBlockInfo.parseBlockInfoData(
						Util.addParams(BLOCK_REQUEST), REQUEST_ACTIONS,
						REQUEST_PAGE, REQUEST_PAGE_SIZE, mCurSubBlockID,
						mBlockID, getCurSortMOdeId(), bannerBlockId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<BlockInfo> result) {
			super.onPostExecute(result);
		}

	}

	class PostReplyAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Copy taken when the task is built on the UI thread, so resetReplyData clearing mUriList
		 * later does not change what gets uploaded.
		 */
		private final ArrayList<Uri> mUploadUriList = new ArrayList<Uri>(mUriList);

		@Override
		protected Void doInBackground(Void... arg0) {
			CoolYouLog.clearLog();
			CoolYouLog.addLog("Request-ReplyPost", "reply post onclick begin!");
			CoolYouLog.markStartLog("Request-ReplyPost");
			// Runs off the UI thread. Images are uploaded first, and the reply is sent only after
			// every one of them succeeded.
			SendReplyQuest mReplyQuest = new SendReplyQuest(appContext,mSubBlockHandler,false);
			if (mUploadUriList.size() > 0) {
				String cookies = FileTypeUtil.getCookies();
				int size = mUploadUriList.size();
				// Latch sized to the file count and handed to the transport along with the files,
				// cookies and upload URL.
				final CountDownLatch threadSignal = new CountDownLatch(size);
				HttpFileTransport fileTransport = new HttpFileTransport.Builder(
						appContext).filePathList(mUploadUriList).cooike(cookies).type("post")
						.countDownLatch(threadSignal)
						.interfaceImgUrl(SEND_POST_IMAGEURL).build();
				fileTransport.uploadFile();

				ConcurrentHashMap<String, HttpFileResponse> httpFileResponses = fileTransport
						.getHttpFileResponseHashMap();

				// Responses are read in sorted key order, so attachment ids are appended in a
				// fixed order.
				Object[] keyArr = httpFileResponses.keySet().toArray();
				Arrays.sort(keyArr);
				int successNum = 0;
				// Starts with a newline so the attachment markers come on a new line after the
				// typed text.
				String mAttachIDArray = "\n";
				String mIDArray = "";
				for (Object key : keyArr) {
					HttpFileResponse response = httpFileResponses.get(key);
					// The first failed upload sends message 10014 with its detail and stops the
					// loop. successNum then falls short, so no reply is sent.
					if (response.retCode == HttpFileTransport.HTTP_SUCCESS) {
						successNum++;
						mAttachIDArray += HttpFileTransport
								.dealWithPictureAttachID(response.picId);
						mIDArray += HttpFileTransport
								.dealWithPictureID(response.picId);
						continue;
					} else {
						Message msg = new Message();
						msg.what = 10014;
						msg.obj = response.msgDetail;
						mSubBlockHandler.sendMessage(msg);
						break;
					}

				}

				if (successNum == mUploadUriList.size()) {
					SENDPOST_CONTENT += mAttachIDArray;
					SENDPOST_IMAGE_ID = mIDArray;
					// A non-empty location is added as an indented "--" line after the text and
					// attachments.
					if(!"".equals(mPostLocation)){
						SENDPOST_CONTENT += "\n"
								+ "         --" + mPostLocation;
					}
					Log.d(TAG, "SENDPOST_CONTENT:"+SENDPOST_CONTENT+"SENDPOST_IMAGE_ID:"+SENDPOST_IMAGE_ID);
					mReplyQuest.sendReplyData(SEND_POST_URL,SEND_REPLAY_ACTION, SENDPOST_SUBJECT,SENDPOST_CONTENT, SENDPOST_IMAGE_ID);
					
				}
			} else {
				// 没有图片，进行纯文字的回复帖子
				SENDPOST_IMAGE_ID = null;
				if(!"".equals(mPostLocation)){
					SENDPOST_CONTENT += "\n"
							+ "         --" + mPostLocation;
				}
				Log.d(TAG, "SENDPOST_CONTENT:"+SENDPOST_CONTENT+"SENDPOST_IMAGE_ID:"+SENDPOST_IMAGE_ID);
				mReplyQuest.sendReplyData(SEND_POST_URL,SEND_REPLAY_ACTION, SENDPOST_SUBJECT,SENDPOST_CONTENT, SENDPOST_IMAGE_ID);

			}
			return null;
		}

	}

    //登录成功后回调，执行发帖动作
	@Override
	public void LoginSuccess() {
		// Runs after a successful login from the send-post button and opens the post editor with
		// the same extras and flag as a direct tap.
		Bundle mBundle = new Bundle();
		mBundle.putString("coolfans_block_id", mBlockID);
		if (subBlockFidList != null
				&& subBlockFidList.size() > 1) {
			mBundle.putString("coolfans_subblock_sort_id",
					subBlockFidList.get(1));
		}
		mBundle.putString("is_come_from_sendpost", "yes");
		SharedPreferences mPreferences = getSharedPreferences("myinfo",
				MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putBoolean("isRunFirstSharp", false);
		mEditor.commit();
		Intent intent = new Intent(SubBlockActivity.this,SendPostActivity.class);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	@Override
	public void LoginFailed() {
		
	}

		/**
		 * One PopupWindow, half the screen wide, is created once and reused for both dropdowns.
		 * flag true drops it under the category selector with category names; false drops it under
		 * the sort selector. Each side keeps its own adapter, but the label to update is reset on
		 * every call.
		 */
		public void initPopupWindow(Context context, boolean flag, View leftLayout,
				View rightLayout, TextView leftTx, TextView rightTx) {

			if (null == mPopupWin) {
				mPopupWin = new PopupWindow(popWinConentView);
				// 一些参数
				// 宽度
				mPopupWin.setWidth(getResources().getDisplayMetrics().widthPixels / 2);
				// 高度
				mPopupWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWin.setFocusable(true);
				// 点击外面消失
				mPopupWin.setOutsideTouchable(true);
				// 不设置该属性，返回键无法关闭popuwindow
				mPopupWin.setBackgroundDrawable(new BitmapDrawable());
			}
			if (flag) {
				mPopupWin.showAsDropDown(leftLayout);
				if (null == popListLeftAdapter)
					popListLeftAdapter = new PopListAdapter(context,
							subBlockNameList, POPWIN_LEFT);
				popListLeftAdapter.setTextView(leftTx);
				poplist.setAdapter(popListLeftAdapter);
			} else {
				mPopupWin.showAsDropDown(rightLayout);
				if (null == popListRightAdapter)
					popListRightAdapter = new PopListAdapter(context,
							sortArraylist, POPWIN_RIGHT);
				popListRightAdapter.setTextView(rightTx);
				poplist.setAdapter(popListRightAdapter);
			}

		}
		/**
		 * Rows for either dropdown. The row position indexes the id source directly:
		 * subBlockFidList for the left list, sortTypeList for the right one.
		 */
		private class PopListAdapter extends BaseAdapter {
			private List<String> data = null;
			private Context context;
			private int flag;
			private TextView tx;

			public PopListAdapter(Context context, List<String> data, int flag) {
				this.context = context;
				this.data = data;
				this.flag = flag;
			}

			public void setTextView(TextView tx) {
				this.tx = tx;
			}

			@Override
			public int getCount() {
				return (data != null) ? data.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// A fresh row is inflated on each call and convertView is ignored, which is fine
				// for these short lists.
				View view = LayoutInflater.from(context).inflate(
						R.layout.coolyou_sublock_name_item, null);
				TextView listItemName = (TextView) view
						.findViewById(R.id.subblock_name);
				listItemName.setText(data.get(position));

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A change is applied only when the picked id differs from the current
						// one. The labels, the current name and id are updated, then
						// initChangeBlock reloads. The popup closes either way.
						String mStrName = data.get(position);
						if (flag == POPWIN_LEFT) {
							String mStrId = subBlockFidList.get(position);
							if (!getCurSubBlockId().equals(mStrId)) {

								blockSelector_cotagory_txt.setText(mStrName);
								tx.setText(mStrName);
								setCurSubBlockName(mStrName);
								setCurSubBlockId(mStrId);
								initChangeBlock();
							}
						} else {
							// Sort rows map position to sortTypeList, so row 0 gives "1". A new
							// sort updates the label, reloads and logs an analytics event with the
							// mode id.
							String mStrModeId = sortTypeList[position];
							if (!getCurSortMOdeId().equals(mStrModeId)) {
								String mSortLabel = context.getResources().getString(
										R.string.coolyou_sort_mode, mStrName);
								blockSelector_sort_txt.setText(mSortLabel);
								tx.setText(mSortLabel);
								setCurSortModeName(mStrName);
								setCurSortModeId(mStrModeId);
								initChangeBlock();
								Map<String, String> map = new HashMap<String, String>();
								map.put(getResources().getString(
										R.string.coolyou_postid), mStrModeId);
								MobclickAgent.onEvent(appContext,
										"postSortStyle", map);
							}
						}

						mPopupWin.dismiss();
					}
				});
				return view;
			}
		}

}
