/*
 * Wraps the network calls of LocalBasicWsApi. Each public method forwards its arguments to the
 * matching superclass call and passes an inner listener that receives the raw result, then hands
 * it to the caller's listener through a CallbackHandler built from the method name, the inherited
 * handler and that listener. For login, LoginByQihoo, getBasicUserInfo, getUserLogo and
 * checkPassword, the inner listener first writes to the Provider given at construction. If that
 * write returns false, a server success code of 0 becomes 5003 before the caller sees it. Every
 * method returns whatever its superclass call returns.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.stat.DataEyeUtils;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.List;

/**
 * Adds no request logic of its own; every method adds only local persistence, reporting and
 * callback delivery on top of the superclass result.
 */
public class LocalWsApi extends LocalBasicWsApi {
    private static final String TAG = "LocalWsApi";

    /**
     * Set only by the constructor. getUserLogo and checkPassword skip their store step when it is
     * null, but getBasicUserInfo, login and LoginByQihoo call it directly after a success code, so
     * those paths need a non-null provider.
     */
    private Provider provider = null;

    public LocalWsApi(Context context, Handler handler, Provider provider) {
        super(context, handler);
        this.provider = provider;
    }

    /**
     * Passes the application context rather than the one given, so the instance keeps no reference
     * to a shorter-lived context such as an Activity; each call builds a new instance.
     */
    public static LocalWsApi get(Context context, Handler handler, Provider provider) {
        final Context appctx = context.getApplicationContext();
        return new LocalWsApi(appctx, handler, provider);
    }
    //獲取code
    public boolean getCode4Pay(String uid,String tkt,String appkey,final OnAuthCodeListener listener){
    	// Pure pass-through: no local state changes, and the caller's listener is handed to
    	// CallbackHandler without a null check.
    	return super.getCode4Pay(uid, tkt, appkey, new OnAuthCodeListener(){

			@Override
			public void onDone(final int rcode,final String code) {
				 // rcode and code are declared final so the anonymous callback can capture them.
				 new CallbackHandler("getCode4Pay", LocalWsApi.this.handler, listener) 
				 {
		                @Override
		                protected void callback() {
		                    listener.onDone(rcode,code);
		                }
		            }
				.exec();
			}
        	
        });
    	
    }
    //找回密码中，修改密码
    public boolean findpwdPhoneSetPwd(String country,String phone,String activatecode,String password,String appkey,final OnCommonListener listener){
    	// Same pass-through pattern as getCode4Pay; a non-zero rcode reaches the caller unchanged.
    	return super.findpwdPhoneSetPwd(country, phone, activatecode, password, appkey, new OnCommonListener(){
    		@Override
			public void onDone(final int rcode) {
				 new CallbackHandler("findpwdPhoneSetPwd", LocalWsApi.this.handler, listener) 
				 {
		                @Override
		                protected void callback() {
		                	listener.onDone(rcode);
		                }
		            }
				.exec();
			}
    	});
    	
    }
    //找回密码 获取验证码
    public boolean findpwdPhoneGetActivateCodeSafe(String country,String phone,String appkey,String captchakey, String captchavalue,final OnCommonListener listener){
    	// Forwards the captcha key and value entered by the user together with the phone details;
    	// nothing is stored locally.
    	return super.findpwdPhoneGetActivateCodeSafe(country, phone, appkey, captchakey, captchavalue, new OnCommonListener(){
    		@Override
			public void onDone(final int rcode) {
				 new CallbackHandler("findpwdPhoneGetActivateCodeSafe", LocalWsApi.this.handler, listener) 
				 {
		                @Override
		                protected void callback() {
		                	listener.onDone(rcode);
		                }
		            }
				.exec();
			}
    	});
    	
    }

