/*
 * Holds one friend's profile strings, with page_total, mutual and vmutual kept as raw strings,
 * plus the flags isLineVisible, isGuanzhu and isSelect, which start false until set.
 */
package com.dalrira.bbs.entity;

public class AtFriendItem extends Entity {

	/* 好友的用户ID*/
	public String uid;
	
	/* 好友的用户名*/
	public String Friendname;
	
	/*好友的签名*/
	public String signe;
	
	/*好友的真实姓名*/
	public String truename;
	
	/*好友的头像*/
	public String FriendimageUri;
	
	/*好友的头像状态*/
	public String avatarstatus;
	
	/*好友的公司部门*/
	public String department;
	
	/*好友的用户组信息*/
	public String grouptitle;

	public String page_total;

	public String mutual;
	
	public String vmutual;
	
	public boolean isLineVisible;
	
	
	public boolean isGuanzhu;
	
	public boolean isSelect;
}
