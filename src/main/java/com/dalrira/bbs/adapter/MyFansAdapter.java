/*
 * Backs a list of users built from AtFriendItem entries, filling each row with a name, a
 * signature, an avatar and a follow-state label, and making rows and labels clickable. getView
 * reuses rows through a ViewHolder, then downloadThumbImage fills them and picks the label from
 * mType, misFromMyInfo and the item's mutual or vmutual string. Tapping a row opens
 * FansInfoActivity with the item's uid; tapping an active label starts GuanzhuAsyncTask, which
 * posts the name in the background. On a result of "1" or "0" the task sets isGuanzhu and calls
 * notifyDataSetChanged, so getView redraws the row with the followed label. destroy releases the
 * default avatar bitmap the adapter decoded.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.entity.AtFriendItem;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter shares one list reference with its caller: setThreadList swaps it without calling
 * notifyDataSetChanged, so the caller must refresh the view afterwards.
 */
public class MyFansAdapter extends BaseAdapter {
    /**
     * Used only as the log tag for failures caught in downloadThumbImage.
     */
    private final static String TAG = "myThreadListAdapter";

    private Context mContext;
    private ArrayList<AtFriendItem> mThreadList;
    /**
     * Singleton app state; its mBlockImages loader draws avatars that have a non-empty URI.
     */
    public CoolYouAppState appState = null;

