/*
 * Feeds a list view with the posts of one forum board: entries are copied in, pinned ones past
 * index 2 can be pruned, and each row is filled from its entry through the app-wide image loader.
 * Binding writes the row position into view ids, and the click handlers read it back to open a
 * profile, open the post, toggle the host activity's reply box or send a recommend request over
 * Volley. The last tapped row, text view and position are kept in fields, which the reply parser
 * and setCommentNum or setExcellentNum later use to update that row.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.MoreTopActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.CollectionResponseInfo;
import com.dalrira.bbs.entity.SubBlockInfo;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SubBlock Activity Adapter
 */

@SuppressLint("NewApi")
public class SubBlockListAdapter extends BaseAdapter {
    /**
     * App-wide state object; its mBlockImages loader draws the avatars, board icon and
     * attachments, and it also supplies the connectivity check used by recommend taps.
     */
    private CoolYouAppState appState;

    private static final String TAG = "SubBlockListAdapter";
    private Context mContext;
    /**
     * Must be non-null before any row is tapped: the content tap posts its one-second tap-lock
     * release on this handler.
     */
    private Handler mHandler;
    /**
     * The adapter's own copy of the entries; every position, view id, count and click lookup in
     * this class indexes into this list.
     */
    private ArrayList<SubBlockInfo> mSubBlockList = new ArrayList<SubBlockInfo>();
    /**
     * displayorder "0" gives TYPE_NORMAL and any other value gives TYPE_TOP; both of those inflate
     * the same post row layout.
     */
    private static final int TYPE_TOP_BLOCK_INFO = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_TOP = 2;
    private static final int TYPE_TOP_END = 3;
    private static final int TYPE_MAX_COUNT = 4;

    /**
     * These four hold the entry of the last tapped row: a comment tap sets the two ids, and a
     * content tap sets all four before starting the post screen.
     */
    private String mUrl;
    private String mBlockName;
    private String mTid;
    private String mFid;

    /**
     * Placeholders decoded once in the constructor for avatar, attachment and board icon.
     * clearBitmapImage recycles and nulls the first two, after which rows that need a placeholder
     * keep what their recycled views last showed, because every use is null-checked.
     */
    private Bitmap mLocatbitmap = null;
    private Bitmap mcontentLocatbitmap = null;
    private Bitmap mBlockIconDefault = null;
    /**
     * While true, rows take avatars and attachments only from the loader's memory cache and fall
     * back to placeholders instead of starting loads.
     */
    private boolean stateFling = false;
    /**
     * Tap lock for opening posts: true means a content tap was accepted less than a second ago, so
     * further content taps are ignored.
     */
    private boolean clickable = false;
    private BlockInfo mBlockInfo;
    private boolean isSubscribed = false;
    /**
     * Count text of the row whose reply box was last opened; setCommentNum raises it by one.
     */
    private TextView mCommentText;
    /**
     * Recommend count text of the row last opened by a content tap; setExcellentNum raises it by
     * one.
     */
    private TextView mExcellentTextView;
    /**
     * Shared by comment and content taps, so setCommentNum and setExcellentNum act on whichever of
     * those rows was tapped last.
     */
    private int mpostion;
    private String mExcellentUrl;
    /**
     * Together with mExellentImg and mSelectPosition this is the only link between a recommend tap
     * and its reply; the parser updates whichever row was tapped last, so a second tap before the
     * reply arrives retargets it.
     */
    private View mClickItemView;
    private ImageView mExellentImg;
    private RequestQueue mRequestQueue;
    /**
     * -1 until the first recommend tap; while it is -1, excellentClick shows the not-logged-in
     * dialog and sends nothing.
     */
    private int mSelectPosition = -1;
    /**
     * When false, pinned entries past index 2 are dropped on every list load, in the constructor
     * and in setHotPostList.
     */
    public boolean mNoTop;
    /**
     * Pinned entries (displayorder other than "0") counted once in the constructor after pruning;
     * setHotPostList does not recount it.
     */
    public int topSize;

