/*
 * Binds a flat list of posts into a grid of two cards per row, with a thumbnail, author avatar,
 * description, fan count and praise count on each card. getView inflates or recycles a row, fills
 * both halves through initMainViewData and attaches the click handlers through onMainClick. A card
 * tap and a confirmed praise are reported to the owner's Handler as Message objects, and an avatar
 * tap opens FansInfoActivity. A praise tap updates the count on screen before the server answers
 * and sets the item's recomment_flag. resultListener confirms the change or rolls it back, using
 * the fields mpostion, mExcellentTextView and mExcellentNumView that the click listener fills.
 * While stateFling is true, images are taken only from the loader's cache.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KupaiPostInfo;
import com.dalrira.bbs.image.AsynLoadImages;
import com.dalrira.bbs.image.MyNonImageViewAware;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.ScaleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Row p shows posts 2p and 2p+1 of the list, so with 7 posts there are 3 rows and the seventh post
 * never appears.
 */
@SuppressLint("CutPasteId")
public class KupaiSelectAdapter extends ArrayListAdapter<KupaiPostInfo> {
	/**
	 * initCommonView keeps MAX_NUM - 1 characters of a longer description and appends apostrophe.
	 */
	private static final int MAX_NUM = 18; //表述符的最文字最大个数

	/**
	 * Default avatar, shown during a fling when the avatar is not in the cache.
	 */
	private Bitmap mHeaderbitmap;
	/**
	 * Placeholder for post images, shown while loading, on failure, or when there is no URL;
	 * clearBitmapImage recycles it.
	 */
	private Bitmap mLocatbitmap;
	private int defaultWidth = 360;
	/**
	 * Passed to KupaiHelper.KuyunCreateBreviary when the thumbnail URL is built; setPictureQuality
	 * changes it for later binds.
	 */
	private int pictureQuality = 90;
	private Context mContext;

	/**
	 * When true, binding reads bitmaps only from the mBlockImages cache and starts no image loads.
	 */
	private boolean stateFling = false;
	/**
	 * Resource string appended to truncated descriptions and shown alone for an empty one.
	 */
	private String apostrophe;
	private AsynLoadImages mBlockImages;

	/**
	 * Views of the most recent praise tap, read by setExcellentNum; resultListener.onSuccess
	 * resets them to the ones its request was made for.
	 */
	private TextView mExcellentTextView;
	private TextView mExcellentNumView;

	private static final String TAG = "KupaiListAdapter";

	/**
	 * Read once here from the "myinfo" preferences, "unLogin" if absent; a post whose uid equals
	 * it cannot be praised from this device.
	 */
	private String myUserID;
	/**
	 * Receives what 70003 when a card is tapped and what 70004 after a praise count changes.
	 */
	private Handler mHandler;
	/**
	 * Flat list index of the last praised or avatar-tapped item, shared between the click
	 * listeners, setExcellentNum and resultListener.
	 */
	private int mpostion;

	/**
	 * Reused by getUserInfoStr and emptied at the start of each call.
	 */
	private StringBuilder builder;

	private CoolYouAppState appState;

	/**
	 * URIs whose load completed in initMainViewData; onLoadingStarted does not put the placeholder
	 * over them again.
	 */
	private HashSet<String> imgUrlMap;

