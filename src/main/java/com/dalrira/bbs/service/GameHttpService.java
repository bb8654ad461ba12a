package com.dalrira.bbs.service;

/**
 * Request names of the app store interface; XMLUtil uses each plus the version as a cache key.
 */
public class GameHttpService {

	public static final String REQUESTNAME_GETAPKBENAS = "getApkBeans";

	public static final String REQUESTNAME_GETSUBJECTDATAS = "getSubjectDatas";
}
