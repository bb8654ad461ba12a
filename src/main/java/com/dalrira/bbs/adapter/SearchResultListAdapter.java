package com.dalrira.bbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.SearchResultInfo;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.views.RoundImageView;

import java.util.ArrayList;

/**
 * 搜索结果adapter
 *
 */
public class SearchResultListAdapter extends ArrayListAdapter<SearchResultInfo> {

	/**
	 * Shows search results; the row at position 0 also carries a header with either the search
	 * summary or a fixed title.
	 */
	private static final String TAG = "SearchResultListAdapter";

	private static final int MAX_NUM = 30;

	private Context mContext;

	private ArrayList<SearchResultInfo> mList;

	private Handler mHandler;

	private int mpostion;

	private CoolYouAppState appState;

	/**
	 * Default avatar, decoded once and shared by every row. clearBitmapImage recycles it and sets
	 * it to null, which is why each use checks for null.
	 */
	private Bitmap mLocatbitmap;

	private int postCount;

	private String searchText;

	/**
	 * While true, avatars come only from the image cache, and no load is started during binding.
	 */
	private boolean stateFling = false;

	private boolean searchMode = false;

	private String apostrophe;

	/**
	 * Keeps the caller's list reference, so changes the caller makes to that list show up here.
	 */
	public SearchResultListAdapter(Context context,
			ArrayList<SearchResultInfo> mResultInfos, Handler mhandler) {
		super(context);
		mContext = context;
		mHandler = mhandler;
		mList = mResultInfos;
		appState = CoolYouAppState.getInstance();
		apostrophe = mContext.getResources().getString(
				R.string.coolyou_kupai_apostrophe);
		mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.coolyou_head_default);
	}

	public void setSearchMode(boolean isSearch) {
		searchMode = isSearch;
	}

	public void setSearchText(String search) {
		searchText = search;
	}

	/**
	 * Only read when searchMode is on, as the second argument of the header format string.
	 */
	public void setPostCount(int count) {
		postCount = count;
	}

	@Override
	public SearchResultInfo getItem(int position) {
		// Returns null only when the list is null. An out-of-range position still throws.
		return (this.mList != null) ? mList.get(position) : null;
	}

	@Override
	public ArrayList<SearchResultInfo> getList() {
		return mList;
	}

	@Override
	public void setList(ArrayList<SearchResultInfo> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return (getList() != null) ? getList().size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_search_item, null);
			viewHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			viewHolder.userheadiamge = (RoundImageView) convertView
					.findViewById(R.id.userheadiamge);
			viewHolder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			viewHolder.postuserName = (TextView) convertView
					.findViewById(R.id.postuserName);
			viewHolder.postupdateTime = (TextView) convertView
					.findViewById(R.id.postupdateTime);

			viewHolder.ll_head = (LinearLayout) convertView.findViewById(R.id.ll_head);
			viewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.divier = (ImageView) convertView.findViewById(R.id.divider);
			// The holder is stored in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Bound on every call, because a recycled view may still hold another position's content.
		initView(viewHolder, position);

		return convertView;
	}

	/**
	 * Stores the position in the view's tag, so the click handler reads the row's current position
	 * when the click happens.
	 */
	void onClick(LinearLayout ll_content, int position) {
		ll_content.setTag(position);
		contentViewClick(ll_content);
	}

	/**
	 * 查看帖子正文
	 *
	 * @param mPostView
	 */
	void contentViewClick(View mPostView) {
		mPostView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The receiving handler matches what = 70003. arg1 carries the position, and the
				// bundle carries tid and thread_url.
				mpostion = (Integer) v.getTag();
				String mTid = mList.get(mpostion).tid;
				String thread_url = mList.get(mpostion).thread_url;
				Message mMsg = mHandler.obtainMessage();
				mMsg.what = 70003;
				mMsg.arg1 = mpostion;
				Bundle bundle = new Bundle();
				bundle.putString("tid", mTid);
				bundle.putString("thread_url", thread_url);
				mMsg.setData(bundle);
				mHandler.sendMessage(mMsg);
			}
		});
	}

	/**
	 * Any exception thrown here is printed and swallowed, which leaves the row partly bound.
	 */
	public void initView(ViewHolder viewHolder, int position) {
		try {
			if (position == 0) {
				// The header must be set on both branches, because a recycled view may come from
				// position 0 with its header visible.
				viewHolder.ll_head.setVisibility(View.VISIBLE);
				if (searchMode) {
					String text = String.format(mContext.getResources().getString(R.string.coolyou_search_result), searchText, postCount);
					viewHolder.tv_head.setText(text);
				} else {
					viewHolder.tv_head.setText(R.string.coolyou_search_post);
				}
			} else {
				viewHolder.ll_head.setVisibility(View.GONE);
			}

			SearchResultInfo itemInfo = getList().get(position);
			String mHeadImageUrl = itemInfo.authorimg;

			// 帖子头像
			if (viewHolder.userheadiamge.getVisibility() == View.VISIBLE) {
				// Only the empty string skips loading. A null URL goes to the image loader branch.
				if (!"".equals(mHeadImageUrl)) {
					// When the image is not cached yet, the default icon is shown until scrolling
					// stops and the row is bound again.
					if (stateFling) {
						Bitmap bit = appState.mBlockImages.getDisplayImageCache(mHeadImageUrl,
								new ImageViewAware(viewHolder.userheadiamge));
						if (bit == null) {
							/* 图片下载滚动时显示默认小图标 */
							if (mLocatbitmap != null) {
								viewHolder.userheadiamge.setImageBitmap(mLocatbitmap);
							}
						} else {
							viewHolder.userheadiamge.setImageBitmap(bit);
						}
					} else {
						appState.mBlockImages.SynDisplayImage(mHeadImageUrl,
								new ImageViewAware(viewHolder.userheadiamge));
					}
				} else if (mLocatbitmap != null) {
					viewHolder.userheadiamge.setImageBitmap(mLocatbitmap);
				}
			}

			// A null or empty field clears that TextView.
			if (!StringUtil.isNullOrEmpty(itemInfo.subject)) {
				if (itemInfo.subject.length() > MAX_NUM) {
					viewHolder.tv_subject.setText(Html.fromHtml(itemInfo.subject.substring(0, MAX_NUM - 1) + this.apostrophe));
				} else {
					viewHolder.tv_subject.setText(Html.fromHtml(itemInfo.subject));
				}
			} else {
				viewHolder.tv_subject.setText("");
			}

			if (!StringUtil.isNullOrEmpty(itemInfo.author)) {
				viewHolder.postuserName.setText(itemInfo.author);
			} else {
				viewHolder.postuserName.setText("");
			}
			if (!StringUtil.isNullOrEmpty(itemInfo.dateline)) {

				viewHolder.postupdateTime.setText(itemInfo.dateline);
			} else {
				viewHolder.postupdateTime.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this call, rows without an avatar no longer get the default image, because the null
	 * checks in initView skip it.
	 */
	public void clearBitmapImage() {
		if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
			mLocatbitmap.recycle();
			mLocatbitmap = null;
		}
	}

	public boolean isStateFling() {
		return stateFling;
	}

	/**
	 * Takes effect on the next bind. Rows already on screen are not rebound here.
	 */
	public void setStateFling(boolean stateFling) {
		this.stateFling = stateFling;
	}

	class ViewHolder {
		LinearLayout ll_head;// 头部
		TextView tv_head;
		ImageView divier;
		LinearLayout ll_content;
		TextView tv_subject;// 标题
		ImageView userheadiamge; // 发帖人/评论人头像
		TextView postuserName;// 发帖人/评论人名称
		TextView postupdateTime;// 更新时间
	}

}
