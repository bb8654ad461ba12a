/*
 * Feeds posts to an Android list two per row: row n binds the posts at indices 2n and 2n+1 into a
 * left and a right cell. Each cell's picture is sized by its aspect ratio, and the cell shows the
 * avatar, author, fans, grade and group. A cell click goes to the owner's Handler as message
 * 70003, and an avatar click opens FansInfoActivity. A praise click posts a request, shows the new
 * count at once and lets resultListener confirm or undo it, finding its post through the shared
 * fields mpostion and mExcellentTextView. The owner toggles setStateFling while scrolling.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KupaiPostInfo;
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
 * getList and setList are overridden to use mList, so every reader in this adapter sees the list
 * passed to the constructor or to setList.
 */
@SuppressLint("CutPasteId")
public class KupaiListAdapter extends ArrayListAdapter<KupaiPostInfo> {
    private static final String TAG = "KupaiListAdapter";

    private static final int COMMON_TYPE = 1;
    private static final int MAIN_TYPE = 2;// 布局分类：主布局

    private CoolYouAppState appState;
    /**
     * Uid read from the "myinfo" preferences, or "unLogin" when none is stored; the praise click
     * compares it with the post's uid to refuse praising one's own post.
     */
    private String myUserID;

    private ArrayList<KupaiPostInfo> mList;
    private Context mContext;
    private Handler mHandler;
    /**
     * Praise state shared with resultListener: the label last tapped and, in mpostion, the index
     * of its post. A second praise tap before the first reply arrives overwrites both, so that
     * first reply then updates the newer post.
     */
    private TextView mExcellentTextView;
    /**
     * Default avatar and picture placeholders, decoded once in the constructor; clearBitmapImage
     * recycles only mLocatbitmap.
     */
    private Bitmap mHeaderbitmap;
    private Bitmap mLocatbitmap;
    /**
     * Resource text appended to shortened descriptions and shown when a description is empty, in
     * initCommonView.
     */
    private String apostrophe;
    /**
     * Column width in pixels behind every size computation below; width holds it as a float.
     */
    private int default_width = 360; // 缺省单个item显示宽度
    private int mpostion;
    private float width;
    /**
     * Selects the getView branch; the constructor sets MAIN_TYPE, and any other value makes
     * getView return convertView without binding it.
     */
    private int type;
    /**
     * URIs whose load completed at least once; initMainViewData's onLoadingStarted skips painting
     * the placeholder for these.
     */
    private HashSet<String> imgUrlMap;
    /**
     * Loader for post pictures; avatars go through appState.mBlockImages instead.
     */
    private AsynLoadImages mBlockImages;
    /**
     * Passed with the target size to KuyunCreateBreviary when building each thumbnail URL;
     * defaults to 100.
     */
    private int pictureQuality = 100;
    /**
     * True while the owner reports a fling; then avatars, and in initCommonView also pictures,
     * come only from getDisplayImageCache, with a placeholder on a miss.
     */
    private boolean stateFling = false;

    /**
     * One LayoutParams instance shared by every post ImageView that initMainViewData binds.
     */
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    /**
     * Description limit in initCommonView: longer text keeps MAX_NUM - 1 characters plus
     * apostrophe, so a 25-character description keeps its first 17.
     */
    private static final int MAX_NUM = 18;
    /**
     * Reused by getUserInfoStr and emptied at the start of each call, so its content is only valid
     * until the next call.
     */
    private StringBuilder builder;

    /**
     * Tag of each row view: both cell layouts and a child holder for each, built once per inflated
     * row.
     */
    class ViewMainHolderParent {
        FrameLayout leftItemLayout;
        FrameLayout rightItemLayout;
        ViewMainHolder leftChildHolder;
        ViewMainHolder rightChildHolder;
    }

    /**
     * Cached child views of one cell, filled by initHolderView from that cell's own layout.
     */
    class ViewMainHolder {
        ScaleImageView iv_image;
        TextView tv_text_praise;
        RelativeLayout userInfoLayout;
        RoundImageView userNameInImg;
        TextView userNameText;
        TextView userFansText;
        ImageView itemLeftImg;
        ImageView itemRightImg;

    }


