package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * 我的帖子 / 回复 / @我 / 推荐 列表（缓存用）。
 */
public class MyThreadInfoList extends Entity {

	public int pageSize; //总页数
	public int curPageSize; //当前页
	public int threadCount; //总条数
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
