/*
 * Maps one hot-post JSON object onto public string fields, with recomment_flag read as an int.
 * parseItem is the only builder shown, and isGuanzhu is never filled by it.
 */
package com.dalrira.bbs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class HotPostInfo extends Entity {
	
	public String page_total;
	public String tid;
	public String fid;
	public String posttableid;
	public String subject;
	public String dateline;
	public String views;
	public String replies;
	public String attachment;
	public String displayorder;
	public String digest;
	public String heats;
	public String recommend_add;
	public String uid;
	public String username;
	public String avatarstatus;
	public String iscool;
	public String message;
	
	public String authorimg;
	public String vmutual;
	public int recomment_flag  = 0;
	
	public String attachmentimg_1;
	public String attachmentimg_2;

	public String thread_url;
	public String b_attachmentimg_1;
	public String b_attachmentimg_2;
	/**
	 * Not read by parseItem, so it stays false after parsing.
	 */
	public boolean isGuanzhu;

	/**
	 * Every key is required. getString or getInt throws JSONException on the first missing key,
	 * and this method passes it on to the caller, so no partly filled object is returned. Numeric
	 * counts such as views and replies are kept as strings.
	 */
	public static HotPostInfo parseItem(JSONObject item) throws JSONException {
		HotPostInfo hotPostInfo = new HotPostInfo();
		hotPostInfo.tid = item.getString("tid");
		hotPostInfo.fid = item.getString("fid");
		hotPostInfo.subject = item.getString("subject");
		hotPostInfo.dateline = item.getString("dateline");
		hotPostInfo.views = item.getString("views");
		hotPostInfo.replies = item.getString("replies");
		hotPostInfo.attachment = item.getString("attachment");
		hotPostInfo.displayorder = item.getString("displayorder");
		hotPostInfo.digest = item.getString("digest");
		hotPostInfo.heats = item.getString("heats");
		hotPostInfo.recommend_add = item.getString("recommend_add"); //点赞数
		hotPostInfo.uid = item.getString("uid");
		hotPostInfo.username = item.getString("username");
		hotPostInfo.avatarstatus = item.getString("avatarstatus");
		hotPostInfo.iscool = item.getString("iscool");
		hotPostInfo.message = item.getString("message");
		
		hotPostInfo.authorimg = item.getString("authorimg");
		hotPostInfo.vmutual = item.getString("vmutual");
		// Read as an int, so a value that cannot be turned into a number throws here.
		hotPostInfo.recomment_flag= item.getInt("recomment_flag");

		hotPostInfo.attachmentimg_1 = item.getString("attachmentimg_1");
		hotPostInfo.attachmentimg_2 = item.getString("attachmentimg_2");

		hotPostInfo.thread_url = item.getString("thread_url");
		hotPostInfo.b_attachmentimg_1 = item.getString("b_attachmentimg_1");
		hotPostInfo.b_attachmentimg_2 = item.getString("b_attachmentimg_2");
		// The page total is read from each item rather than from a list wrapper.
		hotPostInfo.page_total = item.getString("page_total");
		return hotPostInfo;
	}
}
