/*
 * Builds and caches an update check for installed apps: it snapshots the non-system installed
 * packages into preferences, posts that list with device details to a remote resource endpoint,
 * caches a successful JSON reply for a fixed gap, and turns the reply into ApkBean entries minus
 * the ones the user ignored. getUpdateApkBeans drives this flow, calling getResListJson to build
 * the request and getUpdateAppBeanFromJson to parse the reply. Preferences are the shared state:
 * three keys hold the installed-app snapshot, the last reply and that reply's timestamp, and
 * installAppChanged clears the first two so the next check rebuilds both. Separate report methods
 * post device details and download or install events, and each one returns early unless
 * AdvertConstant.ISUPDATEENABLE is set.
 */
package com.dalrira.bbs.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.util.DeviceUtil;
import com.dalrira.bbs.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDao {
    private static final String PREFERENCE_INSTALLAPP = "install_app";
    private static final String PREFERENCE_HTTPREQUEST = "install_app_request";
    private static final String PREFERENCE_HTTPREQUEST_TIME = "install_app_request_time";
    /**
     * Twelve hours in milliseconds, 12*60*60*1000 = 43,200,000. The field is public and not final,
     * so other code can change how long a cached reply is reused.
     */
    public static long UPDATE_HTTPTIME_GAP = 12 * 60 * 60 * 1000L;

    /**
     * Goes through the full check in getUpdateApkBeans, so it may trigger a network request when
     * no fresh cached reply exists.
     */
    public static int getUpdateApkNumbers(Context context){
        ArrayList<ApkBean> objects = getUpdateApkBeans(context);
        return objects.size();
    }

    /**
     * Reuses the cached reply if it is younger than UPDATE_HTTPTIME_GAP and otherwise fetches a
     * new one. It returns a new empty list on any failure or on a non-200 state code, so callers
     * never get null.
     */
    public static ArrayList<ApkBean> getUpdateApkBeans(Context context){
        ArrayList<ApkBean> objects = null;
        try {
            boolean fromcache = false;
            // The default "0" makes a device that has never checked look about 55 years stale, so
            // the cached reply is always cleared and a fetch follows.
            String preference = PreferenceUtil.getInstance(context).getPreference(PREFERENCE_HTTPREQUEST_TIME, "0");
            try{
                long time = Long.parseLong(preference);
                long end = System.currentTimeMillis();
                // drop the cached response once it is older than the gap
                if((end-time) > UPDATE_HTTPTIME_GAP){
                    PreferenceUtil.getInstance(context).setPreference(PREFERENCE_HTTPREQUEST, "");
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            String content = PreferenceUtil.getInstance(context).getPreference(PREFERENCE_HTTPREQUEST,"");
            if(TextUtils.isEmpty(content)){
                 String urlsuffix = "resapi/API/getResList?key=0";
                 content = BaseHttpRestClient.postJson("1",urlsuffix,getResListJson(context));
            }else {
                fromcache = true;
            }

            // A cached reply was stored only after it passed the 200 check, but it is parsed and
            // checked again here the same way as a fresh one.
            JSONObject jsonObject = new JSONObject(content);
            JSONObject state = jsonObject.getJSONObject("state");
            if(state.getInt("code") == 200){
                // Only a fresh reply is written back with a new timestamp. A cached reply must not
                // renew its own time, or it would never expire.
                if(!fromcache){
                    PreferenceUtil.getInstance(context).setPreference(PREFERENCE_HTTPREQUEST, content);
                    PreferenceUtil.getInstance(context).setPreference(PREFERENCE_HTTPREQUEST_TIME,String.valueOf(System.currentTimeMillis()));
                }
                // The reply is parsed a second time inside this call, and that call returns an
                // empty list rather than throwing on bad entries.
                objects = getUpdateAppBeanFromJson(content);
                ArrayList<ApkBean> ignoreApkBeans = getIgnoreApkBeans(context);
                // The matching depends on ApkBean's equals. If getIgnoreApkBeans throws, the outer
                // catch returns an empty list, although the reply has already been cached.
                objects.removeAll(ignoreApkBeans);

                return objects;
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        objects = new ArrayList<ApkBean>();
        return objects;
    }

    /**
     * Builds the request body. Its "data" holds the stored installed-app array and its count. When
     * the snapshot preference is empty, the snapshot is rebuilt first and then read back. Returns
     * "" if any JSON step fails.
     */
    public static String getResListJson(Context context){
      try{
          JSONObject root = new JSONObject();
          root.put("id", System.currentTimeMillis());
          root.put("version", "1.25");
          JSONObject deviceInfo = new JSONObject();
          deviceInfo.put("sn", DeviceUtil.getIMEI(context));
          deviceInfo.put("meid", context.getPackageName());
          deviceInfo.put("mobiletype", DeviceUtil.getDeviceModel());
          root.put("deviceInfo", deviceInfo);
          JSONObject data = new JSONObject();
          String installAppFromPrefernce = getInstallAppFromPrefernce(context);
          if(TextUtils.isEmpty(installAppFromPrefernce)){
              saveInstallAppToPrefer(context);
              installAppFromPrefernce = getInstallAppFromPrefernce(context);
          }
          // The JSON comes from saveInstallAppToPrefer, which stores an array of objects with
          // packagename and versioncode.
          JSONArray jsonArray = new JSONArray(installAppFromPrefernce);
          data.put("total", jsonArray.length());
          data.put("list", jsonArray);
          root.put("data", data);
          return root.toString();
      }catch (Exception e){
          e.printStackTrace();
      }
      return "";
    }

    /**
     * Turns each entry of data.list into an ApkBean. Missing fields fall back to the opt* defaults
     * (empty string or 0). Returns an empty list for a non-200 state or on any parse error; if the
     * error comes partway through, the entries parsed so far are returned.
     */
    static ArrayList<ApkBean> getUpdateAppBeanFromJson(String json)  {
        ArrayList<ApkBean> list = new ArrayList<ApkBean>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject state = jsonObject.getJSONObject("state");
            if(state.getInt("code") == 200){
                JSONArray listObject = jsonObject.getJSONObject("data").getJSONArray("list");

                if(listObject != null && listObject.length() >0 ){
                    for(int i=0; i< listObject.length(); i++){
                        JSONObject appJsonObject = listObject.getJSONObject(i);
                        ApkBean apkBean = new ApkBean();
                        apkBean.iconUrl = appJsonObject.optString("icon");
                        apkBean.apkUrl = appJsonObject.optString("weburl");
                        apkBean.pkgName = appJsonObject.optString("packageName");
                        apkBean.versionCode = appJsonObject.optInt("versionCode");
                        apkBean.version = appJsonObject.optString("version");
                        apkBean.size = appJsonObject.optLong("size");
                        // The bean's _id is filled from "sId" and its sId from "resId".
                        apkBean._id = appJsonObject.optInt("sId");
                        apkBean.sId = appJsonObject.optInt("resId");
                        apkBean.title = appJsonObject.optString("resName");
                        apkBean.company = appJsonObject.optString("company");
                        apkBean.lastUpdate = appJsonObject.optString("pubtime");
                        apkBean.downloadCount = appJsonObject.optInt("downloadtimes");
                        apkBean.rating = appJsonObject.optInt("score");
                        apkBean.rcmdReason = appJsonObject.optString("summary");

                        // Up to five screenshot URLs, picurl1 to picurl5, are collected in order
                        // and empty ones are skipped. For example, if only picurl2 and picurl4 are
                        // set, snapshotUrls becomes a two-element array [picurl2, picurl4].
                        ArrayList<String> mScreenshotList = new ArrayList<String>();
                        if(!TextUtils.isEmpty(appJsonObject.optString("picurl1"))){
                            mScreenshotList.add(appJsonObject.optString("picurl1"));
                        }
                        if(!TextUtils.isEmpty(appJsonObject.optString("picurl2"))){
                            mScreenshotList.add(appJsonObject.optString("picurl2"));
                        }
                        if(!TextUtils.isEmpty(appJsonObject.optString("picurl3"))){
                            mScreenshotList.add(appJsonObject.optString("picurl3"));
                        }

                        if(!TextUtils.isEmpty(appJsonObject.optString("picurl4"))){
                            mScreenshotList.add(appJsonObject.optString("picurl4"));
                        }

                        if(!TextUtils.isEmpty(appJsonObject.optString("picurl5"))){
                            mScreenshotList.add(appJsonObject.optString("picurl5"));
                        }

                        // With no screenshots, snapshotUrls is not assigned here.
                        if(mScreenshotList.size()>0){
                            apkBean.snapshotUrls = new String[mScreenshotList.size()];
                            int size = mScreenshotList.size();
                            for(int j=0; j < size; j ++){
                                apkBean.snapshotUrls[j] = mScreenshotList.get(j);
                            }
                        }
                        list.add(apkBean);
                    }
                }

            }
        } catch (Exception e) {
            Log.i("zz", "", e);
        }
        return list;
    }

    /**
     * Lists the installed packages with their version codes, leaving out those marked as system
     * apps. The package lookup happens before the system filter, so it runs for every installed
     * app.
     */
    static  List<AppInfo> getInstalledApp(Context context) {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
        if (installedApplications != null) {
            for (ApplicationInfo installAppInfo : installedApplications) {
                AppInfo appinfo = new AppInfo();
                appinfo.packagename = installAppInfo.packageName;
                try {
                    PackageInfo pi = pm.getPackageInfo(installAppInfo.packageName, 0);
                    appinfo.versioncode = pi.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if(!isSystemApp(installAppInfo)){
                    appInfos.add(appinfo);
                }
            }
        }

        return appInfos;
    }

    public static String getInstallAppFromPrefernce(Context context){
        return PreferenceUtil.getInstance(context).getPreference(PREFERENCE_INSTALLAPP, "");
    }

    /**
     * Rewrites the installed-app snapshot from the live package list. It returns the number of
     * apps found even when serializing or saving fails.
     */
    public static int saveInstallAppToPrefer(Context context){
        List<UpdateDao.AppInfo> installedApp = getInstalledApp(context);
        try{
            JSONArray jsonArray = new JSONArray();
            for(UpdateDao.AppInfo info : installedApp){
                jsonArray.put(info.toJsonObject());
            }
            PreferenceUtil.getInstance(context).setPreference(UpdateDao.PREFERENCE_INSTALLAPP, jsonArray.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return installedApp.size();
    }

    /**
     * Called when the installed set changes. It clears the snapshot and the cached reply so the
     * next check sends a fresh list and fetches a new reply. The timestamp is left alone, because
     * an empty reply already forces a fetch.
     */
    public static void installAppChanged(Context context){
        Log.i("zz", "changed");
        PreferenceUtil.getInstance(context).setPreference(UpdateDao.PREFERENCE_INSTALLAPP, "");
        PreferenceUtil.getInstance(context).setPreference(UpdateDao.PREFERENCE_HTTPREQUEST,"");
    }

    /**
     * True when the FLAG_SYSTEM bit is set in the application's flags.
     */
    static boolean isSystemApp(ApplicationInfo appInfo){
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
    }


    public static class AppInfo{
        public String packagename;
        public int versioncode;

        public JSONObject toJsonObject(){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("packagename", packagename);
                jsonObject.put("versioncode",versioncode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Reverses toJsonObject. Returns null for malformed JSON, and missing keys give "" and 0.
         */
        public static AppInfo forJson(String json){
            try {
                JSONObject jsonObject = new JSONObject(json);
                AppInfo appInfo = new AppInfo();
                appInfo.packagename = jsonObject.optString("packagename");
                appInfo.versioncode = jsonObject.optInt("versioncode");
                return appInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Device details sent by the report methods. getInitDeviceInfo fills only some of the fields.
     */
    static class DeviceInfo{
        String sn;
        String meid;
        String appkey;
        String imsi;
        String phonenum;
        String mobiletype;
        String hardware;
        String appversion;
        String channelid;
        String coolpwd;
        String coolaccount;
        String cpbversion;
        public static DeviceInfo getInitDeviceInfo(Context context){
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.sn = DeviceUtil.getIMEI(context);
            deviceInfo.imsi = DeviceUtil.getIMSI(context);
            deviceInfo.appkey = context.getPackageName();
            deviceInfo.mobiletype = DeviceUtil.getDeviceModel();
            deviceInfo.channelid = PreferenceUtil.getInstance(context).getPreference("channel", "");
            return  deviceInfo;
        }

        /**
         * Android's JSONObject.put removes the key when the value is null, so fields that were
         * never set are left out of the object.
         */
        public JSONObject tojsonObject(){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("sn", sn);
                jsonObject.put("appkey", appkey);
                jsonObject.put("meid", meid);
                jsonObject.put("imsi", imsi);
                jsonObject.put("mobiletype", mobiletype);
                jsonObject.put("appversion", appversion);
                jsonObject.put("channelid", channelid);
                jsonObject.put("phonenum", phonenum);
                jsonObject.put("hardware", hardware);
                jsonObject.put("cpbversion", cpbversion);
                jsonObject.put("coolaccount", coolaccount);
                jsonObject.put("coolpwd",coolpwd);
            }catch (Exception e){
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Posts the device details on the calling thread and returns the raw reply. It returns "" when
     * reporting is disabled or the request fails.
     */
    public static String repUserInfo(Context context){

        String urlsuffix = "resapi/API/repUserInfo?key=0";
        String content = "";
        if(!AdvertConstant.ISUPDATEENABLE){
            return content;
        }
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", System.currentTimeMillis());
            jsonObject.put("version", "1.25");
            jsonObject.put("data", "");
            jsonObject.put("encrypt", "aes");
            jsonObject.put("deviceInfo", DeviceInfo.getInitDeviceInfo(context).tojsonObject());
            content = BaseHttpRestClient.postJson("1",urlsuffix,jsonObject.toString());
        }catch (Exception e){
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * The log line runs even when reporting is disabled. The post runs on a new thread, and its
     * reply and any failure are dropped, so the caller gets no result.
     */
    public static void repUserDownloadRes(final Context context, final String packageName, final int id){
        Log.i("zz","pac:"+packageName +" sid:"+id);
        if(!AdvertConstant.ISUPDATEENABLE){
            return ;
        }
        new Thread(){
            @Override
            public void run() {
                String urlsuffix = "resapi/API/repUserDownloadRes?key=0";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", System.currentTimeMillis());
                    jsonObject.put("version", "1.25");
                    jsonObject.put("deviceInfo", DeviceInfo.getInitDeviceInfo(context).tojsonObject());
                    JSONObject data = new JSONObject();
                    data.put("packagename", packageName);
                    // id is sent as a string under "sId".
                    data.put("sId", String.valueOf(id));
                    jsonObject.put("data", data);
                    BaseHttpRestClient.postJson("1",urlsuffix,jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same fire-and-forget post as repUserDownloadRes, but sent to the install endpoint and
     * without the log line.
     */
    public static void repUserInstallRes(final Context context,final String packageName, final int id){
        if(!AdvertConstant.ISUPDATEENABLE){
            return ;
        }
        new Thread(){
            @Override
            public void run() {
                String urlsuffix = "resapi/API/repUserInstallRes?key=0";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", System.currentTimeMillis());
                    jsonObject.put("version", "1.25");
                    jsonObject.put("deviceInfo", DeviceInfo.getInitDeviceInfo(context).tojsonObject());
                    JSONObject data = new JSONObject();
                    data.put("packagename", packageName);
                    data.put("sId", String.valueOf(id));
                    jsonObject.put("data", data);
                    BaseHttpRestClient.postJson("1",urlsuffix,jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Unlike the other helpers, this one passes exceptions on to the caller; getUpdateApkBeans
     * catches them.
     */
    public  static ArrayList<ApkBean> getIgnoreApkBeans(Context context) throws Exception{
        return PreferenceUtil.getInstance(context).getIgnoredListPackage();

    }


}
