/*
 * A city, group, credits, level and role record, all kept as strings.
 */
package com.dalrira.bbs.entity;

public class LocalMyInfo {
    public String fid;
    public String city_name;
    public String groupid;
    public String credits;
    public String level;
    public String role;
}
