/*
 * Shows forum tasks as rows with a name, a description and a status button, and turns button taps
 * into apply or draw requests. getView binds each TaskDataInfo, picks the button's label and style
 * from Uid, donenums, nums and Status, and wires two listeners: the row opens the task's thread
 * through loadUrlAddress, and the button starts an ApplyTaskAsyncTask for the apply or draw URL.
 * Before a request starts, the item in the shared list is changed (Uid filled or Status set to
 * "1") so a later rebind shows the next state. The Handler given to the constructor is handed to
 * TaskParseData for each request.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.VersionIntroActivity;
import com.dalrira.bbs.activity.WebViewActivity;
import com.dalrira.bbs.data.TaskParseData;
import com.dalrira.bbs.entity.TaskDataInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MyTaskAdapter extends BaseAdapter {
    /**
     * Request prefixes; the task's Taskid is appended to form each full URL.
     */
    private static final String APPLYTASK_REQUEST = "https://forum.example/apkapi/home.php?mod=task&do=apply&id=";
    private static final String AWRADTASK_REQUEST = "https://forum.example/apkapi/home.php?mod=task&do=draw&id=";
    /**
     * Shared with the caller by reference; button taps write Uid and Status back into its items.
     */
    private List<TaskDataInfo> mTaskDataList = null;
    private Context mContext = null;
    /**
     * Passed to every TaskParseData created by ApplyTaskAsyncTask; the adapter never posts to it
     * itself.
     */
    private Handler mHander;

    public MyTaskAdapter(Context context, List<TaskDataInfo> taskDataList, Handler handler) {
        mContext = context;
        mTaskDataList = taskDataList;
        mHander = handler;
    }

    @Override
    public int getCount() {
        return mTaskDataList != null ? mTaskDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null only when no list is set; a bad position on a present list throws.
        return mTaskDataList != null ? mTaskDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskViewHolder taskViewHolder = null;
        if (convertView == null) {
            taskViewHolder = new TaskViewHolder();
            // Inflated without a parent, so the layout's own height is not applied; the explicit
            // AbsListView.LayoutParams below fix each new row at 60dp, converted to pixels by
            // Util.dip2px.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.qiku_task_item, null);
            taskViewHolder.mNameText = (TextView) convertView.findViewById(R.id.task_name);
            taskViewHolder.mRecommendText = (TextView) convertView
                    .findViewById(R.id.task_recommend);
            taskViewHolder.mStatusText = (TextView) convertView.findViewById(R.id.task_btn);
            taskViewHolder.mTaskLayout = (RelativeLayout) convertView
                    .findViewById(R.id.task_layout);
            int mHeight = Util.dip2px(mContext, 60);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
            convertView.setLayoutParams(param);
            convertView.setTag(taskViewHolder);
        } else {
            taskViewHolder = (TaskViewHolder) convertView.getTag();
        }
        // Both listeners below capture this item; a null entry skips binding, so a reused view
        // keeps its previous text and listeners.
        final TaskDataInfo info = mTaskDataList.get(position);
        if (info != null) {
            taskViewHolder.mNameText.setText(info.Name);
            taskViewHolder.mRecommendText.setText(info.Description);

            taskViewHolder.mTaskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadUrlAddress(position);
                }
            });

            // Captured at bind time: the button listener decides from these values, not from later
            // changes to the item, until the row is bound again.
            final String uid = info.Uid;
            final String status = info.Status;
            // An empty Uid or the literal string "null" means no application yet; the button shows
            // task_btn1 in red on the letter background.
            if (TextUtils.isEmpty(uid) || "null".equals(uid)) {
                taskViewHolder.mStatusText.setTextColor(0xfff84e4e);
                taskViewHolder.mStatusText.setBackgroundResource(R.drawable.coolyou_button_letter);
                taskViewHolder.mStatusText.setText(mContext.getResources().getString(
                        R.string.task_btn1));
            } else {
                // For an applied task, donenums below nums shows task_btn3. Equal or above with
                // Status "0" offers task_btn4 (draw); equal or above otherwise shows task_btn2.
                if (info.donenums < info.nums) {
                    taskViewHolder.mStatusText.setTextColor(0xff9c9c9c);
                    taskViewHolder.mStatusText.setBackgroundResource(R.drawable.coolyou_button_reply);
                    taskViewHolder.mStatusText
                            .setText(mContext.getResources().getString(R.string.task_btn3));
                } else {
                    // Example: donenums 5 and nums 5 with Status "0" give task_btn4; the same
                    // counts with Status "1" give task_btn2.
                    if ("0".equals(status)) {
                        taskViewHolder.mStatusText.setTextColor(0xfff84e4e);
                        taskViewHolder.mStatusText
                                .setBackgroundResource(R.drawable.coolyou_button_letter);
                        taskViewHolder.mStatusText.setText(mContext.getResources().getString(
                                R.string.task_btn4));
                    } else {
                        taskViewHolder.mStatusText.setTextColor(0xff9c9c9c);
                        taskViewHolder.mStatusText
                                .setBackgroundResource(R.drawable.coolyou_button_reply);
                        taskViewHolder.mStatusText.setText(mContext.getResources().getString(
                                R.string.task_btn2));
                    }
                }
            }
            // The tap reads the captured uid and status, so it matches the label set by this bind.
            taskViewHolder.mStatusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(uid) || "null".equals(uid)) {
                        // With no network only a toast shows; the item and button are left
                        // unchanged so the tap can be retried.
                        if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                            Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            SharedPreferences myInfoPreferences = mContext.getSharedPreferences(
                                    "myinfo", Context.MODE_PRIVATE);
                            // The uid stored in the private "myinfo" preferences, or "1" when none
                            // is stored, goes into the item before the request runs, so the next
                            // bind treats the task as applied whatever the request's outcome.
                            String myUserID = myInfoPreferences.getString("uid", "1");
                            mTaskDataList.get(position).Uid = myUserID;
                            // Disabling the button keeps repeated taps from sending a second
                            // request.
                            v.setClickable(false);
                            String mApplyUrl = APPLYTASK_REQUEST + mTaskDataList.get(position).Taskid;
                            // The second argument reaches TaskParseData.parseTaskData as the task
                            // type: 532 for an apply, 533 for a draw.
                            ApplyTaskAsyncTask task = new ApplyTaskAsyncTask(mApplyUrl, 532);
                            task.execute();
                        }
                    } else {
                        // A draw is sent only when donenums has reached nums and Status is "0";
                        // taps in any other applied state do nothing.
                        if (info.donenums >= info.nums && "0".equals(status)) {
                            if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Status becomes "1" before the request, so a rebind shows
                                // task_btn2 instead of offering the draw again.
                                mTaskDataList.get(position).Status = "1";
                                v.setClickable(false);
                                String mApplyUrl = AWRADTASK_REQUEST
                                        + mTaskDataList.get(position).Taskid;
                                ApplyTaskAsyncTask task = new ApplyTaskAsyncTask(mApplyUrl, 533);
                                task.execute();
                            }
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Runs one apply or draw request off the UI thread. doInBackground builds a fresh
     * TaskParseData with the adapter's context and handler and calls parseTaskData, printing and
     * swallowing any exception. It returns null and overrides no onPostExecute, so any result
     * reaches the screen only through what TaskParseData does with the handler.
     */
    private class ApplyTaskAsyncTask extends AsyncTask<Void, Void, String> {
        private String mUrl;
        private TaskParseData mTaskParseData;
        private int mTaskType;

        public ApplyTaskAsyncTask(String url, int taskType) {
            mUrl = url;
            mTaskType = taskType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                mTaskParseData = new TaskParseData(mContext, mHander, false);
                mTaskParseData.parseTaskData(mUrl, mTaskType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public class TaskViewHolder {
        public TextView mNameText;
        public TextView mRecommendText;
        public TextView mStatusText;
        public RelativeLayout mTaskLayout;
    }

    /**
     * Reports a "taskcontentclick" analytics event with the task Name as value, then opens the
     * task only when tid is non-empty; an empty tid does nothing more.
     */
    private void loadUrlAddress(int mpostion) {
        try {

            HashMap<String, String> tempMap = new HashMap<String, String>();
            tempMap.put(mContext.getResources().getString(R.string.coolyou_postid), mTaskDataList.get(mpostion).Name);
            MobclickAgent.onEvent(mContext, "taskcontentclick", tempMap);
            String mUrl = mTaskDataList.get(mpostion).thread_url;
            String mTid = mTaskDataList.get(mpostion).tid;
            String mTaskName = mTaskDataList.get(mpostion).Name;
            if (!TextUtils.isEmpty(mTid)) {
                Intent intent = new Intent();
                intent.putExtra("tid", mTid);
                intent.putExtra("taskname", mTaskName);

                // A thread_url containing "threadtype=0" opens VersionIntroActivity, anything else
                // WebViewActivity; both get tid and taskname. A null thread_url throws, and the
                // catch below logs it without starting anything.
                if (mUrl.contains("threadtype=0")) {
                    intent.setClass(mContext, VersionIntroActivity.class);
                }
                else {
                    intent.setClass(mContext, WebViewActivity.class);
                }
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("out of bound", "exception");
        }
    }
}
