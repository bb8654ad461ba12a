/*
 * Shows blocks as rows with a cover image, a name, a description and a styled line of today's and
 * total post counts. A tap on a row records an analytics event and opens SubBlockActivity with the
 * list and the position. The stateFling flag chooses between a cache-only image lookup with a
 * placeholder and a full image load. Cover images load only when the context is MainActivity or
 * FansInfoActivity. clearBitmapImage recycles the placeholder bitmaps, and rows bound after that
 * get no placeholder.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 板块列表适配器
 * 
 */
public class BlockListAdapter extends BaseAdapter {

	private static final String TAG = "HotPostListAdapter";
	private Context mContext;
	private ArrayList<BlockInfo> mHotPostList;
	private Bitmap mLocatbitmap;//头像加载失败时显示图片
    /**
     * Decoded once in the constructor and shared by every row as the fallback cover image.
     */
    private Bitmap mcontentLocatbitmap; // 帖子内容图片
    /**
     * True by default, so covers are first taken only from the cache.
     */
    private boolean stateFling=true;
	public BlockListAdapter(Context cntext, ArrayList<BlockInfo> arrayList,Handler handler) {
		this.mContext = cntext;
		CoolYouAppState.getInstance();
		mHotPostList = arrayList;
		mLocatbitmap = ViewUtil.readBitMap(cntext,
				R.drawable.coolyou_head_default);
		mcontentLocatbitmap= ViewUtil.readBitMap(cntext,
				R.drawable.coolyou_post_image_default);
		
	}

	@Override
	public BlockInfo getItem(int position) {
		// Returns null when no list is set, rather than throwing.
		return mHotPostList != null?mHotPostList.get(position):null;
	}
	public ArrayList<BlockInfo> getHotPostList() {
		return mHotPostList;
	}

	public void setHotPostList(ArrayList<BlockInfo> mHotPostInfos) {
		this.mHotPostList = mHotPostInfos;
	}

	@Override
	public int getCount() {
		// Reports 0 rows while the list is null, so the view asks for nothing.
		int nCount = 0;
		if (getHotPostList() != null) {
			nCount = getHotPostList().size();
		}
		return nCount;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_block_listitem , null);
			holder.hotPostUserName = (TextView) convertView
					.findViewById(R.id.postuserName);
			holder.hotPostTitle = (TextView) convertView
					.findViewById(R.id.postsubject);
			holder.attachmentImageOne = (ImageView) convertView
					.findViewById(R.id.attachmentimg_one);
			holder.hotPostByCheck = (TextView) convertView
					.findViewById(R.id.postData);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on each bind, so a reused view opens the block at its current
		// position.
		hotPostBlockClick(convertView,position);
		downloadThumbImage(holder, position);

