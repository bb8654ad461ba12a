/*
 * Backs a list of mention notices, one row per MythreadInfo entry. getView inflates or reuses a
 * row, then threadViewClick attaches a click handler and downloadThumbImage fills the text fields
 * and colours the check marker from the item's isnew flag. A click goes through loadUrlAddress,
 * which reads the row position back from the view id, builds an Intent from that item and opens
 * PostFinalActivity or BugListDetailActivity depending on bug_thread. The list is shared with the
 * caller by reference, and the last clicked item's url, tid and pid stay in fields between clicks.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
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
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;

import java.util.ArrayList;

public class MyNewsMentionListAdapter extends BaseAdapter {
    private static final String TAG = "MyNewsMentionListAdapter";
    private Context mContext = null;
    public CoolYouAppState appState;
    /**
     * Assigned directly by the constructor or setThreadList, so adapter and caller share one list;
     * a null list gives a count of zero.
     */
    private ArrayList<MythreadInfo> mThreadList = null;
    private String mUrl;
    private String mTid;
    /**
     * Position of the last clicked row, taken from that row's view id in loadUrlAddress.
     */
    private int mpostion;
    private String mPid;
    private String mFid;

    public MyNewsMentionListAdapter(Context context, ArrayList<MythreadInfo> threadtList) {
        mContext = context;
        mThreadList = threadtList;
    }

    /**
     * Returns null only when no list is set; with a list, a position outside it throws.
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout's root layout parameters are not applied; the
            // holder caches the six TextViews so reused rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_news_mymention,
                    null);
            viewHolder.replyUserName = (TextView) convertView.findViewById(R.id.myat_tip_username);
            viewHolder.replyTip = (TextView) convertView.findViewById(R.id.myat_tip_reply);
            viewHolder.replySubject = (TextView) convertView.findViewById(R.id.myat_subject);
            viewHolder.replyContent = (TextView) convertView.findViewById(R.id.myat_content);
            viewHolder.replyCheck = (TextView) convertView.findViewById(R.id.myat_check);
            viewHolder.replyTime = (TextView) convertView.findViewById(R.id.myat_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both calls run on every bind, reused views included, so the listener, ids and text match
        // the current position rather than the one the view was first made for.
        threadViewClick(convertView, viewHolder.replyCheck, position);
        downloadThumbImage(viewHolder, position);
        return convertView;
    }

    void threadViewClick(final View mThreadView, final TextView replyCheck, final int position) {
        // The row's id carries its position; loadUrlAddress reads it back from the clicked view
        // instead of using the captured position.
        mThreadView.setId(position);
        replyCheck.setId(position);
        mThreadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrlAddress(v);
                // Marks the item read in the shared list, so a later rebind keeps the opaque grey
                // set on the next line instead of turning the marker red again.
                mThreadList.get(position).isnew = "0";
                replyCheck.setTextColor(0xff7c7c7c);
            }
        });
    }

    private void loadUrlAddress(View v) {
        // Example: a row bound at position 4 has id 4, so the item at index 4 is opened.
        mpostion = Integer.valueOf(v.getId());
        try {
            mUrl = mThreadList.get(mpostion).thread_url;
            mTid = mThreadList.get(mpostion).tid;
            mPid = mThreadList.get(mpostion).pid;
            Log.d(TAG, "mTid=" + mTid + "mFid=" + mFid + "mUrl=" + mUrl);
            Intent intent = new Intent();
            // Any bug_thread other than "1" opens PostFinalActivity; "1" opens
            // BugListDetailActivity with action "buglist". Both branches attach the same four
            // extras. A null bug_thread or an index outside the list throws, the catch below logs
            // it, and no activity starts.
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
        public TextView replyContent;
        public TextView replyTime;
        public TextView replyCheck;
    }

    /**
     * Fills the holder from one item: the title and message pass through
     * FileTypeUtil.dealWithSpecialChar, the message also through replaceBlank, and ExpressionUtil
     * then turns matches of mRegexExpress in the message into a SpannableString.
     */
    public void downloadThumbImage(final ViewHolder viewHolder, int position) {
        try {
            String mHotPostName = getThreadList().get(position).username;
            String mNewsTip = mContext.getResources().getString(R.string.coolyou_mymention_tip);
            String mHotPostTitle = getThreadList().get(position).subject;
            String mHotPostUpdate = getThreadList().get(position).dateline;
            String mNewsIsread = getThreadList().get(position).isnew;
            String mHotPostContext = getThreadList().get(position).message;
            mHotPostContext = FileTypeUtil.dealWithSpecialChar(mHotPostContext);
            mHotPostContext = FileTypeUtil.replaceBlank(mHotPostContext);
            SpannableString mSpanHotContent = ExpressionUtil.getExpressionString(mContext,
                    mHotPostContext, ExpressionUtil.mRegexExpress);
            mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);
            viewHolder.replyUserName.setText(mHotPostName);
            viewHolder.replyTip.setText(mNewsTip);
            viewHolder.replySubject.setText(mHotPostTitle);
            viewHolder.replyContent.setText(mSpanHotContent);
            viewHolder.replyTime.setText(mHotPostUpdate);

            // An isnew of "1" shows the marker in opaque red, any other value grey. A null isnew
            // throws after the text is set; the catch logs it and the marker keeps the colour from
            // the view's previous use.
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
