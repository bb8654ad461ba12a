/*
 * Collects search results with a count and page count, and parses a JSON page into a caller's list
 * through a static parse that hands each item to SearchResultInfo.parse.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInfoList extends Entity {

	public int count;
    public int pageCount;
	public ArrayList<SearchResultInfo> postInfoList = new ArrayList<SearchResultInfo>();	
	
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

	public ArrayList<SearchResultInfo> getKupaiPostInfoList() {
		return postInfoList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setKupaiPostInfoList(ArrayList<SearchResultInfo> kupaiPostInfoList) {
		this.postInfoList = kupaiPostInfoList;
	}

	public void clear(){
		postInfoList.clear();
	}
	
	public int size(){
		// Guards against a null list, which the setter can install.
		return postInfoList != null?postInfoList.size():0;
	}
	public int curPageSize;

	/**
	 * Returns 0 without reading JSON when mdataList is null; otherwise appends valid items and
	 * returns page_total. A missing "list" or "page_total" throws JSONException, and a non-numeric
	 * page_total throws NumberFormatException.
	 */
	public static int parse(JSONObject js_obj, ArrayList<SearchResultInfo> mdataList) throws JSONException {
		int total_page = 0;
		if (null == mdataList)
			return total_page;
		JSONArray listNode = js_obj.getJSONArray("list");
        total_page = Integer.valueOf(js_obj.getString("page_total"));
		for (int i = 0; i < listNode.length(); i++) {
			JSONObject item_obj = listNode.getJSONObject(i);
			try {
				// Items that throw or come back null are skipped, so one bad entry does not stop
				// the page.
				SearchResultInfo postInfo = SearchResultInfo.parse(item_obj);
				if (postInfo != null)
                    mdataList.add(postInfo);
			} catch (JSONException e) {

			}
		}
		return total_page;
	}
}
