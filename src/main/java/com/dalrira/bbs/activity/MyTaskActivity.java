/*
 * Shows the user's tasks on three swipeable pages, with tab labels and a sliding underline, and
 * loads the task data once from a remote endpoint. onCreate applies the day or night style saved
 * in preferences, builds the tabs, the underline and the pager, then posts the data request so
 * that it runs after layout. A background task hands the request to TaskParseData along with the
 * activity's handler, and that handler is also given to each page fragment. The handler reacts to
 * three message codes: 530 fills the three pages from one list, 534 shows a toast and refreshes
 * every page, and 535 shows the no-network view. onDestroy cancels the request and drops any
 * queued messages.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.BaseFragmentAdapter;
import com.dalrira.bbs.data.TaskParseData;
import com.dalrira.bbs.entity.TaskAbstrackInfo;
import com.dalrira.bbs.fragment.TaskFragment;
import com.dalrira.bbs.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyTaskActivity extends TitleBaseFragmentActivity {
    private static final String TASK_REQUEST = "https://forum.example/apkapi/home.php?mod=task";
    private FragmentManager fm;
    private ViewPager mTaskPager;
    private TextView mTab1;
    private TextView mTab2;
    private TextView mTab3;
    private Context mContext;
    /**
     * 0 means the day style and any other value means the night style; it is read from the
     * "mytheme" preferences in onCreate and also picks the tab colors.
     */
    private int theme;
    private ArrayList<Fragment> fragmentList;
    private BaseFragmentAdapter mAdapter;
    private int text_noselect;
    private int color_sel;
    private TaskFragment mTaskFragment1;
    private TaskFragment mTaskFragment2;
    private TaskFragment mTaskFragment3;
    private ImageView mLineImage;
    /**
     * Set by message 530, with one entry per page in order; null is treated as a failed load.
     */
    private ArrayList<TaskAbstrackInfo> mTaskAbstrackInfo;
    private Handler mTaskHandler ;
    private GetmyMyTaskAsyncTask mMyTaskRequestTask;

    public MyTaskActivity() {
        super();
        theme = 0;
        // Created in the constructor so that it already exists when initViewPager passes it to the
        // fragments.
        mTaskHandler = new MyHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so that the inflated layout uses the chosen
        // style.
        theme = this.getSharedPreferences("mytheme", MODE_PRIVATE).getInt(
                "theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }

        setContentView(R.layout.qiku_activity_task);
        // Set before initTab and InitImage, which use it for the analytics call and for dip
        // conversion.
        mContext = this;

        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.my_task_title));

        fm = getSupportFragmentManager();
        initTab();
        InitImage();
        initViewPager();
        // Asked for once the pager is in the window and has made its pages' views, which
        // setTaskList fills.
        mTaskPager.post(new Runnable() {
            @Override
            public void run() {
                requestTaskData();
            }
        });
    }

    private void initTab() {
        mTab1 = (TextView) findViewById(R.id.task_tab1);
        mTab2 = (TextView) findViewById(R.id.task_tab2);
        mTab3 = (TextView) findViewById(R.id.task_tab3);
        // Unselected day-style tabs are white at alpha 70 of 255 and the selected tab is opaque
        // white; the night style uses its own literals in setTextColor.
        text_noselect = Color.argb(70, 255, 255, 255);
        color_sel = Color.rgb(255, 255, 255);
        setTextColor(0);
        mTab1.setOnClickListener(new TabChangeListener(0));
        mTab2.setOnClickListener(new TabChangeListener(1));
        mTab3.setOnClickListener(new TabChangeListener(2));
    }

    private void InitImage() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // The underline is a sixth of the screen width, and the left margin of half that centers
        // it in the first third; on a 1080 px screen it is 180 px wide, starts at 90 and is
        // centered at 180.
        int bmpW = screenW / 6;
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        bmpW,
                        Util.dip2px(mContext, 2),
                        Gravity.BOTTOM);

        params.setMargins((int) (bmpW * 0.5), 0, 0,
                Util.dip2px(mContext, 0.5f));
        mLineImage = (ImageView) findViewById(R.id.cursor);
        mLineImage.setLayoutParams(params);
    }



    private void initViewPager() {
        mTaskPager = (ViewPager) findViewById(R.id.task_pager);
        fragmentList = new ArrayList<Fragment>();
        mTaskFragment1 = TaskFragment.newInstance(mTaskHandler);
        fragmentList.add(mTaskFragment1);
        mTaskFragment2 = TaskFragment.newInstance(mTaskHandler);
        fragmentList.add(mTaskFragment2);
        mTaskFragment3 = TaskFragment.newInstance(mTaskHandler);
        fragmentList.add(mTaskFragment3);
        mAdapter = new BaseFragmentAdapter(fm, fragmentList);
        mTaskPager.setAdapter(mAdapter);
        // A limit of 2 keeps all three pages alive, so setTaskList and showMsg can update pages
        // that are not on screen.
        mTaskPager.setOffscreenPageLimit(2);
        mTaskPager.setCurrentItem(0);
        mTaskPager.setOnPageChangeListener(new TaskPageChangeListener());
    }

    class TaskPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the end offset of the previous animation, so each new animation starts where the
         * last one stopped.
         */
        private float positionOffset;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float pageOffset, int arg2) {
            mLineImage.clearAnimation();
            // RELATIVE_TO_SELF offsets count in underline widths, and one page is two widths (a
            // third of the screen); position 1 with pageOffset 0.5 gives 3 widths, halfway between
            // the second and third tabs.
            float offset = 2 * (position + pageOffset);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, positionOffset,
                    Animation.RELATIVE_TO_SELF, offset,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            positionOffset = offset;

            // Fill-after keeps the underline at its end position, since the animation does not
            // move the view's layout.
            animation.setFillAfter(true);
            animation.setDuration(100);
            mLineImage.startAnimation(animation);

        }

        @Override
        public void onPageSelected(int position) {
            setTextColor(position);
        }

    }

    private void setTextColor(int index) {
        // Logs an analytics event on every call, including the first setTextColor(0) from initTab.
        MobclickAgent.onEvent(mContext, "myTask");
        if (index == 0) {
            if (theme == 0) {
                mTab1.setTextColor(color_sel);
                mTab2.setTextColor(text_noselect);
                mTab3.setTextColor(text_noselect);
            } else {
                // In the night style the selected tab gets the first literal and the other tabs
                // get the second.
                mTab1.setTextColor(0xffc2abab);
                mTab2.setTextColor(0xfff07966);
                mTab3.setTextColor(0xfff07966);
            }
        } else if (index == 1) {
            if (theme == 0) {
                mTab1.setTextColor(text_noselect);
                mTab2.setTextColor(color_sel);
                mTab3.setTextColor(text_noselect);
            } else {
                mTab1.setTextColor(0xfff07966);
                mTab2.setTextColor(0xffc2abab);
                mTab3.setTextColor(0xfff07966);
            }
        } else {
            if (theme == 0) {
                mTab1.setTextColor(text_noselect);
                mTab2.setTextColor(text_noselect);
                mTab3.setTextColor(color_sel);
            } else {
                mTab1.setTextColor(0xfff07966);
                mTab2.setTextColor(0xfff07966);
                mTab3.setTextColor(0xffc2abab);
            }
        }
    }

    class TabChangeListener implements View.OnClickListener {
        private int index;

        public TabChangeListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; tab colors change through onPageSelected.
            mTaskPager.setCurrentItem(index);
        }
    }

    /**
     * doInBackground always returns null, so results reach the activity only as messages on
     * mTaskHandler.
     */
    class GetmyMyTaskAsyncTask extends AsyncTask<Void, Void, TaskAbstrackInfo> {
        private TaskParseData mTaskParseData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TaskAbstrackInfo doInBackground(Void... params) {
            try {
                mTaskParseData = new TaskParseData(mContext, mTaskHandler, false);
                mTaskParseData.parseTaskData(TASK_REQUEST, 531);

            } catch (Exception e) {
                // An exception is only printed here, and no message is sent from this catch.
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public void leftTitleBarIconOnClick() {

        finish();
    }

    @Override
    public void rightTitleBarIconOnClick() {

    }

    public void requestTaskData() {
        mMyTaskRequestTask = new GetmyMyTaskAsyncTask();
        // Runs on the thread pool rather than the default serial executor.
        mMyTaskRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The fragment fields are null only until initViewPager has run.
     */
    private void showFailView() {
        if (mTaskFragment1 != null) {
            mTaskFragment1.setNoNetworkView();
        }
        if (mTaskFragment2 != null) {
            mTaskFragment2.setNoNetworkView();
        }
        if (mTaskFragment3 != null) {
            mTaskFragment3.setNoNetworkView();
        }
    }

    private void setTaskList() {
        // A non-null list must hold at least three entries, or get throws
        // IndexOutOfBoundsException.
        if (mTaskAbstrackInfo == null) {
            showFailView();
        } else {
            TaskAbstrackInfo taskInfo = mTaskAbstrackInfo.get(0);
            if (mTaskFragment1 != null) {
                mTaskFragment1.setTaskData(taskInfo.datas);
            }
            taskInfo = mTaskAbstrackInfo.get(1);
            if (mTaskFragment2 != null) {
                mTaskFragment2.setTaskData(taskInfo.datas);
            }

            taskInfo = mTaskAbstrackInfo.get(2);
            if (mTaskFragment3 != null) {
                mTaskFragment3.setTaskData(taskInfo.datas);
            }
        }

    }

    /**
     * Shows the message, then asks each page to refresh its list.
     */
    private void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        if (mTaskFragment1 != null) {
            mTaskFragment1.notifyAdapter();
        }
        if (mTaskFragment2 != null) {
            mTaskFragment2.notifyAdapter();
        }
        if (mTaskFragment3 != null) {
            mTaskFragment3.notifyAdapter();
        }
    }

    /**
     * Static, holding the activity through a weak reference, so queued messages don't keep a
     * finished activity alive; a message that arrives after the activity has been collected is
     * ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyTaskActivity> outer;

        public MyHandler(MyTaskActivity activity) {
            outer = new WeakReference<MyTaskActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyTaskActivity activity = outer.get();
            if (activity != null) {
                switch (msg.what) {
                    case 530:
                        // Unchecked cast, so the sender must put an ArrayList<TaskAbstrackInfo> in
                        // obj.
                        activity.mTaskAbstrackInfo = (ArrayList<TaskAbstrackInfo>) msg.obj;
                        activity.setTaskList();
                        break;
                    case 534:
                        String taskMsg = (String) msg.obj;
                        activity.showMsg(taskMsg);
                        break;
                    case 535:
                        activity.showFailView();
                        break;
                    default:
                        break;

                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMyTaskRequestTask != null) {
            // cancel(true) also interrupts the worker thread if it is running.
            mMyTaskRequestTask.cancel(true);
            mMyTaskRequestTask = null;
        }
        if(mTaskHandler != null) {
            // A null token removes every queued message and callback, so none reach the destroyed
            // activity's views.
            mTaskHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void titleTextAreaOnClick() {
        super.titleTextAreaOnClick();
    }

}
