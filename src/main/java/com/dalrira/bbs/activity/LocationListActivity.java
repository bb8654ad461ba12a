/*
 * Lets the user pick a city from a list loaded over HTTP with Volley. onCreate reads a stored
 * history of city entries from preferences, applies the day or night theme, builds the list with a
 * header view, shows the progress layout and starts the request. A successful response is parsed
 * with Gson into a LocationCityInfoList that fills three parts: the user's own city grid, the hot
 * city grid, and the full city list sorted by pinyin initial with a letter side bar. The progress,
 * data and failure layouts are switched so that one of them shows at a time, and tapping the
 * failure layout repeats the request. A city returned from LocalRankActivity is passed on to this
 * activity's caller, and the activity finishes.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.LocationAdapter;
import com.dalrira.bbs.adapter.SortAdapter;
import com.dalrira.bbs.entity.LocationCityInfo;
import com.dalrira.bbs.entity.LocationCityInfoList;
import com.dalrira.bbs.util.CharacterParser;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.PinyinComparator;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.VolleyInterface;
import com.dalrira.bbs.util.VolleyRequest;
import com.dalrira.bbs.views.SideBar;
import com.dalrira.bbs.views.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationListActivity extends BaseActivity {

    private static final String TAG = "LocationListActivity";

    /**
     * Fetched through Util.addParams in startRequest each time data is loaded or reloaded.
     */
    private static final String REQUEST_URL = "https://forum.example/apkapi/city.php?mod=home&action=allcity";

    private View mView;

    private LinearLayout headerView;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Sorted entries behind the SortAdapter, rebuilt from city_list on each successful response.
     */
    private List<LocationCityInfo> allCityList;

    private PinyinComparator pinyinComparator;

    private GridView myGridView;
    private GridView hotGridView;
    private TextView mycityTitle;

    private LocationAdapter myAdapter;
    private LocationAdapter hotAdapter;

    private TitleBar mTitleBar;

    private EditText searchEditText;

    private LinearLayout loaddataLayout;
    private LinearLayout loadprogressLayout;
    private LinearLayout loadfailLayout;

    private View.OnClickListener onClickListener;

    private FrameLayout searchButton;

    private RelativeLayout locationLayout;
    private TextView locationTitle;
    private TextView locateCityTV;
    private String locateCity = "";
    /**
     * Letters handed to the side bar, in the order they first appear in city_list; addCharIndex
     * appends to this same list and returns it.
     */
    private ArrayList<String> charIndex = new ArrayList<String>();

    /**
     * Count of stored history entries, which are kept under the keys "cityname_i" and "fid_i" for
     * i from 0 to num - 1.
     */
    private int historyNum;
    private SharedPreferences sp;
    private SharedPreferences locationHistorypref;
    public ArrayList<LocationCityInfo> historyList = new ArrayList<LocationCityInfo>();
    public ArrayList<String> hotCityList = new ArrayList<String>();
    private LocationCityInfoList locationCityInfoList = new LocationCityInfoList();

    private Context mContext;

    private StringRequest stringRequest;

    /**
     * Counts title taps within the one-second window of scrollToTop; a delayed task resets it.
     */
    private int click = 0;
    /**
     * Volley tag passed with the city request.
     */
    private String tag = "";

    /**
     * Type strings passed to LocationAdapter so the same adapter class can tell the own-city grid
     * from the hot-city grid.
     */
    private String myType = "my";
    private String hotType = "hot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        try {
            // The extra may be absent, which gives null; initView treats null the same as an empty
            // string through TextUtils.isEmpty.
            locateCity = getIntent().getStringExtra("locatecity");
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(TAG, "get intent error =", e1);
            finish();
        }

        sp = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
        locationHistorypref = getSharedPreferences("location_history", Context.MODE_PRIVATE);
        // 获得历史记录的条数
        historyNum = locationHistorypref.getInt("num", 0);
        // 存放历史记录的集合
        for (int i = 0; i < historyNum; i++) {
            LocationCityInfo info = new LocationCityInfo();
            try {
                info.setName(locationHistorypref.getString("cityname_" + i, ""));
                info.setFid(locationHistorypref.getString("fid_" + i, ""));
                historyList.add(i, info);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "jdoe get cityName history e=", e);
            }
        }

        // The theme has to be set before setContentView so the layout is inflated with the night
        // or day style.
        int theme = sp.getInt("theme", 0);
        // 判断是否为夜间模式
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.qiku_location_list);
        initTitleBar();

        loaddataLayout = (LinearLayout) findViewById(R.id.data_layout);
        loadprogressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
        loadfailLayout = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);

        // Built before initView because initView attaches it to the search button; built later,
        // the button would get a null listener.
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.loading_dataprogress_fail:
                        // Retry path: show the progress layout again and send a fresh request.
                        showProgess();
                        startRequest();
                        break;
                    case R.id.search_layout:
                        FileTypeUtil.showMsgDialog(mContext, "搜索成功");
                        break;
                }

            }
        };

        loadfailLayout.setOnClickListener(onClickListener);
        // initView must run before startRequest, because the response callback uses the grids,
        // side bar and list view set up there.
        initView();
        showProgess();
        startRequest();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleText(getResources().getString(R.string.qiku_location_title));
        mTitleBar.setTitleRightIcon(R.drawable.local_rank);

        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
            @Override
            public void titleTextAreaOnClick() {
                // Does nothing visible on one tap; a second tap within a second jumps to the top.
                scrollToTop();
            }

            @Override
            public void rightTitleBarIconOnClick() {
                Intent intent = new Intent(LocationListActivity.this, LocalRankActivity.class);
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            }

            @Override
            public void leftTitleBarIconOnClick() {
                finish();
            }
        });
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no city has that letter; the +1 skips the
                // header view, which holds position 0 of the ListView.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position + 1);
                }
            }
        });

        // Inflated without a parent and added to the list as a header at the end of initView, so
        // its views are found through headerView.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qiku_locationlist_header, null);

        searchEditText = (EditText) findViewById(R.id.search_edit);
        locationTitle = (TextView) headerView.findViewById(R.id.location_tv);
        locationLayout = (RelativeLayout) headerView.findViewById(R.id.location_layout);
        // The located-city row of the header shows only when a city name came in with the intent.
        if (TextUtils.isEmpty(locateCity)) {
            // 未设置地址
            // 定位失败 或 没有定位城市
            if (locationLayout.getVisibility() == View.VISIBLE || locationTitle.getVisibility() == View.VISIBLE) {
                locationTitle.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
            }

        } else {
            // 设置了固定城市
            if (locationLayout.getVisibility() == View.GONE || locationTitle.getVisibility() == View.GONE) {
                locationTitle.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
            }
            // 设置居住地当前位置
            locateCityTV = (TextView) headerView.findViewById(R.id.locate_city);
            locateCityTV.setText(locateCity);
        }

        mycityTitle = (TextView) headerView.findViewById(R.id.my_city);
        myGridView = (GridView) headerView.findViewById(R.id.my_list);
        hotGridView = (GridView) headerView.findViewById(R.id.hot_list);

        searchButton = (FrameLayout) findViewById(R.id.search_layout);
        searchButton.setOnClickListener(onClickListener);
        sortListView = (ListView) findViewById(R.id.location_list);
        sortListView.addHeaderView(headerView);
    }

    /**
     * Makes new entries that copy name and fid and adds a sort letter taken from the first pinyin
     * character. For example, a name whose pinyin starts with "b" gets "B", and one starting with
     * a digit gets "#". characterParser must already be set by initView.
     */
    private List<LocationCityInfo> filledData(ArrayList<LocationCityInfo> datalist) {
        List<LocationCityInfo> mSortList = new ArrayList<LocationCityInfo>();

        for (int i = 0; i < datalist.size(); i++) {
            LocationCityInfo sortModel = new LocationCityInfo();
            LocationCityInfo content = datalist.get(i);
            sortModel.setName(content.getName());
            sortModel.setFid(content.getFid());
            String pinyin = characterParser.getSelling(content.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    private void startRequest() {
        // The stored cookie goes with the request, so the server sees the user's session.
        String cookie = FileTypeUtil.getCookies();
        tag = "locationCity";
        stringRequest = VolleyRequest.getStringRequest(mContext, Util.addParams(REQUEST_URL), tag, cookie,
                new VolleyInterface(mContext, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onSuccess(String result) {
                        String response = result.toString();
                        Log.i(TAG, "jdoe response=" + response);
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            // ret_no "0" marks success; any other value shows the failure layout
                            // and the server's ret_message.
                            locationCityInfoList = gson.fromJson(response, LocationCityInfoList.class);
                            if (locationCityInfoList.ret_no.equals("0")) {
                                showData();
                                // The own-city grid shows only when my_info has a non-empty fid,
                                // and it is wrapped in a one-item list for the adapter.
                                if (locationCityInfoList.my_info != null && !TextUtils.isEmpty(locationCityInfoList.my_info.fid)) {
                                    ArrayList<LocationCityInfo> myInfoList = new ArrayList<LocationCityInfo>();
                                    myInfoList.add(locationCityInfoList.my_info);
                                    if (mycityTitle.getVisibility() == View.GONE) {
                                        mycityTitle.setVisibility(View.VISIBLE);
                                    }
                                    // Adapters are created on the first success and only updated
                                    // on later ones, so a retry reuses the same grid adapters.
                                    if (myAdapter == null) {
                                        myAdapter = new LocationAdapter(mContext, myInfoList, myType);
                                        myGridView.setAdapter(myAdapter);
                                    } else {
                                        myAdapter.updateGridView(myInfoList);
                                    }
                                } else {
                                    if (mycityTitle.getVisibility() == View.VISIBLE) {
                                        mycityTitle.setVisibility(View.GONE);
                                    }
                                }

                                if (!locationCityInfoList.hot_list.isEmpty()) {
                                    if (hotAdapter == null) {// 热门城市
                                        hotAdapter = new LocationAdapter(mContext, locationCityInfoList.hot_list, hotType);
                                        hotGridView.setAdapter(hotAdapter);
                                    } else {
                                        hotAdapter.updateGridView(locationCityInfoList.hot_list);

                                    }
                                    // 重新设定热门城市列表的高度
                                    setListHeight(hotGridView);
                                }
                                if (!locationCityInfoList.city_list.isEmpty()) {
                                    // 设置right_list
                                    charIndex = addCharIndex(locationCityInfoList.city_list);
                                    sideBar.setData(charIndex);

                                    // 设置ListView
                                    allCityList = filledData(locationCityInfoList.city_list);
                                    // Entries from filledData are sorted with PinyinComparator
                                    // before the new SortAdapter is attached, so list positions
                                    // follow the sorted order.
                                    Collections.sort(allCityList, pinyinComparator);
                                    adapter = new SortAdapter(mContext, allCityList);
                                    sortListView.setAdapter(adapter);
                                }

                            } else {
                                showFail();
                                Toast.makeText(mContext, locationCityInfoList.ret_message, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            showFail();
                            // Nothing was parsed on this path, so the toast shows the message of
                            // the list object held before this response.
                            Toast.makeText(mContext, locationCityInfoList.ret_message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // 访问失败
                        showFail();
                    }
                });
    }

    // 获取字母数据
    public ArrayList<String> addCharIndex(ArrayList<LocationCityInfo> info) {
        LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < info.size(); i++) {
            hashMap.put(info.get(i).first_char, i);
        }

        Set<Map.Entry<String, Integer>> set = hashMap.entrySet();

        Iterator<Map.Entry<String, Integer>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            charIndex.add(entry.getKey());
        }

        return charIndex;
    }

    /**
     * Fixes the grid's height so that all rows fit in the list header. It assumes three columns
     * and takes the height of item 0 as the height of every row, so the adapter must have at least
     * one item.
     */
    public void setListHeight(GridView gridView) {
        ListAdapter mAdapter = gridView.getAdapter();
        if (mAdapter != null) {
            // Example: 7 items give ceil(7 / 3.0) = 3 rows. With an item 40px high and 10dp equal
            // to 30px, the height is 40 * 3 + 30 * 3 = 210px.
            int row = (int) Math.ceil(mAdapter.getCount() / 3.0);
            // 以第一项的高度估算每行高度
            mView = mAdapter.getView(0, null, gridView);
            // Measures with UNSPECIFIED specs so the item reports its natural height, not a height
            // limited by a parent.
            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            int totalHeight = mView.getMeasuredHeight() * row + Util.dip2px(mContext, 10.0F) * row;
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Progress state: only the loading layout is visible.
     */
    private void showProgess() {
        this.loaddataLayout.setVisibility(View.GONE);
        this.loadprogressLayout.setVisibility(View.VISIBLE);
        this.loadfailLayout.setVisibility(View.GONE);
    }

    /**
     * Data state: only the content layout is visible.
     */
    private void showData() {
        this.loaddataLayout.setVisibility(View.VISIBLE);
        this.loadprogressLayout.setVisibility(View.GONE);
        this.loadfailLayout.setVisibility(View.GONE);
    }

    /**
     * Failure state: only the tappable retry layout is visible.
     */
    private void showFail() {
        this.loaddataLayout.setVisibility(View.GONE);
        this.loadprogressLayout.setVisibility(View.GONE);
        this.loadfailLayout.setVisibility(View.VISIBLE);
    }

    public void scrollToTop() {
        // 一秒内连续点击两次标题栏时回到顶部
        click++;
        if (click >= 2) {
            if (sortListView != null) {
                sortListView.setSelection(0);
                click = 0;
            }
        }
        // Runs through mHandler, which is created with the activity and posts to the main thread.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                click = 0;
            }
        }, 1000);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Clears focus and hides the keyboard before pausing, so the input method does not stay
        // open over the next screen.
        searchEditText.clearFocus();
        FileTypeUtil.hideInputMethod(searchEditText);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops Volley from delivering the response, so the callback cannot touch views
        // after the activity is destroyed.
        if (stringRequest != null) {
            stringRequest.cancel();
            stringRequest = null;
        }
        super.onDestroy();
    }

    /**
     * Used by scrollToTop for its delayed resets; its message switch handles no codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Handles only the rank screen's request 0 with result code 0, and only when data came
        // back.
        if (requestCode == 0 && resultCode == 0) {

            if (null != resultData) {
                String name = resultData.getStringExtra("name");
                String fid = resultData.getStringExtra("fid");
                Intent intent = new Intent();
                // The caller receives fromLocal = true with the chosen city's name and fid under
                // the keys localCity and localCityFid.
                intent.putExtra("fromLocal", true);
                intent.putExtra("localCity", name);
                intent.putExtra("localCityFid", fid);

                setResult(0, intent);
                finish();
            }
        }
    }
}
