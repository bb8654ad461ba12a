/*
 * Reports whether a class can be loaded by name, turning any failure, including errors, into a
 * logged warning and a false result.
 */
package com.zalrelor.uac.android.common.util;

public class ReflectUtil {
	private static final String TAG = "ZalreLor";
	
	public static boolean isJarLoaded(String className){
		boolean isLoad = false;
		try{
			Class.forName(className);//检查类的JAR包是否加载，加载上证明手机支持该平台
			isLoad = true;
		}catch(ClassNotFoundException e){
			LOG.w(TAG, "[Class:" + className + "] invoke failed(ClassNotFoundException)" + e);
		}catch(Throwable e){
			LOG.w(TAG, "[Class:" + className + "] invoke failed(Throwable)" + e);
		}
		return isLoad;
	}
	
}
