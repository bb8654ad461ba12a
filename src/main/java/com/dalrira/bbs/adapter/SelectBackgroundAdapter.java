package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.util.Util;

/**
 * Grid of background drawable ids, with at most one cell checked at a time.
 */
public class SelectBackgroundAdapter extends BaseAdapter {
	private int[] backgrounds;
	/**
	 * Only element 0 is read or written: the checked position. It starts at -1 (none) and is set
	 * to -1 when the box is unchecked.
	 */
	private int[] selecteds;
	private Context mContext;
	private Handler mHandler;
	private int size = 0;
	/**
	 * Checkbox of the most recently checked cell. It is unchecked when another cell is chosen, so
	 * only one box stays checked.
	 */
	private CheckBox mBox;
	
	public SelectBackgroundAdapter(Context context, int[] backgroundIds, Handler handler, int gridViewItemWidth) {
		mContext = context;
		backgrounds = backgroundIds;
		mHandler = handler;
		selecteds = new int[backgroundIds.length];
		selecteds[0] = -1;
		// Side length in pixels of each square thumbnail.
		this.size = gridViewItemWidth;
	}
	
	@Override
	public int getCount() {
		return (backgrounds != null) ? backgrounds.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return (backgrounds != null) ? backgrounds[position] : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_image_browser_new_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image_browser_grid_item_image);
			viewHolder.image.setLayoutParams(new FrameLayout.LayoutParams(size, size));
			viewHolder.mCheckLayout = (FrameLayout) convertView
					.findViewById(R.id.image_select_layout);
			viewHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.image_select_button);
			
			viewHolder.background = (ImageView) convertView
					.findViewById(R.id.image_browser_grid_item_check);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		final ViewHolder holder = viewHolder;
		// Tapping the layout toggles the box, which runs the checked-change listener below.
		viewHolder.mCheckLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Boolean ischecked = holder.mCheckBox.isChecked();
				holder.mCheckBox.setChecked(!ischecked);
			}
		});
		// Replaced on every bind, because recycled views must report their current position.
		viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Message msg = new Message();
				if (isChecked) {
					if (mBox != null) {
						if (selecteds[0] >= 0) {
							mBox.setChecked(false);
						}
					}
					selecteds[0] = position;
					if (selecteds[0] >= 0) {
						holder.mCheckBox.setChecked(true);
						mBox = holder.mCheckBox;
						Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.qiku_pic_select);
						holder.image.startAnimation(anim);
						
                        // A third of the device width minus 70 px. For example, a 1080 px wide
                        // screen gives (1080 - 70) / 3 = 336 px square.
                        int width = Util.getDeviceWidth(mContext) - 70;
                        FrameLayout.LayoutParams prams = new FrameLayout.LayoutParams(width/3, width/3);
						holder.background.setLayoutParams(prams);

						holder.background.setVisibility(View.VISIBLE);
					} else {
						holder.mCheckBox.setChecked(false);
						Toast.makeText(mContext, R.string.coolyou_nomore_selected_image, Toast.LENGTH_SHORT).show();
					}
				} else {
					selecteds[0] = -1;
					holder.background.setVisibility(View.GONE);
				}
				msg.obj = selecteds;
				msg.what = 1;
				msg.arg2 = 1;
				// arg1 is the length of selecteds, which equals the number of backgrounds, not the
				// number checked.
				msg.arg1 = selecteds.length;
				mHandler.sendMessage(msg);
			}
		});
		// The listener is already attached at this point, so a state change caused by binding also
		// sends a handler message.
		if (selecteds != null && selecteds[0] == position) {
			viewHolder.mCheckBox.setChecked(true);
		} else {
			viewHolder.mCheckBox.setChecked(false);
		}
		viewHolder.image.setImageResource(backgrounds[position]);
		return convertView;
	}

	class ViewHolder {
		TextView folderName;
		ImageView image;
		CheckBox mCheckBox;
		FrameLayout mCheckLayout;
		View checkedView;
		TextView imageDate;
		ImageView background;
	}

}
