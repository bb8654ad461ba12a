/*
 * Posts to a given URL with the stored cookies and turns the JSON reply's "message" and "result"
 * strings into a Bundle. That bundle goes to the handler as message 10013. The response handler is
 * built on the handler's looper, so callbacks and the send run on that thread. Network failures,
 * empty bodies and bodies lacking either key are only logged, and no message is sent for them.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import org.apache.http.Header;
import org.json.JSONObject;

public class BlockExcellentQuest {
	protected static final String TAG = "BlockExcellentQuest";
	private Handler mHandler;
	private AsyncHttpClient asyncHttpClient ;
	private boolean isAsyn ;

	
	
	/**
	 * Without a handler from the caller, the result goes to one on the main looper that nobody reads.
	 */
	public BlockExcellentQuest(Context context, boolean isAsyn){
		mHandler = new Handler(Looper.getMainLooper());
		this.isAsyn = isAsyn ;
	}
	public BlockExcellentQuest(Context context, Handler handler, boolean isAsyn){
		mHandler = handler;
		this.isAsyn = isAsyn ;
	}
	
	public void sendPostData(String requestUrl) {
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		asyncHttpClient.setTimeout(10000);
		// The URL goes through Util.addParams before posting; no form body is sent.
		asyncHttpClient.post(Util.addParams(requestUrl), getResponseHandler());
	}
	
	protected AsyncHttpResponseHandler getResponseHandler() {
		// Binds the callbacks to the handler's looper; with the two-argument constructor that is
		// the main looper.
		return new AsyncHttpResponseHandler(mHandler.getLooper()) {
			@Override
			public void onStart(){
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String excellentInfo = new String(response);
				Log.d(TAG,excellentInfo);
			
				// An empty body produces no message, so the caller hears nothing.
				if(!excellentInfo.equals("")){
				
				try {
				    JSONObject jsonObj = new JSONObject(excellentInfo);
					// getString throws if either key is missing; the catch below then drops the
					// reply without notifying the handler.
					String message = jsonObj.getString("message");
					String result = jsonObj.getString("result");
					
					Bundle mMsgBundle = new Bundle();
					mMsgBundle.putString("result", result);
					mMsgBundle.putString("message", message);
					Message msg = new Message();
					// Receivers must match on 10013 and read "result" and "message" from the
					// message's data bundle.
					msg.what = 10013;
					msg.setData(mMsgBundle);
					mHandler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.d(TAG,"excellent return back failure!");
			}
		};
	}
}
