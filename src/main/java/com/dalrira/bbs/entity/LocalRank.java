/*
 * One city's ranking row with heat, thread and member counts, all kept as strings.
 */
package com.dalrira.bbs.entity;

public class LocalRank {
    public String city_name;
    public String fid;
    public String hot;
    public String threads;
    public String membernum;
    public String commoncredits;
    public String icon;
    public String flevel;
}
