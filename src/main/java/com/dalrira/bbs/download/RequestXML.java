package com.dalrira.bbs.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dalrira.bbs.util.DeviceUtil;
import com.dalrira.bbs.util.PreferenceUtil;
import com.dalrira.bbs.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds one request document: fixed device attributes, then caller attributes, then simple child
 * elements, then raw XML fragments, all inside a single request root.
 */
public class RequestXML {
    public static final String DOCUMENT_TAG = "request";
    private static final String ATTR_USERNAME = "username";
    private static final String ATTR_SN = "sn";
    private static final String ATTR_PLATFORM = "platform";
    private static final String ATTR_PLATFORM_VER = "platver";
    private static final String ATTR_DENSITY = "density";
    private static final String ATTR_SCREEN_SIZE = "screensize";
    private static final String ATTR_APP_KEY = "appkey";
    private static final String ATTR_CHANNEL_ID = "channelid";
    private static final String ATTR_SDK_VERSION = "sdkversion";
    private static final String ATTR_LANGUAGE = "language";
    private static final String ATTR_MOBILE_TYPE = "mobiletype";

    private static final String ATTR_PROTOCOL_VERSION = "version";
    private static final String ATTR_SEQ = "seq";
    private static final String ATTR_OPERATOR = "networkoperator";
    private static final String ATTR_CURRENT_NET = "currentnet";
    private static final String ATTR_SIM_SERIA = "simserianumber";
    private static final String APP_VERSION = "appversion";

    private Context mContext;
    private ConcurrentHashMap<String, String> mAttrMap;
    private ConcurrentHashMap<String, String> mElementMap;
    private ArrayList<String> mElementXmlList;
    private String mMethodName;

    /**
     * The method name is only stored here; toXML never writes it into the document.
     */
    public RequestXML(Context context, String methodName) {
        mContext = context;
        mAttrMap = new ConcurrentHashMap<String, String>();
        mElementMap = new ConcurrentHashMap<String, String>();
        mElementXmlList = new ArrayList<String>();
        mMethodName = methodName;
    }

    /**
     * Reusing a key replaces the earlier value. A null key or value throws NullPointerException
     * here, unlike putElement.
     */
    public void putAttr(String key, String value) {
        mAttrMap.put(key, value);
    }

    public String removeAttr(String key) {
        return mAttrMap.remove(key);
    }

    /**
     * ConcurrentHashMap rejects null keys and values; the catch drops such a pair silently, so a
     * null value never becomes an empty element.
     */
    public void putElement(String elementName, String elementValue) {
        try {
            mElementMap.put(elementName, elementValue);
        } catch (Exception e) {
        }
    }

    public String removeElement(String elementName) {
        return mElementMap.remove(elementName);
    }

    /**
     * The fragment is written verbatim, without escaping, after all map elements. List order is
     * kept, and a repeated fragment is written twice.
     */
    public void putElementXml(String elementXml) {
        mElementXmlList.add(elementXml);
    }

    public String getMethodName() {
        return mMethodName;
    }

    /**
     * Caller attributes follow the common ones, so a caller key equal to a common name such as
     * "seq" produces a duplicate attribute, not an override.
     */
    public String toXML() {
        StringBuffer content = new StringBuffer();
        content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        content.append("<request ");
        content.append(appendCommonAttr());
        content.append(appendAttr());
        content.append(">");

        content.append(appendElement());
        content.append(appendElementXml());

        content.append("</request>");
        return content.toString();
    }

    private String appendCommonAttr() {
        StringBuffer sb = new StringBuffer();
        sb.append(attribute(ATTR_USERNAME, "appstore"));
        sb.append(attribute(ATTR_SN, DeviceUtil.getIMEI(mContext)));
        sb.append(attribute(ATTR_PLATFORM, "1"));
        sb.append(attribute(ATTR_PLATFORM_VER, DeviceUtil.getSDKVersion()));
        sb.append(attribute(ATTR_DENSITY, String.valueOf(DeviceUtil.getScreenDensityDpi(mContext))));
        sb.append(attribute(ATTR_SCREEN_SIZE, DeviceUtil.getResolution(mContext)));

        // A failing preference read drops only appkey and channelid; every other attribute is
        // still written. The defaults apply when the keys were never stored.
        try {
            String appKey = PreferenceUtil.getInstance(mContext).getPreference("appKey", "empty");
            String channel = PreferenceUtil.getInstance(mContext).getPreference("channel", "defaultchannel");
            sb.append(attribute(ATTR_APP_KEY, appKey));
            sb.append(attribute(ATTR_CHANNEL_ID, channel));
        } catch (Exception e) {
            e.printStackTrace();
        }

        sb.append(attribute(ATTR_SDK_VERSION, "1.25"));
        sb.append(attribute(ATTR_LANGUAGE, Locale.getDefault().getLanguage()));
        sb.append(attribute(ATTR_MOBILE_TYPE, DeviceUtil.getDeviceModel()));


        sb.append(attribute(ATTR_PROTOCOL_VERSION, "1"));
        sb.append(attribute(ATTR_SEQ, "0"));

        sb.append(attribute(APP_VERSION, DeviceUtil.getVersionCode(mContext) + ""));
        sb.append(attribute(ATTR_CURRENT_NET, getCurrentNet(mContext)));

        sb.append(attribute(ATTR_OPERATOR, getOperator(mContext)));
        sb.append(attribute(ATTR_SIM_SERIA, DeviceUtil.getSimSeria(mContext)));
        return sb.toString();
    }

    private String appendAttr() {
        StringBuffer sb = new StringBuffer();
        // Hash map order, not insertion order, so attribute order can differ between requests with
        // the same content.
        for (Iterator<String> iter = mAttrMap.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            sb.append(attribute(key, mAttrMap.get(key)));
        }
        return sb.toString();
    }

    /**
     * Each attribute carries a trailing space so results can be joined directly; ("seq", "0")
     * gives seq="0" followed by a space. makeSafe runs before escaping.
     */
    private String attribute(String key, String val) {
        return key + "=\"" + StringUtil.escapeXML(StringUtil.makeSafe(val)) + "\" ";
    }

    private String appendElement() {
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> iter = mElementMap.keySet().iterator(); iter.hasNext(); ) {
            String name = iter.next();
            sb.append(element(name, mElementMap.get(name)));
        }
        return sb.toString();
    }

    private String appendElementXml() {
        StringBuffer sb = new StringBuffer();
        for (String elementXml : mElementXmlList) {
            sb.append(elementXml);
        }
        return sb.toString();
    }

    /**
     * Only the value is escaped, so the name must already be a valid XML element name.
     */
    private String element(String name, String value) {
        return "<" + name + ">" + StringUtil.escapeXmlContent(StringUtil.makeSafe(value)) + "</" + name + ">";
    }

    /**
     * "2G" means GPRS or EDGE only; every other mobile subtype, LTE included, reports "3G". No
     * active network, or a type such as Ethernet, gives "unKnown".
     */
    public static String getCurrentNet(Context context) {
        ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conmgr.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ((info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)
                        || (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)) ? "2G" : "3G";
            }
        }
        return "unKnown";
    }

    /**
     * Concatenating onto "" turns a null operator into the text "null" instead of a null return.
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = "";
        operator += tm.getNetworkOperator();
        return operator;
    }
}
