/*
 * Shows a list of images full screen, one per ViewPager page, with pinch zoom, double-tap zoom,
 * panning and a button that saves the current image to external storage. onCreate reads either a
 * list of image entries or a list of plain image addresses from the intent extras, and
 * isComeFromPost picks which list the adapter reads. Each page is an ImageViewTouch that
 * appState.mBlockImages fills asynchronously. A single touch listener on the pager feeds the
 * gesture and scale detectors first, then decides whether the pager also sees the event. The flags
 * mOnScale and mOnPagerScoll, set by the scale listener and the page listener, keep pinching,
 * panning and paging from acting on the same touches.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanex.cfs.CfsClient;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.PagerAdapter;
import com.dalrira.bbs.entity.KupaiPostContentInfo;
import com.dalrira.bbs.image.MyImageViewAware;
import com.dalrira.bbs.image.MyNonImageViewAware;
import com.dalrira.bbs.service.GestureDetector;
import com.dalrira.bbs.service.ScaleGestureDetector;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.ImageViewTouch;
import com.dalrira.bbs.views.ScaleImageView;
import com.dalrira.bbs.views.ViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @category 能酷派的图片浏览交互界面
 *           <p>
 *           该Activity类用来展示能酷派帖子的原图和帖子缩略图等的浏览
 */

public class KupaiImageBroserActivity extends BaseActivity {
    /**
     * The progress bar and saveTxt are shown in turn: when the bar is visible the text is gone.
     * The click handler and the save tasks' onPreExecute and onPostExecute swap them.
     */
    private android.widget.ProgressBar downLoadProssBar;
    private TextView saveTxt;

    private android.widget.ImageView imageView;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Image entries, each with an address and a size hint. The adapter reads them when
     * isComeFromPost is false, and the save task falls back to them.
     */
    private List<KupaiPostContentInfo.ImageInfoClass> newImageInfo = null;
    /**
     * Plain image addresses. The adapter reads them when isComeFromPost is true, and the save task
     * prefers them whenever this list is non-null.
     */
    private List<String> oringinalImageUrlList = null;

    /**
     * Starting page index from the extras, applied to the pager once the adapter is attached.
     */
    int curPosition = 0;
    private ViewPager mViewPager;
    private ImagePagerAdapter mPagerAdapter;
    private CfsClient cfsClient = null;
    private boolean isComeFromPost = false;
    public CoolYouAppState appState;
    /**
     * When this is 0, the entry-list pages pass an empty address to the loader. It is only ever
     * assigned 100 here.
     */
    private int pictureQuality = 100;// 图片质量
    private DisplayMetrics metres;
    /**
     * Last selected page index, recorded by onPageSelected.
     */
    private int mPosition;
    /**
     * True from pinch start until 300 ms after the pinch ends. While it is true, the gesture
     * detector is skipped, scroll callbacks pan nothing and the pager gets no touch events.
     */
    private boolean mOnScale = false;
    /**
     * True while the pager is being dragged or scrolled. While it is true, neither detector sees
     * touch events, so a swipe can't also pan or zoom the image.
     */
    private boolean mOnPagerScoll = false;
    /**
     * Set in onStop and cleared in onStart. Scroll and double-tap callbacks return false without
     * acting while it is true.
     */
    private boolean mPaused;
    private boolean mControlsShow = false;
    private int mTotal;
    private TextView pointText;

    /**
     * Reference time for the single-tap close. A tap closes the screen only once more than 1000 ms
     * have passed since this time.
     */
    private long Oldtime;// 上次点击屏幕时间

