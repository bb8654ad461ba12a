/*
 * Wraps each account-service call in one asynchronous method that submits a task to Executor and
 * reports the outcome through a per-call listener interface. Each task has the shared
 * localRequestBuilder build an HTTPAgent, runs it, and maps the reply to an integer rcode. rcode
 * starts at 1, becomes 0 on success or the agent's own code on an unsuccessful reply, and stays 1
 * if an exception escapes. The listener is invoked from a finally block, so it fires exactly once
 * per call whenever a listener is given. The upload and logo download paths go through
 * HTTPTransporter and its callbacks instead of HTTPAgent. Every public request method returns true
 * at once, so callers learn the real outcome only from the listener.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.HTTPTransporter;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.util.Base64;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PhotoUtil;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds a Context, a Handler and a LocalRequestBuilder, and pairs each remote operation with a
 * listener type whose onDone signature carries that operation's result fields.
 */
public class LocalBasicWsApi {
	
	private static final String TAG = "LocalBasicWsApi";
	
	/**
	 * Kept for callers and for CallbackHandler-style posting. None of the request methods in this
	 * class post through it: their listeners are called directly from the submitted task.
	 */
	public Handler handler = null;
	/**
	 * Created once in the constructor and shared by all request methods. Each call asks it for a
	 * fresh HTTPAgent, so no agent state carries over between requests.
	 */
	public LocalRequestBuilder localRequestBuilder = null;
	public Context context = null;
	
