package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * 私信列表（缓存用）。
 */
public class LetterListInfo extends Entity {

	public int pageSize; //总页数
	public int curPageSize; //当前页
	public int threadCount; //总条数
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
