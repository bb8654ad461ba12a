/*
 * Runs a forum sign-in in three stages. Login() asks the account service (zalrelor) for a default
 * account on the device; it then either shows a dialog to pick that account or a new one, or goes
 * straight to a new-account login. The login callbacks save the ticket and uid and post
 * LOGIN_SUCCESS to mHandler, which starts LoginAsyncTask. The task POSTs them to LOGIN_URL, parses
 * the JSON reply into the "myinfo" preferences, broadcasts a change, and posts LOGIN_FINISH so the
 * LoginListener hears of success. Because mHandler, mBundle, mLoginType and dialog are outer
 * fields shared by every stage, Login() must be called on an instance built with the two-argument
 * constructor.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.Entity;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity {

	private PersonCenterFragment.UiHandler mUiHandler ;
	private CoolYouAppState appState;
	private Context mContext;
	private Zalrelor2 zalrelor;
	/**
	 * Created when the instance is made, so it is bound to the Looper of the constructing thread;
	 * all toasts, dialogs and task launches run through it on that thread.
	 */
	private LoginHandler mHandler = new LoginHandler();
	private LoginAsyncTask mLoginAsyncTask;
	/**
	 * Written by each LoginAsyncTask constructor and read in doInBackground, so it holds the uid
	 * and tkt of the most recently built task.
	 */
	private Bundle mBundle;
	/**
	 * Codes for mHandler's msg.what: LOGIN_SUCCESS carries uid/tkt in its data Bundle,
	 * LOGIN_DIALOG carries an AccountInfo in obj, and the other two carry nothing.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FINISH = 1;
	private static final int LOGIN_DIALOG = 2;
	private static final int LOGIN_FAILTURE = -1;
	private SQLiteDatabase mSQLDataBase;
	/**
	 * Set from the account service's result bundle in either login path; it stays null until one
	 * reports back, and null is treated like a non-"wap" type.
	 */
	private String mLoginType;
	private Boolean coolAccount = true;
	private SharedPreferences loginInfoPreferences;
	private LoginListener mLoginListener;
	/**
	 * Unboxed by the LOGIN_SUCCESS case, so it must be non-null by the time a login succeeds.
	 */
	private Boolean ifAutoLogin;
	/**
	 * The account choice dialog most recently shown; each of its buttons dismisses it before
	 * starting a login.
	 */
	private Dialog dialog;
	public static final String LOGIN_URL = "https://bbs.example/apkapi/login_rom_sso_new.php";
	
	/**
	 * Leaves mContext, appState and zalrelor null, so Login() needs an instance from the
	 * two-argument constructor.
	 */
	public LoginActivity(){
		
	}

	/**
	 * mContext is used for toasts, resources and an AlertDialog, so it needs to be a context that
	 * can host a dialog.
	 */
	public LoginActivity(Context context, Boolean ifAutoLogin) {
		this.mContext = context;
		this.ifAutoLogin = ifAutoLogin;
		appState = CoolYouAppState.getInstance();
		zalrelor = appState.getZalrelor();		
	}

	/**
	 * Sends the uid and ticket to the forum on a background thread, then applies the reply on the
	 * UI thread.
	 */
	public class LoginAsyncTask extends AsyncTask<Void, Void, String> {

		public LoginAsyncTask(Bundle bundle) {
			mBundle = bundle;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The server expects the account uid as "openid" and the ticket as "session".
			List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
			mPostPara.add(new BasicNameValuePair("openid", mBundle
					.getString("uid")));
			mPostPara.add(new BasicNameValuePair("session", mBundle
					.getString("tkt")));
			String s;
			InputStream mInputStream = null;
			try {
				mInputStream = Util.getStream(
						Util.addParams(LOGIN_URL),
						mPostPara, false,true);
				s = Util.convertStreamToString(mInputStream);

			} catch (Exception e) {
				s = null;
				e.printStackTrace();
			}
			return s;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String loginResult) {
			String countType = "";
			String fans = "";
			String coolpys = "";
			String followers = "";
			String views = "";
			String sign_message = "";
			String sign_flag = "";
			String sign_days = "";
			String sign_mdays = "";
			String sign_lasted = "";
			String sign_reward = "";
			String sign_lastreward = "";
			String sign_lasttime = "";
			String vipflag = "";
			String renameflag = "";
			String uid = "";
			String avatarstatus = "";
			String myheadurl = "";
			String username = "";
			String grouptitle = "";
			String groupid = "";
			String stars = "";
			String shenji = "";
			String shendian = "";
			String kudou = "";
			String threads = "";
			String favorites = "";
			String isPullWelcomePage = "";
			String resideprovince = "";
			String residecity = "";
			String gender = "";
			String birthyear = "";
			String birthmonth = "";
			String birthday = "";
			
			// Done before branching, so the wait dialog and the isLogIng flag are cleared on every
			// outcome.
			Util.dismissDialog();
			Util.isLogIng = false;
			if (loginResult == null) {
				Toast toast = Toast.makeText(mContext,R.string.coolyou_login_passtime, Toast.LENGTH_LONG);
				toast.show();
			} else {
				JSONObject jsob;
				try {
					jsob = new JSONObject(loginResult);
					// result 1 shows the server's message and result 0 is success; any other value
					// falls through with no toast and no listener call. A missing "result" throws
					// and takes the JSONException path.
					int result = jsob.getInt("result");
					if (result == 1) {
						String message = jsob.getString("message");
						Toast toast = Toast.makeText(mContext,message, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					if (result == 0) {
						// With coolAccount true, "wap" maps to wapForumCount and every other or
						// null login type maps to apkZalreLorCount.
						if (mLoginType != null && mLoginType.equals("wap")) {
							if (coolAccount) {
								countType = "wapForumCount";
							} else {
								countType = "wapZalreLorCount";
							}
						} else {
							if (coolAccount) {
								countType = "apkZalreLorCount";
							} else {
								countType = "apkForumCount";
							}
						}
						// Every getString below throws JSONException on a missing key, except
						// groupid and the three city fields. Since all reads come before any
						// write, a partial reply stores nothing and goes to LOGIN_FAILTURE
						// instead.
						JSONObject data = jsob.getJSONObject("data");
						JSONObject sign = jsob.getJSONObject("sign");
						sign_message = sign.getString("message");
						sign_flag = sign.getString("signflag");
						sign_days = sign.getString("days");
						sign_mdays = sign.getString("mdays");
						sign_lasted = sign.getString("lasted");
						sign_reward = sign.getString("reward");
						sign_lastreward = sign.getString("lastreward");
						sign_lasttime = sign.getString("time");
						fans = data.getString("fans");
						followers = data.getString("followers");
						views = data.getString("views");
						coolpys = data.getString("coolpys");
						vipflag = data.getString("vipflag");
						renameflag = data.getString("renameflag");
						uid = data.getString("uid");
						avatarstatus = data.getString("avatarstatus");
						myheadurl = data.getString("headurl");
						username = data.getString("username");
						grouptitle = data.getString("grouptitle");
						// When the key is absent, groupid keeps its "" start value and "" is
						// stored.
						if(data.has("groupid")){
						    groupid = data.getString("groupid");
						}
						stars = data.getString("stars");
						shenji = data.getString("extcredits1");
						shendian = data.getString("extcredits2");
						kudou = data.getString("extcredits5");
						threads = data.getString("threads");
						favorites = data.getString("favorites");
						isPullWelcomePage = data.getString("boolspecialgroup");
						resideprovince = data.getString("resideprovince");
						residecity = data.getString("residecity");
						gender = data.getString("gender");
						birthyear = data.getString("birthyear");
						birthmonth = data.getString("birthmonth");
						birthday = data.getString("birthday");
						String cityName = data.optString("cityname", "");
						String cityFid = data.optString("cityfid", "");
						String cityLevel = data.optString("citylevel", "");
						
						// Cookies are wiped only when the sign message is "success"; writeCookie
						// then runs in both cases.
						if (sign_message.equals("success")) {
							try {
								CookieManager.getInstance().removeAllCookie();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Util.writeCookie(mContext);
						// Same "myinfo" file that the login callbacks write tkt and muid into.
						final SharedPreferences.Editor editor = CoolYouAppState
								.getApplicationContext()
								.getSharedPreferences("myinfo", 0).edit();
						editor.putString("countType", countType);
						editor.putString("fans", fans);
						editor.putString("followers", followers);
						editor.putString("views", views);
						editor.putString("coolpys", coolpys);
						editor.putString("local", cityName);
						editor.putString("localId", cityFid);
						editor.putString("localLevel", cityLevel);
						editor.putString("vipflag", vipflag);
						editor.putString("renameflag", renameflag);
						editor.putString("uid", uid);
						editor.putString("avatarstatus", avatarstatus);
						editor.putString("myheadurl", myheadurl);
						editor.putString("username", username);
						editor.putString("grouptitle", grouptitle);
						editor.putString("groupid", groupid);
						editor.putString("stars", stars);
						editor.putString("shendian", shendian);
						editor.putString("shenji", shenji);
						editor.putString("kudou", kudou);
						editor.putString("threads", threads);
						editor.putString("favorites", favorites);
						editor.putString("welcomepageflag", isPullWelcomePage);
						// These two sign-in values are also mirrored into the app state singleton
						// for readers that do not load preferences.
						CoolYouAppState.getInstance().m_isSign = sign_flag;
						CoolYouAppState.getInstance().m_sign_lasted = sign_lasted;
						editor.putString("sign_message", sign_message);
						editor.putString("sign_flag", sign_flag);
						editor.putString("sign_days", sign_days);
						editor.putString("sign_mdays", sign_mdays);
						editor.putString("sign_lasted", sign_lasted);
						editor.putString("sign_reward", sign_reward);
						editor.putString("sign_lastreward", sign_lastreward);
						editor.putString("sign_lasttime", sign_lasttime);
						editor.putString("resideprovince", resideprovince);
						editor.putString("residecity", residecity);
						editor.putString("gender", gender);
						editor.putString("birthyear", birthyear);
						editor.putString("birthmonth", birthmonth);
						editor.putString("birthday", birthday);
						editor.putBoolean("showpicture", false);
						// Committed synchronously before LOGIN_FINISH is posted, so the handler's
						// read of welcomepageflag sees the new value.
						editor.commit();	
						String newsChangeAction = "com.zenlalio.android.coolyou.newsalarmchange";
						Intent intent = new Intent(newsChangeAction);
						CoolYouAppState.getApplicationContext().sendBroadcast(
								intent);
						Message message = mHandler.obtainMessage();
						message.what = LOGIN_FINISH;
						mHandler.sendMessage(message);
						// Runs after LOGIN_FINISH is posted, so the draft badge flag is set just
						// after the success message is queued. It is true only when the stored
						// post count is above zero.
						if (Util.getPostInfoCount(mContext, mSQLDataBase) > 0) {
							editor.putBoolean("showDraftBadge", true);
							editor.commit();
						} else {
							editor.putBoolean("showDraftBadge", false);
							editor.commit();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_FAILTURE);
					if (mLoginListener != null) {
						mLoginListener.LoginFailed();
					}
				}
			}
			super.onPostExecute(loginResult);
		}
	}

	/**
	 * Dispatches the login stages on the thread that owns mHandler.
	 */
	public class LoginHandler extends Handler {

		public LoginHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				Bundle bundle = msg.getData();
				// An auto-login runs without the wait dialog; a manual one shows it until
				// onPostExecute dismisses it.
				if (ifAutoLogin == false) {
					Util.popupWaitintLoginDialog(mContext,R.string.coolyou_cool_cloud_login_hint);
				}
				// An AsyncTask instance can execute only once, so each success message builds a
				// fresh task.
				mLoginAsyncTask = new LoginAsyncTask(bundle);
				mLoginAsyncTask.execute();
				break;
			case LOGIN_FAILTURE:
				Toast.makeText(mContext, R.string.login_dialog_failture, Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_FINISH:
			
				if(mLoginListener!=null){
					mLoginListener.LoginSuccess();
					// Cached in FansDef with "0" as the default when the key is missing.
					FansDef.WELCOME_PAGE_FLAG = CoolYouAppState.getApplicationContext().getSharedPreferences("myinfo",0).
							getString("welcomepageflag", "0");
					if (!"0".equals(FansDef.WELCOME_PAGE_FLAG)) {
					}
				}
				break;
			case LOGIN_DIALOG:
				// Builds the custom choice dialog offering the detected device account or a new
				// login.
				AccountInfo info = (AccountInfo) msg.obj;
				String account  = info.inputAccount;
				String accountType = getAccountType(info.accountType);
				View dialogView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_login_dialog, null);
				TextView msgText = (TextView) dialogView.findViewById(R.id.login_dialog_message);
				Button newBtn = (Button) dialogView.findViewById(R.id.login_dialog_new);
				Button systemBtn = (Button) dialogView.findViewById(R.id.login_dialog_system);
				// The format string gets the readable account type first, then the account name.
				String message = String.format(mContext.getResources().getString(R.string.login_dialog_message), accountType, account);
				msgText.setText(message);
				newBtn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						if(dialog!=null){
							dialog.dismiss();
						}
						loginNewAccount();	
					}
					
				});
				systemBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(dialog!=null){
							dialog.dismiss();
						}
						loginSystemAccount();
					}
					
				});
				// Window size is set after show(). The width is the device width minus 140 inside
				// MainActivity and minus 70 elsewhere, so a 1080-wide screen gives 940 or 1010.
				dialog = new  AlertDialog.Builder(mContext).create();
				dialog.show();
				dialog.setContentView(dialogView);
				Window win = dialog.getWindow();
				WindowManager.LayoutParams lp = win.getAttributes();
				if(mContext instanceof MainActivity){
					lp.width = Util.getDeviceWidth(mContext)-140;
				}else{
					lp.width = Util.getDeviceWidth(mContext)-70;
				}				
				lp.height = (int) mContext.getResources().getDimension(R.dimen.coolyou_login_dialog);
				lp.gravity = Gravity.CENTER;
				win.setAttributes(lp);
				win.setWindowAnimations(R.style.coolyou_share_dilog_anima);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	
	/**
	 * Carries the detected account's input name and login source from Login() to the dialog.
	 */
	class AccountInfo extends Entity{
		public String inputAccount = "";
		public String accountType = "";
	}
	
	
    /**
     * Maps a login source to a display name: null, empty or "qiku" gives login_account_qiku, "360"
     * gives login_account_360, and any other value gives "", leaving the type blank in the dialog.
     */
    private String getAccountType(String type){
    	String accountType = "";
    	if(TextUtils.isEmpty(type)){
    		accountType = mContext.getResources().getString(R.string.login_account_qiku);
    	}else{
    		if(type.equals("qiku")){
    			accountType=mContext.getResources().getString(R.string.login_account_qiku);
    		}else if(type.equals("360")){
    			accountType=mContext.getResources().getString(R.string.login_account_360);
    		}    		
    	}    	
    	return accountType;
    }
    
    /*
	 * login with the account already present on the system
	 */	
	private void loginSystemAccount(){
		// No loginType key is set here, unlike loginNewAccount's "new", so the service uses the
		// account already on the device.
		Bundle mLoginBundle = new Bundle();
		mLoginBundle.putBoolean("sso", false);
		zalrelor.login(mContext, mLoginBundle, null,
				new OnResultListener() {

					public void onResult(Bundle b) {
						mLoginType = b.getString("loginType");
						String mUid = b.getString("uid");
						String mTkt = b.getString("tkt");
						// The ticket and uid are saved before the handoff, even if either is null
						// in the result bundle.
						loginInfoPreferences = mContext
								.getSharedPreferences("myinfo",
										0);
						loginInfoPreferences.edit().putString("tkt",mTkt).putString("muid", mUid).commit();
						Bundle bundle = new Bundle();
						bundle.putString("uid", mUid);
						bundle.putString("tkt", mTkt);
						Message message = mHandler.obtainMessage();
						message.what = LOGIN_SUCCESS;
						message.setData(bundle);
						mHandler.sendMessage(message);
					}

					@Override
					public void onError(ErrInfo error) {
						mHandler.sendEmptyMessage(LOGIN_FAILTURE);
					}

					@Override
					public void onCancel() {
					}
				});
	}
	
	/*
	 * login with newly zalrelor account
	 */
	private void loginNewAccount() {
		Bundle mLoginBundle = new Bundle();
		// "new" asks the account service for a fresh sign-in instead of the existing device
		// account.
		mLoginBundle.putString("loginType", "new");
		mLoginBundle.putBoolean("sso", false);
		zalrelor.login(mContext, mLoginBundle, null,
				new OnResultListener() {

					public void onResult(Bundle b) {
						mLoginType = b.getString("loginType");
						String mUid = b.getString("uid");
						String mTkt = b.getString("tkt");
						loginInfoPreferences = mContext
								.getSharedPreferences("myinfo",0);
						loginInfoPreferences.edit()
								.putString("tkt",mTkt)
								.putString("muid", mUid)
								.commit();
						Bundle bundle = new Bundle();
						bundle.putString("uid", mUid);
						bundle.putString("tkt", mTkt);
						Message message = mHandler.obtainMessage();
						message.what = LOGIN_SUCCESS;
						message.setData(bundle);
						mHandler.sendMessage(message);
					}

					@Override
					public void onError(ErrInfo error) {
						mHandler.sendEmptyMessage(LOGIN_FAILTURE);
					}

					@Override
					public void onCancel() {
					}
				});

	}
	
	/**
	 * Writes sso=false and QQ/WeiBo third-party login settings into the caller's bundle in place;
	 * nothing is returned.
	 */
	private void testThirdLogin(Bundle mBundle) {
		KVUtils.put(mBundle, "sso", false);
		KVUtils.put(mBundle, "key_third_login_type", "QQ,WeiBo");

		KVUtils.put(mBundle, "tencentAppid", "TENCENT_APP_ID");
		KVUtils.put(mBundle, "tencentScope", "all");

		KVUtils.put(mBundle, "weiboAppkey", "WEIBO_APP_KEY");
		KVUtils.put(mBundle, "weiboediRecturl", "http://cloud.example/");
		KVUtils.put(mBundle, "weiboScope", "all");
	}
	
	/**
	 * Needs appState, zalrelor and mContext from the two-argument constructor.
	 */
	public void Login() {
		mUiHandler = appState.getUiHandler();
		Bundle b = new Bundle();
		b.putBoolean("sso", false);
		zalrelor.getDefaultAccount(
				mContext, b, null, new OnResultListener() {
					@Override
					public void onResult(Bundle b) {
						//如果存在本地账户，则弹框提示	
						String uid = b.getString("uid");
						// With no uid on the device, the dialog is skipped and a new-account login
						// starts at once.
						if(TextUtils.isEmpty(uid)){
							loginNewAccount();	
						}else{
							AccountInfo accountInfo = new AccountInfo();
							accountInfo.inputAccount= b.getString("inputaccount");
							accountInfo.accountType= b.getString("loginsource");
							// Sent through mHandler because the dialog must be built on the
							// handler's thread, not inside the service callback.
							Message msg = new Message();
							msg.obj = accountInfo;
							msg.what = LOGIN_DIALOG;
							mHandler.sendMessage(msg);
						}
					}
					@Override
					public void onError(ErrInfo error) {
						// A lookup error or cancel falls back to a new-account login, so the user
						// still reaches a sign-in screen.
						loginNewAccount();
					}

					@Override
					public void onCancel() {
						loginNewAccount();
					}
				});
	}
	
	/**
	 * Only one listener is kept; a later call replaces it, and it must be set before login
	 * finishes to get LoginSuccess.
	 */
	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}
	
	public interface LoginListener {
		public void LoginSuccess();
		public void LoginFailed();
	}
	
}
