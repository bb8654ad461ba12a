/*
 * Shows one private-message conversation with a single peer and lets the user reply, page back
 * through older messages, or delete the whole conversation. Every network action runs in
 * GetmyThreadAsyncTask, which picks a request from ParseType and hands it to LetterParseData
 * together with myThreadHandler. setThreadData, loadReplyUrl, SendLetterFailure and
 * ShowDeleteResult take parsed outcomes and update the list, the reply bar and the loading views.
 * ParseType, PAGE, isFirstRequest and isPullRequest are shared state: ParseType must be set before
 * a task is made. The first load fixes PAGE from the page total, so later pulls at the top count
 * it down and prepend older pages.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FacePagerAdapter;
import com.dalrira.bbs.adapter.LetterContentAdapter;
import com.dalrira.bbs.data.LetterParseData;
import com.dalrira.bbs.entity.LetterItemInfo;
import com.dalrira.bbs.entity.LetterListInfo;
import com.dalrira.bbs.entity.PostContentInfo;
import com.dalrira.bbs.service.FacePagerChangeListener;
import com.dalrira.bbs.service.LetterHander;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.AlertDialog;
import com.dalrira.bbs.views.TitleBar;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class LetterContentActivity extends LetterBaseActivity{
	/**
	 * The three endpoints share one script and differ only in op. Each is passed through
	 * Util.addParams before use, and the showmsg one may get "&page=N" appended after that.
	 */
	private static final String DELETE_REQUEST = "https://bbs.forum.example/apkapi/space_pm_apk.php?op=delete";
	private static final String MYNEWS_REQUEST = "https://bbs.forum.example/apkapi/space_pm_apk.php?op=showmsg";
	private static final String SIXIN_REPLY_URL = "https://bbs.forum.example/apkapi/space_pm_apk.php?op=send";
	private LetterParseData mLetterListParseData;
	private LetterContentAdapter mThreadAdapter;
	private ListView myThreadListView;
	private TitleBar mTitleBar;
	/**
	 * Holds every message shown. Both branches of setThreadData give the adapter this same
	 * ThreadInfoList, so sends and deletes edit it and then notify the adapter.
	 */
	private LetterListInfo mLetterList = new LetterListInfo();
	private Context mContext;
	private LetterHander myThreadHandler;
	
	private LinearLayout.LayoutParams mParams;
	private PopupWindow mPopupWindow;
	private LinearLayout popView;
	
	private FrameLayout mFaceViewLayout;
	private LinearLayout pointLinear;
	private ViewPager mFaceViewPager;
	private FacePagerAdapter facePagerAdapter;

	private LinearLayout loadingProgress;
	private LinearLayout loadingPullProgress;
	public CoolYouAppState appState;
	private LinearLayout mProgressLayoutFail;
	private ImageView mBtToFace;

	public static String SENDPOST_TID = "";
	/**
	 * Text captured from the reply box when Send is tapped; the send task reads it when it runs.
	 */
	private String SENDPOST_CONTENT = "";
	private EditText replayEditText;
	
	protected PostContentInfo.PostFloorInfo floorReplyInfo = null;
	public static final int DELETE_DIALOG_RESULT = 1;
	private ProgressBar relpyProgressbar;
	private ImageView sendButton;
	private ProgressBar gif;
	private String myUserID = ""; 
	private String  CommUserID = "";
	private String CommName = "";
	/**
	 * Lowest page loaded so far. It starts at 1, which keeps the scroll listener from pulling
	 * before the first reply arrives. The first reply replaces it with the page total, and each
	 * pull at the top lowers it by one; 1 means no older page is left.
	 */
	private int PAGE = 1;
	private int PER_PAGE = 10;
	private String myheadurl = "";
	/**
	 * The first showmsg request goes without a page parameter; its reply sets PAGE from page_total
	 * and clears this flag.
	 */
	private boolean isFirstRequest = true;
	/**
	 * True while a pull for an older page is outstanding. It picks the small spinner in
	 * getTheadList and prepending in setThreadData, and it is cleared only when a non-empty page
	 * arrives.
	 */
	private boolean isPullRequest = false;
	/**
	 * Set only by a successful delete; onKeyDown reads it to report the deletion.
	 */
	private boolean isDeleted = false;
	private boolean flag;
	private String TAG = "LetterContenActivity";
	private GetmyThreadAsyncTask mThreadTask;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The theme must be chosen before setContentView, since views inflated earlier keep the
		// old theme. Any stored value other than 0 selects night.
		SharedPreferences mPreferences = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
        int nCurStyle = mPreferences.getInt("theme", 0);//0=light 1=night
        if(nCurStyle != 0)
        {
        	setTheme(R.style.NightTheme_main);
        }
        else
        {
        	setTheme(R.style.DayTheme_main);
        }
        
		setContentView(R.layout.coolyou_lettercontentlist);
		mContext = this;
		
		// The launching intent must carry extras with myUserID, CommUserID, CommName and
		// myheadurl. CommUserID names the peer every request is about, and CommName becomes the
		// title.
		Bundle mBundle = getIntent().getExtras();
		myUserID = mBundle.getString("myUserID");
		CommUserID = mBundle.getString("CommUserID");
		CommName = mBundle.getString("CommName");
		myheadurl = mBundle.getString("myheadurl");
		
		myThreadListView = (ListView)findViewById(R.id.interletter_list);
		myThreadListView.setVerticalScrollBarEnabled(false);
		// The first load is a message fetch; getTheadList at the end of onCreate starts it.
		ParseType = "showmsg";
		gif = (ProgressBar) findViewById(R.id.gif);
		myThreadListView.setOnScrollListener(OnScrollListviewListener);
		
		myThreadHandler = new LetterHander(mContext);
		appState = CoolYouAppState.getInstance();
		initTitleBar();
		
		// Inflated without a parent because it becomes the content of the title-bar popup menu.
		popView = (LinearLayout)getLayoutInflater().inflate(R.layout.coolyou_letterpopmenu, null);
		mPopupWindow = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
		// A transparent background is set so that, with outside-touchable on, a tap outside the
		// menu dismisses it.
		ColorDrawable dw = new ColorDrawable(0x00000000);  
	    mPopupWindow.setBackgroundDrawable(dw);  
	    mPopupWindow.setOutsideTouchable(true);
		
	    TextView viewprofile = (TextView)popView.findViewById(R.id.viewprofile);
	    viewprofile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each menu item acts only while the menu is showing, so a late tap after
				// dismissal does nothing.
				if(mPopupWindow != null&&mPopupWindow.isShowing()) {
					Bundle mBundle = new Bundle();
					mBundle.putString("uid", CommUserID);
					Intent intent = new Intent(mContext, FansInfoActivity.class);
					intent.putExtras(mBundle); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					hidePopupWindow();
				}
			}
		});
	    
	    
	    TextView delsession = (TextView)popView.findViewById(R.id.delsession);
	    delsession.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mPopupWindow != null&&mPopupWindow.isShowing()) {
					clearLetterDialog();
				}
			}
		});
		
		
		loadingProgress = (LinearLayout)findViewById(R.id.loading_dataprogress);
		loadingPullProgress = (LinearLayout)findViewById(R.id.loading_pulldataprogress);
		mProgressLayoutFail = (LinearLayout)findViewById(R.id.loading_dataprogress_fail);
		// Tapping the failure panel reruns getTheadList with the current ParseType and page.
		mProgressLayoutFail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getTheadList();
			}
		});

		replayEditText = (EditText)findViewById(R.id.post_replay_edittext);

		// The hint is cleared while the box has focus and restored when focus leaves.
		replayEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					replayEditText.setHint("");
				}else{
					replayEditText.setHint(R.string.coolyou_letter_back);
				}
			}
		});
		
		mBtToFace = (ImageView)findViewById(R.id.bt_add_expression);
		mBtToFace.setOnClickListener(onClickImageListener);
		
		relpyProgressbar = (ProgressBar)findViewById(R.id.reply_progress);
		
		// Must follow the lookup of replayEditText, because the expression pager is built with
		// that box.
		initFaceLayout();
		// Touching the list closes both the keyboard and the face panel. Returning false lets the
		// list still scroll and handle clicks.
		myThreadListView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event)
			{
				FileTypeUtil.hideInputMethod(replayEditText);
				setFaceViewVisibility(View.GONE);
				return false;
			}
		});

		// Tapping the reply box opens the keyboard and closes the face panel, so only one input
		// surface is up at a time.
		replayEditText.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null)
				{
					imm.showSoftInput(replayEditText, 0);
				}
				setFaceViewVisibility(View.GONE);
			}
		});

		sendButton = (ImageView)findViewById(R.id.post_replay_button);
		sendButton.setOnClickListener(onClickImageListener);
		
		// Keeps the keyboard closed on entry; the initial load then starts.
		FileTypeUtil.hideInputMethod(replayEditText);
		getTheadList();
	}
	
	/**
	 * Asks for confirmation before deleting the whole conversation. Confirming switches ParseType
	 * to delete and reuses getTheadList, so the full-screen spinner shows, which ShowDeleteResult
	 * hides.
	 */
	private void clearLetterDialog() {
		final AlertDialog mClearLetterDialog = new AlertDialog(this, R.style.myDialogTheme);
		mClearLetterDialog.setOnAlertDialogOnclickListener(new AlertDialog.AlertDialogOnclickListener() {
			public void rightButttonOnclick() {
				ParseType = "delete";
                hidePopupWindow();
                getTheadList();
				if (mClearLetterDialog != null) {
					mClearLetterDialog.dismiss();
				}
			}
			public void leftButtonOnclick() {
				if (mClearLetterDialog != null) {
					mClearLetterDialog.dismiss();
				}
			}
			public void checkBoxChecked() {
			}
			public void checkBoxDisChecked() {
			}
		});
		mClearLetterDialog.show();
		mClearLetterDialog.setMessage(getResources().getString(R.string.coolyou_letterdeletesessionmsg));
		mClearLetterDialog.setCanceledOnTouchOutside(true);
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText(CommName);
		
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
			public void rightTitleBarIconOnClick() {
				if(mPopupWindow != null&&mPopupWindow.isShowing()) {
					hidePopupWindow();
				}else {
					showPopupWindow();
				}
			}

			public void leftTitleBarIconOnClick() {
				finish();
			}

			// Tapping the title jumps to the top of the loaded messages.
			public void titleTextAreaOnClick() {
				myThreadListView.setSelection(0);
			}
		});
	}
	
	/**
	 * Starts a task for the current ParseType if the network is up. A pull keeps the list visible
	 * under the small spinner; any other request hides the list behind the full spinner. Offline,
	 * the list and spinner are hidden, the retry panel is shown, and no task starts.
	 */
	public void getTheadList(){
		boolean isConnect = appState.isNetworkConnected();
		if(isConnect) {
			if(isPullRequest){
				loadingPullProgress.setVisibility(View.VISIBLE);
				myThreadListView.setVisibility(View.VISIBLE);
			}else{
				loadingProgress.setVisibility(View.VISIBLE);
				myThreadListView.setVisibility(View.GONE);
			}
			// mThreadTask keeps the latest task so the scroll listener can refuse a pull while it
			// runs and onDestroy can cancel it.
			mThreadTask = new GetmyThreadAsyncTask();
			mThreadTask.execute();
		}else {
			myThreadListView.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sends one request of the type ParseType had when the task was made. Results are not
	 * returned from doInBackground, which always returns null, so onPostExecute has nothing to
	 * process.
	 */
	class GetmyThreadAsyncTask extends AsyncTask<Void, Void, ArrayList<LetterItemInfo>> {

		// The request type when the task is made, so a task still waiting its turn is not
		// turned into a later one's send.
		private final String mParseType = ParseType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<LetterItemInfo> doInBackground(Void... params) {
			try {
				// A new parser is made for each task, each bound to the same myThreadHandler.
				mLetterListParseData = new LetterParseData(mContext, myThreadHandler, false);
				// The string type maps to 1, 2 or 3; any other value leaves 0, and the switch
				// sends nothing.
				int iParseType = 0;
				if ((mParseType.equals("showmsg"))) {
					iParseType = 1;
				}
				else if (mParseType.equals("delete")) {
					iParseType = 2;
				}
				else if (mParseType.equals("send")) {
					iParseType = 3;
				}
				switch (iParseType) {
					case 1: 
							// Before the first reply PAGE is not yet known, so the request carries
							// no page number. Later requests ask for PAGE, e.g. "&page=2".
							if(isFirstRequest){
								ArrayList<String> CommUserIDList  = new ArrayList<String>();
								CommUserIDList.add(CommUserID);
								mLetterListParseData.ParseShowMsg(Util.addParams(MYNEWS_REQUEST), CommUserID,"showmsg");
							}else{
								ArrayList<String> CommUserIDList  = new ArrayList<String>();
								CommUserIDList.add(CommUserID);
								mLetterListParseData.ParseShowMsg(Util.addParams(MYNEWS_REQUEST)+ "&page=" +  String.valueOf(PAGE), CommUserID,"showmsg");
							}
						break;
					case 2: 
							// Delete takes a list of peer IDs; here it holds just this
							// conversation's peer.
							ArrayList<String> LetterDelUserIDList  = new ArrayList<String>();
							LetterDelUserIDList.add(CommUserID);
							mLetterListParseData.DeleteParseData(Util.addParams(DELETE_REQUEST), LetterDelUserIDList, "delete");
						break;
					case 3: 
						// The text is read from SENDPOST_CONTENT when the task runs. The sender
						// and receiver IDs come from the intent extras.
						mLetterListParseData.sendReplyData(Util.addParams(SIXIN_REPLY_URL), SENDPOST_CONTENT,myUserID,CommUserID,"send");
						break;
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<LetterItemInfo> result) {
			super.onPostExecute(result);
		}
	}
	
	private String ParseType = "";
	/**
	 * Loads older pages when the list settles at the top; the inner comment traces the page walk.
	 */
	private AbsListView.OnScrollListener OnScrollListviewListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if ((myThreadListView.getLastVisiblePosition() == (myThreadListView.getCount() - 1))) {}
					// Reaching the top while a lower page remains loads the previous page. With
					// page_total 3, the first pull requests "&page=2" and the next "&page=1",
					// after which PAGE > 1 no longer holds. No pull starts while a request runs.
					if ((myThreadListView.getFirstVisiblePosition() == 0) && (PAGE > 1)
							&& (mThreadTask == null || mThreadTask.getStatus() == AsyncTask.Status.FINISHED)) {
						// With transcript mode off, the list does not jump to the bottom when the
						// prepended page arrives.
						myThreadListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						isPullRequest = true;
						ParseType = "showmsg";
						PAGE -= 1;
						getTheadList();
					}
					break;
				default:
					break;
			}
		}
		public void onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount)
		{
			// flag becomes true when the last item is visible and flag was false; every other call
			// clears it.
			if ((firstVisibleItem + visibleItemCount == totalItemCount) && (!flag))
				flag = true;
			else
				flag = false;
		}
	};
	
	private View.OnClickListener onClickImageListener = new View.OnClickListener() {
		public void onClick(final View v) {
			int id = v.getId();
		    if (R.id.post_replay_button == id) {
		    	// The text is captured before any checks, so the send task gets exactly what was
		    	// typed.
		    	SENDPOST_CONTENT = replayEditText.getText().toString();
				boolean isConnect = appState.isNetworkConnected();
				if(!isConnect) {
					FileTypeUtil.showMsgDialog(LetterContentActivity.this, R.string.coolyou_network_connect_fail);
				}else {
					// Empty text is refused with a toast; whitespace alone is not empty and is
					// sent.
					if(SENDPOST_CONTENT.isEmpty()) {
						Toast.makeText(LetterContentActivity.this, getResources().getString(R.string.coolyou_letter_send_content_null), Toast.LENGTH_SHORT).show();
					}else {
						// Swapping the send button for a spinner keeps a second tap from starting
						// another send until loadReplyUrl or SendLetterFailure swaps them back.
						if(relpyProgressbar.getVisibility() == View.GONE) {
							relpyProgressbar.setVisibility(View.VISIBLE);
							sendButton.setVisibility(View.GONE);
						}
						replyPost();
					}
				}
		    } else if (R.id.bt_add_expression==id) {
                // The keyboard is closed before toggling, so the face panel never shares the
                // screen with it.
                FileTypeUtil.hideInputMethod(replayEditText);
                if (mFaceViewLayout.getVisibility() == View.GONE) {
                    setFaceViewVisibility(View.VISIBLE);
                } else {
                    setFaceViewVisibility(View.GONE);
                }
            }
		}
	};
	
	public void showPopupWindow() {
		// Offsets come from dimension resources and place the menu from the top-right, anchored on
		// the title bar's right icon. Without that icon the menu is not shown.
		int posX  = getResources().getDimensionPixelOffset(R.dimen.coolyou_subblock_popwindow_pos_x);
		int posY  = getResources().getDimensionPixelOffset(R.dimen.coolyou_subblock_popwindow_pos_y);
		if(mTitleBar.getRightTitleIcon() != null) {
			mPopupWindow.showAtLocation(mTitleBar.getRightTitleIcon(), Gravity.RIGHT | Gravity.TOP, posX, posY);
		}
	}
	
	public void hidePopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	
	private void setFaceViewVisibility(int visibility) {
        mFaceViewLayout.setVisibility(visibility);
    }
	
	/**
	 * Switches ParseType to send and starts a task directly, skipping getTheadList's network check
	 * and loading views. The click handler has already checked the network and shows its own
	 * spinner.
	 */
	public void replyPost() {
		ParseType = "send";
		setFaceViewVisibility(View.GONE);
		FileTypeUtil.hideInputMethod(replayEditText);
		mThreadTask = new GetmyThreadAsyncTask();
		mThreadTask.execute();
	}

	/**
	 * error 1 with non-empty content counts as sent: the returned item is stamped with the user's
	 * own avatar and ID, appended at the bottom, and the input is cleared. error 1 with empty
	 * content only restores the button and keeps the typed text. Any other code shows a failure
	 * toast and clears the input.
	 */
	public void loadReplyUrl(int error,LetterItemInfo LetterSendReturn) {
		relpyProgressbar.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		if(error == 1){
			if(!LetterSendReturn.content.equals("")){
				FileTypeUtil.showMsgDialog(LetterContentActivity.this, R.string.coolyou_sendletter_success);
				LetterSendReturn.avatarUrl = myheadurl;
				LetterSendReturn.SenderUserID = myUserID;
				mLetterList.ThreadInfoList.add(LetterSendReturn);
				if (mThreadAdapter != null){
					mThreadAdapter.notifyDataSetChanged();
				}
				resetReplyData();
			}
		}else{
			Log.d(TAG, "send letter failure" + String.valueOf(error));
			Toast.makeText(mContext, getResources().getString(R.string.coolyou_send_failed), Toast.LENGTH_SHORT).show();
			resetReplyData();
		}
	}

	/**
	 * Restores the send button and reports failure, leaving the typed text in place.
	 */
	public void SendLetterFailure(){
		relpyProgressbar.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		Toast.makeText(mContext, getResources().getString(R.string.coolyou_send_failed), Toast.LENGTH_SHORT).show();
	}
	private void resetReplyData() {
		replayEditText.setText("");
		FileTypeUtil.hideInputMethod(replayEditText);
		setFaceViewVisibility(View.GONE);
	}
	
	/**
	 * Hides both spinners and shows the retry panel; the list's visibility is left unchanged.
	 */
	public void setLoadFaildata() {
		loadingProgress.setVisibility(View.GONE);
		loadingPullProgress.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Merges one page of messages. A pull prepends the page before what is loaded; otherwise it is
	 * appended. On the first reply PAGE becomes page_total, which the scroll listener then counts
	 * down. A non-1 error shows the retry panel instead.
	 */
	public void setThreadData(ArrayList<LetterItemInfo> mThreadInfoList, int page_total,int error) {
		if(error == 1){
			loadingProgress.setVisibility(View.GONE);
			loadingPullProgress.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			myThreadListView.setVisibility(View.VISIBLE);
			if (mThreadInfoList != null) {
				if (mThreadInfoList.size() > 0) {
					if (isPullRequest) {
						// Older messages go first: the loaded list is saved aside, the page is
						// added, then the saved list follows. Loaded [c, d] and pulled [a, b] give
						// [a, b, c, d].
						ArrayList<LetterItemInfo> tempList = new ArrayList<LetterItemInfo>();
						tempList.addAll(mLetterList.ThreadInfoList);
						mLetterList.ThreadInfoList.clear();
						mLetterList.ThreadInfoList.addAll(mThreadInfoList);
						mLetterList.ThreadInfoList.addAll(tempList);
					}else{
						mLetterList.ThreadInfoList.addAll(mThreadInfoList);
					}
					isPullRequest = false;
				}
				if(isFirstRequest){
					PAGE = page_total;
					isFirstRequest = false;
				}
				// PAGE is stored in mLetterList and read back after setPageSize, so PAGE ends as
				// whatever curPageSize holds afterwards.
				mLetterList.curPageSize = PAGE;
			}
			
			mLetterList.setPageSize(page_total);
			PAGE = mLetterList.curPageSize;
			
			// The first time, the adapter is created and the list scrolls to its last item. Later
			// pages only refresh, so a pull keeps the current position.
			if (mThreadAdapter == null) {
				mThreadAdapter = new LetterContentAdapter(mContext,mLetterList.ThreadInfoList, myThreadHandler);
				myThreadListView.setAdapter(mThreadAdapter);
				myThreadListView.setSelection(mThreadAdapter.getCount() - 1);
			} else {
				mThreadAdapter.setThreadList(mLetterList.ThreadInfoList);
				mThreadAdapter.notifyDataSetChanged();
			}
		}else{
			setLoadFaildata();
		}
	}
	
	public void ShowDeleteResult(int LetterDeleteError){
		loadingProgress.setVisibility(View.GONE);
		loadingPullProgress.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		myThreadListView.setVisibility(View.VISIBLE);
		// A code of 1 means the conversation was deleted. The local list is emptied and Back
		// reports the deletion.
		if(LetterDeleteError == 1){
			isDeleted = true;
			mLetterList.ThreadInfoList.clear();
			mThreadAdapter.notifyDataSetChanged();
			Toast.makeText(mContext, getResources().getString(R.string.coolyou_letterdeletesuccess), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, getResources().getString(R.string.coolyou_letterdeletefailure), Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back after a successful delete returns DELETE_DIALOG_RESULT with the peer
					// ID so the caller can drop this conversation. A list left empty by a failed
					// load reports nothing.
					if(isDeleted){
						Intent intent = new Intent();
						intent.putExtra("deleteuserid",CommUserID);
						setResult(DELETE_DIALOG_RESULT, intent);
						finish();
					}else{
						finish();
					}
				}
	    return false;
	}
	
	private void initFaceLayout() { //表情UI初始化
		mFaceViewLayout = (FrameLayout)findViewById(R.id.attach_panel_content_face);
        mFaceViewPager = (ViewPager)findViewById(R.id.viewpager);
        pointLinear = (LinearLayout) findViewById(R.id.face_view_dot_linear);
        mFaceViewPager.setOnPageChangeListener(new FacePagerChangeListener(pointLinear));
        // The expression adapter is built once; later calls reuse it.
        if(facePagerAdapter == null){
        	facePagerAdapter = ExpressionUtil.createDashenExpressionDialog(this, mFaceViewPager, replayEditText, "FACE_DASHEN");
        }
	}
	
	/**
	 * Cancels the running task with interruption and removes every pending message and callback
	 * from myThreadHandler. Queued results are then dropped instead of updating views of a
	 * finished activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mThreadAdapter != null) {
			mThreadAdapter.destroy();
		}
		if(mThreadTask != null)
		{
			mThreadTask.cancel(true);
			mThreadTask = null;
		}

		if(myThreadHandler != null) {
			myThreadHandler.removeCallbacksAndMessages(null);
		}
	}
}
