/*
 * Lists the current user's locally saved post drafts from a SQLite table and lets the user select
 * and delete them. onCreate applies the day or night theme, builds the selection manager and then
 * the views, and ends by showing the progress panel and running queryPostData. queryPostData reads
 * the "postcontent" table newest first, keeps only rows whose uid column matches the stored user
 * id, and passes the result to setDraftData. setDraftData shows either the list or the no-data
 * panel. Title-bar clicks move the screen between normal, selection and select-all states through
 * SelectionManager and updateButtonStatus. delete removes the selected rows in one transaction and
 * then runs the query again.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.SelectionManager;
import com.dalrira.bbs.adapter.DraftListAdapter;
import com.dalrira.bbs.entity.Entity;
import com.dalrira.bbs.entity.SendPostInfo;
import com.dalrira.bbs.service.ScrollToTop;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

import java.util.ArrayList;

/**
 * Acts as the XListView listener for pull-to-refresh callbacks, and as ScrollToTop by jumping the
 * list to position 0.
 */
public class MyDraftActivity extends BaseActivity implements XListView.IXListViewListener, ScrollToTop {

    private LinearLayout mProgressLayout;
    public CoolYouAppState appState;
    private ProgressBar gif;
    private LinearLayout mProgressLayoutFail;
    private LinearLayout mProgressLayoutNodata;
    private LinearLayout loadingDataView;
    /**
     * Created on the first non-empty load and reused after that, so later loads only refresh it.
     */
    private BaseAdapter mThreadAdapter;
    private XListView myThreadListView;
    private FrameLayout backImag;// 左上角图标
    private FrameLayout contentRight;// 右上角图标

    private LinearLayout bottomEditLayout;
    private FrameLayout selectall;
    private FrameLayout disselectall;
    private FrameLayout contentEdit;
    private FrameLayout contentDisEdit;
    private ImageView deletLayout;

    private SelectionManager mSelectionManager;
    /**
     * queryPostData clears and refills this list in place, so the same list object goes to the
     * adapter on every load.
     */
    public ArrayList<SendPostInfo> sendPostInfoList = new ArrayList<SendPostInfo>();
    /**
     * A scratch list that delete rebuilds from the current selection each time it runs.
     */
    public ArrayList<SendPostInfo> deletPostInfoList = new ArrayList<SendPostInfo>();
    /**
     * Opened on the first queryPostData call, which onCreate triggers through intiView, so it is
     * already set by the time the delete button can be tapped.
     */
    private SQLiteDatabase mSQLDataBase;
    private TextView noDataTip;
    private Context mContext;

    /**
     * onRefresh flips this on every call, and only a call that finds it true reloads drafts.
     */
    private boolean mIsLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated views use it. Any stored
        // value other than 0 selects the night theme.
        SharedPreferences sp = getSharedPreferences("mytheme", MODE_PRIVATE);
        int theme = sp.getInt("theme", 0);
        if (theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        this.setContentView(R.layout.coolyou_activity_mydraft);
        LinearLayout title = (LinearLayout) findViewById(R.id.title_bar);
        Util.setStatusBarTransparent(this, title);
        appState = CoolYouAppState.getInstance();
        mContext = this;
        // This must run before intiView, because intiView's first load reaches setAdapter, which
        // passes mSelectionManager to the adapter.
        initSelectonManager();
        intiView();
    }

