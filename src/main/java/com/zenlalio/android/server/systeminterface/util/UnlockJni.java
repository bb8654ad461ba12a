/*
 * Checks an unlock code through a native library against identifiers taken from SystemUtil. The
 * dual check tries the GSM slot first and the CDMA slot second, and the single check uses the
 * identifier from a Context. Only a native result of 0 means unlocked.
 */
package com.zenlalio.android.server.systeminterface.util;

import android.content.Context;
import android.util.Log;

public class UnlockJni {

	private static final String TAG = "unlockJni";
	public static final int PHONE_ID_CDMA = 1;
	public static final int PHONE_ID_GSM = 2;

	static {
		// If the library cannot be loaded, class initialization throws UnsatisfiedLinkError.
		System.loadLibrary("unlock");
	}

	private native int bIsUnlock(String mima,String imei);
	
	private native int printHello();

	private int bIsUnLockInner (String mima, String imei) {
		// A null or empty identifier returns 1 without calling native code. That counts as locked
		// and, in the dual check, leads to the CDMA retry.
		if(imei == null || imei.equals("")) {
			return 1;
		} else {
			return bIsUnlock(mima, imei);
		}
	}

	public boolean bIsUnlockDual(String sMima) {
		Log.d(TAG,"call UnlockJni.bIsUnlockDual");
		String sImei = SystemUtil.getIMEIForNV(PHONE_ID_GSM);
		int iUnlock = bIsUnLockInner(sMima,sImei);
		// Results 0 and 5 are final. For example, a result of 3 from the GSM identifier leads to a
		// second check with the CDMA identifier, and that result replaces the first.
		if(iUnlock != 0 && iUnlock != 5) {
			sImei = SystemUtil.getIMEIForNV(PHONE_ID_CDMA);
			iUnlock = bIsUnLockInner(sMima,sImei);
		}
		boolean bUnlock =(iUnlock == 0)? true:false;
		Log.d(TAG,"call UnlockJni.bIsUnlockDual end retun = " + bUnlock);
		return bUnlock;
	}

	public boolean bIsUnlockOnly(String sMima,Context context) {
		Log.d(TAG,"call UnlockJni.bIsUnlockOnly");
		String sImei = SystemUtil.getIMEI(context);
		int iUnlock = bIsUnLockInner(sMima,sImei);
		boolean bUnlock = (iUnlock == 0)? true:false;
		
		return bUnlock;
	}

}
