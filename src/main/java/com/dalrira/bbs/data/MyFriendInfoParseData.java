/*
 * Posts a paged friend-list or friend-search request and turns the JSON reply into AtFriendItem
 * objects delivered to the caller's Handler. parseFriendInfoData builds the parameters, which also
 * sets isSearch, then adds the cookie header and posts; getResponseHandler copies isSearch into
 * the callback it returns. Parsed items are appended to one list that lives as long as the
 * instance and is never cleared here, so results from successive calls accumulate. Outcomes reach
 * the Handler as message codes: 50001 with the list, 50002 for no data or unparsable JSON, and
 * 50003 for a transport failure.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.entity.AtFriendItem;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendInfoParseData {

    protected static final String TAG = "MyFriendInfoParseData";
    private Handler mHandler;
    private Context mContext;
    private AsyncHttpClient asyncHttpClient;
    private boolean isAsyn;

    /**
     * Both list fields refer to this one object, so items added through mLoadFriendLists are
     * exactly what getFriendDataInfo returns.
     */
    private ArrayList<AtFriendItem> mFriendDataList = new ArrayList<AtFriendItem>();
    private List<AtFriendItem> mLoadFriendLists = mFriendDataList;
    /**
     * Set by each request. getResponseHandler keeps a copy, so a response reports the value of
     * the request it answers.
     */
    private int isSearch = 1;

    public MyFriendInfoParseData(Context context, Handler handler, boolean _isAsyn) {
        this.mContext = context;
        this.mHandler = handler;
        this.isAsyn = _isAsyn;
    }

    /**
     * getReqParams must run before getResponseHandler, because it sets the isSearch value that the
     * new callback copies.
     */
    public void parseFriendInfoData(String reqUri, int pagenum, int count, String userName) {
        asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
        RequestParams mParams = getReqParams(pagenum, count, userName);
        Log.d(TAG, "friend list is mParams:" + mParams);
        asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
        asyncHttpClient.post(Util.addParams(reqUri), mParams, getResponseHandler());
    }

    public ArrayList<AtFriendItem> getFriendDataInfo() {
        return mFriendDataList;
    }

    /**
     * Only null selects list mode (isSearch 1); any non-null userName, even an empty one, selects
     * search mode (2).
     */
    private RequestParams getReqParams(int pagenum, int count, String userName) {

        RequestParams reqParams = new RequestParams();
        reqParams.put("page", Integer.toString(pagenum));
        reqParams.put("count", Integer.toString(count));
        // 2 marks a search request, 1 a plain list request
        if (userName != null) {
            isSearch = 2;
        } else {
            isSearch = 1;
        }
        reqParams.put("search_str", userName);

        return reqParams;

    }

    protected AsyncHttpResponseHandler getResponseHandler() {
        final int reqIsSearch = isSearch;
        // Building the handler with the Handler's looper makes these callbacks run on that thread,
        // so the shared list is changed on the same thread that receives the messages.
        return new AsyncHttpResponseHandler(this.mHandler.getLooper()) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d(TAG, "Loading data is success");
                String friendInfo = new String(response);
                JSONObject jsob;
                Message mSucMsg;

                try {
                    jsob = new JSONObject(friendInfo);
                    // A missing result reads as "-1", and a missing count reads as 0.
                    String res = jsob.optString("result", "-1");
                    JSONArray dataArray = jsob.optJSONArray("data");
                    // The count field is treated as the total page count and reported in arg1 of a
                    // 50001 message.
                    int totalPage = jsob.optInt("count", 0);
                    // A zero count ends the work before result is checked; this 50002 message
                    // leaves arg2 at 0, unlike the one sent from the catch block.
                    if (totalPage == 0) {//无数据
                        mSucMsg = new Message();
                        mSucMsg.what = 50002;
                        mHandler.sendMessage(mSucMsg);
                    } else {
                        if (res.equals("0")) {
                            mSucMsg = new Message();
                            mSucMsg.what = 50002;
                            mHandler.sendMessage(mSucMsg);
                        } else {

                            if (res.equals("-1")) {
                            } else if (res.equals("2")) {
                                // Result "2" parses full records, including depart and name. A
                                // missing key in any entry throws and ends in the catch block, and
                                // entries added before it stay in the list.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject friendObj = dataArray.getJSONObject(i);
                                    AtFriendItem friendItem = new AtFriendItem();
                                    friendItem.Friendname = friendObj.getString("username");
                                    friendItem.FriendimageUri = friendObj.getString("avatarurl");
                                    friendItem.department = friendObj.getString("depart");
                                    friendItem.truename = friendObj.getString("name");
                                    friendItem.uid = friendObj.getString("uid");
                                    mLoadFriendLists.add(friendItem);
                                }
                                mSucMsg = new Message();
                                mSucMsg.what = 50001;
                                // obj is the instance's list itself, so the receiver sees every
                                // item collected by this instance so far, not only this page.
                                mSucMsg.obj = mLoadFriendLists;
                                mSucMsg.arg1 = totalPage;
                                mSucMsg.arg2 = reqIsSearch;
                                mHandler.sendMessage(mSucMsg);
                            } else if (res.equals("1")) {
                                // Result "1" parses only username, avatarurl and uid; department
                                // and truename keep the AtFriendItem defaults.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject friendObj = dataArray.getJSONObject(i);
                                    AtFriendItem friendItem = new AtFriendItem();
                                    friendItem.Friendname = friendObj.getString("username");
                                    friendItem.FriendimageUri = friendObj.getString("avatarurl");
                                    friendItem.uid = friendObj.getString("uid");
                                    mLoadFriendLists.add(friendItem);
                                }
                                mSucMsg = new Message();
                                mSucMsg.what = 50001;
                                mSucMsg.obj = mLoadFriendLists;
                                mSucMsg.arg1 = totalPage;
                                mSucMsg.arg2 = reqIsSearch;
                                mHandler.sendMessage(mSucMsg);

                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // arg2 still carries the request's mode, so the receiver can tell whether the
                    // failed request was a search.
                    mSucMsg = new Message();
                    mSucMsg.arg2 = reqIsSearch;
                    mSucMsg.what = 50002;
                    mHandler.sendMessage(mSucMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // The failure message carries only its code, with no mode, page count or list.
                Message mFailMsg = mHandler.obtainMessage();
                mFailMsg.what = 50003;
                mHandler.sendMessage(mFailMsg);

            }
        };
    }

}
