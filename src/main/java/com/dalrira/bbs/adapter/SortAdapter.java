package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocationListActivity;
import com.dalrira.bbs.entity.LocationCityInfo;

import java.util.List;

/**
 * City list sorted by pinyin initial. The list must already be sorted by sort letter; the first row of each
 * letter shows the letter above the city. Tapping a city returns it to LocationListActivity the
 * same way LocationAdapter does.
 */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private List<LocationCityInfo> list = null;

	public SortAdapter(Context mContext, List<LocationCityInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final LocationCityInfo mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.qiku_locationlist_item, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tvCity = (TextView) view.findViewById(R.id.tv_city);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Show the letter when this position is the first of its letter group
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvCity.setText(mContent.getName());
		viewHolder.tvCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("fromLocal", true);
				intent.putExtra("localCity", list.get(position).getName());
				intent.putExtra("localCityFid", list.get(position).getFid());
				((LocationListActivity) mContext).setResult(0, intent);
				((LocationListActivity) mContext).finish();
			}
		});
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvCity;
	}

	/**
	 * Returns the char value of the initial letter at the given position
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Returns the first position whose initial letter has the given char value, or -1 when no city has that letter.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
