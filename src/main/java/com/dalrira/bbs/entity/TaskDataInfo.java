/*
 * Public data holder for one task, plus the thread fields that go with it.
 */
package com.dalrira.bbs.entity;

public class TaskDataInfo {
	public String Taskid;
	public String Name;
	public String Description;
	public int    prize;
	public int    bonus;
	public String reward_cn;
	public String Status;
	/**
	 * Both counters start at zero until they are filled in.
	 */
	public int    nums              = 0;
	public int    donenums          = 0;
	
	public String thread_url;
	public String tid;
	public String Uid;
	public String subject;
	public String fid;
}
