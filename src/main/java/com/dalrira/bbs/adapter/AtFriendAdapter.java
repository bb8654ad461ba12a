/*
 * Feeds a list of selectable friend rows, each showing a name, an optional department line, an
 * avatar, a selection mark and an optional category header. getView inflates or reuses a row, then
 * threadViewClick installs the tap listener and downloadThumbImage fills the row from the friend
 * list. A tap toggles the item's isSelect flag and keeps isSelected and isSelectedpic in step with
 * it. Selections are capped at five through the num counter, and each tap posts a Message to the
 * supplied Handler. The number field only decides which label the first header shows.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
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
import com.dalrira.bbs.activity.AtFriendActivity;
import com.dalrira.bbs.entity.AtFriendItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("UseValueOf")
public class AtFriendAdapter extends BaseAdapter {
	private final static String TAG = "myFriendListAdapter";
	public StringBuilder friendlist = null; 
	public StringBuilder newfriendlist = null; 
	public Handler mHandler;
	private boolean isSearch;
	private Context mContext;
	/**
	 * Counts selections made through taps on this adapter; it starts at zero and is not derived
	 * from isSelect flags already set on the items passed in.
	 */
	private int num =0;
	public RelativeLayout mFrienditem;
	/**
	 * Selected items in tap order; getFriendsItemList hands out this same list, so callers see
	 * later taps.
	 */
	public ArrayList<AtFriendItem> isSelected;
	/**
	 * Image URIs of the selected friends; being a set, a URI shared by several selected friends is
	 * held once.
	 */
	public Set<String> isSelectedpic;
	public CoolYouAppState appState;
	private ArrayList<AtFriendItem> mFriendList;
	/**
	 * Set from the constructor's num argument or setNumber; read only when choosing the header
	 * text for position 0.
	 */
	private int number=0;
	private Bitmap mLocatbitmap;
	public AtFriendAdapter(Context context, ArrayList<AtFriendItem> mFriendList,Handler hander,int num,boolean isearch) {
		mContext = context;
		this.mFriendList = mFriendList;
		this.mHandler=hander;
		this.number=num;
		this.isSearch = isearch;
		this.isSelected=new ArrayList<AtFriendItem>();
		this.isSelectedpic=new HashSet<String>();
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	 @Override
	 public AtFriendItem getItem(int index) {
		 // Returns null only when the list is null; an index outside the list throws from
		 // ArrayList.get.
		 return mFriendList != null ? mFriendList.get(index) : null;
	    }

	 public ArrayList<AtFriendItem> getFriendList(){
		 return  mFriendList;
	 }

	 public void setFriendList(ArrayList<AtFriendItem> mFriendInfos) {
		 mFriendList = mFriendInfos;
	    }
	@Override
	public int getCount() {
		return getFriendList() != null ? getFriendList().size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_at_friend_item, null);
            viewHolder.Friendname = (TextView) convertView.findViewById(R.id.postuserName);
			viewHolder.FriendImage = (ImageView) convertView.findViewById(R.id.userheadiamge);
			viewHolder.mDepartment = (TextView) convertView.findViewById(R.id.trueName);
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.select_iamge);
			viewHolder.mTextView.setId(position);
			viewHolder.RelativeLayout = (RelativeLayout) convertView.findViewById(R.id.goodfriend);
			viewHolder.mCatogoryText =  (TextView) viewHolder.RelativeLayout.findViewById(R.id.text_catogory_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is reinstalled on every bind so that it captures the current position; a
		// recycled row would otherwise toggle the friend it was first built for.
		threadViewClick(convertView,viewHolder.mTextView,position);
		downloadThumbImage(viewHolder,position,number);
		return convertView;
	}
	
	/**
	 * The number parameter shadows the field of the same name. Any exception, such as an index
	 * past the end of the list, is logged and leaves the row partly bound.
	 */
	public void downloadThumbImage(ViewHolder viewHolder,int position,int number) {
		try {
			appState = CoolYouAppState.getInstance();
			final String friendname = getFriendList().get(position).Friendname;
			final String friendimge=getFriendList().get(position).FriendimageUri;
			String department = getFriendList().get(position).department;
			String truename = getFriendList().get(position).truename;
			// Joins department and true name with an underscore, e.g. "A" and "B" give "A_B".
			String namedepartment = department+"_"+truename;
          viewHolder.Friendname.setText(friendname);
          // The department line is hidden when the department is null, empty or the literal text
          // "null".
          if(department!=null&&!"".equals(department)&&!department.equals("null"))
          {
        	  viewHolder.mDepartment.setVisibility(View.VISIBLE);
        	  viewHolder.mDepartment.setText(namedepartment);
          }
          else{
        	  viewHolder.mDepartment.setVisibility(View.GONE); 
          }
		// A null URI is not equal to "" and takes this branch. The image is loaded only when the
		// context is an AtFriendActivity; otherwise the ImageView keeps whatever it showed before.
		if (!"".equals(friendimge)) {
			if(mContext instanceof AtFriendActivity)
			{
		    ((AtFriendActivity)mContext).appState.mBlockImages.SynDisplayImage(friendimge, new ImageViewAware(viewHolder.FriendImage));
			}
		} 
		else {
			// The default avatar is decoded as RGB_565 on every bind without a URI and replaces
			// the bitmap held in mLocatbitmap.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coolyou_head_default, opt);
			if (mLocatbitmap != null) {
				viewHolder.FriendImage.setImageBitmap(mLocatbitmap);
			}
		}
		// The mark is set from the item's flag on every bind, so a recycled row never keeps
		// another friend's state.
		if(getFriendList().get(position).isSelect)
		{
		viewHolder.mTextView.setBackgroundResource(R.drawable.coolyou_yl_select_enable);
		}
		else{
			viewHolder.mTextView.setBackgroundResource(R.drawable.coolyou_yl_select_disenable);
		}
		// In search mode the header always shows the search label. Otherwise, e.g. with number 3,
		// position 0 shows the latest-contacts label, while any other position with a visible
		// header, or position 0 with number 0, shows the friend label.
		if(getFriendList().get(position).isLineVisible)
		{
			viewHolder.RelativeLayout.setVisibility(View.VISIBLE);
			if(isSearch)
			{
			viewHolder.mCatogoryText.setText(R.string.coolyou_search_friend);
			}
			if(!isSearch)
			{
				if (position == 0 && number!=0) {
					viewHolder.mCatogoryText.setText(R.string.coolyou_latest_friend_contact);
			    }
				else{
					viewHolder.mCatogoryText.setText(R.string.coolyou_friend);
				}				
			 }
			
		}
		else{
		viewHolder.RelativeLayout.setVisibility(View.GONE);	
		}
		} catch (Exception e) {
			Log.d(TAG, "result of server back is failure." );
			e.printStackTrace();
		}
		
	}
	
	@SuppressLint("UseValueOf")
	public void threadViewClick(View mThreadView,final TextView mTextView,final int position){
		// The URI is captured at bind time and used when the tap later adds it to or removes it
		// from isSelectedpic.
		final String friendpic = getFriendList().get(position).FriendimageUri;
		mThreadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// The flag is read at tap time, so the choice to select or deselect follows the
				// item's current state.
				boolean select = getFriendList().get(position).isSelect;
				if(!select)
				{
					// at most five friends can be selected
					if(num<5)
					{
						mTextView.setBackgroundResource(R.drawable.coolyou_yl_select_enable);
						getFriendList().get(position).isSelect = true;
						// isSelected, isSelectedpic and the item's isSelect flag change together.
						// isSelectedpic is a set, so friends sharing one image URI occupy one
						// entry, which is removed only when no selected friend still uses it.
						isSelected.add(getFriendList().get(position));
						isSelectedpic.add(friendpic);
						num++;
						msg.what = 1;
					}
					else{
						// When five are already selected, nothing changes and the Handler receives
						// what 2.
						msg.what = 2;	
							}

				}
				else{
					// Deselecting happens only while num is above zero; otherwise the item stays
					// selected.
					if(num>0)
					{
				mTextView.setBackgroundResource(R.drawable.coolyou_yl_select_disenable);
				getFriendList().get(position).isSelect = false;
				isSelected.remove(getFriendList().get(position));
				boolean picShared = false;
				// Compares URIs, treating two nulls as equal. Example: A and B share URI u and
				// both are selected; deselecting A finds u on B, so u stays in the set.
				for (AtFriendItem item : isSelected) {
					if (friendpic == null ? item.FriendimageUri == null : friendpic.equals(item.FriendimageUri)) {
						picShared = true;
					}
				}
				if (!picShared) {
					isSelectedpic.remove(friendpic);
				}
				num--;
				msg.what = 1;
				}
				}
				 
			 // A message is sent on every tap: what 1 after a change, 2 at the cap, and the
			 // default 0 when a selected item is tapped while num is zero.
			 mHandler.sendMessage(msg);
			}
		});
		
		
	}
	
	 /**
	  * Returns the live list, not a copy.
	  */
	 public ArrayList<AtFriendItem> getFriendsItemList(){
		 return isSelected;	
	 }
	 
	 public Set<String> getFriendsPicItemList(){
		 return isSelectedpic;	
	 }

	
	static class ViewHolder {
		public TextView Friendname;
		public ImageView FriendImage;
		public TextView mDepartment;
		public TextView mTextView;
		public TextView mCatogoryText;
		public RelativeLayout RelativeLayout;
	}
}
