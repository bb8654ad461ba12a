/*
 * Shows thumbnails of the image URIs the user has attached in a grid, each with a delete button.
 * Tapping any thumbnail toggles one shared flag, which shows or hides the delete buttons on every
 * cell. A delete tap removes the URI at the position stored in that button's id. It then resizes
 * the grid through FileTypeUtil and sets the add-photo view's visibility. Leaving the last image
 * turns delete mode off. The list is the one the caller passed in, so removals change it for the
 * caller as well.
 */
package com.dalrira.bbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.util.FileTypeUtil;

import java.util.ArrayList;

public class ImageGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Uri> mImageUri;
    private GridView mIamgeGridView;
    private ImageView mIvAddPhoto;
    private int mThumbWidth;
    /**
     * One flag for the whole grid: getView shows or hides every delete button from it.
     */
    private boolean bShowDeleteIcon = false;
    private ImageBrowserLoader mImageBrowserLoader;
    private LayoutInflater inflater;

    public ImageGridViewAdapter(Context context, GridView gridview, ArrayList<Uri> imageUri) {
        mContext = context;
        mImageUri = imageUri;
        mIamgeGridView = gridview;
        mThumbWidth = (int) context.getResources().getDimension(R.dimen.coolyou_add_iamge_minithumb);
        mImageBrowserLoader = ImageBrowserLoader.getInstance(context, new int[]{mThumbWidth, mThumbWidth});
        // The context must be an Activity; any other Context fails this cast.
        inflater = ((Activity) context).getLayoutInflater();
    }

    public ImageGridViewAdapter(Context context, GridView gridview, ArrayList<Uri> imageUri, ImageView ivPhoto) {
        mContext = context;
        mImageUri = imageUri;
        mIamgeGridView = gridview;
        mThumbWidth = (int) context.getResources().getDimension(R.dimen.coolyou_add_iamge_minithumb);
        mImageBrowserLoader = ImageBrowserLoader.getInstance(context, new int[]{mThumbWidth, mThumbWidth});
        mIvAddPhoto = ivPhoto;
        inflater = ((Activity) context).getLayoutInflater();
    }

    public ArrayList<Uri> getImagesList() {
        return mImageUri;
    }

    public void setImagesList(ArrayList<Uri> uri) {
        mImageUri = uri;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return getImagesList() != null ? getImagesList().size() : 0;
    }

    @Override
    public Uri getItem(int position) {
        return mImageUri != null ? mImageUri.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coolyou_gridview_item, null);
            holder = new ViewHolder();
            holder.addImage = (ImageView) convertView.findViewById(R.id.imageview);
            holder.addImage.setOnClickListener(onClickPressedImageListener);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_image);
            holder.deleteImage.setOnClickListener(onDeleteImageListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the delete button's id carries the position it removes
        holder.deleteImage.setId(position);
        String mImagePath;
        // A position with no list, outside the list, or with a null URI gets no thumbnail task and
        // keeps whatever image the recycled view had.
        if (mImageUri != null && !mImageUri.isEmpty() && position < mImageUri.size() && mImageUri.get(position) != null) {
            // The URI path is decoded before use, so the loader gets a plain file path instead of
            // one with percent escapes.
            mImagePath = Uri.decode(mImageUri.get(position).getPath().toString());
            if (mImageBrowserLoader != null) {
                mImageBrowserLoader.addTask(mImagePath, holder.addImage);
            }
        }
        if (bShowDeleteIcon) {
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Any thumbnail tap flips the shared flag, and the redraw applies it to every cell.
     */
    private View.OnClickListener onClickPressedImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!bShowDeleteIcon) {
                bShowDeleteIcon = true;
            } else {
                bShowDeleteIcon = false;
            }
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener onDeleteImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id was set to the position in getView, so this is the index of the URI to
            // remove.
            int postion = view.getId();
            mImageUri.remove(postion);
            // The grid is resized to the new count before the redraw.
            FileTypeUtil.setHorizontalgvLength(mContext, mIamgeGridView, mImageUri.size());
            if (mIvAddPhoto != null) {
                mIvAddPhoto.setVisibility(View.VISIBLE);
            }
            // Removing the last image turns delete mode off and hides the add-photo view, which
            // was just made visible above.
            if (mImageUri.size() <= 0) {
                bShowDeleteIcon = false;
                if (mIvAddPhoto != null) {
                    mIvAddPhoto.setVisibility(View.GONE);
                }
            }
            notifyDataSetChanged();
        }
    };


    /**
     *  @ Purpose 设置删除图标
     */
    public void setDelteteIcon(boolean isShowing) {
        // Only the flag changes; the cells update on the next notifyDataSetChanged.
        bShowDeleteIcon = isShowing;
    }

    /**
     *  @ Purpose 获取删除图标状态
     */
    public boolean getDelteteIcon () {
        return bShowDeleteIcon;
    }

    private class ViewHolder {
        ImageView addImage;
        ImageView deleteImage;
    }

}
