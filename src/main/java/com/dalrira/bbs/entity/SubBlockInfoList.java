package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * Thread list of a forum section (for the cache).
 */
public class SubBlockInfoList extends Entity {

	public int pageSize; //total pages
	public int curPageSize; //current page
	public ArrayList<SubBlockInfo> blockListDetails;

	public SubBlockInfoList() {
		super();
		blockListDetails = new ArrayList<SubBlockInfo>();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
