package com.dalrira.bbs.entity;

/**
 * A city (a JSON item of city.php): name, fid, first_char; sortLetters is the group letter worked out locally from the pinyin.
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
