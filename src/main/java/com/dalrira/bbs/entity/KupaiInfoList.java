/*
 * Holds a list of posts with paging data, and offers two static parsers that add entries from a
 * JSON page to a caller's list. The parsers differ only in which KupaiPostInfo method reads each
 * item.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KupaiInfoList extends Entity {
	public int pageCount; 
	public ArrayList<KupaiPostInfo> kupaiPostInfoList;
	public int curPageSize; // 当前页大小
	public String userId;
	public int count; //总条数

	//主界面的应用封面和活动帖
	public KupaiPostInfo kupaiFrontcoverInfo;
	/**
	 * Only declared here; neither parser fills it or kupaiFrontcoverInfo.
	 */
	public KupaiPostInfo kupaiCompetitionInfo;
	
	public KupaiInfoList() {
		super();
		kupaiPostInfoList = new ArrayList<KupaiPostInfo>();
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ArrayList<KupaiPostInfo> getKupaiPostInfoList() {
		return kupaiPostInfoList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setKupaiPostInfoList(ArrayList<KupaiPostInfo> kupaiPostInfoList) {
		this.kupaiPostInfoList = kupaiPostInfoList;
	}

	/**
	 * Unlike size, this does not check for null, so it throws if the list was set to null.
	 */
	public void clear() {
		this.kupaiPostInfoList.clear();
	}

	public int size() {
		return (this.kupaiPostInfoList != null) ? this.kupaiPostInfoList.size() : 0;
	}
	
	/**
	 * Adds to mdataList and does not clear it, so repeated calls append. A null list returns 0
	 * without reading popule. The returned value is the server's "count", not how many items were
	 * added: with count "10" and three items, one of them with width 0, it adds two and returns
	 * 10.
	 */
	public static int parse(JSONObject popule, ArrayList<KupaiPostInfo> mdataList) throws JSONException {
		int nums = 0;
		if (mdataList != null) {
			JSONArray jsonArray = popule.getJSONArray("list");
			// A non-numeric count throws NumberFormatException, which is not a JSONException.
			nums = Integer.valueOf(popule.getString("count"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				try {
					KupaiPostInfo mKupaiPostInfo = KupaiPostInfo.parse(item);
					if (mKupaiPostInfo != null) {
						mdataList.add(mKupaiPostInfo);
					}
				} catch (JSONException e) {
					// A malformed item is skipped, so one bad entry does not drop the rest of the
					// page.
					continue;
				}
			}
		}
		return nums;
	}
	
	/**
	 * Same steps as parse, but each item goes through parseMainPost, which needs more keys, so
	 * more items may be skipped.
	 */
	public static int parseMain(JSONObject popule, ArrayList<KupaiPostInfo> mdataList) throws JSONException {
		int nums = 0;
		if (mdataList != null) {
			JSONArray jsonArray = popule.getJSONArray("list");
			nums = Integer.valueOf(popule.getString("count"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				try {
					KupaiPostInfo mKupaiPostInfo = KupaiPostInfo.parseMainPost(item);
					if (mKupaiPostInfo != null) {
						mdataList.add(mKupaiPostInfo);
					}
				} catch (JSONException e) {
					continue;
				}
			}
		}
		return nums;
	}
}
