/*
 * Data holder for one JSON item: five public strings and an integer expiry flag, filled by the
 * static parse factory.
 */
package com.dalrira.bbs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class KupaiSpecialInfo extends Entity
{

	public String aid;
	public String banner;
	public String description;
	public String subject;
	public String url;
        public int isExpired;
        
	public KupaiSpecialInfo(){
	    isExpired = 0;
	}
	
	/**
	 * A missing key throws JSONException instead of leaving a field null, so the constructor's
	 * isExpired of 0 never survives parsing.
	 */
	public static KupaiSpecialInfo parse(JSONObject obj) throws JSONException
	{
	    KupaiSpecialInfo info = new KupaiSpecialInfo();
            info.aid = obj.getString("aid");
            info.banner = obj.getString("banner");
            info.subject = obj.getString("subject");
            info.url = obj.getString("url");
            info.description = obj.getString("description");
            info.isExpired = obj.getInt("is_expired");

	    return info;
	}
}
