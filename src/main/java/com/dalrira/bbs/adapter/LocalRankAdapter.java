/*
 * Shows a ranked list of local city boards; each row has a position badge, a logo, a name, three
 * counters and a join control. The join control depends on the "localId" value in the "myinfo"
 * preferences. Tapping a row sends the board's name and fid back to the hosting LocalRankActivity
 * and closes it. Tapping "join" posts the fid through Volley. A response with ret_no "0" saves the
 * new local id, and notifyDataSetChanged then rebinds every row so each one reads the updated id.
 */
package com.dalrira.bbs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocalRankActivity;
import com.dalrira.bbs.entity.LocalRank;
import com.dalrira.bbs.entity.LocalResult;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.ScaleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalRankAdapter extends BaseAdapter{
    /**
     * Endpoint that joinRequest posts to; it goes through Util.addParams before the request is
     * built.
     */
    private static final String JOIN_URL = "https://forum.example/apkapi/city.php?mod=my&action=join";
    private Context mContext;
    private CoolYouAppState appstate;
    /**
     * Held by reference, so later edits the caller makes to the same list appear after the next
     * notifyDataSetChanged.
     */
    private List<LocalRank> mList;
    public LocalRankAdapter(Context context, List<LocalRank> list){
        this.mContext = context;
        this.mList = list;
        appstate = CoolYouAppState.getInstance();
    }
    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing in the list view.
        return mList != null? mList.size() : 0;
    }

    @Override
    public LocalRank getItem(int position) {
        return mList != null? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no click listener,
        // clickability or visibility carries over from an earlier binding.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_rank, null);
        // Fixed 109dp row height, converted to pixels for this screen.
        int height = Util.dip2px(mContext, 109);
        AbsListView.LayoutParams prams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        convertView.setLayoutParams(prams);

        TextView mRankImage = (TextView) convertView.findViewById(R.id.local_rank_icon);
        // Only positions 0 to 2 get the first-place badge background.
        if(position < 3){
            mRankImage.setBackgroundResource(R.drawable.sign_rank_first);
        }else{
            mRankImage.setBackgroundResource(R.drawable.sign_rank_other);
        }
        // Evaluated left to right, so the int sum comes first: position 2 shows "3", not "21".
        mRankImage.setText(position+1 + "");
        final LocalRank rank = mList.get(position);
        ScaleImageView mLogoImage = (ScaleImageView) convertView.findViewById(R.id.local_rank_logo);

        // Without an icon no image is requested, and the logo view keeps its layout default.
        if(!TextUtils.isEmpty(rank.icon)){
            appstate.mBlockImages.SynDisplayImage(rank.icon, mLogoImage);
        }
        TextView mNameText = (TextView) convertView.findViewById(R.id.local_rank_name);
        mNameText.setText(rank.city_name);
        TextView mHotText = (TextView) convertView.findViewById(R.id.local_rank_hot_number);
        mHotText.setText(rank.hot);
        TextView mUserText = (TextView) convertView.findViewById(R.id.local_rank_user_number);
        mUserText.setText(rank.membernum);
        TextView mThreadText = (TextView) convertView.findViewById(R.id.local_rank_thread_number);
        mThreadText.setText(rank.threads);
        final TextView mJoinText = (TextView) convertView.findViewById(R.id.local_join);
        // Read on every bind, so a local id saved by joinRequest takes effect when the list is
        // refreshed.
        SharedPreferences myinfo = mContext.getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
        String localid = myinfo.getString("localId", "");
        // Three outcomes: no saved id shows a clickable join label; a saved id equal to this row's
        // fid shows a grey joined label with no listener; any other saved id hides the label.
        if(TextUtils.isEmpty(localid)){
            mJoinText.setVisibility(View.VISIBLE);
            mJoinText.setText(mContext.getResources().getString(R.string.local_join));
            mJoinText.setTextColor(0xFFF84E4E);
            mJoinText.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(Util.isLogin(mContext)){
                        // Disabled before the request so repeated taps cannot send duplicate
                        // joins; the response callbacks call notifyDataSetChanged, which rebuilds
                        // the row as clickable.
                        mJoinText.setClickable(false);
                        joinRequest(rank.fid, rank.city_name);
                    }else{
                        Toast.makeText(mContext,R.string.coolyou_not_login, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            if(localid.equals(rank.fid)){
                mJoinText.setVisibility(View.VISIBLE);
                mJoinText.setText(mContext.getResources().getString(R.string.local_joined));
                mJoinText.setTextColor(0xFF9C9C9C);
            }else{
                mJoinText.setVisibility(View.GONE);
            }
        }

        // Hands the name and fid back with result code 0 and closes the screen; mContext must be a
        // LocalRankActivity, otherwise the cast throws.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", rank.city_name);
                intent.putExtra("fid", rank.fid);
                ((LocalRankActivity)mContext).setResult(0, intent);
                ((LocalRankActivity)mContext).finish();
            }
        });

        return convertView;
    }

    /**
     * Posts fid as a form field with the session cookie. On success, local is saved as the board
     * name and fid as the local id.
     */
    private void joinRequest(final String fid, final String local){
        final Map<String, String> params = new HashMap<String, String>();
        params.put("fid", fid);
        StringRequest mLocalRequest = new StringRequest(Request.Method.POST,
                Util.addParams(JOIN_URL), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                // The raw response is parsed into LocalResult, and ret_no "0" is the only value
                // treated as success.
                LocalResult lr = gson.fromJson(result, LocalResult.class);
                if(lr.ret_no.equals("0")){
                    SharedPreferences sp = mContext.getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
                    // commit writes synchronously, so the rebind that follows already sees the new
                    // localId.
                    sp.edit().putString("local", local).putString("localId",fid).commit();
                }
                // Also runs when ret_no is not "0", so the join label that was disabled becomes
                // clickable again.
                LocalRankAdapter.this.notifyDataSetChanged();
                Toast.makeText(mContext, lr.ret_message, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network or server error the preferences stay unchanged; the list is still
                // rebuilt to restore the join label.
                Toast.makeText(mContext, R.string.location_join_fail, Toast.LENGTH_SHORT).show();
                LocalRankAdapter.this.notifyDataSetChanged();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The session cookie is sent so the server can tell which user is joining.
                headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch views and show
        // toasts directly.
        appstate.getRequestQueue().add(mLocalRequest);
    }
}
