/*
 * Product, parts and repair names for one price query row.
 */
package com.dalrira.bbs.entity;

public class PriceQueryItem {
	private static final String TAG = "PriceQueryItem"; 
	public String productName; 
	public String partsName;
	public String repairName;
}
