/*
 * Posts an item identifier (idtype, id, tag) with the stored cookie and reports the server's reply
 * to the Handler. Every outcome is sent under the single code 666668, with a text string as obj.
 * The callback is built from mHandler's looper, so only an instance made with the Handler
 * constructor can send a request.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.R;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCollectionQuest {
    protected static final String TAG = "PostCollectionQuest";
    private Handler mHandler;
    private Context mContext;
    private AsyncHttpClient asyncHttpClient;
    private boolean isAsyn;

    public PostCollectionQuest(Context context, boolean _isAsyn) {
        this.mContext = context;
        this.isAsyn = _isAsyn;
    }

    public PostCollectionQuest(Context context, Handler handler, boolean _isAsyn) {
        this.mContext = context;
        this.mHandler = handler;
        this.isAsyn = _isAsyn;
    }

    public void sendPostData(String reqUri, String flag, String tid, String tag) {
        asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
        asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());

        RequestParams reqParams = new RequestParams();

        // flag, tid and tag are passed through unchanged as idtype, id and tag.
        reqParams.add("idtype", flag);
        reqParams.add("id", tid);
        reqParams.add("tag", tag);

        // A 10000 ms timeout is applied to the client before each post.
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
                String postInfoStr = new String(response);
                // Unparsable JSON and network failures send 666668 with the generic error string.
                try {
                    JSONObject jsonObject = new JSONObject(postInfoStr);
                    // The server's message is forwarded whatever the reply says. When it is
                    // absent, the generic error string is used, so the receiver cannot tell
                    // success from failure by the message code.
                    String message = jsonObject.optString(
                            "message",
                            mContext.getResources().getString(
                                    R.string.coolyou_http_get_entity_error));
                    Message mSucMsg = new Message();
                    mSucMsg.what = 666668;
                    mSucMsg.obj = message;
                    mHandler.sendMessage(mSucMsg);

                } catch (JSONException e) {
                    Message mErrMsg = new Message();
                    mErrMsg.what = 666668;
                    mErrMsg.obj = mContext.getResources().getString(
                            R.string.coolyou_http_get_entity_error);
                    mHandler.sendMessage(mErrMsg);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // Transport failures send the same code and generic text as unparsable JSON.
                Message mErrMsg = new Message();
                mErrMsg.what = 666668;
                mErrMsg.obj = mContext.getResources().getString(
                        R.string.coolyou_http_get_entity_error);
                mHandler.sendMessage(mErrMsg);
            }

        };
    }

}
