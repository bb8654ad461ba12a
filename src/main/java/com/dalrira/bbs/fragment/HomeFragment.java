/*
 * Shows the home tab: a header with an auto-advancing advert gallery and a row of banner tiles,
 * above a paged list of hot posts. Posts come from a Volley POST whose response is parsed on the
 * main thread and passed to HomeFragmentHandler as message 10000 or 10001, which calls
 * setHotPostData or setProgressVisible; adverts and banners come from another Volley POST queued
 * by AdvertAsyncTask and parsed straight into initAdvet. On first display both lists are shown
 * from appState's object cache when present, and a request is made when the cache is empty, when
 * appState reports it stale, or when a refresh forces it; fresh results are saved back to the
 * cache. REQUEST_PAGE, mTotalPage and mIsLoading are shared by refresh, load-more and the response
 * handlers, and refresh and load-more start work only while mIsLoading is true. A broadcast
 * receiver registered in onCreate and removed in onDestroy either triggers a refresh or clears
 * flags on the loaded posts.
 */
package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AppHomeActivity;
import com.dalrira.bbs.activity.BannerActivity;
import com.dalrira.bbs.activity.KupaiActivity;
import com.dalrira.bbs.activity.LoadUrlActivity;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.adapter.ImageAdapter;
import com.dalrira.bbs.adapter.RecommondPostListAdapter;
import com.dalrira.bbs.data.HotPostInfoParseData;
import com.dalrira.bbs.entity.AdvertItem;
import com.dalrira.bbs.entity.AdvertItemList;
import com.dalrira.bbs.entity.BannerItem;
import com.dalrira.bbs.entity.BannerType;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.DevicesInfo;
import com.dalrira.bbs.entity.HotPostInfo;
import com.dalrira.bbs.entity.HotPostInfoList;
import com.dalrira.bbs.entity.ModelInfo;
import com.dalrira.bbs.entity.NoticeItem;
import com.dalrira.bbs.entity.NoticeItemList;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.GuideGallery;
import com.dalrira.bbs.views.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements XListView.IXListViewListener, LoginActivity.LoginListener {

    private static final String TAG = "HomeFragment";
    /**
     * Acts as an idle flag: onRefresh and onLoadMore start work only while it is true; starting a
     * post request sets it false, and setProgressVisible, which each response delivered through
     * the handler reaches, sets it back to true.
     */
    private boolean mIsLoading = true;
    private RecommondPostListAdapter mHotPostAdapter;
    private XListView mHotPostListView;
    private HomeFragmentHandler mHotPostViewHandler;
    private LinearLayout mProgressLayout;
    private LinearLayout mProgressLayoutFail;
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private GetHotPostAsyncTask mHotPostTask;
    /**
     * Cache key for the post list in appState, used both to read and save the list and for the
     * isCacheDataFailure staleness check.
     */
    private final String KEY_POST = "hotpostlist";
    private final String KEY_ADVERT = "advert";
    /**
     * Base address ending in "?"; setBitmapMode appends an imgctrl parameter to form hotPostUrl,
     * which is then passed through Util.addParams before each request.
     */
    private final static String HOTPOST_REQUEST_BASE = Util.getServiceAddress() + "apkapi/getthreadlist_imgctrl_new.php?";
    private String hotPostUrl;
    private static String REQUEST_ACTIONS = "getindex";
    /**
     * 1-based page of the post list last requested or loaded; onLoadMore raises it before
     * requesting, a failed response lowers it again, and setHotPostData reloads it from the cached
     * list's curPageSize.
     */
    private int REQUEST_PAGE = 1;
    private static int REQUEST_PAGE_SIZE = 20;
    private LinearLayout pointLinear;
    private String mCurrentTime;
    private long mRefreshTime;
    private HotPostInfoParseData mHotPostInfo;
    /**
     * Total page count taken from page_total of the first post in a fetched page; it stays 0 until
     * a page or the cache is loaded, which keeps onLoadMore from asking for more.
     */
    private int mTotalPage = 0;
    private HotPostInfoList hotPostInfoList;
    /**
     * True when posts are already on screen or a refresh or load-more is running; on a failed load
     * setProgressVisible then shows a dialog instead of replacing the screen with the retry
     * layout.
     */
    private boolean linkErrorMode;
    private GuideGallery mGuideGallery;
    /**
     * Next gallery position computed by the auto-advance code: the current selection plus one.
     */
    private int gallerypisition = 0;
    private Handler handler;
    private LinearLayout loadingDataView;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    private LinearLayout refreshingDataView;
    /**
     * Index of the gallery dot currently drawn as selected; changePointView moves the highlight
     * from it to the new index.
     */
    private int mCurPositon = 0;
    private static final String ADVERT_POST_TYPE = "advert";
    /**
     * Shared holder for adverts and banners: filled from cache or the network response, read by
     * the gallery and banner click listeners, and written back to cache by initAdvet.
     */
    private AdvertItemList advertItemList;
    private static final String ADVERT_IMAGE_REQUEST = "https://ads.example/adv/prizeimg.php";
    private AdvertAsyncTask advertTask;
    /**
     * Page and count sent in the advert request JSON as "page" and "number".
     */
    private static final int ADV_REQUEST_PAGE = 0;
    private static final int ADV_REQUEST_PAGE_SIZE = 5;
    private LinearLayout mAdvLayout;
    /**
     * Block names sent as the "type" extra to SubBlockActivity by the fixed banner actions for
     * positions 0 and 1.
     */
    private String BLOCK1 = "atservice";
    private String BLOCK2 = "priceactivity";
    /**
     * Placeholder drawn on a banner tile whose valid flag is not "1".
     */
    private final int imageId = R.drawable.coolyou_recommend_block1;
    /**
     * Listens for two broadcast actions: the first runs the same path as a pull-down refresh, the
     * second clears recomment_flag on every loaded post and redraws the list.
     */
    private BroadcastReceiver mLogStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenlalio.android.coolyou.newsalarm")) {
                onRefresh();
            } else if (intent.getAction().equals("com.zenlalio.android.coolyou.canclenewsalarm")) {
                resetRecomment();
            }
        }
    };
    /**
     * Registered on mContext in onCreate, so broadcasts arrive for the whole fragment lifetime
     * rather than only while it is visible; onDestroy removes it.
     */
    private void registerLogStateChangeReceiver() {
        if (mLogStateChangeReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            if (intentFilter != null) {
                intentFilter.addAction("com.zenlalio.android.coolyou.newsalarm");
                intentFilter.addAction("com.zenlalio.android.coolyou.canclenewsalarm");
                mContext.registerReceiver(mLogStateChangeReceiver, intentFilter);
            }
        }
    }

    /**
     * Nulls the field after unregistering so a second call skips unregisterReceiver, which throws
     * IllegalArgumentException for a receiver that is no longer registered.
     */
    private void unRegisterLoginReceiver() {
        if (mLogStateChangeReceiver != null) {
            mContext.unregisterReceiver(mLogStateChangeReceiver);
            mLogStateChangeReceiver = null;
        }
    }

    /**
     * setBitmapMode must run before any post request because it builds hotPostUrl. The request
     * queue is the app-wide one from CoolYouAppState, so this fragment cancels its own requests
     * one by one or by tag instead of stopping the queue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "HomeFragment onCreate!");
        super.onCreate(savedInstanceState);
        setBitmapMode();
        mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
        registerLogStateChangeReceiver();
    }

    /**
     * Builds the list with two header views, refreshingDataView first and then the advert layout,
     * plus a loading footer, then starts the first load. Pull-to-refresh stays off until
     * setProgressVisible enables it after the first response, and pull-to-load stays off; loading
     * more pages is driven by the scroll listener instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "HomeFragment onCreateView!");
        View view = inflater.inflate(R.layout.coolyou_activity_recommend, container, false);
        mHotPostListView = (XListView) view.findViewById(R.id.hotpost_content);
        mHotPostListView.setPullLoadEnable(false);
        mHotPostListView.setPullRefreshEnable(false);
        mHotPostListView.setXListViewListener(this);
        mHotPostViewHandler = new HomeFragmentHandler(this);
        mProgressLayout = (LinearLayout)view.findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout)view.findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
        // Inflated without a parent because they are attached as list header and footer views,
        // which the list lays out itself.
        mAdvLayout =  (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.coolyou_advert_layout, null);
        loadingDataView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        mProgressBar = (ProgressBar)loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
        refreshingDataView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        // Header order shifts item positions: while refreshingDataView is present the first post
        // sits at list position 2, and after setProgressVisible removes it, at position 1.
        mHotPostListView.addHeaderView(refreshingDataView);
        mHotPostListView.addHeaderView(mAdvLayout);
        mHotPostListView.addFooterView(loadingDataView);
        mHotPostListView.setShouldOnlyAnimateNewItems(false);
        mHotPostListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checks only when scrolling stops, so load-more is tried once per stop rather
                // than on every scroll frame. Example: 20 posts plus two headers and the footer
                // give a count of 23, so stopping with position 18 or later visible calls
                // onLoadMore, which still applies its own page and idle checks.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                             //滑动到底部的时候，执行操作
                    if(view.getLastVisiblePosition() >= view.getCount() - 5){
                            onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        onLoadingStartView();
        return view;
    }

    /**
     * Shows cached posts and adverts first and requests fresh data where the cache is empty or
     * stale; the retry layout's click listener calls it again.
     */
    private void onLoadingStartView() {
        getPostListCache(false, true);
        getAdvertItemList(false);
    }

    /**
     * Shows the adverts in the gallery with one indicator dot each and lays out the banner row. A
     * non-empty result replaces the stored adverts and saves the holder, together with the banner
     * list the caller has already assigned; null or an empty list keeps the adverts already in
     * advertItemList, which is how cached data gets displayed.
     */
    private void initAdvet(ArrayList<AdvertItem> result) {
        if (advertItemList == null) {
            advertItemList = new AdvertItemList();
        }
        if ((result != null) && (result.size() > 0)) {
            advertItemList.advertItemList = result;
            setAdvertItemList(advertItemList,ADVERT_POST_TYPE);
        }

        // This is the same list object held in advertItemList, so the removals below also affect
        // the list that the click listener reads, keeping gallery indexes and list indexes
        // aligned.
        ArrayList<AdvertItem> list = (ArrayList<AdvertItem>) advertItemList.advertItemList;

        int size = list.size();
        // Drops adverts missing an image or link; i and size step back after each removal so the
        // element that shifts into slot i is still checked. Example: [A, B without image, C] keeps
        // A, removes B, returns i to 1 and checks C, ending with [A, C].
        for (int i = 0; i < size; i++){
            if (StringUtil.isNullOrEmpty(list.get(i).imageUrl) || StringUtil.isNullOrEmpty(list.get(i).chainUrl)){
                list.remove(i);
                i--;
                size--;
            }
        }

        // The gallery gets this fragment and the fragment handler, and the adapter gets the
        // filtered list.
        mGuideGallery = (GuideGallery)mAdvLayout.findViewById(R.id.image_wall_gallery);
        mGuideGallery.setImageActivity(this, mHotPostViewHandler);
        ImageAdapter imageAdapter = new ImageAdapter(list, mContext);
        mGuideGallery.setAdapter(imageAdapter);
        pointLinear = (LinearLayout)mAdvLayout.findViewById(R.id.gallery_point_linear);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.setMargins(3, 3, 3, 3);
        // Clears dots from an earlier call so a second load does not add a second row; dot 0
        // starts as the selected one.
        pointLinear.removeAllViews();
        for(int i = 0; i < list.size(); i++){
            ImageView pointView = new ImageView(mContext);
            if(i == 0){
                pointView.setBackgroundResource(R.drawable.coolyou_yl_advert_select);
            }else{
                pointView.setBackgroundResource(R.drawable.coolyou_yl_advert_unselect);
            }
            pointLinear.addView(pointView, mParams);
        }
        mGuideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView,
                                int position, long id) {
                    // Re-reads the list on each click so it sees adverts replaced by a later load.
                    // The position modulo the list size picks the advert, e.g. position 7 with 3
                    // adverts opens advert 1.
                    ArrayList<AdvertItem> list =
                                (ArrayList<AdvertItem>) advertItemList.advertItemList;
                    if(list.size() != 0){
                        Intent startUrl = new Intent();
                        int index = position%list.size();

                        String UrlString = Uri.parse(list.get(index).chainUrl).toString();
                        // Links containing "thread" open the post screen with the tid taken from
                        // the query, which stays null if extraction throws; other links open in
                        // LoadUrlActivity titled with the advert's common text.
                        if(UrlString.contains("thread")){
                            String postID = null;
                            try {
                                postID = getAdvBlockId(UrlString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int special = list.get(index).special;
                            startUrl.setClass(mContext, PostFinalActivity.class);
                            startUrl.putExtra("urladdress", UrlString);
                            startUrl.putExtra("tid", postID);
                        }else{
                            startUrl.setClass(mContext, LoadUrlActivity.class);
                            startUrl.putExtra("url", UrlString);
                            startUrl.putExtra("title", list.get(index).common);
                        }
                        // The analytics label is the advert index plus the text after "tid=", e.g.
                        // a link ending "?tid=42" at index 1 gives "1_42"; otherwise it uses the
                        // first piece of the split, which is the whole link when it has no "tid=".
                        String[] advertLable = list.get(index).chainUrl.split("tid=");
                        if (advertLable.length == 2) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(getResources().getString(R.string.coolyou_postid), String.valueOf(index) + "_" + advertLable[1]);
                            MobclickAgent.onEvent(appContext, "adverts", map);
                        } else {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(getResources().getString(R.string.coolyou_postid), String.valueOf(index) + "_" + advertLable[0]);
                            MobclickAgent.onEvent(appContext, "adverts", map);
                        }
                        startActivity(startUrl);
                    }
                }
            });

            // Keeps the dots in step with the gallery, including auto-advance, by mapping the
            // position onto the advert count; the early return avoids a modulo by zero when there
            // are no adverts.
            mGuideGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (advertItemList == null || advertItemList.advertItemList == null || advertItemList.advertItemList.size() == 0) {
                        return;
                    }
                    int length = advertItemList.advertItemList.size();
                    changePointView(position%length);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        // Restarts the auto-advance chain each time adverts are shown, then builds the banner row
        // from advertItemList.bannerList.
        startAutoGalleryTask();
        initBanner();
    }

    /**
     * Lays out one equal-width tile per banner across 340 dp; each tile gets its index as view id,
     * which the setOnClickListener overloads use to find it again in mAdvLayout. Any exception,
     * such as a missing field, is logged and ends the layout at that tile.
     */
    private void initBanner() {
        try {
        if (advertItemList.bannerList != null) {
        int mAdertSize = advertItemList.bannerList.size();
        Log.i("mAdertSize = ", String.valueOf(mAdertSize));
        if (mAdertSize > 0) {
            LinearLayout mBannerView = (LinearLayout) mAdvLayout.findViewById(R.id.recommend_block_network);
            mBannerView.removeAllViews();
            // Example: if dip2px returns 680 pixels and there are 4 banners, each tile is 170
            // pixels wide.
            int width = Util.dip2px(appContext, 340);
            for (int i = 0; i < mAdertSize; i++) {
                BannerItem item = advertItemList.bannerList.get(i);
                String flag = item.loadImgflag;
                Log.d("bannerflag = ", flag);
                String imgUrl = item.imgUrl;
                String title = item.blockTitle;
                BannerType bannerType = item.blockType;
                View view = LayoutInflater.from(mContext).inflate(R.layout.coolyou_banner_item, null);
                ImageView imgBanner = (ImageView) view.findViewById(R.id.banner_item_image);
                TextView textBanner = (TextView) view.findViewById(R.id.banner_item_title);
                view.setId(i);
                textBanner.setText(title);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / mAdertSize, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBannerView.addView(view, params);
                // Only "1" loads the remote icon and uses the server-described action; any other
                // value shows the placeholder and the fixed action chosen by position. A null flag
                // ends in the catch below.
                if (flag.equals("1")) {
                    appState.mBlockImages.SynDisplayImage(imgUrl, imgBanner);
                    setOnClickListener(i, bannerType, title);
                } else {
                    imgBanner.setBackgroundResource(imageId);
                    setOnClickListener(i);
                }
            }
        }
        }
        } catch (Exception e) {
            Log.e("HomeFragment", "initBanner error!");
        }
    }

    /**
     * Click behaviour for a server-described banner. Type "4", which opens a web address in
     * LoadUrlActivity, needs a logged-in user: without one it starts the login flow with this
     * fragment as listener, and LoginSuccess then refreshes. Other types get an intent from
     * initBannerIntent, started here only when a target class was set and the type is not "3",
     * because initBannerIntent starts type "3" itself.
     */
    private void setOnClickListener(final int i, final BannerType bannerType, final String title) {
        View.OnClickListener onClickBannerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advertItemList.bannerList != null && advertItemList.bannerList.size() > 0) {
                    if (!Util.isLogin(appContext) && "4".equals(bannerType.typeValue)) {
                        LoginActivity activity = new LoginActivity(mContext, false);
                        activity.setLoginListener(HomeFragment.this);
                        activity.Login();
                    } else {
                    Intent intent = new Intent();
                    initBannerIntent(i, intent, bannerType, title);
                    if (intent != null && intent.getComponent() != null && (!bannerType.typeValue.equals("3"))) {
                        startActivity(intent);
                    }
                    }
                }
            }
        };
        View view = mAdvLayout.findViewById(i);
        view.setOnClickListener(onClickBannerListener);
    }

    /**
     * Click behaviour for a placeholder banner: logs event "banner" plus the 0-based index with
     * the banner title, then runs the fixed action for that position.
     */
    private void setOnClickListener(final int i) {
        View.OnClickListener onClickBannerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(getResources().getString(R.string.coolyou_postid), String.valueOf(i) + "_" + advertItemList.bannerList.get(i).blockTitle);
                MobclickAgent.onEvent(appContext, "banner" + i, map);
                startDefaltBannerImg(i);
            }
        };
        View view = mAdvLayout.findViewById(i);
        view.setOnClickListener(onClickBannerListener);
    }

    /**
     * Opens a sub-block; the id and title travel in a Bundle and the block name as the "type"
     * extra.
     */
    private void startSubBlockAct(String strID, String blockName, String title) {
        Intent intent = new Intent(mContext, SubBlockActivity.class);
        intent.putExtra("type", blockName);
        Bundle mBundle = new Bundle();
        mBundle.putString("strID", strID);
        mBundle.putString("strTitle", title);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Fixed actions for placeholder banners by position: 0 and 1 open fixed sub-blocks, 3 opens
     * the sub-block named by that banner's blockId, and 2 or any other index does nothing.
     */
    private void startDefaltBannerImg(int index) {
        switch (index) {
            case 0:
                String title = getResources().getString(R.string.coolyou_block_atservice);
                startSubBlockAct("1061", BLOCK1, title);
                break;
            case 1:
                String title1 = getResources().getString(R.string.coolyou_block_priceactivity);
                startSubBlockAct("1097", BLOCK2, title1);
                break;
            case 2:
                break;
            case 3:
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                String bannerBlockId = advertItemList.bannerList.get(index).blockId;
                mBundle.putString("bannerBlockId", bannerBlockId);
                mBundle.putBoolean("comeBanner", true);
                mBundle.putString("strTitle", getResources().getString(R.string.coolyou_haowan));
                intent.putExtras(mBundle);
                intent.setClass(mContext, SubBlockActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the given intent for a banner type and logs event "banner" plus the 1-based index with
     * the title. Type "1" opens SubBlockActivity by banner block id, "2" by the parsed forum id
     * with its thread classes, "4" a web address, "5" BannerActivity with its model list, "6"
     * KupaiActivity; an unknown type leaves the intent without a component, so the caller starts
     * nothing.
     */
    private void initBannerIntent(int index, Intent intent, BannerType bannerType, String title) {
        String typeValue = bannerType.typeValue;
        String bannerBlockId = advertItemList.bannerList.get(index).blockId;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(getResources().getString(R.string.coolyou_postid), title);
        MobclickAgent.onEvent(appContext, "banner" + (index + 1), map);
        if (typeValue.equals("1")) {
            Bundle mBundle = new Bundle();
            mBundle.putString("bannerBlockId", bannerBlockId);
            mBundle.putBoolean("comeBanner", true);
            mBundle.putString("strTitle", title);
            intent.putExtras(mBundle);
            intent.setClass(mContext, SubBlockActivity.class);
        } else if (typeValue.equals("2")) {
            intent.setClass(mContext, SubBlockActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("strID", bannerType.bInfo.fid);
            mBundle.putString("strTitle", title);
            List<BlockInfo> blockInfoList = new ArrayList<BlockInfo>();
            blockInfoList.add(bannerType.bInfo);
            mBundle.putSerializable("bannerSubList", (Serializable) blockInfoList);
            mBundle.putBoolean("comeBanner", true);
            mBundle.putString("bannerBlockId", bannerBlockId);
            intent.putExtras(mBundle);
        } else if (typeValue.equals("3")) {
            // Starts its activity here through mContext; the caller skips type "3" so it is not
            // started twice.
            intent.setClass(mContext, AppHomeActivity.class);
            mContext.startActivity(intent);
        } else if (typeValue.equals("4")) {
            intent.putExtra("url", bannerType.webUrl);
            intent.putExtra("title", title);
            intent.setClass(mContext, LoadUrlActivity.class);
        } else if (typeValue.equals("5")) {
            List<ModelInfo> list = bannerType.info;
            Bundle b = new Bundle();
            b.putSerializable("bannerList", (Serializable) list);
            b.putString("title", title);
            intent.putExtras(b);
            intent.setClass(mContext, BannerActivity.class);
        } else if (typeValue.equals("6")) {
            intent.setClass(mContext, KupaiActivity.class);
        }
    }

    /**
     * Creates the auto-advance handler once; later calls clear its queued messages before
     * re-arming so only one chain runs. Each message 1 asks the fragment handler, as 10010, to
     * select the next gallery item and then schedules the next message.
     */
    @SuppressLint("HandlerLeak")
    public void startAutoGalleryTask(){
        if(handler == null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what ){
                        case 1:
                            if (mGuideGallery != null) {
                                // The value is not wrapped here; the selection listener maps it
                                // back onto the advert count for the dots.
                                gallerypisition = mGuideGallery.getSelectedItemPosition() + 1;
                                if (mHotPostViewHandler != null) {
                                    Message message = new Message();
                                    message.arg1 = gallerypisition;
                                    message.what = 10010;
                                    mHotPostViewHandler.sendMessage(message);
                                }
                                snedMessageAdvert();
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }else{
            handler.removeCallbacksAndMessages(null);
        }
        snedMessageAdvert();
    }

    /**
     * Schedules message 1 after 5000 ms unless one is already queued, so calls from
     * startAutoGalleryTask and from the handler do not stack into two timers. onPause removes the
     * queued message, which stops the chain until startAutoGalleryTask runs again.
     */
    private void snedMessageAdvert() {
        if (handler != null && !handler.hasMessages(1)) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessageDelayed(message, 5000);
        }
    }

    // Returns the value of the tid parameter in the url's query, or null
    private String getAdvBlockId(String url) {
        String tid = null;
        // Example: "forum.php?mod=viewthread&tid=42" splits on "?" into the path and
        // "mod=viewthread&tid=42", then on "&"; the first part containing "tid" is "tid=42", and
        // the piece after its last "=" gives "42". A query without "&" is checked as a single
        // part.
        if (url.contains("?")) {
            String[] urlTmp = url.split("\\?");
            if (urlTmp[(urlTmp.length -1)].contains("&")) {
                String[] urlPostMsg = urlTmp[(urlTmp.length -1)].split("&");
                for (int i = 0; i < urlPostMsg.length; i ++) {
                    if (urlPostMsg[i].contains("tid")) {
                        String[] postMsg = urlPostMsg[i].split("=");
                        tid = postMsg[(postMsg.length -1)];
                        return tid;
                    }
                }

            } else {
                if (urlTmp[(urlTmp.length -1)].contains("tid")) {
                    String[] postMsg = urlTmp[(urlTmp.length -1)].split("=");
                    tid = postMsg[(postMsg.length -1)];
                }
            }
        }
        return tid;
    }

    /**
     * Repaints only when both dot views exist, so an index past the dot count leaves the highlight
     * and mCurPositon unchanged.
     */
    public void changePointView(int cur){
        View view = pointLinear.getChildAt(mCurPositon);
        View curView = pointLinear.getChildAt(cur);
        if(view != null && curView != null){
            ImageView pointView = (ImageView) view;
            ImageView curPointView = (ImageView) curView;
            pointView.setBackgroundResource(R.drawable.coolyou_yl_advert_unselect);
            curPointView.setBackgroundResource(R.drawable.coolyou_yl_advert_select);
            mCurPositon = cur;
        }
    }

    /**
     * Keeps the request in mStringRequest because it carries no tag, so onDestroy cancels it
     * directly rather than through cancelAll(this); each call overwrites the field with the newest
     * request.
     */
    private void startHotPostRequest() {
        // Volley delivers the response on the main thread. It is forwarded to the handler as 10000
        // with the parsed list, or as 10001 with arg1 -1 when parsing fails. An empty body is
        // forwarded as 10001 without arg1.
        mStringRequest = new StringRequest(Request.Method.POST, Util.addParams(hotPostUrl),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String productInfo) {
                        Log.d(TAG, productInfo);
                        if (!productInfo.equals("")) {
                            try {
                                ArrayList<HotPostInfo> mHotPostDataList = new ArrayList<HotPostInfo>();
                                JSONArray jsonArray = new JSONArray(productInfo);
                                parse(jsonArray, mHotPostDataList);
                                Message mSucMsg = new Message();
                                mSucMsg.what = 10000;
                                mSucMsg.obj = mHotPostDataList;
                                mHotPostViewHandler.sendMessage(mSucMsg);
                            } catch (Exception e) {
                                Message mFailMsg = new Message();
                                mFailMsg.what = 10001;
                                mFailMsg.arg1 = -1;
                                mHotPostViewHandler.sendMessage(mFailMsg);
                            }
                        } else {
                            Message mFailMsg = new Message();
                            mFailMsg.what = 10001;
                            mHotPostViewHandler.sendMessage(mFailMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message mFailMsg = new Message();
                        mFailMsg.what = 10001;
                        mHotPostViewHandler.sendMessage(mFailMsg);
                    }
                }
                ) {
                    // Sends the stored cookies with the post list request.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("cookie", FileTypeUtil.getCookies());
                        return headers;
                    }

                    // Volley calls getParams when it builds the request body, so the page sent is
                    // REQUEST_PAGE at that moment. The screen size sent is fixed at 480 by 320,
                    // unlike the advert request, which reads the display.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> reqParams = new HashMap<String, String>();
                        reqParams.put("action", REQUEST_ACTIONS);
                        reqParams.put("page", Integer.toString(REQUEST_PAGE));
                        reqParams.put("count", Integer.toString(REQUEST_PAGE_SIZE));

                        reqParams.put("mobile_width", String.valueOf(480));
                        reqParams.put("mobile_height", String.valueOf(320));
                        return reqParams;
                    }
                };
            mRequestQueue.add(mStringRequest);
    }

    /**
     * Adds each element that HotPostInfo.parseItem turns into a non-null post and skips elements
     * that throw JSONException there; a non-object element throws out of the loop. Returns the
     * element count, not the number added: 20 elements with 2 failing give 20 and a list of 18. A
     * null output list returns 0 without reading the array.
     */
    public static int parse(JSONArray jsonArray, ArrayList<HotPostInfo> mLoadDataLists)
            throws org.json.JSONException {
        int count = 0;
        if (mLoadDataLists != null) {
            count = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                try {
                    HotPostInfo info = HotPostInfo.parseItem(item);
                    if (info != null) {
                        mLoadDataLists.add(info);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return count;
    }

    /**
     * Used for the first display when cached posts are already shown: it resets to page 1 and
     * requests only if appState reports the posts stale against 180000, otherwise it just ends the
     * loading state with setProgressVisible(true). A running GetHotPostAsyncTask is cancelled
     * before a request so only the Volley request loads posts.
     */
    public void getPostList(boolean isConnect) {
        if (isConnect && appState.isCacheDataFailure(KEY_POST,
                180000)) {
            REQUEST_PAGE = 1;
            mIsLoading = false;
            if ((mHotPostTask != null) && !mHotPostTask.isCancelled()) {
                mHotPostTask.cancel(true);
                mHotPostTask = null;
            }
            startHotPostRequest();
        } else {
            setProgressVisible(true);
        }
    }

    /**
     * Variant for refresh and load-more: requests whenever isRefresh is true or the cache is
     * stale, keeping REQUEST_PAGE as the caller set it, and does nothing when offline.
     */
    public void getPostList(boolean isRefresh, boolean isConnect) {
        if (isConnect && (appState.isCacheDataFailure(KEY_POST,
                180000) || isRefresh)) {
            mIsLoading = false;
            if ((mHotPostTask != null) && !mHotPostTask.isCancelled()) {
                mHotPostTask.cancel(true);
                mHotPostTask = null;
            }
            startHotPostRequest();
        }
    }

    /**
     * Entry point for every post load. With isRefresh it forces a request for REQUEST_PAGE.
     * Otherwise it shows cached posts if there are any and refreshes them only when stale; with an
     * empty cache it shows the retry layout when offline, or the progress layout and a forced
     * request when online. Any offline call also shows the connection-failure dialog.
     */
    public void getPostListCache(boolean isRefresh, boolean isProgress) {
        boolean isConnect = appState.isNetworkConnected();
        if (isRefresh) {
            if (isProgress) {
                showProgress();
            }
            // Failures during a refresh or load-more then come as a dialog, keeping the current
            // list on screen.
            linkErrorMode = true;
            getPostList(isRefresh, isConnect);
        } else {
            Serializable list = appState.readObject(KEY_POST);
            if (list != null && list instanceof HotPostInfoList) {
                hotPostInfoList = (HotPostInfoList)list;
            } else {
                hotPostInfoList = null;
            }
            if (hotPostInfoList != null && hotPostInfoList.hotPostInfoList != null
                    && hotPostInfoList.hotPostInfoList.size() != 0) {
                // A null argument makes setHotPostData display the cached list and restore page
                // and total from it without changing the data.
                setHotPostData(null);
                linkErrorMode = true;
                getPostList(isConnect);
            } else {
                hotPostInfoList = new HotPostInfoList();
                // With nothing on screen, a failure must show the retry layout instead of a
                // dialog.
                linkErrorMode = false;
                if (!isConnect) {
                    setProgressVisible(false);
                } else {
                    if (isProgress) {
                        showProgress();
                    }
                    // isRefresh is false in this branch, so the first argument is true and the
                    // request is forced.
                    getPostList(isRefresh ? false : true, isConnect);
                }
            }
        }
        if (!isConnect) {
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
        }
    }

    /**
     * Starts a new AdvertAsyncTask when forced or when the advert cache is stale, cancelling an
     * earlier one first; nothing happens offline.
     */
    public void getAdvert(boolean isRefresh, boolean isConnect) {
        if (isConnect && (appState.isCacheDataFailure(ADVERT_POST_TYPE,
                180000) || isRefresh)) {
            if ((advertTask != null) && !advertTask.isCancelled()) {
                advertTask.cancel(true);
                advertTask = null;
            }
            advertTask = new AdvertAsyncTask();
            advertTask.execute();
        }
    }

    /**
     * Same cache-first pattern as getPostListCache: cached adverts are shown at once through
     * initAdvet(null) and refreshed only when stale; an empty cache forces a request when online,
     * since !isRefresh is true there. No progress or failure UI is shown for adverts.
     */
    public void getAdvertItemList(boolean isRefresh) {
        boolean isConnect = appState.isNetworkConnected();
        if (isRefresh) {
            getAdvert(isRefresh, isConnect);
        } else {
            Serializable list = appState.readObject(ADVERT_POST_TYPE);
            if (list != null && list instanceof AdvertItemList) {
                advertItemList = (AdvertItemList)list;
            } else {
                advertItemList = null;
            }
            if (advertItemList != null && advertItemList.advertItemList != null
                    && advertItemList.advertItemList.size() != 0) {
                initAdvet(null);
                getAdvert(isRefresh, isConnect);
            } else {
                advertItemList = new AdvertItemList();
                if (isConnect) {
                    getAdvert(!isRefresh, isConnect);
                }
            }
        }
    }

    /**
     * Tags the list with its cache key and saves it through appState; a null list is ignored. The
     * two setters below do the same for adverts and notices.
     */
    public void setPostList(HotPostInfoList list, String key) {
        if (list != null ) {
            list.setCacheKey(key);
            appState.saveObject(list, key);
        }
    }

    public void setAdvertItemList(AdvertItemList list, String key) {
        if (list != null ) {
            list.setCacheKey(key);
            appState.saveObject(list, key);
        }
    }

    public void setNoticeItemList(NoticeItemList list, String key) {
        if (list != null ) {
            list.setCacheKey(key);
            appState.saveObject(list, key);
        }
    }

    /**
     * Pull-down refresh, the first broadcast and a successful login all land here. Exceptions are
     * printed instead of propagating to the caller.
     */
    @Override
    public void onRefresh() {
        try {
            boolean isConnect = appState.isNetworkConnected();
            // A forced refresh skips the finish call, so the pull indicator stays until a response
            // arrives; when busy or offline nothing is done here.
            if (isForcedRefresh) {
                if (mIsLoading && isConnect) {
                    refresh();
                }
            } else {
                if (mIsLoading && isConnect) {
                // mRefreshTime is the start of the last refresh, so this passes once at least a
                // millisecond has elapsed; otherwise the pull indicator is just stopped.
                if (System.currentTimeMillis() - mRefreshTime > 0) {
                        refresh();
                } else {
                        onLoadDataFinish();
                }
                } else {
                    // When a load is already running or the device is offline, the pull indicator
                    // is stopped at once, and the offline case also shows a dialog.
                    onLoadDataFinish();
                    if (!isConnect) {
                        FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces fresh data for page 1 of the posts and for the adverts, recording the start time that
     * onRefresh checks.
     */
    private void refresh() {
        mRefreshTime = System.currentTimeMillis();
        REQUEST_PAGE = 1;
        getPostListCache(true, false);
        getAdvertItemList(true);
        mIsLoading = false;
        mHotPostListView.stopPullLoadingText();
    }

    @Override
    public void onLoadDownMore() {

    }

    /**
     * Loads the next page only when idle, online and not yet on the last page. Example: with 3
     * pages and page 2 loaded, page 3 is requested; at page 3 the call just stops the indicators.
     * The footer spinner shows while the request runs, and a failure lowers REQUEST_PAGE back in
     * setProgressVisible.
     */
    @Override
    public void onLoadMore() {
        boolean isConnect = appState.isNetworkConnected();
        if (mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1 && isConnect) {
            LoadingViewShow();
            REQUEST_PAGE ++;
            getPostListCache(true, false);
            mIsLoading = false;
        } else {
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
        }
    }
    /**
     * Shows the full-screen progress layout and hides the retry layout; setProgressVisible hides
     * the progress layout again.
     */
    private void showProgress() {
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * End-of-list footer: visible, without spinner, with empty text.
     */
    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText("");
    }
    /**
     * Footer state while a further page loads: spinner plus loading text.
     */
    private void LoadingViewShow() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getString(R.string.coolyou_tip_loading));
    }
    /**
     * Hides the whole footer; setProgressVisible calls this after every response it handles.
     */
    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Merges a fetched page into the cached post list and redisplays it; with null it only
     * redisplays the cache, and if the holder has no inner list nothing happens. Page 1 replaces
     * the list, later pages append only posts whose tid is not present yet, then the list is
     * saved. In either case mTotalPage and REQUEST_PAGE are read back from the list, so a cache
     * load restores paging state too.
     */
    public void setHotPostData(ArrayList<HotPostInfo> mPostInfoList) {
        if (hotPostInfoList == null) {
            hotPostInfoList = new HotPostInfoList();
        }

        if (hotPostInfoList.hotPostInfoList != null) {
            if (mPostInfoList != null && mPostInfoList.size() > 0) {
                if (REQUEST_PAGE == 1) {
                    hotPostInfoList.hotPostInfoList.clear();
                    if (mHotPostAdapter != null) {
                        mHotPostAdapter.notifyDataSetChanged();
                    }
                }
                // The first post's page_total is taken as the page count for the whole list.
                mTotalPage = Integer.valueOf(mPostInfoList.get(0).page_total);
                hotPostInfoList.setPageSize(mTotalPage);
                if (hotPostInfoList.hotPostInfoList.size() > 0) {
                    for (int i = 0; i < mPostInfoList.size(); i ++) {
                        // Stays true only when no cached post has the same tid, and only then is
                        // the post appended. Example: cached tids {1, 2} and a page with {2, 3}
                        // append only 3.
                        boolean isHasRepeat = true;
                        for (int j = 0; j < hotPostInfoList.hotPostInfoList.size(); j ++) {
                            if (hotPostInfoList.hotPostInfoList.get(j).tid.equals(mPostInfoList.get(i).tid)) {
                                isHasRepeat = false;
                            }
                        }
                        if (isHasRepeat) {
                            hotPostInfoList.hotPostInfoList.add(mPostInfoList.get(i));
                        }
                    }
                } else {
                    hotPostInfoList.hotPostInfoList.addAll(mPostInfoList);
                }
                // Records the page just merged so a later cache load resumes paging from it.
                hotPostInfoList.curPageSize = REQUEST_PAGE;
                setPostList(hotPostInfoList, KEY_POST);
                setProgressVisible(true);
            } else if (mPostInfoList != null) {
                setProgressVisible(true);
            }
            mTotalPage = hotPostInfoList.getPageSize();
            REQUEST_PAGE = hotPostInfoList.curPageSize;
            if (mHotPostAdapter == null) {
                mHotPostAdapter = new RecommondPostListAdapter(mContext,
                hotPostInfoList.hotPostInfoList, mHotPostViewHandler);
                mHotPostListView.setAdapter(mHotPostAdapter);
            } else {
                mHotPostAdapter.setHotPostList(hotPostInfoList.hotPostInfoList);
                mHotPostAdapter.notifyDataSetChanged();
            }
            // Shows the end marker after setProgressVisible has hidden the footer, so this order
            // must stay. Example: a total of 1, or a total of 3 with page 3 loaded, both show it.
            if (mTotalPage <= 1 || REQUEST_PAGE >= mTotalPage) {
                loadingDataEnd();
            }
            onLoadDataFinish();
        }
    }

    /**
     * Parses a post page on a background thread through HotPostInfoParseData, which is given
     * mHotPostViewHandler to report to; the task's own result is null. When it finishes it clears
     * isForcedRefresh.
     */
    class GetHotPostAsyncTask extends AsyncTask<Void, Void, ArrayList<BlockInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<BlockInfo> doInBackground(Void... params) {
            try {
                mHotPostInfo = new HotPostInfoParseData(appContext,
                        mHotPostViewHandler, false);
                mHotPostInfo.parseBlockInfoData(Util.addParams(hotPostUrl), REQUEST_ACTIONS, REQUEST_PAGE, REQUEST_PAGE_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BlockInfo> result) {
            super.onPostExecute(result);
            if (isForcedRefresh) {
                isForcedRefresh = false;
            }
        }
    }

    /**
     * Building an instance queues the advert request, so construction is the whole action. The
     * request posts one form field, named by type, whose value is a JSON object describing the
     * device, screen and page; the response listener fills advertList and bannerList and hands
     * them to the fragment on the main thread.
     */
    private class OnlineAdvertImage {
        private int result;
        private ArrayList<AdvertItem> advertList = new ArrayList<AdvertItem>();
        private ArrayList<BannerItem> bannerList = new ArrayList<BannerItem>();

        /**
         * Reads the display size from resources, so this request reports the real screen size in
         * pixels.
         */
        public OnlineAdvertImage(String url, int page, int pageSize, String type){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int mImageWidth = dm.widthPixels;
            int mImageHeight = dm.heightPixels;

            String version = FileTypeUtil.getVersionName(appContext);
            DevicesInfo deviceInfo = Util.getDevicesInfo(appContext);
            int mNetworkType = Util.getNetworkType(appContext);
            String mPostNetworkClass = Util.postServiceNetworkType(mNetworkType);
            Map<String, String> map = new HashMap<String, String>();

            // A JSONException while filling the object is printed and the partly filled object is
            // still sent.
            JSONObject postPara = new JSONObject();
            try {
            postPara.put("product", deviceInfo.mProductName);
            postPara.put("height", mImageHeight);
            postPara.put("width", mImageWidth);
            postPara.put("page", page);
            postPara.put("number", pageSize);
            postPara.put("version", version);
            postPara.put("meid", deviceInfo.mDevicesId);
            postPara.put("imsi", deviceInfo.mSubscriberId1);
            postPara.put("resolution", deviceInfo.mWidth);
            postPara.put("network", mPostNetworkClass);
            postPara.put("zalreLorAccout", deviceInfo.mZalreLorName);
            } catch (JSONException e) {
            e.printStackTrace();
            }
            String postParaStr = postPara.toString();
            map.put(type, postParaStr);
            StringRequest advertRequest = new StringRequest(Request.Method.POST, (url),
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String advertStr) {
                    // Parses only when the server's result is 1; the advert and banner arrays are
                    // both required, and a missing field in any item stops parsing with the items
                    // read so far, which are still handed on below.
                    if (advertStr != null) {
                        try {
                            JSONObject jsob = new JSONObject(advertStr);
                            result = jsob.getInt("result");
                            if(result == 1){
                                JSONArray jsonArray = jsob.getJSONArray("advert");
                                JSONArray bBlockArray = jsob.getJSONArray("banner_block");
                                int length = jsonArray.length();
                                int lengthB = bBlockArray.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(j);
                                    AdvertItem advertItem = new AdvertItem();
                                    advertItem.imageUrl = jsonItem.getString("img");
                                    advertItem.chainUrl = jsonItem.getString("url");
                                    advertItem.special = jsonItem.getInt("special");
                                    advertItem.common = jsonItem.getString("common");
                                    advertItem.updateTime = jsonItem.getString("up_time");
                                    advertList.add(advertItem);
                                }
                                for (int i = 0; i < lengthB; i++) {
                                    JSONObject bannerItem = bBlockArray.getJSONObject(i);
                                    BannerItem bItem = new BannerItem();
                                    bItem.blockId = bannerItem.getString("banner_block_id");
                                    bItem.blockTitle = bannerItem.getString("banner_block_tile");
                                    bItem.imgUrl = bannerItem.getString("banner_block_icon");
                                    bItem.loadImgflag = bannerItem.getString("valid");
                                    // The banner's type object decides which extra fields are
                                    // read: "1" a block id, "2" a forum id with its thread
                                    // classes, "3" a package name, "4" a web address, "5" a list
                                    // of forums each with its own classes; other types keep only
                                    // typeValue.
                                    JSONObject typeJson = bannerItem.getJSONObject("banner_block_type");
                                    String typeValue = typeJson.getString("type");
                                    bItem.blockType = new BannerType();
                                    bItem.blockType.typeValue = typeValue;
                                    if (typeValue.equals("1")) {
                                        bItem.blockType.coPosId = typeJson.getString("block_id");
                                    } else if (typeValue.equals("2")) {
                                        BlockInfo bInfo = new BlockInfo();
                                        bInfo.fid = typeJson.getString("fid");
                                        List<BlockInfo.SubListInfo> subBlickInfoList = new ArrayList<BlockInfo.SubListInfo>();
                                        JSONArray typeSubBlockJson = typeJson.getJSONArray("threadclass");
                                        int subCount = typeSubBlockJson.length();
                                        for (int m = 0; m < subCount; m ++) {
                                            JSONObject subBlockJson = typeSubBlockJson.getJSONObject(m);
                                            BlockInfo.SubListInfo subBlockInfo = new BlockInfo.SubListInfo();
                                            subBlockInfo.name = subBlockJson.getString("name");
                                            subBlockInfo.typeid = subBlockJson.getString("typeid");
                                            subBlickInfoList.add(subBlockInfo);
                                        }
                                        bInfo.types = subBlickInfoList;
                                        bItem.blockType.bInfo = bInfo;
                                    } else if (typeValue.equals("3")) {
                                        bItem.blockType.packageName = typeJson.getString("package_name");
                                    } else if (typeValue.equals("4")) {
                                        bItem.blockType.webUrl = typeJson.getString("webview_url");
                                    } else if (typeValue.equals("5")) {
                                        // Each forum entry yields a ModelInfo and a BlockInfo;
                                        // optString turns absent fields into empty strings, but
                                        // the "class" array is required.
                                        bItem.blockType.info = new ArrayList<ModelInfo>();
                                        JSONArray fids = typeJson.getJSONArray("fid");
                                        if (fids != null && fids.length() > 0) {
                                            for (int j = 0; j < fids.length(); j++) {
                                                ModelInfo info = new ModelInfo();
                                                info.fid = fids.getJSONObject(j).optString("fid");
                                                info.imgUrl = fids.getJSONObject(j).optString("apkicon");
                                                info.title = fids.getJSONObject(j).optString("name");
                                                info.icon = fids.getJSONObject(j).optString("pcicon");
                                                info.isbugforum = fids.getJSONObject(j).optString("isbugforum");
                                                BlockInfo bInfo = new BlockInfo();
                                                bInfo.fid = fids.getJSONObject(j).optString("fid");
                                                List<BlockInfo.SubListInfo> subBlickInfoList = new ArrayList<BlockInfo.SubListInfo>();
                                                JSONArray typeSubBlockJson = fids.getJSONObject(j).getJSONArray("class");
                                                int subCount = typeSubBlockJson.length();
                                                for (int m = 0; m < subCount; m ++) {
                                                    JSONObject subBlockJson = typeSubBlockJson.getJSONObject(m);
                                                    BlockInfo.SubListInfo subBlockInfo = new BlockInfo.SubListInfo();
                                                    subBlockInfo.name = subBlockJson.getString("typename");
                                                    subBlockInfo.typeid = subBlockJson.getString("typeid");
                                                    subBlickInfoList.add(subBlockInfo);
                                                }
                                                bInfo.types = subBlickInfoList;
                                                info.block = bInfo;
                                                bItem.blockType.info.add(info);
                                            }
                                        }
                                    }
                                    bannerList.add(bItem);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so the banner row is rebuilt from
                        // whatever parsed. The banner list is set before initAdvet so it is saved
                        // with the adverts when the advert list is non-empty.
                        advertItemList.bannerList = bannerList;
                        initAdvet(advertList);
                    }
                }
                },
                    new Response.ErrorListener() {
                        // Network errors leave the cached adverts and banners on screen.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("cookie", FileTypeUtil.getCookies());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            return map;
                        }
                };
                // Tagged with the fragment so onDestroy's cancelAll(this) drops it if it is still
                // queued.
                advertRequest.setTag(HomeFragment.this);
                mRequestQueue.add(advertRequest);
            }

            public ArrayList<AdvertItem> getAdvertList(){
                return advertList;
            }
            public ArrayList<BannerItem> getBannerList(){
                return bannerList;
            }
    }

    /**
     * doInBackground only constructs OnlineAdvertImage, which queues the Volley request and
     * returns; the response is applied later on the main thread, so onPostExecute gets no result
     * and only clears isForcedRefresh.
     */
    public class AdvertAsyncTask extends AsyncTask<Void, Void, ArrayList<AdvertItem>> {

        @Override
        protected ArrayList<AdvertItem> doInBackground(Void... params) {
            try {
                new OnlineAdvertImage(Util.addParams(ADVERT_IMAGE_REQUEST), ADV_REQUEST_PAGE, ADV_REQUEST_PAGE_SIZE, ADVERT_POST_TYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<AdvertItem> result) {
            if (isForcedRefresh) {
                isForcedRefresh = false;
            }
        }
   }

    /**
     * Makes a blocking POST with op set to type when constructed and parses the reply. For "get" a
     * successful reply yields one NoticeItem; for "saygood" the reply's info text is stored as
     * result whether the server reports success or not, and success also logs an analytics event.
     * Other types or a failed "get" leave the list empty and result null.
     */
    public class OnlineNotice {
        private ArrayList<NoticeItem> noticeList = new ArrayList<NoticeItem>();
        private String result;

        public OnlineNotice(String url, String type) {
            List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
            mPostPara.add(new BasicNameValuePair("op", type));

            try {
                InputStream advertStream = Util.getStream(url, mPostPara, false, false);
                String advertStr = Util.convertStreamToString(advertStream);
                if (advertStr != null) {
                    JSONObject jsob = new JSONObject(advertStr);
                    if (jsob.getString("rs").equals("success")) {
                        if (type.equals("get")) {
                            JSONObject info = jsob.getJSONObject("info");
                            NoticeItem noticeItem = new NoticeItem();
                            noticeItem.noticeContent = info.getString("message");
                            noticeItem.noticeUrl = info.getString("message_url");
                            noticeItem.tid = info.getString("tid");
                            noticeItem.pid = info.getString("pid");
                            noticeItem.noticeCommentNum = info.getString("good_count");
                            noticeList.add(noticeItem);
                        } else if (type.equals("saygood")) {
                            MobclickAgent.onEvent(appContext, "noticeComment");
                            result = jsob.getString("info");
                        }
                    } else {
                        if (type.equals("get")) {
                        } else {
                            if (type.equals("saygood")) {
                                result = jsob.getString("info");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public ArrayList<NoticeItem> getNoticeList() {
            return noticeList;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Ends a loading state: marks the fragment idle, hides the progress layout and footer, drops
     * the refreshing header and enables pull-to-refresh. With true it also discards queued 10001
     * failures so a late failure does not undo the success; with false it stops the indicators and
     * shows a dialog or the retry layout depending on linkErrorMode.
     */
    public void setProgressVisible(boolean IsVisble) {
        mIsLoading = true;
        mProgressLayout.setVisibility(View.GONE);
        mHotPostListView.removeHeaderView(refreshingDataView);
        mHotPostListView.setPullRefreshEnable(true);
        LoadingViewGone();
        if (IsVisble) {
            if (mHotPostViewHandler != null && mHotPostViewHandler.hasMessages(10001)) {
                mHotPostViewHandler.removeMessages(10001);
            }
            mProgressLayoutFail.setVisibility(View.GONE);
        } else {
            // Only a load-more leaves the page above 1 here, so that page is requested again next
            // time.
            if (REQUEST_PAGE > 1) {
                REQUEST_PAGE--;
            }
            onLoadDataFinish();
            if (linkErrorMode) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_http_get_entity_error);
            } else {
                mProgressLayoutFail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops both pull indicators and stamps the header with the current time.
     */
    private void onLoadDataFinish() {
        mHotPostListView.stopRefresh();
        mHotPostListView.stopLoadMore();
        mCurrentTime = Util.getCurrentTime();
        mHotPostListView.setRefreshTime(mCurrentTime);
    }

    /**
     * Reached through message 10010 from the auto-advance code; ignored before the gallery exists.
     */
    public void updateGuideImage(int position) {
        if (mGuideGallery != null) {
            mGuideGallery.setSelection(position);
        }
    }

    /**
     * Only result "0" counts; when the adapter reports a change the updated list is saved back to
     * cache.
     */
    public void updateExcellentNum(String result, String message) {
        if (result.equals("0")) {
            if (mHotPostAdapter != null) {
                if (mHotPostAdapter.setExcellentNum()) {
                    if (hotPostInfoList != null) {
                        setPostList(hotPostInfoList, KEY_POST);
                    }
                }
            }
        }
    }

    /**
     * Saves the list when the adapter reports an updated comment count, so the change survives a
     * cache reload.
     */
    public void updateCommentNum() {
        if (mHotPostAdapter != null) {
            if (mHotPostAdapter.setCommentNum()) {
                if (hotPostInfoList != null) {
                    setPostList(hotPostInfoList, KEY_POST);
                }
            }
        }
    }

    /**
     * Picks the imgctrl value: mode "0" depends on network type, where 4 gives bigimg and others
     * noimg; "1" and "3" give noimg, "2" gives bigimg, and any other mode leaves hotPostUrl
     * unchanged. It runs only in onCreate, so the choice is fixed for the fragment's lifetime.
     */
    private void setBitmapMode() {
        String mode = Util.getPictureMode(appContext);

        if (mode.equals("0")) {
            if (Util.getNetworkType(appContext) == 4) {
                hotPostUrl = HOTPOST_REQUEST_BASE + "imgctrl=bigimg";
            } else {
                hotPostUrl = HOTPOST_REQUEST_BASE + "imgctrl=noimg";
            }
        } else if (mode.equals("1")) {
            hotPostUrl = HOTPOST_REQUEST_BASE + "imgctrl=noimg";
        } else if (mode.equals("2")) {
            hotPostUrl = HOTPOST_REQUEST_BASE + "imgctrl=bigimg";
        } else if (mode.equals("3")) {
            hotPostUrl = HOTPOST_REQUEST_BASE + "imgctrl=noimg";
        }
    }

    /**
     * Stops everything this fragment started: the receiver, both tasks, pending handler messages,
     * the auto-advance chain and the queued requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterLoginReceiver();
        if ((mHotPostTask != null) && !mHotPostTask.isCancelled()) {
            mHotPostTask.cancel(true);
            mHotPostTask = null;
        }
        if ((advertTask != null) && !advertTask.isCancelled()) {
            advertTask.cancel(true);
            advertTask = null;
        }
        if (mHotPostAdapter != null) {
            mHotPostAdapter.clearBitmapImage();
            mHotPostAdapter = null;
        }
        if (advertItemList != null && advertItemList.advertItemList != null) {
            advertItemList.advertItemList.clear();
            advertItemList.advertItemList = null;
        }
        if (hotPostInfoList != null && hotPostInfoList.hotPostInfoList != null) {
            hotPostInfoList.hotPostInfoList.clear();
            hotPostInfoList.hotPostInfoList = null;
        }
        if (mHotPostViewHandler != null) {
            mHotPostViewHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mStringRequest != null) {
            mStringRequest.cancel();
            mStringRequest = null;
        }
        // Cancels the requests tagged with this fragment, which are the advert requests; the post
        // request was cancelled above through its field.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the gallery auto-advance while paused; onResume does not re-arm it, so it resumes
        // only when initAdvet runs again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears recomment_flag on every loaded post and redraws, creating the adapter if the list has
     * not been shown yet. Only the in-memory list changes; it is not saved back to cache here.
     */
    private void resetRecomment() {
        if (hotPostInfoList.hotPostInfoList.size() > 0) {
            for (int i = 0; i < hotPostInfoList.hotPostInfoList.size(); i ++) {
                hotPostInfoList.hotPostInfoList.get(i).recomment_flag = 0;
            }
            if (mHotPostAdapter == null) {
                mHotPostAdapter = new RecommondPostListAdapter(mContext,
                        hotPostInfoList.hotPostInfoList, mHotPostViewHandler);
                mHotPostListView.setAdapter(mHotPostAdapter);
            } else {
                mHotPostAdapter.setHotPostList(hotPostInfoList.hotPostInfoList);
                mHotPostAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Timer-driven form of the auto-advance: waits on its own monitor while timeCondition is
     * false, then asks the fragment handler to select the next gallery item. The message goes
     * through the handler because run executes on the timer's thread, not the main thread.
     */
    class ImageTimerTask extends TimerTask {
        public volatile boolean timeCondition = true;

        public void run() {
            synchronized (this) {
                while (!timeCondition) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                }
            }
            try {
                if (mGuideGallery != null) {
                    gallerypisition = mGuideGallery.getSelectedItemPosition() + 1;
                    if (mHotPostViewHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = gallerypisition;
                        msg.what = 10010;
                        mHotPostViewHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed fragment reachable.
     * Codes: 10000 success with a post list, 10001 failure, 10010 a gallery position in arg1,
     * 10013 a bundle with result and message.
     */
    private static class HomeFragmentHandler extends Handler {
        WeakReference<HomeFragment> outer;

        public HomeFragmentHandler(HomeFragment fragment) {
            outer = new WeakReference<HomeFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = outer.get();
            switch (msg.what) {
            case 10000:
                fragment.setHotPostData((ArrayList<HotPostInfo>) msg.obj);
                break;
            case 10001:
                fragment.setProgressVisible(false);
                break;
            case 10010:
                fragment.updateGuideImage(msg.arg1);
                break;
            case 10013:
                Bundle mBundle = msg.getData();
                String result = mBundle.getString("result");
                String message = mBundle.getString("message");
                fragment.updateExcellentNum(result, message);
                break;
            }
        }
    }

    /**
     * Jumps to list position 0, which is the first header.
     */
    @Override
    public void scrollToTop() {
        mHotPostListView.setSelection(0);
    }

    /**
     * Reached after the login started by a type "4" banner click; refreshes posts and adverts
     * through onRefresh.
     */
    @Override
    public void LoginSuccess() {
        onRefresh();
    }

    @Override
    public void LoginFailed() {
    }

    /**
     * Count of adverts in the shared holder, after initAdvet has removed incomplete ones.
     */
    public int getAdvertNum() {
        return advertItemList.advertItemList.size();
    }

    /**
     * Tapping the retry layout repeats the cache-first start load.
     */
    private View.OnClickListener onClickLayoutListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (R.id.loading_dataprogress_fail == id) {
                onLoadingStartView();
            }
        }
    };

    /**
     * When true, onRefresh skips its time check and its finish and offline handling; both
     * AsyncTasks clear it when they finish.
     */
    private boolean isForcedRefresh = false;

    /**
     * Passes the picture mode to the adapter for drawing rows; hotPostUrl is not rebuilt, so
     * requests keep the imgctrl chosen in onCreate.
     */
    public void refreshImageModel(String model) {
        if (mHotPostAdapter != null) {
            mHotPostAdapter.setBitmapType(model);
        }
    }

}
