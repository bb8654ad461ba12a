/*
 * Plain data holder for a single system notice, with all fields public strings.
 */
package com.dalrira.bbs.entity;

public class SysInfoItem extends Entity {
    public String mUserID;
    public String isNew;
    public String type;
    public String Content;
    public String Username;
    public String Tid;
    public String Pid;
    public String Url;
    public String mDateTime;
}
