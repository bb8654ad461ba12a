/*
 * Holds one thread row as strings: ids, counters, author and group details, message, attachment
 * image fields in plain and b_ forms, URL, and stamp and VIP fields.
 */
package com.dalrira.bbs.entity;

public class LocalThread {
    public String tid;
    public String disploayorder;
    public String fid;
    public String subject;
    public String dateline;
    public String digest;
    public String views;
    public String replies;
    public String heats;
    public String attachment;
    public String recommend_add;
    public String uid;
    public String username;
    public String groupid;
    public String grouptitle;
    public String avatarstatus;
    public String message;
    public String authorimg;
    public String attachmentimg_1;
    public String b_attachmentimg_1;
    public String b_attachmentimg_2;
    public String b_attachmentimg_3;
    public String attachmentimg_3;
    public String attachmentimg_2;
    public String thread_url;
    public String special;
    public String stamp;
    public String pic;
    public String guid;
    public String verify1;
    public String showstamp;
    public String stamp_tag;
    public String vipflag;
    /**
     * Has no default here, so it stays null until set, unlike LocalActivityInfo's empty string.
     */
    public String city_name;
}
