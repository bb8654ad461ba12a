/*
 * A serializable board entry: its block, icon, fid, title, flag string and image URL.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;

public class ModelInfo extends Entity implements Serializable{
	public BlockInfo block;
	public String icon;
	public String fid;
	public String title;
	public String isbugforum;
	public String imgUrl;// block ico
}
