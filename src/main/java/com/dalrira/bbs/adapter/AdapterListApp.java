/*
 * Binds a list of ApkBean entries to rows that are built entirely in code. Each row shows an icon,
 * a title, a rating that never shows below 3, size and download count, an install button and an
 * optional collapsible recommendation reason. Each button's status comes from DownloadManagerImpl
 * (downloading, paused or completed) and from whether the package is installed or needs an update.
 * A click on the button starts, pauses, resumes, installs, updates or opens the app to match that
 * status. The last clicked row is kept in assetFromHome and mInstallButton so refreshInstallButton
 * can repaint only that button. Download changes and a one-second ticker both post message 4 to
 * the owner's Handler, and release stops both.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.DisplayImageOptions;
import com.nostra15.universalimageloader.core.ImageLoader;
import com.nostra15.universalimageloader.core.assist.ImageScaleType;
import com.nostra15.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AppDetailActivity;
import com.dalrira.bbs.download.AdvertConstant;
import com.dalrira.bbs.download.DownloadManagerImpl;
import com.dalrira.bbs.download.DownloadObserver;
import com.dalrira.bbs.download.RecommendDao;
import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.util.CommonUtils;
import com.dalrira.bbs.util.RecommendUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.CustomProgress;
import com.dalrira.bbs.views.CustomProgress.ProgressStatus;
import com.dalrira.bbs.views.MyRatingBar;

import java.util.ArrayList;

/**
 * Items and counts are read from mItems through the overrides below, so setAppList changes what is
 * shown without touching the list stored by super.
 */
public final class AdapterListApp extends ArrayAdapter<ApkBean> {

    private static final String TAG = AdapterListApp.class.getSimpleName();
    /**
     * Fixed view ids for the children built in getListView. getView finds them again with
     * findViewById, so each id must stay distinct within one row.
     */
    private static final int LISTID_IMAGE    = 111;
    private static final int LISTID_TEXT     = 112;
    private static final int LISTID_RATING   = 113;
    private static final int LISTID_BUTTON   = 114;
    private static final int LISTID_SIZE     = 115;
    private static final int LAYOUT_ID       = 117;
    private static final int BOTTOMLAYOUT_ID = 118;
    private static final int DESCIMAGE_ID    = 119;
    private static final int DESCTEXT_ID     = 120;
    private static final int RCMD_REASON_LENGTH = 40;//默认推荐理由字数限制
    private static final String RCMD_REASON_SUFFIX = "...";//默认推荐理由的后缀
    private DownloadManagerImpl mDownloadManagerImpl;
    private DownloadObserver mDownloadObserver;
    /**
     * Button of the row that was clicked last, or of the row now showing assetFromHome. It is null
     * once that row's view has been recycled for another item.
     */
    private CustomProgress mInstallButton;
    private ArrayList<ApkBean> mItems;
    private Context mContext;
    private Handler handler;
    /**
     * Ticker thread started by startRefreshList, and null while no ticker runs.
     */
    private Thread refreshThread;
    /**
     * Sent to AppDetailActivity as extra_querytype when a row is opened.
     */
    private String queryType ="1";
    private boolean isShowRecommendTitleBar = true;
    /**
     * Item whose button was clicked last. It starts as a fresh ApkBean that getView compares by
     * identity, so no list row matches it before the first click.
     */
    private ApkBean assetFromHome = new ApkBean();
    /**
     * Loop flag of the ticker. startRefreshList also checks it so that only one ticker thread runs
     * at a time.
     */
    private boolean isRun = false;
    /**
     * Theme read in the constructor. A value of 0 picks the default row colors in getListView, and
     * any other value picks the alternate ones.
     */
    private int theme = 0;

    public AdapterListApp(Context context, ArrayList<ApkBean> assets,Handler handler){
        super(context, 0, assets);
        this.mContext = context;
        this.mItems = assets;
        this.handler = handler;
        mDownloadManagerImpl = DownloadManagerImpl.getInstance(mContext);
        mDownloadObserver = new DownloadObserver() {

            @Override
            public void onDownloadChanged(DownloadInfo downloadInfo) {
                // Every download change posts empty message 4 to the handler given here. The
                // owner's handler decides what to redraw.
                handler.sendEmptyMessage(4);
            }

            @Override
            public int observerDownloadStatus() {
                return DownloadObserver.COMPLETE;
            }
        };
        // Paired with deregisterDownloadObserver in release.
        mDownloadManagerImpl.registerDownloadObserver(mDownloadObserver);
        // Read once, so rows built later keep the theme that was set when the adapter was created.
        theme = mContext.getSharedPreferences("mytheme", 0).getInt("theme", 0);
    }

