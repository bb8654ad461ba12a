package com.dalrira.bbs.download;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalrira.bbs.entity.DownloadInfo;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Installs and removes packages through hidden PackageManager calls with no user prompt; these
 * need the platform install and delete permissions.
 */
public class SilenceInstall {
    Context mContext;
    PackageManager mPm;
    PackageParser.Package mPkgInfo;

    public SilenceInstall(Context context) {
        mContext = context;
    }

    /**
     * Every failure is logged and swallowed, and the install result is not reported back, so
     * callers cannot tell success from failure.
     */
    public void installPackageSilently(String apkFilePath) {
        try {
            Uri apkURI = Uri.fromFile(new File(apkFilePath));
            mPkgInfo = getPackageInfo(apkURI);
            if (mPkgInfo == null) return;

            // Zero means a plain install, which the platform refuses when the package already
            // exists; the lookup below adds the replace flag.
            int installFlags = 0;
            mPm = mContext.getPackageManager();

            // Replace the existing package if it is already installed
            try {
                // Uninstalled packages that still have data count as installed too.
                PackageInfo pi = mPm.getPackageInfo(mPkgInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (pi != null) {
                    installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Not finding the package is the normal fresh-install case, so this is only logged
                // and the flags stay zero.
                Log.e("", "installPackageSilently nameNot:" + e);
            }

            PackageInstallObserver observer = new PackageInstallObserver();
            mPm.installPackage(apkURI, observer, installFlags, null);
        } catch (Exception e) {
            Log.e("", "installPackageSilently Exception:" + e);
        }
    }

    /**
     * A malformed archive throws here; installPackageSilently's outer catch absorbs it.
     */
    public static PackageParser.Package getPackageInfo(Uri packageURI)
            throws PackageParser.PackageParserException {
        final String archiveFilePath = packageURI.getPath();
        PackageParser packageParser = new PackageParser();
        File sourceFile = new File(archiveFilePath);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        final PackageParser.Package pkg = packageParser.parsePackage(
                sourceFile, 0);
        return pkg;
    }

    /**
     * The result code is ignored; the callback arrives on a binder thread.
     */
    class PackageInstallObserver extends IPackageInstallObserver.Stub {
        public void packageInstalled(String packageName, int returnCode) {
        }
    }

    /**
     * Called through reflection because the three-argument delete is hidden. Returns true even
     * when the call throws; the real outcome arrives only through the observer.
     */
    public boolean deletePackage(String packageName) {
        PackageDeleteObserver observer = new PackageDeleteObserver(packageName);
        PackageManager pm = mContext.getPackageManager();
        try {
            Method method = pm.getClass().getMethod("deletePackage", String.class,
                    IPackageDeleteObserver.class, int.class);
            method.invoke(pm, packageName, observer, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            observer.packageDeleted(false);
        }
        return true;
    }

    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        private String mPackageName;
        private Handler mHandler;

        public PackageDeleteObserver(String packageName) {
            mPackageName = packageName;
        }

        public void packageDeleted(boolean succeed) {
        }

        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            // After a successful uninstall, install the downloaded apk again
            if (returnCode == PackageManager.DELETE_SUCCEEDED) {
                // Assumes a download record exists for this package and that its destination path
                // points at the apk to reinstall.
                DownloadInfo downloadInfo = DownloadManagerImpl.getInstance(mContext)
                        .getDownloadInfoByPackageName(mPackageName);
                File apkfile = new File(downloadInfo.getDestination());
                installPackageSilently(String.valueOf(apkfile.getAbsolutePath()));
            }
        }
    }
}
