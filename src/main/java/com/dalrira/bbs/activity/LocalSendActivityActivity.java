/*
 * Screen for creating a local activity post: the user fills type, member count, gender, subject,
 * address, start and end time, a logo image, attached photos, optional items and a message, then
 * sends it. On start it themes itself from preferences and fetches the list of optional items,
 * which become toggle rows. On send it checks the form, then on a worker thread uploads the logo
 * and the photos, turns the returned ids into request fields, and posts the form with Volley.
 * Results come back through one Handler, which also carries results from the location client. Form
 * values live in fields that the dialogs, the upload step and the request's getParams all share.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewNewAdapter;
import com.dalrira.bbs.entity.Currency;
import com.dalrira.bbs.entity.LocalItem;
import com.dalrira.bbs.entity.LocalItemResult;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.CustomPicker;
import com.dalrira.bbs.views.TitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler is an anonymous inner object tied to this activity; onDestroy removes its pending
 * messages so none are handled after the screen is gone.
 */
@SuppressLint("HandlerLeak")
public class LocalSendActivityActivity extends BaseActivity implements
		OnClickListener {
	private Context mContext;
	private View mParentView;
	private TitleBar mTitleBar;
	private RelativeLayout mTypeLayout;
	private TextView mTypeText;
	private RelativeLayout mMemberLayout;
	private TextView mMemberText;
	private RelativeLayout mSexLayout;
	private TextView mSexText;
	private RelativeLayout mSubjectLayout;
	private TextView mSubjectText;
	private RelativeLayout mAddressLayout;
	private TextView mAddressText;
	private RelativeLayout mStartLayout;
	private TextView mStartText;
	private RelativeLayout mEndLayout;
	private TextView mEndText;
	private LinearLayout mItemLayout;
	private EditText mContentEdit;
	private ImageView mImageFace;
	private ImageView mImageLocate;
	private ImageView mImageAtFriend;

	private ImageView mPhotoImage;// 附件图片
	private RelativeLayout mPhotoLayout;// 图片按钮
	private TextView mPhotoText;// 图片显示元素

	private GridView mAddImGridView = null;
	private ImageGridViewNewAdapter mGridViewAdpter;
	private int mImageCount = 0;
	private Uri mOutPutFileUri;
	private TextView addressTextView;
	private LinearLayout mResultView;
	private LinearLayout mSearchingView;

	/**
	 * Address text from the location lookup, read in isDataRight; when not empty it is appended to
	 * the message.
	 */
	private String spLocation;

	/**
	 * Which form field the open dialog will fill: 0 type, 1 member, 2 sex, 3 subject, 4 address, 5
	 * start, 6 end. onClick sets it before opening a dialog and parseClickItem reads it when the
	 * dialog confirms; -1 makes parseClickItem do nothing.
	 */
	private int clickItem = -1;
	private String typeTitle = "";
	private String memberTitle = "";
	private String sexTitle = "";
	private String subjectTitle = "";
	private String addressTitle = "";
	private String startTitle = "";
	private String endTitle = "";

	private String subjectHint = "";
	private String addressHint = "";

	private String time = "";
	private String[] typePickers = null;
	private String[] memberPickers = null;
	private String[] sexPickers = null;

	private String startTime = "";
	private String endTime = "";

	/**
	 * Form values sent by startSendRequest; an empty string means not chosen yet, which
	 * isDataRight rejects.
	 */
	private String type = "";
	private String subject = "";
	private String address = "";
	private String member = "";
	private String sex = "";
	private String item = "";
	/**
	 * Built in isDataRight from the edit box plus location, then extended by sendPic with
	 * attachment markers, so it must not be rebuilt between those steps.
	 */
	private String message = "";
	/**
	 * Id strings returned by sendPic for the logo and for the attached photos, sent as the "logo"
	 * and "pic" fields.
	 */
	private String logo = "";
	private String photoes = "";
	/**
	 * Photo uris shown in the grid and uploaded as attachments; the logo list is separate and is
	 * replaced, not appended, each time a logo is picked.
	 */
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	private ArrayList<Uri> mLogoList = new ArrayList<Uri>();

	private ViewPager mFaceViewPager;
	private FacePagerAdapter facePagerAdapter;
	private LinearLayout mFaceViewLayout;

	/**
	 * Keys of the optional items the user has ticked; a row click adds or removes its key, so a
	 * key appears at most once.
	 */
	private List<String> itemList = new ArrayList<String>();

	private LinearLayout pointLinear;

	private RequestQueue mRequestQueue = null;
	private StringRequest mStringRequest = null;
	private static final String GET_FIELD_URL = "https://forum.example/apkapi/city.php?mod=my&action=newactivity&optionalitem=1";
	private static final String SEND_URL = "https://forum.example/apkapi/city.php?mod=my&action=newactivity";
	private static final String SEND_FILE_URL = "https://forum.example/apkapi/up_misc.php?mod=swfupload&operation=upload";
	/**
	 * True when no location lookup is running; set false when a lookup starts and back to true
	 * when it ends or is cancelled.
	 */
	private boolean isSearchLocation = true;
	public AMapLocationClient mLocationClient = null;
	/**
	 * Nonzero selects the night style here and the dark row colors in addItem.
	 */
	private int theme = 0;

	/**
	 * Four worker threads used for the upload-then-send job; shut down and cleared in onDestroy.
	 */
	private ExecutorService exServices = Executors.newFixedThreadPool(4);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView, so it is read and applied before the layout
		// is inflated.
		SharedPreferences mPreferences = getSharedPreferences("mytheme", 0);
		theme = mPreferences.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		mContext = this;
		mParentView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_local_send, null);
		setContentView(mParentView);
		// The request queue is taken before startRequest, which adds the item-list request to it.
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		initView();
		initFaceLayout();
		initData();
		startRequest();
		// The location client is only created here; startlocation configures and starts it when
		// the user taps the location icon.
		mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
		mLocationClient.setLocationListener(locationListener);
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText(getResources().getString(R.string.local_send_activity));
		mTitleBar.setTitleRightIcon(R.drawable.coolyou_android_send_icon);
		mTitleBar
				.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

					@Override
					public void titleTextAreaOnClick() {
					}

					@Override
					public void rightTitleBarIconOnClick() {
						// isDataRight also finalizes the message field, so it must run before the
						// upload job starts.
						if (isDataRight()) {
							Gson gson = new Gson();
							// The ticked keys are serialized as a JSON array string, e.g. keys a
							// and b give ["a","b"], and sent as the "item" field.
							item = gson.toJson(itemList);
							Util.popupWaitintLoginDialog(mContext,
									R.string.coolyou_bug_up_log);
							// Image decoding and upload run off the UI thread; the wait dialog
							// opened just above is dismissed by the handler when the send result
							// arrives.
							exServices.submit(new Runnable() {
								@Override
								public void run() {
									// The logo is uploaded first and without attachment markers;
									// the photos follow with isAattach true, so their markers are
									// appended to message before startSendRequest builds its
									// parameters.
									if(mLogoList != null && mLogoList.size() > 0){
										logo = sendPic(mLogoList,false);
									}
									if(mUriList != null && mUriList.size() > 0){
										photoes = sendPic(mUriList,true);
									}
									// Called from the worker thread; the request's getParams reads
									// logo, photoes and message as they stand once both uploads
									// have returned.
									startSendRequest();
								}
							});
						}
					}

					@Override
					public void leftTitleBarIconOnClick() {
						finish();
					}
				});
		mTypeLayout = (RelativeLayout) findViewById(R.id.activity_type_layout);
		mTypeLayout.setOnClickListener(this);
		mTypeText = (TextView) findViewById(R.id.activity_type_text);
		mMemberLayout = (RelativeLayout) findViewById(R.id.activity_member_layout);
		mMemberLayout.setOnClickListener(this);
		mMemberText = (TextView) findViewById(R.id.activity_member_text);
		mSexLayout = (RelativeLayout) findViewById(R.id.activity_sex_layout);
		mSexLayout.setOnClickListener(this);
		mSexText = (TextView) findViewById(R.id.activity_sex_text);
		mSubjectLayout = (RelativeLayout) findViewById(R.id.activity_subject_layout);
		mSubjectLayout.setOnClickListener(this);
		mSubjectText = (TextView) findViewById(R.id.activity_subject_text);
		mAddressLayout = (RelativeLayout) findViewById(R.id.activity_address_layout);
		mAddressLayout.setOnClickListener(this);
		mAddressText = (TextView) findViewById(R.id.activity_address_text);
		mStartLayout = (RelativeLayout) findViewById(R.id.activity_starttime_layout);
		mStartLayout.setOnClickListener(this);
		mStartText = (TextView) findViewById(R.id.activity_starttime_text);
		mEndLayout = (RelativeLayout) findViewById(R.id.activity_endtime_layout);
		mEndLayout.setOnClickListener(this);
		mEndText = (TextView) findViewById(R.id.activity_endtime_text);
		mItemLayout = (LinearLayout) findViewById(R.id.local_send_item);
		mContentEdit = (EditText) findViewById(R.id.local_activity_message);
		mImageFace = (ImageView) findViewById(R.id.face);
		mImageFace.setOnClickListener(this);
		mImageLocate = (ImageView) findViewById(R.id.location);
		mImageLocate.setOnClickListener(this);
		mImageAtFriend = (ImageView) findViewById(R.id.at_friend);
		mImageAtFriend.setOnClickListener(this);

		mPhotoImage = (ImageView) findViewById(R.id.photo);
		mPhotoImage.setOnClickListener(this);
		mPhotoLayout = (RelativeLayout) findViewById(R.id.activity_photo_layout);
		mPhotoLayout.setOnClickListener(this);
		mPhotoText = (TextView) findViewById(R.id.activity_photo_text);
		addressTextView = (TextView) findViewById(R.id.address_text);
		mResultView = (LinearLayout) findViewById(R.id.location_address);
		mSearchingView = (LinearLayout) findViewById(R.id.location_searching);

		// While the message box has focus the window pans for the keyboard instead of resizing; it
		// resizes again when focus leaves.
		mContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean fouces) {
				if (fouces) {
					LocalSendActivityActivity.this.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				} else {
					LocalSendActivityActivity.this
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}
		});
		/** 初始化照片显示控件 */
		mAddImGridView = (GridView) findViewById(R.id.add_images_gridview);
		// Clicks on the grid are handled by mPhotoClickListener, which only reacts to the trailing
		// add cell.
		mAddImGridView.setOnItemClickListener(mPhotoClickListener);
	}

	/** 初始化表情布局 */
	private void initFaceLayout() {

		mFaceViewLayout = (LinearLayout) findViewById(R.id.post_face);
		mFaceViewPager = (ViewPager) findViewById(R.id.viewpager);
		pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
		// 监听页面滑动
		mFaceViewPager
				.setOnPageChangeListener(new FacePagerChangeListener(
						pointLinear));
	}

	/* 表情布局显示隐藏处理 */
	private void setFaceViewVisibility(int visibility) {
		if (mFaceViewLayout != null) {
			mFaceViewLayout.setVisibility(visibility);
		}
	}

	public void setResultData(String error, String tid, String url,
			String result, List<Currency> currencies) {
		// Error "0" shows the server text followed by each credit change and closes the screen;
		// "-3" shows the text and also closes; any other code shows the text and keeps the form
		// open for another try.
		if (error.equals("0")) {
			String tips = "";
			for(Currency c:currencies) {
				tips += c.toString() + "  ";
			}
			String showText = result + " " + tips;
			Toast.makeText(mContext, showText, Toast.LENGTH_SHORT).show();
			finish();
		} else if(error.equals("-3")){
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Messages: 10003 carries the send result in its data bundle, with arg1 1204 or 1206 for parse
	 * or network failure; 10007 carries a found address in obj; -1 carries a location error text
	 * in obj.
	 */
	private Handler mSendPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The wait dialog and the keyboard are dismissed for every send outcome, success or
			// failure.
			case 10003:
				Util.dismissDialog();
				FileTypeUtil.hideInputMethod(mContentEdit);
				Bundle mBundle = msg.getData();
				String mError = mBundle.getString("error");
				String mTid = mBundle.getString("tid");
				String mUrl = mBundle.getString("thread_url");
				String mResult = mBundle.getString("return");
				List<Currency> currencies = (List<Currency>) mBundle
						.getSerializable("currency");
				setResultData(mError, mTid, mUrl, mResult, currencies);
				// arg1 is only set on the parse and network failure paths, so a normal server
				// reply falls to the default branch and shows no extra dialog.
				switch (msg.arg1) {
				case 1206:
					FileTypeUtil.showMsgDialog(mContext,
							R.string.coolyou_http_server_unkown_exception);
					break;
				case 1204:
					FileTypeUtil.showMsgDialog(mContext,
							R.string.coolyou_http_get_entity_error);
					break;
				default:
					break;
				}
				break;
			// A found address is shown in the location view; see showLocation for how an empty one
			// is treated.
			case 10007:
			    String address = String.valueOf(msg.obj);
				showLocation(address);
				break;
			// A location error ends the lookup and resets the location views before showing the
			// error text.
			case -1:
				cancelGetLoaction();
				Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Dialog titles, hints and picker choices come from resources once, before any field can be
	 * clicked.
	 */
	private void initData() {
		typeTitle = getResources().getString(R.string.local_activity_type);
		typePickers = getResources().getStringArray(
				R.array.local_send_activity_type);
		memberTitle = getResources().getString(R.string.local_activity_number);
		memberPickers = getResources().getStringArray(
				R.array.local_send_activity_member);
		sexTitle = getResources().getString(R.string.local_activity_sex);
		sexPickers = getResources().getStringArray(
				R.array.local_send_activity_sex);
		subjectTitle = getResources().getString(R.string.local_activity_subject);
		subjectHint = getResources().getString(R.string.local_activity_subject_tip);
		addressTitle = getResources().getString(R.string.local_activity_address);
		addressHint = getResources().getString(R.string.local_activity_address_tip);
		startTitle = getResources().getString(R.string.local_activity_time);
		endTitle = getResources().getString(R.string.local_activity_end);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every pending message keeps a late send or location result from touching this
		// finished activity.
		if (mSendPostHandler != null) {
			mSendPostHandler.removeCallbacksAndMessages(null);
		}
		// Only the request stored last in mStringRequest is cancelled; startSendRequest overwrites
		// the earlier item-list request in this field.
		if (mStringRequest != null) {
			mStringRequest.cancel();
			mStringRequest = null;
		}
        // shutdown stops new jobs from being accepted; a job that is already running is allowed to
        // finish.
        if (exServices != null) {
        	exServices.shutdown();
			exServices = null;
		}
		// The location client is released here because it was created in onCreate.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
	}

	/**
	 * Checks fields in a fixed order and shows the message for the first one that is empty, so the
	 * user sees one complaint at a time; true only when every check passes.
	 */
	private boolean isDataRight() {
		boolean result = false;
		if (TextUtils.isEmpty(type)) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_type_fail);
		} else if (TextUtils.isEmpty(subject)) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_subject_fail);
		} else if (TextUtils.isEmpty(startTime)) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_time_fail);
		} else if (TextUtils.isEmpty(address)) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_address_fail);
		} else if (TextUtils.isEmpty(member)) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_number_fail);
		} else if (TextUtils.isEmpty(sex)) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_sex_fail);
		} else if (TextUtils.isEmpty(endTime)) {
			FileTypeUtil.showMsgDialog(mContext, R.string.local_activity_end_fail);
		} else if (mLogoList.isEmpty()) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_photo_fail);
		} else if (itemList.isEmpty()) {
			FileTypeUtil.showMsgDialog(mContext,
					R.string.local_activity_item_fail);
		} else {
			// The message is trimmed, so a message of only spaces counts as empty.
			message = mContentEdit.getText().toString().trim();
			if(TextUtils.isEmpty(message)) {
				FileTypeUtil.showMsgDialog(mContext,
						R.string.local_activity_mark_fail);
			} else {
				// With message "Hi" and location "Main St" the result is "Hi", a line break, nine
				// spaces, "--Main St".
				spLocation = addressTextView.getText().toString();
				if (!("").equals(spLocation)) {
					message = message + "\n         --" + spLocation;
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Fetches the optional items once at start; a reply with ret_no "0" adds one toggle row per
	 * item, any other code shows ret_message.
	 */
	private void startRequest() {
		mStringRequest = new StringRequest(Request.Method.POST, GET_FIELD_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// An empty body is ignored with no message to the user.
						if(TextUtils.isEmpty(result)) return;
						Gson gson = new Gson();
						// An answer that is no such object (an error page, broken JSON, no
						// ret_no) is told as a bad answer.
						try {
							LocalItemResult lr = gson.fromJson(result,
									LocalItemResult.class);
							// A missing ret_no makes this throw, which the catch below turns into
							// the bad-answer toast.
							if (lr.ret_no.equals("0")) {
								addItem(lr.ret_fields);
							} else {
								Toast.makeText(mContext, lr.ret_message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (RuntimeException e) {
							Toast.makeText(mContext,
									R.string.coolyou_http_get_json_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext,
								R.string.coolyou_http_unkown_exception,
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// The session cookie is sent as a header so the server can tell who is asking.
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", FileTypeUtil.getCookies());

				return headers;
			};
		};
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Posts the form and turns every outcome into a 10003 message for the handler, so the dialog
	 * closing and the result handling stay in one place.
	 */
	private void startSendRequest() {
		mStringRequest = new StringRequest(Request.Method.POST, Util
				.addParams(SEND_URL), new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// An empty body returns without a handler message, so the wait dialog opened on
				// send stays up.
				if(TextUtils.isEmpty(result)) return;
				try {
					JSONObject jsonObj = new JSONObject(result);
					// With ret_no present, ret_message is the text shown; when ret_message is
					// missing a generic entity-error string is used.
					if (jsonObj.has("ret_no")) {
						String mError = jsonObj.optString("ret_no", "-1");
						String mResult = jsonObj.optString("ret_message", mContext
								.getResources().getString(
										R.string.coolyou_http_get_entity_error));
						// Only success carries tid, thread url and the credit list; the failure
						// bundle has error and text only, and setResultData reads the credit list
						// only on "0".
						if (mError.equals("0")) {
							JSONObject jso = jsonObj.getJSONObject("result");
							String mTid = "";
							String mThreadUrl = "";
							mTid = jso.optString("tid", "");
							mThreadUrl = jso.optString("thread_url", "");
							new JSONArray();
							List<Currency> currencies = new ArrayList<Currency>();
							// Each credit_change entry becomes one Currency with its name and
							// signed change; no such key gives an empty list.
							if (jso.has("credit_change")) {
								JSONArray currencyArray = jso
										.getJSONArray("credit_change");
								for (int i = 0; i < currencyArray.length(); i++) {
									Currency c = new Currency();
									JSONObject currencyObj = currencyArray
											.getJSONObject(i);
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
							// The list is put in the bundle as a Serializable and cast back to a
							// list in the handler.
							mMsgBundle.putSerializable("currency",
									(Serializable) currencies);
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
						// A reply with no ret_no is treated as failure "-1" and shows its
						// "message" field, or the generic entity-error string.
						String message = jsonObj
								.optString("message", mContext.getResources()
										.getString(
												R.string.coolyou_http_get_entity_error));
						Bundle mMsgBundle = new Bundle();
						mMsgBundle.putString("error", "-1");
						mMsgBundle.putString("return", message);
						Message msg = new Message();
						msg.what = 10003;
						msg.setData(mMsgBundle);
						mSendPostHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// Unparsable JSON yields error "-1" with no text and arg1 1204, which makes
					// the handler open the entity-error dialog.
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
				// A network or HTTP failure yields error "-1" with arg1 1206, which opens the
				// server-error dialog.
				Message msg = new Message();
				msg.what = 10003;
				msg.arg1 = 1206;
				Bundle mMsgBundle = new Bundle();
				mMsgBundle.putString("error", "-1");
				msg.setData(mMsgBundle);
				mSendPostHandler.sendMessage(msg);
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", FileTypeUtil.getCookies());

				return headers;
			};

			// Volley calls this when it builds the request body, so it reads the form fields,
			// including the message after sendPic's changes, at that moment.
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("type", type);
				params.put("subject", subject);
				params.put("message", message);
				params.put("logo", logo);
				params.put("pic", photoes);
				params.put("activity_deadline", endTime);
				params.put("activity_time", startTime);
				params.put("activity_number", member);
				params.put("activity_gender", sex);
				params.put("address", address);
				params.put("item", item);
				// Device model and app version name are sent with every post.
				params.put("mobile_from",FileTypeUtil.getPhonyType());
				params.put("bbs_version", FileTypeUtil.getVersionName(mContext));
				// A ui version property containing the marker text in this condition selects the
				// branch that builds a detailed system version; other devices send
				// FileTypeUtil.getPhonyVersion().
				String osversion = SystemProperties.get("ro.build.uiversion", "");
				if(osversion.contains("360")){
					// Characters at indexes 6 to 9 of the ui version property are kept after the
					// fixed prefix.
					osversion = "360 OS " + osversion.substring(6, 10);
					String id = SystemProperties.get("ro.build.version.incremental","");
					// For an incremental id longer than 14 characters, the text between the first
					// dot at or after index 2 and the first dot at or after index 4 is kept;
					// "V1.2.034.P1.ABCDE" gives dots at 2 and 4, so id becomes "2".
					if(id.length() > 14){
						int start = id.indexOf(".",2);
						int end = id.indexOf(".",4);
						if(start > 0 && end > 0){
							id = id.substring(start + 1, end);
						}
					}
					// The OTA type picks one of three labels: "weekly" and "nightly" each map to
					// their own label, anything else, including empty, to the stable label.
					String type = SystemProperties.get("ro.build.ota.type", "");
					if("weekly".equals(type))
					 type ="公测版";
					else if("nightly".equals(type))
					 type ="内测版";
					else
					 type ="稳定版";
					
					// With an empty id the label follows the version directly; otherwise a dot and
					// the id sit between them.
					if(id.isEmpty()){
						params.put("mobile_version",osversion+type);
					}else{
						params.put("mobile_version",osversion+"."+id+type);
					}
					
				} else {
					params.put("mobile_version",FileTypeUtil.getPhonyVersion());
				}
				
				return params;
			}
		};
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Re-encodes each image to a temporary JPEG, uploads the batch and returns the server ids
	 * joined into one string; any failing step returns "" instead. When isAattach is true and
	 * every upload succeeds, attachment markers are also appended to message.
	 */
	private String sendPic(List<Uri> mUriList,boolean isAattach) {
		String spImageIdList = "";
		if (mUriList.size() > 0) {
			String cookies = FileTypeUtil.getCookies();
			int size = mUriList.size();
			ArrayList<Uri> tmpFileList = new ArrayList<Uri>();
			for (int i = 0; i < mUriList.size(); i++) {
				String path = mUriList.get(i).toString().replace("file://", "");
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// One unreadable image stops the whole batch and returns "" without uploading
				// anything.
				if(bitmap==null) {
					showToastOnUiThread(R.string.image_get_error);
					return "";
				}
				// Temporary files are named by index, pic0.jpg, pic1.jpg and so on, in a temp
				// folder of external storage.
				File tmpFile = CreateText(Environment.getExternalStorageDirectory().getPath() + "/temp/", "pic" + i + ".jpg");
				compressBmpToFile(bitmap, tmpFile);
				// compressBmpToFile deletes the file when writing fails, so this check catches a
				// failed write.
				if (!tmpFile.exists()) {
					showToastOnUiThread(R.string.image_get_error);
					return "";
				}
				// The upload list is built from the same temp path as the file just written.
				tmpFileList.add(Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/temp/pic" + i + ".jpg"));
			}
			// The latch is sized to the number of files and handed to the transport along with the
			// cookie and the upload address.
			CountDownLatch threadSignal = new CountDownLatch(size);
			HttpFileTransport fileTransport = new HttpFileTransport.Builder(
					mContext).filePathList(tmpFileList).cooike(cookies)
					.type("post").countDownLatch(threadSignal)
					.interfaceImgUrl(SEND_FILE_URL).build();
			fileTransport.uploadFile();
			ConcurrentHashMap<String, HttpFileResponse> httpFileResponses = fileTransport
					.getHttpFileResponseHashMap();
			// Response keys are sorted in natural String order so the ids are joined in a fixed
			// order, not the map's own order.
			Object[] keyArr = httpFileResponses.keySet().toArray();
			Arrays.sort(keyArr);
			int successNum = 0;
			String mIDArray  = "";
			String mAttachIDArray = "\n" ;
			for (Object key : keyArr) {
				HttpFileResponse response = httpFileResponses.get(key);
				// The loop stops at the first response whose retCode is not 1; ids gathered up to
				// then are not returned.
				if (response.retCode != 1) {
					// 停止
					showToastOnUiThread(R.string.update_file_error);
					break;
				} else {
					successNum++;
					mAttachIDArray += HttpFileTransport.dealWithPictureAttachID(response.picId);
					mIDArray +=  HttpFileTransport.dealWithPictureID(response.picId);
				}

			}

			// Three files with three successful responses give successNum 3 and the joined ids; if
			// the second fails, successNum is 1 and "" is returned.
			if (successNum == mUriList.size()) {

				spImageIdList =mIDArray;
				// The marker string starts with a line break, so the markers begin on a new line
				// after the message text.
				if(isAattach){ // 附件图传完之后把相应的附件类型 加入到帖子内容里面
					message += mAttachIDArray;
				}
				// The temp folder is removed only after a fully successful batch.
				File picfile = new File(Environment.getExternalStorageDirectory().getPath()	+ "/temp/");
				if (picfile.exists()) {
					deleteAllFiles(picfile);
				}
			}
			return spImageIdList;
		}
		return spImageIdList;
	}

	/** sendPic runs on the executor's thread, where a toast can't be made: it is shown on the UI thread. */
	private void showToastOnUiThread(final int resId) {
		// The toast is built on the UI thread and reads the string resource there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Writes the bitmap as JPEG at quality 30 into memory first, then copies the bytes to the file
	 * in one write.
	 */
	private void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 30;// 图片压缩基数
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write deletes the partial file so callers can detect the failure by its
			// absence.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Makes the folder and an empty file when they are missing and returns the File in any case;
	 * failures are only logged.
	 */
	private File CreateText(String path, String name) {
		File dir = new File(path);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File file = new File(dir, name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Deletes the direct children of root, then root itself; a non-directory root gives null from
	 * listFiles and nothing is deleted.
	 */
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.exists()) {
					try {
						f.delete();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			try {
				// A directory is removed only when empty, so a remaining subfolder leaves root in
				// place.
				root.delete();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a wheel of the given choices; confirming passes the shown text to parseClickItem,
	 * which stores it in the field chosen by clickItem.
	 */
	private void showDialogWithPicker(String title, String[] values) {

		final Dialog dialog = new AlertDialog.Builder(mContext).create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_send_picker, null);
		TextView titleText = (TextView) view.findViewById(R.id.text_title);
		titleText.setText(title);
		final CustomPicker picker = (CustomPicker) view.findViewById(R.id.values_picker);
		picker.setDisplayedValues(values);
		picker.setMinValue(0);
		// Indexes run 0 to values.length-1, matching the array read on confirm.
		picker.setMaxValue(values.length - 1);
		picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		Button okButton = (Button) view.findViewById(R.id.dialog_confrim);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The picker's current index selects the displayed string, so the stored value is
				// the text, not the index.
				String value = picker.getDisplayedValues()[picker.getValue()];
				parseClickItem(value);
			}
		});
		Button cansleButton = (Button) view.findViewById(R.id.dialog_cancel);
		cansleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// Only the buttons close the dialog; touching outside does nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable());
		win.setGravity(Gravity.CENTER);
		// The dialog is 280 dp wide and as tall as its content; the content view is set after
		// show, once the window exists.
		win.setLayout(Util.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setContentView(view);
	}

	/**
	 * Shows a date and a 24-hour time picker starting at now and stores the chosen moment as text
	 * in the field chosen by clickItem.
	 */
	private void showDialogWithDate(String title) {
		final Dialog dialog = new AlertDialog.Builder(mContext).create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_send_date, null);
		TextView titleText = (TextView) view.findViewById(R.id.text_title);
		titleText.setText(title);

		final Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// The time listener builds the text on each time change; DatePicker months start at 0, so
		// 1 is added. Fields are not zero-padded: hour 9 minute 5 gives "9:5".
		timePicker.setIs24HourView(true);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker changedPicker, int hour,
							int miniter) {
						time = datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth() + " " + hour + ":"
								+ miniter;
					}
				});
		Button okButton = (Button) view.findViewById(R.id.dialog_confrim);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// If the time was never touched, the hour and minute captured when the dialog
				// opened are used with the picked date.
				if (TextUtils.isEmpty(time)) {
					time = datePicker.getYear() + "-"
							+ (datePicker.getMonth() + 1) + "-"
							+ datePicker.getDayOfMonth() + " "
							+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
							+ calendar.get(Calendar.MINUTE);
				}
				parseClickItem(time);
				// Clearing time after saving makes the next date dialog start from no choice.
				time = "";
			}
		});
		Button cansleButton = (Button) view.findViewById(R.id.dialog_cancel);
		cansleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable());
		win.setGravity(Gravity.CENTER);
		win.setLayout(Util.dip2px(mContext, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setContentView(view);
	}

	/**
	 * Text dialog used for subject and address; the confirmed text goes to parseClickItem.
	 */
	private void showDialogWithEdit(String title, String hint) {
	
		final Dialog dialog = new AlertDialog.Builder(mContext).create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_local_apply, null);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		titleText.setText(title);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cansle = (Button) view.findViewById(R.id.btn_cansle);
		final EditText edit_send = (EditText) view.findViewById(R.id.edit_send);
		edit_send.setHint(hint);
		btn_cansle.setOnClickListener(new OnClickListener() {   
			@Override
			public void onClick(View v) {
				FileTypeUtil.hideInputMethod(edit_send);
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {   
			@Override
			public void onClick(View v) {
				String content = edit_send.getText().toString().trim();
				// Trimmed text of 1 to 144 characters is accepted; otherwise the dialog stays open
				// with a toast.
				if(TextUtils.isEmpty(content) || content.length() > 144){
					Toast.makeText(mContext, R.string.local_apply_edit_fail, Toast.LENGTH_SHORT).show();
				} else {
					FileTypeUtil.hideInputMethod(edit_send);
					dialog.dismiss();
					parseClickItem(content);
				}			
			}
		});
		dialog.show();
		Window win = dialog.getWindow();
	    win.setBackgroundDrawable(new ColorDrawable());
		win.setGravity(Gravity.CENTER);
		win.setContentView(view);
		// 允许对话框中的输入框弹出软键盘
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Stores value in the field picked by clickItem and shows it in that row; the darker text
	 * color marks the row as filled.
	 */
	private void parseClickItem(String value) {
		switch (clickItem) {
		case 0:
			mTypeText.setTextColor(0xff5c5c5c);
			mTypeText.setText(value);
			type = value;
			break;
		case 1:
			mMemberText.setTextColor(0xff5c5c5c);
			mMemberText.setText(value);
			member = value;
			break;
		case 2:
			mSexText.setTextColor(0xff5c5c5c);
			mSexText.setText(value);
			sex = value;
			break;
		case 3:
			mSubjectText.setTextColor(0xff5c5c5c);
			mSubjectText.setText(value);
			subject = value;
			break;
		case 4:
			mAddressText.setTextColor(0xff5c5c5c);
			mAddressText.setText(value);
			address = value;
			break;
		case 5:
			mStartText.setTextColor(0xff5c5c5c);
			mStartText.setText(value);
			startTime = value;
			break;
		case 6:
			mEndText.setTextColor(0xff5c5c5c);
			mEndText.setText(value);
			endTime = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Adds one 56 dp toggle row per item; a null or empty list adds nothing.
	 */
	private void addItem(List<LocalItem> list) {
		if (list != null && list.size() > 0) {
			for (final LocalItem item : list) {
				RelativeLayout layout = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 56));
				layout.setPadding(Util.dip2px(mContext, 12), 0,
						Util.dip2px(mContext, 12), 0);
				layout.setLayoutParams(params);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				TextView text = new TextView(mContext);
				// Each row has its own RelativeLayout, so using id 1 in every row only serves to
				// align the check image to the text within that row.
				text.setId(1);
				text.setText(item.value);
				text.setTextSize(14);
				text.setTextColor(0xff5c5c5c);
				text.setGravity(Gravity.CENTER_VERTICAL);
				layout.addView(text, textParams);
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				imageParams.addRule(RelativeLayout.ALIGN_TOP, 1);

				final ImageView image = new ImageView(mContext);
				image.setImageResource(R.drawable.coolyou_yl_select_disenable);
				layout.addView(image, imageParams);

				RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

				ImageView line = new ImageView(mContext);
				layout.addView(line, lineParams);

				// A click toggles the item's key in itemList and flips the check image to match.
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemList.contains(item.key)) {
							image.setImageResource(R.drawable.coolyou_yl_select_disenable);
							itemList.remove(item.key);
						} else {
							image.setImageResource(R.drawable.coolyou_yl_select_enable);
							itemList.add(item.key);
						}
					}
				});
				// Row background and divider color follow the day or night theme.
				if (theme != 0) {
					layout.setBackgroundResource(R.drawable.coolyou_listitem_press2);
					line.setImageDrawable(new ColorDrawable(0xff363636));
				} else {
					layout.setBackgroundResource(R.drawable.coolyou_listitem_press);
					line.setImageDrawable(new ColorDrawable(0xffd9d9d9));
				}
				mItemLayout.addView(layout);
			}
		}
	}
    /**
     * 取消当前的位置获取
     */
    private void cancelGetLoaction(){
    	// Resetting the flag and both views lets the next tap on the location icon start a new
    	// lookup.
    	isSearchLocation=true;
		if(mLocationClient != null){
			mLocationClient.stopLocation();
		}
    	// A found address still waiting in the queue is dropped so it can't reappear after
    	// cancelling.
    	if(mSendPostHandler!=null &&mSendPostHandler.hasMessages(10007)){
    		mSendPostHandler.removeMessages(10007);
    	}
    	mSearchingView.setVisibility(View.GONE);
		mResultView.setVisibility(View.GONE);
		// Clearing the text keeps isDataRight from appending a location.
		addressTextView.setText("");
    }
	/**
	 * 开始获取位置信息
	 */
	public void startlocation() {
		// Options are set and the lookup started on a new thread; results arrive through
		// locationListener, and any exception is only logged.
		Thread startFetch = new Thread(){
			@Override
			public void run() {
				try {
					// One low-power fix is requested rather than continuous updates.
					AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
					//设置定位模式为低功耗模式
					mLocationOption.setLocationMode(AMapLocationMode.Battery_Saving);
					//获取一次定位结果
					mLocationOption.setOnceLocation(true);
					//设置定位间隔,单位毫秒
					mLocationOption.setInterval(5000);
					mLocationClient.setLocationOption(mLocationOption); 
					mLocationClient.startLocation();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		startFetch.start();
	}

	/**
	 * Forwards each result to the handler: a fix sends its address as 10007, an error sends its
	 * text as -1; a null result is ignored.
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
					mSendPostHandler.sendMessage(message);
				}else{
					mSendPostHandler.obtainMessage(-1, amapLocation.getErrorInfo()).sendToTarget();
					Log.e("AmapError","location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	};

	/**
	 * 显示地址信息
	 */
	private void showLocation(String mlocation) {
		// An empty address leaves the searching view shown and isSearchLocation false, so the next
		// tap on the location icon cancels.
		if (!mlocation.equals("")) {
			isSearchLocation=true;
			addressTextView.setText(mlocation);
			mSearchingView.setVisibility(View.GONE);
			mResultView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each form row sets clickItem before opening its dialog, because the dialog's confirm handler
	 * reads it later.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_type_layout:
			clickItem = 0;
			showDialogWithPicker(typeTitle, typePickers);
			break;
		case R.id.activity_subject_layout:
			clickItem = 3;
			showDialogWithEdit(subjectTitle, subjectHint);
			break;
		case R.id.activity_starttime_layout:
			clickItem = 5;
			showDialogWithDate(startTitle);
			break;
		case R.id.activity_address_layout:
			clickItem = 4;
			showDialogWithEdit(addressTitle, addressHint);
			break;
		case R.id.activity_member_layout:
			clickItem = 1;
			showDialogWithPicker(memberTitle, memberPickers);
			break;
		case R.id.activity_sex_layout:
			clickItem = 2;
			showDialogWithPicker(sexTitle, sexPickers);
			break;
		case R.id.activity_endtime_layout:
			clickItem = 6;
			showDialogWithDate(endTitle);
			break;
		case R.id.activity_photo_layout:

			// Picks the logo; the result comes back with request code 1 and replaces mLogoList.
			Intent mIntPhoto = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("addphoto", 8);
			mBundle.putBoolean("fromsend", true);
			mIntPhoto.putParcelableArrayListExtra("ImageBrowser.selectImage",
					mUriList);
			mIntPhoto.putExtras(mBundle);
			mIntPhoto.setClass(mContext, ImageBrowserActivity.class);
			startActivityForResult(mIntPhoto, 1);
			break;
		case R.id.photo:
			// With no photos yet the image browser opens at once and returns with code 2; with
			// photos the tap only shows or hides the grid.
			if (mUriList.size() == 0) {
				mAddImGridView.setVisibility(View.VISIBLE);
				 setFaceViewVisibility(View.GONE);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("addphoto", mUriList.size());
				b.putBoolean("fromsend", true);
				i.putParcelableArrayListExtra("ImageBrowser.selectImage",
						mUriList);
				i.putExtras(b);
				i.setClass(mContext, ImageBrowserActivity.class);
				startActivityForResult(i, 2);
			} else {
				if (mAddImGridView.getVisibility() == View.GONE) {
					mAddImGridView.setVisibility(View.VISIBLE);
					 setFaceViewVisibility(View.GONE);
				} else {
					mAddImGridView.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.face:
			mAddImGridView.setVisibility(View.GONE);
			if (mFaceViewLayout != null
					&& mFaceViewLayout.getVisibility() == View.GONE) {
				// The face adapter is created on first use and kept, so the face pages are built
				// once.
				if (facePagerAdapter == null) {
					facePagerAdapter = ExpressionUtil
							.createDashenExpressionDialog(mContext,
									mFaceViewPager, mContentEdit,
									"FACE_DASHEN");
				}
				setFaceViewVisibility(View.VISIBLE);
			} else {
				// Hiding the faces shows the photo grid in its place.
				setFaceViewVisibility(View.GONE);
				mAddImGridView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.location:
			// 定位
			FileTypeUtil.hideInputMethod(mContentEdit);
			// The keyboard is hidden first; with no network only a toast is shown.
			if(FileTypeUtil.isNetworkAvailable(mContext)){
				// 是否正在获取位置,如果是则取消获取
				if (isSearchLocation
						&& mSearchingView.getVisibility() == View.GONE
						&& mResultView.getVisibility() == View.GONE) {
					// A lookup starts only when none is running and neither location view is
					// showing; any other state cancels and resets.
					isSearchLocation = false;
					mSearchingView.setVisibility(View.VISIBLE);
					mResultView.setVisibility(View.GONE);
					startlocation();
				} else {
					cancelGetLoaction();
				}
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.coolyou_network_connect_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.at_friend:
			// @好友
			if(FileTypeUtil.isNetworkAvailable(mContext)){
				Intent atFriendIntent = new Intent();
				atFriendIntent.setClass(mContext, AtFriendActivity.class);
				// The chosen friend comes back with result code 20 and is inserted at the cursor.
				startActivityForResult(atFriendIntent, 6);
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.coolyou_network_connect_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sizes the photo grid for the current photo count, or hides it when there are none.
	 */
	public void UpdataGridView() {
		mImageCount = mUriList.size();

		FileTypeUtil.setHorizontalgvLength(this, mAddImGridView, mImageCount); // 设置Gridview的table
																				// 适配
		if (mImageCount > 0) {
			setAddImageViewVisible();

			mAddImGridView.setVisibility(View.VISIBLE);
			// Four columns, each (screen width minus the face-size dimension)/4 pixels wide; a
			// 1080 px screen with a 40 px dimension gives 260 px.
			mAddImGridView.setNumColumns(4);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int allWidth = dm.widthPixels;
			int bottom = (int) getResources().getDimension(R.dimen.coolyou_face_size_s);
			int itemWidth = ((allWidth - bottom) / 4);
			// The extra 1 counts the add cell: 3 photos need ceil(4/4)=1 row, 4 photos need
			// ceil(5/4)=2 rows, each 85 dp high.
			final int line_num = (int) Math.ceil((double) (mImageCount + 1) / 4);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					allWidth, Util.dip2px(mContext, 85) * line_num);
			mAddImGridView.setLayoutParams(params);
			mAddImGridView.setColumnWidth(itemWidth);
			mAddImGridView.setVerticalSpacing(8);
			mAddImGridView.setHorizontalSpacing(8);
			mAddImGridView.setStretchMode(GridView.NO_STRETCH);
			// The adapter is created once; later calls pass the new width and list and refresh it.
			if (mGridViewAdpter == null) {
				mGridViewAdpter = new ImageGridViewNewAdapter(this, mAddImGridView,
						mUriList);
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

	/** 上传图片添加时GridView不可见 */
	public void setAddImageView() {
		mAddImGridView.setVisibility(View.GONE);
	}

	/** 上传图片添加时GridView可见 */
	public void setAddImageViewVisible() {
		mAddImGridView.setVisibility(View.VISIBLE);
	}

	private OnItemClickListener mPhotoClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> p, View v, int position, long id) {
			// Only the trailing add cell, at index equal to the photo count, reacts; photo cells
			// do nothing here.
			if (position == mUriList.size()) {
				// At most 9 photos; below that the browser opens with the current count and
				// returns with code 2.
				if (mUriList.size() < 9) {
					Intent mIntPhoto = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("addphoto", mUriList.size());
					mIntPhoto.putParcelableArrayListExtra(
							"ImageBrowser.selectImage", mUriList);
					mIntPhoto.putExtras(mBundle);
					mIntPhoto.setClass(mContext, ImageBrowserActivity.class);
					try {
						startActivityForResult(mIntPhoto, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.coolyou_nomore_selected_image),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Branches on the result code first, then the request code: code 1 sets the logo, code 2
	 * appends photos.
	 */
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == ImageBrowserActivity.RESULT_ADD_IMAGE_RESULT) {
			// The logo list is replaced, not merged, and the row shows the first uri's text; an
			// empty selection leaves the previous logo.
			if (requestCode == 1) {
				ArrayList<Uri> mTmpUriList = intent.getParcelableArrayListExtra("ImageBrowser.selectImage");
				if (!mTmpUriList.isEmpty()) {
					mLogoList=mTmpUriList;
					mPhotoText.setTextColor(0xff5c5c5c);
					mPhotoText.setText(mTmpUriList.get(0).toString());
				}
			}else if(requestCode==2){
				// New photos are appended to the existing ones and the grid is resized.
				ArrayList<Uri> mTmpUriList = intent.getParcelableArrayListExtra("ImageBrowser.selectImage");
				if (!mTmpUriList.isEmpty()) {
					mUriList.addAll(mTmpUriList);
					UpdataGridView();
				}
			}
		} else if (resultCode == 20) {// AtFriendActivity 返回选中的好友名
			// The friend name goes in at the cursor start; a null intent inserts nothing.
			if (intent != null) {
				String name = intent.getStringExtra("name");
				int localtion = mContentEdit.getSelectionStart();
				mContentEdit.getText().insert(localtion, name);
			}
		} else if (resultCode == RESULT_OK) {
			// Adds the pending capture uri only while 8 or fewer photos exist, so the list tops
			// out at 9.
			if (mUriList.size() <= 8) {
				mUriList.add(mOutPutFileUri);

				UpdataGridView();

			} else {
				FileTypeUtil.showMsgDialog(mContext,R.string.coolyou_upload_image_too_more);
			}
		} else if (resultCode == RESULT_CANCELED) {
			// On cancel the file prepared for a capture is deleted and the uri cleared.
			if (mOutPutFileUri != null) {
				File file = new File(mOutPutFileUri.getPath());
				if (file != null && file.exists()) {
					file.delete();
				}
				mOutPutFileUri = null;
			}
		}
	}
}
