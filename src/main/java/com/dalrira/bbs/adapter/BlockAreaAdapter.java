/*
 * Binds block entries into list rows, each with an icon, a name and a follow button whose icon
 * depends on whether the list shows followed blocks. A tap on a row behaves in one of two ways. In
 * edit mode, switched on for every instance through the static setImgVisibility, it sends a
 * favorite or unfavorite request through BlockListQuest to the given handler. Otherwise it opens
 * SubBlockActivity or SubBlockBugActivity with the whole list and the row position. The context
 * must be a MainActivity, because the click handler and the icon loading cast to it.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.activity.SubBlockBugActivity;
import com.dalrira.bbs.data.BlockListQuest;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;

/**
 * 板块区域适配器
 * 
 */
public class BlockAreaAdapter extends BaseAdapter {

	private static final String TAG = "BlockAreaAdapter";
	private Context mContext;
	private ArrayList<BlockInfo> mBlockDataList = null;
	private BlockHolder holder;
	/**
	 * Static, so one setImgVisibility call switches edit mode for all instances at once; it is
	 * read both when a row is bound and when a row is tapped.
	 */
	private static Boolean isShowImg= false;
	/**
	 * Read once in the constructor; a nonzero value selects the drawables ending in 2 in
	 * isShowEditable, and later preference changes need a new adapter.
	 */
	private int theme=0;
	/**
	 * True when the list shows followed blocks: it selects the reduce icon and the unfavorite
	 * request, otherwise the add icon and the favorite request.
	 */
	private Boolean isPayAttentionArea;
	/**
	 * Passed to every BlockListQuest created on a tap, so request results come back through this
	 * handler.
	 */
	private Handler mHander;
	public BlockAreaAdapter(Context cntext, ArrayList<BlockInfo> arrayList,Handler handler,Boolean isPayAttentionArea) {
		this.mContext = cntext;
		mBlockDataList = arrayList;
		mHander=handler;
		this.isPayAttentionArea=isPayAttentionArea;
		// Mode 0 is MODE_PRIVATE; a missing key yields theme 0, the default backgrounds.
		final SharedPreferences settings = cntext.getSharedPreferences("mytheme", 0);
		theme = settings.getInt("theme", 0);
		
	}

	@Override
	public int getCount() {
		return mBlockDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBlockDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rltView = null;
		BlockHolder holder;
		if (rltView == null) {
			rltView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_blockitem, null);
			holder = new BlockHolder();
			holder.blockImg = (ImageView) rltView.findViewById(R.id.block_img);
			holder.blockNameText = (TextView) rltView
					.findViewById(R.id.block_name_text);
			holder.blockClickImg = (ImageView) rltView
					.findViewById(R.id.guanzhu_iv);
			holder.blockLayout=(RelativeLayout)rltView.findViewById(R.id.block_layout);
			rltView.setTag(holder);
		} else {
			holder = (BlockHolder) rltView.getTag();
		}
		// The button is made clickable and the listener attached before isShowEditable runs last,
		// because that step decides whether the button is shown at all.
		initPayAttentionImg(holder.blockClickImg,position);
		blockLayoutClick(holder.blockLayout,holder.blockClickImg,position);
		downloadBlockData(holder, position);//板块内容转存方法
		isShowEditable(holder,position);
		
		return rltView;
	}
/**
 * 渲染是否可编辑的图标
 * @param blockHolder
 * @param position
 */
	private void isShowEditable(BlockHolder blockHolder, int position) {
		// Example: in edit mode a block whose recommend is "yes" gets its button hidden and the
		// plain background, while any other block shows the button over the edit background.
		if (isShowImg) {
			if(mBlockDataList.get(position).recommend.equals("yes")){
				//隐藏图片
				 blockHolder.blockClickImg.setVisibility(View.GONE);
				if (theme != 0) {
					blockHolder.blockLayout.setBackgroundResource(R.drawable.qiku_blockitem_bg2);
				} else {
					blockHolder.blockLayout.setBackgroundResource(R.drawable.qiku_blockitem_bg);
				}
			}else{
				blockHolder.blockClickImg.setVisibility(View.VISIBLE);
				if (theme != 0) {
					blockHolder.blockLayout.setBackgroundResource(R.drawable.qiku_blockitem_edit_bg2);
				} else {
					blockHolder.blockLayout.setBackgroundResource(R.drawable.qiku_blockitem_edit_bg);
				}
			}

		}else{
			 // Outside edit mode the follow button is hidden for every row and the background is
			 // not touched here.
			 blockHolder.blockClickImg.setVisibility(View.GONE);
		}
		
	}
