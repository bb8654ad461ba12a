package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * 版块帖子列表（缓存用）。
 */
public class SubBlockInfoList extends Entity {

	public int pageSize; //总页数
	public int curPageSize; //当前页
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
