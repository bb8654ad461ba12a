/*
 * Shows a list of posts as rows with a picture, the poster's avatar, name, fan count, description
 * and praise count, and passes row taps to the host through a Handler. getView reuses one
 * ViewHolder per row view, fills it in initViewHolderData, then rewires the click listeners
 * through onCommonClick on every bind. A praise tap sends a "laud" request, updates the row at
 * once and stores that row in shared fields (mpostion, mExcellentTextView, mExcellentNumView),
 * which each resultListener copies when it is created and puts back when the server answers. While
 * stateFling is set, images come only from cache; otherwise they load asynchronously behind a
 * placeholder bitmap.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class KupaiActivityContentAdapter extends ArrayListAdapter<KupaiPostInfo> {
	private static final String TAG = "KupaiListAdapter";
	private Context mContext;
	/**
	 * Backing list for getItem, getCount and every click handler; setList replaces it without
	 * notifying the list view.
	 */
	private ArrayList<KupaiPostInfo> mList;
	private Handler mHandler;

	private int type;
	/**
	 * Reference width that width starts from; image heights are scaled to it.
	 */
	private int defaultWidth = 360;
	private float width;
	/**
	 * Quality value passed to KupaiHelper.KuyunCreateBreviary when building thumbnail URLs;
	 * setPictureQuality changes it for later binds.
	 */
	private int pictureQuality = 100;

	/**
	 * Praise and count views of the row whose praise was last tapped; setExcellentNum writes to
	 * the count view and resultListener copies both.
	 */
	private TextView mExcellentTextView;
	private TextView mExcellentNumView;
	private String apostrophe;

	/**
	 * Avatar placeholder, shown while flinging when the avatar is not cached.
	 */
	private Bitmap mHeaderbitmap;
	/**
	 * Post-image placeholder, shown before loading, on failure, on a cache miss while flinging, or
	 * when a post has no image; clearBitmapImage recycles it.
	 */
	private Bitmap mLocatbitmap;

	/**
	 * Read once in the constructor, with "unLogin" when no uid is stored, and compared with each
	 * post's uid so users cannot praise their own posts.
	 */
	private String myUserID;

	/**
	 * When true, binds show only cached bitmaps and start no network loads.
	 */
	private boolean stateFling = false;
    private AsynLoadImages mBlockImages;
    private HashSet<String> imgUrlMap ;
    private CoolYouAppState appState;
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Caches both placeholder bitmaps, the string resource and the user id up front so binding a
	 * row does no resource decoding for the common cases.
	 */
	public KupaiActivityContentAdapter(Context context,
			ArrayList<KupaiPostInfo> list, Handler handler) {
		super(context);
		this.mContext = context;
		mHandler = handler;
		this.mList = list;
		appState = CoolYouAppState.getInstance();
		width = defaultWidth;
		apostrophe = mContext.getResources().getString(
				R.string.coolyou_kupai_apostrophe);

		mHeaderbitmap = ViewUtil.readBitMap(mContext,
				R.drawable.coolyou_head_default);
		mLocatbitmap = ViewUtil.readBitMap(mContext,
				R.drawable.coolyou_kupai_default_img);

		mBlockImages = new AsynLoadImages(context);
		imgUrlMap =new HashSet<String >();
		SharedPreferences preferences = mContext.getSharedPreferences(
				"myinfo", Context.MODE_PRIVATE);
		myUserID = preferences.getString("uid", "unLogin");

	}

	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public KupaiPostInfo getItem(int index) {
		return mList != null ? mList.get(index) : null;
	}

	public ArrayList<KupaiPostInfo> getList() {
		return mList;
	}

	public void setList(ArrayList<KupaiPostInfo> list) {
		this.mList = list;

	}

	@Override
	public int getCount() {
		return (getList() != null ? getList().size() : 0);
	}

	/**
	 * Every row reports id 0, so item ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_kupai_activity_content_parent,
					null);
			initViewHolder(convertView, mViewHolder);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Data is bound before listeners are reattached; the listeners are set again on each bind
		// because a recycled view still carries the ones from its previous position.
		initViewHolderData(mViewHolder, position);
		onCommonClick(mViewHolder.itemLayout,
				mViewHolder.excellLayout, mViewHolder.tv_text_praise,mViewHolder.excellNumText,mViewHolder.userNameInImg,
				position);
		return convertView;
	}

	private void initViewHolder(View convertView, ViewHolder commonHolder) {
		commonHolder.itemLayout = (LinearLayout) convertView
				.findViewById(R.id.kupai_activity_content_item);
		commonHolder.iv_image = (ScaleImageView) convertView
				.findViewById(R.id.iv_image);
		commonHolder.tv_text_praise = (TextView)convertView
                .findViewById(R.id.tv_text_praise);
		commonHolder.userInfoLayout = (RelativeLayout) convertView
				.findViewById(R.id.userinfo_layout);
		commonHolder.userNameInImg = (RoundImageView) convertView
				.findViewById(R.id.user_name_in_img);
		commonHolder.userNameText = (TextView) convertView
				.findViewById(R.id.user_name_text);
		commonHolder.userFansText = (TextView) convertView
				.findViewById(R.id.user_fans_text);
		commonHolder.excellLayout = (FrameLayout) convertView
				.findViewById(R.id.excell_layout);
		commonHolder.descriptionText = (TextView) convertView
				.findViewById(R.id.text_description);
		commonHolder.excellNumText = (TextView) convertView
				.findViewById(R.id.excell_num_text);
	}

	/**
	 * Tags the praise view and the avatar with the current position so their listeners read the
	 * right row at click time even after the view is recycled.
	 */
	void onCommonClick(LinearLayout itemlayout,
					   FrameLayout excellLayout, TextView text_praise_layout, TextView text_excell_num,
                       RoundImageView userNameInImg,
					   int position) {
		text_praise_layout.setTag(position);
		userNameInImg.setTag(position);
		contentViewClick(itemlayout, position);
		excellentNumClick(excellLayout,text_praise_layout,text_excell_num);
		userImgClick(userNameInImg);

	}

	/**
	 * All three targets (frame, praise text, count) end up in the praise text's handler, so there
	 * is one praise path.
	 */
	private void excellentNumClick(FrameLayout excellent_layout, TextView text_praise_layout, TextView numText) {
		text_praise_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.isLogin(mContext)) {
                    // The position comes from the tag, not the bind, because the same view may now
                    // show another row.
                    mpostion = (Integer) text_praise_layout.getTag();
                    // Checks run in order: logged in, not the user's own post, not already
                    // praised; each failure shows its own dialog.
                    if (!myUserID.equals(mList.get(mpostion).uid)) {
                        if (mList.get(mpostion).recomment_flag == 0) {

                            // These must be set before the resultListener below is created, since
                            // it copies them in its field initialisers.
                            mExcellentTextView = text_praise_layout;
                            mExcellentNumView = numText;
                            String mTid = mList.get(mpostion).tid;
                            // The request goes out before the UI change, and the result is handled
                            // later by resultListener on success.
                            KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(
                                    true);
                            mExcellentQuest
                                    .setOnSuccessListener(new resultListener());
                            mExcellentQuest.kupaiPost(
                                    KupaiHelper.REQUEST_URL,
                                    KupaiHelper.getPraiseReqParams("laud",
                                            mTid), FileTypeUtil.getCookies());

                            mExcellentTextView.setBackgroundResource(R.drawable.qiku_postexellent_press);

                            // The count shown is optimistic: it becomes recommend_add + 1, but the
                            // list value itself changes only when the server answers "1". For
                            // example, "41" shows "42", while "999" gives 1000 and shows "999". An
                            // empty or missing recommend_add counts as 0.
                            int recommsum = StringUtil.isNullOrEmpty(mList.get(mpostion).recommend_add) ? 0 : Integer.parseInt(mList.get(mpostion).recommend_add);
                            String recomNum = recommsum + 1 >= 1000 ? "999" : String.valueOf(recommsum + 1);
                            mExcellentNumView.setText(recomNum);
                            // Screen coordinates of the praise view, used to place the popup at
                            // its top-left corner.
                            final int[] location = new int[2];
                            mExcellentTextView.getLocationOnScreen(location);
                            LinearLayout floatView = (LinearLayout) LayoutInflater
                                    .from(mContext).inflate(R.layout.coolyou_kupai_excellent,
                                            null);
                            final PopupWindow mPopWindow = new PopupWindow(
                                    floatView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            mPopWindow.setAnimationStyle(R.style.AnimationExcllent_kupai);
                            // Not focusable, so the list keeps key and touch focus while the
                            // animation shows.
                            mPopWindow.setFocusable(false);
                            mPopWindow.update();

                            mPopWindow.showAtLocation(mExcellentTextView,
                                    Gravity.NO_GRAVITY,
                                    location[0],
                                    location[1]);
                            // Dismisses the popup after 1000 ms using a Handler on the clicking
                            // thread.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mPopWindow.dismiss();
                                }
                            }, 1000);

                            // Marked as praised before the server answers, so a second tap shows
                            // the already-praised dialog instead of sending again.
                            mList.get(mpostion).recomment_flag = 1;
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(mContext.getResources().getString(
                                    R.string.coolyou_postid), mTid);
                            MobclickAgent.onEvent(mContext, "kupaiItemExc", map);

                        } else {
                            FileTypeUtil.showMsgDialog(mContext,
                                    R.string.coolyou_kupai_have_praise);
                        }
                    } else {
                        FileTypeUtil.showMsgDialog(mContext,
                                R.string.coolyou_kupai_no_praise);
                    }
                } else {
                    FileTypeUtil.showMsgDialog(mContext,
                            R.string.coolyou_reply_notlogin);
                }

            }
        });


		// The frame and the count forward taps to the praise text so they share its checks and
		// request.
		excellent_layout.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				text_praise_layout.callOnClick();
			}
		});

		numText.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				text_praise_layout.callOnClick();
			}
		});

	}

	/**
	 * Opens FansInfoActivity for the poster's uid, read from the list through the position tag;
	 * nothing opens when the network is unavailable.
	 */
	private void userImgClick(RoundImageView userNameOutImg) {
		userNameOutImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mpostion = (Integer) v.getTag();
				String uid = mList.get(mpostion).uid;
				if (!FileTypeUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext,R.string.coolyou_cool_cloud_network_error,Toast.LENGTH_SHORT)
							.show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(
							R.string.coolyou_postid), mList.get(mpostion).tid);
					MobclickAgent.onEvent(mContext, "kupaiItemUser", map);
					Intent intent = new Intent();
					intent.setClass(mContext, FansInfoActivity.class);
					intent.putExtra("uid", uid);
					mContext.startActivity(intent);
				}

			}
		});

	}

	/**
	 * Unlike the praise and avatar handlers, pos is captured at bind time; the host gets message
	 * 70003 with the position in arg1 and author and tid in the bundle.
	 */
	void contentViewClick(View mPostView, final int pos) {
		mPostView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mTid = mList.get(pos).tid;
				String author = mList.get(pos).author;
				Message mMsg = mHandler.obtainMessage();
				mMsg.what = 70003;
				mMsg.arg1 = pos;
				Bundle bundle = new Bundle();
				bundle.putString("author", author);
				bundle.putString("tid", mTid);
				mMsg.setData(bundle);
				mHandler.sendMessage(mMsg);
				Map<String, String> map = new HashMap<String, String>();
				map.put(mContext.getResources().getString(R.string.coolyou_postid),
						mTid);
				MobclickAgent.onEvent(mContext, "kupaiItemImg", map);
			}
		});

	}

	/**
	 * Holds the row's views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		LinearLayout itemLayout;
		ScaleImageView iv_image;
		TextView tv_text_praise;
		FrameLayout excellLayout;
		RelativeLayout userInfoLayout;
		RoundImageView userNameInImg;
		TextView userNameText;

		TextView userFansText;

		TextView descriptionText;

		TextView excellNumText;
	}

	/**
	 * Image size example with width 360: a 720x540 post gives height 540/720*360 = 270 and, being
	 * wider than 360, requests a 360x270 thumbnail; a 200x100 post gives height 180 but requests
	 * 200x100, its own size.
	 */
	public void initViewHolderData(final ViewHolder viewHolder, final int position) {
		final float mwidth;
		final float mheight;
		try {

			KupaiPostInfo itemInfo = getList().get(position);

			// The float cast makes the ratio floating-point, so it is not cut to a whole number.
			float height = (float) itemInfo.height / itemInfo.width * width;
            if (itemInfo.width > width){
				mwidth = (int) width ;
				mheight = (int) height;
			}
            else {
				mwidth = itemInfo.width ;
				mheight = itemInfo.height;
			}
			// The view is always sized to the full width and scaled height, while the requested
			// thumbnail uses mwidth and mheight.
			viewHolder.iv_image.setImageWidth((int) width);
			viewHolder.iv_image.setImageHeight((int) height);
			if (!StringUtil.isNullOrEmpty(itemInfo.imgurl)) {
				viewHolder.iv_image.setVisibility(View.VISIBLE);
				// The thumbnail URL encodes the chosen size and pictureQuality, so the same image
				// at another size is a different URL and cache entry.
				String url = KupaiHelper.KuyunCreateBreviary(mContext, itemInfo.imgurl, (int)mwidth, (int)mheight, pictureQuality, true);

				// while flinging only cached images are shown
				if(stateFling){
                    // A cache miss shows the placeholder centred inside; a hit is centre-cropped.
                    final Bitmap mBitmap = mBlockImages.getDisplayImageCache(url, new MyNonImageViewAware(viewHolder.iv_image,new ImageSize((int)mwidth,(int) mheight),ViewScaleType.CROP));
					if(mBitmap == null){
						viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						viewHolder.iv_image.setImageBitmap(mLocatbitmap);
					}
					else {

						viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.iv_image.setImageBitmap(mBitmap);

					}
				} else {

                    // The listener shows the placeholder on start and on failure and centre-crops
                    // the loaded bitmap; a cancelled load leaves whatever bitmap was set last.
                    mBlockImages.DisplaySpecialImage(url, new MyNonImageViewAware (viewHolder.iv_image, new ImageSize((int)mwidth,(int) mheight),ViewScaleType.CROP),
                            new ImageLoadingListener(){

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    if (view != null) {
                                        final ScaleImageView imageView = (ScaleImageView) view;
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        imageView.setImageBitmap(mLocatbitmap);
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    if (view != null) {
                                        final ScaleImageView imageView = (ScaleImageView) view;
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        imageView.setImageBitmap(mLocatbitmap);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
                                    if (view != null && loadedImage != null) {
                                        final ScaleImageView imageView = (ScaleImageView) view;
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imageView.setImageBitmap(loadedImage);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }

                            });}

			} else {
				viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.iv_image.setImageBitmap(mLocatbitmap);
			}

			// Counts of 999 or more show "999", so "1500" shows "999" and "42" shows "42"; when
			// recommend_add is empty this block is skipped and the count and praise state keep
			// what the recycled view had.
			if (!StringUtil.isNullOrEmpty(itemInfo.recommend_add)) {
				String recomNum = Integer
						.parseInt(itemInfo.recommend_add) >= 999 ? "999"
						: itemInfo.recommend_add;
				viewHolder.excellNumText.setText(recomNum);
				// Flag 1 shows the pressed praise state, 0 the normal one; any other value leaves
				// the previous state.
				if (itemInfo.recomment_flag == 1) {
					viewHolder.tv_text_praise.setSelected(true);
					viewHolder.tv_text_praise.setBackgroundResource(R.drawable.qiku_postexellent_press);
				} else if (itemInfo.recomment_flag == 0) {
					viewHolder.tv_text_praise.setSelected(false);
					viewHolder.tv_text_praise.setBackgroundResource(R.drawable.qiku_noexellent_press);
				}

			}
			String SenderImageUrl = itemInfo.headerImgUrl ;
			// Only the empty string takes the default-avatar branch; any other value goes to the
			// app-wide loader.
			if (!"".equals(SenderImageUrl)) {
				if(stateFling){
                    // Avatars use the shared loader in CoolYouAppState rather than this adapter's
                    // own, and the cache lookup uses the post image's size.
                    final Bitmap mUserImgBitmap = appState.mBlockImages.getDisplayImageCache(SenderImageUrl, new MyNonImageViewAware(viewHolder.userNameInImg, new ImageSize((int) mwidth,(int)mheight), ViewScaleType.CROP));
                    if(mUserImgBitmap == null){
						viewHolder.userNameInImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

						viewHolder.userNameInImg.setImageBitmap(mHeaderbitmap);
					}else{
						viewHolder.userNameInImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewHolder.userNameInImg.setImageBitmap(mUserImgBitmap);
					}
				}
				else{
                    appState.mBlockImages.SynDisplayImage(SenderImageUrl, new ImageViewAware(viewHolder.userNameInImg));
				}
			} else {

                // The default avatar is decoded again here each time instead of reusing
                // mHeaderbitmap.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.coolyou_head_default);

                if (bitmap != null) {
                    viewHolder.userNameInImg.setImageBitmap(bitmap);
                }

			}
			viewHolder.userNameText.setText(itemInfo.author);
			viewHolder.descriptionText.setText(itemInfo.description);
			viewHolder.userFansText.setText(getUserInfoStr(itemInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Position of the row last tapped for praise or avatar; shared by the click handlers,
	 * setExcellentNum and resultListener.
	 */
	private int mpostion;
	/**
	 * Returns true only when the list is non-empty, mpostion is in range and a count view exists.
	 * With isChange, "41" becomes 42 in both view and list, and "999" is stored as 1000 but shown
	 * as "999"; without it the count view is only marked selected.
	 */
	private boolean setExcellentNum(boolean isChange) {
		boolean ret = false;
		if (getList() != null && getList().size() > 0 && mpostion < getList().size()) {
					int excelNum = Integer
					.valueOf(getList().get(mpostion).recommend_add) + 1;
			String recomNum = excelNum >= 1000 ? "999" : String.valueOf(excelNum);
			if (mExcellentNumView != null) {
				if (isChange) {
					mExcellentNumView.setText("" + recomNum);
					getList().get(mpostion).recommend_add = String
							.valueOf(excelNum);
				}

				mExcellentNumView.setSelected(true);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * After recycling, the field is null, so later binds that need the post placeholder set a null
	 * bitmap.
	 */
	public void clearBitmapImage(){
		if(mLocatbitmap!=null && !mLocatbitmap.isRecycled()){
			mLocatbitmap.recycle();
			mLocatbitmap = null;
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

	/**
	 * Takes effect at the next bind; rows already shown are not reloaded.
	 */
	public void setStateFling(boolean stateFling) {
		this.stateFling = stateFling;
	}

    /**
     * Reused across calls and cleared each time, so getUserInfoStr must be called from one thread
     * only.
     */
    private StringBuilder builder;

    /**
     * An empty fansNum or the literal "null" shows "0"; other values go through Util.convertNum
     * before being inserted into the fans string resource.
     */
    private String getUserInfoStr(KupaiPostInfo userInfo) {
        String info = "";
        if (userInfo == null) {
            return info;
        }
        if (builder == null) {
            builder = new StringBuilder();
        } else {
            builder.delete(0, builder.length());
        }

        String strFansNum = "";
        if (TextUtils.isEmpty(userInfo.fansNum) || "null".equals(userInfo.fansNum)) {
            strFansNum = "0";
        } else {
            strFansNum = Util.convertNum(Integer.parseInt(userInfo.fansNum));
        }

        builder.append(mContext.getResources().getString(R.string.coolyou_kupai_fans, strFansNum));
        info = builder.toString();
        return info;
    }

	/**
	 * Copies the praise row's state when the request starts, so if another praise tap changes the
	 * shared fields first, the answer is still applied to its own row.
	 */
	class resultListener implements
			KupaiAsyncHttpClient.OnResultListener {
		private final int pos = mpostion;
		private final TextView textView = mExcellentTextView;
		private final TextView numView = mExcellentNumView;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			// Puts this request's row back into the shared fields, since setExcellentNum reads
			// them.
			mpostion = pos;
			mExcellentTextView = textView;
			mExcellentNumView = numView;

			// Decodes the body with the platform default charset; an empty body is ignored.
			String excellentInfo = new String(response);

			if (!excellentInfo.equals("")) {
				try {
					JSONObject jsonObj = new JSONObject(excellentInfo);
					String message = jsonObj.getString("message");
					String result = jsonObj.getString("result");
					Log.d(TAG,message);
					// "0" means the server already counts a praise: the dialog shows and, if the
					// praise view is not selected, the count is only marked selected, without
					// adding, before the host gets 70004.
					if (result.equals("0")) {
						FileTypeUtil.showMsgDialog(mContext,
								R.string.coolyou_kupai_have_praise);
						
						if(!mExcellentTextView.isSelected()){
							if(setExcellentNum(false)){
								Message mMsg = mHandler.obtainMessage();
								mMsg.what = 70004 ;
								mHandler.sendMessage(mMsg);
							}
						}
					} else if (result.equals("1")) {
						// "1" confirms the praise: the count is incremented in the view and the
						// list, and the host gets 70004.
						if(setExcellentNum(true)){
							Message mMsg = mHandler.obtainMessage();
							mMsg.what = 70004 ;
							mHandler.sendMessage(mMsg);
						}
						
					} else if (result.equals("2")) {
						FileTypeUtil.showMsgDialog(mContext,
								R.string.coolyou_kupai_no_praise);
					} else {
						FileTypeUtil.showMsgDialogBottom(mContext, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		/**
		 * A failed request changes nothing, so the count and recomment_flag set at tap time stay.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable e) {

		}

	}

}
