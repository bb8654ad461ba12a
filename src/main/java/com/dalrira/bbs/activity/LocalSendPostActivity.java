/*
 * Provides the screen for writing a forum post, either a new thread or an edit of an existing one;
 * edit mode is on whenever the intent extras contain "pagenum". The user enters a title and body
 * and can add inline images, smileys, an @-mention name and an address from the AMap location
 * client. The title-bar submit icon calls beginSendPost, which runs the checks and rebuilds the
 * edit-mode body, then checkInputContent, which starts SendPostAsyncTask. That task uploads images
 * through HttpFileTransport, swaps [img] markers for [attach] codes and posts the form with Volley
 * in startSendRequest. Replies, upload failures and location results come back as numbered
 * messages on mSendPostHandler, which shows toasts and dialogs, saves drafts to SQLite and updates
 * the address views.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemProperties;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewNewAdapter;
import com.dalrira.bbs.data.BlockListParseData;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.CategoryInfo;
import com.dalrira.bbs.entity.ConcreteContent;
import com.dalrira.bbs.entity.ContentImage;
import com.dalrira.bbs.entity.ContentText;
import com.dalrira.bbs.entity.ContentType;
import com.dalrira.bbs.entity.Currency;
import com.dalrira.bbs.entity.PostContentInfo;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.service.NetWorkImageGetter;
import com.dalrira.bbs.service.PostLinkMovementMethod;
import com.dalrira.bbs.service.PostTagHandler;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.AlertDialog;
import com.dalrira.bbs.views.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSendPostActivity extends BaseActivity {
	private static String TAG = "LocalSendPost";
	/**
	 * Built once when the class loads. New posts and edits both go to this endpoint; the "tid"
	 * form field is empty for a new thread and holds the thread id for an edit.
	 */
	private static final String SEND_POST_URL = Util.getServiceAddress() + "apkapi/city.php?mod=my&action=newthread";
	/**
	 * Image upload endpoint handed to HttpFileTransport in SendPostAsyncTask; it is not used for
	 * the post body itself.
	 */
	private static final String SEND_POST_IMAGEURL = Util.getServiceAddress()
			+ "apkapi/up_misc.php?mod=swfupload&action=swfupload&operation=upload";

	/**
	 * Image ids returned by the upload, joined by HttpFileTransport.dealWithPictureID and sent as
	 * the "imgnum" field. It stays empty when there is nothing to upload.
	 */
	private String spImageIdList = "";
	/**
	 * The sp* fields are a snapshot taken when sending starts. savePostInfo writes them to a
	 * draft, so a draft holds the last attempted values and not the live editor text.
	 */
	private String spSubject = "";
	private String spContent = "";
	/**
	 * Forum block id. It is read from the "coolfans_block_id" extra, used to pick the matching
	 * block's sub-types, and sent as "fid".
	 */
	private String spFid = "";
	/**
	 * Thread type id. GridAdapter.getView writes it when it draws the selected cell, so picking a
	 * cell in the type grid sets the post's type.
	 */
	private String spTypeId = "";
	private String spTag = "";
	/**
	 * Sub-types of the block whose fid equals spFid. They feed the type grid, and the list stays
	 * empty when no block matches.
	 */
	private List<BlockInfo.SubListInfo> mSubBlockList;
	private List<BlockInfo> mBlockListInfos;
	private TitleBar mTitleBar;
	private EditText mBlcokTitle;
	private EditText mBlcokContent;
	private LinearLayout imageLayout;
	private ImageView mImageFace;
	private ImageView mImageLocate;
	private ImageView mImageAtFriend;
	private ImageView mPhotoImage;
	private LinearLayout mFaceViewLayout;
	private ViewPager mFaceViewPager;
	private LinearLayout pointLinear;
	private LinearLayout mSearchingView;
	private LinearLayout mResultView;
	private TextView addressTextView;
	private GridView mAddImGridView;
	private ImageGridViewNewAdapter mGridViewAdpter;
	private Uri mOutPutFileUri; // stores the output file

	private ArrayList<CategoryInfo> mCategoryInfoList;
	private CoolYouAppState appState;
	public PersonCenterFragment.UiHandler mUiHandler;
	private Context mContext;
	private Context appContext;
	/**
	 * Non-zero means the night theme. Both onCreate and GridAdapter read it to choose styles.
	 */
	private int theme;
	private RequestQueue mRequestQueue;
	private int mImageCount;
	private String spLocation;

	/**
	 * onActivityResult compares this value with the resultCode, not the requestCode.
	 */
	private static final int RESULT_ADD_IMAGE_RESULT = 100;
	private int mThumbWidth;
	public AMapLocationClient mLocationClient = null;
	/**
	 * the choose uri when click on add icon
	 */
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	private StringRequest mStringRequest;
	private AlertDialog mSaveDraftDialog;
	/**
	 * True while idle. The location click sets it false when a lookup starts, and showLocation or
	 * cancelGetLoaction set it back to true.
	 */
	private boolean isSearchLocation = true;

	private SendPostAsyncTask mPostAsyncTask;

	/**
	 * startpos and contentEdit form a cursor and a buffer that replace() uses while beginSendPost
	 * turns one edit-mode EditText into a "<p>...</p>" paragraph. Both are reset after each
	 * paragraph.
	 */
	private int startpos = 0;
	private String contentEdit = "<p>";
	private LinearLayout mEditTitleLayout;
	private String mEditTid;
	/**
	 * Intent extras. A "pagenum" key in them switches many branches of this class into edit mode.
	 */
	private Bundle mEditBundle;
	private PostContentInfo.PostFloorInfo editcont = new PostContentInfo.PostFloorInfo();
	private GridView subGridView;
	/**
	 * Edit mode only: the EditText and ImageView children of every page layout, flattened in
	 * display order by getView().
	 */
	private ArrayList<View> mContentViewList = new ArrayList<View>();
	/**
	 * Edit mode only: body pieces (paragraphs, <img> tags, attach codes, location) joined with no
	 * separator into the "message" field. It is cleared after each send.
	 */
	private ArrayList<String> mContentList = new ArrayList<String>();
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPreferences;
	private ProgressBar progressbar_upload;
	private TextView progresstext_hint;
	private SharedPreferences pref;
	private SQLiteDatabase mSQLDataBase;
	private FacePagerAdapter facePagerAdapter;
	private ImageBrowserLoader mImageBrowserLoader;
	/**
	 * Created on the main thread while the activity is constructed, so every handleMessage runs on
	 * the UI thread. Codes used: 10003 post result, 10014 image upload failure, 10007 address
	 * found, -1 location error.
	 */
	private Handler mSendPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String error;
			String result;
			switch (msg.what) {
			// setResultData runs first for every 10003 message. For a JSON parse failure (arg1
			// 1204) or a network error (arg1 1206) a failure dialog is also shown.
			case 10003:
				Bundle mBundle = msg.getData();
				error = mBundle.getString("error");
				String mTid = mBundle.getString("tid");
				String mUrl = mBundle.getString("thread_url");
				result = mBundle.getString("return");
				// Only the success branch of startSendRequest puts this list in; other replies
				// leave it null. setResultData reads it only when the error code is "0".
				List<Currency> currencies = (List<Currency>) mBundle.getSerializable("currency");
				setResultData(error, mTid, mUrl, result, currencies);
				switch (msg.arg1) {
				case 1204:
					gerResultfDataFailure(R.string.coolyou_http_get_entity_error);
					break;
				case 1206:
					gerResultfDataFailure(R.string.coolyou_http_server_unkown_exception);
					break;
				default:
					break;
				}
				break;
			case 10014:
				// Carries the server's detail text for the first image that failed to upload.
				uploadImageFailure(String.valueOf(msg.obj));
				break;
			case 10007:
				showLocation(String.valueOf(msg.obj));
				break;
			case -1:
				// Location lookup failed: the searching state is reset before the AMap error text
				// is shown.
				cancelGetLoaction();
				Toast.makeText(appContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so that themed attributes apply to the
		// inflated layout.
		theme = getSharedPreferences("mytheme", MODE_PRIVATE).getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_send);
		} else {
			setTheme(R.style.DayTheme_send);
		}
		setContentView(R.layout.coolyou_sendpost_activity_newlayout);
		initTitleBar();
		appState = CoolYouAppState.getInstance();
		appContext = CoolYouAppState.getApplicationContext();
		mRequestQueue = appState.getRequestQueue();
		mContext = this;
		mUiHandler = appState.getUiHandler();
		// This store holds "lastSendPostTime", which onResponse writes and checkSendTimeInterval
		// reads.
		pref = getSharedPreferences("postParamLimit", MODE_PRIVATE);
		init();
		// The location client is created after init(), so views exist before any location callback
		// posts a message to mSendPostHandler.
		mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
		mLocationClient.setLocationListener(locationListener);
	}

	/**
	 * findView must run before initData, because initData calls initView, which uses the EditTexts
	 * and image buttons found here.
	 */
	private void init() {
		mPreferences = getSharedPreferences("myinfo", MODE_PRIVATE);
		mEditor = mPreferences.edit();
		findView();
		initData();
	}

	/**
	 * Loads the list of blocks so that the sub-type grid can be filled. The cached hot-post block
	 * list is tried first; if it is empty, a category list saved under "block" is flattened into
	 * blocks. initView runs first because it sets spFid from the extras, and updateBlockListData
	 * matches on spFid.
	 */
	private void initData() {
		mBlockListInfos = BlockListParseData.getHotPostDataInfo();
		mSubBlockList = new ArrayList<BlockInfo.SubListInfo>();
		initView();
		if (mBlockListInfos != null && mBlockListInfos.size() > 0) {
			updateBlockListData();
		} else {
			boolean isConnect = FileTypeUtil.isNetworkAvailable(mContext);
			Object o = appState.readObject("block");
			// The instanceof check guards the unchecked cast below; anything else stored under
			// "block" counts as no data.
			if (null != o && o instanceof ArrayList<?>) {
				mCategoryInfoList = (ArrayList<CategoryInfo>) o;
			} else {
				mCategoryInfoList = null;
			}
			if (null != mCategoryInfoList && !mCategoryInfoList.isEmpty()) {
				if (mBlockListInfos == null) {
					mBlockListInfos = new ArrayList<BlockInfo>();
				}
				for (int i = 0; i < mCategoryInfoList.size(); i++) {
					mBlockListInfos.addAll(mCategoryInfoList.get(i).blockInfoList);
				}
				if (mBlockListInfos != null && mBlockListInfos.size() != 0) {
					updateBlockListData();
				} else {
					// A fetch task is started only when the network is up and the
					// "isRunFirstSharp" flag has already been cleared.
					if (isConnect && !mPreferences.getBoolean("isRunFirstSharp", true)) {
						GetBlockListAsyncTask mBlockListAsyncTask = new GetBlockListAsyncTask();
						mBlockListAsyncTask.execute();
					}
				}
			}
		}
		// The adapter is created again here because mSubBlockList may have been replaced by
		// updateBlockListData after findView first set up the grid.
		initSubGridView();
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText(getString(R.string.local_send_post));
		mTitleBar.setTitleRightIcon(getResources().getDrawable(R.drawable.coolyou_submit_post));
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
			@Override
			public void rightTitleBarIconOnClick() {
				// The submit icon is the only entry to the send flow: beginSendPost, then
				// checkInputContent, then SendPostAsyncTask.
				beginSendPost();
			}

			@Override
			public void leftTitleBarIconOnClick() {
				FileTypeUtil.hideInputMethod(mBlcokTitle);
				finish();
			}

			@Override
			public void titleTextAreaOnClick() {
			}
		});
	}

	/**
	 * Builds the form fields and queues a Volley POST. It is called from
	 * SendPostAsyncTask.doInBackground. Volley delivers callbacks on the main thread, and each
	 * outcome is turned into a 10003 message so handling stays in one place.
	 */
	private void startSendRequest(String url, final String subject, String content, final String imageId,
			final String typeid, String tid) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("subject", subject);
		map.put("message", content);
		map.put("imgnum", imageId);
		map.put("typeid", typeid);
		map.put("tid", tid);
		map.put("fid", spFid);
		map.put("mobile_from", FileTypeUtil.getPhonyType());
		map.put("bbs_version", FileTypeUtil.getVersionName(mContext));
		// A hidden platform property. An empty default means devices without it fall through to
		// the generic version below.
		String osversion = SystemProperties.get("ro.build.uiversion", "");
		// 360 OS: build the version from the ui version, build number and OTA channel
		if (osversion.contains("360")) {
			// Takes characters 6 to 9 of the property, so it needs a value at least 10 characters
			// long. For example "ABC360V5.1x" gives "360 OS V5.1".
			osversion = "360 OS " + osversion.substring(6, 10);
			String id = SystemProperties.get("ro.build.version.incremental", "");

			// Only long incremental ids are trimmed, to the text between the first '.' at index 2
			// or later and the first '.' at index 4 or later. For example "ab.1234.cd.efghij" has
			// dots at 2 and 7, giving "1234". If the first such dot is already at index 4 or
			// later, both searches find it and id becomes empty.
			if (id.length() > 14) {
				int start = id.indexOf(".", 2);
				int end = id.indexOf(".", 4);
				if (start > 0 && end > 0) {
					id = id.substring(start + 1, end);
				}
			}
			String type = SystemProperties.get("ro.build.ota.type", "");
			// The OTA channel picks a label: one for "weekly", one for "nightly", and a third for
			// any other value, including an empty one.
			if ("weekly".equals(type)) {
				type = "公测版";
			} else if ("nightly".equals(type)) {
				type = "内测版";
			} else {
				type = "稳定版";
			}
			// With no build id the label follows the version directly; otherwise a '.' and the id
			// come between them.
			if (id.isEmpty()) {
				map.put("mobile_version", osversion + type);
			} else {
				map.put("mobile_version", osversion + "." + id + type);
			}
		} else {
			map.put("mobile_version", FileTypeUtil.getPhonyVersion());
		}

		mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				Log.i(TAG, result);
				// The send time is stored for any server reply, successful or not, so the interval
				// check in checkSendTimeInterval throttles the next attempt whatever the outcome.
				long end = System.currentTimeMillis();
				SharedPreferences share = mContext.getSharedPreferences("postParamLimit",
						Context.MODE_PRIVATE);
				share.edit().putLong("lastSendPostTime", end).commit();
				try {
					JSONObject jsonObj = new JSONObject(result);
					// A reply with "ret_no" is structured, and "0" means success. A reply without
					// it is reported as error "-1" using its "message" field.
					if (jsonObj.has("ret_no")) {
						String mError = jsonObj.optString("ret_no", "-1");
						String mResult = jsonObj.optString("ret_message",
								mContext.getResources().getString(R.string.coolyou_http_get_entity_error));
						if (mError.equals("0")) {
							JSONObject jso = jsonObj.getJSONObject("result");
							String mTid = jso.optString("tid", "");
							String mThreadUrl = jso.optString("thread_url", "");
							JSONArray currencyArray = new JSONArray();
							List<Currency> currencies = new ArrayList<Currency>();
							// Each "credit_change" entry becomes a Currency with a name and a
							// reward amount. setResultData adds them to the success toast.
							if (jso.has("credit_change")) {
								currencyArray = jso.getJSONArray("credit_change");
								for (int i = 0; i < currencyArray.length(); i++) {
									Currency c = new Currency();
									JSONObject currencyObj = currencyArray.getJSONObject(i);
									c.nameCn = currencyObj.getString("credit_name");
									c.setReward(currencyObj.getInt("change_value"));
									currencies.add(c);
								}
							}

							Bundle mMsgBundle = new Bundle();
							mMsgBundle.putString("error", mError);
							mMsgBundle.putString("tid", mTid);
							mMsgBundle.putString("thread_url", mThreadUrl);
							mMsgBundle.putString("return", mResult);
							// The cast holds because ArrayList is Serializable.
							mMsgBundle.putSerializable("currency", (Serializable) currencies);
							Message msg = new Message();
							msg.what = 10003;
							msg.setData(mMsgBundle);
							mSendPostHandler.sendMessage(msg);
						} else {
							Bundle mMsgBundle = new Bundle();
							mMsgBundle.putString("error", mError);
							mMsgBundle.putString("return", mResult);
							Message msg = new Message();
							msg.what = 10003;
							msg.setData(mMsgBundle);
							mSendPostHandler.sendMessage(msg);
						}

					} else {
						// Falls back to the generic entity-error string when the reply has no
						// "message".
						String message = jsonObj.optString("message",
								mContext.getResources().getString(R.string.coolyou_http_get_entity_error));
						Bundle mMsgBundle = new Bundle();
						mMsgBundle.putString("error", "-1");
						mMsgBundle.putString("return", message);
						Message msg = new Message();
						msg.what = 10003;
						msg.setData(mMsgBundle);
						mSendPostHandler.sendMessage(msg);

					}

				} catch (JSONException e) {
					// No "return" text is put in, so the handler's arg1 1204 branch supplies the
					// user-facing message.
					Bundle mMsgBundle = new Bundle();
					mMsgBundle.putString("error", "-1");
					Message msg = new Message();
					msg.what = 10003;
					msg.arg1 = 1204;
					msg.setData(mMsgBundle);
					mSendPostHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley failure, such as a timeout or an HTTP error, is reported as arg1
				// 1206.
				Message msg = new Message();
				msg.what = 10003;
				msg.arg1 = 1206;
				Bundle mMsgBundle = new Bundle();
				mMsgBundle.putString("error", "-1");
				msg.setData(mMsgBundle);
				mSendPostHandler.sendMessage(msg);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map as the POST body. It is the same map built above,
				// captured as final.
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The login session travels as a raw cookie header taken from FileTypeUtil.
				headers.put("cookie", FileTypeUtil.getCookies());
				return headers;
			}
		};
		mStringRequest.setCacheEntry(new Cache.Entry());
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * The right button saves a draft and then closes; the left button closes without saving. Both
	 * hide the keyboard first.
	 */
	private void saveDraftDialog() {
		mSaveDraftDialog = new AlertDialog(this, R.style.myDialogTheme);
		mSaveDraftDialog.setOnAlertDialogOnclickListener(new AlertDialog.AlertDialogOnclickListener() {
			@Override
			public void rightButttonOnclick() {
				if (mSaveDraftDialog != null) {
					mSaveDraftDialog.dismiss();
				}
				savePostInfo();
				FileTypeUtil.hideInputMethod(mBlcokContent);
				finish();
			}

			@Override
			public void leftButtonOnclick() {
				if (mSaveDraftDialog != null) {
					mSaveDraftDialog.dismiss();
				}
				FileTypeUtil.hideInputMethod(mBlcokContent);
				finish();
			}

			@Override
			public void checkBoxChecked() {
			}

			@Override
			public void checkBoxDisChecked() {
			}
		});
		mSaveDraftDialog.show();
		mSaveDraftDialog.setTitle(getResources().getString(R.string.coolyou_search_dialog_title));
		mSaveDraftDialog.setMessage(getResources().getString(R.string.coolyou_tip_save_postinfo));
		mSaveDraftDialog.setCanceledOnTouchOutside(true);

	}

	private void findView() {

		mEditTitleLayout = (LinearLayout) findViewById(R.id.edittitlelayout);
		mAddImGridView = (GridView) findViewById(R.id.add_images_gridview);
		mAddImGridView.setOnItemClickListener(mPhotoClickListener);
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		mImageFace = (ImageView) findViewById(R.id.face);
		mImageFace.setOnClickListener(onClickImageListener);
		mImageLocate = (ImageView) findViewById(R.id.location);
		mImageLocate.setOnClickListener(onClickImageListener);
		mImageAtFriend = (ImageView) findViewById(R.id.at_friend);
		mImageAtFriend.setOnClickListener(onClickImageListener);
		mPhotoImage = (ImageView) findViewById(R.id.photo);
		mPhotoImage.setOnClickListener(onClickImageListener);
		initSubGridView();
		mBlcokTitle = (EditText) findViewById(R.id.post_titile);
		mBlcokContent = (EditText) findViewById(R.id.edit_content);
		addressTextView = (TextView) findViewById(R.id.address_text);
		mResultView = (LinearLayout) findViewById(R.id.location_address);
		mSearchingView = (LinearLayout) findViewById(R.id.location_searching);
	}

	/**
	 * Returns false and shows the remaining seconds when the last send was too recent. For
	 * example, with a 30000 ms limit and a send 12000 ms ago, left is 18000 and the toast shows
	 * 18. The cast applies before the division, so left is cut to int milliseconds first. With no
	 * stored time the default 0 makes the interval huge, so the check passes.
	 */
	protected boolean checkSendTimeInterval() {
		long currentTime = System.currentTimeMillis();
		long lastSendTime = pref.getLong("lastSendPostTime", 0);
		long interval = currentTime - lastSendTime;
		long left = PostUtil.getSendPostIntervalLimit(mContext) - interval;
		if (left > 0) {
			Toast.makeText(mContext, getResources()
					.getString(R.string.coolyou_letter_send_content_time_limit_tips, (int) left / 1000),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fills the title, body and mUriList from an ACTION_SEND or ACTION_SEND_MULTIPLE share.
	 * Content URIs are resolved to file paths, and only files that exist are kept. Other schemes
	 * are added unchanged.
	 */
	private void dealWithSharedContent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && !type.equals("")) {
			if (type.indexOf("text/") != -1 || "text/plain".equals(type)) {
				// 处理文本
				String mExtaSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				String mExtaContext = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (mExtaSubject != null) {
					mBlcokTitle.setText(mExtaSubject);
				}
				if (mExtaContext != null) {
					mBlcokContent.setText(mExtaContext);
				}

			} else if (type.indexOf("image/") != -1) {
				// 处理图片
				String mExtaSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				String mExtaContext = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (mExtaSubject != null) {
					mBlcokTitle.setText(mExtaSubject);
				}
				if (mExtaContext != null) {
					mBlcokContent.setText(mExtaContext);
				}

				Uri uri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null) {
					if (uri.getScheme().equals("content")) {
						// checkFileUriPath returns "" when lookup fails, and new File("") does not
						// exist, so such shares are skipped.
						File uriPath = new File(checkFileUriPath(uri));
						if (uriPath != null && uriPath.exists()) {
							mUriList.add(Uri.fromFile(uriPath));
						}
					} else {
						mUriList.add(uri);
					}

				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && !type.equals("")) {
			if (type.indexOf("image/") != -1) {
				// 处理一次传输多张图片
				ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (list != null) {
					Iterator<Parcelable> i = list.iterator();
					Uri uri;
					while (i.hasNext()) {
						uri = (Uri) i.next();
						if (uri.getScheme().equals("content")) {
							File uriPath = new File(checkFileUriPath(uri));
							if (uriPath != null && uriPath.exists()) {
								mUriList.add(Uri.fromFile(uriPath));
							}
						} else {
							mUriList.add(uri);
						}

					}
				}
			}

		}

	}

	/**
	 * 根据Uri查询图片在本地的文件路径
	 */
	private String checkFileUriPath(Uri uriPath) {
		// Looks up the MediaStore DATA column for the URI. Any failure is caught, including a null
		// cursor, a missing column or an empty cursor where getString throws, and the method then
		// returns "".
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		String img_path = "";
		try {
			cursor = getContentResolver().query(uriPath, proj, null, null, null);
			int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			img_path = cursor.getString(actual_image_column_index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return img_path;
	}

	/**
	 * Touching either field hides the smiley panel and shows the image toolbar. The hint is
	 * cleared while a field has focus. In edit mode the single body box is replaced by one layout
	 * per page of the existing content.
	 */
	private void initView() {
		mBlcokContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setFaceViewVisibility(View.GONE);
					imageLayout.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		mBlcokContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus)
					mBlcokContent.setHint("");
				else
					mBlcokContent.setHint(R.string.coolyou_comment);
			}
		});
		mBlcokTitle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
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
				if (hasFocus)
					mBlcokTitle.setHint("");
				else
					mBlcokTitle.setHint(R.string.coolyou_inputtitle);
			}
		});
		mEditBundle = getIntent().getExtras();
		if (mEditBundle != null) {
			spFid = mEditBundle.getString("coolfans_block_id");
			// Edit mode: @-mention and photo picking are hidden, and the title and body come from
			// the serialized floor passed as "editcontent".
			if (mEditBundle.containsKey("pagenum")) {
				mImageAtFriend.setVisibility(View.GONE);
				mPhotoImage.setVisibility(View.GONE);
				mEditTid = mEditBundle.getString("tid");
				editcont = (PostContentInfo.PostFloorInfo) mEditBundle.getSerializable("editcontent");
				int pagenum = mEditBundle.getInt("pagenum");
				mBlcokTitle.setTextColor(this.getResources().getColor(R.color.coolyou_post_text_color));
				mBlcokTitle.setText(editcont.subject);
				mBlcokTitle.setSelection(mBlcokTitle.getText().length());
				// divideContent is called again on every pass. pagenum must not exceed the number
				// of chunks it returns, or get(i) throws.
				for (int i = 0; i < pagenum; i++) {

					mEditTitleLayout.addView(formContentLayout(mContext,
							PostUtil.divideContent(editcont.contents).get(i), editcont.contents));
				}
				// Flattens the new page layouts into mContentViewList. beginSendPost,
				// checkInputContent and getFocusedText all read that list.
				getView();
				mBlcokContent.setVisibility(View.GONE);

				// Edit-mode fields only hide the smiley panel on touch; the image toolbar is left
				// alone.
				for (int i = 0; i < mContentViewList.size(); i++) {
					if (mContentViewList.get(i) instanceof EditText) {
						((EditText) mContentViewList.get(i)).setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View arg0, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									setFaceViewVisibility(View.GONE);
								}
								return false;
							}
						});
					}
				}
			}

		}
		// Runs after edit mode is detected, because initFaceLayout binds the smiley pager to
		// mBlcokContent only for new posts.
		initFaceLayout();
	}

	private void initSubGridView() {
		subGridView = (GridView) findViewById(R.id.sub_grid);
		subGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setListViewHeightBasedOnChildren(subGridView);
		subGridView.setAdapter(new GridAdapter(mContext));
		subGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				((GridAdapter) parent.getAdapter()).setNotifyDataChange(position);

			}
		});

	}

	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(GridView gridView) {
		if (gridView == null) {
			return;
		}
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();
		int num = gridView.getNumColumns();// 获取gridview的列数
		if (num <= 0) {
			num = 4;
		}
		int index = count / num;
		if (index * num < count) {
			index++;
		}
		for (int i = 0; i < index; i++) {
			View view = listAdapter.getView(i, null, gridView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();// 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + (gridView.getVerticalSpacing() * (index > 0 ? index - 1 : 0)) + gridView.getPaddingTop()
				+ gridView.getPaddingBottom();
		gridView.setLayoutParams(params);

	}

	/**
	 * A single battery-saving fix is requested on a new thread. The result arrives through
	 * locationListener and then as message 10007 or -1.
	 */
	public void startlocation() {
		new Thread() {
			@Override
			public void run() {
				try {
					// 初始化定位参数
					AMapLocationClientOption mLocationOption = null;
					mLocationOption = new AMapLocationClientOption();
					// 设置定位模式为低功耗模式
					mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
					// 设置是否只定位一次,默认为false
					mLocationOption.setOnceLocation(true);
					// 设置发起定位请求的时间间隔为5000ms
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

	/**
	 * get current location release it when click the location icon again
	 */
	private void cancelGetLoaction() {
		// release the locationClient
		isSearchLocation = true;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		// remove the getLocation message
		if (mSendPostHandler != null && mSendPostHandler.hasMessages(10007)) {
			// Removing a queued 10007 stops an address that arrived just before cancelling from
			// showing the result view again.
			mSendPostHandler.removeMessages(10007);
		}
		// hide the address layout
		mSearchingView.setVisibility(View.GONE);
		mResultView.setVisibility(View.GONE);
		addressTextView.setText("");
	}

	/**
	 * Adds every URI inside "[img]...[/img]" markers to mUriList, working through the text by
	 * recursion; 5 and 6 are the lengths of the two tags. For example
	 * "a[img]u1[/img]b[img]u2[/img]" adds u1, then the call on "b[img]u2[/img]" adds u2. Each
	 * "[img]" needs a matching "[/img]" after it, or substring throws.
	 */
	private void addImageUri(String content) {
		if (content.contains("[img]")) {
			int start = content.indexOf("[img]");
			int end = content.indexOf("[/img]");
			mUriList.add(Uri.parse(content.substring(start + 5, end)));
			addImageUri(content.substring(end + 6));
		}
	}

	/**
	 * Puts an image into the body as the text "[img]uri[/img]" covered by an ImageSpan. The user
	 * sees a thumbnail while the marker text is what gets sent and later read by addImageUri. The
	 * full bitmap is decoded only to learn its height; the thumbnail is then decoded from the file
	 * path with sampling. For example height 1200 gives inSampleSize 4, and heights under 300 give
	 * 0, which the decoder treats as 1.
	 */
	private void insertImage(final Uri uri) {
		if (!TextUtils.isEmpty(mBlcokContent.getText().toString().trim())) {
			int index = mBlcokContent.getSelectionStart();
			mBlcokContent.getText().insert(index, "\n");
		}
		try {
			Bitmap temp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			int h = temp.getHeight();
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = false; // 解码完整位图
			newOpts.inSampleSize = h / 300; // 按高度约300像素缩放采样
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 减少内存
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			String path = URLDecoder.decode(uri.toString());
			Bitmap bitmap = BitmapFactory.decodeFile(path.substring(7, path.length()), newOpts);
			if (!temp.isRecycled()) {
				temp.recycle();
			}
			Drawable drawable = new BitmapDrawable(getResources(), bitmap);
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			drawable.setBounds(0, 0, width, height);

			ImageSpan span = new ImageSpan(drawable);
			String codeImage = "[img]" + uri + "[/img]";

			SpannableString ss = new SpannableString(codeImage);
			ss.setSpan(span, 0, codeImage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int end = mBlcokContent.getSelectionStart();
			mBlcokContent.getText().insert(end, ss);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 20:
			if (data != null) {
				 String name = data.getStringExtra("name");
				 int localtion = mBlcokContent.getSelectionStart();

				 mBlcokContent.getText().insert(localtion, name);
			}
			break;
		case RESULT_ADD_IMAGE_RESULT: // return by choose image and add more
										// images return data
			Log.d(TAG, "RESULT_ADD_IMAGE_RESULT");
			// Assumes the picker always returns data with this list; a null intent or list would
			// throw here.
			ArrayList<Uri> mTmpUriList = data
					.<Uri> getParcelableArrayListExtra("ImageBrowser.selectImage");
			if (!mTmpUriList.isEmpty()) {
				// 插入图片
				Log.d(TAG, "mTmpUriList:" + mTmpUriList);
				for (int i = 0; i < mTmpUriList.size(); i++) {
					insertImage(mTmpUriList.get(i));
				}
			}
			break;
		case RESULT_OK: // return by takephoto to update the imageList
			Log.d(TAG, "RESULT_OK");

			// Adding only while the size is at most 8 caps the list at 9 images, the same limit
			// mPhotoClickListener enforces.
			if (mUriList.size() <= 8) {
				mUriList.add(mOutPutFileUri);
			} else {
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_upload_image_too_more); 
			}
			break;
		case RESULT_CANCELED:
			if (null != mOutPutFileUri) {
				File file = new File(mOutPutFileUri.getPath());
				if (null != file && file.exists()) {
					file.delete();
				}
				mOutPutFileUri = null;
			}
			break;
		}
	}

	/**
	 * Lays out the thumbnail grid with 4 columns. Each column is (screen width - smiley size) / 4,
	 * and the row count leaves one extra cell for the add button. For example 5 images give ceil(6
	 * / 4) = 2 rows, each 85 dp high. With no images the grid is hidden.
	 */
	public void UpdataGridView() {
		mImageCount = mUriList.size();
		FileTypeUtil.setHorizontalgvLength(this, mAddImGridView, mImageCount);
		Log.d(TAG, "Add images count is :" + mImageCount);
		if (mImageCount > 0) {
			setAddImageViewVisible();
			mAddImGridView.setVisibility(View.VISIBLE);
			mAddImGridView.setNumColumns(4);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int allWidth = dm.widthPixels;
			float faceSize = getResources().getDimension(R.dimen.coolyou_face_size_s);
			int faceSizePx = (int) faceSize;
			int itemWidth = (allWidth - faceSizePx) / 4;
			int line_num = (int) Math.ceil((mImageCount + 1) / 4.0);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
					Util.dip2px(mContext, 85.0F) * line_num);
			mAddImGridView.setLayoutParams(params);
			mAddImGridView.setColumnWidth(itemWidth);
			mAddImGridView.setVerticalSpacing(8);
			mAddImGridView.setStretchMode(GridView.NO_STRETCH);
			// The adapter is created once and keeps a reference to mUriList; later calls only
			// resize the cells and refresh.
			if (mGridViewAdpter == null) {
				// 加图片第一次，初始化
				mGridViewAdpter = new ImageGridViewNewAdapter(this, mAddImGridView, mUriList);
				mGridViewAdpter.setBitMapSize(itemWidth);
				mAddImGridView.setAdapter(mGridViewAdpter);
			} else {
				mGridViewAdpter.setBitMapSize(itemWidth);
				mGridViewAdpter.setImagesList(mUriList);
				mGridViewAdpter.notifyDataSetChanged();
			}

		} else {
			setAddImageView();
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
		mThumbWidth = (int) getResources().getDimension(R.dimen.coolyou_add_iamge_minithumb);
		// Created lazily with square thumbnails. onStop clears its memory cache and drops the
		// reference, so it is built again on the next resume.
		if (mImageBrowserLoader == null) {
			mImageBrowserLoader = ImageBrowserLoader.getInstance(this, new int[] { mThumbWidth, mThumbWidth });
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mImageBrowserLoader != null) {
			if (mImageBrowserLoader.getMemoryCache() != null) {
				mImageBrowserLoader.getMemoryCache().clearCache();
				mImageBrowserLoader = null;
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The leak workaround runs before super.onDestroy. Pending handler messages are dropped so
		// nothing touches the finished activity, and the location client is released.
		Util.fixInputMethodManagerLeak(LocalSendPostActivity.this);
		super.onDestroy();
		if (mSendPostHandler != null) {
			mSendPostHandler.removeCallbacksAndMessages(null);
		}
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}

	}

	/**
	 * Stops any running send task and drops queued messages. A late reply or upload failure can
	 * then no longer trigger another toast or draft save.
	 */
	void clearParm() {
		if (mPostAsyncTask != null) {
			mPostAsyncTask.cancel(true);
			mPostAsyncTask = null;
		}
		if (mSendPostHandler != null) {
			mSendPostHandler.removeCallbacksAndMessages(null);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void setResultData(String error, String tid, String url, String result, List<Currency> currencies) {
		clearParm();
		Log.d(TAG, "error:" + error + "result:" + result + "url:" + url);
		if (error.equals("0")) {
			String tips = "";
			for (Currency c : currencies) {
				tips += c.toString() + "  ";
			}
			String showText = result + " " + tips;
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

	void delPostInfo() {
	}

	@SuppressLint("SimpleDateFormat")
	void savePostInfo() {
		if (mSQLDataBase == null) {
			mSQLDataBase = MainActivity.PostContentDataHelper.getWritableDatabase();
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String creatTime = sDateFormat.format(new Date());
		SharedPreferences myinfo = appContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		String userId = myinfo.getString("uid", "1");

		ContentValues values = new ContentValues();
		values.put("title", spSubject);
		values.put("content", spContent);
		values.put("postfid", spFid);
		values.put("posttypeid", spTypeId);
		values.put("location", spLocation);
		values.put("piclist", mUriList.toString());
		values.put("creattime", creatTime);
		values.put("uid", userId);
		values.put("iskupai", "false");
		mSQLDataBase.insert("postcontent", null, values);

		SharedPreferences.Editor editor = myinfo.edit();
		editor.putBoolean("showDraftBadge", true);
		editor.commit();
		Toast.makeText(appContext,
				getResources().getString(R.string.coolyou_save_postinfo, "<<" + spSubject + ">>"), Toast.LENGTH_SHORT)
				.show();
	}

	private void setSubBlcokList(String mSortID, String mBlockID) {
		// The key joins the sort and block ids with a trailing "2". For example sort 5 and block
		// 12 give "subBlock_5_122".
		String key = "subBlock_" + mSortID + "_" + mBlockID + "2";
		appState.clearFileCache(key);
	}

	/**
	 * When the extras carry "is_come_from_sendpost", spFid is taken from them again. The first
	 * block whose fid equals spFid supplies mSubBlockList; if none matches, the list is left as it
	 * was.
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

	class GetBlockListAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

	}

	public void gerResultfDataFailure(int message) {
		clearParm();
		FileTypeUtil.showMsgDialog(appContext, message);
	}

	/**
	 * A draft is saved only for new posts; a failed edit is not stored.
	 */
	public void uploadImageFailure(String message) {
		clearParm();
		FileTypeUtil.showMsgDialog(appContext, message);
		// 保存图片上传不成功的帖子
		if (mEditBundle == null || !mEditBundle.containsKey("pagenum")) {
			savePostInfo();
		}

	}

	public void showLocation(String mlocation) {
		// An empty address is ignored, so the searching view stays visible until the next message
		// or a cancel.
		if (!mlocation.equals("")) {
			isSearchLocation = true;
			addressTextView.setText(mlocation);
			mSearchingView.setVisibility(View.GONE);
			mResultView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends each category's blocks to mBlockListInfos, which must already exist, then picks the
	 * sub-types again.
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

	private void myStartActivityForResult(Intent intent, int requestCode) {
		try {
			// Exceptions such as a missing target activity are caught and logged, so a tap never
			// crashes the screen.
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For new posts the smiley pager is built once and bound to mBlcokContent. In edit mode it is
	 * built on the first smiley tap and bound to whichever edit field has focus then.
	 */
	private void initFaceLayout() {
		mFaceViewLayout = (LinearLayout) findViewById(R.id.post_face);
		mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
		pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
		mFaceViewPager.setOnPageChangeListener(new FacePagerChangeListener(pointLinear));
		if (mEditBundle == null || !mEditBundle.containsKey("pagenum")) {
			if (facePagerAdapter == null) {
				facePagerAdapter = ExpressionUtil.createDashenExpressionDialog(mContext, mFaceViewPager, mBlcokContent,
						"FACE_DASHEN");
			}
		}
	}

	private void setFaceViewVisibility(int visibility) {
		if (mFaceViewLayout != null) {
			mFaceViewLayout.setVisibility(visibility);
		}
	}

	private View.OnClickListener onClickImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FileTypeUtil.hideInputMethod(mBlcokContent);
			final int id = v.getId();
			if (R.id.location == id) {

				FileTypeUtil.hideInputMethod(mBlcokContent);
				if (!FileTypeUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, getResources().getString(R.string.coolyou_network_connect_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// Works as a toggle. A lookup starts only when idle and with both address
					// views hidden; a tap while searching or while an address is shown cancels and
					// clears it.
					if (isSearchLocation && (mSearchingView.getVisibility() == View.GONE)
							&& (mResultView.getVisibility() == View.GONE)) {
						// start get your current location
						isSearchLocation = false;
						mSearchingView.setVisibility(View.VISIBLE);
						mResultView.setVisibility(View.GONE);
						// obtain the location suite info
						startlocation();
					} else {
						cancelGetLoaction();
					}
				}
			} else if (R.id.index_goback == id) {
				finish();
			} else if (R.id.face == id) {
				mAddImGridView.setVisibility(View.GONE);
				if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
					FileTypeUtil.hideInputMethod(getFocusedText());
				} else {
					FileTypeUtil.hideInputMethod(mBlcokContent);
					FileTypeUtil.hideInputMethod(mBlcokTitle);
				}
				if (mFaceViewLayout != null && mFaceViewLayout.getVisibility() == View.GONE) {
					if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {
						// The edit-mode pager is bound only once. If the title has focus at the
						// first tap, a tip is shown and no pager is built, yet the panel below is
						// still made visible.
						if (facePagerAdapter == null) {
							if (mBlcokTitle.isFocused()) {
								Toast.makeText(appContext, getResources().getString(R.string.coolyou_titletip),
										Toast.LENGTH_SHORT).show();
							} else {
								facePagerAdapter = ExpressionUtil.createDashenExpressionDialog(mContext,
										mFaceViewPager, getFocusedText(), "FACE_DASHEN");
							}
						}
						setFaceViewVisibility(View.VISIBLE);
					} else {
						setFaceViewVisibility(View.VISIBLE);
					}
				} else {
					setFaceViewVisibility(View.GONE);
				}
			} else if (R.id.at_friend == id) {
				if (!FileTypeUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, getResources().getString(R.string.coolyou_network_connect_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent atFriendIntent = new Intent();
					atFriendIntent.setClass(mContext, AtFriendActivity.class);
					myStartActivityForResult(atFriendIntent, 6);
				}
			} else if (R.id.photo == id) {// choose photos from sdcard
				setFaceViewVisibility(View.GONE);
				Intent mIntPhoto = new Intent();
				Bundle mBundle = new Bundle();
				// Tells the picker how many images are already chosen so it can apply the same
				// 9-image limit.
				mBundle.putInt("addphoto", mUriList.size());
				mBundle.putBoolean("fromsend", true);
				mIntPhoto.putParcelableArrayListExtra("ImageBrowser.selectImage", mUriList);
				mIntPhoto.putExtras(mBundle);
				mIntPhoto.setClass(mContext, ImageBrowserActivity.class);
				myStartActivityForResult(mIntPhoto, 2);
			}
		}
	};
	private AdapterView.OnItemClickListener mPhotoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			// Only the cell after the last thumbnail, the add button, reacts to a tap; taps on
			// existing thumbnails do nothing.
			if (position == mUriList.size()) {
				if (mUriList.size() < 9) {
					Intent mIntPhoto = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("addphoto", mUriList.size());

					mIntPhoto.putParcelableArrayListExtra("ImageBrowser.selectImage", mUriList);
					mIntPhoto.putExtras(mBundle);
					mIntPhoto.setClass(mContext, ImageBrowserActivity.class);
					try {
						startActivityForResult(mIntPhoto, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.coolyou_nomore_selected_image),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	private AMapLocationListener locationListener = new AMapLocationListener() {
		// A null location is ignored. Error code 0 posts the address as 10007, and any other code
		// posts the AMap error text as -1.
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					String address = amapLocation.getAddress();
					Message message = new Message();
					message.what = 10007;
					message.obj = address;
					mSendPostHandler.sendMessage(message);
				} else {
					// 定位失败
					mSendPostHandler.obtainMessage(-1, amapLocation.getErrorInfo()).sendToTarget();
					Log.e("AmapError",
							"location Error, ErrCode:" + amapLocation.getErrorCode()
							+ ", errInfo:" + amapLocation.getErrorInfo());
				}
			}

		}
	};

	/**
	 * Runs the upload and then the send off the main thread. Parameters must be passed in the
	 * order content, location, subject, which is how checkInputContent calls execute.
	 */
	class SendPostAsyncTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			Log.d(TAG, "SendPostAsyncTask");

			String content = params[0];
			String location = params[1];
			String subject = params[2];
			// Inline "[img]" markers in the body are added to mUriList, so they are uploaded
			// together with images picked in the grid or shared in.
			addImageUri(new String(content));
			if (mUriList.size() > 0) {
				String cookies = FileTypeUtil.getCookies();
				int size = mUriList.size();
				// The latch counts one per file and is handed to the transport with the URI list,
				// cookie and upload endpoint.
				CountDownLatch threadSignal = new CountDownLatch(size);
				HttpFileTransport fileTransport = new HttpFileTransport.Builder(appContext)
						.filePathList(mUriList)
						.cooike(cookies)
						.type("post")
						.countDownLatch(threadSignal)
						.interfaceImgUrl(SEND_POST_IMAGEURL)
						.build();
				fileTransport.setOnProgressListener(new progressListener());
				fileTransport.uploadFile();

				// Checked after the upload so that a task cancelled by clearParm or a new send
				// does not post.
				if (isCancelled()) {
					return null;
				}
				ConcurrentHashMap<String, HttpFileResponse> httpFileResponses = fileTransport
						.getHttpFileResponseHashMap();
				Object[] keyArr = ((AbstractMap<String, HttpFileResponse>) httpFileResponses).keySet().toArray();
				// Sorting the keys appends the ids in key order rather than the hash order of the
				// map.
				Arrays.sort(keyArr);
				int successNum = 0;
				String mAttachIDArray = "\n";
				String mIDArray = "";

				// Stops at the first failed upload and posts its detail as 10014. successNum then
				// stays below the list size, so nothing is sent.
				for (Object key : keyArr) {
					HttpFileResponse response = httpFileResponses.get(key);
					if (response.retCode == HttpFileTransport.HTTP_SUCCESS) {
						++successNum;
						mAttachIDArray += HttpFileTransport
								.dealWithPictureAttachID(response.picId);
						mIDArray += HttpFileTransport.dealWithPictureID(response.picId);
					} else {
						Message msg = new Message();
						msg.what = 10014;
						msg.obj = response.msgDetail;
						mSendPostHandler.sendMessage(msg);
						break;
					}
				}
				if (successNum == mUriList.size()) {
					// The i-th id is matched with the i-th URI by index. Each "[img]uri[/img]"
					// marker still present in the content becomes "[attach]id[/attach]"; URIs
					// without a marker cause no replacement.
					String[] pics = mIDArray.split(",");
					if (pics != null) {
						for (int i = 0; i < pics.length; ++i) {
							content = content.replace("[img]" + mUriList.get(i) + "[/img]",
									"[attach]" + pics[i] + "[/attach]");
						}
					}

					// Edit mode sends the pieces built by beginSendPost with the attach codes and
					// location added, and passes mEditTid so the server updates that thread. The
					// tid and pieces are then cleared.
					if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {// 编辑帖子
						mContentList.add(mAttachIDArray);
						spImageIdList = mIDArray;
						if (!"".equals(location)) {
							mContentList.add("\n         --" + location);
						}
						if (isCancelled()) {
							return null;
						}
						startSendRequest(SEND_POST_URL, subject, TextUtils.join("", mContentList), spImageIdList,
								spTypeId, mEditTid);
						mEditTid = "";
						mContentList.clear();
					} else {
						// New post: the attach codes, which start with a newline, go after the
						// body, and then the location line "\n         --address".
						content += mAttachIDArray;
						spImageIdList = mIDArray;
						if (!"".equals(location)) {
							content += "\n         --" + location;
						}
						Log.d(TAG,
								"SENDPOST_CONTENT:" + content
								+ "SENDPOST_IMAGE_ID:" + spImageIdList);
						if (isCancelled()) {
							return null;
						}
						startSendRequest(SEND_POST_URL, subject, content, spImageIdList, spTypeId, "");

					}
				}
			} else {
				if (isCancelled()) {
					return null;
				}
				// With no images the upload is skipped and spImageIdList is sent as it stands; the
				// rest follows the same edit and new-post split as above.
				if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {// 编辑帖子
					if (!location.equals("")) {
						mContentList.add("\n         --" + location);
					}
					if (isCancelled()) {
						return null;
					}
					startSendRequest(SEND_POST_URL, subject, TextUtils.join("", mContentList), spImageIdList,
							spTypeId, mEditTid);
					mEditTid = "";
					mContentList.clear();
				} else {
					if (!location.equals("")) {
						content += "\n         --" + location;
					}
					Log.d(TAG,
							"SENDPOST_CONTENT:" + content
							+ "SENDPOST_IMAGEID_LIST:" + spImageIdList);

					if (isCancelled()) {
						return null;
					}
					startSendRequest(SEND_POST_URL, subject, content, spImageIdList, spTypeId, "");

				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (progresstext_hint != null && progressbar_upload != null) {
				String text = String.format(
						getResources().getString(R.string.coolyou_send_up_uping), 0);
				progresstext_hint.setText(text);
				progressbar_upload.setMax(mUriList.size());
				progressbar_upload.setProgress(0);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progresstext_hint != null && progressbar_upload != null) {
				int vlaue = values[1];
				progressbar_upload.setProgress(mUriList.size() - vlaue);
				String text = String.format(
						getResources().getString(R.string.coolyou_send_up_uping),
						mUriList.size() - vlaue);
				if (vlaue == 0) {
					text += " " + getString(R.string.coolyou_post_sending);
				}
				progresstext_hint.setText(text);
			}
		}

		class progressListener implements HttpFileTransport.OnProgressListener {
			@Override
			public void onProgressChange(int max, int current) {
				// Passing progress through publishProgress moves the transport callback onto the
				// main thread for onProgressUpdate.
				SendPostAsyncTask.this.publishProgress(max, current);
			}
		}

	}

	/**
	 * Adapter for the thread-type cells. It builds a new TextView on every getView call, starts
	 * with no selection (-1), and uses isFirst to highlight a type id preset before any tap.
	 */
	private class GridAdapter extends BaseAdapter {
		private Context context;
		private int selectPos = -1;
		private boolean isFirst = true;

		GridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mSubBlockList != null ? mSubBlockList.size() : 0;
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		public void setNotifyDataChange(int id) {
			selectPos = id;
			super.notifyDataSetChanged();
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView tx = new TextView(context);
			tx.setText(mSubBlockList.get(position).name);
			tx.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			tx.setTextSize(12);
			tx.setHeight(27);
			tx.setMaxLines(1);
			tx.setGravity(Gravity.CENTER);
			// Drawing the selected cell also stores its typeid in spTypeId. That is how a tap sets
			// the type sent with the post.
			if (position == selectPos) {
				if (theme != 0) {
					tx.setBackgroundResource(R.drawable.send_post_button_night2);
					tx.setTextColor(LocalSendPostActivity.this
							.getResources().getColor(R.color.coolyou_post_final_night));
				} else {
					tx.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
				}
				selectPos = position;
				spTypeId = mSubBlockList.get(selectPos).typeid;
			} else {
				if (theme != 0) {
					tx.setBackgroundResource(R.drawable.send_post_button_night2);
					tx.setTextColor(LocalSendPostActivity.this
							.getResources().getColor(R.color.coolyou_post_send_unselect));
				} else {
					tx.setBackgroundResource(R.drawable.sendpost_unselect_tx_bg);
				}

			}

			// Only the first drawn cell whose typeid equals spTypeId gets this highlight; isFirst
			// then turns off, and later redraws use selectPos alone. Since spTypeId starts as "",
			// it matches only a type whose id is "".
			if (isFirst && position <= mSubBlockList.size() && spTypeId.equals(mSubBlockList.get(position).typeid)) {
				if (theme != 0) {
					tx.setBackgroundResource(R.drawable.send_post_button_night2);
					tx.setTextColor(LocalSendPostActivity.this
							.getResources().getColor(R.color.coolyou_post_send_unselect));
				} else {
					tx.setBackgroundResource(R.drawable.sendpost_select_tx_bg);
				}
				isFirst = false;
			}

			return tx;
		}

	}

	@Override
	public void onBackPressed() {
		FileTypeUtil.hideInputMethod(mBlcokTitle);
		finish();
	}

	/**
	 * Checks run in order: network, send interval, then a title of at least 3 characters after
	 * trimming (for example "ab" is refused). Then the address is captured, edit-mode pieces are
	 * rebuilt, and checkInputContent is called.
	 */
	private void beginSendPost() {
		if (!FileTypeUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, getResources().getString(R.string.coolyou_network_connect_fail), Toast.LENGTH_SHORT)
			.show();
			return;
		}
		if (!checkSendTimeInterval()) {
			return;
		}

		spSubject = mBlcokTitle.getText().toString().trim();
		spContent = mBlcokContent.getText().toString().trim();
		if ((spSubject != null && spSubject.equals(""))
				|| spSubject.length() < 3) {
			FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_sendpost_title_null);
			return;
		}

		// Empty when no location was found or it was cancelled, which the task checks before
		// adding a location line.
		spLocation = addressTextView.getText().toString();

		// mContentViewList is filled only in edit mode, so for a new post this loop does nothing
		// even when extras exist.
		if (mEditBundle != null) {
			if (mContentViewList.size() > 0) {
				for (int i = 0; i < mContentViewList.size(); i++) {
					if (mContentViewList.get(i) instanceof EditText) {
						String contentold = ((EditText) mContentViewList.get(i)).getText().toString();
						Spannable spann = ((EditText) mContentViewList.get(i)).getText();
						// Html.fromHtml turns each <img> into one placeholder character with an
						// ImageSpan. Each span's source URL is changed to its smiley code where
						// the two resource arrays, matched by index, list it, and is kept as the
						// URL otherwise.
						Object[] objList = spann.getSpans(0, spann.length(), Object.class);
						int lastImagePos = -1;
						// replace smiley image spans with their codes
						for (Object obj : objList) {
							if (obj instanceof ImageSpan) {
								String add = ((ImageSpan) obj).getSource();
								if (add != null) {
									if (add.contains("http://bbs.forum.example/static/image/smiley/jianjiao/")) {
										String[] imageCodeList = getResources().getStringArray(
												R.array.coolyou_dashen_image_code);
										String[] imageUrlList = getResources().getStringArray(
												R.array.coolyou_dashen_image_url);
										int imageSize = imageUrlList.length;
										for (int index = 0; index < imageSize; index++) {
											if (("http://bbs.forum.example/static/image/smiley/jianjiao/" + imageUrlList[index])
													.equals(add)) {
												add = imageCodeList[index];
												break;
											}
										}
									} else if (add.contains("http://bbs.forum.example/static/image/smiley/default/")) {
										String[] smileyCodeList = getResources().getStringArray(
												R.array.coolyou_dashen_image_code);
										String[] smileyUrlList = getResources().getStringArray(
												R.array.coolyou_dashen_image_code);
										int smileySize = smileyUrlList.length;
										for (int index = 0; index < smileySize; index++) {
											if (("http://bbs.forum.example/static/image/smiley/default/" + smileyUrlList[index])
													.equals(add)) {
												add = smileyCodeList[index];
												break;
											}
										}
									}
									int spanStart = spann.getSpanStart(obj);
									replace(contentold, spanStart, add);
									lastImagePos = spanStart;
								}
							}
						}
						// Copies the text after the last span, or the whole text when there is
						// none (lastImagePos -1). Continuing the example, "cd</p>" is added,
						// giving "<p>ab:)cd</p>". An empty field gives "<p></p>".
						if (lastImagePos < (contentold.length() - 1)) {
							contentEdit = contentEdit
									+ contentold.substring(lastImagePos + 1, contentold.length()) + "</p>";
						} else {
							contentEdit = contentEdit + "</p>";
						}

						mContentList.add(contentEdit);
						startpos = 0;
						contentEdit = "<p>";
					} else if (mContentViewList.get(i) instanceof ImageView) {
						// The tag set in getImageView holds the image URL, which is sent back as
						// "<img>url</img>".
						String imgurl = "<img>" + ((ImageView) mContentViewList.get(i)).getTag().toString() + "</img>";
						mContentList.add(imgurl);
					}
				}
			}
		}
		checkInputContent();
	}

	private void checkInputContent() {
		// Does nothing when not logged in. In edit mode spContent becomes the first content view's
		// text or image URL, and it is used only for the length check and the tag.
		if (Util.isLogin(mContext)) {
			if (mEditBundle != null && mEditBundle.containsKey("pagenum")) {// 编辑帖子
				for (int i = 0; i < mContentViewList.size(); i++) {
					if (mContentViewList.get(i) instanceof EditText) {
						spContent = (((EditText) mContentViewList.get(i)).getText().toString()).trim();
						break;
					} else if (mContentViewList.get(i) instanceof ImageView) {
						spContent = (((ImageView) mContentViewList.get(i)).getTag().toString()).trim();
						break;
					}
				}
			}

			int limit = PostUtil.getSendPostMinLength(mContext);
			// An empty body, or one too short in bytes, is refused. A limit of 0 gets its own
			// message; otherwise the message shows limit / 3 and limit, for example 10 and 30 for
			// a limit of 30.
			if ("".equals(spContent) || !PostUtil.isSatisfiedBytesLength(spContent, limit)) {
				if (limit == 0) {
					FileTypeUtil.showMsgDialog(mContext, 
							getResources().getString(R.string.coolyou_sendpost_zreo));
				} else {
					FileTypeUtil.showMsgDialog(mContext,
							getResources().getString(R.string.coolyou_sendpost_null, limit / 3, limit));
				}
				return;
			}

			if (!FileTypeUtil.isBeyondCharLength(spSubject)) {
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_sendpost_title_length);
				return;
			}

			// The tag is the first 20 characters of the body with blanks removed by FileTypeUtil.
			if (spContent.length() > 20) {
				spTag = spContent.substring(0, 20);
			} else {
				spTag = spContent;
			}
			spTag = FileTypeUtil.replaceBlank(spTag);

			FileTypeUtil.showMsgDialog(mContext, R.string.local_post_sending);
			// Any earlier task is cancelled so only one send runs. The activity then finishes at
			// once while the task keeps running in the background.
			if (null != mPostAsyncTask) {
				mPostAsyncTask.cancel(true);
				mPostAsyncTask = null;
			}
			mPostAsyncTask = new SendPostAsyncTask();
			mPostAsyncTask.execute(spContent, spLocation, spSubject);
			// hide the soft keyboard
			FileTypeUtil.hideInputMethod(mBlcokTitle);
			finish();
			return;
		}
	}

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

	/**
	 * Builds one vertical layout per page: text pieces become editable EditTexts and image pieces
	 * become ImageViews. The font size comes from "fontSizeSelect", default "3".
	 */
	public static LinearLayout formContentLayout(final Context context, final ConcreteContent floorContent,
			ConcreteContent wholeFloorContent) {
		LinearLayout contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		SharedPreferences myinfo = context.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		String fontSizeStr = myinfo.getString("fontSizeSelect", "3");
		for (ContentType type : floorContent) {
			if (type instanceof ContentText) {
				contentLayout.addView(getEditText(context, type, fontSizeStr));
			} else if (type instanceof ContentImage) {
				String url = type.getData();
				contentLayout.addView(getImageView(context, url, wholeFloorContent));
			}
		}
		return contentLayout;
	}

	@SuppressLint("NewApi")
	private static final EditText getEditText(final Context context, ContentType type, String fontSize) {
		EditText tx = new EditText(context);
		tx.setTextColor(context.getResources().getColor(R.color.coolyou_post_text_color));
		Util.setFontSize(false, Integer.valueOf(fontSize), tx);
		tx.setEnabled(true);
		tx.setBackgroundDrawable(null);
		tx.setSingleLine(false);
		tx.setLineSpacing(14, 1.0f);
		tx.setCursorVisible(true);
		tx.setMovementMethod(PostLinkMovementMethod.getInstance());
		tx.setText(Html.fromHtml(type.getData(),
				new NetWorkImageGetter(context, tx, type.getData()), new PostTagHandler(context)));
		return tx;
	}

	/**
	 * Loads the image through the app's shared loader, at most 600x800, with a placeholder while
	 * it loads. The URL goes into the view's tag for beginSendPost.
	 */
	private static final ImageView getImageView(final Context context, final String url,
			final ConcreteContent whole) {
		final ImageView img = new ImageView(context);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 0, 0, 12);
		img.setLayoutParams(lp);
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // actual
																				// phone
																				// screen
																				// width
		int disPlayWidth = metrics.widthPixels;
		int disPlayHeight = metrics.heightPixels;

		// If either side is larger, both are capped; for example a 1080x1920 screen requests
		// 600x800.
		if (disPlayWidth > 600 || disPlayHeight > 800) {
			disPlayWidth = 600;
			disPlayHeight = 800;
		}

		CoolYouAppState appState = CoolYouAppState.getInstance();
		appState.mBlockImages.SynDisplayImage(url,
				new ImageNonViewAware(new ImageSize(disPlayWidth, disPlayHeight), ViewScaleType.CROP), null,
				new ImageLoadingListener() {
			private Bitmap defaultBitmap;

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.coolyou_kupai_default_loading);
				img.setImageBitmap(defaultBitmap);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage,
					LoadedFrom arg3, Drawable arg4) {
				if (loadedImage != null) {
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					int scalWidth = (int) (width * 1.5);
					int scalHeight = (int) (height * 1.5);
					// The image is shown at 1.5 times its size when that still fits the screen
					// width, otherwise at its own size. For example on a 1080 px screen 300x200
					// becomes 450x300, while 800x600 stays 800x600 because 1200 is too wide.
					lp.width = scalWidth < metrics.widthPixels ? scalWidth : width;
					lp.height = lp.width == scalWidth ? scalHeight : height;
					lp.gravity = Gravity.CENTER_HORIZONTAL;
					img.setImageBitmap(loadedImage);

					// The placeholder is recycled only after the loaded bitmap has replaced it in
					// the view.
					if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
						defaultBitmap.recycle();
						defaultBitmap = null;
					}
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}

		});
		img.setTag(url);
		return img;
	}

	private void getView() {
		// Only LinearLayout children of the edit container are looked into, one level deep,
		// matching what formContentLayout adds.
		for (int i = 0; i < mEditTitleLayout.getChildCount(); i++) {
			if (mEditTitleLayout.getChildAt(i) instanceof LinearLayout) {
				for (int j = 0; j < ((ViewGroup) mEditTitleLayout.getChildAt(i)).getChildCount(); j++) {
					View view = ((ViewGroup) mEditTitleLayout.getChildAt(i)).getChildAt(j);
					mContentViewList.add(view);
				}
			}

		}
	}

	/**
	 * When no edit-mode field has focus, a new detached EditText is returned, so callers never get
	 * null, but smileys sent to it do not show up.
	 */
	private EditText getFocusedText() {
		EditText focusedtext = new EditText(appContext);
		for (int i = 0; i < mContentViewList.size(); i++) {
			if (mContentViewList.get(i) instanceof EditText && (mContentViewList.get(i)).isFocused() == true) {

				focusedtext = (EditText) mContentViewList.get(i);
				break;
			}
		}
		return focusedtext;
	}

	// appends the text before position n and the replacement, skipping the span character
	void replace(String old, int n, String add) {
		contentEdit = contentEdit + old.substring(startpos, n) + add;
		// Skips exactly one character, the placeholder for the image span at n.
		startpos = n + 1;
	}

}
