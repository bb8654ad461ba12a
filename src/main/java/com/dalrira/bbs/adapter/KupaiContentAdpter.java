/*
 * Binds a list of FloorInfo replies to rows of the post content screen, one floor per row, reusing
 * rows through the usual convertView and ViewHolder pattern. getView inflates or reuses a row, and
 * initData copies one entry into it and attaches two listeners. The copied fields are author,
 * badges, text, time, floor number and quoted reply. The reply button hands the entry to the
 * Handler, and the avatar opens the author's profile screen. The row count is PageNum, taken from
 * the list size whenever a non-null list is given.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.KupaiContentActivity;
import com.dalrira.bbs.entity.FloorInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;

import java.util.List;

public class KupaiContentAdpter extends BaseAdapter
{
	private List<FloorInfo> mFloorList = null;
	/**
	 * Value returned by getCount; a null list passed to the constructor or SetFloorList leaves it
	 * unchanged, at 0 or the earlier size.
	 */
	protected int PageNum=0;
	private Context mContext; 
	private Handler mHandler;
	private Bitmap mLocatbitmap;
	/**
	 * Entry from the last reply tap, also sent as the message object.
	 */
	private FloorInfo savedFloorInfo = null;
	private int fontsize = 1;
	
	public KupaiContentAdpter(Context context,List<FloorInfo> FloorList,
			Handler handler,int fontSize){
		mContext = context; 
		mFloorList = FloorList;
		mHandler = handler;
		fontsize = fontSize;
		if(FloorList != null)
			PageNum= FloorList.size();		
	}
	
	public void SetFloorList(List<FloorInfo> FloorList){
		mFloorList = FloorList;
		if(FloorList != null)
			PageNum= FloorList.size();				
	}
	
	/**
	 * The new size reaches only rows bound afterwards, because initData applies fontsize on each
	 * bind.
	 */
	public void SetFontSize(int fontSize){
		fontsize = fontSize;
	}
	
	@Override
	public int getCount() {
		return PageNum;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A fresh row is inflated only when no view is offered for reuse. A reused row keeps its
		// holder in the tag, so every field set in initData has to be set again on each bind.
		if ((convertView == null)) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_postcontent_floor_item, null);
			holder.TopDivide = (ImageView)convertView.findViewById(R.id.divide_top);
			holder.FloorUserImg = (RoundImageView)convertView.findViewById(R.id.useriamge);
			holder.FloorUserName = (TextView)convertView.findViewById(R.id.post_replay_username);
			holder.vipImg=(ImageView)convertView.findViewById(R.id.person_ID_V);	
			holder.honorImg=(ImageView)convertView.findViewById(R.id.person_group_honor);	
			holder.testImg=(ImageView)convertView.findViewById(R.id.person_group_test);	
			holder.groupTV=(TextView)convertView.findViewById(R.id.person_info_title);
			holder.contentTV=(TextView)convertView.findViewById(R.id.content_text);
			holder.contentTV.setVisibility(View.VISIBLE);
			
			holder.FloorPosition=(TextView)convertView.findViewById(R.id.post_floor);
			holder.FloorContentLayout=(LinearLayout)convertView.findViewById(R.id.content);
			holder.FloorComeFromTx=(TextView)convertView.findViewById(R.id.come_from_text);
			holder.FloorReplayBtn=(TextView)convertView.findViewById(R.id.replay_button);
			holder.FloorReplayTime=(TextView)convertView.findViewById(R.id.replay_Time);
			holder.ReplyFloorLayout=(LinearLayout)convertView.findViewById(R.id.reply_floor_info);
			holder.mVipImg = (ImageView) convertView.findViewById(R.id.person_vip);
			holder.mGroupImg = (ImageView) convertView.findViewById(R.id.user_groupid);
			holder.mGroupTitle = (TextView) convertView.findViewById(R.id.user_grouptitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		initData(holder,position);
		
		return convertView;
	}
	
	private void initData(ViewHolder holder,final int index) {
		String FloorImagUrl=mFloorList.get(index).FloorImgUrl;
		int FloorPosition=mFloorList.get(index).FloorNum;
		String FloorUserName=mFloorList.get(index).FloorAuthor;
		String FloorAvatarstatus = mFloorList.get(index).FloorAvatarstatus;
		String FloorContent=mFloorList.get(index).FloorMessage;
		String FloorPhonerVersion=mFloorList.get(index).FloorPhoneVersion;
		String floorApkVersion=mFloorList.get(index).FloorApkVersion;
		String FloorReplayTime=mFloorList.get(index).FloorDateline;
		String ReplyBaseInfo=mFloorList.get(index).ReplyBaseInfo;
		String ReplyMessage=mFloorList.get(index).ReplyMessage;
		String mobileVersion = mFloorList.get(index).FloorMobileVersion;
		String groupid = mFloorList.get(index).groupid;
		String grouptitle = mFloorList.get(index).grouptitle;
		String vipflag = mFloorList.get(index).vipflag;
		final String FloorAuthorId=mFloorList.get(index).FloorAuthorId;
		
		//无头像地址或头像状态为0时显示默认头像
		if ("".equals(FloorImagUrl) || "0".equals(FloorAvatarstatus))
		{
			mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.coolyou_head_default);
			if (mLocatbitmap != null) {
				holder.FloorUserImg.setImageBitmap(mLocatbitmap);
			}
		}
		else {// 在线获取
			// The remote avatar is loaded only when the context is a KupaiContentActivity, through
			// that activity's shared image loader; in any other context the view keeps its
			// previous image.
			if(mContext instanceof KupaiContentActivity){
				((KupaiContentActivity)mContext).appState.mBlockImages.SynDisplayImage(FloorImagUrl, new ImageViewAware(holder.FloorUserImg));
			}
		}		

		// mGroupTitle, mGroupImg and mVipImg visibility is set on every bind for recycled rows.
		if(!TextUtils.isEmpty(grouptitle)){
			holder.mGroupTitle.setVisibility(View.VISIBLE);
			holder.mGroupTitle.setText(grouptitle);
			// The group badge shows only when a group title exists and getGroupImage returns a
			// positive resource id.
			int groupimg=Util.getGroupImage(groupid);
			if(groupimg>0){
			    holder.mGroupImg.setVisibility(View.VISIBLE);
			    holder.mGroupImg.setImageResource(groupimg);
			}else{
				holder.mGroupImg.setVisibility(View.GONE);
			}
		}else{
			holder.mGroupTitle.setVisibility(View.GONE);
			holder.mGroupImg.setVisibility(View.GONE);
		}
		
		// Only a vipflag of exactly "1" shows the VIP badge; null, empty or any other value hides
		// it.
		if(!StringUtil.isNullOrEmpty(vipflag) && vipflag.equals("1")){
			holder.mVipImg.setVisibility(View.VISIBLE);
		}else{
			holder.mVipImg.setVisibility(View.GONE);
		}
	
	    // Font size is applied before the text is set, on every bind.
	    Util.setFontSize(false, fontsize, holder.contentTV);
	    
		Util.CheckExpressionStr(mContext, holder.contentTV,FloorContent );
		
		// With phone version X and mobile version Y this reads as the come-from prefix followed by
		// X(Y).
		holder.FloorComeFromTx.setText(mContext.getResources()
				.getString(R.string.coolyou_come_from)+FloorPhonerVersion+"("+mobileVersion+")");
		holder.FloorReplayTime.setText(FloorReplayTime);
		// Floor 3 displays as "3" followed by the coolyou_floor string.
		holder.FloorPosition.setText(FloorPosition
				+ mContext.getResources().getString(R.string.coolyou_floor));
		holder.FloorUserName.setText(FloorUserName);
		
		holder.FloorReplayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry is looked up again at tap time by the bound index, then sent as
				// msg.obj with what 66666.
				savedFloorInfo = mFloorList.get(index);
				if (savedFloorInfo != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 66666; 
					msg.obj = savedFloorInfo;
					mHandler.sendMessage(msg);
				}
			}
		}); 
		holder.FloorUserImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network the tap only shows a toast; otherwise FansInfoActivity starts
				// with the author id as the uid extra.
				boolean netState = FileTypeUtil.isNetworkAvailable(mContext.getApplicationContext());
				if (!netState) {
					Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent();
				i.setClass(mContext, FansInfoActivity.class);
				i.putExtra("uid", FloorAuthorId);
				mContext.startActivity(i);
			}
		});
		
		// The quoted-reply block is shown only when both its header and message are non-empty.
		// Otherwise it is hidden, so a reused row drops an earlier quote.
		TextView replyBaseInfoTex=(TextView)holder.ReplyFloorLayout.findViewById(R.id.baseinfo_text);
		TextView replyMessageTex=(TextView)holder.ReplyFloorLayout.findViewById(R.id.reply_message_text);
		if(!ReplyBaseInfo.equals("")&&!ReplyMessage.equals("")){	
			holder.ReplyFloorLayout.setVisibility(View.VISIBLE);
			replyBaseInfoTex.setText(ReplyBaseInfo);
			Util.CheckExpressionStr(mContext, replyMessageTex, ReplyMessage);
		}
		else{
			holder.ReplyFloorLayout.setVisibility(View.GONE);	
		}
		
	}
	
	
	static class ViewHolder{
		public ImageView TopDivide;
		public RoundImageView FloorUserImg;
		public TextView FloorUserName;
		public ImageView vipImg;
		public TextView FloorComeFromTx;
		public TextView FloorPosition;
		public TextView FloorReplayBtn;
		public LinearLayout FloorContentLayout;
		public TextView FloorReplayTime;
		public LinearLayout ReplyFloorLayout;
		public ImageView honorImg;
		public ImageView testImg;
		public TextView groupTV;
		private TextView contentTV;
		ImageView mVipImg, mGroupImg;
		TextView mGroupTitle;
		
	}


}
