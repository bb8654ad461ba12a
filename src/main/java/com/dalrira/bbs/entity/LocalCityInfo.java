/*
 * Holds one city board's name, counters, icon, announcement and level as strings, all null until
 * set.
 */
package com.dalrira.bbs.entity;

public class LocalCityInfo {

    public String fid;
    public String name;
    public String todayposts;
    public String membernum;
    public String threads;
    public String posts;
    public String commoncredits;
    public String icon;
    public String announce;
    public String flevel;
}
