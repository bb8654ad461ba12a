/*
 * Container for one page of hot posts with paging figures; only the list is filled at construction
 * and the counts stay 0 until set.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class HotPostInfoList extends Entity{

	public int pageSize; //页大小
	public int hotPostCount; //总数据条数
	public ArrayList<HotPostInfo> hotPostInfoList; //热帖列表

	public int curPageSize; //当前页大小

	public HotPostInfoList() {
		super();
		// Starts empty and non-null, but setHotPostInfoList can replace it with any list,
		// including null.
		hotPostInfoList = new ArrayList<HotPostInfo>();
	}

	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getHotPostCount() {
		return hotPostCount;
	}
	public void setHotPostCount(int hotPostCount) {
		this.hotPostCount = hotPostCount;
	}
	public ArrayList<HotPostInfo> getHotPostInfoList() {
		return hotPostInfoList;
	}
	public void setHotPostInfoList(ArrayList<HotPostInfo> hotPostInfoList) {
		this.hotPostInfoList = hotPostInfoList;
	}

	public void addAll() {
	}	

}
