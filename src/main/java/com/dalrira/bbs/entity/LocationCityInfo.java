package com.dalrira.bbs.entity;

/**
 * 城市（city.php 的 JSON 项）：name、fid、first_char；sortLetters 为本地按拼音算出的分组字母。
 */
public class LocationCityInfo extends Entity {

	public String name;
	public String fid;
	public String first_char;
	public String sortLetters;

	public LocationCityInfo() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
