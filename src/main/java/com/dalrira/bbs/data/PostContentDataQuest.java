/*
 * Requests one page of a thread's floors and parses the reply into a PostContentInfo held by the
 * instance, then reports to the Handler. It sends 10000 with that object, 6666661 with a text
 * string when the server reports an error or the JSON cannot be read, and 10001 on a transport
 * failure. sendPostData builds the request, including the device's screen size, and the callback
 * runs on the Handler's looper. The same PostContentInfo is reused across requests: each
 * successful reply overwrites its header fields and appends more floors to its floorList.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.PostContentInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostContentDataQuest {

    protected static final String TAG = "PostContentDataQuest";
    private Handler mHandler;
    private Context mContext;
    private AsyncHttpClient asyncHttpClient;
    /**
     * This one object is sent as the 10000 message's obj, so a receiver holding it will see the
     * changes made by later responses.
     */
    private PostContentInfo mPostContentInfo = new PostContentInfo();
    private boolean isAsyn;

    public PostContentDataQuest(Context context, Handler handler, boolean _isAsyn) {
        this.mContext = context;
        this.mHandler = handler;
        this.isAsyn = _isAsyn;
    }

    /**
     * This constructor leaves mHandler null, while getResponseHandler reads its looper, so an
     * instance built this way has no Handler to send through.
     */
    public PostContentDataQuest(Context context, boolean _isAsyn) {
        this.mContext = context;
        this.isAsyn = _isAsyn;
    }

    /**
     * Numeric arguments are sent as decimal strings. postId becomes tid, and lastfloor is sent as
     * given.
     */
    public void sendPostData(String reqUri, String postId, int pagesize,
                             int page, String lastfloor, int pid) {

        asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
        Log.d("Begin send post:", "" + System.currentTimeMillis());
        asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
        Log.d("Request-BlockList", "send block request post begin!");
        RequestParams reqParams = new RequestParams();
        reqParams.add("pagesize", String.valueOf(pagesize));
        reqParams.add("page", String.valueOf(page));
        reqParams.add("tid", postId);
        reqParams.add("save_at", "1");
        reqParams.add("pid", String.valueOf(pid));
        reqParams.add("lastfloor", lastfloor);
        // Screen width and height are read from Util at every request, so they follow the device's
        // current values.
        reqParams.add("mobile_width", String.valueOf(Util.getDeviceWidth(mContext)));
        reqParams.add("mobile_height", String.valueOf(Util.getDeviceHeight(mContext)));

        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.post(Util.addParams(reqUri), reqParams, getResponseHandler());
    }

    protected AsyncHttpResponseHandler getResponseHandler() {
        return new AsyncHttpResponseHandler(this.mHandler.getLooper()) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("onSuccess get data:", "" + System.currentTimeMillis());
                String postInfoStr = new String(response);
                Log.i("get post result", postInfoStr);
                Log.d("kupai_content_post", "PostContentDataQuest  request onSuccess!");
                try {
                    JSONObject jsonObject = new JSONObject(postInfoStr);
                    // Only result "1" is parsed. Any other value, including a missing one
                    // (defaulted to "-1"), takes the error branch.
                    mPostContentInfo.result = jsonObject.optString("result", "-1");
                    if (mPostContentInfo.result.equals("1")) {
                        // These getters throw on a missing key, so a reply marked "1" but lacking
                        // a field ends in the catch block. Fields assigned before the failure stay
                        // in mPostContentInfo.
                        mPostContentInfo.totalpage = jsonObject.getInt("totalpage");
                        mPostContentInfo.replies = jsonObject.getInt("replies");
                        mPostContentInfo.recommends = jsonObject.getInt("recommend_add");
                        mPostContentInfo.recommentFlag = jsonObject.getInt("recomment_flag");
                        mPostContentInfo.collectedFlag = jsonObject.getInt("favorite_flag");
                        // current_page is stored in finalpage.
                        mPostContentInfo.finalpage = jsonObject.getInt("current_page");
                        mPostContentInfo.hostId = jsonObject.getString("thread_authorid");
                        mPostContentInfo.forumID = jsonObject.getString("forum_id");
                        mPostContentInfo.forumName = jsonObject.getString("forum_name");
                        mPostContentInfo.postSubjet = jsonObject.getString("thread_subject");
                        JSONArray floorListArray = jsonObject.getJSONArray("list");
                        if (floorListArray != null) {
                            JSONObject obj = new JSONObject();
                            int size = floorListArray.length();
                            for (int i = 0; i < size; i++) {
                                obj = floorListArray.getJSONObject(i);
                                JSONArray contentListArray = obj
                                        .getJSONArray("message");
                                PostContentInfo.PostFloorInfo floorInfo = new PostContentInfo.PostFloorInfo();
                                floorInfo.subject = obj.getString("subject");
                                // Each floor's message array is converted by
                                // PostContentInfo.getPostContents.
                                floorInfo.contents = PostContentInfo.getPostContents(contentListArray);
                                floorInfo.avatarstatus = obj.getString("avatarstatus");
                                floorInfo.postId = obj.getString("pid");
                                floorInfo.authorName = obj.getString("author");
                                floorInfo.vipflag = obj.getString("vipflag");
                                floorInfo.ishonor = obj.getString("ishonor");
                                floorInfo.istest = obj.getString("istest");
                                floorInfo.custonstatus = obj.getString("customstatus");
                                floorInfo.avatarUrl = obj.getString("avatar");
                                floorInfo.moblieFrom = obj.getString("mobile_from");
                                floorInfo.apkVersion = obj.getString("bbs_version");
                                // mobile_version, showstamp, grouptitle and groupid are optional.
                                // When one is absent, that floor keeps the PostFloorInfo default
                                // for the field.
                                if (obj.has("mobile_version")) {
                                    floorInfo.mobileVersion = obj.getString("mobile_version");
                                }
                                floorInfo.authordId = obj.getString("authorid");
                                floorInfo.dateLine = obj.getString("dateline");
                                floorInfo.position = obj.getInt("position");
                                floorInfo.isHotRecommended = obj.getString("hotrecommended");
                                floorInfo.isStick = obj.getString("isstick");

                                // Once showstamp is present, stamp_tag is required; if it is
                                // missing, the whole reply is treated as a parse error.
                                if (obj.has("showstamp")) {
                                    floorInfo.showstamp = obj.getInt("showstamp");
                                    floorInfo.stamp_tag = obj.getString("stamp_tag");
                                }
                                if (obj.has("grouptitle")) {
                                    floorInfo.grouptitle = obj.getString("grouptitle");
                                }
                                if (obj.has("groupid")) {
                                    floorInfo.groupid = obj.getString("groupid");
                                }
                                // Floors are appended in the order of the list array, after any
                                // floors kept from earlier requests.
                                mPostContentInfo.floorList.add(floorInfo);
                            }
                        }
                        sendSucessMessage();
                    } else {
                        // If the server gives no message, the generic error string is used
                        // instead.
                        mPostContentInfo.message = jsonObject.optString(
                                "message",
                                mContext.getResources().getString(
                                        R.string.coolyou_http_get_entity_error));
                        sendDateErrorMessage(mPostContentInfo.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply sends an empty string, not the generic text, so the
                    // receiver gets "" for this case.
                    sendDateErrorMessage("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                sendFailMessage();
            }
        };
    }

    /**
     * Sends the shared PostContentInfo under code 10000.
     */
    private void sendSucessMessage() {
        Message mSucMsg = new Message();
        mSucMsg.what = 10000;
        mSucMsg.obj = mPostContentInfo;
        mHandler.sendMessage(mSucMsg);
    }

    /**
     * Transport failures carry only code 10001, with no text.
     */
    private void sendFailMessage() {
        Message mFailMsg = new Message();
        mFailMsg.what = 10001;
        mHandler.sendMessage(mFailMsg);
    }

    /**
     * Both server-reported errors and parse errors use code 6666661, told apart only by the string
     * in obj.
     */
    private void sendDateErrorMessage(String result) {
        Message mFailMsg = new Message();
        mFailMsg.what = 6666661;
        mFailMsg.obj = result;
        mHandler.sendMessage(mFailMsg);
    }
}
