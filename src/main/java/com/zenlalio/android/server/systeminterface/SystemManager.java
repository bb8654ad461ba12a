/*
 * Client-side wrapper around one system service reached through Binder. Most public methods fetch
 * the shared ISystemInterface proxy with getService and forward their arguments unchanged. If the
 * proxy is missing or the call throws RemoteException, they log the error and return a fixed
 * fallback value, so callers never receive that exception even where the signature declares it.
 * The proxy is cached in a static field shared by every instance and every static method. A few
 * methods add their own logic: ringtone lookups combine the service's scene modes with MediaStore
 * queries and file checks, serial and hardware queries branch on Feature.PLATFORM and some use
 * reflection, and CPU requests are skipped on some platforms.
 */
package com.zenlalio.android.server.systeminterface;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.util.Slog;

import com.zenlalio.android.server.systeminterface.bean.SceneMode;
import com.zenlalio.android.server.systeminterface.util.Feature;
import com.zenlalio.android.server.systeminterface.util.SystemUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Instances hold only a Context and a main-looper Handler. The remote object lives in the static
 * sService, so static methods and instance methods talk to the same proxy, and creating many
 * SystemManager objects does not create many connections.
 */
public class SystemManager {
    private static String TAG = "SystemManager";
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Cached proxy filled by getService and read by every wrapper. It is assigned only in
     * getService and never reset. If the remote process dies after the first lookup, later calls
     * go to the dead binder and fail with RemoteException, which each wrapper logs before
     * returning its fallback.
     */
    private static ISystemInterface sService;
    // length of the "file://" prefix
    private static final int URI_FILE_START_POSITION = 7;
    /**
     * Default for getHardwareVersion when the hardware-version system property is not set on the
     * platforms that read it.
     */
    private static final String UNKNOWN = "unknown";
    private static final String YL_PERMISSION = "yulong.permission.ACCESS_YLPARAMS";
    
    /**
     * Result codes of the int-returning virtual-OS password methods (setVirtOsPassword,
     * isVirtOSPassword, rollbackVirtOSPassword, isVirtOsPasswordExist, setVIRTOS_PASSWD_FETCH).
     * This class produces only ERR_SERVICE_IS_NULL (no proxy) and ERR_CATCH_EXCEPTION
     * (RemoteException). Any other value is passed through exactly as the service returned it.
     */
    public static final int VAULT_OK = 0;
    public static final int ERR_PASSWORD_LEN = 1;
    public static final int ERR_SOFT_ENCRYPT = 2;
    public static final int ERR_VPIPE_SEND = 3;
    public static final int ERR_VPIPE_GET_DATA = 4;
    public static final int ERR_VPIPE_GET_OUTIME = 5;
    public static final int ERR_HARD_ENCRYPT = 6;
    public static final int ERR_SAVE_MASTERKEY = 7;
    public static final int ERR_READ_MASTERKEY = 8;
    public static final int ERR_MASTERKEY_SAVE_LOST = 9;
    public static final int ERR_SERVICE_IS_NULL = 10;
    public static final int ERR_CATCH_EXCEPTION = 11;
    public static final int ERR_NOT_SUPPORT_DOUBLE_OS = 12;
    public static final int ERR_SED_GET_DATA = 13;
    public static final int ERR_NO_MASTERKEY = 14;
    public static final int ERR_TRANS_MASTERKEY = 15;
    public static final int ERR_NOT_SOFT_ENCRPT = 16;
    public static final int IS_NOT_PASSWORD = 17;
    public static final int ERR_LOGIN_FAIL = 18;
    public static final int NO_MORE_PASSWORD = 19;
    

    /**
     * Item selectors for getCurrentStringByItem and the two scene-mode index helpers.
     * getCurrentStringByItem range-checks item from MODE_RING_FIRST to MODE_PUSH, so these five
     * values must stay contiguous. A new item needs a value in that range and a matching case in
     * both switch helpers.
     */
    private static final int MODE_RING_FIRST = 1;
    private static final int MODE_RING_SECOND = 2;
    private static final int MODE_SMS_FIRST = 3;
    private static final int MODE_SMS_SECOND = 4;
    private static final int MODE_PUSH = 5;
    
    /**
     * Fallback returned by getSecretkey, getVIRTOSMasterKey and HardEncrypt when the proxy is
     * missing or the call fails. It is a one-element array rather than null, and the same array
     * object is returned to every such caller of this instance.
     */
    byte[] byte_null = new byte[]{0};
    
    /** CPU boost strength levels, from lowest to highest. */
    public static final int NVCPU_BOOST_STRENGTH_LOWEST = 0;
    public static final int NVCPU_BOOST_STRENGTH_LOW = 1;
    public static final int NVCPU_BOOST_STRENGTH_MEDIUM_LOW = 2;
    public static final int NVCPU_BOOST_STRENGTH_MEDIUM = 3;
    public static final int NVCPU_BOOST_STRENGTH_MEDIUM_HIGH = 4;
    public static final int NVCPU_BOOST_STRENGTH_HIGH = 5;
    public static final int NVCPU_BOOST_STRENGTH_HIGHEST = 6;
    
    /**
     * Same as calling the constructor directly, including its acceptance of a null context.
     */
    public static SystemManager newInstance(Context context) {
        SystemManager smInst = new SystemManager(context);
        return smInst;
    }
    
    /**
     * A null context is accepted, and the handler is then null too. The handler is bound to the
     * main looper. getCurrentStringByItem passes mContext to isRingtoneExists, which dereferences
     * it for content URIs, so ringtone lookups need a non-null context.
     */
    public SystemManager(Context context) {
        mContext = context;
        if (context == null) {
            mHandler = null;
        } else {
            mHandler = new Handler(mContext.getMainLooper());
        }
    }
    
    /**
     * Looks up the binder by service name on first use and wraps it with the generated
     * Stub.asInterface. If no binder is registered, asInterface yields null, so nothing usable is
     * cached and the next call repeats the lookup. Once a proxy is cached, it is returned without
     * any liveness check.
     */
    private static ISystemInterface getService() {
        if (sService != null) {
            return sService;
        } else {
            IBinder b = ServiceManager.getService("coolpadSystem");
            sService = ISystemInterface.Stub.asInterface(b);
            return sService;
        }
    }
    
    /**
     * Each wrapper below follows this pattern: fetch the proxy, forward the call, and return the
     * initial value (false here) when the proxy is null or the call throws RemoteException. Only
     * RemoteException is caught. Any other exception raised by the proxy call reaches the caller.
     */
    public boolean setMode(boolean enable) {
        boolean retval = false;
        
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.setMode(enable);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retval;
    }

    public boolean setFakeMode(boolean enable) {
        boolean retval = false;

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.setFakeMode(enable);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }

