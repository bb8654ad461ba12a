/*
 * Reads and rewrites a semicolon-separated system parameter stored under the key "GUARD", and
 * exposes its fourth field through getUacParam and setUacParam. getGuardInfo normalizes the stored
 * value first: a value with no semicolon after its first character is replaced by "0;;;;;;", and a
 * value with fewer than six semicolons is padded, with both results written back. parseGuardInfo
 * then splits the value into seven fields, setUacParam replaces index 3, and assembGuardInfo joins
 * the fields again before saving. countStr keeps its tally in the static counter, which
 * getGuardInfo resets to 0 before each count.
 */
package com.zalrelor.uac.android.common.util;

import android.text.TextUtils;

/**
 * 重复登录恢复处理工具类
 *
 */
public class RecoveryUtil {
	private static final String TAG = "RecoveryUtil";
	private static int counter = 0;  
	public static final String UAC_LOGIN = "login";
	public static final String UAC_LOGOUT = "logout";
	
	/**
	 * Returns "" when the parameter is empty or parses to four fields or fewer.
	 */
	public static String getUacParam(){
		String uacParam = "";
		String guard = getGuardInfo();
		if(!TextUtils.isEmpty(guard)){
			String[] guards = parseGuardInfo(guard);
			if(guards != null && guards.length > 3){
				uacParam = guards[3];
			}
		}
		return uacParam;
	}
	
	/**
	 * Joins with ";" so seven fields give six separators, matching what parseGuardInfo expects; a
	 * null or empty array gives "".
	 */
	private static String assembGuardInfo(String[] guards) {
		String info = "";
		if (guards != null && guards.length > 0) {
			info = guards[0];
			if (guards.length > 1) {
				for (int i = 1; i < guards.length; i++) {
					info += ";" + guards[i];
				}
			}
		}
		return info;
	}
	
	/**
	 * Returns false and writes nothing when the stored value is empty or has four fields or fewer.
	 */
	public static boolean setUacParam(String uacParam){
		boolean result = false;
		String guard = getGuardInfo();
		if(!TextUtils.isEmpty(guard)){
			String[] guards = parseGuardInfo(guard);
			if(guards != null && guards.length > 3){
				guards[3] = uacParam;
				saveGuardInfo(assembGuardInfo(guards));
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Function: 解析GUARD参数
	 * 
	 * @param guardInfo
	 *            :需要解析的String
	 * @return 解析后的String数组
	 */
	private static String[] parseGuardInfo(String guardInfo) {
		String mode = "";
		String num1 = "";
		String num2 = "";
		String num3 = "";
		String content = "";
		String count = "";
		String status = "";
		String[] guard_arr = null;
		if (!TextUtils.isEmpty(guardInfo)) {
			// Each step takes the text before the next ";" and then drops it together with the
			// separator. An empty segment has its ";" at index 0, so the field stays "" and the
			// index + 1 still skips it. Example: "0;a;;c;d;e;f" gives
			// {"0","a","","c","d","e","f"}.
			int iModeNum = guardInfo.indexOf(";");
			String rest = guardInfo.substring(iModeNum + 1);
			mode = guardInfo.substring(0, iModeNum);
			int iContactNum1 = rest.indexOf(";");
			if (iContactNum1 > 0) {
				num1 = rest.substring(0, iContactNum1);
			}
			rest = rest.substring(iContactNum1 + 1);
			int iContactNum2 = rest.indexOf(";");
			if (iContactNum2 > 0) {
				num2 = rest.substring(0, iContactNum2);
			}
			rest = rest.substring(iContactNum2 + 1);
			int iContactNum3 = rest.indexOf(";");
			if (iContactNum3 > 0) {
				num3 = rest.substring(0, iContactNum3);
			}
			rest = rest.substring(iContactNum3 + 1);
			int iGuardContent = rest.indexOf(";");
			if (iGuardContent > 0) {
				content = rest.substring(0, iGuardContent);
			}
			rest = rest.substring(iGuardContent + 1);
			int iGuardSecureId = rest.indexOf(";");
			if (iGuardSecureId > 0) {
				count = rest.substring(0, iGuardSecureId);
			}
			// The last field takes everything after the sixth separator, including any further
			// semicolons.
			status = rest.substring(iGuardSecureId + 1);

			guard_arr = new String[] { mode, num1, num2, num3, content,
					count, status };
		}
		return guard_arr;
	}
	
	/**
	 * Function: 获取GUARD参数
	 * 
	 * @return GUARD参数字符串
	 */
	private static String getGuardInfo() {
		String guardInfo = SystemInterfaceReflection.getYLParam("GUARD");
		// getYLParam returns "" on failure, giving -1 here, so an unreadable value is also reset
		// to the default.
		int iModeNum = guardInfo.indexOf(";");
		if (iModeNum <= 0) {
			LOG.i(TAG, " iModeNum = " + iModeNum);
			guardInfo = "0;;;;;;";
			saveGuardInfo(guardInfo);
		}

		// 处理后台GUARD参数没有值的问题
		counter = 0;
		// The count covers the whole string, including a value that was just reset.
		int  semIconLonNum = countStr(guardInfo, ";");
		if(semIconLonNum < 6){
			guardInfo = addSemIconLon(guardInfo, 6-semIconLonNum);
			saveGuardInfo(guardInfo);
		}

		return guardInfo;
	}

	/* 根据分号的个数添加分号*/
	private static String addSemIconLon(String orgString, int num) {
		String addSem = orgString;
		if(!TextUtils.isEmpty(orgString)){
			for(int i = 0; i < num; i++){
				addSem += ";";
			}
		}else{
			addSem = "";
		}
		return addSem;
	}

	/**
	 * Skips the write when the stored value already matches; guardInfo must be non-null. The
	 * method is synchronized on the class.
	 */
	private static final synchronized void saveGuardInfo(String guardInfo) {
		String savedGuardInfo = SystemInterfaceReflection.getYLParam("GUARD");
		if (!guardInfo.equals(savedGuardInfo))
			SystemInterfaceReflection.setYLParam("GUARD", guardInfo);
	}

	/**
	 * Each recursive call counts one separator and recurses on the rest of the string, so "0;;"
	 * leaves counter at 2. The result is only correct if counter starts at 0.
	 */
	private static int countStr(String text, String symbol){
		int finalnum = 0;

		if(text.indexOf(symbol) == -1){
			finalnum = counter;
		}else{
			if(text.indexOf(symbol) != -1){
				counter++;
				text = text.substring(text.indexOf(symbol) + symbol.length());
				countStr(text, symbol);
				finalnum = counter;
			}else{
				finalnum = counter;
			}
		}
		return finalnum;
	}
	
}
