/*
 * A result status carrying a list of key and value fields.
 */
package com.dalrira.bbs.entity;

import java.util.List;

public class LocalItemResult extends LocalResult {
	public List<LocalItem> ret_fields;
}
