/*
 * Picks the launch screen to show and then opens either a web view or the main screen. onCreate
 * reads one-time flags from the "mylogindata" preferences and takes one of three routes. If
 * isFirstUpdate is set, it shows the intro pager. If the Activities extra or the entrance mark is
 * set, or the notice is still enabled, it runs the network-notice check at once. Otherwise it
 * shows a splash image for two seconds through a delayed handler message. Each route leads to
 * checkIsNotice, and startHomeActivity commits the shared editor, so staged preference changes are
 * written only when navigation happens.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrira.bbs.AppManager;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.VersionInfo;
import com.dalrira.bbs.adapter.ViewPagerAdapter;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.AlertDialog;
import com.sina.weibo.sdk.utils.MD5;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Starting page. If the user opens the app for the first time after an update
 * the introductory pages are shown; otherwise the loading page is shown for 2s
 * before going on to the home activity.
 */
public class LoadingActivity extends Activity{
	    private static final String TAG = "LoadingActivity";
	    /**
	     * Number of advert slots scanned; slot i is stored under keys such as "ad_start_date" + i,
	     * so the indices run from 0 to 4.
	     */
	    private static final int LOADING_PAGE_COUNT = 5;
    private Context mcontext;
    private boolean isFirstRun = true;
    private boolean isNotice = true;
    private boolean isFirstLogin = true;
    /**
     * When true, the intro pager replaces the splash delay, and the flag is cleared only when the
     * last page is reached.
     */
    private boolean isFirstUpdate = false;
    private boolean isFirstPoll = true;
    private boolean entranceMark = false;
    private String appID = null;
    private AlertDialog mNoticeAlertDialog;
    private SharedPreferences logindata;
    /**
     * A single editor is shared by onCreate, the dialog callbacks and the pager listeners. Some
     * writes are only staged here and reach disk when startHomeActivity or the pager listener
     * calls commit.
     */
    private SharedPreferences.Editor mEditorValue; 
    private CoolYouAppState appState;
    private ImageView mLoadingView;
    private LoadPageHandler mLoadPageHandler;
    private String mURL;
    private Bitmap mLoadBitmap;
    /**
     * Set from the "Activities" extra; when true, startHomeActivity opens WebViewActivity with
     * mURL instead of MainActivity.
     */
    private boolean IsComeAct = false;
    private String VersionName = null;
    private int VersionCode = 0;
    
    /**
     * Advert slot chosen in onCreate; it selects the file name "loadpage_advert" + index.
     */
    private int advertIndex=0;
    
	private int currentIndex;

	private ViewPager viewPager;

	private ViewPagerAdapter vpAdapter;

