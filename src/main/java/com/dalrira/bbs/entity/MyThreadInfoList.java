package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * My threads / replies / @me / recommended list (for the cache).
 */
public class MyThreadInfoList extends Entity {

	public int pageSize; //total pages
	public int curPageSize; //current page
	public int threadCount; //total items
	public ArrayList<MythreadInfo> ThreadInfoList;

	public MyThreadInfoList() {
		super();
		ThreadInfoList = new ArrayList<MythreadInfo>();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int size() {
		return ThreadInfoList.size();
	}
}
