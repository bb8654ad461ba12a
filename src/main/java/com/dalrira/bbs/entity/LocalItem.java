/*
 * A single key and value string pair, both null until assigned.
 */
package com.dalrira.bbs.entity;

public class LocalItem {
    public String key;
    public String value;

}
