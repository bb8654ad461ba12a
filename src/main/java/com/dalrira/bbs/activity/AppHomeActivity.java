/*
 * Shows a recommended-apps screen: a paged list of downloadable apps, with an optional
 * auto-scrolling banner gallery added as a list header. onCreate sets the theme and layout,
 * configures ImageLoader, builds the views, then initData starts two independent fetches on
 * background tasks. The banner fetch fills mObjects and measures the first banner image. The
 * app-list fetch fills mAssets from the cache or from the network, one page at a time. Every
 * result goes back to the UI thread as a message to MyHandler, which updates the list, the header
 * and the loading overlay. The same handler also drives the banner's timed auto-slide.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra15.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra15.universalimageloader.core.ImageLoader;
import com.nostra15.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.QueueProcessingType;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.AdapterListApp;
import com.dalrira.bbs.download.ApkDownloadManager;
import com.dalrira.bbs.download.DownloadManagerImpl;
import com.dalrira.bbs.download.DownloadObserver;
import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.entity.SubjectData;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.CommonUtils;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.MyGallery;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.XListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用页面推荐
 */
public class AppHomeActivity extends BaseActivity {
    /**
     * Message codes handled by MyHandler. These 'what' values, together with WHAT_AUTO_SLID (3)
     * and the literal 4, must stay distinct, because one switch dispatches on all of them.
     */
    private static final int APP_LIST_FAILTRUE = 0;
    private static final int APP_LIST_SUCCESS = 1;

    /**
     * Banner results use -1 and 2 so they don't collide with the app-list codes 0 and 1.
     */
    private static final int ADV_LIST_FAILTRUE = -1;
    private static final int ADV_LIST_SUCCESS = 2;

    /**
     * The page number is appended directly to this string, so it must keep ending with "page=".
     * For example, page 3 becomes "...&page=3".
     */
    private static final String HTTP_APP_URL = "http://adv.vendor.example/adv/appdown_api.php?action=list&pagesize=20&page=";
    private static final String HTTP_ADV_URL = "http://adv.vendor.example/adv/appdown_api.php?action=slide";
    /**
     * Apps shown in the list. A page-1 refresh replaces this list, while the first load and later
     * pages append to it. The merge always runs on the handler's thread.
     */
    private ArrayList<ApkBean> mAssets = new ArrayList<ApkBean>();
    /**
     * Banner entries, appended by the banner fetch. Position 0 decides the header height, and
     * gallery positions index into this list modulo its size.
     */
    private ArrayList<SubjectData> mObjects = new ArrayList<SubjectData>();

    /**
     * Height-to-width ratio of the first banner, written by the banner response and read when
     * ADV_LIST_SUCCESS is handled. 0 means no header is built.
     */
    private float headScale = 0;
    /**
     * Once true, addListHeaderView does nothing. It is set after a header is added, when the
     * header is disabled, or when measuring fails, so at most one header is ever added.
     */
    private boolean isAddHeadView = false;
    private String queryType = "2";
    private AdapterListApp mAdapterListApp;
    private String mRecommendTitle = "";
    private Context mContext;
    private DownloadManagerImpl mDownloadManagerImpl;
    private DownloadObserver mDownloadObserver;
    /**
     * When false, no gallery header is built, and initViews may show the static ad_banner image
     * instead.
     */
    protected boolean isShowHomeHeader = true;
    private CoolYouAppState appState;
    private MyHandler mHandler;
    private GetAppListTask getAppTask;
    private GetAdvListTask getAdvTask;
    private String mLoadingText = "";
    /**
     * 点击重新加载
     */
    private ImageView loadingEmtyView;
    /**
     * 正在加载的提示
     */
    private LinearLayout loadingIndicator;
    /**
     * 加载时显示的布局
     */
    private RelativeLayout loadingLayout;

    /**
     * Paging state. currentPage is the page requested next and is appended to the URL. totalPage
     * comes from the response's params.total, and start is the list count captured just before a
     * further page is requested.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    private int start = 0;
    /**
     * Guards the scroll listener against starting a second page request while one is still
     * running. Both the success and failure messages reset it.
     */
    private boolean isLoadingApps = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for toasts, network checks, image loading and starting
        // AppDetailActivity. That last use is why the intent needs FLAG_ACTIVITY_NEW_TASK.
        mContext = getApplicationContext();
        appState = CoolYouAppState.getInstance();
        mHandler = new MyHandler(this);

