package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.entity.KupaiPostContentInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.FileTypeUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProductName：BBS;
 * ModuleName：pcg;
 * Description: Kupai in get post content
 */
public class KupaiContentDataQuest {
	/**
	 * The handler receives these what codes: 10000 with the filled KupaiPostContentInfo as obj,
	 * 70007 with the server's message string, and 10001 with no obj on a JSON or HTTP failure.
	 */
	protected static final String TAG = "KupaiContentDataQuest";
	private Handler mHandler;
	private AsyncHttpClient asyncHttpClient;
	/**KupaiPost content info*/
	private KupaiPostContentInfo mKupaiPostContentInfo = new KupaiPostContentInfo();
	/**if the isAsyn is true, it will operate Asynchronous;otherwise it will run as sync. */
	private boolean isAsyn;
	
	/**
	 * 
	 * 功能描述：change the handleMessage through the constructor. 
	 * <p>参数说明：
	 * @param context
	 * 			the Context of activity
	 * @param handler
	 * 			the handleMessage for get the later operate
	 * @param isAsyn
	 * 			if the isAsyn is true,it will Asynchronous;otherwise it will sync
	 */
	public KupaiContentDataQuest(Context context,Handler handler,boolean isAsyn){
		mHandler = handler;
		this.isAsyn = isAsyn;
    }

	  /**
	  * 功能描述： 带参数的构造函数,用于设置异步同步
	  * @param context
	  *           上下文
	  * @param isAsyn
	  *           true:异步操作;false:同步操作。 

	 */
	public KupaiContentDataQuest(Context context,boolean isAsyn){
		mHandler = new Handler(Looper.getMainLooper());
		this.isAsyn = isAsyn;
    }
	
	/**
	 * 
	 * 功能描述：send the RequestParams to post Kupai content
	 * <p>参数说明：
	 * @param KupaiPostId
	 * 			the Kupai post id for get the Kupai content
	 * @param pageSize
	 * 			the number of floors per page
	 * @param pageIndex
	 * 			the page to request
	 */
	public void sendPostData(String requestUrl,String KupaiPostId, int pageSize, int pageIndex,String isQuestLastFloor,String isHasCheck){
		// The client, sync or async according to isAsyn, is fetched per request, and the login
		// cookie is re-added each time.
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		
		CoolYouLog.addLog("Request-BlockList","send block request post begin!");
		RequestParams reqParams = new RequestParams();
		reqParams.add("pagesize", String.valueOf(pageSize));
		reqParams.add("page", String.valueOf(pageIndex));
		reqParams.add("tid", KupaiPostId);
		reqParams.add("lastfloor", isQuestLastFloor);
		reqParams.add("baddviews", isHasCheck);
		
		// Timeout is in milliseconds: 10000 is 10 seconds.
		asyncHttpClient.setTimeout(10000);
		asyncHttpClient.post(requestUrl, reqParams, getResponseHandler());
	}
	
	

