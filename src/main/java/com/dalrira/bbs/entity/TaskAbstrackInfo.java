/*
 * Holds a task summary: a completed count, a total count and the task entries.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class TaskAbstrackInfo{
	public  int completed;
	public  int total;
	public ArrayList<TaskDataInfo> datas;
	public TaskAbstrackInfo(){
		// Starts with an empty list, so callers can add entries without a null check.
		datas = new ArrayList<TaskDataInfo>();
	}
}
