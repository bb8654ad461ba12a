package com.dalrira.bbs.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.dalrira.bbs.download.AdvertConstant;
import com.dalrira.bbs.entity.DownloadInfo;

import java.io.File;

/**
 * Process-wide singleton; the context from the first getInstance call is kept and later ones are
 * ignored.
 */
public class StorageManager {
    private static final String TAG = "StorageManager";
    // number of downloads after which the cleanup thread is started
    private static final int FREQUENCY_OF_DATABASE_N_FILESYSTEM_CLEANUP = 250;
    private int mNumDownloadsSoFar = 0;
    private Thread mCleanupThread = null;

    public static final String DEFAULT_DL_SUBDIR = "/" + Environment.DIRECTORY_DOWNLOADS;

    private static StorageManager mInstance = null;

    public static synchronized StorageManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new StorageManager(ctx);
        }
        return mInstance;
    }

    /**
     * Cleanup starts on every 250th call, e.g. at counts 250, 500 and 750.
     */
    synchronized void incrementNumDownloadsSoFar() {
        mNumDownloadsSoFar++;
        if (mNumDownloadsSoFar % FREQUENCY_OF_DATABASE_N_FILESYSTEM_CLEANUP == 0) {
            startThreadToCleanupDatabaseAndPurgeFileSystem();
        }
    }

    private synchronized void startThreadToCleanupDatabaseAndPurgeFileSystem() {
        // At most one cleanup thread runs; a new one starts only after the previous one has
        // finished.
        if (mCleanupThread == null || !mCleanupThread.isAlive()) {
            mCleanupThread = new Thread() {
                @Override
                public void run() {
                }
            };
            mCleanupThread.start();
        }
    }

    /**
     * Smaller writes only add to a running total. Space is checked each time the total reaches
     * 5 MiB, and the total then starts again from zero.
     */
    void verifySpaceBeforeWritingToFile(int destination, String path, long length) throws StopRequestException {
        int bytesSinceLastCheck = incrementBytesDownloadedSinceLastCheckOnSpace(length);
        if (bytesSinceLastCheck >= FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY) {
            resetBytesDownloadedSinceLastCheckOnSpace();
            verifySpace(destination, path, length);
        }
    }

    private int mBytesDownloadedSinceLastCheckOnSpace = 0;

    /**
     * The counter is an int; the compound += narrows each long length to int.
     */
    private synchronized int incrementBytesDownloadedSinceLastCheckOnSpace(long val) {
        mBytesDownloadedSinceLastCheckOnSpace += val;
        return mBytesDownloadedSinceLastCheckOnSpace;
    }

    private synchronized void resetBytesDownloadedSinceLastCheckOnSpace() {
        mBytesDownloadedSinceLastCheckOnSpace = 0;
    }

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. It also serves as the margin findSpace keeps free.
     */
    private static final int FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY = 5 * 1024 * 1024;
    private final Context mContext;
    private final File mDownloadDataDir;
    private final File mExternalStorageDir;
    private final File mSystemCacheDir;

    private StorageManager(Context ctx) {
        mContext = ctx;
        mDownloadDataDir = mContext.getCacheDir();
        mExternalStorageDir = Environment.getExternalStorageDirectory();
        mSystemCacheDir = Environment.getDownloadCacheDirectory();
    }

    public static final int DESTINATION_EXTERNAL = 0;
    public static final int DESTINATION_CACHE_PARTITION = 1;
    public static final int DESTINATION_CACHE_PARTITION_PURGEABLE = 2;
    public static final int DESTINATION_CACHE_PARTITION_NOROAMING = 3;
    public static final int DESTINATION_FILE_URI = 4;
    public static final int DESTINATION_SYSTEMCACHE_PARTITION = 5;
    public static final int DESTINATION_NON_DOWNLOADMANAGER_DOWNLOAD = 6;
    public static final int DESTINATION_DATA_PARTITION = 7;

    public void verifyDataSpace(long length) throws StopRequestException {
        verifySpace(DESTINATION_DATA_PARTITION, AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA, length);
    }

    /**
     * Null path throws IllegalArgumentException even for destinations that ignore the path.
     * Destination 6 and unknown codes leave dir null and throw IllegalStateException.
     */
    public void verifySpace(int destination, String path, long length) throws StopRequestException {
        if (path == null) {
            throw new IllegalArgumentException("path can't be null");
        }
        File dir = null;
        switch (destination) {
            case DESTINATION_EXTERNAL:
                dir = mExternalStorageDir;
                break;
            case DESTINATION_CACHE_PARTITION:
            case DESTINATION_CACHE_PARTITION_PURGEABLE:
            case DESTINATION_CACHE_PARTITION_NOROAMING:
                dir = mDownloadDataDir;
                break;
            // Matches by path prefix: external storage first, then the app cache, then the system
            // cache. A path under none of them throws below.
            case DESTINATION_FILE_URI:
                if (path.startsWith(mExternalStorageDir.getPath())) {
                    dir = mExternalStorageDir;
                } else if (path.startsWith(mDownloadDataDir.getPath())) {
                    dir = mDownloadDataDir;
                } else if (path.startsWith(mSystemCacheDir.getPath())) {
                    dir = mSystemCacheDir;
                }
                break;
            case DESTINATION_DATA_PARTITION:
                // Checks the fixed data base path, not the path argument.
                dir = new File(AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA);
                destination = DESTINATION_DATA_PARTITION;
                break;

            case DESTINATION_SYSTEMCACHE_PARTITION:
                dir = mSystemCacheDir;
                break;
        }
        if (dir == null) {
            throw new IllegalStateException("invalid combination of destination: " + destination + ", path: " + path);
        }
        findSpace(dir, length, destination);
    }

    /**
     * Zero bytes returns at once, even when external media is unmounted. Status STATUS_DEVICE_NOT_FOUND_ERROR means
     * unmounted media; STATUS_INSUFFICIENT_SPACE_ERROR means too little space.
     */
    private synchronized void findSpace(File dir, long bytes, int destination) throws StopRequestException {
        if (bytes == 0) {
            return;
        }
        if (destination == DESTINATION_FILE_URI || destination == DESTINATION_EXTERNAL) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                throw new StopRequestException(DownloadInfo.STATUS_DEVICE_NOT_FOUND_ERROR, "external media not mounted");
            }
        }
        long availBytes = getAvailableBytesInFileSystemAtGivenRoot(dir);

        // Free space minus a reserved margin that must stay unused
        long bytesAvailableExceptReservedSpace = availBytes - StorageManager.FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY;

        // Free space is read once more before giving up. Below 10 MiB this throws, except on the
        // system cache directory, which only logs.
        if (availBytes < StorageManager.sDownloadDataDirLowSpaceThreshold) {
            availBytes = getAvailableBytesInFileSystemAtGivenRoot(dir);
            if (availBytes < StorageManager.sDownloadDataDirLowSpaceThreshold) {
                // We're running low on space
                if (!dir.equals(mSystemCacheDir)) {
                    throw new StopRequestException(DownloadInfo.STATUS_INSUFFICIENT_SPACE_ERROR, "space in the filesystem rooted at: " +
                            dir + " is below 10% availability. stopping this download.");
                } else {
                    Log.d(TAG, "System cache dir ('/cache') is running low on space." +
                            "space available (in bytes): " + availBytes);
                }
            }
        }
        if (dir.equals(mDownloadDataDir)) {
            availBytes = getAvailableBytesInDownloadsDataDir(mDownloadDataDir);
            if (availBytes < sDownloadDataDirLowSpaceThreshold) {
                Log.d(TAG, "Downloads data dir: " + dir + " is running low on space. " +
                        "space available (in bytes): " + availBytes);
            }
            if (availBytes < bytes) {
                availBytes = getAvailableBytesInDownloadsDataDir(mDownloadDataDir);
                if (availBytes < bytes) {
                    throw new StopRequestException(DownloadInfo.STATUS_INSUFFICIENT_SPACE_ERROR, "not enough free space in the downloads data dir: " + dir);
                }
            }
        }
        // Decides on the margin-adjusted figure from the first read; later reads do not change
        // this value.
        if (bytesAvailableExceptReservedSpace < bytes) {
            throw new StopRequestException(DownloadInfo.STATUS_INSUFFICIENT_SPACE_ERROR, "not enough free space in the filesystem rooted" + " at: " + dir +
                            " and unable to free any more");
        }
    }


    /**
     * 10 MiB, and 100 MiB below.
     */
    private static final long sDownloadDataDirLowSpaceThreshold = 10485760L; /* in bytes */
    private static final long sMaxdownloadDataDirSize = 104857600L; /* in bytes */

    /**
     * Budget is 100 MiB minus the lengths of direct children, e.g. 30 MiB of files leaves 70 MiB.
     * The result can go negative. Subdirectory contents are not summed. A null listing returns the
     * full budget.
     */
    private long getAvailableBytesInDownloadsDataDir(File file) {
        File[] files = file.listFiles();
        long availSpace = sMaxdownloadDataDirSize;
        if (files != null) {
            int length = files.length;
            for (int i = 0; i < length; i++) {
                availSpace -= files[i].length();
            }
        }
        return availSpace;
    }

    /**
     * Four blocks are held back; with 4096-byte blocks and 1000 free, this returns 996 * 4096 =
     * 4,079,616. The cast keeps the product in long.
     */
    private long getAvailableBytesInFileSystemAtGivenRoot(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // put a bit of margin (in case creating the file grows the system by a few blocks)
        long availableBlocks = (long) stat.getAvailableBlocks() - 4;
        return stat.getBlockSize() * availableBlocks;
    }

    /**
     * mkdir creates one level only, so the external root must exist. Failure gives STATUS_FILE_ERROR.
     */
    File locateDestinationDirectory(String mimeType, int destination, long contentLength) throws StopRequestException {
        switch (destination) {
            case DESTINATION_CACHE_PARTITION:
            case DESTINATION_CACHE_PARTITION_PURGEABLE:
            case DESTINATION_CACHE_PARTITION_NOROAMING:
                return mDownloadDataDir;

            case DESTINATION_EXTERNAL:
                File base = new File(mExternalStorageDir.getPath() + DEFAULT_DL_SUBDIR);
                if (!base.isDirectory() && !base.mkdir()) {
                    throw new StopRequestException(DownloadInfo.STATUS_FILE_ERROR, "unable to create external " + "downloads directory " + base.getPath());
                }
                return base;

            case DESTINATION_SYSTEMCACHE_PARTITION:
                return mSystemCacheDir;

            default:
                throw new IllegalStateException("unexpected value for destination: " +
                        destination);
        }
    }

    File locateDestinationDirectory(Context mContext, String mimeType, int destination, long contentLength, Uri dir) throws StopRequestException {
        File file;
        switch (destination) {
            case DESTINATION_CACHE_PARTITION:
            case DESTINATION_CACHE_PARTITION_PURGEABLE:
            case DESTINATION_CACHE_PARTITION_NOROAMING:
                file = mDownloadDataDir;
                break;

            // This overload returns null for external storage, unlike the other one, so callers
            // must handle null.
            case DESTINATION_EXTERNAL:
                file = null;
                break;

            case DESTINATION_SYSTEMCACHE_PARTITION:
                file = mSystemCacheDir;
                break;

            default:
                throw new IllegalStateException("unexpected value for destination: " +
                        destination);
        }
        return file;
    }

    File getDownloadDataDirectory() {
        return mDownloadDataDir;
    }

    /**
     * Same four-block margin as the private helper, usable without an instance.
     */
    public static long getAvailableBytes(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // put a bit of margin (in case creating the file grows the system by a few blocks)
        long availableBlocks = (long) stat.getAvailableBlocks() - 4;
        return stat.getBlockSize() * availableBlocks;
    }

}
