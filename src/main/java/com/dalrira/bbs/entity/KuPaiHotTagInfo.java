/*
 * Holds one page of posts under a topic, with paging figures and an optional top block. Nested
 * classes are non-static inner classes, so creating them needs an enclosing instance.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class KuPaiHotTagInfo extends Entity {
	
	public String code = "";
	public String message = "";
	public ArrayList<Data> data = new ArrayList<Data>();
	public Pageintor pagintor = new Pageintor();
	/**
	 * The only field not initialised, so it stays null until assigned.
	 */
	public KuPaiHotTagTopInfo mKuPaiHotTagTopInfo;
	
	public class Data extends Entity {
		/**
		 * Starts as an empty Image, so image fields can be read without a null check.
		 */
		public Image image = new Image();
		public String author = "";
		public String description = "";
		public String views = "";
		public String replies = "";
		public String recommend_add = "";
		public String dateline = "";
		public String recomment_flag = "";
		public String avatar = "";
		public String tid = "";
		public String authorid = "";
		public String fans = "";
	}
	
	public class Image extends Entity {
		public String imgurl = "";
		public String width = "";
		public String height = "";
	}
	
	/**
	 * Page numbers and counts are kept as strings, so callers must convert them to compute with
	 * them.
	 */
	public class Pageintor extends Entity {
		public String page = "";
		public String pagesize = "";
		public String pagecount = "";
		public String datacount = "";
	}
}
