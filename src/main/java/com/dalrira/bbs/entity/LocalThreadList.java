/*
 * One page of threads with total_num, page_num and page_end counters.
 */
package com.dalrira.bbs.entity;

import java.util.List;

public class LocalThreadList {
    public int total_num;
    public int page_num;
    public int page_end;
    public List<LocalThread> datalist;
}
