/*
 * Lists level title strings, alternating two row styles by position, with colours chosen by
 * whether mTheme is 0. Even rows show the background image and the left icon with white text, and
 * row 0 always gets a grey background. Odd rows hide both of those and use a grey title colour
 * that depends on the theme.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.views.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级权限
 */
public class PointsLevelAdapter extends BaseAdapter {
    private Context                 mContext;
    /**
     * The empty list is replaced by the constructor argument; a null levelList would make getCount
     * and getView throw.
     */
    private List<String>             mPointsLevelListData = new ArrayList<String>();
    private int                      mTheme;

    public PointsLevelAdapter(Context context, List<String> levelList, int theme) {
        mContext = context;
        mPointsLevelListData = levelList;
        mTheme = theme;
    }

    @Override
    public int getCount() {
        return mPointsLevelListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mPointsLevelListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, unlike the other adapters, which return 0.
        return position;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
       
        // A row is inflated once and its views are cached in the tag, so later binds only reset
        // content and styling.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_mylevel_item_points_level, null);
            viewHolder.ivLeft = (ImageView) convertView.findViewById(R.id.iv_left);
            viewHolder.ivRigght = (ImageView) convertView.findViewById(R.id.iv_right);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.sivBg = (ScaleImageView) convertView.findViewById(R.id.siv_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();           
        }        
        viewHolder.tvTitle.setText(mPointsLevelListData.get(position));
        // Visibility of sivBg and ivLeft and the title colour are set in both branches, so a
        // recycled row never keeps the other parity's look.
        if((position % 2) == 0){
            viewHolder.sivBg.setVisibility(View.VISIBLE);
            viewHolder.ivLeft.setVisibility(View.VISIBLE);
            // Row 0 is grey whatever the theme. Other even rows, such as 2 and 4, use the dark red
            // #651414 when mTheme is nonzero and #f84e4e when it is 0.
            if(position==0){
                viewHolder.sivBg.setBackgroundColor(Color.parseColor("#CBCBCB"));
            }else{
            	if(mTheme != 0){
            		viewHolder.sivBg.setBackgroundColor(Color.parseColor("#651414"));	
            	}else{
            		viewHolder.sivBg.setBackgroundColor(Color.parseColor("#f84e4e"));
            	}
            }
            viewHolder.tvTitle.setTextColor(Color.WHITE);
        }else{
        	// Odd rows set the title colour, again chosen by mTheme being 0, and hide ivLeft
        	// and sivBg.
        	if(mTheme != 0){
        		viewHolder.tvTitle.setTextColor(Color.parseColor("#7c7c7c"));
        	}else{
        		viewHolder.tvTitle.setTextColor(Color.parseColor("#3c3c3c"));
        	}
            viewHolder.ivLeft.setVisibility(View.GONE);
            viewHolder.sivBg.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        ImageView    ivLeft;
        ImageView    ivRigght;
        TextView     tvTitle;
        ScaleImageView      sivBg;
    }
}