    /**
     * Recomputes the status of the tracked button only, using the same order of checks as getView.
     * An active download shows Paused or Downloading. A completed one shows Open if the package is
     * installed, or Install if not, and also stops the ticker. Otherwise an installed package
     * shows Update or Open by its versionCode, and a missing one shows Default. The download's
     * progress is then copied onto the button.
     */
    public void refreshInstallButton() {
        if (mInstallButton != null && assetFromHome != null) {
            if (mDownloadManagerImpl.isDownloadingByUrl(assetFromHome.apkUrl)) {
                if (mDownloadManagerImpl.isPauseByUrl(assetFromHome.apkUrl)) {
                    mInstallButton.setStatus(ProgressStatus.Paused);
                } else {
                    mInstallButton.setStatus(ProgressStatus.Downloading);
                }
            } else if (mDownloadManagerImpl.isCompletedByUrl(assetFromHome.apkUrl)) {
                if (RecommendUtil.isInstalled(mContext, assetFromHome.pkgName)) {
                    mInstallButton.setStatus(ProgressStatus.Open);
                } else {
                    mInstallButton.setStatus(ProgressStatus.Install);
                }
                stopRefreshList();
            } else {
                if (RecommendUtil.isInstalled(mContext, assetFromHome.pkgName)) {
                    if (RecommendUtil.isNeedUpdate(mContext,assetFromHome.pkgName, assetFromHome.versionCode)) {
                        if(mDownloadManagerImpl.isCompletedByUrl(assetFromHome.apkUrl)){
                            mInstallButton.setStatus(ProgressStatus.Install);
                        }else{
                            mInstallButton.setStatus(ProgressStatus.Update);
                        }
                    } else {
                        mInstallButton.setStatus(ProgressStatus.Open);
                    }
                } else {
                    mInstallButton.setStatus(ProgressStatus.Default);
                }
            }

            DownloadInfo mDownloadInfo = mDownloadManagerImpl.getDownloadInfoByUrl(assetFromHome.apkUrl);
            setProgress(mInstallButton,mDownloadInfo);
        }
    }



