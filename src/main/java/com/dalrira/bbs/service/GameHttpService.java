package com.dalrira.bbs.service;

/**
 * 应用商店接口的请求名，XMLUtil 以其加版本号作为缓存键。
 */
public class GameHttpService {

	public static final String REQUESTNAME_GETAPKBENAS = "getApkBeans";

	public static final String REQUESTNAME_GETSUBJECTDATAS = "getSubjectDatas";
}
