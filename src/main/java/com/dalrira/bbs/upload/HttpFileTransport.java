/*
 * Uploads local files named by Uris and collects the server's JSON replies by three routes that
 * share one check sequence: network, empty path, missing or non-file path, zero length, then
 * optional image compression to a temporary copy that is deleted after sending. A Builder-made
 * instance runs uploadFile() on a fixed pool of at most three threads, one task per file, storing
 * each reply in a map keyed by index and counting down a caller-supplied latch that uploadFile()
 * awaits. The other two uploadFile overloads run one file at a time on the calling thread and stop
 * at the first failure. They accumulate results in instance strings and a list that the getters
 * read back. One posts multipart forms to a web URL; the other sends through a CfsClient whose
 * progress and cancellation hooks feed OnProgressListener, OnCancelListener and uploadCancle().
 */
package com.dalrira.bbs.upload;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dalvanex.cfs.CfsClient;
import com.dalvanex.cfs.ProgressListener;
import com.dalvanex.cfs.exception.CfsHttpException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra15.universalimageloader.utils.StorageUtils;
import com.dalrira.bbs.R;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<pre>
 *
 * Uploads files to the CoolYou server, which returns its result
 * as JSON. More than one file can be uploaded.
 *
 *</pre>
 */
public class HttpFileTransport {
    /**
     * Result codes land in HttpFileResponse.retCode: HTTP_SUCCESS is the value the web replies
     * carry in JSON "result", HTTP_FASTDFS_SUCCESS is what the CFS reply carries in "code", and
     * the 12xx values are set locally by the checks and catch blocks below.
     */
    public static final int HTTP_SUCCESS = 1;//Successful
    public static final int HTTP_LOCAL_PATH_ERROR = 1201;// Local path is error
    public static final int HTTP_NET_URI_ERROR = 1202;// Network connection failure
    public static final int HTTP_NET_WORK_ERROR = 1203; // Network is error
    public static final int HTTP_GET_ENTITY_ERROR = 1204; // Data obtained from the server could not be parsed
    public static final int HTTP_GET_ENTITY_NULL = 1205; // Data obtained from the server is null
    public static final int HTTP_FASTDFS_SUCCESS = 200;
    public static final int HTTP_SERVER_UNKOWN_EXCEPTION = 1206;
    public static final int HTTP_NOT_EXIST = 1207;
    public static final int HTTP_FILE_SIZE_IS_ZERO = 1208;
    public static final int HTTP_UNKNOW_EXCEPTION = 1209;
    public static final int HTTP_ACCEPT = 22;
    public static final String TAG = "HttpFileTransport";

    private Context mContext;
    /**
     * Both constructors read this from the "myinfo" preferences key "uid", defaulting to an empty
     * string; it is sent as the uid form parameter and given to each CfsClient.
     */
    private String mUserId = "";
    /**
     * Gains one "[cyattach]" block per successful non-coolpai CFS upload and is never cleared;
     * read through getResultForCYServer().
     */
    private String retDetail = "";
    /**
     * Filled only by CFS uploads whose dfsPath is "coolpai".
     */
    private ArrayList<HttpFileResponseInfo> responseInfoList = new ArrayList<HttpFileResponseInfo>();

    /**
     * The leading newline puts the first tag on its own line, e.g. ids 42 then 43 give
     * "\n[attach]42[/attach][attach]43[/attach]", while mIDArray becomes "42,43,".
     */
    private String mAttachIDArray = "\n";
    private String mIDArray = "";
    /**
     * Null for instances from the public constructor, which makes the no-argument uploadFile() do
     * nothing; the overloads that take a list use their parameter instead.
     */
    private final ArrayList<Uri> filePathUri;
    /**
     * isCompressImage and filePath describe the file the sequential loops are handling now, so
     * uploadCancle() can delete its compressed copy; the pool path works on locals and never
     * writes them.
     */
    private boolean isCompressImage;
    private final String cookies;
    private String postUrl;
    private String filePath;
    /**
     * Each pool task counts this down once, so its starting count must equal the number of files,
     * or uploadFile() returns before all uploads end or waits forever.
     */
    public CountDownLatch threadSignal;
    /**
     * The second argument differs by route: the pool path passes the latch's remaining count, the
     * CFS path a percentage of bytes sent.
     */
    OnProgressListener onProgressListener;
    /**
     * Set once uploadCancle() succeeds and never reset, so later calls on the same instance do
     * nothing.
     */
    private boolean isCancle = false;
    /**
     * Polled by the CFS loop before and after each file.
     */
    OnCancelListener cancelListener;