	/**
	 * The builder is derived from the same context, so the context must be usable when the object
	 * is constructed, not only when a request is made.
	 */
	public LocalBasicWsApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.localRequestBuilder = LocalRequestBuilder.create(context);
	}
	
	
	
	/**
	 * Marker supertype that lets CallbackHandler hold any of the result listeners below without
	 * knowing its onDone signature.
	 */
	public interface OnListener {
	}
	
	/**
	 * Result-only callback: 0 means success, the agent's code means the server refused, and 1
	 * means the request threw before a code was known.
	 */
	public interface OnCommonListener extends OnListener {
		/**
		 * @param rcode
		 */
		public void onDone(int rcode);
	}
	
	/**
	 * The uid and rtkt delivered here have the same names as the parameters login4app takes. Both
	 * are null unless rcode is 0.
	 */
	public interface OnLoginListener extends OnListener {
		/**
		 * @param rcode
		 * @param uid
		 * @param rtkt
		 */
		public void onDone(int rcode, String uid, String rtkt);
	}
	/**
	 * Receives the tkt read from the login4app reply. It stays null on any failure.
	 */
	public interface OnLogin4appListener extends OnListener {
		/**
		 * @param rcode
		 * @param tkt
		 */
		public void onDone(int rcode, String tkt);
	}
	/**
	 * When rcode is 1007, openId or accessToken was empty in an otherwise successful reply.
	 * expiresIn is 0 unless expires_in was parsed.
	 */
	public interface OnTokenListener extends OnListener {
		/**
		 * @param rcode
		 * @param openId
		 * @param accessToken
		 * @param refreshToken
		 * @param expiresIn
		 */
		public void onDone(int rcode, String openId, String accessToken, String refreshToken, long expiresIn);
	}
	
	/**
	 * The Bundle can be null, empty or filled depending on the method and the failure path. Each
	 * method that uses this listener says which applies.
	 */
	public interface OnBundleListener extends OnListener {
		/**
		 * @param rcode
		 * @param bundle
		 */
		public void onDone(int rcode, Bundle bundle);
	}
	
	/**
	 * totalScore stays 0 when rcode is not 0, so callers must check rcode before trusting a zero
	 * score.
	 */
	public interface OnTotalScoreListener extends OnListener {
		/**
		 * @param rcode
		 * @param totalScore
		 */
		public void onDone(int rcode, int totalScore);
	}
	
	/**
	 * All three counts are read from the same reply. They are only meaningful together when rcode
	 * is 0, and each is 0 otherwise.
	 */
	public interface OnDetailScoreInfoListener extends OnListener {
		/**
		 * @param rcode
		 * @param totalScore
		 * @param exchangedScore
		 * @param exchangableScore
		 */
		public void onDone(int rcode, int totalScore, int exchangedScore, int exchangableScore);
	}
	
	/**
	 * rate is the integer exchange_rate field of the detail score reply. It is 0 on failure.
	 */
	public interface OnExchangeRateListener extends OnListener {
		/**
		 * @param rcode
		 * @param rate
		 */
		public void onDone(int rcode, int rate);
	}
	
	/**
	 * filePath carries the reply's detail field on success. It is an empty string when the server
	 * rejects the upload and null when reading or sending the file throws.
	 */
	public interface OnUploadLogoListener extends OnListener {
		/**
		 * @param rcode
		 * @param filePath
		 */
		public void onDone(int rcode, String filePath);
	}

	/**
	 * photoPath is a local file path, either an existing cache file or the file just written by
	 * PhotoUtil.savePhoto. It is null when the download fails.
	 */
	public interface OnGetUserLogoListener extends OnListener {
		/**
		 * @param rcode
		 * @param photoPath
		 */
		public void onDone(int rcode, String photoPath);
	}

	/**
	 * content is the raw downloaded body as handed over by HTTPTransporter. It is null when the
	 * download call itself throws.
	 */
	public interface OnDownLogoListener extends OnListener {
		/**
		 * @param rcode
		 * @param content
		 */
		public void onDone(int rcode, byte[] content);
	}
	
	/**
	 * captchaImg is the whole response body as bytes, not parsed further. It is null on any
	 * failure.
	 */
	public interface OnCaptchaListener extends OnListener {
		/**
		 * @param rcode
		 * @param captchaImg
		 */
		public void onDone(int rcode, byte[] captchaImg);
	}
	
	/**
	 * uid, account and rtkt come from one successful reply. All three stay null otherwise.
	 */
	public interface OnQihooLoginListener extends OnListener {
		/**
		 * @param rcode
		 * @param uid
		 * @param account
		 * @param rtkt
		 */
		public void onDone(int rcode, String uid, String account, String rtkt);
	}
	
	/**
	 * Shared by getAuthCode and getCode4Pay. Both report 5001 with a null or empty code when the
	 * server answered successfully but left the code field blank.
	 */
	public interface OnAuthCodeListener extends OnListener {
		/**
		 * @param rcode
		 * @param code
		 */
		public void onDone(int rcode, String code);
	}
	
	/**
	 * rList is the agent's bundle list on success and null on any failure, never an empty list
	 * from this class.
	 */
	public interface OnGetBindDeviceListener extends OnListener {
		/**
		 * @param rcode
		 * @param rList
		 */
		public void onDone(int rcode, List<Bundle> rList);
	}
	
	/**
	 * All four string fields stay null unless rcode is 0.
	 */
	public interface OnGetFreeCallListener extends OnListener {
		public void onDone(int rcode, String uid, String phone, String jid, String pwd);
	}
	
	/**
	 * Used by both token methods. Each string starts as "" rather than null, so on failure the
	 * listener receives five empty strings.
	 */
	public interface OnGetQihooTokenListener extends OnListener {
		public void onDone(int rcode, String rtnmsg, String taccesstoken, String tuid, String tcookie, String qcookie);
	}
	
	/**
	 * Lets a subclass deliver a result either right away or via a Handler. Subclasses supply
	 * callback(), which runs only when a listener was given.
	 */
	public abstract static class CallbackHandler {
		
		private String prefix = null;
		private Handler handler = null;
		private OnListener listener = null;
		/**
		 * The prefix is only handed to Executor.RunNoThrowable when posting. It plays no part in
		 * the direct, handler-less path.
		 */
		public CallbackHandler(String prefix, Handler handler, OnListener listener) {
			this.handler = handler;
			this.prefix = prefix;
			this.listener = listener;
		}
		
		/**
		 * Chooses the delivery thread. Without a handler, callback() runs synchronously in the
		 * caller's thread. With one, it is queued on the handler's looper and runs later.
		 */
		public void exec() {
			if (null == handler) {
				if (null != listener) {
					callback();
				}
			} else {
				// Wrapping the post in RunNoThrowable means a throwing callback is handled by that
				// wrapper instead of propagating out of the handler's message loop.
				handler.post(new Executor.RunNoThrowable(prefix) {

					@Override
					public void rundo() {
						// The listener is re-checked inside the posted task, so a null listener
						// never triggers callback() on either path.
						if (null != listener) {
							callback();
						}
					}
				});
			}
		}

		/**
		 * Implementations read the listener and the captured result and call the matching onDone.
		 * The listener is never passed in.
		 */
		protected abstract void callback();
	}
	
	

	/**
	 * Sends one key/value change for the user through buildUpdateUserItem and reports only an
	 * rcode. For example, a refused request with agent code 3 reaches the listener as onDone(3).
	 */
	public boolean updateUserItem(final String uid, final String tkt, final String key, final String value, final String appId, final OnCommonListener listener) {
		
		final String prefix = "[updateUserItem][uid:" + uid + "][tkt:...][key:" + key + "][value:" + value + "][appId:" + appId + "]";
		LOG.d(TAG, prefix + "] update user item ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				// Starts at 1 so that an exception thrown by the builder, by execute() or by ok()
				// still yields a non-zero code in the finally block.
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildUpdateUserItem(uid, tkt, key, value, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					// ok() decides success. The numeric code is read only on the failure branch,
					// because success is always reported as 0 whatever the agent holds.
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] update user item failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] update user item ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] update user item failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
			
		});
		
		return true;
	}
	/**
	 * Encodes the UTF-8 bytes of source with the project Base64 helper and turns the result back
	 * into a String. It is used to put non-ASCII file names into a header.
	 */
	private String b64(String source) {
		String b64String = "";
		try {
			// Both getBytes and the String constructor name UTF-8 explicitly, so the result does
			// not depend on the platform's default charset.
			byte[] b64Bytes = Base64.encodeBase64(source.getBytes("UTF-8"));
			b64String = new String(b64Bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "[source:" + source + "] base64 failed(UnsupportedEncodingException)", e);
		}
		return b64String;
	}

	
	/**
	 * Builds the request from appid, uid, tkt, type, phone and loginSource, then copies uid,
	 * phone, jid and pwd out of a successful reply.
	 */
	public boolean getFreeCallInfo(final String appid,final String uid, final String tkt,final  String type,final String phone,final String loginSource, final OnGetFreeCallListener listener) {
		
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:...][phone:" + phone +"][loginSource:" + loginSource +"][type:" + type + "]";
		LOG.d(TAG, prefix + " get Free Call Info...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				
				int rcode = 1;
				long start = System.currentTimeMillis();
				
				// These stay null unless the success branch runs. They are read only after ok() is
				// true, so a refused reply never exposes partial fields.
				String tuid = null;
				String tphone = null;
				String tjid = null;
				String tpwd =null;
				
				try {
					HTTPAgent agent = localRequestBuilder.buildGetFreeCall(appid, uid, tkt, type, phone, loginSource);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get Free Call Info(" + rcode + ")");
					} else {
						rcode = 0;
						tuid = agent.getString("uid");
						tphone = agent.getString("phone");
						tjid = agent.getString("jid");
						tpwd = agent.getString("pwd");
						LOG.i(TAG, prefix + "[millis:" + millis + "]get Free Call Info ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] bind Qihoo failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, tuid, tphone, tjid, tpwd);
					}
				}
			}
		});
		
		return true;
	
	}
	

	/**
	 * Sends the refresh request built from appid, uid, tkt, access_token and tappname and forwards
	 * five string fields from the reply. getQihooToken follows the same shape with a different
	 * builder call.
	 */
	public boolean refreshQihooToken(final String appid, final String uid, final String tkt,final  String access_token,
			 final String tappname,final OnGetQihooTokenListener listener) {
		
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:...][access_token:...][tappname:" + tappname + "]";
		LOG.d(TAG, prefix + " refreshQihooToken...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {

				int rcode = 1;
				long start = System.currentTimeMillis();
				// Initialised to "" instead of null, so a failing call delivers empty strings.
				// Listener code that tests for null will not detect a failure here and must check
				// rcode.
				String rtnmsg = "";
				String taccesstoken = "";
				String tuid = "";
				String tcookie = "";
				String qcookie = "";
				try {
					HTTPAgent agent = localRequestBuilder.buildRefreshQihooToken(appid, uid, tkt, access_token, tappname);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] refreshQihooToken failed(" + rcode + ")");
					} else {
						rcode = 0;
						rtnmsg = agent.getString("rtnmsg");
						taccesstoken = agent.getString("taccesstoken");
						tuid = agent.getString("tuid");
						tcookie = agent.getString("tcookie");
						qcookie = agent.getString("qcookie");
						LOG.i(TAG, prefix + "[millis:" + millis + "] refreshQihooToken code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] refreshQihooToken failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rtnmsg, taccesstoken, tuid, tcookie, qcookie);
					}
				}
			}
		});

		return true;

	}

	/**
	 * Generic POST: the method name and an input Bundle are handed to buildDoPostHttp, and the
	 * reply comes back as a Bundle.
	 */
	public boolean doPostHttp(final String method, final Bundle input, final OnBundleListener listener) {
		
		final String prefix = "doPostHttp [method:" + method + "][input:" + input + "]";
		LOG.d(TAG, prefix + " start...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				
				int rcode = 1;
				long start = System.currentTimeMillis();
				Bundle ret = null;
				try {
					HTTPAgent agent = localRequestBuilder.buildDoPostHttp(method, input);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						// A refused reply yields an empty Bundle, while a thrown exception leaves
						// ret null. The listener can tell the two failures apart by ret being null
						// or empty.
						ret = new Bundle();
						LOG.e(TAG, prefix + "[millis:" + millis + "] doPostHttp failed(" + rcode + ")");
					} else {
						rcode = 0;
						// On success the whole reply is passed through as the agent's Bundle, with
						// no field checks in this method.
						ret = agent.getBundle();
						LOG.i(TAG, prefix + "[millis:" + millis + "] doPostHttp code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] doPostHttp failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ret);
					}
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Same flow as doPostHttp but built by buildDoThirdPostHttp: an empty Bundle on a refused
	 * reply, null after an exception, the agent's Bundle on success.
	 */
	public boolean doPostThirdHttp(final String method, final Bundle input, final OnBundleListener listener) {

		final String prefix = "doPostThirdHttp [method:" + method + "][input:" + input + "]";
		LOG.d(TAG, prefix + " start...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {

				int rcode = 1;
				long start = System.currentTimeMillis();
				Bundle ret = null;
				try {
					HTTPAgent agent = localRequestBuilder.buildDoThirdPostHttp(method, input);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						ret = new Bundle();
						LOG.e(TAG, prefix + "[millis:" + millis + "] doPostThirdHttp failed(" + rcode + ")");
					} else {
						rcode = 0;
						ret = agent.getBundle();
						LOG.i(TAG, prefix + "[millis:" + millis + "] doPostThirdHttp code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] doPostThirdHttp failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ret);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Trades a uid and rtkt for an app-scoped tkt. The tkt is read before rcode is set to 0, so an
	 * exception in getString leaves rcode at 1 with tkt still null.
	 */
	public boolean login4app(final String uid, final String rtkt, final String appId, final OnLogin4appListener listener) {
		
		final String prefix = "[login4app][uid:" + uid + "][rtkt:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " login4app ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			
			@Override
			public void rundo() {
				int rcode = 1;
				String tkt = null;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildLogin4app(uid, rtkt, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] login4app failed(" + rcode + ")");
					} else {
						tkt = agent.getString("tkt");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] login4app ok(" + uid + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] login4app failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, tkt);
					}
				}
				
			}
		});
		
		return true;
	}
	
	
	/**
	 * The password is hashed before the task is queued, and only the hash reaches the request
	 * builder.
	 */
	public boolean logout(final String uid, final String tkt, final String password, final String appId, final OnCommonListener listener) {
		
		// Runs on the caller's thread, so the plain password is never captured by the background
		// task. Only md5 is captured.
		final String md5 = EncryptUtils.getMD5String(password);
		
		final String prefix = "[logout][uid:" + uid + "][tkt:...][pwd:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " logout ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildLogout(uid, tkt, md5, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] logout failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] logout ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] logout failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
				
			}
		});
		
		return true;
	}

	/**
	 * Reads a local image whole and uploads it as one octet-stream body to the FileUpload hosts.
	 * The listener gets the server's file URL, "" when the server rejects it, or null when reading
	 * or sending throws.
	 */
	public boolean uploadLogo(final String uid, final String tkt, final String localPath, final OnUploadLogoListener listener) {

		final String prefix = "[uid:" + uid + "][tkt:...][logoUrl:" + localPath + "]";
		LOG.d(TAG, prefix + " upload logo ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {


				// The path carries tkt as access_token and uid directly in the query string.
				// Neither value is URL-encoded here, so they must already be URL-safe.
				String turl = "/rest/2.0/upload/headimg?method=upload&access_token=" + tkt + "&uid=" + uid + "&channel=uac";
				
				long start = System.currentTimeMillis();
				RandomAccessFile  raf = null;
				try {
					File photoFile = new File(localPath);
					// The length is cast to int to size a single buffer, so the whole file is held
					// in memory at once. A 2048-byte file gives a 2048-byte buffer.
					int len = (int) photoFile.length();
					raf = new RandomAccessFile(photoFile, "r");
					byte[] buffer = new byte[len];
					// readFully fills the buffer completely before anything is sent. The finally
					// block can therefore close the file even if upload delivers its callback
					// later.
					raf.readFully(buffer);
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Encoding","deflate");
					// The file name is Base64-encoded through b64 so that any characters are safe
					// inside the quoted header value.
					headers.put("Content-Disposition","attachment, filename=\"" + b64(photoFile.getName()) + "\"");
					// Declares the body as one complete range. A 2048-byte file gives "bytes
					// 0-2047/2048", matching the single buffer sent.
					headers.put("Content-Range","bytes 0-" + (photoFile.length() - 1) + "/" + photoFile.length());
					headers.put("Content-Type","application/octet-stream");
					headers.put("Charset","UTF-8");
					// The current time in milliseconds is used as the Session-ID, so two uploads
					// started in the same millisecond would share an id.
					headers.put("Session-ID", "" + System.currentTimeMillis());
					HTTPTransporter transporter = HTTPTransporter.createTransporter();
					// The outcome arrives through OnRequestListener. Transport failures pass their
					// non-zero rcode straight through, and only rcode 0 leads to JSON parsing.
					transporter.upload(Host.FileUpload.getHosts(), turl, buffer, headers, new HTTPTransporter.OnRequestListener() {
						
						@Override
						public void onRequest(int rcode, byte[] response) {
							String fileUrl = "";
							if (null != listener) {
								// Parsing is skipped entirely when no listener was supplied,
								// because nothing would receive the result.
								if (rcode == 0) {
									try {
										String resp = new String(response, "UTF-8");
										JSONObject json = new JSONObject(resp);
										int rtnCode = json.getInt("code");
										// The file server reports success as 200 inside the JSON
										// body, independent of the transport rcode. Only then is
										// detail read as the file URL.
										if (200 == rtnCode) {
											fileUrl = json.getString("detail");
										} else {
											// A body code other than 200, such as 500, is
											// collapsed to rcode 1, and the server's own code
											// appears only in the log.
											rcode = 1;
											LOG.e(TAG, prefix + "upload file failed! file server rtncode:" + rtnCode);
										}
									} catch (Exception e) {
										rcode = 1;
										LOG.e(TAG, prefix + "upload file failed! ", e);
									} finally {
										// Runs after success, a non-200 code and a parse exception
										// alike, so the listener is called once with either the
										// URL or "".
										listener.onDone(rcode, fileUrl);
									}
									
								} else {
									// A transport failure keeps the transporter's own rcode and
									// passes an empty URL.
									listener.onDone(rcode, fileUrl);
								}
							}
						}
					});
					
				} catch (Throwable t) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get logo failed(Throwable)", t);
					if (null != listener) {
						listener.onDone(1, null);
					}
				} finally {
					// raf is null when the RandomAccessFile constructor failed, for example on a
					// missing file, so only an opened file is closed.
					if (null != raf) {
						try {
							raf.close();
						} catch (IOException e) {
							LOG.e(TAG, prefix + "] close file failed(Throwable)", e);
						}
					}
				}
			}
		});

		return true;
	}
	
	
	/**
	 * Sends the key/value head-image change through buildUpdateHeadImage and returns the reply
	 * Bundle. resp stays null on every failure path.
	 */
	public boolean updateHeadImage(final String uid, final String tkt, final String key, final String value, final String appId, final OnBundleListener listener) {
		
		final String prefix = "[updateHeadImage][uid:" + uid + "][tkt:...][key:" + key + "][value:" + value + "][appId:" + appId + "]";
		
		LOG.d(TAG, prefix + "update user head image...");
		
		// Submits a plain Runnable instead of Executor.RunNoThrowable, so no prefix is attached to
		// the task. The inner try/finally still calls the listener for any Exception.
		Executor.execute(new Runnable() {

			@Override
			public void run() {
				int rcode = 1;
				Bundle resp = null;
				long start = System.currentTimeMillis();
				
				try {
					HTTPAgent agent = localRequestBuilder.buildUpdateHeadImage(uid, tkt, key, value, appId);
					
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] update head image failed(" + rcode + ")");
					} else {
						rcode = 0;
						resp = agent.getBundle();
						LOG.i(TAG, prefix + "[millis:" + millis + "] update head image ok!");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] update head image failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, resp);
					}
				}
			}
		});

		return true;
	}
	
	
	/**
	 * Sends the new nickname with appid, uid and tkt. The nickname value is kept out of the log
	 * prefix, and only an rcode comes back.
	 */
	public boolean changNickname(final String appid,final String uid,final String tkt, final String nickname,final OnCommonListener listener){
		
		final String prefix = "[changNickname][uid:" + uid + "][tkt:...][appid:" + appid + "]";
		LOG.d(TAG, prefix + "] chang Nickname ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildChangeNickname(appid, uid, tkt, nickname);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] chang Nickname failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] chang Nickname ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] chang Nickname failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
				
			}
		});
		
		return true;
		
	}
	
	
	/**
	 * Both passwords are hashed on the caller's thread before queuing. buildSetPwd receives the
	 * two hashes, never the plain text.
	 */
	public boolean changePassword(final String uid, final String tkt, final String oldPassword, final String newPassword, final String appId, final OnCommonListener listener) {
		
		// The old and new hashes are computed separately, so the request carries two independent
		// digests.
		final String oldmd5 = EncryptUtils.getMD5String(oldPassword);
		final String newmd5 = EncryptUtils.getMD5String(newPassword);
		
		final String prefix = "[uid:" + uid + "][oldpwd:...][newpwd:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " change password ...");
		
		
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildSetPwd(uid, tkt, oldmd5, newmd5, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] change password failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] change password result(" + rcode + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] change password failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		
		return true;
	}	

	/**
	 * Reuses the detail score request and reads only its exchange_rate field. rate stays 0 unless
	 * the reply is ok.
	 */
	public boolean getExchangeRate(final String uid, final String tkt, final String appId, final OnExchangeRateListener listener) {
		
		final String prefix = "[uid:" + uid + "][tkt:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get exchange rate ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				int rate = 0;
				try {
					// Built with buildGetDetailScoreInfo, the same request getDetailScoreInfo
					// sends, so both methods reach the same endpoint and read different fields.
					HTTPAgent agent = localRequestBuilder.buildGetDetailScoreInfo(uid, tkt, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange rate failed(" + rcode + ")");
					} else {
						rate = agent.getInt("exchange_rate");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get exchange rate ok(" + rate + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get exchange rate failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rate);
					}
				}
			}
			
		});
		
		return true;
	}
	

	/**
	 * Reads three integer fields from one reply and passes all of them together, or three zeros on
	 * failure.
	 */
	public boolean getDetailScoreInfo(final String uid, final String tkt, final String appId, final OnDetailScoreInfoListener listener) {
		
		final String prefix = "[uid:" + uid + "][tkt:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get detail score info ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				int total = 0;
				int exchanged = 0;
				int exchangable = 0;
				try {
					HTTPAgent agent = localRequestBuilder.buildGetDetailScoreInfo(uid, tkt, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get detail score info failed(" + rcode + ")");
					} else {
						// If a later getInt throws, rcode stays 1 but the counts already read are
						// still passed. For example, total could be 40 while exchanged and
						// exchangable remain 0.
						total = agent.getInt("total_score");
						exchanged = agent.getInt("exchanged_score");
						exchangable = agent.getInt("exchangable_score");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get detail score info ok(" + total + "," + exchanged + "," + exchangable + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get detail score info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, total, exchanged, exchangable);
					}
				}
			}
		});
		
		return true;
	}
	
