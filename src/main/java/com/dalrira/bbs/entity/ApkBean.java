/*
 * Describes one downloadable application package with display, rating, category, gift and server
 * fields. Only nine fields travel through toJson and fromJson: _id, pkgName, title, size, version,
 * versionCode, iconUrl, apkUrl and rcmdReason. The others keep their defaults after fromJson.
 * Equality and hashing use pkgName alone, so two beans with the same package name count as one
 * item in sets and maps.
 */
package com.dalrira.bbs.entity;

import org.json.JSONObject;

public class ApkBean extends XMLData {
	private static final long serialVersionUID = 3377270185017650077L;
	public int _id;
	public String pkgName;
	public String title;
	public float rating;
	public int categoryId;
	public long size;
	public String version;
	public String company;
	public int downloadCount;
	public String description;
	public String adIcon;
	public String iconUrl;
	public int versionCode;
	public String[] snapshotUrls;
	public String apkUrl;
	public String rcmdReason;
	public String categoryName;
	public int installed;
	public String lastUpdate;
	public String adType;
	public int sId;
	public String adId;
	public String author;
	public String giftname;
	public String robname;
	public String servername;
	public String giftid;
	public String robid;
	public String serverid;
	public String giftintro;
	public String robintro;
	public String serverintro;
	public String giftpicurl;
	public String robpicurl;
	public String serverpicurl;
	public String giftdate;
	public String robdate;
	public String serverdate;
	public String giftsumNum;
	public String robsumNum;


	/**
	 * Writes the nine JSON-carried fields in order; if a put throws, the error is printed and
	 * whatever was added before it is still returned as text.
	 */
	public String toJson() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("_id", _id);
			jObject.put("pkgName", pkgName);
			jObject.put("title", title);
			jObject.put("size", size);
			jObject.put("version", version);
			jObject.put("versionCode", versionCode);
			jObject.put("iconUrl", iconUrl);
			jObject.put("apkUrl", apkUrl);
			jObject.put("rcmdReason", rcmdReason);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}

	/**
	 * Reads the same nine keys with opt getters, so a missing key yields 0 or an empty string
	 * instead of failing; text that does not parse as a JSON object makes the method return null.
	 */
	public static ApkBean fromJson(String json) {
		ApkBean item = null;
		try {
			item = new ApkBean();
			JSONObject jObject = new JSONObject(json);
			item._id = jObject.optInt("_id");
			item.pkgName = jObject.optString("pkgName");
			item.title = jObject.optString("title");
			item.size = jObject.optLong("size");
			item.version = jObject.optString("version");
			item.versionCode = jObject.optInt("versionCode");
			item.iconUrl = jObject.optString("iconUrl");
			item.apkUrl = jObject.optString("apkUrl");
			item.rcmdReason = jObject.optString("rcmdReason");
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/**
	 * Hash comes from pkgName only, to match equals; a null name gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pkgName == null) ? 0 : pkgName.hashCode());
		return result;
	}

	/**
	 * Beans are equal when their classes match exactly and both pkgName values are null or equal
	 * strings; every other field is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApkBean other = (ApkBean) obj;
		if (pkgName == null) {
			if (other.pkgName != null)
				return false;
		} else if (!pkgName.equals(other.pkgName))
			return false;
		return true;
	}

}
