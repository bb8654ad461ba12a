package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * 系统消息列表（缓存用）。
 */
public class SysInfoList extends Entity {

	public int pageSize; //总页数
	public int curPageSize; //当前页
	public int PostCount; //总条数
	public ArrayList<SysInfoItem> InfoList;

	public SysInfoList() {
		super();
		InfoList = new ArrayList<SysInfoItem>();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int size() {
		return InfoList.size();
	}
}