    /**
     * Holds the most recently decoded default avatar; each fallback row overwrites it, and destroy
     * recycles whichever bitmap it holds at that moment.
     */
    private Bitmap mLocatbitmap;
    /**
     * Compared against "0", "1" and "2" in downloadThumbImage; any other value leaves every label
     * blank.
     */
    private String mType;
    /**
     * Chooses between the item's mutual field (true) and vmutual field (false) for mType "0" and
     * "1"; unboxed in comparisons.
     */
    private Boolean misFromMyInfo;
    /**
     * Caches the four child views found once per inflated row and is stored as that row's tag, so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView mFansHead;
        public TextView mFansUserName;
        public TextView mFansSightml;
        public TextView isHasmutual;
    }

    public MyFansAdapter(Context context, ArrayList<AtFriendItem> threadList, String type,Boolean isFromMyInfo) {
        mContext = context;
        mType=type;
        misFromMyInfo=isFromMyInfo;
        mThreadList = threadList;
        appState = CoolYouAppState.getInstance();
    }

    public AtFriendItem getItem(int location) {
        // A null list gives null; an index outside the list throws from ArrayList.get.
        return mThreadList != null ? mThreadList.get(location) : null;
    }

    public ArrayList<AtFriendItem> getThreadList() {
        return mThreadList;
    }

    public void setThreadList(ArrayList<AtFriendItem> mThreadInfos) {
        mThreadList = mThreadInfos;
    }

    @Override
    public int getCount() {
        // Reports zero rows while no list is set, so getView is never asked for a row.
        return getThreadList() != null ? getThreadList().size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder;

        // A null convertView means a new row must be inflated; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.coolyou_myfans_listitem, null);
            // The view is cast to RoundImageView here but kept in the holder as a plain ImageView.
            holder.mFansHead = (RoundImageView) convertView.findViewById(R.id.fans_head);
            holder.mFansUserName = (TextView) convertView.findViewById(R.id.fans_name);
            holder.mFansSightml = (TextView) convertView.findViewById(R.id.fans_sign);
            holder.isHasmutual = (TextView) convertView.findViewById(R.id.fans_guanzhu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row is filled before the isGuanzhu check below, so a locally set follow flag
        // replaces the label text, color and background chosen from the server fields.
        downloadThumbImage(holder, position);
        threadViewClick(convertView, position);
        // Set by GuanzhuAsyncTask after a successful request, so a row followed in this session
        // shows the followed label whatever its mutual or vmutual value says.
        if(mThreadList.get(position).isGuanzhu){
            holder.isHasmutual.setText(R.string.coolyou_guanzhu_has);
            holder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
            holder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_reply);
        }
        return convertView;
    }

    /**
     * Rebinds the listener on every getView call, because a recycled row view now stands for a
     * different position.
     */
    void threadViewClick(final View mThreadView, final int position) {

        // Overwrites the row view's id with its position on each bind.
        mThreadView.setId(position);

        mThreadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, FansInfoActivity.class);
                // The uid is read when the tap happens, from whatever list the adapter holds then,
                // not from the list at bind time.
                String uid=getThreadList().get(position).uid;
                intent.putExtra("uid", uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Despite its name, this fills all of the row's text and the label as well as the avatar. All
     * per-row values are captured as finals so the label's click listener can use fansName and
     * position later.
     */
    public void downloadThumbImage(ViewHolder viewHolder, final int position) {

        // Any exception, such as a null mType or misFromMyInfo, is caught here and skips
        // every later step for this row, including the avatar.
        try {
            final String fansName = getThreadList().get(position).Friendname;
            final String fansimge = getThreadList().get(position).FriendimageUri;
            final String signe=getThreadList().get(position).signe;
            final  String mutual=getThreadList().get(position).mutual;
            final  String vmutual=getThreadList().get(position).vmutual;
            viewHolder.mFansUserName.setText(fansName);
            // Reset text, background, listener and clickability first, because a recycled row
            // would otherwise keep the previous item's label and follow action.
            viewHolder.isHasmutual.setText("");
            viewHolder.isHasmutual.setBackgroundResource(0);
            viewHolder.isHasmutual.setOnClickListener(null);
            viewHolder.isHasmutual.setClickable(false);
            // Both null and empty signatures show an empty line, so no stale signature survives
            // recycling.
            if (signe != null && !signe.equals("")) {
                viewHolder.mFansSightml.setText(signe);
            } else {
                viewHolder.mFansSightml.setText("");
            }
            // Example: mType "0", misFromMyInfo true, mutual "1" gives the guanzhu_all label;
            // mutual "0" gives guanzhu_has. Neither case adds a click action.
            if (mType.equals("0")&&misFromMyInfo==true) {
                if(mutual!=null&&mutual.equals("1")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_all);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_reply);
                }
                if(mutual!=null&&mutual.equals("0")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_has);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_reply);
                }
            }
            // Example: mType "0", misFromMyInfo false, vmutual "0" shows guanzhu_add on the letter
            // background. It also adds a listener that starts the follow task; vmutual "1" only
            // shows guanzhu_has.
            if (mType.equals("0")&&misFromMyInfo==false) {
                if(vmutual!=null&&vmutual.equals("1")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_has);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_reply);
                }
                if(vmutual!=null&&vmutual.equals("0")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_add);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_default_new));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_letter);
                    // Setting a click listener makes the view clickable again after the reset
                    // above.
                    viewHolder.isHasmutual.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no network a toast is shown and no request is made; the label
                            // stays active for a retry.
                            if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                            } else {
                                GuanzhuAsyncTask guanzhuAsyncTask = new GuanzhuAsyncTask(fansName, position);
                                guanzhuAsyncTask.execute();
                            }
                        }
                    });
                }
            }
            // Same choice as mType "0" from the user's own info, except mutual "0" offers the add
            // action instead of the has label.
            if (mType.equals("1")&&misFromMyInfo==true) {
                if(mutual!=null&&mutual.equals("1")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_all);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_reply);
                }
                if(mutual!=null&&mutual.equals("0")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_add);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_default_new));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_letter);
                    viewHolder.isHasmutual.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                            } else {
                                GuanzhuAsyncTask guanzhuAsyncTask = new GuanzhuAsyncTask(fansName, position);
                                guanzhuAsyncTask.execute();
                            }
                        }
                    });
                }
            }
            // Here vmutual "0" sets the add text and color but keeps the empty background set by
            // the reset above.
            if (mType.equals("1")&&misFromMyInfo==false) {
                if(vmutual!=null&&vmutual.equals("1")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_all);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_reply);
                }
                if(vmutual!=null&&vmutual.equals("0")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_add);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_default_new));
                    viewHolder.isHasmutual.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                            } else {
                                GuanzhuAsyncTask guanzhuAsyncTask = new GuanzhuAsyncTask(fansName, position);
                                guanzhuAsyncTask.execute();
                            }
                        }
                    });
                }
            }
            // mType "2" looks only at mutual and ignores misFromMyInfo; as in the branch above,
            // the add case keeps the reset background.
            if (mType.equals("2")) {
                if(mutual!=null&&mutual.equals("1")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_has);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_kupai_text_color));
                    viewHolder.isHasmutual.setBackgroundResource(R.drawable.coolyou_button_reply);
                }
                if(mutual!=null&&mutual.equals("0")){
                    viewHolder.isHasmutual.setText(R.string.coolyou_guanzhu_add);
                    viewHolder.isHasmutual.setTextColor(mContext.getResources().getColor(R.color.coolyou_default_new));
                    viewHolder.isHasmutual.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                            } else {
                                GuanzhuAsyncTask guanzhuAsyncTask = new GuanzhuAsyncTask(fansName, position);
                                guanzhuAsyncTask.execute();
                            }
                        }
                    });
                }
            }
            // Only an exact empty string falls back to the bundled default head; a null URI takes
            // the loader branch.
            if (!"".equals(fansimge)) {
                appState.mBlockImages.SynDisplayImage(fansimge, new ImageViewAware(viewHolder.mFansHead));
            } else {
                // Decoded afresh on every fallback row and stored in the field so that destroy can
                // release it later.
                mLocatbitmap = Util.decodeBitmap(
                        mContext.getResources().openRawResource(
                                R.drawable.coolyou_head_default), 1);
                if (mLocatbitmap != null) {
                    viewHolder.mFansHead.setImageBitmap(mLocatbitmap);
                }
            }
        } catch (Exception e) {
            // Logged for any exception while filling the row, not only for server failures.
            Log.d(TAG, "result of server back is failure.");
            e.printStackTrace();
        }

    }

    /**
     * Call once the list is no longer shown; a later fallback row would decode a new bitmap into
     * the field.
     */
    public void destroy() {
        if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
            mLocatbitmap.recycle();
            // Only a hint to the runtime that memory may be reclaimed after the bitmap's pixels
            // are released.
            System.gc();
        }
    }


    // Sends a follow request for the given user and marks the row as followed on success.
    private class GuanzhuAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The display name of the user to follow, sent to the server as the only request
         * parameter.
         */
        private String mUsername;
        /**
         * Kept alongside the item, but only mItem is used once the task finishes.
         */
        private int mPosition;
        private AtFriendItem mItem;

        public GuanzhuAsyncTask(String username, int position) {
            mUsername = username;
            mPosition = position;
            // Looked up at construction time on the UI thread, so the position must still be valid
            // in the current list when the label is tapped.
            mItem = mThreadList.get(position);
        }

        @SuppressWarnings("deprecation")
        protected String doInBackground(String... arg0) {

            // Remains null when the request or the read throws, and onPostExecute treats null as a
            // silent failure.
            String json = null;

            List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
            // The request carries just the "fname" field taken from the row's Friendname.
            mPostPara.add(new BasicNameValuePair("fname", mUsername));

            try {

                InputStream mInputStream = Util
                        .getStream("https://bbs.forum.example/apkapi/home.php?mod=follow&op=add", mPostPara, true,
                                false);
                json = Util.convertStreamToString(mInputStream);

            } catch (Exception e) {

                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(String mGuanzhuJson) {

            super.onPostExecute(mGuanzhuJson);

            // A null body from a failed request shows no toast and leaves the row unchanged.
            if (mGuanzhuJson != null) {
                try {
                    JSONObject jsob = new JSONObject(mGuanzhuJson);
                    // A reply missing "result" or "message" throws JSONException, so no toast is
                    // shown and the flag is not set.
                    String result = jsob.getString("result");
                    String message = jsob.getString("message");
                    // The server's message is shown for every parsed reply, whether or not the
                    // result counts as success.
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    // Both "1" and "0" are treated as success; any other result leaves the row's
                    // label as it was.
                    if(result.equals("1")||result.equals("0")){
                        // The item was fixed when the click happened, so the flag lands on
                        // that item even if the list changed meanwhile.
                        mItem.isGuanzhu=true;
                        // Triggers getView again, which now finds isGuanzhu set and shows the
                        // followed label.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
