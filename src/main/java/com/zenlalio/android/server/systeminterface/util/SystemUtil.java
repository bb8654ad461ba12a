/*
 * Static helpers that read and write device parameter elements, gather telephony identity and
 * version data, set audio stream volumes, and check boot, password and root state. Parameter
 * accessors go through getElem and the setElem*, getData and setData wrappers, which call a binder
 * service obtained by getSystemManagerService and cached in sService. A missing service or a
 * RemoteException is logged and becomes null, false or a method-specific default instead of an
 * exception. Many telephony getters test isAfter5 first: on newer releases they call
 * TelephonyManager reflectively through invokeTeleManager, which maps slots to subscription ids
 * with getSubIdBySlot; on older releases they pick a vendor telephony class by Feature.PLATFORM,
 * and slot numbering differs between MTK and the other platforms. loadInfoForNVtoYL links the two
 * sides by copying the telephony SN and IMEI1 values into the stored parameters.
 */
package com.zenlalio.android.server.systeminterface.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Slog;

import com.zenlalio.android.feature.FeatureConfig;
import com.zenlalio.android.server.systeminterface.ISystemInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every member is static except the root-check arrays and methods at the end, so only those need
 * an instance of this class.
 */
public class SystemUtil {

    // Operator
    public static final int TELECOM = 0;

    public static final int UNICOM = 1;

    public static final int CMCC = 2;

    /**
     * getOperationsName returns TELECOM, UNICOM or CMCC when the carrier-id property matches that
     * word, ignoring case, and returns this value for an empty or unmatched property.
     */
    public static final int UNKNOWN_OPERATOR = -1;

    private static final String TAG = "SystemUtil";

    /**
     * Fallback for the default_data_network setting in getoperationsType. Reading this value,
     * whether it is stored or defaulted, makes that method return null without querying telephony.
     */
    private static final int PHONE_NONE = 3;

    /**
     * Multiplier in getSysBuildDateUtc that turns the build timestamp property from seconds into
     * milliseconds.
     */
    private static final int SEC_TO_MILLI_TIMES = 1000;

    /**
     * Binder proxy cache filled by getSystemManagerService. While the lookup keeps yielding null
     * it stays null, so each later call retries the lookup until one succeeds.
     */
    private static ISystemInterface sService = null;

    /**
     * Fallback for several SystemProperties reads, so an unset property comes back as this text
     * instead of an empty string.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * Returns the cached proxy if there is one. Otherwise it looks the service up by name and
     * caches whatever asInterface yields. When ServiceManager has no such service, asInterface
     * gets a null binder and yields null, and callers log a binder error and use their defaults.
     */
    private static ISystemInterface getSystemManagerService() {
        if (sService != null) {
            return sService;
        }
        IBinder b = ServiceManager.getService("coolpadSystem");
        sService = ISystemInterface.Stub.asInterface(b);
        return sService;
    }

