/*
 * Shows a list of cities by name. Tapping a city returns fromLocal=true with its name and fid to
 * the hosting LocationListActivity, then closes that activity. Rows are recycled through a
 * ViewHolder kept in each view's tag. updateGridView swaps in a new list.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocationListActivity;
import com.dalrira.bbs.entity.LocationCityInfo;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter{

    private Context mContext;
    private static final String TAG = "LocationAdapter" ;

    private String cityType;
    private ArrayList<LocationCityInfo> dataList = null;

    public LocationAdapter(Context mContext, ArrayList<LocationCityInfo> dataList, String cityType) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.cityType = cityType;
    }

    @Override
    public int getCount() {
        // dataList must be non-null, because getCount, getItem and getView all read it directly.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; otherwise the holder saved in
        // the tag is reused.
        if (null == convertview) {
            convertview = LayoutInflater.from(mContext).inflate(
                    R.layout.qiku_locationheader_item, null);
            holder = new ViewHolder();
            holder.cityLayout = (TextView) convertview.findViewById(R.id.city_layout);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        initView(holder.cityLayout, position);
        // The listener is set again on every bind, so a recycled row responds with its current
        // position rather than the one it had before.
        cityLayoutClick(holder.cityLayout, position, cityType);
        return convertview;
    }

    private void initView(TextView cityNameTX, int position) {
        cityNameTX.setText(dataList.get(position).getName());
    }


    private void cityLayoutClick(TextView cityLayout, final int position, String type) {

        // mContext must be a LocationListActivity for the casts that set the result and finish.
        cityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fromLocal", true);
                intent.putExtra("localCity", dataList.get(position).getName());
                intent.putExtra("localCityFid", dataList.get(position).getFid());
                ((LocationListActivity) mContext).setResult(0, intent);
                ((LocationListActivity) mContext).finish();
            }
        });

    }

    public void updateGridView(ArrayList<LocationCityInfo> status) {
        // Swaps the reference to the new list; the refresh then rebinds every visible row from it.
        dataList = status;

        this.notifyDataSetChanged();
    }


    public static class ViewHolder {
        TextView cityNameTX;
        TextView cityLayout;
    }

}
