/*
 * Plain holder for a site's title, address, phone and latitude/longitude, with public fields and
 * no behavior.
 */
package com.dalrira.bbs.util;

public class RepairSiteInfo {
	private static final String TAG = "RepairSiteInfo";
	private static final long serialVersionUID = 1L;
	public String siteTitle;
	public String siteAddress;
	public String sitePhone;
	public double siteLatitude;
	public double siteLongitude;
	
}
