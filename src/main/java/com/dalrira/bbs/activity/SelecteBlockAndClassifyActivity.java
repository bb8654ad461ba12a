/*
 * Shows a list of forum blocks for choosing where a new post goes, then hands the chosen block's
 * fid to SendPostActivity. onCreate first flattens any cached "select_block" category list into
 * mBlockList. Depending on connectivity and cache age, it either shows that list at once or starts
 * GetBlockListAsyncTask, whose BlockListQuest was built with mHandler. MyHandler re-flattens the
 * categories it receives and installs a fresh BlockItemAdapter. positionInfo is shared by the
 * adapter and the click listener to mark the chosen row, and onDestroy cancels the task and clears
 * queued messages.
 */
package com.dalrira.bbs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.BlockItemAdapter;
import com.dalrira.bbs.data.BlockListQuest;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.CategoryInfo;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelecteBlockAndClassifyActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private ListView listView;

    private BlockItemAdapter maAdapter;
    private CoolYouAppState appState;
    private int positionInfo;
    private BlockListQuest mBlockListData;
    /**
     * Built once when the class is initialised, by appending the block-forum query to whatever
     * Util.getServiceAddress() returns at that moment.
     */
    private static String HOTPOST_REQUEST_BASE = Util.getServiceAddress() + "apkapi/blockforums.php?mod=blockforumnew";
    private ArrayList<BlockInfo> mBlockList;
    private GetBlockListAsyncTask mBlockListAsyncTask;
    private Handler mHandler = new MyHandler(this);

    /**
     * Static with a weak reference so a queued message does not keep a destroyed activity alive; a
     * cleared reference makes handleMessage return without touching any views.
     */
    private static class MyHandler extends Handler {
        WeakReference<SelecteBlockAndClassifyActivity> outer;

        public MyHandler(SelecteBlockAndClassifyActivity activity) {
            outer = new WeakReference<SelecteBlockAndClassifyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelecteBlockAndClassifyActivity activity = outer.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // block list data delivered by BlockListQuest
                case 10008:
                    @SuppressWarnings("unchecked")
                    List<CategoryInfo> list = (List<CategoryInfo>) msg.obj;
                    activity.parseBlockList(list);
                    // An adapter is installed only when mBlockList is non-empty. Because
                    // parseBlockList leaves mBlockList untouched on an empty result, the cached
                    // list loaded in onCreate can be the one shown here.
                    if (activity.mBlockList != null && activity.mBlockList.size() > 0) {
                        activity.maAdapter = new BlockItemAdapter(activity, activity.mBlockList, activity.positionInfo);
                        activity.listView.setAdapter(activity.maAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the inflated views pick it up; any
        // non-zero stored value selects the night style.
        SharedPreferences settings = getSharedPreferences("mytheme", 0);
        int mTheme = settings.getInt("theme", 0);
        if (mTheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_blockselected);
        initTitleBar();
        listView = (ListView) findViewById(R.id.selectd_list);
        listView.setDivider(null);
        listView.setOnItemClickListener(onSelectedBlockListener);
        appState = CoolYouAppState.getInstance();
        boolean isConnect = appState.isNetworkConnected();
        Object o = appState.readObject("select_block");
        // Only an ArrayList is accepted from the cache, and its elements are cast unchecked, so
        // parseBlockList relies on every element being a CategoryInfo.
        if (o != null && o instanceof ArrayList<?>) {
            @SuppressWarnings("unchecked")
            ArrayList<CategoryInfo> temp = (ArrayList<CategoryInfo>) o;
            parseBlockList(temp);
        } else {
            // Clearing mBlockList sends control to the network-fetch branch below.
            mBlockList = null;
        }

        if (mBlockList != null && mBlockList.size() != 0) {
            // 如果没网络或者还在请求时间范围内的，直接从缓存读取
            if (isConnect && appState.isCacheDataFailure("select_block", 3 * 60 * 1000)) {
                mBlockListData = new BlockListQuest(this, mHandler, false);
                mBlockListAsyncTask = new GetBlockListAsyncTask();
                mBlockListAsyncTask.execute();
            } else {
                maAdapter = new BlockItemAdapter(this, mBlockList, positionInfo);
                listView.setAdapter(maAdapter);
            }
        } else {
            // Without cached blocks the fetch is started regardless of isConnect.
            mBlockListData = new BlockListQuest(this, mHandler, false);
            mBlockListAsyncTask = new GetBlockListAsyncTask();
            mBlockListAsyncTask.execute();
        }

    }

    /**
     * Flattens every category's blockInfoList, in category order, into one new mBlockList and
     * skips null or empty lists; for example, categories holding 3, 0 and 2 blocks give 5 entries.
     * A null or empty input leaves mBlockList as it was.
     */
    private void parseBlockList(List<CategoryInfo> list) {
        if (list != null && list.size() > 0) {
            int listSize = list.size();
            mBlockList = new ArrayList<BlockInfo>();
            for (int i = 0; i < listSize; ++i) {
                CategoryInfo category = list.get(i);
                List<BlockInfo> blocks = category.blockInfoList;
                if (blocks != null && blocks.size() > 0) {
                    mBlockList.addAll(blocks);
                }
            }
        }
    }

    /**
     * An inner class so doInBackground can reach mBlockListData; the blocking POST runs off the
     * main thread and the task itself returns nothing.
     */
    class GetBlockListAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mBlockListData.sendPostData(HOTPOST_REQUEST_BASE, 550);
            return null;
        }

    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleText(getString(R.string.coolyou_choose_block));
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

            @Override
            public void titleTextAreaOnClick() {
                // Tapping the title scrolls back to the first block.
                listView.setSelection(0);
            }

            @Override
            public void rightTitleBarIconOnClick() {
            }

            @Override
            public void leftTitleBarIconOnClick() {
                finish();
            }
        });
    }

    private AdapterView.OnItemClickListener onSelectedBlockListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks can only arrive after an adapter is set, so maAdapter is non-null here. The
            // position is stored and the adapter redrawn to mark the chosen row before leaving.
            positionInfo = position;
            maAdapter.setIconPosition(positionInfo);
            maAdapter.notifyDataSetChanged();
            Bundle mBundle = new Bundle();
            // The chosen block's fid and a come-from-sendpost flag are passed on, and this picker
            // finishes so going back skips it.
            mBundle.putString("coolfans_block_id", maAdapter.getItem(position).fid);
            mBundle.putString("is_come_from_sendpost", "yes");
            Intent intent = new Intent(SelecteBlockAndClassifyActivity.this, SendPostActivity.class);
            intent.putExtras(mBundle);
            startActivity(intent);
            finish();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interrupt and removing all queued callbacks and messages keeps late
        // results from reaching this destroyed screen.
        if (mBlockListAsyncTask != null) {
            mBlockListAsyncTask.cancel(true);
            mBlockListAsyncTask = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
