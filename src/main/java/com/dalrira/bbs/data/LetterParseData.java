/*
 * Sends the list, show, send, delete and unread requests for private letters and reports each
 * reply to the caller's Handler as a Message. Every request method gets a client from
 * AsynHttpClientEntity, adds the stored cookies, records its type in newsType and posts with the
 * response handler built below. That handler parses the JSON body, reads its integer "error" field
 * and branches on newsType to pick the message: 501 for lists, 510 for an empty letter list, 507
 * for a reply, 512 and 513 for delete and unread, and 508 or 509 when parsing or the request
 * fails.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.entity.LetterItemInfo;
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
 * Description: private letter requests
 */

public class LetterParseData {
	protected static final String TAG = "LetterParseData";
	/**
	 * mHandler receives every result Message and also supplies the looper on which the response
	 * callbacks run.
	 */
	private Handler mHandler;
	private AsyncHttpClient asyncHttpClient;
	/*get the privatemsg list*/
	private ArrayList<LetterItemInfo> mLetterDataList=new ArrayList<LetterItemInfo>();
	/*get the page_total*/
	private int page_total=1;
	/**get reply data*/
	private LetterItemInfo LetterSendData=new LetterItemInfo();
	/**給類型賦值*/
	private String newsType;
	/**reply data*/
	protected String reply;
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
	public LetterParseData(Context context,Handler handler,boolean isAsyn) {
		mHandler = handler;
		// isAsyn is passed to AsynHttpClientEntity.getHttpClient on every request, so each call
		// picks its client by this flag.
		this.isAsyn = isAsyn;
	}
	
