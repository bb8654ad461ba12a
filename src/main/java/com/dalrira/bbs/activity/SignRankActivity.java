/*
 * Shows a paged sign-in ranking list under a header with the current user's avatar, name, award
 * text and own rank. onCreate applies the saved day or night theme, fills the header from the
 * "myinfo" preferences and starts a GetSignRankTask for page 1. The task posts to the rank
 * endpoint, and its response handler parses the JSON into the shared mSignList and sends a success
 * or failure message to MyHandler, which updates the views on the main thread. Scrolling near the
 * end calls onLoadMore for the next page, and onRefresh starts again from page 1. mIsLoading is
 * cleared while a request runs and set again when MyHandler gets any reply.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.SignRankAdapter;
import com.dalrira.bbs.entity.SignDetail;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到排行
 */
public class SignRankActivity extends BaseActivity implements XListView.IXListViewListener {

    private Context                 mContext;
    private ImageView               mBackImg;                                 // 背景
    private ImageView               mVipImage;
    private FrameLayout             mBackImage, mExplainText;
    private TextView                mAwardText, mNameText, mRankText, mLoadingText;
    private RoundImageView          mAvatarImage;
    private LinearLayout            mTitleLayout, mProgressLayout, mFailLayout, loadingDataView;
    private static final int        MESSAGE_SUCCESS  = 1;
    private static final int        MESSAGE_FAILTURE = 0;
    private CoolYouAppState         appstate;
    private ProgressBar             mProgressBar;
    private ListView                mRankList;
    /**
     * Page number sent as the "page" query parameter. It starts at 1, onLoadMore raises it by one,
     * and onRefresh sets it back to 1.
     */
    private int                     page            = 1;
    /**
     * Page count reported by the server as "pagecount". It stays 0 until the first successful
     * reply, so onLoadMore fetches nothing more before then.
     */
    private int                     total           = 0;
    private long                    mRefreshTime;
    /**
     * The user's own rank as text from "signrank", shown in the header as "您是第" + rank + "名".
     */
    private String                  rank      = "";
    /**
     * One list holds the rows of all loaded pages. Each reply appends to it, only onRefresh clears
     * it, and the adapter is built on this same list.
     */
    private List<SignDetail>        mSignList = new ArrayList<SignDetail>();
    private GetSignRankTask         task;
    private static final int        MAX_PAGE      = 10;
    private static final String     SIGN_RANK_URL = "https://bbs.example/apkapi/signlist.php";
    /**
     * True when no request is pending. It starts true so the first load-more or refresh can start
     * a request.
     */
    private boolean                 mIsLoading    = true;
    private SharedPreferences       myinfo;
    private SignRankAdapter         mAdapter;
    private int[]                   backgrounds   = FansDef.backgrounds;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored theme other than 0 selects the night style. It is applied before
        // setContentView so the layout inflates with that theme.
        SharedPreferences prefs = getSharedPreferences("mytheme", MODE_PRIVATE);
        int theme = prefs.getInt("theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        mContext = this;
        appstate = CoolYouAppState.getInstance();
        setContentView(R.layout.coolyou_activity_sign_rank_layout);
        // Must be loaded before initView, which reads the user fields from these preferences.
        myinfo = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        initView();
        // The full-screen progress stays visible until MyHandler gets the first success or failure
        // message.
        mProgressLayout.setVisibility(View.VISIBLE);
        mFailLayout.setVisibility(View.GONE);
        task = new GetSignRankTask();
        task.execute();
    }

