/*
 * Wraps LocalBasicWsApi account calls behind the UserInfo interface, turning each service result
 * code into either onResult with a Bundle or onError with an ErrInfo carrying that code (0 means
 * success). Most request methods read uid, tkt and appId from the caller's Bundle via KVUtils,
 * report 4017 when the input check fails, then start an asynchronous request and return 0 to show
 * it was started. The free-call and bind lookups instead load the stored ticket entity for appId
 * from LocalComplexProvider and branch on its login source. For "360" logins they first query a
 * phone number over QucRpc on a background thread, falling back to the "phone" field of the basic
 * user info. Device ID sync finds the bound device whose sid equals the refresh ticket and uploads
 * the system device id when the two differ. The only instance state is the wsApi client built in
 * the constructor and shared by every call.
 */
package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.Device;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.FLOG;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.LocalBasicWsApi;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：用户信息获取服务，管理用户信息获取，修改操作
 */
public class CoolUserInfo2 implements UserInfo {
    
    private static final String TAG = "CoolUserInfo2";
    /**
     * Single service client used by every request in this class; callbacks from it drive all
     * listener notifications.
     */
    private LocalBasicWsApi wsApi = null;
    /**
     * Builds the shared wsApi from the given Context, passing null as its second constructor
     * argument.
     */
    public CoolUserInfo2(Context context){
        wsApi = new LocalBasicWsApi(context, null);
    }
    
