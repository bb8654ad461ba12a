/*
 * Fills a photo-picking grid from a list of file paths and tracks which photos the user has
 * checked. When the grid is not a folder view, the constructor puts a camera sentinel at index 0
 * and, if the beauty-capture intent resolves, a second sentinel at index 1. Those cells show
 * camera icons and have no checkbox. Every other cell loads its thumbnail through
 * ImageBrowserLoader and has a checkbox whose listener adds or removes the path from
 * mSelectPathList. The listener caps the selection at maxNum - count. After each change it sends
 * the list and its counts to the caller's Handler.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;

public class ImageBrowseNewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private int mBitmapSize;
    private ImageBrowserLoader mImageBrowserLoader;
    private ArrayList<String> mPaths;
    /**
     * Paths in this list are unique, because a path is added only after a contains check.
     */
    private ArrayList<String> mSelectPathList = new ArrayList<String>();
    public Handler mHandler;
    private boolean isFolder;
    private int count;
    /**
     * The selection limit is maxNum minus count, where count is the number of images the caller
     * already holds.
     */
    public int maxNum = 9;
    private boolean IsfromHeadEdit = false;
    private static final String CAPTURE = "capture";
    private static final String BEAUTYCAPTURE = "beautycapture";
    /**
     * True only when the beauty-capture sentinel sits at index 1, which decides whether position 1
     * is a camera tile or a photo.
     */
    private boolean isexist = false;

    class ViewHolder {
        ImageView image;
        TextView folderName;
        TextView imageDate;
        CheckBox mCheckBox;
        FrameLayout mCheckLayout;
        View checkedView;
        ImageView background;
    }

    public ImageBrowseNewAdapter(Context ctx, ArrayList<String> paths, int size, boolean isFolder, Handler hander, int count, Boolean fromHeadEdit) {
        mContext = ctx;
        mPaths = paths;
        this.isFolder = isFolder;
        // The sentinels are inserted into the caller's own list, so getPathList and getItem return
        // them as entries too.
        if (!isFolder) {
            mPaths.add(0, CAPTURE);
            if (Util.isIntentAvailable(ctx, "com.android.camera.action.beautycapture")) {
                isexist = true;
                mPaths.add(1, BEAUTYCAPTURE);
            }
        }
        mBitmapSize = size;
        mHandler = hander;
        this.count = count;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageBrowserLoader = ImageBrowserLoader.getInstance(ctx, new int[]{size, size});
        IsfromHeadEdit = fromHeadEdit;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.coolyou_image_browser_new_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image_browser_grid_item_image);
            viewHolder.image.setLayoutParams(new FrameLayout.LayoutParams(mBitmapSize, mBitmapSize));
            viewHolder.mCheckLayout = (FrameLayout) convertView.findViewById(R.id.image_select_layout);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.image_select_button);
            viewHolder.background = (ImageView) convertView.findViewById(R.id.image_browser_grid_item_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is cleared before unchecking; otherwise a recycled checkbox would fire the
        // listener it was given for its old position.
        viewHolder.mCheckBox.setOnCheckedChangeListener(null);
        viewHolder.mCheckBox.setChecked(false);
        viewHolder.mCheckLayout.setOnClickListener(null);
        viewHolder.background.setVisibility(View.GONE);
        //Folder页面不显示零和一出现相机图片
        if (position == 0 && !isFolder) {
            viewHolder.image.setTag(CAPTURE);
            viewHolder.image.setImageResource(R.drawable.coolyou_cameral_btn);
            viewHolder.mCheckBox.setVisibility(View.GONE);
        } else if (position == 1 && !isFolder && isexist) {
            viewHolder.image.setTag(BEAUTYCAPTURE);
            viewHolder.image.setImageResource(R.drawable.camera_age);
            viewHolder.mCheckBox.setVisibility(View.GONE);
        } else {
            final ViewHolder holder = viewHolder;
            viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            // When editing a head image the checkbox is hidden but keeps its space, and the layout
            // click below still toggles it.
            if (IsfromHeadEdit) {
                viewHolder.mCheckBox.setVisibility(View.INVISIBLE);
            }
            // Tapping the surrounding layout flips the checkbox, which runs the listener below.
            viewHolder.mCheckLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Boolean ischecked = holder.mCheckBox.isChecked();
                    holder.mCheckBox.setChecked(!ischecked);
                }
            });
            viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("NewApi")
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Message msg = new Message();
                    if (isChecked) {
                        // The contains check stops a path from being added twice when this
                        // listener fires for a path that is already selected.
                        if (!mSelectPathList.contains(mPaths.get(position))) {
                            mSelectPathList.add(mPaths.get(position));
                            //如果选择大于最大值
                            if (mSelectPathList.size() <= maxNum - count) {
                                holder.mCheckBox.setChecked(true);
                                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.qiku_pic_select);
                                holder.image.startAnimation(anim);
                                showCheckedOverlay(holder);
                            } else {
                                // Unchecking from inside the listener fires this listener again
                                // with false, which removes the path and sends a message before
                                // this branch finishes.
                                holder.mCheckBox.setChecked(false);
                                Toast.makeText(mContext, R.string.coolyou_nomore_selected_image, Toast.LENGTH_SHORT).show();
                                mSelectPathList.remove(mPaths.get(position));
                            }
                        }
                    } else {
                        // remove is a no-op when the path was never listed, for example after the
                        // limit branch above already removed it.
                        mSelectPathList.remove(mPaths.get(position));
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.qiku_pic_select);
                        holder.image.startAnimation(anim);
                        holder.background.setVisibility(View.GONE);
                    }
                    // what 1 tags a selection update: obj is the live selection list, arg1 the
                    // number selected, arg2 how many are allowed.
                    msg.obj = mSelectPathList;
                    msg.what = 1;
                    msg.arg2 = maxNum - count;
                    msg.arg1 = mSelectPathList.size();
                    mHandler.sendMessage(msg);
                }
            });
            // The listener is already attached, so checking a selected cell here fires it; the
            // path is already listed, so only a fresh status message goes out.
            if (mSelectPathList != null && mSelectPathList.contains(mPaths.get(position))) {
                viewHolder.mCheckBox.setChecked(true);
                showCheckedOverlay(viewHolder);
            } else {
                viewHolder.mCheckBox.setChecked(false);
            }
            // The thumbnail loads through the shared ImageBrowserLoader instance, whose size was
            // set to mBitmapSize square in the constructor.
            mImageBrowserLoader.addTask(mPaths.get(position), viewHolder.image);
        }
        return convertView;
    }

    /**
     * Shows the checked overlay, a third of the device width minus 70 px. For example, 1080 px
     * gives 1010 / 3 = 336 px.
     */
    private void showCheckedOverlay(ViewHolder holder) {
        int width = Util.getDeviceWidth(mContext) - 70;
        holder.background.setLayoutParams(new FrameLayout.LayoutParams(width / 3, width / 3));
        holder.background.setVisibility(View.VISIBLE);
    }

    public ArrayList<String> getSelectedPathList() {
        return mSelectPathList;
    }

    /**
     * This swaps the list reference without redrawing, so checked cells update on the next bind or
     * notifyDataSetChanged.
     */
    public void setSelectedPathList(ArrayList<String> mSelectPathList) {
        this.mSelectPathList = mSelectPathList;
    }

    public ArrayList<String> getPathList() {
        return mPaths;
    }

    /**
     * The list is emptied and the grid redrawn, so every bound checkbox resets.
     */
    public void clearSelection() {
        mSelectPathList.clear();
        notifyDataSetChanged();
    }

    public boolean getisFolder() {
        return isFolder;
    }
}
