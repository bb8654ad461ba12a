/*
 * Holds one advertisement entry: a special flag, an image address with a downloaded flag, the page
 * link it opens and an update time.
 */
package com.dalrira.bbs.entity;

public class AdvertItem extends Entity {
	/**
	 * 本广告项是否是特殊广告项
	 */
	public int special;
	public String common;
	public String imageUrl;
	/*
	 * 本广告项是否已经下载广告图
	 * 本变量被初始化成false
	 * 用以表示广告是否被下载
	 */
	public boolean imageReady;
	/*
	 * 本广告项所对应的跳转页面的链接
	 */
	public String chainUrl;
	
	/*
	 * 广告更新时间
	 */
	public String updateTime;
}