	/**
	 * 
	 * 功能描述：request the private letter list.
	 * <p>参数说明：
	 * @param url
	 * 			the request url
	 * @param type 
	 * 			the request type
	 */
	public void ParsePrivateMsg(String url,String type){
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		// newsType is read when the reply arrives, not when this call returns, so whichever
		// request method ran last decides how any pending reply is parsed and which message codes
		// it produces.
		newsType=type;
		// The parameter set stays empty; this request carries only the cookie header.
		RequestParams reqParams = new RequestParams();
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		asyncHttpClient.setTimeout(10000);
		asyncHttpClient.post(url, reqParams,getResponseHandler());

	}
   public void ParseShowMsg(String url,String CommUserID,String type){
	   asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
	   newsType=type;
	   RequestParams reqParams = new RequestParams();
	   // The reply becomes a 501 message only when the caller passes type "showmsg"; another type
	   // string routes it through that type's branch, or through none.
	   reqParams.put("touid", CommUserID);
	   Log.d(TAG, "showmsg" + "  CommUserID is:" + reqParams);
	   asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
	   asyncHttpClient.setTimeout(10000);
	   asyncHttpClient.post(url, reqParams,getResponseHandler());
	  
   }
   public void sendReplyData(String url,String replyCotent,String myUserID,String CommUserID,String type){
	   asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
	   asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
	   newsType=type;
	   RequestParams reqParams = new RequestParams();
	   // pmid is filled from myUserID, msg carries the text and touid the other user; with type
	   // "send" the reply comes back as 507 carrying LetterSendData.
	   reqParams.put("pmid", myUserID);
	   reqParams.put("msg", replyCotent);
	   reqParams.put("touid", CommUserID);
	   Log.d(TAG, "send" + "  param is:" + reqParams);
	   asyncHttpClient.setTimeout(10000);
	   asyncHttpClient.post(url, reqParams,getResponseHandler());
	   	   
   }
   /**
    * 删除私信指令
    * @param DeleteUserID 
    * 			删除私信ID
    */
   public void DeleteParseData(String url, ArrayList<String> DeleteUserID,
			String type) {
	   asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
	   asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
	   newsType=type;
	   RequestParams reqParams = new RequestParams();
	   // The whole id list goes in under one key; with type "delete" the reply is reported only as
	   // 512, with the error value in the bundle.
	   reqParams.put("deluid", DeleteUserID);
	   Log.d(TAG, "send" + "  param is:" + reqParams);
	   asyncHttpClient.setTimeout(10000);
	   asyncHttpClient.post(url, reqParams,getResponseHandler());
	}
   /**
    * @param UnreadUserID 
    * 			私信ID列表
    */
   public void UnreadParseData(String url, ArrayList<String> UnreadUserID,
			String type) {
	   asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
	   asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
	   newsType=type;
	   RequestParams reqParams = new RequestParams();
	   // Built the same way as the delete request; with type "unread" the reply is reported as
	   // 513.
	   reqParams.put("deluid", UnreadUserID);
	   Log.d(TAG, "send" + "  param is:" + reqParams);
	   asyncHttpClient.setTimeout(10000);
	   asyncHttpClient.post(url, reqParams,getResponseHandler());
	}

protected AsyncHttpResponseHandler getResponseHandler() {
	// Passing mHandler's looper makes onSuccess and onFailure run on that handler's thread.
	return new AsyncHttpResponseHandler(mHandler.getLooper()){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] response) {
			int error;
			Log.d(TAG, "Loading data is success");
			String productInfo = new String(response);
			try {
				JSONObject jsob = new JSONObject(productInfo);
				// "error" is read before branching, so a reply without it throws and becomes 508
				// or 509 even for types that never use the value.
				error = jsob.getInt("error");
				
			if(newsType.equals("privatemsg")){
				//error 赋值数字1——成功,其他失败 
				page_total=jsob.getInt("page_total");
				// A zero page_total sends only 510 and skips the 501 message, whatever error says.
				if(page_total==0){
					Message mFailMsg = new Message();
					//私信列表获取为空
					mFailMsg.what = 510;
					mHandler.sendMessage(mFailMsg);
				}else{
					if(error==1){
						// A fresh list replaces the old one only when error is 1; otherwise the
						// 501 message carries the list from the previous successful parse, or the
						// initial empty list.
						mLetterDataList = new ArrayList<LetterItemInfo>();
						JSONArray data = jsob.getJSONArray("return");
						for(int i=0 ;i<data.length();i++){
							LetterItemInfo letter = new LetterItemInfo();
							JSONObject jsonObjet = data.getJSONObject(i);
							//取得头像的URL
							letter.avatarUrl=jsonObjet.getString("avatarUrl");
							letter.CommName=jsonObjet.getString("CommName");
							letter.CommUserID=jsonObjet.getString("CommUserID");
							letter.content=jsonObjet.getString("content");
							letter.dateLine=jsonObjet.getString("dateLine");
							letter.unreadnum=jsonObjet.getInt("unread");
							letter.SenderName=jsonObjet.getString("SenderName");
							letter.SenderUserID=jsonObjet.getString("SenderUserID");
							mLetterDataList.add(letter);
						}
				}
				// Example: page_total 3, error 1 and two entries in "return" yield what 501, obj a
				// two-item list, and a bundle holding type "privatemsg", page_total 3 and error 1.
				// Since 501 is sent for any error value, the receiver has to check error in the
				// bundle.
				Message mSucMsg = new Message();
				Bundle newsdata = new Bundle();
				newsdata.putString("type", newsType);
				newsdata.putInt("page_total", page_total);
				newsdata.putInt("error", error);
				mSucMsg.setData(newsdata);
				mSucMsg.what = 501;
				Log.d(TAG, "LETTERLIST");
				mSucMsg.obj = mLetterDataList;
				mHandler.sendMessage(mSucMsg);	
				}
			}
			if(newsType.equals("showmsg")){
				// Unlike the privatemsg branch, a page_total of 0 gets no special case here, and
				// the entries carry no unread count.
				page_total=jsob.getInt("page_total");
				if(error==1){
					mLetterDataList = new ArrayList<LetterItemInfo>();
					JSONArray data = jsob.getJSONArray("return");
					for(int i=0 ;i<data.length();i++){
						LetterItemInfo letter = new LetterItemInfo();
						JSONObject jsonObjet = data.getJSONObject(i);
						letter.avatarUrl=jsonObjet.getString("avatarUrl");
						letter.CommName=jsonObjet.getString("CommName");
						letter.CommUserID=jsonObjet.getString("CommUserID");
						letter.content=jsonObjet.getString("content");
						letter.dateLine=jsonObjet.getString("dateLine");
						letter.SenderName=jsonObjet.getString("SenderName");
						letter.SenderUserID=jsonObjet.getString("SenderUserID");
						mLetterDataList.add(letter);
					}
				}
				Message mSucMsg = new Message();
				Bundle newsdata = new Bundle();
				newsdata.putString("type", newsType);
				newsdata.putInt("page_total", page_total);
				newsdata.putInt("error", error);
				mSucMsg.setData(newsdata);
				mSucMsg.what = 501;
				Log.d(TAG, "LETTERCONTENTLIST");
				mSucMsg.obj = mLetterDataList;
				mHandler.sendMessage(mSucMsg);	
			}
			if(newsType.equals("send")){
				// LetterSendData is one object reused for every reply, so a send with error other
				// than 1 hands back the content and dateline of the previous successful send, and
				// a later reply overwrites what an earlier message points to.
				if(error==1){
					String content = jsob.getString("content");
					String dateline = jsob.getString("dateline");
					LetterSendData.content=content;
					LetterSendData.dateLine=dateline;
				}
				Message msg = new Message();
				Bundle newsdata = new Bundle();
				newsdata.putInt("error", error);
				msg.setData(newsdata);
				msg.what = 507;
				msg.obj = LetterSendData;
				mHandler.sendMessage(msg);
				CoolYouLog.addLog("LetterParseData","get reply msg " + error);	
			}
			// Delete and unread replies carry no payload beyond the error value in the bundle.
			if(newsType.equals("delete")){
				Message msg = new Message();
				Bundle newsdata = new Bundle();
				newsdata.putInt("error", error);
				msg.setData(newsdata);
				msg.what = 512;
				mHandler.sendMessage(msg);
				CoolYouLog.addLog("LetterParseData","letter delete msg " + error);
			}
			if(newsType.equals("unread")){
				Message msg = new Message();
				Bundle newsdata = new Bundle();
				newsdata.putInt("error", error);
				msg.setData(newsdata);
				msg.what = 513;
				mHandler.sendMessage(msg);
				CoolYouLog.addLog("LetterParseData","letter delete msg " + error);
			}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure is reported as 508 for the list, show, delete and unread types
				// and 509 for send; any other type string sends nothing.
				if(newsType.equals("privatemsg")||newsType.equals("showmsg")||newsType.equals("delete")||newsType.equals("unread")){//private message
					Message mFailMsg = new Message();
					//获取失败
					mFailMsg.what = 508;
					mHandler.sendMessage(mFailMsg);
				}
				
				if(newsType.equals("send")){//reply message
					Message mFailMsg = new Message();
					//获取失败
					mFailMsg.what = 509;
					mHandler.sendMessage(mFailMsg);
				}
				
		Log.d(TAG, "LoadData Exception Msg Success");
			}
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// An HTTP failure is reported as a parse failure is: 509 for a send, 508 for the rest.
			Log.d(TAG, "Loading data is failure");
			mHandler.sendEmptyMessage(newsType.equals("send") ? 509 : 508);
		}
	};
}

}
