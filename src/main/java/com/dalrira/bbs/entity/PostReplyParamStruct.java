/*
 * Parameters for sending a reply, from URL and type to target ids, image id and version, all
 * defaulting to empty.
 */
package com.dalrira.bbs.entity;

public class PostReplyParamStruct extends Entity {

	private static final long serialVersionUID = 6623965804652444533L;
	public String replyUrl = "";
	public String relpyType = "";
	public String postTid = "";
	public String replyContent = "";
	public String repliedUserId = "";
	public String repliedFormedType = "";
	public String repliedPostId = "";
	public String imgId = "";
	public String mobileVersion = "";
}
