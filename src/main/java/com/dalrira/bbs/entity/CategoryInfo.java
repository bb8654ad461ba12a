/*
 * Describes one category and its boards; name and the board list start non-null and fidcommon
 * starts at 0.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

/**
 * 目录
 */
public class CategoryInfo extends Entity {
	public String name = "";
	public String description;
	public String displays;
	public String hasMore;

	public int fidcommon = 0;

	public ArrayList<BlockInfo> blockInfoList = new ArrayList<BlockInfo>();

}
