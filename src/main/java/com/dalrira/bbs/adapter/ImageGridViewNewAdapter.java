/*
 * Backs a grid of picked image thumbnails that ends with an "add image" cell. The adapter keeps
 * its own copy of the caller's Uri list with a trailing Uri.EMPTY placeholder for that cell.
 * Deletions are applied at the same index to both the copy and the caller's list. Tapping any
 * thumbnail toggles delete badges on every cell. The hosting activity is told when the last image
 * is removed.
 */
package com.dalrira.bbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.SendPostActivity;
import com.dalrira.bbs.activity.WebViewActivity;
import com.dalrira.bbs.image.MyNonImageViewAware;
import com.dalrira.bbs.service.ImageBrowserLoader;

import java.util.ArrayList;

public class ImageGridViewNewAdapter extends BaseAdapter {  
	private Context mContext; //上下文
	
	/**
	 * Caller's images plus one trailing Uri.EMPTY; its last index is always the add-button cell.
	 */
	private ArrayList<Uri> mImageUri = new ArrayList<Uri>();
	
	/**
	 * The caller's own list, kept so deletions also reach it; index i here matches index i in
	 * mImageUri.
	 */
	private ArrayList<Uri> mImageUriTemp;
	
	private GridView mIamgeGridView;
	
	private int mThumbWidth;
	
	private int mBitmapSize;

	/**
	 * Shared by all cells: one toggle shows or hides every delete badge at once.
	 */
	private boolean bShowDeleteIcon = false;
	
	private ImageBrowserLoader mImageBrowserLoader;
	
	private CoolYouAppState appState;
	
	private LayoutInflater inflater;
	
	private int theme = 0;

	public ImageGridViewNewAdapter(Context context, GridView imageGridView, ArrayList<Uri> imageUrisList)  {  
		mContext = context; 
		appState = CoolYouAppState.getInstance();
		// Example: a list of 3 images gives mImageUri a size of 4, with positions 0–2 as images
		// and 3 as the add cell.
		mImageUriTemp = imageUrisList;
		mImageUri.addAll(imageUrisList);
		mImageUri.add(imageUrisList.size(), Uri.EMPTY);
		mIamgeGridView = imageGridView;
		mThumbWidth  = (int)context.getResources().getDimension(R.dimen.coolyou_add_iamge_minithumb);
		mImageBrowserLoader =ImageBrowserLoader.getInstance(context, new int[]{mBitmapSize, mBitmapSize});
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		inflater = ((Activity)context).getLayoutInflater();
		// A nonzero value switches the add cell to the alternate button drawable in getView.
		theme = mContext.getSharedPreferences("mytheme", 0).getInt("theme", 0);
	}  
  
	public ArrayList<Uri> getImagesList() {
		return mImageUri;
	}
	//设置图片像素大小
	public void setBitMapSize(int Size) {
        mBitmapSize = Size;
    }
	
	/**
	 * Rebuilds the copy with a fresh placeholder and does not call notifyDataSetChanged, so the
	 * caller must refresh the grid.
	 */
	public void setImagesList(ArrayList<Uri> mImageUriList) {
		mImageUriTemp = mImageUriList;
		mImageUri.clear();
		mImageUri.addAll(mImageUriTemp);
		mImageUri.add(mImageUriList.size(), Uri.EMPTY);
    }
	
	@Override  
	public int getCount() {  
		// The count includes the add cell, so it is one more than the number of images.
		return getImagesList().size();  
	}  
	
	@Override  
	public Uri getItem(int position) {  
		return getImagesList().get(position);  
	}  
  
	@Override  
	public long getItemId(int position) {  
		return position;  
	}
	
	private class ViewHolder{ 
		 ImageView addImage;
		 ImageView deleteImage;
	}
	

	private View.OnClickListener onClickPressedImageListener = new View.OnClickListener() { 
        @Override 
        public void onClick(View v) { 
            // Toggles badge visibility for the whole grid; the redraw below applies it to every
            // image cell.
            if (bShowDeleteIcon==false) {
            	 bShowDeleteIcon=true;
            } else {
            	 bShowDeleteIcon=false;
            }
            notifyDataSetChanged();
        } 
    };
    