        return retval;
    }

    public boolean getFakeMode() {
        boolean retval = false;

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.getFakeMode();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }

        return retval;
    }

    public boolean isPrivateMode() {
        boolean retval = false;
        
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.isPrivateMode();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retval;
    }
    
    public boolean setPrivatePassword(String password) {
        boolean retval = false;
        
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.setPrivatePassword(password);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retval;
    }
    
    /**
     * Returns "" when the service is unreachable or the call fails. An empty result therefore does
     * not show on its own that no private password is stored.
     */
    public String getPrivatePassword() {
        String retval = "";
        
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.getPrivatePassword();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retval;
    }
    
    /**
     * The throws clause is never exercised, because the RemoteException is caught inside. A
     * failure returns "", just as an unreachable service does.
     */
    public String getPrivateBakupChecker()throws RemoteException
    {
        String retval = "";
        
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.getPrivateBakupChecker();
            } catch (RemoteException e) {
                 Log.e(TAG,"Dead object in SystemManager",e);
            }

        }
        
        return retval;
        
    }
    
    /**
     * Both strings go to the service unchanged. As in getPrivateBakupChecker, the declared
     * RemoteException is caught internally, so a failed check returns false.
     */
    public boolean checkPrivateBakupKey(String check,String key)throws RemoteException
    {
        boolean retval = false;
        
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.checkPrivateBakupKey(check,key);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retval;
    }
    
    /**
     * Static, so it can be called without an instance. It still reaches the same cached proxy as
     * the instance methods.
     */
    public static String getPrivatePassPhoneNum() throws RemoteException {
        String retval = "";

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retval = inf.getPrivatePassPhoneNum();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }

        return retval;
    }
    
    /**
     * Static and void. A missing service or a failed call is only logged, so the caller cannot
     * learn whether the number was stored.
     */
    public static void setPrivatePassPhoneNum(String pNumber)
            throws RemoteException {

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setPrivatePassPhoneNum(pNumber);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }

    }
    
    /**
     * Fire-and-forget forwarding of the three strings. Nothing is returned, and a failure is only
     * logged.
     */
    public void sendToEmail(String content,String appType,String appRegId) throws RemoteException
    {
        ISystemInterface inf = getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
            
        }
        else 
        {
            try {
                inf.sendToEmail(content,appType,appRegId);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
         }  
        
    }
    
    /**
     * The catch logs name the method, so failures of the hide-SMS pair can be told apart from the
     * generic messages used elsewhere.
     */
    public boolean isHideSms() {
        boolean retval = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retval = inf.isHideSms();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager isHideSms", e);
            }
        }
        return retval;
    }

    public boolean setHideSms(boolean flag) {
        boolean retval = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retval = inf.setHideSms(flag);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager setHideSms", e);
            }
        }
        return retval;
    }
    
    public boolean isHideCall() {
        boolean retval = false;

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.isHideCall();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }

        return retval;
    }
    
    /**
     * Same pattern as setHideSms: false covers both a refusal by the service and an unreachable
     * service.
     */
    public boolean setHideCall(boolean hide) {
        boolean retval = false;

        ISystemInterface inf = getService();
            if (inf == null) {
                Log.e(TAG,"Dead object in SystemManager, binder error");
            }else{
                try {
                    retval = inf.setHideCall(hide);
                } catch (RemoteException e) {
                    Log.e(TAG,"Dead object in SystemManager",e);
                }
            }

        return retval;
    }

    public boolean isHideBlacklist() {
        boolean retval = false;

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.isHideBlacklist();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }

        return retval;
    }

    public boolean setHideBlacklist(boolean hide) {
        boolean retval = false;

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retval = inf.setHideBlacklist(hide);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }

        return retval;
    }
    
    /**
     * Returns "" on failure. Note the separate getHintAnswer further down, which uses a different
     * service call.
     */
    public String getPrivateHintAnswer() {
        String hintAnswer = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                hintAnswer = inf.getPrivateHintAnswer();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return hintAnswer;
    }
    
    /**
     * The fake-password, pretend-message and private-contact accessors from here through
     * getPrivateValidity are static. They need no SystemManager instance and use only the shared
     * proxy.
     */
    public static String getFakePassword() {
        String psw = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                psw = inf.getFakePassword();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return psw;
    }

    /**
     * Forwards the password unchanged. The return value comes from the service, except that false
     * is also the result when the service is missing or the call fails.
     */
    public static boolean setFakePasswork(String password) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setFakePasswork(password);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return isSuccess;
    }
    
    public static String getFakePasswordHintAnswer() {
        String psw = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                psw = inf.getFakePasswordHintAnswer();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return psw;
    }

    public static boolean setFakePasswordHintAnswer(String answer) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setFakePasswordHintAnswer(answer);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return isSuccess;
    }
    
    /**
     * Returns -1 when the service is missing or the call fails. Callers should read -1 as an
     * unknown state, not as a value read from storage.
     */
    public static int getExistFakePassword() {
        int psw = -1;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                psw = inf.getExistFakePassword();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return psw;
    }

    /**
     * The int is forwarded as is. This method does not validate its range.
     */
    public static boolean setExistFakePassword(int answer) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setExistFakePassword(answer);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return isSuccess;
    }
    
    
    
    /**
     * Returns "" on failure. The paired saver below returns false in the same situations.
     */
    public static String getCallDefinePretendMessage() {
        String psw = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                psw = inf.getCallDefinePretendMessage();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return psw;
    }

    public static boolean saveCallDefinePretendMessage(String message) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.saveCallDefinePretendMessage(message);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return isSuccess;
    }
    
    /**
     * Returns -1 as the icon id when the call cannot be made. Callers that use the id to pick a
     * resource must handle that value.
     */
    public static int getCallPretendIconId() {
        int id = -1;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                id = inf.getCallPretendIconId();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return id;
    }

    public static boolean setCallPretendIconId(int pretendIconId) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setCallPretendIconId(pretendIconId);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return isSuccess;
    }
    
    /**
     * Same -1 fallback as getCallPretendIconId, applied to the MMS icon.
     */
    public static int getMmsPretendIconId() {
        int id = -1;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                id = inf.getMmsPretendIconId();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return id;
    }

    public static boolean setMmsPretendIconId(int pretendIconId) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setMmsPretendIconId(pretendIconId);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return isSuccess;
    }
    
    public static String getMmsDefinePretendMessage() {
        String psw = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                psw = inf.getMmsDefinePretendMessage();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return psw;
    }

    public static boolean saveMmsDefinePretendMessage(String message) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.saveMmsDefinePretendMessage(message);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return isSuccess;
    }
    
    /**
     * Static setter for the private phone number. It returns the service's boolean, or false when
     * the service is unreachable.
     */
    public static boolean setPrivatePhoneNumber(String phoneNumber) {
        boolean ret = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                ret = inf.setPrivatePhoneNumber(phoneNumber);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return ret;
    }

    public static String getPrivatePhoneNumber() {
        String phoneNumber = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                phoneNumber = inf.getPrivatePhoneNumber();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return phoneNumber;
    }
    
    public static boolean setPrivateEmail(String email) {
        boolean ret = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                ret = inf.setPrivateEmail(email);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return ret;
    }

    public static String getPrivateEmail() {
        String email = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                email = inf.getPrivateEmail();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return email;
    }
    
    /**
     * The validity value travels as a String, and getPrivateValidity returns it the same way. No
     * parsing happens on this side.
     */
    public static boolean setPrivateValidity(String vality) {
        boolean ret = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                ret = inf.setPrivateValidity(vality);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return ret;
    }

    public static String getPrivateValidity() {
        String vality = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                vality = inf.getPrivateValidity();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return vality;
    }
    
    /**
     * An instance method, unlike the static private-contact accessors above. The time is passed as
     * an opaque string.
     */
    public boolean setRandomPasswordSendTime(String time) {
        boolean ret = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                ret = inf.setRandomPasswordSendTime(time);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return ret;
    }

    public String getRandomPasswordSendTime() {
        String time = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                time = inf.getRandomPasswordSendTime();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager.", e);
            }
        }
        return time;
    }
    
    /**
     * Returns "" on failure, so an unset question and an unreachable service look the same.
     */
    public String getPrivateHintQuestion() {
        String hintQuestion = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                hintQuestion = inf.getPrivateHintQuestion();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return hintQuestion;
    }
    
    public String getPrivateUserDefineQuestion() {
        String userQuestion = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                userQuestion = inf.getPrivateUserDefineQuestion();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return userQuestion;
    }

    public boolean setPrivateHintAnswer(String hintAnswer) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setPrivateHintAnswer(hintAnswer);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return isSuccess;
    }
    
    public boolean setPrivateHintQuestion(String hintQuestion) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setPrivateHintQuestion(hintQuestion);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return isSuccess;
    }
    
    /**
     * Forwards the user-defined question. A false result covers both rejection by the service and
     * failure to reach it.
     */
    public boolean setPrivateUserDefineQuestion(String userDefineQuestion) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setPrivateUserDefineQuestion(userDefineQuestion);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return isSuccess;
    }
    
    /**
     * The int selects which stored scene is written. getSceneMode and getOriginSceneMode read by
     * the same index, and getCurrentStringByItem resolves ringtone paths through them.
     */
    public boolean setSceneMode(int Mdoe, SceneMode scenemode) {
        boolean isSuccess = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                isSuccess = inf.setSceneMode(Mdoe, scenemode);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return isSuccess;
    }
    
    /**
     * Returns null when the service is unreachable or the call fails. getCurrentStringByItem
     * treats a null scene as the signal to fall back to getOriginSceneMode.
     */
    public SceneMode getSceneMode(int Mdoe) {
        SceneMode retValue = null;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getSceneMode(Mdoe);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * getCurrentStringByItem falls back to this scene when the stored one is null or its ringtone
     * file is missing. The origin scene's own paths are used without any existence check.
     */
    public SceneMode getOriginSceneMode(int Mdoe) {
        SceneMode retValue = null;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getOriginSceneMode(Mdoe);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Returns -1 when the call cannot be made. Otherwise the int comes back from the service.
     */
    public int setCurrentModel(int mode){
        int retValue=-1;
        ISystemInterface inf=getService();
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue=inf.setCurrentModel(mode);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public int setSystemVolume(int systemVolume){
        ISystemInterface inf=getService();
        int retValue=-1;
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setSystemVolume(systemVolume);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
            
        }
        return retValue;
        
    }
    
    /**
     * Returns -1 on failure. Callers should not pass it on as a real volume.
     */
    public int getSystemVolume(){
        ISystemInterface inf=getService();
        int retValue = -1;
        if (inf==null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.getSystemVolume();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
            
        }
        
        return retValue;
        
        
    }
    
    /**
     * Takes no argument, so whatever value it applies is decided entirely by the service. The int
     * result is -1 on failure.
     */
    public int setPropertiesSystemVolume(){
        ISystemInterface inf=getService();
        int retValue=-1;
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setPropertiesSystemVolume();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        
        return retValue;
    }
    
    public  boolean isCalculatorMusicOn(){
        ISystemInterface inf = getService();
        boolean retValue = false;
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.isCalculatorMusicOn();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }

        }
        
        return retValue;
        
    }
    
    public boolean setCalculatorMusicEnable(boolean enabled){
        ISystemInterface inf = getService();
        boolean retValue = false;
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setCalculatorMusicEnable(enabled);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
            
        }
        
        return retValue;
        
    }
    
    
    /**
     * Returns false on failure, so an unreachable service reads as "slide music off".
     */
    public  boolean isSlideMusicOn(){
        
        ISystemInterface inf = getService();
        boolean retValue = false;
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.isSlideMusicOn();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
                
            }
        }
        return retValue;
    }
    
    public boolean setSlideMusicEnable(boolean enabled){
        
        ISystemInterface inf = getService();
        boolean retValue = false;
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setSlideMusicEnable(enabled);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
                
            }
        }
        return retValue;

    }
    
    /**
     * The path is forwarded as given. No existence check or URI parsing happens here, unlike the
     * ring getters that go through getCurrentStringByItem.
     */
    public boolean setSlideRingPath(String ringPath){
        ISystemInterface inf = getService();
        boolean retValue = false;
        
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setSlideRingPath(ringPath);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
                
            }
        }
        return retValue;

    }
    public String getSlideRingPath(){
        
        ISystemInterface inf = getService();
        String retValue = "";
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.getSlideRingPath();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
                
            }
        }
        return retValue;

        
    }
    
    /**
     * getCurrentStringByItem calls the service's getCurrentModel directly, and only on releases
     * not newer than 4.1. On newer releases it uses mode 1 whatever this returns.
     */
    public  int getCurrentModel(){
        ISystemInterface inf = getService();
        int retValue = -1;
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.getCurrentModel();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        
        return retValue;
        
    }
    
    /**
     * Returns the first ring as resolved by getCurrentStringByItem: the stored scene's path if its
     * file exists, otherwise the origin scene's path. The result is "" or null when nothing
     * resolves.
     */
    public String getCurrentCDMARing(){
        return getCurrentStringByItem(MODE_RING_FIRST);
        
    }
    
    /**
     * Looks up the title of the current first ring in the internal audio table, matching on its
     * file path. A ring stored outside the internal volume finds no row and yields "", as does an
     * empty or null ring (service unreachable, no scene stored). mContext must not be null.
     */
    public String getCurrentCMDARingTitle(){
        String title = "";
        String ring = getCurrentCDMARing();
        if (ring == null || ring.length() < URI_FILE_START_POSITION) {
            return title;
        }
        String filePath = ring.substring(URI_FILE_START_POSITION);
        String where = MediaStore.Audio.Media.DATA+"=?";
        // The path is bound as a selection argument, so quotes or other special characters in the
        // file name need no escaping.
        String whereValue[] = {filePath};
        String[] cols = new String[] {
            MediaStore.Audio.Media.TITLE
        };
        Uri mBaseUri_internal = Uri.parse("content://media/internal/audio/media");
        Cursor cursor = mContext.getContentResolver().query(mBaseUri_internal, cols, where, whereValue, null);
        
        // Only the first matching row is read. Index 0 is TITLE because it is the only projected
        // column.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
            }
        }
        // Closed whether or not a row was found, so an empty result does not leak the cursor.
        if (cursor != null) {
            cursor.close();
        }
        return title;
    }
       
   
    /**
     * Like getCurrentCDMARing, but for MODE_RING_SECOND, with the same fallback to the origin
     * scene when the file is gone.
     */
    public String getCurrentGSMRing(){
        return getCurrentStringByItem(MODE_RING_SECOND);
    }
    
    /**
     * Resolves the first SMS tone through getCurrentStringByItem(MODE_SMS_FIRST).
     */
    public String getCurrentSMSFirst(){
        return getCurrentStringByItem(MODE_SMS_FIRST);
    }
      
    /**
     * Resolves the second SMS tone through getCurrentStringByItem(MODE_SMS_SECOND).
     */
    public String getCurrentSMSSecond(){
        return getCurrentStringByItem(MODE_SMS_SECOND);
    }
    
    /**
     * Resolves the push tone through getCurrentStringByItem(MODE_PUSH), the highest valid item.
     */
    public String getCurrentPush() {
        return getCurrentStringByItem(MODE_PUSH);
    }
    
    /**
     * A fixed file URI under /system. Because of that prefix, isRingtoneExists reports such paths
     * as present without touching the file system.
     */
    public String getSmsSendFailed() {
        return "file:///system/media/audio/ui/sent_message_failed.ogg";
    }
    public String getSmsSendSuccess() {
        return "file:///system/media/audio/ui/sent_message_success.ogg";
    }
    
    @SuppressWarnings("deprecation")
    public static boolean isRingtoneExists(Context context, Uri uriString) {
        String tmp = uriString.toString();
        String filePath = "";
        if (tmp.startsWith("file://")) {
            filePath = tmp.substring(URI_FILE_START_POSITION, tmp.length());
        } else if (tmp.startsWith("content://")) {
            Uri ringtoneUri = uriString;
            String columns[] = new String[] {
                MediaColumns.DATA
            };
            android.database.Cursor cursor = context.getContentResolver().query(
                    ringtoneUri, columns, null, null, null);

            // Only the row count matters and the DATA column is never read. A row whose file has
            // been deleted still counts as present.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        Log.e(TAG, "filePath is " + filePath);
        boolean retval = false;
        // filePath stays empty for content URIs with no rows and for unrecognised schemes, so
        // those cases reach the final false.
        if (filePath.length() > 0) {
            // system files are treated as always present
            if (filePath.startsWith("/system")) {
                return true;
            } else {
                // File.exists is also true for a directory with that path.
                File file = new File(filePath);
                return file.exists();
            }
        }
        
        return retval;
    }
    
    /**
     * Resolves a ring or tone string for one MODE item. It checks the item range, chooses a scene
     * index from the release version, loads that scene, and checks that the item's file still
     * exists, falling back to the origin scene if not. Example: item MODE_SMS_FIRST on release
     * "4.4" uses mode 1; if that scene's SMS path points to a deleted file on /sdcard, the origin
     * scene's SMS path is returned instead. Results: "" for a bad item, an unreachable service or
     * no scene, and null on one branch.
     */
    private String getCurrentStringByItem(int item){
        String retValue = "";
        SceneMode scen = null;
        
        // Relies on the five MODE constants being contiguous from 1 to 5. Any other item is only
        // logged and yields "".
        if (item >= MODE_RING_FIRST && item <= MODE_PUSH) {
            ISystemInterface inf = getService();
            if (inf == null) {
                Log.e(TAG, "Dead object in SystemManager, binder error");
            } else {
                try {
                    // releases newer than 4.1 always use scene mode 1
                    String nilsson_release = SystemProperties.get("ro.build.version.release", "");
                    // The comparison is numeric, part by part between the dots. "4.4", "4.1.2"
                    // and "10" all give a positive result and select mode 1, while "4.1" itself
                    // gives 0, so the current mode is fetched from the service.
                    int cmp_result = compareRelease(nilsson_release, "4.1");
                    Slog.i(TAG,"setCurrentCDMARing the result is "+cmp_result);
                    int current_mode_value = 0;
                    if(cmp_result>0){
                        current_mode_value = 1;
                    }else{
                        current_mode_value = inf.getCurrentModel();  
                    }
                    Slog.i(TAG," the current mode value is " + current_mode_value);
                    // Fetches the scene for the chosen index. A null result triggers the
                    // origin-scene fallback in the next branch.
                    scen = inf.getSceneMode(current_mode_value);

                    if (scen == null) {
                        Slog.i(TAG," the scenemode value is null");
                        // The origin scene's path is returned as is. Its file is not checked, even
                        // though the stored scene's file is.
                        scen = inf.getOriginSceneMode(current_mode_value);
                    } else {
                        Uri uri_mode = getUriFromSceneModeByIndex(scen, item);
                        // getUriFromSceneModeByIndex returns null only for an item outside the
                        // five MODE constants. This branch hands null to the caller, whereas the
                        // other failure paths return "".
                        if (uri_mode == null) {
                            return null;
                        } else if (!isRingtoneExists(mContext, uri_mode)) {
                            // fall back to the original scene mode when the ringtone is gone
                            scen = inf.getOriginSceneMode(current_mode_value);
                        }
                    }
                } catch (RemoteException e) {
                    // A RemoteException keeps whatever scene was fetched before it. A failure in
                    // getCurrentModel or getSceneMode leaves scen null and yields "". A failure in
                    // the fallback getOriginSceneMode after a missing file leaves the stored scene
                    // in place, so its path is still returned.
                    e.printStackTrace();
                }
                
                if (scen == null) {
                    retValue= "";
                } else {                    
                    // Reads the string for the same item whose URI was checked above. That is why
                    // the two index helpers must map items identically.
                    retValue = getStringFromSceneModeByIndex(scen,item);
                    Slog.i(TAG, "getCurrentStringByItem get ringPath = " + retValue);
                }
            }
        } else {
              // The method reaches this branch without contacting the service at all.
              Slog.i(TAG," the index value is wrong the value is " + item);
          }
        
        return retValue;
        
    }
    
    /**
     * Compares dotted version strings numerically, part by part, treating a missing part as 0 and
     * keeping only the leading digits of each part. It returns -1, 0 or 1. Examples: ("4.1.0",
     * "4.1") gives 0 because the absent third part of "4.1" counts as 0; ("4.0.4", "4.1") gives -1
     * at the second part; ("", "4.1") gives -1 because the empty first part counts as 0.
     */
    private static int compareRelease(String release, String base) {
        String[] a = release.split("\\.");
        String[] b = base.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The pattern removes everything from the first non-digit onwards. So "1-rc" becomes
            // "1", while "rc1" becomes "" and is then treated as 0.
            String pa = i < a.length ? a[i].replaceAll("\\D.*", "") : "";
            String pb = i < b.length ? b[i].replaceAll("\\D.*", "") : "";
            // A part with more digits than an int holds makes parseInt throw
            // NumberFormatException. getCurrentStringByItem catches only RemoteException, so that
            // exception would reach its caller.
            int x = pa.length() > 0 ? Integer.parseInt(pa) : 0;
            int y = pb.length() > 0 ? Integer.parseInt(pb) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
    
    /**
     * Maps a MODE item to the matching SceneMode getter and returns "" for any other value. It
     * must stay in step with getUriFromSceneModeByIndex, because getCurrentStringByItem checks the
     * file from one and returns the string from the other for the same item.
     */
    private String getStringFromSceneModeByIndex(SceneMode scen , int item){
        String retValue = "";
        switch (item) {
        case MODE_RING_FIRST:
            retValue = scen.getPhoneMusicFirst();
            break;
        case MODE_RING_SECOND:
            retValue = scen.getPhoneMusicSecond();
            break;
        case MODE_SMS_FIRST:
            retValue = scen.getSmsMusicFirst();
            break;
        case MODE_SMS_SECOND:
            retValue = scen.getSmsMusicSecond();
            break;
        case MODE_PUSH:
            retValue = scen.getPushMusic();
            break;
        default:
            break;
        }
        return retValue;
    }
    
    /**
     * Builds the Uri from the same getter that getStringFromSceneModeByIndex uses for the item.
     * Uri.parse does not check the target, so a missing file still parses and is judged later by
     * isRingtoneExists.
     */
    private Uri getUriFromSceneModeByIndex(SceneMode scen , int item){
        Uri uri = null;
        switch (item) {
        case MODE_RING_FIRST:
            uri = Uri.parse(scen.getPhoneMusicFirst());
            break;
        case MODE_RING_SECOND:
            uri = Uri.parse(scen.getPhoneMusicSecond());
            break;
        case MODE_SMS_FIRST:
            uri = Uri.parse(scen.getSmsMusicFirst());
            break;
        case MODE_SMS_SECOND:
            uri = Uri.parse(scen.getSmsMusicSecond());
            break;
        case MODE_PUSH:
            uri = Uri.parse(scen.getPushMusic());
            break;
        default:
            break;
        }
        return uri;
    }
    
    /**
     * Forwards the string as given. Unlike getCurrentCDMARing, no path resolution or existence
     * check happens on this side.
     */
    public boolean setCurrentCDMARing(String ring){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf==null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setCurrentCDMARing(ring);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public boolean setCurrentGSMRing(String ring){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setCurrentGSMRing(ring);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        return retValue;

    }
    
    /**
     * Returns "" when unreachable. The name is kept as the service interface spells it.
     */
    public String getDefaulCDMAtHint(){
        String message ="";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                message = inf.getDefaulCDMAtHint();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        return message;
    }
    
    public String getDefaulGSMtHint(){
        String message = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                message = inf.getDefaulGSMtHint();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        return message;
    }
    
    /**
     * Returns false both when the service rejects the password and when it cannot be reached.
     */
    public boolean setSecurityManagerPassword(String password){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue = inf.setSecurityManagerPassword(password);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Returns "" on failure, so an empty result does not show by itself that no password exists.
     * isSecurityManagerPasswordExist answers that question separately.
     */
    public String getSecurityManagerPassword(){
        String message = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                message = inf.getSecurityManagerPassword();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        return message;

    }
    
    public boolean isSecurityManagerPasswordExist(){
        boolean message = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                message = inf.isSecurityManagerPasswordExist();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        
        return message;
    }
    
    /**
     * Same pattern, but the log text for a missing proxy differs from the other wrappers.
     */
    public boolean isSecurityManagerEnable() {
        boolean retval = false;

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "SystemInterface service is null\n");
        } else {
            try {
                retval = inf.isSecurityManagerEnable();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager", e);
            }
        }
        
        return retval;
    }
    
    public boolean setSecurityManagerEnable(boolean isChecked){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.setSecurityManagerEnable(isChecked);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public boolean setHintIndex(int hintIndex){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.setHintIndex(hintIndex);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Returns -1 on failure, which lies outside any index a caller would store.
     */
    public int getHintIndex(){
        int retValue = -1;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getHintIndex();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public boolean setHintQuestion(String hintQuestion){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.setHintQuestion(hintQuestion);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Uses the service's getHintQuestion, which is separate from getPrivateHintQuestion above.
     * Returns "" on failure.
     */
    public String getHintQuestion(){
        String retValue = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getHintQuestion();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public boolean setHintAnswer(String hintAnswer){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.setHintAnswer(hintAnswer);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public String getHintAnswer(){
        String retValue = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getHintAnswer();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public boolean setAppsSelected(String appsSelected){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.setAppsSelected(appsSelected);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * The selection is carried as one string, and any list format inside it is decided by the
     * service and its callers.
     */
    public String getAppsSelected(){
        String retValue = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getAppsSelected();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;

    }
    
    /**
     * Starts at true, unlike the other boolean queries. When the service is missing or the call
     * fails, access is reported as allowed.
     */
    public boolean isAllowToAccecssWithAppLock(int enable){
        boolean retValue = true;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.isAllowToAccecssWithAppLock(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;

    }
    
    public boolean needCheckSecurity(String str){
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.needCheckSecurity(str);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Returns false when unreachable, so a caller cannot tell a failed generation from a refused
     * one.
     */
    public boolean generateSecurityVerifyKey() {
        
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.generateSecurityVerifyKey();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    
    public boolean isValidateSecurityData() {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.isValidateSecurityData();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }

        return retValue;
    }
    /**
     * Asks the service to update its default ringtones. The boolean result is false on any failure
     * here.
     */
    public boolean updateDefaultRingtones() {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.updateDefaultRingtones();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Returns -1 when unreachable or on failure. The key names the entry that the service stores
     * for private mode.
     */
    public long getPrivateModeLongData(String key) {
        long retValue = -1;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getPrivateModeLongData(key);
            } catch (RemoteException e) {
                Log.e(TAG, "in getPrivateModeLongData, error happened.", e);
            }
        }
        return retValue;
    }

    public String getPrivateModeStringData(String key) {
        String retValue = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getPrivateModeStringData(key);
            } catch (RemoteException e) {
                Log.e(TAG, "in getPrivateModeStringData, error happened.", e);
            }
        }
        return retValue;
    }

    /**
     * Void: a failed write is only logged, so the caller cannot learn whether the value was
     * stored.
     */
    public void setPrivateModeLongData(String key, long value) {

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setPrivateModeLongData(key, value);
            } catch (RemoteException e) {
                Log.e(TAG, "in setPrivateModeLongData, error happened.", e);
            }
        }
    }

    /**
     * String counterpart of setPrivateModeLongData with the same silent failure.
     */
    public void setPrivateModeStringData(String key, String value) {

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setPrivateModeStringData(key, value);
            } catch (RemoteException e) {
                Log.e(TAG, "in removeProfileFromStorage, error happened.", e);
            }
        }
    }
    
    /**
     * Fire-and-forget: the path goes to the service, and no install result is returned to the
     * caller.
     */
    public void installPackage(String pkgPath) {

        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.installPackage(pkgPath);
            } catch (RemoteException e) {
                Log.e(TAG, "in installPackage, error happened.", e);
            }
        }
    }
    
    /**
     * The reason string is forwarded unchanged. A failed call is only logged.
     */
    public void rebootDevice(String reason) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.rebootDevice(reason);
            } catch (RemoteException e) {
                Log.e(TAG, "in rebootDevice, error happened.", e);
            }
        }
    }
    
    public boolean isRebootPassEnable() {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.isRebootPassEnable();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public void setRebootPassEnable(boolean enable) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setRebootPassEnable(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Returns 0 on failure, unlike most int getters here, which return -1. A failure therefore
     * reads the same as a level of 0.
     */
    public int getOnlineControlProtectedLevel() {
        int retValue = 0;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getOnlineControlProtectedLevel();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public void setOnlineControlProtectedLevel(int level) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setOnlineControlProtectedLevel(level);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Returns false on failure, so an unreachable service reads as disabled.
     */
    public boolean isNetworkStaticsEnable() {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.isNetworkStaticsEnable();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public void setNetworkStaticsEnable(boolean enable) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setNetworkStaticsEnable(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Same 0 fallback as getOnlineControlProtectedLevel.
     */
    public int getDataAccessProtectedLevel() {
        int retValue = 0;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getDataAccessProtectedLevel();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public void setDataAccessProtectedLevel(int level) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setDataAccessProtectedLevel(level);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    public boolean isListenProtectedEnable() {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.isListenProtectedEnable();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }

    public void setListenProtectedEnable(boolean enable) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setListenProtectedEnable(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * The declared RemoteException is caught internally. Failure returns "".
     */
    public String getSecurityCenterPassword() throws RemoteException {
        String retValue = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getSecurityCenterPassword();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Logs on entry. On a RemoteException it logs again and returns false, so false means either
     * refused or failed.
     */
    public boolean setSecurityCenterPassword(String psw) throws RemoteException {
        Slog.i(TAG,"begin setSecurityCenterPassword in SystemManger");
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.setSecurityCenterPassword(psw);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
                Slog.i(TAG,"end setSecurityCenterPassword in SystemManger ");
                retValue = false;
            }
        }
        return retValue;
    }
    
    /**
     * The failure policy is split. A missing service gives false, but a RemoteException gives
     * true, so a failed remote call reads as the password existing.
     */
    public boolean isSecurityCenterPasswordExist() throws RemoteException {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.isSecurityCenterPasswordExist();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
                retValue = true;
            }
        }
        return retValue;
    }
    /**
     * Same split as isSecurityCenterPasswordExist: false without a service, true when the remote
     * call throws.
     */
    public boolean isShowGraphicWithKeyguardEnable() throws RemoteException {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.isShowGraphicWithKeyguardEnable();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
                retValue = true;
            }
        }
        return retValue;
    }
    public void setShowGraphicWithKeyguardEnable(boolean enable) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setShowGraphicWithKeyguardEnable(enable);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * The key and byte array are forwarded as they are. False covers rejection, a missing service
     * and a failed call.
     */
    public boolean putKeyStore(String key ,byte []dataValue) {
        ISystemInterface inf = getService();
        boolean retValue = false;
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.putKeyStore(key ,dataValue);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
                retValue = false;
            }
        }
        return retValue;
    }
    
    /**
     * Returns null rather than an empty array on failure, so callers that iterate over the result
     * must check for null.
     */
    public String [] sawKeyStore(String prefix) {
        ISystemInterface inf = getService();
        String [] retValue = null;
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.sawKeyStore(prefix);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * The argument is a prefix, so one call may remove several entries, depending on how the
     * service matches it.
     */
    public boolean deleteKeyStore(String prefix) {
        ISystemInterface inf = getService();
        boolean retValue = false;
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.deleteKeyStore(prefix);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
                retValue = false;
            }
        }
        return retValue;
    }
    
    /**
     * Returns null on failure, unlike the virtual-OS key getters, which return byte_null.
     */
    public byte [] getKeyStore(String key) {
        ISystemInterface inf = getService();
        byte [] retValue = null;
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getKeyStore(key);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * Returns 0 on failure. getNonVipSmsStrategy below uses -1 instead.
     */
    public int getCurrentVipFlag() {
        ISystemInterface inf = getService();
        int retValue = 0;
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getCurrentVipFlag();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public void setCurrentVipFlag(int vipFlag) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setCurrentVipFlag(vipFlag);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    public int getNonVipSmsStrategy() {
        ISystemInterface inf = getService();
        int retValue = -1;
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.getNonVipSmsStrategy();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    /**
     * The int is forwarded unchanged. Failure is only logged.
     */
    public void setNonVipSmsStrategy(int stratey) {
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setNonVipSmsStrategy(stratey);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Returns false whenever the service cannot answer.
     */
    public boolean fangdaoValidated() {
        ISystemInterface inf = getService();
        boolean retValue = false;
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.fangdaoValidated();
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return retValue;
    }
    
    public void setAppProfile(String level){
    }
    
    /**
     * Returns at once on the Feature.QC7K, EIGHTX25, MARVEL and LEADCORE platforms without
     * contacting the service. Elsewhere the count, timeout and caller-supplied nowNanoTime are
     * forwarded. This class does not read nowNanoTime itself.
     */
    public void requestMinOnlineCpuCount(int count, long timeoutSec, long nowNanoTime) {
        if (Feature.PLATFORM == Feature.QC7K || Feature.PLATFORM == Feature.EIGHTX25
                || Feature.PLATFORM == Feature.MARVEL || Feature.PLATFORM == Feature.LEADCORE) {
            return;
        }
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.requestMinOnlineCpuCount(count, timeoutSec, nowNanoTime);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Same platform gate as requestMinOnlineCpuCount. On the excluded platforms the request is
     * dropped silently.
     */
    public void requestMaxOnlineCpuCount(int count, long timeoutSec, long nowNanoTime) {
        if (Feature.PLATFORM == Feature.QC7K || Feature.PLATFORM == Feature.EIGHTX25
                || Feature.PLATFORM == Feature.MARVEL || Feature.PLATFORM == Feature.LEADCORE) {
            return;
        }
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.requestMaxOnlineCpuCount(count, timeoutSec, nowNanoTime);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Same platform gate. The strength and timing values are passed through without range checks.
     */
    public void requestCpuFreqMin(int strength, long timeoutSec, long nowNanoTime) {
        if (Feature.PLATFORM == Feature.QC7K || Feature.PLATFORM == Feature.EIGHTX25
                || Feature.PLATFORM == Feature.MARVEL || Feature.PLATFORM == Feature.LEADCORE) {
            return;
        }
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.requestCpuFreqMin(strength, timeoutSec, nowNanoTime);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Same platform gate and pass-through as requestCpuFreqMin.
     */
    public void requestCpuFreqMax(int strength, long timeoutSec, long nowNanoTime) {
        if (Feature.PLATFORM == Feature.QC7K || Feature.PLATFORM == Feature.EIGHTX25
                || Feature.PLATFORM == Feature.MARVEL || Feature.PLATFORM == Feature.LEADCORE) {
            return;
        }
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.requestCpuFreqMax(strength, timeoutSec, nowNanoTime);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
    }
    
    /**
     * Always goes to the service, with no platform branch, unlike getSN. Returns "" on failure.
     */
    public String getESN()
    {
        ISystemInterface inf= getService();
        String retString="";
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
            
        } else {
            try {
                retString=inf.getESN();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
  
        return retString;
        
    }
    
    /**
     * Chooses the source by platform. Feature.QC7K and EIGHTX25 use getSNFromNVParam, MARVEL and
     * LEADCORE use getSNForMarvel, and every other platform asks the service. Each source falls
     * back to "" when it fails.
     */
    public String getSN()
    {
        String retString = "";
        if (Feature.PLATFORM == Feature.QC7K
                || Feature.PLATFORM == Feature.EIGHTX25) {
            retString = getSNFromNVParam();
        } else if (Feature.PLATFORM == Feature.MARVEL
                || Feature.PLATFORM == Feature.LEADCORE) {
            retString = getSNForMarvel();
        } else {
            ISystemInterface inf = getService();
            if (inf == null) {
                Log.e(TAG, "Dead object in SystemManager, binder error");

            } else {
                try {
                    retString = inf.getSN();
                } catch (RemoteException e) {
                    Log.e(TAG, "Dead object in SystemManager", e);
                }
            }
        }
        return retString;
    }
    
    /**
     * On Feature.QC7K and EIGHTX25 the value comes from a system property, with "unknown" as the
     * default. Every other platform asks the service and gets "" on failure.
     */
    public String getHardwareVersion()
    {
        String retString="";
        if (Feature.PLATFORM == Feature.QC7K
                || Feature.PLATFORM == Feature.EIGHTX25) {
            retString = SystemProperties.get("ro.yulong.version.hardware", UNKNOWN);
        } else {
            ISystemInterface inf = getService();
            if(inf==null)
            {
                Log.e(TAG,"Dead object in SystemManager, binder error");
                
            } else {
                try {
                    retString=inf.getHardwareVersion();
                } catch (RemoteException e) {
                    Log.e(TAG,"Dead object in SystemManager",e);
                }
            }
        }
        return retString;
        
    }
    
    /**
     * Returns -1 on failure.
     */
    public int getDMValue()
    {
        int retInt=-1;
        ISystemInterface inf= getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
        } else {
            try {
                retInt=inf.getDMValue();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retInt;
    }
    
    public void setDMValue(int value){
        
        ISystemInterface inf= getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
            
        } else {
            try {
                inf.setDMValue(value);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
    }
    
    /**
     * Returns -1 on failure, matching getDMValue.
     */
    public int getRPValue()
    {
        int retInt=-1;
        ISystemInterface inf= getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
            
        } else {
            try {
                retInt=inf.getRPValue();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retInt;
    }
    
    public void setRPValue(int value){
        
        ISystemInterface inf= getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
            
        } else {
            try {
                inf.setRPValue(value);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
    }
    
    /**
     * Generic key/value read through the service. Returns "" on failure, which looks the same as
     * an empty stored value.
     */
    public String getYLParam(String key)
    {
        ISystemInterface inf= getService();
        String retString="";
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
            
        } else {
            try {
                retString=inf.getYLParam(key);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retString;
    }
        
    /**
     * Void counterpart of getYLParam. A failed write is only logged.
     */
    public void setYLParam(String key, String value)
    {
        ISystemInterface inf = getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");
            
        } else {
            try {
                inf.setYLParam(key, value);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
    }
    
    /**
     * Returns -1 when the status cannot be read.
     */
    public int getModule2CalStatus(){
        int retInt = -1;
        ISystemInterface inf= getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");

        } else {
            try {
                retInt = inf.getModule2CalStatus();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retInt;
    }
    
    /**
     * Returns -1 when the status cannot be read, like getModule2CalStatus.
     */
    public int getModule2RFTestStatus(){
        int retInt = -1;
        ISystemInterface inf= getService();
        if(inf==null)
        {
            Log.e(TAG,"Dead object in SystemManager, binder error");

        } else {
            try {
                retInt = inf.getModule2RFTestStatus();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retInt;
    }
    
    /**
     * Returns "" when SystemUtil.isAfter5() reports true. Otherwise it loads the telephony
     * sub-info Stub class by name, wraps the binder registered as "iphonesubinfo" with its static
     * asInterface, and invokes getDualSnId(1). Any reflection failure is printed and yields "".
     */
    private String getSNForMarvel() {
        String ret = "";
        if (SystemUtil.isAfter5()) {
            return ret;
        }
        
        Class iPhoneSubInfoClass = null;
        Object iPhoneSubInfoInstance = null;
        IBinder b = ServiceManager.getService("iphonesubinfo");
        
        try {
            iPhoneSubInfoClass = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            if (iPhoneSubInfoClass != null) {
                Method asInterface = iPhoneSubInfoClass.getMethod("asInterface", IBinder.class);
                try {
                    // The null receiver is used because asInterface is static.
                    iPhoneSubInfoInstance = asInterface.invoke(null, b);
                    Method getDualSnId = iPhoneSubInfoClass.getMethod(
                            "getDualSnId", new Class[] {
                                int.class 
                            });
                    // The single int argument is boxed into the Object array. The result is cast
                    // to String and returned directly.
                    ret = (String)getDualSnId.invoke(iPhoneSubInfoInstance,
                            new Object[] {
                                1
                            });
                    return ret;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Uses the same isAfter5 gate as getSNForMarvel. Otherwise it loads the class named below,
     * gets an instance from its static getDefault, and reads getSnId through reflection. Errors
     * are printed and give "".
     */
    private String getSNFromNVParam() {
        String ret = "";
        if (SystemUtil.isAfter5()) {
            return ret;
        }
        Class iPhoneSubInfoClass = null;
        String cptmClassName = "com.zenlalio.android.telephony.CPTelephonyManager";
        try {
            iPhoneSubInfoClass = Class.forName(cptmClassName);
            if (iPhoneSubInfoClass != null) {
                Method getDefaultMethod = iPhoneSubInfoClass.getMethod("getDefault");
                try {
                    // Method.invoke accepts a null argument array for a method with no parameters,
                    // and the null receiver suits the static getDefault.
                    Object iPhoneSubInfoInstance = getDefaultMethod.invoke(null, null);
                    Method getSnId = iPhoneSubInfoClass.getMethod("getSnId");
                    Object ObjSnIdString = getSnId.invoke(iPhoneSubInfoInstance, null);
                    ret = (String)ObjSnIdString;
                    return ret;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Fire-and-forget like installPackage, but it calls the service's separate forced-install
     * entry point.
     */
    public void installPackageForce(String pkgPath) {
        
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.installPackageForce(pkgPath);
            } catch (RemoteException e) {
                Log.e(TAG, "install mandatory package, error happened.", e);
            }
        }
    }
    
    /**
     * @hide
     */
    public void setForceUpdateProp(String field, String value) {
        // Forwards the field/value pair. A failure is only logged, and no result is returned.
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                inf.setForceUpdateProp(field, value);
            } catch (RemoteException e) {
                Log.e(TAG, "install mandatory package, error happened.", e);
            }
        }
    }
    
    /** @hide */
    public static void sendPowerHint(int hint, int data[]) {
        // Static, and the hint and data array go to the service as given. A null array is not
        // checked here.
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        }else {
            try {
                inf.sendPowerHint(hint, data);
            } catch (RemoteException e) {
                Log.e(TAG, "install mandatory package, error happened.", e);
            }
        }
    }
    
    /**
     * Returns false when the value could not be stored, or when the service could not be reached.
     */
    public boolean setPrivateInfo(String key, String value) {
        boolean ret = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                ret = inf.setPrivateInfo(key, value);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return ret;
    }
    
    public String getPrivateInfo(String key) {
        String psw = "";
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                psw = inf.getPrivateInfo(key);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return psw;
    }
    
    public boolean setCpnoxPassword(String userPassword, int userId) {
        boolean ret = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                ret = inf.setCpnoxPassword(userPassword, userId);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return ret;
    }
    
    /**
     * Returns defaultinfo itself when the service is missing or the call fails. The default is
     * also sent to the service along with the user id.
     */
    public String getCpnoxPassword(int userId, String defaultinfo) {
        String temp = defaultinfo;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                temp = inf.getCpnoxPassword(userId, defaultinfo);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return temp;
    }

    /**
     * The delay time travels as a string, keyed by userId. Returns false on failure.
     */
    public boolean setCpnoxDelayTime(String delayTime, int userId) {
        boolean ret = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                ret = inf.setCpnoxDelayTime(delayTime, userId);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return ret;
    }

    /**
     * Like getCpnoxPassword: the supplied default is both sent to the service and returned when
     * the call cannot be made.
     */
    public String getCpnoxDelayTime(int userId, String defaultDelayTime) {
        String temp = defaultDelayTime;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                temp = inf.getCpnoxDelayTime(userId, defaultDelayTime);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
            }
        }
        return temp;
    }

    /**
     * Starts at ERR_CATCH_EXCEPTION, so a RemoteException leaves that code, and a missing service
     * replaces it with ERR_SERVICE_IS_NULL. Otherwise the service's own code is returned.
     */
    public int setVirtOsPassword(String password){
        int retval =ERR_CATCH_EXCEPTION;
        ISystemInterface inf=getService();
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
            retval=ERR_SERVICE_IS_NULL;
        }else{
            try {
                retval=inf.setVirtOsPassword(password);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retval;
    }
    
    /**
     * String getter with the usual "" fallback, unlike the int-coded setter above.
     */
    public String getVirtOsPassword()
    {
        String result="";
        ISystemInterface inf=getService();
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                result=inf.getVirtOsPassword();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return result;
    }
    
    /**
     * Returns the shared byte_null array instead of null on failure. Callers can test for it by
     * reference or by its length of one.
     */
    public byte[] getSecretkey()
    {
        byte [] retValue=byte_null;
        ISystemInterface inf=getService();
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue=inf.getSecretkey();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retValue;
    }
    
    /**
     * Same byte_null fallback as getSecretkey.
     */
    public byte[] getVIRTOSMasterKey()
    {
        byte [] retValue=byte_null;
        ISystemInterface inf=getService();
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue=inf.getVIRTOSMasterKey();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retValue;
    }
    
    /**
     * The password is sent to the service. The resulting bytes, or byte_null on failure, come
     * back.
     */
    public byte [] HardEncrypt(String password){
        byte [] retValue=byte_null;
        ISystemInterface inf=getService();
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue=inf.HardEncrypt(password);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retValue;        
        
    }
    
    /**
     * Same code scheme as setVirtOsPassword: ERR_SERVICE_IS_NULL without a proxy,
     * ERR_CATCH_EXCEPTION on a remote failure, otherwise the service's result.
     */
    public int isVirtOSPassword(String keyStr){
        ISystemInterface inf=getService();
        int retValue=ERR_CATCH_EXCEPTION;
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
            retValue = ERR_SERVICE_IS_NULL;
        }else{
            try {
                
                retValue = inf.isVirtOSPassword(keyStr);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retValue;
    }
    
    /**
     * Same code scheme. The rollback itself happens entirely on the service side.
     */
    public int rollbackVirtOSPassword()
    {
        ISystemInterface inf = getService();
        int retValue = ERR_CATCH_EXCEPTION;
        if(inf == null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
            retValue = ERR_SERVICE_IS_NULL;
            
        }
        else{
            try{
                retValue = inf.rollbackVirtOSPassword();
                
            }catch(RemoteException e){
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
       
        return retValue;
    }
    
    /**
     * Returns an int code rather than a boolean, so callers must compare it against the constants
     * above.
     */
    public int isVirtOsPasswordExist()
    {
        ISystemInterface inf = getService();
        int retValue = ERR_CATCH_EXCEPTION;
        if(inf == null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
            retValue = ERR_SERVICE_IS_NULL;
            
        }
        else{
            try{
                retValue = inf.isVirtOsPasswordExist();
                
            }catch(RemoteException e){
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
       
        return retValue;
    }
    
    /**
     * Same code scheme as setVirtOsPassword, applied to the fetch value.
     */
    public int setVIRTOS_PASSWD_FETCH(String keyStr){
        ISystemInterface inf=getService();
        int retValue=ERR_CATCH_EXCEPTION;
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
            retValue = ERR_SERVICE_IS_NULL;
        }else{
            try {
                
                retValue = inf.setVIRTOS_PASSWD_FETCH(keyStr);
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        
        return retValue;
    }
    
    /**
     * Returns "" on failure, so an empty result does not show that no fetch value is stored.
     */
    public String getVIRTOS_PASSWD_FETCH()
    {
        ISystemInterface inf=getService();
        String retValue="";
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue =inf.getVIRTOS_PASSWD_FETCH();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retValue;
    }
    
    /**
     * The declared RemoteException is caught internally. Failure returns "".
     */
    public String getVirtOsRandomPassword() throws RemoteException
    {
        ISystemInterface inf=getService();
        String retValue="";
        if(inf==null){
            Log.e(TAG,"Dead object in SystemManager, binder error");
        }else{
            try {
                retValue =inf.getVirtOsRandomPassword();
            } catch (RemoteException e) {
                Log.e(TAG,"Dead object in SystemManager",e);
            }
        }
        return retValue;
    }
    
    /**
     * Returns false on a missing service or a failed call. The caught exception is logged and
     * never rethrown.
     */
    public boolean setVirtOsRandomPassword(String passwd) throws RemoteException {
        boolean retValue = false;
        ISystemInterface inf = getService();
        if (inf == null) {
            Log.e(TAG, "Dead object in SystemManager, binder error");
        } else {
            try {
                retValue = inf.setVirtOsRandomPassword(passwd);
            } catch (RemoteException e) {
                Log.e(TAG, "Dead object in SystemManager", e);
                Slog.i(TAG,"end setSecurityCenterPassword in SystemManger ");
                retValue = false;
            }
        }
        return retValue;
    }
}
