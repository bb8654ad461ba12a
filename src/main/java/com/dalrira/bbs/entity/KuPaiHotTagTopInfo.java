/*
 * Serializable holder of a topic header: the tag details and a list of hot users, wrapped in code,
 * message and publish.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class KuPaiHotTagTopInfo implements Serializable {
	public String code = "";
	public String message = "";
	public Data data = new Data();
    public String publish = "";
	/**
	 * The inner classes are non-static and implement Serializable, so serializing them also writes
	 * the enclosing KuPaiHotTagTopInfo.
	 */
	public class Data implements Serializable {
		public Tag tag = new Tag();
		public ArrayList<Hot> hot = new ArrayList<Hot>();
	}

	public class Hot implements Serializable {
		public String authorid = "";
		public String author = "";
		public String zan = "";
		public String avatar = "";
	}
	
	public class Tag implements Serializable  {
		public String tagid = "";
		public String tagname = "";
		public String tagdesc = "";
		public String sort = "";
		public String tagimg = "";
		public String topimg = "";
	}
		

}