    /**
     * Decodes both placeholder bitmaps, creates the post-picture loader and reads the stored uid;
     * the list is kept by reference, not copied.
     */
    public KupaiListAdapter(Context context, ArrayList<KupaiPostInfo> list, Handler handler) {
        super(context);
        this.mContext = context;
        this.mHandler = handler;
        this.mList = list;
        this.appState = CoolYouAppState.getInstance();
        this.width = default_width;
        apostrophe = mContext.getResources().getString(R.string.coolyou_kupai_apostrophe);
        mHeaderbitmap = ViewUtil.readBitMap(mContext, R.drawable.coolyou_head_default);
        mLocatbitmap = ViewUtil.readBitMap(mContext, R.drawable.coolyou_kupai_default_loading);
        mBlockImages = new AsynLoadImages(context);
        imgUrlMap = new HashSet<String>(); 
        type = MAIN_TYPE;
        SharedPreferences spf = mContext.getSharedPreferences("myinfo",
                Context.MODE_PRIVATE);
        // Read once here, so a uid stored later is not seen by the own-post check until a new
        // adapter is built.
        myUserID = spf.getString("uid", "unLogin");
    }

    @Override
    public int getViewTypeCount() {
        return 3; // 返回值一定要比布局类型要大1	
    }

    @Override
    public KupaiPostInfo getItem(int position) {
        // Indexes posts, not rows: getView's row n covers post indices 2n and 2n+1, so a row
        // position must be doubled before it is passed here.
        return mList != null ? mList
                .get(position) : null;
    }

    @Override
    public ArrayList<KupaiPostInfo> getList() {
        return mList;
    }

    @Override
    public void setList(ArrayList<KupaiPostInfo> list) {
        // Replaces only the reference; a praise reply still pending then applies mpostion to the
        // new list.
        mList = list;
    }

