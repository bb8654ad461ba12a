/*
 * Wraps an activity list response, reaching the nested datalist inside activity_list through
 * accessors that read, replace, count or clear it.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class LocalActivityInfoList extends LocalResult {
    /**
     * Built at construction, so the accessors do not hit a null activity_list unless a caller
     * replaces this public field.
     */
    public LocalActivityList activity_list = new LocalActivityList();

    public ArrayList<LocalActivityInfo> getLocalActivityInfo() {
        return activity_list.datalist;
    }

    public int size() {
        // Gives 0 for a null datalist instead of throwing.
        return activity_list.datalist != null ? activity_list.datalist.size() : 0;
    }

    public void setLocalActivityInfo(ArrayList<LocalActivityInfo> localActivityInfo) {
        this.activity_list.datalist = localActivityInfo;
    }

    public void clear() {
        activity_list.datalist.clear();
    }

    public int curPageSize;
}
