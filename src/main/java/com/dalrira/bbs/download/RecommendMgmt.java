/*
 * Holds display settings for the recommendation screen and launches AppHomeActivity with them as
 * Intent extras, and also controls the download queue. The Context and the ApkDownloadObserver are
 * static, so setmContext must run before show, the title setters that use PreferenceUtil,
 * initSdcard or cancelAllDownloads, and all instances share those two values. Title texts and
 * visibility flags are held per instance, while title colours and the back-button choice go to
 * PreferenceUtil keyed by the screen type as a string. Cancelling goes through DownloadService
 * when it exists and through the DownloadManagerImpl provider otherwise.
 */
package com.dalrira.bbs.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.dalrira.bbs.activity.AppHomeActivity;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推荐管理类<br>
 * 该类提供了推荐SDK显示和相关控制以及配置功能。
 *
 */
public class RecommendMgmt {
    /**
     * 类型跳转常量标志
     */
    public static final String EXTRA_QUERYTYPE 	= "extra_querytype";
    /**
     * 标题设置常量标志
     */
    public static final String EXTRA_TITLE 		= "extra_title";
    /**
     * 标题栏是否显示常量标志
     */
    public static final String EXTRA_HOMETITLE	= "extra_hometitle";
    /**
     * 顶部区域是否显示常量标志
     */
    public static final String EXTRA_HOMEHEADER	= "extra_homeheader";
    /**
     * 是否直接进入推荐页常量标志
     */
    public static final String EXTRA_AUTOJUMPTORECOMMEND 	= "extra_autojumptorecommend";
    /**
     * 加载进度条文字常量标志
     */
    public static final String EXTRA_LOADINGTEXT = "extra_loadingtext";

    /**
     * A type equal to "0" puts mUpdateTitle in the title extra; every other type uses
     * mRecommendTitle.
     */
    private static final String UPDATE_TYPE = "0";

    private String mUpdateTitle = "";
    private String mRecommendTitle = "";
    protected boolean isShowUpdateTitleBar = true;
    protected boolean isShowRecommendTitleBar = true;
    protected boolean isShowHomeHeader = true;
    private boolean isAutoJumpToRecommend = false;
    /**
     * Static and shared by all instances; null until setmContext is called.
     */
    public static Context mContext;
    private String mLoadingText = "";


    public static void setmContext(Context context) {
        mContext = context;
    }

    public static void setmApkDownloadObserver(ApkDownloadObserver apkDownloadObserver) {
        mApkDownloadObserver = apkDownloadObserver;
    }

    public static ApkDownloadObserver mApkDownloadObserver;
    public Drawable floatViewDrawable;

    /**
     * Protected, so instances come from subclasses or this package; setters return this where
     * chaining is offered.
     */
    protected RecommendMgmt() {

    }

    /**
     * 设置更新Title名称
     * @param updateTitle
     */
    public void setUpdateTitle(String updateTitle) {
        this.mUpdateTitle = updateTitle;
    }

    /**
     * 设置推荐Title名称
     * @param recommendTitle
     */
    public void setRecommendTitle(String recommendTitle) {
        this.mRecommendTitle = recommendTitle;
    }

    /**
     * 设置禁用更新TitleBar
     */
    public void disableUpdateTitleBar() {
        this.isShowUpdateTitleBar = false;
    }

    /**
     * 设置禁用推荐TitleBar
     */
    public void disableRecommendTitleBar() {
        this.isShowRecommendTitleBar = false;
    }

    /**
     * 设置禁用首页顶部区域
     */
    public void disableHomeHeader() {
        this.isShowHomeHeader = false;
    }

    public void setAutoJumpToRecommend() {
        this.isAutoJumpToRecommend = true;
    }

    /**
     * 设置加载进度条文字
     * @param text
     */
    public void setLoadingText(String text) {
        this.mLoadingText = text;
    }



    /**
     * 设置Title Color
     * @param type 跳转界面类型
     * @param color
     */
    public void setTitleColor(int type, int color) {
        // The type number becomes the preference key as a string, for example 3 → "3", the same
        // form written into EXTRA_QUERYTYPE.
        PreferenceUtil.getInstance(mContext).setTitleColor("" + type, color);
    }

    /**
     * 设置Title BackgroundColor
     * @param type 跳转界面类型
     * @param color
     */
    public void setTitleBackgroundColor(int type, int color) {
        PreferenceUtil.getInstance(mContext).setTitleBackgroundColor("" + type, color);
    }

    /**
     * 设置是否显示返回键
     * @param type
     * @param isShow
     */
    public void setIsShowBack(int type, boolean isShow) {
        PreferenceUtil.getInstance(mContext).setTitleIsShowBack("" + type, isShow);
    }