    /**
     * Starts one background thread that posts message 4 every second while a download runs. The
     * isRun guard stops a second click from starting a second thread. The loop ends when isRun
     * turns false or its sleep is interrupted.
     */
    private void startRefreshList() {
        if (!isRun) {
            isRun = true;
            refreshThread = new Thread() {
                @Override
                public void run() {
                    while (isRun) {
                        handler.sendEmptyMessage(4);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            };
            refreshThread.start();
        }
    }

    /**
     * Clearing isRun ends the loop at its next check. The interrupt wakes the thread from its
     * one-second sleep so it exits at once instead of posting one more message.
     */
    private void stopRefreshList() {
        isRun = false;

        if (refreshThread != null) {
            refreshThread.interrupt();
        }

        refreshThread = null;
    }

    /** For the owner's onDestroy: the download manager lets go of this adapter, and the ticker ends. */
    public void release() {
        mDownloadManagerImpl.deregisterDownloadObserver(mDownloadObserver);
        stopRefreshList();
    }

    public void setQueyrType(String queryType){
        this.queryType = queryType;
    }

    /**
     * Only replaces the list reference read by getCount and getItem. The list view shows the new
     * items once the owner calls notifyDataSetChanged.
     */
    public void setAppList(ArrayList<ApkBean> assets){
        this.mItems = assets;
    }

    public void setIsShowRecommendTitleBar(boolean ishow){
        this.isShowRecommendTitleBar = ishow;
    }
    @Override
    public ApkBean getItem(int position) {
        // A position equal to the size returns null instead of going out of range. With 5 items,
        // position 5 gives null.
        return (position == mItems.size()) ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The same boundary as getItem: position equal to the size gives id 0, and any other
        // position gives the item's _id.
        return (position == mItems.size()) ? 0 : getItem(position)._id;
    }


    @Override
    public int getCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    /**
     * Gives the same value as getCount.
     */
    public int getCountWithoutFooter() {
        return (mItems == null) ? 0 : mItems.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ApkBean item = getItem(position);
        final ViewHolder finalHolder;
        // A row is reused only if it carries a ViewHolder tag. Otherwise getListView builds a
        // fresh row, and its children are cached in a new holder so later binds skip findViewById.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            finalHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getListView();
            finalHolder = new ViewHolder();
            finalHolder.image = (ImageView) convertView.findViewById(LISTID_IMAGE);
            finalHolder.text = (TextView) convertView.findViewById(LISTID_TEXT);
            finalHolder.button = (CustomProgress) convertView.findViewById(LISTID_BUTTON);
            finalHolder.rating = (MyRatingBar) convertView.findViewById(LISTID_RATING);
            finalHolder.textSize = (TextView) convertView.findViewById(LISTID_SIZE);
            finalHolder.topLayout = (RelativeLayout) convertView.findViewById(LAYOUT_ID);
            finalHolder.bottomLayout = (RelativeLayout) convertView.findViewById(BOTTOMLAYOUT_ID);
            finalHolder.descImage = (ImageView) convertView.findViewById(DESCIMAGE_ID);
            finalHolder.descText = (TextView) convertView.findViewById(DESCTEXT_ID);
            convertView.setTag(finalHolder);
        }

        // Rows are recycled, so the tracked button must follow the item. When this row now shows
        // the clicked item, its button becomes mInstallButton. When the tracked button has been
        // recycled onto a different item, the reference is dropped so refreshInstallButton does
        // not repaint the wrong row.
        if (item == assetFromHome) {
            mInstallButton = finalHolder.button;
        } else if (finalHolder.button == mInstallButton) {
            mInstallButton = null;
        }
        // Checks run in a fixed order: an active download comes before a completed one, and that
        // comes before installed state. For example, an installed app whose file is still
        // downloading shows Downloading, not Open.
        if (mDownloadManagerImpl.isDownloadingByUrl(item.apkUrl)) {

            if (mDownloadManagerImpl.isPauseByUrl(item.apkUrl)) {
                finalHolder.button.setStatus(ProgressStatus.Paused);
            } else {
                finalHolder.button.setStatus(ProgressStatus.Downloading);
            }
        } else if (mDownloadManagerImpl.isCompletedByUrl(item.apkUrl)) {

            if (RecommendUtil.isInstalled(mContext, item.pkgName)) {
                finalHolder.button.setStatus(ProgressStatus.Open);
            } else {
                finalHolder.button.setStatus(ProgressStatus.Install);
            }
        } else {


            if (RecommendUtil.isInstalled(mContext, item.pkgName)) {
                if (RecommendUtil.isNeedUpdate(mContext, item.pkgName, item.versionCode)) {
                    if(mDownloadManagerImpl.isCompletedByUrl(item.apkUrl)){
                        finalHolder.button.setStatus(ProgressStatus.Install);
                    }else{
                        finalHolder.button.setStatus(ProgressStatus.Update);
                    }
                } else {
                    finalHolder.button.setStatus(ProgressStatus.Open);
                }
            } else {
                finalHolder.button.setStatus(ProgressStatus.Default);
            }
        }
        // A new listener is set on every bind so it captures this row's item and holder. The
        // action follows the status shown when the click happens. The clicked row first becomes
        // the tracked one so that refreshInstallButton follows it.
        finalHolder.button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                try {
                    // Looked up before downloadApk runs, so for a first download it can be null,
                    // and setProgress then does nothing.
                    DownloadInfo mDownloadInfo = mDownloadManagerImpl.getDownloadInfoByUrl(item.apkUrl);
                    assetFromHome  = item;
                    mInstallButton = finalHolder.button;
                    if (mInstallButton.getStatus() == ProgressStatus.Default) {
                        if (!TextUtils.isEmpty(item.apkUrl)) {
                            // Needs free space at the download path equal to item.size plus a
                            // fixed 50,000,000. For a size of 20,000,000 that is 70,000,000; below
                            // that a toast is shown and nothing starts.
                            if(CommonUtils.isEnoughForDownload(AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH,item.size + 50*1000*1000L)){
                            mDownloadManagerImpl.downloadApk(item);
                            mInstallButton.setStatus(ProgressStatus.Downloading);
                            // Records a download here, while the Update branch records an update
                            // instead.
                            RecommendDao.statisticDownload(mContext, item._id);
                            setProgress(mInstallButton, mDownloadInfo);
                            // Starts the once-a-second redraw ticker. refreshInstallButton stops
                            // it when the download completes.
                            startRefreshList();
                            }else{
                                Toast.makeText(mContext, R.string.disk_capacity_to_up, Toast.LENGTH_LONG).show();
                            }

                        }
                    } else if (mInstallButton.getStatus() == ProgressStatus.Open) {
                        // Opens the installed package through the intent RecommendUtil builds from
                        // pkgName.
                        Intent intent = RecommendUtil.getIntentByName(mContext, item.pkgName);
                        mContext.startActivity(intent);
                    } else if (mInstallButton.getStatus() == ProgressStatus.Install) {

                        // Installs from the completed download described by mDownloadInfo.
                        RecommendUtil.installUiApk(mContext, mDownloadInfo);
                    } else if (mInstallButton.getStatus() == ProgressStatus.Paused) {
                        // Resume and pause use the id of the existing download, and the shown
                        // status flips to match.
                        mDownloadManagerImpl.resumeDownload(mDownloadInfo.getID());
                        mInstallButton.setStatus(ProgressStatus.Downloading);
                        setProgress(mInstallButton, mDownloadInfo);
                    } else if (mInstallButton.getStatus() == ProgressStatus.Downloading) {
                        mDownloadManagerImpl.pauseDownload(mDownloadInfo.getID());
                        mInstallButton.setStatus(ProgressStatus.Paused);
                        setProgress(mInstallButton, mDownloadInfo);
                    } else if (mInstallButton.getStatus() == ProgressStatus.Update){
                        if (!TextUtils.isEmpty(item.apkUrl)) {
                            if(CommonUtils.isEnoughForDownload(AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH,item.size + 50*1000*1000L)){
                            mDownloadManagerImpl.downloadApk(item);
                            mInstallButton.setStatus(ProgressStatus.Downloading);
                            RecommendDao.statisticUpdate(mContext,item._id);
                            setProgress(mInstallButton, mDownloadInfo);
                            startRefreshList();
                            }else{
                                Toast.makeText(mContext, R.string.disk_capacity_to_up, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception in the actions above is only logged, so the button keeps
                    // whatever status was set before the failure.
                    Log.e(TAG, "adapterList setOnClickListener error:"+e);
                }
            }
        });

        finalHolder.text.setText(item.title);
        finalHolder.rating.setRating(getRating(item.rating));
        // Joins the size label and the download count formatted by CommonUtils with a fixed label
        // between them.
        String textSizeAndDownload = CommonUtils.getAssetSizeLabel(item.size) + " | 下载次数: "
                + CommonUtils.getDownLoadNumber(item.downloadCount);
        finalHolder.textSize.setText(textSizeAndDownload);
        try {
            // The icon is cached in memory and on disk, shows a placeholder while loading, and is
            // drawn with rounded corners of radius 10.
            ImageLoader.getInstance().displayImage(item.iconUrl, finalHolder.image, new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).showImageOnLoading(R.drawable.recommend_icon_bg).imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new RoundedBitmapDisplayer(10)).considerExifParams(true).build(), null);
        } catch (OutOfMemoryError e) {
            // Catching OutOfMemoryError lets the row finish binding without its icon.
            e.printStackTrace();
        }

        // 跳转到详情页面
        finalHolder.topLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets this start work even when mContext is not an
                // Activity. The detail screen receives the query type, the title-bar flag and the
                // item's _id under the Asset key. The browse statistic is recorded after the start
                // call.
                Intent i = new Intent(mContext, AppDetailActivity.class);
                i.putExtra("extra_querytype",queryType);
                i.putExtra("extra_hometitle", isShowRecommendTitleBar);
                i.putExtra("Asset", item._id);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
                RecommendDao.statisticResBrowse(mContext,item._id);
            }
        });

        //判断推荐理由是否为空
        if(TextUtils.isEmpty(item.rcmdReason) ){
            // With no reason, the whole panel below the top row is hidden.
            finalHolder.bottomLayout.setVisibility(View.GONE);
        }else{
            finalHolder.bottomLayout.setVisibility(View.VISIBLE);

            //判断推荐理由字数是否小于默认字数
            if(item.rcmdReason.length() < RCMD_REASON_LENGTH){
                finalHolder.descImage.setVisibility(View.GONE);
                finalHolder.descText.setText(item.rcmdReason);
                // The listener is cleared because a recycled row may still hold the toggle set for
                // a long reason.
                finalHolder.bottomLayout.setOnClickListener(null);
            }else{
                finalHolder.descImage.setVisibility(View.VISIBLE);
                // The expand state is kept as a tag on descText, so it belongs to the row view,
                // not to the item. An untagged view turns into the text null through
                // String.valueOf, which counts as collapsed.
                if("big".equalsIgnoreCase(String.valueOf(finalHolder.descText.getTag()))){
                    finalHolder.descImage.setBackgroundResource(R.drawable.advert_arrow_up);
                    finalHolder.descText.setText(item.rcmdReason);
                }else{
                    finalHolder.descImage.setBackgroundResource(R.drawable.advert_arrow_down);
                    finalHolder.descText.setText(item.rcmdReason.substring(0, RCMD_REASON_LENGTH)+RCMD_REASON_SUFFIX);
                }

                // Each tap swaps the tag between big and small and redraws the arrow and text to
                // match. The same 40-character cut is used as in the initial bind.
                finalHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if("big".equalsIgnoreCase(String.valueOf(finalHolder.descText.getTag()))){
                            finalHolder.descText.setTag("small");
                            finalHolder.descImage.setBackgroundResource(R.drawable.advert_arrow_down);
                            finalHolder.descText.setText(item.rcmdReason.substring(0, RCMD_REASON_LENGTH)+RCMD_REASON_SUFFIX);
                        }else{
                            finalHolder.descText.setTag("big");
                            finalHolder.descImage.setBackgroundResource(R.drawable.advert_arrow_up);
                            finalHolder.descText.setText(item.rcmdReason);
                        }
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * 如果推荐列表项的评分小于3星，则显示3星
     */
    private float getRating(float rate) {
        // For example, 2.5 becomes 3.0 and 4.2 stays 4.2.
        return (rate < 3.0) ? 3.0f : rate;
    }

    /**
     * Builds one row in code: an outer RelativeLayout holds a 72dp top row and, below it, the
     * reason panel. Each child gets its id before any layout rule names it. RIGHT_OF and BELOW
     * work only between siblings in the same RelativeLayout. NewApi is suppressed for the
     * View.setBackground calls.
     */
    @SuppressLint("NewApi") private View getListView(){
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        RelativeLayout subRelativeLayout = new RelativeLayout(mContext);
        if(theme !=0){
            StateListDrawable mStateListDrawable = new StateListDrawable(); 
            // StateListDrawable uses the first state set that matches. The pressed-and-enabled
            // entry must therefore come before the empty set, which matches every state.
            mStateListDrawable.addState(new int[] {android.R.attr.state_pressed,android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.recommend_list_item_select_bg));
            mStateListDrawable.addState(new int[] {}, new ColorDrawable(0xff2d2d2d));
            subRelativeLayout.setBackground(mStateListDrawable);
        }else{
            StateListDrawable mStateListDrawable = new StateListDrawable();
            mStateListDrawable.addState(new int[] {android.R.attr.state_pressed,android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.recommend_list_item_select_bg));
            mStateListDrawable.addState(new int[] {}, mContext.getResources().getDrawable(R.drawable.recommend_list_item_bg));
            subRelativeLayout.setBackground(mStateListDrawable);
        }
        subRelativeLayout.setId(LAYOUT_ID);
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT ,Util.dip2px(mContext, 72));
        // Util.dip2px turns each dp value into pixels for this device, so sizes and margins stay
        // the same physical size on every screen.
        subParams.setMargins(Util.dip2px(mContext, 10), Util.dip2px(mContext, 4), Util.dip2px(mContext, 10), 0);
        relativeLayout.addView(subRelativeLayout,subParams);

        ImageView image = new ImageView(mContext);
        image.setId(LISTID_IMAGE);
        image.setScaleType(ScaleType.FIT_XY);
        image.setPadding(0, 0, 0, 0);
        // The icon is 54dp square, with a 10dp left margin, and is centered vertically in the top
        // row.
        RelativeLayout.LayoutParams imageParames = new RelativeLayout.LayoutParams(Util.dip2px(mContext, 54), Util.dip2px(mContext, 54));
        imageParames.setMargins(Util.dip2px(mContext, 10), 0, 0, 0);
        imageParames.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParames.addRule(RelativeLayout.CENTER_VERTICAL);
        subRelativeLayout.addView(image,imageParames);

        LinearLayout linearLayoutMiddle = new LinearLayout(mContext);
        linearLayoutMiddle.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams linearLayoutParames = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text column sits to the right of the icon with a 16dp gap. It stacks the title, the
        // rating and the size line.
        linearLayoutParames.addRule(RelativeLayout.RIGHT_OF, LISTID_IMAGE);
        linearLayoutParames.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayoutParames.setMargins(Util.dip2px(mContext, 16), 0, 0, 0);
        subRelativeLayout.addView(linearLayoutMiddle,linearLayoutParames);

        TextView text = new TextView(mContext);
        text.setId(LISTID_TEXT);
        text.setSingleLine(true);
        text.setTextSize(16.0f);
        if(theme!=0){
            // setColor makes the 24-bit value fully opaque before it is used as a text color.
            text.setTextColor(setColor(0x7c7c7c));
        }else{
            text.setTextColor(setColor(0x3c3c3c));
        }
        linearLayoutMiddle.addView(text);

        MyRatingBar rating = new MyRatingBar(mContext, 5);
        rating.setId(LISTID_RATING);
        linearLayoutMiddle.addView(rating);
        
        TextView textSize = new TextView(mContext);
        textSize.setId(LISTID_SIZE);
        textSize.setSingleLine(true);
        textSize.setTextSize(12);
        textSize.setTextColor(setColor(0x7c7c7c));
        linearLayoutMiddle.addView(textSize);

        CustomProgress customProgress = new CustomProgress(mContext);
        customProgress.setId(LISTID_BUTTON);
        // The button is 51 by 23dp, pinned to the right edge with a 10dp margin and centered
        // vertically.
        RelativeLayout.LayoutParams buttonLayoutParames = new RelativeLayout.LayoutParams(Util.dip2px(mContext, 51), Util.dip2px(mContext, 23));
        buttonLayoutParames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParames.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayoutParames.setMargins(0, 0, Util.dip2px(mContext, 10), 0);
        subRelativeLayout.addView(customProgress,buttonLayoutParames);
        
        RelativeLayout descRelativeLayout = new RelativeLayout(mContext);
        if(theme!=0){
            descRelativeLayout.setBackground(new ColorDrawable(0xff262626));
        }else{
            descRelativeLayout.setBackground(new ColorDrawable(0xfffbfbfb));
        }
        descRelativeLayout.setId(BOTTOMLAYOUT_ID);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The panel sits below the top row, whose id is LAYOUT_ID, and uses the same 10dp side
        // margins so the two line up.
        descParams.addRule(RelativeLayout.BELOW, LAYOUT_ID);
        descParams.setMargins(Util.dip2px(mContext, 10), 0, Util.dip2px(mContext, 10), 0);
        descRelativeLayout.setPadding(Util.dip2px(mContext, 2), Util.dip2px(mContext, 5), 0, Util.dip2px(mContext, 5));
        relativeLayout.addView(descRelativeLayout,descParams);
       
        ImageView descImage = new ImageView(mContext);
        descImage.setId(DESCIMAGE_ID);
        // A default arrow only. getView sets the arrow again on every bind of a long reason.
        descImage.setBackgroundResource(R.drawable.advert_arrow_down);
        RelativeLayout.LayoutParams descImageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        descRelativeLayout.addView(descImage,descImageParams);
        
        TextView descText = new TextView(mContext);
        descText.setId(DESCTEXT_ID);
        if(theme != 0){
            descText.setTextColor(0xff5c5c5c);
        }else{
            descText.setTextColor(Color.GRAY);
        }
        
        descText.setTextSize(14);
        RelativeLayout.LayoutParams descTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descTextParams.setMargins(Util.dip2px(mContext, 5), 0, Util.dip2px(mContext, 9), 0);
        // The text fills the width to the right of the arrow.
        descTextParams.addRule(RelativeLayout.RIGHT_OF, DESCIMAGE_ID);
        descText.setGravity(Gravity.LEFT);
        descRelativeLayout.addView(descText,descTextParams);
        return relativeLayout;
    }

    /**
     * 设置进度条值
     */
    private void setProgress(CustomProgress progressBar, DownloadInfo downloadInfo) {
        // Either argument may be null. This happens for a download that has not been created yet,
        // or when no row is tracked, and then nothing is drawn.
        if (progressBar != null && downloadInfo != null) {
            progressBar.setProgress(downloadInfo.getProgress());
        }
    }
    /**
     * Splits a 24-bit RGB value into its parts and returns it with full alpha. For example,
     * 0x3c3c3c gives r, g and b of 60 each, and Color.rgb returns 0xff3c3c3c.
     */
    public int setColor(int color) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0x00ff00) >> 8;
        int b = color & 0x0000ff;
        return Color.rgb(r, g, b);
    }
    /**
     * Holds the child views of one built row, found once in getView and stored as the row's tag.
     */
    static class ViewHolder {
        ImageView image;
        TextView text;
        CustomProgress button;
        MyRatingBar rating;
        TextView textSize;
        RelativeLayout topLayout;
        RelativeLayout bottomLayout;
        ImageView descImage;
        TextView descText;
    }
}
