/*
 * Holds one banner's image address, load flag, target type and block identity.
 */
package com.dalrira.bbs.entity;

public class BannerItem extends Entity {
	public String loadImgflag;
	public String imgUrl;
	public BannerType blockType;
	public String blockId;
	public String blockTitle;
}
