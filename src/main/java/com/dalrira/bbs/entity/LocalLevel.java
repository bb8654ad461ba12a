/*
 * One level row: its level, score and logo as strings.
 */
package com.dalrira.bbs.entity;

public class LocalLevel {
    public String level;
    public String score;
    public String logo;
}
