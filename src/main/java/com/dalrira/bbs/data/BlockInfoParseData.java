/*
 * Requests a page of sub-block entries with form parameters and parses the JSON array reply into
 * SubBlockInfo objects. Those objects are appended to mSubBlockDataList, an instance list that
 * nothing here clears, so successive pages add up. Results reach the handler as messages: 10000
 * carries that same live list in obj. 10009 carries a server error code in arg1 when the body is
 * an object with an "error" field. 10001 reports a network failure or an unreadable body.
 * Callbacks run on the handler's looper, so the list is changed on that thread.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.entity.SubBlockInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.CoolYouLog;
import com.dalrira.bbs.util.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ************************************************************
 * 
 * <dl>
 * <dt>com.dalrira.bbs.data.BlockInfoParseData</dt>
 * <dd>Description:解析子版块信息 </dd>
 *************************************************************
 */
public class BlockInfoParseData {
    protected static final String TAG = "BlockInfoParseData";
    private AsyncHttpClient asyncHttpClient;

    /**
     * Never cleared in this class; each successful response appends to it, and the same object is
     * both sent in msg.obj and returned by getSubBlockDataInfo.
     */
    private ArrayList<SubBlockInfo> mSubBlockDataList = new ArrayList<SubBlockInfo>();
    private Handler mHandler;
    private Context mContext;
    private boolean isAsyn;

    public BlockInfoParseData(Context context, Handler handler, boolean isAsyn) {
        mContext = context;
        mHandler = handler;
        this.isAsyn = isAsyn;
    }

    public void parseBlockInfoData(String requestUrl, String action, int startNum,
            int requestNum, String typeId, String mBlockId, String sortType, String bannerBlockId) {
        // The client is fetched again for every request, with isAsyn choosing which one.
        asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
        RequestParams mParams = getReqParams(action, startNum, requestNum, typeId, mBlockId,
                sortType, bannerBlockId);

        Log.d(TAG, "block list reqest url:" + requestUrl);
        Log.d(TAG, "block list is mParams:" + mParams);
        CoolYouLog.addLog("Request-SubBlockList", "send sub block request post begin!");
        // The cookie header is read from FileTypeUtil on each request, so it carries the cookies
        // current at send time.
        asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
        asyncHttpClient.setTimeout(10000);
        asyncHttpClient.post(requestUrl, mParams, getResponseHandler());

    }

    public ArrayList<SubBlockInfo> getSubBlockDataInfo() {
        return mSubBlockDataList;
    }

    /**
     * ************************************************
     * 
     * <dl>
     * <dt>getReqParams</dt>
     * <dd>Description: 获取参数 </dd> <dd>@param action
     * 请求类型</dd> <dd>@param page 请求开始的位置</dd> <dd>@param count
     * 请求条目</dd> <dd>@param typeId 分类id</dd> <dd>@param mblockId
     * 版块id</dd> <dd>@param sortType 排序方式</dd> <dd>@return</dd>
     *************************************************
     */
    private RequestParams getReqParams(String action, int page, int count, String typeId,
            String mblockId, String sortType, String bannerBlockId) {
        RequestParams reqParams = new RequestParams();
        reqParams.put("action", action);
        // page and count go as decimal strings; for example startNum 2 and requestNum 20 send page
        // "2" and count "20".
        reqParams.put("page", Integer.toString(page));
        reqParams.put("count", Integer.toString(count));
        reqParams.put("typeid", typeId);
        reqParams.put("b_fid", mblockId);
        reqParams.put("sorttype", sortType);
        reqParams.put("banner_block_id", bannerBlockId);
        // Fixed values sent whatever the device's real screen size.
        reqParams.add("mobile_width",String.valueOf(480));
        reqParams.add("mobile_height",String.valueOf(320));
        return reqParams;
    }

    protected AsyncHttpResponseHandler getResponseHandler() {
        // Using the handler's looper keeps list changes and the sends on the handler's thread.
        return new AsyncHttpResponseHandler(mHandler.getLooper()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "Loading data is failure");
                Message msg = new Message();
                // The failure message carries no status or body, only what 10001.
                msg.what = 10001;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d(TAG, "Loading data is success");
                CoolYouLog.addLog("Request-SubBlockList", "send sub block request onSuccess!");
                String productInfo = new String(response);
                // An empty body sends no message at all, so the caller must not wait on one.
                if (!productInfo.equals("")) {
                    // Marks where this response's items start, so the rollback below removes only
                    // what this response added.
                    int sizeBefore = mSubBlockDataList.size();
                    try {
                        JSONArray jsonArray = new JSONArray(productInfo);
                        // If parse throws partway through, items already added are removed
                        // before the fallback below runs.
                        parse(jsonArray, mSubBlockDataList);
                        Log.d(TAG, "mSubBlockDataList:" + mSubBlockDataList.size());
                        CoolYouLog.addLog("Request-SubBlockList",
                                "send sub block request analysis success!");
                        Message mSucMsg = new Message();
                        mSucMsg.what = 10000;
                        // obj is the accumulated list itself, not a copy of this page.
                        mSucMsg.obj = mSubBlockDataList;
                        mHandler.sendMessage(mSucMsg);
                    } catch (Exception e) {
                        // For example, with 20 items before and 27 after a throw, subList(20, 27)
                        // is cleared and the 20 earlier items stay.
                        if (mSubBlockDataList.size() > sizeBefore) {
                            mSubBlockDataList.subList(sizeBefore, mSubBlockDataList.size()).clear();
                        }
                        // Not a list: read the error code the server sent instead
                        try {
                            // "error" must hold an integer string; for example "-3" gives arg1 -3.
                            // A body that is neither an array nor such an object sends a failure message.
                            JSONObject mResult = new JSONObject(productInfo);
                            String result = mResult.getString("error");
                            Message mFailMsg = new Message();
                            mFailMsg.what = 10009;
                            mFailMsg.arg1 = Integer.valueOf(result);
                            mHandler.sendMessage(mFailMsg);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            Message mErrMsg = new Message();
                            mErrMsg.what = 10001;
                            mHandler.sendMessage(mErrMsg);
                        }
                    }
                }
            }
        };
    }

    /**
     * ***********************************************************************
     * <dd>
     * Description:解析
     * <dd>
     * 
     * @param jsonArray
     * @param mLoadDataLists
     * @return
     * @throws JSONException
     *************************************************************************
     */
    public static int parse(JSONArray jsonArray, List<SubBlockInfo> mLoadDataLists)
            throws JSONException {
        // Returns the array length, not the number added, and 0 when the list is null; for example
        // 5 elements with one failing item return 5 and add 4.
        int count = 0;

        if (mLoadDataLists != null) {
            count = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject is outside the inner try, so an element that is not an object
                // throws out of parse and stops the remaining items.
                JSONObject item = jsonArray.getJSONObject(i);
                try {
                    SubBlockInfo info = SubBlockInfo.parseItem(item);
                    // Items that parseItem returns as null are skipped silently.
                    if (info != null) {
                        mLoadDataLists.add(info);
                    }
                } catch (JSONException e) {
                    // parse each item, ignore current item if parsing failure
                }
            }
        }

        return count;
    }
}