	public KupaiSelectAdapter(Context context, ArrayList<KupaiPostInfo> list,
			Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
		mList = list;
		appState = CoolYouAppState.getInstance();
		apostrophe = mContext.getResources().getString(
				R.string.coolyou_kupai_apostrophe);
		mHeaderbitmap = ViewUtil.readBitMap(mContext.getApplicationContext(),
				R.drawable.coolyou_head_default);
		mLocatbitmap = ViewUtil.readBitMap(mContext.getApplicationContext(),
				R.drawable.coolyou_kupai_default_img);
		mBlockImages = appState.mBlockImages;
		imgUrlMap = new HashSet<String>();

		SharedPreferences shared = context.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		myUserID = shared.getString("uid", "unLogin");
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public KupaiPostInfo getItem(int index) {
		return mList != null ? mList.get(index) : null;
	}

	/**
	 * The backing list; the constructor and setList replace it, and every other method reads it
	 * through getList.
	 */
	private ArrayList<KupaiPostInfo> mList;

	@Override
	public ArrayList<KupaiPostInfo> getList() {
		return mList;
	}

	@Override
	public void setList(ArrayList<KupaiPostInfo> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return getList() != null ? getList().size() / 2 : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each row holds a left and a right card, whose holders are kept in the row's tag when it is
	 * recycled. Both halves are rebound and their listeners and tags reset on every call, because
	 * a recycled row may now stand for different positions.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewMainHolderParent mainHolder;
		if (convertView == null) {
			mainHolder= new ViewMainHolderParent();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_kupai_listitem_select, null);
			mainHolder.leftItemLayout = (LinearLayout) convertView.findViewById(R.id.item_left);
			mainHolder.rightItemLayout = (LinearLayout) convertView.findViewById(R.id.item_right);
			mainHolder.leftChildHolder = new ViewMainHolder();
			mainHolder.rightChildHolder =new ViewMainHolder();
			initHolderView(mainHolder.leftItemLayout,mainHolder.leftChildHolder);
			initHolderView(mainHolder.rightItemLayout,mainHolder.rightChildHolder);
			convertView.setTag(mainHolder);
		}else{
			mainHolder= (ViewMainHolderParent) convertView.getTag();
		}
		initMainViewData(mainHolder.leftChildHolder, position * 2);
		initMainViewData(mainHolder.rightChildHolder, position * 2 +1);
		mainHolder.leftChildHolder.userInfoLayout.setVisibility(View.VISIBLE);
		mainHolder.rightChildHolder.userInfoLayout.setVisibility(View.VISIBLE);
		onMainClick(mainHolder.leftItemLayout,mainHolder.leftChildHolder.tv_layout, mainHolder.leftChildHolder.tv_text_praise,
				mainHolder.leftChildHolder.excellNumText, mainHolder.leftChildHolder.userNameInImg, position*2);
		onMainClick(mainHolder.rightItemLayout,mainHolder.rightChildHolder.tv_layout, mainHolder.rightChildHolder.tv_text_praise,
				mainHolder.rightChildHolder.excellNumText, mainHolder.rightChildHolder.userNameInImg, position*2 +1);
		return convertView;
	}


	/**
	 * The same ids are looked up under each half's own layout, so the left and right holders point
	 * at separate views.
	 */
	private void initHolderView(View convertView, ViewMainHolder holder) {
		holder.iv_image = (ScaleImageView)convertView.findViewById(R.id.iv_image);
		holder.tv_text_praise = (TextView) convertView.findViewById(R.id.tv_text_praise);
		holder.userInfoLayout = (RelativeLayout) convertView.findViewById(R.id.userinfo_layout);
		holder.userNameInImg =(RoundImageView) convertView.findViewById(R.id.user_name_in_img);
		holder.userNameText =(TextView) convertView.findViewById(R.id.user_name_text);
		holder.userFansText =(TextView) convertView.findViewById(R.id.user_fans_text);
		holder.descriptionText =(TextView) convertView.findViewById(R.id.text_description);
		holder.excellNumText = (TextView) convertView.findViewById(R.id.excell_num_text);
		holder.tv_layout = (FrameLayout) convertView.findViewById(R.id.tv_layout);
	}

	/**
	 * Tags store the flat position that the praise and avatar listeners read when tapped; they are
	 * reset on each bind so that recycled rows act on the current item.
	 */
	void onMainClick(LinearLayout ll_left,  FrameLayout tv_layout, TextView excellentText,
	                 TextView excellentNum, RoundImageView img, int position) {
		ll_left.setTag(position);
		excellentText.setTag(position);
		img.setTag(position);
		// 内容的点击事件
		contentViewClick(ll_left, position);
		// 点赞的点击事件；
		excellentNumClick(tv_layout, excellentText, excellentNum);
		// 发布者头像的点击事件；
		userImgClick(img);

	}