    /**
     * Unlike the listener-based methods, returns a ResultFutureHandler at once; it is completed
     * later from the wsApi callback, or immediately with error 4017 when uid, tkt or appId is
     * empty.
     */
    @Override
    public ResultFuture<Bundle> getBasicUserInfoSync(Bundle args, Handler handler,
            OnResultListener l) {
        final String uid = KVUtils.get(args, "uid");
        final String tkt = KVUtils.get(args, "tkt");
        final String appId = KVUtils.get(args, "appId");
        // Log prefix for this call, including the whole input Bundle, so each log line of one
        // request can be grouped together.
        final String prefix = "[3.1.0][getBasicUserInfoSync][appId:" + appId + "][input:" + args + "]";
        final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, l);
        if ((TextUtils.isEmpty(uid) || TextUtils.isEmpty(tkt) || TextUtils.isEmpty(appId))
                && future != null) {
            future.onError(new ErrInfo(4017));
        } else {
            LOG.d(TAG, prefix + " get basic user info sync ...");
            // The callback maps rcode 0 to onResult with the returned Bundle and any other rcode
            // to an ErrInfo carrying that same code.
            wsApi.getBasicUserInfo(uid, tkt, appId, new LocalBasicWsApi.OnBundleListener() {
                @Override
                public void onDone(int rcode, Bundle userInfo) {
                    LOG.i(TAG, prefix + " get basic user info sync(" + rcode + "," + userInfo + ")");
                    if (future != null) {
                        if (rcode == 0) {
                            future.onResult(userInfo);
                            
                        } else {
                            future.onError(new ErrInfo(rcode));
                        }
                    }
                }
            });
        }
        // The same future is returned on both paths, so callers always get a non-null handle to
        // wait on or attach to.
        return future;
    }
    
    /**
     * 基本信息
     * 
     * @param args Bundle, key, value <br>
     *            uid, tkt, appId
     * @param l OnUserInfoListener
     * @return 0:成功开始执行<br> >0: 错误码，请参见ErrInfo
     * @see OnUserInfoListener
     * @see ErrInfo
     */
    @Override
    public int getBasicUserInfo(Bundle args, final UserInfo.OnUserInfoListener l) {
        // Goes through doPostHttp, which copies appId to "appid", performs no argument check and
        // always returns 0; missing uid or tkt surface only as a service rcode in onError.
        return doPostHttp("user/get_basic_user_info", args, l);
    }
    
    /**
     * 详细信息
     * 
     * @param args Bundle, key, value <br>
     *            uid, tkt, appId
     * @param l OnUserInfoListener
     * @return 0:成功开始执行<br> >0: 错误码，请参见ErrInfo
     * @see OnUserInfoListener
     * @see ErrInfo
     */
    @Override
    public int getDetailUserInfo(Bundle args, final UserInfo.OnUserInfoListener l) {
        // Same path as getBasicUserInfo with a different service method name, so the same argument
        // handling and 0 return apply.
        return doPostHttp("user/get_detail_user_info", args, l);
    }
    
    /**
     * 获取用户LOGO（本地缓存路径）
     * 
     * @param args Bundle, key, value <br>
     *            uid<br>
     *            logo_url 或 headimage
     * @param l OnUserInfoListener
     * @return 0:成功开始执行<br> >0: 错误码，请参见ErrInfo
     * @see OnUserInfoListener
     * @see ErrInfo
     */
    @Override
    public int getUserPhoto(Bundle args, final UserInfo.OnUserInfoListener l) {
        // Starts as the argument error code and becomes 0 only after the logo request has been
        // started.
        int rCode = 4017;
        final String uid = KVUtils.get(args, "uid");
        // "logo_url" wins; "headimage" is read only when "logo_url" is empty, so callers may pass
        // either key.
        String photoUrl = KVUtils.get(args, "logo_url");
        if (TextUtils.empty(photoUrl)) {
            photoUrl = KVUtils.get(args, "headimage");
        }
        // The prefix tags this request's log lines with uid and the chosen photo address.
        final String prefix = "[getCachePhoto][uid:" + uid + "][photoUrl:" + photoUrl + "]";
        if (TextUtils.isEmpty(uid, photoUrl) && l != null) {
            l.onError(new ErrInfo(rCode));
        } else {
            LOG.d(TAG, prefix + "do stsrt get Cache Photo info");
            wsApi.getUserLogo(uid, photoUrl, new LocalBasicWsApi.OnGetUserLogoListener() {
                @Override
                public void onDone(int rcode, String photoPath) {
                    LOG.i(TAG, prefix + " get Cache Photo info( rcode:" + rcode + ", photoPath:"
                            + photoPath + ")");
                    if (l != null) {
                        Bundle mBundle = new Bundle();
                        if (rcode == 0) {
                            // The same local path is stored under two keys, "localAvatarUrl" and
                            // "logo_path", so callers reading either key get the cached file.
                            mBundle.putString("localAvatarUrl", photoPath);
                            mBundle.putString("logo_path", photoPath);
                            l.onResult(mBundle);
                        } else {
                            l.onError(new ErrInfo(rcode));
                        }
                    }
                }
            });
            // Set after getUserLogo is called, so 0 means the asynchronous lookup was started, not
            // that it succeeded.
            rCode = 0;
        }
        return rCode;
    }
    
    /**
     * 修改用户信息
     * 
     * @param args Bundle, key, value <br>
     *            uid, tkt, appId<br>
     *            changetype password or userinfo<br>
     *            <br>
     *            Key oldpassword<br>
     *            Key newpassword<br>
     *            <br>
     *            Key userinfo_key<br>
     *            Key userinfo_value<br>
     * @param l OnUserInfoListener
     * @return 0:成功开始执行<br> >0: 错误码，请参见ErrInfo
     * @see OnUserInfoListener
     * @see ErrInfo
     * @see UserInfo
     */
    @Override
    public int changeUserInfo(Bundle args, final UserInfo.OnUserInfoListener l) {
        // Dispatches on "changetype": "password" calls changePassword, "userinfo" branches on
        // "userinfo_key" (headimage, nickname, or any other item via updateUserItem). Any other
        // changetype starts nothing, calls no listener and still returns 0.
        final String uid = KVUtils.get(args, "uid");
        String tkt = KVUtils.get(args, "tkt");
        final String appId = KVUtils.get(args, "appId");
        final String changeType = KVUtils.get(args, "changetype");
        // The prefix holds uid, appId and changeType only; passwords and ticket are kept out of
        // it.
        final String prefix = " change UserInfo [uid:" + uid + "][appId:" + appId + "]][changeType:" + changeType + "]";
        if (TextUtils.equal(changeType, "password")) {
            final String oldPassword = KVUtils.get(args, "oldpassword");
            final String newPassword = KVUtils.get(args, "newpassword");
            // The check covers both passwords in addition to uid, tkt and appId before
            // changePassword is called.
            if (TextUtils.isEmpty(uid, tkt, appId, oldPassword, newPassword) && l != null) {
                l.onError(new ErrInfo(4017));
                return 4017;
            } else {
                // Both passwords are masked as "..." in the log line.
                LOG.i(TAG, prefix + "[oldPassword : ... ][newPassword : ... ]start...");
                wsApi.changePassword(uid, tkt, oldPassword, newPassword, appId, new LocalBasicWsApi.OnCommonListener() {
                    @Override
                    public void onDone(int rcode) {
                        LOG.i(TAG, prefix + " change Password ( rode:" + rcode + ")");
                        if (l != null) {
                            Bundle mBundle = new Bundle();
                            if (rcode == 0) {
                                // Success carries only "code" = 0; the new password is not echoed
                                // back.
                                mBundle.putInt("code", 0);
                                l.onResult(mBundle);
                            } else {
                                l.onError(new ErrInfo(rcode));
                            }
                        }
                    }
                });
            }
        } else if (TextUtils.equal(changeType, "userinfo")) {
            final String key = KVUtils.get(args, "userinfo_key");
            final String value = KVUtils.get(args, "userinfo_value");
            LOG.i(TAG, prefix + "[key : " + key + " ][value : " + value + " ]start...");
            // changeType is already known to equal "userinfo" here; key and value must also be
            // present before any branch below runs.
            if (TextUtils.isEmpty(uid, tkt, changeType, appId, key, value)) {
                if (l != null) {
                    l.onError(new ErrInfo(4017));
                    return 4017;
                }
            } else if (TextUtils.equal(key, "headimage")) {
                // A value naming an existing local file is checked before URL validity, so it is
                // uploaded first and then set as headimage; otherwise a valid URL is set directly.
                if (ValidUtils.isLoaclFileExists(value)) {
                    changUserPhotoFromLocal(appId, uid, tkt, value, l);
                } else if (ValidUtils.isUrlValid(value)) {
                    changUserPhotoFromNet(appId, uid, tkt, value, l);
                } else {
                    LOG.e(TAG, prefix + "changUserPhoto error photo is not url&local");
                    if (l != null) {
                        l.onError(new ErrInfo(4017));
                    }
                    // Neither a local file nor a URL: the listener gets 4017 and the same code is
                    // returned synchronously.
                    return 4017;
                }
            } else if (TextUtils.equal(key, "nickname")) {
                LOG.d(TAG, prefix + "do change nickname info");
                // Nickname has its own service call with appId as the first argument, unlike
                // updateUserItem below.
                wsApi.changNickname(appId, uid, tkt, value, new LocalBasicWsApi.OnCommonListener() {
                    @Override
                    public void onDone(int rcode) {
                        LOG.i(TAG, prefix + " change User Info nickname ( rode:" + rcode + ")");
                        if (l != null) {
                            Bundle mBundle = new Bundle();
                            if (rcode == 0) {
                                mBundle.putInt("code", 0);
                                l.onResult(mBundle);
                            } else {
                                l.onError(new ErrInfo(rcode));
                            }
                        }
                    }
                });
                
            }else {
                LOG.d(TAG, prefix + "do other user info");
                // Any key other than headimage and nickname is sent as a generic key/value item
                // update.
                wsApi.updateUserItem(uid, tkt, key, value, appId, new LocalBasicWsApi.OnCommonListener() {
                    @Override
                    public void onDone(int rcode) {
                        LOG.i(TAG, prefix + " change User Info Other UserItem ( rode:" + rcode + ")");
                        if (l != null) {
                            Bundle mBundle = new Bundle();
                            if (rcode == 0) {
                                mBundle.putInt("code", 0);
                                l.onResult(mBundle);
                            } else {
                                l.onError(new ErrInfo(rcode));
                            }
                        }
                    }
                });
                
            }
        }
        // Reached after a request was started, and also for changetype values that match no
        // branch.
        return 0;
    }
    
    /**
     * 上传图片从本地 修改用户信息<br>
     * 
     * @param l OnUserInfoListener
     * @see OnUserInfoListener
     */
    private void changUserPhotoFromLocal(final String appId, final String uid, final String tkt,
            String localPath, final OnUserInfoListener l) {
        // Two-step photo change: upload the local file, read the uploaded address from the
        // response, then set it as headimage via changUserPhotoFromNet, which reports to the same
        // listener.
        final String prefix = " changUserPhotoFromLocal [uid:" + uid + "][appId:" + appId + "][tkt: ... ][localPath:" + localPath + "]";
        LOG.d(TAG, prefix + "do chang user photo from local");
        wsApi.uploadLogo(uid, tkt, localPath, new LocalBasicWsApi.OnUploadLogoListener() {
            @Override
            public void onDone(int rcode, String detail) {
                LOG.i(TAG, prefix + " changUserPhotoFromLocal ( rode:" + rcode + "detail:" + detail + ")");
                if(l != null){
                    // Success needs both rcode 0 and a non-empty detail; otherwise the upload
                    // rcode is forwarded as the error.
                    if(rcode == 0 && !TextUtils.isEmpty(detail)){
                        try{
                            // detail is parsed as a JSON array and only its first element's "path"
                            // is used; e.g. [{"path":"x"}] makes fileUrl "x" and the headimage
                            // update is sent with "x".
                            JSONArray fileArray = new JSONArray(detail);
                            if(fileArray != null && fileArray.length() > 0){
                                JSONObject jsonObject = fileArray.getJSONObject(0);
                                String fileUrl = jsonObject.getString("path");
                                changUserPhotoFromNet(appId, uid, tkt, fileUrl, l);
                            }else{
                                l.onError(new ErrInfo(4001));
                            }
                        }catch (Throwable t) {
                            l.onError(new ErrInfo(4001));
                            LOG.e(TAG, prefix + "changUserPhotoFromLocal error" + t);
                        }
                    }else{
                        l.onError(new ErrInfo(rcode)); 
                    }
                }
            }
        });
    }

    /**
     * 上传图片从远程 修改用户信息<br>
     * 
     * @param l OnUserInfoListener
     * @see OnUserInfoListener
     */
    private void changUserPhotoFromNet(String appId, final String uid, final String tkt,
            String localPath, final OnUserInfoListener l) {
        // localPath here holds the image address to store, either a URL from changeUserInfo or the
        // path returned by the upload; it is logged in full while the ticket is masked.
        final String prefix = " changUserPhotoFromNet [uid:" + uid + "][appId:" + appId + "][tkt: ... ][localPath:" + localPath + "]";
        LOG.d(TAG, prefix + "do chang user photo from net");
        // The item key is fixed to "headimage"; the returned userInfo Bundle is ignored and the
        // listener gets only "code" = 0 on success.
        wsApi.updateHeadImage(uid, tkt, "headimage", localPath, appId, new LocalBasicWsApi.OnBundleListener() {
            @Override
            public void onDone(int rcode, Bundle userInfo) {
                LOG.i(TAG, prefix + " change User Info headimage ( rode:" + rcode + ")");
                // As in the other callbacks in this class, a null listener is skipped.
                if (l == null) {
                    return;
                }
                if (rcode == 0) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("code", 0);
                    l.onResult(mBundle);
                } else {
                    l.onError(new ErrInfo(rcode));
                }
            }
        });
    }
    /**
     * Needs appId, then reads the stored ticket for it; a missing or invalid ticket reports 4016.
     * Login source "360" goes through the QucRpc phone lookup, "qiku" asks the free-call service
     * directly with an empty phone, and any other source reports 2.
     */
    @Override
    public void getFreeCall(Context mContext, String appId, String type,final OnUserInfoListener listener) {
        Provider mProvider = LocalComplexProvider.get(mContext);
        if(TextUtils.isEmpty(appId)){
            FLOG.w("CoolUserInfo2", "[appId:" + appId + "]getFreeCall (error)illegal_argument");
            listener.onError(new ErrInfo(4017));       
        }else{
            TKTEntity mTKTEntity = mProvider.getTKT(appId);
            if(mTKTEntity != null && TKTEntity.valid(mTKTEntity)){
                String loginSource = mTKTEntity.getLoginSource();
                if(TextUtils.equal(loginSource, "360")){
                    FLOG.d("CoolUserInfo2", "[appId:" + appId + "][loginSource:" + loginSource + "]getFreeCall get360FreeCall");
                    get360FreeCall(mContext, mTKTEntity, appId, type, listener);
                }else if(TextUtils.equal(loginSource, "qiku")){
                    FLOG.d("CoolUserInfo2", "[appId:" + appId + "][loginSource:" + loginSource + "]getFreeCall getQikuFreeCall");
                    // For "qiku" logins no phone is looked up locally; an empty string is passed
                    // as the input phone to getFreeCallInfo.
                    getQikuFreeCall(mContext,"",appId,type, mTKTEntity,listener);
                }else {
                    FLOG.w("CoolUserInfo2", "getFreeCall error loginSource error");
                    listener.onError(new ErrInfo(2));   
                }
            }else{
                FLOG.w("CoolUserInfo2", "[appId:" + appId + "]getFreeCall (error)user_unlogined");
                listener.onError(new ErrInfo(4016));       
            }
        }
    }

    /**
     * Chains up to three asynchronous steps: the QucRpc phone query, an optional getBasicUserInfo
     * fallback, then getQikuFreeCall with whichever phone was found. Both an RPC error and an
     * empty RPC result use the fallback; 1136 is reported when the fallback phone is empty too.
     */
    private void get360FreeCall(final Context mContext, final TKTEntity mTKTEntity,final String appId,
            final String type, final OnUserInfoListener listener) {
        final String prefix = "[appId:" + appId + "][type:" + type + "]";
        FLOG.d("CoolUserInfo2", prefix+"get360FreeCall start...");
        doGet360FreeCall(mContext, mTKTEntity, new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
                FLOG.i("CoolUserInfo2", prefix+"[rpcResponseInfo :" +  rpcResponseInfo.getString() + "] get360FreeCall (onRpcSuccess)");
                // The RPC response string is treated as the phone number itself.
                String phone = rpcResponseInfo.getString();
                if(TextUtils.empty(phone)){
                    FLOG.i("CoolUserInfo2", prefix+"get360FreeCall 360 phone null get qiku phone");
                    // Builds the uid, tkt and appId Bundle that getBasicUserInfo expects, taken
                    // from the stored ticket instead of caller input.
                    Bundle input = new Bundle();
                    KVUtils.put(input, "uid", mTKTEntity.getUID());
                    KVUtils.put(input, "tkt", mTKTEntity.getTKT());
                    KVUtils.put(input, "appId", appId);
                   getBasicUserInfo(input, new OnUserInfoListener() {
                        @Override
                        public void onResult(Bundle userInfo) {
                            FLOG.d("CoolUserInfo2", prefix+"getBasicUserInfo (userInfo)" + userInfo);
                            // The fallback reads "phone" from the basic user info Bundle returned
                            // by the service.
                            String phone = KVUtils.get(userInfo, "phone");
                            if (TextUtils.isEmpty(phone)) {
                                FLOG.w("CoolUserInfo2", prefix+"360 phone null qiku phone null");
                                listener.onError(new ErrInfo(1136));
                            } else {
                                FLOG.i("CoolUserInfo2", prefix+"[qikuphone:" + phone + "]360 phone null qiku phone not null");
                                getQikuFreeCall(mContext, phone, appId, type, mTKTEntity, listener);
                            }
                        }

                        @Override
                        public void onError(ErrInfo error) {
                            FLOG.e("CoolUserInfo2", prefix+"360 phone null qiku phone error" + error.getMessage());
                            listener.onError(error);
                        }
                    });
                }else{
                    FLOG.i("CoolUserInfo2", prefix+"360 phone succeed");
                    // A non-empty RPC phone skips the basic info fallback and goes straight to the
                    // free-call service.
                    getQikuFreeCall(mContext,phone,appId,type, mTKTEntity,listener);  
                }
            }

            @Override
            public void onRpcError(int errorCode, int subErrorCode, String strFriendlyMsg,
                    RpcResponseInfo rpcResponseInfo) {
                FLOG.w("CoolUserInfo2", prefix+"[ i :" + errorCode + "][i1 : " + subErrorCode + "][s : " + strFriendlyMsg + "]get360FreeCall (onRpcError) 360 phone error get qiku phone");
                // An RPC failure takes the same fallback as an empty phone; its codes and message
                // are only logged.
                Bundle input = new Bundle();
                KVUtils.put(input, "uid", mTKTEntity.getUID());
                KVUtils.put(input, "tkt", mTKTEntity.getTKT());
                KVUtils.put(input, "appId", appId);
                getBasicUserInfo(input, new OnUserInfoListener() {
                    @Override
                    public void onResult(Bundle userInfo) {
                        FLOG.d("CoolUserInfo2", prefix+"getBasicUserInfo (userInfo)" + userInfo);
                        String phone = KVUtils.get(userInfo, "phone");
                        if (TextUtils.isEmpty(phone)) {
                            FLOG.i("CoolUserInfo2", prefix+"360 phone error qiku phone null");
                            listener.onError(new ErrInfo(1136));
                        } else {
                            FLOG.i("CoolUserInfo2", prefix+"[qikuphone:" + phone + "]360 phone error qiku phone not null");
                            getQikuFreeCall(mContext, phone, appId, type, mTKTEntity, listener);
                        }
                    }

                    @Override
                    public void onError(ErrInfo error) {
                        // Errors from the basic info request reach the caller unchanged.
                        listener.onError(error);
                    }
                });
            }
        });
    }
    /**
     * Sends the ticket's uid, tkt and login source with the given phone and type to
     * getFreeCallInfo. On rcode 0 the listener receives code, uid, phone, pwd, jid and a devid
     * computed locally by Device.getFreeCallDeviceId.
     */
    private void getQikuFreeCall(final Context mContext,String inputPhone,final String appId,
            String type, TKTEntity mTKTEntity, final OnUserInfoListener listener) {
        String uid = mTKTEntity.getUID();
        String tkt = mTKTEntity.getTKT();
        String loginSource = mTKTEntity.getLoginSource();
        // Logs the phone and uid but not the ticket.
        final String prefix = "[uid:" + uid + "][appId:" + appId + "][Phone:" + inputPhone + "][loginSource:" + loginSource + "]][type:" + type + "]";   
        LOG.d("CoolUserInfo2", prefix +"getQikuFreeCall");
        wsApi.getFreeCallInfo(appId, uid, tkt, type, inputPhone,loginSource, new LocalBasicWsApi.OnGetFreeCallListener() {
            @Override
            public void onDone(int rcode, String uid, String phone, String jid,
                    String pwd) {
                FLOG.i("CoolUserInfo2", prefix +"getQikuFreeCall ( rcode:" + rcode + ")");
                if(listener != null){
                    if(rcode == 0){
                        Bundle result = new Bundle();
                        KVUtils.put(result, "code", 0);
                        // uid here is the callback parameter, which shadows the local uid, so the
                        // value returned by the service is the one reported.
                        KVUtils.put(result, "uid", uid);
                        KVUtils.put(result, "phone", phone);
                        KVUtils.put(result, "pwd", pwd);
                        KVUtils.put(result, "jid", jid);
                        // devid comes from the device, not from the service response.
                        KVUtils.put(result, "devid", Device.getFreeCallDeviceId(mContext));
                        listener.onResult(result);
                    }else{
                        listener.onError(new ErrInfo(rcode));
                    }
                }
            }
        });
    }


    /**
     * 在后台线程通过360账号接口查询安全手机号，结果回调到主线程
     */
    private void doGet360FreeCall(final Context mContext, final TKTEntity mTKTEntity, final IQucRpcListener listener) {
        // The RPC setup and request run on Executor rather than the calling thread; the ticket's Q
        // and T values go out as cookies and its qid as a form parameter.
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                String q = mTKTEntity.getQ();
                String t = mTKTEntity.getT();
                String qid = mTKTEntity.getqid();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("qid", qid));
    
                Map<String, String> cookie = new HashMap<String, String>();
                cookie.put("Q", q);
                cookie.put("T", t);
                ClientAuthKey mAuthKey = new ClientAuthKey("YOUR_APP_FROM", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
                // A new QucRpc is created per call and given the main Looper along with the
                // caller's listener.
                QucRpc getSecurityInfo = new QucRpc(mContext,mAuthKey,Looper.getMainLooper(),listener);
                // Asks for a string response for "secmobile" from the
                // "CommonAccount.getSecurityInfo" method.
                getSecurityInfo.request("CommonAccount.getSecurityInfo",params, cookie,
                        null,CoreConstant.ResponseDataType.RESPONSE_STRING,"secmobile");
            }
        });
        
    }

    /**
     * 获取用户绑定的设备号<br>
     * 
     * @param l OnGetBindListener
     * @see OnGetBindListener
     */
    @Override
    public int getBindDevice(Bundle args, final OnGetBindListener l) {
        // Stays at the argument error code unless the bind-device request is started.
        int rCode = 4017;
        final String uid = KVUtils.get(args, "uid");
        final String tkt = KVUtils.get(args, "tkt");
        final String appId = KVUtils.get(args, "appId");

        if ((TextUtils.isEmpty(uid) || TextUtils.isEmpty(tkt) || TextUtils.isEmpty(appId)) && l != null) {
            l.onError(new ErrInfo(4017));
            
        } else {
            final String prefix = "get bind device [uid:" + uid + "][appId:" + appId + "]";
            LOG.d(TAG, prefix + "do get bind device");
            // Uses the caller's tkt and passes "0" as the fourth argument; updateDeviceId calls
            // the same service with a refresh ticket and "".
            wsApi.getBindDevice(appId, uid, tkt, "0", new LocalBasicWsApi.OnGetBindDeviceListener() {
                @Override
                public void onDone(int rcode, List<Bundle> bundles) {
                    LOG.i(TAG, prefix + "get bind device ( rode:" + rcode + ")");
                    if (l != null) {
                        Bundle mBundle = new Bundle();
                        if (rcode == 0) {
                            mBundle.putInt("code", 0);
                            // On success the listener receives a Bundle holding only "code" = 0
                            // plus the device Bundle list from the service as a second argument.
                            l.onResult(mBundle,bundles);
                        } else {
                            l.onError(new ErrInfo(rcode));
                        }
                    }
                }
            });
            rCode = 0;
        }
        return rCode;
    }

    @Override
    public int getQihooToken(Bundle args, final UserInfo.OnUserInfoListener l) {
        int rCode = 4017;
        final String uid = KVUtils.get(args, "uid");
        final String tkt = KVUtils.get(args, "tkt");
        final String appId = KVUtils.get(args, "appId");
        // The access token is read from "accessToken" and passed through without any check.
        String access_token = KVUtils.get(args, "accessToken");
        // Only uid and appId are checked; tkt and the access token may be empty and are sent as
        // they are.
        if (TextUtils.isEmpty(uid, appId) && l != null) {
            l.onError(new ErrInfo(4017));
        } else {
            final String prefix = " getQihooToken [uid:" + uid + "][appId:" + appId + "]][tkt: ... ][access_token: ... ]";
            LOG.d(TAG, prefix + " get qihoo token...");
            // The source argument is fixed to "360".
            wsApi.getQihooToken(appId, uid, tkt, access_token,"360",new LocalBasicWsApi.OnGetQihooTokenListener() {
                @Override
                public void onDone(int rcode, String rtnmsg,String taccesstoken,
                        String tuid,String tcookie,String qcookie) {
                    LOG.i(TAG, prefix + "getQihooToken ( rode:" + rcode + ")");
                    if (l != null) {
                        Bundle mBundle = new Bundle();
                        if (rcode == 0) {
                            mBundle.putInt("code", 0);
                            // Only tuid and taccesstoken are returned; rtnmsg, tcookie and qcookie
                            // from the service are dropped.
                            mBundle.putString("tuid", tuid);
                            mBundle.putString("taccesstoken", taccesstoken);
                            l.onResult(mBundle);
                        } else {
                            l.onError(new ErrInfo(rcode));
                        }
                    }
                }
            });
            rCode = 0;
        }
        return rCode;
    }
    
    @Override
    public int refreshQihooToken(Bundle args, final UserInfo.OnUserInfoListener l) {
        int rCode = 4017;
        final String uid = KVUtils.get(args, "uid");
        final String tkt = KVUtils.get(args, "tkt");
        final String appId = KVUtils.get(args, "appId");
        String access_token = KVUtils.get(args, "accessToken");
        if (TextUtils.isEmpty(uid, appId) && l != null) {
            l.onError(new ErrInfo(4017));
        } else {
            final String prefix = " refreshQihooToken [uid:" + uid + "][appId:" + appId + "]][tkt: ... ][access_token: ... ]";
            LOG.d(TAG, prefix + " refresh qihoo token...");
            wsApi.refreshQihooToken(appId, uid, tkt, access_token,"360",new LocalBasicWsApi.OnGetQihooTokenListener() {
                @Override
                public void onDone(int rcode, String rtnmsg,String taccesstoken,
                        String tuid,String tcookie,String qcookie) {
                    LOG.i(TAG, prefix + "refreshQihooToken ( rode:" + rcode + ")");
                    if (l != null) {
                        Bundle mBundle = new Bundle();
                        if (rcode == 0) {
                            mBundle.putInt("code", 0);
                            mBundle.putString("tuid", tuid);
                            mBundle.putString("taccesstoken", taccesstoken);
                            l.onResult(mBundle);
                        } else {
                            l.onError(new ErrInfo(rcode));
                        }
                    }
                }
            });
            rCode = 0;
        }
        return rCode;
    }
    
    @Override
    public int getUserInfoAnd360Bind(Context mContext,String appId,OnUserInfoListener listener){
        // 4017 for a missing appId, 4016 for a missing or invalid ticket, and 0 for any valid
        // ticket whichever branch ran.
        int rcode = 4017;
        Provider mProvider = LocalComplexProvider.get(mContext);
        if(TextUtils.isEmpty(appId)){
            listener.onError(new ErrInfo(4017));       
            FLOG.w("CoolUserInfo2", "[appId:" + appId + "]getUserInfoAnd360Bind (error)illegal_argument");
        }else{
            TKTEntity mTKTEntity = mProvider.getTKT(appId);
            if(mTKTEntity != null && TKTEntity.valid(mTKTEntity)){
                String uid = mTKTEntity.getUID();
                String tkt = mTKTEntity.getTKT();
                String loginSource = mTKTEntity.getLoginSource();
                if(TextUtils.equal(loginSource, "360")){
                    FLOG.d("CoolUserInfo2", "[appId:" + appId + "][loginSource:" + loginSource + "]getUserInfoAnd360Bind get360QikuCall");
                    get360QikuCall(mContext,mTKTEntity,appId,listener);
                }else if(TextUtils.equal(loginSource, "qiku")){
                    FLOG.d("CoolUserInfo2", "[appId:" + appId + "][loginSource:" + loginSource + "]getUserInfoAnd360Bind getBasicUserInfo");
                    // Builds the getBasicUserInfo input from the stored ticket, so the caller's
                    // listener gets the service's basic info Bundle unchanged.
                    Bundle input = new Bundle();
                    KVUtils.put(input, "uid", uid);
                    KVUtils.put(input, "tkt", tkt);
                    KVUtils.put(input, "appId", appId);
                    getBasicUserInfo(input, listener);  
                }else {
                    LOG.w(TAG, "get Call error loginSource error");
                    listener.onError(new ErrInfo(2));   
                }
                rcode = 0;
            }else {
                listener.onError(new ErrInfo(4016));
                FLOG.w("CoolUserInfo2", "[appId:" + appId + "]getUserInfoAnd360Bind (error)user_unlogined");
                rcode = 4016;
            } 
        }
        return rcode;
    }

    
    @Override
    public int getAccessToken(Bundle args, final UserInfo.OnUserInfoListener listener) {
        int rcode = 4017;
        final String uid = KVUtils.get(args, "uid");
        final String tkt = KVUtils.get(args, "tkt");
        final String appId = KVUtils.get(args, "appId");
        if (TextUtils.isEmpty(uid, tkt, appId) && listener != null) {
            listener.onError(new ErrInfo(4017));       
        } else {
            wsApi.getTokenImplicit(uid, tkt,appId , "get_basic_userinfo", new LocalBasicWsApi.OnTokenListener() {
                @Override
                public void onDone(int rcode, String openId, String accessToken,
                        String refreshToken, long expiresin) {
                    if (rcode == 0) {
                        if (listener != null) {
                            Bundle result = new Bundle();
                            KVUtils.put(result, "openId", openId);
                            KVUtils.put(result, "accessToken", accessToken);
                            KVUtils.put(result, "refreshToken", refreshToken);
                            // expiresin is stored unchanged under "expireTimeMillis" as a long.
                            KVUtils.put(result, "expireTimeMillis", expiresin);
                            listener.onResult(result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new ErrInfo(rcode));
                        }
                    }
                }
        });
            // Set only after getTokenImplicit is called; the argument-error path keeps 4017.
            rcode = 0;
        }
        return rcode;
    }

    @Override
    public int doPostHttp(String method, Bundle params,
            final OnUserInfoListener listener) {
        // Copies the "appId" value into a lowercase "appid" key in the caller's own Bundle before
        // posting it.
        KVUtils.put(params, "appid", KVUtils.get(params, "appId"));
        wsApi.doPostHttp(method, params, new LocalBasicWsApi.OnBundleListener() {
            @Override
            public void onDone(int rcode, Bundle bundle) {
                if(rcode == 0) {
                    if(listener != null){
                        listener.onResult(bundle);
                    }
                }else{
                    if(listener != null){
                        listener.onError(new ErrInfo(rcode));
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int doThirdPostHttp(String method, Bundle params,
            final OnUserInfoListener listener) {
        wsApi.doPostThirdHttp(method, params, new LocalBasicWsApi.OnBundleListener() {
            @Override
            public void onDone(int rcode, Bundle bundle) {
                if(rcode == 0) {
                    if(listener != null){
                        listener.onResult(bundle);
                    }
                }else{
                    if(listener != null){
                        listener.onError(new ErrInfo(rcode));
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int updateDeviceId(final Context mContext,Bundle input, final OnUserInfoListener listener) {
        final String appId = KVUtils.get(input, "appId");
        final String uid = KVUtils.get(input, "uid");
        Provider mProvider = LocalComplexProvider.get(mContext);
        int rcode = 0;
        // The listener is called directly here and in the 4016 branch, so callers must pass one.
        if(TextUtils.isEmpty(appId, uid)){
            listener.onError(new ErrInfo(4017));    
            rcode = 4017;
        }else{
            RTKTEntity mRTKTEntity = mProvider.getRTKT();
            if(mRTKTEntity != null && RTKTEntity.valid(mRTKTEntity) && TextUtils.equal(uid, mRTKTEntity.getUID())){
                final String rtkt = mRTKTEntity.getRTKT();
                // 取系统设备号与设置中保存的设备号，与服务端绑定的设备号比对后同步
                final String newDeviceId = SystemUtils.getSystemDeviceId(mContext);
                final String settingDeviceId = SystemUtils.getSettingsDeviceId(mContext);
                // Passes the refresh ticket as the ticket argument and "" as the fourth argument.
                wsApi.getBindDevice(appId, uid, rtkt, "", new LocalBasicWsApi.OnGetBindDeviceListener() {
                    @Override
                    public void onDone(int rcode, List<Bundle> bundles) {
                        // A null device list is treated as a failure, and the service rcode is
                        // forwarded.
                        if(rcode == 0 && bundles != null){
                            doDealUpdateDeviceId(mContext,bundles, rtkt,newDeviceId,settingDeviceId,uid,appId,listener);
                        }else{
                            FLOG.w(TAG, "getBindDevice error rcode : " + rcode);
                            if(listener != null){
                                listener.onError(new ErrInfo(rcode)); 
                            }
                        }
                    }
                });
                rcode = 0;
            }else{
                listener.onError(new ErrInfo(4016)); 
                rcode = 4016;
            }
        }
        return rcode;
    }
    /**
     * Finds the bound device whose "sid" equals rtkt; netDeviceId stays "" when no entry matches.
     * Example: bundles [{devid A, sid r1}, {devid B, sid r2}] with rtkt r2 give netDeviceId B.
     */
    private void doDealUpdateDeviceId(final Context mContext, List<Bundle> bundles,
            String rtkt, final String newDeviceId, final String settingDeviceId, final String uid,
            final String appId, final OnUserInfoListener listener) {
        String netDeviceId = "";
        for(Bundle deviceBundle : bundles){
            String devid = KVUtils.get(deviceBundle, "devid");
            String sid = KVUtils.get(deviceBundle, "sid");
            if(TextUtils.equal(sid, rtkt)){
                netDeviceId = devid;
                break;
            }
        }
        final String prefix = "[netDeviceId : " + netDeviceId + "][settingDeviceId : " + settingDeviceId + "][uid : " + uid +
                "][appId : " + appId + "][newDeviceId : " + newDeviceId + "][rtkt : ... ]";
        // With netDeviceId B and a valid newDeviceId C, the server record is moved from B to C;
        // with newDeviceId B the next branch reports 10013.
        if(Device.valid(newDeviceId) && !TextUtils.equal(netDeviceId, newDeviceId)){
            FLOG.i(TAG, prefix + "netDevicdID != SystemDevicdID sync SystemDevicdID netDevicdID");
            wsApi.updateDeviceId(uid, rtkt, newDeviceId, netDeviceId, appId, new LocalBasicWsApi.OnCommonListener() {
                @Override
                public void onDone(int rcode) {
                    if(rcode == 0){
                        FLOG.d(TAG, prefix + "update Device Id ok");
                        if(listener != null){
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("rcode", 0);
                            listener.onResult(mBundle);
                        }
                        // The settings device id is replaced only after the server accepts the
                        // update, and after the listener has already been told of success.
                        SystemUtils.replaceSettingsDeviceId(mContext, newDeviceId,settingDeviceId);
                    }else{
                        FLOG.d(TAG, prefix + "update Device Id error rcode : " + rcode);
                        if(listener != null){
                            listener.onError(new ErrInfo(rcode)); 
                        }
                    }
                }
            });
        }else if(TextUtils.equal(netDeviceId, newDeviceId)){
            FLOG.d(TAG, prefix + "update Device Id ignore netDevicdID == SystemDevicdID ");
            if(listener != null){
                listener.onError(new ErrInfo(10013)); 
            }
        }else{
            // An invalid system device id that differs from the server's is not uploaded, yet the
            // listener still gets rcode 0.
            FLOG.i(TAG, prefix + "ignore...");
            if(listener != null){
                Bundle mBundle = new Bundle();
                mBundle.putInt("rcode", 0);
                listener.onResult(mBundle);
            }
        }
        
    }

    /**
     * Like get360FreeCall but stops after the phone lookup: a non-empty RPC phone is returned
     * alone under "360phone", while an empty phone or an RPC error hands the caller's listener to
     * getBasicUserInfo, so it receives the service's basic info Bundle.
     */
    private void get360QikuCall(Context mContext,final TKTEntity mTKTEntity,final String appId,final UserInfo.OnUserInfoListener listener) {
        final String uid = mTKTEntity.getUID();
        final String tkt = mTKTEntity.getTKT();
        final String prefix = "[appId:" + appId + "]";
        FLOG.d("CoolUserInfo2", prefix + "get360QikuCall start...");
        doGet360FreeCall(mContext, mTKTEntity, new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
                FLOG.i("CoolUserInfo2", prefix + " [rpcResponseInfo :" +  rpcResponseInfo.getString() + "] get360QikuCall (onRpcSuccess)");
                final String phone = rpcResponseInfo.getString(); 
                // The fallback input is built before the phone check and used only when the phone
                // is empty.
                Bundle input = new Bundle();
                KVUtils.put(input, "uid", uid);
                KVUtils.put(input, "tkt", tkt);
                KVUtils.put(input, "appId", appId);
                if(TextUtils.isEmpty(phone)){
                    FLOG.i("CoolUserInfo2", prefix + "360 call null get qiku phone");
                    getBasicUserInfo(input, listener);
                }else{
                    FLOG.i("CoolUserInfo2", prefix + "[360phone:" + phone + "]get360QikuCall succeed");
                    Bundle result = new Bundle();
                    KVUtils.put(result, "360phone", phone);
                    listener.onResult(result);
                }
            }

            @Override
            public void onRpcError(int errorCode, int subErrorCode,
                    String strFriendlyMsg, RpcResponseInfo rpcResponseInfo) {
                FLOG.i("CoolUserInfo2", prefix + "  [ i :" + errorCode + "][i1 : " + subErrorCode + "][s" + strFriendlyMsg +"]  get360QikuCall (onRpcError)");
                Bundle input = new Bundle();
                KVUtils.put(input, "uid", uid);
                KVUtils.put(input, "tkt", tkt);
                KVUtils.put(input, "appId", appId);
                // RPC error codes are only logged; the caller sees the basic info result or that
                // request's error.
                getBasicUserInfo(input, listener);
            }
        });
    }
}
