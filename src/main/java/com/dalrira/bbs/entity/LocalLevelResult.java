/*
 * A result status carrying the list of level rows in datalist.
 */
package com.dalrira.bbs.entity;

import java.util.List;

public class LocalLevelResult extends LocalResult {
    public List<LocalLevel> datalist;
}
