/*
 * Shows one post and its reply floors as a paged list, using the post id and author name passed in
 * the intent. QuestData sends a page request through KupaiContentDataQuest. The answer comes back
 * to ContentHandler, which runs intiContentData and then listDataUpdated, and these merge the page
 * into totalFloorList according to loadMode. lowPageCursor and highPageCursor bound the loaded
 * pages, and the list's scroll, jump, pull and page-button paths all read these cursors. The
 * bottom bar handles replies, praise, page jumps and reports. An unsent reply is stored as a draft
 * in the "myreply" preferences and is filled back in when the matching reply box opens again.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.common.util.TextUtils;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.KupaiContentAdpter;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.data.KupaiContentDataQuest;
import com.dalrira.bbs.data.SendKupaiReplyQuest;
import com.dalrira.bbs.entity.FloorInfo;
import com.dalrira.bbs.entity.KupaiPostContentInfo;
import com.dalrira.bbs.image.MyNonImageViewAware;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.ScaleImageView;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as LoginActivity's listener, which hides the login tip on success, and as the XListView
 * pull listener, so onRefresh, onLoadMore and onLoadDownMore drive the paging.
 */
public class KupaiContentActivity extends SwipeBackActivity implements LoginActivity.LoginListener, XListView.IXListViewListener {


	/**
	 * Preferences file holding the signed-in "uid", "myheadurl" and the "fontSizeSelect" value
	 * that InitView reads under the same name.
	 */
	public static final String INFO_PREF_NAME = "myinfo";

	/**
	 * How listDataUpdated merges a loaded page: JUMP replaces the whole list, PULL_DOWN puts the
	 * page before the loaded floors and PULL_UP appends it after them.
	 */
	private static final int LOAD_DATA_MODE_JUMP = 1;
	private static final int LOAD_DATA_MODE_PULL_DOWN = 2;
	private static final int LOAD_DATA_MODE_PULL_UP = 3;

	/**
	 * Both request URLs add an "act" parameter to KupaiHelper.REQUEST_URL, and Util.addParams
	 * extends them further before each request.
	 */
	private static final String KUPAI_CONTENT_URL = KupaiHelper.REQUEST_URL + "act=info";
	private static final String KUPAI_REPLY_URL = KupaiHelper.REQUEST_URL + "act=reply";
	/**
	 * Action name sent through getPraiseReqParams when the excellent button is tapped.
	 */
	private static String REQUEST_ACTIONS = "laud";

	private KupaiContentAdpter mPostContentAdpter;
	private XListView postContentListView;
	private LinearLayout headerLayout;
	public CoolYouAppState appState;

	private String userName = null;
	private KupaiContentDataQuest mKupaiContentDataQuest = null;
	private SendKupaiReplyQuest mSendKupaiReplyQuest = null;
	private Context mContext;
	private Context appContext;

	private KupaiPostContentInfo kupaiPostContentData = null;

	private ImageView lastPageBt;
	private ImageView nextPageBt;
	private TextView pageNumTxt;
	private TextView pageJumpIndex;
	private ImageView jumpButton;
	private TextView replyNumTxt;
	private TextView excellentNumTxt;
	private EditText pageInput;

	/**
	 * Stays true until UpdatedContentList first shows content, and bottomListenter ignores every
	 * tap until then.
	 */
	private boolean isFirst=true;

	/**
	 * The page requested last; ContentHandler's result is interpreted against it, and intiData can
	 * replace it with the page count.
	 */
	public int pageIndex = 1;
	/**
	 * The loaded pages run from lowPageCursor + 1 to highPageCursor - 1, and both ends are
	 * exclusive. After a jump to page 5, low is 4 and high is 6. Low is 0 exactly when page 1 is
	 * loaded.
	 */
	private int lowPageCursor = 0, highPageCursor = 1;
	/**
	 * Page shown in the page text; onScroll derives it from the last visible row.
	 */
	private int curPageIndex = 1;
	private int loadMode = 1;

	/**
	 * Floors of all loaded pages in page order. The adapter is handed this same list object, so it
	 * must be changed in place and never replaced.
	 */
	private List<FloorInfo> totalFloorList = new ArrayList<>();

	private LinearLayout loadingProgress;
	private LinearLayout loadingPrpgressFail;

	// reply
	private EditText replayEditText;
	private LinearLayout replyPostLayout;
	private FrameLayout replyNumLayout;
	private RelativeLayout jumpPageButton;
	private LinearLayout jumpPageLayout;
	private ImageView replyButton;
	private LinearLayout bottomFunctionlayout;
	private RelativeLayout replyLayout;
	private RelativeLayout reportLayout;
	private FrameLayout excellentLayout;
	private ImageView excellentImg;
	/**
	 * Floors per request, also used to turn a page into a list position in the jump, back and next
	 * calculations.
	 */
	protected int PageSize = 10;
	private int totalPageNum;
	private TextView loginText;

	private String kupaiPostId = null;
	/**
	 * "1" asks the server for the last floor; after the next load the list scrolls to the bottom
	 * and the flag is reset to "0".
	 */
	private String isQuestLastFloor = "0";
	/**
	 * Sent as "1" with the first content request only; QuestData switches it to "0" right after
	 * that send.
	 */
	private String isHasCheck = "1";
	private FloorInfo floorReplyInfo = null;
	private LinearLayout kupaiContentLogin;
	private ProgressBar relpyProgressbar;
	/**
	 * Time of the last accepted reply send; 0 means nothing has been sent yet in this activity.
	 */
	private long mLastClickTime = 0;
	/**
	 * List position from the caller's intent, -2 when absent, returned unchanged through finish.
	 */
	private int putPosition;
	private TextView kupaiGuanzhu;
	/**
	 * Set when a delete succeeds, so that finish returns the deleted result.
	 */
	private boolean have_delete = false;
	private SharedPreferences mReplyPrefs;
	private String myUserID;
	/**
	 * Praise state from recomment_flag; when 1, finish reports the new recommend count.
	 */
	private int isExellent;
	private int recommends;
	private int isGuanzhu;
	private String description;

	private KupaiAsyncHttpClient kupaiAsyncHttpClient;
	private boolean isCameFromKupai;
	/**
	 * Lets the image browser open only once per resume: onResume sets it and an image tap clears
	 * it, so quick double taps start one browser.
	 */
	private boolean hastog;
	/**
	 * Measured width of the header image container; imageHeight is recomputed for each image from
	 * this width.
	 */
	private float imageWidth = 0f;
	private float imageHeight = 0f;
	protected String mSimpleFloorInfo = null;
	private String isMain;
	/**
	 * Image quality from KupaiHelper; 0 makes DealImageOnLayout load every image with an empty
	 * URL.
	 */
	private int pictureQuality = 100;
	/**
	 * Font size index 0 to 3 from preferences, passed to the adapter.
	 */
	private int FontSize = 0;

	private FacePagerAdapter facePagerAdapter;
	private LinearLayout mFaceViewLayout;
	private ViewPager mFaceViewPager;
	private LinearLayout mAttachPanelLayout;

	private LinearLayout pointLinear;
	private LinearLayout.LayoutParams mParams;
	
	private String replayEditTextHint;
	private ImageView bottomDivider;
	private ImageView mImageButton;
	private TextView mLoadingText;
	private ProgressBar mProgressBar;
	private LinearLayout loadingDataView;
	private LinearLayout headerRefreshLayout;
	private TextView headerDownLoadLayout;

	private TitleBar mTitleBar;
	private int theme=0;

