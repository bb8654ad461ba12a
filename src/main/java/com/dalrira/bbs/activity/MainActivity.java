/*
 * Runs the app's main tabbed screen. A ViewPager holds four fragments: home, block grid, local and
 * personal. Bottom tab layouts and a page-change listener both route through setTextColor, which
 * restyles the tab icons and chooses which top-bar action is visible. onCreate first handles share
 * and news-list intents, then applies the saved day or night theme, builds the views, schedules
 * the polling alarm and starts several background requests. Actions that need a logged-in user
 * store a code in onLogin and are resumed in LoginSuccess. HomeHandler is registered with the
 * shared app state and delivers badge, error, post-entry and quit-timer messages to this activity.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.AppManager;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.data.HotSearchQuest;
import com.dalrira.bbs.data.LoadingPageQuest;
import com.dalrira.bbs.database.DataBaseHelper;
import com.dalrira.bbs.fragment.BaseFragment;
import com.dalrira.bbs.fragment.GridBlockFragment;
import com.dalrira.bbs.fragment.HomeFragment;
import com.dalrira.bbs.fragment.LocalFragment;
import com.dalrira.bbs.fragment.PersonNewFragment;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements LoginActivity.LoginListener{
    private final String TAG = "MainActivity";

    /**
     * Static, so one helper is shared by every instance in the process; initData creates it only
     * while it is still null, opening "postcontent_brs.db" at schema version 2.
     */
    public static DataBaseHelper PostContentDataHelper;
    public CoolYouAppState appState;
    private Context mContext;
    private TextView mLocalText;
    private PopupWindow mLocalPop;

    // ============================ Tab ===============================
    private ViewPager viewPager; // 页卡内容

    /**
     * Counts taps on the top bar: a second tap within one second scrolls the current page to the
     * top. Each tap also posts a runnable that resets the count after 1000 ms.
     */
    private int click = 0;

    /**
     * Used as the ViewPager offscreen page limit. With four pages, a limit of 3 keeps every other
     * page alive from any position, so no fragment is torn down while swiping.
     */
    private final static int NUM = 3;

    /**
     * Each tab layout gets a TabChangeListener whose index is also the ViewPager position it
     * selects.
     */
    private LinearLayout homeRela, blockImgRela, myImgRela,kupaiImgRela;

    private LinearLayout title;

    /**
     * The tab indices double as page positions, so they must match the order in which
     * initViewPager adds fragments: 0 home, 1 block grid, 2 local (KUPAI_CLICK), 3 personal.
     */
    private final static int HOME_CLICK = 0;

    private final static int SECTOR_CLICK = 1;
    private final static int KUPAI_CLICK = 2;
    private final static int PERSON_CLICK = 3;

    /**
     * Page selected when the pager is first built; the news-list intent and login case 5 set it to
     * PERSON_CLICK.
     */
    private int item = 0;

    /**
     * City name of the local block, read from the "myinfo" preferences; fid holds the matching
     * "localId" and is passed as the block id to the local posting screens.
     */
    public String local = "";
    public String fid = "";

    /**
     * True once the local fragment has been started with the saved city, so later visits to that
     * tab do not restart it. It is reset when no city is saved and on a theme rebuild.
     */
    private boolean isFirst = false;

    /**
     * The fragment fields are static so the static getters below can hand them out; initViewPager
     * replaces all four on every call.
     */
    private static HomeFragment homeFragment;

    private static GridBlockFragment blockFragment;

    private static LocalFragment localFragment;

    private static PersonNewFragment personalFragment;

    private MyFragmentAdapter fragmentAdapter;

    private TextView sign;

    private FrameLayout layoutSearch, layoutSendPost, layoutEdit, layoutSet;

    private ImageView addImg, myImg, blockImg, homeImg, kupaiImg, manageImageView;

    private TextView myText, blockText, homeText, kupaiText;

    private BadgeView mBadge;

    /**
     * 0 selects the day theme; any other value from the "mytheme" preferences selects the night
     * theme and the drawables whose names end in 2.
     */
    private int theme;

    /**
     * Sign-in request currently running, if any; onDestroy cancels it.
     */
    private CheckSigneAsyncTask mTask;

    private View viewActionBar;

    private Dialog signDialog;

    private SharedPreferences sp;

    private LinearLayout popLayout;

    public Boolean ifHasNews;

    public Boolean isVipLayoutClicked;

    private final static int READY_QUIT = 1;

    /**
     * Created with the field initializers, so it exists before initData registers it with the app
     * state and before any click handler posts to it.
     */
    private HomeHandler mHomeHandler = new HomeHandler(this);

    /**
     * True while the block grid is in edit mode. Switching to any other tab, opening the add popup
     * or pausing turns it off.
     */
    private Boolean isEdit = false;

    /**
     * Full-screen add menu built once in initPopWindow; showPopWindow and hidePopWindow toggle it.
     */
    private PopupWindow mPopup;

    /**
     * Value from the "appID" intent extra; message 80008 forwards it to the post flow and then
     * clears it to "".
     */
    private String appID = "";

    // ===================================================================
    private boolean entranceMark = false;
    
    private static final String signeUrl = "https://bbs.forum.example/apkapi/sign.php";
    
    public long currentTime = 0;

    public Boolean ifHasLetter;
    public String vipflag;

    public final static String PREF_NAME = "coolyou_properties";
    public static final String LAST_LOGIN_TIME = "last_login_time";
    /**
     * Set by the first back press; a second press while it is still true exits, and READY_QUIT
     * clears it after three seconds.
     */
    private boolean isQuit = false;

    /**
     * Image-mode preference as last seen; onResume compares it with the stored value to decide
     * whether the home fragment must refresh.
     */
    private String bitmapType = "";
    
    /**
     * Set by onResume when the theme changes, so initViewPager hands a new list to the existing
     * adapter instead of creating one. initViewPager clears it again.
     */
    private boolean change = false;
    
    private GestureDetector gestureDetector = null;
    
    /**
     * Device height, used as the height of the blurred popup background bitmap.
     */
    private int height = 0;
    
    /**
     * Code of the action waiting on login; the comment in LoginSuccess lists the values.
     */
    private int onLogin = -1;
    
    private static String LOADING_PAGE_URL = "http://adv.forum.example/adv/index.php?c=apkapi&f=getfrontcoverNew";
    
    private static String SYNVERSION_URL = "https://bbs.forum.example/apkapi/apkBuglistVersion.php";

    private static final long DEFAULT_INTERVAL_TIME = 30 * 60 * 1000;


    public final static int RETRY_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Set before anything else because the intent routing and initData below both use
	    // mContext.
	    mContext = this;
		super.onCreate(savedInstanceState);
		Util.setStatusBarTransparent(this, null);

		// Intent routing runs before the theme and layout are set. If an exception occurs,
		// finish() only schedules closing, so the rest of onCreate still runs.
		try {
            if (null != getIntent() && getIntent().getAction() != null){
                // Reuses the incoming share intent with only its target class changed, so its
                // action, type and extras reach KupaiSendActivity unchanged.
                if (getIntent().getAction().equals(Intent.ACTION_SEND)
                        || getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                    Intent intent = getIntent();
                    intent.setClass(mContext, KupaiSendActivity.class);
                    startActivity(intent);
                }
                // When the user is logged in, the news list opens at once and the personal tab is
                // preselected. Otherwise onLogin = 5 lets LoginSuccess open the list once login
                // completes.
                if(getIntent().getAction().equals("bbsqiku.intent.aciton.NEWLIST_OPEN")){
                    if(Util.isLogin(mContext)){
                        item = PERSON_CLICK;
                        Intent intent = getIntent();
                        intent.setClass(mContext, MyNewsListActivity.class);
                        startActivity(intent);
                    }else {
                        onLogin = 5;
                        startLogin();
                    }
                }
            }
            initData();
        } catch (Exception e) {
            Log.e(TAG, "MainActivity intent e=" + e);
            finish();
        }

		// The theme must be applied before setContentView, since setTheme only affects views
		// inflated afterwards.
		sp = getSharedPreferences("mytheme", 0);
		theme = sp.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_activity_home);
        // initView needs the inflated layout; the later calls only schedule work and send
        // requests, so their order among themselves is not tied to the views.
        umengUpdatedCheck();
		initView();
		setAlarm();
		dealMyLogNum();
		queryNews();
		downLoadAppLoadingImg();
		dowmLoadHotSearch();
        synVersion();
        // Snapshot of the image mode ("0" if unset) that onResume compares against.
        bitmapType =  getSharedPreferences(
                "myinfo", 0).getString("bitmapType", "0");
	   
	}

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void downLoadAppLoadingImg(){
    	// Sends the device parameters as a JSON string in the POST body; LoadingPageQuest handles
    	// the response.
    	JSONObject postData = Util.getPhoneParam(mContext);
        LoadingPageQuest loadingPageQuest = new LoadingPageQuest(mContext,true);
        loadingPageQuest.sendPostData(Util.addParams(
				LOADING_PAGE_URL), postData.toString());
	  }    
    private void dowmLoadHotSearch(){
    	HotSearchQuest mHotSearchQuest = new HotSearchQuest(true);
    	mHotSearchQuest.sendQuestData();
    }

    private void synVersion(){
        // Reads a system build property, which is empty if unset. The sync task runs only when the
        // property contains the checked literal and the network is up.
        String customer = SystemProperties.get("ro.build.uiversion", "");
        if (customer.contains("360") && appState.isNetworkConnected()) {
            SynVersionTask task = new SynVersionTask();
			task.execute();
        }
	  }
	private void initData(){
		// Registers this activity with AppManager, whose finishAllActivity is called from
		// onDestroy.
		AppManager.getAppManager().addActivity(this);
		appState = CoolYouAppState.getInstance();
		// After this, other code holding the app state can post messages (badges, errors) to
		// HomeHandler.
		appState.setHomeHandler(mHomeHandler);
		if (PostContentDataHelper == null) {
			PostContentDataHelper = new DataBaseHelper(mContext, "postcontent_brs.db", null, 2);            
		}
		Intent logIntent = getIntent();
		// Both extras are read from the launching intent; a missing "appID" leaves appID null.
		entranceMark = logIntent.getBooleanExtra("ENTRANCE_MARK", false);
		appID = logIntent.getStringExtra("appID");
    }

    private void umengUpdatedCheck(){
        // Configures the update agent so it checks on any network and uses a plain notification,
        // then starts the check. The dialog listener only logs an analytics event: "update" for
        // status 5 and "notnow" for 6 or 7.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setRichNotification(false);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 5:
                        MobclickAgent.onEvent(getApplicationContext(), "update");
                        break;
                    case 6:
                    case 7:
                        MobclickAgent.onEvent(getApplicationContext(), "notnow");
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.update(mContext);
    }

    private void initView() {
		 title = (LinearLayout)findViewById(R.id.top_bar);
		 title.setOnClickListener(new OnClickListener(){
			    @Override
			    public void onClick(View view) {
				  // Double-tap trace: the first tap sets click to 1 and posts a reset; a second
				  // tap within 1000 ms reaches 2, scrolls the current page to the top and zeroes
				  // the count. Because each tap posts its own reset, a reset left over from an
				  // earlier tap can clear a count mid-sequence.
				  if(viewPager != null){
					  click ++ ;
					  if(click >= 2){
						  scrollToTop(viewPager.getCurrentItem());
						  click = 0;
					  }
					  mHomeHandler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              click = 0;
                          }
                      }, 1000);
				  }
			    }
			 });
		 Util.setStatusBarTransparent(this, title);
		 mLocalText = (TextView) findViewById(R.id.title_local);
		 mLocalText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
                 // Request code 0; the chosen city comes back through onActivityResult.
                 Intent intent = new Intent(mContext, LocationListActivity.class);
                 startActivityForResult(intent, 0);
			}
             
		 });
		  // initTab calls setTextColor before the fragments exist, which is why the local fragment
		  // calls in showLocalFragment are null-checked.
		  initTab();
		  initViewPager();
          LinearLayout mylayout = (LinearLayout) findViewById(R.id.me_linearlayout);
          // Badge attached to the "me" tab; it is shown at start when the stored showInfoBadge
          // flag is true, and later toggled by messages 60001 and 60002.
          mBadge = new BadgeView(this, mylayout);
          mBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
          mBadge.setBadgeMargin(0, 0, 25, 0);
          Boolean showInfoBadge = getSharedPreferences("myinfo", 0).getBoolean("showInfoBadge", false);
          if(showInfoBadge){
              mBadge.show();
          }
          // Built last because blur draws into the inflated popup view and the gesture listener
          // needs the popup fields.
          initPopWindow();
	}
	
	@SuppressLint("NewApi")
	private void initTab() {
		layoutSearch = (FrameLayout)findViewById(R.id.menu_search_layout);
		layoutSendPost = (FrameLayout) findViewById(R.id.menu_sendpost_layout);
		layoutEdit = (FrameLayout) findViewById(R.id.menu_edit_layout);
		manageImageView = (ImageView) findViewById(R.id.menu_edit);
		layoutSet = (FrameLayout) findViewById(R.id.menu_set_layout);
		homeImg = (ImageView) findViewById(R.id.home_button);
		blockImg = (ImageView) findViewById(R.id.block_button);
		kupaiImg = (ImageView) findViewById(R.id.kupai_button);
		myImg = (ImageView) findViewById(R.id.me_button);
		homeText = (TextView) findViewById(R.id.home_text);
		blockText = (TextView) findViewById(R.id.block_text);
		kupaiText = (TextView) findViewById(R.id.kupai_text);
		myText = (TextView) findViewById(R.id.me_text);
		homeRela = (LinearLayout) findViewById(R.id.home);
		blockImgRela = (LinearLayout) findViewById(R.id.block);
		myImgRela = (LinearLayout) findViewById(R.id.me);
		kupaiImgRela = (LinearLayout) findViewById(R.id.kupai);
		addImg = (ImageView)findViewById(R.id.add_button);
        // The four top-bar layouts and the add button share onClickViewListener, which branches on
        // view id. The tab layouts get a TabChangeListener each.
        addImg.setOnClickListener(onClickViewListener);
        // Applies the icons and visibility for the starting page before any page-change event has
        // fired.
        setTextColor(item);
		layoutSearch.setOnClickListener(onClickViewListener);
		layoutSendPost.setOnClickListener(onClickViewListener);
		layoutEdit.setOnClickListener(onClickViewListener);
		layoutSet.setOnClickListener(onClickViewListener);
		homeRela.setOnClickListener(new TabChangeListener(HOME_CLICK));
		blockImgRela.setOnClickListener(new TabChangeListener(SECTOR_CLICK));
		myImgRela.setOnClickListener(new TabChangeListener(PERSON_CLICK));
		kupaiImgRela.setOnClickListener(new TabChangeListener(KUPAI_CLICK));
	}
	
	@SuppressLint("NewApi")
	public void initImage() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Width is one sixth of the screen with a left margin of half that. For example, a 1080 px
		// screen gives 180 px wide with a 90 px margin, aligned to the bottom.
		int bmpW = screenW / 6;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bmpW,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		params.setMargins(bmpW / 2, 0, 0, 0);
	}

    private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// List order fixes page positions and must match HOME_CLICK through PERSON_CLICK.
		final ArrayList<BaseFragment> viewPagerList = new ArrayList<BaseFragment>();
		homeFragment = new HomeFragment();
        blockFragment = new GridBlockFragment();
		localFragment = new LocalFragment();
		personalFragment = new PersonNewFragment();
           viewPagerList.add(homeFragment);
           viewPagerList.add(blockFragment);
           viewPagerList.add(localFragment);
           viewPagerList.add(personalFragment);
		// After a theme change, the existing adapter drops its old fragments and takes the new
		// list. The current page is not set here; onResume selects the personal page right
		// afterwards.
		if(change){
			fragmentAdapter.setList(viewPagerList);
			viewPager.setAdapter(fragmentAdapter);
			change = false;
		}else{
			fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(),
					viewPagerList);
			viewPager.setAdapter(fragmentAdapter);
			viewPager.setCurrentItem(item);
		}
		viewPager.setOffscreenPageLimit(NUM);
		// Every page change, whether swiped or tapped, ends in setTextColor.
		viewPager.setOnPageChangeListener(new UseguidePageChangeListener());
	}

	private void setTextColor(int item) {
		// Each branch logs an analytics event, decides which top-bar action is shown, and swaps
		// the tab icons to the "down" variant for the active tab and "up" for the rest. Leaving
		// the block tab always ends edit mode.
		if (item == HOME_CLICK) {
			MobclickAgent.onEvent(mContext, "recommClick");
			if(isEdit){
				isEdit = false;
				isHide(true);
			}
			// Night palette: active label 0xFFDD6368, inactive 0xFF5C5C5C, with icons suffixed 2.
			if (theme != 0) {
				layoutSearch.setVisibility(View.VISIBLE);
				layoutEdit.setVisibility(View.GONE);
				layoutSet.setVisibility(View.GONE);
                layoutSendPost.setVisibility(View.GONE);
				mLocalText.setVisibility(View.GONE);
				homeImg.setImageResource(R.drawable.home_button_down2);
				blockImg.setImageResource(R.drawable.block_button_up2);
				kupaiImg.setImageResource(R.drawable.local_button_up2);
				myImg.setImageResource(R.drawable.me_button_up2);
				homeText.setTextColor(0xFFDD6368);
				blockText.setTextColor(0xFF5C5C5C);
				kupaiText.setTextColor(0xFF5C5C5C);
				myText.setTextColor(0xFF5C5C5C);
			} else {
				// Day palette: active label 0xFFF84E4E, inactive 0xFF9C9C9C.
				layoutSearch.setVisibility(View.VISIBLE);
				layoutEdit.setVisibility(View.GONE);
				layoutSet.setVisibility(View.GONE);
                layoutSendPost.setVisibility(View.GONE);
				mLocalText.setVisibility(View.GONE);
				homeImg.setImageResource(R.drawable.home_button_down);
				blockImg.setImageResource(R.drawable.block_button_up);
				kupaiImg.setImageResource(R.drawable.local_button_up);
				myImg.setImageResource(R.drawable.me_button_up);
				homeText.setTextColor(0xFFF84E4E);
				blockText.setTextColor(0xFF9C9C9C);
				kupaiText.setTextColor(0xFF9C9C9C);
				myText.setTextColor(0xFF9C9C9C);
			}
		} else if (item == SECTOR_CLICK) {
			MobclickAgent.onEvent(mContext, "blockClick");
			// On the block tab only the edit action shows, and edit mode is left as it was.
			layoutSearch.setVisibility(View.GONE);
			layoutEdit.setVisibility(View.VISIBLE);
			layoutSet.setVisibility(View.GONE);
            layoutSendPost.setVisibility(View.GONE);
			mLocalText.setVisibility(View.GONE);
			if (theme != 0) {
				homeImg.setImageResource(R.drawable.home_button_up2);
				blockImg.setImageResource(R.drawable.block_button_down2);
				kupaiImg.setImageResource(R.drawable.local_button_up2);
				myImg.setImageResource(R.drawable.me_button_up2);
				blockText.setTextColor(0xFFDD6368);
				homeText.setTextColor(0xFF5C5C5C);
				kupaiText.setTextColor(0xFF5C5C5C);
				myText.setTextColor(0xFF5C5C5C);
			} else {
				homeImg.setImageResource(R.drawable.home_button_up);
				blockImg.setImageResource(R.drawable.block_button_down);
				kupaiImg.setImageResource(R.drawable.local_button_up);
				myImg.setImageResource(R.drawable.me_button_up);
				blockText.setTextColor(0xFFF84E4E);
				homeText.setTextColor(0xFF9C9C9C);
				kupaiText.setTextColor(0xFF9C9C9C);
				myText.setTextColor(0xFF9C9C9C);
			}
		} else if (item == PERSON_CLICK) {
			MobclickAgent.onEvent(mContext, "personClick");
			if(isEdit){
				isEdit = false;
				isHide(true);
			}
			if (theme != 0) {
				// On the personal tab only the settings action shows.
				layoutSearch.setVisibility(View.GONE);
				layoutEdit.setVisibility(View.GONE);
				layoutSet.setVisibility(View.VISIBLE);
                layoutSendPost.setVisibility(View.GONE);
				mLocalText.setVisibility(View.GONE);
				homeImg.setImageResource(R.drawable.home_button_up2);
				blockImg.setImageResource(R.drawable.block_button_up2);
				kupaiImg.setImageResource(R.drawable.local_button_up2);
				myImg.setImageResource(R.drawable.me_button_down2);
				myText.setTextColor(0xFFDD6368);
				homeText.setTextColor(0xFF5C5C5C);
				kupaiText.setTextColor(0xFF5C5C5C);
				blockText.setTextColor(0xFF5C5C5C);
			} else {
				layoutSearch.setVisibility(View.GONE);
				layoutEdit.setVisibility(View.GONE);
				layoutSet.setVisibility(View.VISIBLE);
                layoutSendPost.setVisibility(View.GONE);
				mLocalText.setVisibility(View.GONE);
				homeImg.setImageResource(R.drawable.home_button_up);
				blockImg.setImageResource(R.drawable.block_button_up);
				kupaiImg.setImageResource(R.drawable.local_button_up);
				myImg.setImageResource(R.drawable.me_button_down);
				myText.setTextColor(0xFFF84E4E);
				homeText.setTextColor(0xFF9C9C9C);
				kupaiText.setTextColor(0xFF9C9C9C);
				blockText.setTextColor(0xFF9C9C9C);
			}
		} else if (item == KUPAI_CLICK) {
			MobclickAgent.onEvent(mContext, "kupaiClick");
			if(isEdit){
				isEdit = false;
				isHide(true);
			}
			// The send button and city label are not set here; showLocalFragment decides them from
			// the saved city.
			layoutSearch.setVisibility(View.GONE);
			layoutEdit.setVisibility(View.GONE);
			layoutSet.setVisibility(View.GONE);
			showLocalFragment();
			if (theme != 0) {
				homeImg.setImageResource(R.drawable.home_button_up2);
				blockImg.setImageResource(R.drawable.block_button_up2);
				kupaiImg.setImageResource(R.drawable.local_button_down2);
				myImg.setImageResource(R.drawable.me_button_up2);
				kupaiText.setTextColor(0xFFDD6368);
				homeText.setTextColor(0xFF5C5C5C);
				myText.setTextColor(0xFF5C5C5C);
				blockText.setTextColor(0xFF5C5C5C);
			} else {
				homeImg.setImageResource(R.drawable.home_button_up);
				blockImg.setImageResource(R.drawable.block_button_up);
				kupaiImg.setImageResource(R.drawable.local_button_down);
				myImg.setImageResource(R.drawable.me_button_up);
				kupaiText.setTextColor(0xFFF84E4E);
				homeText.setTextColor(0xFF9C9C9C);
				myText.setTextColor(0xFF9C9C9C);
				blockText.setTextColor(0xFF9C9C9C);
			}
		}
	}

    public void localLoginSuccess(){
		// Tells the personal fragment about the login, then repeats showLocalFragment's button
		// logic without starting the local fragment.
		getPersonalFragmentInstance().LoginSuccess();
		local = getSharedPreferences("myinfo", 0).getString("local", "");
		// The send button shows only when the label is empty (it is then filled with the saved
		// city) or already equals the saved city. For example, saved "A" with label "B" keeps the
		// button hidden.
		if(!TextUtils.isEmpty(local)){
			mLocalText.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(mLocalText.getText().toString())){
            	mLocalText.setText(local);
            	fid =  getSharedPreferences("myinfo", 0).getString("localId", "");
            	layoutSendPost.setVisibility(View.VISIBLE);
            }else{
            	String localCity = mLocalText.getText().toString();
            	if (local.equals(localCity)) {
            		fid =  getSharedPreferences("myinfo", 0).getString("localId", "");
            		layoutSendPost.setVisibility(View.VISIBLE);
                }else{
                	layoutSendPost.setVisibility(View.GONE);
                }
            }
        }else{
        	layoutSendPost.setVisibility(View.GONE);
			mLocalText.setVisibility(View.GONE);
        }
	}

	private void showLocalFragment(){
		// Re-reads the saved city on every visit to the local tab, so a city saved elsewhere takes
		// effect here.
		local = getSharedPreferences("myinfo", 0).getString("local", "");
			if(!TextUtils.isEmpty(local)){
				mLocalText.setVisibility(View.VISIBLE);
	            if(TextUtils.isEmpty(mLocalText.getText().toString())){
	            	mLocalText.setText(local);
	            	fid =  getSharedPreferences("myinfo", 0).getString("localId", "");
	            	layoutSendPost.setVisibility(View.VISIBLE);
	            }else{
	            	String localCity = mLocalText.getText().toString();
	            	if (local.equals(localCity)) {
	            		fid =  getSharedPreferences("myinfo", 0).getString("localId", "");
	            		layoutSendPost.setVisibility(View.VISIBLE);
	                }else{
	                	layoutSendPost.setVisibility(View.GONE);
	                }
	            }
	            // Starts the fragment with the saved city and fid only on the first visit; isFirst
	            // blocks repeats until it is reset.
	            if(localFragment != null && !isFirst){
	            	localFragment.startHome(local, fid);
	            	isFirst = true;
	            }
			}else{
				layoutSendPost.setVisibility(View.GONE);
				mLocalText.setVisibility(View.GONE);
				// With no saved city, the fragment starts location lookup instead, and isFirst is
				// reset so a city found later starts the feed.
				if(localFragment != null){
					localFragment.startlocation();
					isFirst = false;
				}
			}
	}

    public void showSendBtn(){
    	layoutSendPost.setVisibility(View.VISIBLE);
    }

    public void hideSendBtn(){
    	layoutSendPost.setVisibility(View.GONE);
    }

	private OnClickListener onClickViewListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (R.id.menu_search_layout == id) {
				// Search opens only while connected; otherwise a network error dialog is shown.
				if(appState.isNetworkConnected()){
					MobclickAgent.onEvent(mContext, "searchClick");
	        		Intent intent = new Intent();
	            	intent.setClass(mContext, SearchActivity.class);
	                startActivity(intent);
				}else{
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
				}
			} else if (R.id.menu_set_layout == id) {
				MobclickAgent.onEvent(mContext, "mySet");
				startActivity(new Intent(mContext, UserSetActivity.class));

			} else if (R.id.menu_sendpost_layout == id) {
				// Without a network connection the send action does nothing at all.
				if (appState.isNetworkConnected()) {
					if(Util.isLogin(mContext)){
						SharedPreferences shared = getSharedPreferences("myinfo", 0);
						 String   localLevl = shared.getString("localLevel", "");
		                      // Local levels "1" and "2" get the choice window between a post and
		                      // an activity. Any other level opens the post screen directly with
		                      // fid as the block id.
		                      if("1".equals(localLevl) || "2".equals(localLevl)){
                                showLocalWindow();
		                      }else{
		                    	Intent intent = new Intent();
		              			intent.putExtra("coolfans_block_id", fid);
		              			intent.setClass(mContext,
		              					LocalSendPostActivity.class);
		              			startActivity(intent);
		                      }
					}else{
						// Code 3 makes LoginSuccess open the choice window, whatever the local
						// level.
						onLogin = 3;
						startLogin();
						if(Util.isLogIng){
							FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_cool_cloud_login_hint);
						}
					}
				}

			} else if (R.id.add_button == id) {
				// The add button toggles the popup, showing the pressed icon while the menu is
				// open.
				if (mPopup != null && mPopup.isShowing()) {
					hidePopWindow();
                }else{
					if(theme != 0){
						addImg.setImageResource(R.drawable.add_button_down2);
		            }else{
		            	addImg.setImageResource(R.drawable.add_button_down);
		            }
					showPopWindow();
                }
				// Opening or closing the popup always ends block edit mode.
				if (isEdit) {
                    isEdit = false;
                    isHide(true);
                }
            } else if (R.id.menu_edit_layout == id) {
                MobclickAgent.onEvent(mContext, "addblock");
                // Clears any pending login action, so a later login does not replay an earlier
                // choice.
                onLogin = -1;
                // Toggles edit mode on the block grid and switches the manage icon between the
                // manage and done images.
                if (isEdit) {
                    isEdit = false;
                    manageImageView.setImageResource(R.drawable.coolyou_block_manage);
                    blockFragment.isEdit(false);
                } else {
                    isEdit = true;
                    manageImageView.setImageResource(R.drawable.coolyou_android_done_icon);
                    blockFragment.isEdit(true);
                }
            }
		}
	};

    /**
     * Called only when SDK_INT is above 17, matching the API level of ScriptIntrinsicBlur.
     */
    @SuppressLint("NewApi")
    private void blur(View view, int height){
        int width = Util.getDeviceWidth(mContext);
        // If the device width is not positive, no bitmap is made and the view keeps its own
        // background.
        if(width>0){
        // The canvas receives only a solid fill: #202020 at night, or the popup color resource by
        // day. That fill is blurred with radius 10 and set as the view background.
        Bitmap overlay = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        if(theme != 0){
            canvas.drawColor(Color.parseColor("#202020"));
        }else{
            canvas.drawColor(getResources().getColor(R.color.coolyou_add_pop_window));
        }
        RenderScript rs = RenderScript.create(mContext);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(10f);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);
        view.setBackground(new BitmapDrawable(getResources(), overlay));
        // Releases the RenderScript context once the blurred pixels have been copied back into the
        // bitmap.
        rs.destroy();
        }

    }

    private void initPopWindow() {

        LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.coolyou_add_pop_window, null);
        popLayout = (LinearLayout) view.findViewById(R.id.add_pop_layout);
        LinearLayout sendPostLayout = (LinearLayout) view.findViewById(R.id.add_send_post);
        sendPostLayout.setOnClickListener(addPopListener);
        LinearLayout signinLayout = (LinearLayout) view.findViewById(R.id.add_sign_in);
        signinLayout.setOnClickListener(addPopListener);
        sign = (TextView) view.findViewById(R.id.add_sign_text);
        LinearLayout sendNewsLayout = (LinearLayout) view.findViewById(R.id.add_send_news);
        sendNewsLayout.setOnClickListener(addPopListener);
        LinearLayout kupaiLayout = (LinearLayout) view.findViewById(R.id.add_camera);
        kupaiLayout.setOnClickListener(addPopListener);
        ImageView hideBtn = (ImageView) view.findViewById(R.id.hide_pop_btn);
        hideBtn.setOnClickListener(addPopListener);
        height = Util.getDeviceHeight(mContext);
        if(Build.VERSION.SDK_INT>17){
            blur(view, height);
        }
        // Full-screen and neither focusable nor outside-touchable, so the popup must be dismissed
        // through its own views, back handling or the gesture listener.
        mPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        mPopup.setFocusable(false);
        mPopup.setOutsideTouchable(false);
        mPopup.update();
        mPopup.setAnimationStyle(R.style.popwin_anim_style);
        gestureDetector = new GestureDetector(mContext,new MyGestureListener());
        // Touches on the popup that its items do not consume go to the gesture detector, whose
        // onDown hides the popup. Returning true consumes them so they do not reach views below.
        OnTouchListener listener = new OnTouchListener() {           
          
            @Override  
           public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);         
               return true;  
           }  
        };  
        view.setOnTouchListener(listener);
    }

	private OnClickListener addPopListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is hidden before any item runs, so it closes even when the item starts a
			// login.
			hidePopWindow();
			switch (v.getId()) {
            case R.id.add_send_post:
                if (!Util.isLogin(mContext)) {
                    // Each item stores its own onLogin code (1 post, 4 news, 6 camera, 2 sign) so
                    // LoginSuccess can repeat the same action.
                    onLogin = 1;
                    startLogin();
                } else {
                    MobclickAgent.onEvent(mContext, "addsendpost");
                    SharedPreferences mPreferences = getSharedPreferences("myinfo", 0);
                    SharedPreferences.Editor mEditor = mPreferences.edit();
                    // Clears "isRunFirstSharp" before opening block selection; LoginSuccess case 1
                    // does the same.
                    mEditor.putBoolean("isRunFirstSharp", false);
                    mEditor.commit();
                    Intent intent = new Intent(mContext,
                            SelecteBlockAndClassifyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.add_send_news:
                if (!Util.isLogin(mContext)) {
                    onLogin = 4;
                    startLogin();
                } else {
                    MobclickAgent.onEvent(mContext, "addsendnews");
                    Intent intent = new Intent(mContext, SelectFriendActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.add_camera:
                if (!Util.isLogin(mContext)) {
                    onLogin = 6;
                    startLogin();
                } else {
                    MobclickAgent.onEvent(mContext, "addsendkupai");
                    Intent intent = new Intent();
                    boolean fromKupai = true;
                    intent.putExtra("fromKupai", fromKupai);
                    intent.setClass(mContext, ImageBrowserActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.add_sign_in:
                if (!Util.isLogin(mContext)) {
                    onLogin = 2;
                    startLogin();
                } else if (!appState.isNetworkConnected()) {
                    Toast.makeText(mContext,
                            R.string.coolyou_cool_cloud_network_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    MobclickAgent.onEvent(mContext, "addsign");
                    // m_isSign "1" means today's sign-in is already recorded, so the rank screen
                    // opens. Otherwise a progress dialog is shown and the sign request starts.
                    if ("1".equals(appState.m_isSign)) {
                        mContext.startActivity(new Intent(mContext, SignRankActivity.class));
                    } else {
                        	signDialog = Util.showSignDialog(MainActivity.this);
                            mTask = new CheckSigneAsyncTask();
                            mTask.execute();
                    }
                }
                break;
			}
		}

	};
    
	private void showPopWindow() {

        // The label reflects the current sign state each time the menu opens.
        if("1".equals(appState.m_isSign)){
    		sign.setText(R.string.coolyou_add_send_signed);
        }else{
        	sign.setText(R.string.coolyou_add_send_sign);
        }
        AnimationSet set = new AnimationSet(true);
        // The menu slides up from 131 px below while scaling from 0.6 to 1.0 around its center
        // over 120 ms. fillAfter keeps it at the final position.
        TranslateAnimation translate = new TranslateAnimation(0,0,131 ,0);
        ScaleAnimation scale = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(translate);
        set.addAnimation(scale);
        set.setDuration(120);
        set.setFillAfter(true);
	    popLayout.startAnimation(set);
		mPopup.showAtLocation(addImg,Gravity.BOTTOM, 0, 0);
	}

	private void hidePopWindow(){
		if(theme != 0){
			addImg.setImageResource(R.drawable.add_button_up2);
        }else{
        	addImg.setImageResource(R.drawable.add_button_up);
        }
        // Slides the menu 131 px down over 100 ms. The popup is dismissed through the handler
        // after the same 100 ms, so the slide is visible before the window goes away.
        TranslateAnimation animation = new TranslateAnimation(0,0,0 ,131);
        animation.setDuration(100);
        animation.setFillAfter(true);
        popLayout.startAnimation(animation);
        mHomeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopup.dismiss();
            }
        }, 100);
    }
    
    private void hideLauncherBitmap() {
    	// Broadcasts a request naming this package and the loading activity class; the receiving
    	// launcher is outside this code.
    	String hideAction = "launcher.yulong.android.intent.action.REQUEST_HIDE_ICONEXTRADRAW"; 
    	Intent laucherIntent = new Intent(hideAction);     	
    	laucherIntent.putExtra("showPosition", "rightBottom");
    	laucherIntent.putExtra("showSendBroadcastPackageName", "com.zenlalio.android.launcher3");
    	laucherIntent.putExtra("showSendBroadcastClassName", "com.zenlalio.android.launcher3.launcher");
    	String packageName = mContext.getPackageName();
        laucherIntent.putExtra("showPackageName", packageName);
        laucherIntent.putExtra("showClassName", "com.zenlalio.android.coolyou.LoadingActivity");
        mContext.sendBroadcast(laucherIntent);
	}

    private void queryNews(){
        // Only for a logged-in user, this broadcasts the news-change action so its receiver can
        // refresh news state.
        boolean isLogin = Util.isLogin(mContext);
        if(isLogin){
            String newsChangeAction = "com.zenlalio.android.coolyou.newsalarmchange";
            Intent intent = new Intent(newsChangeAction);
            mContext.sendBroadcast(intent);
        }
    }
    
    private void dealMyLogNum() {
		SharedPreferences mInfoPrefs = getSharedPreferences("myinfo", 0);
        int totalNum = mInfoPrefs.getInt("totalNum", 0);
        // MODE_MULTI_PROCESS makes the preferences file be reread, so values written by other
        // processes are seen.
        SharedPreferences mPrefs = getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
        long currentTime = System.currentTimeMillis();
        long lastLoginTime = mPrefs.getLong("LAST_LOGIN_TIME", 0);
        // When more than FansDef.defaultIntervalTime ms have passed since the stored time, the
        // task badge flag is set. A missing time defaults to 0, so the first launch always sets
        // it.
        if((currentTime - lastLoginTime)>FansDef.defaultIntervalTime){
            mPrefs.edit().putBoolean("showTaskBadge", true).commit();
        }
        // The current time is stored on every launch, so the interval is measured from the
        // previous start of this activity.
        mPrefs.edit().putLong("LAST_LOGIN_TIME", currentTime).commit();
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Handles a relaunch of the running activity. Only a true entrance mark acts: it sends
            // message 80008, which opens the post flow with the new appID.
            entranceMark = intent.getBooleanExtra("ENTRANCE_MARK", false);
            appID = intent.getStringExtra("appID");
            if ((entranceMark) && (mHomeHandler != null)) {
                entranceMark = false;
                Message msg = new Message();
                msg.what = 80008;
                mHomeHandler.sendMessage(msg);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches reset the manage icon; the argument only chooses whether the grid leaves
     * (true) or enters (false) edit mode. Every call here passes true.
     */
    private void isHide(Boolean edit) {
        if (edit) {
            manageImageView.setImageResource(R.drawable.coolyou_block_manage);
            if (blockFragment != null) {
                blockFragment.isEdit(false);
            }
        } else {
            manageImageView.setImageResource(R.drawable.coolyou_block_manage);
            if (blockFragment != null) {
                blockFragment.isEdit(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sp = getSharedPreferences("mytheme", 0);
        int newTheme = sp.getInt("theme", 0);
        // A theme changed elsewhere (e.g. in settings) rebuilds the whole layout. change makes
        // initViewPager swap the fragments, isFirst lets the local feed start again, and the
        // personal page is selected.
        if (theme != newTheme) {
            if (newTheme != 0) {
                setTheme(R.style.NightTheme_main);
            } else {
                setTheme(R.style.DayTheme_main);
            }
            setContentView(R.layout.coolyou_activity_home);
            theme = newTheme;
            change = true;
            isFirst = false;
            initView();
            if(viewPager != null){
            	viewPager.setCurrentItem(PERSON_CLICK);
            }
        }
        String type =  getSharedPreferences(
                "myinfo", 0).getString("bitmapType", "0");
        // A changed image-mode preference is pushed to the home fragment only; the new value is
        // kept for the next comparison.
        if(!type.equals(bitmapType)){
        	bitmapType = type;
            if(homeFragment != null){
            	homeFragment.refreshImageModel(type);
            }
        }

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing always leaves block edit mode, so returning shows the normal grid.
        if(isEdit){
            isEdit = false;
            isHide(true);
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Canceling the sign task keeps onPostExecute from running after destruction.
        if(mTask!=null){
        	mTask.cancel(true);
        	mTask = null;
        }
		if(mHomeHandler != null){
			// Drops all pending handler work, such as popup dismissals, click resets and the quit
			// timer.
			mHomeHandler.removeCallbacksAndMessages(null);
		}
        // Asks AppManager to finish all the activities registered with it, this one included.
        AppManager.getAppManager().finishAllActivity();
    }

    @SuppressLint("NewApi")
    private View getTabView(int drawable, int textcolor, int background, String text) {
           LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.coolyou_tab_layout,null);
           // A background of 0 clears the background; any other value is used as a resource id.
           if(background == 0){
               view.setBackgroundDrawable(null);
	       }else{
		       view.setBackgroundResource(background);
	       }
           ImageView bottomImageView = (ImageView)view.findViewById(R.id.bottom_tab);
           bottomImageView.setBackgroundDrawable(getResources().getDrawable(drawable));
           TextView bottomTextView = (TextView)view.findViewById(R.id.tab_label);
           bottomTextView.setTextColor(getResources().getColor(textcolor));
           bottomTextView.setText(text);
           bottomTextView.setTextSize(11.0f);
           return view;
    }
    
	/**
	 * Used by HomeHandler to show an error dialog for message 10011.
	 */
	public void gerResultfDataFailure(int res) {
		FileTypeUtil.showMsgDialog(this, res);
	}

	public void hidebage(BadgeView mbage) {
		if (mbage.isShown()) {
			mbage.hide();
		}
	}
    //set alarm
    private void setAlarm(){
        Log.d(TAG, "MainActivity setAlarm");
        SharedPreferences myInfoPrefs = getSharedPreferences("myinfo", 0);
        // Preference "0" disables polling. "1" gives 300000 ms (5 min), "2" 900000 ms (15 min),
        // and any other value, including the default "3", 1800000 ms (30 min).
        String newIntervalType = myInfoPrefs.getString("newsIntervalType", "3");
        if (!"0".equals(newIntervalType)) {
            long interval;
            if ("1".equals(newIntervalType))
                interval = 1000*60*5;
            else if ("2".equals(newIntervalType))
                interval = 1000*60*15;
            else
                interval = 1000*60*30;
            AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
            Intent intent = new Intent("com.zenlalio.android.coolyou.alarm");
            intent.addFlags(0x20000000);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each launch.
            // setRepeating then replaces the earlier alarm instead of adding one. RTC alarms do
            // not wake a sleeping device.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, alarmIntent);
        }

    }

	public void setActionBarLayout(int layoutId) {
		// Requires a theme that provides an action bar, since getActionBar returns null otherwise.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewActionBar = inflator.inflate(layoutId, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(viewActionBar, layout);
		// Showing only the custom view leaves the home icon and title hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

    @Override
    public void onBackPressed() {
        // Back closes the add menu first, then the local window, and only then counts toward
        // exiting.
        if (mPopup != null && mPopup.isShowing()) {
        	hidePopWindow();
        }else if(mLocalPop != null && mLocalPop.isShowing()){
        	mLocalPop.dismiss();
        }else if(!change){
            // Trace: the first press sets isQuit, shows a toast and schedules READY_QUIT for 3000
            // ms, which clears isQuit. A second press within that time removes the pending message
            // and exits. A later press starts over.
            mHomeHandler.removeMessages(READY_QUIT);
            if(!isQuit){
                isQuit = true;
                Toast toast = Toast.makeText(mContext, R.string.coolyou_customer_activity_quit,Toast.LENGTH_SHORT);
                toast.show();
                mHomeHandler.sendEmptyMessageDelayed(READY_QUIT, 3000);
            }else{
                isQuit = false;
                super.onBackPressed();
            }
        }
    }

	@Override
	public void LoginSuccess() {
		getPersonalFragmentInstance().LoginSuccess();
		// Position 2 is the local page; clearing the label lets showLocalFragment refill it from
		// the saved city and recheck the send button.
		if(viewPager.getCurrentItem() == 2){
			mLocalText.setText("");
			showLocalFragment();
		}
		Intent intent = new Intent();
		// onLogin records which action started the login so it can be resumed afterwards. 1 is
		// send post, 2 is sign in, 3 is the local send window, 4 is send news, 5 is the news list,
		// 6 is the camera image browser, and -1 is nothing pending.
		switch (onLogin) {
		case 1:
            SharedPreferences mPreferences = getSharedPreferences("myinfo", 0);
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putBoolean("isRunFirstSharp", false);
            mEditor.commit();
			intent.setClass(mContext, SelecteBlockAndClassifyActivity.class);
			startActivity(intent);
			break;
		case 2:
			 if ("1".equals(appState.m_isSign)) {
	                intent.setClass(mContext, SignRankActivity.class);
	                startActivity(intent);
	            } else {
	            	signDialog = Util.showSignDialog(mContext);
	                mTask = new CheckSigneAsyncTask();
	                mTask.execute();
	            }
			break;
		case 3:
            showLocalWindow();
			break;
        case 4:
            intent.setClass(mContext, SelectFriendActivity.class);
            startActivity(intent);
            break;
        case 5:
        	item = PERSON_CLICK;
            intent.setClass(mContext, MyNewsListActivity.class);
            startActivity(intent);
        	break;
        case 6:
            intent.putExtra("fromKupai", true);
            intent.setClass(mContext, ImageBrowserActivity.class);
            startActivity(intent);
            break;
		default:
			break;
		}
	}

	@Override
	public void LoginFailed() {
		onLogin = -1;
	}
    private  class  MyGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
        	// The gesture handler is shared by both popups, so a touch-down on either one closes
        	// whichever is showing.
        	if(mPopup != null && mPopup.isShowing()){
        		hidePopWindow();
        	}
        	if(mLocalPop != null && mLocalPop.isShowing()){
        		mLocalPop.dismiss();
        	}
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

    }

    void scrollToTop(int position){
    	// The adapter returns the list entry for that position, the same fragment shown in the
    	// pager.
    	BaseFragment fmg = (BaseFragment)fragmentAdapter.getItem(position);
    	fmg.scrollToTop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first hides the reply layout kept in the app state. Returning true then
                // skips the framework's key handling, so this press does not reach onBackPressed.
                if (appState.getHomeReplyLayout() != null
                        && appState.getHomeReplyLayout().getVisibility() == View.VISIBLE) {
                    appState.getHomeReplyLayout().setVisibility(View.GONE);
                    ret = true;
                }
                break;
        }
        if (ret) {
            return ret;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each getter returns the fragment built by initViewPager, or creates one when none exists
     * yet; such a fragment is not in the pager until initViewPager runs.
     */
    public static HomeFragment getHomeFragmentInstance(){
        if(homeFragment == null)
            homeFragment = new HomeFragment();
        return homeFragment;
    }
    public static GridBlockFragment getBlockFragmentInstance(){
        if(blockFragment == null)
            blockFragment = new GridBlockFragment();
        return blockFragment;
    }
    public static PersonNewFragment getPersonalFragmentInstance(){
        if(personalFragment == null)
            personalFragment = new PersonNewFragment();
        return personalFragment;
    }
    public void startLogin(){
    	// Login runs through a LoginActivity built directly from this activity. Its result comes
    	// back through LoginSuccess or LoginFailed on this listener.
    	LoginActivity mLoginActivity = new LoginActivity(this,false);   
    	mLoginActivity.setLoginListener(this);
    	mLoginActivity.Login();
    }

    public void setLocal(String city){
        // Shows the city and the send button but leaves fid unchanged.
        local = city;
        layoutSendPost.setVisibility(View.VISIBLE);
        mLocalText.setVisibility(View.VISIBLE);
        mLocalText.setText(city);
    }

    public static class MyFragmentAdapter extends FragmentPagerAdapter {

        /**
         * List fragments are served by position; the manager is kept so setList can remove
         * fragments from it.
         */
        private ArrayList<BaseFragment> list;
        private FragmentManager fm;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> list) {
            super(fm);
            this.list = list;
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        // Removes the old fragments before swapping in the new list
        public void setList(ArrayList<BaseFragment> list){
        	// FragmentPagerAdapter reattaches a fragment already in the manager under its position
        	// tag and calls getItem only when none is found. Removing the old ones makes the new
        	// list's fragments be used.
        	if(this.list != null){
        		FragmentTransaction ft = fm.beginTransaction();
        		for(Fragment f : this.list){
        			ft.remove(f);
        		}
        		ft.commitAllowingStateLoss();
        		// Runs the removal at once, so it is finished before notifyDataSetChanged lets the
        		// pager add the new fragments. commitAllowingStateLoss lets this run even after
        		// state was saved.
        		fm.executePendingTransactions();

        	}
        	this.list = list;
			notifyDataSetChanged();
        }
    }

    class UseguidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int pos, float arg1, int arg2) {
        }

        /**
         * Only selection matters. The framework calls it only when the page actually changes, so
         * reselecting the current tab does not restyle.
         */
        @Override
        public void onPageSelected(int pos) {
               setTextColor(pos);
        }
    }

    public class TabChangeListener implements View.OnClickListener {

        private int index = 0;

        public TabChangeListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
        	// A tab tap first closes the add menu, then selects the page, which triggers
        	// setTextColor through the page listener.
        	if (mPopup != null && mPopup.isShowing()) {
        		hidePopWindow();
        	}
            viewPager.setCurrentItem(index);
            if (index == HOME_CLICK) {
                MobclickAgent.onEvent(mContext, "recommClick");
            }
            if (index == SECTOR_CLICK) {
                MobclickAgent.onEvent(mContext, "blockClick");
            }
            if (index == KUPAI_CLICK) {
            	MobclickAgent.onEvent(mContext, "kupaiClick");
            }
            if (index == PERSON_CLICK) {
                MobclickAgent.onEvent(mContext, "personClick");
            }
        }
    }
    public class CheckSigneAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... para) {
        	// Returns the response body, or null when the request or read throws. In that case the
        	// progress dialog is also cleared here.
        	String s = null;
            try {  
                InputStream mInputStream = Util.getStream(Util
                        .addParams(signeUrl), true);
                s = Util.convertStreamToString(mInputStream);
            } catch (Exception e) {
                if(signDialog!=null){
    	    		signDialog.dismiss();
        			signDialog = null;
        		}
                e.printStackTrace();            	                
            }
           
			return s;
        }

        @SuppressLint("ShowToast")
        @Override
        protected void onPostExecute(String s) {
        	if(signDialog!=null){
	    		signDialog.dismiss();
    			signDialog = null;
        	}
            // A null body only closes the shared util dialog; no result is recorded and the
            // personal data is not refreshed.
            if (s == null) {             
				Util.dismissDialog();
            } else {
                try {
                    JSONObject jsob = new JSONObject(s);
                    // The response is a JSON object with "result" and "message". For example,
                    // {"result":0,"message":"ok"} stores "ok" under "signMessage". Any other
                    // result shows the message as a toast.
                    appState.signResult = jsob.getInt("result");
                    String message = jsob.getString("message");
					Util.dismissDialog();
                    if (appState.signResult == 0) {
	                    
	                        SharedPreferences mInfoPrefs = mContext.getSharedPreferences("myinfo", Context.MODE_MULTI_PROCESS);
	        				SharedPreferences.Editor mInfoEditor = mInfoPrefs.edit();
	        				mInfoEditor.putString("signMessage", message);
	        				mInfoEditor.commit();
	        				MobclickAgent.onEvent(mContext, "mysigne");
                           
						
                    } else {
                        Toast toast = Toast.makeText(mContext, message,
                                Toast.LENGTH_SHORT);
                        toast.show();                  
                        MobclickAgent.onEvent(mContext, "mylostSigne");
                    }
                } catch (JSONException e) {
                	Util.dismissDialog();
                    e.printStackTrace();
                }
                // Runs for every non-null body, including one that failed to parse, so the
                // personal page reloads its data.
                getPersonalFragmentInstance().refreshdata();
                super.onPostExecute(s);
            }
        }
    }

    public static class HomeHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a destroyed activity; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<MainActivity> outer;

        public HomeHandler(MainActivity activity) {
            outer = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = outer.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 80008:
                    // Code 80008 opens block selection for a new post, only when connected and
                    // logged in. A non-empty appID is attached and then cleared.
                    if (activity.appState.isNetworkConnected()) {
                        if (Util.isLogin(activity)) {
                            MobclickAgent.onEvent(activity.mContext, "sendPostClick");
                            Intent intent = new Intent(activity, SelecteBlockAndClassifyActivity.class);
                            if (!StringUtil.isNullOrEmpty(activity.appID)) {
                                intent.putExtra("appID", activity.appID);
                            }
                            activity.startActivity(intent);
                            activity.appID = "";
                        } else {
                            Toast toast = Toast.makeText(activity.getApplicationContext(),R.string.coolyou_reply_notlogin, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }else{
                        FileTypeUtil.showMsgDialog(activity, R.string.coolyou_network_connect_fail);
                    }
                    break;
                case 10011:
                    // Code 10011 picks an error dialog from arg1: 1204 and 1206 each map to a
                    // string, and other values are ignored.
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
                    break;
                case 60001:
                    if (!activity.mBadge.isShown()) {
                        activity.mBadge.show();
                    }
                    break;
                // Code 60002 hides the badge and broadcasts a count of 0 with this package and the
                // loading activity class.
                case 60002:
                    if (activity.mBadge.isShown()) {
                        activity.mBadge.hide();
                    }
                    final String dismissAction = "yulong.intent.action.SHOW_NUM_CHANGED";
                    Intent dismissIntent = new Intent(dismissAction);
                    String packageName = activity.mContext.getPackageName();
                    dismissIntent.putExtra("packageName", packageName);
                    dismissIntent.putExtra("className",
                            "com.zenlalio.android.coolyou.LoadingActivity");
                    dismissIntent.putExtra("showNum", 0);
                    activity.mContext.sendBroadcast(dismissIntent);
                    break;
                case READY_QUIT:
                    activity.isQuit = false;
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// resultCode 0 equals Activity.RESULT_CANCELED, so the city picker is expected to return
    	// its choice with that code and a "fromLocal" flag.
    	if(resultCode == 0 && data != null){
    		boolean fromLocal = data.getBooleanExtra("fromLocal", false);
    		if(fromLocal){
    			String localCity = data.getStringExtra("localCity");
    			String localCityFid = data.getStringExtra("localCityFid");
    			// The send button shows only when the chosen city equals the saved one. Trace:
    			// saved "" and chosen "X" gives a hidden button, after which local becomes "X".
    			if(localCity.equals(local)){
    				layoutSendPost.setVisibility(View.VISIBLE);
    			}else{
    				layoutSendPost.setVisibility(View.GONE);
    			}
    			if(TextUtils.isEmpty(local)){
					local = localCity;
				}
				mLocalText.setVisibility(View.VISIBLE);
                mLocalText.setText(localCity);
                // The fragment starts with the chosen city and its fid, but the fid field keeps
                // its old value.
                if(localFragment != null){
                	localFragment.startHome(localCity, localCityFid);
                	isFirst = true;
                }
    		}
    	}
    }

    private void showLocalWindow(){
    	// Builds a new window on each call; the gesture listener dismisses it on touch-down.
    	View view = LayoutInflater.from(this).inflate(R.layout.window_local_send, null);
    	OnTouchListener listener = new OnTouchListener() {           
            @Override  
           public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);         
               return true;  
           }  
        };  
        view.setOnTouchListener(listener);
    	mLocalPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,false);
    	mLocalPop.setOutsideTouchable(true);
         mLocalPop.setFocusable(false);
         // Semi-transparent black backdrop behind the two options.
         mLocalPop.setBackgroundDrawable(new ColorDrawable(0x99000000));
         mLocalPop.setAnimationStyle(R.style.popwin_anim_style);
         TextView sendPostText = (TextView) view.findViewById(R.id.local_send_post);
         sendPostText.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
            if(mLocalPop != null && mLocalPop.isShowing()){
            	mLocalPop.dismiss();
            }
			Intent intent = new Intent();
			// The post option passes the block id as "coolfans_block_id", while the activity
			// option passes it as "fid".
			intent.putExtra("coolfans_block_id", fid);
			intent.setClass(mContext,
					LocalSendPostActivity.class);
			startActivity(intent);
		}
         	});
         TextView sendActivityText = (TextView) view.findViewById(R.id.local_send_activity);
         sendActivityText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mLocalPop != null && mLocalPop.isShowing()){
	            	mLocalPop.dismiss();
	            }
				Intent intent = new Intent();
				intent.putExtra("fid", fid);
				intent.setClass(mContext, LocalSendActivityActivity.class);
				startActivity(intent);
			}
         	});

         // Anchored to the root layout, at the bottom of the screen.
         mLocalPop.showAtLocation((View) findViewById(R.id.qiku_main), Gravity.BOTTOM, 0, 0);

    }
    public  class SynVersionTask extends AsyncTask<Void, Void, String> {    	
		
		@Override
		protected String doInBackground(Void... params) {    		    		
			// Posts the incremental build version and a token parameter to the version URL. The
			// returned text is passed to onPostExecute, which only calls the base method.
			String version = SystemProperties.get("ro.build.version.incremental", "");			
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
	        postParams.add(new BasicNameValuePair("version", version));
	        postParams.add(new BasicNameValuePair("token", "YOUR_TOKEN"));
	        InputStream mInputStream = Util.getStream(Util
	                .addParams(SYNVERSION_URL),postParams, true, false);	        
	        return Util.convertStreamToString(mInputStream);	        
		}		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
    }
    
}
