/*
 * Shows a list of KupaiActivityInfo entries, one banner image and a shortened description per row,
 * and reports taps to the Handler given at construction. getView builds or reuses a row. initView
 * fills its image and text. onClick tags three child views with the position and attaches
 * listeners through onViewClick. The listeners read the entry back from mList by that tag, so
 * mList must still hold the same entries when a tap arrives. Rows are kept per position in viewMap
 * instead of being recycled through convertView.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.KupaiActivityInfo;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.ScaleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class KupaiActivityListAdapter extends ArrayListAdapter<KupaiActivityInfo> {

	/**
	 * Position of the most recently tapped row; the click listeners write it just before using it
	 * as arg1 and as the mList index.
	 */
	private int mpostion;
	/**
	 * Suffix added to descriptions cut at MAX_NUM characters, read once from resources in the
	 * constructor.
	 */
	private String apostrophe;
    private Context mContext;
    private Handler mHandler;
    private CoolYouAppState appState;
    private ArrayList<KupaiActivityInfo> mList;
    /**
     * Row views keyed by list position; once a position has a view, that view is returned again
     * for that position and the passed convertView is ignored, and nothing here removes entries,
     * not even setList.
     */
    private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
    
	private static final String TAG = "SpecialListAdapter";
    private static final int MAX_NUM = 30; //描述文字显示的最大字符数
    
    public KupaiActivityListAdapter(Context context, ArrayList<KupaiActivityInfo> list, Handler handler) {
		super(context);
    	this.mContext = context;
    	this.mHandler = handler;
    	mList = list;
    	appState = CoolYouAppState.getInstance();
    	apostrophe = mContext.getResources().getString(R.string.coolyou_kupai_apostrophe);
	} 
    
	@Override
	public KupaiActivityInfo getItem(int index) {
		// Returns null only when no list is set; an index outside the list still throws from
		// ArrayList.get.
		return mList != null ? mList.get(index) : null;
	}

	@Override
	public ArrayList<KupaiActivityInfo> getList(){
		return mList;
	}

	@Override
	public void setList(ArrayList<KupaiActivityInfo> list){
		mList = list;
	}

	@Override
	public int getCount() {
		return getList() != null?getList().size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParentViewHolder holder;
		// A missing key and a key mapped to null both lead to inflating a fresh parent layout;
		// otherwise the stored view and the holder in its tag are bound again.
		if(!viewMap.containsKey(position) || viewMap.get(position) == null) {
			holder = new ParentViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_kupai_activity_parent, null);
			holder.leftItemLayout = (LinearLayout) convertView.findViewById(R.id.item_left);
			holder.rightItemLayout = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.leftChildHolder = new ViewHolder();
			holder.rightChildHolder = new ViewHolder();
			initHolderView(holder.leftItemLayout, holder.leftChildHolder);
			convertView.setTag(holder);
			viewMap.put(position, convertView);
		} else {
        	convertView = viewMap.get(position);
        	holder = (ParentViewHolder) convertView.getTag();
        }
		//只填充左边的子view
		initView(holder.leftChildHolder, position);
		// Tags and listeners are set again on every bind, so the stored view always reports the
		// current position.
		onClick(holder.leftChildHolder.iv_image, holder.leftChildHolder.ll_details, 
				holder.leftChildHolder.tv_description, position);
		return convertView;
	}
	
	//这里主要是初始化孩子view
	private void initHolderView(View convertView, ViewHolder holder) {
		holder.iv_image = (ScaleImageView) convertView.findViewById(R.id.iv_image);
		holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
		holder.ll_details = (LinearLayout) convertView.findViewById(R.id.ll_details);
	}

	//设置点击属性，并为view设置tag属性，以区分他们
	void onClick(ImageView iv_image, LinearLayout ll_details,
			TextView tv_description, int position) {
		// The tag is the Integer position that the listener casts back and uses to index mList.
		iv_image.setTag(position);
		ll_details.setTag(position);
		tv_description.setTag(position);
		onViewClick(iv_image);
		onViewClick(tv_description);
		onViewClick(ll_details);
	}

	//监听事件
	void onViewClick(View mPostView) {
		mPostView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				int id = view.getId();
				// The image and the description first log a kupaispecial analytics event keyed by
				// the coolyou_postid string. They then send message 70005, with the entry's aid,
				// subject, banner and url in the Bundle and the position in arg1. The details
				// layout sends 70006 with only the url, and views with any other id send nothing.
				if(R.id.tv_description == id || R.id.iv_image == id) {
					mpostion = (Integer)view.getTag();
					String aid = mList.get(mpostion).aid;
					String subject = mList.get(mpostion).subject;
					String url = mList.get(mpostion).url;
					String banner = mList.get(mpostion).banner;
					HashMap<String,String> map =new HashMap<String,String>();
					map.put(mContext.getResources().getString(R.string.coolyou_postid),aid);
					MobclickAgent.onEvent(mContext,"kupaispecial", map);
	
					Message mMsg = mHandler.obtainMessage();
					mMsg.what = 70005;
					mMsg.arg1 = mpostion;
					Bundle bundle=new Bundle();
					bundle.putString("aid", aid);
					bundle.putString("subject", subject);
					bundle.putString("banner", banner);
					bundle.putString("url", url);
					mMsg.setData(bundle);
					mHandler.sendMessage(mMsg);
				} else if(R.id.ll_details == id) {
					mpostion = (Integer)view.getTag();
					String url = mList.get(mpostion).url;
					Message msg = mHandler.obtainMessage();
					msg.what = 70006;
					msg.arg1 = mpostion;
					Bundle mBundle = new Bundle();
					mBundle.putString("url", url);
					msg.setData(mBundle);
					mHandler.sendMessage(msg);
				}
			}    
        }); 
	}
	
	/**
	 * 初始化视图元素，动态填充图片和信息
	 * @param viewHolder  ： 子视图
	 * @param position   ： 位置
	 */
	private void initView(ViewHolder viewHolder, final int position) {
		try {
			KupaiActivityInfo itemInfo = getList().get(position);
			// 设置封面
			viewHolder.iv_image.setRound(true);
			// 设置封面大小
			int curWidth = Util.getDeviceWidth(mContext.getApplicationContext());
			// The image box spans the device width and is 150dp high in pixels; the same size goes
			// to KuyunCreateBreviary when the banner URL is built.
			int curHeight = Util.dip2px(mContext.getApplicationContext(), 150.0F);	
			viewHolder.iv_image.setImageWidth(curWidth);
			viewHolder.iv_image.setImageHeight(curHeight);
			// 设置横幅封面
			if (!StringUtil.isNullOrEmpty(itemInfo.banner)) {
				viewHolder.iv_image.setVisibility(View.VISIBLE);
				String url = KupaiHelper.KuyunCreateBreviary(mContext.getApplicationContext(), 
									itemInfo.banner, curWidth, curHeight, 90, true);
				appState.mBlockImages.DisplaySpecialImage(url,new ImageViewAware(viewHolder.iv_image), 
						new ImageLoadingListener(){
						    // While loading, the default drawable is shown centered inside; a
						    // failure leaves it there.
						    @Override
							public void onLoadingStarted(String imageUri, View view) {
						            if (view != null) {
							        ScaleImageView iv = (ScaleImageView) view;
							        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									iv.setImageResource(R.drawable.coolyou_kupai_default_img);
								}
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
									if (view != null) {
									    ScaleImageView iv = (ScaleImageView) view;
									    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
										iv.setImageResource(R.drawable.coolyou_kupai_default_img);
								   }
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage,LoadedFrom loadedFrom, Drawable drawable) {
									// Only a non-null bitmap replaces the placeholder, switching
									// to CENTER_CROP so the banner fills the box.
									if (view != null && loadedImage != null) {
										ScaleImageView iv = (ScaleImageView) view;
										iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
										iv.setImageBitmap(loadedImage);
								    }
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}					
						});
			} else {
				// Without a banner the placeholder is set directly, which also replaces a banner
				// left from an earlier bind of this view.
				viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.iv_image.setImageResource(R.drawable.coolyou_kupai_default_img);
			}
			
			// An empty or null description clears the text, so a cached row shows no earlier
			// text.
			if(!StringUtil.isNullOrEmpty(itemInfo.description)) {
				int size = itemInfo.description.length();
				// For example, a 45-character description shows its first 30 characters followed
				// by the apostrophe string, while one of exactly 30 characters is shown whole.
				if(size > MAX_NUM) {
				    String str = itemInfo.description.substring(0, MAX_NUM);
				    str += apostrophe;
				    viewHolder.tv_description.setText(str);
				} else {
				    viewHolder.tv_description.setText(itemInfo.description);
				}
			} else {
				viewHolder.tv_description.setText("");
			}
		} catch (Exception e) {
			// Any exception while binding is logged and swallowed, so the row keeps whatever image
			// and text it showed before.
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
		}
	}
	
	//父视图
	static class ParentViewHolder {
		LinearLayout leftItemLayout;
		LinearLayout rightItemLayout;
		ViewHolder leftChildHolder;
		ViewHolder rightChildHolder;
	}

	//子视图
	static class ViewHolder {
		ScaleImageView iv_image;
		TextView tv_description;
		LinearLayout ll_details;
	}
	
}
