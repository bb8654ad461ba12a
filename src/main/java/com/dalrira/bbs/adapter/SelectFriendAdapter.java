package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.activity.SelectFriendActivity;
import com.dalrira.bbs.entity.AtFriendItem;
import com.dalrira.bbs.views.RoundImageView;

import java.util.ArrayList;

/**
 * Friend list with optional section header rows and dividers. Tapping an unselected friend opens
 * the letter screen.
 */
@SuppressLint("UseValueOf")
public class SelectFriendAdapter extends BaseAdapter {

	private static final String TAG = "myFriendListAdapter";

	private Context mContext;

	private ArrayList<AtFriendItem> mFriendList;

	public CoolYouAppState appState;

	private Bitmap mLocatbitmap;

	public RelativeLayout mFrienditem;

	public Handler mHandler;

	public StringBuilder friendlist = null;

	public StringBuilder newfriendlist = null;

	/**
	 * Size of the leading section. Position 0 gets the latest-contacts header only when this is
	 * nonzero, and the row at number - 1 hides its divider.
	 */
	private int number = 0;

	private boolean isSearch;

	/**
	 * Friends tapped into the selected state, in tap order. A second tap removes them.
	 */
	public ArrayList<AtFriendItem> isSelected;

	public SelectFriendAdapter(Context context,
							   ArrayList<AtFriendItem> mFriendList, int number, boolean issearch) {
		this.mContext = context;
		this.mFriendList = mFriendList;
		this.number = number;
		this.isSearch = issearch;
		isSelected = new ArrayList<AtFriendItem>();

	}

	@Override
	public AtFriendItem getItem(int position) {
		return (this.mFriendList != null) ? mFriendList.get(position) : null;
	}

	public ArrayList<AtFriendItem> getFriendList() {
		return mFriendList;
	}

	public void setFriendList(ArrayList<AtFriendItem> mFriendList) {
		this.mFriendList = mFriendList;
	}

