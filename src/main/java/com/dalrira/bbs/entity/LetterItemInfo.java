/*
 * Holds one private-message conversation row, with the sender, the latest message details and UI
 * selection flags.
 */
package com.dalrira.bbs.entity;

public class LetterItemInfo extends Entity {
	public String CommUserID;// 发送者ID
	public String CommName; // 发送者名称
	public String content; // 内容
	public String avatarUrl; // 发送者头像地址
	public String dateLine; // 发送信息日期
	public String SenderName; // 最新一条发送者名称
	public String SenderUserID; // 最新一条发送者ID
	/**
	 * Starts at 0 when no count has been set.
	 */
	public int unreadnum = 0; // 未读消息数量
	/**
	 * Boxed Boolean fields that start as false; assigning null to them is possible, and unboxing a
	 * null would throw.
	 */
	public Boolean isLetterChoiceVisible = false;
	public Boolean isLetterItemChoice = false;
	public Boolean isLetterDelete = false;

}
