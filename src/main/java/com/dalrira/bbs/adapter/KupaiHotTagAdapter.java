/*
 * Binds hot-tag post entries to list rows. Each row shows a post image scaled to at most 360
 * pixels wide, the author's avatar and name, a fan count and a praise count. getView reuses rows
 * through a holder kept in the view tag, but rebinds data and click listeners on every call
 * because a recycled row may show another position. Tapping the image or the row opens the post
 * through KupaiHelper, and tapping the avatar opens the author's profile. Tapping the praise
 * button or its frame sends a "laud" request and updates the row at once; resultListener later
 * restores the tapped row and views from the shared fields so setExcellentNum can write the
 * confirmed count back into the list.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.DisplayImageOptions;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageScaleType;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.KuPaiHotTagActivity;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.data.KupaiAsyncHttpClient.OnResultListener;
import com.dalrira.bbs.entity.KuPaiHotTagInfo.Data;
import com.dalrira.bbs.image.AsynLoadImages;
import com.dalrira.bbs.image.MyNonImageViewAware;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.ScaleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Keeps its own list reference in mList rather than relying on the parent's storage; getItem,
 * getCount, getList and setList all read or replace that field, so a new list from setList is what
 * the next getCount and getView calls see.
 */
@SuppressLint("CutPasteId")
public class KupaiHotTagAdapter extends ArrayListAdapter<Data> {
    private static final String TAG = "KupaiListAdapter";
    /**
     * Row index of the most recent praise tap. resultListener captures it when created and restores
     * it when the server answers, so the reply is applied to the row that sent the request.
     */
    private int mpostion;

    private Context mContext;
    private ArrayList<Data> mList;

    private Bitmap mHeaderbitmap;// 头像默认图片

    private Bitmap mLocatbitmap; // 图片默认图片

    private String apostrophe;
    private int pictureQuality = 100;// 图片的质量
    private boolean stateFling = false;

    private TextView mExcellentTextView; // 为了公用一个设置优秀贴的方法

    /**
     * Count TextView of the row whose praise frame or button was last tapped. The three-argument
     * praise handler sets it, resultListener restores it, and setExcellentNum writes the confirmed
     * number into it.
     */
    private TextView mExcellentNumView;

    /**
     * Read once in the constructor, with "unLogin" when no uid is stored. Each praise tap compares
     * it with the post's authorid, so a user cannot praise their own post. A login made after the
     * adapter is built is not seen here.
     */
    private String myUserID;
    private CoolYouAppState appState;
    /**
     * Widest post image in pixels. initCommonView scales wider images down to this width and keeps
     * their aspect ratio, while narrower images keep their own size.
     */
    private int width = 360;

    /**
     * One loader serves both the large post images and the avatars of every row.
     */
    private AsynLoadImages mBlockImages;

    private DisplayImageOptions mImageOptions;
    private DisplayImageOptions mHeaaderOptions;

    private HashSet<String> imgUrlMap; // 保存图片地址列表

    private Handler mHandler;