    /**
     * With 5 posts, (5 + 1) / 2 gives 3 rows, the last holding post 4 and a hidden right cell;
     * with 4 posts it gives 2 full rows.
     */
    @Override
    public int getCount() {
        // This is the number of rows, not posts; getView reads two posts per row.
        if (getList() != null)
            return (getList().size() + 1) / 2;

        return 0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only MAIN_TYPE is bound; for any other type the incoming convertView is returned as is,
        // which is null when no view was recycled.
        switch (type) {

        case MAIN_TYPE:
            ViewMainHolderParent parentHolder;

            // Inflates a row and wires both halves once; a recycled row reuses the holder from its
            // tag, which works because every row uses this single layout.
            if (convertView == null) {
                parentHolder = new ViewMainHolderParent();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.coolyou_kupai_listitem_parent, null);

                parentHolder.leftItemLayout = (FrameLayout) convertView.findViewById(R.id.item_left);
                parentHolder.rightItemLayout = (FrameLayout) convertView.findViewById(R.id.item_right);

                parentHolder.leftChildHolder = new ViewMainHolder();
                parentHolder.rightChildHolder = new ViewMainHolder();

                // Lookups run inside each half's layout because both halves carry the same child
                // ids; a search from the row root would find the left half's views for both
                // holders.
                initHolderView(parentHolder.leftItemLayout, parentHolder.leftChildHolder);
                initHolderView(parentHolder.rightItemLayout, parentHolder.rightChildHolder);

                convertView.setTag(parentHolder);
            } else {
                parentHolder = (ViewMainHolderParent) convertView.getTag();
            }
            
            // For the last row of an odd-length list the right index equals size: get throws
            // IndexOutOfBoundsException inside initMainViewData, its catch absorbs it, and the
            // visibility line below hides that cell.
            initMainViewData(parentHolder.leftChildHolder, position * 2);
            initMainViewData(parentHolder.rightChildHolder, position * 2 + 1);
            
            parentHolder.leftChildHolder.userInfoLayout.setVisibility(View.VISIBLE);
            parentHolder.rightChildHolder.userInfoLayout.setVisibility(View.VISIBLE);
            parentHolder.rightItemLayout.setVisibility(position * 2 + 1 < getList().size() ? View.VISIBLE : View.INVISIBLE);
            
            // Listeners are rebound on every call because a recycled row still carries tags and
            // closures from its earlier position; the praise and avatar listeners read the tags
            // set here when clicked.
            onMainClick(parentHolder.leftItemLayout, parentHolder.leftChildHolder.tv_text_praise,
                    parentHolder.leftChildHolder.userNameInImg, position * 2);
            onMainClick(parentHolder.rightItemLayout, parentHolder.rightChildHolder.tv_text_praise,
                    parentHolder.rightChildHolder.userNameInImg, position * 2 + 1);

            break;

        default:
            break;
        }
        return convertView;
    }

    /**
     * Fills the holder from the given cell layout; the casts assume the layout uses these view
     * classes at these ids.
     */
    private void initHolderView(View childLayout, ViewMainHolder viewHolder) {
        viewHolder.iv_image = (ScaleImageView) childLayout.findViewById(R.id.iv_image);
        viewHolder.tv_text_praise = (TextView) childLayout.findViewById(R.id.tv_text_praise);
        viewHolder.userInfoLayout = (RelativeLayout) childLayout.findViewById(R.id.userinfo_layout);
        viewHolder.userNameInImg = (RoundImageView) childLayout.findViewById(R.id.user_name_in_img);
        viewHolder.userNameText = (TextView) childLayout.findViewById(R.id.user_name_text);
        viewHolder.userFansText = (TextView) childLayout.findViewById(R.id.user_fans_text);
    }


    /*
     * onClick Event
     */
    void onCommonClick(ImageView mPostView, TextView text_praise_layout, int pos) {
        // Common-layout counterpart of onMainClick: tags the picture and praise label with the
        // post index and attaches content and praise listeners, but no avatar listener.
        mPostView.setTag(pos);
        text_praise_layout.setTag(pos);
        contentViewClick(mPostView, pos);
        excellentNumClick(text_praise_layout);
    }

    /**
     * The praise and avatar listeners read their view's tag at click time, while contentViewClick
     * captures pos when it is bound.
     */
    void onMainClick(FrameLayout mPostView, TextView text_praise_layout, RoundImageView userNameInImg, int pos) {
        mPostView.setTag(pos);
        text_praise_layout.setTag(pos);
        userNameInImg.setTag(pos);
        contentViewClick(mPostView, pos);
        excellentNumClick(text_praise_layout);
        userImgClick(userNameInImg);
    }

    /**
     * Checks login, own post and an earlier praise in that order, then sends the request, shows
     * the raised count and a short popup, and marks the post praised before any reply;
     * resultListener later confirms or rolls back.
     */
    private void excellentNumClick(final View text_praise_layout) {
        text_praise_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.isLogin(mContext)) {

                    // Kept in the field rather than a local because resultListener and
                    // setExcellentNum read it when the reply arrives.
                    mpostion = (Integer) text_praise_layout.getTag();

                    // A match between the stored uid and the post's uid shows the cannot-praise
                    // dialog and sends nothing.
                    if (!myUserID.equals(mList.get(mpostion).uid)) {
                        // recomment_flag 0 means not yet praised and 1 means praised, the same
                        // reading initMainViewData uses for the label's state.
                        if (mList.get(mpostion).recomment_flag == 0) {

                            mExcellentTextView = (TextView) text_praise_layout;

                            String mTid = mList.get(mpostion).tid;

                            // Posts the "laud" parameters for this tid with the stored cookies;
                            // the new resultListener works on the shared fields, not on values
                            // captured here.
                            KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(
                                    true);
                            mExcellentQuest.setOnSuccessListener(new resultListener());
                            mExcellentQuest.kupaiPost(KupaiHelper.REQUEST_URL,
                                    KupaiHelper.getPraiseReqParams("laud", mTid),
                                    FileTypeUtil.getCookies());


                            mExcellentTextView
                                    .setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);
                            // Optimistic display only. recommend_add itself stays unchanged until
                            // the server answers "1". For example, "5" shows "6" now, and
                            // setExcellentNum(true) later writes "6" into the list. An empty or
                            // missing recommend_add counts as 0.
                            final String recommsum = "" + ((StringUtil.isNullOrEmpty(mList.get(mpostion).recommend_add) ? 0 : Integer.parseInt(mList.get(mpostion).recommend_add))+1);
                            mExcellentTextView.setText(recommsum);

                            // Screen coordinates of the praise label, used to open the popup over
                            // it.
                            int[] location = new int[2];
                            mExcellentTextView.getLocationOnScreen(location);

                            LinearLayout floatView = (LinearLayout) LayoutInflater
                                    .from(mContext).inflate(R.layout.coolyou_kupai_excellent,
                                            null);

                            final PopupWindow window = new PopupWindow(floatView,
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);

                            window.setAnimationStyle(R.style.AnimationExcllent_kupai);
                            window.setFocusable(false); // 无法获取焦点，用于动画展示
                            window.update();
                            window.showAtLocation(mExcellentTextView, Gravity.NO_GRAVITY,
                                    location[0], location[1]);

                            // Dismisses the popup after 1000 ms through a Handler bound to the
                            // looper of the thread handling the click.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    window.dismiss();
                                }
                            }, 1000);
                            // Set before any reply so a second tap shows the already-praised
                            // dialog instead of sending another request; onFailure resets it to 0.
                            mList.get(mpostion).recomment_flag = 1;

                            // 友盟上送数据
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Analytics event carrying the post id under the key from the
                            // coolyou_postid string resource.
                            map.put(mContext.getResources().getString(R.string.coolyou_postid),
                                    mTid);
                            MobclickAgent.onEvent(mContext, "kupaiItemExc", map);
                        } else {
                            // Already praised according to the local flag, whether it came from
                            // the loaded data or from an earlier tap.
                            FileTypeUtil.showMsgDialog(mContext,
                                    R.string.coolyou_kupai_have_praise);
                        }
                    } else {
                        FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_no_praise);
                    }

                } else {
                    FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_reply_notlogin);

                }

            }
        });
    }

    /**
     * Opens FansInfoActivity with the post's uid as the "uid" extra, after a network check and an
     * analytics event.
     */
    private void userImgClick(final RoundImageView userNameOutImg) {
        userNameOutImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A local position is used so mpostion, which a pending praise reply reads through
                // setExcellentNum, stays intact.
                int pos = (Integer) v.getTag();
                String mUid = mList.get(pos).uid;
                // Without a network the click only shows a toast and opens nothing.
                if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // 友盟上送数据
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(mContext.getResources().getString(R.string.coolyou_postid), mList.get(pos).tid);
                    MobclickAgent.onEvent(mContext, "kupaiItemUser", map);

                    Intent intent = new Intent();
                    intent.setClass(mContext, FansInfoActivity.class);
                    intent.putExtra("uid", mUid);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Unlike the praise and avatar listeners, pos is captured when the listener is bound, so it
     * changes only when getView binds the view again.
     */
    void contentViewClick(View mPostView, final int pos) {
        mPostView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String mTid = mList.get(pos).tid;
                String author = mList.get(pos).author;
                // Hands the click to the owner as what 70003, arg1 the post index and a bundle
                // with author and tid; the adapter opens nothing itself.
                Message mMsg = mHandler.obtainMessage();
                mMsg.what = 70003;
                mMsg.arg1 = pos;
                Bundle bundle = new Bundle();
                bundle.putString("author", author);
                bundle.putString("tid", mTid);
                mMsg.setData(bundle);
                mHandler.sendMessage(mMsg);
                // 友盟上送数据
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(mContext.getResources().getString(R.string.coolyou_postid), mTid);
                MobclickAgent.onEvent(mContext, "kupaiItemImg", map);

            }
        });
    }

    /*
     * 更新普通布局
     */
    public void initCommonView(ViewCommonHolder viewHolder, int position) {
        // Binds a ViewCommonHolder's picture, praise count and description for one post, skipping
        // any view that is null. Any exception, such as a bad index, is printed and leaves the
        // holder partly bound.
        KupaiPostInfo itemInfo = null;
        try {
            itemInfo = getList().get(position);

            // Scales the picture to the column width: for 720x1080 and width 360 the ratio is 1.5
            // and viewheight 540, and since 720 > 360 the thumbnail asks for 360x540. A 200x300
            // picture keeps 200x300 for the request while the view is still sized 360x540. A zero
            // width gives a float Infinity or NaN here, not an exception.
            float initialheight = (float) itemInfo.height / (float) itemInfo.width;
            float viewheight = initialheight * width;
            int newImgWidth;
            int newImgHeight;

            if (itemInfo.width > width) {
                newImgWidth = (int) width;
                newImgHeight = (int) viewheight;
            } else {
                newImgWidth = itemInfo.width;
                newImgHeight = itemInfo.height;
            }

            if (viewHolder.iv_image != null) {
                viewHolder.iv_image.setImageWidth((int) width);
                viewHolder.iv_image.setImageHeight((int) viewheight);

                if (!StringUtil.isNullOrEmpty(itemInfo.imgurl)) {

                    viewHolder.iv_image.setVisibility(View.VISIBLE);

                    String url = KupaiHelper.KuyunCreateBreviary(mContext, itemInfo.imgurl,
                            newImgWidth, newImgHeight, pictureQuality, true);

                    // While flinging only the cache is consulted: a null result shows the
                    // placeholder centred, a hit is cropped to fill.
                    if (stateFling) {
                        Bitmap bit = mBlockImages.getDisplayImageCache(
                                url,
                                new MyNonImageViewAware(viewHolder.iv_image, new ImageSize(
                                        newImgWidth, newImgHeight), ViewScaleType.CROP));

                        if (bit == null) {
                            viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
                            viewHolder.iv_image.setImageBitmap(mLocatbitmap);
                        } else {
                            viewHolder.iv_image.setScaleType(ScaleType.CENTER_CROP);
                            viewHolder.iv_image.setImageBitmap(bit);
                        }
                    } else {
                        // Outside a fling the picture loads asynchronously; the callbacks paint
                        // the placeholder at start and on failure and the cropped bitmap on
                        // success, while a cancelled load leaves the view as it is.
                        mBlockImages.DisplaySpecialImage(
                                url,
                                new MyNonImageViewAware(viewHolder.iv_image, new ImageSize(
                                        newImgWidth, newImgHeight), ViewScaleType.CROP),
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        if (view != null) {
                                            ScaleImageView img = (ScaleImageView) view;
                                            img.setScaleType(ScaleType.CENTER_INSIDE);
                                            img.setImageBitmap(mLocatbitmap);
                                        }
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                                        if (view != null) {
                                            ScaleImageView img = (ScaleImageView) view;
                                            img.setScaleType(ScaleType.CENTER_INSIDE);
                                            img.setImageBitmap(mLocatbitmap);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                            Bitmap loadedImage, LoadedFrom loadedFrom,
                                            Drawable drawable) {
                                        if ((view != null) && (loadedImage != null)) {
                                            ScaleImageView img = (ScaleImageView) view;
                                            img.setScaleType(ScaleType.CENTER_CROP);
                                            img.setImageBitmap(loadedImage);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });

                    }

                } else {
                    viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
                    viewHolder.iv_image.setImageBitmap(mLocatbitmap);
                }

            }

            // The count and flag state are applied only when recommend_add is non-empty; otherwise
            // a recycled label keeps its earlier text and background.
            if (!TextUtils.isEmpty(itemInfo.recommend_add) && viewHolder.tv_text_praise != null) {

                viewHolder.tv_text_praise.setText(itemInfo.recommend_add);

                // Flags other than 0 and 1 leave the label's selection and background unchanged.
                if (itemInfo.recomment_flag == 1) {
                    viewHolder.tv_text_praise.setSelected(true);
                    viewHolder.tv_text_praise
                            .setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);

                } else if (itemInfo.recomment_flag == 0) {
                    viewHolder.tv_text_praise.setSelected(false);
                    viewHolder.tv_text_praise
                            .setBackgroundResource(R.drawable.coolyou_kupai_praise_n);
                }
            }

            if (viewHolder.tv_text != null) {
                if (!StringUtil.isNullOrEmpty(itemInfo.description)) {

                    String description = null;
                    // A description of exactly MAX_NUM characters is shown whole.
                    if (itemInfo.description.length() > MAX_NUM) {
                        description = itemInfo.description.substring(0, MAX_NUM - 1);
                        description += apostrophe;
                        viewHolder.tv_text.setText(description);

                    } else if (!TextUtils.isEmpty(itemInfo.description)){
                        viewHolder.tv_text.setText(itemInfo.description);
                    }
                } else if (!TextUtils.isEmpty(apostrophe)){
                    viewHolder.tv_text.setText(apostrophe); 
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Binds one cell of a main row: picture, praise count, avatar, author name and fans line.
     * Everything runs inside one try, so an out-of-range index or a bad field stops binding at
     * that step and leaves the rest of the recycled cell as it was.
     */
    public void initMainViewData(ViewMainHolder viewHolder, int position) {

        KupaiPostInfo itemInfo = null;
        try {
            itemInfo = getList().get(position);
            // Same sizing as initCommonView: the view gets the column width and a height scaled by
            // the picture's ratio, and the thumbnail request is capped at the column width.
            float initialheight = (float) itemInfo.height / (float) itemInfo.width;
            float viewheight = initialheight * width;
            int newImgWidth;
            int newImgHeight;

            if (itemInfo.width > width) {
                newImgWidth = (int) width;
                newImgHeight = (int) viewheight;
            } else {
                newImgWidth = itemInfo.width;
                newImgHeight = itemInfo.height;
            }
            
            viewHolder.iv_image.setLayoutParams(lp);

            viewHolder.iv_image.setImageWidth((int) width);
            viewHolder.iv_image.setImageHeight((int) viewheight);

            if (!StringUtil.isNullOrEmpty(itemInfo.imgurl)) {

                String url = KupaiHelper.KuyunCreateBreviary(mContext, itemInfo.imgurl,
                        newImgWidth, newImgHeight, pictureQuality, true);

                // Post pictures always load through DisplaySpecialImage in this method; stateFling
                // does not affect them here.
                mBlockImages.DisplaySpecialImage(url, new MyNonImageViewAware(
                        viewHolder.iv_image, new ImageSize(newImgWidth, newImgHeight),
                        ViewScaleType.CROP), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // 已加载过的图片不再显示占位图
                        if ((view != null) && ((imageUri.equals("") || (imgUrlMap.contains(imageUri) == false)))) {
                            ScaleImageView img = (ScaleImageView) view;
                            img.setScaleType(ScaleType.CENTER_INSIDE);
                            img.setImageBitmap(mLocatbitmap);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (view != null) {
                            ScaleImageView img = (ScaleImageView) view;
                            img.setScaleType(ScaleType.CENTER_INSIDE);
                            img.setImageBitmap(mLocatbitmap);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage,
                            LoadedFrom loadedFrom, Drawable drawable) {
                        // Recorded before the null check, so a completed load with a null bitmap
                        // also counts as loaded for onLoadingStarted.
                        imgUrlMap.add(imageUri);
                        if ((view != null) && (loadedImage != null)) {
                            ScaleImageView img = (ScaleImageView) view;
                            img.setScaleType(ScaleType.CENTER_CROP);
                            img.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            } else {
                // 返回的是空，则使用默认的图片
                viewHolder.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
                viewHolder.iv_image.setImageBitmap(mLocatbitmap);
            }

            if (!StringUtil.isNullOrEmpty(itemInfo.recommend_add)) {
                viewHolder.tv_text_praise.setText(itemInfo.recommend_add);

                if (itemInfo.recomment_flag == 1) {
                    viewHolder.tv_text_praise.setSelected(true);
                    viewHolder.tv_text_praise
                            .setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);

                } else if (itemInfo.recomment_flag == 0) {
                    viewHolder.tv_text_praise.setSelected(false);
                    viewHolder.tv_text_praise
                            .setBackgroundResource(R.drawable.coolyou_kupai_praise_n);
                }
            }
            String SenderImageUrl = itemInfo.headerImgUrl;


            // Only an exact empty string selects the built-in avatar; any other value, including
            // null, goes to the loader.
            if (!"".equals(SenderImageUrl)) {
                // During a fling the app-wide loader's cache is queried, with the post picture's
                // request size as the size hint; a miss shows mHeaderbitmap.
                if (stateFling) {
                    Bitmap bit = appState.mBlockImages.getDisplayImageCache(SenderImageUrl,
                            new MyNonImageViewAware(viewHolder.userNameInImg, new ImageSize(
                                    newImgWidth, newImgHeight), ViewScaleType.CROP));

                    if (bit == null) {
                        viewHolder.userNameInImg.setScaleType(ScaleType.CENTER_INSIDE);
                        viewHolder.userNameInImg.setImageBitmap(mHeaderbitmap);
                    } else {
                        viewHolder.userNameInImg.setScaleType(ScaleType.CENTER_CROP);
                        viewHolder.userNameInImg.setImageBitmap(bit);
                    }
                } else {
                    // Outside a fling the avatar loads through SynDisplayImage with a plain
                    // ImageViewAware, so none of the placeholder callbacks above apply to it.
                    appState.mBlockImages.SynDisplayImage(SenderImageUrl,
                            new ImageViewAware(viewHolder.userNameInImg));
                }
            } else {
                // Decoded fresh on each such bind; the local name hides the field, so the post
                // placeholder field is not touched.
                Bitmap mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.coolyou_head_default);
                if (mLocatbitmap != null)
                    viewHolder.userNameInImg.setImageBitmap(mLocatbitmap);
            }
            viewHolder.userNameText.setText(itemInfo.author);
            
            // getUserInfoStr parses fansNum as an int; a non-numeric value throws, the catch below
            // absorbs it and the fans line keeps its earlier text.
            viewHolder.userFansText.setText(getUserInfoStr(itemInfo));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a praise the server accepted to the post at mpostion: with isChange it writes
     * recommend_add + 1 to both label and list, otherwise it only marks the label selected.
     * Returns true only when a label is recorded, which tells the caller to send message 70004.
     */
    private boolean setExcellentNum(boolean isChange) {
        boolean isUpdateNeed = false;
        // Guards against a list that shrank or was replaced since the tap.
        if ((getList() == null) || (getList().size() <= 0) || (mpostion >= getList().size()))
            return isUpdateNeed;

        // Reads the stored count, which the click left unchanged, so "5" becomes 6; an empty or
        // non-numeric count throws NumberFormatException, which onSuccess catches, and no message
        // is sent.
        int excelNum = (Integer.valueOf(getList().get(mpostion).recommend_add)) + 1;
        if (mExcellentTextView != null) {
            if (isChange) {
                mExcellentTextView.setText("" + excelNum);
                getList().get(mpostion).recommend_add = "" + excelNum;
            }
            mExcellentTextView.setSelected(true);
            isUpdateNeed = true;
        }
        return isUpdateNeed;
    }

    /**
     * Recycles the post placeholder and nulls the field; later binds then pass null to
     * setImageBitmap wherever the placeholder was used. mHeaderbitmap is left alone.
     */
    public void clearBitmapImage() {
        if ((mLocatbitmap != null) && !mLocatbitmap.isRecycled()) {
            mLocatbitmap.recycle();
            mLocatbitmap = null;
        }
    }

    public int getPictureQuality() {
        return pictureQuality;
    }

    /**
     * Affects only thumbnail URLs built after the change.
     */
    public void setPictureQuality(int pictureQuality) {
        this.pictureQuality = pictureQuality;
    }

    public boolean isStateFling() {
        return stateFling;
    }

    /**
     * Read at bind time only; cells bound during a fling keep their cached or placeholder images
     * until getView binds them again.
     */
    public void setStateFling(boolean stateFling) {
        this.stateFling = stateFling;
    }

    /**
     * Builds the fans line from the fan count formatted by Util.convertNum, the grade and
     * groupType, joined by two spaces, with the string resources as format templates.
     */
    private String getUserInfoStr(KupaiPostInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        if (builder == null) {
            builder = new StringBuilder();
        } else {
            builder.delete(0, builder.length());
        }
        String strFansNum = Util.convertNum(Integer.parseInt(userInfo.fansNum));
        builder.append(mContext.getResources().getString(R.string.coolyou_kupai_fans, strFansNum))
                .append("  ")
                .append(mContext.getResources().getString(R.string.coolyou_kupai_grade, userInfo.userGrade))
                .append("  ").append(userInfo.groupType);
        return builder.toString();
    }

    /**
     * Holder for the common layout, filled and bound by initCommonView; getView does not create
     * one.
     */
    class ViewCommonHolder {
        ScaleImageView iv_image;
        TextView tv_text_praise;
        TextView tv_text;
    }

    /**
     * Reply handler for one praise request; it holds no state of its own and reads mpostion and
     * mExcellentTextView as they are when the reply arrives.
     */
    class resultListener implements KupaiAsyncHttpClient.OnResultListener {

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            // Rolls back the optimistic state: flag to 0, label text back to the unchanged stored
            // count and the unselected background; the toast shows in every failure.
            if ((getList() != null) && (mpostion < getList().size())) {
                getList().get(mpostion).recomment_flag = 0;
                if (mExcellentTextView != null) {
                    mExcellentTextView.setText(getList().get(mpostion).recommend_add);
                    mExcellentTextView.setBackgroundResource(R.drawable.coolyou_kupai_praise_n);
                }
            }
            Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {

            // Decoded with the platform default charset. An empty body, or JSON lacking message or
            // result, changes nothing, so the post stays flagged as praised and the label keeps
            // the optimistic count.
            String kupaiExcellentInfo = new String(responseBody);
            if (!kupaiExcellentInfo.equals("")) {

                try {
                    JSONObject jsonObj = new JSONObject(kupaiExcellentInfo);
                    String message = jsonObj.getString("message");

                    String result = jsonObj.getString("result");
                    Log.d(TAG, message);

                    // Result "0" means the server already holds the praise: the dialog shows, and
                    // an unselected label is marked selected without changing the stored count.
                    if (result.equals("0")) {
                        FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_have_praise);
                        if (!mExcellentTextView.isSelected()) {

                            if (setExcellentNum(false)) {
                                Message mMsg = mHandler.obtainMessage();
                                mMsg.what = 70004;
                                mHandler.sendMessage(mMsg);
                            }
                        }
                    } else if (result.equals("1")) { // 操作成功
                        // Result "1" confirms the praise: the stored count is raised by one and
                        // the owner gets message 70004.
                        if (setExcellentNum(true)) {
                            Message mMsg = mHandler.obtainMessage();
                            mMsg.what = 70004;
                            mHandler.sendMessage(mMsg);
                        }

                    } else if (result.equals("2")) { // 自己的作品不能赞自己呀 ^_^
                        FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_no_praise);

                    } else { // 其他错误信息展示
                        // Any other result shows the server's own message text.
                        FileTypeUtil.showMsgDialogBottom(mContext, message);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
