/*
 * Adapts a list of system-info items into list rows, reusing each row's inflated views through a
 * holder stored as the view's tag. getView binds the text, the "new" badge and the head image
 * through InfoVisble, then attaches a click handler through threadViewClick. Clicking hides the
 * badge and, when the item's Url is not empty, opens PostFinalActivity with the url, tid and pid
 * as extras. The list and the single head-image URL used for every row can be replaced later
 * through setSysList and setheadimg.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.SystemNewsListActivity;
import com.dalrira.bbs.entity.SysInfoItem;

import java.util.ArrayList;

public class SysListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SysInfoItem> infoList;
	/**
	 * Holds the bundled default head bitmap; it is decoded again on every bind that has no
	 * head-image URL and overwritten each time.
	 */
	private Bitmap mLocatbitmap;
	/**
	 * One head-image URL shared by all rows; null or empty makes every row show the bundled
	 * default drawable.
	 */
	private String mHeadImg;
	class ViewHolder {
		public TextView dateView;
		public TextView descripView;
		public ImageView headimg;
		public TextView badgeImage;
	}
	
	/**
	 * Written by the click listener just before the intent is built, so these only ever hold the
	 * last clicked item's values.
	 */
	private String mUrl;
	private String mTid;
	private String mPid;
	
	public SysListAdapter(Context context ,ArrayList<SysInfoItem> infoList,String Headimag) {
		mContext = context;
		this.infoList = infoList;
		this.mHeadImg = Headimag;
	}
	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The holder is created only when a row is inflated; recycled rows read it back from the
		// tag, so findViewById runs once per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_sys_info_item,
					null);

			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.update_item);
			
			viewHolder.descripView = (TextView) convertView
					.findViewById(R.id.content_item);
			
			viewHolder.headimg = (ImageView) convertView
					.findViewById(R.id.HeadImg);
			
			viewHolder.badgeImage = (TextView)convertView.findViewById(R.id.sys_BadgeImg);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		InfoVisble(viewHolder,position);
		// The listener is replaced on every bind, so a recycled row opens the item at its current
		// position, not the one it was first built for.
		threadViewClick(convertView,viewHolder,position);
		return convertView;
	}
	
	/**
	 * Fills in date, content, the "new" badge and the head image of an item.
	 * @param viewholder
	 * @param position
	 */
	private void InfoVisble(ViewHolder viewholder,int position){
		String isNew = infoList.get(position).isNew;
		String date = infoList.get(position).mDateTime; 
		String content =  infoList.get(position).Content;
		
		viewholder.dateView.setText(date);
		viewholder.descripView.setText(content);
		// Matches on the last character only: "1" or "01" shows the badge, "0" or "10" hides it.
		if(isNew.endsWith("1")){
			viewholder.badgeImage.setVisibility(View.VISIBLE);
		} else {
			viewholder.badgeImage.setVisibility(View.INVISIBLE);
		}
		
		if(!("").equals(mHeadImg) && mHeadImg != null){
			// The remote image is loaded only when the context is SystemNewsListActivity, through
			// its appState image loader; any other context leaves the row's previous image
			// untouched.
			if (mContext instanceof SystemNewsListActivity) {
				final SystemNewsListActivity sysActivity=(SystemNewsListActivity)mContext; 
				sysActivity.appState.mBlockImages.SynDisplayImage( mHeadImg,
						 new ImageViewAware(viewholder.headimg) );
			}
			
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the bitmap's
			// memory.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;  
			opt.inPurgeable = true;  
			opt.inInputShareable = true;

			mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.coolyou_head_default,opt);
			if (mLocatbitmap != null) {
				viewholder.headimg.setImageBitmap(mLocatbitmap);
			}
		}
	}
	
	/**
	 * Clears the "new" badge on click and opens the post if the item has a url.
	 * @param mSysView
	 * @param viewHolder
	 * @param position
	 */
	private void threadViewClick(View mSysView, final ViewHolder viewHolder, final int position){
		mSysView.setId(position);
	
		mSysView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Hides the badge only on the view; the item's isNew is unchanged, so the badge
				// shows again when the row is next bound.
				viewHolder.badgeImage.setVisibility(View.INVISIBLE);
				
				try{
				mUrl = infoList.get(position).Url;
				mTid = infoList.get(position).Tid;
				mPid = infoList.get(position).Pid;
				
				Intent intent = new Intent();
				intent.putExtra("urladdress",mUrl);
				intent.putExtra("tid", mTid);
				intent.putExtra("fid", mPid);
				
				// With an empty Url the extras are built but nothing starts; any exception while
				// reading the item or starting the activity is only logged.
				if(!mUrl.equals("")){
				intent.setClass(mContext, PostFinalActivity.class);
                mContext.startActivity(intent);
				}
				} catch (Exception e) {
					e.printStackTrace();
				Log.d("SysListAdapter","Exception="+e);
				}
			}
		});
	}
	/**
	 * Only swaps the list reference; rows already on screen keep their old content until the list
	 * view binds them again.
	 */
	public void setSysList(ArrayList<SysInfoItem> mSysList) {
		this.infoList = mSysList;
	}
	
	public void setheadimg(String headimg){
		this.mHeadImg = headimg;
	}
}
