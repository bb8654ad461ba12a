/*
 * One page of users with total_num, page_num and page_end counters.
 */
package com.dalrira.bbs.entity;

import java.util.List;

public class LocalUserList {
    public int total_num;
    public int page_num;
    public int page_end;
    public List<LocalUser> datalist;
}
