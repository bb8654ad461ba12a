/*
 * Backs a list of reply notices built from MythreadInfo items. getView inflates or reuses a row,
 * threadViewClick wires a click handler, and downloadThumbImage fills username, fixed tip text,
 * cleaned subject and time, colouring the check marker by isnew. A click opens the thread through
 * loadUrlAddress, then reports a "mypoststatistics" analytics event with the item's pid and tid,
 * and finally marks the item read. The item list is shared with the caller by reference, and the
 * last clicked item's url, tid and pid are kept in fields.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.BugListDetailActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MyNewsReplyListAdapter extends BaseAdapter {
    private static final String TAG = "MyNewsReplyListAdapter";
    private Context mContext = null;
    public CoolYouAppState appState;
    /**
     * Set by the constructor or setThreadList without copying; a null list makes getCount return
     * zero.
     */
    private ArrayList<MythreadInfo> mThreadList = null;
    private String mUrl;
    private String mTid;
    /**
     * Row position recovered from the clicked view's id.
     */
    private int mpostion;
    private String mPid;
    private String mFid;

    public MyNewsReplyListAdapter(Context context, ArrayList<MythreadInfo> threadtList) {
        mContext = context;
        mThreadList = threadtList;
    }

    /**
     * Null only when no list is set; a position outside a present list throws.
     */
    public MythreadInfo getItem(int position) {
        return mThreadList != null ? mThreadList.get(position) : null;
    }

    public ArrayList<MythreadInfo> getThreadList() {
        return mThreadList;
    }

    public void setThreadList(ArrayList<MythreadInfo> threadList) {
        mThreadList = threadList;
    }

    @Override
    public int getCount() {
        return getThreadList() != null ? getThreadList().size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Constant id for every row.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // No parent is passed, so the layout's root parameters are dropped; the holder keeps
            // the five TextViews for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_news_myreply,
                    null);
            viewHolder.replyUserName = (TextView) convertView
                    .findViewById(R.id.myreply_tip_username);
            viewHolder.replyTip = (TextView) convertView.findViewById(R.id.myreply_tip_reply);
            viewHolder.replySubject = (TextView) convertView.findViewById(R.id.myreply_tip_subject);
            viewHolder.replyCheck = (TextView) convertView.findViewById(R.id.myreply_check);
            viewHolder.replyTime = (TextView) convertView.findViewById(R.id.myreply_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Run on every bind so a recycled view gets the listener and id for its new position.
        threadViewClick(convertView, viewHolder.replyCheck, position);
        downloadThumbImage(viewHolder, position);
        return convertView;
    }

    void threadViewClick(final View mThreadView, final TextView replyCheck, final int position) {
        // Storing the position as the view id lets loadUrlAddress find the item from the view
        // alone.
        mThreadView.setId(position);
        replyCheck.setId(position);
        mThreadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation runs first; its exceptions are caught inside it, so the analytics
                // event and the read marking below still happen when opening fails.
                loadUrlAddress(v);

                HashMap<String, String> tempMap = new HashMap<String, String>();
                // Keys come from string resources; values are the clicked item's pid and tid, read
                // with the captured position.
                tempMap.put(mContext.getResources().getString(R.string.coolyou_postid), mThreadList.get(position).pid);
                tempMap.put(mContext.getResources().getString(R.string.coolyou_titleid), mThreadList.get(position).tid);
                MobclickAgent.onEvent(mContext, "mypoststatistics", tempMap);

                // Clearing isnew in the shared list makes the next bind keep the marker grey.
                mThreadList.get(position).isnew = "0";
                replyCheck.setTextColor(0xff7c7c7c);
            }
        });
    }

    private void loadUrlAddress(View v) {
        // Example: a row bound at position 2 carries id 2, so index 2 is opened.
        mpostion = Integer.valueOf(v.getId());
        try {
            mUrl = mThreadList.get(mpostion).thread_url;
            mTid = mThreadList.get(mpostion).tid;
            mPid = mThreadList.get(mpostion).pid;
            Log.d(TAG, "mTid=" + mTid + "mFid=" + mFid + "mUrl=" + mUrl);
            Intent intent = new Intent();
            // bug_thread "1" opens BugListDetailActivity with action "buglist", anything else
            // PostFinalActivity, both with the same extras. A null bug_thread or bad index is
            // caught, logged, and nothing starts.
            if (!mThreadList.get(mpostion).bug_thread.equals("1")) {
                intent.putExtra("urladdress", mUrl);
                intent.putExtra("tid", mTid);
                intent.putExtra("fid", mFid);
                intent.putExtra("pid", mPid);
                intent.setClass(mContext, PostFinalActivity.class);
                mContext.startActivity(intent);
            } else {
                intent.putExtra("urladdress", mUrl);
                intent.putExtra("tid", mTid);
                intent.putExtra("fid", mFid);
                intent.putExtra("pid", mPid);
                intent.setClass(mContext, BugListDetailActivity.class);

                intent.setAction("buglist");
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("out of bound", "exception");
        }
    }

    static class ViewHolder {
        public TextView replyUserName;
        public TextView replyTip;
        public TextView replySubject;
        public TextView replyTime;
        public TextView replyCheck;
    }

    /**
     * Sets the row text from one item; the subject passes through FileTypeUtil.dealWithSpecialChar
     * and the tip is a fixed string resource.
     */
    public void downloadThumbImage(final ViewHolder viewHolder, int position) {
        try {
            String mHotPostName = getThreadList().get(position).username;
            String mHotPostUpdate = getThreadList().get(position).dateline;
            String mHotPostTitle = getThreadList().get(position).subject;
            String mNewsIsread = getThreadList().get(position).isnew;
            String mNewsTip = mContext.getResources().getString(R.string.coolyou_mynews_tip);
            mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);
            viewHolder.replyUserName.setText(mHotPostName);
            viewHolder.replyTip.setText(mNewsTip);
            viewHolder.replySubject.setText(mHotPostTitle);
            viewHolder.replyTime.setText(mHotPostUpdate);
            // "1" colours the marker opaque red, any other value grey; a null isnew throws into
            // the catch, leaving the earlier colour.
            if (mNewsIsread.equals("1")) {
                viewHolder.replyCheck.setTextColor(0xffff0000);
            } else {
                viewHolder.replyCheck.setTextColor(0xff7c7c7c);
            }
        } catch (Exception e) {
            Log.d(TAG, "result of server back is failure.");
            e.printStackTrace();
        }
    }
}
