/*
 * Wraps an AsyncHttpClient POST and forwards its outcome to an OnResultListener. Callers set the
 * listener with setOnSuccessListener, then call one of the kupaiPost overloads. The response
 * handler passes status, headers, body and error through unchanged.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.image.AsynHttpClientEntity;

import org.apache.http.Header;

/**
 * 程序访问请求
 */
public class KupaiAsyncHttpClient {
	
	protected static final String TAG = "KupaiAsyncHttpClient";
	/**
	 * Replaced on each kupaiPost, so cancelRequests acts only on the client from the latest call.
	 */
	private AsyncHttpClient asyncHttpClient;
	/**成功返回监听器*/
	OnResultListener onSuccessListener;
	
	private boolean isAsyn;
	
	public KupaiAsyncHttpClient(boolean isAsyn){
		this.isAsyn = isAsyn;
	}
	
	public void kupaiPost(String requestUrl, RequestParams mParams) {
		kupaiPost(requestUrl, mParams, null);
	}

	public void kupaiPost(String requestUrl) {
		kupaiPost(requestUrl, null, null);
	}

	/**
	 * 程序请求
	 * @param requestUrl 请求地址
	 * @param mParams params请求参数
	 * @param cookie cookie请求头
	 */
	public void kupaiPost(String requestUrl, RequestParams mParams, String cookie) {
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		// A null cookie sends no cookie header; the two shorter overloads always pass null.
		if (cookie != null) {
			asyncHttpClient.addHeader("cookie", cookie);
		}
		asyncHttpClient.setTimeout(10000); 
		// Without params the POST carries no form body.
		if (mParams != null) {
			asyncHttpClient.post(requestUrl, mParams, getResponseHandler());
		} else {
			asyncHttpClient.post(requestUrl, getResponseHandler());
		}
	}
	
	/**
	 * context isn't used; before the first kupaiPost the client is null and nothing is cancelled.
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		if (asyncHttpClient != null)
			asyncHttpClient.cancelAllRequests(mayInterruptIfRunning);
	}

	/**
	 * AsyncHttpClient.post的结果 get回调
	 * @return
	 */
	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.d(TAG,"Loading data is failure");
				// onSuccessListener is called without a null check, so it must be set before any
				// response, success or failure, arrives.
				onSuccessListener.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				onSuccessListener.onSuccess(statusCode, headers, response);
			}
		};
	}
	
	/**
	 * http请求结果监听 用于回调时监听数据
	 */
	public interface OnResultListener {
		void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
		void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
	}
	
	/**
	 * 设置监听器
	 * @param onSuccessListener 监听器接口，参考http请求结果监听 用于回调时监听数据
	 */
	public void setOnSuccessListener(OnResultListener onSuccessListener) {
		// Only one listener is kept; a later call replaces it for replies that haven't arrived
		// yet.
		this.onSuccessListener = onSuccessListener;
	}
}
