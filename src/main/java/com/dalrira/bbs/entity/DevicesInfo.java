/*
 * Collects device identifiers, model and brand names, app and system versions and screen size in
 * public fields; every string starts null and both ints start at 0, so readers should check before
 * use.
 */
package com.dalrira.bbs.entity;

public class DevicesInfo {
	//机器ID
	public String mDevicesId = null;
	public String mSubscriberId1 = null;
	public String mSubscriberId2 = null;
	//序列号
	public String mSN = null;
	//IMEI
	public String mIMEI = null;
	//MEID
	public String mMEID = null;
	//IMSI
	public String mIMSI = null;
	public String mIMSI2 = null;
	//机型
	public String mProductName = null;
	//机器品牌
	public String mBrandName = null;
	public String mZalreLorName = null;
	//apk version
	public String ApkVersion = null;
	//system version
	public String SystemVersion = null;
	public int mHeight;
	public int mWidth;
}