    private ArrayList<Object> CacheList =new ArrayList<Object>();

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Loads the two placeholder bitmaps once, so every row shares the same Bitmap objects instead
     * of decoding a drawable per row.
     */
    public KupaiHotTagAdapter(Context context, ArrayList<Data> list) {
        super(context);

        mContext = context;

        mList = list;
        appState = CoolYouAppState.getInstance();

        apostrophe = mContext.getResources().getString(
                R.string.coolyou_kupai_apostrophe);

        mHeaderbitmap = ViewUtil.readBitMap(mContext,
                R.drawable.coolyou_head_default);

        mLocatbitmap = ViewUtil.readBitMap(mContext,
                R.drawable.coolyou_kupai_default_img);

        mBlockImages = new AsynLoadImages(context);
        imgUrlMap = new HashSet<String>();
        mHandler = new Handler();

        // Private "myinfo" preferences hold the logged-in user's id under "uid".
        SharedPreferences settings = mContext.getSharedPreferences("myinfo",
                Context.MODE_PRIVATE);
        myUserID = settings.getString("uid", "unLogin");

        // Post image options use one loading drawable for the loading, empty-URI and failure
        // states. They cache in memory and on disc, and decode to RGB_565, which takes two bytes
        // per pixel instead of four for ARGB_8888.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.coolyou_kupai_default_loading)
                .showImageForEmptyUri(
                        R.drawable.coolyou_kupai_default_loading)
                .showImageOnFail(R.drawable.coolyou_kupai_default_loading)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Config.RGB_565).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Same settings as mImageOptions except that the default head drawable is the placeholder;
        // used only for avatars.
        mHeaaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.coolyou_head_default)
                .showImageForEmptyUri(R.drawable.coolyou_head_default)
                .showImageOnFail(R.drawable.coolyou_head_default)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Config.RGB_565).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public Data getItem(int index) {
        // Returns null when no list is set; an index outside the list throws
        // IndexOutOfBoundsException from ArrayList.get.
        if (mList != null)
            return mList.get(index);
        return null;
    }

    @Override
    public ArrayList<Data> getList() {
        return mList;
    }

    @Override
    public void setList(ArrayList<Data> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (mList != null)
            return mList.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a row only when convertView is null. The holder with the found child views is
     * stored in the row's tag, so findViewById runs once per inflated row and recycled rows fetch
     * the holder back with getTag.
     */
    @SuppressLint("CutPasteId")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewCommonHolder commonHolder;
        if (null == convertView) {
            commonHolder = new ViewCommonHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_kupai_hot_tag_main_item, null);
            commonHolder.lin_hot_tag_item  = (LinearLayout) convertView.findViewById(R.id.lin_hot_tag_item);
            commonHolder.iv_image = (ScaleImageView) convertView.findViewById(R.id.iv_image);
            commonHolder.iv_image.setRound(true);
            commonHolder.iv_image.setIsDownRound(false);
            commonHolder.tv_text_praise = (TextView) convertView.findViewById(R.id.tv_text_praise);
            commonHolder.userNameInImg = (RoundImageView) convertView.findViewById(R.id.user_name_in_img);
            commonHolder.userNameText = (TextView) convertView.findViewById(R.id.user_name_text);
            commonHolder.tv_favorites_count = (TextView) convertView.findViewById(R.id.tv_favorites_count);
            commonHolder.tv_user_fans_count = (TextView) convertView.findViewById(R.id.tv_user_fans_count);
            commonHolder.rl_praise = (android.widget.FrameLayout) convertView.findViewById(R.id.rl_praise);
            convertView.setTag(commonHolder);

        }else {
            commonHolder = (ViewCommonHolder) convertView.getTag();
        }
        // Listeners are replaced on every bind because a recycled row would otherwise still open
        // the post of the position it showed before.
        commonHolder.lin_hot_tag_item.setOnClickListener(new ItemClickListener(position));
        initCommonView(commonHolder, position);
        // Order matters. onCommonClick stores the position in the tags of the image and the praise
        // view and attaches the single-view praise listener. The next call then replaces that
        // listener on tv_text_praise with the three-argument one that also updates the count view.
        onCommonClick(commonHolder.iv_image, commonHolder.tv_text_praise, position);
        excellentNumClick(commonHolder.rl_praise, commonHolder.tv_text_praise, commonHolder.tv_favorites_count);
        userImgClick(commonHolder.userNameInImg, position);
        return convertView;
    }


    /**
     * The Integer position placed in each view's tag is what the praise handlers read back with
     * getTag, so the tag must be set before a tap can reach them.
     */
    void onCommonClick(ImageView img, TextView tv_text_left, int position) {
        img.setTag(position);
        tv_text_left.setTag(position);
        contentViewClick(img, position);
        excellentNumClick(tv_text_left);
    }
    /**
     * Praise handler that writes the new count on the tapped view itself. It reads the row index
     * from the view's tag, which onCommonClick sets.
     */
    private void excellentNumClick(final View text_praise_layout) {
        text_praise_layout.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Three checks in order: the user must be logged in, the post must not be the
                // user's own, and the row's recomment_flag must be 0. Each failed check shows its
                // own message dialog instead of sending a request.
                if (Util.isLogin(mContext)) {
                    mpostion = (Integer) text_praise_layout.getTag();
                    if (!myUserID.equals(mList.get(mpostion).authorid)) {
                        // recomment_flag is a string, so a null or non-numeric value throws
                        // NumberFormatException here.
                        if (Integer.valueOf(mList.get(mpostion).recomment_flag) == 0) {

                            mExcellentTextView = (TextView) text_praise_layout;
                            String tid = mList.get(mpostion).tid;
                            KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(
                                    true);

                            // resultListener copies mpostion and mExcellentTextView when it is
                            // constructed, so it must be created after those fields are set above.
                            mExcellentQuest
                                    .setOnSuccessListener(new resultListener());

                            mExcellentQuest.kupaiPost(
                                    KupaiHelper.REQUEST_URL,
                                    KupaiHelper.getPraiseReqParams("laud", tid),
                                    FileTypeUtil.getCookies());

                            mExcellentTextView.setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);
                            // No cap in this handler: an empty recommend_add shows "1", and "41"
                            // shows "42". The list value itself is not changed here.
                            final String recommsum = String.valueOf((StringUtil.isNullOrEmpty(mList.get(mpostion).recommend_add)
                                    ? 0 : Integer.parseInt(mList.get(mpostion).recommend_add)) + 1);
                            mExcellentTextView.setText(recommsum);
                            // Screen coordinates of the praise view's top-left corner; the
                            // floating popup is shown there with no gravity so it appears over the
                            // tapped view.
                            int[] location = new int[2];
                            mExcellentTextView.getLocationOnScreen(location);

                            LinearLayout floatView = (LinearLayout) LayoutInflater
                                    .from(mContext).inflate(R.layout.coolyou_kupai_excellent, null);
                            final PopupWindow window = new PopupWindow(
                                    floatView, LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            window.setAnimationStyle(R.style.AnimationExcllent_kupai);
                            window.setFocusable(false);
                            window.update();

                            window.showAtLocation(mExcellentTextView,
                                    Gravity.NO_GRAVITY, location[0],
                                    location[1]);

                            // The popup is non-focusable and closes itself after 1000 ms, so it
                            // never blocks further taps on the list.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    window.dismiss();
                                }
                            }, 1000);

                            // The row is marked praised locally at once, so a second tap on it
                            // goes to the already-praised branch without waiting for the server.
                            mList.get(mpostion).recomment_flag = "1";

                            {
                                // Analytics event carrying the post id under the key from the
                                // coolyou_postid string resource.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(mContext
                                        .getResources()
                                        .getString(R.string.coolyou_postid),
                                        tid);
                                MobclickAgent.onEvent(mContext,
                                        "kupaiItemExc", map);
                            }
                        } else {

                            FileTypeUtil
                                    .showMsgDialog(
                                            mContext,
                                            R.string.coolyou_kupai_have_praise);
                        }
                    }else {
                        FileTypeUtil
                                .showMsgDialog(
                                        mContext,
                                        R.string.coolyou_kupai_no_praise);
                    }
                } else
                {

                    FileTypeUtil
                            .showMsgDialog(
                                    mContext,
                                    R.string.coolyou_reply_notlogin);
                }
            }
        });
    }

    // 优秀、哪好按钮
    private void excellentNumClick(
            final FrameLayout excellent_layout,
            final View text_praise_layout,
            final TextView numText) {

        // Same checks and immediate update as the single-view handler, but the pressed background
        // goes on the praise view and the number goes on numText. Both views are stored in the
        // shared fields so the resultListener created next captures them.
        text_praise_layout.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if (Util.isLogin(mContext)) {
                    mpostion = (Integer) text_praise_layout.getTag();
                    if (!myUserID.equals(mList.get(mpostion).authorid)) {
                        if (Integer.valueOf(mList.get(mpostion).recomment_flag) == 0) {

                            mExcellentTextView = (TextView) text_praise_layout;
                            mExcellentNumView = numText;
                            String tid = mList.get(mpostion).tid;
                            KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(
                                    true);

                            mExcellentQuest
                                    .setOnSuccessListener(new resultListener());

                            mExcellentQuest.kupaiPost(
                                    KupaiHelper.REQUEST_URL,
                                    KupaiHelper.getPraiseReqParams("laud", tid),
                                    FileTypeUtil.getCookies());

                            mExcellentTextView.setBackgroundResource(R.drawable.qiku_postexellent_press);
                            // The shown count is capped at "999". For example, "998" becomes 999
                            // and shows "999", "999" becomes 1000 and still shows "999", and an
                            // empty value shows "1".
                            int recommsum = StringUtil.isNullOrEmpty(mList.get(mpostion).recommend_add) ? 0 : Integer.parseInt(mList.get(mpostion).recommend_add);
                            final String recomNum;
                            if ((recommsum+1) >= 1000){
                                recomNum = "999";
                            }else {
                                recomNum = String.valueOf(recommsum+1);
                            }

                            mExcellentNumView.setText(recomNum);
                            int[] location = new int[2];
                            mExcellentTextView.getLocationOnScreen(location);

                            LinearLayout floatView = (LinearLayout) LayoutInflater
                                    .from(mContext).inflate(R.layout.coolyou_kupai_excellent, null);
                            final PopupWindow window = new PopupWindow(
                                    floatView, LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            window.setAnimationStyle(R.style.AnimationExcllent_kupai);
                            window.setFocusable(false);
                            window.update();

                            window.showAtLocation(mExcellentTextView,
                                    Gravity.NO_GRAVITY, location[0],
                                    location[1]);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    window.dismiss();
                                }
                            }, 1000);

                            // Set before the server answers, so the row counts as praised for
                            // later taps and for the selected state when it is bound again.
                            mList.get(mpostion).recomment_flag = "1";

                            {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(mContext
                                                .getResources()
                                                .getString(R.string.coolyou_postid),
                                        tid);
                                MobclickAgent.onEvent(mContext,
                                        "kupaiItemExc", map);
                            }
                        } else {

                            FileTypeUtil
                                    .showMsgDialog(
                                            mContext,
                                            R.string.coolyou_kupai_have_praise);
                        }
                    }else {
                        FileTypeUtil
                                .showMsgDialog(
                                        mContext,
                                        R.string.coolyou_kupai_no_praise);
                    }
                } else
                {

                    FileTypeUtil
                            .showMsgDialog(
                                    mContext,
                                    R.string.coolyou_reply_notlogin);
                }
            }
        });

        // The frame passes its tap to the praise view with callOnClick, which needs API 15 and is
        // why NewApi is suppressed. A tap anywhere on the frame runs the handler above with
        // text_praise_layout as its source.
        excellent_layout.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                text_praise_layout.callOnClick();
            }
        });

    }

    /**
     * Each instance belongs to one praise tap. Its final fields copy the row index and both praise
     * views at construction, and onSuccess writes them back before anything else, because
     * setExcellentNum reads only the shared fields and another row may have been tapped before the
     * reply arrived.
     */
    class resultListener implements
            OnResultListener {
        private final int position = mpostion;
        private final TextView praiseView = mExcellentTextView;
        private final TextView numView = mExcellentNumView;

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] response) {
            mpostion = position;
            mExcellentTextView = praiseView;
            mExcellentNumView = numView;
            // An empty response body is ignored and leaves the immediate update as it is.
            String excellentInfo = new String(response);
            if (!excellentInfo.equals("")) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(excellentInfo);
                    // getString throws JSONException when the key is missing; the catch below then
                    // skips every UI change for this reply.
                    String message = jsonObj.getString("message");
                    String result = jsonObj.getString("result");
                    Log.d(TAG, message);
                    // Result codes: "0" means the server already has a praise from this user, "1"
                    // means it was accepted, and "2" gets the same message as praising one's own
                    // post. Any other code shows the server's own message at the bottom.
                    if (result.equals("0")) {
                        FileTypeUtil
                                .showMsgDialog(
                                        mContext,
                                        R.string.coolyou_kupai_have_praise);
                        // When the praise view is not selected, setExcellentNum(false) only marks
                        // the count view selected and leaves its number and the list value
                        // untouched.
                        if (!mExcellentTextView.isSelected()) {
                            if (setExcellentNum(false)) {
                            }
                        }
                    } else if (result.equals("1")) {
                        // Only this branch changes the stored count. For example, with
                        // recommend_add "41" the tap already showed 42, and now the list stores
                        // "42" and the count view is set to "42" again, so the increment counts
                        // once.
                        if (setExcellentNum(true)) {
                        }
                    } else if (result.equals("2")) {
                        FileTypeUtil
                                .showMsgDialog(
                                        mContext,
                                        R.string.coolyou_kupai_no_praise);
                    } else {

                        FileTypeUtil.showMsgDialogBottom(mContext, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
        }
    }

    /**
     * The position is captured when the row is bound, and the uid is read from the list only at
     * tap time.
     */
    private void userImgClick(RoundImageView userNameOutImg, final int position) {
        userNameOutImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = mList.get(position).authorid;
                // Without a network the tap only shows a toast, and neither the analytics event
                // nor the profile screen happens.
                boolean isOnline = FileTypeUtil.isNetworkAvailable(mContext);
                if (!isOnline) {
                    Toast.makeText(mContext,
                            R.string.coolyou_cool_cloud_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // 点击用户头像，打开查看好友信息的界面
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(mContext.getResources().getString(R.string.coolyou_postid), mList.get(position).tid);
                    MobclickAgent.onEvent(mContext, "kupaiItemUser", map);
                }

                Intent intent = new Intent();
                intent.setClass(mContext, FansInfoActivity.class);
                // FansInfoActivity receives the author's id under the "uid" extra.
                intent.putExtra("uid", uid);
                mContext.startActivity(intent);
            }
        });
    }


    private void setKupaiTagInfoDataList(Data item,String key){
        if (item != null) {
            item.setCacheKey(key);
            CacheList.add(item);
        }
    }

    /**
     * The context is cast to KuPaiHotTagActivity, so the adapter must be built with that activity;
     * any other context throws ClassCastException on the first tap.
     */
    void contentViewClick(View mPostView, final int pos) {
        mPostView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String tid = mList.get(pos).tid;
                String author = mList.get(pos).author;
                KupaiHelper.StartTailActivity((KuPaiHotTagActivity) mContext, tid, pos, author);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(mContext.getResources().getString(R.string.coolyou_postid),
                        tid);
                MobclickAgent.onEvent(mContext, "kupaiItemImg", map);
            }
        });

    }

    /**
     * Opens the same post screen as a tap on the image, but sends no analytics event.
     */
    class ItemClickListener implements View.OnClickListener{
        int position = 0 ;
        public ItemClickListener(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            String author = mList.get(position).author;
            String tid = mList.get(position).tid;
            KupaiHelper.StartTailActivity((KuPaiHotTagActivity) mContext, tid, position, author);
        }
    }
    /**
     * Sizes the post image from the width and height strings sent for the item, then starts the
     * image and avatar loads and fills the text views.
     */
    public void initCommonView(ViewCommonHolder viewHolder, int position) {
        Data itemInfo = mList.get(position);

        // Integer.valueOf throws NumberFormatException on non-numeric sizes. A width of "0" gives
        // an infinite ratio, but that value is used only when the width exceeds 360.
        float dataHeiWid = Integer.valueOf(itemInfo.image.height) / (float) Integer.valueOf(itemInfo.image.width);
        float imageHeiRealy =  (width * dataHeiWid);

        final int curWidth;
        final int curHeight;

        // For example, a 720 by 540 image has ratio 0.75 and is shown at 360 by 270, while a 200
        // by 100 image keeps 200 by 100.
        if (Integer.valueOf(itemInfo.image.width) > width) {
            curWidth = width;
            curHeight = (int) imageHeiRealy;
        } else {
            curWidth = Integer.valueOf(itemInfo.image.width);
            curHeight = Integer.valueOf(itemInfo.image.height);
        }
        viewHolder.iv_image.setImageWidth(curWidth);
        viewHolder.iv_image.setImageHeight(curHeight);

        if (!StringUtil.isNullOrEmpty(itemInfo.image.imgurl)) {
            // The load is requested at the computed size with a cropping scale type, and the
            // listener below switches the view's scale type for each state.
            mBlockImages.DisplaySpecialImage(itemInfo.image.imgurl,
                    new MyNonImageViewAware(viewHolder.iv_image, new ImageSize(
                            curWidth, curHeight), ViewScaleType.CROP),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // While loading and after a failure the shared placeholder is shown
                            // centered without cropping; only a loaded bitmap is center-cropped.
                            if (null != view) {
                                ScaleImageView iv = (ScaleImageView) view;
                                iv.setScaleType(ScaleType.CENTER_INSIDE);
                                iv.setImageBitmap(mLocatbitmap);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            if (null != view) {
                                ScaleImageView iv = (ScaleImageView) view;
                                iv.setScaleType(ScaleType.CENTER_INSIDE);
                                iv.setImageBitmap(mLocatbitmap);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage,
                                                      LoadedFrom loadedFrom, Drawable drawable) {
                            // A completed load with a null bitmap leaves the placeholder in place.
                            if (null != view && null != loadedImage) {
                                ScaleImageView iv = (ScaleImageView) view;
                                iv.setScaleType(ScaleType.CENTER_CROP);
                                iv.setImageBitmap(loadedImage);


                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

        } else {
            // With no image URL the placeholder is shown directly and no load starts.
            viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
            viewHolder.iv_image.setImageBitmap(mLocatbitmap);
        }

        String SenderImageUrl = itemInfo.avatar;

        // 设置头像
        if (!StringUtil.isNullOrEmpty(SenderImageUrl)) {
            // Avatars go through the library's options, which show the default head while loading
            // and on failure; the default bitmap is set by hand only when the URL is empty.
            viewHolder.userNameInImg.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            mBlockImages.displayImage(SenderImageUrl, viewHolder.userNameInImg,
                    mHeaaderOptions);
        } else {
            viewHolder.userNameInImg.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.userNameInImg.setImageBitmap(mHeaderbitmap);
        }
        viewHolder.userNameText.setText(itemInfo.author);

        // A null or empty fan count shows "0".
        if (itemInfo.fans != null &&  !itemInfo.fans.equals("")){
            viewHolder.tv_user_fans_count.setText(itemInfo.fans);
        }else {
            viewHolder.tv_user_fans_count.setText("0");
        }

        //设置赞的次数
        if (!StringUtil.isNullOrEmpty(itemInfo.recommend_add)) {
            // Counts of 999 or more show as "999". A flag of 1 marks the praise view selected with
            // the pressed background, and 0 unselects it with the plain background.
            final String recomNum;
            if (Integer.parseInt(itemInfo.recommend_add) >= 999){
                recomNum = "999";
            }else {
                recomNum = itemInfo.recommend_add;
            }
            viewHolder.tv_favorites_count.setText(recomNum);
            if (Integer.valueOf(itemInfo.recomment_flag) == 1) {
                viewHolder.tv_text_praise.setSelected(true);
                viewHolder.tv_text_praise.setBackgroundResource(R.drawable.qiku_postexellent_press);
            } else if (Integer.valueOf(itemInfo.recomment_flag) == 0) {
                viewHolder.tv_text_praise.setSelected(false);
                viewHolder.tv_text_praise.setBackgroundResource(R.drawable.qiku_noexellent_press);
            }
        }
    }

    // isChange 为 true 时把赞数加1并写回列表
    private boolean setExcellentNum(boolean isChange) {
        // Works on the row and count view held in the shared fields, which resultListener restores
        // before calling this.
        boolean flag = false;
        // Returns false without touching any view when the list is null or empty, or when mpostion
        // is past its end.
        if (getList() != null && getList().size() > 0
                && mpostion < getList().size()) {
            // Integer.valueOf throws on an empty or non-numeric count. The call from onSuccess
            // sits inside its try block, so such a reply is dropped. For example, "999" gives
            // 1000, which shows as "999" while the list stores "1000".
            int excelNum = Integer.valueOf(getList().get(mpostion).recommend_add)+1;
            final String recomNum;
            if (excelNum >= 1000){
                recomNum = "999";
            }else {
                recomNum = String.valueOf(excelNum);
            }

            // mExcellentNumView is set only by the three-argument handler, so true comes back only
            // when such a count view is known.
            if (mExcellentNumView != null) {
                if (isChange) {
                    mExcellentNumView.setText(recomNum + "");
                    getList().get(mpostion).recommend_add = String
                            .valueOf(excelNum);

                }
                // The count view is marked selected whether or not the number changed.
                mExcellentNumView.setSelected(true);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Caches the child views of one inflated row so that a recycled row is rebound without looking
     * its views up again.
     */
    class ViewCommonHolder {
        LinearLayout lin_hot_tag_item;
        ScaleImageView iv_image;
        TextView tv_text_praise;
        FrameLayout rl_praise;
        RelativeLayout userInfoLayout;
        RoundImageView userNameInImg;
        TextView userNameText;
        TextView tv_favorites_count;
        TextView tv_user_fans_count;
        ImageView itemLeftImg;
        ImageView itemRightImg;
        TextView userFansText;
    }

    /**
     * Recycles only the post-image placeholder, not the avatar default. The field is set to null
     * only when it was not already recycled, and rows bound afterwards get a null bitmap in place
     * of the placeholder.
     */
    public void clearBitmapImage() {
        if (mLocatbitmap != null) {
            if (!mLocatbitmap.isRecycled()) {
                mLocatbitmap.recycle();
                mLocatbitmap = null;
            }
        }
    }

    public int getPictureQuality() {
        return pictureQuality;
    }

    public void setPictureQuality(int pictureQuality) {
        this.pictureQuality = pictureQuality;
    }

    public boolean isStateFling() {
        return stateFling;
    }

    public void setStateFling(boolean stateFling) {
        this.stateFling = stateFling;
    }
}
