/*
 * Posts a single reply text as the form field replyinfo to a caller-given URL and reports the
 * outcome to the caller's Handler. The constructor fixes the Context, Handler and client mode, and
 * sendKupaiReplyData then gets a client, attaches the cookie header and posts with a response
 * handler bound to the Handler's looper. A parsed reply arrives as message 10006 with result and
 * message strings in its data Bundle. A network failure or an unparsable body arrives as 10011,
 * with arg1 1206 or 1204.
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
import com.dalrira.bbs.R;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.FileTypeUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendKupaiReplyQuest {
	private boolean isAsyn;
	private  Handler mHandler;
	private  Context mContext;
	private AsyncHttpClient asyncHttpClient;
	protected static final String TAG = "SendReplyQuest";

	public SendKupaiReplyQuest(Context context, Handler handler,boolean isAsyn) {
		this.mContext = context;
		this.mHandler = handler;
		this.isAsyn = isAsyn;
	}

	public void sendKupaiReplyData(String url, String replyinfo) {
		// The client is asked for on every call, so the cookie header and 10-second timeout below
		// are set each time before posting.
		asyncHttpClient =AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie",FileTypeUtil.getCookies());
		RequestParams mParams = getReqParams(replyinfo);
		Log.d(TAG, "reply request url is :" + url);
		Log.d(TAG, "reply request mParams is :" + mParams);
		CoolYouLog.addLog("Request-ReplyPost", "reply post request post begin!");
		asyncHttpClient.setTimeout(10000);
		// The URL is posted as given, without going through Util.addParams as the other senders in
		// this package do.
		asyncHttpClient.post(url, mParams, getResponseHandler());	
	}
	
	/*
	 * Builds the reply form parameters
	 */
	private RequestParams getReqParams(String replyinfo) {
		RequestParams reqParams = new RequestParams();		
		reqParams.put("replyinfo", replyinfo);	
		return reqParams;
	}

	/*
	 * Handles the reply response and forwards the result to mHandler
	 */
	protected AsyncHttpResponseHandler getResponseHandler() {
		// Binding to mHandler's looper makes these callbacks run on that thread, so mHandler must
		// be non-null before sending.
		return new AsyncHttpResponseHandler(mHandler.getLooper()) {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.d(TAG, "faiure get data.");
				Message msg = mHandler.obtainMessage();
				msg.what = 10011;
				msg.arg1 = 1206;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			/*
			 * Parses the reply result and sends it to mHandler
			 */
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String kupaiReplyInfo = new String(responseBody);
				CoolYouLog.addLog("Request-ReplyPost", "reply post request onSuccess!");
				try {
					JSONObject jsonObj = new JSONObject(kupaiReplyInfo);
					Log.d(TAG, jsonObj.toString());
					// A body without result yields "-1", and one without message falls back to the
					// localized entity-error string.
					String mResult = jsonObj.optString("result", "-1");
					String message = jsonObj.optString("message", mContext
							.getResources().getString(
									R.string.coolyou_http_get_entity_error));					
					Bundle mMsgBundle = new Bundle();
					mMsgBundle.putString("result", mResult);
					mMsgBundle.putString("message", message);
					Message msg = mHandler.obtainMessage();
					msg.what = 10006;
					msg.setData(mMsgBundle);
					mHandler.sendMessage(msg);
				} catch (JSONException e) {					
					Message msg = mHandler.obtainMessage();
					msg.what = 10011;
					msg.arg1 = 1204;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
	}
}
