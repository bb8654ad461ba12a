/*
 * Shows one forum thread as a paged list of floors and lets the user reply, share, collect,
 * recommend, report and jump between pages. A page request goes out through PostContentDataQuest,
 * and the result comes back to PostContentHandler as message 10000. The handler stores the
 * PostContentInfo, then setPostParams copies its counters and moves the page cursors, and
 * updatedContentList merges the new floors into totalFloorList according to the current load mode.
 * lowPageCursor and highPageCursor hold the pages just outside the loaded run, and isRequesting
 * lets only one page request run at a time. Replies are sent from PostReplyAsyncTask, which first
 * uploads up to three images. Unsent reply text is kept as a single draft in the "myreply"
 * preferences and restored when the reply box reopens for the same user, thread and floor.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra15.universalimageloader.core.assist.PauseOnScrollListener;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewAdapter;
import com.dalrira.bbs.adapter.PostAdapater;
import com.dalrira.bbs.data.BlockExcellentQuest;
import com.dalrira.bbs.data.PostCollectionQuest;
import com.dalrira.bbs.data.PostContentDataQuest;
import com.dalrira.bbs.data.PostSendReplyQuest;
import com.dalrira.bbs.entity.ConcreteContent;
import com.dalrira.bbs.entity.ContentImage;
import com.dalrira.bbs.entity.ContentType;
import com.dalrira.bbs.entity.EncounterInfo;
import com.dalrira.bbs.entity.PostContentInfo;
import com.dalrira.bbs.entity.PostReplyParamStruct;
import com.dalrira.bbs.service.BlockHandler;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.SharedUtil;
import com.dalrira.bbs.util.SinaWbShare;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as the XListView pull listener (onRefresh, onLoadMore, onLoadDownMore), as the login
 * callback and as the Weibo share-result receiver.
 */