    /**
     * Created only by the Builder constructor; keys are decimal indexes ("0", "1", ...), and an
     * index is absent when its task threw before storing a response.
     */
    private ConcurrentHashMap<String, HttpFileResponse> httpFileResponses;


    /*
     * 这是一个图片正在被上传的信息接口。通过这个接口，CoolYou 可以知道上传的进度
     */
    public interface OnProgressListener {
        public void onProgressChange(int index, int current);
    }

    public interface OnCancelListener {
        /**
         * Returning true stops the CFS loop at its next check; a true answer right after an upload
         * returns that file's response without adding it to the accumulated results.
         */
        public boolean onCancel();
    }

    /**
     * Built by initExecutor() in the Builder constructor and shut down once uploadFile() stops
     * waiting, so an instance uploads one batch; a second uploadFile() would have its submits
     * rejected.
     */
    public ExecutorService executorService = null;

    @SuppressWarnings("static-access")
    public HttpFileTransport(Context context) {
        this.mContext = context;
        // The Builder is used only for its null defaults, so the list, URL, cookies, latch and
        // type stay null and neither the response map nor the executor is created; this instance
        // suits the overloads that receive their inputs as arguments.
        Builder builder = new Builder(mContext);
        this.filePathUri = builder.filePathList;
        this.postUrl = builder.interfaceImgUrl;
        this.cookies = builder.cookies;
        this.threadSignal = builder.lach;
        this.type = builder.type;
        this.mUserId = mContext.getSharedPreferences("myinfo", 0).
                getString("uid", "");
    }

    /**
     * 此构造函数使用建造者模式
     */
    private HttpFileTransport(Builder builder) {
        this.mContext = builder.context;
        this.filePathUri = builder.filePathList;
        this.postUrl = builder.interfaceImgUrl;
        this.cookies = builder.cookies;
        this.threadSignal = builder.lach;
        this.type = builder.type;
        this.mUserId = mContext.getSharedPreferences("myinfo", 0).
                getString("uid", "");
        this.httpFileResponses = new ConcurrentHashMap<String, HttpFileResponse>();
        // Must follow the filePathUri assignment because the pool size is taken from the list.
        initExecutor();

    }

    private void initExecutor() {
        // Pool size is the file count capped at three, e.g. 5 files get 3 threads and 2 files get
        // 2; an empty list gives 0, which newFixedThreadPool rejects with
        // IllegalArgumentException, so build() needs at least one file.
        int threadNum = filePathUri.size();
        if (threadNum > 3) {
            threadNum = 3;
        }
        executorService = Executors.newFixedThreadPool(threadNum);

    }

    /**
     * Queues one task for the file at index; failures inside it are only printed, and its finally
     * block makes each task count the latch down once whatever happens.
     */
    private void executeThreadPool(final int index) {

        executorService.submit(new Runnable() {

            @Override
            public void run() {

                try {
                    HttpFileResponse hfr = checkUpLoadIsAvaliable(index);

                    String key = Integer.toString(index);
                    httpFileResponses.put(key, hfr);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs even when the upload threw; without it await() in uploadFile() would
                    // never reach zero.
                    threadSignal.countDown();
                    Log.d("threadSignal count = ", "" + threadSignal.getCount());

                    // Reports files still outstanding, e.g. with three files the first task to
                    // finish passes 2; this runs on a pool thread, not the caller's.
                    if (onProgressListener != null) {
                        onProgressListener.onProgressChange(index, (int) threadSignal.getCount());
                    }
                }
            }


        });
    }

    /**
     * Submits every index, then blocks the calling thread until the latch reaches zero; an
     * interrupt ends the wait early while queued tasks keep running, and results are read
     * afterwards through getHttpFileResponseHashMap().
     */
    public void uploadFile() {

        if (filePathUri != null) {
            int cout = filePathUri.size();
            for (int i = 0; i < cout; i++) {
                executeThreadPool(i);
            }

            try {
                this.threadSignal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // shutdown() lets submitted tasks finish but refuses new ones, which is why the
                // batch cannot be rerun on this instance.
                executorService.shutdown();
            }
        }
    }

