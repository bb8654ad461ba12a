/*
 * Lists forum blocks, each row showing a name, an icon and a coloured line combining today's and
 * total post counts. getView binds every row through downloadThumbImage. That method picks the
 * icon source, builds the count text with colours chosen by the "mytheme" preference, and sets a
 * click that opens SubBlockActivity with the whole list and the tapped position. While stateFling
 * is set, icons are looked up with getDisplayImageCache, and a placeholder is shown when that
 * returns null; otherwise DisplayContentImage loads them. clearBitmapImage recycles the two
 * default bitmaps.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BlockAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BlockInfo> mHotPostList;
	private Bitmap mLocatbitmap;
	private Bitmap mcontentLocatbitmap;
	/**
	 * Read on each bind; setStateFling changes it, and the change applies from the next getView.
	 */
	private boolean stateFling=false;
	
	public BlockAdapter(ArrayList<BlockInfo> mHotPostList, Context mContext) {
		this.mContext = mContext;
		this.mHotPostList = mHotPostList;		
		this.mLocatbitmap = ViewUtil.readBitMap(mContext, R.drawable.coolyou_head_default);
		this.mcontentLocatbitmap = ViewUtil.readBitMap(mContext, R.drawable.coolyou_post_image_default);
	}

	@Override
	public int getCount() {
		// Reads the size directly, so the list must be non-null here, unlike in getItem.
		return getHotPostList().size();	
	}

	 @Override
	 public BlockInfo getItem(int positon) {
	     return mHotPostList != null ? mHotPostList.get(positon) : null;
	}
	 
	 
	public List<BlockInfo> getHotPostList() {
		 return mHotPostList;
	 }

    public void setHotPostList(ArrayList<BlockInfo> mHotPostInfos) {
    	mHotPostList = mHotPostInfos;
    }

    @Override
	public long getItemId(int position) {
		// Ids are the row positions.
		return position;
	}
	
    
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_blockitem, null);
		    vh.layout = (RelativeLayout) convertView.findViewById(R.id.block_layout);
			vh.subject=(TextView)convertView.findViewById(R.id.postsubject);
			vh.image =(ImageView)convertView.findViewById(R.id.attachmentimg_one);
			vh.data = (TextView)convertView.findViewById(R.id.postData);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		downloadThumbImage(vh, position);
		return convertView;
	}
	
	public void downloadThumbImage(ViewHolder vh, final int position) {
		String mHotPostTitle = getHotPostList().get(position).name;
		mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);
		String postAttImageUrl = getHotPostList().get(position).icon;
		// Both counts are parsed with Integer.valueOf, so a non-numeric count throws a
		// NumberFormatException out of getView.
		String todayPosts=Util.convertNum(Integer.valueOf(getHotPostList().get(position).todayposts));
		String posts=Util.convertNum(Integer.valueOf(getHotPostList().get(position).posts));
		// The icon is used only when it is non-empty, does not start with '#' and passes
		// FileTypeUtil.isImageEx; it must be non-null, since indexOf is called on it.
		if (!"".equals(postAttImageUrl)&&postAttImageUrl.indexOf("#")!=0&&FileTypeUtil.isImageEx(postAttImageUrl)) {
			// Icons load only for a MainActivity or FansInfoActivity context; any other context
			// leaves the ImageView unchanged.
			if(mContext instanceof MainActivity){
				if(stateFling)
				{
				Bitmap bit =((MainActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl,new ImageViewAware(vh.image));
				if(bit==null)
				{
				if(mcontentLocatbitmap!=null)
				{
					vh.image.setImageBitmap(mcontentLocatbitmap);
				}
				}
				else{
					vh.image.setImageBitmap(bit);
				}
				}
				else{
				((MainActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl,new ImageViewAware(vh.image));
				}
			}
			if(mContext instanceof FansInfoActivity){
				if(stateFling)
				{
				Bitmap bit =((FansInfoActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl,new ImageViewAware(vh.image));
				if(bit==null)
				{
				if(mcontentLocatbitmap!=null)
				{
					vh.image.setImageBitmap(mcontentLocatbitmap);
				}
				}
				else{
					vh.image.setImageBitmap(bit);
				}
				}
				else{
				((FansInfoActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl,new ImageViewAware(vh.image));
				}
			}
		} else {
			if(mcontentLocatbitmap!=null)
			{
				vh.image.setImageBitmap(mcontentLocatbitmap);
			}
		}
		vh.subject.setText(mHotPostTitle);
		String todayCha=mContext.getResources().getString(R.string.coolyou_block_today);
		String postCha=mContext.getResources().getString(R.string.coolyou_block_post);
		// Label, today count, label, total count. Example: labels of length 2, today "12" and
		// total "340" give spans [0,2) label, [2,4) number, [4,6) label, [6,9) number.
		String str=todayCha+todayPosts+postCha+posts;
		SpannableString postData = new SpannableString(str);
		SharedPreferences mLocalTheme = mContext.getSharedPreferences(
				"mytheme", Context.MODE_PRIVATE);
		// Theme 0, or no saved value, selects the first colour pair; any other value selects the
		// pair ending in 2.
		int theme = mLocalTheme.getInt("theme", 0);
		if(theme==0)
		{
		// Both label ranges take the cha colour and both number ranges take the text colour.
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color)), 0,todayCha.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color)), todayCha.length()+todayPosts.length(),(todayCha.length()+todayPosts.length()+postCha.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color)), todayCha.length(),(todayCha.length()+todayPosts.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color)), todayCha.length()+todayPosts.length()+postCha.length(),str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else{
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color2)), 0,todayCha.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color2)), todayCha.length()+todayPosts.length(),(todayCha.length()+todayPosts.length()+postCha.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color2)), todayCha.length(),(todayCha.length()+todayPosts.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color2)), todayCha.length()+todayPosts.length()+postCha.length(),str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		}
        vh.data.setText(postData);
		vh.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SubBlockActivity.class);
				Bundle mBundle =new Bundle();
				// Passes the whole list and the tapped position, so BlockInfo must be Serializable
				// for the extras to be written.
				mBundle.putSerializable("mBlockListData", mHotPostList);
				mBundle.putInt("blockPos", position);
				intent.putExtras(mBundle);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Recycles the two default bitmaps and nulls them; after this, the null checks in the
	 * placeholder branches leave the image unset.
	 */
	public void clearBitmapImage(){
		if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
			mLocatbitmap.recycle();
			mLocatbitmap = null;
		}
		if (mcontentLocatbitmap != null && !mcontentLocatbitmap.isRecycled()) {
			mcontentLocatbitmap.recycle();
			mcontentLocatbitmap = null;
		}
	}

	/**
	 * Caches the row's views so that binding a reused row skips findViewById.
	 */
	static class ViewHolder {
		public RelativeLayout layout;
		public TextView subject;
		public ImageView image;
		public TextView data;
	}

	public boolean isStateFling() {
		return stateFling;
	}

	public void setStateFling(boolean stateFling) {
		this.stateFling = stateFling;
	}
	
	
	
}
