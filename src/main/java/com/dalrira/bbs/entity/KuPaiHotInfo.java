/*
 * Holds a topic list response: code, message and a list of topic entries, all strings that default
 * to "".
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

//酷拍话题
public class KuPaiHotInfo extends Entity {

	public String code = "";
	public String message = "";
	public ArrayList<Data> data = new ArrayList<Data>(); 
	
	/**
	 * An inner, non-static class, so each Data needs an enclosing KuPaiHotInfo instance to be
	 * created.
	 */
	public class Data extends Entity {
		public String tagid = "";
		public String tagname = "";
		public String tagdesc = "";
		public String sort = "";
		public String tagimg = "";
		public String banner = "";
	}
	


}