    /**
     * 针对一处理CoolYou pic对外接口
     *
     * @param index index of the file in the upload list
     * @return
     */
    private HttpFileResponse checkUpLoadIsAvaliable(int index) {

        // Checks run in order and the first failing one returns a locally built response; only an
        // existing regular file with non-zero length reaches compression and upload.
        HttpFileResponse hfresponse = null;
        // A local flag rather than the field, so concurrent tasks don't share compression state.
        boolean isCompressImage = false;
        String filePathLocal = Uri.decode(filePathUri.get(index).getPath().toString());

        if (mContext == null) {
            hfresponse = new HttpFileResponse();
            hfresponse.retCode = HTTP_UNKNOW_EXCEPTION;
            hfresponse.msgDetail = "未知异常请稍后重试！";
        } else if (!FileTypeUtil.isNetworkAvailable(mContext)) {
            hfresponse = new HttpFileResponse();
            hfresponse.retCode = HTTP_NET_WORK_ERROR;
            hfresponse.msgDetail = mContext.getResources().getString(R.string.coolyou_http_net_work_error);
            Log.d(TAG, "network is error!");
        } else if (filePathLocal == null || filePathLocal.equals("")) {
            hfresponse = new HttpFileResponse();
            hfresponse.retCode = HTTP_LOCAL_PATH_ERROR;
            hfresponse.msgDetail = mContext.getResources().getString(R.string.coolyou_http_loacal_path_error);
            Log.d(TAG, "uploadFile filePath is : " + filePathLocal);
        } else {
            File tempFile = new File(filePathLocal);
            if (!tempFile.exists() || !tempFile.isFile()) {
                hfresponse = new HttpFileResponse();
                hfresponse.retCode = HTTP_NOT_EXIST;
                hfresponse.msgDetail = mContext.getResources().getString(R.string.coolyou_http_not_exist_error);
                Log.d(TAG,
                        "uploadFile File is not exist or is not a file , filePath is" + filePathLocal);
            } else {
                long totalFileSize = tempFile.length();
                Log.d(TAG, "image of upload size is:" + totalFileSize);
                if (totalFileSize == 0) {
                    hfresponse = new HttpFileResponse();
                    hfresponse.retCode = HTTP_FILE_SIZE_IS_ZERO;
                    hfresponse.msgDetail = mContext.getResources().getString(R.string.coolyou_http_file_size_is_zero);
                    Log.d(TAG, "filePath.length is 0!");
                } else {
                    // When compression applies, the helper is given the app's cache directory;
                    // only a returned path that differs from the source counts as a compressed
                    // copy and is deleted after upload, so an unchanged original is never removed.
                    if (FileTypeUtil.imageCompressCondition(totalFileSize)) {
                        Log.d("Request-ReplyPost", "picture compress begin!");
                        File newPath = StorageUtils.getOwnCacheDirectory(
                                mContext, "");

                        String newfile = FileTypeUtil.getCompressedPathByPath(mContext,
                                filePathLocal, newPath.toString());
                        Log.d(TAG, "image of upload has been" + "compress size:"
                                + filePathLocal.length());
                        Log.d("Request-ReplyPost", "picture compress end!");

                        if (!newfile.equals(filePathLocal)) {
                            filePathLocal = newfile;
                            isCompressImage = true;
                        }
                    }
                    // The file type is everything from the last dot, e.g. "/sdcard/a.jpg" sends
                    // "&filetype=.jpg"; a path with no dot makes substring(-1) throw, which ends
                    // the task with no map entry.
                    String requestUrl = postUrl + "&filetype=" + filePathLocal.substring(filePathLocal.lastIndexOf("."));
                    Log.d(TAG, "requestUrl:" + requestUrl + " ,mImagePath:" + filePathLocal);
                    hfresponse = httpUpLoadFileEx(requestUrl, filePathLocal,
                            cookies, isCompressImage, type);
                }
            }

        }
        return hfresponse;
    }

