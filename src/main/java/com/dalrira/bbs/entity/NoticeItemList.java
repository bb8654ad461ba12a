/*
 * Holds notice items in a list created empty at construction.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class NoticeItemList extends Entity {

	public ArrayList<NoticeItem> noticeItemList = new ArrayList<NoticeItem>();

}
