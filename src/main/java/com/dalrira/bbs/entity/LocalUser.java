/*
 * One user's id, name, avator and level, all as strings.
 */
package com.dalrira.bbs.entity;

public class LocalUser {
    public String uid;
    public String username;
    public String avator;
    public String level;
}