	/**
	 *  if the request is success ,then put json date msg into mKupaiPostContentInfo.
	 *  then it will add the mKupaiPostContentInfo as the Handler message.In other words,
	 *  this method aim to make the Handler's message.
	 *  
	 * @return the handler message include the data and state. 
	 */
	protected AsyncHttpResponseHandler getResponseHandler() {
		// Callbacks run on the looper of mHandler, so results arrive on that thread. Without a
		// Handler from the caller, they go to one on the main looper that nobody reads.
		return new AsyncHttpResponseHandler(mHandler.getLooper()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] response) {
				// Decoded with the platform default charset.
				String KupaiInfoStr = new String(response);
				CoolYouLog.addLog("kupai_content_post","KupaiContentPost  request onSuccess!");
				try {
					JSONObject jsonObject = new JSONObject(KupaiInfoStr);
					/**A "result" key means no content; pass its message on*/
					if (jsonObject.has("result")){
						String message = jsonObject.getString("message");
						Message mSucMsg = mHandler.obtainMessage();
						mSucMsg.what = 70007;
						mSucMsg.obj = message;
						mHandler.sendMessage(mSucMsg);
						return ;
					}
					// Every key read with getString or getInt here is required. A missing or
					// mistyped one throws JSONException, skips the rest, and is reported as 10001.
					mKupaiPostContentInfo.ActId = jsonObject.getString("aid");
					mKupaiPostContentInfo.Author = jsonObject.getString("author");
					mKupaiPostContentInfo.AuthorId = jsonObject.getString("authorid");
					mKupaiPostContentInfo.Subject = jsonObject.getString("subject");
					mKupaiPostContentInfo.PageCount = jsonObject.getInt("pagecount");
					mKupaiPostContentInfo.ImageDescription = jsonObject.getString("description");
					mKupaiPostContentInfo.Views = jsonObject.getString("views");
					
					// groupid and grouptitle are optional. When absent, the field keeps whatever
					// the reused mKupaiPostContentInfo held from an earlier response.
					if(jsonObject.has("groupid")){
						mKupaiPostContentInfo.groupid = jsonObject.getString("groupid");
					}
					if (jsonObject.has("grouptitle")) {
						mKupaiPostContentInfo.grouptitle = jsonObject.getString("grouptitle");
					}
					mKupaiPostContentInfo.Replies = jsonObject.getString("replies");
					mKupaiPostContentInfo.FloorsNum = jsonObject.getInt("floors");
					mKupaiPostContentInfo.AuthorAvatarUrl = jsonObject.getString("avatarurl");
					mKupaiPostContentInfo.Recommend = jsonObject.getString("recommend_add");
					mKupaiPostContentInfo.dateLine = jsonObject.getString("dateline");
					mKupaiPostContentInfo.ApkVersion = jsonObject.getString("bbs_version");
					mKupaiPostContentInfo.MobileVersion = jsonObject.getString("mobile_version");
					mKupaiPostContentInfo.PhoneVersion = jsonObject.getString("mobile_from");
					//存储分享标志,和关注标志的数据
					mKupaiPostContentInfo.recomment_flag = jsonObject.getInt("recomment_flag");
					mKupaiPostContentInfo.guanzhu_flag = jsonObject.getInt("follow_flag");
					
					
					JSONArray ImageArray = new JSONArray();
					JSONObject imageObject = new JSONObject();
					ImageArray = jsonObject.getJSONArray("message");
					// A fresh list is made for each response. An empty "message" array leaves it
					// empty rather than null.
					mKupaiPostContentInfo.ImageList = new ArrayList<KupaiPostContentInfo.ImageInfoClass>();
					for ( int i = 0; i < ImageArray.length(); i ++)
					{
						imageObject = new JSONObject();
						imageObject = ImageArray.getJSONObject(i);
						KupaiPostContentInfo.ImageInfoClass imageinfo = new KupaiPostContentInfo.ImageInfoClass();
						imageinfo.ImageUrl = imageObject.getString("url");
						imageinfo.ImageHeight = imageObject.getInt("height");
						imageinfo.ImageWidth = imageObject.getInt("width");
						
						mKupaiPostContentInfo.ImageList.add(imageinfo);
					}
					
					mKupaiPostContentInfo.FloorList = KupaiPostContentInfo.floorParse(jsonObject);
					Message mSucMsg = mHandler.obtainMessage();
					mSucMsg.what = 10000;
					// The same KupaiPostContentInfo instance is sent on every success, so a later
					// response rewrites the object an earlier receiver still holds.
					mSucMsg.obj = mKupaiPostContentInfo;
					mHandler.sendMessage(mSucMsg);

				} catch (JSONException e) {
					e.printStackTrace();
					Message mFailMsg = mHandler.obtainMessage();
					mFailMsg.what = 10001;
					mHandler.sendMessage(mFailMsg);
				}

			}

			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Message mFailMsg = mHandler.obtainMessage();
				mFailMsg.what = 10001;
				mHandler.sendMessage(mFailMsg);

			}
		};
	}
}
