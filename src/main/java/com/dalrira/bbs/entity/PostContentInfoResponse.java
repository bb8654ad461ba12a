/*
 * Response fields for a post, from collected and recommended flags to reply and page counts, all
 * strings defaulting to empty.
 */
package com.dalrira.bbs.entity;

public class PostContentInfoResponse extends Entity{
    public String isCollected = "";
    public String pid = "";
    public String fid = "";
    public String postSubject = "";
    public String imageurl = "";
    public String isRecommend = "";
    public String authorid = "";
    public String recommendNum = "";
    public String replyNum = "";
    public String pageCount = "";

}
