package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * Private-letter list (for the cache).
 */
public class LetterListInfo extends Entity {

	public int pageSize; //total pages
	public int curPageSize; //current page
	public int threadCount; //total items
	public ArrayList<LetterItemInfo> ThreadInfoList;

	public LetterListInfo() {
		super();
		ThreadInfoList = new ArrayList<LetterItemInfo>();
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
