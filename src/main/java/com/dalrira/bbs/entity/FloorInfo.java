/*
 * Builds one reply floor of a thread from its JSON object, including the quoted reply block it
 * carries.
 */
package com.dalrira.bbs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorInfo{
	 public int FloorNum;
	 public String FloorAuthor;
	 public String FloorAuthorId;
	 public String FloorImgUrl;
	 public String FloorMessage;
	 public String FloorDateline;
	 public String FloorPhoneVersion;
	 public String FloorApkVersion;
	 public String FloorSubject = "";
	 public String FloorMobileVersion;
	 public String ReplyBaseInfo;
	 public String ReplyMessage;
	 public String FloorAvatarstatus;
	 public String grouptitle = ""; // 会员type
	 public String groupid = ""; //会员等级
	 public String vipflag = ""; // 会员标识

	/**
	 * Required keys are author, authorid, position (an int), avatarurl, message, dateline,
	 * mobile_from, bbs_version, mobile_version and the replyfloor object with baseinfo and
	 * message. If any of them is missing, null is returned instead of a half-filled object.
	 */
	public static FloorInfo parse(JSONObject FloorObject){
		FloorInfo mFloorInfo = new FloorInfo();
		try {
			mFloorInfo.FloorAuthor = FloorObject.getString("author");
			mFloorInfo.FloorAuthorId = FloorObject.getString("authorid");
			mFloorInfo.FloorNum = FloorObject.getInt("position");
			mFloorInfo.FloorImgUrl = FloorObject.getString("avatarurl");;
			mFloorInfo.FloorMessage = FloorObject.getString("message");
			mFloorInfo.FloorDateline = FloorObject.getString("dateline");
			mFloorInfo.FloorPhoneVersion = FloorObject.getString("mobile_from");
			mFloorInfo.FloorApkVersion = FloorObject.getString("bbs_version");
			// groupid and grouptitle are optional and stay "" when absent.
			if(FloorObject.has("groupid")){
				mFloorInfo.groupid = FloorObject.getString("groupid");
			}
			if(FloorObject.has("grouptitle")){
				mFloorInfo.grouptitle = FloorObject.getString("grouptitle");
			}
			mFloorInfo.FloorMobileVersion = FloorObject.getString("mobile_version");
			// Set to "0" whatever the JSON holds.
			mFloorInfo.vipflag = "0";

			JSONObject replyFloorObj = FloorObject.getJSONObject("replyfloor");
			//回复层内容
			mFloorInfo.ReplyBaseInfo = replyFloorObj.getString("baseinfo");
			mFloorInfo.ReplyMessage = replyFloorObj.getString("message");		
		}catch (JSONException e) {
			mFloorInfo = null;
			e.printStackTrace();
		}finally{
			// Returning from finally also swallows any exception other than JSONException thrown
			// above, such as a NullPointerException on a null argument, and yields the current
			// value.
			return mFloorInfo;
		}

	}
}
