/*
 * Backs a folder picker list. Row 0 is the "all photos" entry and every other row holds one image
 * path, showing the name of that image's parent folder and the number of images in it. Each row
 * gets a size×size thumbnail from ImageBrowserLoader, and the row equal to pos gets the enabled
 * selector background. The constructor inserts a copy of the first path at index 0 in the caller's
 * own list, so row 0 has a thumbnail and the list grows by one.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.service.ImageBrowserLoader;
import com.dalrira.bbs.util.FileTypeUtil;

import java.io.File;
import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {

	private Context mContext;
    private ArrayList<String> mFolderpath ;
    private int mSize;
    private ImageBrowserLoader mImageBrowserLoader;
    /**
     * Selected row; it starts at 0, so the all-photos row is marked until setPosition is called.
     */
    private int pos;
	public FolderListAdapter(Context mContext, ArrayList<String> mFolderPath, int size) {
		this.mFolderpath = mFolderPath;
		// 第一项为“全部图片”
		if (mFolderPath!=null && mFolderpath.size()>0) {
			// Adds to the passed list itself, so the caller's list also gains the duplicate first
			// entry.
			mFolderPath.add(0,mFolderPath.get(0));
		}
		this.mContext = mContext ;
		mImageBrowserLoader = ImageBrowserLoader.getInstance(mContext, new int[]{size,size});
		mSize = size;
	}

	@Override
	public int getCount() {
		return mFolderpath.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_activity_pop_window_item, null);
			holder.folderImage = (ImageView) convertView.findViewById(R.id.folder_image);
			holder.mfoldername = (TextView) convertView.findViewById(R.id.folder_name);
			holder.mfoldercount = (TextView) convertView.findViewById(R.id.folder_image_count);
			holder.mbutton = (TextView) convertView.findViewById(R.id.select_iamge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0){
			holder.mfoldername.setText(R.string.coolyou_all_photo);
			holder.mfoldercount.setVisibility(View.GONE);
			holder.folderImage.setTag("1");
		} else {
			holder.mfoldercount.setVisibility(View.VISIBLE);
			// Counts the files in the image's parent folder whose suffix FileTypeUtil.isImage
			// accepts. If listFiles returns null the count is 0; if there is no parent, the
			// exception is caught and the name and count are left as they were.
			File file = new File(mFolderpath.get(position)).getParentFile();
			try {
				int num = 0;
				File[] files = file.listFiles();
				if (files != null && files.length > 0){
					for (File f : files) {
						String suffix = FileTypeUtil.getSuffix(f.getName());
						if (FileTypeUtil.isImage(suffix)) {
							num++;
						}
					}
				}
				holder.mfoldername.setText(file.getName());
				holder.mfoldercount.setText("("+ num + ")");
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// The thumbnail is resized on every bind because recycled rows keep whatever parameters
		// they had.
		holder.folderImage.setLayoutParams(new RelativeLayout.LayoutParams(mSize,mSize));
		mImageBrowserLoader.addTask(mFolderpath.get(position), holder.folderImage);

		// Both cases set a background, so a recycled row never keeps the highlight of the row it
		// showed before.
		if (position == pos){
			holder.mbutton.setBackgroundResource(R.drawable.coolyou_yl_select_enable);
		} else {
			holder.mbutton.setBackgroundResource(R.drawable.coolyou_yl_select_disenable);
		}
		return convertView;
	}

	public void setPosition(int pos){
		this.pos = pos;
	}

	static class ViewHolder{
		public ImageView folderImage;
		public TextView mfoldername;
		public TextView mfoldercount;
		public TextView mbutton;
	}
	
}
