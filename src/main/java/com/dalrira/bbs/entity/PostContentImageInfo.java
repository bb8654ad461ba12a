/*
 * Image URL list, created empty, plus an index string defaulting to empty.
 */
package com.dalrira.bbs.entity;

import java.util.ArrayList;

public class PostContentImageInfo extends Entity {
	public ArrayList<String> imageUrls = new ArrayList<String>();	
	public String index = "";
	
}
