package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * Same-city activity list (the JSON of activity_list): type, page_num and datalist.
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
