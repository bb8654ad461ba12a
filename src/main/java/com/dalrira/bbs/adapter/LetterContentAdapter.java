/*
 * Binds a conversation's messages to a chat list with two row layouts. An item whose SenderUserID
 * equals the uid read from the "myinfo" preferences uses the outgoing layout and the user's own
 * avatar; any other item uses the incoming layout and its own avatarUrl. getView picks the row
 * type, reuses or inflates the row and its holder, and attaches the copy-on-long-press dialog. One
 * of the two download methods then fills the avatar, the HTML body and the time. Avatar URLs go to
 * the image loader of the hosting LetterContentActivity, so the Context must be that activity, and
 * destroy() recycles the default-avatar bitmap kept by downloadToData.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.entity.LetterItemInfo;
import com.dalrira.bbs.service.NetWorkImageGetter;
import com.dalrira.bbs.service.PostLinkMovementMethod;
import com.dalrira.bbs.service.PostTagHandler;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BadgeView;
import com.dalrira.bbs.views.RoundImageView;

import java.util.ArrayList;

/**
 * The lint check is suppressed for the class because both branches of getView look up the same
 * view ids in two different layouts.
 */
@SuppressLint("CutPasteId")
public class LetterContentAdapter extends BaseAdapter {
	private Context mContext;

	private ArrayList<LetterItemInfo> mLetterList = null;
	private Handler mHandler;
	private Bitmap mLocatbitmap;
	private BadgeView mBadge;
	private ImageView badgeImage;
	private NetWorkImageGetter imageGetter;
	/**
	 * Row type ids returned by getItemViewType: 1 marks messages this user sent, 2 marks messages
	 * from the other party.
	 */
	private static final int FROM_TYPE = 1;
	private static final int TO_TYPE = 2;
	private SharedPreferences mSharePrefs;
	private Boolean ifHasNews = false;
	/**
	 * Filled in the constructor and compared with each item's SenderUserID to choose the row type.
	 */
	private String myUserID = "";
	private String myheadurl = "";

	public LetterContentAdapter(Context context,
			ArrayList<LetterItemInfo> mThreadtList, Handler mHandler) {
		this.mContext = context;
		this.mLetterList = mThreadtList;
		this.mHandler = mHandler;
		// The user id and own avatar URL are read once, here. A missing uid yields "1" and a missing
		// avatar URL yields "", and later edits to these preferences are not seen until a new
		// adapter is built.
		mSharePrefs = mContext.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		myUserID = mSharePrefs.getString("uid", "1");
		myheadurl = mSharePrefs.getString("myheadurl", "");

	}

	public int getCount() {
		return mLetterList.size();
	}

