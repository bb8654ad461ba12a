/*
 * Builds a post card from JSON in three ways: a general list item, a main-screen post and a
 * main-screen activity banner. Each of the three reads the image object and returns null when the
 * image has no positive size or no url. Callers such as KupaiInfoList drop those nulls.
 */
package com.dalrira.bbs.entity;

import com.dalrira.bbs.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class KupaiPostInfo extends Entity {
	public String tid;
	public String imgurl;
	public int width;
	public int height;
	public String description;
	public String views;
	public String replies;
	public String recommend_add;
	public String dateline;
	public String author;
	public int recomment_flag;
	//粉丝数
	public String fansNum = "0";
	//等级
	public String userGrade = "0";
	//用户类型
	public String groupType = "";
	//头像
	public String headerImgUrl = "";
	public String competitionDateline;
	public String specialType;
	public String specialName;
	public String uid;
	
	/**
	 * tid, image, description, views, replies, recommend_add, dateline and author are required and
	 * throw JSONException if missing. recomment_flag, fans, grouptitle, avatar and uid are
	 * optional and keep their defaults.
	 */
	public static KupaiPostInfo parse(JSONObject item) throws JSONException {
		KupaiPostInfo mKupaiPostInfo = new KupaiPostInfo();
		
		mKupaiPostInfo.tid = item.getString("tid");
		JSONObject ImageObj = item.getJSONObject("image");
		mKupaiPostInfo.imgurl = ImageObj.getString("imgurl");
		mKupaiPostInfo.width = ImageObj.getInt("width");
		mKupaiPostInfo.height = ImageObj.getInt("height");
		mKupaiPostInfo.description = item.getString("description");
		mKupaiPostInfo.views = item.getString("views");
		mKupaiPostInfo.replies = item.getString("replies");
		mKupaiPostInfo.recommend_add = item.getString("recommend_add");
		mKupaiPostInfo.dateline = item.getString("dateline");
		mKupaiPostInfo.author = item.getString("author");
		if(item.has("recomment_flag")){
			mKupaiPostInfo.recomment_flag = item.getInt("recomment_flag");
		}
		
		if(item.has("fans")){
			mKupaiPostInfo.fansNum = item.getString("fans");
		}
		
		if (item.has("grouptitle")) {
			mKupaiPostInfo.groupType = item.getString("grouptitle");
		}
		
		if (item.has("avatar")) {
			mKupaiPostInfo.headerImgUrl = item.getString("avatar");
		}
		if (item.has("uid")) {
			mKupaiPostInfo.uid = item.getString("uid");
		}
		
		//检测图片信息是否合法
		if (mKupaiPostInfo.height <= 0 || mKupaiPostInfo.width <= 0 ||
		StringUtil.isNullOrEmpty(mKupaiPostInfo.imgurl))
		{
		    mKupaiPostInfo = null;
		}

		return mKupaiPostInfo;
	}

	//主界面活动帖解析
	public static KupaiPostInfo parseMainCompetition(JSONObject item) throws JSONException {
		KupaiPostInfo mKupaiPostInfo = new KupaiPostInfo();

		JSONObject ImageObj = item.getJSONObject("image");
		mKupaiPostInfo.imgurl = ImageObj.getString("imgurl");
		mKupaiPostInfo.width = ImageObj.getInt("width");
		mKupaiPostInfo.height = ImageObj.getInt("height");
		mKupaiPostInfo.competitionDateline = item.getString("date");
		mKupaiPostInfo.author = item.getString("sponsor");
		mKupaiPostInfo.specialName = item.getString("title");
		mKupaiPostInfo.specialType = item.getString("id");

		//检测图片信息是否合法
		if (mKupaiPostInfo.height <= 0 || mKupaiPostInfo.width <= 0 ||
				StringUtil.isNullOrEmpty(mKupaiPostInfo.imgurl))
		{
			mKupaiPostInfo = null;
		}

		return mKupaiPostInfo;
	}

	/**
	 * Unlike parse, fans, rank, grouptitle, avatar and uid are all required here, so an item
	 * missing any of them throws instead of keeping defaults. Only recomment_flag stays optional.
	 */
	public static KupaiPostInfo parseMainPost(JSONObject item) throws JSONException {
		KupaiPostInfo mKupaiPostInfo = new KupaiPostInfo();

		mKupaiPostInfo.tid = item.getString("tid");
		mKupaiPostInfo.uid = item.getString("uid");
		JSONObject ImageObj = item.getJSONObject("image");
		mKupaiPostInfo.imgurl = ImageObj.getString("imgurl");
		mKupaiPostInfo.width = ImageObj.getInt("width");
		mKupaiPostInfo.height = ImageObj.getInt("height");
		mKupaiPostInfo.description = item.getString("description");
		mKupaiPostInfo.views = item.getString("views");
		mKupaiPostInfo.replies = item.getString("replies");
		mKupaiPostInfo.recommend_add = item.getString("recommend_add");
		mKupaiPostInfo.dateline = item.getString("dateline");
		mKupaiPostInfo.author = item.getString("author");
		if(item.has("recomment_flag")){
			mKupaiPostInfo.recomment_flag = item.getInt("recomment_flag");
		}

		mKupaiPostInfo.fansNum = item.getString("fans");

		mKupaiPostInfo.userGrade = item.getString("rank");

		mKupaiPostInfo.groupType = item.getString("grouptitle");

		mKupaiPostInfo.headerImgUrl = item.getString("avatar");

		//检测图片信息是否合法
		if (mKupaiPostInfo.height <= 0 || mKupaiPostInfo.width <= 0 ||
				StringUtil.isNullOrEmpty(mKupaiPostInfo.imgurl))
		{
			mKupaiPostInfo = null;
		}

		return mKupaiPostInfo;
	}
}
