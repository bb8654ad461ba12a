/*
 * Holds the detail of one post with its images and floors; the only logic here is floorParse,
 * which turns a JSON "subs" array into FloorInfo objects.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KupaiPostContentInfo extends Entity {
	public String ActId; //活动id
	public String Subject; //帖子标题 
	public String Author; //发帖人名字 
	public String AuthorId;
	public String AuthorAvatarUrl;//发帖者头像地址
	public String PhoneVersion; //发帖手机型号 
	public String ApkVersion; //社区版本号 
	public String MobileVersion; //发帖手机rom版本 
	public String dateLine; //发帖时间 
	public String Replies; //回复数量 
	public String Views; //浏览次数 
	public String Recommend; //点赞数量 
	public String PostId; //帖子id 
	public int FloorsNum;    //楼层总数
	public String ImageDescription;
	public List<ImageInfoClass> ImageList; //图片列表集合 
	public List<FloorInfo> FloorList;	//楼层列表集合 
	public boolean digest;
	public boolean rate;
	public int recomment_flag = 0;
	public int guanzhu_flag = 0;
	public String groupid = "";
	public String grouptitle = "";
	public int PageCount; 
	
	/**
	 * Static nested class, so it can be created without an enclosing post object.
	 */
	public static class ImageInfoClass extends Entity {
		public String ImageUrl = "";				//图片url
		public int ImageWidth = 0;
		public int ImageHeight = 0;
	}
	
	/**
	 * Floors for which FloorInfo.parse returns null are skipped one by one. If "subs" is missing
	 * or not an array, the whole result is null rather than an empty list. An empty array gives an
	 * empty list.
	 */
	public static List<FloorInfo> floorParse(JSONObject mJsonObject) {
		List<FloorInfo> mFloorInfosList = new ArrayList<FloorInfo>();
		try {
			JSONArray mJsonArray = mJsonObject.getJSONArray("subs");
			for(int i = 0; i < mJsonArray.length(); i++){
				JSONObject FloorObject = mJsonArray.getJSONObject(i);
				FloorInfo mFloorInfo = null;
				mFloorInfo = FloorInfo.parse(FloorObject);
				if(mFloorInfo != null){
					mFloorInfosList.add(mFloorInfo);
				}
			}
		} catch (JSONException e) {
			mFloorInfosList = null;
			e.printStackTrace();
		}finally{
			// Returning from finally also discards any other exception, such as a
			// NullPointerException on a null argument, and returns the current list.
			return mFloorInfosList;
		}
	}
	
	
	
}
