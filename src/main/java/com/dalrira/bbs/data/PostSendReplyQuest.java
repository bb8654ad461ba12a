/*
 * Posts a reply to a thread, sending the reply fields plus a description of the device and app,
 * and parses the server's copy of the new floor into a ReplyFloorInfo with its credit changes.
 * sendReplyData builds the parameters. When the ro.build.uiversion property contains "360",
 * mobile_version is derived from several system properties; otherwise it comes from FileTypeUtil.
 * The callback sends 10006 with a Bundle holding "error" and "return": obj is the ReplyFloorInfo
 * when error is "1" and null otherwise. It sends 10011 with arg1 1204 when the reply cannot be
 * parsed and 1206 on a transport failure.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.Currency;
import com.dalrira.bbs.entity.PostContentInfo;
import com.dalrira.bbs.entity.PostReplyParamStruct;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSendReplyQuest {
    protected static final String TAG = "PostSendReplyQuest";
    private Handler mHandler;
    private Context mContext;
    private AsyncHttpClient asyncHttpClient;
    private boolean isAsyn;

    public PostSendReplyQuest(Context context, Handler handler, boolean isAsyn) {
        this.mContext = context;
        this.mHandler = handler;
        this.isAsyn = isAsyn;
    }

    /**
     * All reply fields come from paramStruct, and replyUrl is the endpoint the request is posted
     * to.
     */
    public void sendReplyData(PostReplyParamStruct paramStruct) {
        asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
        asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
        String requestUrl = paramStruct.replyUrl;
        RequestParams reqParams = new RequestParams();
        reqParams.put("tid", paramStruct.postTid);
        reqParams.put("replytype", paramStruct.relpyType);
        reqParams.put("message", paramStruct.replyContent);
        reqParams.put("formattype", paramStruct.repliedFormedType);//回复类型
        reqParams.put("replied_user_id", paramStruct.repliedUserId);
        reqParams.put("replied_post_id", paramStruct.repliedPostId);
        reqParams.put("imgnum", paramStruct.imgId);//图片id
        reqParams.put("mobile_from", FileTypeUtil.getPhonyType());
        reqParams.put("bbs_version", FileTypeUtil.getVersionName(mContext));

        // A missing property reads as an empty string, which fails the "360" check and falls
        // through to FileTypeUtil.
        String osversion = SystemProperties.get("ro.build.uiversion", "");
        if (osversion.contains("360")) {
            // Both bounds are clamped to the length, so the cut never throws. It keeps characters
            // 6 to 9: an 8-character value yields its last two characters, and one of 6 characters
            // or fewer yields an empty string.
            osversion = "360 OS " + osversion.substring(Math.min(6, osversion.length()), Math.min(10, osversion.length()));
            String id = SystemProperties.get("ro.build.version.incremental", "");
            // Shorter build ids are kept whole. Worked example: "12.3.45678.9012345" (18
            // characters) has a dot at index 2, so start is 2 and end is 4, and id becomes "3".
            if (id.length() > 14) {
                int start = id.indexOf(".", 2);
                int end = id.indexOf(".", 4);
                // start is -1 when no dot is found. end equals start when the first dot at or
                // after index 2 lies at index 4 or later; in both cases id is left unchanged.
                if (start > 0 && end > start) {
                    id = id.substring(start + 1, end);
                }
            }
            // "weekly", "nightly" and every other value, including an empty one, each map to one
            // of three fixed labels.
            String type = SystemProperties.get("ro.build.ota.type", "");
            if ("weekly".equals(type)) {
                type = "公测版";
            } else if ("nightly".equals(type)) {
                type = "内测版";
            } else {
                type = "稳定版";
            }
            // An empty id drops the "." separator, so the label follows the trimmed version
            // directly.
            if (id.isEmpty()) {
                reqParams.put("mobile_version", osversion + type);
            } else {
                reqParams.put("mobile_version", osversion + "." + id + type);
            }
        } else {
            reqParams.put("mobile_version", FileTypeUtil.getPhonyVersion());
        }

        Log.d("Request-ReplyPost", "reply post request post begin!");
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.post(Util.addParams(requestUrl), reqParams, getResponseHandler());
    }

    protected AsyncHttpResponseHandler getResponseHandler() {
        return new AsyncHttpResponseHandler(this.mHandler.getLooper()) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String productInfo = new String(response);
                Log.d(TAG, productInfo);
                String mError;
                String mResult;
                Log.d("Request-ReplyPost", "reply post request onSuccess!");
                try {
                    JSONObject jsonObj = new JSONObject(productInfo);
                    // Here "1" in error means success, and a missing error reads as "-1". The
                    // return text defaults to the generic error string.
                    mError = jsonObj.optString("error", "-1");
                    mResult = jsonObj.optString(
                            "return",
                            mContext.getResources().getString(
                                    R.string.coolyou_http_get_entity_error));
                    if (mError.equals("1")) {
                        // The message and credit_change arrays are required; if either is missing,
                        // the reply ends in the catch block with code 1204.
                        JSONArray array = jsonObj.getJSONArray("message");
                        JSONArray currencyArray = jsonObj.getJSONArray("credit_change");

                        ReplyFloorInfo replyInfo = new ReplyFloorInfo();
                        replyInfo.subject = jsonObj.getString("subject");
                        replyInfo.contents = PostContentInfo.getPostContents(array);
                        replyInfo.avatarstatus = jsonObj.getString("avatarstatus");
                        replyInfo.postId = jsonObj.getString("pid");
                        replyInfo.authorName = jsonObj.getString("author");
                        replyInfo.avatarUrl = jsonObj.getString("avatar");
                        replyInfo.moblieFrom = jsonObj.getString("mobile_from");
                        replyInfo.apkVersion = jsonObj.getString("bbs_version");
                        replyInfo.mobileVersion = jsonObj.getString("mobile_version");
                        replyInfo.authordId = jsonObj.getString("authorid");
                        replyInfo.dateLine = jsonObj.getString("dateline");
                        replyInfo.position = jsonObj.getInt("position");
                        replyInfo.isHotRecommended = jsonObj.getString("hotrecommended");
                        replyInfo.isStick = jsonObj.getString("isstick");
                        // group and vip info come from the locally stored user info
                        SharedPreferences myinfo = CoolYouAppState.getApplicationContext().getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                        // Keys missing from the stored user info give empty strings.
                        replyInfo.grouptitle = myinfo.getString("grouptitle", "");
                        replyInfo.groupid = myinfo.getString("groupid", "");
                        replyInfo.vipflag = myinfo.getString("vipflag", "");

                        // Each credit_change entry becomes one Currency, holding its credit_name
                        // and its change_value passed to setReward.
                        for (int i = 0; i < currencyArray.length(); i++) {
                            Currency c = new Currency();
                            JSONObject currencyObj = currencyArray.getJSONObject(i);
                            c.nameCn = currencyObj.getString("credit_name");
                            c.setReward(currencyObj.getInt("change_value"));
                            replyInfo.currencies.add(c);
                        }
                        sendMessage(mError, mResult, replyInfo, 10006);
                    } else {
                        // A server-reported error still uses code 10006, but with null obj, so
                        // receivers must check the Bundle's error value.
                        sendMessage(mError, mResult, null, 10006);
                    }

                } catch (JSONException e) {
                    // arg1 1204 marks an unparsable reply, as distinct from 1206 for a transport
                    // failure; neither message carries any text.
                    Message msg = new Message();
                    msg.what = 10011;
                    msg.arg1 = 1204;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                Log.d(TAG, "faiure get data.");
                Message msg = new Message();
                msg.what = 10011;
                msg.arg1 = 1206;
                mHandler.sendMessage(msg);

            }

            // The Bundle keys match the JSON keys the values were read from.
            private void sendMessage(String error, String result, Object obj, int msgType) {
                Bundle mMsgBundle = new Bundle();
                mMsgBundle.putString("error", error);
                mMsgBundle.putString("return", result);
                Message msg = new Message();
                msg.what = msgType;
                msg.obj = obj;
                msg.setData(mMsgBundle);
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Holds the single floor the server returns for a new reply, plus the credit changes it
     * caused; it is the obj of a successful 10006 message.
     */
    public static class ReplyFloorInfo extends PostContentInfo.PostFloorInfo {
        /* 回复的积分变更 */
        public List<Currency> currencies = new ArrayList<Currency>();
    }
}
