/*
 * Lets the user write a new forum post, edit an existing one page by page, or reopen a saved
 * draft, and then sends it. onCreate picks the theme and reads draft extras; init then either runs
 * initData at once or waits for mBlockFragmentHandler. Each path fills the sub-block grid and the
 * fields, and adds any images shared from another app. The title bar's right icon runs
 * beginSendPost and then checkInputContent, which starts SendPostAsyncTask to upload images and
 * send through SendPostQuest. The public result callbacks either delete or save the SQLite draft,
 * and back navigation offers to save one. Edit mode is marked throughout by a "pagenum" extra.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.database.DataBaseHelper;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewNewAdapter;
import com.dalrira.bbs.data.BlockListParseData;
import com.dalrira.bbs.data.SendPostQuest;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.CategoryInfo;
import com.dalrira.bbs.entity.ConcreteContent;
import com.dalrira.bbs.entity.ContentImage;
import com.dalrira.bbs.entity.ContentText;
import com.dalrira.bbs.entity.ContentType;
import com.dalrira.bbs.entity.Currency;
import com.dalrira.bbs.entity.PostContentInfo;
import com.dalrira.bbs.fragment.GridBlockFragment;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.service.BlockHandler;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.service.NetWorkImageGetter;
import com.dalrira.bbs.service.PostLinkMovementMethod;
import com.dalrira.bbs.service.PostTagHandler;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 发帖界面，处理发帖的UI交互等
 */
