/*
 * Holds the description of one file to download and the options that steer what happens around it,
 * such as the notification, the install prompt, reporting, forced install and certificate prompt.
 * Most members are plain getters and setters over these options. generateDownloadPath is the one
 * method with logic: it builds the local target path from type, name, the file name or url, so
 * those must be set before it is called. The class is Serializable, so its field layout is tied to
 * serialVersionUID.
 */
package com.dalrira.bbs.entity;

import com.dalrira.bbs.download.AdvertConstant;
import com.dalrira.bbs.download.DownloadObserver;
import com.dalrira.bbs.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class DownloadItem implements Serializable {

    private static final long serialVersionUID = 1L;// 如果添加或者减少成员，请修改此id号，否则反序列化会出错
    public String icon;
    public String url;
    /**
     * Values for type; generateDownloadPath picks the target path by them, and any value outside
     * 1, 2 and 5 falls to the url-based branch.
     */
    public static final int TYPE_PATCH = 1;
    public static final int TYPE_APK = 2;
    public static final int TYPE_IMG = 3;
    public static final int TYPE_OTHER = 4;
    public static final int TYPE_CPAB = 5;// 静默安装广告
    /**
     * Standard MIME type of an Android package archive.
     */
    public static final String MIMETYPE_APK = "application/vnd.android.package-archive";
    private String mContentDescription;// 下载项描述
    private boolean mIsDisplayNotification = true;// 是否显示通知栏的通知
    /**
     * Base of the local file name for TYPE_APK items in generateDownloadPath.
     */
    private String mFileName;
    private String mIconFileName;// 图标的文件名
    private String mBgPicFileName;//背景图的文件名
    private boolean mIconDownloadSucceed = false;// 图标是否下载成功
    //应用下载完成后，是否提示用户安装，默认提示
    private boolean mNeedPrompt = true;
    private DownloadObserver mObserver; // 下载结果回调
    private boolean mNeedReport = true;//是否需要上报，默认需要
    private boolean mApkSelf = false;//是否应用商店本身
    public String version;
    public int versionCode;
    public int type;
    public String name;
    public int position;
    public long remoteID;
    public long size;
    private String mFileMd5;
    private boolean mDataInner = false;//是否应用商城自身数据
    private boolean mBgPicDownloadSucceed = false;//是否下载了背景图
    private boolean mForceInstall = false;//强制安装
    private String mDestination;//下载的apk文件存放的目录
    public String packageName;
	/**
	 * Exposed both as a public field and through getAsset and setAsset.
	 */
	public ApkBean asset;

	//当下载的是多个apk时，是都先安装第一个，在启动下载第二个；或者都下载完后，依次安装
    //该字段为true，同时又需要下载多个文件，先安装第一个，再启动第二个下载
    //该字段为false，同时又需要下载多个文件，先都下载下来，在依次安装
    private boolean mInstallFirst = true;
    //该字段为true，表示仅背景图，不启动应用下载
    private boolean mOnlyBg = false;
    //证书弹框提示信息
    private String mCertDialogPromptArgs;
    //是否显示证书弹框提示(默认false)
    private boolean mCertDialogNeedPrompt = false;
    public long getSize() {
        return size;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Only the type is fixed here; name, url and file name stay null until set, and
     * generateDownloadPath reads them.
     */
    public DownloadItem(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A null name throws NullPointerException here. getBytes uses the platform default charset and
     * the result is decoded as UTF-8, so the text stays the same only when the default charset is
     * UTF-8.
     */
    public void setName(String name) {
        try {
            this.name = new String(name.getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If the decode fails, the earlier name is kept.
            e.printStackTrace();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRemoteID(long id) {
        this.remoteID = id;
    }

    public long getRemoteID() {
        return remoteID;
    }
    /**
     * Returns a path string only and touches no file. Example: a TYPE_PATCH item named "abc" gives
     * FORCE_INSTALL_DOWNLOAD_APK_PATH + "abc.patch.tmp", and a TYPE_CPAB item gives "abc.zip.tmp".
     * A null name or file name is joined as the text "null".
     */
    public String generateDownloadPath() {
        String destinationPath = null;
        if (type == TYPE_PATCH) {
            destinationPath = AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH + name + ".patch";
            destinationPath = destinationPath + ".tmp";
        } else if (type == TYPE_APK) {
            // TYPE_APK uses mFileName rather than name, and adds ".zip" with no ".tmp" suffix.
            destinationPath = AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH + getFileName();
            destinationPath = destinationPath + ".zip";
        } else if (type == TYPE_CPAB) {
            destinationPath = AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH + name + ".zip";
            destinationPath = destinationPath + ".tmp";
        } else {
            // TYPE_IMG, TYPE_OTHER and any other type go into the directory that
            // Util.getDownloadDirectory gives for the type, with a file named by Util.md5Hex of
            // the url.
            destinationPath = Util.getDownloadDirectory(type) + "/" + Util.md5Hex(url);
        }
        return destinationPath;
    }
    public String getContentDescription() {
        return mContentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.mContentDescription = contentDescription;
    }

    /**
     * Defaults to true, so the notification is shown unless it is turned off.
     */
    public boolean getIsDisplayNotification() {
        return mIsDisplayNotification;
    }

    public void setIsDisplayNotification(boolean bShow) {
        mIsDisplayNotification = bShow;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getIconFileName() {
        return mIconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.mIconFileName = iconFileName;
    }

    public boolean getIconDownloadSucceed() {
        return mIconDownloadSucceed;
    }

    public void setIconDownloadSucceed(boolean iconDownloadSucceed) {
        this.mIconDownloadSucceed = iconDownloadSucceed;
    }

    /**
     * Defaults to true.
     */
    public boolean getNeedPrompt() {
        return mNeedPrompt;
    }

    public void setNeedPrompt(boolean needPrompt) {
        this.mNeedPrompt = needPrompt;
    }

    //设置回调和获取回调，以便在下载文件完成后发送通知消息。
    public DownloadObserver getObserver() {
        return mObserver;
    }

    public void setObserver(DownloadObserver param) {
        mObserver = param;
    }

    /**
     * Defaults to true.
     */
    public boolean getNeedReport() {
        return mNeedReport;
    }

    public void setNeedReport(boolean mNeedReport) {
        this.mNeedReport = mNeedReport;
    }
    public boolean getApkSelf() {
        return mApkSelf;
    }
    public void setApkSelf(boolean apkSelf) {
        mApkSelf = apkSelf;
    }
    public String getmFileMd5() {
        return mFileMd5;
    }

    public void setmFileMd5(String mFileMd5) {
        this.mFileMd5 = mFileMd5;
    }
    public boolean getDataInner() {
        return mDataInner;
    }
    public void setDataInner(boolean dataInner) {
        mDataInner = dataInner;
    }
    public boolean getBgPicDownloadSucceed() {
        return mBgPicDownloadSucceed;
    }
    public void setBgPicDownloadSucceed(boolean bgPicDownloadSucceed) {
        this.mBgPicDownloadSucceed = bgPicDownloadSucceed;
    }
    public String getBgPicFileName() {
        return mBgPicFileName;
    }
    public void setBgPicFileName(String bgPicFileName) {
        this.mBgPicFileName = bgPicFileName;
    }
    public boolean getForceInstall() {
        return mForceInstall;
    }
    public void setForceInstall(boolean forceInstall) {
        this.mForceInstall = forceInstall;
    }
    /**
     * Kept apart from generateDownloadPath, which neither reads nor sets it.
     */
    public String getDestination() {
        return mDestination;
    }
    public void setDestination(String destination) {
        this.mDestination = destination;
    }
    /**
     * Defaults to true.
     */
    public boolean getInstallFirst() {
        return mInstallFirst;
    }
    public void setInstallFirst(boolean installFirst) {
        this.mInstallFirst = installFirst;
    }
    /**
     * Defaults to false.
     */
    public boolean getOnlyBg() {
        return mOnlyBg;
    }
    public void setOnlyBg(boolean bOnlyBg) {
        mOnlyBg = bOnlyBg;
    }
    public String getCertDialogPromptArgs() {
        return mCertDialogPromptArgs;
    }
    public void setCertDialogPromptArgs(String certDialogPromptArgs) {
        this.mCertDialogPromptArgs = certDialogPromptArgs;
    }
    /**
     * Defaults to false; mCertDialogPromptArgs holds the text used when it is true.
     */
    public boolean getCertDialogNeedPrompt() {
        return mCertDialogNeedPrompt;
    }
    public void setCertDialogNeedPrompt(boolean certDialogNeedPrompt) {
        this.mCertDialogNeedPrompt = certDialogNeedPrompt;
    }
    public ApkBean getAsset() {
        return asset;
    }
    public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
    public void setAsset(ApkBean asset) {
        this.asset = asset;
    }
}