/**
 * Sends the new and old device ids with uid, tkt and appid through buildupdateDeviceId and reports
 * only an rcode.
 */
public boolean updateDeviceId(final String uid, final String tkt, final String newdevid, final String olddevid, final String appid, final OnCommonListener listener){
		
		final String prefix = "[uid:" + uid + "][appid:" + appid + "][tkt:...][newdevid:" + newdevid +"][olddevid:" + olddevid +"]";
		LOG.d(TAG, prefix + " update DeviceId...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				
				int rcode = 1;
				long start = System.currentTimeMillis();
				
				try { 
					
					HTTPAgent agent = localRequestBuilder.buildupdateDeviceId(uid, tkt, newdevid, olddevid, appid);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] update DeviceId code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] update DeviceId code ok");
					}
					
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] update DeviceId failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		
		return true;
	
	}
	

	/**
	 * Reads total_score from a successful reply. A refused or failed request reports the score as
	 * 0 alongside a non-zero rcode.
	 */
	public boolean getTotalScore(final String uid, final String tkt, final String appId, final OnTotalScoreListener listener) {
		
		final String prefix = "[uid:" + uid + "][tkt:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get total score ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				int totalScore = 0;
				try {
					HTTPAgent agent = localRequestBuilder.buildGetTotalScore(uid, tkt, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get total score failed(" + rcode + ")");
					} else {
						totalScore = agent.getInt("total_score");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get total score ok(" + totalScore + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get total score failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, totalScore);
					}
				}
			}
			
		});
		
		return true;
	}

	/**
	 * Requests an implicit token and checks that the reply holds both an openid and an access
	 * token. Missing either one turns a successful reply into rcode 1007.
	 */
	public boolean getTokenImplicit(final String uid, final String tkt, final String appId, final String scope, final OnTokenListener listener) {
		
		final String prefix = "[uid:" + uid + "][tkt:...][appId:" + appId + "][scope:" + scope + "]";
		LOG.d(TAG, prefix + " get token ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				String openId = null;
				String accessToken = null;
				String refreshToken = null;
				long expiresin = 0;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildGetTokenImplicit(uid, tkt, appId, scope);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit failed(" + rcode + ")");
					} else {
						openId = agent.getString("openid");
						accessToken = agent.getString("access_token");
						refreshToken = agent.getString("refresh_token");
						// expires_in arrives as a string and is converted below. A value such as
						// "7200" becomes 7200.
						String expire = agent.getString("expires_in");
						// Long.valueOf throws NumberFormatException for a missing or non-numeric
						// value. The catch then leaves rcode at 1, yet openId, accessToken and
						// refreshToken already read are still handed to the listener.
						expiresin = Long.valueOf(expire);
						// The openid check comes first, so a reply lacking both fields logs
						// through this branch. Either case maps to the same 1007.
						if (TextUtils.isEmpty(openId)) {
							rcode = 1007;
							LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit invalid(" + openId + "," + expiresin+ ")");
							
						} else if (TextUtils.isEmpty(accessToken)) {
							rcode = 1007;
							LOG.e(TAG, prefix + "[millis:" + millis + "] get token implicit invalid(" + openId + "," + expiresin+ ")");
						} else {
							rcode = 0;
							LOG.i(TAG, prefix + "[millis:" + millis + "] get token implicit ok(" + openId + "," + expiresin+ ")");
						}
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "] get token implicit failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, openId, accessToken, refreshToken, expiresin);
					}
				}
			}
			
		});
		
		return true;
	}

	
	
