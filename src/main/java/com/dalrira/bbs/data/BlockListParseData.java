/*
 * Fetches the forum's block list with a POST that has no form body, and replaces a static list
 * with the parsed BlockInfo items. On success the handler gets message 10000 with that list in
 * obj, and on failure it gets 10001. Because the list is static, every instance and every caller
 * of getHotPostDataInfo share it, and each successful fetch overwrites what earlier fetches
 * stored. Callbacks run on the handler's looper.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockListParseData {
	protected static final String TAG = "HotPostInfoParseData";
	private AsyncHttpClient asyncHttpClient ;
	
	/**
	 * Static, so it outlives any one instance and holds the last fetched list between requests.
	 */
	private static ArrayList<BlockInfo> mBlockDataList = new ArrayList<BlockInfo>();
	private Handler mHandler;
	private Context mContext;
	private boolean isAsyn ;

	public BlockListParseData(Context context, Handler handler, boolean isAsyn) {
		mContext = context;
		mHandler = handler;
		this.isAsyn = isAsyn ;
	}

	public void parseBlockInfoData(String requestUrl) {
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		
		Log.d(TAG, "hotpost list reqest url:" + requestUrl);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		asyncHttpClient.setTimeout(10000);
		// Only the URL is sent, after passing through Util.addParams.
		asyncHttpClient
				.post(Util.addParams(requestUrl), getResponseHandler());
	}

	public static ArrayList<BlockInfo> getHotPostDataInfo() {
		return mBlockDataList;
	}

	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler(mHandler.getLooper()) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.d(TAG, "Loading data is failure");
				Message msg = new Message();
				msg.what = 10001;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Log.d(TAG, "Loading data is success");
				String productInfo = new String(response);
				// An empty body sends no message and leaves the list unchanged.
				if (!productInfo.equals("")) {
					try {
						JSONArray jsonArray = new JSONArray(productInfo);
						// Cleared only after the body parses as an array, so a body that is not an
						// array keeps the previous list; a throw inside parse after this point
						// leaves it partly filled.
						mBlockDataList.clear();
						BlockListParseData.parse(jsonArray, mBlockDataList);           
						Message mSucMsg = new Message();
						mSucMsg.what = 10000;
						mSucMsg.obj = mBlockDataList;
						mHandler.sendMessage(mSucMsg);
					} catch (Exception e) {
					        Message mFailMsg = new Message();
					         mFailMsg.what = 10001;
					         // arg1 -1 tells an unreadable body apart from a network failure,
					         // whose message keeps the default arg1 of 0.
					         mFailMsg.arg1 = -1;
					         mHandler.sendMessage(mFailMsg);
					}
				}
			}
		};
	}
	/*****************************************************************************
	 * <dl>
	 * <dt>parse</dt> <dd>解析论坛分类信息的方法</dd> <dd>@param jsonArray</dd>
	 * <dd>@param mLoadDataLists</dd> <dd>@return</dd> <dd>@throws
	 * JSONException</dd>
	 *****************************************************************************
	 */
	public static int parse(JSONArray jsonArray, ArrayList<BlockInfo> mLoadDataLists) throws JSONException {
		// Returns the array length, or 0 for a null list; a non-object element throws out and
		// stops the loop, while a failing item is skipped.
		int count = 0;

		if (mLoadDataLists != null) {
			count = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				try {
					BlockInfo info = BlockInfo.parseItem(item);
					if (info != null) {
						mLoadDataLists.add(info);
					}
				} catch (JSONException e) {
					// parse each item, ignore current item if parsing failure
				}
			}
		}

		return count;
	}

}
