/*
 * Presents a grid of user services, with names from the service_name_list string array and icons
 * from the parallel service_icon_list typed array; both are loaded in onCreate and read by
 * ServiceAdapter at the same position. Tapping one of the first four cells opens either
 * AppHomeActivity or an in-app web page with a fixed address and that cell's name as title, and
 * records an analytics event for it. The typed array is held for the activity's lifetime and
 * recycled in onDestroy.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.views.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class ServiceActivity extends BaseActivity {
    private static final String WEBSITE_URL = "http://www.vendor.example/about/m_serviceshop.html";
    private static final String WEIDIAN_URL = "https://store.example/";
    private static final String SHOP_URL = "http://www.vendor.example";
    private TitleBar mTitleBar;
    /**
     * This placeholder array is replaced by the resource array in onCreate, so getCount follows
     * the resource length, not 12.
     */
    private String[] serviceNames = new String[12]; 
    private GridView mServiceGrid;
    private Context mContext;
    private TypedArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView; any non-zero stored value gives the night
        // style.
        SharedPreferences settings = getSharedPreferences("mytheme", 0);
        int mTheme = settings.getInt("theme", 0);
        if (mTheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.qiku_activity_service);
        mContext = this;
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_user_service));
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
            
            @Override
            public void titleTextAreaOnClick() {
            }
            
            @Override
            public void rightTitleBarIconOnClick() {
            }
            
            @Override
            public void leftTitleBarIconOnClick() {
                ServiceActivity.this.finish();
            }
        });
        serviceNames = getResources().getStringArray(R.array.service_name_list);
        // Kept open rather than copied because getView reads icon ids from it while the grid is
        // alive; it is recycled in onDestroy.
        array = getResources().obtainTypedArray(R.array.service_icon_list);
        mServiceGrid = (GridView) findViewById(R.id.grid_service);
        mServiceGrid.setAdapter(new ServiceAdapter());
        mServiceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                // Positions follow the order of service_name_list, and only 0 to 3 do anything, so
                // any further entries show in the grid but ignore taps.
                switch (position) {
                case 0:
                    //out shop
                    intent.setClass(mContext, LoadUrlActivity.class);
                    // The page title reuses the tapped cell's own label.
                    intent.putExtra("title", serviceNames[position]);
                    intent.putExtra("url", SHOP_URL);
                    startActivity(intent);
                    MobclickAgent.onEvent(mContext, "qikuShop");
                    break;
                case 1:
                    //service website
                    intent.setClass(mContext, LoadUrlActivity.class);
                    intent.putExtra("title", serviceNames[position]);
                    intent.putExtra("url", WEBSITE_URL);
                    startActivity(intent);
                    MobclickAgent.onEvent(mContext, "seviceWebsite");
                    break;
                case 2:
                    //app home
                    intent.setClass(mContext, AppHomeActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(mContext, "qikuApp");
                    break;
                case 3:
                    //online store
                    intent.setClass(mContext, LoadUrlActivity.class);
                    intent.putExtra("title", serviceNames[position]);
                    intent.putExtra("url", WEIDIAN_URL);
                    startActivity(intent);
                    MobclickAgent.onEvent(mContext, "tmallShop");
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The array is released before super.onDestroy; the null check covers the case where it
        // was never obtained.
        if (array != null) {
            array.recycle();
        }
        super.onDestroy();
    }
    
    class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The item count comes from the names alone, so service_icon_list needs at least as
            // many entries for getView.
            return (serviceNames != null ? serviceNames.length : 0);
        }

        @Override
        public Object getItem(int position) {
            return serviceNames != null ? serviceNames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled cells are reused, and only a missing one is inflated, with no parent.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.qiku_service_item, null);
            }
            TextView serviceName = (TextView) view.findViewById(R.id.service_name);
            ImageView serviceIcon = (ImageView) view.findViewById(R.id.service_icon);
            serviceName.setText(serviceNames[position]);

            // Falls back to resource id 0 when the icon entry is not a resource reference.
            serviceIcon.setImageResource(array.getResourceId(position, 0));
            return view;
        }
    }
}
