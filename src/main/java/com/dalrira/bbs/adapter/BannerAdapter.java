/*
 * Lists banner entries, each row showing a title and an image that the app-wide image loader
 * fetches by URL. A row is inflated once, its frame given a fixed height from
 * Util.dip2px(mContext, 84.0F), and it is then reused through the ViewHoder kept in its tag.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.ModelInfo;
import com.dalrira.bbs.util.Util;

import java.util.List;

public class BannerAdapter extends BaseAdapter{
	private List<ModelInfo> mList;
	private Context mContext;
	
	public BannerAdapter(Context context,List<ModelInfo> list){
		this.mList = list;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return mList!= null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHoder vh = null;
		if(view == null){
			vh = new ViewHoder();
			view = LayoutInflater.from(mContext).inflate(R.layout.banner_item_layout, null);
			// Sets the height on the inner frame layout, not on the returned row view.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 84.0F));
			vh.text = (TextView) view.findViewById(R.id.banner_text);
			vh.image = (ImageView) view.findViewById(R.id.banner_image);
			vh.layout = (FrameLayout) view.findViewById(R.id.banner_layout);
			vh.layout.setLayoutParams(params);
			view.setTag(vh);
		}else{
			vh = (ViewHoder) view.getTag();
		}
		// Reads mList directly; when the list is null, getCount returns 0, so no row is requested.
		ModelInfo info = mList.get(position);
		vh.text.setText(info.title);
		// Loads the image for every bind, including on reused rows, so a recycled row's image is
		// replaced by the one for the current entry.
		CoolYouAppState.getInstance().mBlockImages.SynDisplayImage(info.imgUrl, vh.image);
		return view;
	}
	
	class ViewHoder{
		public ImageView image;
		public TextView text;
		public FrameLayout layout;
	}
}