/**
 * Same result handling as refreshQihooToken but built by buildGetQihooToken. On failure the five
 * strings stay "" rather than null.
 */
public boolean getQihooToken(final String appid, final String uid, final String tkt,final  String access_token,
		 final String tappname,final OnGetQihooTokenListener listener) {
	
	final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:...][access_token:...][tappname:" + tappname + "]";
	LOG.d(TAG, prefix + " getQihooToken...");
	
	Executor.execute(new Executor.RunNoThrowable(prefix) {

		@Override
		public void rundo() {

			int rcode = 1;
			long start = System.currentTimeMillis();
			String rtnmsg = "";
			String taccesstoken = "";
			String tuid = "";
			String tcookie = "";
			String qcookie = "";
			
			try {
				HTTPAgent agent = localRequestBuilder.buildGetQihooToken(appid, uid, tkt, access_token, tappname);
				agent.execute();
				long millis = System.currentTimeMillis() - start;
				if (!agent.ok()) {
					rcode = agent.getRcode();
					LOG.e(TAG, prefix + "[millis:" + millis + "] getQihooToken failed(" + rcode + ")");
				} else {
					rcode = 0;
					rtnmsg = agent.getString("rtnmsg");
					taccesstoken = agent.getString("taccesstoken");
					tuid = agent.getString("tuid");
					tcookie = agent.getString("tcookie");
					qcookie = agent.getString("qcookie");
					LOG.i(TAG, prefix + "[millis:" + millis + "] getQihooToken code ok");
				}
			} catch (Exception e) {
				long millis = System.currentTimeMillis() - start;
				LOG.e(TAG, prefix + "[millis:" + millis + "] getQihooToken failed(Exception)", e);
			} finally {
				if (null != listener) {
					listener.onDone(rcode, rtnmsg, taccesstoken, tuid, tcookie, qcookie);
				}
			}
		}
	});

	return true;

}
	
	
	/**
	 * Returns a local file for a logo URL, downloading only when no cache file exists yet. A cache
	 * hit answers onDone(0, path) without any network request.
	 */
	public boolean getUserLogo(final String uid, final String PhotoUrl, final OnGetUserLogoListener listener) {
		
		final String prefix = "[logoUrl:" + PhotoUrl + "][uid:" + uid + "]";
		LOG.d(TAG, prefix + " get User Logo ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			
			@Override
			public void rundo() {
				final long start = System.currentTimeMillis();

				// The cache path is derived from the URL alone, so the same URL always maps to the
				// same file and a second call finds it present.
				String filePath = PhotoUtil.createCacheFilepath(PhotoUrl);
				final File photoFile = new File(filePath);
				// The existence check is the whole cache policy: a present file is used however
				// old or partial it is.
				if (!photoFile.exists()) {
					// downLogo queues another executor task, so this task ends quickly and the
					// listener is called later from the download callback.
					downLogo(PhotoUrl, new OnDownLogoListener() {
						@Override
						public void onDone(int rcode, byte[] content) {
							long millis = System.currentTimeMillis() - start;
							LOG.i(TAG, prefix + "[millis:" + millis + "] get User Logo  result(" + rcode + ")");
							if (null != listener) {
								if (rcode == 0) {
									// The file is written only when a listener exists. With a null
									// listener the download still runs, but its bytes are
									// discarded.
									String photoPath = PhotoUtil.savePhoto(photoFile, content);
									listener.onDone(rcode, photoPath);
								} else {
									listener.onDone(rcode, null);
								}
							}
						}
					});
				} else if (null != listener) {
					listener.onDone(0, photoFile.getAbsolutePath());
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Downloads the URL's bytes through HTTPTransporter and forwards its rcode and content
	 * unchanged. Only a throwable from starting the download is turned into onDone(1, null).
	 */
	public boolean downLogo(final String logoUrl, final OnDownLogoListener listener) {
		
		 final String prefix = "[logoUrl:" + logoUrl + "]";
		 LOG.d(TAG, prefix + " download logo ...");
		 
		 Executor.execute(new Executor.RunNoThrowable(prefix) {
			
			@Override
			public void rundo() {
				final long start = System.currentTimeMillis();
				try {
					HTTPTransporter transporter = HTTPTransporter.createTransporter();
					// The third argument is passed as null. The transporter's callback, not this
					// task, decides when the listener runs.
					transporter.download(logoUrl, new HTTPTransporter.OnDownloadListener() {
						
						@Override
						public void onDownload(int rcode, byte[] content) {
							long millis = System.currentTimeMillis() - start;
							LOG.i(TAG, prefix + "[millis:" + millis + "] download logo result(" + rcode + ")");
							if (null != listener) {
								listener.onDone(rcode, content);
							}
						}
					}, null);
				} catch (Throwable t) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] download logo failed(Throwable)", t);
					if (null != listener) {
						listener.onDone(1, null);
					}
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Fetches the user's basic profile as the agent's Bundle. userInfo is null on every failure.
	 */
	public boolean getBasicUserInfo(final String uid, final String tkt, final String appId, final OnBundleListener listener) {
		
		final String prefix = "[getBasicUserInfo][uid:" + uid + "][tkt:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get basic user info ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				Bundle userInfo = null;
				try {
					HTTPAgent agent = localRequestBuilder.buildGetBasicUserInfo(uid, tkt, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed(" + rcode + ")");
					} else {
						userInfo = agent.getBundle();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get basic user info ok(" + userInfo + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get basic user info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, userInfo);
					}
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * Hashes the password on the caller's thread and logs in with country, account and the hash.
	 * Success yields the uid and rtkt that login4app takes as input.
	 */
	public boolean login(final String country, final String account, final String password, final String appId, final OnLoginListener listener) {
		
		// The plain password is not captured by the task, and the prefix logs it only as "...".
		final String md5 = EncryptUtils.getMD5String(password);
		
		final String prefix = "[login][account:" + account + "][pwd:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " login ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			
			@Override
			public void rundo() {
				int rcode = 1;
				String uid = null;
				String rtkt = null;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildLogin(country, account, md5, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] login failed(" + rcode + ")");
					} else {
						uid = agent.getString("uid");
						rtkt = agent.getString("rtkt");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] login ok(" + uid + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] login failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, uid, rtkt);
					}
				}
				
			}
		});
		
		return true;
	}
	
/**
 * Performs the third-party login with appid, tappname, tappid, tuseinfo and isSkip. The account
 * and password parameters appear neither in the request nor in the log prefix.
 */
public boolean LoginByQihoo(final String qihooAccount,final String qihooPassword, final String appid,final String tappname, final String tappid,final String tuseinfo , final String isSkip, final OnQihooLoginListener listener) {
		
		final String prefix = "[appid:" + appid + "][tappname:"+tappname +"][tappid:" + tappid +"][tuseinfo:" + tuseinfo + "]";
		LOG.d(TAG, prefix + " Login By Qihoo  ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();

				String ruid = null;
				String raccount = null;
				String rrtkt = null;
				try {
					HTTPAgent agent = localRequestBuilder.buildQihooLogin(appid,tappname,tappid,tuseinfo, isSkip);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] Login By Qihoo failed(" + rcode + ")");
					} else {
						rcode = 0;
						ruid = agent.getString("uid");
						raccount = agent.getString("account");
						rrtkt = agent.getString("rtkt");
						LOG.i(TAG, prefix + "[millis:" + millis + "] Login By Qihoo code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] Login By Qihoo failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, ruid, raccount, rrtkt);
					}
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Requests a password-reset activation code for the phone and country, gated by the captcha
	 * key and code, and reports only an rcode.
	 */
	public boolean findpwdPhoneGetActivateCodeSafe(final String country, final String phone, final String appId, final String captchakey, final String captchacode, final OnCommonListener listener) {
		
		final String prefix = "[phone:" + phone + "][country:" + country + "][appId:" + appId + "][captchakey:" + captchakey
				+ "][captchacode:" + captchacode + "]";
		LOG.d(TAG, prefix + " findpwd phone get activate code Safe...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildFindpwdPhoneGetActivateCodeSafe(country, phone, appId, captchakey, captchacode);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate Safe code failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate Safe code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone get activate code Safe failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Completes the phone password reset: the new password is hashed first, then sent with the
	 * activation code. Only the rcode returns.
	 */
	public boolean findpwdPhoneSetPwd(final String country, final String phone, final String activateCode, final String password, final String appId,
			final OnCommonListener listener) {

		final String md5 = EncryptUtils.getMD5String(password);

		final String prefix = "[phone:" + phone + "][activateCode:" + activateCode + "][pwd:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " findpwd phone set pwd ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildFindpwdPhoneSetPwd(country, phone, activateCode, md5, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] findpwd phone set pwd failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
		});

		return true;
	}
	
	
	/**
	 * Requests a captcha image with the given size and length for captchaKey. The same key is
	 * later passed to findpwdPhoneGetActivateCodeSafe with the typed code.
	 */
	public boolean getCaptchaImg(final String appid,final String  captchaKey,final String width,final  String height ,final String length, final OnCaptchaListener listener) {
		
		final String prefix = "[appid:" + appid + "][captchaKey:" + captchaKey+"][width:" + width +"][height:" + height +"][length:" + length + "]";
		LOG.d(TAG, prefix + " getCaptchaImg...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				byte[] img = null;

				try {
					HTTPAgent agent = localRequestBuilder.buildGetCaptchaImg(appid, captchaKey, width, height, length);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] getCaptchaImg failed(" + rcode + ")");
					} else {
						rcode = 0;
						// The body is taken as raw bytes, not through the agent's string or bundle
						// readers, because the reply is an image.
						img = agent.getResponseByte(); 
						LOG.i(TAG, prefix + "[millis:" + millis + "] getCaptchaImg code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] getCaptchaImg failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, img);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Fetches the authorcode field. A successful reply with an empty code is turned into 5001 so
	 * callers never see rcode 0 with no code.
	 */
	public boolean getCode4Pay(final String uid, final String tkt, final String appId, final OnAuthCodeListener listener) {
		
		final String prefix = "[uid:" + uid + "][tkt:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get auth code 4 Pay...");
		
		// Uses a plain Runnable like updateHeadImage and getAuthCode, so no
		// Executor.RunNoThrowable prefix is involved.
		Executor.execute(new Runnable() {

			@Override
			public void run() {
				int rcode = 1;
				String code = null;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildGetCode4Pay(uid, tkt, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code 4 Pay failed(" + rcode + ")");
					} else {
						code = agent.getString("authorcode");
						// Checks for null or empty alike. A blank authorcode is reported as
						// onDone(5001, "") or onDone(5001, null) depending on the reply.
						if (TextUtils.isEmpty(code)) {
							rcode = 5001;
							LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code 4 Pay invalid(" + code + ")");
						} else {
							rcode = 0;
							LOG.i(TAG, prefix + "[millis:" + millis + "] get auth code 4 Pay ok(" + code + ")");
						}
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "] get auth code 4 Pay failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, code);
					}
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Fetches the app's description by appId alone, needing no user credentials. appInfo is null
	 * unless the reply is ok.
	 */
	public boolean getAppInfo(final String appId, final OnBundleListener listener) {
		
		final String prefix = "[getAppInfo][appId:" + appId + "]";
		LOG.d(TAG, prefix + " get appInfo ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				Bundle appInfo = null;
				try {
					HTTPAgent agent = localRequestBuilder.buildGetAppInfo(appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get app info failed(" + rcode + ")");
					} else {
						appInfo = agent.getBundle();
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] get app info ok(" + appInfo + ")");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] get app info failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, appInfo);
					}
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * Verifies a password by sending its MD5 hash with uid, account and appId. Success or refusal
	 * is reported only through rcode.
	 */
	public boolean checkPassword(final String uid, final String account, final String password, final String appId, final OnCommonListener listener) {
		
		final String md5 = EncryptUtils.getMD5String(password);
		
		final String prefix = "[checkPassword][uid:" + uid + "][account:" + account + "][pwd:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " check password ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildCheckPassword(uid, account, md5, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check password failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check password ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check password failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
			
		});
		
		return true;
	}
	
	/**
	 * Validates an openid/access token pair. It shares the buildCheckTKT name with checkTKT but
	 * uses the three-argument form.
	 */
	public boolean checkToken(final String openid, final String access_token, final String appId, final OnCommonListener listener) {
		
		
		final String prefix = "[checkToken][openid:" + openid + "][access_token:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " check token ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					// This overload takes openid, access_token and appId, while checkTKT below
					// calls the four-argument form with uid, account, tkt and appId.
					HTTPAgent agent = localRequestBuilder.buildCheckTKT(openid, access_token, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check token failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check token ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check token failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
			
		});
		
		return true;
	}
	
	
	
	/**
	 * Lists the user's bound devices for the given version. The parameters are not declared final
	 * but are never reassigned, so the anonymous task can still capture them.
	 */
	public boolean getBindDevice(String appid, String uid, String tkt, String version,
			final OnGetBindDeviceListener listener) {
		
		final String prefix = "[appid:" + appid + "][uid:" + uid + "][tkt:...][version:" + version + "]";
		LOG.d(TAG, prefix + " get Bind Device  ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();

				List<Bundle> rList = null;
				try {
					
					HTTPAgent agent = localRequestBuilder.buildGetBindDevice(appid, uid, tkt, version);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get Bind Device(" + rcode + ")");
					} else {
						rcode = 0;
						// On success the list comes straight from the agent. Whether it can be
						// empty depends on the reply, while failures always give null.
						rList=agent.getBundles();
						LOG.i(TAG, prefix + "[millis:" + millis + "] get Bind Device code ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "]  get Bind Device failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, rList);
					}
				}
			}
		});
		return true;

	}
	
	
	
	/**
	 * Validates a tkt for the given uid and account through the four-argument buildCheckTKT and
	 * reports only an rcode.
	 */
	public boolean checkTKT(final String uid, final String account, final String tkt, final String appId, final OnCommonListener listener) {
		
		
		final String prefix = "[checkTKT][uid:" + uid + "][account:" + account + "][tkt:...][appId:" + appId + "]";
		LOG.d(TAG, prefix + " check tkt ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildCheckTKT(uid, account, tkt, appId);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check tkt failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check tkt ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check tkt failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
			}
			
		});
		
		return true;
	}
	
	
	/**
	 * Asks whether the user has authorised appId for scope. It sends no tkt, and 0 means the
	 * request succeeded.
	 */
	public boolean checkAuthorized(final String uid, final String appId, final String scope, final OnCommonListener listener) {
		
		
		final String prefix = "[checkAuthorized][uid:" + uid + "][appId:" + appId + "][scope:" + scope + "]";
		LOG.d(TAG, prefix + "] check authorized ...");
		
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildCheckAuthorized(uid, appId, scope);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] check authorized failed(" + rcode + ")");
					} else {
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "] check authorized ok");
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "] check authorized failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode);
					}
				}
				
			}
		});
		
		return true;
	}
	
	/**
	 * Requests an authorisation code for appId and scope. As in getCode4Pay, a successful but
	 * blank code becomes 5001.
	 */
	public boolean getAuthCode(final String uid, final String tkt, final String appId, final String scope, final OnAuthCodeListener listener) {
		
		final String prefix = "[uid:" + uid + "][tkt:...][appId:" + appId + "][scope:" + scope + "]";
		LOG.d(TAG, prefix + " get auth code ...");

		Executor.execute(new Runnable() {

			@Override
			public void run() {
				int rcode = 1;
				String code = null;
				long start = System.currentTimeMillis();
				try {
					HTTPAgent agent = localRequestBuilder.buildGetAuthCode(uid, tkt, appId, scope);
					agent.execute();
					long millis = System.currentTimeMillis() - start;
					if (!agent.ok()) {
						rcode = agent.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code failed(" + rcode + ")");
					} else {
						code = agent.getString("code");
						// Only an empty or null code triggers 5001. Any non-empty string, however
						// short, is accepted as the code.
						if (TextUtils.isEmpty(code)) {
							rcode = 5001;
							LOG.e(TAG, prefix + "[millis:" + millis + "] get auth code invalid(" + code + ")");
						} else {
							rcode = 0;
							LOG.i(TAG, prefix + "[millis:" + millis + "] get auth code ok(" + code + ")");
						}
					}
				} catch (Exception e) {
					long millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "] get auth code failed(Exception)", e);
				} finally {
					if (null != listener) {
						listener.onDone(rcode, code);
					}
				}
			}
		});

		return true;
	}

	
	
	
}