	@Override
	public int getCount() {
		return (getFriendList() != null) ? getFriendList().size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View cvtView, ViewGroup parent) {
		ViewHolder viewholder;
		if (cvtView == null) {
			viewholder = new ViewHolder();
			cvtView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_at_friend_item, null);

			viewholder.Friendname = (TextView) cvtView.findViewById(R.id.postuserName);
			viewholder.FriendImage = (RoundImageView) cvtView.findViewById(R.id.userheadiamge);
			viewholder.mDepartment = (TextView) cvtView.findViewById(R.id.trueName);
			viewholder.mTextView = (TextView) cvtView.findViewById(R.id.select_iamge);

			viewholder.mTextView.setId(position);
			viewholder.RelativeLayout = (RelativeLayout) cvtView.findViewById(R.id.goodfriend);
			viewholder.mCatogoryText = (TextView) viewholder.RelativeLayout
					.findViewById(R.id.text_catogory_name);
			viewholder.mLineImage = (ImageView) cvtView.findViewById(R.id.item_friend_line);

			cvtView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) cvtView.getTag();
		}

		// The listener is rebound on every bind, because recycled views change position.
		threadViewClick(cvtView, viewholder.mTextView, position);
		downloadThumbImage(viewholder, position,number);

		return cvtView;
	}

	/**
	 * Reads this.number, not the number parameter. Exceptions are logged and swallowed, which
	 * leaves the row partly bound.
	 */
	public void downloadThumbImage(ViewHolder viewholder, int postion, int number) {
		try {
			appState = CoolYouAppState.getInstance();
			String friendname = getFriendList().get(postion).Friendname;
			String friendimge = getFriendList().get(postion).FriendimageUri;
			String department = getFriendList().get(postion).department;
			String truename = getFriendList().get(postion).truename;
			// For example, department "A" and truename "B" give "A_B". A null truename gives
			// "A_null".
			String namedepartment = department+"_"+truename;

			viewholder.Friendname.setText(friendname);

			// The literal text "null" is treated the same as a missing department.
			if (department == null || "".equals(department)
					|| department.equals("null")) {
				viewholder.mDepartment.setVisibility(View.GONE);
			} else {
				viewholder.mDepartment.setVisibility(View.VISIBLE);
				viewholder.mDepartment.setText(namedepartment);
			}
			// A null URL also takes this branch. The avatar is only loaded when the context is a
			// SelectFriendActivity; otherwise the image is left as it was.
			if (!"".equals(friendimge)) {

				if (mContext instanceof SelectFriendActivity) {
					((SelectFriendActivity) mContext).appState.mBlockImages.SynDisplayImage(friendimge,
							new ImageViewAware(viewholder.FriendImage));
				}
			} else {
				// 如果下载到的头像为空或者不存在，则直接设置快拍默认头像
				BitmapFactory.Options opt = new BitmapFactory.Options();

				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. The default head is
				// decoded again on each such bind.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				mLocatbitmap = BitmapFactory.decodeResource(mContext
								.getResources(), R.drawable.coolyou_head_default,
						opt);
				if (mLocatbitmap != null) {
					viewholder.FriendImage.setImageBitmap(mLocatbitmap);
				}
			}
			// isLineVisible marks the first row of a section, which shows the category header.
			if (getFriendList().get(postion).isLineVisible) {
				viewholder.RelativeLayout.setVisibility(View.VISIBLE);
				// In search mode, every section header shows the search title.
				if (isSearch) {
					viewholder.mCatogoryText
							.setText(R.string.coolyou_search_friend);
				}
				if (!isSearch) {
					if (postion == 0 && this.number != 0) {
						viewholder.mCatogoryText.setText(R.string.coolyou_latest_friend_contact);
					} else {
						viewholder.mCatogoryText.setText(R.string.coolyou_friend);
					}
				}

			} else {
				viewholder.RelativeLayout.setVisibility(View.GONE);
			}
			if (postion == this.number - 1) {
				viewholder.mLineImage.setVisibility(View.GONE);
			} else {
				viewholder.mLineImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
		}
	}

	@SuppressLint("UseValueOf")
	public void threadViewClick(View mThreadView, final TextView mTextView,
								final int postion) {
		// The id and name are captured at bind time. isSelect is read when the click happens.
		final String friendid = getFriendList().get(postion).uid;
		final String friendname = getFriendList().get(postion).Friendname;

		// 点击条目
		mThreadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断状态：选中或未选中
				boolean select = getFriendList().get(postion).isSelect;
				if (!select){
					getFriendList().get(postion).isSelect = true;
					isSelected.add(getFriendList().get(postion));
					// If the "myinfo" preferences lack uid or myheadurl, "1" is sent instead.
					SharedPreferences myinfo = CoolYouAppState.getApplicationContext()
							.getSharedPreferences("myinfo", Context.MODE_PRIVATE);

					Bundle mBundle = new Bundle();
					mBundle.putString("CommUserID", friendid);
					mBundle.putString("CommName", friendname);
					mBundle.putString("myUserID", myinfo.getString("uid", "1"));
					// 自己的头像
					mBundle.putString("myheadurl", myinfo.getString("myheadurl", "1"));
					Intent mintent = new Intent(mContext, LetterContentActivity.class);
					mintent.putExtras(mBundle);
					// Requires mContext to be a SelectFriendActivity.
					mContext.startActivity(mintent);
					((SelectFriendActivity) mContext).GetLatestContacts();
				} else {
					// The second tap only deselects. No screen is opened.
					getFriendList().get(postion).isSelect = false;
					isSelected.remove(getFriendList().get(postion));
				}

			}
		});

	}
	public ArrayList<AtFriendItem> getFriendsItemList(){
		return this.isSelected;
	}
	static class ViewHolder {
		public RelativeLayout RelativeLayout;
		public TextView mCatogoryText;
		public TextView Friendname;
		public ImageView FriendImage;
		public TextView mTextView;
		public TextView mDepartment;
		public ImageView mLineImage;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	/**
	 * Takes effect on the next bind.
	 */
	public void setNumber(int num) {
		this.number = num;
	}
}
