/*
 * Holds one page of friend items with a page size and friend count, with getters and setters over
 * these public fields.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class MyFriendinfoList extends Entity{
	
	public int pageSize;
    public int friendCount;
	public ArrayList<AtFriendItem> FriendInfoList = new ArrayList<AtFriendItem>();	
	
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setThreadCount(int friendCount) {
        this.friendCount = friendCount;
    }


	public ArrayList<AtFriendItem> getFriendInfoList() {
		return FriendInfoList;
	}

	/**
	 * Stores the given reference, not a copy, so later changes to the caller's list show up here.
	 */
	public void setHotPostInfoList(ArrayList<AtFriendItem> friendInfoList) {
		this.FriendInfoList = friendInfoList;
	}
	
	public void addAll(){
	}
	
	public int curPageSize;

}
