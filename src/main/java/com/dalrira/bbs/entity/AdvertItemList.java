/*
 * Groups advertisement items and banner items; the constructor creates both lists empty, so
 * callers can add to them without null checks.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;
import java.util.List;

public class AdvertItemList extends Entity {
	public List<AdvertItem> advertItemList;
	public ArrayList<BannerItem> bannerList;
	public AdvertItemList() {
		advertItemList = new ArrayList<AdvertItem>();
		bannerList = new ArrayList<BannerItem>();
	}
}