	public Object getItem(int index) {
		return mLetterList.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {

		// Example: with uid "42" in preferences, an item sent by "42" is FROM_TYPE and one sent by
		// "7" is TO_TYPE. A null SenderUserID throws here.
		return (mLetterList.get(position).SenderUserID.equals(myUserID)) ? FROM_TYPE
				: TO_TYPE;
	}

	public int getViewTypeCount() {
		// BaseAdapter requires every type id to be below this count, and the ids in use are 1 and
		// 2, so the count must be at least 3.
		return 3;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View letterlistView = null;

		int type = getItemViewType(index);
		switch (type) {
		case FROM_TYPE: {
			LetterFromHolder fromholder;
			// ListView only hands back a convertView that was built for the same view type, so the
			// tag can be cast to this branch's holder.
			if (convertView == null) {
				fromholder = new LetterFromHolder();
				letterlistView = LayoutInflater.from(mContext).inflate(
						R.layout.coolyou_lettercontentitemfrom, null);
				fromholder.SenderImg = (RoundImageView) letterlistView
						.findViewById(R.id.SenderImg);
				fromholder.LetterContentTx = (TextView) letterlistView
						.findViewById(R.id.SenderContent);
				fromholder.LetterReplayTime = (TextView) letterlistView
						.findViewById(R.id.SendTime);
				convertView = letterlistView;
				convertView.setTag(fromholder);
			} else {
				letterlistView = convertView;
				fromholder = (LetterFromHolder) convertView.getTag();
			}
			// The listener is set on every bind, replacing any left on a recycled row. It reads
			// the TextView when pressed, so it copies whatever message the row shows at that
			// moment.
			longClick(fromholder.LetterContentTx);
			downloadFromData(fromholder, index); // 加载缩略图
			break;
		}
		case TO_TYPE: {
			LetterToHolder toholder;
			if (convertView == null) {
				toholder = new LetterToHolder();
				letterlistView = LayoutInflater.from(mContext).inflate(
						R.layout.coolyou_lettercontentitemto, null);
				toholder.SenderImg = (RoundImageView) letterlistView
						.findViewById(R.id.SenderImg);
				toholder.LetterContentTx = (TextView) letterlistView
						.findViewById(R.id.SenderContent);
				toholder.LetterReplayTime = (TextView) letterlistView
						.findViewById(R.id.SendTime);
				convertView = letterlistView;
				convertView.setTag(toholder);
			} else {
				letterlistView = convertView;
				toholder = (LetterToHolder) convertView.getTag();
			}
			longClick(toholder.LetterContentTx);
			downloadToData(toholder, index); // 加载缩略图
			break;
		}
		default:
			break;
		}

		return letterlistView;
	}

	/**
	 * Shows a two-item dialog on long press: item 0 copies the view's current text to the
	 * clipboard and shows a toast, and item 1 only closes the dialog.
	 */
	void longClick(final TextView view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(null)
						.setIcon(null)
						.setItems(
								new String[] {
										mContext.getString(R.string.coolyou_copy),
										mContext.getString(R.string.coolyou_cancel) },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											String text = view.getText()
													.toString();
											Log.d("COPY_TEXT", text);
											ClipboardManager mClipboardManager = (ClipboardManager) mContext
													.getSystemService(Context.CLIPBOARD_SERVICE);
											mClipboardManager.setText(text);
											Toast.makeText(
													mContext,
													R.string.coolyou_copy_toast,
													Toast.LENGTH_SHORT).show();
											break;

										default:
											break;
										}

									}
								}).create().show();
				// Returning false reports the long press as not consumed, so the view may still
				// fall back to its own long-press handling, such as a context menu.
				return false;
			}
		});
	}

	/**
	 * Replaces the backing list without notifying; the caller must call notifyDataSetChanged for
	 * the rows to change.
	 */
	public void setThreadList(ArrayList<LetterItemInfo> mThreadInfos) {

		this.mLetterList = mThreadInfos;
	}

	/**
	 * Fills an outgoing row. The avatar comes from myheadurl, read once in the constructor, not
	 * from the item.
	 */
	public void downloadFromData(LetterFromHolder viewHolder, int position) {
		try {
			// A non-empty URL goes to the hosting LetterContentActivity's loader. If mContext is
			// another type, the cast throws and the catch below skips the rest of the row.
			if (!"".equals(myheadurl)) {
				((LetterContentActivity) mContext).appState.mBlockImages
						.SynDisplayImage(myheadurl, new ImageViewAware(
								viewHolder.SenderImg));
			} else {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. The bitmap is held in a
				// local that shadows the field, so destroy() does not recycle it.
				Bitmap mLocatbitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.coolyou_head_default, opt);
				if (mLocatbitmap != null)
					viewHolder.SenderImg.setImageBitmap(mLocatbitmap);
			}

			String SendContent = this.mLetterList.get(position).content;
			// The getter loads the img sources in the body for this TextView, and PostTagHandler
			// receives the tags Html does not handle itself.
			imageGetter = new NetWorkImageGetter(mContext,
					viewHolder.LetterContentTx, SendContent);
			viewHolder.LetterContentTx.setText(Html.fromHtml(SendContent,
					imageGetter, new PostTagHandler(mContext)));
			// Lets links in the parsed HTML react to taps.
			viewHolder.LetterContentTx
					.setMovementMethod(PostLinkMovementMethod.getInstance());

			String dateLine = this.mLetterList.get(position).dateLine;
			viewHolder.LetterReplayTime.setText(dateLine);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills an incoming row from the item's own avatarUrl, content and dateLine. A null avatarUrl
	 * counts as non-empty and is passed to the loader.
	 */
	public void downloadToData(LetterToHolder viewHolder, int position) {
		try {
			String SenderImageUrl = this.mLetterList.get(position).avatarUrl;
			if (!"".equals(SenderImageUrl)) {
				((LetterContentActivity) mContext).appState.mBlockImages
						.SynDisplayImage(SenderImageUrl, new ImageViewAware(
								viewHolder.SenderImg));
			} else {
				// Stored in the field so destroy() can recycle it. Each bind with an empty URL
				// decodes a new copy and overwrites the previous reference.
				mLocatbitmap = Util.decodeBitmap(mContext.getResources()
						.openRawResource(R.drawable.coolyou_head_default), 1);
				if (mLocatbitmap != null)
					viewHolder.SenderImg.setImageBitmap(mLocatbitmap);
			}

			String SendContent = this.mLetterList.get(position).content;
			imageGetter = new NetWorkImageGetter(mContext,
					viewHolder.LetterContentTx, SendContent);
			viewHolder.LetterContentTx.setText(Html.fromHtml(SendContent,
					imageGetter, new PostTagHandler(mContext)));
			viewHolder.LetterContentTx
					.setMovementMethod(PostLinkMovementMethod.getInstance());
			String dateLine = this.mLetterList.get(position).dateLine;
			viewHolder.LetterReplayTime.setText(dateLine);

		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Recycles only the last default avatar kept by downloadToData. Call it only once no row draws
	 * anymore, since drawing a recycled bitmap throws.
	 */
	public void destroy() {
		if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
			mLocatbitmap.recycle();
			System.gc();
		}
	}

	/**
	 * Row cache stored as the view tag; getView assigns only SenderImg, LetterContentTx and
	 * LetterReplayTime.
	 */
	static class LetterFromHolder {
		public ImageView SenderImg;
		public String CommName;
		public TextView SenderUserName;
		public TextView LetterContentTx;
		public TextView LetterReplayTime;
		public TextView LetterComeFromTx;
		public Button LetterReplayBtn;
		public Boolean ifHasNews;
	}

	static class LetterToHolder {
		public RoundImageView SenderImg;
		public String CommName;
		public TextView SenderUserName;
		public TextView LetterContentTx;
		public TextView LetterReplayTime;
		public TextView LetterComeFromTx;
		public Button LetterReplayBtn;
		public Boolean ifHasNews;
	}
}
