/*
 * Holds one search hit and builds it from JSON, dropping hits without a URL, tid or subject.
 */
package com.dalrira.bbs.entity;

import com.dalrira.bbs.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultInfo {
	public String tid;
	public String subject;
	public String dateline;
	public String thread_url;
	public String authorimg;
	public String author;
	public boolean isHistory;

	/**
	 * All six keys are required, and a missing one throws JSONException; isHistory is not set here
	 * and stays false.
	 */
	public static SearchResultInfo parse(JSONObject items_obj) throws JSONException {
		SearchResultInfo item = new SearchResultInfo();
		item.tid = items_obj.getString("tid");
		item.author = items_obj.getString("author");
		item.authorimg = items_obj.getString("authorimg");
		item.subject = items_obj.getString("subject");
		item.dateline = items_obj.getString("dateline");
		item.thread_url = items_obj.getString("thread_url");
		// If any of these three is empty, the result becomes null, which callers must handle.
		if (StringUtil.isNullOrEmpty(item.thread_url) || StringUtil.isNullOrEmpty(item.tid)
				|| StringUtil.isNullOrEmpty(item.subject)) {
			item = null;
		}
		return item;
	}
}
