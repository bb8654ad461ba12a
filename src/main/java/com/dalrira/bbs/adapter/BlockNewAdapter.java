/*
 * Shows a list of blocks two to a row. getCount turns the entry count into a row count, and
 * getView maps row p to entries 2p and 2p+1, filling the left half and either filling or hiding
 * the right half. downloadThumbImage fills one half from one entry: the icon or a placeholder, the
 * title, a two-colour line of today's and total post counts, and a tap handler that opens
 * SubBlockActivity with the whole list and that entry's index. The cached size must match the
 * list, so replace the list through setHotPostList. clearBitmapImage recycles the two placeholder
 * bitmaps.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class BlockNewAdapter extends BaseAdapter {

	private ArrayList<BlockInfo> mHotPostList;// 保存具体板块数据
	private Context mContext;
	/**
	 * Both placeholders are decoded once in the constructor. Block icons use mcontentLocatbitmap;
	 * after clearBitmapImage both are null, and the icon code then leaves the ImageView as it was.
	 */
	private Bitmap mLocatbitmap;
	private Bitmap mcontentLocatbitmap;
	private boolean stateFling = false;// 当前listview滚动状态
	/**
	 * Entry count, not row count, kept equal to the list size by the constructor and
	 * setHotPostList; getView tests entry indexes against this value rather than the list itself.
	 */
	private int size;

	public BlockNewAdapter(ArrayList<BlockInfo> mHotPostInfos, Context context) {
		mContext = context;
		mHotPostList = mHotPostInfos;
		mLocatbitmap = ViewUtil.readBitMap(context,R.drawable.coolyou_head_default);
		mcontentLocatbitmap = ViewUtil.readBitMap(context,R.drawable.coolyou_post_image_default);
		// This count is taken here and again in setHotPostList, and getView checks its bounds
		// against it.
		size = mHotPostInfos.size();
	}

	/**
	 * Rounds half the entry count up so an odd last entry still gets a row: 5 entries gives 5/2 =
	 * 2, and 2*2 = 4 < 5, so 3 rows; 4 entries gives exactly 2. A null list gives 0.
	 */
	@Override
	public int getCount() {
		int cout = 0;
		if (getHotPostList() != null) {
			cout = getHotPostList().size() / 2;
			if (cout*2 < getHotPostList().size()) {
				cout = cout + 1;
			}
		}
		return cout;
	}

	/**
	 * Indexes the flat entry list directly with the given position and returns null when the list
	 * is null.
	 */
	@Override
	public Object getItem(int position) {
		return (mHotPostList != null) ? mHotPostList.get(position) : null;
	}

	public List<BlockInfo> getHotPostList() {
		return mHotPostList;
	}

	public void setHotPostList(ArrayList<BlockInfo> mHotPostInfos) {
		this.mHotPostList = mHotPostInfos;
		// A null list is allowed here and makes size 0.
		this.size = (mHotPostInfos != null) ? mHotPostInfos.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Fields ending in 1 belong to the left half of a row, those ending in 2 to the right half.
	 */
	static class ViewHolder {
		public TextView subject1;
		public TextView data1;
		public ImageView image1;
		public RelativeLayout layout1;
		
		public TextView subject2;
		public TextView data2;
		public ImageView image2;
		public RelativeLayout layout2;
	}

	/**
	 * Reuses the holder stored in a recycled row's tag, so the lookups below run only when a row
	 * is first inflated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_block_newitem, null);
			vh.layout1 = (RelativeLayout)convertView.findViewById(R.id.block_item1);
			vh.layout2 = (RelativeLayout)convertView.findViewById(R.id.block_item2);
			vh.subject1 = (TextView) convertView.findViewById(R.id.postsubject1);
			vh.subject2 = (TextView) convertView.findViewById(R.id.postsubject2);
			vh.image1 = (ImageView) convertView.findViewById(R.id.attachmentimg_one1);
			vh.image2 = (ImageView) convertView.findViewById(R.id.attachmentimg_one2);

			vh.data1= (TextView) convertView.findViewById(R.id.postData1);
			vh.data2= (TextView) convertView.findViewById(R.id.postData2);

			convertView.setTag(vh);
		}
		// 每行显示两个板块
		if(position*2<size) {
			// Row p's left entry is 2p. With 5 entries, row 2 shows entry 4 on the left, and 5 is
			// not below size, so the right half is hidden.
			downloadThumbImage(vh, position*2, true);
		}
		if((position*2+1)<size) {
			// Visibility is set on every bind because a recycled row may have been hidden when it
			// last showed an odd final entry.
			vh.layout2.setVisibility(View.VISIBLE);
			downloadThumbImage(vh, position*2 + 1, false);
		}else{
			vh.layout2.setVisibility(View.GONE);
		}


		return convertView;
	}

	/**
	 * Here position is an entry index, not a row, and first picks the left or right views.
	 * todayposts and posts go through Integer.valueOf, so each must hold a decimal integer string
	 * or a NumberFormatException is thrown.
	 */
	public void downloadThumbImage(ViewHolder vh, final int position,boolean first) {
		String mHotPostTitle = mHotPostList.get(position).name;
		mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);
		String  iconUrl = mHotPostList.get(position).icon;

		final String todayPosts = Util.convertNum(Integer.valueOf(mHotPostList.get(position).todayposts));
		final String posts = Util.convertNum(Integer.valueOf(mHotPostList.get(position).posts));
		if(first){

			// The placeholder is set only when the icon is empty, starts with '#', or lacks an
			// image extension. Otherwise the app's block image loader shows the icon. A null icon
			// throws on indexOf.
			if ("".equals(iconUrl)|| iconUrl.indexOf("#")==0||!FileTypeUtil.isImageEx(iconUrl)) {
				if (mcontentLocatbitmap != null)
					vh.image1.setImageBitmap(mcontentLocatbitmap);
			} else {
				CoolYouAppState.getInstance().mBlockImages.DisplayContentImage(iconUrl, new ImageViewAware(vh.image1));
			}

			vh.subject1.setText(mHotPostTitle);
			String todayCha = mContext.getResources().getString(R.string.coolyou_block_today);
			String postCha = mContext.getResources().getString(R.string.coolyou_block_post);
			// The line is label, count, label, count. Spans colour the labels with one colour and
			// the counts with another. For example, with labels of 2 characters and counts "15"
			// and "300", the labels cover [0,2) and [4,6) and the counts cover [2,4) and [6,9).
			String str = todayCha + todayPosts + postCha + posts;
			SpannableString postData = new SpannableString(str);

			// A missing theme reads as 0 and selects the first palette; any other stored value
			// selects the second.
			int theme = mContext.getSharedPreferences("mytheme", Context.MODE_PRIVATE).getInt("theme", 0);
			if (theme == 0) {
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color)), 0, todayCha.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color)),
						todayCha.length() + todayPosts.length(), todayCha.length() + todayPosts.length() + postCha.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color)),
						todayCha.length(), todayCha.length() + todayPosts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color)),
						todayCha.length() + todayPosts.length() + postCha.length(), str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color2)), 0, todayCha.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_cha_text_color2)),
						todayCha.length() + todayPosts.length(), todayCha.length() + todayPosts.length() + postCha.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color2)),
						todayCha.length(), todayCha.length() + todayPosts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				postData.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.coolyou_block_text_color2)),
						todayCha.length() + todayPosts.length() + postCha.length(), str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			vh.data1.setText(postData);
			// The listener is replaced on each bind so that a recycled row opens the entry it now
			// shows, not the one it showed before.
			vh.layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SubBlockActivity.class);
					Bundle mBundle = new Bundle();
					// The whole list goes along with the tapped entry's index, not just the one
					// entry.
					mBundle.putSerializable("mBlockListData", mHotPostList);
					mBundle.putInt("blockPos", position);
					intent.putExtras(mBundle);
					mContext.startActivity(intent);
				}
			});
		}else{
			if ("".equals(iconUrl)|| iconUrl.indexOf("#")==0 || !FileTypeUtil.isImageEx(iconUrl)) {
				if (mcontentLocatbitmap != null){
					vh.image2.setImageBitmap(mcontentLocatbitmap);
				}
			} else {
				CoolYouAppState.getInstance().mBlockImages.DisplayContentImage(iconUrl, new ImageViewAware(vh.image2));
			}
			vh.subject2.setText(mHotPostTitle);
			String todayCha = mContext.getResources().getString(R.string.coolyou_block_today);
			String postCha = mContext.getResources().getString(R.string.coolyou_block_post);
			String str = todayCha + todayPosts + postCha + posts;
			SpannableString postData = new SpannableString(str);
			int theme = mContext.getSharedPreferences("mytheme", Context.MODE_PRIVATE).getInt("theme", 0);
			// Same span layout as the left half, with each colour resolved once from the theme.
			int chaColor = mContext.getResources().getColor(theme == 0 ? R.color.coolyou_block_cha_text_color : R.color.coolyou_block_cha_text_color2);
			int textColor = mContext.getResources().getColor(theme == 0 ? R.color.coolyou_block_text_color : R.color.coolyou_block_text_color2);
			postData.setSpan(new ForegroundColorSpan(chaColor), 0, todayCha.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			postData.setSpan(new ForegroundColorSpan(chaColor),
					todayCha.length() + todayPosts.length(), todayCha.length() + todayPosts.length() + postCha.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			postData.setSpan(new ForegroundColorSpan(textColor),
					todayCha.length(), todayCha.length() + todayPosts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			postData.setSpan(new ForegroundColorSpan(textColor),
					todayCha.length() + todayPosts.length() + postCha.length(), str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.data2.setText(postData);
			vh.layout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SubBlockActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("mBlockListData", mHotPostList);
					mBundle.putInt("blockPos", position);
					intent.putExtras(mBundle);
					mContext.startActivity(intent);
				}
			});
		}


	}

	/**
	 * Each bitmap is recycled only if it still exists and is not already recycled, then set to
	 * null so the null checks in downloadThumbImage stop handing it to an ImageView.
	 */
	public void clearBitmapImage() {
		if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
			mLocatbitmap.recycle();
			mLocatbitmap = null;
		}
		if (mcontentLocatbitmap != null && !mcontentLocatbitmap.isRecycled()) {
			mcontentLocatbitmap.recycle();
			mcontentLocatbitmap = null;
		}
	}

	public boolean isStateFling() {
		return stateFling;
	}

	public void setStateFling(boolean stateFling) {
		this.stateFling = stateFling;
	}
}
