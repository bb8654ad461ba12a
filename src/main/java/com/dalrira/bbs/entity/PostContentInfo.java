/*
 * Holds a thread page's post data (counters, flags, page numbers and a list of floors) and turns a
 * JSON array of content parts into a ConcreteContent. getPostContents walks the array and hands
 * each object to resolveFloorInfoContent, which picks a text or image content type from its "type"
 * key. Parse failures at both levels are logged and caught, so callers get partial results rather
 * than exceptions.
 */
package com.dalrira.bbs.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostContentInfo extends Entity {
    private static final String TAG = "PostContentInfo";
    public int collectedFlag;
    public int recommentFlag;
    public int replies;
    public int recommends;
    public String postSubjet;
	public String hostId;
	public String forumID;
	public String forumName;
	public int totalpage;
	public int finalpage;

    public List<PostFloorInfo> floorList;
    public String message;
    public String result;
    public String user_meet = "";

    public PostContentInfo() {
        // Starts empty so floors can be added without a null check.
        floorList = new ArrayList<PostContentInfo.PostFloorInfo>();
    }

    public static class PostFloorInfo extends Entity {
		public String authorName;
		public String dateLine;
		public String postId;
		public String authordId;
		public String isStick;
		public String isHotRecommended;
		public ConcreteContent contents;
        public String custonstatus;
		public String avatarstatus;
		public String vipflag;

		public String subject;
		public String ishonor;
		public int position;
		public String moblieFrom;
		public String mobileVersion;
		public String apkVersion;
		public String istest;
		public String avatarUrl;
		public int showstamp = 0;
        public String stamp_tag = "22";
        public String grouptitle = "";
        public String groupid = "";
    }

    /**
     * Returns null only when jary is null; otherwise add is called once per element, so [] gives a
     * ConcreteContent with nothing added.
     */
    public static ConcreteContent getPostContents(JSONArray jary) {
        ConcreteContent postContents = null;
        if (jary != null) {
            postContents = new ConcreteContent();
            int aryLen = jary.length();
            for (int i = 0; i < aryLen; i++) {
                try {
                    // A non-object element makes getJSONObject throw; it is logged and skipped,
                    // and the later elements still parse.
                    postContents.add(resolveFloorInfoContent(jary.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Resolve postContents failed!");
                }
            }
        }

        return postContents;
    }

	/**
	 * Example: {"type":"image","url":"a.jpg"} yields a ContentImage named "image" with data
	 * "a.jpg"; an unknown type or a missing "type" key yields null, which the caller still passes
	 * to add.
	 */
	private static ContentType resolveFloorInfoContent(JSONObject jMessage) {
        ContentType floorInfoContent = null;
        if (jMessage != null) {
            try {
                String type = jMessage.getString("type");
                if (type.equals("text")) {
                    floorInfoContent = new ContentText();
                    floorInfoContent.setTypeName(type);
                    // If "content" is missing, the throw comes after the object is built, so it is
                    // returned with its type name set but no data; "url" behaves the same for
                    // images.
                    floorInfoContent.setTypeData(jMessage.getString("content"));
                } else if(type.equals("image")) {
                    floorInfoContent = new ContentImage();
                    floorInfoContent.setTypeName(type);
                    floorInfoContent.setTypeData(jMessage.getString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "Resolve floorInfoContent failed!");
            }
        }

        return floorInfoContent;
    }
}
