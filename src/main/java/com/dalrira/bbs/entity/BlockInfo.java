/*
 * Describes one forum board with its counters, icon, moderator list and thread types, built from a
 * JSON object by parseItem. parseItem fails with a JSONException at the first missing key, while
 * the two list helpers skip bad elements and keep the rest. The string defaults matter only for
 * instances created without parsing.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockInfo extends Entity {
	public String fid;
	public String name;
	public String favtimes = "0";
	public String todayposts = "0";
	public String threads = "0";
	public String posts = "0";
	public String icon;
	public List<Moderator> moderators;
	public List<SubListInfo> types;
	public String description = "";
	public String recommend = "no";
	public boolean isSubscribed;
	public int isbugforum = 0;

	/**
	 * Uses strict getters, so a missing or mistyped key, including a missing moderators or types
	 * array, aborts the whole board before the lenient helpers can run.
	 */
	public static BlockInfo parseItem(JSONObject jsonObj) throws JSONException {
		BlockInfo item = new BlockInfo();
		item.fid = jsonObj.getString("fid");
		item.name = jsonObj.getString("name");
		item.favtimes = jsonObj.getString("favtimes");
		item.todayposts = jsonObj.getString("todayposts");
		item.icon = jsonObj.getString("icon");
		item.threads = jsonObj.getString("threads");
		item.posts = jsonObj.getString("posts");
		item.moderators = parseMod(jsonObj.getJSONArray("moderators"));
		item.types = parseSub(jsonObj.getJSONArray("types"));
		item.description = jsonObj.getString("description");
		item.recommend = jsonObj.getString("recommend");
		item.isbugforum = jsonObj.getInt("isbugforum");
		
		return item;
	}

	/**
	 * Builds one moderator per array element; an element lacking name or uid is printed and
	 * skipped while later ones still load, and a null array gives an empty list.
	 */
	public static List<Moderator> parseMod(JSONArray jsonArray) {
		List<Moderator> mod = new ArrayList<Moderator>();
		Moderator info = null;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject object = jsonArray.getJSONObject(i);
					info  = new Moderator();
					info.name = object.getString("name");
					info.uid = object.getString("uid");
					if (info != null) {
						mod.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mod;
	}

	/**
	 * Same pattern as parseMod, reading name and typeid; three elements where the second lacks
	 * typeid yield a two-item list.
	 */
	public static List<SubListInfo> parseSub(JSONArray jsonArray) {
		List<SubListInfo> mod = new ArrayList<SubListInfo>();
		SubListInfo info = null;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject object = jsonArray.getJSONObject(i);
					info = new SubListInfo();

					info.name = object.getString("name");
					info.typeid = object.getString("typeid");

					if (info != null) {
						mod.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mod;
	}

	public static class Moderator extends Entity {
		public String name;
		public String uid;
	}

	public static class SubListInfo extends Entity {
		public String name;
		public String typeid;
	}

}
