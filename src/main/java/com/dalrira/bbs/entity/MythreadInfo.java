/*
 * Holds one thread entry and builds it from a JSON object through parseItem.
 */
package com.dalrira.bbs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MythreadInfo extends Entity {
    public String tid;
    public String uid;
    public String username;
    public String dateline;
    public String pid;
    public String special;
    public String subject;
    public String thread_url;
    public String views;
    public String page_total = "";
    public String bug_thread = "";
    public String isnew;
    public String message;

    /**
     * Keys read without a has() check (tid, username, dateline, subject, message, thread_url,
     * page_total) throw JSONException when missing, so no item comes back; uid, pid, special,
     * bug_thread, views and isnew are read only when present and otherwise stay null, or "" for
     * bug_thread.
     */
    public static MythreadInfo parseItem(JSONObject items_obj) throws JSONException {
        MythreadInfo item = new MythreadInfo();
        item.tid = items_obj.getString("tid");
        if(items_obj.has("uid")){
            item.uid = items_obj.getString("uid");
        }
        item.username = items_obj.getString("username");
        item.dateline = items_obj.getString("dateline");
        if(items_obj.has("pid")){
            item.pid = items_obj.getString("pid");
        }
        if(items_obj.has("special")){
            item.special = items_obj.getString("special");
        }
        if(items_obj.has("bug_thread")){
            // Read as an int and turned into text, so a JSON 2 becomes "2"; a non-numeric value
            // throws.
            item.bug_thread = items_obj.getInt("bug_thread") + "";
        }
        item.subject = items_obj.getString("subject");
        item.message = items_obj.getString("message");
        item.thread_url = items_obj.getString("thread_url");

        if(items_obj.has("views")){
            item.views = items_obj.getString("views");
        }
        // Same int-to-text step; the "" default is replaced on every successful parse.
        item.page_total = items_obj.getInt("page_total") + "";
        if(items_obj.has("isnew")){
            item.isnew = items_obj.getString("isnew");
        }
        return item;
    }
}
