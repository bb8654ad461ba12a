/*
 * Sends one form POST through a client from AsynHttpClientEntity and hands the outcome to a single
 * ParseDataListener. The response body is decoded to a string for ParseDataSuccess, while any
 * failure calls ParseDataFailed with no details. setParseDataListener must be called before
 * parseData, because both callbacks call the listener directly.
 */
package com.dalrira.bbs.data;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;

import org.apache.http.Header;

/*****************************************************************************
 * <dl>
 * <dt>com.dalrira.bbs.data</dt> <dd>异步请求接口统一封装类</dd> <dd>
 *****************************************************************************
 */
public class AsyncParseData {
	
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Passed unchanged to AsynHttpClientEntity.getHttpClient on each request to pick the client.
	 */
	private boolean isAsyn;
	public AsyncParseData(boolean isAsyn){
		this.isAsyn = isAsyn;
	}
	public interface ParseDataListener {
		void ParseDataSuccess(String response);

		void ParseDataFailed();
	}

	private ParseDataListener mParseDataListener;

	/**
	 * ***********************************************************************
	 * <dd>
	 * Description: parseData
	 * <dd>
	 * 
	 * @param requestUrl
	 * @param params
	 * @param addCookie
	 *************************************************************************
	 */
	public void parseData(String requestUrl, RequestParams params,
			Boolean addCookie) {
		
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		// A 10000 ms timeout for the request.
		asyncHttpClient.setTimeout(10000);
		// The cookie header is added only when addCookie is true, with the value read from
		// FileTypeUtil at call time.
		if (addCookie) {
			asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		}
		asyncHttpClient.post(requestUrl, params, getResponseHandler());
	}
	
	

	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The status code, body and error are dropped; the listener learns only that the
				// request failed.
				mParseDataListener.ParseDataFailed();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Decodes the bytes with the platform default charset.
				String responseInfo = new String(response);
				mParseDataListener.ParseDataSuccess(responseInfo);
			}

		};
	}

	/**
	 * ***********************************************************************
	 * <dd>
	 * Description: setParseDataListener
	 * <dd>
	 * 
	 * @param l
	 *************************************************************************
	 */
	public void setParseDataListener(ParseDataListener l) {
		this.mParseDataListener = l;
	}

}
