/*
 * Requests version information from the server and reports the parsed result to a Handler.
 * sendPostData posts the version, the tid and the device's screen size with the stored cookies.
 * The callback reads only the first entry of the reply's list into a VersionInfo and appends it to
 * a list that the object keeps for its whole life. The Handler then gets code 10000 carrying that
 * list, or 10001 on any failure.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.entity.PostContentInfo;
import com.dalrira.bbs.entity.VersionInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoPaseData {

	private Handler mHandler;
	private Context mContext;
	private AsyncHttpClient asyncHttpClient;
	private boolean isAsyn;
	protected static final String TAG = "mVersionInfoPaseData";
	/**
	 * Never cleared, so every successful reply appends to this same list, and the receiver gets
	 * every version parsed so far by this object, not only the latest.
	 */
	private ArrayList<VersionInfo> mVersionInfoList = new ArrayList<VersionInfo>();

	public VersionInfoPaseData(Context context, Handler handler, boolean isAsyn) {
		mHandler = handler;
		mContext = context;
		this.isAsyn = isAsyn;
	}

	/**
	 * Sends the screen width and height from Util as strings alongside version and tid, with a 10
	 * second timeout. The outcome arrives only through mHandler.
	 */
	public void sendPostData(String requestUrl, String version, String tid) {
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());

		RequestParams reqParams = new RequestParams();
		reqParams.add("version", version);
		reqParams.add("tid", tid);
		reqParams.add("mobile_width", String.valueOf(Util.getDeviceWidth(mContext)));
		reqParams.add("mobile_height", String.valueOf(Util.getDeviceHeight(mContext)));
		asyncHttpClient.setTimeout(10000);
		asyncHttpClient.post(requestUrl, reqParams, getResponseHandler());
	}

	protected AsyncHttpResponseHandler getResponseHandler() {

		return new AsyncHttpResponseHandler(mHandler.getLooper()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				sendFailMessage();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				String postInfoStr = new String(response);

				CoolYouLog.addLog("kupai_content_post", "PostContentDataQuest  request onSuccess!");
				try {
					JSONObject jsonObject = new JSONObject(postInfoStr);
					// optString with default "-1" makes a missing result count as failure instead
					// of throwing; only the exact string "1" proceeds.
					String result = jsonObject.optString("result", "-1");

					if (result.equals("1")) {
						JSONArray mListArray = jsonObject.getJSONArray("list");
						if (mListArray != null) {
							JSONObject obj = new JSONObject();

							// only the first entry of the list is read
							for (int i = 0; i < 1; i++) {
								// With an empty list, getJSONObject(0) throws and the reply is
								// reported as failure. A missing subject, dateline or message does
								// the same.
								obj = mListArray.getJSONObject(i);
								VersionInfo mVersionInfo = new VersionInfo();
								JSONArray contentListArray = obj.getJSONArray("message");
								mVersionInfo.subject = obj.getString("subject");
								mVersionInfo.Updatatime = obj.getString("dateline");
								mVersionInfo.contents = PostContentInfo.getPostContents(contentListArray);
								mVersionInfoList.add(mVersionInfo);
							}
						}
						sendSucessMessage();
					} else {
						sendFailMessage();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					sendFailMessage();
				}

			}
		};
	}

	/**
	 * Code 10000 carries the shared list object itself as obj, so the receiver holds the same list
	 * that later replies append to.
	 */
	private void sendSucessMessage() {
		Message mSucMsg = new Message();
		mSucMsg.what = 10000;
		mSucMsg.obj = mVersionInfoList;
		mHandler.sendMessage(mSucMsg);
	}

	/**
	 * Code 10001 has no payload and covers transport errors, a result other than "1", and replies
	 * that fail to parse.
	 */
	private void sendFailMessage() {
		Message mFailMsg = new Message();
		mFailMsg.what = 10001;
		mHandler.sendMessage(mFailMsg);
	}
}