    private View.OnClickListener onDeleteImageListener = new View.OnClickListener() { 
        @Override 
        public void onClick(View v) { 
        	//删除按钮的id即为图片位置
			int postion = v.getId();
			//删除指定位置的图片
        	mImageUri.remove(postion);
        	// Both lists are removed at the same index. Example: deleting position 1 of 3 images
        	// leaves mImageUri at size 3 and the caller's list at size 2.
        	mImageUriTemp.remove(postion);
        	// A size of 1 means only the placeholder remains, so badges are turned off and the
        	// activity is told to restore its add-image view.
        	if (mImageUri.size() <= 1) {
        		bShowDeleteIcon = false;
        		if ( !(mContext instanceof MainActivity)) {
        			if ( mContext instanceof WebViewActivity) {
        				((WebViewActivity)mContext).setAddImageView();
        			} else if(mContext instanceof SendPostActivity) {
        				((SendPostActivity)mContext).setAddImageView();
        			}
        		}
        	}
        	notifyDataSetChanged();
        	//更新tag图片内容
        	if( mContext instanceof SendPostActivity) {
        		((SendPostActivity)mContext).UpdataGridView();
        	}
        } 
    };
	
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) { 
		// A new cell is inflated on every call and convertView is not reused, so the
		// position-based id and listeners are always fresh.
		View v = inflater.inflate(R.layout.coolyou_gridview_item, null);
		ViewHolder holder = new ViewHolder();
		holder.addImage = (ImageView) v.findViewById(R.id.imageview);
		holder.deleteImage = (ImageView) v.findViewById(R.id.delete_image);
		// The delete view's id doubles as the index used by onDeleteImageListener.
		holder.deleteImage.setId(position);
		v.setTag(holder);
		// While mBitmapSize is still 0 (before setBitMapSize), cells get zero-size image views.
		holder.addImage.setLayoutParams(new FrameLayout.LayoutParams(mBitmapSize, mBitmapSize));
        // The add cell gets no click listeners and no delete badge in this adapter.
        if (position == getImagesList().size() -1) {  
        	//主题不为0时使用另一套添加按钮图片
        	if (theme != 0) {
        		holder.addImage.setImageResource(R.drawable.coolyou_add_image_btn2); 
        	} else {
        		holder.addImage.setImageResource(R.drawable.coolyou_add_image_btn);  
        	}
        } else {  
        	if (mImageUri!=null && !mImageUri.isEmpty() 
        			&& position < mImageUri.size() && mImageUri.get(position) != null) {
        		String mImagePath = Uri.decode(mImageUri.get(position).getPath().toString());
        		appState.mBlockImages.DisplayFalseSpecialImage("file://"+mImagePath, 
        				new MyNonImageViewAware(holder.addImage,new ImageSize(mBitmapSize, mBitmapSize), ViewScaleType.CROP),
        				new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The loading drawable is shown while decoding, and again if
                                // decoding fails.
                                if(view != null)
                                	((ImageView)view).setImageResource(R.drawable.coolyou_kupai_send_default_loading);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            	 if(view != null)
                            	 ((ImageView)view).setImageResource(R.drawable.coolyou_kupai_send_default_loading);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
                            	if(view != null && loadedImage !=null)
                            	((ImageView)view).setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
        	}
        	
        	holder.deleteImage.setOnClickListener(onDeleteImageListener);
        	holder.addImage.setOnClickListener(onClickPressedImageListener);
        	
        	if (bShowDeleteIcon == true) {
		    	 holder.deleteImage.setVisibility(View.VISIBLE);
		     } else {
		    	 holder.deleteImage.setVisibility(View.GONE);
		     }
       }  
        return v;  
    }  
	
	
	public void setDelteteIcon(boolean isShowing) {
		bShowDeleteIcon = isShowing;
	}
	
	public boolean getDelteteIcon() {
		return bShowDeleteIcon;
	}
	
}