public class PostFinalActivity2 extends SwipeBackActivity implements
		XListView.IXListViewListener, LoginActivity.LoginListener, IWeiboHandler.Response {	
	/**
	 * Endpoint for posting replies; getPostReplyParam passes it through Util.addParams before use.
	 */
	private static final String REPLYURL = "https://bbs.forum.example/apkapi/replythread.php";
	/**
	 * Compared against the result code, not the request code, in onActivityResult; the picked
	 * images arrive under the "ImageBrowser.selectImage" extra.
	 */
	private static final int RESULT_ADD_IMAGE_RESULT = 100;
	/**
	 * Upload endpoint built from the service address; PostReplyAsyncTask hands it to
	 * HttpFileTransport for each attached image.
	 */
	private static final String SEND_POST_IMAGEURL = Util
			.getServiceAddress()
			+ "apkapi/up_misc.php?mod=swfupload&action=swfupload&operation=upload";

	
	public CoolYouAppState appState;
	/**
	 * Base thread endpoint. It is not final because setBitmapMode strips its query and appends a
	 * new imgctrl parameter on every onResume.
	 */
	private String URL = "https://bbs.forum.example/apkapi/viewthread_divide.php";
	private Context appContext;
	private XListView mainListView;
	/**
	 * Page count reported by the server; it bounds the page cursors, the jump input and the page
	 * label.
	 */
	private int totalPageNum;
	private int replies;
	private int recommends;
	/**
	 * 0 while the user has not recommended the thread. It is set to 1 right after a recommend tap,
	 * so a second tap does nothing.
	 */
	private int recommendFlag;
	/**
	 * 0 or 1. It is flipped locally as soon as the collect request is sent, without waiting for
	 * the server's reply.
	 */
	private int isCollected;

	private PostContentInfo mPostContentInfo;
	private PostContentHandler postContentHandler;
	private BlockHandler mReplyHandler;
	private String hostId;
	private String forumName;

	// bottomFunctionLayout UI
	private LinearLayout bottomLayout;
	private LinearLayout bottomFunctionlayout;
	private TextView forumText;

	// Bug Encounter UI
	private RelativeLayout bugReplyLayout;
	private RelativeLayout bugYudaoLayout;
	private LinearLayout buglistLayout;
	private TextView bugNumberText;

	private TextView surfaceImg;
	private RelativeLayout replyButton;
	private RelativeLayout shareButton;
	private FrameLayout excellentButton;
	private FrameLayout replyNumBtn;
	private RelativeLayout moreButton;
	private ImageView excellentImg;
	private TextView excellentNumTxt, replyNumTxt;
	private ProgressBar relpyProgressbar;

	/**
	 * Holds "yes" when the caller passes that in "is_come_from_sendpost"; it is written to the
	 * "is_request_data" preference as "1" or "0".
	 */
	private String isRequest;

	// Bottom PopWindow
	private PopupWindow mPopupWindow;
	private RelativeLayout collectButton;
	private ImageView collectionImg;
	private RelativeLayout reportButton;
	private RelativeLayout jumpPageButton;

	private String myUserID;

	private TitleBar mTitleBar;

	private LinearLayout loadingProgress, loadingPrpgressFail;
	private LinearLayout noDataLayout;
	private TextView noDataText;
	private LinearLayout checkLogin;
	private TextView lgoin;

	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;

	// 页码
	private TextView pageNumTxt;

	// Bottom FunctionLayout
	private LinearLayout replyPostLayout;// bottomFunctionPostLayout
	private EditText replayEditText;
	private String replayEditTextHint;

	/**
	 * True until the first page arrives. It gates the full-screen loading view in requestData and
	 * the one-time counter setup in bottomDataUpdated.
	 */
	private boolean isFirst = true;
	/**
	 * Set when a page request starts and cleared by completeUpdate, errorUpdatedContentList or
	 * failUpdatedContentList. While it is set, requestData and the load-more paths skip new
	 * requests.
	 */
	private boolean isRequesting = false;

	private SharedPreferences mSharePrefs;
	// 回复帖子的楼层信息
	private PostSendReplyQuest.ReplyFloorInfo replyInfo;
	// 显示加载更多的界面
	private TextView headerDownLoadLayout;
	private LinearLayout headerRefreshLayout;

	private LinearLayout loadingDataView;
	private ProgressBar mProgressBar;
	private TextView mLoadingText;
	private ImageView lastPageBt;
	private ImageView nextPageBt;
	private PostAdapater mPostAdapater;

	// loading status
	private final static int LOAD_DATA_MODE_JUMP = 1;// 跳转到某一页
	private final static int LOAD_DATA_MODE_PULL_DOWN = 2;// 下拉刷新
	private final static int LOAD_DATA_MODE_PULL_UP = 3;// 上拉加载更多

	private static final String TAG = "PostFinalActivity2";

	private String postTid; // 帖子id
	private String postFid; // 板块id
	/**
	 * Floor id sent with the request so the server can return the page that holds that floor.
	 * Every explicit navigation resets it to 0 so a plain page is fetched.
	 */
	private int postPid; // 帖子楼层id

	private PostContentDataQuest mDataQuest;

	private ImageView mBtToAdd, mBtToFace;

	// 下发图片的缩略图列表
	private GridView mAddImGridView;
	// 添加图片按钮
	private ImageView mAddImageView;
	// 当前添加的图片数
	private int mImageCount;

	protected PostContentInfo.PostFloorInfo floorReplyInfo;

	protected String replyContent;
	protected String replyImageId, mPostLocation;

	// 分享
	protected SinaWbShare wbShare;
	private String postSubjet; // 帖子主题
	private String mPostUrl;
	private SharedPreferences mReplyPrefs;

	// 上传图片的缩略图
	private ImageGridViewAdapter mGridViewAdpter;

	private LinearLayout mFaceViewLayout, mAttachMenuLayout,
			mAttachPanelLayout;
	private ViewPager mFaceViewPager;
	//定位相关
	public AMapLocationClient mLocationClient = null;

	private PostContentInfo.PostFloorInfo louzhu = null;

	private TextView addressTextView;

	// 定位
	private LinearLayout mResultView, mSearchingView;
	private String mAction = "";
	protected String mExcellentUrl;
	protected Uri mOutPutFileUri;
	// 原始上传图片的文件路径集合
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	/**
	 * Floors of every loaded page, in page order: pages lowPageCursor+1 through highPageCursor-1,
	 * with pageSize floors per page.
	 */
	private List<PostContentInfo.PostFloorInfo> totalFloorList = new ArrayList<PostContentInfo.PostFloorInfo>();
	// 缩略图的宽度
	private int mThumbWidth;
	private ImageBrowserLoader mImageBrowserLoader;
	protected FacePagerAdapter facePagerAdapter;

	private final String SINGAL = "/";

	// 每一页的数据
	private final int pageSize = 20;
	// 当前显示页码
	public int pageIndex = 1;
	// 最小页码指针
	private int lowPageCursor = 0;
	// 最大页码指针
	private int highPageCursor = 1;
	// 当前页
	private int curPageIndex = 1;
	private String isQuestLastFloor = "0";
	/**
	 * -2 means the server did not choose the page itself. Any other value is used as the actual
	 * page number and enables the floor search in getFinalFloor.
	 */
	private int finalPage;
	/**
	 * Position in the caller's list, or -1. onDestroy sends the un-collect broadcast only when it
	 * is set.
	 */
	private int postPosition;
	private int loadMode;
	private boolean isComeAct = false;
	// 点击2次返回头部
	private int click = 0;
	/**
	 * Time of the last accepted reply send, 0 before any. The send branch uses it to enforce
	 * PostUtil's interval limit.
	 */
	protected long mLastClickTime;
	/**
	 * A location search starts only while this is true and neither location view is showing.
	 * cancelGetLoaction and showLocation set it; starting a search clears it.
	 */
	protected boolean isSearchLocation;

	private ImageView bottomDivider;
	private ImageView sendButton;
	private EditText pageInput;
	private TextView pageJumpIndex;
	private ImageView jumpButton;
	private LinearLayout pointLinear;
	private LinearLayout jumpPageLayout;

	private SharedPreferences sp;

	private int theme;

	/**
	 * Handles the title back button, the login notice, and retry taps on the empty or failure
	 * views.
	 */
	private OnClickListener titleBarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.content_index_goback) {
				finish();
			} else if (R.id.loginNotice == id) {
				startLogin();
			} else if (R.id.no_data == id
					|| R.id.content_loading_dataprogress_fail == id) {

				// A retry resets the bottom bar and reloads page 1 in jump mode, which replaces
				// whatever was in the list.
				setReplyLayoutVisibility();
				requestData(1, LOAD_DATA_MODE_JUMP);
			}
		}
	};

	/**
	 * Page arrow taps are ignored until the adapter exists, since both paths read row positions
	 * from it through costFloors.
	 */
	private OnClickListener pageOnclickListenter = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPostAdapater != null)
				switch (v.getId()) {
				case R.id.back_page:
					MobclickAgent.onEvent(appContext, "postBackPage");
					toBackPage();
					break;
				case R.id.next_page:
					MobclickAgent.onEvent(appContext, "postNextPage");
					toNextPage();
					break;
				default:
					break;
				}
		}
	};

	/**
	 * A long press jumps to the first or last page. If that page is already loaded (lowPageCursor
	 * 0, or highPageCursor equal to totalPageNum + 1), the list only scrolls to it.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			if (R.id.back_page == id) {
				if (lowPageCursor == 0) {
					mainListView.setSelection(0);
				} else {
					// Clearing postPid makes the server return page 1 itself rather than a page
					// chosen by floor.
					postPid = 0;
					requestData(1, LOAD_DATA_MODE_JUMP);
				}
			} else if (R.id.next_page == id) {

				if (highPageCursor == (totalPageNum + 1)) {
					mainListView.setSelection(mainListView.getBottom());
				} else {
					postPid = 0;
					requestData(totalPageNum, LOAD_DATA_MODE_JUMP);
				}

			}
			return true;
		}
	};

	/**
	 * Handles the send button, the expression button, the attach-menu button and the attach items.
	 * initAddLayout gives those items ids 0 to 3 by their index.
	 */
	private OnClickListener onClickImageListener = new OnClickListener() {

		@SuppressLint("StringFormatMatches")
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.post_replay_button == id) {
				mPostLocation = addressTextView.getText().toString();
				replyContent = replayEditText.getText().toString();
				// Both the location text and the reply text are read before any check, so they
				// hold what was on screen at tap time.
				if (!appState.isNetworkConnected()) {
					FileTypeUtil.showMsgDialog(PostFinalActivity2.this,
							R.string.coolyou_network_connect_fail);
				} else {
					int minLength = PostUtil
							.getReplyPostMinLength(PostFinalActivity2.this);
					if (Util.isLogin(PostFinalActivity2.this)) {
						if (PostUtil.isSatisfiedBytesLength(replyContent,
								minLength)) {

							// Throttle: the first send is accepted while mLastClickTime is 0, and
							// later sends need a gap larger than the limit. With a limit of 10000
							// ms, a tap 4000 ms after the last accepted send shows the limit
							// dialog and leaves mLastClickTime unchanged.
							long currentTime = System.currentTimeMillis();
							Log.d("timedifferent:",
									String.valueOf(currentTime - mLastClickTime));
							if (mLastClickTime == 0) {
								mLastClickTime = System.currentTimeMillis();
								// Hides the send button behind a progress bar. loadReplyUrl,
								// getReplyResultDataFailure or the over-limit branch of replyPost
								// show it again.
								if (relpyProgressbar.getVisibility() == View.GONE) {
									relpyProgressbar
											.setVisibility(View.VISIBLE);
									sendButton.setVisibility(View.GONE);
									mAttachPanelLayout.setVisibility(View.GONE);
								}
								replyPost();
							} else if (currentTime - mLastClickTime <= PostUtil
									.getReplyPostIntervalLimit(PostFinalActivity2.this)) {
								FileTypeUtil.showMsgDialog(
										PostFinalActivity2.this,
										R.string.coolyou_replay_limit);
							} else {
								mLastClickTime = currentTime;
								if (relpyProgressbar.getVisibility() == View.GONE) {
									relpyProgressbar
											.setVisibility(View.VISIBLE);
									sendButton.setVisibility(View.GONE);
									mAttachPanelLayout.setVisibility(View.GONE);

								}
								replyPost();
							}
						} else {
							// A minimum of 0 means the text is simply empty. Otherwise the message
							// is formatted with minLength / 3 and minLength; with integer
							// division, 30 and 31 both give 10.
							if (minLength == 0) {
								FileTypeUtil
										.showMsgDialog(
												PostFinalActivity2.this,
												getResources()
														.getString(
																R.string.coolyou_letter_send_content_null));
							} else {
								Toast.makeText(
										PostFinalActivity2.this,
										getResources()
												.getString(
														R.string.coolyou_reply_content_null,
														minLength / 3,
														minLength), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						FileTypeUtil.showMsgDialog(PostFinalActivity2.this,
								R.string.coolyou_reply_notlogin);
					}
				}
			} else if (R.id.bt_add_menu == id) {
				MobclickAgent.onEvent(appContext, "postAddMenu");
				setFaceViewVisibility(View.GONE);
				if (mAttachPanelLayout.getVisibility() == View.VISIBLE) {
					mAttachPanelLayout.setVisibility(View.GONE);
					bottomDivider.setVisibility(View.GONE);
				} else {

					mAttachPanelLayout.setVisibility(View.VISIBLE);
					bottomDivider.setVisibility(View.GONE);
				}
				// 隐藏输入法
				FileTypeUtil.hideInputMethod(replayEditText);

			} else if (R.id.bt_add_expression == id) {
				MobclickAgent.onEvent(appContext, "postAddExpression");
				mAttachPanelLayout.setVisibility(View.GONE);
				FileTypeUtil.hideInputMethod(replayEditText);
				if (mFaceViewLayout.getVisibility() == View.GONE) {
					bottomDivider.setVisibility(View.VISIBLE);
					setFaceViewVisibility(View.VISIBLE);

				} else {
					bottomDivider.setVisibility(View.GONE);
					setFaceViewVisibility(View.GONE);

				}

			} else if (1 == id) {// 定位
				MobclickAgent.onEvent(appContext, "postAddLoc");
				setFaceViewVisibility(View.GONE);
				if (appState.isNetworkConnected()) {
					if (isSearchLocation
							&& mSearchingView.getVisibility() == View.GONE
							&& mResultView.getVisibility() == View.GONE) {
						isSearchLocation = false;
						mSearchingView.setVisibility(View.VISIBLE);
						mResultView.setVisibility(View.GONE);
						startlocation();
					} else {
						cancelGetLoaction();
					}
				} else {
					FileTypeUtil.showMsgDialog(PostFinalActivity2.this,
							R.string.coolyou_network_connect_fail);
				}
			} else if (2 == id) {// 图画
				MobclickAgent.onEvent(appContext, "postAddTuya");
				if (mUriList.size() < 3) {
					Intent tuyaIntent = new Intent();
					tuyaIntent.setClass(PostFinalActivity2.this,
							TuyaActivity.class);
					// The request codes 4, 2 and 6 are never compared; onActivityResult switches
					// on the result code alone.
					myStartActivityForResult(tuyaIntent, 4);
				} else {
					FileTypeUtil
							.showMsgDialog(PostFinalActivity2.this,
									R.string.coolyou_upload_image_too_more);
				}
			} else if (3 == id) {// 提到
				MobclickAgent.onEvent(appContext, "postAdd@");
				if (appState.isNetworkConnected()) {
					Intent atFriendIntent = new Intent();
					atFriendIntent.setClass(PostFinalActivity2.this,
							AtFriendActivity.class);
					myStartActivityForResult(atFriendIntent, 6);
				} else {
					FileTypeUtil.showMsgDialog(PostFinalActivity2.this,
							R.string.coolyou_network_connect_fail);
				}
			} else if (0 == id || R.id.add_image == id) {// 图片
				MobclickAgent.onEvent(appContext, "postAddPic");
				// 点击图片
				if (mUriList.size() < 3) {
					Intent mIntPhoto = new Intent();
					// The image browser gets the current count and the cap of 3, so it can limit
					// how many more may be picked.
					mIntPhoto.putExtra("addphoto", mUriList.size());
					mIntPhoto.putExtra("maxCount", 3);
					mIntPhoto.putExtra("fromsend", true);
					mIntPhoto.setClass(PostFinalActivity2.this,
							ImageBrowserActivity.class);
					myStartActivityForResult(mIntPhoto, 2);
				} else {
					FileTypeUtil
							.showMsgDialog(PostFinalActivity2.this,
									R.string.coolyou_upload_image_too_more);
				}
			}
		}
	};

	/**
	 * Handles every bottom-bar and popup action. All of them need a network connection and return
	 * early with a dialog without one.
	 */
	private OnClickListener bottomListenter = new OnClickListener() {
		private PostCollectionQuest mCollectionQuest;

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (!appState.isNetworkConnected()) {
				FileTypeUtil.showMsgDialog(PostFinalActivity2.this,
						R.string.coolyou_network_connect_fail);
				return;
			}
			if (R.id.reply_layout == id || R.id.reply_buglist_layout == id) {
				// 回帖
				MobclickAgent.onEvent(appContext, "postReplyLayout");
				hidePopupWindow();
				if (Util.isLogin(appContext)) {
					replayEditText.requestFocus();
					replayEditText.setFocusable(true);
					replayEditText.setFocusableInTouchMode(true);
					replyPostLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(replayEditText, 0);
					// An empty reply box is filled from a saved thread-level draft, type "1" with
					// no floor, if getReply finds one that matches.
					if (TextUtils.isEmpty(replayEditText.getText().toString().trim())) {
						String content = getReply("1", "");
						ExpressionUtil.getExpression(appContext, replayEditText, content);
					}
				} else {
					startLogin();
				}
			} else if (R.id.post_report == id) {
				// 举报
				hidePopupWindow();
				if (Util.isLogin(appContext)) {
					Intent intent = new Intent(PostFinalActivity2.this,
							PostReportActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tid", postTid);
					bundle.putString("fid", postFid);
					bundle.putString("url", mPostUrl);
					// The report screen receives the thread, the block, the URL and the first
					// floor's post id.
					bundle.putString("pid", louzhu.postId);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					startLogin();
				}
			} else if (R.id.share_layout == id) {
				// 分享，取楼主内容中的第一张图片
				MobclickAgent.onEvent(appContext, "postShareLayout");
				hidePopupWindow();
				// The share uses the first image in the first floor's contents, or an empty string
				// when there is none or no first floor was captured.
				String mFirstUrl = "";
				if (louzhu != null) {
					ConcreteContent louzhuContents = louzhu.contents;
					for (ContentType type : louzhuContents) {
						if (type instanceof ContentImage) {
							mFirstUrl = type.getData();
							break;
						}
					}
				}
				SharedUtil.getInstance().sharedBlockConnect(
						PostFinalActivity2.this, wbShare, mPostUrl,
						postSubjet, mFirstUrl, null, null);
			} else if (R.id.collection_layout == id) {
				// 收藏与取消收藏
				MobclickAgent.onEvent(appContext, "postCollectionLayout");
				hidePopupWindow();
				if (Util.isLogin(appContext)) {
					// The request carries the state before the toggle, then the icon and flag flip
					// at once. For example, isCollected 0 sends "0", shows the collected icon and
					// becomes 1.
					if (isCollected == 0) {
						mCollectionQuest = new PostCollectionQuest(
								PostFinalActivity2.this, postContentHandler, true);
						mCollectionQuest.sendPostData(
								"https://bbs.forum.example/apkapi/favorite.php",
								"tid", postTid, String.valueOf(isCollected));
						collectionImg.setImageDrawable(getResources().getDrawable(
								R.drawable.coolyou_post_collected));
						Animation anim = AnimationUtils.loadAnimation(
								PostFinalActivity2.this, R.anim.qiku_zan_scale);
						collectionImg.startAnimation(anim);
						isCollected = 1;
					} else if (isCollected == 1) {
						mCollectionQuest = new PostCollectionQuest(
								PostFinalActivity2.this, postContentHandler, true);
						mCollectionQuest.sendPostData(
								"https://bbs.forum.example/apkapi/favorite.php",
								"tid", postTid, String.valueOf(isCollected));
						collectionImg.setImageDrawable(getResources().getDrawable(
								R.drawable.coolyou_post_collection));
						Animation anim = AnimationUtils.loadAnimation(
								PostFinalActivity2.this, R.anim.qiku_zan_scale);
						collectionImg.startAnimation(anim);
						isCollected = 0;
					}
				} else {
					startLogin();
				}
				hidePopupWindow();
			} else if (R.id.excellent_layout == id) {
				// 评优
				MobclickAgent.onEvent(appContext, "postExcellentLayout");
				hidePopupWindow();
				if (Util.isLogin(appContext)) {
					// myUserID is loaded in onResume and defaults to "unLogin"; a thread whose
					// host matches the user cannot be recommended.
					if (myUserID.equals(hostId)) {
						FileTypeUtil.showMsgDialog(PostFinalActivity2.this,
								R.string.coolyou_collection_own);
					} else if (recommendFlag == 0) {
						// The recommend request runs off the main thread. The count only goes up
						// when PostContentHandler receives 10013.
						mExcellentUrl = Util.getServiceAddress()
								+ "apkapi/recommend.php?do=add&tid=" + postTid;
						ExcellentAsyncTask mExcellTask = new ExcellentAsyncTask();
						mExcellTask.execute();
						// This shows the count as it is before the server confirms, using the same
						// 99+ cap as bottomDataUpdated.
						if (recommends <= 0) {
							excellentNumTxt.setVisibility(View.GONE);
						} else {
							excellentNumTxt.setVisibility(View.VISIBLE);
							if (recommends > 99) {
								excellentNumTxt.setText("99+");
							} else {
								excellentNumTxt.setText(String.valueOf(recommends));
							}
						}
						excellentImg.setImageDrawable(getResources().getDrawable(
								R.drawable.coolyou_post_recomment));
						// Places a short-lived badge 20% of the icon's width to the right and one
						// icon height above its screen position. It is dismissed after 800 ms
						// unless the activity is finishing.
						int[] location = new int[2];
						excellentImg.getLocationOnScreen(location);
						LinearLayout floatView = (LinearLayout) LayoutInflater.from(
								PostFinalActivity2.this).inflate(
								R.layout.coolyou_post_excellent, null);
						final PopupWindow window = new PopupWindow(floatView,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						window.setAnimationStyle(R.style.AnimationExcllent_post);
						window.setFocusable(false);
						window.update();
						int with = (int) (0.2 * excellentImg.getWidth());
						int height = excellentImg.getHeight();
						window.showAtLocation(excellentImg, Gravity.NO_GRAVITY,
								location[0] + with, location[1] - height);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (PostFinalActivity2.this != null
										&& !isFinishing()) {
									window.dismiss();
								}
							}
						}, 800);
						// Set at once, so further taps fall through until a reload brings the
						// server's flag.
						recommendFlag = 1;
					}
				} else {
					startLogin();
				}
			} else if (id == R.id.more_layout) {
				// 更多
				if (replyPostLayout.getVisibility() != View.VISIBLE) {
					showPopupWindow();
				}
			} else if (id == R.id.page_jump) {
				// 跳页
				MobclickAgent.onEvent(appContext, "postJumpLayout");
				bottomFunctionlayout.setVisibility(View.GONE);
				jumpPageLayout.setVisibility(View.VISIBLE);
				pageInput.setVisibility(View.VISIBLE);
				pageInput.setText(null);
				pageInput.setFocusable(true);
				pageInput.setFocusableInTouchMode(true);
				String num;
				// The label shows "current/total" only when the current page lies in
				// 1..totalPageNum; otherwise both values are 0.
				if (totalPageNum > 0 && curPageIndex > 0
						&& curPageIndex <= totalPageNum) {
					num = getResources().getString(R.string.coolyou_page_index,
							curPageIndex, totalPageNum);
				} else {
					num = getResources().getString(R.string.coolyou_page_index,
							0, 0);
				}
				pageJumpIndex.setText(num);
				hidePopupWindow();
			} else if (id == R.id.reply_num_layout) {
				hidePopupWindow();
				// Scrolls past the first-floor rows counted by costFloors, which is 0 when page 1
				// is not loaded.
				mainListView.setSelection(costFloors() + 1);
			}
		}
	};

	/**
	 * Posts the resolved address as message 10007 to mReplyHandler, or an empty message -1 when
	 * the error code is not 0. A null location is ignored.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					String address = amapLocation.getAddress();
					Message message = new Message();
					message.what = 10007;
					message.obj = address;
					mReplyHandler.sendMessage(message);
				} else {
					mReplyHandler.sendEmptyMessage(-1);
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before setContentView, because a theme set after inflation would
		// not affect the views already created.
		super.onCreate(savedInstanceState);

		// A non-zero "theme" value in the "mytheme" preferences selects the night style; 0 or no
		// value selects the day style.
		sp = getSharedPreferences("mytheme", MODE_PRIVATE);
		theme = sp.getInt("theme", 0);

		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {

			setTheme(R.style.DayTheme_main);
		}

		setContentView(R.layout.coolyou_activity_post);

		appState = CoolYouAppState.getInstance();
		appContext = CoolYouAppState.getApplicationContext();

		// Must come before initView, which reads mAction and isRequest from the intent.
		getInitData();
		
		initView();
		requestData(1, LOAD_DATA_MODE_JUMP);

		// This queue serves only the Volley request in getBugEncounter; thread pages go through
		// PostContentDataQuest.
		mRequestQueue = Volley.newRequestQueue(this);

		// 微博分享
		wbShare = new SinaWbShare(this);

		List<ViewPager> mViewPagers = new ArrayList<ViewPager>();
		mViewPagers.add(mFaceViewPager);
		// Passes the face pager to the inherited layout field.
		layout.setViewPager(mViewPagers);
		
		// On recreation, the Weibo share result carried in the intent is handed back to this
		// activity.
		if (savedInstanceState != null) {
			wbShare.setHandleWeiboResponse(getIntent(), this);
		}

		mReplyPrefs = getSharedPreferences("myreply", Context.MODE_PRIVATE);
		// Created once here with its listener; startlocation sets the options and starts it, and
		// onDestroy destroys it.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(locationListener);
	}

	@Override
	public void onBackPressed() {
		// The bottom bar is reset and the draft saved after the back transition has begun.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
		// 初始化设置
		setReplyLayoutVisibility();

		insertReply();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (wbShare != null)
			wbShare.setHandleWeiboResponse(intent, this);

	}

	/**
	 * 方法描述：获取界面初始化参数
	 */
	private void getInitData() {
		try {
			// 获取传递过来数据
			Intent intent = getIntent();
			mAction = intent.getAction();
			isComeAct = intent.getBooleanExtra("Activities", false);
			mPostUrl = intent.getStringExtra("urladdress");

			isRequest = intent.getStringExtra("is_come_from_sendpost");
			postPid = intent.getIntExtra("pid", 0);
			postTid = intent.getStringExtra("tid");
			postFid = intent.getStringExtra("fid");

			// Defaults to -1 when the caller is not a list that needs an un-collect broadcast.
			postPosition = intent.getIntExtra("putPosition", -1);

		} catch (Exception e) {
			Log.e(TAG, "get intent error");
			finish();
		}

		Log.d(TAG, "postTid = " + postTid);
		Log.d(TAG, "postFid = " + postFid);
		// 分享浏览统计
		writeToSharePrefs();
		uploadUserInfo(isComeAct);
		// Logs a "browse" event keyed by post URL whenever a URL was passed.
		if (!(StringUtil.isNullOrEmpty(mPostUrl))) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(getResources().getString(R.string.coolyou_postid), mPostUrl);
			MobclickAgent.onEvent(appContext, "browse", map);
		}
	}

	/**
	 * 手机信息统计
	 * 
	 * @param isComeActivity
	 */
	private void uploadUserInfo(boolean isComeActivity) {
		// Runs only when the caller set "Activities"; it sends phone info and logs a "push" event.
		if (isComeActivity) {
			Log.d(TAG, "jdoe push message statistics");
			Util.sendPhoneInfoWhileOpenAPK(appContext);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(getResources().getString(R.string.coolyou_postid), mPostUrl);
			MobclickAgent.onEvent(appContext, "push", map);
		}
	}

	private void initTitleBar() {

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		forumText = (TextView) findViewById(R.id.forum_info);
		// From KitKat on, the forum label loses its centering and gets 24 dp of top padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			forumText.setGravity(Gravity.NO_GRAVITY);
			forumText.setPadding(0, Util.dip2px(this, 24), 0, 0);
		}
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			@Override
			public void titleTextAreaOnClick() {

				// Two taps within one second scroll to the top. Each tap schedules click back to 0
				// after 1000 ms, so taps further apart never reach 2.
				click++;
				if (click >= 2) {
					mainListView.setSelection(0);
					click = 0;
				}
				mReplyHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						click = 0;
					}
				}, 1000);

			};

			@Override
			public void rightTitleBarIconOnClick() {

			};

			@Override
			public void leftTitleBarIconOnClick() {
				// The left icon hides the keyboard and saves the draft before finishing, the same
				// way as back.
				cancleInputMethodManager();
				insertReply();
				finish();
			};

		});
	}

	/**
	 * Builds the views in an order that matters: the popup views exist before bottomListenter can
	 * touch collectionImg, the attach menu container exists before initAddLayout, and the footer
	 * view exists before setMainListViewParams adds it.
	 */
	private void initView() {

		initPopupWinow();

		initTitleBar();

		checkLogin = (LinearLayout) findViewById(R.id.content_login_tips);
		lgoin = (TextView) findViewById(R.id.loginNotice);
		lgoin.setOnClickListener(titleBarListener);

		loadingProgress = (LinearLayout) findViewById(R.id.content_loading_progress);
		loadingPrpgressFail = (LinearLayout) findViewById(R.id.content_loading_dataprogress_fail);
		loadingPrpgressFail.setOnClickListener(titleBarListener);

		noDataLayout = (LinearLayout) findViewById(R.id.no_data);
		noDataLayout.setOnClickListener(titleBarListener);

		noDataText = (TextView) findViewById(R.id.tv_result);

		// load more view
		loadingDataView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar) loadingDataView
				.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView
				.findViewById(R.id.loading_text);

		pageNumTxt = (TextView) findViewById(R.id.pageinfo);
		lastPageBt = (ImageView) findViewById(R.id.back_page);
		lastPageBt.setOnClickListener(pageOnclickListenter);
		lastPageBt.setOnLongClickListener(longClickListener);

		nextPageBt = (ImageView) findViewById(R.id.next_page);
		nextPageBt.setOnClickListener(pageOnclickListenter);
		nextPageBt.setOnLongClickListener(longClickListener);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		// 底部功能键布局
		bottomFunctionlayout = (LinearLayout) findViewById(R.id.bottom_function_layout);

		buglistLayout = (LinearLayout) findViewById(R.id.buttom_buglist);
		// BugList回复的UI
		bugNumberText = (TextView) findViewById(R.id.yudao_number_text);
		bugReplyLayout = (RelativeLayout) findViewById(R.id.reply_buglist_layout);
		bugReplyLayout.setOnClickListener(bottomListenter);
		// BugList遇到过的UI
		bugYudaoLayout = (RelativeLayout) findViewById(R.id.yudao_buglist_layout);
		bugYudaoLayout.setOnClickListener(bottomListenter);

		// The bug-list action swaps the normal bottom bar for the bug-list bar;
		// setReplyLayoutVisibility follows the same rule.
		if ("com.dalrira.bbs.buglist".equals(mAction)) {
			bottomFunctionlayout.setVisibility(View.GONE);
			buglistLayout.setVisibility(View.VISIBLE);
		} else {
			bottomFunctionlayout.setVisibility(View.VISIBLE);
			buglistLayout.setVisibility(View.GONE);
		}
		surfaceImg = (TextView) findViewById(R.id.surface_image);
		// 回帖区域
		replyButton = (RelativeLayout) findViewById(R.id.reply_layout);
		replyButton.setOnClickListener(bottomListenter);
		// 分享
		shareButton = (RelativeLayout) findViewById(R.id.share_layout);
		shareButton.setOnClickListener(bottomListenter);
		// 评优
		excellentButton = (FrameLayout) findViewById(R.id.excellent_layout);
		excellentButton.setOnClickListener(bottomListenter);

		replyNumBtn = (FrameLayout) findViewById(R.id.reply_num_layout);
		replyNumBtn.setOnClickListener(bottomListenter);
		// 更多
		moreButton = (RelativeLayout) findViewById(R.id.more_layout);
		moreButton.setOnClickListener(bottomListenter);
		// 评优按钮
		excellentImg = (ImageView) findViewById(R.id.excellent_img);
		// 回复数
		replyNumTxt = (TextView) findViewById(R.id.relpy_num_text);
		// 评优数
		excellentNumTxt = (TextView) findViewById(R.id.excellent_num_text);

		// 回复帖子布局
		replyPostLayout = (LinearLayout) findViewById(R.id.post_replay);
		replayEditText = (EditText) findViewById(R.id.post_replay_edittext);

		mAttachPanelLayout = (LinearLayout) findViewById(R.id.attach_panel);
		mBtToFace = (ImageView) findViewById(R.id.bt_add_expression);
		mBtToFace.setOnClickListener(onClickImageListener);
		bottomDivider = (ImageView) findViewById(R.id.bottom_divider);
		relpyProgressbar = (ProgressBar) findViewById(R.id.reply_progress);
		replayEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {

					imm.showSoftInput(replayEditText, 0);
				}

				mAttachPanelLayout.setVisibility(View.GONE);
				setFaceViewVisibility(View.GONE);;
			}
		});

		replayEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The reply box is taller while it holds text and shrinks back when it is cleared;
				// the values are in pixels.
				if (s.length() > 0) {
					replayEditText.setMinHeight(70);
				} else {
					replayEditText.setMinHeight(34);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Unlike writeToSharePrefs, this writes "0" even when the extra is missing.
		mSharePrefs = getSharedPreferences("is_request_data",
				Context.MODE_PRIVATE);
		// 写入活动参数
		if (isRequest != null && isRequest.equals("yes")) {
			mSharePrefs.edit().putString("is_request_data", "1").commit();
		} else {
			mSharePrefs.edit().putString("is_request_data", "0").commit();
		}

		// Receives location results (10007, -1) and upload failures (10014) from
		// PostReplyAsyncTask; onDestroy clears it.
		mReplyHandler = new BlockHandler(this);

		mBtToAdd = (ImageView) findViewById(R.id.bt_add_menu);
		mBtToAdd.setOnClickListener(onClickImageListener);
		mAddImGridView = (GridView) findViewById(R.id.add_images_gridview);
		mAddImageView = (ImageView) findViewById(R.id.add_image);
		mAddImageView.setOnClickListener(onClickImageListener);
		mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
		mAddImageView = (ImageView) findViewById(R.id.add_image);
		mAddImageView.setOnClickListener(onClickImageListener);
		mAttachPanelLayout = (LinearLayout) findViewById(R.id.attach_panel);
		mAttachMenuLayout = (LinearLayout) findViewById(R.id.attch_panel_menu);

		addressTextView = (TextView) findViewById(R.id.address_text);
		mResultView = (LinearLayout) findViewById(R.id.location_address);
		mSearchingView = (LinearLayout) findViewById(R.id.location_searching);

		sendButton = (ImageView) findViewById(R.id.post_replay_button);
		sendButton.setOnClickListener(onClickImageListener);

		// Must come after mAttachMenuLayout is found, because it adds the attach items to it.
		initAddLayout();

		mainListView = (XListView) findViewById(R.id.post_content_list);
		setMainListViewParams();

		// The list header holds two views, and pullDownHeaderLayoutChanged shows one or the other
		// depending on whether page 1 is loaded.
		headerRefreshLayout = (LinearLayout) mainListView.getHeaderContent()
				.findViewById(R.id.pulldown_refresh_layout);
		headerDownLoadLayout = (TextView) mainListView.getHeaderContent()
				.findViewById(R.id.pulldown_load_layout);

		initJumpPageLayout();
		initFaceLayout();
	}

	/**
	 * Sets up the expression pager: the dots follow page changes, and the adapter is built only
	 * once even if this runs again.
	 */
	private void initFaceLayout() {
		mFaceViewLayout = (LinearLayout) findViewById(R.id.attach_panel_content_face);
		mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
		pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
		mFaceViewPager
				.setOnPageChangeListener(new FacePagerChangeListener(pointLinear));
		if (facePagerAdapter == null) {
			facePagerAdapter = ExpressionUtil.createDashenExpressionDialog(
					PostFinalActivity2.this, mFaceViewPager, replayEditText,
					"FACE_DASHEN");
		}
	}

	/**
	 * The "more" popup is 150 x 54 dp, not focusable and closes on an outside touch. Its collect,
	 * jump and report items share bottomListenter.
	 */
	private void initPopupWinow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.coolyou_more_pop_window,
				null);
		collectButton = (RelativeLayout) contentView
				.findViewById(R.id.collection_layout);
		collectButton.setOnClickListener(bottomListenter);

		collectionImg = (ImageView) contentView
				.findViewById(R.id.collection_img);

		jumpPageButton = (RelativeLayout) contentView
				.findViewById(R.id.page_jump);
		jumpPageButton.setOnClickListener(bottomListenter);

		reportButton = (RelativeLayout) contentView
				.findViewById(R.id.post_report);
		reportButton.setOnClickListener(bottomListenter);

		int dp150 = Util.dip2px(appContext, 150);

		int dp54 = Util.dip2px(appContext, 54);

		mPopupWindow = new PopupWindow(contentView, dp150, dp54, false);

		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
	}

	/**
	 * Fetches the bug-list "also meet" result with a GET request that carries the cookies. Without
	 * a network it shows a toast and sends nothing.
	 */
	private void getBugEncounter(String tid, String authorid) {
		boolean isConnect = FileTypeUtil.isNetworkAvailable((this));
		if (isConnect) {

			String url = "https://bbs.forum.example/apkapi/buglist.php?"
					+ "mod=alsomeet" + "&tid=" + tid + "&authorid=" + authorid;
			mStringRequest = new StringRequest(com.android.volley.Request.Method.GET,
					url, new Response.Listener<String>() {  
						
						@Override
						public void onResponse(String response) {
                      
							PostFinalActivity2.this.parseBugListJson(response);
							
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							   PostFinalActivity2.this.requestErrorInfo(error);
						}	
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Accept", "application/json");
					map.put("Content-Type", "application/json; charset=UTF-8");
					map.put("Cookie", FileTypeUtil.getCookies());
					return map;
				}
				
			};

			mRequestQueue.add(mStringRequest);
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.coolyou_http_server_unkown_exception), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Volley errors from getBugEncounter end here and are ignored.
	 */
	private void requestErrorInfo(VolleyError error){

	
	}

	/**
	 * A result of "1" shows the encounter label with the thread's user_meet plus one; for example,
	 * "4" gives "(5)". A result of "0" toasts the server's message. Parse and number errors are
	 * printed and otherwise ignored.
	 */
	private void parseBugListJson(String response) {

		Gson gson = new Gson();
		if (response != null) {
			try {
				EncounterInfo info = gson.fromJson(response,
						new TypeToken<EncounterInfo>() {

						}.getType());
				if (info != null) {
					if (info.result.equals("1")) {

						try {
							int meet = Integer.parseInt(mPostContentInfo.user_meet);
							bugNumberText.setText(getResources().getString(
									R.string.coolyou_bug_encounter)
									+ ("(" + (meet + 1) + ")"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (info.result.equals("0")) {
						Toast.makeText(this, info.message,  Toast.LENGTH_SHORT)
						.show();
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showPopupWindow() {
		if (!mPopupWindow.isShowing()) {
			// Anchored to the bottom-right of the bottom bar, 10 dp from the right and 54 dp up. A
			// call while it is showing closes it instead.
			int gravity = Gravity.RIGHT | Gravity.BOTTOM;
			mPopupWindow.showAtLocation(bottomLayout, gravity,
					Util.dip2px(appContext, 10), Util.dip2px(appContext, 54));
		} else {
			hidePopupWindow();
		}
	}

	private void hidePopupWindow() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	private void setMainListViewParams() {
		// The footer shows the "loading" and "more" states; the list's own pull-up loading is
		// hidden, and loading starts from the scroll listener instead.
		mainListView.addFooterView(loadingDataView);
		mainListView.setXListViewListener(this);
		mainListView.hidePullLoad(true);

		mainListView.getLastVisiblePosition();

		// Wraps the page logic in the image loader's PauseOnScrollListener with false and true,
		// which in that listener's signature means image loading keeps running while scrolling and
		// pauses during a fling.
		mainListView.setOnScrollListener(new PauseOnScrollListener(
				appState.mBlockImages, false, true, new OnScrollListener() {
					int lastVisitblePosition;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
							// When scrolling stops within the last five rows, the next page is
							// loaded; onLoadMore itself drops the call if nothing remains or a
							// request is running.
							if (view.getLastVisiblePosition() >= view.getCount() - 5) {
								onLoadMore();
								return;
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Works out the page of the last visible row. Both of the last two row
						// indexes are mapped to totalItemCount - 3; with 45 items, indexes 43 and
						// 44 both become 42. With lowPageCursor 0, cost 3 and a last row of 25,
						// the page is 1 + (25 - 3 - 1) / 20 = 2.
						lastVisitblePosition = firstVisibleItem
								+ visibleItemCount - 1;
						if (lastVisitblePosition == totalItemCount - 2)
							lastVisitblePosition -= 1;
						if (lastVisitblePosition == totalItemCount - 1)
							lastVisitblePosition -= 2;
						int cost = costFloors();
						if (lastVisitblePosition >= cost) {
							curPageIndex = lowPageCursor + 1
									+ (lastVisitblePosition - cost - 1)
									/ pageSize;
						}
						if (curPageIndex <= totalPageNum)
							showPageNum(curPageIndex);

					}
				}));

		// Any touch on the list closes the popup and collapses the reply bar. It returns false so
		// the list still scrolls.
		mainListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					hidePopupWindow();
				}

				setReplyLayoutVisibility();
				return false;
			}
		});

	}

	/**
	 * Only the face panel's visibility changes here; the attach panel and the divider are handled
	 * by the callers.
	 */
	private void setFaceViewVisibility(int visible) {
		mFaceViewLayout.setVisibility(visible);
	}

	/*
	 * 数据请求
	 */
	protected final void requestData(int nextPage, int mode) {
		// The mode is recorded before the guard; setPostParams and updatedContentList read it back
		// when the response arrives.
		setCurrentLoadMode(mode);
		if (appState.isNetworkConnected()) {
			if (!isRequesting) {
				isRequesting = true;
				Log.d(TAG, "begin to request postInfo!");
				// Only before the first load: touches on surfaceImg are swallowed and the
				// full-screen loading view replaces the list.
				if (isFirst) {
					surfaceImg.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					loadingProgress.setVisibility(View.VISIBLE);
					loadingPrpgressFail.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					mainListView.setVisibility(View.GONE);
				}
				sendPostData(nextPage);

			}
		} else {
			// Without a network the failure view is shown at once and no request is made.
			failUpdatedContentList();
		}
	}

	/**
	 * 方法描述：网络请求获取帖子数据
	 * 
	 * @param nextPage
	 *            void
	 */
	private void sendPostData(int nextPage) {
		// pageIndex is set before the request so that handler message 10000 and initAdapter see
		// the page that was asked for.
		pageIndex = nextPage;
		// One handler is created and reused for every request, so the adapter and the quests all
		// post to the same place.
		if (postContentHandler == null) {
			postContentHandler = new PostContentHandler(this);
		}

		mDataQuest = new PostContentDataQuest(appContext, postContentHandler,
				true);
		mDataQuest.sendPostData(Util.addParams(URL), postTid, pageSize,
				pageIndex, isQuestLastFloor, postPid);
	}

	/*
	 * 设置post帖子labeNums内容
	 */
	final void setPostParams() {
		// Copies the thread's counters and flags from the latest response. It must run before
		// updatedContentList, which displays them.
		forumName = mPostContentInfo.forumName;
		forumText.setText(forumName);
		totalPageNum = mPostContentInfo.totalpage;
		replies = mPostContentInfo.replies;
		recommends = mPostContentInfo.recommends;
		recommendFlag = mPostContentInfo.recommentFlag;
		isCollected = mPostContentInfo.collectedFlag;
		hostId = mPostContentInfo.hostId;
		postSubjet = mPostContentInfo.postSubjet;
		// May replace pageIndex with the server's page before the cursors move, so a floor jump
		// lands on the right page.
		checkFinalPageValid();

		updatePageCursor(pageIndex, getCurrentLoadMode());
	}
	
	/*
	 * 最后一页游标有效性获取
	 */
	private final void checkFinalPageValid() {
		finalPage = mPostContentInfo.finalpage;
		// For example, a jump by floor id whose floor is on page 7 returns finalpage 7, and
		// pageIndex becomes 7.
		if (finalPage != -2) {
			pageIndex = finalPage;
		}
	}

	/* 
	 * 页数游标控制
	 */
	private void updatePageCursor(int curIndex, int loadMode) {
		// Jump mode re-centers the cursors when the page falls outside them: with cursors 0 and 2,
		// a jump to 5 sets them to 4 and 6. Pull-up requests the highPageCursor page, so that
		// cursor moves up by one; pull-down requests the lowPageCursor page, so that cursor moves
		// down by one.
		if (curIndex > 0 && checkCursor()) {
			if (loadMode == LOAD_DATA_MODE_JUMP) {
				if ((lowPageCursor >= curIndex || highPageCursor <= curIndex)) {
					lowPageCursor = curIndex - 1;
					highPageCursor = curIndex + 1;
				}
			} else {
				if (curIndex == lowPageCursor) {
					lowPageCursor--;
				}
				if (curIndex == highPageCursor) {
					highPageCursor++;
				}
			}
		}
	}

	/* 
	 * 游标数据范围检测
	 */
	private boolean checkCursor() {
		// Valid only when 0 <= lowPageCursor < highPageCursor <= totalPageNum + 1.
		return !(lowPageCursor < 0 || highPageCursor > totalPageNum + 1 || lowPageCursor >= highPageCursor);
	}

	private void writeToSharePrefs() {
		// mSharePrefs points at "is_request_data" here, but onResume repoints it at "myinfo".
		mSharePrefs = getSharedPreferences("is_request_data", MODE_PRIVATE);
		if (isRequest != null) {
			mSharePrefs.edit()
					.putString("is_request_data",
							isRequest.equals("yes") ? "1" : "0").commit();
		}
	}

	private void initAddLayout() {
		String[] names = getResources().getStringArray(R.array.coolyou_attachnames);
		// Builds as many items as the shorter of the icon table and the name array. Each item's id
		// is its index, which onClickImageListener matches as 0 to 3, and each gets an equal
		// layout weight.
		for (int i = 0; i < FansDef.mBtnImages.length && i < names.length; i++) {
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
					R.layout.coolyou_attachmenuitem, null);
			ImageView iv = (ImageView) item.findViewById(R.id.menuicon);
			iv.setBackgroundResource(FansDef.mBtnImages[i]);
			TextView tv = (TextView) item.findViewById(R.id.menuname);
			tv.setText(names[i]);
			tv.setVisibility(View.GONE);
			item.setId(i);
			item.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			item.setOnClickListener(onClickImageListener);
			mAttachMenuLayout.addView(item);
		}
	}

	/*
	 * 界面更新
	 */
	private void updatedContentList() {
		// The list and the status views are switched only when the list is hidden, that is, after
		// the first load or after an error.
		if (mainListView.getVisibility() == View.GONE) {
			loadingPrpgressFail.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			mainListView.setVisibility(View.VISIBLE);
		}
		bottomDataUpdated();
		listDataUpdated(loadMode);
	}

	/* 
	 * 帖子底部回复状态刷新
	 */
	private void bottomDataUpdated() {
		// Runs once, on the first successful load. Later counts are changed by the reply and
		// recommend paths instead.
		if (isFirst) {
			isFirst = false;
			surfaceImg.setVisibility(View.GONE);
			if (replies <= 0) {
				replyNumTxt.setVisibility(View.GONE);
			} else {
				replyNumTxt.setVisibility(View.VISIBLE);
				if (replies > 99) {
					replyNumTxt.setText("99+");
				} else {
					replyNumTxt.setText(String.valueOf(replies));
				}
			}
			if (recommends <= 0) {
				excellentNumTxt.setVisibility(View.GONE);
			} else {
				excellentNumTxt.setVisibility(View.VISIBLE);
				if (recommends > 99) {
					excellentNumTxt.setText("99+");
				} else {
					excellentNumTxt.setText(String.valueOf(recommends));
				}
			}
			if (recommendFlag == 1) {
				excellentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.coolyou_post_recomment));
			}
			if (isCollected == 1) {
				collectionImg.setImageDrawable(getResources().getDrawable(
						R.drawable.coolyou_post_collected));
			} else {
				collectionImg.setImageDrawable(getResources().getDrawable(
						R.drawable.coolyou_post_collection));
			}
		}
	}

	/*
	 * 数据刷新
	 */
	private void listDataUpdated(int loadMode) {
		// The header is updated before the list changes, so it reflects whether page 1 is now in
		// range.
		pullDownHeaderLayoutChanged();
		List<PostContentInfo.PostFloorInfo> tempFloorList = mPostContentInfo.floorList;
		if (tempFloorList != null) {
			switch (loadMode) {
			case LOAD_DATA_MODE_PULL_DOWN:
				// Pull-down puts the new page in front: the fetched list gets the old floors
				// appended and then becomes the whole list.
				tempFloorList.addAll(totalFloorList);
				totalFloorList.clear();
				totalFloorList.addAll(tempFloorList);
				initAdapter();

				// Row 20 is about where the previously first floor now sits, one page of 20 floors
				// further down, so the view does not jump to the top.
				mainListView.setSelection(20);
				completeUpdate();
				break;
			case LOAD_DATA_MODE_PULL_UP:
				totalFloorList.addAll(tempFloorList);
				initAdapter();
				completeUpdate();
				break;
			case LOAD_DATA_MODE_JUMP:
				totalFloorList.clear();
				totalFloorList.addAll(tempFloorList);
				curPageIndex = pageIndex;
				// Finds the floor asked for by postPid when the server chose the page, and scrolls
				// to it.
				int floor = getFinalFloor(tempFloorList);
				initAdapter();
				if (floor != -1) {
					mainListView.setSelection(floor);
					showPageNum(pageIndex);
				} else if (checkCursor()) {
					if (totalPageNum != 1) {
						if (lowPageCursor == 0) {
							mainListView.setSelection(0);
						} else if(highPageCursor == (totalPageNum + 1)){
							mainListView.setSelection(totalFloorList.size()+1);
						}

					}
					showPageNum(pageIndex);
				}
				completeUpdate();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the index of the floor whose postId equals postPid, or -1 when the server reported
	 * no finalpage or no floor matches.
	 */
	int getFinalFloor(List<PostContentInfo.PostFloorInfo> floorList) {
		if (finalPage != -2) {
			for (int i = 0; i < floorList.size(); i++) {
				if (floorList.get(i).postId.equals(String.valueOf(postPid))) {
					return i;
				}
			}
		}
		return -1;
	}

	private void initAdapter() {
		// The first load creates the adapter around totalFloorList. Later loads refresh it, and
		// call resetData whenever page 1 is not among the loaded pages.
		if (mPostAdapater == null) {
			mPostAdapater = new PostAdapater(this, totalFloorList,
					postContentHandler, postTid, pageIndex);
			mPostAdapater.setPageIndex(pageIndex);
			mainListView.setAdapter(mPostAdapater);
		} else {
			mPostAdapater.setPageIndex(pageIndex);
			mPostAdapater.setFloorList(totalFloorList);
			if (lowPageCursor != 0) {
				mPostAdapater.resetData();
			}
			mPostAdapater.setTotalNum(totalFloorList, false);
			mPostAdapater.notifyDataSetChanged();
		}
	}

	private void completeUpdate() {
		// The footer shows the "more" text while later pages remain and goes blank when the last
		// page is loaded.
		if (highPageCursor != totalPageNum + 1) {
			loadingMoreEnd();
		} else {
			loadingDataEnd();
		}
		onLoadDataFinish();
		// Clearing the flag here lets the next scroll or page tap start a request.
		isRequesting = false;
		Log.d(TAG, "load data complete!");
	}

	private void errorUpdatedContentList(String errMsg) {

		noDataLayout.setVisibility(View.VISIBLE);
		// Shows the server's message when there is one, or a generic server-error text.
		if (StringUtil.isNullOrEmpty(errMsg)) {
			noDataText.setText(R.string.coolyou_kupai_server_exception);
		} else {
			noDataText.setText(errMsg);
		}

		loadingProgress.setVisibility(View.GONE);
		mainListView.setVisibility(View.GONE);
		onLoadDataFinish();
		isRequesting = false;
		// 请求失败页面
	}

	private void failUpdatedContentList() {
		loadingPrpgressFail.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		mainListView.setVisibility(View.GONE);
		onLoadDataFinish();
		isRequesting = false;
		// 请求失败页面
	}

	private void getReplyResultDataFailure(int resID) {
		// Restores the send button after a failed reply before showing the message.
		relpyProgressbar.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		FileTypeUtil.showMsgDialog(this, resID);
	}

	/**
	 * Returns the number of first-floor rows only while page 1 is loaded, because only then do
	 * those extra rows sit in front of the replies.
	 */
	private int costFloors() {
		int cost = 0;
		if (mPostAdapater != null) {
			if (lowPageCursor == 0) {
				cost = mPostAdapater.getLouZhuItems();
			}
		}
		return cost;
	}

	private void toBackPage() {
		// With lowPageCursor 2 and curPageIndex 5, the selection is (5 - 2 - 2) * 20 = 20, the
		// first row of page 4. On the first loaded page, an earlier page is fetched instead,
		// unless that page is page 1.
		if (curPageIndex != (lowPageCursor + 1)) {
			mainListView.setSelection((curPageIndex - lowPageCursor - 2)
					* pageSize + costFloors());
		} else if (lowPageCursor != 0) {
			onLoadDownMore();
		}
	}

	private void toNextPage() {

		// With lowPageCursor 2 and curPageIndex 3, the selection is (3 - 2) * 20 = 20, the start
		// of page 4. On the last loaded page, the list scrolls to the end and asks for the next
		// page.
		if (curPageIndex != (highPageCursor - 1)) {
			mainListView.setSelection((curPageIndex - lowPageCursor)
					* pageSize + costFloors());
		} else {
			mainListView.setSelection(mainListView.getBottom());
			onLoadMore();
		}
	}

	public void replyPost() {
		setFaceViewVisibility(View.GONE);
		if (mUriList.size() <= 3) {
			// When both ids are missing from the intent, the thread and block currently recorded
			// by FileTypeUtil are used.
			if (postTid == null && postFid == null) {
				postTid = FileTypeUtil.getCurrentPostId();
				postFid = FileTypeUtil.getCurrentBlockId();
			}
			PostReplyAsyncTask replyAsyncTask = new PostReplyAsyncTask();
			replyAsyncTask.execute();
		} else {
			FileTypeUtil
					.showMsgDialog(PostFinalActivity2.this,
							R.string.coolyou_upload_image_too_more);

			relpyProgressbar.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	private PostReplyParamStruct getPostReplyParam() {
		PostReplyParamStruct params = new PostReplyParamStruct();
		// The base fields are filled only when the thread id and the content exist; the reply type
		// is set in every case.
		if (REPLYURL != null && postTid != null && replyContent != null) {
			params.replyUrl = Util.addParams(REPLYURL);
			params.postTid = postTid;
			params.replyContent = replyContent;
			params.repliedFormedType = "2";
		}
		// A hint containing the "reply" label means replyFinalFloor targeted a floor, so the reply
		// goes to that floor's post and author; otherwise it goes to the thread host.
		if (checkReplyTextHint()) {
			params.relpyType = "2";
			params.repliedPostId = floorReplyInfo.postId;
			params.repliedUserId = floorReplyInfo.authordId;
		} else {
			params.relpyType = "1";
			params.repliedUserId = hostId;
		}
		return params;
	}

	public void loadReplyUrl(String error, String result) {
		relpyProgressbar.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		// "1" is success: the count label is refreshed, the returned floor is appended and shown
		// at the bottom, and the reply state is reset. "-1", "-2" and "-3" toast the server's
		// text.
		if (error.equals("1")) {
			if (replies <= 0) {
				replyNumTxt.setVisibility(View.GONE);
			} else {
				replyNumTxt.setVisibility(View.VISIBLE);
				if (replies > 99) {
					replyNumTxt.setText("99+");
				} else {
					replyNumTxt.setText(String.valueOf(replies));
				}
			}
			if (mPostAdapater != null && replyInfo != null) {
				totalFloorList.add(replyInfo);
				mPostAdapater.setFloorList(totalFloorList);
				mPostAdapater
						.setTotalNum(totalFloorList, true);
				mPostAdapater.notifyDataSetChanged();
				mainListView.setSelection(mainListView.getBottom());
			}
			resetReplyData();
		} else if (error.equals("-1")
				|| error.equals("-2")) {
			Toast.makeText(PostFinalActivity2.this, result, Toast.LENGTH_SHORT).show();
		} else if (error.equals("-3")) {
			Toast.makeText(PostFinalActivity2.this, result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重置回复数据
	 */
	private void resetReplyData() {
		// 清空路径数组
		mUriList.clear();
		// With the list already cleared, the count is 0 and the thumbnail grid and add button are
		// hidden.
		updataGridView();
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		replayEditText.setText("");
		addressTextView.setText("");
		mResultView.setVisibility(View.GONE);
		mAttachPanelLayout.setVisibility(View.GONE);
		FileTypeUtil.hideInputMethod(replayEditText);
		setFaceViewVisibility(View.GONE);
		// Shows the currency tips from the reply result; this runs only on the success path, where
		// replyInfo was just set.
		PostUtil.currenciesTipsShow(this, replyInfo.currencies);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the popup first. Opened from the "Activities" path, back saves the draft and
		// opens the main screen. Otherwise it leaves image-delete mode if that is on, or saves the
		// draft and finishes.
		boolean isConsumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				hidePopupWindow();
			} else {
				// 点击完成中间返回到首页
				if (isComeAct) {
					insertReply();
					finish();

					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				} else {
					if (mGridViewAdpter != null
							&& mGridViewAdpter.getDelteteIcon()) {
						mGridViewAdpter.setDelteteIcon(false);
						updataGridView();
					} else {
						insertReply();
						finish();
						isConsumed = super.onKeyDown(keyCode, event);
					}
				}
			}
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	// 新浪分享回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The QQ and Weibo SDK callbacks get every result first; a null inside them is printed and
		// ignored, so image handling still runs.
		try {
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			mTencent.onActivityResult(requestCode, resultCode, data);
			SsoHandler ssoHandler = wbShare.getSsoHandler();
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Branches on the result code alone. RESULT_OK adds the pending output file, a cancel
		// deletes it, 20 inserts a returned name at the cursor, and RESULT_ADD_IMAGE_RESULT merges
		// the picked images.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.d(TAG, "RESULT_OK");
			if (mOutPutFileUri == null) {
				break;
			}
			if (mUriList.size() < 3) {
				mUriList.add(mOutPutFileUri);
				updataGridView();
			} else {
				FileTypeUtil
						.showMsgDialog(PostFinalActivity2.this,
								R.string.coolyou_upload_image_too_more);
			}
			break;
		case Activity.RESULT_CANCELED:
			// 删除mOutPutFileUri图片地址文件
			if (mOutPutFileUri != null) {
				File file = new File(mOutPutFileUri.getPath());
				if (file != null && file.exists()) {
					file.delete();
				}
				mOutPutFileUri = null;
			}
			break;
		case 20:
			// 从其他窗口获得名字
			if (data != null) {
				String name = data.getStringExtra("name");
				// The returned name is inserted at the cursor, not appended, so existing text
				// around it stays.
				int localtion = replayEditText.getSelectionStart();
				replayEditText.getText().insert(localtion, name);
			}
			break;
		case RESULT_ADD_IMAGE_RESULT:
			Log.d(TAG, "RESULT_ADD_IMAGE_RESULT");
			ArrayList<Uri> mTmpUriList = data
					.getParcelableArrayListExtra("ImageBrowser.selectImage");
			if (!mTmpUriList.isEmpty()) {
				Log.d(TAG, "mTmpUriList:" + mTmpUriList);
				// 合并数组
				mUriList.addAll(mTmpUriList);
				updataGridView();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the reply box for one floor. The hint becomes the reply label plus ":" and the
	 * author's name; checkReplyTextHint and setReplyLayoutVisibility later look for that pattern.
	 * A matching type "2" draft for the floor's position is restored.
	 */
	public void replyFinalFloor(
			PostContentInfo.PostFloorInfo postFloorInfo) {
		replyPostLayout.setVisibility(View.VISIBLE);
		replayEditText.requestFocus();
		replayEditText.setFocusable(true);
		replayEditText.setFocusableInTouchMode(true);
		replayEditText.setText(null);
		replayEditTextHint = replayEditText.getHint().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(replayEditText, 0);
		floorReplyInfo = postFloorInfo;
		// 回复楼层的名字
		replayEditText.setHint(appContext.getResources().getString(
				R.string.coolyou_kupai_replay)
				+ ":"
				+ floorReplyInfo.authorName);
		if (TextUtils.isEmpty(replayEditText.getText().toString().trim())) {
			String content = getReply("2", postFloorInfo.position + "");
			ExpressionUtil.getExpression(appContext, replayEditText, content);
		}

	}

	/**
	 * 根据图片的张数，动态计算图片的总宽度，以及单张图片的宽度
	 */
	private void updataGridView() {
		// Sizes the horizontal grid for the current count, then shows the thumbnails or hides the
		// grid and add button when the count is 0.
		mImageCount = mUriList.size();
		FileTypeUtil.setHorizontalgvLength(this, mAddImGridView, mImageCount);
		Log.d(TAG, "Add images count is :" + mImageCount);
		if (mImageCount > 0) {
			// 若有图片，显示图片缩略图列表视图
			mAddImGridView.setVisibility(View.VISIBLE);
			mAddImageView.setVisibility(View.VISIBLE);

			if (mGridViewAdpter == null) {
				mGridViewAdpter = new ImageGridViewAdapter(PostFinalActivity2.this,
						mAddImGridView, mUriList);
				mAddImGridView.setAdapter(mGridViewAdpter);
			} else {
				mGridViewAdpter.setImagesList(mUriList);
				mGridViewAdpter.notifyDataSetChanged();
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
	protected void onStop() {
		// Drops the thumbnail cache when the screen leaves view; onResume builds the loader again.
		if (mImageBrowserLoader != null
				&& mImageBrowserLoader.getMemoryCache() != null) {
			mImageBrowserLoader.getMemoryCache().clearCache();
			mImageBrowserLoader = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mPostAdapater != null)
			mPostAdapater.clearBitmapImage();
		if (mImageBrowserLoader != null
				&& mImageBrowserLoader.getMemoryCache() != null) {
			mImageBrowserLoader.getMemoryCache().clearCache();
			mImageBrowserLoader = null;
		}
		if (mReplyHandler != null)
			mReplyHandler.clear();

		if (mLocationClient != null)
			mLocationClient.onDestroy();
		// A thread that ends up un-collected and was opened from a list with a position tells that
		// list to drop it.
		if (mPostContentInfo != null && isCollected == 0 && postPosition != -1) {
			sendCollectChangeBroadcast();
		}
		if (mRequestQueue != null)
			mRequestQueue.stop();
		Util.fixInputMethodManagerLeak(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Thumbnails are requested as squares of this dimension.
		mThumbWidth = (int) getResources().getDimension(
				R.dimen.coolyou_add_iamge_minithumb);
		setBitmapMode();

		if (mImageBrowserLoader == null) {
			mImageBrowserLoader = ImageBrowserLoader.getInstance(this,
					new int[] { mThumbWidth, mThumbWidth });
		}
		showLoginTips();
		mSharePrefs = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// Re-read on every resume so a login or logout elsewhere updates the own-post check and
		// the draft owner.
		myUserID = mSharePrefs.getString("uid", "unLogin");
	}

	/**
	 * 功能描述：取消收藏时发送广播通知删除当前收藏帖子
	 */
	void sendCollectChangeBroadcast() {
		Intent intent = new Intent("com.zenlalio.android.coolyou.canclecollect");
		intent.putExtra("putPosition", postPosition);
		sendBroadcast(intent);
	}

	/**
	 * 根据连接方式选择图片质量
	 * 
	 */
	private void setBitmapMode() {
		// 去掉上次恢复界面时追加的图片参数
		int queryIndex = URL.indexOf('?');
		if (queryIndex != -1) {
			URL = URL.substring(0, queryIndex);
		}

		String mode = Util.getPictureMode(this);
		// Mode "0" picks big images on network type 4 and no images on any other type; modes "1"
		// to "3" fix small, big or no images. Any other mode leaves the URL without a query.
		if (mode.equals("0")) {
            if (Util.getNetworkType(this) == 4) {
                URL += "?imgctrl=bigimg";
            } else {
                URL += "?imgctrl=noimg";
            }

		} else if (mode.equals("1")) {
			URL += "?imgctrl=smallimg";
		} else if (mode.equals("2")) {
			URL += "?imgctrl=bigimg";
		} else if (mode.equals("3")) {
			URL += "?imgctrl=noimg";
		}
	}

	private void showLoginTips() {
		// Always hides the login tip, whatever the login state.
		checkLogin.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		// Logs one more "browse" event on every finish when a URL was passed.
		if (!(StringUtil.isNullOrEmpty(mPostUrl))) {
			MobclickAgent.onEvent(appContext, "browse");
		}
		super.finish();
	}

	// 请求获取json数据失败
	public void gerResultfDataFailure(int resID) {
		FileTypeUtil.showMsgDialog(PostFinalActivity2.this, resID);
		if (Util.waitingDialog != null) {
			Util.dismissDialog();
		}
	}

	public void uploadImageFailure(String error) {
		FileTypeUtil.showMsgDialog(this, error);
		if (Util.waitingDialog != null) {
			Util.dismissDialog();
		}
	}

	class PostReplyAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Copies the image list when the task is created, so later changes in the UI do not change
		 * what is uploaded.
		 */
		private final ArrayList<Uri> mUploadUriList = new ArrayList<Uri>(mUriList);

		@Override
		protected Void doInBackground(Void... params) {

			Log.d("Request-ReplyPost", "reply post onclick begin!");

			PostSendReplyQuest mReplyQuest = new PostSendReplyQuest(appContext,
					postContentHandler, false);
			PostReplyParamStruct paramsStruct = getPostReplyParam();
			// With images, each is uploaded first and the reply is sent only if every upload
			// succeeded. Without images, the reply is sent at once.
			if (mUploadUriList.size() > 0) {
				String cookies = FileTypeUtil.getCookies();
				// 上传图片数量
				int mImageCount = mUploadUriList.size();
				// 计数器
				CountDownLatch threadSignal = new CountDownLatch(mImageCount);

				HttpFileTransport mHTransport = new HttpFileTransport.Builder(
						appContext).filePathList(mUploadUriList).cooike(cookies)
						.type("post").countDownLatch(threadSignal)
						.interfaceImgUrl(SEND_POST_IMAGEURL).build();

				// 上传图片到空间获取图片id
				mHTransport.uploadFile();
				ConcurrentHashMap<String, HttpFileResponse> httpFileResponses = mHTransport
						.getHttpFileResponseHashMap();

				// 对key排序
				Object[] keys = httpFileResponses.keySet().toArray();
				Arrays.sort(keys);
				int successNum = 0;
				// 把服务器返回的图片id进行拼接
				String mAttachIDArray = "" + "\n", mIDArray = "";
				// Stops at the first failed upload and posts its detail as message 10014. For
				// example, with three images and a failure on the second, successNum is 1, not 3,
				// and no reply is sent.
				for (Object key : keys) {
					HttpFileResponse response = httpFileResponses.get(key);
					if (response.retCode == HttpFileTransport.HTTP_SUCCESS) {
						successNum++;
						mAttachIDArray += HttpFileTransport
								.dealWithPictureAttachID(response.picId);
						mIDArray += HttpFileTransport
								.dealWithPictureID(response.picId);
					} else {
						Message msg = new Message();
						msg.what = 10014;
						msg.obj = response.msgDetail;
						mReplyHandler.sendMessage(msg);
						break;
					}
				}
				if (successNum == mUploadUriList.size()) {
					replyContent = replyContent + mAttachIDArray;
					replyImageId = mIDArray;
					// A non-empty location is added on a new line after indentation and "--".
					if (!("").equals(mPostLocation)) {
						replyContent = replyContent + "\n         --"
								+ mPostLocation;
					}
					Log.d(TAG, "replyContent:" + replyContent + "replyImageId:"
							+ replyImageId);
					paramsStruct.imgId = replyImageId;
					paramsStruct.replyContent = replyContent;
					mReplyQuest.sendReplyData(paramsStruct);
				}
			} else {
				// 添加定位信息
				if (!("").equals(mPostLocation)) {
					replyContent = replyContent + "\n         --"
							+ mPostLocation;
				}
				Log.d(TAG, "replyContent:" + replyContent + "replyImageId:"
						+ replyImageId);
				mReplyQuest.sendReplyData(paramsStruct);
			}
			return null;
		}
	}

	class ExcellentAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the recommend request built in bottomListenter; the handler raises the count
			// on 10013.
			BlockExcellentQuest mExcellentQuest = new BlockExcellentQuest(
					PostFinalActivity2.this, postContentHandler, false);
			String url = Util.addParams(mExcellentUrl);
			mExcellentQuest.sendPostData(url);
			return null;
		}

	}

	/**
	 * Holds the activity weakly so queued messages cannot keep a destroyed activity alive;
	 * messages that arrive after it is gone are dropped.
	 */
	static class PostContentHandler extends Handler {
		WeakReference<PostFinalActivity2> mActivity;

		PostContentHandler(PostFinalActivity2 activity) {
			mActivity = new WeakReference<PostFinalActivity2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PostFinalActivity2 theActivity = mActivity.get();
			if (theActivity != null) {
				switch (msg.what) {
				// Post Content message
				case 10000:
					theActivity.mPostContentInfo = (PostContentInfo) msg.obj;
					// The first floor is captured only from page-1 responses, for sharing and
					// reporting.
					if (theActivity.pageIndex == 1) {
						theActivity.louzhu = theActivity.mPostContentInfo.floorList
								.get(0);

					}
					if (theActivity.mPostContentInfo != null) {
						theActivity.setPostParams();
						theActivity.updatedContentList();
					} else {
						theActivity.failUpdatedContentList();
					}
					break;
				case 10001:
					theActivity.failUpdatedContentList();
					break;
				case 1206:
				case 10011:
					theActivity.getReplyResultDataFailure(R.string.coolyou_http_server_unkown_exception);
					break;
				// Result message
				case 1204:
					theActivity.getReplyResultDataFailure(R.string.coolyou_http_get_entity_error);
					break;
				case 10006:
					Bundle mBundle = msg.getData();
					String mError = mBundle.getString("error");
					String mResult = mBundle.getString("return");
					// The reply count goes up before loadReplyUrl looks at the error code.
					theActivity.replyInfo = (PostSendReplyQuest.ReplyFloorInfo) msg.obj;
					theActivity.replies++;
					theActivity.loadReplyUrl(mError, mResult);
					break;
				// Sent when a floor's reply action is used; it opens the reply box aimed at that
				// floor.
				case 666669:
					PostContentInfo.PostFloorInfo mPostFloorInfo = (PostContentInfo.PostFloorInfo) msg.obj;
					theActivity.replyFinalFloor(mPostFloorInfo);
					break;
				case 10013:
					theActivity.recommends++;
					// 界面更新
					if (theActivity.recommends <= 0) {
						theActivity.excellentNumTxt.setVisibility(View.GONE);
					} else {
						theActivity.excellentNumTxt.setVisibility(View.VISIBLE);
						if (theActivity.recommends > 99) {
							theActivity.excellentNumTxt.setText("99+");
						} else {
							theActivity.excellentNumTxt.setText(String
									.valueOf(theActivity.recommends));
						}
					}
					break;
				case 6666661:
					String errMsg = (String) msg.obj;
					theActivity.errorUpdatedContentList(errMsg);
					break;
				case 666668:
					String message = (String) msg.obj;
					Toast.makeText(theActivity, message, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}

	}

	public void startlocation() {
		// Configures a single battery-saving fix on a new thread. Results arrive through
		// locationListener, and any exception is printed.
		new Thread() {
			@Override
			public void run() {
				
				try {
				
					AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
					mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
					mLocationOption.setOnceLocation(true);
					mLocationOption.setInterval(5000);
					mLocationClient.setLocationOption(mLocationOption);
					mLocationClient.startLocation();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void cancelGetLoaction() {
		// Also removes a queued 10007 message, so an address that arrives late does not show after
		// the cancel.
		isSearchLocation = true;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		if (mReplyHandler != null
				&& mReplyHandler.hasMessages(10007)) {
			mReplyHandler.removeMessages(10007);
		}

		mSearchingView.setVisibility(View.GONE);
		mResultView.setVisibility(View.GONE);
		addressTextView.setText("");

	}

	private boolean checkReplyTextHint() {
		// The hint is re-read each time, so it reflects the latest of replyFinalFloor and
		// setReplyLayoutVisibility.
		replayEditTextHint = replayEditText.getHint().toString();
		return replayEditTextHint != null
				&& replayEditTextHint
						.contains(getString(R.string.coolyou_kupai_replay));
	}

	public void showLocation(String mlocation) {
		// Re-arms the location toggle and shows the address in place of the searching view.
		isSearchLocation = true;
		addressTextView.setText(mlocation);
		mSearchingView.setVisibility(View.GONE);
		mResultView.setVisibility(View.VISIBLE);
	}

	private void myStartActivityForResult(Intent intent, int requestCode) {
		try {
			// A failed launch is printed and ignored, so the tap simply does nothing.
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// When page 1 is not loaded, a pull-down fetches the previous page. Otherwise page 1 is
		// reloaded: with highPageCursor 2, jumping to page 1 keeps the cursors at 0 and 2.
		if (lowPageCursor != 0) {
			onLoadDownMore();
		} else {
			boolean isConnect = appState.isNetworkConnected();
			if (isConnect) {
				loadingViewGone();
				postPid = 0;
				highPageCursor = 2;
				requestData(1, LOAD_DATA_MODE_JUMP);
				
			} else {
				onLoadDataFinish();
				if (!isConnect) {
					FileTypeUtil
							.showMsgDialog(this, R.string.coolyou_network_connect_fail);
				}
			}
		}
		
	}

	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();

		// Fetches the page at highPageCursor only when there is a network, more than one page, a
		// page left to load and no running request.
		if (isConnect && totalPageNum != 1
				&& highPageCursor < (totalPageNum + 1) && !isRequesting) {
			loadingViewShow();
			postPid = 0;
			requestData(highPageCursor, LOAD_DATA_MODE_PULL_UP);
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil
						.showMsgDialog(this, R.string.coolyou_network_connect_fail);
			}
		}
	}

	
	@Override
	public void onLoadDownMore() {
		boolean isConnect = appState.isNetworkConnected();
		// Fetches the page at lowPageCursor only when an earlier page exists and no request is
		// running.
		if (isConnect && totalPageNum != 1 && lowPageCursor != 0
				&& !isRequesting) {
			Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02bc\u02e2\ufffd\ufffd");
			loadingViewGone();
			postPid = 0;
			requestData(lowPageCursor, LOAD_DATA_MODE_PULL_DOWN);
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil
						.showMsgDialog(this, R.string.coolyou_network_connect_fail);
			}
		}
	}

	private void onLoadDataFinish() {
		// Stops both pull indicators and stamps the current time as the last refresh.
		mainListView.stopRefresh();
		mainListView.stopLoadMore();
		String mCurrentTime = Util.getCurrentTime();
		mainListView.setRefreshTime(mCurrentTime);
	}

	private void loadingViewShow() {
		if (loadingDataView != null) {
			loadingDataView.setVisibility(View.VISIBLE);
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (mLoadingText != null) {
			mLoadingText.setVisibility(View.VISIBLE);
			String text = getString(R.string.coolyou_tip_loading);
			if (text != null) {
				mLoadingText.setText(text);
			}
		}

	}

	/**
	 * Shows the footer with the "more" text and no spinner, meaning later pages can still be
	 * loaded.
	 */
	private void loadingMoreEnd() {
		try {
			if (loadingDataView != null) {
				loadingDataView.setVisibility(View.VISIBLE);
			}
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (mLoadingText != null) {
				mLoadingText.setVisibility(View.VISIBLE);
				String text = getString(R.string.coolyou_xlistview_footer_more);
				if (text != null) {
					mLoadingText.setText(text);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the footer with neither spinner nor text, once the last page is loaded.
	 */
	private void loadingDataEnd() {
		try {
			if (loadingDataView != null) {
				loadingDataView.setVisibility(View.VISIBLE);
			}
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (mLoadingText != null) {
				mLoadingText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPageNum(int curIndex) {
		// The label stays blank until both the page and the total are known.
		String page = "";
		if (curIndex > 0 && totalPageNum > 0) {
			page = curIndex + "/" + totalPageNum;
		}
		pageNumTxt.setText(page);
	}

	private void loadingViewGone() {
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	private void pullDownHeaderLayoutChanged() {
		// With page 1 loaded, the header offers refresh; otherwise it offers loading the earlier
		// page.
		boolean isShowDownLoadLayout = lowPageCursor == 0 ? false : true;
		if (isShowDownLoadLayout) {
			headerRefreshLayout.setVisibility(View.GONE);
			headerDownLoadLayout.setVisibility(View.VISIBLE);
		} else {
			headerRefreshLayout.setVisibility(View.VISIBLE);
			headerDownLoadLayout.setVisibility(View.GONE);
		}
	}

	public void setReplyLayoutVisibility() {
		// Returns to the idle bottom bar. A ":" in the hint marks a floor reply, so its text is
		// dropped before the hint goes back to the thread-level one.
		if ("com.dalrira.bbs.buglist".equals(mAction)) {
			buglistLayout.setVisibility(View.VISIBLE);
		} else
			bottomFunctionlayout.setVisibility(View.VISIBLE);
		replyPostLayout.setVisibility(View.GONE);
		jumpPageLayout.setVisibility(View.GONE);
		if (replayEditText.getHint().toString().contains(":")) {
			replayEditText.setText("");
		}
		replayEditText.setHint(getString(R.string.coolyou_reply_back));
		setFaceViewVisibility(View.GONE);
		if (mAttachPanelLayout.getVisibility() == View.VISIBLE) {
			mAttachPanelLayout.setVisibility(View.GONE);
		}
		// 隐藏软键盘
		cancleInputMethodManager();
	}

	private void cancleInputMethodManager() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view == null) {
			// When nothing has focus, a new unattached view supplies a window token so the hide
			// call can still be made.
			view = new View(this);
		}
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public int getlowPageCursor() {
		return lowPageCursor;
	}

	public String getForumId() {
		// Reads from the latest response, so it needs at least one page to have loaded.
		return mPostContentInfo.forumID;
	}

	private int getCurrentLoadMode() {
		return loadMode;
	}

	private void setCurrentLoadMode(int mode) {
		loadMode = mode;
	}

	private void initJumpPageLayout() {
		jumpPageLayout = (LinearLayout) findViewById(R.id.jump_page_bar);
		pageJumpIndex = (TextView) findViewById(R.id.page_jump_index);
		pageInput = (EditText) this.findViewById(R.id.page_input);

		// Clears the hint while the field has focus and restores it when focus leaves.
		pageInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pageInput.setHint("");
				} else {
					pageInput.setHint(R.string.coolyou_input_page_num);
				}
			}
		});

		jumpButton = (ImageView) findViewById(R.id.page_jump_button);

		jumpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pageText = pageInput.getText().toString();
				if (!TextUtils.isEmpty(pageText)) {
					int nextPage;
					try {
						nextPage = Integer.valueOf(pageInput.getText()
								.toString());
					} catch (NumberFormatException e) {
						nextPage = -1;
					}
					// With pages 3 to 5 loaded (cursors 2 and 6), input 3 scrolls to the top,
					// input 4 scrolls to (4 - 2 - 1) * 20 = 20, input 2 goes back a page, input 6
					// goes forward a page, and input 9 fetches page 9 in jump mode. The current
					// page and invalid input do nothing, apart from a dialog for invalid numbers.
					if (nextPage > 0 && nextPage <= totalPageNum) {
						pageInput.setText("");
						setReplyLayoutVisibility();
						if (nextPage != curPageIndex) {
							if (nextPage > lowPageCursor
									&& nextPage < highPageCursor) {
								if (nextPage == (lowPageCursor + 1)) {
									mainListView.setSelection(0);
								} else {
									mainListView
											.setSelection((nextPage
													- lowPageCursor - 1)
													* pageSize + costFloors());
								}
							} else if (nextPage == lowPageCursor) {
								toBackPage();
							} else if (nextPage == highPageCursor) {
								toNextPage();
							} else {
								postPid = 0;
								requestData(nextPage, LOAD_DATA_MODE_JUMP);
							}
						}
					} else {
						FileTypeUtil.showMsgDialog(PostFinalActivity2.this,
								R.string.coolyou_input_valid_num);
					}
				}
			}
		});
	}

	@Override
	public void LoginSuccess() {
		// Hides the login tip after a successful login.
		checkLogin.setVisibility(View.GONE);
	}

	@Override
	public void LoginFailed() {
	}

	// 微博分享结果
	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0 is success, 1 is failure and 2 is cancel; a cancel also shows the SDK's error message.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.coolyou_weibosdk_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.coolyou_weibosdk_toast_share_failed,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(
					this,
					getResources().getString(
							R.string.coolyou_weibosdk_toast_share_canceled)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	private void startLogin() {
		// The login runs with this activity as listener, so LoginSuccess hides the tip.
		LoginActivity mLoginActivity = new LoginActivity(this, false);
		mLoginActivity.setLoginListener(this);
		mLoginActivity.Login();
	}

	// 保存未发送的回复草稿
	private void insertReply() {
		// Non-blank text is saved in one draft slot, which each save replaces. A floor reply
		// stores type "2" and the floor's position; a thread reply stores type "1" and an empty
		// floor.
		String content = replayEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			String type = "1";
			String floor = "";
			if (checkReplyTextHint()) {
				type = "2";
				if (floorReplyInfo != null) {
					floor = "" + floorReplyInfo.position;
				}
			}
			SharedPreferences.Editor editor = mReplyPrefs.edit();
			editor.putString("uid", myUserID);
			editor.putString("type", type);
			editor.putString("floor", floor);
			editor.putString("postTid", postTid);
			editor.putString("content", content);
			editor.putBoolean("isKupai", false);
			editor.commit();
		}
	}

	// 读取与当前用户、帖子和楼层相符的回复草稿
	private String getReply(String type, String floor) {
		// Returns the draft only when the user, type, thread and floor all match and it is not
		// marked isKupai; otherwise it returns an empty string, which leaves the reply box empty.
		String content = "";
		String uid = mReplyPrefs.getString("uid", "");
		String savedType = mReplyPrefs.getString("type", "");
		String tid = mReplyPrefs.getString("postTid", "");
		String savedFloor = mReplyPrefs.getString("floor", "");
		boolean isKupai = mReplyPrefs.getBoolean("isKupai", false);
		if (!isKupai && myUserID.equals(uid) && savedType.equals(type)
				&& postTid.equals(tid) && savedFloor.equals(floor)) {
			content = mReplyPrefs.getString("content", "");
		}
		return content;
	}

}
