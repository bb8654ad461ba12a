/*
 * Turns a server reply about images into a list of HttpFileResponseInfo, one per entry of a JSON
 * array. One overload reads code, msg and sver from a JSONObject and the entries from its "detail"
 * array. The other takes code and msg from an HttpFileResponse and parses its retData string as
 * the array, leaving sver empty. Each entry copies the shared reply fields and splits its
 * "resolution" value at the first comma into width and height, which the second overload does only
 * for non-empty values.
 */
package com.dalrira.bbs.upload;

import android.text.TextUtils;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpFileResponseInfo {
    public int code;
    public String msg;
    public String sver;
    public String path;
    public String downurl;// 基准图地址
    public String width;
    public String height;
    public String size;
    public String md5;
    /**
     * Filled from Util for the application context whenever an instance is built, including each
     * one parse creates.
     */
    public String mWidth = String.valueOf(Util.getDeviceWidth(
            CoolYouAppState.getApplicationContext()));
    public String mHeight = String.valueOf(Util.getDeviceHeight(
            CoolYouAppState.getApplicationContext()));

    public HttpFileResponseInfo() {
    }

    public static ArrayList<HttpFileResponseInfo> parse(JSONObject jsonObject)
            throws JSONException {
        // Stays null for a null or empty object; an empty "detail" array gives an empty list.
        ArrayList<HttpFileResponseInfo> mdataList = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            mdataList = new ArrayList<HttpFileResponseInfo>();
            JSONObject tempData;
            int code;
            String msg;
            String sver;
            // The code arrives as a string; getString throws JSONException when a key is absent,
            // and Integer.valueOf throws NumberFormatException on non-numeric text.
            code = Integer.valueOf(jsonObject.getString("code")); // response
                                                                  // code
            msg = jsonObject.getString("msg"); // response msg

            sver = jsonObject.getString("sver"); // response sver

            JSONArray jsonArray = jsonObject.getJSONArray("detail");// detail array

            for (int i = 0; i < jsonArray.length(); i++) {
                tempData = jsonArray.getJSONObject(i);
                HttpFileResponseInfo info = new HttpFileResponseInfo();
                info.code = code;
                info.msg = msg;
                info.sver = sver;
                info.path = tempData.getString("path");// 基准图相对路径
                info.downurl = tempData.getString("downurl");
                info.size = tempData.getString("size");
                info.md5 = tempData.getString("md5");
                String temp = tempData.getString("resolution");

                // "720,1280" gives width "720" and height "1280"; only the first comma splits.
                int index = temp.indexOf(",");
                info.width = temp.substring(0, index);
                info.height = temp.substring(index + 1);
                if (info != null) {
                    mdataList.add(info);
                }
            }
        }
        return mdataList;
    }

    public static ArrayList<HttpFileResponseInfo> parse(
            HttpFileResponse jsonObject) throws JSONException {
        ArrayList<HttpFileResponseInfo> mdataList = null;
        // A null argument returns null; retData of "[]" returns an empty list.
        if (jsonObject != null) {
            mdataList = new ArrayList<HttpFileResponseInfo>();
            JSONObject tempData;
            int code;
            String msg;
            // HttpFileResponse has no sver field, so every entry gets "".
            String sver = "";
            code = jsonObject.retCode; // response code
            msg = jsonObject.msgDetail; // response msg
            // retData must hold JSON array text, or the constructor throws JSONException.
            JSONArray jsonArray = new JSONArray(jsonObject.retData); // retData array

            for (int i = 0; i < jsonArray.length(); i++) {
                tempData = jsonArray.getJSONObject(i);
                HttpFileResponseInfo info = new HttpFileResponseInfo();
                info.code = code;
                info.msg = msg;
                info.sver = sver;
                info.path = tempData.getString("path");// 基准图相对路径
                info.downurl = tempData.getString("downurl");
                info.size = tempData.getString("size");
                info.md5 = tempData.getString("md5");
                String temp = tempData.getString("resolution");
                // An empty resolution leaves width and height null.
                if(!TextUtils.isEmpty(temp)){
                    int index = temp.indexOf(",");
                    info.width = temp.substring(0, index);
                    info.height = temp.substring(index + 1);
                }
                if (info != null) {
                    mdataList.add(info);
                }
            }
        }
        return mdataList;
    }
}
