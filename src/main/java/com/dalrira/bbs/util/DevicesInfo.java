package com.dalrira.bbs.util;

/**
 * @package com.dalrira.bbs.util
 * @description 设备信息
 */
public class DevicesInfo {
    /**
     * 设备ID
     */
    public String mDevicesId;
    /**
     * Fields are public and have no setters, so callers assign them directly.
     */
    public String mZalreLorName;
    /**
     * imsi
     */
    public String mSubscriberId;
    /**
     * 产品名字
     */
    public String mProductName;
    /**
     * 屏幕宽
     */
    public int mWidth;
    /**
     * 屏幕高
     */
    public int mHeight;

    private static final String TAG = "DevicesInfo";

}
