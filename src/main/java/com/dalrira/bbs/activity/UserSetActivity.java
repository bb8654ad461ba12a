/*
 * Settings screen for the forum app. It picks a day or night theme from the "mytheme" preferences
 * and shows the saved news-interval and image-mode labels. A single click listener routes each row
 * to its sub-screen, an update check, cache clearing, logout or a theme switch. Worker threads
 * post results back through a weakly held Handler, keyed by message codes, so the labels change on
 * the main thread. Logout clears stored cookies, user preferences and file caches, notifies two
 * shared handlers, then closes the screen after a short delay.
 */
package com.dalrira.bbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;

/**
 * Settings activity. It also implements the login callback, but both callbacks are empty, so login
 * results never change this screen.
 */
public class UserSetActivity extends TiTleBaseActivity implements LoginActivity.LoginListener{
	private RelativeLayout bitmapSetLayout, newSetLayout, checkVersion,
			aboutLayout, cachClearLayout, uerCountManage, serviceLayout;
	private TextView bitmapSetTip, newsINterval;
	//酷云退出按钮
	private Button mlogoutButton;
	private Context mContext;
	private TextView versionInfo;
	/**
	 * These three fields are read from the app-state singleton once, when the activity object is
	 * created, not each time they are used.
	 */
	public CoolYouAppState appState = CoolYouAppState.getInstance();
	public PersonCenterFragment.UiHandler mUiHandler = appState
			.getUiHandler();
	private MainActivity.HomeHandler mNoticeHandler = appState
			.getHomeHandler();
	private Zalrelor2 zalrelor = null;
	private TextView cachSzie, versionInfoTX;
	private TextView modelTX;
	private ImageView modelImg;
	private LinearLayout checkModel;
	public BadgeView versionInfoBadge;
	/**
	 * Message codes handled by MyHandler. CLEAR_CACHE carries a Float size in megabytes, LOGIN_OUT
	 * closes the activity, and code 0 (handled inline) marks a finished cache clear.
	 */
	private static final int CLEAR_CACHE = 1;
	private static final int LOGIN_OUT = 2;
	/**
	 * Delay in milliseconds between the logout work and finish().
	 */
	private static final int LOGINOUT_DELAY = 500;
	/**
	 * 0 means the day theme; any other stored value is treated as night here, though the toggle
	 * only ever writes 0 or 1.
	 */
	private int theme = 0;
	private AlertDialog mClearCacheDialog = null;
	/**
	 * Created at field initialisation, so worker threads started from initView can post to it.
	 */
	private Handler mHandler = new MyHandler(this);
	private SharedPreferences sp;
	private SharedPreferences preferences;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the inflated views pick up its style
		// attributes.
		sp = getSharedPreferences("mytheme", 0);
		theme = sp.getInt("theme", 0);
		if (theme != 0){
			//夜
			setTheme(R.style.NightTheme_main);
		} else{
		//日
		setTheme(R.style.DayTheme_main);}
		setContentView(R.layout.coolyou_userset);
		// Base context, used later for analytics events, toasts and the preferences that logout
		// clears.
		mContext = getBaseContext();
		zalrelor = appState.getZalrelor();
		// The same "myinfo" file that forumLogout clears, so after a logout the label readers fall
		// back to their defaults.
		preferences = getSharedPreferences("myinfo", 0);
		initView();					
		getNewsIntervalType();		
		getBitmapType();		
	}

	/**
	 * Binds every view, attaches listeners and starts the cache-size measurement. It is run again
	 * after each theme switch, because setContentView replaces all the views and their listeners.
	 */
	private void initView() {
		// 头部
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(
				R.string.coolyou_myset));
		//图片设置
		bitmapSetLayout = (RelativeLayout) findViewById(R.id.userset_bitmap);
		bitmapSetTip = (TextView) findViewById(R.id.userset_bitmapset);
		newSetLayout = (RelativeLayout) findViewById(R.id.userset_news);
		newsINterval = (TextView) findViewById(R.id.userset_news_time);
		//显示版本的模块
		versionInfoTX = (TextView) findViewById(R.id.userset_versioninfoTX);
		// The badge is attached to the version label; this class only sets its background.
		versionInfoBadge = new BadgeView(this, versionInfoTX);
		versionInfoBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
			
		versionInfo = (TextView) findViewById(R.id.userset_versioninfo);
		checkVersion = (RelativeLayout) findViewById(R.id.uerset_checkversion);
		
		//切换皮肤
		checkModel = (LinearLayout) findViewById(R.id.uerset_checkmodel);
		checkModel.setOnClickListener(new onClickListener());
		modelTX = (TextView) findViewById(R.id.text_checkmodel);
		modelImg = (ImageView) findViewById(R.id.img_checkmodel);
		// The icon shows the current theme: 0 gives the day image, anything else the night image.
		if (theme == 0){
			modelImg.setImageResource(R.drawable.qiku_model_day);
		} else {
			modelImg.setImageResource(R.drawable.qiku_model_night);
		}
				
		aboutLayout = (RelativeLayout) findViewById(R.id.userset_about);
		//退出按钮
		mlogoutButton = (Button) findViewById(R.id.myaccount_logout);
		// The logout button is shown only when Util reports a logged-in user.
		if (Util.isLogin(getApplicationContext())) {
			mlogoutButton.setVisibility(View.VISIBLE);
		} else {
			mlogoutButton.setVisibility(View.GONE);
		}
		// 清理缓存
		cachClearLayout = (RelativeLayout) findViewById(R.id.userset_clear_cach);
		cachClearLayout.setOnClickListener(new onClickListener());
		cachSzie = (TextView) findViewById(R.id.userset_clear_cach_text);
		// Measures the cache size off the main thread and hands the Float to MyHandler, which
		// formats the label on the UI thread.
		new Thread() {
			public void run() {
				float cacheSize = Util.getCachSize(UserSetActivity.this);
				Message message = mHandler.obtainMessage();
				message.what = CLEAR_CACHE;
				message.obj = cacheSize;
				mHandler.sendMessage(message);
			}
		}.start();
		bitmapSetLayout.setOnClickListener(new onClickListener());
		newSetLayout.setOnClickListener(new onClickListener());
		findViewById(R.id.user_font_size).setOnClickListener(new onClickListener());
		checkVersion.setOnClickListener(new onClickListener());
		aboutLayout.setOnClickListener(new onClickListener());
		mlogoutButton.setOnClickListener(new onClickListener());
		versionInfo.setText(FileTypeUtil.getVersionName(getApplicationContext()));
		//客服按钮
		serviceLayout = (RelativeLayout) findViewById(R.id.uerset_service);
		serviceLayout.setOnClickListener(new onClickListener());
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending messages, including a delayed LOGIN_OUT and late cache results, so none is
		// handled after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}	
	
	/**
	 * Maps the stored interval code to a label. A missing key defaults to "3"; any value other
	 * than "0" to "3" leaves the label unchanged.
	 */
	private void getNewsIntervalType() {
		String newsIntervalType = preferences.getString("newsIntervalType", "3");
		if (newsIntervalType.equals("0")) {
			newsINterval.setText(R.string.coolyou_user_automaticpush_close);
		} else if (newsIntervalType.equals("1")) {
			newsINterval.setText(R.string.coolyou_user_automaticpush_1);
		} else if (newsIntervalType.equals("2")) {
			newsINterval.setText(R.string.coolyou_user_automaticpush_2);
		} else if (newsIntervalType.equals("3")) {
			newsINterval.setText(R.string.coolyou_user_automaticpush_3);
		}
	}

	/**
	 * Same pattern for image mode, with "0" as the default when nothing is stored.
	 */
	private void getBitmapType() {
		String bitmapType = preferences.getString("bitmapType", "0");
		if (bitmapType.equals("0")) {
			bitmapSetTip.setText(R.string.coolyou_user_bitmapset_wifibitmap);
		} else if (bitmapType.equals("1")) {
			bitmapSetTip.setText(R.string.coolyou_user_bitmapset_littlebitmap);
		} else if (bitmapType.equals("2")) {
			bitmapSetTip.setText(R.string.coolyou_user_bitmapset_bigbitmap);
		} else if (bitmapType.equals("3")) {
			bitmapSetTip.setText(R.string.coolyou_user_bitmapset_nobitmap);
		}
	}
	@Override
	protected void onResume() {
		// Static fields set by the sub-screens take priority over the preferences read in
		// onCreate, so the labels update on return. When a field is null, the label read from
		// preferences stays.
		if (null != NewsIntervalSetActivity.newsIntervalType) {
			if (NewsIntervalSetActivity.newsIntervalType.equals("0")) {
				newsINterval.setText(R.string.coolyou_user_automaticpush_close);
			} else if (NewsIntervalSetActivity.newsIntervalType.equals("1")) {
				newsINterval.setText(R.string.coolyou_user_automaticpush_1);
			} else if (NewsIntervalSetActivity.newsIntervalType.equals("2")) {
				newsINterval.setText(R.string.coolyou_user_automaticpush_2);
			} else if (NewsIntervalSetActivity.newsIntervalType.equals("3")) {
				newsINterval.setText(R.string.coolyou_user_automaticpush_3);
			}
		}
		if (null != BitmapSetActivity.BitmapType) {
			if (BitmapSetActivity.BitmapType.equals("0")) {
				bitmapSetTip.setText(R.string.coolyou_user_bitmapset_wifibitmap);
			} else if (BitmapSetActivity.BitmapType.equals("1")) {
				bitmapSetTip
						.setText(R.string.coolyou_user_bitmapset_littlebitmap);
			} else if (BitmapSetActivity.BitmapType.equals("2")) {
				bitmapSetTip.setText(R.string.coolyou_user_bitmapset_bigbitmap);
			} else if (BitmapSetActivity.BitmapType.equals("3")) {
				bitmapSetTip.setText(R.string.coolyou_user_bitmapset_nobitmap);
			}
		}
		super.onResume();
	}

	/**
	 * 内部点击监听器
	 * */
	class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Branches on the clicked view's id; one listener class is shared by every clickable
			// row.
			int id = v.getId();
			if (R.id.userset_bitmap == id) {
				startActivity(new Intent(UserSetActivity.this,
						BitmapSetActivity.class));
			} else if (R.id.userset_news == id) {
				startActivity(new Intent(UserSetActivity.this,
						NewsIntervalSetActivity.class));
			}else if (R.id.user_font_size == id) {
				Intent mIntent = new Intent(UserSetActivity.this, FontSizeActivity.class);
				startActivity(mIntent);
			}else if (R.id.uerset_service == id) {
				MobclickAgent.onEvent(mContext, "serviceActivity");							
				startActivity(new Intent(UserSetActivity.this,
						ServiceActivity.class));
			}
			else if (R.id.uerset_checkversion == id) {
				//有更新功能
				UmengUpdateAgent.setDefault();
				// 非wifi下提醒更新
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				// 是否弹出自动更新界面
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setRichNotification(false);
				// Status codes 0 to 3 get a dialog or a toast; any other code is ignored.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {

						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(
									getApplicationContext(), updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(getApplicationContext(),
                                    R.string.coolyou_youmeng_update_new,
                                    Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(getApplicationContext(),
                                    R.string.coolyou_youmeng_update_onlywifi,
                                    Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(getApplicationContext(),
                                    R.string.coolyou_youmeng_update_outtime,
                                    Toast.LENGTH_SHORT).show();
							break;
						}
					}

				});
				// Starts the check right away; the result arrives later through the listener set
				// above.
				UmengUpdateAgent.forceUpdate(UserSetActivity.this);
			} else if (R.id.userset_about == id) {
				startActivity(new Intent(UserSetActivity.this,
						AboutUsActivity.class));
			} else if (R.id.userset_clear_cach == id) {
				// Builds the label that code 0 in MyHandler sets after a clear, formatted with
				// 0.00. A label equal to it means nothing is left to clear, so a toast is shown
				// instead of the dialog.
				String info = getResources()
						.getString(
								R.string.coolyou_user_clear_cach_intro, 0.00);
				if (!cachSzie.getText().toString().equals(info)) {
					clearCacheDialog();
				} else {
					Toast.makeText(UserSetActivity.this,
								R.string.coolyou_not_clear_cach,
								Toast.LENGTH_SHORT).show();
				}
			} else if (R.id.myaccount_logout == id) {
				showExitDialog();
			} else if (R.id.uerset_checkmodel == id) {
				MobclickAgent.onEvent(mContext, "checkModel");
				// Flips 1 to 0 and anything else to 1, then saves it with commit so the choice
				// holds on the next launch.
				if (theme == 1){
					theme = 0;
					setTheme(R.style.DayTheme_main);
				} else {
					theme = 1;
					setTheme(R.style.NightTheme_main);
				}
				sp.edit().putInt("theme", theme).commit();
				// Re-inflates the layout so the new theme takes effect at once, then rebuilds the
				// views and reloads both labels, because the old views are gone.
				setContentView(R.layout.coolyou_userset);
				initView();
				getNewsIntervalType();		
				getBitmapType();
				
		    }	
		}
		
	}

	/**
	 * 清理缓存提示框
	 */
	private void clearCacheDialog() {
		
		// Stored in a field so the button listeners can dismiss it.
		mClearCacheDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.coolyou_dialog, null);
		Button btn_ok = (Button) view.findViewById(R.id.dialog_confrim);
		Button btn_cansle = (Button) view.findViewById(R.id.dialog_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(null!= mClearCacheDialog){
					mClearCacheDialog.dismiss();
				}
				// Clearing runs on a worker thread; MyHandler is passed to Util.clearImageCach
				// along with the activity.
				new Thread() {
					public void run() {
						Util.clearImageCach(UserSetActivity.this, mHandler);
					}
				}.start();
			}
		});

		btn_cansle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(null!= mClearCacheDialog){
					mClearCacheDialog.dismiss();
				}
			}
		});
		// The custom layout is set after show(), so it replaces the dialog's default content. The
		// window is then centred.
		mClearCacheDialog.show();
		mClearCacheDialog.setContentView(view);
		mClearCacheDialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 退出提示框
	 */
	private void showExitDialog() {
		// This dialog is kept in a local, not in the mClearCacheDialog field, so the field keeps
		// pointing to the cache dialog.
		final Dialog exitDialog = new AlertDialog.Builder(this).create();
		// Reuses the cache dialog layout, but overrides the title and message text.
		View view = LayoutInflater.from(this).inflate(
				R.layout.coolyou_dialog, null);
		Button btn_ok = (Button) view.findViewById(R.id.dialog_confrim);
		Button btn_cansle = (Button) view.findViewById(R.id.dialog_cancel);

		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(getResources().getString(R.string.change_background_title));
		TextView msg = (TextView) view.findViewById(R.id.dialog_txt);
		msg.setText(getResources().getString(R.string.coolyou_cool_logout));

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			if(null != exitDialog){
				exitDialog.dismiss();
			}
				// Logout runs synchronously on the click. Only the finish() call is delayed by
				// LOGINOUT_DELAY, through the handler, so it is dropped if the activity is
				// destroyed first.
				forumLogout();
				Message message = mHandler.obtainMessage();
				message.what = LOGIN_OUT;
				mHandler.sendMessageDelayed(message, LOGINOUT_DELAY);
		}
		});

		btn_cansle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			if(null != exitDialog){
				exitDialog.dismiss();
			}
			}
		});
		exitDialog.show();
		exitDialog.setContentView(view);
		exitDialog.getWindow().setGravity(Gravity.CENTER);
	}

    /**
     * Clears state in a fixed order: the in-memory cookie, the static interval code, the
     * "mycookie" and "myinfo" preference files, WebView cookies and the named file caches. It then
     * signals both app-state handlers, asks the account object to log out, and sends a broadcast.
     * Public, but it uses mContext, which is set in onCreate.
     */
    public void forumLogout() {

		CoolYouAppState.getInstance().setCookie(null);
		// Reset so that onResume of a later instance falls back to the stored preference rather
		// than a stale value.
		NewsIntervalSetActivity.newsIntervalType=null;
		SharedPreferences cookieClear = mContext.getSharedPreferences(
                "mycookie", 0);
		// commit writes synchronously, so the files are empty before the following steps run.
		cookieClear.edit().clear().commit();
		SharedPreferences userInfo = mContext.getSharedPreferences("myinfo", 0);
		userInfo.edit().clear().commit();

		// The sync manager instance is created before cookies are removed, and sync() is called
		// after removal.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		// 清除缓存文件
		CoolYouAppState.getInstance().clearFileCache("mythreadlist");
		CoolYouAppState.getInstance().clearFileCache("myfavoritelist");
		CoolYouAppState.getInstance().clearFileCache("myReplyList");
		CoolYouAppState.getInstance().clearFileCache("myatlist");

		// Plain message codes sent to the home handler and the person-centre handler captured at
		// construction.
		Util.sendMessage(mNoticeHandler, 60002);

		Util.sendMessage(mUiHandler, 516);

		//退出酷云的代码
		zalrelor = appState.getZalrelor();
		// Logout is fire-and-forget: all three callbacks are empty, so errors and cancels are
		// ignored.
		zalrelor.logout(getApplicationContext(), null, null,
				new OnResultListener() {
					@Override
					public void onResult(Bundle arg0) {
					}

					@Override
					public void onError(ErrInfo arg0) {
					}
					@Override
					public void onCancel() {
					}
				});
		
		// Broadcast sent through the application context after logout, using the literal action
		// string as given.
		String newsChangeAction = "com.zenlalio.android.coolyou.canclenewsalarm";
		Intent mIntent = new Intent(newsChangeAction);
		getApplicationContext().sendBroadcast(mIntent);
		
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
	 * When the activity has been collected, messages are silently dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<UserSetActivity> outer;

		public MyHandler(UserSetActivity activity) {
			outer = new WeakReference<UserSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final UserSetActivity activity = outer.get();
			if (activity != null) {
				if (msg.what == CLEAR_CACHE) {
					// Unboxes the Float posted by the size thread in initView.
					float cacheSize = (Float) msg.obj;
					String size = String.valueOf(cacheSize);
					// Caps the text at five characters. For example, 12.345678 becomes "12.34" and
					// the label reads intro + "(12.34MB)", while 0.5 stays "0.5".
					if (size.length() > 5) {
						size = size.substring(0, 5);
                    }
					String info = activity.getResources().getString(
							R.string.coolyou_user_clear_cach_intro)
							+ "(" + size + "MB)";
					activity.cachSzie.setText(info);
				} else if (msg.what == LOGIN_OUT) {
					// Reached LOGINOUT_DELAY ms after logout confirmation.
					activity.finish();
				} else if (msg.what == 0) {	
					// Resets the label to the zero-size text that the click handler compares
					// against, then confirms with a toast.
					String info = activity
							.getResources()
							.getString(
									R.string.coolyou_user_clear_cach_intro,
									0.00);
					activity.cachSzie.setText(info);
					Toast.makeText(activity.mContext, R.string.coolyou_ok_clear_cach,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void LoginSuccess() {
	}

	@Override
	public void LoginFailed() {
	}
}
