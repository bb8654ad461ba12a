/*
 * Floor ids pid, authorid, uid and replyTo, each defaulting to empty.
 */
package com.dalrira.bbs.entity;

public class PostFloorInfo extends Entity {
    public String pid = "";
    public String authorid = "";
    public String uid = "";
    public String replyTo = "";
}
