/*
 * Posts a reply to a thread as a form POST and reports the outcome to the caller's Handler.
 * sendReplyData gets a client, attaches the cookie header, builds the form through getReqParams
 * and posts to the URL after Util.addParams, with callbacks bound to the Handler's looper. A
 * parsed reply arrives as message 10006 whose data Bundle holds error, thread_url and return, and
 * on success msg.obj also carries a ReplyFloorInfo filled with credit changes. A network failure
 * or parse error arrives as 10011, with arg1 1206 or 1204.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.Currency;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendReplyQuest {
	private boolean isAsyn;
	private  Handler mHandler;
	private  Context mContext;
	private AsyncHttpClient asyncHttpClient;
	protected static final String TAG = "SendReplyQuest";

	public SendReplyQuest(Context context, Handler handler,boolean isAsyn) {
		this.mContext = context;
		this.mHandler = handler;
		this.isAsyn = isAsyn;
	}

	public void sendReplyData(String url, String action, String subject,
			String content, String imageid) {
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
	    asyncHttpClient.addHeader("cookie",FileTypeUtil.getCookies());
		RequestParams mParams = getReqParams(action, subject, content, imageid);
		Log.d(TAG, "reply request url is :" + url);
		Log.d(TAG, "reply request mParams is :" + mParams);
		asyncHttpClient.setTimeout(10000);
		// Only the posted URL goes through Util.addParams; the logged one is the raw argument.
		asyncHttpClient.post(Util.addParams(url), mParams, getResponseHandler());

	}
	
	/*
	 * Builds the reply form parameters
	 */
	private RequestParams getReqParams(String action, String subject,
			String content, String imageid) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("action", action);
		reqParams.put("subject", subject);
		reqParams.put("message", content);
		reqParams.put("imgnum", imageid);
		reqParams.put("mobile_from", FileTypeUtil.getPhonyType());
		reqParams.put("bbs_version", FileTypeUtil.getVersionName(mContext));
		/*把操作系统版本信息加入post*/
		 String osversion = SystemProperties.get("ro.build.uiversion", "");
	        // The mobile_version logic matches SendPostQuest.getReqParams, so keep both in step. A
	        // value containing "360" keeps its characters 6 to 9, as many as it has.
	        if (osversion.contains("360"))
	        {
	            // Example: "360UI_V2.0.1" keeps "V2.0", so osversion becomes "360 OS V2.0".
	            osversion = "360 OS " + osversion.substring(Math.min(6, osversion.length()), Math.min(10, osversion.length()));
	            String id = SystemProperties.get("ro.build.version.incremental", "");
	            // An incremental longer than 14 characters is cut between the dot found from index
	            // 2 and the one found from index 4, so "ab.1234.56789012" gives "1234". When both
	            // searches land on the same dot, the id stays whole.
	            if (id.length() > 14)
	            {
	                int start = id.indexOf(".", 2);
	                int end = id.indexOf(".", 4);
	                if (start > 0 && end > start)
	                {
	                    id = id.substring(start + 1, end);
	                }
	            }

	            // Weekly and nightly map to the first two labels, and any other value, empty
	            // included, maps to the third.
	            String type = SystemProperties.get("ro.build.ota.type", "");
	            if ("weekly".equals(type))
	            {
	                type = "公测版";
	            }
	            else if ("nightly".equals(type))
	            {
	                type = "内测版";
	            }
	            else
	            {
	                type = "稳定版";
	            }

	            if (id.isEmpty())
	            {
	                reqParams.put("mobile_version",osversion + type);
	            }
	            else
	            {
	            	// With the examples above this gives "360 OS V2.0.1234" followed by the label.
	            	reqParams.put("mobile_version", osversion + "." + id + type);
	            }
	        }
	        else {
				reqParams.put("mobile_version", FileTypeUtil.getPhonyVersion());
			}
		return reqParams;
	}

	/*
	 * Handles the reply response and forwards the result to mHandler
	 */
	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler(mHandler.getLooper()) {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.d(TAG, "faiure get data.");
				// No data Bundle is attached here, so receivers of 10011 must rely on arg1.
				Message msg = new Message();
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
				String productInfo = new String(responseBody); // Get data is converted
														// to string type
				Log.d(TAG, productInfo);
				try {
					JSONObject jsonObj = new JSONObject(productInfo);
					// Missing fields fall back: error to "-1", thread_url to empty, and return to
					// the localized entity-error string.
					String mError = jsonObj.optString("error", "-1");
					String mThreadUrl = jsonObj.optString("thread_url", "");
					String mResult = jsonObj.optString("return",
							mContext.getResources().getString(
									R.string.coolyou_http_get_entity_error));
					// Only "1" is success. Every other value, including the default, sends the
					// same three fields without msg.obj.
					if (mError.equals("1")) {
						// credit_change is required on success. If it is absent, or an entry lacks
						// credit_name or an integer change_value, the JSONException path reports
						// 10011 with arg1 1204 even though the server returned "1".
						JSONArray currencyArray = jsonObj
								.getJSONArray("credit_change");
						PostSendReplyQuest.ReplyFloorInfo replyInfo = new PostSendReplyQuest.ReplyFloorInfo();
						for (int i = 0; i < currencyArray.length(); i++) {
							Currency c = new Currency();
							JSONObject currencyObj = currencyArray
									.getJSONObject(i);
							c.nameCn = currencyObj
									.getString("credit_name");
							c.setReward(currencyObj
									.getInt("change_value"));
							replyInfo.currencies.add(c);
						}
						Bundle mMsgBundle = new Bundle();
						mMsgBundle.putString("error", mError);
						mMsgBundle.putString("thread_url", mThreadUrl);
						mMsgBundle.putString("return", mResult);
						Message msg = new Message();
						msg.what = 10006;
						msg.obj = replyInfo;
						msg.setData(mMsgBundle);
						mHandler.sendMessage(msg);
					} else {
						Bundle mMsgBundle = new Bundle();
						mMsgBundle.putString("error", mError);
						mMsgBundle.putString("thread_url", mThreadUrl);
						mMsgBundle.putString("return", mResult);
						Message msg = new Message();
						msg.what = 10006;
						msg.setData(mMsgBundle);
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 10011;
					msg.arg1 = 1204;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
	}
}
