/*
 * Shows a list of LocalThread posts as rows with avatar, user name, group and VIP marks, time,
 * title, message with expression spans, up to three attachment thumbnails, view, reply and
 * recommend counts, and a status stamp. getView recycles rows through a ViewHolder tag.
 * setSubBlockTag then stores the position as the row's view id and wires the avatar and row
 * clicks, and downloadThumbImage fills the fields. A row tap reads the position back from the view
 * id, records an analytics event and opens PostFinalActivity through loadUrlAddress, while an
 * avatar tap opens FansInfoActivity for the post's uid. Images come from appstate.mBlockImages,
 * with two default bitmaps decoded in the constructor as placeholders.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.entity.LocalThread;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalInfoAdapter extends BaseAdapter {
	private CoolYouAppState appstate;
	/**
	 * Picks how images are fetched. When true, avatars and attachments are looked up in the
	 * display cache, with the placeholder bitmap shown on a miss; when false, a load through
	 * mBlockImages is started.
	 */
	private boolean stateFling = false;
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter then reads
	 * and appends to the caller's List object itself.
	 */
	private List<LocalThread> mSubBlockList = new ArrayList<LocalThread>();
	private Bitmap mLocatbitmap;
	private Bitmap mcontentLocatbitmap;
	private String mFid;
	private String mTid;

	private Context mContext;
	private int mpostion;
	private String mUrl;
	private String mBlockName;

	public LocalInfoAdapter(Context context, List<LocalThread> list) {
		mContext = context;
		mSubBlockList = list;
		// Decoded once and shared by every row as the avatar and attachment placeholders, rather
		// than decoded per bind.
		mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.coolyou_head_default);
		mcontentLocatbitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.coolyou_post_image_default);
		appstate = CoolYouAppState.getInstance();
	}

	@Override
	public int getCount() {
		return mSubBlockList != null ? mSubBlockList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mSubBlockList != null ? mSubBlockList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A new row is inflated and its children looked up only when the ListView has no view to
		// recycle; otherwise the holder comes back from the tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_hotpost_listitem, null);
			viewHolder.tv_order = (ImageView) convertView
					.findViewById(R.id.tv_order);
			viewHolder.hotPostHeaderImage = (ImageView) convertView
					.findViewById(R.id.userheadiamge);
			viewHolder.hotPostUserName = (TextView) convertView
					.findViewById(R.id.postuserName);
			viewHolder.mVipImg = (ImageView)convertView.findViewById(R.id.person_vip);
	    	viewHolder.mGroupImg = (ImageView)convertView.findViewById(R.id.user_groupid);
	    	viewHolder.mGroupTitle = (TextView)convertView.findViewById(R.id.user_grouptitle);
			viewHolder.hotPostSendPostTime = (TextView) convertView
					.findViewById(R.id.postupdateTime);
			viewHolder.hotPostTitle = (TextView) convertView
					.findViewById(R.id.postsubject);
			viewHolder.hotPostContent = (TextView) convertView
					.findViewById(R.id.postcontent);
			viewHolder.attachmentImageOne = (ImageView) convertView
					.findViewById(R.id.attachmentimg_one);
			viewHolder.attachmentImageTwo = (ImageView) convertView
					.findViewById(R.id.attachmentimg_two);
			viewHolder.attachmentImageThree = (ImageView) convertView
					.findViewById(R.id.attachmentimg_three);
			viewHolder.hotPostByCheck = (TextView) convertView
					.findViewById(R.id.postcheck);
			viewHolder.hotPostByCheckLayout = (LinearLayout) convertView
					.findViewById(R.id.postcheck_layout);
			viewHolder.hotPostByComment = (TextView) convertView
					.findViewById(R.id.postcomment_new);
			viewHolder.hotPostByCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.postcomment_layout);
			viewHolder.hotPostByExellent = (TextView) convertView
					.findViewById(R.id.postexellent);
			viewHolder.hotPostByExellentImg = (ImageView) convertView
					.findViewById(R.id.postexellent_img);
			viewHolder.hotPostByExellentLayout = (LinearLayout) convertView
					.findViewById(R.id.postexellent_layout);
			viewHolder.postReplyImg = (ImageView) convertView
					.findViewById(R.id.postanswer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Ids and listeners are set again on every bind because a recycled row may last have shown
		// another position.
		setSubBlockTag(convertView, viewHolder.hotPostHeaderImage,
				viewHolder.hotPostByCheckLayout,
				viewHolder.hotPostByCommentLayout,
				viewHolder.hotPostByExellentLayout,
				viewHolder.hotPostByExellentImg, viewHolder.hotPostByExellent,
				position);
		downloadThumbImage(viewHolder, position);
		
		LocalThread mLocalThread = getSubBlockList().get(position);
		String stamp = mLocalThread.stamp_tag;
		Log.i(""+position, String.valueOf(stamp));
		// The stamp mark is set explicitly in both directions so a recycled row does not keep an
		// earlier post's stamp. A non-positive id from getPostStatusImg hides it.
		if( !TextUtils.isEmpty(stamp) )
		{
			int res = Util.getPostStatusImg(stamp);
			if( res > 0 )
			{
				viewHolder.tv_order.setVisibility(View.VISIBLE);
				viewHolder.tv_order.setImageResource(res);
			}
			else
				viewHolder.tv_order.setVisibility(View.GONE);
		}
		else
			viewHolder.tv_order.setVisibility(View.GONE);
		
		return convertView;
	}

	void setSubBlockTag(View convertView,ImageView headImg, LinearLayout hotPostByCheck,
			LinearLayout commentTvLayout,LinearLayout exellentNumLayout,
			ImageView exellentImg,TextView tvExellentNum,  int position) {
		// The position is stored as the view id because the row listener captures no position. A
		// row bound at position 4 gets id 4, and a tap on it reads item 4. The three layouts get
		// the same id.
		convertView.setId(position);
		hotPostByCheck.setId(position);
		commentTvLayout.setId(position);
		exellentNumLayout.setId(position);
		headClick(headImg,position);
		blockContentViewClick(convertView);
	}
	
	
	/**
	 * 在子分区中下载头像，主图像到本地
	 * @param viewHolder
	 * @param position
	 */
	public void downloadThumbImage(ViewHolder viewHolder, int position) {
		// All fields are bound inside one try. Util.handleData shows a non-numeric views, replies
		// or recommend_add value as given and an empty one as "0". The catch only prints
		// the trace, so fields not reached keep what the recycled row last showed.
		try {
			String mstutas = getSubBlockList().get(position).avatarstatus;
			String mHeadImageUrl = getSubBlockList().get(position).authorimg;
			String mHotPostName = getSubBlockList().get(position).username;
			String groupid = getSubBlockList().get(position).groupid;
			String grouptitle = getSubBlockList().get(position).grouptitle;
			String vipflag = getSubBlockList().get(position).vipflag;
			String mHotPostUpdate = getSubBlockList().get(position).dateline;
			String mHotPostTitle = getSubBlockList().get(position).subject;
			mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);
			String mHotPostContext = getSubBlockList().get(position).message;
			mHotPostContext = FileTypeUtil.dealWithSpecialChar(mHotPostContext);
			mHotPostContext = FileTypeUtil.replaceBlank(mHotPostContext);
			// The message passes through dealWithSpecialChar and replaceBlank before
			// ExpressionUtil turns text matching mRegexExpress into spans. The title gets only
			// dealWithSpecialChar.
			SpannableString mSpanHotContent = ExpressionUtil
					.getExpressionString(mContext, mHotPostContext,
							ExpressionUtil.mRegexExpress);
			String postAttImageUrl1 = getSubBlockList().get(
					position).attachmentimg_1;
			String postAttImageUrl2 = getSubBlockList().get(
					position).attachmentimg_2;
			String postAttImageUrl3 = getSubBlockList().get(
					position).attachmentimg_3;
			String postByCheck = getSubBlockList().get(position).views;
			postByCheck = Util.handleData(postByCheck);
			String postByComment = getSubBlockList().get(position).replies;
			postByComment = Util.handleData(postByComment);
			String postByExellent = getSubBlockList().get(
					position).recommend_add;
			
			// The group title and icon are hidden when no title is present; a positive
			// resource id from getGroupImage shows the icon.
			if (!TextUtils.isEmpty(grouptitle)) {
				viewHolder.mGroupTitle.setVisibility(View.VISIBLE);
				viewHolder.mGroupTitle.setText(grouptitle);
				int res = Util.getGroupImage(groupid);
				if (res > 0) {
					viewHolder.mGroupImg.setVisibility(View.VISIBLE);
					viewHolder.mGroupImg.setImageResource(res);
				} else {
					viewHolder.mGroupImg.setVisibility(View.GONE);
				}
			} else {
				viewHolder.mGroupTitle.setVisibility(View.GONE);
				viewHolder.mGroupImg.setVisibility(View.GONE);
			}
			
			postByExellent = Util.handleData(postByExellent);

			// The default avatar is used when authorimg is exactly "" or avatarstatus is "0". A
			// null authorimg is not equal to "", so it reaches the load branch unless avatarstatus
			// is "0".
			if ("".equals(mHeadImageUrl) || "0".equals(mstutas)) {
				if (mLocatbitmap != null) {
					viewHolder.hotPostHeaderImage
							.setImageBitmap(mLocatbitmap);
				}
			} else {
				// In the cache-only branch a miss shows the default avatar and nothing is fetched.
				if (stateFling == true) {
					Bitmap bit = appstate.mBlockImages
							.getDisplayImageCache(
									mHeadImageUrl,
									new ImageViewAware(
											viewHolder.hotPostHeaderImage));
					if (bit == null) {
						if (mLocatbitmap != null) {
							viewHolder.hotPostHeaderImage
									.setImageBitmap(mLocatbitmap);
						}

					} else
						viewHolder.hotPostHeaderImage
								.setImageBitmap(bit);
				} else if (stateFling == false) {
					appstate.mBlockImages
							.SynDisplayImage(
									mHeadImageUrl,
									new ImageViewAware(
											viewHolder.hotPostHeaderImage));
				}
			}
			
			
			// Each slot is decided on its own URL. A post with only attachmentimg_1 shows one
			// thumbnail and hides the other two, provided image display is on.
			showAttachmentImage(viewHolder.attachmentImageOne, postAttImageUrl1);
			showAttachmentImage(viewHolder.attachmentImageTwo, postAttImageUrl2);
			showAttachmentImage(viewHolder.attachmentImageThree, postAttImageUrl3);
			
			// A null or empty vipflag hides the VIP icon; "1" shows it and any other
			// value hides it.
			if(!StringUtil.isNullOrEmpty(vipflag)){
	            if(vipflag.equals("1"))
	            {
	            	viewHolder.mVipImg.setVisibility(View.VISIBLE);
	            }else
	            {
	            	viewHolder.mVipImg.setVisibility(View.GONE);
	            }
	        } else {
	        	viewHolder.mVipImg.setVisibility(View.GONE);
	        }
			
			// Text fields are set last. An exception in any earlier step skips all of them.
			viewHolder.hotPostUserName.setText(mHotPostName);
			viewHolder.hotPostSendPostTime.setText(mHotPostUpdate);
			viewHolder.hotPostTitle.setText(mHotPostTitle);
			viewHolder.hotPostContent.setText(mSpanHotContent);
			viewHolder.hotPostByCheck.setText(postByCheck);
			viewHolder.hotPostByComment.setText(postByComment);
			viewHolder.hotPostByExellent.setText(postByExellent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Makes the slot visible, then hides it again when Util.isShownImage() is false or the URL is
	  * null or empty. An image URL is displayed as given unless it starts with '#', in which case
	  * that first character is dropped, so "#a.jpg" becomes "a.jpg". A non-empty URL that
	  * FileTypeUtil.isImageEx rejects shows the content placeholder.
	  */
	 public void showAttachmentImage(ImageView attachmentImage, String postAttImageUrl)
	  {
	  	attachmentImage.setVisibility(View.VISIBLE);
	      if (Util.isShownImage()&&!StringUtil.isNullOrEmpty(postAttImageUrl)) {
	          // indexOf("#")!=0 excludes only a leading '#'. A '#' later in the URL still takes
	          // this branch.
	          if(!StringUtil.isNullOrEmpty(postAttImageUrl) && FileTypeUtil.isImageEx(postAttImageUrl) && postAttImageUrl.indexOf("#")!=0)
	  		    {
	                  if (stateFling == true) {
	  	            Bitmap bit = appstate.mBlockImages
	  	                .getDisplayImageCache(postAttImageUrl,
	  		                new ImageViewAware(
	  		                attachmentImage));
	  	            if (bit == null) {
	  	               if (mcontentLocatbitmap != null) {
	  	            	attachmentImage.setImageBitmap(mcontentLocatbitmap);
	  	                }
	  	             } else
	  	            	attachmentImage.setImageBitmap(bit);
	  	            } else if (stateFling == false) {
	  	          	  appstate.mBlockImages.DisplayContentImage(postAttImageUrl,
	  	      				  new ImageViewAware(attachmentImage));
	  	              }
	  		 } 
	          else if (!StringUtil.isNullOrEmpty(postAttImageUrl) && FileTypeUtil.isImageEx(postAttImageUrl))
	  		 {
	  	        if (stateFling == true) {
	  		     // In this branch the cache-only path also calls DisplayContentImage and uses its
	  		     // returned bitmap, falling back to the placeholder when it is null.
	  		     Bitmap bit = appstate.mBlockImages.DisplayContentImage(postAttImageUrl.substring(1),
	  		                new ImageViewAware(
	  		               attachmentImage));
	  	            if (bit == null) {
	  	                if (mcontentLocatbitmap != null) {
	  	                	attachmentImage.setImageBitmap(mcontentLocatbitmap);
	  	                 }
	  	               } else
	  	            	attachmentImage.setImageBitmap(bit);
	  	            } else if (stateFling == false) {
	  	        	appstate.mBlockImages.DisplayContentImage(postAttImageUrl.substring(1),
	  		      				  new ImageViewAware(attachmentImage));
	  	            }
	  		 }else if (mcontentLocatbitmap != null) {
	  			attachmentImage.setImageBitmap(mcontentLocatbitmap);
	         	}
	    
	  	} else {
	  			attachmentImage.setVisibility(View.GONE);
	  }
	 }
	 
	 
	 /**
	  * The uid is read at bind time and captured, so a tap opens the profile of the post this row
	  * showed when it was last bound. Without a network a toast is shown and nothing starts.
	  */
	 private void headClick(final ImageView head, final int position) {
			final String uid = getSubBlockList().get(position).uid;

			head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if (!FileTypeUtil.isNetworkAvailable(mContext)) {
						Toast.makeText(mContext,
								R.string.coolyou_cool_cloud_network_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(
							R.string.coolyou_postid), uid);
					Intent intent = new Intent();
					intent.setClass(mContext, FansInfoActivity.class);
					intent.putExtra("uid", uid);
					mContext.startActivity(intent);
				}
			});
		}

	 
	 /**
	  * Unlike headClick, this listener relies on the id set in setSubBlockTag and reads tid and
	  * fid at tap time. It sends them as fid_tid in the subBlockItemContent event, for example
	  * "3_88".
	  */
	 void blockContentViewClick(View mHotPostView) {

			mHotPostView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mpostion = Integer.valueOf(view.getId());
					mTid = mSubBlockList.get(mpostion).tid;
					  mFid = mSubBlockList.get(mpostion).fid;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(
							R.string.coolyou_postid), mFid+"_"+mTid);
					MobclickAgent.onEvent(mContext, "subBlockItemContent", map);
					loadUrlAddress(view);

				}
			});
		}
	 
     /**
      * Reads the position from the view id again and starts nothing when it is not below the list
      * size. Url, subject, tid and fid are re-read from the list into the fields before the intent
      * is built. An exception while building or starting the intent is printed and logged.
      */
     private void loadUrlAddress(View view) {
	 	mpostion = Integer.valueOf(view.getId());
		if( mSubBlockList != null && mSubBlockList.size() > mpostion)
		{
			try {

				mUrl =  mSubBlockList.get(mpostion).thread_url;
				mBlockName = mSubBlockList.get(mpostion).subject;
				mTid = mSubBlockList.get(mpostion).tid;
				  mFid = mSubBlockList.get(mpostion).fid;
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
			return;
		}
	}


	public List<LocalThread> getSubBlockList() {
		return mSubBlockList;
	}

	/**
	 * Appends rather than replaces. The new posts are added to the list given to the constructor,
	 * which its owner sees grow, and then the ListView is told to rebind.
	 */
	public void setHotPostList(List<LocalThread> mHotPostInfos) {
		mSubBlockList.addAll(mHotPostInfos);
		notifyDataSetChanged();
	}
	/**
	 * Child views looked up at inflation and kept as the row's tag, so a recycled row is rebound
	 * without findViewById.
	 */
	static class ViewHolder {
		public TextView hotPostUserName;
		public TextView hotPostSendPostTime;
		public TextView hotPostTitle;
		public TextView hotPostContent;
		public TextView hotPostByCheck;
		public TextView hotPostByComment;
		public TextView hotPostByExellent;
		public ImageView hotPostHeaderImage;
		public ImageView hotPostByExellentImg;
		public ImageView postReplyImg;
		public LinearLayout hotPostByCheckLayout;
		public LinearLayout hotPostByCommentLayout;
		public LinearLayout hotPostByExellentLayout;
		
		public ImageView attachmentImageOne;
		public ImageView attachmentImageTwo;
		public ImageView attachmentImageThree;
		
		public LinearLayout hotpost_layout;
		public LinearLayout posttitle_layout;
		public TextView blockInfoName;
		public TextView blockInfoData;
		public TextView blockInfoCategoryText;
		public TextView blockInfoSortModeText;
		public ImageView blockInfoIcon;
		public LinearLayout blockInfoCategory;
		public LinearLayout blockInfoModerators;
		public LinearLayout blockInfoSortMode;
		public ImageView tv_order;
		public ImageView mVipImg;
    	public ImageView mGroupImg;
    	public TextView mGroupTitle;
	}
}