    // 初始化界面
    public void intiView() {
        contentRight = (FrameLayout) findViewById(R.id.right_icon);
        // 左上角图标
        backImag = (FrameLayout) findViewById(R.id.content_index_goback);
        backImag.setOnClickListener(titleBarListener);

        selectall = (FrameLayout) findViewById(R.id.content_selectall);
//选中
        selectall.setOnClickListener(titleBarListener);
        disselectall = (FrameLayout) findViewById(R.id.content_disselectall);
        disselectall.setOnClickListener(titleBarListener);
        contentEdit = (FrameLayout) findViewById(R.id.content_edit);
        contentEdit.setOnClickListener(titleBarListener);
        contentDisEdit = (FrameLayout) findViewById(R.id.content_disedit);
        contentDisEdit.setOnClickListener(titleBarListener);
        bottomEditLayout = (LinearLayout) findViewById(R.id.lettereditoperate);
        deletLayout = (ImageView) findViewById(R.id.deleteimage);
        deletLayout.setOnClickListener(titleBarListener);

        gif = (ProgressBar) this.findViewById(R.id.gif);
        myThreadListView = (XListView) this.findViewById(R.id.newsreply_list);
        // Load-more is switched off because one query returns every draft, so onLoadMore and
        // onLoadDownMore have nothing to do.
        myThreadListView.setPullLoadEnable(false);
        myThreadListView.setXListViewListener(this);
        // Inflated with no parent, added as the list footer further down, and hidden right after.
        loadingDataView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.coolyou_loadingdataview, null);
        mProgressLayout = (LinearLayout) this.findViewById(R.id.loading_dataprogress);
        mProgressLayoutFail = (LinearLayout) this.findViewById(R.id.loading_dataprogress_fail);
        mProgressLayoutNodata = (LinearLayout) this.findViewById(R.id.loading_dataprogress_nodata);
        noDataTip = (TextView) this.findViewById(R.id.reloading_nodata_tip);
        setTipText();
        // Tapping the no-data panel or the failure panel retries the whole load.
        mProgressLayoutNodata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onLoadingStartView();
            }
        });
        mProgressLayoutFail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onLoadingStartView();
            }
        });
        myThreadListView.addFooterView(loadingDataView);
        LoadingViewGone();
        onLoadingStartView();
    }

    private View.OnClickListener titleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Back only finishes the activity. Its id matches none of the branches below.
            if (id == R.id.content_index_goback) {
                finish();
            }
            // 编辑
            if (view.getId() == R.id.content_edit) {
                enterySelectionMode();
                // The two flags mirror the state just entered: first whether selection mode is on,
                // then whether everything is selected.
                updateButtonStatus(true, false);
                // 取消编辑
            } else if (view.getId() == R.id.content_disedit) {
                leaveSelectionMode();
                updateButtonStatus(false, false);
                // 全选
            } else if (view.getId() == R.id.content_selectall) {
                selectAllItems();
                updateButtonStatus(true, true);
                // 取消全选
            } else if (view.getId() == R.id.content_disselectall) {
                cancelSelectAllItems();
                updateButtonStatus(true, false);
                // 删除
            } else if (view.getId() == R.id.deleteimage) {
                delete();
            }
        }
    };

    private void initSelectonManager() {
        // The listener keeps the title bar in step when the manager itself changes mode. The same
        // manager is also handed to setSelectionManager.
        mSelectionManager = new SelectionManager(this);
        mSelectionManager.setSelectionListener(new SelectionManager.SelectionListener() {
            @Override
            public void onSelectionModeChange(int mode) {
                // Leaving selection puts the title bar back to the state updateButtonStatus(false, false)
                // sets. The select-all modes switch only the select-all and deselect-all pair.
                switch (mode) {
                    case SelectionManager.LEAVE_SELECTION_MODE:
                        bottomEditLayout.setVisibility(View.GONE);
                        backImag.setVisibility(View.VISIBLE);
                        selectall.setVisibility(View.GONE);
                        disselectall.setVisibility(View.GONE);
                        contentEdit.setVisibility(View.VISIBLE);
                        contentDisEdit.setVisibility(View.GONE);
                        break;
                    case SelectionManager.SELECT_ALL_MODE:
                        selectall.setVisibility(View.GONE);
                        disselectall.setVisibility(View.VISIBLE);
                        break;
                    case SelectionManager.LEAVE_SELECT_ALL_MODE:
                        selectall.setVisibility(View.VISIBLE);
                        disselectall.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onSelectionEnableChange(boolean enable) {
            }

            @Override
            public void onSelectionChange(Entity item, boolean selected) {
            }
        });
        setSelectionManager(mSelectionManager);
    }

    /**
     * Both parameters are boxed Booleans, so a null argument would throw when unboxed. Every
     * caller here passes literals. For example, (true, true) shows the delete bar and the
     * deselect-all button and hides select-all.
     */
    private void updateButtonStatus(Boolean isInselectionMode, Boolean isInselecAllMode) {
        if (isInselectionMode) {
            bottomEditLayout.setVisibility(View.VISIBLE);
            backImag.setVisibility(View.GONE);
            // The right-hand icon group is made visible here again because setNodataVisible may
            // have hidden it.
            contentRight.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.GONE);
            contentDisEdit.setVisibility(View.VISIBLE);
            if (isInselecAllMode) {
                selectall.setVisibility(View.GONE);
                disselectall.setVisibility(View.VISIBLE);
            } else {
                selectall.setVisibility(View.VISIBLE);
                disselectall.setVisibility(View.GONE);
            }

        } else {
            bottomEditLayout.setVisibility(View.GONE);
            backImag.setVisibility(View.VISIBLE);

            selectall.setVisibility(View.GONE);
            disselectall.setVisibility(View.GONE);

            contentEdit.setVisibility(View.VISIBLE);
            contentDisEdit.setVisibility(View.GONE);

        }
    }


    private void onLoadingStartView() {
        // Clears any earlier failure or no-data panel before showing progress, so a retry starts
        // from a clean state.
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        queryPostData();
    }

    private void queryPostData() {
        //取得本地草稿信息
        SharedPreferences draftInfo = mContext.getSharedPreferences("myinfo", MODE_PRIVATE);
        // Falls back to "1" when no uid is stored. Only rows whose column 8 holds exactly this
        // string are kept.
        String userId = draftInfo.getString("uid", "1");
        if (mSQLDataBase == null) {
            mSQLDataBase = MainActivity.PostContentDataHelper.getWritableDatabase();
        }
        // Selects all columns, newest creattime first. The column indexes read below depend on the
        // table's column order.
        Cursor cursor = mSQLDataBase.query("postcontent", null, null, null, null, null, "creattime desc");
        sendPostInfoList.clear();
        // On an empty result the cursor is already after the last row, so the loop is skipped, the
        // list stays empty and setDraftData shows the no-data panel.
        cursor.moveToFirst();
        //逐行读取数据库取得本地的草稿信息
        while (!cursor.isAfterLast()) {
            String sendUserId = cursor.getString(8);
            if (sendUserId.equals(userId)) {
                SendPostInfo tempData = new SendPostInfo();
                tempData.keyId = cursor.getString(0);
                tempData.postTitle = cursor.getString(1);
                tempData.postContent = cursor.getString(2);
                tempData.postfid = cursor.getString(3);
                tempData.posttypeid = cursor.getString(4);
                tempData.location = cursor.getString(5);
                tempData.picUrlList = cursor.getString(6);
                tempData.creatTime = cursor.getString(7);
                tempData.uid = cursor.getString(8);
                tempData.isKupai = cursor.getString(9);
                sendPostInfoList.add(tempData);
            }
            cursor.moveToNext();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        setDraftData(sendPostInfoList);
    }


    //设置Data
    public void setDraftData(ArrayList<SendPostInfo> mThreadInfoList) {
        // A null or empty list shows the no-data view and only notifies an existing adapter.
        if (mThreadInfoList != null && mThreadInfoList.size() > 0) {
            setProgressInvisible();
            if (mThreadAdapter == null) {
                // The first non-empty load builds the adapter and attaches it. Later loads push
                // the same list back with setThreadList and notify the adapter.
                setAdapter();
                myThreadListView.setAdapter(mThreadAdapter);
            } else {
                setAdapterThreadList();
                mThreadAdapter.notifyDataSetChanged();
            }
            onLoadDataFinish();
        } else {
            // Since sendPostInfoList was cleared in place, the adapter is notified so it can
            // reflect the now-empty list. For example, after every draft is deleted, the list
            // notifies its adapter and the no-data panel appears.
            if (mThreadAdapter != null) {
                mThreadAdapter.notifyDataSetChanged();
            }
            setNodataVisible();
        }
    }

    @Override
    public void onLoadMore() {

    }

    private void onLoadDataFinish() {
        // Stops both the pull-refresh and the load-more indicators on the list view.
        myThreadListView.stopRefresh();
        myThreadListView.stopLoadMore();
    }

    private void LoadingViewGone() {
        loadingDataView.setVisibility(View.GONE);
    }

    private void loadingDataEnd() {
        loadingDataView.setVisibility(View.GONE);
    }

    public void setProgressInvisible() {
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        contentRight.setVisibility(View.VISIBLE);
    }

    public void setNodataVisible() {
        // INVISIBLE hides the right-hand icons while keeping their space, since with no drafts
        // there is nothing to edit.
        contentRight.setVisibility(View.INVISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.VISIBLE);
    }


    public void setNoNetworkView() {
        // Shows the failure panel, and tapping it retries through onLoadingStartView.
        mProgressLayout.setVisibility(View.GONE);
        mProgressLayoutNodata.setVisibility(View.GONE);
        mProgressLayoutFail.setVisibility(View.VISIBLE);

    }

    @Override
    public void onRefresh() {
        LoadingViewGone();
        // Successive pulls alternate. The first pull reloads and clears the flag, the second only
        // stops the indicators and sets the flag again, and the third reloads again.
        if (mIsLoading) {
            queryPostData();
            mIsLoading = false;
            myThreadListView.stopPullLoadingText();
        } else {
            loadingDataEnd();
            onLoadDataFinish();
            mIsLoading = true;
        }
    }

    private void setTipText() {
        noDataTip.setText(R.string.coolyou_draft_nodata);
    }

    private void setAdapter() {
        // The adapter shares mSelectionManager with this activity, so selection calls made here
        // act on the same manager the adapter uses.
        mThreadAdapter = new DraftListAdapter(mContext, sendPostInfoList, mSelectionManager);
    }

    private void setAdapterThreadList() {
        ((DraftListAdapter) mThreadAdapter).setThreadList(sendPostInfoList);
    }

    @Override
    public void onLoadDownMore() {

    }

    @Override
    public void scrollToTop() {
        myThreadListView.setSelection(0);
    }

    @Override
    public void enterySelectionMode() {
        mSelectionManager.enterSelectionMode();
        // invalidateViews redraws the visible rows so they reflect the new mode without rebinding
        // the data.
        myThreadListView.invalidateViews();
    }

    @Override
    public void leaveSelectionMode() {
        mSelectionManager.leaveSelectionMode();
        myThreadListView.invalidateViews();
    }

    @Override
    public boolean inSelectionMode() {
        return mSelectionManager.inSelectionMode();
    }

    @Override
    public int getListCount() {
        return myThreadListView.getCount();
    }

    @Override
    public int getCheckedItemCount() {
        return mSelectionManager.getSelectedCount();
    }

    @Override
    public void selectAllItems() {
        mSelectionManager.selectAll();
        myThreadListView.invalidateViews();
    }

    @Override
    public void cancelSelectAllItems() {
        mSelectionManager.deSelectAll();
        myThreadListView.invalidateViews();
    }

    @Override
    public void delete() {
        deletPostInfoList.clear();
        // Each selected entity is cast to SendPostInfo before it is collected for deletion.
        ArrayList<Entity> selectedDrafts = mSelectionManager.getSelectedList();
        for (int i = 0; i < selectedDrafts.size(); i++) {
            SendPostInfo data = (SendPostInfo) selectedDrafts.get(i);
            deletPostInfoList.add(data);
        }
        int count = deletPostInfoList.size();
        if (count > 0) {
            // Selection mode is left before the rows are deleted, so the title bar returns to its
            // normal state.
            leaveSelectionMode();
            // All deletes commit together. If any of them throws, endTransaction runs without
            // setTransactionSuccessful, and every delete in the batch is rolled back.
            mSQLDataBase.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    String[] params = {deletPostInfoList.get(i).keyId};
                    // keyId holds column 0 as read in queryPostData and is matched against the
                    // table's id column.
                    mSQLDataBase.delete("postcontent", "id= ?", params);
                }
                mSQLDataBase.setTransactionSuccessful();
            } finally {
                mSQLDataBase.endTransaction();
            }
            // Reloads from the database. If no draft is left, setDraftData switches to the no-data
            // panel.
            queryPostData();
        } else {
            // With nothing selected, no row is touched, and a dialog asks the user to select
            // drafts first.
            FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_draftdelete_select);
        }
    }
}
