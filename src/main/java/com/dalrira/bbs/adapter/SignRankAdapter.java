package com.dalrira.bbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.SignDetail;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-in ranking list. Ranks are position + 1, and the first three get their own badge.
 */
public class SignRankAdapter extends BaseAdapter{
	private Context context;
	private List<SignDetail> list;
	private CoolYouAppState appstate;
	private Map<String, Boolean> map = new HashMap<String, Boolean>();

	public SignRankAdapter(Context c, List<SignDetail> l){
		this.context = c;
		this.list = l;
		appstate = CoolYouAppState.getInstance();
	}

	@Override
	public int getCount() {
		return list != null ? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// A new view is inflated on every call. The passed view is not reused, so no state carries
		// over between rows.
		View v = LayoutInflater.from(context).inflate(R.layout.sign_rank_item_layout, null);

		// Fixed 53 dp row height in pixels. For example, a density of 3.0 gives 159 px.
		int height = Util.dip2px(context, 53);
		AbsListView.LayoutParams prams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, height);
		v.setLayoutParams(prams);

		RoundImageView avartImage = (RoundImageView)v.findViewById(R.id.sign_rank_avater);
		TextView iconText = (TextView)v.findViewById(R.id.sign_rank_icon);
		TextView nameText = (TextView)v.findViewById(R.id.sign_rank_username);
		TextView timeText = (TextView)v.findViewById(R.id.sign_rank_date);
		TextView awardText = (TextView)v.findViewById(R.id.sign_rank_award);

		SignDetail sign = list.get(position);

		// An empty avatar URL leaves the layout's default image in place.
		if (!TextUtils.isEmpty(sign.avatar)) {
			appstate.mBlockImages.SynDisplayImage(sign.avatar, avartImage);
		}
		// Positions 0 to 2 share the sign_rank_first background, and the rest use sign_rank_other.
		switch (position) {
			case 0:
			case 1:
			case 2:
				iconText.setText(""+(position+1));
				iconText.setBackgroundResource(R.drawable.sign_rank_first);
				break;
			default:
				iconText.setText(""+(position+1));
				iconText.setBackgroundResource(R.drawable.sign_rank_other);
				break;
		}

		nameText.setText(sign.username);
		timeText.setText(sign.time);
		awardText.setText(sign.lastreward);

		return v;
	}

	/**
	 * Refreshes the list right away. The adapter keeps the given list reference.
	 */
	public void setList(List<SignDetail> list){
		this.list = list;
		notifyDataSetChanged();
	}


	private class ViewHoder{
		public RoundImageView avartImage;
		public TextView iconText;
		public TextView nameText;
		public TextView timeText;
		public TextView awardText;

	}
}