    private HttpFileResponse httpUpLoadFileEx(final String loadUrl, final String filePath,
                                              final String cookies, boolean isCompress, final String type) {
        // Starts as retCode -1 with an empty picId; a response no callback has written to keeps
        // those values.
        final HttpFileResponse hfr = new HttpFileResponse();
        hfr.retCode = -1;
        hfr.picId = "";
        try {
            File myFile = new File(filePath);
            RequestParams params = new RequestParams();
            params.put("Filedata", myFile);
            // The file goes as multipart field "Filedata", with the cookie string as a request
            // header and a 30-second timeout.
            AsyncHttpClient asyncHttpClient = AsynHttpClientEntity.getHttpClient(false);
            asyncHttpClient.addHeader("cookie", cookies);
            asyncHttpClient.setTimeout(30000); // 设置超时
            asyncHttpClient.post(loadUrl, params, new AsyncHttpResponseHandler() {

                // Every HTTP or transport failure maps to HTTP_SERVER_UNKOWN_EXCEPTION; status and
                // body are not inspected.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    Log.w(TAG, "result is failure from upload file");
                    hfr.retCode = HTTP_SERVER_UNKOWN_EXCEPTION;
                    hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_server_unkown_exception);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset; e.g.
                    // {"result":"1","id":"42"} gives retCode 1 and picId "42".
                    String imageuplodInfo = new String(responseBody);
                    Log.w(TAG, imageuplodInfo);
                    try {
                        JSONObject jsonObj = new JSONObject(imageuplodInfo);
                        // A missing or non-numeric result gives Integer.valueOf text it cannot
                        // parse; the NumberFormatException falls to the catch below and becomes
                        // HTTP_GET_ENTITY_ERROR.
                        hfr.retCode = Integer.valueOf(jsonObj.optString("result"));
                        // Avatar uploads (type "head") take no id; on success their URL comes from
                        // data.avatar, and a missing data object also ends in
                        // HTTP_GET_ENTITY_ERROR.
                        if (!type.equals("head")) {
                            hfr.picId = jsonObj.optString("id");
                        }
                        if (hfr.retCode == HTTP_SUCCESS && type.equals("head")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            hfr.picUrl = data.getString("avatar");
                        }
                        hfr.msgDetail = jsonObj.optString("message");
                    } catch (Exception e) {
                        Log.d(TAG, "retData is failure data");
                        hfr.retCode = HTTP_GET_ENTITY_ERROR;
                        hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_get_json_error);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "result is failure from upload file");
            hfr.retCode = HTTP_SERVER_UNKOWN_EXCEPTION;
            hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_server_unkown_exception);
            e.printStackTrace();
        } finally {
            // Deletes the temporary compressed copy whatever the outcome.
            if (isCompress) {
                FileTypeUtil.deleteFile(new File(filePath));
            }
        }
        return hfr;
    }

    private HttpFileResponse httpUpLoadFile(String loadUrl, String filePath,
                                            String cookies, boolean isCompress, final String type) {
        // Synchronous commons-httpclient upload used by the web overload; a status other than 200
        // skips parsing and leaves retCode -1.
        final HttpFileResponse hfr = new HttpFileResponse();
        hfr.retCode = -1;
        hfr.picId = "";
        BufferedReader bfr = null;
        PostMethod postMethod = null;
        try {
            postMethod = new PostMethod(loadUrl);
            postMethod.setRequestHeader("cookie", cookies);
            Part[] parts = {new FilePart("Filedata", new File(filePath))};
            MultipartRequestEntity entity = new MultipartRequestEntity(parts,
                    postMethod.getParams());
            postMethod.setRequestEntity(entity);
            HttpClient httpClient = new HttpClient();
            // 20-second connect and 50-second read timeouts; hitting either throws and is reported
            // as HTTP_SERVER_UNKOWN_EXCEPTION.
            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(20000); // 设置连接超时
            httpClient.getHttpConnectionManager().getParams().setSoTimeout(50000); // 设置读取超时
            int status = httpClient.executeMethod(postMethod);
            if (status == 200) {
                bfr = new BufferedReader(new InputStreamReader(
                        postMethod.getResponseBodyAsStream(), "UTF-8"));
                StringBuffer stringBuffer = new StringBuffer();
                String mReadLine = null;
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((mReadLine = bfr.readLine()) != null) {
                    stringBuffer.append(mReadLine);
                }
                String imageuplodInfo = new String(stringBuffer);
                Log.d(TAG, "upload image return is:" + imageuplodInfo);
                try {
                    JSONObject jsonObj = new JSONObject(imageuplodInfo);
                    // Parsed as in httpUpLoadFileEx: any JSON or number-format failure becomes
                    // HTTP_GET_ENTITY_ERROR.
                    hfr.retCode = Integer.valueOf(jsonObj
                            .optString("result"));
                    if (!type.equals("head")) {
                        hfr.picId = jsonObj.optString("id");
                    }
                    if (hfr.retCode == HTTP_SUCCESS && type.equals("head")) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        hfr.picUrl = data.getString("avatar");
                    }
                    hfr.msgDetail = jsonObj.optString("message");
                } catch (Exception e) {
                    Log.d(TAG, "retData is failure data");
                    hfr.retCode = HTTP_GET_ENTITY_ERROR;
                    hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_get_json_error);
                    e.printStackTrace();
                } finally {
                    // The reader is closed here and again in the outer finally; closing an already
                    // closed BufferedReader has no effect.
                    if (bfr != null) {
                        bfr.close();
                    }
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "result is failure from upload file");
            hfr.retCode = HTTP_SERVER_UNKOWN_EXCEPTION;
            hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_server_unkown_exception);
            e.printStackTrace();
        } finally {
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (postMethod != null) {
                // Gives the connection back to the manager even when the request failed.
                postMethod.releaseConnection();
            }
            if (isCompress) {
                FileTypeUtil.deleteFile(new File(filePath));
            }
        }

        return hfr;
    }


    /**
     * 针对CoolYou WEB 对外接口
     *
     * @param loadUrl additional url of CoolYou page
     * @param filePathUri file Local url path
     * @param cookies CoolYou cookies
     * @param type  if you want to upload a picture set head,else set pic
     * @return
     */
    public HttpFileResponse uploadFile(String loadUrl,
                                       ArrayList<Uri> filePathUri, final String cookies, final String type) {
        // Stays null for an empty list, so the caller then gets null rather than a response.
        HttpFileResponse hfr = null;
        if (mContext != null) {
            // Each failing check builds its response and breaks, so the result describes the first
            // failing file or, if all succeed, the last one.
            for (int i = 0; i < filePathUri.size(); i++) {
                // Reset per file so a previous file's compressed copy is not treated as the
                // current one.
                isCompressImage = false;
                filePath = Uri.decode(filePathUri.get(i).getPath()
                        .toString());
                if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                    hfr = new HttpFileResponse();
                    hfr.retCode = HTTP_NET_WORK_ERROR;
                    hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_net_work_error);
                    Log.d(TAG, "network is error!");
                    break;
                }
                if (filePath == null || filePath.equals("")) {
                    hfr = new HttpFileResponse();
                    hfr.retCode = HTTP_LOCAL_PATH_ERROR;
                    hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_loacal_path_error);
                    Log.d(TAG, "uploadFile filePath is : " + filePath);
                    break;
                }
                File tempFile = new File(filePath);
                if (!tempFile.exists() || !tempFile.isFile()) {
                    hfr = new HttpFileResponse();
                    hfr.retCode = HTTP_NOT_EXIST;
                    hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_not_exist_error);
                    Log.d(TAG,
                            "uploadFile File is not exist or is not a file , filePath is" + filePath);
                    break;
                }

                long totalFileSize = tempFile.length();
                Log.d(TAG, "image of upload size is:" + totalFileSize);
                if (totalFileSize == 0) {
                    hfr = new HttpFileResponse();
                    hfr.retCode = HTTP_FILE_SIZE_IS_ZERO;
                    hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_file_size_is_zero);
                    Log.d(TAG, "filePath.length is 0!");
                    break;
                }

                if (FileTypeUtil.imageCompressCondition(totalFileSize)) {
                    Log.d("Request-ReplyPost", "picture compress begin!");
                    File newPath = StorageUtils.getOwnCacheDirectory(
                            mContext, "");

                    String newfile = FileTypeUtil.getCompressedPathByPath(mContext, filePath,
                            newPath.toString());
                    Log.d(TAG, "image of upload has been" + "compress size:"
                            + filePath.length());
                    Log.d("Request-ReplyPost", "picture compress end!");

                    if (!newfile.equals(filePath)) {
                        filePath = newfile;
                        isCompressImage = true;
                    }
                }

                // Same extension rule as the pool path, but here a path with no dot throws out of
                // this method.
                String requestUrl = loadUrl + "&filetype=" + filePath.substring(filePath.lastIndexOf("."));
                Log.d(TAG, "requestUrl:" + requestUrl + " ,mImagePath:" + filePath);
                hfr = httpUpLoadFile(requestUrl, filePath, cookies, isCompressImage, type);
                if (hfr.retCode == HTTP_SUCCESS) {
                    // Success is result HTTP_SUCCESS. IDs keep accumulating across calls on
                    // the same instance because these strings are never reset.
                    mAttachIDArray += dealWithPictureAttachID(hfr.picId);
                    mIDArray += dealWithPictureID(hfr.picId);
                } else {
                    break;
                }
            }
        } else {
            hfr = new HttpFileResponse();
            hfr.retCode = HTTP_UNKNOW_EXCEPTION;
            hfr.msgDetail = "未知异常请稍后重试！";
        }
        return hfr;
    }

    /**
     * 上传CoolYou pic
     *
     * @param filePathUri file Local url path
     * @param dfsPath
     * @param isHigh
     * @param offset index of the first file to upload
     * @return
     */
    public HttpFileResponse uploadFile(ArrayList<Uri> filePathUri,
                                       final String dfsPath, boolean isHigh, int offset) {
        // Returns null when offset is at or past the end of the list, or when the cancel listener
        // fires before the first file.
        HttpFileResponse hfr = null;
        if (mContext != null) {
            // offset lets a caller resume a batch; progress indexes stay positions in the full
            // list, e.g. offset 2 reports the third file as index 2.
            for (int i = offset; i < filePathUri.size(); i++) {
                isCompressImage = false;
                // Checked between files only; stopping a transfer already running goes through
                // uploadCancle().
                if (cancelListener != null && cancelListener.onCancel()) {
                    break;
                } else {
                    filePath = Uri.decode(filePathUri.get(i).getPath().toString());
                    if (!FileTypeUtil.isNetworkAvailable(mContext)) {
                        hfr = new HttpFileResponse();
                        hfr.retCode = HTTP_NET_WORK_ERROR;
                        hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_net_work_error);
                        Log.d(TAG, "network is error!");
                        break;
                    }
                    if (filePath == null || filePath.equals("")) {
                        hfr = new HttpFileResponse();
                        hfr.retCode = HTTP_LOCAL_PATH_ERROR;
                        hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_loacal_path_error);
                        Log.d(TAG, "uploadFile filePath is : " + filePath);
                        break;
                    }
                    File tempFile = new File(filePath);
                    long totalFileSize = tempFile.length();
                    if (!tempFile.exists() || !tempFile.isFile()) {
                        hfr = new HttpFileResponse();
                        hfr.retCode = HTTP_NOT_EXIST;
                        hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_not_exist_error);
                        Log.d(TAG,
                                "uploadFile File is not exist or is not a file , filePath is" + filePath);
                        break;
                    }


                    totalFileSize = tempFile.length();
                    Log.d(TAG, "image of upload size is:" + totalFileSize);
                    if (totalFileSize == 0) {
                        hfr = new HttpFileResponse();
                        hfr.retCode = HTTP_FILE_SIZE_IS_ZERO;
                        hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_file_size_is_zero);
                        Log.d(TAG, "filePath.length is 0!");
                        break;
                    }

                    if (FileTypeUtil.imageCompressCondition(totalFileSize)) {
                        Log.d("Request-ReplyPost", "picture compress begin!");
                        File newPath = StorageUtils.getOwnCacheDirectory(
                                mContext, "");

                        String newfile = "";
                        // isHigh chooses getCompressedPath over getCompressedPathByPath; both
                        // results go through the same changed-path test.
                        if (isHigh) {
                            newfile = FileTypeUtil.getCompressedPath(mContext, filePath,
                                    newPath.toString());
                        } else {
                            newfile = FileTypeUtil.getCompressedPathByPath(mContext, filePath,
                                    newPath.toString());
                        }
                        Log.d("Request-ReplyPost", "picture compress end!");

                        if (!newfile.equals(filePath)) {
                            filePath = newfile;
                            isCompressImage = true;
                        }
                    }

                    hfr = httpUpLoadFile(filePath, dfsPath, isCompressImage, i);
                    if (cancelListener != null && cancelListener.onCancel()) {
                        break;
                    } else if (hfr.retCode == HTTP_FASTDFS_SUCCESS) {
                        // "coolpai" replies are parsed into HttpFileResponseInfo entries, and a
                        // JSONException drops that file's entries but lets the loop continue;
                        // other paths wrap the detail in a [cyattach] block.
                        if (dfsPath.equals("coolpai")) {
                            try {
                                ArrayList<HttpFileResponseInfo> list = HttpFileResponseInfo.parse(hfr);
                                if (list != null) {
                                    responseInfoList.addAll(list);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            retDetail += dealWithRetImageDetail(hfr.retData);
                        }
                    } else {
                        break;
                    }
                }
            }

        } else {
            hfr = new HttpFileResponse();
            hfr.retCode = HTTP_UNKNOW_EXCEPTION;
            hfr.msgDetail = "未知异常请稍后重试！";
        }
        return hfr;
    }

    /**
     * 针对CoolYou client 接口
     *
     * @param path
     * @param dfsPath
     * @param isCompress
     * @param index
     * @return
     */
    @SuppressWarnings("finally")
    private HttpFileResponse httpUpLoadFile(final String path, final String dfsPath,
                                            boolean isCompress, final int index) {

        // A fresh CfsClient is made per file and kept in the field so uploadCancle() can reach the
        // transfer in progress; the session string comes from the saved cookies.
        final HttpFileResponse hfr = new HttpFileResponse();
        hfr.retCode = -1;
        String sessionStr = FileTypeUtil.getCookiesSession(mContext);
        cfsClient = new CfsClient(mUserId, sessionStr, dfsPath);
        ArrayList<NameValuePair> params = initCfsClientParam(cfsClient);

        try {
            // The client is prepared with the path and parameters, then gets the listener, then
            // uploadFile() returns the server reply as a string.
            cfsClient.initUploadFile(path, params, true);
            ProgressListener listener = new ProgressListener() {

                @Override
                public void transferred(long num, long total) {
                    if (onProgressListener != null) {
                        // Percentage of bytes sent, truncated: 512 of 2048 gives 25.
                        onProgressListener.onProgressChange(index, (int) ((float) num / (float) total * 100));
                    }
                }
            };

            cfsClient.setListener(listener);
            String result = cfsClient.uploadFile();
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Only JSONException is caught here; a missing or non-numeric code throws
                    // NumberFormatException, which reaches the outer catch and is reported as
                    // HTTP_SERVER_UNKOWN_EXCEPTION.
                    hfr.retCode = Integer.valueOf(jsonObj
                            .optString("code"));
                    hfr.msgDetail = jsonObj.optString("msg");
                    // detail is kept raw in retData for the caller's coolpai parsing or [cyattach]
                    // wrapping.
                    hfr.retData = jsonObj.optString("detail");
                } catch (JSONException e) {
                    Log.d(TAG, "retData is failure data");
                    hfr.retCode = HTTP_GET_ENTITY_ERROR;
                    hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_get_json_error);
                    e.printStackTrace();
                }
            } else {
                // A null or empty reply is HTTP_GET_ENTITY_NULL, distinct from unparsable JSON.
                Log.d(TAG, "retData is failure data is null");
                hfr.retCode = HTTP_GET_ENTITY_NULL;
                hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_get_entity_error);
            }
        } catch (Exception e) {
            Log.d(TAG, "result is failure from upload file");
            hfr.retCode = HTTP_SERVER_UNKOWN_EXCEPTION;
            hfr.msgDetail = mContext.getResources().getString(R.string.coolyou_http_server_unkown_exception);
            e.printStackTrace();
        } finally {
            if (isCompress) {
                FileTypeUtil.deleteFile(new File(path));
            }
        }

        return hfr;
    }


    public void setOnProgressListener(OnProgressListener l) {
        onProgressListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        cancelListener = l;
    }

    /**
     * Cancels the latest CfsClient's transfer once per instance and, on success, deletes the
     * compressed copy named by the fields; if uploadCancel throws CfsHttpException, isCancle stays
     * false so a later call can try again.
     */
    public void uploadCancle() {
        if (cfsClient != null && !isCancle) {
            try {
                cfsClient.uploadCancel();
                isCancle = true;
                if (isCompressImage && filePath != null) {
                    FileTypeUtil.deleteFile(new File(filePath));
                }
            } catch (CfsHttpException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaced for every CFS upload and null until the first one, which makes uploadCancle() do
     * nothing before then.
     */
    private CfsClient cfsClient;

    /**
     * 初始化CoolYou 最新文件系统参数
     *
     * @param client
     * @return
     */
    private ArrayList<NameValuePair> initCfsClientParam(CfsClient client) {

        client.setContext(mContext);
        // apkName/version(system;model;deviceId)
        String apkName = "coolyou";
        String versionName = FileTypeUtil.getVersionName(mContext);
        String phoneSystem = Util.getDevicesInfo(mContext).SystemVersion;
        String phoneType = Util.getDevicesInfo(mContext).mProductName;
        String deviceId = Util.getDevicesInfo(mContext).mDevicesId;
        client.setTag(apkName + "/" + versionName +
                "(" + phoneSystem + ";" + phoneType + ";" + deviceId + ")");

        // A failure to create the log directory is only logged; the log file name and logger are
        // still set up after it.
        try {
            String logPath = String.valueOf(StorageUtils.getOwnCacheDirectory(
                    mContext, "qiku_bbs/log/"));
            client.setLocalDir(logPath);
        } catch (Exception e) {
            Log.d(TAG, "fastdfs log path is failure!");
            e.printStackTrace();
        }
        client.setLogFileName("cfsClient.log");
        client.initLogInstance();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Every upload carries the user id and enclosure "pic", whatever the file type.
        params.add(new BasicNameValuePair("uid", mUserId));
        params.add(new BasicNameValuePair("enclosure", "pic"));

        return params;
    }

    /**
     * 下面这些是处理CoolYou返回值的方法。 参数一般为远程服务器返回的路径或图片ID。
     *
     * @param detail
     * @return
     */
    private String dealWithRetImageDetail(String detail) {
        // Each block starts on a new line: detail "d1" becomes "\n[cyattach]d1[/cyattach]".
        Log.d("detail:", detail);
        return "\n[cyattach]" + detail + "[/cyattach]";
    }

    /**
     * e.g. "42" becomes "[attach]42[/attach]".
     */
    public static String dealWithPictureAttachID(String picID) {
        Log.d("picID:", picID);
        return "[attach]" + picID + "[/attach]";
    }

    /**
     * Every id gets a trailing comma, the last one included: "42" gives "42,".
     */
    public static String dealWithPictureID(String picID) {
        Log.d("picID:", picID);
        return picID + ",";
    }

    public String getResultForCYServer() {
        return retDetail;
    }

    /**
     * Returns null, never an empty list, when nothing was collected.
     */
    public ArrayList<HttpFileResponseInfo> getResponseInfoList() {
        if (responseInfoList != null && responseInfoList.size() > 0) {
            return responseInfoList;
        }
        return null;
    }

    public String getAttachIDForCYServer() {
        return mAttachIDArray;
    }

    public String getIDForCYServer() {
        return mIDArray;
    }

    /**
     * Null for instances from the public constructor; the same map is returned, so reading it
     * during uploadFile() shows partial results.
     */
    public ConcurrentHashMap<String, HttpFileResponse> getHttpFileResponseHashMap() {
        return httpFileResponses;
    }

    /**
     * "head" switches reply parsing to the avatar URL; only the pool path reads this field, as the
     * web overload takes its own type argument.
     */
    private final String type;

    /**
     * Collects the pool path's inputs; each setter returns the builder for chaining, and build()
     * sets up the pool at once, so the file list must be set before it.
     */
    public static class Builder {

        private final Context context;
        private ArrayList<Uri> filePathList = null;
        private String interfaceImgUrl = null;
        private String cookies = null;
        private String type = null;
        private CountDownLatch lach;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder filePathList(ArrayList<Uri> filePathList) {
            this.filePathList = filePathList;
            return this;
        }

        public Builder interfaceImgUrl(String interfaceImgUrl) {
            this.interfaceImgUrl = interfaceImgUrl;
            return this;
        }

        /**
         * Sets the value sent as the cookie request header.
         */
        public Builder cooike(final String cik) {
            this.cookies = cik;
            return this;
        }

        public Builder countDownLatch(CountDownLatch lach) {
            this.lach = lach;
            return this;
        }

        public Builder type(String flag) {
            this.type = flag;
            return this;
        }

        public HttpFileTransport build() {
            return new HttpFileTransport(this);
        }
    }
}
