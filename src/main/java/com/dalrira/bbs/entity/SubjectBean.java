/*
 * Describes a subject or category with ids, text, icon, ad and count fields, and keeps a list of
 * child SubjectBean entries. The child list is private and created empty; addSubCategory appends
 * to it, and getSubCategory returns the live list, so changes made through it show up here.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class SubjectBean extends XMLData {

	private static final long serialVersionUID = 281124434506571185L;

	public int id;
	public String name;
	public String description;
	public String iconUrl;
	public String briefdescription;
	public String shortdescription;
	public int browsernumber;
	public int gameNumber;
	public String pubdate;
	public String adIcon;
	public String adUrl;
	public String type;
	public String adType;
	public String adId;
	public int categorytype;
	public boolean is_paddingitem = false;

	private ArrayList<SubjectBean> mSubCategory = new ArrayList<SubjectBean>();

	public void addSubCategory(SubjectBean category) {
		mSubCategory.add(category);
	}

	public ArrayList<SubjectBean> getSubCategory() {
		return mSubCategory;
	}
}
