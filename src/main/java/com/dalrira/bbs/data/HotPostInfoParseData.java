/*
 * Requests a page of hot posts by POST and reports the outcome to a Handler that the code
 * requires. parseBlockInfoData builds the form parameters and starts the request. On success the
 * response handler parses the body as a JSON array with parse, appends each item to
 * mHotPostDataList, and sends message 10000 carrying that list. Failures send 10001, with arg1 set
 * to -1 only when the body can't be parsed.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.entity.HotPostInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 热门帖子数据解析
 * 
 */
public class HotPostInfoParseData {
	protected static final String TAG = "HotPostInfoParseData";
	private Context mContext;
	/**
	 * Must be non-null: getResponseHandler calls getLooper on it, and every callback sends to it
	 * without a check.
	 */
	private Handler mHandler;
	private AsyncHttpClient asyncHttpClient;
	
	/**加载完成后的数据*/
	private ArrayList<HotPostInfo> mHotPostDataList = new ArrayList<HotPostInfo>();
	private boolean isAsyn;
	
	public HotPostInfoParseData(Context context,Handler mHandler,boolean isAsyn){
		this.mContext = context;
		this.mHandler = mHandler;
		this.isAsyn = isAsyn;
	}
	
	public void parseBlockInfoData(String requestUrl, String action, int startNum, int requestNum){
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		// startNum goes out as "page" and requestNum as "count".
		RequestParams mParams = getReqParams(action, startNum, requestNum);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		asyncHttpClient.setMaxRetriesAndTimeout(1, 10000);
		asyncHttpClient.post(Util.addParams(requestUrl), mParams,
				getResponseHandler());
	}
	
	/**
	 * 请求数据后的结果
	 * @return
	 */
	public ArrayList<HotPostInfo> getHotPostDataInfo(){
		return mHotPostDataList;
	}
	
	/**
	 * 设置requestParam对象
	 * @param action
	 * @param page
	 * @param count
	 * @return requestParam对象
	 */
	private RequestParams getReqParams(String action, int page, int count) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("action", action);
		reqParams.put("page", Integer.toString(page));
		reqParams.put("count", Integer.toString(count));
		// A fixed size of 480 by 320 is sent on every request, whatever the device.
		reqParams.add("mobile_width", String.valueOf(480));
		reqParams.add("mobile_height", String.valueOf(320));
		return reqParams;
	}
	
	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler(mHandler.getLooper()) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.d(TAG,"Loading data is failure");
				Message msg = new Message();
				msg.what = 10001;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				Log.d(TAG,"Loading data is success");
				String productInfo = new String(response);
				Log.d(TAG,productInfo);
				// An empty body is reported to the handler as 10001, with arg1 left at 0.
				if (!productInfo.equals("")) {
					try {
						JSONArray jsonArray = new JSONArray(productInfo);
						parse(jsonArray,mHotPostDataList);
						Message mSucMsg = new Message();
						mSucMsg.what = 10000;
						mSucMsg.obj = mHotPostDataList;
						mHandler.sendMessage(mSucMsg);
					} catch (Exception e) {
						Message mFailMsg = new Message();
						mFailMsg.what = 10001;
						// arg1 of -1 marks a body that isn't a JSON array or has an item that
						// isn't an object; network failures leave arg1 at 0.
						mFailMsg.arg1 = -1;
						mHandler.sendMessage(mFailMsg);
				}
			  } else {
				Message mEmptyMsg = new Message();
				mEmptyMsg.what = 10001;
				mHandler.sendMessage(mEmptyMsg);
			  }
		  }
	  };
	}
	
	/**
	 * 解析json数据
	 * @param jsonArray
	 * @param mLoadDataLists
	 * @return 返回解析json的个数 
	 * @throws JSONException
	 */
	public static int parse(JSONArray jsonArray,ArrayList<HotPostInfo> mLoadDataLists) throws JSONException{
		int count = 0;
		// A null list returns 0 without reading the array.
		if(mLoadDataLists!=null){
			// count is the array length, not the number added: for three items where one makes
			// parseItem throw or return null, two are added and 3 is returned.
			count = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
	            // getJSONObject throws for an item that isn't an object; that exception isn't
	            // caught here, so it ends the loop and items added before it stay in the list.
	            JSONObject item=jsonArray.getJSONObject(i);
	            try {
	            	HotPostInfo info = HotPostInfo.parseItem(item);
	                if (info != null) {
	                	mLoadDataLists.add(info);
	                }
	            } catch (org.json.JSONException e) {
	            }
	        }
		}
		return count;
      }
}
