package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.MyCollectActivity;
import com.dalrira.bbs.activity.MyDraftActivity;
import com.dalrira.bbs.activity.MyFansActivity;
import com.dalrira.bbs.activity.MyNewsListActivity;
import com.dalrira.bbs.activity.MyThreadListActivity;
import com.dalrira.bbs.activity.UserInfoEditActivity;
import com.dalrira.bbs.activity.UserSetActivity;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BadgeView;
import com.dalrira.bbs.views.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PersonalFragment extends BaseFragment implements LoginActivity.LoginListener {

	private static final String TAG = "PersonalFragment";

	private SharedPreferences logindata;
	private TextView groupTV;
	private TextView guanzhu;
	private TextView fans;
	private TextView visitor;
	private ScrollView userinfoScrollView;

	private int totalNum;
	private int totalLetterNum;
	private int postNewNum;
	private static final String refreshPCenterUrl = "https://bbs.forum.example/apkapi/home_space_profile.php";
	private static final String signeUrl = "https://bbs.forum.example/apkapi/sign.php";
	private SharedPreferences myinfo;
	public BadgeView taskBadge;
	public BadgeView postBadge;
	public BadgeView draftBadge;
	public BadgeView letterBadge;
	public BadgeView setBadge;
	private MainActivity.HomeHandler mHomeHandler;

	private LinearLayout medalLayout;
	private RelativeLayout infoLayout;
	private ImageView vipImg;
	private ImageView honorImg;
	private ImageView testImg;
	private static final String meadlUrl = "https://bbs.forum.example/apkapi/get_medals.php?";

	private static String uid; // uid of the logged-in user

	private TextView myID, myGroup, myShendianTV, myShenjiTV,mypostTX,myletterTV;
	private RoundImageView myhead;
	private RelativeLayout mypostLayout;
	private RelativeLayout mycollectionLayout;
	private RelativeLayout myletterLayout;
	private RelativeLayout mydraftLayout;
	private RelativeLayout mysetLayout;
	private TextView mycollectionTX;
	private TextView mydraftTV;
	private TextView setText;
	private TextView taskText;

	private String myheadurl;
	private String username;
	private String vipflag;

	private String ishonor;
	private String istest;
	private String custonstatus;

	private String shendianNum;
	private String shenjiNum;

	private String sizeStr = "1";
	private String limitStr = "1";

	private int[] medalImageView = { R.id.person_medal_img1,
			R.id.person_medal_img2, R.id.person_medal_img3,
			R.id.person_medal_img4 };
	private int[] medalTextView = { R.id.person_medal_text1,
			R.id.person_medal_text2, R.id.person_medal_text3,
			R.id.person_medal_text4 };
	private int[] medalChildLayout = { R.id.person_medal_layout1,
			R.id.person_medal_layout2, R.id.person_medal_layout3,
			R.id.person_medal_layout4 };

	private UiHandler mHandler = new UiHandler();

	private Bitmap mLocatbitmap;

	private String renameflag;

	// 签到相关控件：
	private ImageView signImg;
	private TextView signText;
	private ProgressBar signProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logindata = mContext.getSharedPreferences("mylogindata", 0);
		myinfo = mContext.getSharedPreferences("myinfo", 0);
		mHomeHandler = appState.getHomeHandler();
		sizeStr = getSize(mContext);
		registerLogStateChangeReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coolyou_myinfomation, container,
				false);

		mLocatbitmap = Util.decodeBitmap(getResources().openRawResource(R.drawable.coolyou_head_default), 1);

		initview(view);
		initBadgeView();
		initBadge();
		if (Util.isLogin(mContext)) {
			showLoginView();
			getMedal(); // 展示用户勋章
		} else {
			showLoginOutView();
		}

		return view;
	}

	private void registerLogStateChangeReceiver() {
		if (null != mLogStateChangeReceiver) {
			IntentFilter intentFilter = new IntentFilter();
			if (null != intentFilter) {
				intentFilter.addAction("com.zenlalio.android.coolyou.newsalarm");
				intentFilter.addAction("com.zenlalio.android.coolyou.canclenewsalarm");
				mContext.registerReceiver(mLogStateChangeReceiver,
						intentFilter);
			}
		}
	}

	private void unRegisterLoginReceiver() {
		if (null != mLogStateChangeReceiver) {
			mContext.unregisterReceiver(mLogStateChangeReceiver);
			mLogStateChangeReceiver = null;
		}
	}

	private void initview(View view) {

		userinfoScrollView = (ScrollView) view
				.findViewById(R.id.userinfo_scrollview);

		medalLayout = (LinearLayout) view
				.findViewById(R.id.person_medal_layout);
		infoLayout = (RelativeLayout) view
				.findViewById(R.id.person_info_layout);
		vipImg = (ImageView) view.findViewById(R.id.person_ID_V);
		honorImg = (ImageView) view.findViewById(R.id.person_group_honor);
		testImg = (ImageView) view.findViewById(R.id.person_group_test);
		groupTV = (TextView) view.findViewById(R.id.person_info_title);
		guanzhu = (TextView) view.findViewById(R.id.person_guanzhu);
		fans = (TextView) view.findViewById(R.id.person_fans);
		visitor = (TextView) view.findViewById(R.id.person_visitor);

		infoLayout.setOnClickListener(onClickListener);
		guanzhu.setOnClickListener(onClickListener);
		fans.setOnClickListener(onClickListener);
		visitor.setOnClickListener(onClickListener);
		myhead = (RoundImageView) view.findViewById(R.id.myhead);

		myID = (TextView) view.findViewById(R.id.person_info_ID);

		myGroup = (TextView) view.findViewById(R.id.person_info_group);
		myShenjiTV = (TextView) view.findViewById(R.id.person_info_param1);
		myShendianTV = (TextView) view.findViewById(R.id.person_info_param2);

		mypostLayout = (RelativeLayout) view.findViewById(R.id.mypostLayout);
		mypostTX = (TextView) view.findViewById(R.id.mypostTX);
		myletterLayout = (RelativeLayout) view
				.findViewById(R.id.myletterLayout);
		myletterTV = (TextView) view.findViewById(R.id.myletterTX);
		myletterLayout.setOnClickListener(onClickListener);
		mydraftLayout = (RelativeLayout) view.findViewById(R.id.mydraftLayout);
		mydraftTV = (TextView) view.findViewById(R.id.mydraftTX);
		mydraftLayout.setOnClickListener(onClickListener);
		mycollectionLayout = (RelativeLayout) view
				.findViewById(R.id.mycollectionLayout);
		mycollectionTX = (TextView) view.findViewById(R.id.mycollectionTX);
		mysetLayout = (RelativeLayout) view.findViewById(R.id.mysetLayout);
		setText = (TextView) view.findViewById(R.id.mysetTX);
		signText = (TextView) view.findViewById(R.id.sign_textview);
		signImg = (ImageView) view.findViewById(R.id.sign_Img);
		signProgress = (ProgressBar) view.findViewById(R.id.sign_progress);
		mysigneLayout = (RelativeLayout) view
				.findViewById(R.id.mysigneLayout);

		mypostLayout.setOnClickListener(onClickListener);
		mycollectionLayout.setOnClickListener(onClickListener);
		mysetLayout.setOnClickListener(onClickListener);
		mysigneLayout.setOnClickListener(onClickListener);

	}

	private void showLoginOutView() {

		medalLayout.setVisibility(View.GONE);
		int ChildCount = medalLayout.getChildCount();
		for (int i = 0; i < ChildCount; i++) {
			RelativeLayout Childayout = (RelativeLayout) medalLayout
					.findViewById(medalChildLayout[i]);
			Childayout.setVisibility(View.GONE);
		}

		String guanzhustr = getResources().getString(R.string.coolyou_guanzhu)
				+ "\t:\t" + "0";
		String fensistr = getResources().getString(R.string.coolyou_fans)
				+ "\t:\t0";
		String viewsstr = getResources().getString(R.string.coolyou_visitor)
				+ "\t:\t0";

        myhead.setImageBitmap(mLocatbitmap);
		vipImg.setVisibility(View.GONE);
		honorImg.setVisibility(View.GONE);
		testImg.setVisibility(View.GONE);
		groupTV.setVisibility(View.GONE);
		myGroup.setVisibility(View.GONE);
		myID.setText(getResources().getString(R.string.coolyou_myinfo_welcome));
		myShenjiTV.setText(getResources().getString(
				R.string.coolyou_myinfo_login));

		myShendianTV.setVisibility(View.INVISIBLE);

		guanzhu.setText(guanzhustr);
		fans.setText(fensistr);
		visitor.setText(viewsstr);
		signText.setText(getResources().getString(R.string.coolyou_qiandao));

	}

	private RelativeLayout mysigneLayout;

	private void showLoginView() {

		uid = myinfo.getString("uid", null);
		String avatarstatus = myinfo.getString("avatarstatus", null);
		renameflag = myinfo.getString("renameflag", "1");
		myheadurl = myinfo.getString("myheadurl", null);
		username = myinfo.getString("username", getString(R.string.coolyou_user_nametx));
		vipflag = myinfo.getString("vipflag", "0");

		ishonor = myinfo.getString("ishonor", "0");
		istest = myinfo.getString("istest", "0");
		custonstatus = myinfo.getString("custonstatus", null);

		shendianNum = myinfo.getString("shendian", "0");
		shenjiNum = myinfo.getString("shenji", "0");
		String grouptitle = myinfo.getString("grouptitle", null);
		String guanzhuint = myinfo.getString("fans", "0");
		String fansint = myinfo.getString("followers", "0");
		String visitorint = myinfo.getString("views", "0");

		String guanzhustr = getResources().getString(R.string.coolyou_guanzhu)
				+ "\t:\t" + guanzhuint;
		String fensistr = getResources().getString(R.string.coolyou_fans)
				+ "\t:\t" + fansint;
		String viewsstr = getResources().getString(R.string.coolyou_visitor)
				+ "\t:\t" + visitorint;

		if ((null != myheadurl && !"".equals(myheadurl) && !"0".equals(avatarstatus))) {
			appState.mBlockImages.SynDisplayImage(myheadurl, myhead);
		} else {
			myhead.setImageBitmap(mLocatbitmap);
		}

		guanzhu.setText(guanzhustr);
		fans.setText(fensistr);
		visitor.setText(viewsstr);

		myID.setText(username);

		if (vipflag.equals("1")) {
			vipImg.setVisibility(View.VISIBLE);
		}
		if (ishonor.equals("1")) {
			honorImg.setVisibility(View.VISIBLE);
			myGroup.setVisibility(View.GONE);
			vipImg.setVisibility(View.VISIBLE);
		}
		if (istest.equals("1")) {
			testImg.setVisibility(View.VISIBLE);
			vipImg.setVisibility(View.VISIBLE);
		}
		if (custonstatus != null && !custonstatus.equals("")) {
			groupTV.setVisibility(View.VISIBLE);
			groupTV.setText(custonstatus);
		}

		if (!ishonor.equals("1")) {
			myGroup.setVisibility(View.VISIBLE);
		}
		myGroup.setText(grouptitle);
		myShenjiTV.setText(getResources()
				.getString(R.string.coolyou_user_credit) + "\t" + shenjiNum);
		myShendianTV.setVisibility(View.VISIBLE);
		myShendianTV.setText(getResources().getString(
				R.string.coolyou_user_money)
				+ "\t" + shendianNum);
		mysigneLayout.setVisibility(View.VISIBLE);
		
		mypostTX.setText(getResources().getString(R.string.coolyou_mypost));
		mycollectionTX.setText(getResources().getString(
				R.string.coolyou_mycollection));
		UpdateToSignTextView();

	}

	private void getMedal() {
		MedalAsyncTask mTask = new MedalAsyncTask();
		mTask.execute();
	}

	public class MedalAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... para) {
			List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
			mPostPara.add(new BasicNameValuePair("limit", limitStr));
			mPostPara.add(new BasicNameValuePair("size", sizeStr));
			InputStream mInputStream;
			String medalJson = null;
			try {
				mInputStream = Util.getStream(meadlUrl, mPostPara, true, false);
				medalJson = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
				medalJson = null;
			}
			return medalJson;
		}

		@Override
		protected void onPostExecute(String medalResult) {
			if (null == medalResult) {
				medalLayout.setVisibility(View.GONE);
			} else {
				JSONObject jsob;
				try {
					jsob = new JSONObject(medalResult);
					int result = jsob.getInt("result");
					if (1 == result) {
						medalLayout.setVisibility(View.VISIBLE);
						JSONArray medals = jsob.getJSONArray("data");
						int length = Math.min(medals.length(),
								medalImageView.length);
						for (int i = 0; i < length; i++) {
							String image = medals.getJSONObject(i).getString(
									"image");
							String name = medals.getJSONObject(i).getString(
									"name");
							ImageView medalImg = (ImageView) medalLayout
									.findViewById(medalImageView[i]);
							TextView medalText = (TextView) medalLayout
									.findViewById(medalTextView[i]);

							loadMeadlImge(image, medalImg);
							medalText.setText(name);
							RelativeLayout childLayout = (RelativeLayout) medalLayout
									.findViewById(medalChildLayout[i]);
							childLayout.setVisibility(View.VISIBLE);
						}

					} else {
						medalLayout.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(medalResult);
			}
		}
	}

	// 签到:
	private void checksigne() {
		CheckSigneAsyncTask mTask = new CheckSigneAsyncTask();
		mTask.execute();

		signProgress.setVisibility(View.VISIBLE);
		signImg.setVisibility(View.GONE);
		signText.setText(R.string.coolyou_qiandaoing);
	}

	public class CheckSigneAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... para) {
			InputStream mInputStream;
			String checkSigneJson = null;
			try {
				mInputStream = Util.getStream(signeUrl, true);
				checkSigneJson = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
				checkSigneJson = null;
			}
			return checkSigneJson;
		}

		@Override
		protected void onPostExecute(String checkSigneJson) {
			if (null == checkSigneJson) {
				Util.dismissDialog();
				UpdateToSignTextView();
			} else {
				JSONObject jsob;
				try {
					jsob = new JSONObject(checkSigneJson);
					int result = jsob.getInt("result");
					String message = jsob.getString("message");
					Util.dismissDialog();
					if (result == 0) {
						Toast toast = Toast.makeText(appContext, message,
								Toast.LENGTH_LONG);
						toast.show();

						signProgress.setVisibility(View.GONE);
						signImg.setVisibility(View.GONE);
						MobclickAgent.onEvent(appContext, "mysigne");
					} else {
						Toast toast = Toast.makeText(appContext, message,
								Toast.LENGTH_SHORT);
						toast.show();
						signProgress.setVisibility(View.GONE);
						signImg.setVisibility(View.VISIBLE);
						MobclickAgent.onEvent(appContext, "mylostSigne");
					}
				} catch (JSONException e) {
					Util.dismissDialog();
					signProgress.setVisibility(View.GONE);
					e.printStackTrace();
				}
				refreshdata();
				super.onPostExecute(checkSigneJson);
			}

		}

	}

	private void loadMeadlImge(String imagUrl, final ImageView img) {
		appState.mBlockImages.SynDisplayImage(imagUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage, LoadedFrom loadedFrom, Drawable mDrawable) {
				if (null != loadedImage) {
					try {
						img.setImageBitmap(loadedImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            if (R.id.mysetLayout == v.getId()) {
                MobclickAgent.onEvent(appContext, "mySet");
                startActivity(new Intent(mContext, UserSetActivity.class));
			} else {
				if (!Util.isLogin(mContext)) {
					if (!appState.isNetworkConnected()) {
						makeToast(R.string.coolyou_cool_cloud_network_error);
						return;
					}

					LoginActivity mLoginActivity = new LoginActivity(mContext, false);
					mLoginActivity.setLoginListener(PersonalFragment.this);
					mLoginActivity.Login();
				} else {
					Intent intent = new Intent();
					int id = v.getId();
					if (R.id.person_guanzhu == id) {// 关注
						MobclickAgent.onEvent(appContext, "myAttention");
						intent.putExtra("type", "myguanzhu");
						intent.putExtra("uid", uid);
						intent.putExtra("myinfo", true);
						intent.setClass(mContext, MyFansActivity.class);
						startActivity(intent);
					} else if (R.id.person_fans == id) {// 粉丝
						MobclickAgent.onEvent(appContext, "myFans");
						intent.putExtra("type", "myfans");
						intent.putExtra("uid", uid);
						intent.putExtra("myinfo", true);
						intent.setClass(mContext, MyFansActivity.class);
						startActivity(intent);
					} else if (R.id.person_visitor == id) {// 访客
						MobclickAgent.onEvent(appContext, "myVisitor");
						intent.putExtra("type", "myvisitor");
						intent.putExtra("uid", uid);
						intent.setClass(mContext, MyFansActivity.class);
						startActivity(intent);
					} else if (R.id.mypostLayout == id) {// 帖子
						MobclickAgent.onEvent(appContext, "myPost");
						if (postBadge.isShown()) {
							postBadge.hide();
							delMypostNum();
						}
						refreshMyinfoBadge();
						intent.setClass(mContext, MyThreadListActivity.class);
						startActivity(intent);

					} else if (R.id.myfeedbackLayout == id) {// 系统消息: nothing to do
					} else if (R.id.myletterLayout == id) {// 私信
						MobclickAgent.onEvent(appContext, "myLetter");
						if (letterBadge.isShown()) {
							letterBadge.hide();
							delMyLetterNum();
						}
						refreshMyinfoBadge();
						myinfo.edit().putBoolean("showNewsBadge", false)
								.commit();
						intent.setClass(mContext, MyNewsListActivity.class);
						startActivity(intent);
					} else if (R.id.mydraftLayout == id) {// 草稿箱
						MobclickAgent.onEvent(appContext, "myDraft");
						draftBadge.hide();
						myinfo.edit().putBoolean("showDraftBadge", false)
								.commit();
						intent.setClass(mContext, MyDraftActivity.class);
						startActivity(intent);

					} else if (R.id.mycollectionLayout == id) {
						MobclickAgent.onEvent(appContext, "myCollection");
						intent.setClass(mContext, MyCollectActivity.class);
						startActivity(intent);

					} else if (R.id.mysigneLayout == id) {
						if (!appState.isNetworkConnected()) {
							makeToast(R.string.coolyou_cool_cloud_network_error);
							return;
						}
						if("1".equals(appState.m_isSign)){
							// already signed today
						} else {
							checksigne();

						}

					} else if (id == R.id.person_info_layout) {

						MobclickAgent.onEvent(appContext, "myHeaderClick");

						intent.setClass(mContext, UserInfoEditActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("myheadurl", myheadurl);
						intent.putExtra("renameflag", renameflag);

						intent.putExtra("ishonor", ishonor);
						intent.putExtra("istest", istest);
						intent.putExtra("custonstatus", custonstatus);
						intent.putExtra("username", username);

						startActivity(intent);
					}
				}
			}
		}

	};
	private BroadcastReceiver mLogStateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.zenlalio.android.coolyou.newsalarm")) {
				showLoginView();
				getMedal(); // 登录后显示勋章
			} else if (intent.getAction().equals("com.zenlalio.android.coolyou.canclenewsalarm")) {
				showLoginOutView();
			}
		}
	};

	public void refreshdata() {
		refreshAsyncTask mTask = new refreshAsyncTask();
		mTask.execute();
	}

	public class refreshAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... para) {
			InputStream mInputStream;
			String refreshJson = null;
			try {
				mInputStream = Util.getStream(refreshPCenterUrl, true);
				refreshJson = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
				refreshJson = null;
			}
			return refreshJson;
		}

		@Override
		protected void onPostExecute(String refreshJson) {
			if (null == refreshJson) {
			} else {
				JSONObject jsob;
				try {
					jsob = new JSONObject(refreshJson);
					int result = jsob.getInt("result");
					if (1 == result) {
						return;
					} else if (0 == result) {
						JSONObject data = jsob.getJSONObject("data");

						JSONObject sign = jsob.getJSONObject("sign");

						String sign_flag = sign.getString("signflag");
						String sign_days = sign.getString("days");
						String sign_mdays = sign.getString("mdays");
						String sign_lasted = sign.getString("lasted");
						String sign_reward = sign.getString("reward");
						String sign_lastreward = sign.getString("lastreward");
						String sign_lasttime = sign.getString("time");

						String fans = data.getString("fans");
						String followers = data.getString("followers");
						String views = data.getString("views");
						String coolpys = data.getString("coolpys");
						String vipflag = data.getString("vipflag");
						String renameflag = data.getString("renameflag");

						String uid = data.getString("uid");
						String avatarstatus = data.getString("avatarstatus");
						String myheadurl = data.getString("headurl");
						String username = data.getString("username");
						String grouptitle = data.getString("grouptitle");
						String shenji = data.getString("extcredits1");
						String shendian = data.getString("extcredits2");
						String kudou = data.getString("extcredits5");
						String threads = data.getString("threads");
						String favorites = data.getString("favorites");

						String ishonor = data.getString("ishonor");
						String istest = data.getString("istest");
						String custonstatus = data.getString("custonstatus");

						String cityName = data.optString("cityname", "");
						String cityFid = data.optString("cityfid", "");

						// 保存用户信息
						SharedPreferences.Editor editor = appContext.getSharedPreferences(
								"myinfo", 0).edit();
						editor.putString("fans", fans);
						editor.putString("followers", followers);
						editor.putString("views", views);
						editor.putString("coolpys", coolpys);
						editor.putString("vipflag", vipflag);
						editor.putString("renameflag", renameflag);
						editor.putString("uid", uid);
						editor.putString("avatarstatus", avatarstatus);
						editor.putString("myheadurl", myheadurl);
						editor.putString("username", username);
						editor.putString("grouptitle", grouptitle);

						editor.putString("shendian", shendian);
						editor.putString("shenji", shenji);
						editor.putString("kudou", kudou);
						editor.putString("threads", threads);
						editor.putString("favorites", favorites);

						editor.putString("local", cityName);
						editor.putString("localId", cityFid);
						editor.putString("ishonor", ishonor);
						editor.putString("istest", istest);
						editor.putString("custonstatus", custonstatus);
						appState.m_isSign = sign_flag;
						appState.m_sign_lasted = sign_lasted;
						// 保存sign信息：
						editor.putString("sign_flag", sign_flag);
						editor.putString("sign_days", sign_days);
						editor.putString("sign_mdays", sign_mdays);
						editor.putString("sign_lasted", sign_lasted);
						editor.putString("sign_reward", sign_reward);
						editor.putString("sign_lastreward", sign_lastreward);
						editor.putString("sign_lasttime", sign_lasttime);

						editor.commit();
						Util.sendMessage(mHandler, 50000);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(refreshJson);
			}

		}

	}

	public void UpdateToSignTextView() {
		String text = getResources().getString(R.string.coolyou_apk_sign)
				+ appState.m_sign_lasted + getResources().getString(R.string.coolyou_day); // 已连续签到N天
		if (Util.isLogin(mContext)) {
			if (appState.m_isSign.equals("1")) {
				signText.setText(text);
				signImg.setVisibility(View.INVISIBLE);
				signProgress.setVisibility(View.INVISIBLE);
			} else {
				signText.setText(getResources().getString(
						R.string.coolyou_qiandao));
				signImg.setVisibility(View.VISIBLE);
				signProgress.setVisibility(View.GONE);
			}
		} else {
			signText.setText(getResources().getString(R.string.coolyou_qiandao));
			signImg.setVisibility(View.VISIBLE);
			signProgress.setVisibility(View.GONE);
		}
	}

	public class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50000: // 刷新我的coolyou界面
				if (null != getActivity()) {
					showLoginView();
				}
				break;

			case 60010:
				draftBadge.show();
				showMyinfoBadge();
				break;
			case 60011:
				draftBadge.hide();
				myinfo.edit().putBoolean("showDraftBadge", false).commit();
				refreshMyinfoBadge();
				break;
			case 515: // 私信
                letterBadge.show();
				showMyinfoBadge();
				break;
			case 516:
				letterBadge.hide();
				myinfo.edit().putBoolean("showNewsBadge", false).commit();
				refreshMyinfoBadge();
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 刷新消息
	public class NoticeAsyncTask extends AsyncTask<Void, Void, String> {
		public final static String NEWS_URL = "https://bbs.forum.example/apkapi/notice.php";

		@Override
		protected String doInBackground(Void... para) {
			InputStream mInputStream;

			String NewsJson = null;
			try {
				mInputStream = Util.getStream(NEWS_URL, true);
				NewsJson = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
				NewsJson = null;
			}
			return NewsJson;
		}

		@Override
		protected void onPostExecute(String NewsJson) {
			if (null == NewsJson) {

			} else {
				JSONObject jsob;
				try {
					jsob = new JSONObject(NewsJson);
					int result = jsob.getInt("result");
					if (1 == result) {
						Log.d(TAG, "NewsJson is " + jsob);
						// mypost begin
						JSONObject mypost = jsob.getJSONObject("mypost");
						JSONObject at = mypost.getJSONObject("at");
						String atnum = at.getString("atnum");

						JSONObject post = mypost.getJSONObject("post");
						String postnum = post.getString("postnum");
						int postNewNum = mypost.getInt("totalpostnum");
						// mypost end

						// letter begin
						JSONObject myletter = jsob.getJSONObject("myletter");
						JSONObject unreadletter = myletter
								.getJSONObject("unreadletter");
						String unreadletternum = unreadletter
								.getString("unreadletternum");
						int letterNewNum = myletter.getInt("totalletternum");
						// letter end

						// System message
						JSONObject sysinfo = jsob.getJSONObject("system");
						int totalsysinfo = sysinfo.getInt("totalsystemnum");
						int totalLetterNum = letterNewNum + totalsysinfo;

						// total signnum
						totalNum = postNewNum + totalLetterNum;
						Util.sendLuancherNumBrodcast(mContext, totalNum);
						Util.sendMessage(mHomeHandler, 60001);

						SharedPreferences mInfoPrefs = mContext
								.getSharedPreferences("myinfo", Context.MODE_MULTI_PROCESS);
						SharedPreferences.Editor mInfoEditor = mInfoPrefs.edit();
						// 我的界面小红点提前显示
						mInfoEditor.putBoolean("showInfoBadge", true);
						mInfoEditor.putInt("totalNum", totalNum);
						mInfoEditor.putInt("postNewNum", postNewNum);
						mInfoEditor.putInt("totalLetterNum", totalLetterNum);
						if (totalLetterNum > 0) {
							mInfoEditor.putBoolean("showNewsBadge", true);
							Util.sendMessage(mHandler, 515);
						}
						mInfoEditor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(NewsJson);
			}
		}

	}

	private void showMyinfoBadge() {
		Util.sendMessage(mHomeHandler, 60001);
	}

	private void refreshMyinfoBadge() {
		if (!postBadge.isShown() && !letterBadge.isShown() && !setBadge.isShown()) {
			myinfo.edit().putBoolean("showInfoBadge", false).commit();
			Util.sendMessage(mHomeHandler, 60002);
		}
	}

	private void delMypostNum() {
		myinfo.edit().putInt("postNewNum", 0).commit();
		totalLetterNum = myinfo.getInt("totalLetterNum", 0);
		totalNum = totalLetterNum;
		myinfo.edit().putInt("totalNum", totalNum).commit();
		Util.sendLuancherNumBrodcast(mContext, totalNum);
	}

	private void delMyLetterNum() {
		myinfo.edit().putInt("totalLetterNum", 0).commit();
		postNewNum = myinfo.getInt("postNewNum", 0);
		totalNum = postNewNum;
		myinfo.edit().putInt("totalNum", totalNum).commit();
		Util.sendLuancherNumBrodcast(mContext, totalNum);
	}

	@Override
	public void LoginSuccess() {
		showLoginView();
		getMedal();
		Util.dismissDialog();
	}

	@Override
	public void LoginFailed() {
		Util.dismissDialog();
	}

	@Override
	public void scrollToTop() {
		userinfoScrollView.scrollTo(0, 0);
	}

	private void initBadgeView() {
		taskBadge = new BadgeView(mContext, taskText);
		taskBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		postBadge = new BadgeView(mContext, mypostTX);
		postBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		draftBadge = new BadgeView(mContext, mydraftTV);
		draftBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		letterBadge = new BadgeView(mContext, myletterTV);
		letterBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		setBadge = new BadgeView(mContext, setText);
		setBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
	}

	private void initBadge() {
		Boolean showPostBadge = myinfo.getBoolean("showPostBadge", false);
		Boolean showNewsBadge = myinfo.getBoolean("showNewsBadge", false);
		Boolean showDraftBadge = myinfo.getBoolean("showDraftBadge", false);
		if (showPostBadge) {
			postBadge.show();
		}
		if (showNewsBadge) {
			letterBadge.show();
		}
		if (showDraftBadge) {
			draftBadge.show();
		}
	}

	private String getSize(Context context) {
		String size = "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mWidth = dm.widthPixels;
		if (mWidth <= 540) {
			size = "1";
		} else if (540 < mWidth && mWidth <= 720) {
			size = "2";
		} else {
			size = "3";
		}
		return size;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != mLocatbitmap) {
			if (!mLocatbitmap.isRecycled()) {
				mLocatbitmap.recycle();
				System.gc();
			}
		}
	}
	public void makeToast(int resouceId) {
        Toast.makeText(appContext, resouceId, Toast.LENGTH_LONG).show();
    }

    public void makeToast(String resouce) {
        Toast.makeText(appContext, resouce, Toast.LENGTH_SHORT).show();
    }

    public void hidebage(BadgeView bage){
        if(bage.isShown()){
            bage.hide();
        }
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refreshMyinfoBadge();
			if (Util.isLogin(mContext)) {
				refreshdata();
				if (!postBadge.isShown() && !letterBadge.isShown()){
					new NoticeAsyncTask().execute();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		refreshMyinfoBadge();
		if (Util.isLogin(mContext)) {
			refreshdata();
			if (!postBadge.isShown() && !letterBadge.isShown()) {
				new NoticeAsyncTask().execute();
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		unRegisterLoginReceiver();
		super.onDestroy();
	}
}
