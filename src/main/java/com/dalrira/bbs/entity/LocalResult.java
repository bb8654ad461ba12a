/*
 * Base result with a status number and message, both kept as strings.
 */
package com.dalrira.bbs.entity;

public class LocalResult extends Entity{
    public String ret_no;
    public String ret_message;
}
