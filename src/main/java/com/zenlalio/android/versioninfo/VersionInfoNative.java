/*
 * Declares static native methods that read and write device parameters. These cover passwords,
 * IMEI and IMSI values, serial numbers, lock code and level, module software and audio versions,
 * calibration and RF test status, flags and hardware descriptions. The Java side only declares
 * signatures, so the native library decides all validation, storage and error reporting. Getters
 * return byte arrays, strings or ints, and setters report an int or boolean code whose meaning is
 * defined natively.
 */
package com.zenlalio.android.versioninfo;

public class VersionInfoNative {
	
	static {
		// The library loads when the class is initialized. If loading fails, that first use throws
		// UnsatisfiedLinkError and later uses throw NoClassDefFoundError.
		System.loadLibrary("coolpadversion");
	}
	
	public native static byte[] getPassword1();
	public native static int setPassword1(byte[] in);
	
	/**
	 * Addresses an element by file name and tag. The matching setter writes the given bytes to the
	 * same pair.
	 */
	public native static byte[] getElem(String filename, String tag);
	public native static int setElem(String filename, String tag, byte[] out);
	
	/**
	 * Paired with closeYLParams by name, but nothing in Java enforces calling them in order or
	 * around the param getters and setters.
	 */
	public native static void openYLParams();
	
	public native static void closeYLParams();
	
	/**
	 * Reads length bytes starting at offset in the named file. No bounds are checked on the Java
	 * side, and the setter below uses the same addressing.
	 */
	public native static byte[] getData(String filename, int offset, int length);
	
	public native static int setData(String filename, int offset, int length, byte[] out);
	
	public native static  int getDMTag();
	
	public native static boolean setDMTag(int state);
	
	public native static String getMadeInfo();
	
	public native static String getLockCode();
	
	public native static boolean setLockCode(String value);
	
	public native static String getLockLevel();
	
	public native static boolean setLockLevel(String value);
	
	public native static int getModule1RFTestStatus();
	
	public native static int getModule1CalStatus();
	
	public native static int getModule2RFTestStatus();
	
	public native static int getModule2CalStatus();
	
	public native static String getIMEI1();
	
	public native static String getIMEI2();
	
	public native static boolean setIMEI1(String imei);
	
	public native static boolean setIMEI2(String imei);
	
	public native static String getTeleIMSI();
	
	public native static String getYLIMSI();
	
	public native static boolean setTeleIMSI(String iimsi);
	
	public native static boolean setYLIMSI(String iimsi);
	
	public native static void setYLParam(String name, String value);
	
	public native static boolean setRecordVersion(String value);
	
	public native static String getRecordVersion();
	
	public native static String getYLParam(String name);
	
	public native static String getModuleSoftVersion1();
	
	public native static String getModuleSoftVersion2();
	
	public native static int setModuleSoftVersion1(String version);
	
	public native static int setModuleSoftVersion2(String version);
	
	public native static int getCheckCalibrate();
	
	public native static int setCalibrate();
	
	public native static String getESN();
	
	public native static boolean setSN(String sn);
	
	public native static String getSN();
	
	public native static String getPassword();
	
	public native static int setPassword(String value);
	
	public native static boolean setSecurityFlag(String value);
	
	public native static String getSecurityFlag();
	
	/**
	 * Takes the new value together with the old one, so the native side can check the old one
	 * before replacing it.
	 */
	public native static boolean setSecurityPassword(String newValue, String oldValue);
	
	public native static String getWIFI();
	
	public native static String getBlueModel();
	
	public native static String getCommunicationModel1();
	
	public native static String getCommunicationModel2();
	
	public native static int getCTSFlag();
	
	public native static boolean setCTSFlag(int flag);
	
	public native static boolean checkSecurityPassword(String strPassword);
	
	public native static int getCameraCal();
	
	public native static String getImageSensorModel();
	
	public native static int getRPTag();
	
	public native static boolean setRPTag(int flag);
	
	public native static String getModuleAudioVersion1();
	
	public native static String getModuleAudioVersion2();
	
	public native static int setModuleAudioVersion1(String moduleAudioVersion1);
	
	public native static int setModuleAudioVersion2(String moduleAudioVersion2);
	
	public native static String getBSP();
	
	public native static String getHardwareVersion();
	
	public native static String getPCBAInformation();
	
	public native static String getDeviceName();
}