  //获取用户头像 
    public synchronized boolean getUserLogo(final String uid, final String PhotoUrl, final OnGetUserLogoListener listener) {
        // Synchronized on this instance while the superclass call runs. The listener may be null,
        // as getBasicUserInfo passes null when it fetches the avatar in the background.
        return super.getUserLogo(uid, PhotoUrl, new OnGetUserLogoListener() {
            @Override
            public void onDone(final int rcode,final String  photoPath) {
            	
            	// On success the remote URL is saved under "headimage" and the downloaded file's
            	// path under "localAvatarUrl". With rcode 0 both entries are overwritten; with any
            	// other code the stored values stay as they were.
            	if((LocalWsApi.this.provider != null) && (rcode == 0)){
                    LocalWsApi.this.provider.putUserItem(uid, "headimage", PhotoUrl);
                    LocalWsApi.this.provider.putUserItem(uid, "localAvatarUrl", photoPath);
            	}
                // Needed because background callers pass null, in which case the result is stored
                // but not delivered.
                if (listener != null) {
                    new CallbackHandler("getUserLogo", LocalWsApi.this.handler, listener) {
                        @Override
                        protected void callback() {
                            listener.onDone(rcode,photoPath);
                        }
                    }.exec();
                }
            }
        });
    }

    // 获取用户基本信息
    public boolean getBasicUserInfo(final String uid, String tkt, String appId, final OnBundleListener listener) {
        // The caller always receives the bundle the server returned, even when saving it locally
        // failed.
        return super.getBasicUserInfo(uid, tkt, appId, new OnBundleListener() {
            @Override
            public void onDone(int rcode, final Bundle bundle) {
                if (rcode == 0) {
                    // Only a server success triggers the save. For example, server 0 with
                    // putUserInfo false gives rcode 5003, which is logged and delivered with the
                    // same bundle.
                    boolean ok = LocalWsApi.this.provider.putUserInfo(uid, bundle);
                    rcode = ok ? 0 : 5003;
                    if (rcode != 0) {
                        LOG.e(TAG, "[uid:" + uid + "][bundle:" + bundle + "] put user info failed");
                    }
                    // Runs whenever the server succeeded, even if the save above failed. The
                    // avatar request uses a null listener, so its result never reaches this
                    // method's caller; an empty or missing "headimage" skips it.
                    String PhotoUrl=KVUtils.get(bundle, "headimage");
                    if(!TextUtils.isEmpty(PhotoUrl)){
                    	getUserLogo(uid,PhotoUrl,null);
                    }
                }
                // rcode may have been reassigned above, so it is copied into a final variable for
                // the anonymous callback.
                final int frcode = rcode;
                new CallbackHandler("getBasicUserInfo", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(frcode, bundle);
                    }
                }.exec();
            }
        });
    }

    // 用户登录
    public boolean login(final String country, final String account, final String password, String appId,
            final OnLoginListener listener) {
        // Persists the credentials before the caller hears of the success, so by the time
        // listener.onDone sees 0 the RTKT entry is stored.
        return super.login(country, account, password, appId, new OnLoginListener() {
            @Override
            public void onDone(int rcode, final String uid, final String rtkt) {
                if (rcode == 0) {
                    // Stores the plain password passed in along with the returned uid and rtkt. If
                    // putRTKT returns false the code becomes 5003, the error is logged and no
                    // login is reported.
                    boolean ok = LocalWsApi.this.provider.putRTKT(new RTKTEntity(country, account, password, uid, rtkt,"qiku",account,"","",""));
                    rcode = ok ? 0 : 5003;
                    if (rcode != 0) {
                        // The password and rtkt are printed as "..." so they never reach the log.
                        LOG.e(TAG, "[account:" + account + "][password:...][uid:" + uid + "][rtkt:...] set rtkt failed");
                    }else{
                    	try{
                    		// Reporting runs only after a successful store. Any Throwable is
                    		// caught and logged as a warning, so reporting can never change the
                    		// code the caller receives.
                    		DataEyeUtils.report1Param("com.dataeye.DCAccount","login",String.class,uid);
                    	}catch(Throwable e){
                    		LOG.w(TAG, "DataEye  login erroe : "+e);
                    	}
                    }
                }
                final int frcode = rcode;
                new CallbackHandler("login", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(frcode, uid, rtkt);
                    }
                }.exec();
            }
        });
    }
    // 用户登录(QIHOO)
    public boolean LoginByQihoo(final String inputaccount,String qihooPassword,String text,String text2,String access_token,String key,String tappname,String tappid,String tuseinfo,String isSkip,final OnQihooLoginListener listener){
    	// qihooPassword is sent to the server, while text, text2 and access_token are not sent;
    	// they are only kept in the stored RTKTEntity on success.
    	return super.LoginByQihoo(inputaccount,qihooPassword,key,tappname,tappid,tuseinfo,isSkip, new OnQihooLoginListener() {
			
    		@Override
			public void onDone(int ircode, final String uid,final String account,
					final String rtkt) {
                if (ircode == 0) {
                    // The country is a fixed JSON string for China. The stored password is the
                    // server-returned account plus "uacshadow", not the Qihoo password, and
                    // inputaccount is kept separately from that account. A false result from
                    // putRTKT turns 0 into 5003.
                    boolean ok = LocalWsApi.this.provider.putRTKT(new RTKTEntity("{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}",account,account+"uacshadow",uid,rtkt,tappname,inputaccount,text,text2,access_token));
                    ircode = ok ? 0 : 5003;
                    if (ircode != 0) {
                        LOG.e(TAG, "[account:" + account + "][password:" + "..." + "][uid:" + uid + "][rtkt:...] set rtkt failed");
                    } else{
                    	
                    	try{
                    		DataEyeUtils.report1Param("com.dataeye.DCAccount","login",String.class,uid);
                    		
                    	}catch(Throwable e){
                    		LOG.w(TAG, "DataEye  login erroe : "+e);
                    	}
                    }
                }
                // ircode may have been reassigned, so a final copy named rcode is captured by the
                // callback.
                final int rcode = ircode;
                
                new CallbackHandler("LoginByQihoo", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode, uid, account,rtkt);
                    }
                }.exec();
			}
		} );
    	
    }

    // 获取验证码图片
    public boolean getCaptchaImg(String appid, String captchaKey, String width, String height, String length,
            final OnCaptchaListener listener) {
        // rcode is never reassigned here, so it is effectively final and can be captured without a
        // copy; the image bytes are passed through as received.
        return super.getCaptchaImg(appid, captchaKey, width, height, length, new OnCaptchaListener() {
            @Override
            public void onDone(int rcode, final byte[] img) {
                new CallbackHandler("getCaptchaImg", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode, img);
                    }
                }.exec();
            }
        });
    }

    // 获取第三方应用基础信息
    public boolean getAppInfo(String appId, final OnBundleListener listener) {
        // Pass-through; the bundle is neither stored nor checked.
        return super.getAppInfo(appId, new OnBundleListener() {
            @Override
            public void onDone(int rcode, final Bundle bundle) {
                new CallbackHandler("getAppInfo", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode, bundle);
                    }
                }.exec();
            }
        });
    }

    // 获取绑定设备列表
    public boolean getBindDevice(String appid, String uid, String tkt, String version, final OnGetBindDeviceListener listener) {
        // The device list reaches the caller exactly as the superclass delivered it, including
        // when rcode is non-zero.
        return super.getBindDevice(appid, uid, tkt, version, new OnGetBindDeviceListener() {
            @Override
            public void onDone(int rcode, final List<Bundle> bundles) {
                new CallbackHandler("getBindDevice", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode, bundles);
                    }
                }.exec();
            }
        });
    }

    // 第三方授权
    public boolean getTokenImplicit(String uid, String tkt, String appId, String scope, final OnTokenListener listener) {
        // All token values and the expiry pass through untouched; nothing is persisted here,
        // unlike the RTKT stored by login.
        return super.getTokenImplicit(uid, tkt, appId, scope, new OnTokenListener() {
            @Override
            public void onDone(int rcode, final String openid, final String accessToken, final String refreshToken, final long expiredIn) {
                new CallbackHandler("getTokenImplicit", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode, openid, accessToken, refreshToken, expiredIn);
                    }
                }.exec();
            }
        });
    }

    // 根据应用注销用户
    public boolean logout4app(String uid, String rtkt, String fromappid, final OnCommonListener listener) {
        // Maps to the superclass logout with null in its third argument position; the local RTKT
        // store is not touched.
        return super.logout(uid, rtkt, null, fromappid, new OnCommonListener() {
            @Override
            public void onDone(int rcode) {
                new CallbackHandler("logout4app", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode);
                    }
                }.exec();
            }
        });
    }

    /**
     * A successful result is reported like a fresh login, but unlike login no credentials are
     * written to the provider, so the code is never changed to 5003.
     */
    @Override
    public boolean login4app(String uid,String rtkt,String fromappid,final OnLogin4appListener listener) {
        return super.login4app(uid, rtkt, fromappid, new OnLogin4appListener() {
            @Override
            public void onDone(int rcode, final String tkt) {
            	if(rcode==0){
                	try{
                		// uid is the method parameter, captured because it is never reassigned.
                		DataEyeUtils.report1Param("com.dataeye.DCAccount","login",String.class,uid);
                	}catch(Throwable e){
                		LOG.w(TAG, "DataEye  login erroe : "+e);
                	}
            	}
                new CallbackHandler("login4app", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode, tkt);
                    }
                }.exec();
            }
        });
    }
  //获取授权码
    public boolean getAuthCode(String uid,String tkt,String fromappid,String toappid,final OnAuthCodeListener listener){
    	 // Pass-through of the authorization code for the requested target app.
    	 return super.getAuthCode(uid, tkt, fromappid,toappid, new OnAuthCodeListener() {
             @Override
             public void onDone(int rcode, final String authcode) {
                 new CallbackHandler("getAuthCode", LocalWsApi.this.handler, listener) {
                     @Override
                     protected void callback() {
                         listener.onDone(rcode, authcode);
                     }
                 }.exec();
             }
         });
    }
    //校验授权信息
	@Override
	public boolean checkAuthorized(String uid, String appId,String scope, final OnCommonListener listener){
		// Only reports the server verdict; no local authorization state is read or written.
		return super.checkAuthorized(uid, appId, scope, new OnCommonListener(){

			@Override
			public void onDone(final int rcode) {
				new CallbackHandler("checkAuthorized", LocalWsApi.this.handler, listener) 
				 {
		                @Override
		                protected void callback() {
		                	listener.onDone(rcode);
		                }
		            }
				.exec();
				
			}
			
		});
	}
	//修改devid
	public boolean updateDeviceId(String uid,String tkt,String newdevid,String olddevid,String appid, final OnCommonListener listener){
		// Both the new and old device ids go to the server; nothing is updated locally here.
		return super.updateDeviceId(uid, tkt, newdevid, olddevid,appid, new OnCommonListener(){
			@Override
			public void onDone(final int rcode) {
                new CallbackHandler("updateDeviceId", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode);
                    }
                }.exec();
            }
        });

		
	}

    //检查Token
    public boolean checkToken(String openid,String accesstoken,String appkey, final OnCommonListener listener){
         // Pass-through; a non-zero rcode reaches the caller unchanged.
         return super.checkToken(openid,accesstoken,appkey, new OnCommonListener() {
                        @Override
                        public void onDone(int rcode) {
                            new CallbackHandler("checkToken", LocalWsApi.this.handler, listener) {
                                @Override
                                protected void callback() {
                                    listener.onDone(rcode);
                                }
                            }.exec();
                        }
                });
         }
    
    //检查用户密码
    public boolean checkPassword(String uid,final String account,final String password,String appId, final OnCommonListener listener){
    	
    	// On success the verified password is written for the account so the local copy matches
    	// the server.
    	return super.checkPassword(uid, account, password, appId,new OnCommonListener() {
            @Override
            public void onDone(int rcode) {
            	if(rcode==0){
            		//保存到数据库
            		boolean ok = true;
                    // With no provider, ok stays true, so a server 0 is delivered as 0. With a
                    // provider whose updatePwd returns false, 0 becomes 5003.
                    if (LocalWsApi.this.provider != null) {
                    	ok =LocalWsApi.this. provider.updatePwd(account, password);
                    } 
                    rcode = ok ? 0 : 5003;
                    if (rcode != 0) {
                        LOG.e(TAG,"[account:" + account + "][pwd:...] check pwd failed");
                    }
            	}
            	
            	// rcode may have been reassigned, so a final copy is captured by the callback.
            	final int fRcode=rcode;
            	
                new CallbackHandler("checkPassword", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(fRcode);
                    }
                }.exec();
            }
    	});
    		
    }
    //检测TKT
    public boolean checkTKT(String appid,String openid,String tkt,String sn,final OnCommonListener listener){
    	
    	// Last pass-through in the class: the ticket is checked remotely and only the code is
    	// delivered.
    	return super.checkTKT(appid, openid, tkt, sn, new OnCommonListener() {
            @Override
            public void onDone(int rcode) {
                new CallbackHandler("checkTKT", LocalWsApi.this.handler, listener) {
                    @Override
                    protected void callback() {
                        listener.onDone(rcode);
                    }
                }.exec();
            }
    	});
    }
}