    private void initView() {
        mAvatarImage = (RoundImageView) this.findViewById(R.id.person_avater);
        mVipImage = (ImageView) this.findViewById(R.id.person_vip);
        mNameText = (TextView) this.findViewById(R.id.person_name);
        mAwardText = (TextView) this.findViewById(R.id.person_group);
        mRankText = (TextView) this.findViewById(R.id.my_sign_rank);
        mBackImage = (FrameLayout) this.findViewById(R.id.left_title_icon_layout);
        mTitleLayout = (LinearLayout) this.findViewById(R.id.title_bar);
        mExplainText = (FrameLayout) this.findViewById(R.id.mid_title_icon_layout);
        mRankList = (ListView) this.findViewById(R.id.sign_rank_list);
        mProgressLayout = (LinearLayout) findViewById(R.id.content_loading_progress);
        mFailLayout = (LinearLayout) findViewById(R.id.content_loading_dataprogress_fail);
        String avatarstatus = myinfo.getString("avatarstatus", null);
        final String username = myinfo.getString("username", mContext.getResources().getString(
                R.string.coolyou_myinfo_login));
        String vipflag = myinfo.getString("vipflag", "0");
        String myheadurl = myinfo.getString("myheadurl", "");
        final String uid = myinfo.getString("uid", null);
        // The stored head image is shown only when a URL is stored and avatarstatus is not "0". A
        // missing avatarstatus is null, which is not "0", so the image is still shown.
        if (!"".equals(myheadurl) && !"0".equals(avatarstatus)) {
            appstate.mBlockImages.SynDisplayImage(myheadurl, mAvatarImage);
        } else {
            mAvatarImage.setImageResource(R.drawable.coolyou_head_default);
        }
        mNameText.setText(username);
        if (vipflag.equals("1")) {
            mVipImage.setVisibility(View.VISIBLE);
        } else {
            mVipImage.setVisibility(View.GONE);
        }
        String award = myinfo.getString("signMessage", "");
        mAwardText.setText(award);
        mBackImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mExplainText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SignExplainActivity.class);
                startActivity(intent);
            }
        });
        Util.setStatusBarTransparent(this, mTitleLayout);
        // The footer is inflated with no parent and starts hidden. LoadingViewShow and
        // LoadingViewGone toggle it as pages load.
        loadingDataView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.coolyou_loadingdataview, null);
        loadingDataView.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
        mRankList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer view. With 21 entries, an idle scroll whose
                    // last visible position is 16 or more triggers onLoadMore.
                    if (view.getLastVisiblePosition() >= view.getCount() - 5) {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
        // The footer is added here, before MyHandler first calls setAdapter.
        mRankList.addFooterView(loadingDataView);
        mRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SignDetail sign = (SignDetail) mAdapter.getItem(position);
                if (sign == null) {
                    return;
                }
                // Tapping the user's own row does nothing. Any other row opens FansInfoActivity
                // for that row's uid.
                if (uid != null && uid.equals(sign.uid)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, FansInfoActivity.class);
                intent.putExtra("uid", sign.uid);
                mContext.startActivity(intent);
            }
        });

        mBackImg = (ImageView) findViewById(R.id.person_background);
        SharedPreferences myreply = mContext.getSharedPreferences("myreply",
                Context.MODE_PRIVATE);
        // The stored index picks an entry from FansDef.backgrounds and defaults to entry 0.
        int backgroundIndex = myreply.getInt("personBackground", 0);
        mBackImg.setImageResource(backgrounds[backgroundIndex]);
    }

    public void onLoadMore() {
        boolean isConnect = appstate.isNetworkConnected();
        // Another page is fetched only below MAX_PAGE and below the server's page count, and only
        // when a network is present. For example, page 3 with total 5 goes on to page 4, while
        // page 5 with total 5, or any page with total 1, only hides the footer.
        if (!(page < MAX_PAGE && page < total && total != 1 && isConnect)) {
            LoadingViewGone();
            onLoadDataFinish();
            if (!isConnect) {
                FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
            }
            return;
        }
        // mIsLoading blocks a second request while one is pending. A scroll during a load returns
        // here without changing page.
        if (mIsLoading) {
            mIsLoading = false;
            LoadingViewShow();
            page++;
            task = new GetSignRankTask();
            task.execute();
        }
    }

    private void onLoadDataFinish() {
        // 异步加载完成
    }

    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    private void LoadingViewShow() {
        loadingDataView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(getString(R.string.coolyou_tip_loading));
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last task started. Removing all pending handler messages keeps a late reply
        // from touching views after destroy.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private class GetSignRankTask extends AsyncTask<Void, Void, String> {

        /**
         * Each task gets its own response handler. Its callbacks write into the activity's fields
         * and report through mHandler.
         */
        private final AsyncHttpResponseHandler responseHandler = getResponseHandler();

        protected String doInBackground(Void... params) {
            String mURL = SIGN_RANK_URL;
            // Reads the current page when the task runs, so the page++ in onLoadMore must come
            // before execute.
            mURL += "?page=" + page;
            AsyncHttpClient asyncHttpClient = AsynHttpClientEntity.getHttpClient(false);
            asyncHttpClient.setTimeout(10 * 1000);
            asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
            // The post only queues the request, and its result comes back through responseHandler.
            // So doInBackground returns null, and onPostExecute has nothing to handle.
            asyncHttpClient.post(mURL, null, responseHandler);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private AsyncHttpResponseHandler getResponseHandler() {
        return new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                mHandler.sendEmptyMessage(MESSAGE_FAILTURE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String result = new String(responseBody);
                try {
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        if (code == 200) {
                            // Rank and page count are overwritten by every successful page.
                            rank = json.optString("signrank");
                            total = json.optInt("pagecount");
                            // getJSONArray throws if "data" is missing or not an array. The catch
                            // below then reports failure.
                            JSONArray data = json.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    SignDetail sign = new SignDetail();
                                    sign.avatar = data.getJSONObject(i).optString("avatar");
                                    sign.uid = data.getJSONObject(i).optString("uid");
                                    sign.username = data.getJSONObject(i).optString("username");
                                    sign.time = data.getJSONObject(i).optString("logintime");
                                    sign.lastreward = data.getJSONObject(i)
                                            .optString("lastreward");
                                    // New rows are appended after those of earlier pages, so page
                                    // 2 adds to page 1's rows.
                                    mSignList.add(sign);
                                }
                            }
                            mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
                        } else {
                            // Any code other than 200 shows the server's message and is treated as
                            // a failure.
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            mHandler.sendEmptyMessage(MESSAGE_FAILTURE);
                        }
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MESSAGE_FAILTURE);
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        LoadingViewGone();
        boolean isConnect = appstate.isNetworkConnected();
        // A refresh starts when the network is up and either nothing is pending or more than one
        // page exists. Without a network it only shows the connection dialog.
        if ((mIsLoading || total > 1) && isConnect
                && System.currentTimeMillis() - mRefreshTime > 0) {
            mRefreshTime = System.currentTimeMillis();
            // Clears the old rows and goes back to page 1, so MyHandler builds a new adapter
            // instead of appending.
            if (mSignList != null) {
                mSignList.clear();
            }
            page = 1;
            task = new GetSignRankTask();
            task.execute();
            // Marks a request as pending after it has started. MyHandler sets it true again on the
            // reply.
            mIsLoading = false;
        } else if (!isConnect) {
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
        }
    }

    @Override
    public void onLoadDownMore() {
    }

    private static class MyHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages are still queued.
         * handleMessage skips the work once it is gone.
         */
        WeakReference<SignRankActivity> outer;

        public MyHandler(SignRankActivity activity) {
            this.outer = new WeakReference<SignRankActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SignRankActivity activity = outer.get();
            if (activity != null) {
                // Any reply, success or failure, allows the next load-more or refresh.
                activity.mIsLoading = true;
                switch (msg.what) {
                    case MESSAGE_FAILTURE:
                        activity.mProgressLayout.setVisibility(View.GONE);
                        // A failure on any page shows the failure layout and hides the footer
                        // spinner.
                        activity.mFailLayout.setVisibility(View.VISIBLE);
                        activity.LoadingViewGone();
                        break;
                    case MESSAGE_SUCCESS:
                        activity.mProgressLayout.setVisibility(View.GONE);
                        activity.mFailLayout.setVisibility(View.GONE);
                        activity.mRankText.setText("您是第" + activity.rank + "名");
                        // The first page creates the adapter and attaches it. Later pages pass the
                        // same grown list to setList, so rows already shown stay in place.
                        if (activity.page == 1) {
                            activity.mAdapter = new SignRankAdapter(activity.mContext,
                                    activity.mSignList);
                            activity.mRankList.setAdapter(activity.mAdapter);
                        } else {
                            activity.mAdapter.setList(activity.mSignList);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created when the activity is built, so response callbacks and onDestroy can use it at any
     * time after that.
     */
    private Handler mHandler = new MyHandler(this);
}