    /**
     * 获取推荐界面意图
     * @param context
     * @param type 跳转界面类型
     * @return 跳转到推荐界面的Intent
     */
    public Intent getRecommendIntent(Context context, int type) {
        Intent intent = new Intent(context, AppHomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when the Intent is started from a non-Activity
        // context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(EXTRA_QUERYTYPE, "" + type);
        // Example: type 0 sends the update title; types 1 or 2 send the recommendation title.
        intent.putExtra(EXTRA_TITLE, "" + (UPDATE_TYPE.equals("" + type) ? this.mUpdateTitle : this.mRecommendTitle));
        intent.putExtra(EXTRA_HOMETITLE, this.isShowRecommendTitleBar);
        intent.putExtra(EXTRA_HOMEHEADER, this.isShowHomeHeader);
        intent.putExtra(EXTRA_LOADINGTEXT, mLoadingText);
        intent.putExtra(EXTRA_AUTOJUMPTORECOMMEND, this.isAutoJumpToRecommend);

        return intent;
    }
    /**
     * 直接显示推荐的应用（自启动）
     */
    public void show() {
        // Type 1 is not "0", so the recommendation title is used.
        this.show(1);
    }


    public void show(int type) {
        // Does nothing when setmContext has not been called yet.
        if(mContext != null){
            Intent intent = new Intent(mContext, AppHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_QUERYTYPE, "" + type);
            intent.putExtra(EXTRA_TITLE, "" + (UPDATE_TYPE.equals("" + type) ? this.mUpdateTitle : this.mRecommendTitle));
            intent.putExtra(EXTRA_HOMETITLE, this.isShowRecommendTitleBar);
            intent.putExtra(EXTRA_HOMEHEADER, this.isShowHomeHeader);
            intent.putExtra(EXTRA_LOADINGTEXT, mLoadingText);
            intent.putExtra(EXTRA_AUTOJUMPTORECOMMEND, this.isAutoJumpToRecommend);
            mContext.startActivity(intent);
        }


    }


    /**
     * 初始化SDCard
     */
    protected void initSdcard() {
        // Uses external storage only when it is mounted; otherwise, or if reading it throws, the
        // app cache directory becomes the base path.
        if (ExistSDCard()) {
            try {
                AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA = String.valueOf(Environment.getExternalStorageDirectory());
            } catch (Exception e) {
                AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA = String.valueOf(mContext.getCacheDir());
            }
        } else {
            AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA = String.valueOf(mContext.getCacheDir());
        }
        // Must follow the base-path choice above, since the APK path is derived from it by
        // concatenation.
        AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH = AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA + AdvertConstant.APK_PATH_DATA;
    }


    /**
     * 判断SD卡是否已挂载
     */
    protected boolean ExistSDCard() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public RecommendMgmt setIsDeleteApkAfterInstalled(boolean isDelete) {
        // The flag is stored in AdvertConstant, so it applies to every instance, not just this
        // one.
        AdvertConstant.setDELETEAPK_INSTALLED(isDelete);
        return this;
    }

    public RecommendMgmt setApkDownloadObserver(ApkDownloadObserver apkDownloadObserver) {
        setmApkDownloadObserver(apkDownloadObserver);
        return this;
    }


    public RecommendMgmt setFloatViewDrawable(Drawable drawable) {
        // A null drawable is ignored and the previous one kept.
        if (drawable != null) {
            floatViewDrawable = drawable;
        }
        return this;
    }

    public void cancelAllDownloads() {
        // The work runs on a new thread, so this method returns before any download is cancelled
        // or deleted.
        new Thread() {
            public void run() {

                try {
                    ArrayList<DownloadInfo> downloads = DownloadManagerImpl.getInstance(mContext).getQueuedDownloads();

                    // Iterates a snapshot copy, so changes made to the manager's queued list while
                    // cancelling do not disturb the loop.
                    CopyOnWriteArrayList<DownloadInfo> downs = new CopyOnWriteArrayList<DownloadInfo>(downloads);

                    if (downs != null) {
                        for (DownloadInfo info : downs) {
                            deleteDownload(info);
                        }
                    }
                    downs.clear();
                    // 同时删掉已经下载的apk
                    ArrayList<DownloadInfo> downloadsComplete = DownloadManagerImpl.getInstance(mContext).getCompletedDownloads();
                    CopyOnWriteArrayList<DownloadInfo> downsComplete = new CopyOnWriteArrayList<DownloadInfo>(downloadsComplete);
                    FileOperationController fileOperation = new FileOperationController();
                    if (downsComplete != null) {
                        for (DownloadInfo info : downsComplete) {
                            // Removes the provider row for each completed download, then deletes
                            // its file from disk.
                            DownloadDataProvider.getInstance(mContext).delete(DownloadTables.Downloads.getContentUri(info.getID(), false), null, null);
                            fileOperation.deleteFile(info.getDestination());
                        }
                    }
                    downsComplete.clear();
                    // Clears the manager's own completed list as well as the local copy, so
                    // finished entries disappear from later queries.
                    DownloadManagerImpl.getInstance(mContext).getCompletedDownloads().clear();

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    private void deleteDownload(DownloadInfo downloadInfo) {
        // A running service cancels the download itself; without one, the entry is removed
        // straight from the manager's provider.
        DownloadService downloadservice = DownloadService.getInstance();

        if (downloadservice != null) {
            downloadservice.cancelDownload(downloadInfo.getID());
        } else {
            DownloadManagerImpl.getInstance(mContext).getProvider().removeDownload(downloadInfo);
        }
    }

    /**
     * 获取SDK版本号
     *
     * @return 版本号
     */
    public String getSdkVersion() {
        return "1.25";
    }

    public void stopAllDownloads() {
        // Does nothing when the download service is not running.
        if (DownloadService.getInstance() != null) {
            DownloadService.getInstance().pauseAllDownload();
        }
    }
}
