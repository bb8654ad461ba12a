/*
 * Posts a string body to one of two server families and returns the response text, switching to a
 * backup host after a failure. postJson picks the base URL from the type, sends the body with gzip
 * accepted and 30 second timeouts, and decodes the reply through processHttpRespone. On an empty
 * body, a status other than 200 or an error, it calls retrySendPost. That method rewrites the
 * static base URL to the backup host and calls postJson once more. The base URLs and the retry
 * counter are static, so their changes carry over to every later call.
 */
package com.dalrira.bbs.download;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

public class BaseHttpRestClient {
	private static final String TAG = "HttpRequest";
	/**
	 * Both timeouts are in milliseconds.
	 */
	private static int timeoutConnection = 30000;
	private static int timeoutSocket = 30000;
	public static String RECOMMEND_HOST_URI = "http://gamecenter.appstore.example/adWallAPI/";
	/**
	 * Shared by all calls: retrySendPost counts it down and resets it to 2 after its one retry.
	 */
	private static int retry_time = 2;
	public static String UPDATE_BASE_URL = "http://appupdate.appstore.example/";
	/** The last-resort address, from the setting bbs.appstore.ip (tests and the start point it at this machine). */
	private static final String FALLBACK_IP = System.getProperty("bbs.appstore.ip", "203.0.113.10");

	/**
	 * Overwrites the public static URL, so every later recommend request also goes to the backup
	 * host.
	 */
	private static void setBackupForRecommend() {
		RECOMMEND_HOST_URI = "http://appadv.backup.example/adWallAPI/";
	}

	/**
	 * Points the recommend base URL at the fallback IP from the setting above.
	 */
	private static void setIPForRecommend() {
		RECOMMEND_HOST_URI = "http://" + FALLBACK_IP + "/adWallAPI/";
	}

	private static void setBackupForUpdate() {
		UPDATE_BASE_URL = "http://appupdate.backup.example/";
	}

	private static void setIPForUpdate() {
		UPDATE_BASE_URL = "http://" + FALLBACK_IP + "/";
	}

	/**
	 * Type "0" uses RECOMMEND_HOST_URI and "1" uses UPDATE_BASE_URL; null or any other type
	 * returns null with no request. Only a 200 with a non-empty body is returned directly, while
	 * an empty body or another status returns whatever one retry yields.
	 */
	public static String postJson(String type, String url_suffix, String strContent) throws Exception {
		/*
		 * "0" Recommend "1" Update
		 */

		if (type == null) {
			return null;
		} else {
			String strRequestURL = null;
			if (type.equals("0")) {
				strRequestURL = RECOMMEND_HOST_URI + url_suffix;
			} else if (type.equals("1")) {
				strRequestURL = UPDATE_BASE_URL + url_suffix;
			}
			if (strRequestURL == null) {
				return null;
			}

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			String userAgent = "app/1.0.0 (Android 4.3; Linux)";
			HttpProtocolParams.setUserAgent(httpParams, userAgent);
			// A new client is built for each call and shut down in finally, so no connection
			// outlives the call.
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			try {
				HttpPost httpPost = new HttpPost(strRequestURL);
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.addHeader("Accept-Language", "zh-CN");
				httpPost.addHeader("Content-Type", "application/x-gzip; charset=utf-8");
				httpPost.setEntity(new StringEntity(strContent, "UTF-8"));
				Log.d(TAG, "postGZipJson url" + strRequestURL);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = processHttpRespone(httpResponse.getEntity());
					if (result == null || result.length() == 0) {
						Log.d(TAG, "postJson result Error!=" + result);
						return retrySendPost(type, url_suffix, strContent);
					}
					return result;
				} else {
					Log.e(TAG,
							"post not success!!! getStatusCode()="
									+ httpResponse.getStatusLine().getStatusCode());
					return retrySendPost(type, url_suffix, strContent);
				}
			} catch (ConnectTimeoutException e) {
				// A connect timeout or unknown host still triggers one retry, but its result is
				// dropped and the caller gets an Exception. Other exceptions and OutOfMemoryError
				// also retry, then fall through to return null.
				retrySendPost(type, url_suffix, strContent);
				throw new Exception("post Exception");
			} catch (UnknownHostException e) {
				retrySendPost(type, url_suffix, strContent);
				Log.d(TAG, "UnknownHostException!!! postGZipJsonWithIP");
				throw new Exception("post UnknownHostException");
			} catch (Exception e) {
				retrySendPost(type, url_suffix, strContent);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				retrySendPost(type, url_suffix, strContent);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

	}

	/**
	 * Example: retry_time starts at 2. The first call drops it to 1, switches to the backup host
	 * and posts again. If that nested post fails too, its own retry drops the count to 0 and
	 * returns null. The outer finally then restores 2, so each top-level call makes at most one
	 * extra attempt.
	 */
	private static String retrySendPost(String type, String url_suffix, String strContent) {
		Log.i("zz", "retry:" + retry_time);
		if (retry_time > 0) {
			retry_time--;
			if (retry_time == 1) {
				if (type != null) {
					if (type.equals("0")) {
						setBackupForRecommend();
					} else if (type.equals("1")) {
						setBackupForUpdate();
					}
				}
				try {
					return postJson(type, url_suffix, strContent);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					retry_time = 2;
				}
			}
		}
		return null;

	}

	/**
	 * Decompresses when the Content-Encoding value is contained in "gzip", for example gzip
	 * itself; otherwise the body is decoded as UTF-8 through EntityUtils. A null entity throws
	 * IllegalArgumentException.
	 */
	public static String processHttpRespone(HttpEntity entity) throws IOException {

		String charset = "UTF-8";
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		String result = "";
		if (entity.getContentEncoding() != null) {
			if ("gzip".contains(entity.getContentEncoding().getValue())) {
				InputStream instream = entity.getContent();
				if (instream == null) {
					return "";
				}
				GZIPInputStream gzin = new GZIPInputStream(instream);
				if (entity.getContentLength() > Integer.MAX_VALUE) {
					throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
				}
				// A length of -1 (unknown) becomes 4096. This only sets the buffer's starting
				// capacity, which grows as characters are appended.
				int i = (int) entity.getContentLength();
				if (i < 0) {
					i = 4096;
				}
				// A charset named in the response's Content-Type is used first; UTF-8 applies only
				// when none is given.
				String charSet = EntityUtils.getContentCharSet(entity);
				if (charSet == null) {
					charSet = charset;
				}
				Reader reader = new InputStreamReader(gzin, charSet);
				CharArrayBuffer buffer = new CharArrayBuffer(i);
				try {
					char[] tmp = new char[1024];
					int l;
					while ((l = reader.read(tmp)) != -1) {
						buffer.append(tmp, 0, l);
					}
				} finally {
					reader.close();
				}
				result = buffer.toString();
			} else {
				result = EntityUtils.toString(entity, charset);
			}
		} else {
			result = EntityUtils.toString(entity, charset);
		}
		return result;
	}
}
