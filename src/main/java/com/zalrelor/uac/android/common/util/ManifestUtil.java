/*
 * Checks at run time that the app's own package declares a given activity or receiver, or holds a
 * given permission, using PackageManager lookups. When an item is missing, the check logs an error
 * naming the class or permission, shows the same Chinese-language text as a short toast asking for
 * it to be added to AndroidManifest.xml, and returns false.
 */
package com.zalrelor.uac.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtil {

    private static final String TAG = "ManifestUtil";

    /**
     * The class name must be fully qualified, because ComponentName pairs it with the context's
     * package name. getActivityInfo throws NameNotFoundException when the activity is not
     * declared. Any other Throwable returns false with no log and no toast.
     */
    public static boolean checkManifestActivity(Context context, String mClassName) {
        boolean result = false;
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), mClassName);
            PackageManager packageManager = context.getPackageManager();
            packageManager.getActivityInfo(componentName, 0);
            result = true;
        } catch(PackageManager.NameNotFoundException e) {
            String message = "没有在AndroidManifest.xml中检测到需要配置的Activity:" + mClassName + ",请加上,详细信息请查看官网文档.";
            LOG.e(TAG, message);
            ToastHelper.getInstance().shortToast(context, message);
            result = false;
        } catch(Throwable e) {

        }
        return result;
    }

    /**
     * Same pattern as the activity check, using getReceiverInfo; other failures also return false
     * silently.
     */
    public static boolean checkManifestReceiver(Context context, String mReceiverName) {
        boolean result = false;
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), mReceiverName);
            PackageManager packageManager = context.getPackageManager();
            packageManager.getReceiverInfo(componentName, 0);
            result = true;
        } catch(PackageManager.NameNotFoundException e) {
            String message = "没有在AndroidManifest.xml中检测到需要配置的Receiver:" + mReceiverName + ",请加上,详细信息请查看官网文档.";
            LOG.e(TAG, message);
            ToastHelper.getInstance().shortToast(context, message);
            result = false;
        } catch(Throwable e) {

        }
        return result;
    }

    /**
     * Unlike the component checks, this starts from true. The result compares against
     * PERMISSION_GRANTED, so a permission that is declared but not granted, such as an unapproved
     * runtime permission, also fails. Any exception shows the same message and toast as a missing
     * permission.
     */
    public static boolean checkPermission(Context context, String mPermissionName) {
        boolean result = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            boolean permission = (PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(mPermissionName, context.getPackageName()));
            if (!permission) {
                String message = "没有在AndroidManifest.xml中检测到需要配置的Permission:" + mPermissionName + ",请加上,详细信息请查看官网文档.";
                LOG.e(TAG, message);
                ToastHelper.getInstance().shortToast(context, message);
                result = false;
            }
        } catch (Throwable e) {
            String message = "没有在AndroidManifest.xml中检测到需要配置的Permission:" + mPermissionName + ",请加上,详细信息请查看官网文档.";
            LOG.e(TAG, message);
            ToastHelper.getInstance().shortToast(context, message);
            result = false;
        }
        return result;
    }
}
