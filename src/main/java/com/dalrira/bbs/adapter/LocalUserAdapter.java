/*
 * Shows local board members in two sections: a header with the admin count followed by admin rows,
 * then a header with the total member count followed by member rows. For A admins, position 0 is
 * the admin header and positions 1 to A map to admin index p-1. Position A+1 is the member header,
 * and positions from A+2 map to member index p-(A+2). getItem and getView both use this mapping,
 * and getCount adds one header row for each non-null list. addUserList appends a further page of
 * members. Tapping a user row opens FansInfoActivity with that user's uid when the network is
 * available.
 */
package com.dalrira.bbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.entity.LocalUser;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;

import java.util.List;

public class LocalUserAdapter extends BaseAdapter{
    private Context mContext;
    private List<LocalUser> mUserList;
    private List<LocalUser> mAdminList;
    private ImageLoader mImageLoader;
    /**
     * Shown in the member header in place of the loaded list size. For example, 20 loaded members
     * with total 350 show 350.
     */
    private int total;
    public LocalUserAdapter(Context context, List<LocalUser> mUserList, List<LocalUser> mAdminList,int total){
        this.mContext = context;
        this.mUserList = mUserList;
        this.mAdminList = mAdminList;
        this.total = total;
        mImageLoader = CoolYouAppState.getInstance().getImageLoader();
    }
    @Override
    public int getCount() {
        // For example, 2 admins and 5 members give (2+1)+(5+1) = 9 rows.
        int sum = 0;
        if(null != mUserList){
            sum = sum + mUserList.size() + 1;
        }
        if(null != mAdminList){
            sum = sum + mAdminList.size() + 1;
        }
        return sum;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        // With 2 admins, positions 0 and 3 are headers and return null, and position 4 maps to
        // member index 0. Positions past the end of the member list also return null.
        if(position == 0 || position == mAdminList.size() + 1){
            // section header rows carry no item
        }else if(position > 0 && position <= mAdminList.size()){
            object = mAdminList.get(position - 1);
        } else if(position > mAdminList.size() + 1 && null != mUserList
                && position - (mAdminList.size() + 2) < mUserList.size()){
            object = mUserList.get(position - (mAdminList.size() + 2 ));
        }
        return object;
    }

    @Override
    public long getItemId(int postion) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every branch builds a new view and convertView is not reused, so each row's listener is
        // bound only to its own user.
        if(position == 0){
            final String text = mContext.getResources().getString(R.string.local_user_admin);
            // The admin header counts the loaded admin list, not total.
            convertView = addNumberText(text, mAdminList.size());
        }else if(position > 0 && position <= mAdminList.size()){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.local_user_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 60));
            convertView.setLayoutParams(params);
            RoundImageView avatarImage = (RoundImageView) convertView.findViewById(R.id.local_user_avatar);
            TextView nameText = (TextView) convertView.findViewById(R.id.local_user_name);
            ImageView groupImage = (ImageView) convertView.findViewById(R.id.local_user_group);
            TextView descText = (TextView) convertView.findViewById(R.id.local_user_description);

            final LocalUser user = mAdminList.get(position - 1);
            if(null != user){
                // The default head image is used both while the avatar loads and if the load
                // fails.
                ImageListener listener = ImageLoader.getImageListener(avatarImage, R.drawable.coolyou_head_default,
                        R.drawable.coolyou_head_default);
                mImageLoader.get(user.avator, listener);
                nameText.setText(user.username);
                // Level "1" and level "2" pick different admin badges; any other level leaves the
                // badge at the layout default.
                if("1".equals(user.level)){
                    groupImage.setImageResource(R.drawable.local_user_admin);
                }else if("2".equals(user.level)){
                    groupImage.setImageResource(R.drawable.local_user_admin1);
                }
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != user) {
                        // Without a network connection a toast is shown and no activity is
                        // started.
                        if(!FileTypeUtil.isNetworkAvailable(mContext)){
                            Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, FansInfoActivity.class);
                            intent.putExtra("uid",user.uid);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }else if(position == mAdminList.size() + 1 && null != mUserList){
            final String text = mContext.getResources().getString(R.string.local_people);
            convertView = addNumberText(text,total);
        }else if(position > mAdminList.size() + 1 && null != mUserList){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.local_user_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 60));
            convertView.setLayoutParams(params);
            RoundImageView avatarImage = (RoundImageView) convertView.findViewById(R.id.local_user_avatar);
            TextView nameText = (TextView) convertView.findViewById(R.id.local_user_name);
            ImageView groupImage = (ImageView) convertView.findViewById(R.id.local_user_group);
            TextView descText = (TextView) convertView.findViewById(R.id.local_user_description);

            // Continuing the 2-admin example, position 5 reads member index 1.
            final LocalUser user = mUserList.get(position - (mAdminList.size() + 2));
            if(null != user){
                ImageListener listener = ImageLoader.getImageListener(avatarImage, R.drawable.coolyou_head_default,
                        R.drawable.coolyou_head_default);
                mImageLoader.get(user.avator, listener);
                nameText.setText(user.username);
                if("1".equals(user.level)){
                    groupImage.setImageResource(R.drawable.local_user_admin);
                }else if("2".equals(user.level)){
                    groupImage.setImageResource(R.drawable.local_user_admin1);
                }
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != user) {
                        if(!FileTypeUtil.isNetworkAvailable(mContext)){
                            Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, FansInfoActivity.class);
                            intent.putExtra("uid", user.uid);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }else{
            // Positions that fit no section return null.
            convertView = null;
        }
        return convertView;
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too;
     * mUserList must be non-null.
     */
    public void addUserList(List<LocalUser> list){
        this.mUserList.addAll(list);
        this.notifyDataSetChanged();
    }

    class ViewHolder{
        RoundImageView avatarImage;
        TextView nameText;
        ImageView groupImage;
        TextView descText;
    }

    /**
     * Builds a 40dp header row in code. A "theme" value of 0 in the "mytheme" preferences gives
     * light colours, and any other value gives dark ones.
     */
    private View addNumberText(String text, int size){
        TextView numberText = new TextView(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 40));
        numberText.setLayoutParams(params);
        SharedPreferences preferences = mContext.getSharedPreferences("mytheme",Activity.MODE_PRIVATE);
        int mTheme = preferences.getInt("theme", 0);
        if(mTheme != 0){
            numberText.setBackgroundColor(0xFF202020);
            numberText.setTextColor(0xFF7C7C7C);
        }else{
            numberText.setBackgroundColor(0xFFEEEEEE);
            numberText.setTextColor(0xFF9C9C9C);
        }
        // The count is placed in parentheses after the label, followed by a fixed suffix.
        numberText.setText(text + " (" + size + "人)");
        numberText.setTextSize(12);
        numberText.setGravity(Gravity.CENTER_VERTICAL);
        // Only left padding, 12dp, so the label lines up with the row content.
        numberText.setPadding(Util.dip2px(mContext, 12), 0, 0, 0);
        return numberText;
    }
}
