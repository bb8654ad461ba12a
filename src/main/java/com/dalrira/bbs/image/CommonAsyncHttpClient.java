/*
 * Sends POST requests through a client from AsynHttpClientEntity and forwards each response to one
 * OnResultListener. Each kupaiPost call creates a new client and stores it in asyncHttpClient. It
 * adds a cookie header when one is given, sets a timeout, then posts with a handler from
 * getResponseHandler. cancelRequests acts on that latest client. The handler reads the listener
 * field only when a callback fires, so the listener must be set before a response arrives.
 */
package com.dalrira.bbs.image;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class CommonAsyncHttpClient {

	protected static final String TAG = "KupaiAsyncHttpClient";
	private AsyncHttpClient asyncHttpClient;
	OnResultListener onSuccessListener;
	private boolean isAsyn;

	public CommonAsyncHttpClient(boolean isAsyn) {
		this.isAsyn = isAsyn;
	}

	public void kupaiPost(String requestUrl, RequestParams mParams) {
		kupaiPost(requestUrl, mParams, null);
	}

	public void kupaiPost(String requestUrl) {
		kupaiPost(requestUrl, null, null);
	}

	public void kupaiPost(String requestUrl, RequestParams mParams,
			String cookie) {
		// A fresh client per call replaces the previous one. As a result, cancelRequests can reach
		// only requests started by the most recent kupaiPost.
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		if (cookie != null) {
			asyncHttpClient.addHeader("cookie", cookie);
		}
		// 10 * 1000 = 10,000 ms.
		asyncHttpClient.setTimeout(10 * 1000);
		if (mParams != null) {
			asyncHttpClient.post(requestUrl, mParams, getResponseHandler());
		} else {
			asyncHttpClient.post(requestUrl, getResponseHandler());
		}
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		// 取消所有的请求
		if (asyncHttpClient != null)
			asyncHttpClient.cancelAllRequests(mayInterruptIfRunning);
	}

	protected AsyncHttpResponseHandler getResponseHandler() {
		return  new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.d(TAG, "Loading data is failure");
				// With no listener set, a failure is only logged and a success is dropped.
				if (onSuccessListener != null) {
					onSuccessListener.onFailure(statusCode, headers,
							responseBody, error);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (onSuccessListener != null) {
					onSuccessListener.onSuccess(statusCode, headers, responseBody);
				}
			}

		};
	}

	public void setOnSuccessListener(OnResultListener onSuccessListener) {
		this.onSuccessListener = onSuccessListener;
	}

	public interface OnResultListener {
		void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

		void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error);
	}

}