    /**
     * The list is copied, so later changes to the caller's list do not show until setHotPostList.
     * Requests go through the app's shared Volley request queue.
     */
    public SubBlockListAdapter(Context context,
                               ArrayList<SubBlockInfo> subblockList, BlockInfo mBlockInfo,
                               Handler handler, boolean noTop) {
        mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
        mContext = context;
        this.mHandler = handler;
        appState = CoolYouAppState.getInstance();
        mSubBlockList.addAll(subblockList);
        this.mBlockInfo = mBlockInfo;
        mNoTop = noTop;
        // Copy first, then prune, then count, so topSize reflects the pruned list. Example: five
        // pinned entries at indices 0 to 4 with noTop false leave three, so topSize becomes 3.
        if (!mNoTop) {
            removeMoreTop();
        }
        for (int i = 0; i < mSubBlockList.size(); ++i) {
            // Each entry needs a non-null displayorder, or equals throws here and the adapter is
            // never built.
            if (!mSubBlockList.get(i).displayorder.equals("0")) {
                ++topSize;
            }
        }

        // Decoded once here and reused by every row, rather than decoding a placeholder on each
        // bind.
        mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.coolyou_head_default);
        mcontentLocatbitmap = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.coolyou_post_image_default);
        mBlockIconDefault = BitmapFactory.decodeResource(
                mContext.getResources(),
                R.drawable.coolyou_block_default_img);
    }

    @Override
    public SubBlockInfo getItem(int index) {
        // Returns null for an index at or past the end instead of throwing; a negative index still
        // throws from get.
        return mSubBlockList != null && mSubBlockList.size() > index ?
                mSubBlockList.get(index) : null;
    }

    public ArrayList<SubBlockInfo> getSubBlockList() {
        // Returns the live list, not a copy, so changes a caller makes through it change what the
        // adapter shows.
        return mSubBlockList;
    }

    public void setHotPostList(ArrayList<SubBlockInfo> mHotPostInfos) {
        // Replaces the contents in place and prunes like the constructor; the caller still has to
        // call notifyDataSetChanged to redraw, and topSize keeps its old value.
        mSubBlockList.clear();
        mSubBlockList.addAll(mHotPostInfos);
        if (!mNoTop) {
            removeMoreTop();
        }
    }

    /**
     * Drops pinned posts beyond the first three entries.
     */
    private void removeMoreTop() {
        for (int i = 3; i < mSubBlockList.size(); ++i) {
            if (!mSubBlockList.get(i).displayorder.equals("0")) {
                // Stepping i back after a removal rechecks the entry that shifted into index i.
                // Example: [P,P,N,P,P,N] removes the P at 3, rechecks the next P now at 3 and
                // removes it, leaving [P,P,N,N].
                mSubBlockList.remove(i);
                --i;
            }
        }
    }

    @Override
    public int getCount() {
        // Both branches of the board-info test give the list size, so the count equals the number
        // of entries with or without board info.
        return getSubBlockList() != null ?
                (mBlockInfo == null ?
                        getSubBlockList().size()
                        : getSubBlockList().size()) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type comes from displayorder alone: "0" is a normal post, anything else is
        // treated as pinned.
        int type = mSubBlockList.get(position).displayorder.equals("0")
                ? TYPE_NORMAL : TYPE_TOP;
        ViewHolder holder = null;
        // New rows inflate with a null parent and cache their child lookups in a ViewHolder stored
        // as the view tag. Because both computed types inflate the post row layout, any recycled
        // convertView carries the holder fields the binding below needs.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_TOP_BLOCK_INFO:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.coolyou_subblock_header_info, null);
                    holder.blockInfoIcon = (ImageView) convertView.findViewById(R.id.sub_block_icon);
                    holder.blockInfoName = (TextView) convertView.findViewById(R.id.sub_block_name);
                    holder.blockInfoModerators = (LinearLayout) convertView.findViewById(R.id.sub_block_moderators);
                    holder.blockInfoData = (TextView) convertView.findViewById(R.id.sub_block_data);
                    holder.blockInfoCategory = (LinearLayout) convertView.findViewById(R.id.postlist_category);
                    holder.blockInfoSortMode = (LinearLayout) convertView.findViewById(R.id.post_sort);
                    holder.blockInfoCategoryText = (TextView) convertView.findViewById(R.id.category_name);
                    holder.blockInfoSortModeText = (TextView) convertView.findViewById(R.id.sort_name);
                    break;
                case TYPE_NORMAL:
                case TYPE_TOP:
                case TYPE_TOP_END:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.coolyou_hotpost_listitem, null);
                    holder.tv_order = (ImageView) convertView.findViewById(R.id.tv_order);
                    holder.hotPostHeaderImage = (ImageView) convertView.findViewById(R.id.userheadiamge);
                    holder.hotPostUserName = (TextView) convertView.findViewById(R.id.postuserName);
                    holder.mVipImg = (ImageView) convertView.findViewById(R.id.person_vip);
                    holder.mGroupImg = (ImageView) convertView.findViewById(R.id.user_groupid);
                    holder.mGroupTitle = (TextView) convertView.findViewById(R.id.user_grouptitle);
                    holder.hotPostSendPostTime = (TextView) convertView.findViewById(R.id.postupdateTime);

                    holder.hotPostTitle = (TextView) convertView.findViewById(R.id.postsubject);
                    holder.hotPostContent = (TextView) convertView.findViewById(R.id.postcontent);

                    holder.attachmentImageOne = (ImageView) convertView.findViewById(R.id.attachmentimg_one);
                    holder.attachmentImageTwo = (ImageView) convertView.findViewById(R.id.attachmentimg_two);
                    holder.attachmentImageThree = (ImageView) convertView.findViewById(R.id.attachmentimg_three);

                    holder.hotPostByCheck = (TextView) convertView.findViewById(R.id.postcheck);
                    holder.hotPostByCheckLayout = (LinearLayout) convertView.findViewById(R.id.postcheck_layout);
                    holder.hotPostByComment = (TextView) convertView.findViewById(R.id.postcomment_new);
                    holder.hotPostByCommentLayout = (LinearLayout) convertView.findViewById(R.id.postcomment_layout);

                    holder.hotPostByExellent = (TextView) convertView.findViewById(R.id.postexellent);
                    holder.hotPostByExellentImg = (ImageView) convertView.findViewById(R.id.postexellent_img);
                    holder.hotPostByExellentLayout = (LinearLayout) convertView.findViewById(R.id.postexellent_layout);
                    holder.postReplyImg = (ImageView) convertView.findViewById(R.id.postanswer);
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == TYPE_TOP_BLOCK_INFO) {
            initBlockInfo(holder);
        } else if (type == TYPE_NORMAL) {
            // Ids and listeners are set again on every bind, so a recycled row never keeps the
            // previous position's handlers or position.
            setSubBlockTag(convertView, holder.hotPostHeaderImage,
                    holder.hotPostByCheckLayout, holder.hotPostByCommentLayout,
                    holder.hotPostByExellentLayout, holder.hotPostByExellentImg,
                    holder.hotPostByExellent, position);

            // Flag 1 draws the pressed recommend background and 0 the plain one; any other value
            // leaves whatever background the recycled view had. downloadThumbImage then also sets
            // the image resource from the same flag.
            if (getSubBlockList().get(position).recomment_flag == 0) {
                holder.hotPostByExellentImg
                        .setBackgroundDrawable(mContext.getResources()
                                .getDrawable(R.drawable.coolyou_postexellent));
            } else if (getSubBlockList().get(position).recomment_flag == 1) {
                holder.hotPostByExellentImg
                        .setBackgroundDrawable(mContext
                                .getResources()
                                .getDrawable(
                                        R.drawable.coolyou_postexellent_press));
            }

            downloadThumbImage(holder, position);
        } else {
            // Pinned rows go through exactly the same binding as normal rows.
            setSubBlockTag(convertView, holder.hotPostHeaderImage,
                    holder.hotPostByCheckLayout, holder.hotPostByCommentLayout,
                    holder.hotPostByExellentLayout, holder.hotPostByExellentImg,
                    holder.hotPostByExellent, position);

            if (getSubBlockList().get(position).recomment_flag == 0) {
                holder.hotPostByExellentImg
                        .setBackgroundDrawable(mContext.getResources()
                                .getDrawable(R.drawable.coolyou_postexellent));
            } else if (getSubBlockList().get(position).recomment_flag == 1) {
                holder.hotPostByExellentImg
                        .setBackgroundDrawable(mContext
                                .getResources()
                                .getDrawable(
                                        R.drawable.coolyou_postexellent_press));
            }

            downloadThumbImage(holder, position);
        }

        // The stamp icon depends only on stamp_tag: Util.getPostStatusImg returns a drawable id,
        // and a result of 0 or less hides the icon, as does an empty tag.
        SubBlockInfo info = getSubBlockList().get(position);
        String tag = info.stamp_tag;
        // Logs with the row position as the log tag and the stamp tag as the message.
        Log.i(position + "", "" + tag);


        if (!TextUtils.isEmpty(tag)) {
            int img = Util.getPostStatusImg(tag);
            if (img > 0) {
                holder.tv_order.setVisibility(View.VISIBLE);
                holder.tv_order.setImageResource(img);
            } else {
                holder.tv_order.setVisibility(View.GONE);
            }

        } else {
            holder.tv_order.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static int dip2px(Context context, float dpValue) {

        // Converts dp to pixels with the display density and adds 0.5 so the int cast rounds to
        // nearest. Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initBlockInfo(ViewHolder holder) {
        // With no board info, the header views keep whatever they already held. The context must
        // be a SubBlockActivity, because the category and sort labels are read from it through a
        // cast.
        if (mBlockInfo != null) {
            // An empty icon URL shows the decoded default board icon without touching the image
            // loader.
            if (!TextUtils.isEmpty(mBlockInfo.icon)) {
                appState.mBlockImages.SynDisplayBlockImage(mBlockInfo.icon,
                        new ImageViewAware(holder.blockInfoIcon));
            } else {
                holder.blockInfoIcon.setImageBitmap(mBlockIconDefault);
            }
            holder.blockInfoName.setText(mBlockInfo.name);
            showModerators(holder.blockInfoModerators);
            holder.blockInfoData.setText(mContext.getResources().getString(R.string.coolyou_subblock_data,
                    Integer.valueOf(mBlockInfo.posts), Integer.valueOf(mBlockInfo.favtimes)));

            holder.blockInfoCategoryText.setText(((SubBlockActivity) mContext).getCurSubBlockName());
            holder.blockInfoSortModeText.setText(mContext.getResources().getString(R.string.coolyou_sort_mode,
                    ((SubBlockActivity) mContext).getCurSortModeName()));
            // Reattached on each header bind so the listeners capture this holder's views.
            setPopupOnClickListeiner(holder);
            isSubscribed = mBlockInfo.isSubscribed;
        }
    }

    /**
     * 显示版主
     */
    private void showModerators(LinearLayout root) {
        // Builds rows only while the container is empty, so binding a recycled header again does
        // not add the moderators a second time.
        if (root.getChildCount() <= 0) {
            ArrayList<TextView> childViews = getTextViews();
            int size = childViews.size();
            // One to three moderators fit on a single horizontal row; more are split into a row
            // holding the first three and a second row with the rest. Example: five moderators
            // give rows of three and two.
            if (size > 0 && size < 4) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                for (TextView v : childViews) {
                    layout.addView(v);
                }
                root.addView(layout);
            } else {
                LinearLayout layout_A = new LinearLayout(mContext);
                layout_A.setOrientation(LinearLayout.HORIZONTAL);
                layout_A.addView(childViews.get(0));
                layout_A.addView(childViews.get(1));
                layout_A.addView(childViews.get(2));

                LinearLayout layout_B = new LinearLayout(mContext);
                layout_B.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 3; i < size; ++i) {
                    layout_B.addView(childViews.get(i));
                }

                root.addView(layout_A);
                root.addView(layout_B);
            }
        }
    }

    private ArrayList<TextView> getTextViews() {
        // mBlockInfo and its moderators list must be non-null. One TextView is made per moderator
        // in list order, with 12 sp text and 4 px side padding.
        List<BlockInfo.Moderator> moderators = mBlockInfo.moderators;
        int size = moderators.size();

        ArrayList<TextView> textViews = new ArrayList<TextView>(size);

        for (int i = 0; i < size; ++i) {
            TextView textView = new TextView(mContext);
            String name = moderators.get(i).name;
            final String uid = moderators.get(i).uid;
            textView.setText(name);
            textView.setPadding(4, 0, 4, 0);
            textView.setTextSize(12);

            // A moderator with an empty uid gets a plain label with no click; the uid must not be
            // null, or equals throws.
            if (!uid.equals("")) {
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Logs an analytics event keyed by the uid, then opens that user's profile
                        // screen with the uid as the "uid" extra.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(mContext.getResources().getString(R.string.coolyou_postid), uid);
                        MobclickAgent.onEvent(mContext, "subBlockModInfo", map);
                        Intent intent = new Intent();
                        intent.setClass(mContext, FansInfoActivity.class);
                        intent.putExtra("uid", uid);
                        mContext.startActivity(intent);
                    }
                });
            }

            textViews.add(textView);
        }
        return textViews;
    }


    private void setPopupOnClickListeiner(final ViewHolder holder) {
        if (holder != null) {
            // Both labels open the same popup through the host activity, passing all four header
            // views; the boolean is true for the category label and false for the sort label.
            holder.blockInfoCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((SubBlockActivity) mContext).initPopupWindow(mContext,
                            true, holder.blockInfoCategory,
                            holder.blockInfoSortMode,
                            holder.blockInfoCategoryText,
                            holder.blockInfoSortModeText);
                }
            });
            holder.blockInfoSortMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((SubBlockActivity) mContext).initPopupWindow(mContext,
                            false, holder.blockInfoCategory,
                            holder.blockInfoSortMode,
                            holder.blockInfoCategoryText,
                            holder.blockInfoSortModeText);
                }
            });
        }
    }


    /**
     * setSubBlock all item. tag
     *
     * @param convertView
     * @param headImg
     * @param hotPostByCheck
     * @param commentTvLayout
     * @param exellentNumLayout
     * @param exellentImg
     * @param tvExellentNum
     * @param position
     */

    void setSubBlockTag(View convertView, ImageView headImg, LinearLayout hotPostByCheck, LinearLayout commentTvLayout, LinearLayout exellentNumLayout, ImageView exellentImg, TextView tvExellentNum, int position) {
        // Writes the position into the ids of the row and its three count layouts; each click
        // handler reads view.getId() back to index mSubBlockList. Since the ids are rewritten on
        // every bind, a recycled row always points at its current entry.
        convertView.setId(position);
        hotPostByCheck.setId(position);
        commentTvLayout.setId(position);
        exellentNumLayout.setId(position);

        // Each call replaces any listener left from an earlier binding of the same views.
        headClick(headImg, position);
        blockContentViewClick(convertView);
        blockCommentViewClick(commentTvLayout);
        blockExcellentNumClick(tvExellentNum, exellentNumLayout, exellentImg, position);
    }

    void setSubBlockTag(LinearLayout contentblock, int position) {
        // Lighter variant that only makes a container open its entry's post.
        contentblock.setId(position);
        blockContentViewClick(contentblock);
    }

    private void headClick(ImageView head, final int position) {
        // The uid is read at bind time and captured, unlike the other handlers, which read the
        // position from the view id at tap time.
        final String uid = getSubBlockList().get(position).uid;

        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network, only a toast is shown and no screen opens.
                if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext,
                            R.string.coolyou_cool_cloud_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(mContext.getResources().getString(R.string.coolyou_postid), uid);
                    MobclickAgent.onEvent(mContext, "subBlockItemUser", map);

                    Intent intent = new Intent();
                    intent.setClass(mContext, FansInfoActivity.class);
                    intent.putExtra("uid", uid);
                    mContext.startActivity(intent);
                }
            }
        });
    }


    /**
     * excellentNum
     *
     * @param view
     * @param exellentNumLayout
     * @param exellentImg
     * @param position
     */
    private void blockExcellentNumClick(final TextView view, final LinearLayout exellentNumLayout, final ImageView exellentImg, final int position) {
        exellentNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (CoolYouAppState.getInstance().isNetworkConnected()) {
                    // These three fields carry the tapped row into excellentClick and on to the
                    // reply parser; each recommend tap overwrites them.
                    mClickItemView = view;
                    mSelectPosition = position;
                    mExellentImg = exellentImg;
                    excellentClick();
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.coolyou_http_net_unkown_exception),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void excellentClick() {
        // The current user's uid comes from the "myinfo" preferences and defaults to "1" when
        // absent.
        SharedPreferences settings = mContext.getSharedPreferences(
                "myinfo", 0);
        String myUserID = settings.getString("uid", "1");

        MobclickAgent.onEvent(mContext, "postExcellentLayout");
        if (Util.isLogin(mContext) && mSelectPosition != -1) {
            String excellentAddr = "";
            // A user's own post cannot be recommended: a dialog explains this and no request is
            // sent.
            if (myUserID.equals(mSubBlockList.get(mSelectPosition).uid)) {
                FileTypeUtil.showMsgDialog(mContext,
                        R.string.coolyou_collection_own);
                return;
            } else {
                // The entry's recomment_flag picks the request: 0 sends an add request and any
                // other value a remove request, each carrying the entry's tid and passed through
                // Util.addParams.
                if (mSubBlockList.get(mSelectPosition).recomment_flag == 0) {
                    excellentAddr = Util
                            .addParams("https://bbs.forum.example/apkapi/recommend.php?do=add&tid="
                                    + mSubBlockList.get(mSelectPosition).tid);
                    excellentPostRequest(excellentAddr);
                } else {
                    excellentAddr = Util
                            .addParams("https://bbs.forum.example/apkapi/unrecommend.php?tid="
                                    + mSubBlockList.get(mSelectPosition).tid);
                    excellentPostRequest(excellentAddr);
                }
            }
        } else {
            FileTypeUtil.showMsgDialog(mContext,
                    R.string.coolyou_reply_notlogin);
        }
    }


    private void excellentPostRequest(String requestUrl) {

        // Queues a POST on the shared Volley queue; Volley delivers the reply or error on the main
        // thread, so the parser may touch views directly.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseExcellentPostRequestDataJson(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestErrorInfo(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is built when Volley asks for headers, so the cookie value is
                // read at send time, not when the request object is made.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form body is empty; the tid travels only in the URL.
                return new HashMap<String, String>();
            }

        };
        mRequestQueue.add(mStringRequest);

    }

    private void requestErrorInfo(VolleyError error) {

    }

    private void parseExcellentPostRequestDataJson(String response) {
        // A null response does nothing. Any exception while parsing or updating, such as malformed
        // JSON or a missing result, is caught and shown as a JSON error toast instead of the
        // server message.
        if (response != null) {
            try {
                Gson mGson = new Gson();
                CollectionResponseInfo mCollectionResponseInfo = mGson
                        .fromJson(
                                response,
                                new TypeToken<CollectionResponseInfo>() {
                                }.getType());

                // The branch follows the flag as it was before the request, which is what
                // excellentClick used to choose between add and remove.
                if (mSelectPosition != -1
                        && mSubBlockList.get(mSelectPosition).recomment_flag == 0) {

                    // Only result "0" changes the row; any other result leaves flag, icon and
                    // count as they were and just shows the message.
                    if (mCollectionResponseInfo.result.equals("0")) {

                        mExellentImg
                                .setImageResource(R.drawable.coolyou_postexellent_press);
                        int num = 0;
                        String postByExellent = "";

                        if (mSelectPosition != -1) {
                            // The shown count is the stored recommend_add plus one, while the
                            // stored string itself stays unchanged. Example: recommend_add "7"
                            // shows Util.convertNum(8).
                            num = Integer.parseInt(mSubBlockList
                                    .get(mSelectPosition).recommend_add);

                            postByExellent = Util.convertNum(num + 1);

                            if (mClickItemView != null) {
                                // mClickItemView is the count TextView itself, and findViewById
                                // returns the view itself when its own id matches.
                                TextView hotPostByExellent = (TextView) mClickItemView
                                        .findViewById(R.id.postexellent);
                                if (hotPostByExellent != null) {
                                    hotPostByExellent.setText(postByExellent);
                                }
                            }
                        }
                        // Setting the flag makes the next recommend tap on this row send a remove
                        // request.
                        mSubBlockList.get(mSelectPosition).recomment_flag = 1;
                    }
                } else {
                    // On the remove path the count is taken from the text on screen, not from the
                    // list, lowered by one and clamped at 0. Example: shown "8" becomes
                    // Util.convertNum(7); text that is not a plain integer throws inside the inner
                    // try and stays as shown.
                    if (mCollectionResponseInfo.result.equals("0")) {
                        mSubBlockList.get(mSelectPosition).recomment_flag = 0;
                        if (mExellentImg != null) {
                            mExellentImg
                                    .setImageResource(R.drawable.coolyou_postexellent);
                        }
                        if (mClickItemView != null) {
                            TextView hotPostByExellent = (TextView) mClickItemView
                                    .findViewById(R.id.postexellent);
                            if (hotPostByExellent != null) {
                                try {
                                    Integer num = Integer.parseInt(hotPostByExellent.getText().toString());
                                    num--;
                                    if (num <= 0) {
                                        num = 0;
                                    }
                                    hotPostByExellent
                                            .setText(Util.convertNum(num));
                                } catch (Exception e) {

                                }
                            }
                        }
                    }

                }
                // Shown after either branch, including when result is not "0".
                Toast.makeText(mContext, mCollectionResponseInfo.message,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(
                        mContext,
                        "parseExcellentPostRequestDataJson"
                                + mContext
                                .getString(R.string.coolyou_http_get_json_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void blockCommentViewClick(LinearLayout commentTv) {
        // Toggles the host activity's reply box. Only SubBlockActivity and MoreTopActivity hosts
        // are handled; with any other context a logged-in tap does nothing.
        commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isLogin(mContext)) {
                    if (mContext != null) {
                        if (mContext instanceof SubBlockActivity) {
                            if (((SubBlockActivity) mContext).getSubBlockReplyLayout()
                                    .getVisibility() == View.GONE) {
                                // Opening the box records the count text and position for
                                // setCommentNum and publishes tid and fid through FileTypeUtil as
                                // the current post and board.
                                mCommentText = (TextView) view
                                        .findViewById(R.id.postcomment_new);
                                mpostion = Integer.valueOf(view.getId());
                                if (mSubBlockList != null
                                        && mSubBlockList.size() > mpostion) {
                                    mFid = mSubBlockList.get(mpostion).fid;
                                    mTid = mSubBlockList.get(mpostion).tid;
                                    FileTypeUtil.setCurrentPostId(mTid);
                                    FileTypeUtil.setCurrentBlockId(mFid);

                                    ((SubBlockActivity) mContext)
                                            .getSubBlockReplyLayout().setVisibility(
                                            View.VISIBLE);
                                    ((SubBlockActivity) mContext)
                                            .getSubBlockReplyEditText().requestFocus();
                                    ((SubBlockActivity) mContext)
                                            .getSubBlockReplyEditText().setFocusable(true);
                                    // The reply field is focused before the keyboard is requested,
                                    // so the soft input opens for that field.
                                    InputMethodManager imm = (InputMethodManager) mContext
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(
                                            ((SubBlockActivity) mContext)
                                                    .getSubBlockReplyEditText(), 0);

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // The analytics key is fid and tid joined by an underscore;
                                    // for example, fid 12 and tid 345 give "12_345".
                                    map.put(mContext.getResources().getString(R.string.coolyou_postid), mFid + "_" + mTid);
                                    MobclickAgent.onEvent(mContext, "subBlockItemComment", map);
                                }
                            } else {
                                // Closing the box clears the current post and board ids before
                                // hiding it.
                                FileTypeUtil.setCurrentPostId(null);
                                FileTypeUtil.setCurrentBlockId(null);
                                ((SubBlockActivity) mContext).getSubBlockReplyLayout().setVisibility(
                                        View.GONE);
                            }
                        } else if (mContext instanceof MoreTopActivity) {
                            // Same flow for MoreTopActivity, which exposes its reply field as
                            // getMoreEditText.
                            if (((MoreTopActivity) mContext).getSubBlockReplyLayout()
                                    .getVisibility() == View.GONE) {
                                mCommentText = (TextView) view
                                        .findViewById(R.id.postcomment_new);
                                mpostion = Integer.valueOf(view.getId());
                                if (mSubBlockList != null
                                        && mSubBlockList.size() > mpostion) {
                                    mFid = mSubBlockList.get(mpostion).fid;
                                    mTid = mSubBlockList.get(mpostion).tid;
                                    FileTypeUtil.setCurrentPostId(mTid);
                                    FileTypeUtil.setCurrentBlockId(mFid);

                                    ((MoreTopActivity) mContext)
                                            .getSubBlockReplyLayout().setVisibility(
                                            View.VISIBLE);
                                    ((MoreTopActivity) mContext)
                                            .getMoreEditText().requestFocus();
                                    ((MoreTopActivity) mContext)
                                            .getMoreEditText().setFocusable(true);
                                    InputMethodManager imm = (InputMethodManager) mContext
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(
                                            ((MoreTopActivity) mContext)
                                                    .getMoreEditText(), 0);

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put(mContext.getResources().getString(R.string.coolyou_postid), mFid + "_" + mTid);
                                    MobclickAgent.onEvent(mContext, "subBlockItemComment", map);
                                }
                            } else {
                                FileTypeUtil.setCurrentPostId(null);
                                FileTypeUtil.setCurrentBlockId(null);
                                ((MoreTopActivity) mContext).getSubBlockReplyLayout().setVisibility(
                                        View.GONE);
                            }
                        }
                    }
                } else {
                    FileTypeUtil.showMsgDialog(mContext,
                            R.string.coolyou_reply_notlogin);
                }
            }
        });
    }

    void blockContentViewClick(View mHotPostView) {
        // Used for whole rows and content containers; the position comes from the view id written
        // at bind time.
        mHotPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap opens the post and schedules the lock release one second later on
                // mHandler; taps inside that second only set the lock again and do not extend the
                // window.
                if (!clickable) {
                    mpostion = Integer.valueOf(view.getId());
                    // An id at or past the end of the list, for example after the list shrank,
                    // makes the tap do nothing.
                    if (mSubBlockList.size() <= mpostion) {
                        return;
                    }
                    mTid = mSubBlockList.get(mpostion).tid;
                    mFid = mSubBlockList.get(mpostion).fid;

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(mContext.getResources().getString(R.string.coolyou_postid), mFid + "_" + mTid);
                    MobclickAgent.onEvent(mContext, "subBlockItemContent", map);

                    loadUrlAddress(view);

                    // Re-enable clicks after a short delay to ignore repeated taps
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickable = false;
                        }
                    }, 1000);
                }
                // Runs on every tap, accepted or not, so the lock stays on until the scheduled
                // release.
                clickable = true;
            }
        });
    }

    private void loadUrlAddress(View view) {
        // Reads the entry again from the view id and starts PostFinalActivity with the thread URL,
        // the subject under "blockname", the tid and the fid as extras.
        mpostion = Integer.valueOf(view.getId());

        if (mSubBlockList != null && mSubBlockList.size() > mpostion) {
            try {
                mUrl = mSubBlockList.get(mpostion).thread_url;
                mBlockName = mSubBlockList.get(mpostion).subject;
                mTid = mSubBlockList.get(mpostion).tid;
                mFid = mSubBlockList.get(mpostion).fid;
                // Remembered for setExcellentNum, which raises this count by one.
                mExcellentTextView = (TextView) view.findViewById(R.id.postexellent);
                Log.d(TAG, "mTid：" + mTid + "mFid：" + mFid + "mUrl:" + mUrl);

                Intent intent = new Intent();
                intent.putExtra("urladdress", mUrl);
                intent.putExtra("blockname", mBlockName);
                intent.putExtra("tid", mTid);
                intent.putExtra("fid", mFid);
                intent.setClass(mContext, PostFinalActivity.class);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("out of bound", "exception");
            }
        }
    }

    /**
     * download thumb image & display
     *
     * @param viewHolder
     * @param position
     */
    public void downloadThumbImage(ViewHolder viewHolder, int position) {
        // Everything runs in one try block. Util.handleData shows a views, replies or recommend_add
        // value that is not an integer as given, and an empty one as "0". Any exception stops
        // binding at that point, and the fields after it keep what the recycled view showed before.
        try {
            String mstutas = getSubBlockList().get(position).avatarstatus;
            String mHeadImageUrl = getSubBlockList().get(position).authorimg;
            String mHotPostName = getSubBlockList().get(position).username;

            //获取groupimg，和 grouptitle
            String groupid = getSubBlockList().get(position).groupid;
            String grouptitle = getSubBlockList().get(position).grouptitle;
            String vipflag = getSubBlockList().get(position).vipflag;

            String mHotPostUpdate = getSubBlockList().get(position).dateline;
            String mHotPostTitle = getSubBlockList().get(position).subject;
            // Title and body both go through FileTypeUtil's special-character handling; the body
            // also has blanks removed and emoticon codes turned into image spans by
            // ExpressionUtil.
            mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);

            String mHotPostContext = getHotPostContent(position);
            mHotPostContext = FileTypeUtil.replaceBlank(FileTypeUtil
                    .dealWithSpecialChar(mHotPostContext));
            SpannableString mSpanHotContent = ExpressionUtil
                    .getExpressionString(mContext, mHotPostContext,
                            ExpressionUtil.mRegexExpress);

            String postAttImageUrl1 = getImageOne(position);
            String postAttImageUrl2 = getImageTow(position);
            String postAttImageUrl3 = getImageThree(position);

            String postByCheck = getSubBlockList().get(position).views;
            postByCheck = Util.handleData(postByCheck);
            String postByComment = getSubBlockList().get(position).replies;
            postByComment = Util.handleData(postByComment);

            String postByExellent = getSubBlockList().get(position).recommend_add;
            //设置 groutTitle & groupImg
            if (!TextUtils.isEmpty(grouptitle)) {
                viewHolder.mGroupTitle.setVisibility(View.VISIBLE);
                viewHolder.mGroupTitle.setText(grouptitle);
                int groupimg = Util.getGroupImage(groupid);
                if (groupimg > 0) {
                    viewHolder.mGroupImg.setVisibility(View.VISIBLE);
                    viewHolder.mGroupImg.setImageResource(groupimg);
                } else {
                    viewHolder.mGroupImg.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mGroupTitle.setVisibility(View.GONE);
                viewHolder.mGroupImg.setVisibility(View.GONE);
            }
            postByExellent = Util.handleData(postByExellent);

            // The avatar loads only when the URL is not empty and avatarstatus is not "0";
            // otherwise the default avatar is shown. While flinging only the loader's cache is
            // checked, and a miss also shows the default.
            if (!"".equals(mHeadImageUrl) && !"0".equals(mstutas)) {
                if (stateFling) {
                    Bitmap bit = appState.mBlockImages.getDisplayImageCache(mHeadImageUrl,
                            new ImageViewAware(viewHolder.hotPostHeaderImage));
                    if (bit == null) {
                        if (mLocatbitmap != null) {
                            viewHolder.hotPostHeaderImage
                                    .setImageBitmap(mLocatbitmap);
                        }
                    } else {
                        viewHolder.hotPostHeaderImage
                                .setImageBitmap(bit);
                    }
                } else {
                    appState.mBlockImages.SynDisplayImage(mHeadImageUrl,
                            new ImageViewAware(viewHolder.hotPostHeaderImage));
                }
            } else {
                if (mLocatbitmap != null) {
                    viewHolder.hotPostHeaderImage
                            .setImageBitmap(mLocatbitmap);
                }
            }

            // Each attachment slot is handled on its own, so one slot can show an image while
            // another is hidden.
            showAttachmentImage(viewHolder.attachmentImageOne, postAttImageUrl1);
            showAttachmentImage(viewHolder.attachmentImageTwo, postAttImageUrl2);
            showAttachmentImage(viewHolder.attachmentImageThree, postAttImageUrl3);

            // Only a vipflag of "1" shows the VIP badge.
            if (!StringUtil.isNullOrEmpty(vipflag)) {
                if (vipflag.equals("1")) {
                    viewHolder.mVipImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mVipImg.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mVipImg.setVisibility(View.GONE);
            }


            viewHolder.hotPostUserName.setText(mHotPostName);
            viewHolder.hotPostSendPostTime.setText(mHotPostUpdate);
            viewHolder.hotPostTitle.setText(mHotPostTitle);
            viewHolder.hotPostContent.setText(mSpanHotContent);

            viewHolder.hotPostByCheck.setText(postByCheck);
            viewHolder.hotPostByComment.setText(postByComment);
            viewHolder.hotPostByExellent.setText(postByExellent);

            // Same flag test as in getView but on the image resource, and here any nonzero flag
            // counts as recommended.
            if (getSubBlockList().get(position).recomment_flag == 0) {
                viewHolder.hotPostByExellentImg
                        .setImageResource(R.drawable.coolyou_postexellent);
            } else {
                viewHolder.hotPostByExellentImg
                        .setImageResource(R.drawable.coolyou_postexellent_press);
            }
        } catch (Exception e) {
            Log.d(TAG, "result of server back is failure.");
            e.printStackTrace();
        }
    }


    public void showAttachmentImage(ImageView attachmentImage, String postAttImageUrl) {
        // Visible first, then hidden again when Util.isShownImage is false or the URL is empty, so
        // the slot ends with either an image or the attachment placeholder.
        attachmentImage.setVisibility(View.VISIBLE);
        if (Util.isShownImage() && !StringUtil.isNullOrEmpty(postAttImageUrl)) {
            // A URL with an image extension that does not begin with "#" loads as given; while
            // flinging only the cache is read, and a miss shows the placeholder.
            if (!StringUtil.isNullOrEmpty(postAttImageUrl)
                    && FileTypeUtil.isImageEx(postAttImageUrl)
                    && postAttImageUrl.indexOf("#") != 0) {
                if (stateFling) {
                    Bitmap bit = appState.mBlockImages.getDisplayImageCache(postAttImageUrl,
                            new ImageViewAware(attachmentImage));
                    if (bit == null) {
                        if (mcontentLocatbitmap != null) {
                            attachmentImage.setImageBitmap(mcontentLocatbitmap);
                        }
                    } else {
                        attachmentImage.setImageBitmap(bit);
                    }

                } else {
                    appState.mBlockImages.DisplayContentImage(postAttImageUrl,
                            new ImageViewAware(attachmentImage));
                }
            } else if (!StringUtil.isNullOrEmpty(postAttImageUrl)
                    && FileTypeUtil.isImageEx(postAttImageUrl)) {

                // A leading "#" is stripped before loading; for example, "#a/b.jpg" loads
                // "a/b.jpg". Here the fling case also calls DisplayContentImage and draws the
                // bitmap it returns, falling back to the placeholder when that is null.
                if (stateFling) {
                    Bitmap bit = appState.mBlockImages.DisplayContentImage(
                            postAttImageUrl.substring(1), new ImageViewAware(attachmentImage));
                    if (bit == null) {
                        if (mcontentLocatbitmap != null) {
                            attachmentImage.setImageBitmap(mcontentLocatbitmap);
                        }
                    } else {
                        attachmentImage.setImageBitmap(bit);
                    }
                } else {
                    appState.mBlockImages
                            .DisplayContentImage(postAttImageUrl.substring(1),
                                    new ImageViewAware(attachmentImage));
                }
            } else {
                // A URL without an image extension shows the attachment placeholder.
                if (mcontentLocatbitmap != null) {
                    attachmentImage.setImageBitmap(mcontentLocatbitmap);
                }
            }
        } else {
            attachmentImage.setVisibility(View.GONE);
        }
    }

    /**
     * recycle bitmap
     */
    public void clearBitmapImage() {
        // Recycles the avatar and attachment placeholders and drops the references; the board icon
        // placeholder is kept. Binds that follow skip placeholder drawing, since every use checks
        // for null.
        if (mLocatbitmap != null) {
            mLocatbitmap.recycle();
            mLocatbitmap = null;
        }
        if (mcontentLocatbitmap != null
                && !mcontentLocatbitmap.isRecycled()) {
            mcontentLocatbitmap.recycle();
            mcontentLocatbitmap = null;
        }
    }

    public boolean setExcellentNum() {
        boolean ret = false;
        // Returns false when the list is empty, the position is past the end, or no content tap
        // has set the text view yet. A non-numeric recommend_add throws NumberFormatException to
        // the caller even before the text view is checked.
        if (getSubBlockList() != null && getSubBlockList().size() > 0
                && mpostion < getSubBlockList().size()) {
            // Example: recommend_add "7" becomes 8, which is shown through Util.convertNum and
            // stored back as "8"; an analytics event with the post subject follows.
            int excelNum = Integer.valueOf(
                    getSubBlockList().get(mpostion).recommend_add).intValue() + 1;
            if (mExcellentTextView != null) {
                mExcellentTextView.setText(Util.convertNum(excelNum));
                getSubBlockList().get(mpostion).recommend_add = String
                        .valueOf(excelNum);
                ret = true;

                // 赞一个时，统计赞
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(mContext.getResources().getString(R.string.coolyou_postid), mSubBlockList.get(mpostion).subject);
                MobclickAgent.onEvent(mContext, "praise", map);
            }
        }

        return ret;
    }

    public boolean setCommentNum() {
        boolean ret = false;
        // Same pattern for the reply count of the row whose reply box was last opened: replies
        // "12" becomes 13, shown and stored as "13". Returns false until a comment tap sets
        // mCommentText; a non-numeric replies value throws to the caller.
        if (getSubBlockList() != null && getSubBlockList().size() > 0
                && mpostion < getSubBlockList().size()) {
            int commentNum = Integer.valueOf(getSubBlockList().get(mpostion).replies)
                    .intValue() + 1;
            if (mCommentText != null) {
                mCommentText.setText(Util.convertNum(commentNum));
                getSubBlockList().get(mpostion).replies = String
                        .valueOf(commentNum);
                ret = true;
            }
        }
        return ret;
    }

    public boolean isStateFling() {
        return stateFling;
    }

    public void setStateFling(boolean stateFling) {
        // Rows bound while this is true read images only from the cache; rows already shown are
        // not rebound when it changes.
        this.stateFling = stateFling;
    }

    /**
     * One holder class serves both the board header layout and the post row layout; only the
     * fields found in the inflated layout are filled, and the rest stay null.
     */
    static class ViewHolder {
        public LinearLayout posttitle_layout;
        public LinearLayout hotpost_layout;

        public ImageView hotPostHeaderImage;
        public TextView hotPostUserName;
        public TextView hotPostSendPostTime;
        public TextView mGroupTitle;

        public TextView hotPostTitle;
        public TextView hotPostContent;

        public ImageView attachmentImageOne;
        public ImageView attachmentImageTwo;
        public ImageView attachmentImageThree;

        public ImageView mGroupImg;
        public ImageView mVipImg;
        public ImageView tv_order;

        public TextView hotPostByCheck;
        public LinearLayout hotPostByCheckLayout;

        public ImageView postReplyImg;
        public TextView hotPostByComment;
        public LinearLayout hotPostByCommentLayout;

        public ImageView hotPostByExellentImg;
        public TextView hotPostByExellent;
        public LinearLayout hotPostByExellentLayout;

        public ImageView blockInfoIcon;
        public TextView blockInfoName;
        public LinearLayout blockInfoModerators;
        public TextView blockInfoData;
        public LinearLayout blockInfoCategory;
        public LinearLayout blockInfoSortMode;
        public TextView blockInfoCategoryText;
        public TextView blockInfoSortModeText;

    }


    private String getImageOne(int pos) {
        // Attachment URLs for the three slots; a null or empty one hides its slot in
        // showAttachmentImage.
        return getSubBlockList().get(pos).attachmentimg_1;
    }

    private String getImageTow(int pos) {
        return getSubBlockList().get(pos).attachmentimg_2;
    }

    private String getImageThree(int pos) {
        return getSubBlockList().get(pos).attachmentimg_3;
    }

    private String getHotPostContent(int pos) {
        // Raw post body, before special-character handling and emoticon parsing in
        // downloadThumbImage.
        return getSubBlockList().get(pos).message;
    }

    public void subscribeBlockSuccess(String msg) {
        // Shows the given message as a short toast; no entry or row changes.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

}
