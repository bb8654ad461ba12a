package com.dalrira.bbs.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of Kupai activities (special areas), shaped like KupaiInfoList.
 */
public class KupaiActivityInfoList extends Entity {
	public int pageCount;
	public ArrayList<KupaiActivityInfo> kupaiSpecialInfoList;
	public int curPageSize; // current page
	public int count; //total items

	public KupaiActivityInfoList() {
		super();
		kupaiSpecialInfoList = new ArrayList<KupaiActivityInfo>();
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ArrayList<KupaiActivityInfo> getKupaiSpecialInfoList() {
		return kupaiSpecialInfoList;
	}

	public void clear() {
		this.kupaiSpecialInfoList.clear();
	}

	public int size() {
		return (this.kupaiSpecialInfoList != null) ? this.kupaiSpecialInfoList.size() : 0;
	}

	/**
	 * Parses {"count":..,"list":[activity..]}, adds each activity to mdataList and returns the server's count (page count).
	 * An item missing a field is skipped.
	 */
	public static int parse(JSONObject popule, ArrayList<KupaiActivityInfo> mdataList) throws JSONException {
		int nums = 0;
		if (mdataList != null) {
			JSONArray jsonArray = popule.getJSONArray("list");
			nums = Integer.valueOf(popule.getString("count"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				try {
					KupaiActivityInfo info = KupaiActivityInfo.parse(item);
					if (info != null) {
						mdataList.add(info);
					}
				} catch (JSONException e) {
					continue;
				}
			}
		}
		return nums;
	}
}
