/*
 * Holds one board thread row and builds it from a JSON object through parseItem. Most keys are
 * required and a few optional; showstamp and recomment_flag start at 0 and stamp_tag at "22" until
 * parsing overwrites them.
 */
package com.dalrira.bbs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SubBlockInfo extends Entity {
    public String tid;
    public String fid;
    public String uid;
    public String username;
    public String groupid;
    public String grouptitle;
    public String avatarstatus;
    public String vipflag;
    public String displayorder;
    public String digest;
    public String views;
    public String replies;
    public String authorimg;
    public String attachmentimg_1;
    public String attachmentimg_2;
    public String attachmentimg_3;
    public String thread_url;
    public String message;
    public String subject;
    public String dateline;
    public String attachment;
    public String posttableid;
    public String recommend_add;
    public String heats;
    public String page_total;
    public String banner_block_url;

    public int recomment_flag = 0;
    public int showstamp = 0;
    public String stamp_tag = "22";
    /**
     * Required keys (tid, fid, subject, dateline, views, replies, attachment, displayorder,
     * digest, heats, recommend_add, uid, username, avatarstatus, message, authorimg,
     * attachmentimg_1, attachmentimg_2, thread_url, page_total, showstamp, stamp_tag,
     * recomment_flag) throw JSONException when missing, so no item is returned; banner_block_url,
     * vipflag, groupid, grouptitle and attachmentimg_3 are read only when present and otherwise
     * stay null.
     */
    public static SubBlockInfo parseItem(JSONObject items_obj) throws JSONException {
        SubBlockInfo item = new SubBlockInfo();
        item.tid = items_obj.getString("tid");
        item.fid = items_obj.getString("fid");
        item.subject = items_obj.getString("subject");
        item.dateline = items_obj.getString("dateline");
        if (items_obj.has("banner_block_url")){
            item.banner_block_url = items_obj.getString("banner_block_url");
        }
        item.views = items_obj.getString("views");
        item.replies = items_obj.getString("replies");
        item.attachment = items_obj.getString("attachment");
        item.displayorder = items_obj.getString("displayorder");
        item.digest = items_obj.getString("digest");
        item.heats = items_obj.getString("heats");
        item.recommend_add = items_obj.getString("recommend_add");
     
        item.uid = items_obj.getString("uid");
        item.username = items_obj.getString("username");
        if(items_obj.has("vipflag")){
          item.vipflag = items_obj.getString("vipflag");
        }
        if (items_obj.has("groupid")) {
            item.groupid = items_obj.getString("groupid");
        }
        if (items_obj.has("grouptitle")) {
            item.grouptitle = items_obj.getString("grouptitle");
        }
        item.avatarstatus = items_obj.getString("avatarstatus");
        item.message = items_obj.getString("message");
        item.authorimg = items_obj.getString("authorimg");
        item.attachmentimg_1 = items_obj.getString("attachmentimg_1");
        item.attachmentimg_2 = items_obj.getString("attachmentimg_2");
        if (items_obj.has("attachmentimg_3")) {
            item.attachmentimg_3 = items_obj.getString("attachmentimg_3");
        }
        item.thread_url = items_obj.getString("thread_url");
        item.page_total = items_obj.getString("page_total");
        // Read with getInt, so a JSON 1 or "1" gives 1 and a non-numeric value throws; since the
        // key is required, the default 0 holds only for instances built without parseItem.
        item.showstamp = items_obj.getInt("showstamp");
        item.stamp_tag = items_obj.getString("stamp_tag");
        item.thread_url = items_obj.getString("thread_url");
        // Also required, so its 0 default likewise applies only outside parseItem.
        item.recomment_flag = items_obj.getInt("recomment_flag");
        return item;
    }

}