	private ArrayList<View> views;
	private final int[] pics = {};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // requestWindowFeature must run before setContentView, or Android throws.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);  
		Util.setStatusBarTransparent(this, null);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		// The theme is set before setContentView so the layout inflates with it; any non-zero
		// stored value selects the night theme.
		SharedPreferences sp = getSharedPreferences("mytheme", 0);
		int theme = sp.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_customer_loading);
		mcontext = getBaseContext();
		VersionName = VersionInfo.getVersionName(mcontext);
		VersionCode = VersionInfo.getVersionCode(mcontext);
		Log.d(TAG, "VersionCode = " + VersionCode + " VersionName = " + VersionName);
		appState = CoolYouAppState.getInstance();
		try {
			//the intent parmes,get the url and webviewpage
			Intent intent = getIntent();
			if(intent != null){
				IsComeAct = intent.getBooleanExtra("Activities",false);
				mURL = intent.getStringExtra("urladdress");
				Log.e("mURL = ",mURL+" "+IsComeAct);
				// entranceMark and appID are only carried through and passed unchanged to
				// MainActivity.
				entranceMark = intent.getBooleanExtra("ENTRANCE_MARK", false);
				appID = intent.getStringExtra("appID");
			}
		} catch (Exception e) {
			Log.e(TAG,"get intent error");
			finish();
		}
		AppManager.getAppManager().addActivity(this);
		mLoadingView = (ImageView)findViewById(R.id.loading_bg_image);
		mLoadPageHandler = new LoadingActivity.LoadPageHandler(this);
		logindata = getSharedPreferences("mylogindata", 0);
		mEditorValue  = logindata.edit();
		isNotice = logindata.getBoolean("isNotice", true); 
		isFirstRun = logindata.getBoolean("isFirstRun", true);
		isFirstLogin = logindata.getBoolean("isFirstLogin", true);
		isFirstPoll = logindata.getBoolean("isFirstPoll", true);
		isFirstUpdate = logindata.getBoolean("isFirstUpdate", false);
		
		// Each first-launch flag is written back as false right away, so only the very first
		// launch sees true; commit writes synchronously.
		if (isFirstRun) {
			mEditorValue.putBoolean("isFirstRun", false);
			mEditorValue.commit();
		} 
		// On the first login, "showpicture" in the "myinfo" preferences is forced to false.
		if(isFirstLogin) {
			SharedPreferences pre = getSharedPreferences("myinfo", 0);
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean("showpicture", false);
			editor.commit();
			mEditorValue.putBoolean("isFirstLogin", false);
			mEditorValue.commit();
		} 
		if(isFirstPoll) {
			mEditorValue.putBoolean("isFirstPoll", false);
			mEditorValue.commit();
		}
		if(isFirstUpdate) {
			initView();
			initData();
        }
		
		if(!isFirstUpdate){
			// The splash is skipped when the launch came with the Activities extra or the entrance
			// mark, or when the notice dialog is still due.
			if(IsComeAct || entranceMark || isNotice) {
				checkIsNotice();
			} else {
				long currentTime = System.currentTimeMillis() / 1000;
				SharedPreferences loadpagename = getSharedPreferences("pageload_name", 0);
				String loadnameMD5 = loadpagename.getString("frontcoversMD5", "");
				String haspush = loadpagename.getString("hasPushed", "0");
				// An advert image is used only when a non-empty frontcoversMD5 is stored and
				// hasPushed is "1"; anything else falls back to the built-in image.
				if(!loadnameMD5.equals("") && haspush.equals("1")) {
					// pick the last advert page whose date range covers the current time
					for(int i = 0; i < LOADING_PAGE_COUNT; i++) {
						String ad_start_date = loadpagename.getString("ad_start_date"+String.valueOf(i), "0");
						String ad_end_date = loadpagename.getString("ad_end_date"+String.valueOf(i), "0");
						try {
							// Both bounds are exclusive. With now = 150, slot 1 = 100..200 and
							// slot 3 = 120..300, advertIndex ends as 3.
							if((Long.parseLong(ad_start_date) < currentTime) && ((currentTime) < Long.parseLong(ad_end_date))) {
								advertIndex = i;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// If no slot matched, advertIndex stays 0 and slot 0's file is tried.
					File filePath = FileTypeUtil.getLoadPagePath(this, "qiku_bbs/", "loadpage_advert"+String.valueOf(advertIndex));
					// A missing or zero-length advert file falls back to the default image rather
					// than showing an empty view.
					if(filePath != null && filePath.exists() && filePath.length() > 0) {
						mLoadBitmap = getLoacalBitmap(filePath.getPath());
						mLoadingView.setImageBitmap(mLoadBitmap);
						Message loadFinish = new Message();
						loadFinish.what = LoadingActivity.LoadPageHandler.MSG_LOADPAGE_DELAY;
						// After 2000 ms the handler calls checkIsNotice, which continues
						// navigation.
						mLoadPageHandler.sendMessageDelayed(loadFinish, 2000);
					} else {
						loadingDefaultPage();
					}
				} else {
					loadingDefaultPage();
				}
			}
		}
	}

    /**
     * Shows the bundled loading image and schedules the same 2-second message as the advert path.
     */
    private void loadingDefaultPage() {
        mLoadingView.setImageDrawable(getResources().getDrawable(R.drawable.coolyou_img_loading));
        Message loadFinish = new Message();
        loadFinish.what = LoadingActivity.LoadPageHandler.MSG_LOADPAGE_DELAY;
        mLoadPageHandler.sendMessageDelayed(loadFinish, 2000);
    }
    
    /**
     *  start network dialog to notice user network may be costed
     */
    private void startNetNoticeDialog() {
	// Builds the network-cost notice. The right button continues to the next screen, while the
	// left button, or Back, finishes the activity without committing staged edits.
	mNoticeAlertDialog = new AlertDialog(this,R.style.myDialogTheme);
	mNoticeAlertDialog
			.setOnAlertDialogOnclickListener(new AlertDialog.AlertDialogOnclickListener() {
				@Override
				public void rightButttonOnclick() {
					if (mNoticeAlertDialog != null) {
						mNoticeAlertDialog.dismiss();
					}
					// This value is only staged; it is written when startHomeActivity commits the
					// editor.
					mEditorValue.putBoolean("isFirstUpdate", false);
					if(!Util.isLogin(mcontext)){
						//go to login the zalrelor
						checkZalrelorLoging();
					} else {
						//don't to login zalrelor
						startHomeActivity(false);
					}
				}

				@Override
				public void leftButtonOnclick() {
					if (mNoticeAlertDialog != null) {
						mNoticeAlertDialog.dismiss();
					}
					finish();
				}

				@Override
				public void checkBoxChecked() {
					mEditorValue.putBoolean("isNotice", false);					
				}

				@Override
				public void checkBoxDisChecked() {
					mEditorValue.putBoolean("isNotice", true); 
				}
				
			});
		// isNotice is staged as false before the dialog is shown, and the checkbox callbacks
		// overwrite it. Whichever value was staged last is written only if the user continues
		// through startHomeActivity.
		mEditorValue.putBoolean("isNotice", false);
		mNoticeAlertDialog.show();
		mNoticeAlertDialog.setTitle(getResources().getString(R.string.coolyou_netdialog_message_notice));
		mNoticeAlertDialog.setMessage(getResources().getString(R.string.coolyou_netdialog_message));		
		mNoticeAlertDialog.setCheckBoxVisibility(View.VISIBLE);	
		mNoticeAlertDialog.setCanceledOnTouchOutside(false);
		mNoticeAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keycode, KeyEvent keyevent) {
				if(keycode == KeyEvent.KEYCODE_BACK ) {
					if (mNoticeAlertDialog != null) {
						mNoticeAlertDialog.dismiss();
					}
					finish();
				}
				return false;
			}
		});
    }

    /**
     * The ifLogin value passed to MainActivity is true only when a network connection is present.
     */
    public void checkZalrelorLoging() {
		if (!appState.isNetworkConnected()) {
			startHomeActivity(false);
		} else {
			startHomeActivity(true);
		}
    }
 
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
  
    @Override
    protected void onDestroy() {
    	Log.d(TAG,"onDestroy");
    	// Removing the pending message stops checkIsNotice from running after the activity is
    	// gone. Recycling the bitmap releases the advert's pixel memory.
    	if(mLoadPageHandler != null) {
    		mLoadPageHandler.removeMessages(LoadPageHandler.MSG_LOADPAGE_DELAY);
    	}
    	if(mLoadBitmap != null) {
    		mLoadBitmap.recycle();
    		mLoadBitmap = null;
    	}
    	super.onDestroy();
    	AppManager.getAppManager().removeActivity(this);
    }
    
    /**
     * Shows the notice dialog if it is still enabled; otherwise it goes straight on to the next
     * screen. The login check picks the ifLogin value: false when already logged in, and otherwise
     * based on the network state.
     */
    private void checkIsNotice() {
    if (isNotice) {
		startNetNoticeDialog();
	} else {
		if (!Util.isLogin(mcontext)) {
			// go to login
			checkZalrelorLoging();
		} else {
			startHomeActivity(false);
		}
	}  	
    }
    
    /**
     * The editor is committed first so that flags staged by the dialog or pager persist before
     * this activity finishes. Either branch finishes this activity, so Back from the next screen
     * does not return here.
     */
    private void startHomeActivity(Boolean ifLogin) {
		Util.sendPhoneInfoWhileOpenAPK(mcontext);
		mEditorValue.commit();
		if (IsComeAct) {
			Intent intent = new Intent();
			intent.putExtra("Activities",true);
			intent.putExtra("urladdress", mURL);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			mainActivityIntent.putExtra("ifLogin", ifLogin);
			mainActivityIntent.putExtra("ENTRANCE_MARK", entranceMark);
			mainActivityIntent.putExtra("appID", appID);
			startActivity(mainActivityIntent);
			finish();
		}
    }
    
    /**
     * Broadcasts the legacy launcher install-shortcut intent with the app name and icon. The
     * shortcut relaunches this activity as MAIN/LAUNCHER, and "duplicate" is false.
     */
    private void createLaucherIcon() {
    	Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
    	shortcut.putExtra("duplicate", false); // 不允许重复创建  
    	shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,  getString(R.string.coolyou_app_name));
    	// 快捷方式的图标  
    	Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext( this, R.drawable.coolyou_ic_launcher);  
    	shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
    	// 快捷方式的动作  
    	Intent launchIntent = new Intent(this, getClass());  
    	launchIntent.setAction(Intent.ACTION_MAIN);   
    	launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);   
    	shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);  
    	sendBroadcast(shortcut);  
    }

    /**
     * Holds the activity only weakly, so a delayed message does not keep it in memory. If the
     * activity has already been collected, the message is ignored.
     */
    private static class LoadPageHandler extends Handler {
    	public static final int MSG_LOADPAGE_DELAY = 10017;
    	WeakReference<LoadingActivity> outer;
    	public LoadPageHandler(LoadingActivity activity) {
		outer = new WeakReference<LoadingActivity>(activity);
		}
    	@Override
    	public void handleMessage(Message msg) {
    		LoadingActivity activity = outer.get();
    		if (null != activity) {
    			switch (msg.what) { 
    			case MSG_LOADPAGE_DELAY:
    				activity.checkIsNotice();				
    				break;
    			}
    			super.handleMessage(msg);
    		}
    	}
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyevent) {
        boolean executedResult = false;
        if (keycode == KeyEvent.KEYCODE_BACK) {
           // Back during the splash cancels the pending message so navigation does not fire, then
           // exits the whole app through AppManager and consumes the key.
           if(mLoadPageHandler != null && mLoadPageHandler.hasMessages(LoadPageHandler.MSG_LOADPAGE_DELAY)) {
            	mLoadPageHandler.removeMessages(LoadPageHandler.MSG_LOADPAGE_DELAY);
            }
            executedResult = true;
            AppManager.getAppManager().AppExit(mcontext);
        } else {
            executedResult = super.onKeyDown(keycode, keyevent);
        }
        return executedResult;
    }
    
    private void initView() {
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one full-screen ImageView per entry in pics, decoded as RGB_565 to halve memory. Each
	 * view's id equals its index, so the last view can be found by comparing against pics.length -
	 * 1.
	 */
	private void initData() {

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			InputStream is = getResources().openRawResource(pics[i]); 
			BitmapFactory.Options opt=new BitmapFactory.Options(); 
			opt.inPreferredConfig = Bitmap.Config.RGB_565;   
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
			iv.setImageBitmap(bitmap);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			
			iv.setId(i);

			views.add(iv);
			// Tapping the last intro page clears isFirstUpdate, commits, and continues the same
			// way as swiping to it does.
			if (iv.getId() == pics.length -1) {
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    		mEditorValue.putBoolean("isFirstUpdate", false);
                    		mEditorValue.commit(); 
                    		checkIsNotice();
                        }
                });
 			}
		}
		vpAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				setCurDot(position);
				
				// Reaching the last page by swiping clears the flag and continues to the notice
				// check.
				if (position == pics.length -1) {
					mEditorValue.putBoolean("isFirstUpdate", false);
					mEditorValue.commit(); 
					checkIsNotice();
				}
		
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Ignores positions outside 0..pics.length - 1 and repeats of the current index.
	 */
	private void setCurDot(int positon) {

		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		currentIndex = positon;
	}
    
    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and setting a null
     * bitmap leaves the view without an image.
     */
    private Bitmap getLoacalBitmap(String path) {
    	return BitmapFactory.decodeFile(path);
    }
    
    /**
     * Returns true at once for nightly or weekly build types. Otherwise it compares the MD5 hex of
     * the first signing certificate, ignoring case, with a fixed value, and returns false on a
     * mismatch, when there are no signatures, or when the package lookup fails.
     */
    @SuppressWarnings("unused")
  	private boolean checkSign() {
  		boolean result = true;
  		String buildType = SystemProperties.get("ro.build.type", "");
  		if("nightly".equals(buildType) || "weekly".equals(buildType)) {
  			return true;
  		}
  		
  		PackageInfo pi;
  		try {
  			pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
  			Signature[] signes = pi.signatures;
  			if (null != signes) {
  				Signature sig = signes[0];
  				String md5 = MD5.hexdigest(sig.toByteArray());
  				if (!"dbdb3bed3472b1b3c4ca59becd339f44".equalsIgnoreCase(md5)) {
  					Log.d(TAG, md5);
  					result = false;
  				} else {
  					result = true;
  				}
  			} else {
  				result = false;
  			}
  		} catch (PackageManager.NameNotFoundException e1) {
  			e1.printStackTrace();
  			result = false;
  		}
  		return result;
  	}
}