        ApkDownloadManager.setApkDownloadManager(mContext);
        mDownloadManagerImpl = DownloadManagerImpl.getInstance(mContext);
        // Any non-zero stored theme value selects the night style. The theme must be set before
        // setContentView so the inflated views pick it up.
        int theme = getSharedPreferences("mytheme", 0).getInt("theme", 0);
        if (theme != 0) {
            /*设置现在夜间模式为夜间模式*/
            setTheme(R.style.NightTheme_main);
        } else {
            /*设置现在夜间模式为 日间模式*/
            setTheme(R.style.DayTheme_main);
        }
        // Android requires window features to be requested before setContentView, so this call
        // can't move below the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_home);

        mRecommendTitle = getResources().getString(R.string.home_title);
        initTitleBar(mRecommendTitle);

        // ImageLoader is initialised here, before initData, because judgeHeadViewScale later calls
        // ImageLoader.getInstance().loadImageSync. LIFO ordering loads the most recently requested
        // images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        // A failure while building the views or starting the loads is only logged, so the activity
        // still opens. The observer below is registered either way.
        try {
            initViews();
            initData();
            Log.d("", "recommendHome create:version:1.25");
        } catch (Exception e) {
            Log.e("", String.valueOf(e));
        }

        // Any download change repaints the app list. The repaint is posted to the UI thread
        // because adapter changes must happen there, and the callback may not arrive on it.
        mDownloadObserver = new DownloadObserver() {
            @Override
            public void onDownloadChanged(DownloadInfo downloadInfo) {
                if (null != mAdapterListApp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapterListApp.notifyDataSetChanged();
                        }
                    });
                }
            }

            // Tells the download manager which status this observer watches. It always reports
            // COMPLETE.
            @Override
            public int observerDownloadStatus() {
                return DownloadObserver.COMPLETE;
            }
        };
        mDownloadManagerImpl.registerDownloadObserver(mDownloadObserver);

    }

    /**
     * Finds the title bar, hides its right icon, and makes the left icon close the activity. The
     * title text comes from the caller.
     */
    private void initTitleBar(String string) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);//设置不可见
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
            @Override
            public void titleTextAreaOnClick() {
            }

            @Override
            public void rightTitleBarIconOnClick() {
            }

            @Override
            public void leftTitleBarIconOnClick() {
                finish();
            }
        });
        mTitleBar.setTitleText(string);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown happens in this order: detach from the download manager, release the adapter,
        // drop every queued handler message (this also stops the banner auto-slide chain), and
        // cancel both tasks.
        if (mDownloadObserver != null) {
            mDownloadManagerImpl.deregisterDownloadObserver(mDownloadObserver);
        }
        if (mAdapterListApp != null) {
            mAdapterListApp.release();
        }
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (getAppTask != null) {
            getAppTask.cancel(true);
            getAppTask = null;
        }
        if (getAdvTask != null) {
            getAdvTask.cancel(true);
            getAdvTask = null;
        }
    }

    private ImageView ad_banner;

    /**
     * Sets up the list, the loading overlay and the static banner. The list's own pull-to-refresh
     * and pull-to-load are turned off, because paging here is driven by the scroll listener below.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        listView = (XListView) findViewById(R.id.ad_list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        //选中、按下时使用透明的选择器
        StateListDrawable mStateListDrawable = new StateListDrawable();
        // Both the pressed and the default state use a transparent colour, so tapped rows show no
        // highlight.
        mStateListDrawable.addState(new int[]{ android.R.attr.state_pressed, android.R.attr.state_enabled }, new ColorDrawable(0));
        mStateListDrawable.addState(new int[]{}, new ColorDrawable(0));
        listView.setSelector(mStateListDrawable);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested once scrolling stops within five rows of the end.
                // With 25 rows, stopping with row 20 or later visible qualifies.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= view.getCount() - 5) {
                    // No request is made past the last page, or while one is in flight. With
                    // totalPage 0 (before any response) nothing more is loaded.
                    if (currentPage < totalPage && !isLoadingApps) {
                        currentPage++;
                        // The current row count is remembered so MyHandler can jump to this
                        // position after the new page is merged.
                        start = view.getCount();
                        startGetAppTask();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        loadingLayout = (RelativeLayout) findViewById(R.id.ad_loadingLayout);
        loadingEmtyView = (ImageView) findViewById(R.id.ad_loadingEmptyImage);
        loadingIndicator = (LinearLayout) findViewById(R.id.ad_loadingIndacator);

        // Tapping the empty-state image restarts the full load, the same way onCreate does.
        loadingEmtyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        // The second child of the indicator layout is expected to be its text. An empty
        // mLoadingText falls back to the default loading string.
        TextView loadingText = (TextView) loadingIndicator.getChildAt(1);
        if (TextUtils.isEmpty(mLoadingText)) {
            loadingText.setText(R.string.loading_text);
        } else {
            loadingText.setText(mLoadingText);
        }

        //设置空布局的背景图片
        loadingEmtyView.setBackgroundResource(R.drawable.empty_view);

        ad_banner = (ImageView) findViewById(R.id.ad_banner);
        //设置广告banner背景图片
        ad_banner.setBackgroundResource(R.drawable.ad_banner);
        //不显示首页头部时显示广告banner栏
        if ("2".equalsIgnoreCase(queryType) && !isShowHomeHeader) {
            ad_banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a fetch of the page in currentPage. Callers set currentPage first. Without a network
     * connection, the retry overlay is shown and a toast is raised instead.
     */
    private void startGetAppTask() {
        if (CommonUtils.isNetworkAvailable(mContext)) {
            // A previous task that hasn't been cancelled yet is cancelled before the new one
            // replaces it. A task that is already cancelled is simply overwritten.
            if (getAppTask != null) {
                if (!getAppTask.isCancelled()) {
                    getAppTask.cancel(true);
                    getAppTask = null;
                }
            }
            getAppTask = new GetAppListTask();
            // The flag is raised before execute so the scroll listener can't fire a duplicate
            // request in between.
            isLoadingApps = true;
            getAppTask.execute();
        } else {
            loadingFailed();
            Toast.makeText(mContext, R.string.coolyou_network_connect_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as startGetAppTask, but a missing network only raises a toast. The loading
     * overlay is left unchanged because the app list controls it.
     */
    private void startGetAdvTask() {
        if (CommonUtils.isNetworkAvailable(mContext)) {
            if (getAdvTask != null) {
                if (!getAdvTask.isCancelled()) {
                    getAdvTask.cancel(true);
                    getAdvTask = null;
                }
            }
            getAdvTask = new GetAdvListTask();
            getAdvTask.execute();
        } else {
            Toast.makeText(mContext, R.string.coolyou_network_connect_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the spinner, always refetches banners, and then takes the app list either from the
     * cached "app_list" object or from page 1 on the network.
     */
    private void initData() {
        startLoading();
        startGetAdvTask();
        // If nothing is cached, the code falls through to a network load of page 1.
        Serializable as = appState.readObject("app_list");
        if (as != null) {
            // Cached data older than the 180000 limit passed here counts as expired, so page 1 is
            // fetched again. Otherwise the cached list is shown directly.
            if (appState.isCacheDataFailure("app_list", 180000)) {
                currentPage = 1;
                startGetAppTask();
            } else {
                // The cached object is used as the list directly. Posting APP_LIST_SUCCESS lets
                // the handler build or refresh the adapter on the UI thread.
                mAssets = (ArrayList<ApkBean>) as;
                mHandler.sendEmptyMessage(APP_LIST_SUCCESS);
            }
        } else {
            currentPage = 1;
            startGetAppTask();
        }
    }

    /**
     * Overlay states: loading shows the spinner and hides the retry image, success hides the whole
     * overlay, and failure shows only the retry image.
     */
    private void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingEmtyView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void loadingSuccess() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void loadingFailed() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingEmtyView.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
    }

    //判断是否需要HeaderView，返回首张广告图的高宽比
    private float judgeHeadViewScale() {
        // Returns the first banner's height divided by its width, or 0 when no header should be
        // built. For example, a 600x300 image gives 300/600 = 0.5. It also sets isAddHeadView
        // whenever the header must be skipped.
        float scale = 0;
        //不显示首页头部时，不需要添加头布局
        if (!isShowHomeHeader) {
            isAddHeadView = true;
        } else {
            if (!isAddHeadView) {
                Bitmap bp = null;
                try {
                    // An empty mObjects makes get(0) throw. The catch below then marks the header
                    // as done, and the method returns 0.
                    SubjectData mobject = mObjects.get(0);
                    String adIcon = null;
                    // Types 1, 3, 4 and 5 take the image from apkBean, and type 2 takes it from
                    // subjectBean. Any other type leaves adIcon null, and loading that URL is then
                    // handled by the catch blocks.
                    if (mobject.type == 1
                            || mobject.type == 3
                            || mobject.type == 4
                            || mobject.type == 5) {
                        adIcon = mobject.apkBean.adIcon;
                    } else if (mobject.type == 2) {
                        adIcon = mobject.subjectBean.iconUrl;
                    }

                    ImageLoader loader = ImageLoader.getInstance();
                    // The image is loaded synchronously because only its dimensions are needed to
                    // compute the ratio.
                    bp = loader.loadImageSync(adIcon);
                    float height = bp.getHeight();
                    float width = bp.getWidth();
                    scale = height / width;
                } catch (Exception e) {
                    // Any failure to load or measure the image, including running out of memory,
                    // cancels the header for the rest of the activity's life.
                    isAddHeadView = true;
                } catch (OutOfMemoryError e) {
                    isAddHeadView = true;
                } finally {
                    // The bitmap was loaded only for its size, so it is recycled straight away to
                    // free its memory.
                    if (bp != null && !bp.isRecycled()) {
                        bp.recycle();
                        bp = null;
                    }
                }
            }
        }

        return scale;
    }

    //给listview添加HeaderView
    private void addListHeaderView(float scale) {
        // This method runs at most once. A scale of 0 still sets the flag but adds nothing, so a
        // failed measurement leaves the list without a header.
        if (!isAddHeadView) {
            isAddHeadView = true;
            if (scale != 0) {
                int width = (Util.getDeviceWidth(mContext) - Util.dip2px(mContext, 27)) / 2;
                int height = (int) (width * scale);//头布局设定的高度

                LinearLayout reLayout = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.app_advert_layout, null);
                // The gallery layout is inserted as the list's first row.
                listView.addHeaderView(reLayout);   //添加到顶部

                mGuideGallery = (MyGallery) reLayout.findViewById(R.id.image_wall_gallery);
                ArrayList<String> urls = new ArrayList<String>();
                // The banner URLs are collected with the same type rule judgeHeadViewScale uses,
                // one entry per mObjects item, in the same order.
                for (int i = 0; i < mObjects.size(); i++) {
                    String adIcon = null;
                    SubjectData mobject = mObjects.get(i);
                    if (mobject.type == 1
                            || mobject.type == 3
                            || mobject.type == 4
                            || mobject.type == 5) {
                        adIcon = mobject.apkBean.adIcon;
                    } else if (mobject.type == 2) {
                        adIcon = mobject.subjectBean.iconUrl;
                    }
                    urls.add(adIcon);
                }

                final ImageAdapter adapter = new ImageAdapter(urls, mContext);
                mGuideGallery.setAdapter(adapter);
                pointLinear = (LinearLayout) reLayout.findViewById(R.id.gallery_point_linear);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams.setMargins(3, 3, 3, 3);


                // One indicator dot is added per banner, and the first dot starts selected to
                // match mCurPositon's initial value of 0.
                pointLinear.removeAllViews();
                ImageView pointView;
                for (int i = 0; i < urls.size(); i++) {
                    pointView = new ImageView(mContext);
                    if (i == 0) {
                        pointView.setBackgroundResource(R.drawable.coolyou_yl_advert_select);
                    } else {
                        pointView.setBackgroundResource(R.drawable.coolyou_yl_advert_unselect);
                    }
                    pointLinear.addView(pointView, mParams);
                }
                mGuideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The position is reduced modulo the banner count before it indexes
                        // mObjects. Only apkBean._id is read, which matches the type-1 entries the
                        // banner fetch creates.
                        position = position % mObjects.size();
                        Intent intent = new Intent(mContext, AppDetailActivity.class);
                        intent.putExtra("Asset", mObjects.get(position).apkBean._id);
                        intent.putExtra("extra_querytype", queryType);    //从广告位进入到AppDetail
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
                mGuideGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the gallery position onto a dot index. With 3 banners, position 4
                        // lights dot 1.
                        int length = adapter.getCount();
                        int curpositon = position % length;
                        changePoint(curpositon);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                // Auto-sliding starts only when there is more than one banner to cycle through.
                if (adapter.getCount() > 1) {
                    startAutoGalleryTask();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private MyGallery mGuideGallery;
    private LinearLayout pointLinear;
    private int mCurPositon = 0;

    //切换banner下方的指示点
    private void changePoint(int position) {
        // mCurPositon is the dot currently lit. Both dots must exist, otherwise nothing changes
        // and mCurPositon keeps its old value.
        final View view = pointLinear.getChildAt(mCurPositon);
        final View curView = pointLinear.getChildAt(position);
        if (view != null && curView != null) {
            ImageView pointView = ((ImageView) (view));
            ImageView curPointView = ((ImageView) (curView));

            pointView.setBackgroundResource(R.drawable.coolyou_yl_advert_unselect);
            curPointView.setBackgroundResource(R.drawable.coolyou_yl_advert_select);
            mCurPositon = position;
        }
    }

    private XListView listView;
    private static final int WHAT_AUTO_SLID = 3;
    private TitleBar mTitleBar;

    private void startAutoGalleryTask() {
        // At most one slide message is queued at a time, so calling this again cannot start a
        // second timer chain.
        if (mHandler != null && !mHandler.hasMessages(WHAT_AUTO_SLID)) {
            Message message = mHandler.obtainMessage();
            message.what = WHAT_AUTO_SLID;
            // The message carries the current position. After 5000 ms, MyHandler selects the next
            // position and queues another message with the same delay, so the chain continues
            // until onDestroy clears the queue.
            message.obj = mGuideGallery.getSelectedItemPosition();

            mHandler.sendMessageDelayed(message, 5000);
        }
    }

    /**
     * Supplies the banner images to the gallery. Positions map onto the URL list modulo its size,
     * and each image is loaded asynchronously into a recycled row view.
     */
    class ImageAdapter extends BaseAdapter {
        public ArrayList<String> imageUrls = null;
        private Context mContext;

        public ImageAdapter(ArrayList<String> imageUrls, Context context) {
            this.imageUrls = imageUrls;
            this.mContext = context;
        }

        public int getCount() {
            return (imageUrls != null) ? imageUrls.size() : 0;
        }

        public Object getItem(int position) {
            // An empty URL list returns Integer 0 instead of throwing.
            return (imageUrls.size() != 0) ? imageUrls.get(position % imageUrls.size()) : Integer.valueOf(0);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated rows keep their ImageView in a ViewHolder tag, so recycled rows skip
            // findViewById.
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(this.mContext);
                convertView = mInflater.inflate(R.layout.coolyou_item, null);
                mViewHolder.advertImage = (ImageView) convertView.findViewById(R.id.gallery_image);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The image view's id is set to the row position each time the row is bound.
            mViewHolder.advertImage.setId(position);
            downloadThumbImage(mViewHolder, position);
            return convertView;
        }

        public void downloadThumbImage(ViewHolder viewHolder, final int position) {
            if (imageUrls.size() != 0) {
                // Nothing is loaded for an empty list. Otherwise the URL is picked modulo the list
                // size, the same way getItem does.
                String mAdvetImageUrl = imageUrls.get(position % imageUrls.size());
                try {
                    appState.mBlockImages.displayImage(mAdvetImageUrl,
                            viewHolder.advertImage,
                            null,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // While loading, and again on failure, the placeholder is
                                    // shown centred without cropping. A successful load switches
                                    // to centre-crop to fill the banner.
                                    if (view != null) {
                                        ImageView imageView = (ImageView) view;
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    if (view != null) {
                                        ImageView imageView = (ImageView) view;
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, Drawable arg4) {
                                    // A completed load with a null bitmap leaves the placeholder
                                    // in place.
                                    if (view != null && loadedImage != null) {
                                        ImageView imageView = (ImageView) view;
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imageView.setImageBitmap(loadedImage);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        class ViewHolder {
            public ImageView advertImage;

        }
    }

    /**
     * Fetches the banner list. doInBackground only issues the request and returns null, so the
     * results are delivered through the response handler and MyHandler instead of onPostExecute.
     */
    class GetAdvListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            AsyncHttpClient asyncHttpClient = AsynHttpClientEntity.getHttpClient(false);
            asyncHttpClient.get(HTTP_ADV_URL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    // An empty body sends no message, so the banner area simply stays without a
                    // header.
                    String result = new String(responseBody);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsob = new JSONObject(result);
                            String code = jsob.optString("code");
                            // Only the first character of "code" is checked. Any code starting
                            // with '2' takes the success path, and any other starting character is
                            // treated as a server error.
                            char codeChar = code.charAt(0);
                            if ('2' == codeChar) {
                                JSONArray array = jsob.getJSONArray("data");
                                // Each entry becomes a type-1 item that carries only an app id and
                                // a banner URL. Entries are appended, so mObjects grows with every
                                // response.
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject adv = array.optJSONObject(i);
                                        ApkBean bean = new ApkBean();
                                        bean._id = adv.optInt("app_id");
                                        bean.adIcon = adv.optString("app_banner_url");
                                        SubjectData subjectData = new SubjectData();
                                        subjectData.apkBean = bean;
                                        subjectData.type = 1;
                                        mObjects.add(subjectData);
                                    }
                                }
                                // The ratio is computed here and stored in headScale before the
                                // success message, because the handler reads that field when it
                                // builds the header.
                                headScale = judgeHeadViewScale();   //通知主线程处理
                                mHandler.sendEmptyMessage(ADV_LIST_SUCCESS);
                            } else {
                                // The server's message text is shown as the toast for a server
                                // error, the exception text for a JSON error, and a generic
                                // network-failure string for an HTTP failure.
                                String message = jsob.optString("message");
                                Message msg = new Message();
                                msg.what = ADV_LIST_FAILTRUE;
                                msg.obj = message;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            Message msg = new Message();
                            msg.what = ADV_LIST_FAILTRUE;
                            msg.obj = e.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    Message msg = new Message();
                    msg.what = ADV_LIST_FAILTRUE;
                    msg.obj = getResources().getString(R.string.coolyou_network_connect_fail);
                    mHandler.sendMessage(msg);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    class GetAppListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            AsyncHttpClient asyncHttpClient = AsynHttpClientEntity.getHttpClient(false);
            asyncHttpClient.setTimeout(3000);
            // Requests the page in currentPage with a 3000 timeout. For example, page 2 is
            // requested with "page=2" at the end of HTTP_APP_URL.
            asyncHttpClient.get(HTTP_APP_URL + currentPage, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    String result = new String(responseBody);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsob = new JSONObject(result);
                            String code = jsob.optString("code");
                            char codeChar = code.charAt(0);
                            if ('2' == codeChar) {
                                // A missing params object or data array throws JSONException, and
                                // the catch reports that through APP_LIST_FAILTRUE. A missing
                                // total yields 0, which stops further paging.
                                JSONObject param = jsob.getJSONObject("params");
                                if (param != null) {
                                    totalPage = param.optInt("total");
                                }
                                // An empty data array merges nothing, but the success message is
                                // still sent, so the overlay hides and the list is refreshed
                                // unchanged.
                                JSONArray array = jsob.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    final ArrayList<ApkBean> list = new ArrayList<ApkBean>();
                                    for (int i = 0; i < array.length(); i++) {
                                        ApkBean bean = new ApkBean();
                                        JSONObject apk = array.getJSONObject(i);
                                        bean._id = apk.optInt("app_id");
                                        bean.apkUrl = apk.optString("app_down_url");
                                        bean.iconUrl = apk.optString("app_icon");
                                        bean.company = apk.optString("app_comp");
                                        bean.description = apk.optString("app_tag");
                                        bean.downloadCount = apk.optInt("app_down_count");
                                        bean.lastUpdate = apk.optString("app_update_date");
                                        bean.pkgName = apk.optString("app_package");
                                        bean.rating = (float) apk.optDouble("app_comm", 0);
                                        bean.size = apk.optLong("app_size");
                                        bean.title = apk.optString("app_name");
                                        bean.version = apk.optString("app_ver");
                                        bean.versionCode = apk.optInt("app_ver_code");
                                        // The app_tag value fills both description and rcmdReason.
                                        bean.rcmdReason = apk.optString("app_tag");
                                        list.add(bean);
                                    }
                                    // The merge is posted to the same handler before the success
                                    // message, and the handler's queue keeps that order. mAssets
                                    // is therefore always updated before the list is refreshed.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Page 1 with an existing adapter (a reload) replaces
                                            // the list. On the very first load the adapter is
                                            // still null, so the page is appended to the empty
                                            // initial list. Later pages are always appended.
                                            if (currentPage == 1 && mAdapterListApp != null) {
                                                mAssets = list;
                                            } else {
                                                mAssets.addAll(list);
                                            }
                                        }
                                    });
                                }
                                mHandler.sendEmptyMessage(APP_LIST_SUCCESS);
                            } else {
                                String message = jsob.optString("message");
                                Message msg = new Message();
                                msg.what = APP_LIST_FAILTRUE;
                                msg.obj = message;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            Message msg = new Message();
                            msg.what = APP_LIST_FAILTRUE;
                            msg.obj = e.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    Message msg = new Message();
                    msg.what = APP_LIST_FAILTRUE;
                    msg.obj = "error";
                    mHandler.sendMessage(msg);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Processes every result on the UI thread. It holds the activity only through a WeakReference,
     * so messages that arrive after the activity has been collected are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<AppHomeActivity> outer;

        public MyHandler(AppHomeActivity activity) {
            outer = new WeakReference<AppHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppHomeActivity outclass = outer.get();
            if (outclass != null) {
                switch (msg.what) {
                    case APP_LIST_FAILTRUE:
                        // Both outcomes clear isLoadingApps, which lets the scroll listener
                        // request pages again.
                        outclass.isLoadingApps = false;
                        outclass.loadingFailed();
                        Toast.makeText(outclass.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case APP_LIST_SUCCESS:
                        outclass.isLoadingApps = false;
                        outclass.loadingSuccess();
                        // On the first success the adapter is created over mAssets and attached.
                        // Later successes pass it the current mAssets, because a page-1 reload
                        // swaps in a new list object.
                        if (outclass.mAdapterListApp == null) {
                            outclass.mAdapterListApp = new AdapterListApp(outclass, outclass.mAssets, outclass.mHandler);
                            outclass.mAdapterListApp.setQueyrType(outclass.queryType);
                            outclass.mAdapterListApp.setIsShowRecommendTitleBar(true);
                            outclass.listView.setAdapter(outclass.mAdapterListApp);
                        } else {
                            outclass.mAdapterListApp.setAppList(outclass.mAssets);
                            outclass.mAdapterListApp.notifyDataSetChanged();
                            // For pages after the first, the list jumps to the count captured
                            // before the request, which is where the new rows begin.
                            if (outclass.currentPage > 1) {
                                outclass.listView.setSelection(outclass.start);
                            }
                        }
                        break;
                    case ADV_LIST_FAILTRUE:
                        Toast.makeText(outclass.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case ADV_LIST_SUCCESS:
                        // headScale was stored by the banner response before this message was
                        // sent.
                        outclass.addListHeaderView(outclass.headScale);
                        break;
                    case WHAT_AUTO_SLID:
                        // Each tick selects the position after the one carried in the message and
                        // then queues the next tick 5000 later carrying that new position.
                        int position = (Integer) msg.obj;
                        outclass.mGuideGallery.setSelection(position + 1);
                        Message message = outclass.mHandler.obtainMessage();
                        message.what = WHAT_AUTO_SLID;
                        message.obj = position + 1;
                        outclass.mHandler.sendMessageDelayed(message, 5000);
                        break;
                    // Code 4 refreshes the install buttons when an adapter exists. No other case
                    // here uses 4.
                    case 4:
                        //应用安装状态变化，刷新安装按钮
                        if (outclass.mAdapterListApp != null) {
                            outclass.mAdapterListApp.refreshInstallButton();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
