/*
 * Fetches the forum's hot search words from a fixed URL and stores them in CoolYouAppState.
 * sendQuestData posts with no parameters. When the reply's "result" is "1", each entry of
 * "hotwords" becomes a map with the keys "hotWord" and "uid", and the list is handed to
 * setHotWord.
 */
package com.dalrira.bbs.data;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取热门关键字
 *
 */
public class HotSearchQuest {
	private static String REQUEST_URL = "https://forum.example/apkapi/gethotwords.php";

	private AsyncHttpClient asyncHttpClient;

	/**
	 * Kept across calls: a second successful sendQuestData on one instance appends its words after
	 * the first call's and passes the combined list to setHotWord.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	private CoolYouAppState appState;
	
	private boolean isAsyn;
	
	public HotSearchQuest(boolean isAsyn){
		appState = CoolYouAppState.getInstance();
		this.isAsyn = isAsyn;
	}

	public void sendQuestData(){
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		RequestParams params = new RequestParams();
		asyncHttpClient.setTimeout(10000); 
		asyncHttpClient.post(Util.addParams(REQUEST_URL), params, getResponseHandler());
	}

	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				String loadingInfo = null;
				if (response != null) {
					loadingInfo = new String(response);
				}
				// A null body leaves loadingInfo null. Whatever the parsing throws, including for
				// a missing key, is caught by the broad catch, and setHotWord isn't reached if
				// that happens partway through the loop.
				try {
					JSONObject jsonObj = new JSONObject(loadingInfo);
					String result = jsonObj.getString("result");
					// Any "result" other than "1" leaves the stored hot words unchanged.
					if (result.equals("1")) {
						JSONArray hotWordsArray = jsonObj.getJSONArray("hotwords");
						int len = hotWordsArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject hotWordJson = hotWordsArray
									.getJSONObject(i);
							String hotWord = hotWordJson.getString("name");
							String uid = hotWordJson.getString("uid");
							Map<String, Object> listItem = new HashMap<String, Object>();
							listItem.put("hotWord", hotWord);
							listItem.put("uid", uid);
							listItems.add(listItem);
						}
						appState.setHotWord(listItems);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

}
