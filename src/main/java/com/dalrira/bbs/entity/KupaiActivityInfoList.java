package com.dalrira.bbs.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酷拍活动（专区）列表，与 KupaiInfoList 同形。
 */
public class KupaiActivityInfoList extends Entity {
	public int pageCount;
	public ArrayList<KupaiActivityInfo> kupaiSpecialInfoList;
	public int curPageSize; // 当前页
	public int count; //总条数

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
	 * 解析 {"count":..,"list":[活动..]}，把各活动加入 mdataList，返回服务器的 count（页数）。
	 * 某一项缺少字段时跳过该项。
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
