/*
 * Shows a version's update notes. onCreate applies the saved day or night theme, reads an optional
 * tid and task name from the intent, then calls requestData, which shows the loading layout and
 * hands the app's version name and tid to VersionInfoPaseData for requestUrl. The reply comes back
 * through mUIHandlerRep: what 10000 fills the title, update time and content from the first
 * VersionInfo, and what 10001 shows the failure layout, whose click calls requestData again. The
 * static helpers turn a ConcreteContent into a vertical layout of HTML text views and image views,
 * and tapping an image opens KupaiImageBroserActivity with all images of that content.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.data.VersionInfoPaseData;
import com.dalrira.bbs.entity.ConcreteContent;
import com.dalrira.bbs.entity.ContentImage;
import com.dalrira.bbs.entity.ContentText;
import com.dalrira.bbs.entity.ContentType;
import com.dalrira.bbs.entity.VersionInfo;
import com.dalrira.bbs.service.NetWorkImageGetter;
import com.dalrira.bbs.service.PostLinkMovementMethod;
import com.dalrira.bbs.service.PostTagHandler;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @FileDescription 版本简单更新介绍
 */
public class VersionIntroActivity extends TiTleBaseActivity {

    public CoolYouAppState appState;

    /**
     * Built once when the class loads, from Util.getServiceAddress() plus a fixed path and query;
     * requestData passes the version name and tid separately to sendPostData.
     */
    private static final String requestUrl = Util.getServiceAddress() + "apkapi/get_version_by_tid.php?version=5.2.3";

    /**
     * Set by mUIHandlerRep on what 10000; only element 0 is ever read.
     */
    private ArrayList<VersionInfo> mVersionInfoList;
    private VersionInfoPaseData mVerInfoPaseData;
    /**
     * Created lazily in requestData and kept across retries; titleTextAreaOnClick also posts its
     * counter reset on it, so it relies on requestData having run in onCreate.
     */
    private mUIHandlerRep mUIHandler;

    private ScrollView versionScrollview;



    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;

    private LinearLayout mDataLayout;

    private LinearLayout mContentLayout;
    private TextView mUpDateView;
    private TextView mTitleView;

    /**
     * Stays empty when the activity starts without extras, and is sent with every request.
     */
    private String tid = "";
    private String mTaskName = "";

    /**
     * Number of title taps in the current one-second window; reset by a delayed runnable or after
     * scrolling to the top.
     */
    private int click = 0;

    /**
     * TEXTFLAG and IMAGEFLAG select which list getSubTypes returns.
     */
    public static final int TEXTFLAG = 0;
    public static final int IMAGEFLAG = 1;
    public static final int DIVNUM = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so the inflated layout uses the day or
        // night style; any nonzero stored value means night.
        SharedPreferences preferences = getSharedPreferences("mytheme",
                Activity.MODE_PRIVATE);
        int mTheme = preferences.getInt("theme", 0);

        // 根据主题变量来设置主题
        if (mTheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }

        setContentView(R.layout.coolyou_activity_version);
        super.setTitleBar();
        appState = CoolYouAppState.getInstance();

        /** 滚动列表 **/
        versionScrollview = (ScrollView) findViewById(R.id.version_scrollview);

        mTitleView = (TextView) findViewById(R.id.codetitle);
        mUpDateView = (TextView) findViewById(R.id.updatetime);
        mContentLayout = (LinearLayout) findViewById(R.id.content);

        mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);

        // With extras, the task name becomes the title and the update time is hidden; without them
        // a fixed title string is used and tid stays empty.
        Bundle mBundle = getIntent().getExtras();
        if(null != mBundle){
            tid = mBundle.getString("tid");
            mTaskName = mBundle.getString("taskname");

            mTitleBar.setTitleText(mTaskName);

            mUpDateView.setVisibility(View.GONE);
        } else {
            mTitleBar.setTitleText(getResources().getString(R.string.coolyou_user_versioninfo));
        }

        // The failure layout doubles as a retry button.
        mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestData();
            }
        });

        mDataLayout = (LinearLayout) findViewById(R.id.dataUI);

        requestData();
    }

    private void requestData(){
        // Only the progress layout is visible until the handler switches to the data or failure
        // layout.
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mDataLayout.setVisibility(View.GONE);

        String version = FileTypeUtil.getVersionName(this);
        if (mUIHandler == null) {
            mUIHandler = new mUIHandlerRep(this);
        }
        // A new parser is made for each request, but they all share the same handler, so a reply
        // from any attempt reaches this activity.
        mVerInfoPaseData = new VersionInfoPaseData(this, mUIHandler, true);
        mVerInfoPaseData.sendPostData(requestUrl, version, tid);
    }

    /**
     * 解析Html
     */
    public static LinearLayout formContentLayout(final Context context, ConcreteContent floorContent, ConcreteContent wholeFloorContent) {
        LinearLayout contentLayout = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // The font size choice is stored as a string, default "3", and getTextView parses it with
        // Integer.valueOf, so the stored value must be numeric.
        String fontSizeStr = context.getSharedPreferences("myinfo", 0).getString("fontSizeSelect", "3");

        // Items are added in content order and anything that is neither ContentText nor
        // ContentImage is skipped; floorContent decides what is shown, while wholeFloorContent
        // only supplies the image list for the viewer.
        for (ContentType type : floorContent) {
            if (type instanceof ContentText) {
                contentLayout.addView(getTextView(context, type, fontSizeStr));
            } else if(type instanceof ContentImage) {
                String url = type.getData();
                contentLayout.addView(getImageView(context, url, wholeFloorContent));
            }
        }

        return contentLayout;
    }

    /**
     * Builds one text view: the HTML is parsed with NetWorkImageGetter for inline images and
     * PostTagHandler for custom tags, links are handled by PostLinkMovementMethod, and a long
     * press offers a copy or cancel dialog.
     */
    private static final TextView getTextView(final Context context, ContentType type, String fontSize){
        final TextView tx = new TextView(context);
        tx.setTextColor(context.getResources().getColor(R.color.coolyou_post_text_color));

        Util.setFontSize(false, Integer.valueOf(fontSize), tx);
        tx.setLineSpacing(14, 1);
        tx.setMovementMethod(PostLinkMovementMethod.getInstance());
        CharSequence text = Html.fromHtml(
                type.getData(),
                new NetWorkImageGetter(context, tx, type
                        .getData()), new PostTagHandler(context));
        tx.setText(text);
        tx.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(null)
                        .setIcon(null)
                        .setItems(
                                new String[] {
                                        context.getString(R.string.coolyou_copy),
                                        context.getString(R.string.coolyou_cancel) }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 0 is the copy entry; index 1, cancel, only closes
                                        // the dialog.
                                        switch (which) {
                                            case 0:
                                                // Copies the rendered plain text of the parsed HTML,
                                                // not the HTML source.
                                                String text = tx.getText().toString();
                                                Log.d("COPY_TEXT", text);
                                                // 得到剪贴板管理器
                                                ClipboardManager mClipboardManager = (ClipboardManager) context
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                mClipboardManager.setText(text);
                                                Toast.makeText(context, R.string.coolyou_copy_toast, Toast.LENGTH_SHORT).show();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }).create().show();

                // Returning true consumes the long press so no click is delivered after it.
                return true;
            }
        });

        return tx;
    }

    /**
     * The image is loaded through appState.mBlockImages with an ImageNonViewAware sized to the
     * screen, so the loader is not bound to img; the listener below puts the bitmaps on img
     * itself.
     */
    private static final ImageView getImageView(final Context context, final String url, final ConcreteContent whole){
        final ImageView img = new ImageView(context);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(0, 10, 0, 12);
        img.setLayoutParams(lp);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int disPlayWidth = dm.widthPixels;
        final int disPlayHeight = dm.heightPixels;

        CoolYouAppState appState = CoolYouAppState.getInstance();

        appState.mBlockImages.SynDisplayImage(url, new ImageNonViewAware(new ImageSize(
                disPlayWidth, disPlayHeight), ViewScaleType.CROP),
                null, new ImageLoadingListener() {
                    private Bitmap defaultBitmap;

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The placeholder is decoded as RGB_565, two bytes per pixel, to keep its
                        // memory small.
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        // 获取资源图片
                        opt.inPurgeable = true;
                        opt.inInputShareable = true;
                        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.coolyou_kupai_default_loading, opt);

                        // The placeholder stays on screen if loading fails or is cancelled, since
                        // those callbacks do nothing.
                        img.setImageBitmap(defaultBitmap);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
                        if (loadedImage != null) {
                            int width = loadedImage.getWidth();
                            int height = loadedImage.getHeight();

                            // Images narrower than a quarter of the screen keep their own size,
                            // e.g. a 200-pixel image on a 1080-pixel screen since 200 < 270; wider
                            // images are fitted to the screen width minus 20dp.
                            if(width < disPlayWidth / 4){
                                // lp is changed in place; it is the same LayoutParams object
                                // already attached to img.
                                lp.width = width;
                                lp.height = height;
                            }else{
                                lp.width = disPlayWidth - Util.dip2px(context, 20f);
                                // Multiplying before dividing keeps integer precision: an 800x600
                                // image on a 1080-pixel screen where 20dp is 60 pixels gives 1020
                                // wide and 1020*600/800 = 765 high.
                                lp.height = lp.width * height / width;
                            }

                            lp.gravity = Gravity.CENTER_HORIZONTAL;

                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            img.setImageBitmap(loadedImage);

                            // Once the real bitmap is shown, the placeholder is no longer used, so
                            // it is recycled and dropped.
                            if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                                defaultBitmap.recycle();
                                defaultBitmap = null;
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picture mode "3" turns off opening the image viewer.
                if (!Util.getPictureMode(context).equals("3")) {
                    List<String> wholeImages = getImageUrls(whole);
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("isComeFromPost", true);
                    // Position of this image among all images of the whole content, or -1 if url
                    // is not among them.
                    mBundle.putInt("imageIndex", wholeImages.indexOf(url));
                    // The cast works because getOringinalUrlList returns an ArrayList.
                    mBundle.putSerializable("imgOringinalUrlList", (Serializable) getOringinalUrlList(wholeImages));

                    intent.putExtras(mBundle);
                    intent.setClass(context,
                            KupaiImageBroserActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        return img;
    }

    /**
     * For each URL containing '#', keeps the second '#'-separated part, e.g. "small#big" gives
     * "big" and "a#b#c" gives "b"; URLs without '#' pass through unchanged, and the output keeps
     * the input order.
     */
    private static final List<String> getOringinalUrlList(List<String> images){
        List<String> imgOringinalUrlList = new ArrayList<String>();

        String oringinalUrl = "";
        for (String imageUrl : images) {
            if(imageUrl.contains("#")){
                oringinalUrl = imageUrl.split("#")[1];
            }else{
                oringinalUrl = imageUrl;
            }

            imgOringinalUrlList.add(oringinalUrl);
        }

        return imgOringinalUrlList;
    }

    /**
     * 获取内容中所有图片的地址
     */
    public static List<String> getImageUrls(ConcreteContent floorContent) {
        // Collects the data of each ContentImage, in content order.
        List<String> imageUrls = new ArrayList<String>();
        for (ContentType t : getSubTypes(floorContent, IMAGEFLAG)) {
            imageUrls.add(t.getData());
        }
        return imageUrls;
    }

    /**
     * Splits the content into text and image items in one pass, keeping their order, and returns
     * the list named by flag; any flag other than TEXTFLAG or IMAGEFLAG gives null.
     */
    public static List<ContentType> getSubTypes(ConcreteContent floorContent, int flag) {
        List<ContentType> texts = new ArrayList<ContentType>();
        List<ContentType> images = new ArrayList<ContentType>();

        for (ContentType t : floorContent) {
            if (t instanceof ContentText) {
                texts.add(t);
            }
            if (t instanceof ContentImage) {
                images.add(t);
            }
        }

        switch (flag) {
            case TEXTFLAG:
                return texts;
            case IMAGEFLAG:
                return images;
            default:
                break;
        }

        return null;
    }

    @Override
    public void titleTextAreaOnClick() {
        super.titleTextAreaOnClick();
        // Two taps on the title scroll the page back to the top.
        click ++;
        if(click >= 2){
            versionScrollview.scrollTo(0, 0);
            click = 0;
        }

        // Each tap posts its own reset one second later, so the second tap has to come within a
        // second of the first.
        mUIHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                click = 0;
            }
        }, 1000);
    }


    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive; messages
     * that arrive after it has been collected are dropped.
     */
    private static class mUIHandlerRep extends Handler{

        WeakReference<VersionIntroActivity> outer;

        public mUIHandlerRep(VersionIntroActivity activity){
            outer = new WeakReference<VersionIntroActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            VersionIntroActivity activity = outer.get();
            if (activity != null) {
                switch (msg.what) {
                    case 10000:
                        activity.mProgressLayout.setVisibility(View.GONE);
                        activity.mProgressLayoutFail.setVisibility(View.GONE);
                        activity.mDataLayout.setVisibility(View.VISIBLE);

                        // msg.obj has to be an ArrayList of VersionInfo with at least one element,
                        // since element 0 is read right away.
                        activity.mVersionInfoList = (ArrayList<VersionInfo>) msg.obj;

                        activity.mTitleView.setText(activity.mVersionInfoList.get(0).subject);
                        activity.mUpDateView.setText(activity.mVersionInfoList.get(0).Updatatime);

                        // The same contents are passed as floor and whole content, so the image
                        // viewer gets every image of this entry.
                        activity.mContentLayout.addView(formContentLayout(activity,
                                activity.mVersionInfoList.get(0).contents, activity.mVersionInfoList.get(0).contents));
                        break;
                    case 10001:
                        activity.mProgressLayout.setVisibility(View.GONE);
                        activity.mProgressLayoutFail.setVisibility(View.VISIBLE);
                        activity.mDataLayout.setVisibility(View.GONE);
                        break;
                }
            }

        }

    }
}
