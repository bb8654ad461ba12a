/*
 * Shows a list of top posts passed in through the launching intent and lets the user write a quick
 * reply with images, emoticons, an @-mention and an optional location. One shared click listener
 * handles the attach menu, face button, add-image button and send button: it toggles the panels
 * and starts picker activities, whose results come back through onActivityResult into mUriList and
 * the edit text. Sending copies mUriList into a background task that uploads the images, appends
 * their attachment ids and the location text to the content, then posts the reply through
 * SendReplyQuest. Upload failures and location fixes are passed to mSubBlockHandler as messages,
 * and the ReplyInterface callbacks such as loadReplyUrl and showLocation update the views and
 * reset the form.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.ReplyInterface;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.ImageGridViewAdapter;
import com.dalrira.bbs.adapter.SubBlockListAdapter;
import com.dalrira.bbs.data.SendReplyQuest;
import com.dalrira.bbs.entity.SubBlockInfo;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.service.SubBlockHandler;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class MoreTopActivity extends BaseActivity implements ReplyInterface{
	private static String TAG = MoreTopActivity.class.getSimpleName();
	/**
	 * Action name passed to SendReplyQuest.sendReplyData on every send.
	 */
	private String SEND_REPLAY_ACTION = "reply";
	/**
	 * Compared against the activity's result code, not its request code, so it must differ from
	 * RESULT_OK (-1), RESULT_CANCELED (0) and the value 20 also handled in onActivityResult.
	 */
	private static final int RESULT_ADD_IMAGE_RESULT = 100;
	private TitleBar mTitleBar;
	private XListView mSubBlockListView;
	private RelativeLayout mQuickReplyLayout;
	private EditText replayEditText;
	private SubBlockHandler mSubBlockHandler;
	private LinearLayout mAttachMenuLayout;
	private LinearLayout.LayoutParams mParams;
	/**
	 * Never reassigned, so every reply is sent with an empty subject.
	 */
	private String SENDPOST_SUBJECT = "";
	/**
	 * Read from the edit text on each send, then extended in the background task with attachment
	 * ids and the location line before it is posted.
	 */
	private String SENDPOST_CONTENT = "";
	private String SENDPOST_TID = "";
	private String SENDPOST_FID = "";
	private String SEND_POST_URL;
	private String SEND_POST_IMAGEURL;
	private String SENDPOST_IMAGE_ID;
	private CoolYouAppState appState;
	private LinearLayout mFaceViewLayout;
	private ViewPager mFaceViewPager;
	private ImageGridViewAdapter mViewAdapter;
	private GridView mAddImGridView;//拍照GridView
	private int mImageCount;
	private LinearLayout mAttachPanelLayout;
	private TextView addressTextView;//定位地址显示
	private String mPostLocation;//帖子发布地址
	private LinearLayout mResultView;//定位成功界面
	private LinearLayout mSearchingView;//定位中
	/**
	 * Zero means no reply has been sent from this screen yet; otherwise it holds the time of the
	 * last accepted send, used for the send interval check.
	 */
	private long mLastClickTime = 0L;
	/**
	 * Images attached to the current reply; the reply task copies it, and resetReplyData clears it
	 * after a send.
	 */
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	private Uri mOutPutFileUri;
	private ProgressBar relpyProgressbar;
	private ImageView sendReplyButton;
	private ImageView mAddImageView;
    public AMapLocationClient mLocationClient=null;
    /**
     * True while no location lookup is running; cleared when a lookup starts and set back by
     * showLocation or cancelGetLoaction.
     */
    private  boolean isSearchLocation=true;
	private ImageView mBtToAdd;
	private ImageView mBtToFace;
	private Context appContext;
	private SubBlockListAdapter SubBlockAdapter;
	private FacePagerAdapter facePagerAdapter;
	private LinearLayout pointLinear;
	/**
	 * Starts empty and is replaced in onCreate by the list from the intent extra.
	 */
	private ArrayList<SubBlockInfo> TopList = new ArrayList<SubBlockInfo>();
	private ImageView bottomDivider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");
		CoolYouLog.clearLog();
		CoolYouLog.addLog("Request-SubBlockList", "onCreate");
		// Starts a fresh log and a timing mark for this screen's list request.
		CoolYouLog.markStartLog("Request-SubBlockList");
		appState = CoolYouAppState.getInstance();
		appContext = CoolYouAppState.getApplicationContext();
		//切换主题
		SharedPreferences themePrefs = getSharedPreferences("mytheme", 0);
		// The theme must be applied before setContentView so the layout inflates with it; any
		// stored value other than 0 selects the night theme.
		int state = themePrefs.getInt("theme",0);
		if (state != 0) {
			this.setTheme(R.style.NightTheme_main);
		} else {
			this.setTheme(R.style.DayTheme_main);
		}
		this.setContentView(R.layout.coolyou_moretopactivity);
		initTitleBar();
		Intent intent = getIntent();
		// Replaces the empty default list with the serialized list stored under the "topPostList"
		// extra.
		if(intent != null)
			TopList = (ArrayList<SubBlockInfo>) getIntent().getExtras().getSerializable("topPostList");
        mSubBlockListView = (XListView) findViewById(R.id.subblock_content);
        // The list shows only the posts passed in, so pull-to-load and pull-to-refresh are both
        // turned off.
        mSubBlockListView.setPullLoadEnable(false);
        mSubBlockListView.setPullRefreshEnable(false);
        mQuickReplyLayout = (RelativeLayout) findViewById(R.id.quickpost_replay);
        replayEditText = (EditText) findViewById(R.id.post_replay_edittext);
        mBtToAdd = (ImageView) findViewById(R.id.bt_add_menu);
		mBtToAdd.setOnClickListener(onClickImageListener);
		mBtToFace = (ImageView) findViewById(R.id.bt_add_expression);
		mBtToFace.setOnClickListener(onClickImageListener);
		mAttachPanelLayout = (LinearLayout) findViewById(R.id.attach_panel);
		//添加菜单栏目
		mAttachMenuLayout = (LinearLayout)findViewById( R.id.attch_panel_menu );
        mAddImGridView = (GridView) findViewById(R.id.add_images_gridview);
        mAddImageView = (ImageView) findViewById(R.id.add_image);
        mAddImageView.setOnClickListener(onClickImageListener);
        sendReplyButton = (ImageView) findViewById(R.id.post_replay_button);
        sendReplyButton.setOnClickListener(onClickImageListener);
        relpyProgressbar = (ProgressBar) findViewById(R.id.reply_progress);
        addressTextView = (TextView) findViewById(R.id.address_text);
        mResultView = (LinearLayout) findViewById(R.id.location_address);
        mSearchingView = (LinearLayout) findViewById(R.id.location_searching);
        bottomDivider = (ImageView) findViewById(R.id.bottom_divider);
        initAddLayout();
        // Runs after replayEditText is found, because the emoticon pager built here inserts faces
        // into that edit text.
        initFaceLayout();
        // Created before setSubBlockData, which hands this handler to the list adapter.
        mSubBlockHandler = new SubBlockHandler(this);
        // Any touch on the list hides the quick reply box and the keyboard; returning false leaves
        // the touch to the list so scrolling still works.
        mSubBlockListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mQuickReplyLayout != null){
					mQuickReplyLayout.setVisibility(View.GONE);
					FileTypeUtil.hideInputMethod(replayEditText);
				}
				return false;
			}
		});
        //评论回复
        replayEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the attach and face panels before showing the keyboard, so only one input
				// area is open at a time.
				mAttachPanelLayout.setVisibility(View.GONE);
				setFaceViewVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
	     		if(imm!=null)  
	     			imm.showSoftInput(replayEditText, 0); 
			}
		});
        //帖子
		 setSubBlockData();
		//定位
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(locationListener);

	} 
	
	
	/**
	 * TitleBar初始化
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.subblock_title);
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		String title = getResources().getString(R.string.coolyou_more_top);
	    mTitleBar.setTitleText(title);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			@Override
			public void rightTitleBarIconOnClick() {
			}

			@Override
			public void leftTitleBarIconOnClick() {
				finish();
			}

			@Override
			public void titleTextAreaOnClick() {
				// Tapping the title scrolls the list back to the first item.
				mSubBlockListView.setSelection(0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent Event) {
		boolean resolut = false;
		// While the quick reply box is visible, Back only hides it and consumes the key; the next
		// Back goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (mQuickReplyLayout.getVisibility() == View.VISIBLE)) {
			mQuickReplyLayout.setVisibility(View.GONE);
			resolut = true;
		} else {
			resolut = super.onKeyDown(keyCode, Event);
		}
		return resolut;
	}

	public EditText getMoreEditText() {
		return replayEditText;
	}

	/**
	 * 表情是否显示
	 */
	private void setFaceViewVisibility(int visibility) {
		mFaceViewLayout.setVisibility(visibility);
	}

	/**
	 * The first call builds the adapter with mSubBlockHandler and sets its mNoTop flag; later
	 * calls reuse it, give it the current TopList and refresh the list.
	 */
	public void setSubBlockData() {
			if(SubBlockAdapter == null){
				SubBlockAdapter = new SubBlockListAdapter(this , TopList , null , mSubBlockHandler , true);
				SubBlockAdapter.mNoTop = true;
				mSubBlockListView.setAdapter(SubBlockAdapter);
			}else{
				SubBlockAdapter.setHotPostList(TopList);
				SubBlockAdapter.notifyDataSetChanged();
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the adapter's bitmaps, drops queued handler messages so none reach this screen
		// after it is gone, and destroys the location client.
		if(SubBlockAdapter != null)
			SubBlockAdapter.clearBitmapImage();
		if(mSubBlockHandler != null){
			mSubBlockHandler.removeCallbacksAndMessages(null);
			mSubBlockHandler.clear();
		}
		if(null!=mLocationClient)
			mLocationClient.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 发帖等网络请求回复之后回调
	 */
	@Override
	public void loadReplyUrl(String errCode, String url, String result, Object object) {
		// Restores the send button for every outcome, since the click handler hid it while the
		// request was running.
		relpyProgressbar.setVisibility(View.GONE);
		sendReplyButton.setVisibility(View.VISIBLE);
		// Codes "1" and "-3" count as sent: the comment count goes up and the form is cleared;
		// "-1" and "-2" leave the text and images in place; any other code clears the form without
		// counting.
		if (errCode.equals("1") || errCode.equals("-3")) {
			Log.d(TAG,url);
			updateCommentNum();
			resetReplyData();
		} else if (errCode.equals("-1") || errCode.equals("-2")) {
		}else {
           resetReplyData();
		}
		// The server's result text is shown for every code.
		FileTypeUtil.showMsgDialog(MoreTopActivity.this, result);
		if(Util.waitingDialog!=null)
			Util.dismissDialog();
	}

	
	
	/**
	 * 发帖后掉此方法清空缓存里面的数据
	 */
	private void resetReplyData(){
		relpyProgressbar.setVisibility(View.GONE);
		sendReplyButton.setVisibility(View.VISIBLE);
		// Emptying mUriList and calling UpdataGridView hides the image strip, because the count is
		// now zero.
		mUriList.clear();
		UpdataGridView();
		if(null!=mLocationClient)
			mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
		replayEditText.setText("");
		// Clearing the address text means the next send appends no location, since the send
		// handler reads the location from this view.
		addressTextView.setText("");
		mResultView.setVisibility(View.GONE);
		mAttachPanelLayout.setVisibility(View.GONE);
		FileTypeUtil.hideInputMethod(replayEditText);
	}
	
	/**
	 * 发帖或评论回调 
	 */
	@Override
	public void gerResultfDataFailure(int messge) {
		// Restores the send button but keeps the draft, so the text and images remain for another
		// attempt.
		FileTypeUtil.showMsgDialog(MoreTopActivity.this, messge);
		relpyProgressbar.setVisibility(View.GONE);
		sendReplyButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 图片上传失败后回调
	 */
	@Override
	public void uploadImageFailure(String messge) {
		FileTypeUtil.showMsgDialog(MoreTopActivity.this, messge);
		relpyProgressbar.setVisibility(View.GONE);
		sendReplyButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化附件菜单
	 */
	private void initAddLayout() {
		//菜单文字
		String[] menuName = getResources().getStringArray(R.array.coolyou_attachnames);
		// Builds one menu item per entry, up to the shorter of the icon array and the name array;
		// each item's id is its index, which the click listener's cases 0 to 3 match.
		for( int i = 0; i < FansDef.mBtnImages.length && i < menuName.length; i++ ) {
			LinearLayout item = (LinearLayout)getLayoutInflater().inflate(R.layout.coolyou_attachmenuitem, null);
			ImageView iv = (ImageView)item.findViewById(R.id.menuicon);
			iv.setBackgroundResource(FansDef.mBtnImages[i]);
			TextView tv = (TextView)item.findViewById(R.id.menuname);
			tv.setText( menuName[i] );
			item.setId(i);
			item.setOnClickListener(onClickImageListener);
			item.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			mAttachMenuLayout.addView(item);
		}
	}
	
	/**
	 * 点击事件捕捉
	 */
    private View.OnClickListener onClickImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cases split between layout view ids and the plain index ids given to the attach menu
			// items in initAddLayout.
			switch (v.getId()) {
			// Hides the face panel, toggles the attach panel together with the bottom divider, and
			// hides the keyboard either way.
			case R.id.bt_add_menu:
				setFaceViewVisibility(View.GONE);
				if (mAttachPanelLayout.getVisibility() == View.VISIBLE) {
					mAttachPanelLayout.setVisibility(View.GONE);
					bottomDivider.setVisibility(View.GONE);
				} else {
					mAttachPanelLayout.setVisibility(View.VISIBLE);
					bottomDivider.setVisibility(View.VISIBLE);
				}
				FileTypeUtil.hideInputMethod(replayEditText);
				break;
			// Mirror of the menu button: hides the attach panel and toggles the face panel and
			// divider together.
			case R.id.bt_add_expression:
				FileTypeUtil.hideInputMethod();
				mAttachPanelLayout.setVisibility(View.GONE);
				if(mFaceViewLayout.getVisibility() == View.GONE){
					bottomDivider.setVisibility(View.VISIBLE);
					setFaceViewVisibility(View.VISIBLE);
				}
				else{
					setFaceViewVisibility(View.GONE);
					bottomDivider.setVisibility(View.GONE);
				}
					
				break;
				//艾特
			case 3:
				 if (FileTypeUtil.isNetworkAvailable(MoreTopActivity.this)) {
					Intent intent = new Intent();
					intent.setClass(MoreTopActivity.this,AtFriendActivity.class);
					myStartActivityForResult(intent,6);
				}else{
					FileTypeUtil.showMsgDialog(MoreTopActivity.this, R.string.coolyou_network_connect_fail);
				}
			     break;
			// Menu item 1 starts a lookup only when none is running and neither the searching nor
			// the result view is visible; any other tap cancels the lookup or discards the shown
			// address.
			case 1:
				setFaceViewVisibility(View.GONE);
				if (FileTypeUtil.isNetworkAvailable(MoreTopActivity.this)) {
					if(isSearchLocation&&mSearchingView.getVisibility()==View.GONE&&mResultView.getVisibility()==View.GONE){
						isSearchLocation=false;
						mSearchingView.setVisibility(View.VISIBLE);
						mResultView.setVisibility(View.GONE);
						startlocation();
					}else{
						//正在定位中，或者定位成功，点击后都为取消
						cancelGetLoaction();
					}

				} else {
					FileTypeUtil.showMsgDialog(MoreTopActivity.this, R.string.coolyou_network_connect_fail);
				}
				break;
			//涂鸦
			case 2:
				
				// The doodle screen opens only while fewer than three images are attached.
				if(mUriList.size() < 3){
					Intent intent = new Intent();
					intent.setClass(MoreTopActivity.this, TuyaActivity.class);
					myStartActivityForResult(intent,4);	
				}else{
					FileTypeUtil.showMsgDialog(MoreTopActivity.this, R.string.coolyou_upload_image_too_more);
				}
				break;
			// Sending requires login, content passing PostUtil's byte-length check, and enough
			// time since the last accepted send.
			case R.id.post_replay_button:
				mPostLocation = addressTextView.getText().toString();	
				SENDPOST_CONTENT = replayEditText.getText().toString();
				int replyTextLength =  PostUtil.getReplyPostMinLength(MoreTopActivity.this);
				if(Util.isLogin(MoreTopActivity.this)){
					if (PostUtil.isSatisfiedBytesLength(SENDPOST_CONTENT,replyTextLength)) {
						long curtime = System.currentTimeMillis();
						// Example: with an interval limit of 30000 ms and the last send at t=1000,
						// a tap at t=20000 gives 19000 <= 30000 and is rejected with a message; a
						// tap at t=40000 sends and stores 40000.
						if(mLastClickTime == 0){
							mLastClickTime = System.currentTimeMillis();
							// Swaps the send button for the progress bar and closes both panels
							// only if the progress bar is not already showing.
							if(relpyProgressbar.getVisibility() == View.GONE){
								relpyProgressbar.setVisibility(View.VISIBLE);
								sendReplyButton.setVisibility(View.GONE);
								mAttachPanelLayout.setVisibility(View.GONE);
								setFaceViewVisibility(View.GONE);
							}
							replyPost();
						}else if((curtime - mLastClickTime) <= PostUtil.getReplyPostIntervalLimit(MoreTopActivity.this)){
							FileTypeUtil.showMsgDialog(MoreTopActivity.this, R.string.coolyou_replay_limit);
						}else{
							mLastClickTime = curtime;
							if(relpyProgressbar.getVisibility() == View.GONE){
								relpyProgressbar.setVisibility(View.VISIBLE);
								sendReplyButton.setVisibility(View.GONE);
								mAttachPanelLayout.setVisibility(View.GONE);
								setFaceViewVisibility(View.GONE);
							}
							replyPost();
						}
					}else{
						// Content that fails the byte-length check shows a message instead of
						// sending.
						if(replyTextLength == 0)
							Toast.makeText(MoreTopActivity.this,getResources().getString(R.string.coolyou_letter_send_content_null,replyTextLength/3,replyTextLength), Toast.LENGTH_SHORT).show();
						else
							FileTypeUtil.showMsgDialog(MoreTopActivity.this, getResources().getString(R.string.coolyou_reply_content_null));	
					}
				}else{
					FileTypeUtil.showMsgDialog(MoreTopActivity.this, R.string.coolyou_reply_notlogin);
				}
				break;
			case 0:
			 // Menu item 0 and the add-image button both open the image browser with the current
			 // count and a maximum of three, using request code 2.
			 case R.id.add_image:
			 if(mUriList.size() < 3){
					Intent mIntPhoto = new Intent();
					mIntPhoto.putExtra("addphoto", mUriList.size());
					mIntPhoto.putExtra("maxCount", 3);
					mIntPhoto.putExtra("fromsend", true);
					mIntPhoto.setClass(MoreTopActivity.this, ImageBrowserActivity.class);
					myStartActivityForResult(mIntPhoto,2);
			 }else{
					FileTypeUtil.showMsgDialog(MoreTopActivity.this, R.string.coolyou_upload_image_too_more);
			 }
				break;
			default:
				break;
			}

		}
	};
	   
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code the launched activity returns, not on the request code.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.d(TAG, "RESULT_OK");
			if (mUriList.size() <= 6) {
				mUriList.add(mOutPutFileUri);
				UpdataGridView();
			}else{
				FileTypeUtil.showMsgDialog(MoreTopActivity.this, R.string.coolyou_upload_image_too_more);
			}
			break;
		case Activity.RESULT_CANCELED:
			// A cancelled result deletes the file at mOutPutFileUri, if one is set, and forgets
			// the URI.
			if(mOutPutFileUri != null){
				File file = new File(mOutPutFileUri.getPath());
				if(file != null && file.exists()){
					file.delete();
				}
				mOutPutFileUri = null;
			}
			break;
		case RESULT_ADD_IMAGE_RESULT:
			Log.d(TAG, "RESULT_ADD_IMAGE_RESULT");
			// The image browser returns its chosen URIs under "ImageBrowser.selectImage"; they are
			// appended to the images already attached.
			ArrayList<Uri> mTmpUriList = data.getParcelableArrayListExtra("ImageBrowser.selectImage");
			if(!mTmpUriList.isEmpty()){
				Log.d(TAG, "mTmpUriList:"+ mTmpUriList);
				mUriList.addAll(mTmpUriList);
				UpdataGridView();
			}
			break;
	    // Result code 20 carries a "name" string that is inserted at the cursor position of the
	    // reply text.
	    case 20:
				if(data!=null){
	            String name=data.getStringExtra("name");
	    		int localtion=replayEditText.getSelectionStart();
	    		replayEditText.getText().insert(localtion, name);
	            }
				break;
		default:
			break;
		}
	}

	/**
	 * Example: a current post id of 123 and block id of 45 give a URL ending in
	 * "apkapi/getthreadlist.php?tid=123&fid=45". These fields are set on the UI thread before the
	 * task that reads them starts.
	 */
	public void replyPost() {
		SEND_POST_URL = Util.getServiceAddress() + "apkapi/getthreadlist.php"
				+ "?";
		SEND_POST_IMAGEURL = Util.getServiceAddress() + "apkapi/up_misc.php?mod=swfupload&action=swfupload&operation=upload";
		SENDPOST_TID = FileTypeUtil.getCurrentPostId();
		SENDPOST_FID = FileTypeUtil.getCurrentBlockId();
		SEND_POST_URL = SEND_POST_URL + "tid=" + SENDPOST_TID + "&fid=" + SENDPOST_FID;
		// A new task is created for each send, because an AsyncTask instance can run only once.
		PostReplyAsyncTask postReplyAsyncTask = new PostReplyAsyncTask();
		postReplyAsyncTask.execute();

	}
	class PostReplyAsyncTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Copied when the task is constructed on the UI thread, so later changes to mUriList, such
		 * as resetReplyData clearing it, do not affect this upload.
		 */
		private final ArrayList<Uri> mUploadUriList = new ArrayList<Uri>(mUriList);
		
		@Override
		protected Void doInBackground(Void... params) {
			CoolYouLog.clearLog();
			CoolYouLog.addLog("Request-ReplyPost", "reply post onclick begin!");
			CoolYouLog.markStartLog("Request-ReplyPost");
			// The request reports its outcome through mSubBlockHandler.
			SendReplyQuest mReplyQuest = new SendReplyQuest(appContext, mSubBlockHandler, false);
			if(mUploadUriList.size() > 0){
				String cooike = FileTypeUtil.getCookies();
				// The latch is sized to the image count and handed to the transport along with the
				// list.
				CountDownLatch mCountDownLatch = new CountDownLatch(mUploadUriList.size());
				HttpFileTransport fileTransport = new HttpFileTransport.Builder(appContext)
					.filePathList(mUploadUriList)
					.cooike(cooike)
					.type("post")
					.countDownLatch(mCountDownLatch)
					.interfaceImgUrl(SEND_POST_IMAGEURL)
					.build();
				fileTransport.uploadFile();
				ConcurrentHashMap<String,HttpFileResponse> mHttpFileResponseMap = fileTransport.getHttpFileResponseHashMap();
				Object[] keyArr = mHttpFileResponseMap.keySet().toArray();
				// Sorting the keys gives the attachment ids a fixed order in the content instead
				// of hash order.
				Arrays.sort(keyArr);
				int uploadOKNum = 0;
				// Starts with a newline so the attachment ids follow the typed text on a new line.
				String mAttachIDArray = "\n";
				String mIDArray = "";
				for(Object key : keyArr){
					HttpFileResponse mHttpFileResponse = mHttpFileResponseMap.get(key);
					// Counts successes; the first failed upload posts message 10014 with its
					// detail and stops the loop, so uploadOKNum falls short and no reply is sent.
					if(mHttpFileResponse.retCode == HttpFileTransport.HTTP_SUCCESS){
						uploadOKNum++;
						mAttachIDArray += HttpFileTransport.dealWithPictureAttachID(mHttpFileResponse.picId);
						mIDArray += HttpFileTransport.dealWithPictureID(mHttpFileResponse.picId);
					}else{
						// 图片上传失败
						Message msg = new Message();
						msg.what = 10014;
						msg.obj = mHttpFileResponse.msgDetail;
						mSubBlockHandler.sendMessage(msg);
						break;
					}
				}
				// The reply is posted only if every image uploaded; otherwise the failure message
				// is the only result.
				if(uploadOKNum == mUploadUriList.size()){
					SENDPOST_CONTENT += mAttachIDArray;
					SENDPOST_IMAGE_ID = mIDArray;
					// A non-empty location becomes a last line, e.g. "Hello" becomes "Hello\n
					// --" followed by the address.
					if(!"".equals(mPostLocation)){
						SENDPOST_CONTENT = SENDPOST_CONTENT+"\n         --"+mPostLocation;
					}
					Log.d(TAG, "SENDPOST_CONTENT:"+SENDPOST_CONTENT +"SENDPOST_IMAGE_ID:"+SENDPOST_IMAGE_ID);
					mReplyQuest.sendReplyData(SEND_POST_URL, SEND_REPLAY_ACTION,
							SENDPOST_SUBJECT, SENDPOST_CONTENT,
							SENDPOST_IMAGE_ID);
				}
			}else{
				// With no images the image id is null.
				SENDPOST_IMAGE_ID = null;
				if(!"".equals(mPostLocation)){
					SENDPOST_CONTENT = SENDPOST_CONTENT+"\n         --"+mPostLocation;
				}
				Log.d(TAG, "SENDPOST_CONTENT:"+SENDPOST_CONTENT +"SENDPOST_IMAGE_ID:"+SENDPOST_IMAGE_ID);
				mReplyQuest.sendReplyData(SEND_POST_URL, SEND_REPLAY_ACTION,
						SENDPOST_SUBJECT, SENDPOST_CONTENT,
						SENDPOST_IMAGE_ID);
			}
			return null;
		}
		
	}
    
	/**
	 * 地址定位监听
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation!=null) {
                // Error code 0 means a fix: the address goes to the handler as message 10007; any
                // other code sends an empty message -1 and logs the error.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    String address = amapLocation.getAddress();
                    //回调消息
                    Message message=new Message();
                    message.what=10007;
                    message.obj=address;
                    mSubBlockHandler.sendMessage(message);
                } else {                	
                    mSubBlockHandler.sendEmptyMessage(-1);//定位失败,回调为空
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }		
			}      
		}
	};
    
	/**
	 * 开启地址定位
	 */
     public void startlocation(){
    	 // Configures a one-shot, low-power location request on a background thread; the fix
    	 // arrives through locationListener, and exceptions are only printed.
    	 new Thread() {
    			@Override
    			public void run() {
    				try {
    					//初始化定位参数
    					AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
    					//设置定位模式为Battery_Saving，低功耗模式。
    					mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
    					//设置为单次定位
    					mLocationOption.setOnceLocation(true);  
    					//设置发送定位请求的时间间隔
    					mLocationOption.setInterval(5000);
    					//给定位客户端对象设置定位参数
    					mLocationClient.setLocationOption(mLocationOption);
    					//启动定位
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
      * 取消位置请求
      */
     private void cancelGetLoaction(){
    		// Makes a new lookup possible, stops the client and drops a queued 10007 message so an
    		// address already received is not shown after cancelling.
    		isSearchLocation=true;//切换标识
    		if(null!=mLocationClient)
    			mLocationClient.stopLocation();//停止定位，本地定位服务并不会被销毁
    		if(mSubBlockHandler!=null&&mSubBlockHandler.hasMessages(10007))
    		mSubBlockHandler.removeMessages(10007);
    		mSearchingView.setVisibility(View.GONE);
    		mResultView.setVisibility(View.GONE);
    		// Clearing the text also keeps the location out of the next reply.
    		addressTextView.setText("");
     }
    
      /**
 	 * 更新界面地址显示
 	 * @param location
 	 */
 	@Override
 	public void showLocation(String location) {			
 		// Re-enables lookups; the text set here becomes mPostLocation when the user next taps
 		// send.
 		isSearchLocation=true;//切换标识
 		addressTextView.setText(location);
 		mSearchingView.setVisibility(View.GONE);
 		mResultView.setVisibility(View.VISIBLE);        
 	}
      
	
	public RelativeLayout getSubBlockReplyLayout() {
		return mQuickReplyLayout;
	}
	
	/**
	 * 添加图片后刷新图片列表显示
	 */
	private void UpdataGridView(){
		// Sizes the horizontal grid to the image count; the adapter is created on the first
		// non-empty call and refreshed after that, while an empty list hides the grid and add
		// button.
		mImageCount = mUriList.size();
		FileTypeUtil.setHorizontalgvLength(this, mAddImGridView, mImageCount);
		Log.d(TAG, "Add images count is :"+mImageCount);
		if(mImageCount > 0){
			mAddImGridView.setVisibility(View.VISIBLE);
			mAddImageView.setVisibility(View.VISIBLE);
			if(mViewAdapter == null){
		        mViewAdapter = new ImageGridViewAdapter(this,mAddImGridView,mUriList);
		        mAddImGridView.setAdapter(mViewAdapter);
			}else{
				mViewAdapter.setImagesList(mUriList);
				mViewAdapter.notifyDataSetChanged();
			}
		}else{
			setAddImageView();
		}
	}
	
	/**
	 * 评论默认布局
	 */
	public void setAddImageView(){
		mAddImGridView.setVisibility(View.GONE);
		mAddImageView.setVisibility(View.GONE);
	}
	
	/**
	 * 加精
	 */
	@Override
	public void updateExcellentNum(String errCode,String result){
		// Code "0" means success here and updates the adapter; the server's result text is shown
		// either way.
		if(errCode.equals("0")){
			if(null!= SubBlockAdapter)
			SubBlockAdapter.setExcellentNum();
		}
		FileTypeUtil.showMsgDialog(MoreTopActivity.this, result);
	}
	
	
	/**
	 * 评论数增加
	 */
	
	public void updateCommentNum(){
		if(null!= SubBlockAdapter)
		SubBlockAdapter.setCommentNum();
	}
	
	/**
	 * Any exception from starting the activity is printed and swallowed, so the tap simply does
	 * nothing.
	 */
	private void myStartActivityForResult(Intent intent, int ReqCodeId) {
		try {
			startActivityForResult(intent, ReqCodeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Links the pager to the dot indicator and builds the emoticon adapter once, bound to
	 * replayEditText with the "FACE_DASHEN" set.
	 */
	private void initFaceLayout(){
		mFaceViewLayout = (LinearLayout) findViewById(R.id.attach_panel_content_face);
		mFaceViewPager = (ViewPager)findViewById(R.id.viewpager);
		pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
		FacePagerChangeListener pagerChangeListener = new FacePagerChangeListener(pointLinear);
		mFaceViewPager.setOnPageChangeListener(pagerChangeListener);
		if(facePagerAdapter == null)
		facePagerAdapter = ExpressionUtil.createDashenExpressionDialog(this, mFaceViewPager, replayEditText, "FACE_DASHEN");
	}
	
}