		return convertView;
	}
	/**
	 * 点击板块进入相应板块
	 * 
	 * @param view
	 * @param position
	 */
	void hotPostBlockClick(View view,final int position) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The event carries the row position under a key taken from a string resource.
				map.put(mContext.getResources().getString(R.string.coolyou_postid), String.valueOf(position));
				MobclickAgent.onEvent(mContext, "blockPosClick", map);
				Intent i = new Intent(mContext, SubBlockActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mBlockListData",mHotPostList);
				mBundle.putInt("blockPos", position);
				i.putExtras(mBundle);
				mContext.startActivity(i);
			}
		});
	}	
    @SuppressLint("NewApi")
	public void downloadThumbImage(ViewHolder viewHolder,int position) {
		// Any exception while reading or formatting the block falls into the catch below, which
		// clears the row's texts.
		try {
	               //板块简介
					String mDescription = getHotPostList().get(position).description;
					//板块名称
					String mHotPostTitle = getHotPostList().get(position).name;
					mHotPostTitle = FileTypeUtil
							.dealWithSpecialChar(mHotPostTitle);
					// 板块封面
					String iconUrl = getHotPostList().get(position).icon;
					//今日新帖
					String todayPosts = Util.convertNum(Integer.valueOf(getHotPostList().get(position).todayposts));
					//板块总帖子
					String  posts=Util.convertNum(Integer.valueOf(getHotPostList().get(position).posts));
					// A cover is loaded only if the icon is not empty, does not start with "#",
					// and isImageEx accepts it; otherwise the placeholder is used.
					if(!"".equals(iconUrl) && (iconUrl.indexOf("#") != 0) && FileTypeUtil.isImageEx(iconUrl)) {
							if(mContext instanceof MainActivity){
								// In cache-only mode a cache miss shows the placeholder and
								// nothing is downloaded; otherwise DisplayContentImage loads the
								// URL into the view.
								if (stateFling) {
									
									Bitmap bit=((MainActivity) mContext).appState.mBlockImages.getDisplayImageCache(iconUrl,new ImageViewAware(viewHolder.attachmentImageOne));
									if (bit==null) {
										if (mcontentLocatbitmap!=null) {
											viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
										}
									}else {
										viewHolder.attachmentImageOne.setImageBitmap(bit);
									}
								}else {
									((MainActivity) mContext).appState.mBlockImages.DisplayContentImage(
											iconUrl,new ImageViewAware(viewHolder.attachmentImageOne));
								}
						
					}
					// Same cache-or-load choice as above, for the FansInfoActivity app state.
					if(mContext instanceof FansInfoActivity){
						if (stateFling) {
							
							Bitmap bit=((FansInfoActivity) mContext).appState.mBlockImages.getDisplayImageCache(iconUrl,new ImageViewAware(viewHolder.attachmentImageOne));
							if (bit==null) {
								if (mcontentLocatbitmap!=null) {
									viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
								}
							}else {
								
								viewHolder.attachmentImageOne.setImageBitmap(bit);
								
							}
						}else {
							((FansInfoActivity) mContext).appState.mBlockImages.DisplayContentImage(
									iconUrl,new ImageViewAware(viewHolder.attachmentImageOne));
						}
						
					}
					}else {
						if (mcontentLocatbitmap!=null) {
							viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
						}
						
					}

					viewHolder.hotPostUserName.setText(mDescription);
					viewHolder.hotPostTitle.setText(mHotPostTitle);
					String todayCha = mContext.getResources().getString(R.string.coolyou_block_today); // 今日
		        	String postCha = mContext.getResources().getString(R.string.coolyou_block_post); // 帖子
		        	// Example: with todayCha and postCha each 2 chars, todayPosts "15" and posts
		        	// "300", postStr has 9 chars; label color covers [0,2) and [4,6), number color
		        	// covers [2,4) and [6,9).
		        	String postStr =  todayCha + todayPosts + postCha + posts;
		        	SpannableString sp = new SpannableString(postStr);  
		        	// 标签文字颜色设置
		        	sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color)), 0,todayCha.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		        	sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color)), todayCha.length() + todayPosts.length(), todayCha.length() + todayPosts.length()+ postCha.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		        	// 数字颜色设置
		        	sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color)), todayCha.length(), todayCha.length() + todayPosts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		        	sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color)), todayCha.length() + todayPosts.length()+ postCha.length(), postStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		        	viewHolder.hotPostByCheck.setText(sp);
		
		} catch (Exception e) {
			// Clears only the three texts; the cover image keeps whatever the view last showed.
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
			viewHolder.hotPostUserName.setText("");
			viewHolder.hotPostTitle.setText("");
			viewHolder.hotPostByCheck.setText("");
		}
	}
    

	// 清空Bitmap对象
	public void clearBitmapImage() {
		// Both bitmaps are checked and nulled after recycling, so later binds skip placeholder
		// assignment and nothing is recycled twice.
		if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
			mLocatbitmap.recycle();
			mLocatbitmap = null;
			
		}
		if (mcontentLocatbitmap!=null&& !mcontentLocatbitmap.isRecycled()) {
			 mcontentLocatbitmap.recycle();
			 mcontentLocatbitmap=null;
		}
	}


	static class ViewHolder {
		public TextView hotPostUserName;
		public TextView hotPostTitle;
		public ImageView attachmentImageOne;
		public TextView hotPostByCheck;
	}

	
	
	
	
	public boolean isStateFling() {
		return stateFling;
	}


	/**
	 * Affects only rows bound after the call; rows already shown keep their images.
	 */
	public void setStateFling(boolean stateFling) {
		this.stateFling = stateFling;
	}


	
}
