/*
 * Listens for connectivity-change, alarm and test broadcasts, fetches a list of promotion entries
 * from a remote endpoint and shows each one as a status-bar notification or a launcher icon badge,
 * and also posts a periodic reminder notification. onReceive rebuilds the context, preferences and
 * alarm PendingIntent on every broadcast, then uses timestamps kept in shared preferences to
 * decide whether to start ActivityAsyncTask. The task runs query on a background thread, which
 * posts device details and parses the JSON reply into actAryList and serverCycle. onPostExecute
 * then walks actAryList on the main thread and handles each entry by its display type.
 */
package com.dalrira.bbs.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoadingActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullReceiver extends BroadcastReceiver {

	public static String TAG = "CoolYouPull";
	
	/**
	 * Notification id for the reminder; panel notifications from onPostExecute take ids 0, 1, 2
	 * and so on, so the reminder stays separate from them.
	 */
	public static final int LOG_NOTICEFICATION_MUN = 100;
	
	public static String ADVER_URL = "http://adv.example/adv/api.php?f=getactivities";
	public static String LOADING_PAGE_URL= "http://adv.example/adv/api.php?f=getfrontcover";
	public static String PREF_NAME = "coolyou_properties";
	/**
	 * Preference keys whose values are epoch milliseconds, read and written in onReceive.
	 */
	public static String LAST_PULL_TIME = "last_pull_time";
	public static String LAST_PUSH_TIME = "last_push_time";
	public static String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
	public static int QUERY = 0;

	/**
	 * One day, 86,400,000 ms: the minimum gap between pulls triggered by connectivity changes, and
	 * the repeat interval setAlarm uses when the server sends no cycle.
	 */
	private static long defaultIntervalTime = 24 * 60 * 60 * 1000;
	private CoolYouAppState appState;
	private SharedPreferences mPrefs;
	private SharedPreferences myinfo;
	private Context mContext;
	private String systemMode;
	private Intent mIntent;
	private AlarmManager am = null;
	private long repeatInterval = 0;
	/**
	 * Raw cycle string from the server reply, such as "2H", written by query and parsed by
	 * setAlarm.
	 */
	private String serverCycle = null;
	private HashMap<String, String> mMap = null;
	/**
	 * query fills this on the background thread and onPostExecute reads it on the main thread;
	 * AsyncTask runs those two steps in that order. Entries are appended to it.
	 */
	private ArrayList<HashMap<String, String>> actAryList = new ArrayList<HashMap<String, String>>();
	private PendingIntent alarmIntent = null;
	NotificationManager m_NotificationManager = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			String action = intent.getAction();

			mContext = context;
			// The connectivity and alarm branches below run only when this value does not end in
			// "1"; the default "-1" also ends in "1", so an unset property skips both branches.
			systemMode = SystemProperties.get("persist.yulong.defaultmode",
					"-1");
			appState = CoolYouAppState.getInstance();
			mPrefs = context.getSharedPreferences(PREF_NAME,
					Context.MODE_MULTI_PROCESS);
			myinfo = context.getSharedPreferences(PREF_NAME,
					Context.MODE_PRIVATE);
			// The action matches the alarm branch below, so an alarm set with alarmIntent delivers
			// back to this receiver. Request code 0 with FLAG_UPDATE_CURRENT yields the same
			// PendingIntent each time, which is what cancel needs in order to match it.
			mIntent = new Intent("com.zenlalio.android.coolyou.alarm");
			mIntent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
			alarmIntent = PendingIntent.getBroadcast(mContext, 0, mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			long lastPullTime = mPrefs.getLong(LAST_PULL_TIME, 0);// 最后一次刷新的时间
			long lastLoginTime = mPrefs.getLong(LAST_LOGIN_TIME, 0);// 用户登录提醒
			myinfo.getInt("totalNum", 0);
			Log.d(TAG + "lastPullTime = ", Long.toString(lastPullTime));
			// A null action makes equals throw here, and the catch at the end of the method
			// swallows it.
			if (!systemMode.endsWith("1")
					&& action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

				long currentTime = System.currentTimeMillis();
				Log.d(TAG + "currentTime = ", Long.toString(currentTime));

				if (appState.isNetworkConnected()) {

					// A stored time of 0 means no pull yet, so 0 ms minus 0 ms passes the check at
					// any real clock time and the first connectivity event always pulls.
					if (currentTime - lastPullTime > defaultIntervalTime) {

						// The time is stored before the fetch starts, so further connectivity
						// changes within the day start no new fetch, even if this one fails.
						mPrefs.edit()
								.putLong(LAST_PULL_TIME, currentTime)
								.commit();

						if (am != null) {
							am.cancel(alarmIntent);
						}
						ActivityAsyncTask mActivityAsyncTask = new ActivityAsyncTask();
						mActivityAsyncTask.execute();
					}

					if (currentTime - lastLoginTime > FansDef.loginTipIntervalTime) {

						// On the first check only a baseline is recorded, so the reminder appears
						// only after a full interval has passed since the receiver first ran.
						if (lastLoginTime == 0) {
							mPrefs.edit()
									.putLong(LAST_LOGIN_TIME, currentTime)
									.commit();
						} else {
							logNoticification();

							mPrefs.edit()
									.putLong(LAST_LOGIN_TIME, currentTime)
									.commit();
						}
					}

				} else {

					if (am != null) {
						am.cancel(alarmIntent);
					}
					Log.w(TAG,
							"Check your netState  OR timeInterval is too short ");
				}
			} else if (!systemMode.endsWith("1")
					&& action.equals("com.zenlalio.android.coolyou.alarm")) {

				// Unlike the connectivity branch, an alarm pulls without the one-day gate.
				long startTime = System.currentTimeMillis();
				Log.w(TAG, "startTime=" + startTime);

				if (appState.isNetworkConnected()) {

					Log.d(TAG, "receive the setAlarm");

					mPrefs.edit().putLong(LAST_PULL_TIME, startTime).commit();
					ActivityAsyncTask mActivityAsyncTask = new ActivityAsyncTask();
					mActivityAsyncTask.execute();

					if (startTime - lastLoginTime > FansDef.loginTipIntervalTime) {

						if (lastLoginTime == 0) {
							mPrefs.edit()
									.putLong(LAST_LOGIN_TIME, startTime)
									.commit();
						} else {
							logNoticification();

							mPrefs.edit()
									.putLong(LAST_LOGIN_TIME, startTime)
									.commit();
						}
					}

					// Because the fetch runs on a background thread, this measures only the
					// synchronous part of the branch.
					long endTime = System.currentTimeMillis();
					long ReceiverTime = endTime - startTime;
					Log.w(TAG, "startTime" + startTime + "endTime" + endTime
							+ " ReceiverTime" + ReceiverTime);

				} else {

					if (am != null) {
						am.cancel(alarmIntent);
					}
					Log.w(TAG, "alarm network is unavailable");
				}
			} else if (action.equals("com.zenlalio.android.coolyou.pulltest")) {

				// The test action ignores the mode check and the stored timestamps and does not
				// update them.
				if (appState.isNetworkConnected()) {

					ActivityAsyncTask mActivityAsyncTask = new ActivityAsyncTask();
					mActivityAsyncTask.execute();

				}
			}
		} catch (Exception e) {
			// Any failure while handling the broadcast is printed and dropped, so the receiver
			// never throws.
			e.printStackTrace();
		}
	}

	/**
	 * Builds an auto-cancelling notification that opens PostFinalActivity with the entry's URL and
	 * the tid that PostUtil extracts from it. Num serves as both the PendingIntent request code
	 * and the notification id. Distinct values keep each entry's extras; with a shared code,
	 * FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
	 */
	private void setNoticification(String Url, String ImageUrl, String actText,
			int Num) {

		final NotificationManager m_NotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification();

		String tid = PostUtil.getTid(Url);
		Intent intent = new Intent();
		intent.putExtra("Activities", true);
		intent.putExtra("tid", tid);
		intent.setClass(mContext, PostFinalActivity.class);
		intent.putExtra("urladdress", Url);
		PendingIntent pdIntent = PendingIntent.getActivity(mContext, Num, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.tickerText = mContext.getResources().getString(
				R.string.coolyou_app_name);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.coolyou_ic_launcher;
		mNotification
				.setLatestEventInfo(
						mContext,
						mContext.getResources().getString(
								R.string.coolyou_app_name), actText, pdIntent);

		m_NotificationManager.notify(Num, mNotification);

	}

	/**
	 * Uses the fixed id 100 and request code 0, so each new reminder replaces the previous one.
	 * Tapping it opens LoadingActivity.
	 */
	private void logNoticification() {

		final NotificationManager m_NotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification();

		Intent intent = new Intent();
		intent.setClass(mContext, LoadingActivity.class);
		PendingIntent pdIntent = PendingIntent.getActivity(mContext, 0, intent,
				0);

		mNotification.tickerText = mContext.getResources().getString(
				R.string.coolyou_app_name);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.coolyou_ic_launcher;
		mNotification
				.setLatestEventInfo(
						mContext,
						mContext.getResources().getString(
								R.string.coolyou_app_name),
						mContext.getResources().getString(
								R.string.coolyou_loginTip_dialog_message),
						pdIntent);

		m_NotificationManager.notify(LOG_NOTICEFICATION_MUN, mNotification);

	}

	/**
	 * Loads the image through appState.mBlockImages. Only when a non-null bitmap arrives is it
	 * broadcast, together with this package's name and a target class, for display at the bottom
	 * right of the launcher icon. Load failures and cancellations do nothing.
	 */
	private void sendLauncherBitmap(String imagUrl) {

		appState.mBlockImages.SynDisplayImage(imagUrl,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage, LoadedFrom loadedFrom,
							Drawable drawable) {

						if (loadedImage != null){
							Intent laucherIntent = new Intent("launcher.yulong.android.intent.action.REQUEST_SHOW_ICONEXTRADRAW");
							laucherIntent.putExtra("showPosition","rightBottom");
							laucherIntent.putExtra("showSendBroadcastPackageName","com.zenlalio.android.launcher3");
							laucherIntent.putExtra("showSendBroadcastClassName","com.zenlalio.android.launcher3.launcher");
							
							String packageName = mContext.getPackageName();
							laucherIntent.putExtra("showPackageName",packageName);
							laucherIntent.putExtra("showClassName","com.zenlalio.android.coolyou.LoadingActivity");
							
							laucherIntent.putExtra("showBitmap",loadedImage);
							mContext.sendBroadcast(laucherIntent);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * The last character of serverCycle is the unit and the rest is the number. For example, "2H"
	 * gives 2 × 3,600,000 = 7,200,000 ms and "30M" gives 1,800,000 ms. If the unit letter is not
	 * recognised, the number is used as milliseconds. A negative number becomes 0. A non-numeric
	 * prefix makes parseInt throw. The repeating RTC alarm first fires one interval from now.
	 */
	private void setAlarm() {

		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		if (serverCycle == null || serverCycle.equals("")) {
			repeatInterval = defaultIntervalTime;
		} else {
			long intervalTime = Integer.parseInt(serverCycle.substring(0,
					(serverCycle.length() - 1)));
			if (intervalTime < 0) {
				intervalTime = 0;
			} else {
				if (serverCycle.contains("D")) {
					// intervalTime is a long, so the products are evaluated in long arithmetic and
					// a day count such as 30 does not overflow int.
					intervalTime = intervalTime * 24 * 3600 * 1000;
				} else if (serverCycle.contains("H")) {
					intervalTime = intervalTime * 3600 * 1000;
				} else if (serverCycle.contains("M")) {
					intervalTime = intervalTime * 60 * 1000;
				} else if (serverCycle.contains("S")) {
					intervalTime = intervalTime * 1000;
				}
			}
			repeatInterval = intervalTime;
		}

		if (alarmIntent != null) {
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
					+ repeatInterval, repeatInterval, alarmIntent);
		}

	}

	/**
	 * doInBackground only fills actAryList through query and returns null; all notification and
	 * launcher work happens in onPostExecute on the main thread.
	 */
	public class ActivityAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			query(Util.addParams(ADVER_URL));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (actAryList != null && actAryList.size() != 0) {
				Log.d("Timemark", "setNoticification_begin");
				int i = 0;
				for (HashMap<String, String> mHashMap : actAryList) {
					// query always stores an "image" key, possibly empty, so entries it adds pass
					// this check. An entry without the key ends the whole loop rather than being
					// skipped.
					if (!mHashMap.containsKey("image")) {
						return;
					}
					String actUrl = mHashMap.get("actUrl");
					String imageUrl = mHashMap.get("image");// 背景图片
					String actText = mHashMap.get("actText");
					String displayType = mHashMap.get("displayType");

					// A "panel" entry becomes a notification with the next sequential id, and an
					// "icon" entry becomes a launcher badge. Any other type is ignored.
					if (displayType.equals("panel")) {
						setNoticification(actUrl, imageUrl, actText, i);
						i++;
					}
					if (displayType.equals("icon")) {
						sendLauncherBitmap(imageUrl);
					}

				}
			}

		}

	}

	/**
	 * Sends one form field, "advert", whose value is a JSON object of the phone parameters plus
	 * screen width and height. Connection and read timeouts are 15 s and 25 s. Entries are parsed
	 * only when the status is 200 and the reply's "result" is "1".
	 */
	private void query(String url) {

		if (url != null) {
			HttpResponse httpResponse = null;

			HttpPost httpPost = new HttpPost(url);

			List<BasicNameValuePair> advertParams;
			List<NameValuePair> mPostPara = Util.getPhoneInfoPara();
			int mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			int mHight = mContext.getResources().getDisplayMetrics().heightPixels;// 获取当前分辨率
			mPostPara.add(new BasicNameValuePair("width", String.valueOf(mWidth)));
			mPostPara.add(new BasicNameValuePair("height", String.valueOf(mHight)));

			// 将信息保存到一个JSONObject,作为advert的value
			JSONObject postData = new JSONObject();
			for (int i = 0; i < mPostPara.size(); i++) {
				try {
					// A repeated parameter name overwrites the earlier value in the JSON object.
					postData.put(mPostPara.get(i).getName(), mPostPara.get(i).getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			advertParams = new ArrayList<BasicNameValuePair>();
			advertParams.add(new BasicNameValuePair("advert", postData.toString()));

			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams,
					15000); // 连接超时
			HttpConnectionParams
					.setSoTimeout(httpParams,
							25000); // socket超时

			try {

				HttpEntity mPostEntity = new UrlEncodedFormEntity(advertParams,
						"utf-8");
				httpPost.setEntity(mPostEntity);

				httpResponse = httpClient.execute(httpPost);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A network or protocol failure leaves httpResponse null, so nothing is parsed and
			// actAryList is unchanged.
			if (httpResponse == null) {
				Log.d(TAG, "httpResponse is null");
				return;
			}

			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {

					final String resultData = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject resultJsonObject = new JSONObject(resultData);
					String result = resultJsonObject.getString("result");

					if (result.equals("1")) {

						JSONArray actJsonAry = resultJsonObject
								.getJSONArray("advert");
						// getString throws if "cycle" is missing, and that ends parsing before any
						// entry is added.
						serverCycle = resultJsonObject.getString("cycle");

						if (actJsonAry.length() != 0) {
							for (int i = 0; i < actJsonAry.length(); i++) {

								JSONObject actJsonObj = actJsonAry
										.getJSONObject(i);
								String id = actJsonObj.getString("id");
								String expireStartTime = actJsonObj
										.getString("expire_start");
								String expireEndTime = actJsonObj
										.getString("expire_end");
								String displayType = actJsonObj
										.getString("display");
								String imageUrl = "";
								// "image" is optional and defaults to an empty string. The other
								// fields are required, and a missing one throws, which stops the
								// loop but keeps the entries already added.
								if (actJsonObj.has("image")) {
									imageUrl = actJsonObj.getString("image");
								}

								String actUrl = actJsonObj.getString("url");
								String actText = actJsonObj.getString("text");

								mMap = new HashMap<String, String>();
								mMap.put("id", id);
								mMap.put("expireStartTime", expireStartTime);
								mMap.put("expireEndTime", expireEndTime);
								mMap.put("displayType", displayType);
								mMap.put("image", imageUrl);
								mMap.put("actUrl", actUrl);
								mMap.put("actText", actText);
								actAryList.add(mMap);
							}
						}

					} else {
						// Any result other than "1" leaves actAryList and serverCycle unchanged.
						Log.w(TAG, "PullRecevier Push off");
					}

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.d(TAG, "fail to connect");
			}

		}
	}

}