    /**
     * Returns the ring stream's current index on that stream's own volume scale, not a percentage.
     */
    public static int getRingAudioVolume(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    /**
     * volumeValue goes straight to setStreamVolume with a flags value of 0, so no volume panel is
     * shown. The value is not range-checked here.
     */
    public static void setRingAudioVolume(Context context, int volumeValue) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeValue, 0);
    }

    /**
     * Same as setRingAudioVolume, but for the music stream.
     */
    public static void setMediaAudioVolume(Context context, int volumeValue) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
    }

    /**
     * Same pattern for the notification stream.
     */
    public static void setNotificationAudioVolume(Context context, int volumeValue) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeValue, 0);
    }

    /**
     * true mutes the ring stream and false unmutes it. The flag is passed to setStreamMute
     * unchanged.
     */
    public static void setRingMute(Context context, boolean state) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_RING, state);
    }

    public static void setNotificationMute(Context context, boolean state) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_NOTIFICATION, state);
    }

    /**
     * A null context gives an empty string. Otherwise the text resource whose id is held in
     * LoadResIDByReflect.mUA is read, so that id must resolve in this context's resources or
     * getText throws Resources.NotFoundException.
     */
    public static String getUserAgent(Context context) {
        String ua = "";
        if (context != null) {
            Resources res = context.getResources();
            CharSequence rua = res.getText(LoadResIDByReflect.mUA);
            ua = rua.toString();
        }
        return ua;
    }

    /**
     * Returns an empty string without consulting any source.
     */
    public static String getESN() {
        return "";
    }

    /**
     * get sn number
     * 
     * @return
     */
    public static String getSN() {
        // The source depends on release and platform. From Android 5 on, and on platforms not
        // named below, the SN element of the PRODUCTLINE block is used. QC7K, EIGHTX25, MARVEL and
        // LEADCORE use getSNForNV, and the two MTK platforms use getSNForMTK. Because isAfter5 is
        // tested first, those helpers are reached only on older releases, where their own isAfter5
        // guard does not fire.
        String sn = null;
        byte[] val = null;
        if (isAfter5()) {
            val = getElem("PRODUCTLINE", "SN");
            sn = Util.byteToString(val);
        } else if (Feature.PLATFORM == Feature.QC7K
                || Feature.PLATFORM == Feature.EIGHTX25
                || Feature.PLATFORM == Feature.MARVEL
                || Feature.PLATFORM == Feature.LEADCORE) {
            sn = getSNForNV();
        } else if(Feature.PLATFORM == Feature.MTK||Feature.PLATFORM == Feature.MTK6595){
            sn = getSNForMTK();
        } else {
             val = getElem("PRODUCTLINE", "SN");
             sn = Util.byteToString(val);
        }
        return sn;
    }

    /**
     * get sn
     * @return
     */
    public static String getSNFromYLParam()
    {
        // Reads the stored SN element regardless of platform or release. loadInfoForNVtoYL
        // compares this value with the telephony SN before deciding whether to write.
        byte[] val = getElem("PRODUCTLINE", "SN");
        String sn = Util.byteToString(val);
        return sn;
    }

    /**
     * get SN from NV, MTK platforms read it through TelephonyManagerEx
     * 
     * @return
     */
    public static String getSNForNvPatform() {
        // On the two MTK platforms this returns the trimmed TelephonyManagerEx value. Elsewhere it
        // calls getSNForNV2, which, unlike getSNForNV, also gives platforms outside the four NV
        // ones a CPTelephonyManager lookup.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            return getSNForMTK();
        } else {
            return getSNForNV2();
        }
    }

    public static String getSNForNV2() {
        String result = "";
        // From Android 5 on the vendor lookup is skipped and an empty string is returned.
        // loadInfoForNVtoYL treats that as nothing to copy.
        if (isAfter5()) {
            return result;
        }
        try {
            Class<?> clazz = null;
            Object snInfo = null;
            // MARVEL and LEADCORE read the SN through the phone sub-info binder by calling
            // getDualSnId with 1. Every other platform calls CPTelephonyManager.getSnId instead.
            if (Feature.PLATFORM == Feature.MARVEL
                    || Feature.PLATFORM == Feature.LEADCORE) {
                IBinder service = ServiceManager.getService("iphonesubinfo");
                clazz = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
                if (clazz != null) {
                    // asInterface is static, so it is invoked with a null receiver and the raw
                    // binder as its only argument.
                    Method asInterface = clazz.getMethod("asInterface", new Class[] {
                        IBinder.class
                    });
                    Object iphonesubinfo = asInterface.invoke(null, new Object[] {
                        service
                    });
                    Method getDualSnId = clazz.getMethod("getDualSnId", new Class[] {
                        int.class
                    });
                    snInfo = getDualSnId.invoke(iphonesubinfo, new Object[] {
                        1
                    });
                }
            } else {
                clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
                if (clazz != null) {
                    Method getDefault = clazz.getMethod("getDefault");
                    // getDefault is static. The null receiver and null argument array mean a
                    // static call with no arguments.
                    Object telephony = getDefault.invoke(null, null);
                    Method getSnId = clazz.getMethod("getSnId");
                    snInfo = getSnId.invoke(telephony, null);
                }
            }
            // A null from the vendor method is returned as null. Only the caught reflection
            // exceptions lead to the empty result.
            return (String)snInfo;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /******************************************************************
     * 
     * get SN for MTK platforms, cut to 15 characters
     ******************************************************************/
    private static String getSNForMTK() {
        String result = "";
        // Same Android 5 guard as getSNForNV2. getSN never reaches this on such releases because
        // it tests isAfter5 first.
        if (isAfter5()) {
            return result;
        }
        try {
            Class<?> clazz = null;
            clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            if (clazz != null) {
                try {
                    Method getDefault = clazz.getMethod("getDefault");
                    try {
                        Object telephony = getDefault.invoke(null, null);
                        Method getSn = clazz.getMethod("getSN");
                        result = (String)getSn.invoke(telephony, null);
                        // Longer serials are cut to their first 15 characters, so a 20-character
                        // value keeps indexes 0 to 14. Shorter values and null pass through
                        // unchanged.
                        if (result != null && result.length() > 15) {
                            result = result.substring(0, 15);
                        }
                    } catch (IllegalArgumentException | IllegalAccessException
                            | InvocationTargetException e) {
                        // Each reflection failure, at whichever nesting level, resets the result
                        // to an empty string without logging.
                        result = "";
                    }
                } catch (NoSuchMethodException e) {
                    result = "";
                }
            }
        } catch (ClassNotFoundException e) {
            result = "";
        }
        return result;
    }

    public static boolean setSN(String snNumber) {
        // Returns the service's own success flag. The RESERVE0 setters further down invert theirs
        // instead.
        boolean val = setElemString("PRODUCTLINE", "SN", snNumber);
        return val;
    }

    /******************************************************************
     * 
     * get SN from NV
     ******************************************************************/
    private static String getSNForNV() {
        String result = "";
        if (isAfter5()) {
            return result;
        }
        try {
            Class<?> clazz = null;
            Object snInfo = null;
            // Only the four platforms that getSN routes here are handled. On any other platform
            // snInfo stays null and null is returned.
            if (Feature.PLATFORM == Feature.QC7K
                    || Feature.PLATFORM == Feature.EIGHTX25) {
                clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
                if (clazz != null) {
                    Method getDefault = clazz.getMethod("getDefault");
                    Object telephony = getDefault.invoke(null, null);
                    Method getSnId = clazz.getMethod("getSnId");
                    snInfo = getSnId.invoke(telephony, null);
                }
            } else if (Feature.PLATFORM == Feature.MARVEL || Feature.PLATFORM == Feature.LEADCORE) {
                IBinder service = ServiceManager.getService("iphonesubinfo");
                clazz = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
                if (clazz != null) {
                    Method asInterface = clazz.getMethod("asInterface", new Class[] {
                        IBinder.class
                    });
                    Object iphonesubinfo = asInterface.invoke(null, new Object[] {
                        service
                    });
                    Method getDualSnId = clazz.getMethod("getDualSnId", new Class[] {
                        int.class
                    });
                    snInfo = getDualSnId.invoke(iphonesubinfo, new Object[] {
                        1
                    });
                }
            }
            return (String)snInfo;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * nv方案获取imei
     * 
     * @return
     */
    public static String getIMEIForNV(int slotId) {
        String result = "";
        if (isAfter5()) {
            // From Android 5 on the slot goes to TelephonyManager.getDeviceId(int) as given, with
            // no subscription mapping and no shift.
            return invokeTeleManager("getDeviceId", slotId);
        }

        try {
            Class<?> clazz = null;
            Method getMethod = null;
            // MTK uses TelephonyManagerEx.getDeviceId(int) and the others use
            // CPTelephonyManager.getDualDeviceId(int). getDefault is then looked up on whichever
            // class was chosen.
            if (Feature.PLATFORM == Feature.MTK
                    || Feature.PLATFORM == Feature.MTK6595) {
                clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                if (clazz != null) {
                    getMethod = clazz.getMethod("getDeviceId", new Class[] {
                        int.class
                    });
                }
                // On MTK the slot is lowered by one before the call, so a caller's 1 is sent as 0.
                // The CPTelephonyManager branch sends the slot unchanged.
                slotId--;
            } else {
                clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
                if (clazz != null) {
                    getMethod = clazz.getMethod("getDualDeviceId", new Class[] {
                        int.class
                    });
                }
            }

            Method getDefault = clazz.getMethod("getDefault");
            Object telephony = getDefault.invoke(null, null);
            Object object = getMethod.invoke(telephony, new Object[] {
                    slotId
            });
            // A null from the vendor method comes back as null. Reflection failures are printed
            // and end in the empty string.
            return (String)object;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDeviceID() {
        Class<?> clazz = null;
        Method getMethod = null;
        Method getDefault = null;

        try {
            // Calls TelephonyManager.getDefault and the no-argument getDeviceId reflectively, so
            // only the default device id is read. Any caught reflection failure gives an empty
            // string.
            clazz = Class.forName("android.telephony.TelephonyManager");
            if (clazz != null) {
                getMethod = clazz.getMethod("getDeviceId", new Class[] {});
                getDefault = clazz.getMethod("getDefault");
            }

            if (getDefault != null && getMethod != null) {
                Object telephony = getDefault.invoke(null, null);
                Object object = getMethod.invoke(telephony, null);
                return (String)object;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getModuleSoftVersion1ForNV() {
        String result = "";
        // MTK platforms read this from a system property, falling back to "unknown". Elsewhere
        // telephony is asked for the modem version of slot 1.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            result = SystemProperties.get("ro.yulong.version.hardware", "unknown");
        } else {
            result = getModuleSoftVersion1ForPlatform(1);
        }
        return result;
    }

    public static String getModuleSoftVersion2ForNV() {
        String result = "";
        // Second-slot counterpart: a different property on MTK and slot 2 elsewhere.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            result = SystemProperties.get("ro.yulong.version.g.hardware", "unknown");
        } else {
            result = getModuleSoftVersion1ForPlatform(2);
        }
        return result;
    }

    private static String getModuleSoftVersion1ForPlatform(int sub) {
        String result = "";
        // From Android 5 on, invokeTeleManager maps sub to a subscription id through
        // getSubIdBySlot and calls getModemVersion(long). Before that,
        // CPTelephonyManager.getModemVersion(int) receives sub directly.
        if (isAfter5()) {
            return invokeTeleManager("getModemVersion", sub);
        }
        try {
            Class<?> clazz = null;
            clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
            if (clazz == null) {
                return result;
            }
            try {
                Method getDefault = clazz.getMethod("getDefault");
                try {
                    Object telephony = getDefault.invoke(null, null);
                    Method getModemVersion = clazz.getMethod("getModemVersion", new Class[] {
                        int.class
                    });
                    Object strModemVersion = getModemVersion.invoke(telephony, new Object[] {
                        sub
                    });
                    return (String)strModemVersion;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            // A missing vendor class gives the empty string. The other reflection failures are
            // printed and also fall through to the empty result.
            result = "";
        }
        return result;
    }

    public static String getAudioRevision1ForNV() {
        String result;
        // The source depends on the platform. MTK reads one property, QC8K and q8960 read another,
        // Feature.NVIDIA reads a firmware version text file, and all others ask telephony for slot
        // 1 through getAudioRevisionForPlatform.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            result = SystemProperties.get("ro.yulong.version.audiotdscdma", UNKNOWN);
        } else if (Feature.PLATFORM == Feature.QC8K
                || Feature.PLATFORM == Feature.q8960) {
            result = SystemProperties.get("ro.audio.version", "unknow");
        } else if (Feature.PLATFORM == Feature.NVIDIA) {
            String path = "/vendor/firmware/tlv320aic3262_fw_version.txt";
            // result starts as null on this branch, so a failed file read returns null rather than
            // a default string.
            result = null;
            String android_model = SystemProperties.get("ro.product.model", UNKNOWN);
            // Only a model property equal to exactly "9970" switches to the second firmware file.
            // Every other model keeps the first path, including an unset one, which reads as
            // UNKNOWN.
            if (android_model.equals("9970")) {
                path = "/vendor/firmware/WM5102_audio_version.txt";
            }

            try {
                // At most 1024 bytes are read, and surrounding whitespace such as a trailing
                // newline is trimmed.
                result = FileUtils.readTextFile(new File(path), 1024, null).trim();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = getAudioRevisionForPlatform(1);
        }

        return result;
    }

    public static String getAudioRevision2ForNV() {
        String result;
        // Same sources as getAudioRevision1ForNV, except that the Feature.NVIDIA branch always
        // reads the first firmware file without checking the model, and the telephony fallback
        // asks for slot 2.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            result = SystemProperties.get("ro.yulong.version.audiotdscdma", UNKNOWN);
        } else if (Feature.PLATFORM == Feature.QC8K
                || Feature.PLATFORM == Feature.q8960) {
            result = SystemProperties.get("ro.audio.version", "unknow");
        } else if (Feature.PLATFORM == Feature.NVIDIA) {
            String path = "/vendor/firmware/tlv320aic3262_fw_version.txt";
            result = null;
            try {
                result = FileUtils.readTextFile(new File(path), 1024, null).trim();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = getAudioRevisionForPlatform(2);
        }
        return result;
    }

    /**
     * get audio revision of a slot, empty from Android 5.0 on
     * @param sub
     * @return
     */
    private static String getAudioRevisionForPlatform(int sub) {
        String result = "";
        // This helper has no Android 5 path, so from that release on both audio revision getters
        // return an empty string on telephony-backed platforms.
        if (isAfter5()) {
            return result;
        }
        try {
            Class<?> cls = null;
            Method audioRevisionMethod = null;
            cls = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
            if (cls == null) {
                return result;
            }
            try {
                Method getDefault = cls.getMethod("getDefault");
                try {
                    Object telephony = getDefault.invoke(null, null);
                    audioRevisionMethod = cls.getMethod("getDualAudioRevision", new Class[] {
                        int.class
                    });
                    Object strDualAudioRevision = audioRevisionMethod.invoke(telephony,
                            new Object[] {
                                sub
                            });
                    // Returns whatever getDualAudioRevision gives, null included. Reflection
                    // failures below are swallowed without logging and fall through to the empty
                    // result.
                    return (String)strDualAudioRevision;
                } catch (IllegalArgumentException | IllegalAccessException
                        | InvocationTargetException e) {
                }
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return result;
    }

    private static String getSNFromNVParam() {
        // Unlike getSnFromNVToYL, this has no Android 5 guard. It always tries
        // CPTelephonyManager.getSnId and logs the value it gets.
        String result = "";
        try {
            Class<?> cls = null;
            Method getSnId = null;
            cls = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
            if (cls == null) {
                return result;
            }

            try {
                Method getDefault = cls.getMethod("getDefault");
                try {
                    Object telephony = getDefault.invoke(null, null);
                    getSnId = cls.getMethod("getSnId");
                    Object strSN = getSnId.invoke(telephony, null);
                    Log.i(TAG, "getSNFromNVParam" + strSN);
                    return (String)strSN;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static File getExternalStorageDirectorySd() {
        Class<?> clazz = null;
        Method mGetEx = null;
        // Both outcomes of the comparison below, and every caught failure, produce the external_sd
        // child of /mnt/sdcard. The reflective call therefore only contributes the log line.
        try {
            clazz = Class.forName("android.os.Environment");
            try {
                mGetEx = clazz.getMethod("getExternalStorageDirectory");
                try {
                    Object strDir = mGetEx.invoke(null, null);
                    Log.i(TAG, "strDir.toString value is " + strDir.toString());
                    if (strDir.toString().equals("/mnt/sdcard")) {
                        return new File(strDir.toString(), "external_sd");
                    } else {
                        return new File("/mnt/sdcard", "external_sd");
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (SecurityException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new File("/mnt/sdcard", "external_sd");
    }

    public static String getExternalStorageStateSd() {
        String result = "";
        try {
            // Asks the mount service reflectively for the volume state of the fixed external_sd
            // path and returns that string as given.
            IBinder service = ServiceManager.getService("mount");
            Class<?> clazz = Class.forName("android.os.storage.IMountService$Stub");
            if (clazz != null) {
                try {
                    Method asInterface = clazz.getMethod("asInterface", new Class[] {
                        IBinder.class
                    });
                    try {
                        Object iMountService = asInterface.invoke(null, new Object[] {
                            service
                        });
                        Method getVolState = clazz.getMethod("getVolumeState", new Class[] {
                            String.class
                        });
                        Object getVolStateResult =
                                getVolState.invoke(iMountService, new Object[] {
                                    "/mnt/sdcard/external_sd"
                                });
                        Log.i(TAG, "getExternalStorageStateSd" + getVolStateResult);
                        return (String)getVolStateResult;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Every caught reflection failure reports "removed" instead of an empty string, so an
        // unreadable state looks the same as a missing card.
        result = "removed";
        return result;
    }

    /**
     * get modem hardware vertion
     * 
     * @return
     */
    public static String getHardwareVersion() {
        // Reads the u8HardwareVersionMajor element of the CONFIGURATION block and turns it into
        // text with Util.byteToString.
        byte[] val = getElem("CONFIGURATION", "u8HardwareVersionMajor");
        String str = Util.byteToString(val);
        return str;
    }

    /**
     * get kernel version
     * 
     * @return
     */
    public static String getKernelVersion() {
        // The one-argument SystemProperties.get returns an empty string for an unset property, so
        // this getter has no "unknown" fallback like its neighbours.
        return SystemProperties.get("ro.yulong.version.kernel");
    }

    /**
     * get mobile IMSI
     */
    public static String getIMSI(Context context, int subId) {
        String result = "";
        // From Android 5 on, subId is treated as a slot: invokeTeleManager converts it with
        // getSubIdBySlot and calls getSubscriberId(long). Before that it goes unchanged to the
        // vendor method, with no MTK shift as in getIMEIForNV.
        if (isAfter5()) {
            return invokeTeleManager("getSubscriberId", subId);
        }
        try {
            Class<?> clazz = null;
            Method getMethod = null;
            if (Feature.PLATFORM == Feature.MTK
                    || Feature.PLATFORM == Feature.MTK6595) {
                clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                getMethod = clazz.getMethod("getSubscriberId", new Class[] {
                    int.class
                });
            } else {
                clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
                getMethod = clazz.getMethod("getDualSubscriberId", new Class[] {
                    int.class
                });
            }
            // Class.forName throws rather than returning null, so a found class always reaches the
            // reflective call. Each caught exception below ends in the empty string.
            if (clazz != null) {
                Method getDefault = clazz.getMethod("getDefault");
                Object telephony = getDefault.invoke(null, null);
                Object strSubscriberId = getMethod.invoke(telephony, new Object[] {
                    subId
                });
                Log.i(TAG, "getIMSIForMTK" + strSubscriberId);
                return (String)strSubscriberId;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * get mobile model
     */
    public static String getPhoneModel() {
         // Reads the model property with UNKNOWN as the fallback and logs it at debug level. The
         // manufacturer, build date, software version, brand and CPB version getters below work
         // the same way with their own properties.
         String PhoneModel =  SystemProperties.get("ro.product.model", UNKNOWN);
         Log.d(TAG, "getPhoneModel" + PhoneModel);
        return PhoneModel;
    }

    /**
     * get manufacturer
     */
    public static String getManufacturer() {
        String Manufacturer =  SystemProperties.get("ro.product.manufacturer", UNKNOWN);
        Log.d(TAG, "getManufacturer" + Manufacturer);
       return Manufacturer;
   }
    
    public static String getIMEI(Context context) {
        String device = "";
        // The carrier feature value picks the slot. On MTK, carrier 1 reads slot 1 and any other
        // value reads slot 0. Elsewhere, carrier 1 reads slot 2 and any other value reads slot 1.
        // For example, a non-MTK device with carrier 1 calls getAudioGFromNVToYL(2).
        int deviceID = FeatureConfig.getIntValue("carrier");
        Slog.d(TAG, "getIMEI Feature.PLATFORM:" + Feature.PLATFORM + "  NET_CARRIER:" + deviceID);
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            if (deviceID == 1) {
                device = getAudioGFromNVToYL(1);
            } else {
                device = getAudioGFromNVToYL(0);
            }

        } else {
            if (deviceID == 1) {
                device = getAudioGFromNVToYL(2);
            } else {
                device = getAudioGFromNVToYL(1);
            }
        }

        return device;
    }

    public static String getMEID(Context context) {
        String dev = "";
        // Reads the first slot in each platform's numbering, 0 on MTK and 1 elsewhere, through the
        // same device-id path as getIMEI.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            dev = getAudioGFromNVToYL(0);
        } else {
            dev = getAudioGFromNVToYL(1);
        }
        return dev;
    }

    /**
     * get build date
     * 
     * @return
     */
    public static String getSysBuildDate() {
        String SysBuildDate =  SystemProperties.get("ro.build.date", UNKNOWN);
        Log.d(TAG, "getSysBuildDate" + SysBuildDate);
        return SysBuildDate;
    }

    public static Long getSysBuildDateUtc() {
        Long mLong;
        try {
            // An unset property reads as UNKNOWN, which fails to parse and yields -1. A stored
            // value of 1400000000 seconds becomes 1400000000000 milliseconds.
            String temp = SystemProperties.get("ro.build.date.utc", UNKNOWN);
            mLong = Long.valueOf(temp) * SEC_TO_MILLI_TIMES;
        } catch (NumberFormatException nfe) {
            mLong = -1L;
        }
        return mLong;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * get operator name of the default data network, null when there is none
     * 
     * @return
     */
    public static String getoperationsType(Context context) {
        if (isAfter5()) {
            // Both paths read the default_data_network system setting with PHONE_NONE as the
            // fallback and return null for that value. From Android 5 on, the setting's value goes
            // to invokeTeleManager, which treats it as a slot.
            int subId = Settings.System.getInt(context.getContentResolver(),
                    "default_data_network", PHONE_NONE);
            Log.i(TAG, "OsInterface defaultDataNetwork :" + subId);
            if (PHONE_NONE == subId) {
                Log.e(TAG, "the default data network is PHONE_NONE, return.");
                return null;
            } else {
                return invokeTeleManager("getNetworkOperatorName", subId);
            }
        }
        int subId = Settings.System.getInt(context.getContentResolver(),
                "default_data_network", PHONE_NONE);
        Log.i(TAG, "OsInterface defaultDataNetwork:" + subId);
        if (PHONE_NONE == subId) {
            Log.e(TAG, "the default data network is PHONE_NONE, return.");
            return null;
        } else {
            // Older releases pick the MTK or CPTelephonyManager operator-name method by platform.
            // A missing class is ignored silently, while other reflection failures are printed.
            // Both end in an empty string, so this method can return null, an empty string or a
            // name.
            try {
                Class<?> clazz = null;
                Method getMethod = null;
                if (Feature.PLATFORM == Feature.MTK
                        || Feature.PLATFORM == Feature.MTK6595) {
                    clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                    getMethod = clazz.getMethod("getNetworkOperatorName", new Class[] {
                        int.class
                    });
                } else {
                    clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
                    getMethod = clazz.getMethod("getDualNetworkOperatorName", new Class[] {
                        int.class
                    });
                }
                if (clazz != null) {
                    Method getDefault = clazz.getMethod("getDefault");
                    Object telephony = getDefault.invoke(null, null);
                    Object NetworkOperatorName = getMethod.invoke(telephony, new Object[] {
                        subId
                    });
                    return (String)NetworkOperatorName;
                }
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * get software version
     * 
     * @return
     */
    public static String getSoftWareVersion() {
        String SoftWareVersion =  SystemProperties.get("ro.yulong.version.software", UNKNOWN);
        Log.d(TAG, "getSoftWareVersion" + SoftWareVersion);
       return SoftWareVersion;
    }

    public static String getSoftwareVersionForYL() {
        // Reads the SoftwareVersion element of the DYNAMIC block, which is separate from the
        // property read by getSoftWareVersion. setSoftwareVersionForYL writes the same element.
        byte[] val = getElem("DYNAMIC", "SoftwareVersion");
        String str = Util.byteToString(val);
        return str;
    }

    public static boolean setSoftwareVersionForYL(String softVersion) {
        boolean res = setElemString("DYNAMIC", "SoftwareVersion", softVersion);
        return res;
    }

    /**
     * get brand
     * 
     * @return
     */
    public static String getBrand() {
        String Brand =  SystemProperties.get("ro.product.brand", UNKNOWN);
        Log.d(TAG, "getBrand" + Brand);
       return Brand;
    }

    /**
     * get cpb version
     * 
     * @return
     */
    public static String getCPBVersion() {

        String CPBVersion =  SystemProperties.get("ro.yulong.version.release", UNKNOWN);
        Log.i(TAG, "getCPBVersion" + CPBVersion);
       return CPBVersion;
    }

    /**
     * get DM tag
     * 
     * @return
     */
    public static int getDMValue() {
        // DMTag is an integer element, converted with Util.byte2Int.
        byte[] val = getElem("PRODUCTLINE", "DMTag");
        return Util.byte2Int(val);
    }

    public static void setDMValue(int value) {
        // Only 0 and 1 are written. Any other value is dropped without a log, and the caller gets
        // no success flag either way.
        if (value == 0 || value == 1) {
            setElemint("PRODUCTLINE", "DMTag", value);
        }
    }

    public static int getCarrierType() {
        // NET_CARRIER in the DEVICE block is separate from the carrier feature value that getIMEI
        // and getIMEI1ForNvPatform read through FeatureConfig.
        byte[] val = getElem("DEVICE", "NET_CARRIER");
        return Util.byte2Int(val);
    }

    public static boolean setCarrierType(int value) {
        boolean res = setElemint("DEVICE", "NET_CARRIER", value);
        return res;
    }

    public static String getCommunicationModel1() {
        // CommunicationModel1 and CommunicationModel2 are read from the DEVICE block and returned
        // as text.
        byte[] res = getElem("DEVICE", "CommunicationModel1");
        String val = Util.byteToString(res);
        return val;
    }

    public static String getCommunicationModel2() {
        byte[] res = getElem("DEVICE", "CommunicationModel2");
        String val = Util.byteToString(res);
        return val;
    }

    public static int getSimSlots() {
        // SimSlots is stored as an integer in the DEVICE block. setSimSlots writes any value
        // without a range check.
        byte[] val = getElem("DEVICE", "SimSlots");
        return Util.byte2Int(val);
    }

    public static boolean setSimSlots(int value) {
        boolean res = setElemint("DEVICE", "SimSlots", value);
        return res;
    }

    /**
     * get RP tag
     * 
     * @return
     */
    public static int getRPValue() {
        // hasRoot treats 0 here as rooted, so writing 0 through setRPValue changes that check's
        // result.
        byte[] val = getElem("PRODUCTLINE", "RPTag");
        return Util.byte2Int(val);
    }

    public static void setRPValue(int value) {
        // Same 0-or-1 filter as setDMValue.
        if (value == 0 || value == 1) {
            setElemint("PRODUCTLINE", "RPTag", value);
        }
    }

    /**
     * get a whole YL param block; on SED devices FETCH_PASSWD maps to VIRTOS_PASSWD
     */
    public static String getYLParam(String key) {
        // A null key returns null without contacting the service.
        if (key == null) {
            return null;
        }
        String blockName = key;
        // The redirect ignores case, so "fetch_passwd" is redirected too. It applies only where
        // isSED is true.
        if (isSED() && key.equalsIgnoreCase("FETCH_PASSWD")) {
            blockName = "VIRTOS_PASSWD";
        }
        byte[] val = getElem(blockName, "");
        return Util.byteToString(val);
    }

    /**
     * set a whole YL param block; on SED devices GUARD is not written and
     * FETCH_PASSWD maps to VIRTOS_PASSWD
     */
    public static void setYLParam(String key, String value) {
        // A null key or value ends the call before any SED handling or service access.
        if (key == null || value == null) {
            return;
        }
        if (isSED()) {
            // On SED devices, writes to GUARD in any letter case are dropped silently. Non-SED
            // devices write it normally.
            if (key.equalsIgnoreCase("GUARD")) {
                return;
            }
            if (key.equalsIgnoreCase("FETCH_PASSWD")) {
                key = "VIRTOS_PASSWD";
            }
        }
        // The result of setElemString is discarded, so callers cannot tell whether the write
        // happened.
        setElemString(key, "", value);
    }

    /**
     * @return ModuleCouplingTestStatus2, -1 if it can't be read
     */
    public static int getModule2RFTestStatus() {
        byte[] res = getElem("PRODUCTLINE", "ModuleCouplingTestStatus2");
        // getElem returns a null array when the service is missing or fails. That is reported as
        // -1 before conversion, which keeps it apart from stored values such as 0.
        if (res == null) {
            return -1;
        }
        int val = Util.byte2Int(res);
        return val;
    }

    /**
     * @return ModuleCouplingTestStatus2, -1 if it can't be read
     */
    public static int getModule2CalStatus() {
        // Same element and the same -1 rule as getModule2RFTestStatus.
        byte[] res = getElem("PRODUCTLINE", "ModuleCouplingTestStatus2");
        if (res == null) {
            return -1;
        }
        int val = Util.byte2Int(res);
        return val;
    }

    public static int getOperationsName() {
        int result = UNKNOWN_OPERATOR;
        String name = "";
        name = SystemProperties.get("ro.yulong.carrier_id", "");
        Log.d(TAG, "getOperationsName" + name);
        // Example: a property of "cmcc" maps to CMCC (2). An empty property, which is the fallback
        // here, matches none and stays UNKNOWN_OPERATOR.
        if (name.equalsIgnoreCase("TELECOM")) {
            result = TELECOM;
        } else if (name.equalsIgnoreCase("UNICOM")) {
            result = UNICOM;
        } else if (name.equalsIgnoreCase("CMCC")) {
            result = CMCC;
        }

        return result;
    }

    /**
     * get carrier code
     */
    public static String getOperationsCode() {
        String OperationsCode =  SystemProperties.get("ro.yulong.carrier_code", "");
        Log.d(TAG, "getOperationsCode" + OperationsCode);
       return OperationsCode;   
    }

    /**
     * 1 if the last part of the build display id is BM, 0 otherwise, -1 if there is no id
     */
    public static int getPhoneExtraType() {
        String version = SystemProperties.get("ro.build.display.id", "");
        Log.d(TAG, "getPhoneExtraType" + version);
        int buildLength = version.length();
        int type;
        // An empty display id, including an unset property, returns -1 before any parsing.
        if (buildLength == 0) {
            type = -1;
            return type;
        }
        // Takes the text after the last hyphen and cuts it at the first dot. For "ABC-BM.01" the
        // hyphen is at index 3, the tail is "BM.01", the dot is at index 2 and "BM" matches,
        // giving 1. "ABC-XY.01" gives 0. With no hyphen, lastIndexOf gives -1, so the tail is the
        // whole id.
        int i = version.lastIndexOf("-");
        CharSequence temp = version.subSequence(i + 1, buildLength);
        CharSequence temp2;
        i = temp.toString().indexOf(".");
        if (i == -1) {
            temp2 = temp;
        } else {
            temp2 = temp.subSequence(0, i);
        }
        if (temp2.toString().equalsIgnoreCase("BM")) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * get SN from NV
     * 
     * @return
     */
    public static String getSnFromNVToYL() {
        String sn = "";
        // Returns an empty string from Android 5 on. Before that it calls
        // CPTelephonyManager.getSnId regardless of Feature.PLATFORM and logs the value.
        if (isAfter5()) {
            return sn;
        }
        try {
            Class<?> clazz = null;
            Method getSnId = null;
            clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
            if (clazz == null) {
                return sn;
            }
            try {
                Method getDefault = clazz.getMethod("getDefault");
                try {
                    Object telephony = getDefault.invoke(null, null);
                    getSnId = clazz.getMethod("getSnId");
                    Object strSN = getSnId.invoke(telephony, null);
                    Log.d(TAG, "getSnFromNVToYL" + strSN);
                    return (String)strSN;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return sn;
    }

    /**
     * get the modem software version of a slot
     *
     * @return
     */
    private static String getSoftwareVersion(int sub) {
        String softwareVersion = "";
        // From Android 5 on the sub argument is ignored: the no-argument getDeviceSoftwareVersion
        // is called, so slots 1 and 2 get the same text.
        if (isAfter5()) {
            TelephonyManager telManager = TelephonyManager.getDefault();
            Method method;
            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones. If getDefault returns a subclass without its own declaration,
                // the lookup throws and the empty string is returned.
                method = Class.forName(telManager.getClass().getName()).getDeclaredMethod(
                        "getDeviceSoftwareVersion");
                Object objInfo1 = method.invoke(telManager);
                softwareVersion = (String)objInfo1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return softwareVersion;
        }
        try {
            Class<?> clazz = null;
            Method getMethod = null;
            clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
            if (clazz == null) {
                return softwareVersion;
            }
            try {
                Method getDefault = clazz.getMethod("getDefault");
                try {
                    Object telephony = getDefault.invoke(null, null);
                    // Before Android 5 the slot goes to
                    // CPTelephonyManager.getDualDeviceSoftwareVersion(int).
                    getMethod = clazz.getMethod("getDualDeviceSoftwareVersion", new Class[] {
                        int.class
                    });
                    Object object = getMethod.invoke(telephony, new Object[] {
                            sub
                    });
                    Log.d(TAG, "getCDMAVersionFromNVToYL" + object);
                    softwareVersion = (String)object;
                    return softwareVersion;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return softwareVersion;
    }

    /**
     * get the CDMA baseband version
     * 
     * @return
     */
    public static String getCDMAVersionFromNVToYL() {
        String softwareVersion = "";
        // MTK reads the baseband property with "unknown" as the fallback. Elsewhere this is
        // getSoftwareVersion for slot 1.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            softwareVersion = SystemProperties.get("gsm.version.baseband", "unknown");
        } else {
            softwareVersion = getSoftwareVersion(1);
        }
        return softwareVersion;
    }

    /**
     * get the GSM baseband version
     * 
     * @return
     */
    public static String getGMSVersionFromNVToYL() {
        String softwareVersion = "";
        // Second-slot counterpart: the .2 baseband property on MTK and getSoftwareVersion(2)
        // elsewhere.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            softwareVersion = SystemProperties.get("gsm.version.baseband.2", "unknown");
        } else {
            softwareVersion = getSoftwareVersion(2);
        }
        return softwareVersion;
    }

    /**
     * get the audio revision of slot 1
     * 
     * @return
     */
    public static String getAudioCFromNVToYL() {
        String result = "";

        // The Android 5 guard comes before the platform test, so from that release on even MTK
        // returns an empty string instead of its property.
        if (isAfter5()) {
            return result;
        }

        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            result = SystemProperties.get("ro.yulong.version.audiotdscdma", UNKNOWN);
        } else {
            try {
                Class<?> clazz = null;
                Method getMethod = null;
                clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
                if (clazz == null) {
                    return result;
                }
                try {
                    Method getDefault = clazz.getMethod("getDefault");
                    try {
                        Object telephony = getDefault.invoke(null, null);
                        // Slot 1 is fixed here. Apart from the logging, this matches
                        // getAudioRevisionForPlatform(1).
                        getMethod = clazz.getMethod("getDualAudioRevision", new Class[] {
                            int.class
                        });
                        Object object = getMethod.invoke(telephony, new Object[] {
                                1
                        });
                        Log.d(TAG, "getAudioCFromNVToYL" + object);
                        return (String)object;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * get the device id of the second slot
     * 
     * @return
     */
    public static String getAudioGFromNVToYL() {
        String dev = "";
        // Reads the second slot in each platform's numbering, 1 on MTK and 2 elsewhere. These are
        // the same slots getIMEI uses for carrier 1.
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            dev = getAudioGFromNVToYL(1);
        } else {
            dev = getAudioGFromNVToYL(2);
        }
        return dev;
    }

    public static String getAudioGFromNVToYL(int slotId) {
        String device = "";
        if (isAfter5()) {
            // From Android 5 on the slot goes straight to getDeviceId(int). Before that, slotId
            // goes unchanged to the platform's device-id method with no MTK shift, which is why
            // getIMEI and getMEID pass 0 or 1 on MTK.
            return invokeTeleManager("getDeviceId", slotId);
        }
        try {
            Class<?> clazz = null;
            Method getMethod = null;
            if (Feature.PLATFORM == Feature.MTK
                    || Feature.PLATFORM == Feature.MTK6595) {
                clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                getMethod = clazz.getMethod("getDeviceId", new Class[] {
                    int.class
                });
            } else {
                clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
                getMethod = clazz.getMethod("getDualDeviceId", new Class[] {
                    int.class
                });
            }
            if (clazz != null) {
                Method getDefault = clazz.getMethod("getDefault", new Class[] {});
                Object telephony = getDefault.invoke(null);
                Object object = getMethod.invoke(telephony, new Object[] {
                        slotId
                });
                Log.d("TAG", "getAudioGFromNVToYL" + object);
                return (String)object;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // This catch-all also covers runtime failures in the block, such as a
            // ClassCastException from a non-String result, so those also give the empty string.
            e.printStackTrace();
        }
        return device;
    }

    /**
     * logs the values read from NV
     * 
     * @return
     */
    public static boolean getInfoFromNVToYL() {
        boolean result = false;
        // Gathers five values into one multi-line Slog entry. Nothing is written to the parameter
        // blocks, and every path that returns normally returns true.
        String strList = "Get Info from NV list: \n";
        String snNumber = getSnFromNVToYL();
        String cdmaVersion = getCDMAVersionFromNVToYL();
        String GsmVersion = getGMSVersionFromNVToYL();
        String audioC = getAudioCFromNVToYL();
        String audioG = getAudioGFromNVToYL();
        strList += "SN:    " + snNumber + "\n" + "CDMA:  " + cdmaVersion + "\n" + "GSM:   "
                + GsmVersion + "\n" + "audioC:    " + audioC + "\n" + "audioG:    " + audioG;
        Slog.i(TAG, strList);
        result = true;
        return result;
    }

    public static boolean setTele_IMSI(String Tele_IMSI) {
        // The service flag is negated before returning. This method therefore yields true when
        // setElemString reports false, including for a null value or an unreachable service. The
        // other RESERVE0 setters and setSecurityFlag use the same inversion.
        boolean res = setElemString("RESERVE0", "Tele_IMSI", Tele_IMSI);

        res = !res;
        return res;
    }

    public static boolean setYL_IMSI(String YL_IMSI) {
        boolean res = setElemString("RESERVE0", "YL_IMSI", YL_IMSI);

        res = !res;
        return res;
    }

    public static boolean setRecordVersion(String RecordVersion) {
        boolean res = setElemString("RESERVE0", "RecordVersion", RecordVersion);

        res = !res;
        return res;
    }

    public static boolean setLockLevel(String LockLevel) {
        boolean res = setElemString("RESERVE0", "LockLevel", LockLevel);

        res = !res;
        return res;
    }

    public static boolean setLockCode(String LockCode) {
        boolean res = setElemString("RESERVE0", "LockCode", LockCode);

        res = !res;
        return res;
    }

    public static String getTele_IMSI() {
        // Reads back the element that setTele_IMSI writes. The following RESERVE0 getters pair
        // with their setters in the same way.
        byte[] res = getElem("RESERVE0", "Tele_IMSI");
        String val = Util.byteToString(res);

        return val;
    }

    public static String getYL_IMSI() {
        byte[] res = getElem("RESERVE0", "YL_IMSI");
        String val = Util.byteToString(res);

        return val;
    }

    public static String getRecordVersion() {
        byte[] res = getElem("RESERVE0", "RecordVersion");
        String val = Util.byteToString(res);

        return val;
    }

    public static String getLockLevel() {
        byte[] res = getElem("RESERVE0", "LockLevel");
        String val = Util.byteToString(res);

        return val;
    }

    public static String getLockCode() {
        byte[] res = getElem("RESERVE0", "LockCode");
        String val = Util.byteToString(res);

        return val;
    }

    public static String getSecurityFlag() {
        byte[] res = getElem("DYNAMIC", "SecurityFlag");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setSecurityFlag(String securityFlag) {
        boolean res = setElemString("DYNAMIC", "SecurityFlag", securityFlag);

        res = !res;
        return res;
    }

    public static String getIMEI1() {
        // IMEI1 in the PRODUCTLINE block is the stored copy that loadInfoForNVtoYL compares with
        // telephony and refreshes through setIMEI1.
        byte[] res = getElem("PRODUCTLINE", "IMEI1");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setIMEI1(String imei1) {
        // Unlike the RESERVE0 setters, this and the other PRODUCTLINE setters return the service
        // result unchanged.
        boolean res = setElemString("PRODUCTLINE", "IMEI1", imei1);

        return res;
    }

    public static String getIMEI2() {
        byte[] res = getElem("PRODUCTLINE", "IMEI2");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setIMEI2(String imei2) {
        boolean res = setElemString("PRODUCTLINE", "IMEI2", imei2);

        return res;
    }

    public static String getModuleSoftVersion1ForYL() {
        // ModuleSoftVersion1/2 and ModuleAudioVersion1/2 are stored copies in PRODUCTLINE. They
        // are separate from the telephony and property reads in getModuleSoftVersion1ForNV and the
        // audio revision getters.
        byte[] res = getElem("PRODUCTLINE", "ModuleSoftVersion1");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setModuleSoftVersion1ForYL(String moduleSoftVersion1) {
        boolean res = setElemString("PRODUCTLINE", "ModuleSoftVersion1", moduleSoftVersion1);

        return res;
    }

    public static String getModuleSoftVersion2ForYL() {
        byte[] res = getElem("PRODUCTLINE", "ModuleSoftVersion2");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setModuleSoftVersion2ForYL(String moduleSoftVersion2) {
        boolean res = setElemString("PRODUCTLINE", "ModuleSoftVersion2", moduleSoftVersion2);

        return res;
    }

    public static String getModuleAudioVersion1ForYL() {
        byte[] res = getElem("PRODUCTLINE", "ModuleAudioVersion1");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setModuleAudioVersion1ForYL(String moduleSoftVersion1) {
        boolean res = setElemString("PRODUCTLINE", "ModuleAudioVersion1", moduleSoftVersion1);

        return res;
    }

    public static String getModuleAudioVersion2ForYL() {
        byte[] res = getElem("PRODUCTLINE", "ModuleAudioVersion2");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setModuleAudioVersion2ForYL(String moduleSoftVersion2) {
        boolean res = setElemString("PRODUCTLINE", "ModuleAudioVersion2", moduleSoftVersion2);

        return res;
    }

    public static String getSafeboxKey() {
        // Reads SafeboxKey from the DEVICE block. getSafeboxKeySED reads a different element,
        // SafeBox in VIRTOS_MISC.
        byte[] res = getElem("DEVICE", "SafeboxKey");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setSafeboxKey(String SafeboxKey) {
        boolean res = setElemString("DEVICE", "SafeboxKey", SafeboxKey);

        return res;
    }

    public static String getFuseBurnStatus() {
        byte[] res = getElem("PRODUCTLINE", "FuseBurnStatus");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setFuseBurnStatus(String FuseBurnStatus) {
        boolean res = setElemString("PRODUCTLINE", "FuseBurnStatus", FuseBurnStatus);

        return res;
    }

    public static String getMiscStatus() {
        byte[] res = getElem("PRODUCTLINE", "MiscStatus");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setMiscStatus(String MiscStatus) {
        boolean res = setElemString("PRODUCTLINE", "MiscStatus", MiscStatus);

        return res;
    }

    public static String getLightProxInfo() {
        byte[] res = getElem("PRODUCTLINE", "LightProxInfo");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setLightProxInfo(String LightProxInfo) {
        boolean res = setElemString("PRODUCTLINE", "LightProxInfo", LightProxInfo);

        return res;
    }

    public static String getAccInfo() {
        byte[] res = getElem("PRODUCTLINE", "AccInfo");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setVirgin(String Virgin) {
        // Virgin and ActivedBySIM live in the DYNAMIC block. They are written as text and read
        // back as text by their getters.
        boolean res = setElemString("DYNAMIC", "Virgin", Virgin);
        return res;
    }

    public static String getVirgin() {
        byte[] res = getElem("DYNAMIC", "Virgin");
        String val = Util.byteToString(res);
        return val;
    }

    public static boolean setActivedBySIM(String ActivedBySIM) {
        boolean res = setElemString("DYNAMIC", "ActivedBySIM", ActivedBySIM);
        return res;
    }

    public static String getActivedBySIM() {
        byte[] res = getElem("DYNAMIC", "ActivedBySIM");
        String val = Util.byteToString(res);
        return val;
    }

    public static boolean setAccInfo(String AccInfo) {
        boolean res = setElemString("PRODUCTLINE", "AccInfo", AccInfo);

        return res;
    }

    public static String getPressInfo() {
        byte[] res = getElem("PRODUCTLINE", "PressInfo");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setDownloadFlag(byte[] DownloadFlag) {
        // Raw bytes go through setElemByte, which returns false without calling the service when
        // the array is null. getDownloadFlag returns getElem's array as is, which is null when the
        // service is unavailable.
        boolean res = setElemByte("DYNAMIC", "DownloadFlag", DownloadFlag);
        return res;
    }

    public static byte[] getDownloadFlag() {
        byte[] res = getElem("DYNAMIC", "DownloadFlag");
        return res;
    }

    public static boolean setPressInfo(String PressInfo) {
        boolean res = setElemString("PRODUCTLINE", "PressInfo", PressInfo);

        return res;
    }

    public static String getDSDS_IMEI() {
        byte[] res = getElem("PRODUCTLINE", "DSDS_IMEI");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setDSDS_IMEI(String DSDS_IMEI) {
        boolean res = setElemString("PRODUCTLINE", "DSDS_IMEI", DSDS_IMEI);

        return res;
    }

    public static boolean setWIFI_MAC(byte[] WIFI_MAC) {
        // WIFI_MAC, BT_MAC, AF_Code and Optical_axis are kept as raw byte arrays, with no length
        // or format check in these methods.
        boolean res = setElemByte("PRODUCTLINE", "WIFI_MAC", WIFI_MAC);
        return res;
    }

    public static byte[] getWIFI_MAC() {
        byte[] res = getElem("PRODUCTLINE", "WIFI_MAC");
        return res;
    }

    public static boolean setBT_MAC(byte[] BT_MAC) {
        boolean res = setElemByte("PRODUCTLINE", "BT_MAC", BT_MAC);
        return res;
    }

    public static byte[] getBT_MAC() {
        byte[] res = getElem("PRODUCTLINE", "BT_MAC");
        return res;
    }

    public static boolean setAF_Code(byte[] AF_Code) {
        boolean res = setElemByte("PRODUCTLINE", "AF_Code", AF_Code);
        return res;
    }

    public static byte[] getAF_Code() {
        byte[] res = getElem("PRODUCTLINE", "AF_Code");
        return res;
    }

    public static boolean setOptical_axis(byte[] Optical_axis) {
        boolean res = setElemByte("PRODUCTLINE", "Optical_axis", Optical_axis);
        return res;
    }

    public static byte[] getOptical_axis() {
        byte[] res = getElem("PRODUCTLINE", "Optical_axis");
        return res;
    }

    public static String getNfcUnlockKey() {
        byte[] res = getElem("DYNAMIC", "NfcUnlockKey");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setNfcUnlockKey(String NfcUnlockKey) {
        boolean res = setElemString("DYNAMIC", "NfcUnlockKey", NfcUnlockKey);

        return res;
    }

    public static int getDRMFlag() {
        // DRMFlag, USBChargeFlag, LTEState and CTSFlag are integer elements in the DYNAMIC block,
        // read with Util.byte2Int and written with setElemint.
        byte[] res = getElem("DYNAMIC", "DRMFlag");
        int val = Util.byte2Int(res);

        return val;
    }

    public static boolean setDRMFlag(int drmlag) {
        boolean res = setElemint("DYNAMIC", "DRMFlag", drmlag);

        return res;
    }

    public static int getUSBChargeFlag() {
        byte[] res = getElem("DYNAMIC", "USBChargeFlag");
        int val = Util.byte2Int(res);
        return val;
    }

    public static boolean setUSBChargeFlag(int usbChargeFlag) {
        boolean res = setElemint("DYNAMIC", "USBChargeFlag", usbChargeFlag);
        return res;
    }

    public static boolean setLTEState(int LTEState) {
        boolean res = setElemint("DYNAMIC", "LTEState", LTEState);
        return res;
    }

    public static int getLTEState() {
        byte[] res = getElem("DYNAMIC", "LTEState");
        int val = Util.byte2Int(res);
        return val;
    }

    public static int getCTSFlag() {
        byte[] res = getElem("DYNAMIC", "CTSFlag");
        int val = Util.byte2Int(res);

        return val;
    }

    public static boolean setCTSFlag(int ctsFlag) {
        boolean res = setElemint("DYNAMIC", "CTSFlag", ctsFlag);

        return res;
    }

    public static int getAlarmAssigned() {
        // AlarmAssigned, AlarmTime, CommRunMode, RestartCount and BootNoVib live in the RETURNZERO
        // block. Each getter and setter of a pair uses the same element name.
        byte[] res = getElem("RETURNZERO", "AlarmAssigned");
        int val = Util.byte2Int(res);

        return val;
    }

    public static boolean setAlarmAssigned(int AlarmAssigned) {
        boolean res = setElemint("RETURNZERO", "AlarmAssigned", AlarmAssigned);

        return res;
    }

    public static int getUSBChargerType() {
        // Both this getter and setUSBChargerType address the element named setUSBChargerType.
        byte[] res = getElem("RETURNZERO", "setUSBChargerType");
        int val = Util.byte2Int(res);

        return val;
    }

    public static boolean setUSBChargerType(int setUSBChargerType) {
        boolean res = setElemint("RETURNZERO", "setUSBChargerType", setUSBChargerType);

        return res;
    }

    public static String getAlarmTime() {
        byte[] res = getElem("RETURNZERO", "AlarmTime");
        String val = Util.byteToString(res);

        return val;
    }

    public static boolean setAlarmTime(String AlarmTime) {
        boolean res = setElemString("RETURNZERO", "AlarmTime", AlarmTime);

        return res;
    }

    public static byte[] getElem(String blockName, String elemName) {
        // Returns null when no proxy is available or the binder call throws RemoteException. Both
        // cases are logged and nothing propagates. Callers pass that null on to Util.byteToString
        // or Util.byte2Int, or return it as is.
        byte[] val = null;
        // This local shadows the static cache. It is filled by getSystemManagerService, which may
        // repeat the lookup.
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                val = sService.getElem(blockName, elemName);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return val;
    }

    public static boolean setElemByte(String blockName, String elemName, byte[] elemVal) {
        boolean success = false;
        // A null array returns false before the service is looked up. Otherwise the service's own
        // flag is returned, or false after a logged binder failure.
        if (elemVal != null) {
            ISystemInterface sService = getSystemManagerService();
            if (sService == null) {
                Log.e(TAG, "Dead object in SystemManager, binder error");
            } else {
                try {
                    success = sService.setElemByte(blockName, elemName, elemVal);
                } catch (RemoteException e) {
                    Log.e(TAG, "Dead object in SystemManager", e);
                }
            }
        }
        return success;
    }

    public static byte[] getData(String blockName, int off, int len) {
        // Offset and length go to the service unchecked and address raw bytes of a block rather
        // than a named element. Null comes back on the same failures as in getElem.
        byte[] val = null;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                val = sService.getData(blockName, off, len);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return val;
    }

    public static boolean setData(String blockName, int off, int len, byte[] elemVal) {
        boolean success = false;
        // Same null and failure rules as setElemByte. len is sent with elemVal and is not compared
        // with the array's length here.
        if (elemVal != null) {
            ISystemInterface sService = getSystemManagerService();
            if (sService == null) {
                Log.e(TAG, "Dead object in SystemManager, binder error");
            } else {
                try {
                    success = sService.setData(blockName, off, len, elemVal);
                } catch (RemoteException e) {
                    Log.e(TAG, "Dead object in SystemManager", e);
                }
            }
        }
        return success;
    }

    public static boolean setElemString(String blockName, String elemName, String elemVal) {
        boolean success = false;
        // A null string short-circuits to false, which the RESERVE0 setters then invert to true.
        if (elemVal != null) {
            ISystemInterface sService = getSystemManagerService();
            if (sService == null) {
                Log.e(TAG, "Dead object in SystemManager, binder error");
            } else {
                try {
                    success = sService.setElemString(blockName, elemName, elemVal);
                } catch (RemoteException e) {
                    Log.e(TAG, "Dead object in SystemManager", e);
                }
            }
        }
        return success;
    }

    public static boolean setElemint(String blockName, String elemName, int elemVal) {
        boolean success = false;
        // An int cannot be null, so this is the only setter wrapper here that always attempts the
        // binder call.
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                success = sService.setElemInt(blockName, elemName, elemVal);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    /**
     * getYLDeviceId
     * 
     * @return result
     */
    private static String getYLDeviceIdForNV(int phoneId, int devType) {
        String result = "";
        // From Android 5 on, phoneId is ignored and devType is used as the slot for
        // getDeviceId(int). Before that, both values go to CPTelephonyManager.getYLDeviceId(int,
        // int).
        if (isAfter5()) {
            return invokeTeleManager("getDeviceId", devType);
        }

        try {
            Class<?> clazz = null;
            Method getDeviceID = null;
            Object devicId = null;
            clazz = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
            if (clazz != null) {
                Method getDefault = clazz.getMethod("getDefault", new Class[] {});
                Object telephony = getDefault.invoke(null, null);
                getDeviceID = clazz.getMethod("getYLDeviceId", new Class[] {
                 int.class, int.class
                });
                devicId = getDeviceID.invoke(telephony, new Object[] {
                 phoneId, devType
                });
            }
            // Once the class is found, devicId is set by the call. A null from the vendor method
            // is returned as null.
            return (String)devicId;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * get IMEI1 from NV, MTK platforms read it through TelephonyManagerEx
     * 
     * @return
     */
    public static String getIMEI1ForNvPatform() {
        // MTK uses the same slot choice as getIMEI. Other platforms call getYLDeviceIdForNV with
        // phoneId 1 and devType 2 for carrier 1, otherwise devType 1. On Android 5 and later,
        // devType becomes the slot, so the result matches getIMEI there.
        int net_Carrier = FeatureConfig.getIntValue("carrier");
        String nvNumer = "";
        if (Feature.PLATFORM == Feature.MTK
                || Feature.PLATFORM == Feature.MTK6595) {
            if (net_Carrier == 1) {

                nvNumer = getAudioGFromNVToYL(1);
            } else {
                nvNumer = getAudioGFromNVToYL(0);
            }
        } else {
            if (net_Carrier == 1) {
                nvNumer = getYLDeviceIdForNV(1, 2);
            } else {
                nvNumer = getYLDeviceIdForNV(1, 1);
            }
        }

        return nvNumer;
    }

    /**
     * copies SN and IMEI1 from NV into the YL params when they differ
     * 
     * @return
     */
    public static String loadInfoForNVtoYL() {
        String getValue = "get value:";
        String setValue = "set value:";
        // The value is copied only when the telephony value is non-null, non-empty, does not start
        // with "0" and differs from the stored one, so "0123" is skipped. The write result is
        // ignored, and the log and returned text show the telephony value whether or not it was
        // written.
        String nvNumer = getSNForNvPatform();
        String ylNumber = getSNFromYLParam();
        if (nvNumer != null && !nvNumer.equals("") && !nvNumer.startsWith("0")
                && !ylNumber.equals(nvNumer)) {
            setSN(nvNumer);
        }
        setValue += "SN:" + nvNumer;
        Log.i(TAG, "set snNumber=" + nvNumer);
        nvNumer = getIMEI1ForNvPatform();
        ylNumber = getIMEI1();
        if (nvNumer != null && !nvNumer.equals("") && !nvNumer.startsWith("0")
                && !ylNumber.equals(nvNumer)) {
            setIMEI1(nvNumer);
        }
        setValue += "IMEI1:" + nvNumer;
        Log.i(TAG, "set EMEI1:" + nvNumer);
        // The returned text is setValue followed by the unchanged getValue prefix. For example, SN
        // S1 and IMEI1 I1 give "set value:SN:S1IMEI1:I1get value:".
        return setValue + getValue;
    }

    public static boolean setRCPFlag(int RCPflag, byte[] data) {
        String flag = null;

        // Codes 1 to 4 select the RCP element. Any other code leaves flag null and returns false
        // without a service call.
        switch (RCPflag) {
            case 1:
                flag = "RFlag";
                break;
            case 2:
                flag = "RTime";
                break;
            case 3:
                flag = "AuthCode";
                break;
            case 4:
                flag = "encrptoCode";
                break;
            default:
                break;
        }

        boolean res = false;
        if (flag != null) {
            res = setElemByte("RCP", flag, data);
        }
        return res;
    }

    public static byte[] getRCPFlag(int RCPflag) {
        String flag = null;

        // Same code-to-element table as setRCPFlag. An unknown code returns null, as does a failed
        // read, so callers cannot tell the two apart.
        switch (RCPflag) {
            case 1:
                flag = "RFlag";
                break;
            case 2:
                flag = "RTime";
                break;
            case 3:
                flag = "AuthCode";
                break;
            case 4:
                flag = "encrptoCode";
                break;
            default:
                // do nothing
                break;
        }

        byte[] res = null;
        if (flag != null) {
            res = getElem("RCP", flag);
        }
        return res;

    }

    public static String getCommRunMode() {
        byte[] res = getElem("RETURNZERO", "CommRunMode");
        String val = Util.byteToString(res);
        return val;
    }

    public static boolean setCommRunMode(String commRunMode) {
        boolean res = setElemString("RETURNZERO", "CommRunMode", commRunMode);
        return res;
    }

    public static int getRestartCount() {
        byte[] val = getElem("RETURNZERO", "RestartCount");
        return Util.byte2Int(val);
    }

    public static boolean setRestartCount(int value) {
        boolean res = setElemint("RETURNZERO", "RestartCount", value);
        return res;
    }

    public static String getBootNoVib() {
        byte[] res = getElem("RETURNZERO", "BootNoVib");
        String val = Util.byteToString(res);
        return val;
    }

    public static boolean setBootNoVib(String BootNoVib) {
        boolean success = false;
        // Only "0" or "1" is written. Other text is logged and rejected with false, and a null
        // argument throws NullPointerException at the first equals.
        if (!BootNoVib.equals("0") && !BootNoVib.equals("1")) {
            Slog.i(TAG, "BootNoVib is valid");
            return success;
        }
        success = setElemString("RETURNZERO", "BootNoVib", BootNoVib);
        return success;
    }

    /**
     * get safebox key for sed
     * 
     * @return
     */
    public static String getSafeboxKeySED() {
        // Reads the SafeBox element of the VIRTOS_MISC block as text. setSafeboxKeySED writes the
        // same element.
        byte[] res = getElem("VIRTOS_MISC", "SafeBox");
        String val = Util.byteToString(res);
        return val;
    }

    public static boolean setSafeboxKeySED(String commRunMode) {
        boolean res = setElemString("VIRTOS_MISC", "SafeBox", commRunMode);
        return res;
    }

    private static boolean writeDriverNode(String res, char what) {
        // FileOutputStream.write(int) keeps only the low eight bits of the char, so '1' is written
        // as the single byte 0x31 and any char above 0xFF loses its high byte. try-with-resources
        // closes the stream. Any exception, from opening a missing node to a write error, is
        // logged and returns false.
        try (FileOutputStream fos = new FileOutputStream(res)) {
            fos.write(what);
        } catch (Exception e) {
            Slog.i(TAG, "writeDriverNode failed:" + res);
            return false;
        }
        return true;
    }

    public static boolean setHomekeyWakeup(char what) {
        // The caller's character goes unchanged to a fixed sysfs node. Which values the node
        // accepts is not checked here.
        return writeDriverNode("/sys/devices/gpio_keys.89/homekey_wakeup", what);
    }

    public static int getMultiBootloader() {
        // MultiBootloader, GMSDownload and CPBDownload are integer elements in the DYNAMIC block,
        // read with Util.byte2Int and written with setElemint.
        byte[] res = getElem("DYNAMIC", "MultiBootloader");
        int val = Util.byte2Int(res);

        return val;
    }

    public static boolean setMultiBootloader(int multiBootloader) {
        boolean res = setElemint("DYNAMIC", "MultiBootloader", multiBootloader);

        return res;
    }

    public static int getGMSDownload() {
        byte[] res = getElem("DYNAMIC", "GMSDownload");
        int val = Util.byte2Int(res);

        return val;
    }

    public static boolean setGMSDownload(int gMSDownload) {
        boolean res = setElemint("DYNAMIC", "GMSDownload", gMSDownload);

        return res;
    }

    public static int getCPBDownload() {
        byte[] res = getElem("DYNAMIC", "CPBDownload");
        int val = Util.byte2Int(res);

        return val;
    }

    public static boolean setCPBDownload(int gCPBDownload) {
        boolean res = setElemint("DYNAMIC", "CPBDownload", gCPBDownload);

        return res;
    }

    public static long getDalvanexID() {
        byte[] res = getElem("RCP", "DalvanexID");
        String val = Util.byteToString(res);
        // Long.parseLong throws NumberFormatException when the stored text is not a plain decimal
        // number. That exception is not caught here and reaches the caller.
        long v = Long.parseLong(val);
        return v;
    }

    /**
     * Stored as decimal text, so 12345 is written as "12345" and getDalvanexID can parse it back.
     */
    public static boolean setDalvanexID(long dalvanexID) {
        boolean res = setElemString("RCP", "DalvanexID", dalvanexID + "");
        return res;
    }

    public static int getLogStatus() {
        byte[] res = getElem("RCP", "LogStatus");
        String val = Util.byteToString(res);
        // Stored as decimal text by setLogStatus. Integer.parseInt throws NumberFormatException on
        // anything else, including values outside int range, and the exception propagates.
        int v = Integer.parseInt(val);
        return v;
    }

    public static boolean setLogStatus(int logStatus) {
        boolean res = setElemString("RCP", "LogStatus", logStatus + "");
        return res;
    }

    public static String getDalvanexPassword() {
        byte[] res = getElem("RCP", "DalvanexPassword");
        String val = Util.byteToString(res);
        return val;
    }

    public static boolean setDalvanexPassword(String password) {
        boolean res = setElemString("RCP", "DalvanexPassword", password);
        return res;
    }

    public static boolean checkSecurityPassword(String password) {
        // The comparison happens in the service. A missing service or a binder failure counts as a
        // mismatch and returns false.
        boolean success = false;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                success = sService.checkSecurityPassword(password);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    public static boolean setSecurityPassword(String password, String oldPassword) {
        // Both passwords go to the service, and the result is whatever it reports. Failure to
        // reach it returns false.
        boolean success = false;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                success = sService.setSecurityPassword(password, oldPassword);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    public static boolean isSedBootStart() {
        // With no /dev/vpower file the answer is true. Otherwise the second line must be exactly
        // seven characters: a '1' in the seventh position gives false and anything else gives
        // true, so "abcdef1" gives false and "abcdef0" gives true. A read error, a missing second
        // line or a line of another length gives false.
        boolean success = true;
        File idfile = new File("/dev/vpower");
        if (idfile.exists()) {
            FileInputStream st = null;
            BufferedReader fileReader = null;
            try {
                if (idfile != null) {
                    // Repeats the existence check inside the try, so a file removed since the
                    // first check returns false before the stream is opened.
                    if (!idfile.exists()) {
                        return false;
                    }
                    st = new FileInputStream(idfile);
                    fileReader = new BufferedReader(new InputStreamReader(st));
                    fileReader.readLine();
                    String id = fileReader.readLine();
                    // The stream is closed here and the reader is closed again in finally. Closing
                    // an already closed stream has no further effect.
                    st.close();
                    if (id == null || id.length() != 7) {
                        return false;
                    }
                    char intdis = id.charAt(6);
                    if (intdis == '1') {
                        success = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return success;
        }
        return success;
    }

    public static boolean isSingleSystem() {
        // Defaults to true, so an unreachable service looks like a single system. It is false only
        // when the service reports its SED boot as completed.
        boolean success = true;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                if (sService.getIsSedBootcompleted() == true) {
                    success = false;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    public static boolean getSedEncrypted() {
        // This query, getIsSedDecrypted and the two clear methods below all start from true. A
        // missing service or RemoteException therefore reports true, unlike checkSecurityPassword,
        // which reports false.
        boolean success = true;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                success = sService.getSedEncrypted();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    public static boolean getIsSedDecrypted() {
        boolean success = true;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                success = sService.getIsSedDecrypted();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    public static boolean clearSecurityPassword() {
        boolean success = true;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                success = sService.clearSecurityPassword();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    public static boolean clearSEDSecurityPasswordByPPD() {
        boolean success = true;
        ISystemInterface sService = getSystemManagerService();
        if (sService == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                success = sService.clearSEDSecurityPasswordByPPD();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return success;
    }

    public static boolean isSED() {
        // Only the text "true", in any letter case, counts. An unset property falls back to
        // "false".
        String flagString = SystemProperties.get("ro.secure.system", "false");
        if (flagString != null && flagString.equalsIgnoreCase("true")) {
            return true;
        }

        return false;
    }

    /**
     * Compares the major number of the release string with 5, and falls back to comparing the
     * string with "5.0" as text, ignoring case, when it is not a number. "5.0", "5.1" and "10"
     * give true and "4.4.4" gives false. A missing property reads as "", which sorts before "5.0"
     * and gives false. Most telephony getters test this first, so it decides between
     * invokeTeleManager and the vendor telephony classes.
     */
    public static boolean isAfter5() {
        String versionString = SystemProperties.get("ro.build.version.release", "");
        String fiveStr = "5.0";
        try {
            // When the first part is not a number, the text comparison decides. For example, "L"
            // sorts after "5.0" because 'L' follows '5', so it counts as 5 or later.
            return Integer.parseInt(versionString.split("\\.")[0].trim()) >= 5;
        } catch (NumberFormatException e) {
            return (versionString.compareToIgnoreCase(fiveStr) >= 0);
        }
    }

    public static String invokeTeleManager(String methodname, int slot) {
        // getDeviceId, matched ignoring case, takes the slot as an int. Every other method name is
        // first mapped to a subscription id by getSubIdBySlot and looked up with a long parameter,
        // so a method with no long overload throws and the exception is caught.
        boolean isDeviceId = "getDeviceId".equalsIgnoreCase(methodname);
        long subId = 0;
        if (!isDeviceId) {
            subId = getSubIdBySlot(slot);
        }
        TelephonyManager teleManager = TelephonyManager.getDefault();
        // o starts as the empty string, so any reflection failure returns "". A null result from
        // the method itself returns null.
        Object o = "";
        try {
            Class<?> classPhoneModeManager =
                    Class.forName(teleManager.getClass().getName());
            if (isDeviceId) {
                // getDeclaredMethod searches only the runtime class, so a method inherited from a
                // superclass is not found here.
                Method method = classPhoneModeManager.getDeclaredMethod(methodname, int.class);
                o = method.invoke(teleManager, slot);
            } else {
                Method method = classPhoneModeManager.getDeclaredMethod(methodname, long.class);
                o = method.invoke(teleManager, subId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (String)o;
    }

    public static long getSubIdBySlot(int slot) {
        // Calls SubscriptionManager.getSubId(int) reflectively, which returns an array of ids, and
        // uses the first one, so a result of {5} gives 5.
        long[] subId = {
            0
        };
        try {
            Class<?> testClass = Class.forName("android.telephony.SubscriptionManager");
            Method getPhoneId = testClass.getMethod("getSubId", int.class);
            subId = (long[])getPhoneId.invoke(null, new Integer(slot));
            if (subId != null && subId.length >= 1) {
                return subId[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // subId still holds {0} when an exception came before the assignment, and is null or empty
        // when the call returned that. Every one of these cases ends in 0.
        return (subId != null && subId.length >= 1) ? subId[0] : 0;
    }

    // rooted
    private String[] SU_PATHS = {
            "/system/bin", "/system/xbin", "/system/bin/.ext", "/system/vendor/bin", "/system/usr",
            "/system/sbin"
    };

    /**
     * isSuExist tries each of these names in each directory of SU_PATHS, 6 × 9 = 54 paths, before
     * the 2 × 2 = 4 package paths. These arrays are per-instance fields, so each SystemUtil object
     * holds its own copies.
     */
    private String[] SU_NAMES = {
            "su", "daemonsu", "sugote", ".suv", ".suo", "ku.sud", "kugote", "ksud", ".uv"
    };

    private String[] APK_PATHS = {
            "/system/app", "/system/priv-app"
    };

    private String[] APK_NAMES = {
            "superuser.apk", "kinguser.apk"
    };

    private boolean isSuExist() {
        // Stops at the first path that exists. Only File.exists is checked, so a directory or
        // unreadable file with a listed name also counts.
        boolean exist = false;

        for (int i = 0;i < SU_PATHS.length;i++) {
            for (int j = 0;j < SU_NAMES.length;j++) {
                File file = new File(SU_PATHS[i], SU_NAMES[j]);
                if (file.exists()) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                break;
            }
        }
        // The package scan runs only when no binary name matched.
        if (exist) {
            return true;
        }

        for (int i = 0;i < APK_PATHS.length;i++) {
            for (int j = 0;j < APK_NAMES.length;j++) {
                File file = new File(APK_PATHS[i], APK_NAMES[j]);
                if (file.exists()) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                break;
            }
        }
        return exist;
    }

    public boolean hasRoot() {
        // getRPValue is evaluated first and short-circuits: a value of 0 reports root without
        // touching the file system. Otherwise the result is that of isSuExist.
        if (getRPValue() == 0 || isSuExist()) {
            return true;
        }

        return false;
    }
}
