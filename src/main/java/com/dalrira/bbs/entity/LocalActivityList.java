package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * 同城活动列表（activity_list 的 JSON）：type、page_num 和 datalist。
 */
public class LocalActivityList extends Entity {

	public String type = "";
	public String page_num;
	public ArrayList<LocalActivityInfo> datalist = new ArrayList<LocalActivityInfo>();

	public LocalActivityList() {
		super();
	}

	public String getType() {
		return type != null ? type : "";
	}

	public String getPageNum() {
		return page_num;
	}

	public void setPageNum(String pageNum) {
		this.page_num = pageNum;
	}
}
