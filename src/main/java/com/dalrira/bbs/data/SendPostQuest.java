/*
 * Submits a new thread or post as a form POST and reports the server's answer to the caller's
 * Handler. sendPostData records a start time, builds the form with getReqParams, including a
 * device version string derived from system properties, and posts it with the handler from
 * getResponseHandler. The callbacks report through message 10003 only. There, arg1 1206 marks a
 * network failure and 1204 an unparsable body, and otherwise the data Bundle carries error and
 * return, plus tid, thread_url and a list of credit changes on success. A successful HTTP response
 * also stores its arrival time in shared preferences.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPostQuest {
	private boolean isAsyn;
	private Handler mHandler;
	private Context mContext;
	private AsyncHttpClient asyncHttpClient;
	protected static final String TAG = "SendPostQuest";
	/**
	 * Start and end of the latest request in epoch milliseconds; the callbacks subtract them to
	 * log elapsed seconds, so 2350 ms logs 2.35s. Each call overwrites start, so overlapping calls
	 * on one instance share these values.
	 */
	long start = 0;
	long end = 0;

	public SendPostQuest(Context context, Handler handler, boolean isAsyn) {
		this.mContext = context;
		this.mHandler = handler;
		this.isAsyn = isAsyn;
	}

	public void sendPostData(String url, String action, String subject,
			String content, String imageId, String typeid, String tid,
			ArrayList<String> mContentList) {		
		start = System.currentTimeMillis();
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());		
		RequestParams mParams = getReqParams(action, subject, content, imageId,
				typeid, tid, mContentList);		
		Log.d(TAG, "post request url is :" + url);
		Log.d(TAG, "post request mParams is :" + mParams);
		CoolYouLog.addLog("Request-SendPost", "sendpost  request post begin!");
		asyncHttpClient.setTimeout(10000);
		// Unlike the logged URL, the posted URL first passes through Util.addParams.
		asyncHttpClient.post(Util.addParams(url), mParams, getResponseHandler());

	}

	/*
	 * Builds the post form parameters
	 */
	private RequestParams getReqParams(String action, String subject,
			String content, String imageId, String typeid, String tid,
			ArrayList<String> mContentList) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("action", action);
		reqParams.put("subject", subject);
		reqParams.put("message", content);
		reqParams.put("imgnum", imageId);
		reqParams.put("typeid", typeid);
		reqParams.put("tid", tid);
		reqParams.put("contentlist", mContentList);
		reqParams.put("mobile_from", FileTypeUtil.getPhonyType());
		reqParams.put("bbs_version", FileTypeUtil.getVersionName(mContext));
		
		/*把操作系统版本信息加入post*/
		 String osversion = SystemProperties.get("ro.build.uiversion", "");
	        // Any "ro.build.uiversion" containing "360" keeps its characters 6 to 9, as many as it
	        // has.
	        if (osversion.contains("360"))
	        {
	            // Example: a uiversion of "360UI_V2.0.1" keeps "V2.0", giving "360 OS V2.0", while
	            // a value of 6 characters or fewer leaves just "360 OS ".
	            osversion = "360 OS " + osversion.substring(Math.min(6, osversion.length()), Math.min(10, osversion.length()));
	            String id = SystemProperties.get("ro.build.version.incremental", "");
	            if (id.length() > 14)
	            {
	                // These locals shadow the timing fields. An incremental longer than 14
	                // characters is cut to the text between the dot found from index 2 and the one
	                // found from index 4, so "ab.1234.56789012" gives "1234". If that first dot
	                // lies at index 4 or later, both searches find it, end equals start and the id
	                // stays whole.
	                int start = id.indexOf(".", 2);
	                int end = id.indexOf(".", 4);
	                if (start > 0 && end > start)
	                {
	                    id = id.substring(start + 1, end);
	                }
	            }

	            String type = SystemProperties.get("ro.build.ota.type", "");
	            // Any type other than weekly or nightly, including an empty property, gets the
	            // third label.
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

	            // With the examples above the value becomes "360 OS V2.0.1234" followed by the
	            // label, and an empty incremental drops the dot.
	            if (id.isEmpty())
	            {
	                reqParams.put("mobile_version",osversion + type);
	            }
	            else
	            {
	            	reqParams.put("mobile_version", osversion + "." + id + type);
	            }
	        }
	        else {
				reqParams.put("mobile_version", FileTypeUtil.getPhonyVersion());
			}
		return reqParams;
	}

	/*
	 * Handles the post response and forwards the result to mHandler
	 */
	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler(mHandler.getLooper()) {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable error) {
				Log.d(TAG, "conncect is failure");
				if (error != null) {
					Log.d(TAG, "error = " + error.toString());
				}				
				
				 end = System.currentTimeMillis();
				    
				    Log.e(TAG, "first elapsed time : " + String.valueOf((end - start)/ 1000f) + "s");
				    
				// The bundle's error "-1" matches a failed server reply, so only arg1 1206 tells a
				// network failure apart.
				Message msg = new Message();
				msg.what = 10003;
				msg.arg1 = 1206;
				Bundle mMsgBundle = new Bundle();
				mMsgBundle.putString("error", "-1");
				msg.setData(mMsgBundle);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			/*
			 * Parses the post result and sends it to mHandler
			 */
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String productInfo = new String(responseBody); // Get data is converted
														// to string type
				Log.d(TAG, productInfo);
				end = System.currentTimeMillis();
			    
			    Log.i (TAG, "first elapsed time : " + String.valueOf((end - start)/ 1000f) + "s");
			    
			    // The time is saved before parsing, so any HTTP success counts as the last send
			    // time, even one with an unparsable or error body. commit writes synchronously on
			    // this thread.
			    SharedPreferences pref = mContext.getSharedPreferences("postParamLimit", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = pref.edit();
			    editor.putLong("lastSendPostTime", end).commit();
				CoolYouLog.addLog("Request-SendPost", "sendpost  request onSuccess!");
				try {
					JSONObject jsonObj = new JSONObject(productInfo);
					if (jsonObj.has("error")) {
						String mError = jsonObj.optString("error", "-1");
						String mResult = jsonObj.optString("return",
								mContext.getResources().getString(
										R.string.coolyou_http_get_entity_error));
						// Only the string "1" counts as success. Any other value, including the
						// "-1" default, goes to the else branch with just error and return.
						if (mError.equals("1")) {
							String mTid = jsonObj.optString("tid", "");
							String mThreadUrl = jsonObj.optString(
									"thread_url", "");
							JSONArray currencyArray = new JSONArray();
							// A missing credit_change leaves the list empty. Each entry that is
							// present must hold credit_name and an integer change_value, or the
							// JSONException below replaces the whole result.
							if (jsonObj.has("credit_change")) {
								currencyArray = jsonObj
										.getJSONArray("credit_change");
							}
							List<Currency> currencies = new ArrayList<Currency>();
							for (int i = 0; i < currencyArray.length(); i++) {
								Currency c = new Currency();
								JSONObject currencyObj = currencyArray
										.getJSONObject(i);
								c.nameCn = currencyObj
										.getString("credit_name");
								c.setReward(currencyObj
										.getInt("change_value"));
								currencies.add(c);

							}
							Bundle mMsgBundle = new Bundle();
							mMsgBundle.putString("error", mError);
							mMsgBundle.putString("tid", mTid);
							mMsgBundle.putString("thread_url", mThreadUrl);
							mMsgBundle.putString("return", mResult);
							// The cast works because currencies is an ArrayList, which is
							// Serializable.
							mMsgBundle.putSerializable("currency",
									(Serializable) currencies);
							CoolYouLog.addLog("Request-SendPost",
									"sendpost  request analysis complete!");
							Message msg = new Message();
							msg.what = 10003;
							msg.setData(mMsgBundle);
							mHandler.sendMessage(msg);
						} else {
							Bundle mMsgBundle = new Bundle();
							mMsgBundle.putString("error", mError);
							mMsgBundle.putString("return", mResult);
							Message msg = new Message();
							msg.what = 10003;
							msg.setData(mMsgBundle);
							mHandler.sendMessage(msg);
						}
					} else {
						// Without an error key the reply is treated as a failure: it is reported
						// as error "-1", with the server's message or the localized fallback as
						// return.
						String message = jsonObj
								.optString(
										"message",
										mContext.getResources()
												.getString(
														R.string.coolyou_http_get_entity_error));

						Bundle mMsgBundle = new Bundle();
						mMsgBundle.putString("error", "-1");
						mMsgBundle.putString("return", message);
						Message msg = new Message();
						msg.what = 10003;
						msg.setData(mMsgBundle);
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					// A parse failure still carries error "-1" in the bundle, and arg1 1204 sets
					// it apart.
					Bundle mMsgBundle = new Bundle();
					mMsgBundle.putString("error", "-1");
					Message msg = new Message();
					msg.what = 10003;
					msg.arg1 = 1204;
					msg.setData(mMsgBundle);
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		};
	}
}
