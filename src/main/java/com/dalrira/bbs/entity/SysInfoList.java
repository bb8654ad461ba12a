package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * System message list (for the cache).
 */
public class SysInfoList extends Entity {

	public int pageSize; //total pages
	public int curPageSize; //current page
	public int PostCount; //total items
	public ArrayList<SysInfoItem> InfoList;

	public SysInfoList() {
		super();
		InfoList = new ArrayList<SysInfoItem>();
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int size() {
		return InfoList.size();
	}
}