    private Context appContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.coolyou_kupai_image_broswer);
        appState = CoolYouAppState.getInstance();
        appContext = CoolYouAppState.getApplicationContext();
        metres = getResources().getDisplayMetrics();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle is read without a null check, so the starting intent must carry
        // extras. Both lists are unchecked casts of the serialized values.
        newImageInfo = (List<KupaiPostContentInfo.ImageInfoClass>) bundle.getSerializable("imageInfoList");
        Oldtime = bundle.getLong("Timer",System.currentTimeMillis());
        isComeFromPost = bundle.getBoolean("isComeFromPost", false);
        oringinalImageUrlList = (List<String>) bundle.getSerializable("imgOringinalUrlList");
        // Bundle.getInt returns 0 when "imageIndex" is absent, so the first page is shown by
        // default.
        curPosition = bundle.getInt("imageIndex");
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // Listeners are attached before setCurrentItem, so the page change for the initial index
        // is delivered to mPageChangeListener.
        setupOnTouchListeners(mViewPager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // setCurrentItem comes after setAdapter so the pager already has pages to select.
        mViewPager.setCurrentItem(curPosition);
        mViewPager.getCurrentItem();

        imageView = (ImageView) findViewById(R.id.image_goback);
        imageView.setOnClickListener(ImageOnClickListener);
        saveTxt = (TextView) findViewById(R.id.save_image);
        saveTxt.setOnClickListener(ImageOnClickListener);
        downLoadProssBar = (ProgressBar) findViewById(R.id.image_download_progress);
        pointText = (TextView) findViewById(R.id.pager_point);
        // The counter takes its total from the address list when that list is non-empty, else from
        // the entry list. For example, curPosition 2 with 5 images shows "3/5". If both lists are
        // empty, mTotal stays 0 and the counter text is left as laid out.
        if (oringinalImageUrlList != null && oringinalImageUrlList.size() > 0) {
            mTotal = oringinalImageUrlList.size();
            pointText.setText((curPosition + 1) + "/" + mTotal);
        } else if (newImageInfo != null && newImageInfo.size() > 0) {
            mTotal = newImageInfo.size();
            pointText.setText((curPosition + 1) + "/" + mTotal);
        }

    }

    /**
     * @category 获取当前ImageView
     * @return 当前页的ImageViewTouch，没有时为null
     */
    private ImageViewTouch getCurrentImageView() {
        // Returns null when the current page has not been instantiated yet or was already
        // destroyed. The views map only holds pages between instantiateItem and destroyItem.
        return mPagerAdapter.views.get(mViewPager.getCurrentItem());
    }

    public void onStart() {
        super.onStart();
        mPaused = false;
    }

    public void onStop() {
        super.onStop();
        mPaused = true;
    }

    /**
     * @category 为滚动视图ViewPager及只是滚动当前图片控件添加
     *           OnGestureListener、OnScaleGestureListener
     *           、OnDoubleTapListener事件。
     */
    private void setupOnTouchListeners(View rootView) {
        // The scale detector only exists on API 7 and up. The touch listener checks the same
        // condition before using it, so it never touches a null detector.
        if (Build.VERSION.SDK_INT >= 7) {
            mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
        }
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        // Each event passes through three stages in order: the gesture detector (skipped while
        // scaling or paging), the scale detector (skipped while paging), then the decision whether
        // the pager gets the event.
        View.OnTouchListener rootListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mOnScale) {
                    if (!mOnPagerScoll) {
                        try {
                            mGestureDetector.onTouchEvent(event);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                }
                if (Build.VERSION.SDK_INT >= 7) {
                    if (!mOnPagerScoll) {
                        try {
                            mScaleGestureDetector.onTouchEvent(event);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The bitmap bounds are mapped through the image matrix to get the on-screen image
                // rectangle. For example, in a 720 px wide view, an image mapped to left -300 and
                // right 1700 overflows both sides, so the image keeps the drag. If it maps to left
                // 0 and right 2000, the pager gets the event and a swipe turns the page.
                ImageViewTouch imageView = getCurrentImageView();
                if (imageView != null) {
                    if (!mOnScale) {
                        if (imageView.mBitmapDisplayed.getBitmap() != null) {
                            Matrix m = imageView.getImageViewMatrix();
                            RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());
                            m.mapRect(rect);
                            // 图片两侧都超出屏幕时由图片自己处理滑动，不翻页
                            if ((rect.right > (imageView.getWidth() + 0.1)) && rect.left < -0.1) {
                                return true;
                            } else {
                                try {
                                    mViewPager.onTouchEvent(event);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        } else {
                            try {
                                mViewPager.onTouchEvent(event);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    } else {
                        return true;
                    }

                }
                // The listener returns true in every branch, so the root view consumes all touch
                // events itself.
                return true;
            }
        };
        rootView.setOnTouchListener(rootListener);
    }

    /**
     * @category 能酷派图片ViewPager的适配器。
     */
    class ImagePagerAdapter extends PagerAdapter {
        /**
         * Maps page position to its live view. It is filled in instantiateItem and cleared in
         * destroyItem, and getCurrentImageView and onPageSelected look pages up here.
         */
        public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

        /**
         * Counts whichever list isComeFromPost selects, and returns 0 when that list is null or
         * empty.
         */
        public int getCount() {
            int count = 0;
            if (isComeFromPost) {
                if (oringinalImageUrlList != null && oringinalImageUrlList.size() > 0) {
                    count = oringinalImageUrlList.size();

                }
            } else {
                if (newImageInfo != null && newImageInfo.size() > 0) {
                    count = newImageInfo.size();
                }
            }
            return count;
        }

        public boolean isViewFromObject(View view, Object obj) {
            // Each page object is its view itself, as returned from instantiateItem.
            return view == (View) obj;
        }

        public void startUpdate(View container) {

        }

        public Object instantiateItem(View container, final int position) {
            String url = "";
            ImageViewTouch ShowImag;
            if (isComeFromPost) {
                // The decode size is capped: if either screen side exceeds 600x800, both become
                // 600x800. For example, 1080x1920 gives 600x800, 540x960 also gives 600x800, and
                // 480x800 is kept because 800 is not greater than 800.
                int disPlayWidth = metres.widthPixels;
                int disPlayHeight = metres.heightPixels;
                if (disPlayWidth > 600 || disPlayHeight > 800) {
                    disPlayWidth = 600;
                    disPlayHeight = 800;
                }

                url = oringinalImageUrlList.get(position);

                ShowImag = new ImageViewTouch(KupaiImageBroserActivity.this);
                ShowImag.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ShowImag.setFocusableInTouchMode(true);
                // The placeholder is shown centered on start, failure and cancel. On completion
                // the view switches to MATRIX scaling and setImageBitmapResetBase installs the
                // bitmap with a fresh base matrix, so zoom and pan work on it.
                appState.mBlockImages.DisplaySpecialImage(url, new MyImageViewAware(ShowImag, new ImageSize(disPlayWidth, disPlayHeight)), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (view != null) {
                            ImageViewTouch imageView = (ImageViewTouch) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                        }

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (view != null) {
                            ImageViewTouch imageView = (ImageViewTouch) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, final Drawable drawable) {
                        ImageViewTouch imageView = (ImageViewTouch) view;
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        imageView.setImageBitmapResetBase(loadedImage, true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (view != null) {
                            ScaleImageView imageView = (ScaleImageView) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                        }

                    }
                });

                ((ViewGroup) container).addView(ShowImag, 0);
                views.put(position, ShowImag);
            } else {
                // Entry-list pages use the entry's own width and height as the size hint, with
                // CROP scaling, instead of the screen cap used above.
                url = newImageInfo.get(position).ImageUrl;
                // With pictureQuality 0 the loader is handed an empty address instead of the
                // entry's.
                if (pictureQuality == 0) {
                    url = "";
                }
                ShowImag = new ImageViewTouch(KupaiImageBroserActivity.this);
                ShowImag.setFocusableInTouchMode(true);
                ShowImag.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                appState.mBlockImages.DisplaySpecialImage(url, new MyNonImageViewAware(ShowImag, new ImageSize(newImageInfo.get(position).ImageWidth, newImageInfo.get(position).ImageHeight), ViewScaleType.CROP), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (view != null) {
                            ImageViewTouch imageView = (ImageViewTouch) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (view != null) {
                            ImageViewTouch imageView = (ImageViewTouch) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, final Drawable drawable) {
                        if (view != null) {
                            // Only a non-null bitmap replaces the placeholder, so a completed load
                            // without a bitmap leaves the loading image showing.
                            if (loadedImage != null) {
                                ImageViewTouch imageView = (ImageViewTouch) view;
                                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                                imageView.setImageBitmapResetBase(loadedImage, true);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (view != null) {
                            ImageViewTouch imageView = (ImageViewTouch) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
                        }
                    }
                });

                ((ViewGroup) container).addView(ShowImag, 0);
                views.put(position, ShowImag);
            }

            return ShowImag;
        }

        /**
         * Removing the map entry as well makes getCurrentImageView return null for this position
         * until the page is created again.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
            views.remove(position);
        }

        public void finishUpdate(View container) {
        }

        /**
         * No adapter state is saved, so restoreState has nothing to apply.
         */
        public Parcelable saveState() {
            return null;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * @category 实现图片ViewPager滑动浏览监听的接口事件。
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // This pager reports the previous position as well. Re-installing the previous page's
        // bitmap with a fresh base matrix resets its zoom and pan, so returning to it shows the
        // image at its base fit again.
        public void onPageSelected(int position, int prePosition) {
            ImageViewTouch preImageView = mPagerAdapter.views.get(prePosition);
            if (preImageView != null) {
                preImageView.setImageBitmapResetBase(preImageView.mBitmapDisplayed.getBitmap(), true);
            }
            if (pointText != null) {
                pointText.setText((position + 1) + "/" + mTotal);
            }
            mPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll callback marks the pager as scrolling. Only onPageScrollStateChanged
            // clears the flag.
            mOnPagerScoll = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only state 1 sets the flag; every other state clears it. onPageScrolled callbacks
            // that follow may set it again until the next state change.
            if (state == 1) {// 拖动中
                mOnPagerScoll = true;
            } else if (state == 2) {// 自动滑动到位中
                mOnPagerScoll = false;
            } else {
                mOnPagerScoll = false;
            }
        }
    };

    /**
     * @category 用来设置能酷派图片点击和保存监听事件，包括设置监听事件， 已经响应监听事件回调。
     */
    private View.OnClickListener ImageOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The back button just finishes. The save button requires a login, otherwise a toast
            // is shown.
            if (id == R.id.image_goback) {
                finish();
            } else if (id == R.id.save_image) {
                if (Util.isLogin(KupaiImageBroserActivity.this)) {
                    // A click while the bar is visible only restores the button. The running task
                    // is not cancelled, and its onPostExecute still shows the result toast.
                    if (downLoadProssBar.getVisibility() == View.VISIBLE) {
                        downLoadProssBar.setVisibility(View.GONE);
                        saveTxt.setVisibility(View.VISIBLE);
                    } else {
                        // Saving always goes through the plain HTTP task, not the CfsClient task.
                        DownLoadPostImageAsycTask downLoadPostImageAsycTask = new DownLoadPostImageAsycTask();
                        downLoadPostImageAsycTask.execute();
                    }

                } else {
                    Toast.makeText(KupaiImageBroserActivity.this, R.string.coolyou_userMangerCommonError, Toast.LENGTH_SHORT).show();
                }

            }
        }

    };

    /**
     * @category 通过CfsClient下载帖子图片到本地
     */
    private class DownLoadAsycTask extends AsyncTask<CfsClient, Integer, Integer> {
        /**
         * Set in doInBackground and read in onPostExecute to build the file URI for the media-scan
         * broadcast.
         */
        private String localSaveFileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown only if it is currently GONE, so the controls are not toggled
            // twice.
            if (downLoadProssBar.getVisibility() == View.GONE) {
                downLoadProssBar.setVisibility(View.VISIBLE);
                saveTxt.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            downLoadProssBar.setVisibility(View.GONE);
            saveTxt.setVisibility(View.VISIBLE);
            // A null result means the file already existed, and -1 means failure. Any other value
            // returned by downloadToFile counts as success and triggers the media-scan broadcast.
            if (result != null) {
                if (result != -1) {
                    Toast.makeText(KupaiImageBroserActivity.this, R.string.coolyou_kupai_image_save_success, Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + localSaveFileName)));
                } else {
                    Toast.makeText(KupaiImageBroserActivity.this, R.string.coolyou_kupai_image_save_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(KupaiImageBroserActivity.this, R.string.coolyou_kupai_image_exists, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Integer doInBackground(CfsClient... params) {
            int index = mViewPager.getCurrentItem();
            // This task always reads the entry list, never the address list.
            String url = newImageInfo.get(index).ImageUrl;
            int loadSucess = -1;
            if (!TextUtils.isEmpty(url)) {
                ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
                // DealUrl may move query values into urlParams, and the shortened address it
                // returns is what gets hashed and downloaded.
                url = DealUrl(url, urlParams);
                // The file name comes from the address through Util.Md5FileNameGenerator, so one
                // address always maps to one file and a repeat save reports the image as already
                // existing.
                String md5Url = Util.Md5FileNameGenerator(url);
                cfsClient = params[0];
                // mkdir creates only this last directory level, beneath the external storage root.
                File path = new File(Environment.getExternalStorageDirectory(), "qiku_bbs/");
                if (!path.exists()) {
                    path.mkdir();
                }

                localSaveFileName = path.toString() + "/" + md5Url + ".jpg";
                File file = new File(localSaveFileName);
                if (file.exists()) {
                    return null;
                }
                loadSucess = cfsClient.downloadToFile(url, urlParams, localSaveFileName);
            }
            // Stays -1 when the address is empty, so the user sees the failure toast.
            return loadSucess;
        }

    }

    /**
     * @category 将"&method=generate"形式的图片地址拆分为基础地址和下载参数，参数放入urlParams。
     * @return 基础地址，不需要拆分时返回原地址
     */
    protected String DealUrl(String img_url, ArrayList<NameValuePair> urlParams) {
        String url = img_url;
        // Null or empty input is returned as it is, and urlParams is left untouched.
        if (null == img_url || img_url.isEmpty()) {
            return img_url;
        }
        int urlIndex = img_url.indexOf("&method=generate");
        // Only addresses containing both "&method=generate" and '?' are split. Every other address
        // comes back unchanged with no parameters added.
        if (urlIndex >= 0) {
            if (img_url.contains("?")) {
                String baseUrlString = "";
                String token = "";
                String d = "";
                int i = 0;
                baseUrlString = img_url.substring(i, img_url.indexOf("?"));
                // The split expects both "access_token=" and "&d=" to appear in the query.
                i = img_url.indexOf("access_token=");

                int andFlags = img_url.indexOf("&", (i + "access_token=".length()));
                if (andFlags == -1) {
                    token = img_url.substring(i + "access_token=".length());
                } else {
                    token = img_url.substring(i + "access_token=".length(), andFlags);
                }

                i = img_url.indexOf("&d=");

                andFlags = img_url.indexOf("&", (i + "&d=".length()));
                if (andFlags == -1) {
                    d = img_url.substring(i + "&d=".length());
                } else {
                    d = img_url.substring(i + "&d=".length(), andFlags);
                }

                url = baseUrlString;
                urlParams.add(new BasicNameValuePair("access_token", token));
                urlParams.add(new BasicNameValuePair("source", "coolpai"));
                urlParams.add(new BasicNameValuePair("d", d));
                urlParams.add(new BasicNameValuePair("method", "download"));
            }
        }
        return url;
    }

    /**
     * Handles one-finger panning, the delayed single-tap close and double-tap zoom for the current
     * page. The root touch listener calls it only when no pinch or page scroll is active.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A pinch that is still settling consumes scrolls, so two-finger movement never pans.
            if (mOnScale) {
                return true;
            }
            if (!mPaused) {
                ImageViewTouch imageView = getCurrentImageView();
                if (imageView != null) {
                    // The image is moved by the negated scroll distances, then re-centered on both
                    // axes.
                    imageView.panBy(-distanceX, -distanceY);
                    imageView.center(true, true);
                }
            } else {
                return false;
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return super.onUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Oldtime is never updated here, so the delay only matters right after opening. For
            // example, with Timer at t, a tap at t+600 ms is ignored and a tap at t+1500 ms closes
            // the screen.
            long Newtime = System.currentTimeMillis();
            if((Newtime-Oldtime)>1000){// 相当于1秒

            finish();
       
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!mPaused) {
                ImageViewTouch imageView = getCurrentImageView();
                if (imageView != null) {
                    // When the base fit is below 1 (the image shrunk to fit), double tap toggles
                    // between scale 1 and 3x at the tap point: above 2 it goes back to 1.
                    // Otherwise it compares against the midpoint of min and max zoom. For example,
                    // with min 1 and max 4 the midpoint is 2.5, so scale 3 zooms to 1 and scale
                    // 1.2 zooms to 4 at the tap point.
                    if (imageView.mBaseZoom < 1.f) {
                        if (imageView.getScale() > 2f) {
                            imageView.zoomTo(1f);
                        } else {
                            imageView.zoomToPoint(3f, e.getX(), e.getY());
                        }
                    } else {
                        if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
                            imageView.zoomTo(imageView.mMinZoom);
                        } else {
                            imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
                        }
                    }
                }
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Tracks the scale and focus point from the last onScale call so onScaleEnd can clamp the
     * final zoom to the view's limits.
     */
    private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        float currentScale;
        float currentMiddleX;
        float currentMiddleY;

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // If the pinch ended past the limits, the scale is clamped. For example, with max 4
            // and a final scale of 6, the animation gets 1.5 and 1, and the value is then set to
            // 4. With min 1 and a final scale of 0.5, the animation gets 0.5 and 1, and the value
            // is then set to 1. An in-range scale is applied directly.
            ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                if (currentScale > imageView.mMaxZoom) {
                    imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom, 1, currentMiddleX, currentMiddleY);
                    currentScale = imageView.mMaxZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
                } else if (currentScale < imageView.mMinZoom) {
                    imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
                    currentScale = imageView.mMinZoom;
                    imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
                } else {
                    imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
                }
                imageView.center(true, true);
                // mOnScale is cleared 300 ms after the pinch, so the fingers lifting right
                // afterwards are not taken as a pan or a page swipe.
                imageView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mOnScale = false;
                    }
                }, 300);
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Setting mOnScale here makes the touch listener stop feeding the gesture detector and
            // the pager for the whole pinch.
            mOnScale = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
            ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                // The new scale multiplies the current scale by the detector's factor; for
                // example, 2 × 1.1 = 2.2. It is applied live only while the gesture is in
                // progress, and always stored for onScaleEnd.
                float ns = imageView.getScale() * detector.getScaleFactor();
                currentScale = ns;
                currentMiddleX = mx;
                currentMiddleY = my;
                if (detector.isInProgress()) {
                    imageView.zoomToNoCenter(ns, mx, my);
                }
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Saves the current image by a plain HTTP GET into the same external directory and naming
     * scheme as the CfsClient task.
     */
    private class DownLoadPostImageAsycTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute for the media-scan broadcast URI.
         */
        private String localSaveFileName;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            downLoadProssBar.setVisibility(View.GONE);
            saveTxt.setVisibility(View.VISIBLE);
            // null means the file already existed, true means saved (followed by a media-scan
            // broadcast so the new file gets indexed), and false means failure.
            if (result != null) {
                if (result) {
                    Toast.makeText(KupaiImageBroserActivity.this, R.string.coolyou_kupai_image_save_success, Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + localSaveFileName)));
                } else {
                    Toast.makeText(KupaiImageBroserActivity.this, R.string.coolyou_kupai_image_save_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(KupaiImageBroserActivity.this, R.string.coolyou_kupai_image_exists, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (downLoadProssBar.getVisibility() == View.GONE) {
                downLoadProssBar.setVisibility(View.VISIBLE);
                saveTxt.setVisibility(View.GONE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The address list wins whenever it is non-null. If both lists are null the address
            // stays empty and the task returns false.
            int index = mViewPager.getCurrentItem();
            String url = "";
            if (oringinalImageUrlList != null) {
                url = oringinalImageUrlList.get(index);
            } else if (newImageInfo != null) {
                url = newImageInfo.get(index).ImageUrl;
            }

            boolean isLoadSucess = false;
            if (!TextUtils.isEmpty(url)) {
                String md5Url = Util.Md5FileNameGenerator(url);
                // mkdir creates only this last directory level, beneath the external storage root.
                File path = new File(Environment.getExternalStorageDirectory(), "qiku_bbs/");
                if (!path.exists()) {
                    path.mkdir();
                }

                localSaveFileName = path.toString() + "/" + md5Url + ".jpg";
                File file = new File(localSaveFileName);
                if (file.exists()) {
                    // null表示图片已存在
                    return null;
                }

                try {
                    URL mUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
                    // Only a 5 s connect timeout is set; no read timeout is set on this
                    // connection.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Connection", "close");
                    conn.connect();
                    // Only status 200 writes the file. Any other status leaves isLoadSucess false,
                    // and the empty file is then deleted below.
                    if (conn.getResponseCode() == 200) {
                        // try-with-resources closes both streams, even when the copy throws. The
                        // body is copied in 1024-byte chunks until read returns -1.
                        try (InputStream is = conn.getInputStream();
                                FileOutputStream fos = new FileOutputStream(file)) {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        }
                        isLoadSucess = true;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A download that failed part way leaves no partial file behind.
                if (!isLoadSucess) {
                    file.delete();
                }

                
            }
            // False when the address is empty, the status is not 200 or an IOException occurred.
            return isLoadSucess;
        }

    }
}
