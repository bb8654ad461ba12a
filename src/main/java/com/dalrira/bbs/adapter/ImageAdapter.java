/*
 * Shows advert images in a scrolling view that loops without end over a list of AdvertItem
 * entries. The adapter reports a huge count and maps each position back into the list by modulo.
 * getView recycles one row layout per advert and hands each row to downloadThumbImage. That method
 * works out a target size from the screen width and two dimension resources, then passes the
 * advert's URL to the MainActivity image helper together with a listener that swaps in a
 * placeholder or the loaded bitmap. Nothing is loaded when the list is empty or the context is not
 * a MainActivity.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.entity.AdvertItem;
import com.dalrira.bbs.image.MyNonImageViewAware;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private static final String TAG = "ImageAdapter";
    private Context mContext;
    public ArrayList<AdvertItem> imageUrls = null;

    public ImageAdapter(ArrayList<AdvertItem> imageUrls, Context mContext) {
        this.imageUrls = imageUrls;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Reporting Integer.MAX_VALUE lets the view keep scrolling; getItem and downloadThumbImage
        // wrap every position with modulo, so the adverts repeat in a loop.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Position 7 with 3 adverts maps to index 7 % 3 = 1; an empty list returns the boxed
        // Integer 0 instead of an AdvertItem.
        return imageUrls.size() != 0 ? imageUrls.get(position
                % imageUrls.size()) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A layout is inflated only when no recycled row is offered; the holder kept in the tag
        // saves the findViewById lookup on reuse.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.coolyou_item, null);
            mViewHolder.advertImage = (ImageView) convertView
                    .findViewById(R.id.gallery_image);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.advertImage.setId(position);
        downloadThumbImage(mViewHolder, position);
        return convertView;
    }

    class ViewHolder {
        public ImageView advertImage;
    }

    public void downloadThumbImage(ViewHolder viewHolder, final int position) {
        String mAdvetImageUrl = null;
        // Returning early on an empty list also keeps the later position % size from dividing by
        // zero.
        if(imageUrls.size()==0){
            return;
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Target width is the screen width minus padding on both sides; for example, 1080 px with
        // 16 px padding gives 1080 - 32 = 1048 px.
        int mImageWidth = dm.widthPixels
                - (int) mContext.getResources().getDimension(
                        R.dimen.coolyou_recomm_padding) * 2;
        int mImageHeight = (int) mContext.getResources().getDimension(
                R.dimen.coolyou_advert_imageview_size);
        // A negative position leaves the URL null, and it is passed on unchanged.
        if (position >= 0) {
            mAdvetImageUrl = imageUrls.get(position % imageUrls.size()).imageUrl;
        }
        // Only a MainActivity context gives access to appState, so any other host shows no advert
        // image.
        if(mContext instanceof MainActivity) {
            ((MainActivity)mContext).appState.mBlockImages.DisplayAdvertImage(
                    mAdvetImageUrl,
                    new MyNonImageViewAware(viewHolder.advertImage, new ImageSize(
                            mImageWidth, mImageHeight), ViewScaleType.CROP),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (view != null) {
                                final ImageView imageView = (ImageView) view;
                                // The loading placeholder uses CENTER_INSIDE so it is shown whole
                                // rather than cropped.
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                imageView
                                        .setImageResource(R.drawable.coolyou_kupai_default_loading);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            if (view != null) {
                                final ImageView imageView = (ImageView) view;
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                imageView
                                        .setImageResource(R.drawable.coolyou_kupai_default_loading);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable) {
                            if (view != null) {
                                // A null bitmap leaves the placeholder in place; a real one is
                                // shown with CENTER_CROP to fill the requested size.
                                if (loadedImage != null) {
                                    final ImageView imageView = (ImageView) view;
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setImageBitmap(loadedImage);
                                }
                            }
                        }

                        // A cancelled load changes nothing, so whatever image the view already
                        // holds stays.
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }
}
