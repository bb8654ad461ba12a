/*
 * Holds one activity's ids, text, URL, image and counters as strings; only city_name starts
 * non-null, as an empty string.
 */
package com.dalrira.bbs.entity;

public class LocalActivityInfo extends Entity {
    public String tid;
    public String fid;
    public String subject;
    public String message;
    public String thread_url;
    public String b_attachmentimg_1;
    public String views, replies, apply_users;
    public String city_name = "";

}
