/*
 * Builds preconfigured clients for the loopj HTTP library. getHttpClient picks the async or the
 * sync variant, then gives both the same setup: one connection, a UTF-8 charset, a fixed user
 * agent, and Accept and Accept-Language headers. The two plain factories return unconfigured
 * clients and serve as getHttpClient's starting point.
 */
package com.dalrira.bbs.image;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AsynHttpClientEntity {

	private static final String HTTP_USER_AGENT = "CFS_Dalvanex/1.0.0.0";

	private AsynHttpClientEntity() {
	}

	public static AsyncHttpClient getAsyncHttpClient() {
		return new AsyncHttpClient();
	}

	public static SyncHttpClient getSyncHttpClient() {
		return new SyncHttpClient();
	}

	public static AsyncHttpClient getHttpClient(boolean isAsyn) {
		AsyncHttpClient client;
		// SyncHttpClient is a subclass of AsyncHttpClient, so both branches fit the same return
		// type and get the same configuration below.
		if (isAsyn)
			client = getAsyncHttpClient();
		else {
			client = getSyncHttpClient();
			client.setThreadPool(null);
		}

		client.setMaxConnections(1);
		HttpParams parameters = client.getHttpClient().getParams();
		// False leaves Nagle's algorithm on, so small writes may be coalesced before sending.
		HttpConnectionParams.setTcpNoDelay(parameters, false);
		HttpProtocolParams.setContentCharset(parameters, "UTF-8");
		HttpProtocolParams.setUserAgent(parameters, HTTP_USER_AGENT);
		client.addHeader("Accept", "text/html");
		client.addHeader("Accept-Language", "zh-CN");
		return client;
	}
}