	/**
	 * Checks run in order: logged in, not the user's own post, not yet praised. Each failed check
	 * shows its own dialog and sends no request.
	 */
	private void excellentNumClick(View text_praise_layout, final TextView tv_text_praise, final TextView excellentNum) {
		text_praise_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isLogin(mContext.getApplicationContext())) {
					// The position comes from the praise text's tag, although the listener is
					// attached to the enclosing FrameLayout.
					mpostion = (Integer) tv_text_praise.getTag();
					if (!myUserID.equals(getList().get(mpostion).uid)) {
						// 判断参数是否用户以及点过赞；
						if (getList().get(mpostion).recomment_flag == 0) {
							// Kept in fields because resultListener updates these views when the
							// reply arrives. The listener keeps its own copies, so a reply updates
							// the views that were tapped for it.
							mExcellentTextView = tv_text_praise;
							mExcellentNumView = excellentNum;
							String mTid = getList().get(mpostion).tid;
							KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(
									true);
							// Built after the fields above are set and before the count text
							// changes, so the listener captures the count shown before the tap,
							// which onFailure restores.
							resultListener listener = new resultListener();
							mExcellentQuest.setOnSuccessListener(listener);
							// 调用网络接口，给这个树洞点赞；
							mExcellentQuest.kupaiPost(KupaiHelper.REQUEST_URL,
									KupaiHelper.getPraiseReqParams("laud", mTid),
									FileTypeUtil.getCookies());

							mExcellentTextView
									.setBackgroundResource(R.drawable.qiku_postexellent_press);
							// 点赞　之前设置获得赞数和当前用户是否曾经点过赞的数值；
							String recommendAdd = getList().get(mpostion).recommend_add;
							// Only the display is raised here: "41" shows "42", "1000" gives 1001
							// > 1000 and shows "999", and an empty value shows "1". The stored
							// recommend_add changes only when the server confirms, in
							// setExcellentNum(true).
							int recommend = TextUtils.isEmpty(recommendAdd) ? 0 : Integer.parseInt(recommendAdd);
							String recommsum = "";
							// 当点赞数超过1000时，固定显示999;
							if (recommend + 1 > 1000) {
								recommsum = "999";
							} else {
								recommsum = String.valueOf(recommend + 1);
							}
							mExcellentNumView.setText(recommsum);
							// The popup opens at the praise text's screen coordinates, so the
							// animation plays over the tapped icon.
							int[] location = new int[2];
							mExcellentTextView.getLocationOnScreen(location);
							LinearLayout mlt_floatview = (LinearLayout) LayoutInflater
									.from(mContext).inflate(
											R.layout.coolyou_kupai_excellent, null);
							final PopupWindow window = new PopupWindow(
									mlt_floatview,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							window.setAnimationStyle(R.style.AnimationExcllent_kupai);
							window.setFocusable(false);
							window.update();
							window.showAtLocation(mExcellentTextView, Gravity.NO_GRAVITY,
									location[0], location[1]);
							// 使用Handler实现点赞时的动画及加号隐藏；
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									window.dismiss();
								}
							}, 1000);

							// Set before any reply, so a second tap shows the already-praised
							// dialog while the request is pending. onFailure undoes this flag and
							// the shown count.
							getList().get(mpostion).recomment_flag = 1;

							HashMap<String, String> map = new HashMap<String, String>();
							map.put(mContext.getResources().getString(
									R.string.coolyou_postid), mTid);
							MobclickAgent.onEvent(mContext, "kupaiItemExc", map);
						} else {
							FileTypeUtil
									.showMsgDialog(mContext,
											R.string.coolyou_kupai_have_praise);
						}
					} else {
						FileTypeUtil.showMsgDialog(mContext,
								R.string.coolyou_kupai_no_praise);
					}
				} else {
					FileTypeUtil.showMsgDialog(mContext,
							R.string.coolyou_reply_notlogin);
				}

			}
		});
	}

	/**
	 * Opens the fan info screen for the post's author, but only when the network is available;
	 * otherwise it shows a toast.
	 */
	private void userImgClick(RoundImageView userNameOutImg) {
		userNameOutImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is taken from the avatar's own tag, which onMainClick sets.
				mpostion = (Integer) v.getTag();
				String uid = getList().get(mpostion).uid;
				boolean isNetworkAvailable = FileTypeUtil
						.isNetworkAvailable(mContext.getApplicationContext());
				if (!isNetworkAvailable) {
					Toast.makeText(mContext,
							R.string.coolyou_cool_cloud_network_error,
							Toast.LENGTH_SHORT).show();
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(
							R.string.coolyou_postid), getList().get(mpostion).tid);
					MobclickAgent.onEvent(mContext, "kupaiItemUser", map);
					Intent intent = new Intent();
					intent.setClass(mContext, FansInfoActivity.class);
					intent.putExtra("uid", uid);
					mContext.startActivity(intent);
				}

			}
		});
	}

	// 点击进入详情页面；
	void contentViewClick(View mPostView, final int pos) {
		mPostView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mTid = getList().get(pos).tid;
				String author = getList().get(pos).author;
				Message mMsg = mHandler.obtainMessage();
				mMsg.what = 70003;
				mMsg.arg1 = pos;
				Bundle bundle = new Bundle();
				bundle.putString("author", author);
				bundle.putString("tid", mTid);
				mMsg.setData(bundle);
				mHandler.sendMessage(mMsg);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(mContext.getResources().getString(R.string.coolyou_postid),
						mTid);
				MobclickAgent.onEvent(mContext, "kupaiItemImg", map);
			}
		});
	}

	/**
	 * Fills a ViewCommonHolder at 180×123 dp, with the same image paths as initMainViewData but
	 * CENTER_CROP placeholders, and also sets the praise text and a truncated description. Any
	 * exception is only printed.
	 */
	public void initCommonView(ViewCommonHolder viewHolder, int position) {
		try {
			KupaiPostInfo itemInfo = getList().get(position);
			int curWidth ;
			curWidth = Util.dip2px(mContext.getApplicationContext(), 180);
			int curHeight ;
			curHeight = Util.dip2px(mContext.getApplicationContext(), 123);
			if (viewHolder.iv_image != null) {
				viewHolder.iv_image.setImageWidth(curWidth);
				viewHolder.iv_image.setImageHeight(curHeight);
				viewHolder.iv_image.setVisibility(View.VISIBLE);
				String url = KupaiHelper.KuyunCreateBreviary(
						mContext.getApplicationContext(), itemInfo.imgurl, curWidth,
						curHeight, pictureQuality, true);
				// During a fling, a cache miss shows the placeholder and nothing is fetched, so
				// the image appears only on a later bind.
				if (stateFling) {
					Bitmap bit = mBlockImages.getDisplayImageCache(url, new MyNonImageViewAware(viewHolder.iv_image,new ImageSize(curWidth, curHeight), ViewScaleType.CROP));
					if ( bit == null) {
						viewHolder.iv_image.setScaleType(ScaleType.CENTER_CROP);
						viewHolder.iv_image.setImageBitmap(mLocatbitmap);
					}else {
						viewHolder.iv_image.setScaleType(ScaleType.CENTER_CROP);
						viewHolder.iv_image.setImageBitmap(bit);
					}
				} else {
					// The listener shows the placeholder on start and on failure, and the bitmap
					// on completion; a cancelled load leaves the view as it is.
					mBlockImages.DisplaySpecialImage(url,
							new MyNonImageViewAware(viewHolder.iv_image,new ImageSize(curWidth, curHeight), ViewScaleType.CROP), new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									if(view != null) {
										ScaleImageView image = (ScaleImageView)view;
										image.setScaleType(ScaleType.CENTER_CROP);
										image.setImageBitmap(mLocatbitmap);
									}
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									if(view != null) {
										ScaleImageView image = (ScaleImageView)view;
										image.setScaleType(ScaleType.CENTER_CROP);
										image.setImageBitmap(mLocatbitmap);
									}
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
									if(view != null && loadedImage != null) {
										ScaleImageView image = (ScaleImageView)view;
										image.setScaleType(ScaleType.CENTER_CROP);
										image.setImageBitmap(loadedImage);
									}
								}
								@Override
								public void onLoadingCancelled(String imageUri, View view) {}
							});
				}
			}
			// 点赞；
			if (!TextUtils.isEmpty(itemInfo.recommend_add)
					&& viewHolder.tv_text_praise != null) {
				viewHolder.tv_text_praise.setText(itemInfo.recommend_add);
				if (itemInfo.recomment_flag == 1) {
					viewHolder.tv_text_praise.setSelected(true);
					viewHolder.tv_text_praise
							.setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);
				}else if (itemInfo.recomment_flag == 0) {
					viewHolder.tv_text_praise.setSelected(false);
					viewHolder.tv_text_praise
							.setBackgroundResource(R.drawable.coolyou_kupai_praise_n);
				}

			}

			if (viewHolder.tv_text != null) {
				if (!StringUtil.isNullOrEmpty(itemInfo.description)) {
					// For a 25-character description this shows the first 17 characters and then
					// apostrophe; a description of exactly 18 characters is shown in full.
					if (itemInfo.description.length() > MAX_NUM) {
						String str = itemInfo.description.substring(0,
								MAX_NUM - 1);
						str = str + apostrophe;
						viewHolder.tv_text.setText(str);
					} else {
						viewHolder.tv_text.setText(itemInfo.description);
					}
				} else {
					viewHolder.tv_text.setText(apostrophe);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds one card at a flat position. An exception, such as an index past the list end or a
	 * non-numeric count, is printed and leaves the rest of the card holding the recycled row's old
	 * values.
	 */
	public void initMainViewData(ViewMainHolder child, int position) {
		try {
			KupaiPostInfo itemInfo = getList().get(position);
			int curWidth = Util.dip2px(mContext.getApplicationContext(), 180);
			int curHeight = Util.dip2px(mContext.getApplicationContext(), 123);
			child.iv_image.setImageWidth(curWidth);
			child.iv_image.setImageHeight(curHeight);
			// Without an image URL, or while flinging, the card shows the placeholder with
			// CENTER_INSIDE and no load starts.
			if (!StringUtil.isNullOrEmpty(itemInfo.imgurl) && !stateFling) {
				String url = KupaiHelper.KuyunCreateBreviary(
						mContext.getApplicationContext(), itemInfo.imgurl, curWidth,
						curHeight, pictureQuality, true);
				mBlockImages.DisplaySpecialImage(url,
						new MyNonImageViewAware(child.iv_image,new ImageSize(curWidth, curHeight), ViewScaleType.CROP), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if(view != null) {
									// A URI that completed before keeps whatever bitmap the view
									// holds, instead of being replaced by the placeholder.
									if (!imageUri.equals("")  && imgUrlMap.contains(imageUri)) {
										return;
									}
									ScaleImageView image = (ScaleImageView)view;
									image.setScaleType(ScaleType.CENTER_INSIDE);
									image.setImageBitmap(mLocatbitmap);
								}
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								if(view != null) {
									ScaleImageView image = (ScaleImageView)view;
									image.setScaleType(ScaleType.CENTER_INSIDE);
									image.setImageBitmap(mLocatbitmap);
								}
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
								// Recorded before the view check, so even a completion with no
								// view still marks the URI as loaded.
								imgUrlMap.add(imageUri);
								if(view != null && loadedImage != null) {
									ScaleImageView image = (ScaleImageView)view;
									image.setScaleType(ScaleType.CENTER_CROP);
									image.setImageBitmap(loadedImage);
								}
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
			} else {
				child.iv_image.setScaleType(ScaleType.CENTER_INSIDE);
				child.iv_image.setImageBitmap(mLocatbitmap);
			}

			// 点赞数；
			if (!StringUtil.isNullOrEmpty(itemInfo.recommend_add)) {
				String recommend = itemInfo.recommend_add;// 这个数量超
															// 过1000时显示999.
				if (Integer.parseInt(recommend) + 1 >= 1000) {
					child.excellNumText.setText("999");
				} else {
					child.excellNumText.setText(itemInfo.recommend_add);
				}
				// 点状态
				if (itemInfo.recomment_flag == 1) {
					child.tv_text_praise.setSelected(true);
					child.tv_text_praise
							.setBackgroundResource(R.drawable.qiku_postexellent_press);
				}else if(itemInfo.recomment_flag == 0){
					child.tv_text_praise.setSelected(false);
					child.tv_text_praise
							.setBackgroundResource(R.drawable.qiku_noexellent_press);
				}
			}

			// 头像；
			String SenderImageUrl = itemInfo.headerImgUrl;
			// Only an empty string counts as "no avatar" here; during a fling a cache miss shows
			// mHeaderbitmap.
			if (!"".equals(SenderImageUrl)) {
				if (stateFling) {
					Bitmap bit = mBlockImages.getDisplayImageCache(SenderImageUrl, new MyNonImageViewAware(child.userNameInImg,new ImageSize(curWidth, curHeight), ViewScaleType.CROP));
					if ( bit == null) {
						child.userNameInImg.setScaleType(ScaleType.CENTER_CROP);
						child.userNameInImg.setImageBitmap(mHeaderbitmap);
					}else {
						child.userNameInImg.setScaleType(ScaleType.CENTER_CROP);
						child.userNameInImg.setImageBitmap(bit);
					}
				} else {
					mBlockImages.SynDisplayImage(SenderImageUrl,
							new ImageViewAware(child.userNameInImg));
				}
			} else {
				// This local mLocatbitmap hides the field of the same name; the default avatar is
				// decoded from resources on every such bind.
				Bitmap mLocatbitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.coolyou_head_default);
				if (mLocatbitmap != null) {
					child.userNameInImg.setImageBitmap(mLocatbitmap);
				}
			}

			child.userNameText.setText(itemInfo.author);
			child.descriptionText.setText(itemInfo.description);
			child.userFansText.setText(getUserInfoStr(itemInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// 设置点赞数；
	private boolean setExcellentNum(boolean diff) {
		boolean ret = false;
		if (getList() != null && getList().size() > 0
				&& mpostion < getList().size()) {
			// Starts from the stored count, not from the raised text shown at tap time, so "41"
			// becomes 42 in both the display and the item.
			int excelNum = Integer.valueOf(getList().get(mpostion).recommend_add) + 1;
			if (mExcellentNumView != null) {
				if (diff) {
					mExcellentNumView.setText(""+excelNum);
					getList().get(mpostion).recommend_add = String.valueOf(excelNum);
				}
				mExcellentNumView.setSelected(true);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Recycles the shared post placeholder; the field is cleared only when the bitmap was not
	 * already recycled.
	 */
	public void clearBitmapImage() {
		if (mLocatbitmap != null) {
			if (!mLocatbitmap.isRecycled()) {
				mLocatbitmap.recycle();
				mLocatbitmap = null;
			}
		}
	}

	public int getPictureQuality() {
		return pictureQuality;
	}

	public void setPictureQuality(int pictureQuality) {
		this.pictureQuality = pictureQuality;
	}

	public boolean isStateFling() {
		return stateFling;
	}

	public void setStateFling(boolean stateFling) {
		this.stateFling = stateFling;
	}


	/**
	 * Builds the fan-count line for a post, through the shared builder and the coolyou_kupai_fans
	 * format string.
	 */
	private String getUserInfoStr(KupaiPostInfo userInfo){
		if (userInfo == null) {
			return "";
		}
		if (builder == null) {
			builder = new StringBuilder();
		}else {
			builder.delete(0,  builder.length());
		}
		String strFansNum= "0";
		// Treats an empty value or the literal text "null" as zero; other values go through
		// Integer.parseInt and Util.convertNum.
		if (TextUtils.isEmpty(userInfo.fansNum) || "null".equals(userInfo.fansNum)) {
			strFansNum = "0";
		}else {
			strFansNum = Util.convertNum(Integer.parseInt(userInfo.fansNum));
		}
		builder.append(mContext.getResources().getString(R.string.coolyou_kupai_fans, strFansNum));
		return builder.toString();
	}
	/**
	 * Captures the position, the views and the shown count when it is created, so each reply acts
	 * on the card that was tapped for it.
	 */
	class resultListener implements KupaiAsyncHttpClient.OnResultListener {
		private final int position = mpostion;
		private final TextView textView = mExcellentTextView;
		private final TextView numView = mExcellentNumView;
		/**
		 * Read before the click listener writes the raised count, so this is the value shown
		 * before the tap.
		 */
		private final CharSequence numText = mExcellentNumView.getText();

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Restores the shared fields before setExcellentNum reads them, in case another tap
			// changed them while the request was pending.
			mpostion = position;
			mExcellentTextView = textView;
			mExcellentNumView = numView;
			String excellentInfo = new String(responseBody);
			if (!excellentInfo.equals("")) {
				try {
					JSONObject jsonObj = new JSONObject(excellentInfo);
					String message = jsonObj.getString("message");
					String result = jsonObj.getString("result");
					Log.d(TAG, message);
					// The result "0" means the post was already praised, "1" is a new praise, "2"
					// gets the "cannot praise" dialog, and any other value shows the server's
					// message.
					if (result.equals("0")) {
						FileTypeUtil.showMsgDialog(mContext,
								R.string.coolyou_kupai_have_praise);
						// If the praise text is not yet selected, the count view is only marked
						// selected, without changing the number, and the handler is notified.
						if (!mExcellentTextView.isSelected()) {
							if (setExcellentNum(false)) {
								Message mMsg = mHandler.obtainMessage();
								mMsg.what = 70004;
								mHandler.sendMessage(mMsg);
							}
						}
					} else if (result.equals("1")) {
						if (setExcellentNum(true)) {
							Message mMsg = mHandler.obtainMessage();
							mMsg.what = 70004;
							mHandler.sendMessage(mMsg);
						}
					} else if (result.equals("2")) {
						FileTypeUtil.showMsgDialog(mContext,
								R.string.coolyou_kupai_no_praise);
					}else {
						FileTypeUtil.showMsgDialogBottom(mContext, message);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
			// Clears the flag set at tap time, so the item can be praised again, and puts back the
			// count and background from before the tap.
			if (getList() != null && position < getList().size()) {
				getList().get(position).recomment_flag = 0;
			}
			numView.setText(numText);
			textView.setBackgroundResource(R.drawable.qiku_noexellent_press);
			Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * View references for the card layout filled by initCommonView.
	 */
	class ViewCommonHolder {
		ScaleImageView iv_image;
		TextView tv_text_praise;
		TextView tv_text;
	}
	/**
	 * View references for one card of a two-card row, filled by initHolderView and bound by
	 * initMainViewData.
	 */
	class ViewMainHolder {
		ScaleImageView iv_image;
		RelativeLayout userInfoLayout;
		RoundImageView userNameInImg;
		TextView userNameText;
		TextView descriptionText;
		TextView userFansText;
		/* 树洞图片上赞数量 */
		TextView tv_text_praise;
		ImageView itemLeftImg;
		ImageView itemRightImg;
		/* 下方赞数量 */
		TextView excellNumText;
		FrameLayout tv_layout;
	}

	/**
	 * Stored as the row view's tag so that a recycled row keeps both of its halves' holders.
	 */
	class ViewMainHolderParent{
		LinearLayout leftItemLayout;
		LinearLayout rightItemLayout;
		ViewMainHolder leftChildHolder;
		ViewMainHolder rightChildHolder;
	}

}
