/*
 * Process-wide store for app settings kept in the advert preferences file. A lazily created
 * singleton wraps one SharedPreferences and one shared Editor, and every setter writes a string
 * and commits at once. Booleans and colors are saved as text and parsed back on read. Title
 * settings are keyed per screen by appending a type to a prefix. The ignored-app list is stored as
 * one '|'-separated string of ApkBean JSON entries.
 */
package com.dalrira.bbs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrira.bbs.entity.ApkBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * SharedPreferences存取工具
 * 
 */
public class PreferenceUtil {

    /**
     * Created once by getInstance; the Context passed on that first call is the one kept for the
     * rest of the process.
     */
    private static PreferenceUtil preferenceManager = null;
    private Context mContext = null;
    private SharedPreferences preferences = null;
    private static final String PREFERENCENAME = "advert";
    private String ISSHOWFLOATNAME = "isshowFloat";
    private String ISUIDISSYSTEM = "isuidissystem";
    /**
     * Reused for every write; setPreference commits right after each put.
     */
    SharedPreferences.Editor editor = null;
    
    private String PREF_TITLECOLOR = "titleColor";
	private String PREF_TITLEBACKGROUNDCOLOR = "titleBackgroundColor";
	private String PREF_SHOWBACK = "showback";
	
    private PreferenceUtil(Context context) {
        this.mContext = context;
        preferences = context.getSharedPreferences(PREFERENCENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Creation is locked on the class so two threads cannot build two instances. Later calls
     * ignore their context argument.
     */
    public static PreferenceUtil getInstance(Context context) {
        synchronized (PreferenceUtil.class) {
            if (preferenceManager == null) {
                preferenceManager = new PreferenceUtil(context);
            }
        }
        return preferenceManager;
    }
    
	/**
	 * 获取字符串配置
	 */
	public  String getPreference(String preferenceName, String defaultValue){
		return preferences.getString(preferenceName, defaultValue);
	}
	
	/**
	 * 保存字符串配置
	 */
	public void setPreference(String preferenceName, String preferenceValue){
		editor.putString(preferenceName, preferenceValue);
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded; that result is dropped here.
		editor.commit();
	}
	
	/**
	 * 是否显示小浮标(true为显示)
	 */
    public boolean isShowFloat(){
    	// Boolean.valueOf is true only for "true", ignoring case, so any other stored text reads
    	// as false.
    	String isshowFloat = preferences.getString(ISSHOWFLOATNAME, "false");
    	return Boolean.valueOf(isshowFloat);
    }
    public void setIsShowFloat(boolean isshowfloat){
    	setPreference(ISSHOWFLOATNAME,String.valueOf(isshowfloat));
    }
    
    public void setUidIsSystem(boolean isSystem){
    	setPreference(ISUIDISSYSTEM, String.valueOf(isSystem));
    }
    public boolean isUidIsSystem(){
    	String isuidissystem = preferences.getString(ISUIDISSYSTEM, "false");
    	return Boolean.valueOf(isuidissystem);
    }
    
	public void addIgnorePackage(ApkBean app) {
		ArrayList<ApkBean> apkList = getIgnoredListPackage();
		// The duplicate check relies on ApkBean.equals, whereas removal matches pkgName ignoring
		// case.
		if (!apkList.contains(app)) {
			apkList.add(app);
			saveIgnorePackages(apkList);
		}
	}

	public void removeIgnorePackage(ApkBean app) {
		ArrayList<ApkBean> beans = getIgnoredListPackage();
		// Removes every entry whose package name matches, saving the list again after each
		// removal.
		for (Iterator<ApkBean> iterator = beans.iterator(); iterator.hasNext();) {
			ApkBean item = iterator.next();
			if (item.pkgName.equalsIgnoreCase(app.pkgName)) {
				iterator.remove();
				saveIgnorePackages(beans);
			}
		}
	}

	private void saveIgnorePackages(ArrayList<ApkBean> apkList) {
		String value = "";
		for (ApkBean app : apkList) {
			// Each entry gets a trailing '|', e.g. two apps give "{a}|{b}|".
			value = value + app.toJson() + "|";
		}

		setPreference("ignore", value);
	}

	public void clearIgnorePackage() {
		setPreference("ignore", "");
	}

	/**
	 * 获取被忽略的app列表
	 * @return
	 */
	public ArrayList<ApkBean> getIgnoredListPackage() {
		String result = preferences.getString("ignore", "");
		ArrayList<ApkBean> apkIgnoredList = new ArrayList<ApkBean>();

		if (!TextUtils.isEmpty(result)) {
			// split drops the trailing empty piece left by the final '|'. Entries for which
			// ApkBean.fromJson returns null are skipped.
			String[] entries = result.split("\\|");
			for (String item : entries) {
				ApkBean bean = ApkBean.fromJson(item);
				if (bean != null) {
					apkIgnoredList.add(bean);
				}
			}
		}

		return apkIgnoredList;
	}

	/**
	 * 设置titlelayout的标题颜色，type表示是哪个界面的titlelayout，比如"篇"、"人"、"图"等
	 * @param type　
	 * @param color
	 */
	public void setTitleColor(String type, int color){
		setPreference(PREF_TITLECOLOR + type, String.valueOf(color));
	}
	
	public int getTitleColor(String type){
		// The key is the prefix plus type, e.g. "titleColor篇". An unset color reads as 0, and
		// stored text that is not an integer makes parseInt throw NumberFormatException.
		String color = preferences.getString(PREF_TITLECOLOR + type, "0");
		return Integer.parseInt(color);
	}
	
	public void setTitleBackgroundColor(String type, int color){
		setPreference(PREF_TITLEBACKGROUNDCOLOR + type, String.valueOf(color));
	}
	
	public int getTitleBackgroundColor(String type){
		String backgroundColor = preferences.getString(PREF_TITLEBACKGROUNDCOLOR + type, "0");
		return Integer.parseInt(backgroundColor);
}
	
	public void setTitleIsShowBack(String type, boolean isShowBack){
		setPreference(PREF_SHOWBACK + type, String.valueOf(isShowBack));
	}
	
	public boolean getTitleIsShowBack(String type){
		// Unlike the other flags, the back button defaults to shown when nothing is stored.
		String showBack = preferences.getString(PREF_SHOWBACK + type, "true");
		return Boolean.valueOf(showBack);
	}
}
