/*
 * Posts a request for the forum's categories and their blocks, or for a server message, and
 * reports the outcome to an optional Handler. sendPostData stores the post type and sends a
 * "product" form parameter. For type 550 the response handler parses a JSON array of categories,
 * builds each category's blocks in getBlockListData, and refills the static mCategoryList that all
 * instances share. That list is saved through CoolYouAppState under "block" and sent as message
 * 10008. Other types forward a "message" string as 552, and network failures and unreadable
 * replies send 553.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.CategoryInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.FileTypeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockListQuest1 {
	protected static final String TAG = "BlockListQuest";
	private Handler mHandler;

	private AsyncHttpClient asyncHttpClient;

	/**
	 * Overwritten per category by getBlockListData and read only while copying the parsed blocks.
	 */
	private List<BlockInfo> mBlockLists;

	private CoolYouAppState appState;

	private int mPostType;
	
	/**保存版块信息*/
	public static List<CategoryInfo> mCategoryList = new ArrayList<CategoryInfo>();
	
	/**保存版块信息*/
	private List<CategoryInfo> mCategoryListSave = new ArrayList<CategoryInfo>();

	private boolean isAsyn;
	private Context mContext;
	
	public BlockListQuest1(Context context, Handler handler, boolean isAsyn) {
		mContext = context;
		this.mHandler = handler;
		appState = CoolYouAppState.getInstance();
		this.isAsyn = isAsyn;
	}
	
	
	/**
	 * mHandler stays null here, so sendPostData sends no result messages.
	 */
	public BlockListQuest1(Context context, boolean isAsyn) {
		mContext = context;
		appState = CoolYouAppState.getInstance();
		this.isAsyn = isAsyn;
	}
	
	public void sendPostData(String requestUrl, int postType) {
		// Read back in onSuccess when the reply arrives, so a later call made before an earlier
		// reply changes how that earlier reply is handled.
		mPostType = postType;
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		CoolYouLog.addLog("Request-BlockList", "send block request post begin!");
		asyncHttpClient.setTimeout(10000);
		RequestParams params = new RequestParams();
		// The "product" value comes from FileTypeUtil.getPhonyType and is sent on every request.
		params.put("product", FileTypeUtil.getPhonyType());
		asyncHttpClient.post(requestUrl, params,getResponseHandler());
	}

	protected AsyncHttpResponseHandler getResponseHandler() {
		// Callbacks run on the handler's looper, or on the calling thread's when there is no handler.
		return new AsyncHttpResponseHandler(mHandler != null ? mHandler.getLooper() : Looper.myLooper()) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network and HTTP errors reach the handler as 553 with no payload, the same code
				// the message branch uses for an unparsable reply.
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 553;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String categoryInfoStr = new String(response);
				// Post type 550 parses the category array; any other type reads a single "message"
				// field.
				if (mPostType == 550) {
					CategoryInfo categoryInfo;
					
					
					CoolYouLog.addLog("Request-BlockList",
							"send block request onSuccess!");
					List<CategoryInfo> mCategoryListTemp;
					try {
						JSONArray categoryArr = new JSONArray(categoryInfoStr);
						// An empty array returns here, so nothing is saved and no 10008 message is
						// sent.
						if (categoryArr == null || categoryArr.length() < 1) {
							return;
						}
						mCategoryListTemp = new ArrayList<CategoryInfo>();
						for (int i = 0; i < categoryArr.length(); i++) {
							JSONObject categoryJSON = categoryArr.getJSONObject(i);
							categoryInfo = new CategoryInfo();
							categoryInfo.name = categoryJSON.getString("name");
							// A category without "fidcommon" keeps the field's default value;
							// getInt throws JSONException when the value isn't a number or numeric
							// string, which abandons the whole array.
							if(categoryJSON.has("fidcommon")){
								categoryInfo.fidcommon = categoryJSON.getInt("fidcommon");
							}
							ArrayList<BlockInfo> mBlockListInfos = new ArrayList<BlockInfo>();
							getBlockListData(categoryJSON, mBlockListInfos);
							categoryInfo.blockInfoList = mBlockListInfos;
							mCategoryListTemp.add(categoryInfo);
						}
						if (mCategoryListTemp.size() != 0) {
							setCategoryListData(mCategoryListTemp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A JSONException also reaches this point, so a list left in mCategoryList by
					// an earlier call is saved and sent again.
					CoolYouLog.addLog("Request-BlockList", "send block request analysis complete!");
					if (mCategoryList != null && mCategoryList.size() > 0) {
						if (mCategoryListSave == null) {
							mCategoryListSave = new ArrayList<CategoryInfo>();
						}
						// This points mCategoryListSave at the static list itself rather than at a
						// copy.
						mCategoryListSave = mCategoryList;
						setBlcokList(mCategoryListSave, "block");//版块信息保存List
					}
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = 10008;
						msg.obj = mCategoryList;
						mHandler.sendMessage(msg);
					}
				} else {
					try {
						if (mHandler != null) {
							// With no handler the reply isn't parsed in this branch.
							JSONObject showObj = new JSONObject(categoryInfoStr);
							String msgResult = showObj.getString("message");
							Message msg = new Message();
							msg.what = 552;
							msg.obj = msgResult;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();

						// Sent when the body isn't a JSON object or lacks "message".
						Message msg = new Message();
						msg.what = 553;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
	}
	
	private void getBlockListData(JSONObject categoryJSON,List<BlockInfo> mBlockListInfos) {
		try {
			String blockInfoStr = categoryJSON.getString("forums");
			// A "forums" value of false leaves the category with an empty block list, and a
			// missing key is caught below with the same result.
			if (blockInfoStr == null || "false".equals(blockInfoStr)) {
				return;
			}

			Gson mGson = new Gson();
			mBlockLists = mGson.fromJson(blockInfoStr,
					new TypeToken<List<BlockInfo>>() {
					}.getType());

			// Copies eleven fields per parsed block, including recommend and isbugforum, into a
			// fresh BlockInfo.
			for (int i = 0; i < mBlockLists.size(); i++) {
				BlockInfo mListInfo = new BlockInfo();
				mListInfo.fid = mBlockLists.get(i).fid;
				mListInfo.name = mBlockLists.get(i).name;
				mListInfo.icon = mBlockLists.get(i).icon;
				mListInfo.types = mBlockLists.get(i).types;
				mListInfo.favtimes = mBlockLists.get(i).favtimes;
				mListInfo.todayposts = mBlockLists.get(i).todayposts;
				mListInfo.moderators = mBlockLists.get(i).moderators;
				mListInfo.threads = mBlockLists.get(i).threads;
				mListInfo.posts = mBlockLists.get(i).posts;
				mListInfo.recommend = mBlockLists.get(i).recommend;
				mListInfo.isbugforum = mBlockLists.get(i).isbugforum;
				mBlockListInfos.add(mListInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setCategoryListData(List<CategoryInfo> mCategoryListTemp){
		// Clears and refills the shared list in place, so any reference handed out earlier, such
		// as an earlier message's obj, sees the new categories.
		if(mCategoryList == null){
			mCategoryList = new ArrayList<CategoryInfo>();
		}
		
		if (mCategoryList != null) {
			mCategoryList.clear();
			mCategoryList.addAll(mCategoryListTemp);
		}
	}

	/**
	 * Static, so callers can read the last parsed list without an instance; it is the same object
	 * sent with message 10008.
	 */
	public static List<CategoryInfo> getCategoryListData(){
		return mCategoryList;  
	}
	
	public void setBlcokList(List<CategoryInfo> list, String key) {
		if (list != null) {
			// The cast succeeds for the ArrayList that onSuccess passes; saveObject stores it
			// under the given key.
			Serializable seriList = (Serializable) list;
			appState.saveObject(seriList, key);
		}
	}
}
