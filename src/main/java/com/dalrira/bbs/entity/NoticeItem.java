/*
 * One notice's thread and post ids, text, link and comment count.
 */
package com.dalrira.bbs.entity;

public class NoticeItem extends Entity{
	public String tid;
	public String pid;
	public String noticeContent;
	public String noticeUrl;
	public String noticeCommentNum;

}
