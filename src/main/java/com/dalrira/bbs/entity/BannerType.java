/*
 * Describes where a banner leads; typeValue starts as an empty string while every other field
 * starts null.
 */
package com.dalrira.bbs.entity;

import java.util.List;

public class BannerType extends Entity{
	public String typeValue = "";
	public String coPosId = null;
	public BlockInfo bInfo = null;
	public String packageName = null;
	public String webUrl = null;
	public List<ModelInfo> info = null;
}
