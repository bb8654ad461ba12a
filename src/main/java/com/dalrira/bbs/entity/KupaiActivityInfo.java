/*
 * Maps one activity JSON object onto its fields; parse requires every key.
 */
package com.dalrira.bbs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class KupaiActivityInfo extends Entity {
	public String aid;

	/// 活动横幅
	public String banner;

	/// 活动名称
	public String subject;

	 /// 如果活动是跳转链接,用url中存放
	public String url;

	///活动描述
	public String description;

	///活动是否过期 0 未 1过期
	public int isExpired = 0;
	
	/**
	 * Missing keys throw JSONException to the caller. is_expired must be an int, and per the field
	 * note 1 means the activity has expired.
	 */
	public static KupaiActivityInfo parse(JSONObject item) throws JSONException {
		KupaiActivityInfo mKupaiActivityInfo = new KupaiActivityInfo();
		
		mKupaiActivityInfo.aid = item.getString("aid");
		mKupaiActivityInfo.banner = item.getString("banner");
		mKupaiActivityInfo.subject = item.getString("subject");
		mKupaiActivityInfo.url = item.getString("url");
		mKupaiActivityInfo.description = item.getString("description");
		mKupaiActivityInfo.isExpired = item.getInt("is_expired");
		
		return mKupaiActivityInfo;
	}
}
