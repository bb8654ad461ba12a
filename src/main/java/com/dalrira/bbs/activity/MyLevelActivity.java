/*
 * Shows the signed-in user's credits and level, fetched by one Volley GET that carries the stored
 * cookies, above two fixed grids filled from string-array resources. initData must run before the
 * adapters are built because both adapters read the lists it fills. parseLevelInfo parses the
 * response with Gson, and only a result of "1" updates the two text views. Network errors show a
 * toast, and failed parses are only logged; in both cases the views stay unchanged. onDestroy
 * cancels the pending request and stops the queue.
 */
package com.dalrira.bbs.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.PointsLevelAdapter;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.views.MyGridView;
import com.dalrira.bbs.views.ScaleImageView;
import com.dalrira.bbs.views.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyLevelActivity extends BaseActivity implements TitleBar.TitleBarIconLister {

    private TitleBar mTitleBar;
    private TextView m_tv_points;
    private TextView m_tv_level;
    private MyGridView m_gv_points_level;
    private MyGridView m_gv_reward_points;
    private ArrayList<String> mPointsLevelListData = new ArrayList<String>();
    private ArrayList<String> mPointsRewardListData = new ArrayList<String>();
    private PointsLevelAdapter mPointLevelAdapter;
    private PointsRewardAdapter mPointRewardAdapter;
    /**
     * A nonzero value selects the night theme and the lighter reward-grid text; it is also passed
     * to PointsLevelAdapter.
     */
    private int mTheme = 0;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private static final String refreshPCenterUrl = "https://bbs.forum.example/apkapi/home.php?mod=level";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView so the layout inflates with the chosen theme.
        mTheme = this.getSharedPreferences("mytheme", this.MODE_PRIVATE).getInt("theme", 0);
        if (mTheme != 0) {
            this.setTheme(R.style.NightTheme_main);
        } else {
            this.setTheme(R.style.DayTheme_main);

        }
        setContentView(R.layout.activity_mylevel);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleBarIconLister(this);
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_mylevel));
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);

        initData();

        m_tv_points = (TextView) findViewById(R.id.tv_points);
        m_tv_level = (TextView) findViewById(R.id.tv_level);

        m_gv_points_level = (MyGridView) findViewById(R.id.gv_points_level);
        mPointLevelAdapter = new PointsLevelAdapter(this, mPointsLevelListData, mTheme);
        m_gv_points_level.setAdapter(mPointLevelAdapter);

        m_gv_reward_points = (MyGridView) findViewById(R.id.gv_reward_points);
        mPointRewardAdapter = new PointsRewardAdapter();
        m_gv_reward_points.setAdapter(mPointRewardAdapter);

        // One request queue per activity, stopped in onDestroy.
        mRequestQueue = Volley.newRequestQueue(this);

        getLevelInfo();

    }

    /**
     * Without a connection, only a toast appears and no request is queued, so the points and level
     * keep their laid-out text.
     */
    private void getLevelInfo() {
        boolean isConnect = FileTypeUtil.isNetworkAvailable(this);
        if (isConnect) {
            mStringRequest = new StringRequest(Request.Method.GET, refreshPCenterUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            parseLevelInfo(response);

                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestErrorInfo(error);

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", FileTypeUtil.getCookies());
                    return headers;
                };

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return super.getParams();
                };
            };
            mRequestQueue.add(mStringRequest);
        } else {
            Toast.makeText(
                    MyLevelActivity.this,
                    getResources().getString(R.string.coolyou_http_net_unkown_exception),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every Volley failure shows the same timeout message; the error itself is not inspected.
     */
    private void requestErrorInfo(VolleyError error) {
        Toast.makeText(MyLevelActivity.this,
                getResources().getString(R.string.coolyou_youmeng_update_outtime),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Gson fills these fields by name from the response's data object.
     */
    public class Data implements Serializable {
        public String uid = "";
        public String username = "";
        public String credits = "";
        public String level = "";
    }

    /**
     * Top-level response shape; parseLevelInfo treats a result of "1" as success.
     */
    public class LevelInfo implements Serializable {
        public String result = "";
        public String message = "";
        public Data data = new Data();
    }

    /**
     * Any parse exception is caught and logged, leaving the views unchanged; a null result from
     * Gson is ignored as well.
     */
    private void parseLevelInfo(String response) {
        Gson gson = new Gson();
        try {
            LevelInfo info = gson.fromJson(response, new TypeToken<LevelInfo>() {
            }.getType());
            if (null != info) {
                if (info.result.equals("1")) {
                    m_tv_points.setText(info.data.credits);
                    m_tv_level.setText(info.data.level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void leftTitleBarIconOnClick() {
        // The left icon closes the screen.
        finish();
    }

    @Override
    public void rightTitleBarIconOnClick() {
    }

    @Override
    public void titleTextAreaOnClick() {
    }

    /**
     * 等级奖励适配器
     */
    class PointsRewardAdapter extends BaseAdapter {
        /**
         * Holder for the row currently being bound in getView.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return mPointsRewardListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mPointsRewardListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = LayoutInflater.from(MyLevelActivity.this).inflate(
                        R.layout.activity_mylevel_item_points_level, null);
                viewHolder.ivLeft = (ImageView) contentView.findViewById(R.id.iv_left);
                viewHolder.ivRigght = (ImageView) contentView.findViewById(R.id.iv_right);
                viewHolder.tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }

            // The night theme uses lighter gray text than the day theme.
            if (mTheme != 0) {
                viewHolder.tvTitle.setTextColor(Color.parseColor("#7c7c7c"));
            } else {
                viewHolder.tvTitle.setTextColor(Color.parseColor("#3c3c3c"));
            }

            viewHolder.tvTitle.setText(mPointsRewardListData.get(position));

            // Each reward entry spans four consecutive cells (item, cycle range, bullets, kubi),
            // so positions 0, 4, 8 and so on are the first cell of an entry and show the left
            // image.
            if (position % 4 == 0) {
                viewHolder.ivLeft.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivLeft.setVisibility(View.GONE);
            }
            return contentView;
        }
    }

    /**
     * Holder type whose ivLeft, ivRigght and tvTitle are filled by PointsRewardAdapter.
     */
    class ViewHolder {
        ImageView ivLeft;
        ImageView ivRigght;
        TextView tvTitle;
        ScaleImageView sivBg;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Interleaves parallel arrays: the level grid gets the level and then the points for each
        // index, for example [level0, points0, level1, points1]. points must be at least as long
        // as levels, and the three other reward arrays at least as long as bound_items, or an
        // index goes out of bounds.
        String[] levels = getResources().getStringArray(R.array.levels);
        String[] points = getResources().getStringArray(R.array.points);

        String[] bounditems = getResources().getStringArray(R.array.bound_items);
        String[] cyclerange = getResources().getStringArray(R.array.cycle_range);
        String[] bullets = getResources().getStringArray(R.array.bullets);
        String[] kubis = getResources().getStringArray(R.array.kubi);

        for (int i = 0; i < levels.length; i++) {
            mPointsLevelListData.add(levels[i]);
            mPointsLevelListData.add(points[i]);
        }

        // Four strings per reward entry, in the order that the position % 4 check in getView
        // relies on.
        for (int i = 0; i < bounditems.length; i++) {
            mPointsRewardListData.add(bounditems[i]);
            mPointsRewardListData.add(cyclerange[i]);
            mPointsRewardListData.add(bullets[i]);
            mPointsRewardListData.add(kubis[i]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request keeps its listeners from updating the views of a
        // destroyed activity.
        if (mStringRequest != null) {
            mStringRequest.cancel();
            mStringRequest = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }
}
