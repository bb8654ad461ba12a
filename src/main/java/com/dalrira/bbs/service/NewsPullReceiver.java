/*
 * Schedules and runs polling of the forum notice endpoint. onReceive handles four broadcasts: a
 * connectivity change, the repeating news alarm, a reschedule request and a cancel request. Each
 * rebuilds the same alarm PendingIntent, so set and cancel act on one alarm. A poll runs
 * ActivityAsyncTask, which fetches JSON off the main thread. Back on the main thread, it stores
 * counts and badge flags in the "myinfo" preferences and messages the home, personal-center and
 * news-list handlers taken from the app state. It may also post a notification.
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
import android.os.AsyncTask;
import android.util.Log;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.MyNewsListActivity;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.util.Util;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsPullReceiver extends BroadcastReceiver{
	
	public static String TAG = "NewsPullReceiver";
	private Context mContext;
	private Intent mIntent;
	public MainActivity.HomeHandler mHomeHandler;
	public PersonCenterFragment.UiHandler mUiHandler;
	public CoolYouAppState appState;
	public MyNewsListActivity.NewsHandler mNewsHandler;
	private SharedPreferences mInfoPrefs;
	public static String NEWS_URL = "https://forum.example/apkapi/notice_new.php";
	public static String LAST_PULLNEWS_TIME = "last_pullnews_time";
	private AlarmManager am = null;
    /**
     * Interval picked by setAlarm from the saved type; it keeps its last value when the type is
     * unrecognised.
     */
    private long newsdefaultIntervalTime = 1800000L;
    private long alarmInterval = 1800000L;
	private String newsIntervalType;
	private PendingIntent alarmIntent = null;
	NotificationManager m_NotificationManager = null;
	public static final int RETRY_COUNT = 3;
	/**
	 * Set only on the connectivity path, so that onPostExecute re-arms the alarm after the fetch.
	 */
	private boolean isNetWorkChanged = false;
	/**
	 * Static, so the last interval chosen by setAlarm is shared by every receiver instance in the
	 * process. The connectivity path uses it to decide whether a fresh poll is due.
	 */
	private static long defaultIntervalTime = 1800000L;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Log.d(TAG, "action="+action);
			mContext = context;
			appState = CoolYouAppState.getInstance();
			mHomeHandler = appState.getHomeHandler();
			mUiHandler = appState.getUiHandler();
			mNewsHandler = appState.getNewsHandler();
			am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			mInfoPrefs = context.getSharedPreferences("myinfo", Context.MODE_MULTI_PROCESS);
			// A missing setting falls back to type "3", the 30-minute interval.
			newsIntervalType = mInfoPrefs.getString("newsIntervalType","3");
			long lastPullTime = mInfoPrefs.getLong(LAST_PULLNEWS_TIME, 0);
			// Same action, request code 0 and FLAG_UPDATE_CURRENT on every broadcast, so the
			// PendingIntent matches the one given to setRepeating and cancel removes that alarm.
			mIntent = new Intent("com.zenlalio.android.coolyou.newsalarm");
			mIntent.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
			alarmIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				long currentTime = System.currentTimeMillis();
				Log.d(TAG, "currentTime = " + Long.toString(lastPullTime));
				// Going offline cancels the alarm and ends handling, so no poll is attempted
				// without a connection.
				if(!appState.isNetworkConnected()) {
					if(am != null)
					am.cancel(alarmIntent);
					Log.d(TAG, "devx cancel Alarm");
					return;
				}
				if (Util.isLogin(mContext)) {
				  // With a 1800000 ms interval, a last pull at 1000000 and now at 2000000 differ
				  // by 1000000, which is within the interval, so the receiver only reschedules
				  // instead of fetching.
				  if((currentTime - lastPullTime) <= defaultIntervalTime) {
					  setAlarm();
				  } else {
					  // The pull time is stored before fetching, so another connectivity change
					  // within the interval only reschedules. The old alarm is cancelled here and
					  // re-armed in onPostExecute.
					  mInfoPrefs.edit().putLong(LAST_PULLNEWS_TIME, currentTime).commit();
           //cancel previous alarm
					 if(am != null)
			     am.cancel(alarmIntent);
					 isNetWorkChanged = true;
					 ActivityAsyncTask mActivityAsyncTask = new ActivityAsyncTask();
					 mActivityAsyncTask.execute();
				  }
        }
      }
			if (action.equals("com.zenlalio.android.coolyou.newsalarm")) {
				long currentTime = System.currentTimeMillis();
        if (!appState.isNetworkConnected()) {
          if(am != null)
            am.cancel(alarmIntent);
          Log.d(TAG, "network unavailable cancel alarm");
          return;
        }
				if (Util.isLogin(mContext)) {
				  // An alarm-driven poll leaves isNetWorkChanged false, so the repeating alarm
				  // already set is not re-armed.
				  mInfoPrefs.edit().putLong(LAST_PULLNEWS_TIME, currentTime).commit();
				  isNetWorkChanged = false;
					ActivityAsyncTask mActivityAsyncTask = new ActivityAsyncTask();
					mActivityAsyncTask.execute();
					Log.d(TAG, "devx alarm start");
				}
			}
			// These checks follow the earlier ones. Because the action strings differ, only one
			// branch acts per broadcast.
			if(action.equals("com.zenlalio.android.coolyou.newsalarmchange")){
				setAlarm();
			}else if(action.equals("com.zenlalio.android.coolyou.canclenewsalarm")){
				if(am!=null){
					am.cancel(alarmIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setAlarm(){
		// Type "0" returns without touching any alarm that is already set.
		if(!newsIntervalType.equals("0")){   // 0 is off.
			if(newsIntervalType.equals("1")){   // 1 is 5min.
				newsdefaultIntervalTime = 300000L;
			}
			if(newsIntervalType.equals("2")){   // 2 is 15min.
				newsdefaultIntervalTime = 900000L;
			}
			if(newsIntervalType.equals("3")){   // 3 is 30min.
				newsdefaultIntervalTime = 1800000L;
			}
			defaultIntervalTime = newsdefaultIntervalTime;
			alarmInterval = newsdefaultIntervalTime;
			if(alarmIntent != null) {
	      // RTC means the first trigger comes one interval from now. For type "2", that is 900000
	      // ms from now and then every 900000 ms. RTC alarms do not wake a sleeping device.
	      am.setRepeating(AlarmManager.RTC,System.currentTimeMillis()+alarmInterval, alarmInterval, alarmIntent);
	      Log.d(TAG, "devx IntervalTime="+newsdefaultIntervalTime);
      }
		}
	}
	
	public class ActivityAsyncTask extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null on any fetch or read failure; onPostExecute then skips parsing but still
			// re-arms the alarm when needed.
			String mNewsJson = null;
			try {
				InputStream mInputStream = Util.getStream(NEWS_URL,true);
				mNewsJson = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mNewsJson;
		}

		@Override
		protected void onPostExecute(String NewsJson) {
			if(isNetWorkChanged)
      setAlarm();
			if(NewsJson!=null){
				try {
					JSONObject jsob = new JSONObject(NewsJson);
					// Only result 1 (new notices) and result 0 (none) are handled; any other value
					// changes nothing.
					int result = jsob.getInt("result");
					if(result==1){
						// Every key read here is required. A missing one throws JSONException
						// before any message is sent or any edit committed, so nothing from this
						// response is saved.
						int totalNum = jsob.getInt("totalnum");
						JSONObject mypost = jsob.getJSONObject("mypost");
						JSONObject at = mypost.getJSONObject("at");
						int atnum = at.getInt("atnum");
						JSONObject post = mypost.getJSONObject("post");
						int postnum = post.getInt("postnum");
						int postNewNum = mypost.getInt("totalpostnum");
						JSONObject myletter = jsob.getJSONObject("myletter");
						JSONObject unreadletter = myletter.getJSONObject("unreadletter");
						int unreadletternum = unreadletter.getInt("unreadletternum");
						int letterNewNum = myletter.getInt("totalletternum");
						JSONObject sysinfo = jsob.getJSONObject("system");
						int totalsystemnum = sysinfo.getInt("totalsystemnum");
						JSONObject recom = jsob.getJSONObject("recommend");
						int totalrecomNum = recom.getInt("totalrecommendnum");
						// have new message.
						// 私信数与系统信息数合计
						int totalLetterNum = letterNewNum + totalsystemnum;
						// Sent whenever result is 1, even if every count is zero.
						Util.sendMessage(mHomeHandler, 60001);
						Util.sendMessage(mUiHandler, 515);
						SharedPreferences.Editor mInfoEditor = mInfoPrefs.edit();
						mInfoEditor.putBoolean("showInfoBadge", true);
						mInfoEditor.putBoolean("showNewsBadge", true);
						mInfoEditor.putInt("totalNum", totalNum);  //总信息
						mInfoEditor.putInt("postNewNum", postNewNum);    //新帖子数
						mInfoEditor.putInt("totalLetterNum", totalLetterNum);  // 私信与系统信息数
						mInfoEditor.putInt("atnum", atnum);
						mInfoEditor.putInt("postnum", postnum);
						mInfoEditor.putInt("totalrecomNum", totalrecomNum);
						mInfoEditor.putInt("unreadletternum", unreadletternum);
						mInfoEditor.putInt("totalsystemnum", totalsystemnum);

						// Each category with a positive count turns its badge on and notifies the
						// news list. This method only ever sets these per-category flags to true.
						if(atnum>0) {
							mInfoEditor.putBoolean("showAtBadge", true);
							Util.sendMessage(mNewsHandler, MyNewsListActivity.MSG_NEW_AT);
						}
						if(postnum>0) {
							mInfoEditor.putBoolean("showReplyBadge", true);
							Util.sendMessage(mNewsHandler, MyNewsListActivity.MSG_NEW_REPLY);
						}
						if(totalrecomNum>0) {
							mInfoEditor.putBoolean("showRecomBadge", true);
							Util.sendMessage(mNewsHandler, MyNewsListActivity.MSG_NEW_RECOMMEND);
						}
						if(unreadletternum>0) {
							mInfoEditor.putBoolean("showLetterBadge", true);
							Util.sendMessage(mNewsHandler, MyNewsListActivity.MSG_NEW_LETTER);
						}
						if(totalsystemnum>0){
							mInfoEditor.putBoolean("showSysInfoBadge", true);
							Util.sendMessage(mNewsHandler, MyNewsListActivity.MSG_NEW_SYSINFO);
						}
						if(totalNum>0){
							//notify system ui.
							notifySystemUI(totalNum);
						}
						// The commit comes after the notification, so the counts are saved in one
						// write at the end.
						mInfoEditor.commit();						
					}
					// Zeroes the totals and clears the two summary badges; the per-category counts
					// and flags are left as they were.
					if(result == 0) {
            SharedPreferences.Editor mInfoEditor = mInfoPrefs.edit();
            mInfoEditor.putInt("totalNum", 0);
            mInfoEditor.putInt("postNewNum", 0);
            mInfoEditor.putInt("totalLetterNum", 0);
						mInfoEditor.putBoolean("showInfoBadge", false);
						mInfoEditor.putBoolean("showNewsBadge", false);
						Util.sendMessage(mUiHandler, 516);
            mInfoEditor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				super.onPostExecute(NewsJson);
			}
		}
	}
	
	/**
	 * Posts a legacy Notification that opens MainActivity with the news-list action.
	 * FLAG_AUTO_CANCEL dismisses it on tap, and the fixed id 8 makes each new notice replace the
	 * previous one.
	 */
	public void notifySystemUI(int totalNum){
		NotificationManager mNotificationManager = (NotificationManager)  
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
        Notification mNotification = new Notification();  
        Intent intent = new Intent();  
        intent.setClass(mContext, MainActivity.class);
        intent.setAction("bbsqiku.intent.aciton.NEWLIST_OPEN");  
        PendingIntent pdIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        mNotification.tickerText = mContext.getResources().getString(R.string.coolyou_app_name);
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        int iconId = R.drawable.coolyou_ic_launcher;  
        mNotification.icon = iconId;  
        mNotification.setLatestEventInfo(mContext, mContext.getResources().getString(R.string.coolyou_app_name), mContext.getResources().getString(R.string.qiku_news_notice), pdIntent);
        
        mNotificationManager.notify(8, mNotification);
	}
}