/**
 * 初始化关注板块按钮
 * @param imageView
 * @param position
 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initPayAttentionImg(ImageView imageView,int position) {
		if (isPayAttentionArea) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.coolyou_block_reduce));
		} else {
			imageView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.coolyou_to_block_add));
		}
		// The non-edit branch of the click listener checks this flag before opening a block, so it
		// is set again on each bind.
		imageView.setClickable(true);
	}
	/**
	 * 关注板块图片点击事件
	 * @param imageView
	 * @param position
	 */
	private synchronized void blockLayoutClick(final RelativeLayout _relativeLayout,
			final ImageView imageView,final int position) {
		// The listener reads isShowImg and isPayAttentionArea at tap time, so changing either
		// takes effect on already shown rows.
		_relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if the adapter was built with any context
				// other than MainActivity.
				boolean isConnect = ((MainActivity) mContext).appState
						.isNetworkConnected();// 链接网络
				if (isShowImg) {
					if (isConnect) {
						boolean isLogin = Util.isLogin(mContext);// 是否已经登入
						if (isLogin) {
							String fid = mBlockDataList.get(position).fid;
							// Recommended blocks cannot be followed or unfollowed, so a tap on
							// them in edit mode does nothing.
							if (!mBlockDataList.get(position).recommend.equals("yes")) {
								if (isPayAttentionArea) {
									imageView.setBackgroundDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.coolyou_block_reduce_press));
									// Blocks repeated taps while the request runs;
									// setOnClickListener on the next bind makes the row clickable
									// again.
									_relativeLayout.setClickable(false);
									BlockListQuest mBlockListParseData = new BlockListQuest(
											mContext, mHander, true);
									// Both branches send with the same handler and code 551; only
									// the mod value and the block fid in the query differ.
									mBlockListParseData
											.sendPostData(
													"https://forum.example/apkapi/blockforums.php?mod=unfavorite&id="
															+ fid,
													551);
								} else {
									imageView
											.setBackgroundDrawable(mContext
													.getResources()
													.getDrawable(
															R.drawable.coolyou_to_block_add_press));
									_relativeLayout.setClickable(false);
									BlockListQuest mBlockListParseData = new BlockListQuest(
											mContext, mHander, true);
									mBlockListParseData
											.sendPostData(
													"https://forum.example/apkapi/blockforums.php?mod=favorite&id="
															+ fid,
													551);
								}
							}
						} else {
							// Not logged in: the login flow starts with MainActivity as its
							// listener and no request is sent.
							LoginActivity mLoginActivity = new LoginActivity(
									mContext, false);
							mLoginActivity.setLoginListener((MainActivity) mContext);
							mLoginActivity.Login();

						}
					} else {
						FileTypeUtil.showMsgDialog(mContext,
								R.string.coolyou_network_connect_fail);
					}
				}else{
					if (imageView.isClickable()) {
						 // Only isbugforum equal to 1 opens SubBlockBugActivity; any other value
						 // opens SubBlockActivity.
						 boolean isbugforum= mBlockDataList.get(position).isbugforum == 1 ? true : false;
						if (!isbugforum) {
							Intent i = new Intent(mContext, SubBlockActivity.class);
							Bundle mBundle = new Bundle();
							// The whole list and the position are passed, so the target screen can
							// find the tapped block in the list.
							mBundle.putSerializable("mBlockListData", mBlockDataList);
							mBundle.putInt("blockPos", position);
							i.putExtras(mBundle);
							mContext.startActivity(i);
						} else {
							Intent i = new Intent(mContext, SubBlockBugActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("mBlockListData",
									mBlockDataList);
							mBundle.putInt("blockPos", position);
							i.putExtras(mBundle);
							mContext.startActivity(i);
						}
					}
					

				}
			}
		});
	}
	
	private void downloadBlockData(BlockHolder blockHolder, int position) {
		// 板块图片转存
		String blockImg = mBlockDataList.get(position).icon;
		// An empty icon string falls back to the bundled default image instead of the image
		// loader.
		if (!"".equals(blockImg)) {
			((MainActivity) mContext).appState.mBlockImages
					.SynDisplayBlockImage(blockImg, new ImageViewAware(
							blockHolder.blockImg));
		} else {
			Bitmap mLocatbitmap = BitmapFactory.decodeResource(
					mContext.getResources(),
					R.drawable.coolyou_block_default_img);
			if (mLocatbitmap != null) {
				blockHolder.blockImg
						.setImageBitmap(mLocatbitmap);
			}
		}

		// 板块名称转存
		String blockName = mBlockDataList.get(position).name;
		blockHolder.blockNameText.setText(blockName);

		// 板块今天的帖子数量
		String todayposts = mBlockDataList.get(position).todayposts;
		// 板块收藏次数
		String favtimes = mBlockDataList.get(position).favtimes;
	}

	public static class BlockHolder {

		public RelativeLayout blockLayout;

		public ImageView blockImg;

		public TextView blockNameText;

		public ImageView blockClickImg;

	}
	/**
	 * 设置是否为已关注板块区域
	 */
    public void setIsPayAttentionArea(Boolean isAttention){
    	// Takes effect for icons on the next bind and for requests on the next tap.
    	this.isPayAttentionArea=isAttention;
    }
    
    public static void setImgVisibility(Boolean isShow){
    	BlockAreaAdapter.isShowImg=isShow;
    	
    }

}
