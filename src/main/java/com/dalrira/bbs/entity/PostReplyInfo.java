/*
 * Holds the result of posting a reply: error code and info, the reply's author, subject, position,
 * time and device details, message parts and credit changes. Every string defaults to empty and
 * both lists start empty, so readers need no null checks after construction.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class PostReplyInfo extends Entity {

	public String error = "";// 是否有错误号码
	public String info = "";// 错误信息
	public String pid = "";// 回复编号
	public String authorid = "";// 回复人编号
	public String author = "";// 回复人名称
	public String avatar = "";// 回复人头像
	public String avatarstatus = "";// 是否有设置头像
	public String isstick = "";// 是否置顶
	public String hotrecommended = "";// 是否是热点推荐
	public String subject = "";// 回复主题
	public ArrayList<Message> message = new ArrayList<Message>();// 回帖详细内容
	public String position = "";// 楼层
	public String dateline = "";// 回复时间
	public String mobile_from = "";// 手机型号
	public String mobile_version = "";// 手机版本号
	public String bbs_version = "";// 客栈版本号
	public ArrayList<CreditChange> credit_change = new ArrayList<CreditChange>();// 获得的积分
	
	/**
	 * Inner, not static, so each Message or CreditChange needs an enclosing PostReplyInfo to be
	 * created.
	 */
	public class Message extends Entity {
		public String type = "";
		public String content = "";
		public String url = "";
	}
	
	public class CreditChange extends Entity{
		public String credit_name= ""; 
		public String change_value= "";	
	}

}