	/**
	 * Page buttons do nothing until the adapter exists, that is, until the first page has been
	 * shown.
	 */
	private View.OnClickListener pageOnclickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPostContentAdpter != null) {
				int id = v.getId();
				switch (id) {
				case R.id.back_page:
					toBackPage();
					break;
				case R.id.next_page:
					toNextPage();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * A long press on back goes to page 1: it scrolls to the top if page 1 is already loaded (low
	 * is 0) and otherwise jumps there with a request. A long press on next goes to the last page:
	 * it scrolls to the bottom if that page is loaded (high equals total + 1) and otherwise
	 * requests it with isQuestLastFloor "1" so the list ends at the bottom. Returning true
	 * consumes the press so the short click does not also run.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			if (R.id.back_page == id) {
				if (lowPageCursor == 0) {
					postContentListView.setSelection(0);
				} else {
					QuestData(isCameFromKupai, 1, LOAD_DATA_MODE_JUMP);
				}
			} else if (R.id.next_page == id) {
				if (highPageCursor == totalPageNum + 1) {
					postContentListView.setSelection(postContentListView.getBottom());
				} else {
					isQuestLastFloor = "1";
					QuestData(isCameFromKupai, totalPageNum, LOAD_DATA_MODE_JUMP);
				}
			}
			return true;
		}
	};

	private View.OnClickListener bottomListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isFirst) {
				int id = v.getId();
				if (FileTypeUtil.isNetworkAvailable(appContext)) {
					if (R.id.reply_layout == id) {
						if (Util.isLogin(appContext)) {
							showReplyPostLayout();
							// Restores only a top-level draft (type "1", empty floor), matching
							// what insertReply stores when the hint is not a floor reply.
							if (TextUtils.isEmpty(replayEditText.getText().toString().trim())) {
								String content = getReply("1", "");
								ExpressionUtil.getExpression(appContext, replayEditText, content);
							}
						} else {
							Util.startLogin(mContext, (KupaiContentActivity) mContext);
						}
					} else if (R.id.excellent_layout == id) {
						if (Util.isLogin(appContext)) {
							// Compares the stored uid, or "unLogin" when signed out, with the
							// author name taken from the intent extra.
							if (myUserID.equals(userName)) {
								FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_collection_own);
							} else if (isExellent == 0) {
								// The praise result is handled by resultListener, which updates
								// the count and the icon.
								KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(true);
								mExcellentQuest.setOnSuccessListener(new resultListener());
								mExcellentQuest.kupaiPost(KupaiHelper.REQUEST_URL,
										KupaiHelper.getPraiseReqParams(REQUEST_ACTIONS, String.valueOf(kupaiPostId)),
										FileTypeUtil.getCookies());
							} else {
								FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_have_praise);
							}
						} else {
							Util.startLogin(mContext, (KupaiContentActivity) mContext);
						}
					} else if (id == R.id.page_jump) {
						bottomFunctionlayout.setVisibility(View.GONE);
						jumpPageLayout.setVisibility(View.VISIBLE);
						pageInput.setVisibility(View.VISIBLE);
						pageInput.setText(null);
						pageInput.requestFocus();
						pageInput.setFocusable(true);
						pageInput.setFocusableInTouchMode(true);
						// show the keyboard once the jump bar is laid out
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) getSystemService
										(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(pageInput, 0);
							}
						}, 500);
						String num;
						// Shows "0/0"-style text when the page count is unknown or the current
						// page is outside 1..total.
						if (totalPageNum > 0 && curPageIndex > 0 && curPageIndex <= totalPageNum) {
							num = getResources().getString(R.string.coolyou_page_index, curPageIndex, totalPageNum);
						} else {
							num = getResources().getString(R.string.coolyou_page_index, 0, 0);
						}
						pageJumpIndex.setText(num);
					} else if (id == R.id.reply_num_layout) {
						postContentListView.setSelection(2);
					} else if (id == R.id.report_layout) {
						// Opens the report screen for this post and marks that it came from this
						// screen.
						Intent intent = new Intent();
						intent.putExtra("kupai_post_id", kupaiPostId);
						intent.putExtra("fromKupai", true);
						intent.setClass(mContext, PostReportActivity.class);
						startActivity(intent);
					}
				} else {
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
				}
			}
		}
	};

	/**
	 * Receives the content, reply and error messages; the same handler is passed to the adapter.
	 */
	private Handler PostContentHandler = new ContentHandler(this);

	private View.OnClickListener titleBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The login tip starts an inline login, and LoginSuccess hides the tip when it
			// succeeds. A tap on the failure view retries page 1 as a jump.
			if (R.id.kupai_loginNotice == id) {
				LoginActivity mLoginActivity = new LoginActivity(KupaiContentActivity.this, false);
				mLoginActivity.setLoginListener(KupaiContentActivity.this);
				mLoginActivity.Login();
			} else if (R.id.content_loading_dataprogress_fail == id) {
				showLoadView();
				QuestData(isCameFromKupai, 1, LOAD_DATA_MODE_JUMP);
			}
		}
	};

	private View.OnClickListener replayLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.post_replay_edittext == id) {
				setFaceViewVisibility(View.GONE);
			} else if (R.id.bt_add_expression == id) {
				mAttachPanelLayout.setVisibility(View.GONE);
				FileTypeUtil.hideInputMethod(replayEditText);
				if (mFaceViewLayout.getVisibility() == View.GONE) {
					bottomDivider.setVisibility(View.VISIBLE);
					setFaceViewVisibility(View.VISIBLE);
				} else {
					bottomDivider.setVisibility(View.GONE);
					setFaceViewVisibility(View.GONE);
				}
			} else if (R.id.post_replay_button == id) {
				setFaceViewVisibility(View.GONE);
				if (FileTypeUtil.isNetworkAvailable(appContext)) {
					if (Util.isLogin(appContext)) {
						if (replayEditText.getText().toString().equals("")) {
							SetToastTips(R.string.coolyou_reply_content_null);
						} else {
							// The first send goes straight through. After that a send is accepted
							// only when more than 8000 ms have passed since the last accepted one.
							// With the last send at 10000, a tap at 17000 (7000 ms later) shows
							// the limit toast, and a tap at 18500 (8500 ms later) is sent and
							// becomes the new mark.
							long currentTime = System.currentTimeMillis();
							if (mLastClickTime == 0) {
								mLastClickTime = System.currentTimeMillis();
								// Swaps the send button for the progress bar; DealReplyReult or
								// gerResultfDataFailure swaps them back.
								if (relpyProgressbar.getVisibility() == View.GONE) {
									relpyProgressbar.setVisibility(View.VISIBLE);
									replyButton.setVisibility(View.GONE);
									mAttachPanelLayout.setVisibility(View.GONE);
								}
								KupaiReplyPost();
							} else if (currentTime - mLastClickTime <= 8000) {
								// at most one reply every 8 seconds
								SetToastTips(R.string.coolyou_replay_limit);
							} else {
								mLastClickTime = currentTime;
								if (relpyProgressbar.getVisibility() == View.GONE) {
									relpyProgressbar.setVisibility(View.VISIBLE);
									replyButton.setVisibility(View.GONE);
									mAttachPanelLayout.setVisibility(View.GONE);
								}
								KupaiReplyPost();
							}
						}
					} else {
						Util.startLogin(mContext, (KupaiContentActivity) mContext);
					}
				} else {
					SetToastTips(R.string.coolyou_network_connect_fail);
				}
			}
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The confirm button is registered as the negative button and sends the delete
			// request, while the cancel button only dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle(R.string.coolyou_kupai_offense_delete);
			builder.setNegativeButton(R.string.coolyou_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AsyncHttpGetData();
				}
			});
			builder.setPositiveButton(R.string.coolyou_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView inflates the layout; any non-zero stored
		// value picks the night style.
		theme = getSharedPreferences("mytheme", 0).getInt("theme", 0);
		if(theme!=0){
			setTheme(R.style.NightTheme_main);
		}else{
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_activity_postcontent);
		mContext = this;
		appState=CoolYouAppState.getInstance();
		appContext = CoolYouAppState.getApplicationContext();
		// Defaults to "unLogin" so that equals checks against the author name never see null.
		myUserID = getSharedPreferences(INFO_PREF_NAME, 0).getString("uid", "unLogin");
		mReplyPrefs = getSharedPreferences("myreply", 0);

		Intent intent = getIntent();
		if (intent != null) {
			isCameFromKupai = intent.getBooleanExtra("KupaiPostContent", true);
			kupaiPostId = intent.getStringExtra("kupai_post_id");
			userName = intent.getStringExtra("kupai_userName");
			putPosition = intent.getIntExtra("kupai_position", -2);
			isMain = intent.getStringExtra("kupai_is_main");
		}

		// InitView must come before showLoadView and QuestData because both use the views it looks
		// up; the first request is page 1 in jump mode.
		pictureQuality = KupaiHelper.getPictureQuality(appContext);
		InitView();
		showLoadView();
		isFirst=true;
		QuestData(isCameFromKupai, 1, LOAD_DATA_MODE_JUMP);
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			@Override
			public void rightTitleBarIconOnClick() {
			}

			// Back in the title bar saves the unsent reply as a draft before closing, in the same
			// way onKeyDown does for the back key.
			@Override
			public void leftTitleBarIconOnClick() {
			    FileTypeUtil.hideInputMethod(replayEditText);
				// keep the unsent reply as a draft
				insertReply();

				finish();
			}

			// A tap on the title scrolls to the top of the list.
			@Override
			public void titleTextAreaOnClick() {
				postContentListView.setSelection(0);
			}
		});

		mTitleBar.setTitleText(userName);
	}

	private void InitView() {
		initTitleBar();

		kupaiContentLogin = (LinearLayout) findViewById(R.id.kupai_content_login_tips);
		loginText = (TextView) findViewById(R.id.kupai_loginNotice);
		loginText.setOnClickListener(titleBarListener);

		loadingProgress = (LinearLayout) findViewById(R.id.content_loading_progress);
		loadingPrpgressFail = (LinearLayout) findViewById(R.id.content_loading_dataprogress_fail);
		loadingPrpgressFail.setOnClickListener(titleBarListener);

		// The author header is inflated here but is only attached to the list by
		// setHeaderLayoutVisiblity, while page 1 is loaded.
		headerLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.coolyou_louzhu_info, null);
		kupaiGuanzhu = (TextView) headerLayout.findViewById(R.id.kupai_guanzhu);
		kupaiGuanzhu.setVisibility(View.GONE);
		// The loading footer must exist before setPostListViewparams, which adds it to the list as
		// a footer.
		loadingDataView = (LinearLayout) getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
		mProgressBar=(ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
		mLoadingText=(TextView) loadingDataView.findViewById(R.id.loading_text);

		postContentListView = (XListView) findViewById(R.id.post_content_list);
		setPostListViewparams();

		pageNumTxt = (TextView) findViewById(R.id.pageinfo);
		lastPageBt = (ImageView) findViewById(R.id.back_page);
		lastPageBt.setOnClickListener(pageOnclickListenter);
		lastPageBt.setOnLongClickListener(longClickListener);

		nextPageBt = (ImageView) findViewById(R.id.next_page);
		nextPageBt.setOnClickListener(pageOnclickListenter);
		nextPageBt.setOnLongClickListener(longClickListener);

		bottomFunctionlayout = (LinearLayout) findViewById(R.id.bottom_function_layout);

		replyLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		replyLayout.setOnClickListener(bottomListenter);

		replyNumLayout = (FrameLayout) findViewById(R.id.reply_num_layout);
		replyNumLayout.setOnClickListener(bottomListenter);

		jumpPageButton =  (RelativeLayout) findViewById(R.id.page_jump);
		initJumpPageLayout();
		jumpPageButton.setOnClickListener(bottomListenter);

		reportLayout =  (RelativeLayout) findViewById(R.id.report_layout);
		reportLayout.setOnClickListener(bottomListenter);

		excellentLayout =  (FrameLayout) findViewById(R.id.excellent_layout);
		excellentLayout.setOnClickListener(bottomListenter);
		
		excellentImg = (ImageView) findViewById(R.id.excellent_img);
		excellentNumTxt = (TextView) findViewById(R.id.excellent_num_text);

		replyNumTxt = (TextView) findViewById(R.id.relpy_num_text);
		replyPostLayout = (LinearLayout) findViewById(R.id.post_replay);
		mImageButton = (ImageView) findViewById(R.id.bt_add_expression);
		replayEditText = (EditText) findViewById(R.id.post_replay_edittext);
		replyButton = (ImageView) findViewById(R.id.post_replay_button);
		relpyProgressbar = (ProgressBar) findViewById(R.id.reply_progress);
		bottomDivider=(ImageView) findViewById(R.id.bottom_divider);

		mAttachPanelLayout= (LinearLayout) findViewById(R.id.attach_panel);

		// Runs after replayEditText is found because the face pager writes into that field.
		initFaceLayout();

		replayEditText.setOnClickListener(replayLayoutListener);
		mAttachPanelLayout.setOnClickListener(replayLayoutListener);
		replyButton.setOnClickListener(replayLayoutListener);
		mImageButton.setOnClickListener(replayLayoutListener);
		// The stored value defaults to "3". A value outside 0 to 3 leaves FontSize at 0, and a
		// non-numeric value makes Integer.valueOf throw.
		String fontSize = mContext.getSharedPreferences("myinfo", 0).getString(
				"fontSizeSelect", "3");
		int font = Integer.valueOf(fontSize);
		if (font == 0) {
			FontSize = 0;
		} else if (font == 1) {
			FontSize = 1;
		} else if (font == 2) {
			FontSize = 2;
		} else if (font == 3) {
			FontSize = 3;
		}

	}
	
	private void setPostListViewparams() {
		
		headerRefreshLayout=(LinearLayout) postContentListView.getHeaderContent().findViewById(R.id.pulldown_refresh_layout);
		headerDownLoadLayout=(TextView) postContentListView.getHeaderContent().findViewById(R.id.pulldown_load_layout);
		postContentListView.addFooterView(loadingDataView);
		postContentListView.setXListViewListener(this);
		postContentListView.hidePullLoad(true);
		
		
		postContentListView.getLastVisiblePosition();
		
		// Any touch on the list closes the face panel, resets a floor-reply hint and restores the
		// bottom bar. It returns false so the list still scrolls.
		postContentListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				setFaceViewVisibility(View.GONE);
				CheckReplyEditTexHint();
				setReplyLayoutVisibility();
				return false;
			}
		});
		
		
		postContentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastVisitblePosition;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops with the last visible row within 5 of
				// the item count.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() >= view.getCount() - 5) {
					onLoadMore();
				}
			}
			// Derives curPageIndex from the last visible row. The row is pulled back by 1 when it
			// is second to last and by 2 when it is last. The page is then low + 1 + (row - 2) /
			// 10. With low 0 and row 25 the page is 1 + 23 / 10 = 3; rows 0 and 1 give (row - 2) /
			// 10 = 0 because integer division truncates toward zero.
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
				lastVisitblePosition = firstVisibleItem+visibleItemCount-1;
				if (lastVisitblePosition == totalItemCount-2) {
					lastVisitblePosition = lastVisitblePosition - 1;
				}
				if (lastVisitblePosition == totalItemCount-1) {
					lastVisitblePosition = lastVisitblePosition - 2;
				}
				
				int cost = costFloors();
				if (lastVisitblePosition >= cost) {
					curPageIndex = (lowPageCursor+1) + (lastVisitblePosition-cost-2)/10;
				}

				if (curPageIndex <= totalPageNum) {
					showPageNum(curPageIndex);
				}
			} 
		});
	}
	
	/**
	 * Called from ContentHandler after intiContentData has updated the cursors and the page count.
	 */
	private void listDataUpdated(int loadMode) {
		
		pullDownHeaderLayoutChanged();
		List<FloorInfo> tempFloorList = kupaiPostContentData.FloorList;
		if (tempFloorList != null) {
			switch (loadMode) {
			// A jump replaces the whole list, and the list is only redrawn if the cursor window is
			// still consistent.
			case LOAD_DATA_MODE_JUMP:
				totalFloorList.clear();
				totalFloorList.addAll(tempFloorList);
				curPageIndex = pageIndex;
				if (checkCursor()) {
					UpdatedContentList();
					showPageNum(pageIndex);
					completeUpdate();
				}
				break;
			// Prepending is done by appending the old floors onto the new page's list, which
			// changes kupaiPostContentData.FloorList itself. The selection of 4 keeps the view
			// near where the user was rather than at the top of the new page.
			case LOAD_DATA_MODE_PULL_DOWN:
				tempFloorList.addAll(totalFloorList);
				totalFloorList.clear();
				totalFloorList.addAll(tempFloorList);
				UpdatedContentList();
				postContentListView.setSelection(4);
				completeUpdate();
				break;
			case LOAD_DATA_MODE_PULL_UP:
				
				totalFloorList.addAll(tempFloorList);
				UpdatedContentList();
				completeUpdate();
				break;
			default:
				break;
			}
		}
	}

	public void setPageIndex(int page) {
		pageIndex = page;
	}
	
	/**
	 * Both branches hide the loading footer. Clearing isRequesting lets onLoadMore and
	 * onLoadDownMore start new requests.
	 */
	private void completeUpdate() {
		if (highPageCursor != totalPageNum + 1) {
			loadingMoreEnd();
		} else {
			loadingDataEnd();
		}

		onLoadDataFinish();
		isRequesting = false;
	}

	private void setCurrentLoadMode(int mode) {
		loadMode = mode;
	}
	
	/**
	 * Returns the bottom area to its resting state: the function bar is shown, the reply and jump
	 * bars are hidden, and the reply text and hint are reset.
	 */
	public void setReplyLayoutVisibility(){
		bottomFunctionlayout.setVisibility(View.VISIBLE);
		replyPostLayout.setVisibility(View.GONE);
		jumpPageLayout.setVisibility(View.GONE);
		replayEditText.setHint(getString(R.string.coolyou_reply_back));
		replayEditText.setText("");
		setFaceViewVisibility(View.GONE);
		if(mAttachPanelLayout.getVisibility()==View.VISIBLE)
		{
			mAttachPanelLayout.setVisibility(View.GONE);
		}
		cancleInputMethodManager();
	}
	
	/**
	 * When no view has focus, a new unattached view stands in, so the keyboard is hidden with that
	 * view's window token.
	 */
	private void cancleInputMethodManager() {
		InputMethodManager imm = (InputMethodManager) getSystemService
				(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view == null) {
			view = new View(KupaiContentActivity.this);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}

	private void initJumpPageLayout() {
		jumpPageLayout = (LinearLayout) findViewById(R.id.jump_page_bar);
		pageJumpIndex = (TextView) findViewById(R.id.page_jump_index);
		pageInput = (EditText) findViewById(R.id.page_input);
		jumpButton = (ImageView) findViewById(R.id.page_jump_button);
		jumpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Text that does not parse as a number becomes -1 and gets the invalid number
				// dialog, as does any number outside 1 to totalPageNum.
				String page = pageInput.getText().toString();
				if (!TextUtils.isEmpty(page)) {
					String pageNumStr = pageInput.getText().toString();
					int num;
					try {
						num = Integer.valueOf(pageNumStr);
					} catch (NumberFormatException e) {
						num = -1;
					}
					if (num > 0 && num <= totalPageNum) {
						// A request for the current page does nothing and leaves the input as it
						// is.
						if (num != curPageIndex) {
							// A page already loaded is reached by scrolling to (num - low - 1) *
							// PageSize. With low 2 and num 5 the position is 20, the first floor
							// of page 5, since page 3 starts at 0.
							if (num > lowPageCursor
									&& num < highPageCursor) {
								if (num == lowPageCursor + 1) {
									// top
									postContentListView.setSelection(0);
								} else {
									postContentListView.setSelection(
											(num - lowPageCursor - 1)
													* PageSize + costFloors());
								}
							} else {
								// The pages just outside the window reuse the pull paths, so the
								// new page is merged into the list; any other page is a fresh
								// jump.
								if (num == lowPageCursor) {
									toBackPage();
								} else if (num == highPageCursor) {
									toNextPage();
								} else {
									QuestData(isCameFromKupai, num,
											LOAD_DATA_MODE_JUMP);
								}
							}
							pageInput.setText("");
							setReplyLayoutVisibility();
						}
					} else {
						FileTypeUtil.showMsgDialog(mContext,
								R.string.coolyou_input_valid_num);
					}
				}
			}
		});
	}

	/**
	 * Offset added to every page-to-position calculation; it is 0, so positions are page offsets
	 * times PageSize.
	 */
	private int costFloors() {
		return 0;
	}

	/**
	 * Scrolls to the start of the previous page when that page is loaded: with low 2 and current
	 * page 5 the position is (5 - 2 - 2) * 10 = 10, the start of page 4. On the first loaded page
	 * it loads the page before it, unless page 1 is already loaded.
	 */
	private void toBackPage() {
		boolean notFirstLoadedPage = curPageIndex != lowPageCursor + 1;
		
		if (notFirstLoadedPage) { 
				postContentListView.setSelection((curPageIndex - lowPageCursor -2)
						* PageSize + costFloors());
		} else if (lowPageCursor != 0) { 
			onLoadDownMore();
		}
	}

	/**
	 * Scrolls to the start of the following page: with low 2 and current page 3 the position is (3
	 * - 2) * 10 = 10, the start of page 4. On the last loaded page it scrolls to the end and
	 * requests the next page.
	 */
	private void toNextPage() {
		if (curPageIndex != highPageCursor - 1) {
			postContentListView.setSelection((curPageIndex - lowPageCursor)
					* PageSize + costFloors());
		} else { // last page
			postContentListView.setSelection(postContentListView.getBottom());
			onLoadMore();
		}
	}

	/**
	 * Set by QuestData and cleared by completeUpdate or FailUpdatedContentList. Only the pull-load
	 * paths check it; QuestData itself does not.
	 */
	private boolean isRequesting = false;
	@Override
	public void onLoadDownMore() {
		boolean isConnect = appState.isNetworkConnected();

		// Loads the page just before the window (lowPageCursor) as a pull-down. It does nothing
		// for a single-page post, when page 1 is already loaded, or while a request is running.
		if (isConnect && (totalPageNum != 1) && (lowPageCursor != 0) && !isRequesting) {
			loadingViewGone();
			QuestData(isCameFromKupai, lowPageCursor, LOAD_DATA_MODE_PULL_DOWN);
		} else {
			// Every path that does not start a request still stops the list's refresh and load
			// animations.
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(KupaiContentActivity.this,
						R.string.coolyou_network_connect_fail);
			}
		}

	}
	
	private void onLoadDataFinish() {
		postContentListView.stopRefresh();
		postContentListView.stopLoadMore();
		String mCurrentTime = Util.getCurrentTime();
		postContentListView.setRefreshTime(mCurrentTime);
	}
	
	private void loadingViewGone(){
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}
	
	
	void showReplyPostLayout() {
		replayEditText.requestFocus();
		replayEditText.setFocusable(true);
		replayEditText.setFocusableInTouchMode(true);
		replyPostLayout.setVisibility(View.VISIBLE);
		relpyProgressbar.setVisibility(View.GONE);
		replyButton.setVisibility(View.VISIBLE);

		InputMethodManager imm = (InputMethodManager) getSystemService
				(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(replayEditText, 0);
	}
	
	/**
	 * Creates one indicator dot per face page and builds the pager adapter once, bound to the
	 * reply field.
	 */
	private void initFaceLayout() {
		mFaceViewLayout = (LinearLayout) findViewById(R.id.attach_panel_content_face);
		mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
		pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
		mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.setMargins(5, 5, 5, 5);
		pointLinear.removeAllViews();
		addPointLinear(FansDef.POINT_COUNT_DASHEN);
		mFaceViewPager.setOnPageChangeListener(new FacePagerChangeListener());
		if (facePagerAdapter == null) {
			facePagerAdapter = ExpressionUtil.createDashenExpressionDialog(mContext, mFaceViewPager, 
					replayEditText, "FACE_DASHEN");
			updateDashenFaceTextStatus(true);
		}
		
	}
	
	/**
	 * If the reply is empty but the hint still names a floor, it goes back to the generic hint,
	 * which leaves floor-reply mode, and toggles the keyboard.
	 */
	private void CheckReplyEditTexHint(){
		replayEditTextHint = replayEditText.getHint().toString();
		String replyStr = replayEditText.getText().toString();
		if (replyStr != null && replyStr.equals("")) {
			if (replayEditTextHint != null && replayEditTextHint
					.contains(getString(R.string.coolyou_kupai_replay))) {
				replayEditText.setHint(getString(R.string.coolyou_reply_back));
				CancleInputMethodManager(replayEditText);
			}
		}
	}
	 
	/**
	 * Acts only when the screen was opened for such a post. pageIndex and loadMode are stored
	 * before sending because ContentHandler reads them when the answer arrives, so they must
	 * describe the request in flight. When offline it shows the failure view without sending.
	 */
	private void QuestData(boolean IsCameFromKupai, final int page, int mode) {
		if (IsCameFromKupai) {
			pageIndex = page;
			setCurrentLoadMode(mode);
			if (FileTypeUtil.isNetworkAvailable(appContext)) {
				if (Util.waitingDialog != null) {
					Util.dismissDialog();
				}
				if(!isRequesting)
					isRequesting = true;
				mKupaiContentDataQuest = new KupaiContentDataQuest(appContext,
						PostContentHandler, true);
				mKupaiContentDataQuest
						.sendPostData(Util.addParams(KUPAI_CONTENT_URL),
								kupaiPostId, PageSize, pageIndex,
								isQuestLastFloor, isHasCheck);
				if(isHasCheck.equals("1")){
					isHasCheck = "0";
				}
			} else {
				FailUpdatedContentList();
			}
		}
	}

	private void showLoadView() {
		if (loadingProgress.getVisibility() == View.GONE) {
			loadingProgress.setVisibility(View.VISIBLE);
		}
		loadingPrpgressFail.setVisibility(View.GONE);
		postContentListView.setVisibility(View.GONE);
	}

	private void ShowLoginTips() {
		boolean isLogin = Util.isLogin(appContext);
		if (isLogin) {
			kupaiContentLogin.setVisibility(View.GONE);
		} else {
			kupaiContentLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Quality is read again in case it changed while the screen was hidden, and hastog re-arms
		// the image browser tap.
		pictureQuality = KupaiHelper.getPictureQuality(appContext);
		hastog = true;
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
	public void onDestroy() {
		// Drops pending handler messages, including the delayed 666667 one, so nothing touches
		// views after destruction.
		if (PostContentHandler != null) {
			PostContentHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void UpdatedContentList() {
		if (mAttachPanelLayout.getVisibility() == View.VISIBLE) {
			mAttachPanelLayout.setVisibility(View.GONE);
		}
		
		replayEditText.setText("");
		loadingPrpgressFail.setVisibility(View.GONE);
		postContentListView.setVisibility(View.VISIBLE);

		// The badge counts the floors loaded in the window, not the post's total; 120 floors show
		// as "99+".
		int replies = totalFloorList.size();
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
		
		// The adapter is created on the first load and reused afterwards with the same list. Jump
		// and pull-down loads move to the top, or to the bottom when the last floor was requested,
		// and that flag is then reset.
		if (mPostContentAdpter == null) {
			mPostContentAdpter = new KupaiContentAdpter(mContext,
					totalFloorList, PostContentHandler, FontSize);
			postContentListView.setAdapter(mPostContentAdpter);
		} else {
			mPostContentAdpter.SetFloorList(totalFloorList);
			mPostContentAdpter.SetFontSize(FontSize);
			mPostContentAdpter.notifyDataSetChanged();
			if (loadMode == LOAD_DATA_MODE_JUMP
					|| loadMode == LOAD_DATA_MODE_PULL_DOWN) {
				if (isQuestLastFloor.equals("0")) {
					postContentListView.setSelection(0);
				} else {
					postContentListView.setSelection(postContentListView.getBottom());
					isQuestLastFloor = "0";
				}
			}
		}
		// The loading overlay is hidden 200 ms later through message 666667 instead of right away.
		Message msg = PostContentHandler.obtainMessage();
		msg.what = 666667;
		PostContentHandler.sendMessageDelayed(msg, 200);
		
		if(isFirst){
			isFirst=false;
		}

	}

	private void initSetView() {
		String userId = KupaiHelper.getUserId(appContext);
		String AuthorId = kupaiPostContentData.AuthorId;
		if (!StringUtil.isNullOrEmpty(userId)
				&& !StringUtil.isNullOrEmpty(AuthorId) 
				&& AuthorId.equals(userId)) {
		}
	}

	/**
	 * Shows the tappable failure view and releases isRequesting so that a retry can start.
	 */
	private void FailUpdatedContentList() {
		loadingPrpgressFail.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		postContentListView.setVisibility(View.GONE);
		isRequesting=false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	private void intiContentData() {
		intiData();
		if(pageIndex == 1){
			intiFirstFloor();
		}
		updatePageCursor(pageIndex, getCurrentLoadMode());
		setHeaderLayoutVisiblity();
	}

	/**
	 * A one-shot global layout listener waits for the image container to be measured, takes its
	 * width, removes itself and lays out the images. The rest fills the author row, group badge,
	 * description and click actions.
	 */
	void intiFirstFloor() {
		final LinearLayout ImageContentLayout = (LinearLayout) headerLayout.findViewById(R.id.image_layout);
			ViewTreeObserver ImageContentObserver = ImageContentLayout.getViewTreeObserver();
			ImageContentObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					ImageContentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					imageWidth = ImageContentLayout.getMeasuredWidth();
					DealImageOnLayout(ImageContentLayout);
				}
			});
		RelativeLayout louzhuLayout = (RelativeLayout) headerLayout.findViewById(R.id.louzhu_base_message);
		TextView ImgDecriptionTx = (TextView) headerLayout.findViewById(R.id.descrption);
		RoundImageView LouzhuImg = (RoundImageView) headerLayout.findViewById(R.id.louzhu_iamge);
		TextView LouzhuNmae = (TextView) headerLayout.findViewById(R.id.louzhu_username);
		TextView PostTime = (TextView) headerLayout.findViewById(R.id.post_Time);
		TextView sendLetter = (TextView) headerLayout.findViewById(R.id.send_letter);
		ImageView mVipImg = (ImageView) headerLayout.findViewById(R.id.person_ID_V);
		ImageView mGroupImg = (ImageView) headerLayout.findViewById(R.id.person_groupid);
		TextView mGroupTitle = (TextView) headerLayout.findViewById(R.id.person_info_title);

		String grouptitle = kupaiPostContentData.grouptitle;
		String groupid = kupaiPostContentData.groupid;
		// vipflag is fixed to "0" here, so the V icon is always hidden.
		String vipflag="0";
			if (!TextUtils.isEmpty(grouptitle)) {
				mGroupTitle.setVisibility(View.VISIBLE);
				mGroupTitle.setText(grouptitle);
				int groupimg = Util.getGroupImage(groupid);
				if (groupimg > 0) {
					mGroupImg.setVisibility(View.VISIBLE);
					mGroupImg.setImageResource(groupimg);
				} else {
					mGroupImg.setVisibility(View.GONE);
				}
			} else {
				mGroupTitle.setVisibility(View.GONE);
				mGroupImg.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullOrEmpty(vipflag)) {
				if (vipflag.equals("1")) {
					mVipImg.setVisibility(View.VISIBLE);
				} else {
					mVipImg.setVisibility(View.GONE);
				}
			}
		
		excellentNumTxt = (TextView) findViewById(R.id.excellent_num_text);
		
		((KupaiContentActivity)mContext).appState.mBlockImages.SynDisplayImage(kupaiPostContentData.AuthorAvatarUrl, new ImageViewAware(LouzhuImg));
		if(description != null && !description.equals("")){
			ImgDecriptionTx.setText(description);
		}else{
			ImgDecriptionTx.setText(getString(R.string.coolyou_kupai_post_decrpiton_no_content));
		}
		
		// A follow tap updates the button before the server answers; GuanzhuAsyncTask puts it back
		// if the result is "0".
		kupaiGuanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isLogin(appContext)) {
					if (myUserID.equals(userName)) {
						FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_guanzhu_own);
					} else {
						if (isGuanzhu == 0) {
							GuanzhuAsyncTask guanzhuAsyncTask = new GuanzhuAsyncTask(
									kupaiPostContentData.AuthorId);
							guanzhuAsyncTask.execute();
							
							kupaiGuanzhu.setText(R.string.coolyou_guanzhu_has);
							kupaiGuanzhu.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
							kupaiGuanzhu.setBackgroundResource(R.drawable.coolyou_button_reply);
							isGuanzhu = 1;
						} else {
							FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_have_guanzhu);
						}
					}
				} else {
					Util.startLogin(mContext, (KupaiContentActivity) mContext);
				}
			}
		});

		// Signed-out users are sent to login, or get a network toast when offline; signed-in users
		// open a letter screen with both user ids.
		sendLetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isLogin(appContext)) {
					if (!FileTypeUtil.isNetworkAvailable(appContext)) {
						Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_LONG).show();
					} else {
						Util.startLogin(mContext, (KupaiContentActivity) mContext);
					}
				} else {
					SharedPreferences myinfo = mContext.getSharedPreferences(INFO_PREF_NAME, 0);
						String myUserID = myinfo.getString("uid", "1");
						String myheadurl = myinfo.getString("myheadurl", "1");
						Bundle mBundle = new Bundle();
						mBundle.putString("CommUserID", kupaiPostContentData.AuthorId);
						mBundle.putString("CommName", kupaiPostContentData.Author);
						mBundle.putString("myUserID", myUserID);
						mBundle.putString("myheadurl", myheadurl);
						Intent mintent = new Intent(mContext, LetterContentActivity.class);
						mintent.putExtras(mBundle);
						mContext.startActivity(mintent);
				}
			}
		});

		// Names longer than 10 characters are cut: "abcdefghijkl" becomes "abcdefghij...".
		String author = kupaiPostContentData.Author;
		if (author.length() > 10) {
			author = author.substring(0, 10) + "...";
		}
		LouzhuNmae.setText(author);
		PostTime.setText(kupaiPostContentData.dateLine);

		louzhuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FileTypeUtil.isNetworkAvailable(appContext)) {
					Intent intent = new Intent();
					intent.setClass(mContext, FansInfoActivity.class);
					intent.putExtra("uid", kupaiPostContentData.AuthorId);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});

		showPageNum(pageIndex);
	}

	/**
	 * Copies the page count, description, praise count and both flags from the loaded data and
	 * updates the matching views.
	 */
	void intiData() {
		description = kupaiPostContentData.ImageDescription;
		totalPageNum = kupaiPostContentData.PageCount;
		// The recommend value must be numeric, otherwise parseInt throws; a count of 0 leaves the
		// number text as it was.
		recommends=Integer.parseInt(kupaiPostContentData.Recommend);
		if(recommends>0){
			excellentNumTxt.setText(Util.convertNum(recommends));
			excellentNumTxt.setVisibility(View.VISIBLE);
		}
		
		isExellent=kupaiPostContentData.recomment_flag;
		isGuanzhu = kupaiPostContentData.guanzhu_flag;
		
		// For a last-floor request the server picks the page, so pageIndex takes the returned page
		// count before the cursors are updated.
		if (isQuestLastFloor.equals("1")) {
			pageIndex = kupaiPostContentData.PageCount;
		}
		
		
		// Flags other than 0 and 1 leave the follow button and the praise icon unchanged.
		if (isGuanzhu == 1) {
			kupaiGuanzhu.setSelected(true);
			kupaiGuanzhu.setText(R.string.coolyou_guanzhu_has);
			kupaiGuanzhu.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
			kupaiGuanzhu.setBackgroundResource(R.drawable.coolyou_button_reply);
		} else if (isGuanzhu == 0) {
			kupaiGuanzhu.setSelected(false);
			kupaiGuanzhu.setText(R.string.coolyou_guanzhu_add);

			kupaiGuanzhu.setTextColor(mContext.getResources().getColor(R.color.coolyou_default_new));
			kupaiGuanzhu.setBackgroundResource(R.drawable.coolyou_button_letter);
		}
		
		if (isExellent == 1) {
			excellentImg.setSelected(true);
			excellentImg.setImageDrawable(getResources().getDrawable(R.drawable.coolyou_post_recomment));
		} else if (isExellent == 0) {
			excellentImg.setSelected(false);
			excellentImg.setImageDrawable(getResources().getDrawable(R.drawable.coolyou_post_excellent));
		}


	}

	private int getCurrentLoadMode() {
		return loadMode;
	}

	/**
	 * A jump to a page outside the window resets it to that one page: a jump to 7 with low 2 and
	 * high 6 gives low 6 and high 8. A pull that loaded the page at either edge widens that edge
	 * by one: a pull-down of page 3 with low 3 makes low 2.
	 */
	private void updatePageCursor(int page, int mode) {
		if (page > 0 && checkCursor()) {
			if (mode == LOAD_DATA_MODE_JUMP) {
				if (lowPageCursor >= page || highPageCursor <= page) {
					lowPageCursor = page - 1;
					highPageCursor = page + 1;
				}
			} else {
				if (page == lowPageCursor) {
					lowPageCursor--;
				}
				if (page == highPageCursor) {
					highPageCursor++;
				}
			}
		}
	}

	/**
	 * The window is valid when low is at least 0, high is at most total + 1 and low is below high.
	 */
	private boolean checkCursor() {
		return lowPageCursor >= 0 && highPageCursor <= (totalPageNum + 1) && lowPageCursor < highPageCursor;
	}

	/**
	 * Shows "3/12"-style text, or nothing until both the page and the total are known.
	 */
	private void showPageNum(int page) {
		String str = "";
		if (page > 0 && totalPageNum > 0) {
			str = page + "/" + totalPageNum;
		}
		pageNumTxt.setText(str);
	}

	/**
	 * The first pass works out the thumbnail size and URL for each image, and the second builds
	 * the views. For a 1080-wide container and a 2000x1500 image, the size is capped to 1080x810,
	 * scaled by 3/4 to 810x607, then by 4/5 to 648x485, the first size within 720. A 600x400 image
	 * is not capped and becomes 450x300.
	 */
	private void DealImageOnLayout(LinearLayout ImageContentLayout) {
		ImageContentLayout.removeAllViews();
		if (!kupaiPostContentData.ImageList.isEmpty()) {
			int size = kupaiPostContentData.ImageList.size();
			final List<KupaiPostContentInfo.ImageInfoClass> updatedImageInfoList = new ArrayList<>();
			int i;
			for (i = 0; i < size; i++) {
				int GetImageWidth = kupaiPostContentData.ImageList.get(i).ImageWidth;
				int GetImageHeight = kupaiPostContentData.ImageList.get(i).ImageHeight;
				// The view height keeps the image's aspect ratio at the full container width,
				// whatever thumbnail size is requested.
				imageHeight = (float) GetImageHeight / (float) GetImageWidth* imageWidth;
				int curWidth;
				int curHeight;
				
				if (GetImageWidth > imageWidth) {
					curWidth = (int) imageWidth;
					curHeight = (int)imageHeight;
				} else {
					curWidth = GetImageWidth;
					curHeight = GetImageHeight;
				}
				curWidth=curWidth*3/4;
				curHeight=curHeight*3/4;
				while (curWidth > 720 || curHeight > 720) {
					curWidth = curWidth * 4 / 5;
					curHeight = curHeight * 4 / 5;
				}

				String url = KupaiHelper.KuyunCreateBreviary(appContext,
						kupaiPostContentData.ImageList.get(i).ImageUrl,
						curWidth, curHeight, pictureQuality, false);
				KupaiPostContentInfo.ImageInfoClass imageInfoObj = new KupaiPostContentInfo.ImageInfoClass();
				imageInfoObj.ImageUrl = url;
				imageInfoObj.ImageWidth = curWidth;
				imageInfoObj.ImageHeight = curHeight;
				updatedImageInfoList.add(imageInfoObj);
			}
			
			for (i = 0; i < size; i++) {
				int GetImageWidth = kupaiPostContentData.ImageList.get(i).ImageWidth;
				int GetImageHeight = kupaiPostContentData.ImageList.get(i).ImageHeight;
				imageHeight = (float) GetImageHeight / (float) GetImageWidth* imageWidth;

				ScaleImageView ShowImag=new ScaleImageView(mContext);
				final int index = i;
				LinearLayout.LayoutParams lp= new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				// The first image gets a small top margin, and every image except the last is
				// followed by a 6-pixel divider in the theme colour.
				if(i==0){
					lp.setMargins(0, R.dimen.coolyou_kupai_image_top_padding, 0, 0);
					lp.setMargins(0, 2, 0, 0);
				}
				ShowImag.setLayoutParams(lp);
				
				ShowImag.setImageWidth((int)imageWidth);
				ShowImag.setImageHeight((int)imageHeight);
				ImageContentLayout.addView(ShowImag);
				if(i!=size-1){
					ImageView divideLine=new ImageView(mContext);
					LinearLayout.LayoutParams lp2= new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							6, 1.0f);
					
					if (theme != 0) {
						divideLine.setImageResource(R.color.coolyou_listitem_night);
						
					} else {
						divideLine.setImageResource(R.color.coolyou_kupai_divider_color);
					}
					
					divideLine.setLayoutParams(lp2);
					ImageContentLayout.addView(divideLine);
				}
				


				String url = updatedImageInfoList.get(i).ImageUrl;
				if (pictureQuality == 0) {
					url = "";
				}
				((KupaiContentActivity)mContext).appState.mBlockImages
						.DisplaySpecialImage(url, new MyNonImageViewAware(
								ShowImag, new ImageSize(updatedImageInfoList
								.get(i).ImageWidth,
								updatedImageInfoList.get(i).ImageHeight),
								ViewScaleType.CROP), new ImageLoadingListener() {

							// The placeholder is shown centered while the image loads and again
							// after a failure; a loaded bitmap is shown with center crop.
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if (view != null) {
									ScaleImageView imageView = (ScaleImageView) view;
									imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
								}
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								if (view != null) {
									ScaleImageView imageView = (ScaleImageView) view;
									imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
								}

							}
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
								if (view != null && loadedImage != null) {
									ScaleImageView imageView = (ScaleImageView) view;
									imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									imageView.setImageBitmap(loadedImage);
								}
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
				// The browser receives the tapped index and the whole thumbnail list, and only
				// opens while hastog is set.
				ShowImag.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("imageIndex", index);
						mBundle.putLong("Timer",System.currentTimeMillis());
						mBundle.putSerializable("imageInfoList",(Serializable) updatedImageInfoList);
						intent.putExtras(mBundle);
						intent.setClass(mContext, KupaiImageBroserActivity.class);
						if(hastog){
							startActivity(intent);
							hastog=false;
						}
					}
				});
			}
		}
	}

	/**
	 * Puts the send button back in place of the progress bar and shows the error.
	 */
	public void gerResultfDataFailure(int message) {
		relpyProgressbar.setVisibility(View.GONE);
		replyButton.setVisibility(View.VISIBLE);
		FileTypeUtil.showMsgDialog(KupaiContentActivity.this, message);
	}
	
	private void setFaceViewVisibility(int visibility) {
		mFaceViewLayout.setVisibility(visibility);
	}
	
	/**
	 * Sends the delete request for this post with the stored cookies; successListener handles the
	 * answer.
	 */
	private void AsyncHttpGetData() {
		kupaiAsyncHttpClient = new KupaiAsyncHttpClient(true);
		kupaiAsyncHttpClient.setOnSuccessListener(new successListener(this));
		kupaiAsyncHttpClient.kupaiPost(KupaiHelper.REQUEST_URL,
				KupaiHelper.getDeleteReqParams("delete", kupaiPostId),
				FileTypeUtil.getCookies());
	}

	/**
	 * Static and holding only a weak reference, so a pending request does not keep a closed
	 * activity alive. On result "1" it marks the post deleted and finishes, which returns the
	 * deleted result code.
	 */
	static class successListener implements
			KupaiAsyncHttpClient.OnResultListener {

		private final WeakReference<Activity> mActivity;

		public successListener(Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			KupaiContentActivity activity = (KupaiContentActivity) mActivity.get();
			if(activity != null){
				FileTypeUtil.showMsgDialog(activity,
						R.string.coolyou_http_server_unkown_exception);
			}
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] response) {
			KupaiContentActivity activity = (KupaiContentActivity) mActivity.get();
			if(activity != null){
				String resultInfo = new String(response);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(resultInfo);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					FileTypeUtil.showMsgDialogBottom(activity, message);
					if (result.equals("1")) {
						activity.have_delete = true;
						activity.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					FileTypeUtil.showMsgDialog(activity,
							R.string.coolyou_http_get_entity_error);
				}
			}
			
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Saves the unsent reply as a draft; super.onKeyDown then handles back as usual.
		if(keycode == KeyEvent.KEYCODE_BACK)
        {
			insertReply();
        }
		return super.onKeyDown(keycode, event);
	}

	/**
	 * Keeps only a weak reference to the activity, and each case works on that reference when it
	 * is still there.
	 */
	class ContentHandler extends Handler {
		private final WeakReference<Activity> mActivity;
		public ContentHandler(Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			KupaiContentActivity activity = (KupaiContentActivity) mActivity.get();
			if(activity != null){
				switch (msg.what) {
				// Loaded content: update the data and cursors first, then merge the floors using
				// the current loadMode.
				case 10000:
					activity.kupaiPostContentData=(KupaiPostContentInfo) msg.obj;
					if(activity.kupaiPostContentData != null){
						activity.intiContentData();
						activity.listDataUpdated(loadMode);
						activity.initSetView();
					}
					break;
				case 10001:
					activity.FailUpdatedContentList();
					break;
				case 10006:
					Bundle mBundle = msg.getData();
					String mResult = mBundle.getString("result");
					String message = mBundle.getString("message");
					activity.DealReplyReult(mResult, message);
					break;
				// arg1 picks the error text: 1204 is an entity error, 1206 an unknown server
				// error, and other values show nothing. The loading overlay is hidden in every
				// case.
				case 10011:
					switch (msg.arg1) {
					case 1204:
						activity.gerResultfDataFailure(R.string.coolyou_http_get_entity_error);
						break;

					case 1206:
						activity.gerResultfDataFailure(R.string.coolyou_http_server_unkown_exception);
						break;
					default:
						break;
					}
					activity.loadingProgress.setVisibility(View.GONE);
					break;
				// Opens the reply box for a floor given in msg.obj. If the hint already names a
				// floor, it goes back to a plain reply; otherwise it stores the floor and shows
				// its author in the hint. A draft saved for that floor number (type "2") is then
				// restored.
				case 66666:
					showReplyPostLayout();
					activity.replayEditText.setText(null);
					activity.replayEditTextHint = activity.replayEditText.getHint().toString();
					if (activity.replayEditTextHint.contains(activity.getString(
							R.string.coolyou_kupai_replay))) {
						activity.replayEditText.setHint(activity.getString(
								R.string.coolyou_reply_back));
					} else {
						activity.floorReplyInfo = (FloorInfo) msg.obj;
						activity.replayEditText.setHint(activity.mContext.getResources().getString(
								R.string.coolyou_kupai_replay) + ":" +
								activity.floorReplyInfo.FloorAuthor);

					}
					if (TextUtils.isEmpty(replayEditText.getText().toString().trim())){
						String content=getReply("2",""+activity.floorReplyInfo.FloorNum);
						ExpressionUtil.getExpression(appContext, replayEditText, content);
					}
					break;
				// Shows the message from msg.obj and closes the screen as deleted.
				case 70007:
					FileTypeUtil.showMsgDialog(activity, (String) msg.obj);
					activity.have_delete=true;
					activity.finish();
					break;
				case 666667:
					activity.loadingProgress.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}
	}
	
	
	/**
	 * pageIndex is set to the page count so that, after a successful reply, DealReplyReult
	 * requests the last page, where the new floor appears.
	 */
	public void KupaiReplyPost() {
		FileTypeUtil.hideInputMethod(replayEditText);
		String param = ReplyParamParse();
		if(param == null){
			return;
		}
		if (kupaiPostContentData != null) {
			pageIndex = kupaiPostContentData.PageCount;
			mSendKupaiReplyQuest = new SendKupaiReplyQuest(appContext,
					PostContentHandler, true);
			mSendKupaiReplyQuest.sendKupaiReplyData(
					Util.addParams(KUPAI_REPLY_URL), param);
		}
	}
	
	void hideReplyPostLayout() {
		relpyProgressbar.setVisibility(View.GONE);
		replyButton.setVisibility(View.VISIBLE);
		replyPostLayout.setVisibility(View.GONE);
		bottomFunctionlayout.setVisibility(View.VISIBLE);
	}

	/**
	 * On success the window is reset around the last page and the last floor is requested. With 7
	 * pages, low becomes 6, high 8 and page 7 is loaded and scrolled to the bottom. Any other
	 * non-empty result shows the server message; a null or empty result does nothing.
	 */
	protected void DealReplyReult(String mResult, String message) {
		// 1 success
		if (mResult != null) {
			if (!mResult.equals("")) {
				if (mResult.equals("1")) {
					hideReplyPostLayout();
					lowPageCursor = pageIndex - 1;
					highPageCursor = pageIndex + 1;
					isQuestLastFloor = "1";
					Toast.makeText(KupaiContentActivity.this,
							R.string.coolyou_kupai_replypost_success,
							Toast.LENGTH_SHORT).show();
					QuestData(isCameFromKupai, pageIndex, LOAD_DATA_MODE_JUMP);
				} else {
					Toast.makeText(KupaiContentActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Builds a JSON object with "baseinfo" (source label, author and date) and "message" for the
	 * floor being answered. A message of 40 or more characters keeps its first 40 and gets "...".
	 * It returns null when no floor is set or the floor's message is empty.
	 */
	private String ParseReplyFinalFloorInfo() {
		StringBuilder mBuilder = new StringBuilder();
		if (floorReplyInfo != null) {
			String floorMessage = floorReplyInfo.FloorMessage;
			if (mBuilder != null) {
				mBuilder.append(getResources().getString(R.string.coolyou_come_from));
				mBuilder.append(" ");
				mBuilder.append(floorReplyInfo.FloorAuthor);
				mBuilder.append(" ");
				mBuilder.append(floorReplyInfo.FloorDateline);
			}
			if (!floorMessage.isEmpty()) {
				List<BasicNameValuePair> simpleFloorList = new ArrayList<>();
				if (floorMessage.length() >= 40) {
					floorMessage = floorMessage.substring(0, 40) + "...";
				}
				simpleFloorList.add(new BasicNameValuePair("baseinfo",
						mBuilder.toString()));
				simpleFloorList.add(new BasicNameValuePair("message",
						floorMessage));
				mSimpleFloorInfo = simpleFloorList.toString();
				JSONObject postData = new JSONObject();
				for (int i = 0; i < simpleFloorList.size(); i++) {
					try {
						postData.put(simpleFloorList.get(i).getName(),
								simpleFloorList.get(i).getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return postData.toString();
			}
		}
		return null;
	}

	/**
	 * Floor-reply mode is stored only in the hint text: it is on when the hint contains the
	 * floor-reply label.
	 */
	private boolean CheckReplyTextHint() {
		replayEditTextHint = replayEditText.getHint().toString();
		if (replayEditTextHint != null && replayEditTextHint.contains(getString(
					R.string.coolyou_kupai_replay))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Hides the keyboard and slides the jump bar away, clearing its input and giving focus back to
	 * the reply field.
	 */
	protected void closePageBottomLyout() {
		CancleInputMethodManager(null);
		replayEditText.setFocusableInTouchMode(true);
		pageInput.setFocusableInTouchMode(false);
		pageInput.setText("");
		jumpPageLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.qiku_pup_down_out));
		jumpPageLayout.setVisibility(View.GONE);
	}
	
	/**
	 * With a field given, it hides the keyboard if it is active and shows it otherwise; without
	 * one it only hides. A missing focused view raises NullPointerException, which is caught and
	 * logged.
	 */
	private void CancleInputMethodManager(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService
				(Context.INPUT_METHOD_SERVICE);
		if (editText != null) {
			if (imm.isActive()) {
				try {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (NullPointerException e) {
					Log.e("input getCurrentFocus", "nullpoint");
				}
			} else {
				imm.showSoftInput(editText, 0);
			}
		} else {
			if (imm.isActive()) {
				try {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (NullPointerException e) {
					Log.e("input getCurrentFocus", "nullpoint");
				}
			}
		}
	}
	
	private void SetToastTips(int ID){
		Toast.makeText(KupaiContentActivity.this, ID, Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * Collects the post id, text, device name, version fields and floor information, and turns
	 * them into one JSON string for the reply request.
	 */
	private String ReplyParamParse() {
		List<BasicNameValuePair> mPostPara = new ArrayList<>();

		mPostPara
				.add(new BasicNameValuePair("tid", String.valueOf(kupaiPostId)));
		mPostPara.add(new BasicNameValuePair("text", replayEditText.getText()
				.toString()));
		mPostPara.add(new BasicNameValuePair("mobile_from", 
				Util.replaceSpace(Util.getProductName())));

		String osversion = SystemProperties.get("ro.build.uiversion", "");
		// For a UI version containing the tested marker, characters 6 to 9 of it are used, so that
		// value must be at least 10 characters long. A build number longer than 14 characters is
		// cut to the part between the dot found from index 2 and the dot found from index 4.
		if (osversion.contains("360")) {
			osversion = "360 OS" + osversion.substring(6, 10);
			String id = SystemProperties.get("ro.build.version.incremental", "");
			if (id.length() > 14) {
				int start = id.indexOf(".", 2);
				int end = id.indexOf(".", 4);
				if (start > 0 && end > 0) {
					id = id.substring(start + 1, end);
				}
			}
			// Adds a release label for "weekly", for "nightly" and for any other OTA type.
			String type = SystemProperties.get("ro.build.ota.type", "");
			if ("weekly".equals(type)) {
				type = "公测版";
			} else if ("nightly".equals(type)) {
				type = "内测版";
			} else {
				type = "稳定版";
			}
			if (id.isEmpty()) {
				mPostPara.add(new BasicNameValuePair("mobile_version", osversion + type));
			} else {
				mPostPara.add(new BasicNameValuePair("mobile_version", osversion + "." + id + type));
			}
		} else {
			mPostPara.add(new BasicNameValuePair("mobile_version", FileTypeUtil.getPhonyVersion()));
		}
		mPostPara.add(new BasicNameValuePair("bbs_version",
				FileTypeUtil.getVersionName(appContext)));
		mPostPara.add(new BasicNameValuePair("location", " "));

		// "replyfloor" is an empty string unless the hint shows floor-reply mode and floor JSON
		// could be built.
		if (!CheckReplyTextHint()) {
			mPostPara.add(new BasicNameValuePair("replyfloor", ""));
		} else {
			String finalFloorInfoStr = ParseReplyFinalFloorInfo();
			if (finalFloorInfoStr != null) {
				mPostPara.add(new BasicNameValuePair("replyfloor",
						finalFloorInfoStr));
			} else {
				mPostPara.add(new BasicNameValuePair("replyfloor", ""));
			}
		}
		
		JSONObject postData = new JSONObject();
		for (int i = 0; i < mPostPara.size(); i++) {
			try {
				postData.put(mPostPara.get(i).getName(), mPostPara.get(i)
						.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return postData.toString();
	}

	
	/**
	 * Sends the author id as "fuid" off the main thread and reads the reply as text. Any exception
	 * gives null, which onPostExecute ignores.
	 */
	private class GuanzhuAsyncTask extends AsyncTask<String, Void, String> {
		private String mFollowUid;

		public GuanzhuAsyncTask(String followUid) {
			mFollowUid = followUid;
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream mInputStream;
			String s;
			List<BasicNameValuePair> mPostPara = new ArrayList<>();
			mPostPara.add(new BasicNameValuePair("fuid", mFollowUid));
			try {
				mInputStream = Util.getStream(
						"https://bbs.community.example/apkapi/home.php?mod=follow&op=add",
						mPostPara, true, false);

				s = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return s;
		}

		@Override
		protected void onPostExecute(String guanzhuJson) {
			super.onPostExecute(guanzhuJson);
			if (guanzhuJson != null) {
				try {
					JSONObject mJsonObject = new JSONObject(guanzhuJson);
					String result = mJsonObject.getString("result");
					String message = mJsonObject.getString("message");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					
					// "1" keeps the followed state the click showed; "0" puts the button back to
					// the add state, and a later click asks again.
					if (result.equals("0")) {
						kupaiGuanzhu.setText(R.string.coolyou_guanzhu_add);
						kupaiGuanzhu.setTextColor(mContext.getResources().getColor(R.color.coolyou_default_new));
						kupaiGuanzhu.setBackgroundResource(R.drawable.coolyou_button_letter);
						isGuanzhu = 0;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A deleted post returns code 104 with the list position. Otherwise, if the content loaded and
	 * the post is praised, the position and the new recommend count are added, and code 101 is set
	 * unless kupai_is_main was "1". In every other case no result is set.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		if (have_delete) {
			have_delete = false;
			intent.putExtra("kupai_position", putPosition);
			setResult(104, intent);
		} else if (kupaiPostContentData != null && isExellent == 1) {
			intent.putExtra("kupai_recommend_add", kupaiPostContentData.Recommend);
			intent.putExtra("kupai_position", putPosition);
			if (isMain == null || !isMain.equals("1")) {
				setResult(101, intent);
			}
		}
		super.finish();
	}

	public void updateDashenFaceTextStatus(Boolean chose) {
	}
	
	/**
	 * Rebuilds the dots, with the first one marked as selected.
	 */
	private void addPointLinear(int pointCount) {
		pointLinear.removeAllViews();
		for (int i = 0; i < pointCount; i++) {
			ImageView pointView = new ImageView(this);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.coolyou_face_selectd);
			} else {
				pointView.setBackgroundResource(R.drawable.coolyou_face_unselectd);
			}
			pointLinear.addView(pointView, mParams);
		}
	}

	/**
	 * Marks the dot for the selected face page; missing children are skipped.
	 */
	private void changePointLinear(int pos) {
		for (int i = 0; i < FansDef.POINT_COUNT_DASHEN; i++) {
			View view = pointLinear.getChildAt(i);
			ImageView pointView = (ImageView) view;
			if (pointView != null) {
				if (pos == i) {
					pointView.setBackgroundResource(R.drawable.coolyou_face_selectd);
				} else {
					pointView.setBackgroundResource(R.drawable.coolyou_face_unselectd);
				}
			}
		}
	}

	public class FacePagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int pos) {
		}

		@Override
		public void onPageScrolled(int pos, float arg1, int arg2) {
		}

		public void onPageSelected(int pos) {
			changePointLinear(pos);
		}
	}
	
	public EditText getReplyEditText() {
		return replayEditText;
	}

	/**
	 * Handles the praise answer: "0" and "2" show fixed dialogs, "1" raises the count by one and
	 * marks the post praised, and any other result shows the server message. A count of 4 becomes
	 * "5", and the new value is written back to Recommend so that finish returns it.
	 */
	class resultListener implements KupaiAsyncHttpClient.OnResultListener {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] response) {
			String excellentInfo = new String(response);
			if (!excellentInfo.equals("")) {
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject(excellentInfo);
					String message = jsonObj.getString("message");
					String result = jsonObj.getString("result");
					if (result.equals("0")) {
						FileTypeUtil.showMsgDialog(KupaiContentActivity.this,
								R.string.coolyou_kupai_have_praise);
					} else if (result.equals("1")) {
						if (recommends >= 0) {
							excellentNumTxt.setText(String.valueOf(++recommends));
							excellentNumTxt.setVisibility(View.VISIBLE);
						}
						kupaiPostContentData.Recommend = String.valueOf(recommends);
						excellentImg.setImageDrawable(getResources().getDrawable(R.drawable.coolyou_post_recomment));
						isExellent = 1;
					} else if (result.equals("2")) {
						FileTypeUtil.showMsgDialog(KupaiContentActivity.this,
								R.string.coolyou_kupai_no_praise);
					} else {
						FileTypeUtil.showMsgDialogBottom(KupaiContentActivity.this,
								message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Only the login tip is hidden; the loaded content is not requested again.
	 */
	@Override
	public void LoginSuccess() {
		kupaiContentLogin.setVisibility(View.GONE);
	}
	@Override
	public void LoginFailed() {
	}
	
	@Override
	public void onLoadMore() {
		boolean isConnect=appState.isNetworkConnected();
		// Requests the page just after the window (highPageCursor) as a pull-up. With high 3 and 5
		// pages, page 3 is appended. It does nothing for a single-page post, when the last page is
		// loaded, or while a request is running.
		if (isConnect && (totalPageNum != 1) && (highPageCursor < totalPageNum + 1) && !isRequesting) {
			loadingViewShow();
			QuestData(isCameFromKupai, highPageCursor, LOAD_DATA_MODE_PULL_UP);
		}else{
			onLoadDataFinish();
			if(!isConnect){
				FileTypeUtil.showMsgDialog(KupaiContentActivity.this,
						R.string.coolyou_network_connect_fail);
			}
		}
	}

	private void loadingViewShow(){
		if (loadingDataView != null) {
			loadingDataView.setVisibility(View.VISIBLE);
		}
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (mLoadingText != null) {
			mLoadingText.setVisibility(View.VISIBLE);
			String text = getString(R.string.coolyou_tip_loading);
			if(text != null){
				mLoadingText.setText(text);
			}
		}
	}

	@Override
	public void onRefresh() {
		// When page 1 is not loaded, pulling down loads the previous page. Otherwise page 1 is
		// reloaded with high set to 2: page 1 is then inside the window 0..2, so updatePageCursor
		// keeps it, and the window shrinks to page 1 while the list is replaced.
		if (lowPageCursor != 0) {
			onLoadDownMore();
		} else {
			boolean isConnect = appState.isNetworkConnected();
			if (isConnect) {
				loadingViewGone();
				highPageCursor=2;
				QuestData(isCameFromKupai, 1, LOAD_DATA_MODE_JUMP);

			} else {
				onLoadDataFinish();
				if (!isConnect) {
					FileTypeUtil.showMsgDialog(KupaiContentActivity.this,
							R.string.coolyou_network_connect_fail);
				}
			}
		}
	}
	
	
	private void loadingMoreEnd(){
		try {
		if (loadingDataView != null) {
			loadingDataView.setVisibility(View.GONE);
		}
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
		if (mLoadingText != null) {
			mLoadingText.setVisibility(View.GONE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void loadingDataEnd(){
		try {
		if (loadingDataView != null) {
			loadingDataView.setVisibility(View.GONE);
		}
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
		if (mLoadingText != null) {
			mLoadingText.setVisibility(View.GONE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The author header is attached only while page 1 is in the window; a header count of 2 or
	 * more is taken to mean it is already attached.
	 */
	private void setHeaderLayoutVisiblity() {
		boolean firstPageOutOfWindow = lowPageCursor == 0 ? false : true;
		if (firstPageOutOfWindow) {
			if (postContentListView.getHeaderViewsCount() >= 2) {
				postContentListView.removeHeaderView(headerLayout);
			}
		} else {
			if (postContentListView.getHeaderViewsCount() < 2) {
				postContentListView.addHeaderView(headerLayout);
			}
		}
	}
	
	/**
	 * The pull-down header shows the refresh view when page 1 is loaded and the load-previous view
	 * otherwise.
	 */
	private void pullDownHeaderLayoutChanged(){
		boolean firstPageOutOfWindow = lowPageCursor == 0 ? false : true;
		if(firstPageOutOfWindow){
			headerRefreshLayout.setVisibility(View.GONE);
			headerDownLoadLayout.setVisibility(View.VISIBLE);
		}else{
			headerRefreshLayout.setVisibility(View.VISIBLE);
			headerDownLoadLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps one draft slot and overwrites any earlier draft. Type "1" is a plain reply and type
	 * "2" a floor reply with that floor's number. Empty or blank text saves nothing.
	 */
	private void insertReply(){
		String content=replayEditText.getText().toString().trim();
		if(!TextUtils.isEmpty(content)) {
			String type = "1";
			String floor = "";
			if (CheckReplyTextHint()) {
				type = "2";
				if (floorReplyInfo != null) {
					floor = "" + floorReplyInfo.FloorNum;
				}
			}

			SharedPreferences.Editor editor = mReplyPrefs.edit();
			editor.putString("uid", myUserID);
			editor.putString("type", type);
			editor.putString("floor", floor);
			editor.putString("postTid", kupaiPostId);
			editor.putString("content", content);
			editor.putBoolean("isKupai", true);
			editor.commit();
		}
	}
	
	/**
	 * Returns the draft only when its user, type, post id and floor all match and it was saved
	 * from this screen; otherwise it returns "". A draft saved for floor 12 is not offered when
	 * replying to floor 13.
	 */
	private String getReply(String type,String floor){
		String content="";
		String uid=mReplyPrefs.getString("uid", "");
		String savedType=mReplyPrefs.getString("type", "");
		String tid=mReplyPrefs.getString("postTid","");
		String savedFloor=mReplyPrefs.getString("floor","");
		boolean isKupai=mReplyPrefs.getBoolean("isKupai", false);
		if(isKupai){
			if(myUserID.equals(uid) && savedType.equals(type) && kupaiPostId.equals(tid) && savedFloor.equals(floor)){
				content=mReplyPrefs.getString("content","");
			}
		}
		return content;
	}

}