public class SendPostActivity extends BaseActivity implements LoginActivity.LoginListener {
	/**
	 * Created in initData. The location listener sends it message 10007 with the address, or -1 on
	 * a location error. The upload loop sends it 10014 with a failure detail, and SendPostQuest
	 * receives it as its handler. clearParm empties it.
	 */
	private BlockHandler mSendPostHandler;
	/**
	 * Built once when the class loads. SendPostAsyncTask appends "fid=" and "&tags=" directly
	 * after the trailing "?".
	 */
	private static final String SEND_POST_URL = Util.getServiceAddress()
			+ "apkapi/getthreadlist.php?";
	private static String TAG = "SendPostActivity";
	// 选择图片的结果
	private static final int RESULT_ADD_IMAGE_RESULT = 100;
	private LinearLayout mSearchingView;
	private LinearLayout mResultView;
	private LinearLayout mEditTitleLayout;
	private ImageView mImageLocate;
	private ImageView mImageAtFriend;
	private ImageView mImageFace; // 表情
	private ImageView mPhotoImage;
	// 拍照之前存储的临时uri
	private Uri mOutPutFileUri;
	private TextView addressTextView;
	private EditText mBlcokTitle;
	private EditText mBlcokContent;
	private GridView subGridView;
	private GridView mAddImGridView;
	private List<BlockInfo.SubListInfo> mSubBlockList;
	private ImageGridViewNewAdapter mGridViewAdpter;
	// 发帖动作
	private static final String SEND_POST_ACTION = "newthread";
	// 上传图片地址
	private static final String SEND_POST_IMAGEURL = Util.getServiceAddress()
			+ "apkapi/up_misc.php?mod=swfupload&action=swfupload&operation=upload";
	private LinearLayout imageLayout;
	private Bundle mEditBundle;
	private String spSubject = "";
	private String spContent = "";
	/**
	 * Replaced by the draft's "postfid" extra or by "coolfans_block_id" in updateBlockListData. It
	 * selects the sub-block list and is sent as the fid query parameter.
	 */
	private String spFid = "1168"; // 默认发帖 版块ID
	/**
	 * Empty means no sub-block is chosen, and beginSendPost refuses to send. GridAdapter.getView
	 * sets it to the typeid of the highlighted cell.
	 */
	private String spTypeId = ""; // 二级 板块ID
	private String spLocation; // 当前的地址
	private String spTag = ""; // 帖子标签
	/**
	 * Set from the joined picture ids only on the image path of SendPostAsyncTask. It stays null
	 * for a text-only post.
	 */
	private String spImageIdList; // 上传图片ID
	private List<BlockInfo> mBlockListInfos;
	// 接收 地图信息的对象
	public AMapLocationClient mLocationClient = null;
	private CoolYouAppState appState;
	// ----------------------------------------------信息搜集
	// 添加选择的图片Uri
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	private int mImageCount;
	// ----定位
	private boolean isSearchLocation = true;
	private Context mContext;
	private ImageBrowserLoader mImageBrowserLoader;// 添加图片缩略图加载的loader
	private int mThumbWidth;
	// 草稿箱
	private Bundle mDraftBundle;
	private String mDraftTitle = ""; // title
	private String mDraftContent = "";// Content
	private String mDraftPosition = "";// position
	private String mDraftPicList = ""; // pic URI list
	/**
	 * Empty for a new post, so savePostInfo inserts a row. Otherwise it is the draft row id, used
	 * to update the row or delete it after a successful send.
	 */
	private String mDraftKey = ""; // draft id key
	/**
	 * Opened lazily from MainActivity.PostContentDataHelper on the first save or delete.
	 */
	private SQLiteDatabase mSQLDataBase;
	// 表情与@好友控件设定
	private ViewPager mFaceViewPager = null;
	private LinearLayout mFaceViewLayout = null;
	private BlockListParseData mBlockListData;
	private ArrayList<CategoryInfo> mCategoryInfoList;
	private Context appContext;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	private SendPostAsyncTask mPostAsyncTask;
	private TitleBar mTitleBar;
	private ScrollView scroll;
	// 进度条
	private LinearLayout pointLinear;
	private ProgressBar progressbar_upload;
	private TextView progresstext_hint;
	private AlertDialog mSaveDraftDialog;// 保存草稿对话框
	/**
	 * 0 means the day theme; any other stored value selects the night theme, both here and in
	 * GridAdapter colours.
	 */
	private int theme;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before setContentView so the inflated layout uses the day or night
		// style.
		super.onCreate(savedInstanceState);
		// 夜间模式
		SharedPreferences sp = getSharedPreferences("mytheme",
				Context.MODE_PRIVATE);
		theme = sp.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_send);
		} else {
			setTheme(R.style.DayTheme_send);
		}
		setContentView(R.layout.coolyou_sendpost_activity_newlayout);
		initTitleBar();
		appState = CoolYouAppState.getInstance();
		appContext = CoolYouAppState.getApplicationContext();
		mContext = this;
		mUiHandler = appState.getUiHandler();
		// Holds "lastSendPostTime", which checkSendTimeInterval reads.
		pref = getSharedPreferences("postParamLimit", MODE_PRIVATE);
		mDraftBundle = this.getIntent().getExtras();
		// A "key" extra marks the reopening of a saved draft. The draft fields are copied here,
		// before init, so initView can fill the editors from them.
		if (mDraftBundle != null && mDraftBundle.containsKey("key")) {
			mDraftKey = mDraftBundle.getString("key");
			mDraftTitle = mDraftBundle.getString("title");
			mDraftContent = mDraftBundle.getString("content");
			mDraftPosition = mDraftBundle.getString("pos");
			mDraftPicList = mDraftBundle.getString("piclist");
			spFid = mDraftBundle.getString("postfid");
			spTypeId = mDraftBundle.getString("posttypeid");
		}
		init();

	}

	/**
	 * Loads the "myinfo" preferences that the first-run flag and mBlockFragmentHandler use. It
	 * then decides whether block data is ready or must be awaited.
	 */
	private void init() {
		mPreferences = this.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		boolean isRunFirstSharp = mPreferences.getBoolean("isRunFirstSharp",
				true);
		findView();
		// 从别的应用分享进来时主界面可能没有运行：草稿库由这里打开，也不等主界面的板块列表，直接初始化
		if (MainActivity.PostContentDataHelper == null) {
			MainActivity.PostContentDataHelper = new DataBaseHelper(this, "postcontent_brs.db", null, 2);
		}
		// On first run, and when not launched by a share, the handler is registered with
		// GridBlockFragment. initData then runs only when that handler gets message 1, which also
		// clears the flag. Otherwise initData runs straight away.
		if (isRunFirstSharp && !Intent.ACTION_SEND.equals(getIntent().getAction())) {
			GridBlockFragment
					.setSendPostBlockFragmentHandler(mBlockFragmentHandler);
		} else {
			initData();
		}
	}

	/**
	 * Gathers the block list and builds the handler and views, then resolves the sub-blocks for
	 * spFid. After that it fills the sub-block grid and applies shared content. If the hot-post
	 * list is empty it tries the cached "block" object, and failing that it fetches the list in
	 * the background when online and not on first run.
	 */
	private void initData() {
		mBlockListData = new BlockListParseData(SendPostActivity.this,
				mBlockFragmentHandler, false);
		mBlockListInfos = BlockListParseData.getHotPostDataInfo();
		mSubBlockList = new ArrayList<BlockInfo.SubListInfo>();
		mSendPostHandler = new BlockHandler(SendPostActivity.this);
		initView();
		if (mBlockListInfos.size() > 0) {
			updateBlockListData();

		} else {
			boolean isConnect = FileTypeUtil
					.isNetworkAvailable(SendPostActivity.this);
			// readObject can return any Serializable. The instanceof check guards the cast, but
			// the element type CategoryInfo is assumed unchecked.
			Serializable list = appState.readObject("block");
			mCategoryInfoList = null;
			if (list != null && list instanceof ArrayList)
				mCategoryInfoList = (ArrayList<CategoryInfo>) list;
			if (mCategoryInfoList != null && !mCategoryInfoList.isEmpty()) {
				// Flattens every category's block list into one list of blocks, in category order.
				for (int i = 0; i < mCategoryInfoList.size(); i++) {
					mBlockListInfos
							.addAll(mCategoryInfoList.get(i).blockInfoList);
				}

				if (mBlockListInfos != null && mBlockListInfos.size() != 0) {
					updateBlockListData();
				} else {
					if (isConnect) {
						boolean isRunFirstSharp = mPreferences.getBoolean(
								"isRunFirstSharp", true);
						if (!isRunFirstSharp) {
							// Its results come back through mBlockFragmentHandler, whose message 1
							// calls initData again.
							GetBlockListAsyncTask mBlockListAsyncTask = new GetBlockListAsyncTask(); // 获取板块列表的异步任务
							mBlockListAsyncTask.execute();
						}
					}
				}
			}
		}
		// Runs after updateBlockListData so the new adapter counts mSubBlockList. The earlier call
		// from findView saw a null list and a count of 0.
		initSubGridView();
		// Runs last so the title and content editors already exist when shared text is written
		// into them.
		dealWithSharedContent();
	}

	/**
	 * The right icon sends the post. The left icon does the same as onBackPressed: it discards in
	 * edit mode, finishes when everything is empty, and otherwise asks to save a draft.
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
		mTitleBar.setTitleText(getString(R.string.coolyou_post_content));
		mTitleBar.setTitleRightIcon(getResources().getDrawable(
				R.drawable.coolyou_submit_post));
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			@Override
			public void titleTextAreaOnClick() {

			}

			@Override
			public void rightTitleBarIconOnClick() {
				beginSendPost();
			}

			@Override
			public void leftTitleBarIconOnClick() {
				// Reads untrimmed text, so a field holding only spaces still counts as non-empty
				// and leads to the save prompt.
				spSubject = mBlcokTitle.getText().toString();
				spContent = mBlcokContent.getText().toString();
				spLocation = addressTextView.getText().toString();
				if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
					// 编辑的话不保存
					FileTypeUtil.hideInputMethod(mBlcokTitle);
					finish();
				} else {
					if (spSubject.equals("") && spContent.equals("")
							&& spLocation.equals("")
							&& mUriList.size() == 0) {
						// 如果为空的话不保存
						FileTypeUtil.hideInputMethod(mBlcokTitle);
						finish();
					} else {
						saveDraftDialog();
					}
				}
			}
		});

	}

	/**
	 * Builds the save prompt from a custom layout. Both buttons dismiss it, hide the keyboard and
	 * finish; only the confirm button calls savePostInfo first.
	 */
	private void saveDraftDialog() {
		mSaveDraftDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.coolyou_dialog,
				null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView message = (TextView) view.findViewById(R.id.dialog_txt);
		Button btn_ok = (Button) view.findViewById(R.id.dialog_confrim);
		Button btn_cansle = (Button) view.findViewById(R.id.dialog_cancel);
		title.setText(getResources().getString(
				R.string.coolyou_search_dialog_title));
		message.setText(getResources().getString(
				R.string.coolyou_tip_save_postinfo));
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSaveDraftDialog != null) {
					mSaveDraftDialog.dismiss();
				}
				savePostInfo(); // 保存草稿
				FileTypeUtil.hideInputMethod(mBlcokContent);
				finish();
			}
		});
		btn_cansle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSaveDraftDialog != null) {
					mSaveDraftDialog.dismiss();
				}
				FileTypeUtil.hideInputMethod(mBlcokContent);
				finish();
			}
		});
		// The custom view is set after show(), because AlertDialog installs its own content when
		// it is first shown.
		mSaveDraftDialog.show();
		mSaveDraftDialog.setContentView(view);
		// Tapping outside only dismisses the prompt; the activity stays open with its text intact.
		mSaveDraftDialog.setCanceledOnTouchOutside(true);
		mSaveDraftDialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Binds the views and attaches the shared click listeners. It must run before initView and
	 * dealWithSharedContent, which use these fields.
	 */
	private void findView() {
		mEditTitleLayout = (LinearLayout) findViewById(R.id.edittitlelayout);
		// -----拍照图片

		mAddImGridView = (GridView) findViewById(R.id.add_images_gridview);
		// Only a tap on the cell just past the last image opens the image browser; see
		// mPhotoClickListener.
		mAddImGridView.setOnItemClickListener(mPhotoClickListener);
		// 图片描述LINEAR总holder
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		// 表情
		mImageFace = (ImageView) findViewById(R.id.face);
		mImageFace.setOnClickListener(onClickImageListener);
		mImageLocate = (ImageView) findViewById(R.id.location);
		/* 位置识别 */
		mImageLocate.setOnClickListener(onClickImageListener);
		mImageAtFriend = (ImageView) findViewById(R.id.at_friend);
		mImageAtFriend.setOnClickListener(onClickImageListener);
		mPhotoImage = (ImageView) findViewById(R.id.photo);
		mPhotoImage.setOnClickListener(onClickImageListener);
		// mSubBlockList is still null at this point, so the adapter reports 0 items. initData
		// fills the grid again later.
		initSubGridView();
		mBlcokTitle = (EditText) findViewById(R.id.post_titile);
		mBlcokContent = (EditText) findViewById(R.id.edit_content);

		addressTextView = (TextView) findViewById(R.id.address_text); // 地点View
		mResultView = (LinearLayout) findViewById(R.id.location_address); // 搜索到的结果View
		mSearchingView = (LinearLayout) findViewById(R.id.location_searching); // 搜索中View
	}

	/* SharePreference共享存储，保存帖子间隔时间 */
	private SharedPreferences pref;

	/**
	 * Reads the time of the last send, which defaults to 0, so the check passes when nothing is
	 * stored. Example: a 30000 ms limit and a send 10000 ms ago leave 20000 ms, so the toast
	 * reports 20 seconds and false is returned.
	 */
	protected boolean checkSendTimeInterval() {
		Long currentTime = System.currentTimeMillis();
		Long lastSendTime = pref.getLong("lastSendPostTime",
				0);
		Long interval = currentTime - lastSendTime;
		long left = PostUtil
				.getSendPostIntervalLimit(SendPostActivity.this)
				- interval;
		if (left > 0) {
			Toast.makeText(
					SendPostActivity.this,
					SendPostActivity.this.getResources().getString(
							R.string.coolyou_letter_send_content_time_limit_tips,
							(int) left / 1000), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	/**
	 * Handles share intents. For text types it fills the title and body from EXTRA_SUBJECT and
	 * EXTRA_TEXT. For image types it also adds the EXTRA_STREAM image, and ACTION_SEND_MULTIPLE
	 * adds every image in the list. A content URI is turned into a file path first, and any file
	 * inside the app's own data directory is skipped.
	 */
	private void dealWithSharedContent() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			String type = intent.getType();
			if (Intent.ACTION_SEND.equals(action) && !type.equals("")) {// 非Mutiple
				if (type.indexOf("text/") != -1
						|| "text/plain".equals(type)) {
					String mExtaSubject = intent
							.getStringExtra(Intent.EXTRA_SUBJECT);
					String mExtaContext = intent
							.getStringExtra(Intent.EXTRA_TEXT);
					if (mExtaSubject != null) {
						mBlcokTitle.setText(mExtaSubject);
					}
					if (mExtaContext != null) {
						mBlcokContent.setText(mExtaContext);
					}
				} else if (type.indexOf("image/") != -1) {
					String mExtaSubject = intent
							.getStringExtra(Intent.EXTRA_SUBJECT);
					String mExtaContext = intent
							.getStringExtra(Intent.EXTRA_TEXT);
					if (mExtaSubject != null) {
						mBlcokTitle.setText(mExtaSubject);
					}
					if (mExtaContext != null) {
						mBlcokContent.setText(mExtaContext);
					}
					Uri uri = getIntent().getParcelableExtra(
							Intent.EXTRA_STREAM);
					if (uri != null) {
						if (uri.getScheme().equals("content")) {
							// The File is never null here. When the lookup fails the path is "",
							// so exists() is false and the image is skipped.
							File uriPath = new File(checkFileUriPath(uri));
							if (uriPath != null && uriPath.exists()
									&& !isAppPrivateFile(uriPath))
								mUriList.add(Uri.fromFile(uriPath));
						} else if (!isAppPrivateUri(uri)) {
							mUriList.add(uri);
						}
					}
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
					&& !type.equals("")) {
				if (type.indexOf("image/") != -1) {
					// 添加多张图片
					ArrayList<Parcelable> list = intent
							.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					if (list != null) {
						for (Parcelable paraable : list) {
							Uri uri = (Uri) paraable;
							// Same rule as the single-image case: content URIs become file URIs,
							// and other schemes are added only if they do not point into app data.
							if (uri.getScheme().equals("content")) {
								File uriPath = new File(checkFileUriPath(uri));
								if (uriPath != null && uriPath.exists()
										&& !isAppPrivateFile(uriPath))
									mUriList.add(Uri.fromFile(uriPath));
							} else if (!isAppPrivateUri(uri)) {
								mUriList.add(uri);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only "file" URIs are checked; any other scheme returns false, so it is not treated as
	 * private.
	 */
	private boolean isAppPrivateUri(Uri uri) {
		if (!"file".equals(uri.getScheme())) {
			return false;
		}
		String path = uri.getPath();
		return path != null && isAppPrivateFile(new File(path));
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test. Adding the separator keeps a sibling such as "<dataDir>x" from matching. If either
	 * path cannot be resolved the file counts as private and is rejected.
	 */
	private boolean isAppPrivateFile(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir)
					|| path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Reads the MediaStore DATA column of the first row. Any failure, including a null cursor or
	 * no rows, is logged and returns "". The cursor is closed in every case.
	 */
	private String checkFileUriPath(Uri uriPath) {
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		String img_path = "";
		try {
			cursor = this.getContentResolver().query(uriPath, proj, null, null,
					null);
			int actual_image_column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			img_path = cursor.getString(actual_image_column_index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return img_path;
	}

	/**
	 * Wires the editors, then applies edit mode or draft mode, and finally the face panel.
	 * Touching either editor hides the face panel and shows the image area. Focus clears the hint,
	 * and losing focus restores it.
	 */
	private void initView() {
		// 用户自己给内容添加监听
		mBlcokContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setFaceViewVisibility(View.GONE);
					imageLayout.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the touch unconsumed, so the EditText still moves the
				// cursor and opens the keyboard.
				return false;
			}
		});
		mBlcokContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBlcokContent.setHint("");
				} else {
					mBlcokContent.setHint(R.string.coolyou_comment);
				}
			}
		});
		mBlcokTitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setFaceViewVisibility(View.GONE);
					imageLayout.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		mBlcokTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBlcokTitle.setHint("");
				} else {
					mBlcokTitle.setHint(R.string.coolyou_inputtitle);
				}
			}
		});
		mEditBundle = this.getIntent().getExtras();
		// Edit mode hides the @ and photo buttons and adds one content layout per page. Those
		// layouts' views are then collected, and the single content editor is hidden.
		if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
			mImageAtFriend.setVisibility(View.GONE);
			mPhotoImage.setVisibility(View.GONE);
			// 除edittext的layout其他都 gone
			mEditTid = mEditBundle.getString("tid");
			LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 300,
					1.0f);// 设置权重为1,铺满布局
			editcont = (PostContentInfo.PostFloorInfo) mEditBundle
					.getSerializable("editcontent");
			int pagenum = mEditBundle.getInt("pagenum");// 获得一页有几个view
			mBlcokTitle.setTextColor(this.getResources().getColor(
					R.color.coolyou_post_text_color));
			mBlcokTitle.setText(editcont.subject);
			mBlcokTitle.setSelection(mBlcokTitle.getText().length());
			// 根据页的大小，得到下面的view
			for (int i = 0; i < pagenum; i++) {
				// divideContent is called again on each pass. pagenum must not exceed the number
				// of pages it returns.
				mEditTitleLayout.addView(formContentLayout(mContext,
						PostUtil.divideContent(editcont.contents).get(i),
						editcont.contents));
			}
			getView();// 得到所有的view的byArrayList
			mBlcokContent.setVisibility(View.GONE);
			for (int i = 0; i < mContentViewList.size(); i++) {
				if (mContentViewList.get(i) instanceof EditText) {
					((EditText) mContentViewList.get(i)).setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								setFaceViewVisibility(View.GONE);
							}

							return false;
						}
					});

				}
			}
		}
		// Draft mode. The content is normalised and expression codes become spans. pasreImage then
		// turns stored [image] tags back into image spans, and the saved location is shown.
		if (mDraftBundle != null && mDraftBundle.containsKey("key")) {
			mBlcokTitle.setText(mDraftTitle);
			mDraftContent = FileTypeUtil.dealWithSpecialChar(mDraftContent);
			mDraftContent = FileTypeUtil.replaceBlank(mDraftContent);
			SpannableString mSpanHotContent = ExpressionUtil
					.getExpressionString(mContext, mDraftContent,
							ExpressionUtil.mRegexExpress);
			mBlcokContent.setText(mSpanHotContent);
			pasreImage();
			showLocation(mDraftPosition);
			if (!mDraftPicList.equals("[]")) {
				int len = mDraftPicList.length();
				String[] picListSplit = mDraftPicList.substring(1, len - 1)
						.split(",");
				int size = picListSplit.length;
				for (int i = 0; i < size; i++) {
					mUriList.add(Uri.parse(picListSplit[i].trim()));
				}
			}
		}
		// 初始化表情栏
		initFaceLayout();
	}

	/**
	 * Sets a transparent selector, sizes the grid, and gives it a fresh GridAdapter. The height is
	 * measured before setAdapter, so it uses the adapter set by the previous call; on the first
	 * call there is none and the height stays as laid out.
	 */
	private void initSubGridView() {
		subGridView = (GridView) findViewById(R.id.sub_grid);
		subGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		setListViewHeightBasedOnChildren(subGridView);
		subGridView.setAdapter(new GridAdapter(mContext));
		subGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long rowId) {
				((GridAdapter) adapterView.getAdapter()).setNotifyDataChange(position);
			}

		});
	}

	/**
	 * Draws each sub-block name as a single-line cell and highlights the selected one. selectPos
	 * is -1 until a cell is tapped. isFirst highlights, once, the cell whose typeid equals a
	 * preset spTypeId, such as one restored from a draft.
	 */
	private class GridAdapter extends BaseAdapter {
		private int selectPos = -1;
		private boolean isFirst = true;
		private Context context;

		GridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null sub-block list gives an empty grid, which is the state before block data
			// arrives.
			return mSubBlockList != null ? mSubBlockList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setNotifyDataChange(int position) {
			this.selectPos = position;
			super.notifyDataSetChanged();
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made on every call, and convertView is not reused.
			TextView tx = new TextView(context);
			tx.setText(mSubBlockList.get(position).name);
			tx.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			tx.setTextSize(12);
			tx.setHeight(27);
			tx.setMaxLines(1);
			tx.setGravity(Gravity.CENTER);
			if (position == selectPos) {
				if (theme != 0) {
					tx.setBackgroundResource(R.drawable.send_post_button_night2);
					tx.setTextColor(getResources().getColor(
							R.color.coolyou_post_final_night));
				} else {
					tx.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
				}
				selectPos = position;
				// The selection is stored as the cell is drawn, so spTypeId changes when the grid
				// re-renders after notifyDataSetChanged.
				spTypeId = mSubBlockList.get(selectPos).typeid;
			} else {
				if (theme != 0) {
					tx.setBackgroundResource(R.drawable.send_post_button_night2);
					tx.setTextColor(getResources().getColor(
							R.color.coolyou_post_send_unselect));
				} else {
					tx.setBackgroundResource(R.drawable.sendpost_unselect_tx_bg);
				}
			}
			// Only the first matching cell gets the preset highlight; isFirst then stays false for
			// the rest of this adapter's life.
			if (isFirst && position <= mSubBlockList.size()
					&& spTypeId.equals(mSubBlockList.get(position).typeid)) {
				if (theme != 0) {
					tx.setBackgroundResource(R.drawable.send_post_button_night2);
					tx.setTextColor(getResources().getColor(
							R.color.coolyou_post_send_unselect));
				} else {
					tx.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
				}
				isFirst = false;
			}
			return tx;
		}
	}

	/**
	 * Sets the grid height to fit every row. Rows are ceil(count / columns): for 9 items in 4
	 * columns, 9/4 = 2, and 2*4 < 9, so there are 3 rows. One item per row is measured, and its
	 * heights are summed with spacing between rows plus top and bottom padding.
	 */
	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取GridView对应的Adapter
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int count = listAdapter.getCount();
		int num = listView.getNumColumns();
		// getNumColumns can be 0 or negative before layout or with auto-fit; 4 is then used.
		num = num > 0 ? num : 4;
		int index = count / num;
		if ((index * num) < count)
			index++;
		for (int i = 0; i < index; i++) { // 按行数测量
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getVerticalSpacing() * (index - 1))
				+ listView.getPaddingTop() + listView.getPaddingBottom();

		listView.setLayoutParams(params);
	}

	/**
	 * Runs on a new thread and destroys any earlier client. It then starts a one-shot,
	 * battery-saving location request whose result arrives through locationListener.
	 */
	public void startlocation() {
		new Thread() {
			public void run() {
				try {
					if (mLocationClient != null) {
						mLocationClient.onDestroy();
					}
					mLocationClient = new AMapLocationClient(appContext);
					// 设置定位监听
					mLocationClient.setLocationListener(locationListener);
					AMapLocationClientOption mLocationOption;
					mLocationOption = new AMapLocationClientOption();
					// 设置定位模式为低功耗模式
					mLocationOption
							.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
					// 设置为单次定位
					mLocationOption.setOnceLocation(true);
					mLocationOption.setInterval(5000);
					// 设置定位参数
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

	/**
	 * Returns the location UI to idle: it stops the client, drops a pending 10007 address message,
	 * hides both views and clears the text. Removing the message keeps an address that arrives
	 * late from showing again.
	 */
	private void cancelGetLoaction() {
		isSearchLocation = true;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		if (mSendPostHandler != null
				&& mSendPostHandler.hasMessages(10007)) {
			mSendPostHandler.removeMessages(10007);
		}
		mSearchingView.setVisibility(View.GONE);
		mResultView.setVisibility(View.GONE);
		addressTextView.setText("");
	}

	/**
	 * 图片替换
	 * 
	 */
	private void replaceContent() {
		// Rewrites every [img]x[/img] into [image]x[/image], recursing once per image until no
		// closing tag is left. Example: "a[img]u[/img]b" becomes "a[image]u[/image]b". The offsets
		// 5 and 6 are the lengths of "[img]" and "[/img]".
		if (spContent.contains("[img]")) {
			int start = spContent.indexOf("[img]");
			int end = spContent.indexOf("[/img]", start);
			if (end < 0) {
				return;
			}
			String str = spContent.substring(start + 5, end);
			StringBuffer br = new StringBuffer();
			br.append(spContent.substring(0, start));
			br.append("[image]");
			br.append(str);
			br.append("[/image]");
			br.append(spContent.substring(end + 6));
			spContent = br.toString();
			replaceContent();
		}
	}

	/**
	 * 添加草稿箱图片
	 */
	private void pasreImage() {
		// The inverse of replaceContent when a draft opens. Each [image]uri[/image] is cut from
		// the editor and reinserted as [img]uri[/img], covered by an image span. Recursion stops
		// when no [image] tag is left. If the image cannot be read, the plain [img] text is
		// inserted instead.
		String content = mBlcokContent.getText().toString().trim();
		if (content.contains("[image]")) {
			int start = content.indexOf("[image]");
			int end = content.indexOf("[/image]");
			String str = content.substring(start + 7, end);
			StringBuffer br = new StringBuffer();
			br.append(content.substring(0, start));
			br.append(content.substring(end + 8));
			mBlcokContent.getText().delete(start, end + 8);
			Uri uri = Uri.parse(str);
			try {
				Bitmap temp = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				int h = temp.getHeight();
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = false;
				// Scales the image by its height. A 1200 px image gives 4, so it decodes at a
				// quarter size. Heights under 300 give 0, which BitmapFactory treats as 1.
				newOpts.inSampleSize = h / 300;
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				newOpts.inPurgeable = true;
				newOpts.inInputShareable = true;
				// 文件路径获取格式
				String path = URLDecoder.decode(uri.toString());
				Bitmap bitmap = BitmapFactory.decodeFile(
						path.substring(7, path.length()), newOpts);
				// The full-size bitmap was only needed for its height, so it is freed at once.
				if (!temp.isRecycled()) {
					temp.recycle();
					temp = null;
				}
				Drawable drawable = new BitmapDrawable(getResources(), bitmap);
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				drawable.setBounds(0, 0, width, height);
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				// The span covers the whole tag text. The editor shows the picture while its text
				// still holds the URI that addImageUri reads at send time.
				String code = "[img]" + uri + "[/img]";
				SpannableString ss = new SpannableString(code);
				ss.setSpan(span, 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mBlcokContent.getText().insert(start, ss);
				pasreImage();
			} catch (IOException e) {
				e.printStackTrace();
				mBlcokContent.getText().insert(start, "[img]" + uri + "[/img]");
				pasreImage();
			}
		}
	}

	/**
	 * Adds each [img] URI in the text to mUriList and skips ones already present. Example:
	 * "[img]A[/img]x[img]B[/img]" adds A, then recurses on "x[img]B[/img]" and adds B.
	 */
	private void addImageUri(String content) {
		if (content.contains("[img]")) {
			int start = content.indexOf("[img]");
			int end = content.indexOf("[/img]");
			Uri uri = Uri.parse(content.substring(start + 5, end));
			if (!mUriList.contains(uri)) {
				mUriList.add(uri);
			}
			addImageUri(content.substring(end + 6));
		}
	}

	/**
	 * Inserts an image span at the cursor, with a newline first when the content is not blank. It
	 * does not touch mUriList. Any failure is only logged, so a failed image leaves just the
	 * newline.
	 */
	private void insertImage(Uri uri) {
		if (!TextUtils.isEmpty(mBlcokContent.getText().toString().trim()))
			// 判断图片之间要有换行
			mBlcokContent.getText().insert(
					mBlcokContent.getSelectionStart(), "\n");
		try {
			Bitmap temp = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			if (temp != null) {
				int h = temp.getHeight();
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = false;
				newOpts.inSampleSize = h / 300;
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				newOpts.inPurgeable = true;
				newOpts.inInputShareable = true;
				// 文件路径获取格式
				String path = URLDecoder.decode(uri.toString());
				Bitmap bitmap = BitmapFactory.decodeFile(
						path.substring(7, path.length()), newOpts);
				if (!temp.isRecycled()) {
					temp.recycle();
					temp = null;
				}
				Drawable drawable = new BitmapDrawable(getResources(), bitmap);
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				drawable.setBounds(0, 0, width, height);
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				String code = "[img]" + uri + "[/img]";
				SpannableString ss = new SpannableString(code);
				ss.setSpan(span, 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int end = mBlcokContent.getSelectionStart();
				mBlcokContent.getText().insert(end, ss);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理拍照、选择图片和@好友的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.d(TAG, "RESULT_OK");
			if (mUriList.size() <= 8) {
				mUriList.add(mOutPutFileUri);
				insertImage(mOutPutFileUri);
			} else {
				FileTypeUtil.showMsgDialog(this,
						R.string.coolyou_upload_image_too_more);
			}
			break;
		case RESULT_ADD_IMAGE_RESULT:
			Log.d(TAG, "RESULT_ADD_IMAGE_RESULT");
			ArrayList<Uri> mTmpUriList = data
					.getParcelableArrayListExtra("ImageBrowser.selectImage");
			if (!mTmpUriList.isEmpty()) {
				Log.d(TAG, "mTmpUriList:" + mTmpUriList);
				for (int i = 0; i < mTmpUriList.size(); i++) {
					insertImage(mTmpUriList.get(i));
				}
			}
			break;
		case Activity.RESULT_CANCELED:
			if (mOutPutFileUri != null) {
				File file = new File(mOutPutFileUri.getPath());
				if (file != null && file.exists()) {
					file.delete(); // 删除未提交的图像
				}
				mOutPutFileUri = null;
			}
			break;
		case 20:
			if (data != null) {
				String name = data.getStringExtra("name");
				int localtion = mBlcokContent.getSelectionStart();
				mBlcokContent.getText().insert(localtion, name);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新GridView图片
	 */
	public void UpdataGridView() {
		mImageCount = mUriList.size();
		FileTypeUtil.setHorizontalgvLength(this, mAddImGridView, mImageCount);
		Log.d(TAG, "Add images count is :" + mImageCount);
		if (mImageCount > 0) {
			setAddImageViewVisible(); // 显示图片View
			mAddImGridView.setVisibility(View.VISIBLE);
			mAddImGridView.setNumColumns(4);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int allWidth = dm.widthPixels;
			// 间隔8dp,两边加边框
			int bottom = (int) getResources().getDimension(
					R.dimen.coolyou_face_size_s);
			int itemWidth = (allWidth - bottom) / 4;
			int line_num = (int) Math.ceil((mImageCount + 1) / 4.0); // 获取图片行数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					allWidth, Util.dip2px(mContext, 85) * line_num);
			mAddImGridView.setLayoutParams(params);
			mAddImGridView.setColumnWidth(itemWidth);
			mAddImGridView.setVerticalSpacing(8);
			mAddImGridView.setStretchMode(GridView.NO_STRETCH);
			if (mGridViewAdpter == null) {
				mGridViewAdpter = new ImageGridViewNewAdapter(this,
						mAddImGridView, mUriList);
				mGridViewAdpter.setBitMapSize(itemWidth);
				mAddImGridView.setAdapter(mGridViewAdpter);
			} else {
				mGridViewAdpter.setBitMapSize(itemWidth);
				mGridViewAdpter.setImagesList(mUriList);
				mGridViewAdpter.notifyDataSetChanged();
			}
		} else {
			setAddImageView(); // 取消显示图片View
		}
	}

	public void setAddImageView() {
		mAddImGridView.setVisibility(View.GONE);
	}

	public void setAddImageViewVisible() {
		mAddImGridView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		// The loader is created here with square thumbnails of coolyou_add_iamge_minithumb. onStop
		// clears its memory cache and drops it, so each resume makes a fresh one.
		mThumbWidth = (int) getResources().getDimension(
				R.dimen.coolyou_add_iamge_minithumb);
		if (mImageBrowserLoader == null) {
			mImageBrowserLoader = ImageBrowserLoader.getInstance(this,
					new int[] { mThumbWidth, mThumbWidth });// 以长宽指定每一张image的width、hight
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mImageBrowserLoader != null && mImageBrowserLoader.getMemoryCache() != null) {
			mImageBrowserLoader.getMemoryCache().clearCache();
			mImageBrowserLoader = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the location client so its listener does not outlive the activity.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
		Util.fixInputMethodManagerLeak(this);
		super.onDestroy();
	}

	/**
	 * Ends a send attempt. It destroys the location client, cancels the send task, and removes
	 * every pending message on the post handler before clearing it.
	 */
	void clearParm() {
		if (mLocationClient != null) {
			// 关闭地址请求服务
			mLocationClient.onDestroy();
		}
		if (mPostAsyncTask != null) {
			mPostAsyncTask.cancel(true);
			mPostAsyncTask = null;
		}
		if (mSendPostHandler != null) {
			mSendPostHandler.removeCallbacksAndMessages(null);
			mSendPostHandler.clear();
		}
	}

	/**
	 * 处理发帖请求的结果
	 */
	@SuppressLint("SimpleDateFormat")
	public void setResultData(String error, String tid, String url,
			String result, List<Currency> currencies) {
		clearParm();
		Log.d(TAG, "error:" + error + "result:" + result + "url:" + url);
		CoolYouLog.addLog("Request-SendPost", "sendpost  request end!");
		CoolYouLog.markEndLog("Request-SendPost");
		CoolYouLog.printLog("Request-SendPost");
		if (error.equals("1")) {
			String tips = "";
			// Each currency is followed by two spaces; two rewards give "c1  c2  ".
			for (Currency c : currencies)
				tips += c.toString() + "  ";
			String showText = result + tips;
			Toast.makeText(appContext, showText, Toast.LENGTH_SHORT).show();
			if (mEditBundle == null || !mEditBundle.containsKey("pagenum")) {
				delPostInfo();
			}
		} else if (error.equals("-3")) {
			Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show();
			savePostInfo();
		}
	}

	/**
	 * Only a post reopened from a draft has a key; its row is deleted by id after a successful
	 * send.
	 */
	void delPostInfo() {
		if (!mDraftKey.equals("")) {
			if (mSQLDataBase == null) {
				mSQLDataBase = MainActivity.PostContentDataHelper
						.getWritableDatabase();
			}
			String[] args = { this.mDraftKey };
			mSQLDataBase.delete("postcontent", "id= ?", args);
		}
	}

	@SuppressLint("SimpleDateFormat")
	void savePostInfo() {
		if (mSQLDataBase == null) {
			mSQLDataBase = MainActivity.PostContentDataHelper
					.getWritableDatabase();
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String creatTime = sDateFormat.format(new Date());
		SharedPreferences myinfo = appContext.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		String userId = myinfo.getString("uid", "1");
		ContentValues values = new ContentValues();
		values.put("title", spSubject);
		// replaceContent changes spContent in place, so it must run before the content value is
		// read.
		replaceContent();
		values.put("content", spContent);
		values.put("postfid", spFid);
		values.put("posttypeid", spTypeId);
		values.put("location", spLocation);
		values.put("piclist", mUriList.toString());
		values.put("creattime", creatTime);
		values.put("uid", userId);
		values.put("iskupai", "false");
		if (mDraftKey.equals("")) {
			mSQLDataBase.insert("postcontent", null, values);
		} else {
			String[] args = { this.mDraftKey };
			mSQLDataBase.update("postcontent", values, "id= ?", args);
		}

		SharedPreferences.Editor editor = myinfo.edit();
		editor.putBoolean("showDraftBadge", true);
		editor.commit();
		Toast.makeText(
				appContext,
				getResources().getString(R.string.coolyou_save_postinfo,
						"<<" + spSubject + ">>"), Toast.LENGTH_SHORT).show();
	}

	private void setSubBlcokList(String mSortID, String mBlockID) {
		// The cache key for sort 3 and block 7 is "subBlock_3_72", because the literal "2" is
		// appended straight after the block id.
		String key = "subBlock_" + mSortID + "_" + mBlockID + "2";
		appState.clearFileCache(key);
	}

	/**
	 * An "is_come_from_sendpost" extra overrides spFid. The first block whose fid matches then
	 * supplies mSubBlockList. Without a match the list keeps its earlier value.
	 */
	public void updateBlockListData() {
		Bundle mBlockBundle = getIntent().getExtras();
		if (mBlockBundle != null && mBlockBundle.containsKey("is_come_from_sendpost")) {
			spFid = mBlockBundle.getString("coolfans_block_id");
		}
		if (mBlockListInfos.size() > 0) {
			for (int i = 0; i < mBlockListInfos.size(); i++) {
				if (mBlockListInfos.get(i).fid.equals(spFid)) {
					mSubBlockList = mBlockListInfos.get(i).types;
					break;
				}
			}
		}
	}

	/**
	 * Both failure paths end the attempt, show the message, and keep the content as a draft unless
	 * a post is being edited.
	 */
	public void gerResultfDataFailure(int message) {
		clearParm();
		FileTypeUtil.showMsgDialog(appContext, message);
		if (mEditBundle == null || !mEditBundle.containsKey("pagenum")) {
			savePostInfo();
		}
	}

	public void uploadImageFailure(String message) {
		clearParm();
		FileTypeUtil.showMsgDialog(appContext, message);
		if (mEditBundle == null || !mEditBundle.containsKey("pagenum")) {
			savePostInfo();
		}
	}

	/**
	 * 显示搜索到的当前位置
	 */
	@SuppressLint("DefaultLocale")
	public void showLocation(String mlocation) {
		if (!mlocation.equals("")) {
			isSearchLocation = true;
			addressTextView.setText(mlocation);
			mSearchingView.setVisibility(View.GONE);
			mResultView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds the blocks of every category and then looks up the sub-blocks again for spFid.
	 */
	public void updateBlcokListView(List<CategoryInfo> mCategoryLists) {
		if (mCategoryLists != null && mCategoryLists.size() > 0) {
			for (int i = 0; i < mCategoryLists.size(); i++) {
				mBlockListInfos.addAll(mCategoryLists.get(i).blockInfoList);
			}
		}
		if (mBlockListInfos.size() > 0) {
			updateBlockListData();
		}
	}

	/* 启动页面时捕获异常，避免崩溃 */
	private void myStartActivityForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Thread id of the post being edited; it is sent with an edit and reset to "" afterwards.
	 */
	private String mEditTid;
	private FacePagerAdapter facePagerAdapter;
	private PostContentInfo.PostFloorInfo editcont = new PostContentInfo.PostFloorInfo();
	public PersonCenterFragment.UiHandler mUiHandler;
	/**
	 * startpos and contentEdit are the running state of replace(). beginSendPost resets them to 0
	 * and "<p>" after each EditText.
	 */
	private int startpos = 0;
	private String contentEdit = "<p>";
	/**
	 * Filled by getView in edit mode with the EditText and ImageView children of every page, in
	 * display order.
	 */
	private ArrayList<View> mContentViewList = new ArrayList<View>();
	/**
	 * Edit-mode payload items: one "<p>…</p>" or "<img>…</img>" string per view. The upload task
	 * may append attachment ids and a location line.
	 */
	private ArrayList<String> mContentList = new ArrayList<String>();
	/**
	 * Built while the activity is constructed. The qualified new needs
	 * MainActivity.getBlockFragmentInstance() to be non-null at that moment, or construction
	 * throws. Message 1 runs initData and clears the first-run flag, so later launches initialize
	 * straight away.
	 */
	GridBlockFragment.BlockFragmentHandler mBlockFragmentHandler = MainActivity
			.getBlockFragmentInstance().new BlockFragmentHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				initData();
				mEditor.putBoolean("isRunFirstSharp", false);
				mEditor.commit();
			}
		};
	};

	/**
	 * 底部工具栏（定位、表情、@好友、图片）的点击监听
	 */
	private View.OnClickListener onClickImageListener = new View.OnClickListener() {
		public void onClick(View v) {
			FileTypeUtil.hideInputMethod(mBlcokContent);
			switch (v.getId()) {

			case R.id.location: { // 地址搜索
				FileTypeUtil.hideInputMethod(mBlcokContent);
				// 连接网络弹出提示信息
				if (FileTypeUtil.isNetworkAvailable(SendPostActivity.this)) {
					// A search starts only when idle and with both location views hidden. Any
					// other state, such as searching or showing a result, cancels it.
					if (isSearchLocation
							&& mSearchingView.getVisibility() == View.GONE
							&& mResultView.getVisibility() == View.GONE) {
						isSearchLocation = false;
						mSearchingView.setVisibility(View.VISIBLE);
						mResultView.setVisibility(View.GONE);
						startlocation(); // 开始地址搜索
					} else {
						cancelGetLoaction(); // 取消地址搜索
					}
				} else {
					Toast.makeText(
							SendPostActivity.this,
							SendPostActivity.this.getResources().getString(
									R.string.coolyou_network_connect_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case R.id.index_goback: {
				finish();
			}
				break;
			case R.id.face: {// 表情
				mAddImGridView.setVisibility(View.GONE);
				if (mEditBundle != null
						&& mEditBundle.containsKey("pagenum")) {
					// 关闭系统键盘
					FileTypeUtil.hideInputMethod(getFocusedText());
				} else {
					// 关闭系统键盘
					FileTypeUtil.hideInputMethod(mBlcokContent);
					FileTypeUtil.hideInputMethod(mBlcokTitle);
				}
				// In edit mode the face adapter is created lazily for the focused page editor. It
				// is refused while the title has focus, because faces go into the content only.
				if (mFaceViewLayout != null && mFaceViewLayout.getVisibility() == View.GONE) {
					if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
						// 编辑帖子时插入表情栏目
						if (facePagerAdapter == null) {
							if (mBlcokTitle.isFocused()) {
								Toast.makeText(appContext, getResources()
										.getString(R.string.coolyou_titletip),
										Toast.LENGTH_SHORT).show();
							} else {
								facePagerAdapter = ExpressionUtil
										.createDashenExpressionDialog(
												mContext,
												mFaceViewPager,
												getFocusedText(),
												"FACE_DASHEN");
							}
						}
						setFaceViewVisibility(View.VISIBLE);
					} else {
						setFaceViewVisibility(View.VISIBLE);
					}
				} else {
					setFaceViewVisibility(View.GONE);
				}
			}
				break;
			case R.id.at_friend: {
				// 跳转到@饭 界面
				if (FileTypeUtil.isNetworkAvailable(SendPostActivity.this)) {
					Intent atFriendIntent = new Intent();
					atFriendIntent.setClass(SendPostActivity.this,
							AtFriendActivity.class);
					myStartActivityForResult(atFriendIntent, 6); // 请求@饭列表
				} else {
					Toast.makeText(
							SendPostActivity.this,
							SendPostActivity.this.getResources().getString(
									R.string.coolyou_network_connect_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case R.id.photo: { // 添加图片
				setFaceViewVisibility(View.GONE);
				Intent mIntPhoto = new Intent();
				Bundle mBundle = new Bundle();
				// The browser gets the current count and list so it can mark chosen images and
				// limit new ones.
				mBundle.putInt("addphoto", mUriList.size());
				mBundle.putBoolean("fromsend", true);
				mIntPhoto.putParcelableArrayListExtra("ImageBrowser.selectImage",
						mUriList);
				mIntPhoto.putExtras(mBundle);
				mIntPhoto.setClass(SendPostActivity.this, ImageBrowserActivity.class);
				myStartActivityForResult(mIntPhoto, 2);
				break;
			}
			}
		}
	};

	/**
	 * AMap reports error code 0 on success; the address is then sent to the handler as message
	 * 10007. Any other code sends -1 and logs the code and info.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {

			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					// 定位成功，把地址交给界面显示
					String address = amapLocation.getAddress();
					Message message = new Message();
					message.what = 10007;
					message.obj = address;
					mSendPostHandler.sendMessage(message);
					Log.i(TAG, address);
				} else {
					mSendPostHandler.sendEmptyMessage(-1);
					Log.e("AmapError",
							"location Error, ErrCode:"
									+ amapLocation.getErrorCode()
									+ ", errInfo:"
									+ amapLocation.getErrorInfo());
				}
			}

		}

	};

	/**
	 * Parses the block list off the UI thread; results come back through mBlockFragmentHandler.
	 */
	class GetBlockListAsyncTask extends AsyncTask<Void, Void, Void> { // 获取板块列表

		@Override
		protected Void doInBackground(Void... params) {
			mBlockListData.parseBlockInfoData(Util.getBlockUrl(appContext));
			return null;
		}
	}

	/**
	 * Takes its arguments in the order content, location, subject. With images it first uploads
	 * every file, then sends only if all uploads succeeded. Without images it sends at once. Edit
	 * mode sends mContentList with the thread id, and a new post sends the content string.
	 */
	class SendPostAsyncTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Log.d(TAG, "SendPostAsyncTask");
			String content = params[0];
			String location = params[1];
			String subject = params[2];
			SendPostQuest mPostQuest = new SendPostQuest(appContext,
					mSendPostHandler, false);
			StringBuilder urlStrBuilder = new StringBuilder();
			urlStrBuilder.append(SEND_POST_URL);
			urlStrBuilder.append("fid=");
			urlStrBuilder.append(spFid);
			urlStrBuilder.append("&tags=");
			urlStrBuilder.append(URLEncoder.encode(spTag));
			String url = urlStrBuilder.toString();
			if (mUriList.size() > 0) {
				String cookies = FileTypeUtil.getCookies();
				// The latch is sized to the number of files, so the transport can count each
				// upload down.
				CountDownLatch threadSignal = new CountDownLatch(mUriList.size());// 根据传入的uri将其转换为文件，并进行上传
				HttpFileTransport fileTransport = new HttpFileTransport.Builder(
						appContext).filePathList(mUriList)
						.cooike(cookies).type("post")
						.countDownLatch(threadSignal)
						.interfaceImgUrl(SEND_POST_IMAGEURL).build();
				fileTransport.setOnProgressListener(new progressListener());// 设置进度监听
				fileTransport.uploadFile();
				// Checked after the upload returns, so a task cancelled meanwhile never sends the
				// post.
				if (isCancelled()) {
					return null;
				}
				ConcurrentHashMap<String, HttpFileResponse> httpFileResponses = fileTransport
						.getHttpFileResponseHashMap();
				Object[] keyArr = httpFileResponses.keySet().toArray();
				// Sorting the keys gives the responses a fixed order. The first failed upload
				// posts 10014 with its detail and stops the loop, leaving successNum short.
				Arrays.sort(keyArr);
				int successNum = 0;
				String mAttachIDArray = "\n";
				String mIDArray = "";
				for (Object key : keyArr) {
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
						mSendPostHandler.sendMessage(msg);
						break;
					}
				}
				// 若成功次数与添加的图片数目一致，则进行发帖操作
				if (successNum == mUriList.size()) {
					// The ids are split on commas. The i-th id replaces the i-th URI of mUriList,
					// turning [img]uri[/img] into [attach]id[/attach], so the id order must follow
					// the list order.
					String[] pics = mIDArray.split(",");
					if (pics != null) {
						for (int i = 0; i < pics.length; i++) {
							content = content.replace("[img]" + mUriList.get(i) + "[/img]",
									"[attach]" + pics[i] + "[/attach]");
						}
					}
					// An edit sends the attachment ids and location as extra list items instead of
					// changing the content text. mEditTid and mContentList are reset after
					// sending.
					if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
						// 添加图片到list里
						mContentList.add(mAttachIDArray);
						spImageIdList = mIDArray;
						// 判断地点
						if (!"".equals(location))
							mContentList.add("\n         --" + location);
						if (isCancelled())
							return null;
						// 编辑的发送
						mPostQuest.sendPostData(url, SEND_POST_ACTION, subject, "",
								spImageIdList, spTypeId, mEditTid, mContentList);
						mEditTid = "";
						mContentList.clear();
					} else {
						// Only this branch passes the URL through Util.addParams; the other send
						// calls use it unchanged.
						spImageIdList = mIDArray;
						// 判断地点
						if (!"".equals(location))
							content += "\n         --" + location;
						Log.d(TAG, "SENDPOST_CONTENT:" + content
								+ "SENDPOST_IMAGE_ID:" + spImageIdList);
						if (isCancelled())
							return null;
						// 普通发送
						mPostQuest.sendPostData(Util.addParams(url),
								SEND_POST_ACTION, subject, content, spImageIdList,
								spTypeId, "", new ArrayList<String>());

					}
				}
			} else {// 没有选择图片，直接上传文字内容
				if (!isCancelled()) {
					if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
						// 判断地点
						if (!location.equals(""))
							mContentList.add("\n         --" + location);
						if (isCancelled())
							return null;
						// 编辑的发送
						mPostQuest.sendPostData(url, SEND_POST_ACTION, subject, "",
								spImageIdList, spTypeId, mEditTid, mContentList);
						mEditTid = "";
						mContentList.clear();
					} else {
						// 判断地点
						if (!location.equals(""))
							content += "\n         --" + location;
						Log.d(TAG, "SENDPOST_CONTENT:" + content
								+ "SENDPOST_IMAGEID_LIST:" + spImageIdList);
						if (isCancelled())
							return null;
						// 普通发送
						mPostQuest.sendPostData(url, SEND_POST_ACTION, subject,
								content, spImageIdList, spTypeId, "", new ArrayList<String>());

					}
				}
			}
			return null;
		}

		/**
		 * Resets the progress UI to 0 of mUriList.size() before the background work starts. It
		 * skips when the views were never bound.
		 */
		@Override
		protected void onPreExecute() {
			// 发送前初始化进度显示
			if (progresstext_hint == null || progressbar_upload == null)
				return;
			String text = String.format(
					getResources().getString(R.string.coolyou_send_up_uping),
					0);
			progresstext_hint.setText(text);
			progressbar_upload.setMax(mUriList.size());
			progressbar_upload.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 更新上传进度
			if (progresstext_hint == null || progressbar_upload == null)
				return;

			// The second value is the number of files still to send. Example: with 3 images and 1
			// left, the bar shows 2. At 0 the label also says the post is being sent.
			int vlaue = values[1];
			progressbar_upload.setProgress(mUriList.size() - vlaue);
			String text = String
					.format(getResources().getString(
							R.string.coolyou_send_up_uping), mUriList.size()
							- vlaue);
			if (vlaue == 0) {
				text = text + " " + getString(R.string.coolyou_post_sending);
			}
			progresstext_hint.setText(text);
		}

		/**
		 * Forwards transport callbacks to publishProgress, so onProgressUpdate runs on the UI
		 * thread.
		 */
		class progressListener implements HttpFileTransport.OnProgressListener {// 监听进度

			@Override
			public void onProgressChange(int index, int vlaue) {
				// vlaue为0时表示上传结束
				publishProgress(index, vlaue);
			}

		}
	}

	private AdapterView.OnItemClickListener mPhotoClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long rowId) {
			// Only the position one past the last image opens the browser, and only while fewer
			// than 9 images are attached.
			if (position == mUriList.size()) { // 跳入到图片添加页面
				if (mUriList.size() < 9) { // 最多添加9张
					Intent mIntPhoto = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("addphoto", mUriList.size());
					mBundle.putBoolean("fromsend", true);
					mIntPhoto.putParcelableArrayListExtra(
							"ImageBrowser.selectImage", mUriList);
					mIntPhoto.putExtras(mBundle);
					mIntPhoto.setClass(SendPostActivity.this,
							ImageBrowserActivity.class);
					try {
						startActivityForResult(mIntPhoto, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							SendPostActivity.this,
							SendPostActivity.this.getResources().getString(
									R.string.coolyou_nomore_selected_image),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void LoginSuccess() {

	}

	@Override
	public void LoginFailed() {

	}

	/**
	 * 初始化表情布局
	 */
	private void initFaceLayout() {
		// Binds the face panel and its page-dot indicator. Edit mode returns early, because there
		// the adapter must target whichever page editor has focus when the face button is tapped.
		mFaceViewLayout = (LinearLayout) findViewById(R.id.post_face);
		mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
		pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
		mFaceViewPager
				.setOnPageChangeListener(new FacePagerChangeListener(
						pointLinear));
		if (mEditBundle != null && mEditBundle.containsKey("pagenum"))
			return;
		// Create ExpressionDialog.
		if (facePagerAdapter == null) {
			facePagerAdapter = ExpressionUtil.createDashenExpressionDialog(
					this, mFaceViewPager, mBlcokContent,
					"FACE_DASHEN");
		}
	}

	private void setFaceViewVisibility(int visibility) {
		if (null != mFaceViewLayout)
			mFaceViewLayout.setVisibility(visibility);
	}

	// 以下是处理编辑的东西
	// 得到所以的view
	private void getView() {
		// Walks the direct LinearLayout children of the edit container and adds each child view in
		// order. Views nested deeper, and children that are not LinearLayouts, are skipped.
		for (int i = 0; i < mEditTitleLayout.getChildCount(); i++) {
			if (mEditTitleLayout.getChildAt(i) instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) mEditTitleLayout
						.getChildAt(i)).getChildCount(); j++) {
					View view = ((LinearLayout) mEditTitleLayout.getChildAt(i))
							.getChildAt(j);
					mContentViewList.add(view);
				}

			}

		}
	}

	// 把startpos到n之间的文字和替换内容add追加到contentEdit中
	void replace(String old, int n, String add) {
		contentEdit = contentEdit + old.substring(startpos, n) + add;
		startpos = n + 1;
	}

	/**
	 * 根据楼层内容动态生成一个ContentLayout
	 * 
	 * @param context
	 *            上下文
	 * @param floorContent
	 *            本页的内容
	 * @param wholeFloorContent
	 *            整个楼层的内容
	 * @return 返回ContentLayout
	 */
	public static LinearLayout formContentLayout(Context context,
			ConcreteContent floorContent, ConcreteContent wholeFloorContent) {
		LinearLayout contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		String fontSizeStr = context.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE)
				.getString("fontSizeSelect", "3");

		for (ContentType type : floorContent) {
			if (type instanceof ContentText) {
				contentLayout.addView(getEditText(context, type, fontSizeStr));
			} else if (type instanceof ContentImage) {
				String url = type.getData();
				contentLayout.addView(getImageView(context, url,
						wholeFloorContent));
			}
		}
		return contentLayout;
	}

	/** 配置ContentEdit样式 */
	@SuppressLint("NewApi")
	private final static EditText getEditText(Context context,
			ContentType type, String fontSize) {
		EditText tx = new EditText(context);
		tx.setTextColor(context.getResources().getColor(
				R.color.coolyou_post_text_color));
		Util.setFontSize(false, Integer.valueOf(fontSize), tx);
		tx.setEnabled(true);
		tx.setBackgroundDrawable(null);
		tx.setSingleLine(false);
		tx.setLineSpacing(14, (float) 1.0);
		tx.setCursorVisible(true);
		tx.setMovementMethod(PostLinkMovementMethod.getInstance());
		tx.setText(Html.fromHtml(type.getData(), new NetWorkImageGetter(
				context, tx, type.getData()), new PostTagHandler(context)));
		return tx;

	}

	/**
	 * 配置ContentImage样式
	 */
	private final static ImageView getImageView(final Context context,
			String url, ConcreteContent wholeFloorContent) {
		final ImageView img = new ImageView(context);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		lp.setMargins(0, 0, 0, 12);
		img.setLayoutParams(lp);
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int disPlayWidth = metrics.widthPixels;
		int disPlayHeight = metrics.heightPixels;
		if (disPlayWidth > 600 || disPlayHeight > 800) {
			disPlayWidth = 600;
			disPlayHeight = 800;
		}
		CoolYouAppState appState = CoolYouAppState.getInstance();
		appState.mBlockImages.SynDisplayImage(url, new ImageNonViewAware(
				new ImageSize(disPlayWidth, disPlayHeight), ViewScaleType.CROP),
				null, new ImageLoadingListener() {
					private Bitmap defaultBitmap;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coolyou_kupai_default_loading);
						img.setImageBitmap(defaultBitmap);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
						if (loadedImage != null) {
							// Enlarges by 1.5 when that still fits the screen width. A 400 px
							// image on a 1080 px screen becomes 600 wide with its height scaled
							// too. An 800 px image would reach 1200, so it keeps 800 and its own
							// height.
							int width = loadedImage.getWidth();
							int height = loadedImage.getHeight();
							int scalWidth = (int) (width * 1.5);
							int scalHeight = (int) (height * 1.5);
							lp.width = scalWidth < metrics.widthPixels ? scalWidth
									: width;
							lp.height = lp.width != scalWidth ? height
									: scalHeight;
							lp.gravity = Gravity.CENTER_HORIZONTAL;
							img.setImageBitmap(loadedImage);

							if (defaultBitmap != null && !defaultBitmap.isRecycled()){
								defaultBitmap.recycle();
								defaultBitmap = null;

							}
						}

					}
				});
		// The URL tag is what beginSendPost turns back into "<img>url</img>".
		img.setTag(url);
		return img;
	}

	/**
	 * Returns the first focused page editor. When none has focus it returns a new detached
	 * EditText, so callers never get null.
	 */
	private EditText getFocusedText() {
		EditText focusedtext = new EditText(appContext);
		for (int i = 0; i < mContentViewList.size(); i++) {
			if (mContentViewList.get(i) instanceof EditText
					&& mContentViewList.get(i).isFocused()) {
				focusedtext = (EditText) mContentViewList.get(i);
				break;
			}

		}
		return focusedtext;
	}

	/**
	 * 依次检查网络、发帖时间间隔、所选子版块和标题长度，
	 * 编辑帖子时把各段内容转换后收集起来，最后检查内容并发帖
	 */
	private void beginSendPost() {
		if (!FileTypeUtil.isNetworkAvailable(SendPostActivity.this)) {
			Toast.makeText(
					SendPostActivity.this,
					SendPostActivity.this.getResources().getString(
							R.string.coolyou_network_connect_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkSendTimeInterval())
			return;

		// 判断选择的板块是否为空
		if (spTypeId.equals(""))
			FileTypeUtil.showMsgDialog(SendPostActivity.this,
					R.string.coolyou_sendpost_selected_null); // 没有选择二级板块
		else {
			spSubject = mBlcokTitle.getText().toString().trim();
			spContent = mBlcokContent.getText().toString().trim();
			if (spSubject.equals("") // 标题为空或不足3个字符时提示
					|| spSubject.length() < 3)
				FileTypeUtil.showMsgDialog(SendPostActivity.this,
						R.string.coolyou_sendpost_title_null);
			else {

				spLocation = addressTextView.getText().toString();
				// mContentViewList is filled only in edit mode, so a new post skips this
				// conversion.
				if (mEditBundle != null && mContentViewList.size() > 0) {
					mContentList.clear();
					for (int i = 0; i < mContentViewList.size(); i++) {
						if (mContentViewList.get(i) instanceof EditText) {
							String contentold = ((EditText) mContentViewList
									.get(i)).getText().toString();
							Spannable spann = ((EditText) mContentViewList
									.get(i)).getText();
							// Only ImageSpans with a source are converted. A source under a known
							// smiley folder is matched by index in parallel resource arrays, and a
							// source with no match stays a URL.
							Object[] objList = spann.getSpans(0,
									spann.length(), Object.class);
							int lastImagePos = -1;
							for (Object obj : objList) {
								if (obj instanceof ImageSpan) {
									// 把表情图片地址换回表情代码
									String add = ((ImageSpan) obj).getSource();
									if (add != null) {
										if (add.contains("http://bbs.forum.example/static/image/smiley/jianjiao/")) {
											String[] imageCodeList = getResources()
													.getStringArray(
															R.array.coolyou_dashen_image_code);
											String[] imageUrlList = getResources()
													.getStringArray(
															R.array.coolyou_dashen_image_url);
											int imageSize = imageUrlList.length;
											for (int index = 0; index < imageSize; index++) {
												if (("http://bbs.forum.example/static/image/smiley/jianjiao/"
														+ imageUrlList[index])
														.equals(add)) {
													add = imageCodeList[index];
													break;
												}
											}
										} else if (add
												.contains("http://bbs.forum.example/static/image/smiley/default/")) {
											String[] smileyCodeList = getResources()
													.getStringArray(
															R.array.coolyou_dashen_image_code);
											String[] smileyUrlList = getResources()
													.getStringArray(
															R.array.coolyou_dashen_image_code);
											int smileySize = smileyUrlList.length;
											for (int index = 0; index < smileySize; index++) {
												if (("http://bbs.forum.example/static/image/smiley/default/"
														+ smileyUrlList[index])
														.equals(add)) {
													add = smileyCodeList[index];
													break;
												}
											}
										}
										int spanStart = spann
												.getSpanStart(obj);
										replace(contentold, spanStart, add);
										lastImagePos = spanStart;

									}
								}

							}
							// Appends the text after the last span and closes the paragraph. With
							// no spans lastImagePos is -1, so the whole text is used. Empty text
							// gives "<p></p>".
							if (lastImagePos < contentold.length() - 1) {
								contentEdit = contentEdit
										+ contentold.substring(lastImagePos + 1,
												contentold.length()) + "</p>";

							} else {
								contentEdit = contentEdit + "</p>";
							}
							mContentList.add(contentEdit);
							startpos = 0;// 每次使用完毕后，初始化参数，方便下一次使用
							contentEdit = "<p>";
						} else if (mContentViewList.get(i) instanceof ImageView) {
							// getTag() is the URL set in getImageView.
							String imgurl = "<img>"
									+ ((ImageView) mContentViewList
											.get(i)).getTag().toString() + "</img>";
							mContentList.add(imgurl);
						}

					}
				}

				checkInputContent(); // 检查内容并发帖
			}
		}
	}

	/**
	 * 检测用户输入内容
	 */
	private void checkInputContent() {

		if (Util.isLogin(this)) {
			// In edit mode the length check uses the first page view: an EditText's text, or an
			// ImageView's URL.
			if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
				for (int i = 0; i < mContentViewList.size(); i++) {
					if (mContentViewList.get(i) instanceof EditText) {
						spContent = ((EditText) mContentViewList.get(i))
								.getText().toString().trim();
						break;
					} else if (mContentViewList.get(i) instanceof ImageView) {
						spContent = ((ImageView) mContentViewList.get(i))
								.getTag().toString().trim();
						break;
					}
				}
			}
			int limit = PostUtil
					.getSendPostMinLength(SendPostActivity.this);
			if (!"".equals(spContent)
					&& PostUtil.isSatisfiedBytesLength(spContent, limit)) {
				if (FileTypeUtil.isBeyondCharLength(spSubject)) {
					// For 50 characters of content the tag is built from the first 20; shorter
					// content is used whole.
					if (spContent.length() > 20)
						spTag = FileTypeUtil.replaceBlank(spContent.substring(
								0, 20));
					else
						spTag = FileTypeUtil.replaceBlank(spContent);
					CoolYouLog.clearLog();
					CoolYouLog.addLog("Request-SendPost",
							"sendpost onclick begin!");
					CoolYouLog.markStartLog("Request-SendPost");
					FileTypeUtil.showMsgDialog(SendPostActivity.this,
							R.string.coolyou_post_sending);
					if (mPostAsyncTask != null) {
						mPostAsyncTask.cancel(true);
						mPostAsyncTask = null;
					}
					// 添加图片Uri到list中，提取出来上传
					addImageUri(spContent);
					mPostAsyncTask = new SendPostAsyncTask();
					// 有图片时先上传图片取得附件ID再发帖，否则直接发帖
					mPostAsyncTask
							.execute(spContent, spLocation, spSubject);
					FileTypeUtil.hideInputMethod(mBlcokTitle);
					finish();
				} else {
					FileTypeUtil.showMsgDialog(SendPostActivity.this,
							R.string.coolyou_sendpost_title_length);
				}
			} else {// 帖子内容小于用户设定的长度
				if (limit == 0) {
					FileTypeUtil.showMsgDialog(
							SendPostActivity.this,
							this.getResources().getString(
									R.string.coolyou_sendpost_zreo));
				} else {
					// The message shows limit/3 and limit, for example 10 and 30 when the minimum
					// is 30 bytes.
					FileTypeUtil.showMsgDialog(
							SendPostActivity.this,
							this.getResources().getString(
									R.string.coolyou_sendpost_null,
									limit / 3, limit));
				}
			}
		} else {
			// LoginSuccess and LoginFailed do nothing, so after logging in the user must tap send
			// again.
			LoginActivity mLoginActivity = new LoginActivity(mContext, false);
			mLoginActivity.setLoginListener(this);
			mLoginActivity.Login();
		}
	}

	/**
	 * Appends every non-empty block list of the categories to mBlockListInfos, creating the list
	 * if needed. A null or empty input changes nothing.
	 */
	private void parseBlockList(List<CategoryInfo> list) {
		if (list != null && list.size() > 0) {
			int size = list.size();
			if (mBlockListInfos == null) {
				mBlockListInfos = new ArrayList<BlockInfo>();
			}
			for (int i = 0; i < size; i++) {
				List<BlockInfo> blocks = list.get(i).blockInfoList;
				if (blocks != null && blocks.size() > 0) {
					mBlockListInfos.addAll(blocks);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mBlcokTitle != null && mBlcokContent != null
				&& addressTextView != null) {
			spSubject = mBlcokTitle.getText().toString();
			spContent = mBlcokContent.getText().toString();
			spLocation = addressTextView.getText().toString();
			if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
				// 编辑的话不保存
				FileTypeUtil.hideInputMethod(mBlcokTitle);
				finish();
			} else {
				if (spSubject.equals("") && spContent.equals("")
						&& spLocation.equals("")
						&& mUriList.size() == 0) {
					// 如果为空的话不保存
					FileTypeUtil.hideInputMethod(mBlcokTitle);
					finish();
				} else {
					saveDraftDialog();
				}
			}
		}
	}
}
