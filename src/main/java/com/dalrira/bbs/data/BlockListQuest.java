/*
 * Fetches the forum's categories and their blocks, or a single server message, by HTTP POST and
 * reports the result to an optional Handler. sendPostData records the post type and starts the
 * request, and the response handler reads that type when the reply arrives. For type 550 it parses
 * a JSON array of categories and builds each category's blocks in getBlockListData. It then
 * refills the static mCategoryList, which all instances share, saves that list through
 * CoolYouAppState under "select_block", and sends it as message 10008. Other types forward the
 * reply's "message" string as 552.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

public class BlockListQuest {
	protected static final String TAG = "BlockListQuest";
	private Handler mHandler;

	private AsyncHttpClient asyncHttpClient;

	/**
	 * Overwritten by each getBlockListData call with the Gson-parsed blocks of the category being
	 * read; it serves only as the source for the copies made there.
	 */
	private List<BlockInfo> mBlockLists;

	private CoolYouAppState appState;

	private int mPostType;
	/**
	 * Static, so every instance reads and overwrites one list; setCategoryListData refills it in
	 * place instead of replacing the reference.
	 */
	public static List<CategoryInfo> mCategoryList = new ArrayList<CategoryInfo>();

	private List<CategoryInfo> mCategoryListSave = new ArrayList<CategoryInfo>();

	private boolean isAsyn;
	public BlockListQuest(Context context, Handler handler, boolean isAsyn) {
	
		this.mHandler = handler;
		appState = CoolYouAppState.getInstance();
		this.isAsyn = isAsyn;
	}
	
	/**
	 * mHandler stays null here, so sendPostData's callbacks use the calling thread's looper and no
	 * messages are sent.
	 */
	public BlockListQuest(Context context,boolean isAsyn) {
		appState = CoolYouAppState.getInstance();
		this.isAsyn = isAsyn;
	}
	
	public void sendPostData(String requestUrl, int postType) {
		// Kept on the instance and read only when the response arrives, so a second call before
		// the first reply changes which branch handles that first reply.
		mPostType = postType;
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		CoolYouLog.addLog("Request-BlockList", "send block request post begin!");
		asyncHttpClient.setTimeout(10000);
		asyncHttpClient.post(requestUrl, getResponseHandler());
	}

	protected AsyncHttpResponseHandler getResponseHandler() {
		// Callbacks run on the handler's looper (or the calling thread's when there is no handler),
		// so list updates and message sends happen on that thread.
		return new AsyncHttpResponseHandler(mHandler != null ? mHandler.getLooper() : null) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Decoded with the platform default charset.
				String categoryInfoStr = new String(response);
				// Post type 550 takes the category-list branch; any other type expects a JSON
				// object with a "message" string.
				if (mPostType == 550) {
					CategoryInfo categoryInfo;
					
					
					CoolYouLog.addLog("Request-BlockList",
							"send block request onSuccess!");
					List<CategoryInfo> mCategoryListTemp;
					try {
						JSONArray categoryArr = new JSONArray(categoryInfoStr);
						// An empty array returns here, before the save and the 10008 message, so
						// the handler gets no reply at all.
						if (categoryArr == null || categoryArr.length() < 1) {
							return;
						}
						mCategoryListTemp = new ArrayList<CategoryInfo>();
						for (int i = 0; i < categoryArr.length(); i++) {
							JSONObject categoryJSON = categoryArr.getJSONObject(i);
							categoryInfo = new CategoryInfo();
							// getString throws JSONException for a category without "name", which
							// abandons the whole array and leaves mCategoryList as an earlier call
							// left it.
							categoryInfo.name = categoryJSON.getString("name");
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
					// A JSONException also falls through to here, so a list left in mCategoryList
					// by an earlier call is saved and sent again.
					CoolYouLog.addLog("Request-BlockList", "send block request analysis complete!");
					if (mCategoryList != null && mCategoryList.size() > 0) {
						if (mCategoryListSave == null) {
							mCategoryListSave = new ArrayList<CategoryInfo>();
						}
						// mCategoryListSave now refers to the static list itself, so the object
						// saved is that shared list.
						mCategoryListSave = mCategoryList;
						setBlcokList(mCategoryListSave, "select_block");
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
							// Without a handler this branch doesn't parse the reply.
							JSONObject showObj = new JSONObject(categoryInfoStr);
							String msgResult = showObj.getString("message");
							Message msg = new Message();
							msg.what = 552;
							msg.obj = msgResult;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();

						// Reached when the body isn't a JSON object or has no "message"; the
						// handler gets 553 with no payload.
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
			// A "forums" value of false comes back from getString as "false" and leaves the
			// category with an empty block list; a missing key throws, is caught below, and has
			// the same result.
			String blockInfoStr = categoryJSON.getString("forums");
			if (blockInfoStr == null || "false".equals(blockInfoStr)) {
				return;
			}

			Gson mGson = new Gson();
			mBlockLists = mGson.fromJson(blockInfoStr,
					new TypeToken<List<BlockInfo>>() {
					}.getType());

			// Each parsed block is copied field by field into a new BlockInfo, so only these nine
			// fields reach the category.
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
				mBlockListInfos.add(mListInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setCategoryListData(List<CategoryInfo> mCategoryListTemp){
		// Example: a reply with two categories clears the shared list and refills it with those
		// two, so references handed out earlier, such as an earlier message's obj, see the new
		// contents.
		if(mCategoryList == null){
			mCategoryList = new ArrayList<CategoryInfo>();
		}
		
		if (mCategoryList != null) {
			mCategoryList.clear();
			mCategoryList.addAll(mCategoryListTemp);
		}
	}

	public List<CategoryInfo> getCategoryListData(){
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
