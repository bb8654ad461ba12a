/*
 * Image downloader plugged into the loader configured by AsynLoadImages. getStreamFromNetwork
 * sends a GET through a client from newHttpClient, rejects non-2xx responses, and returns the
 * whole body buffered in memory. Failures during the request reach the loader as IOException.
 * getHttpClient builds a standalone Apache client with its own timeouts, connection limits and
 * http/https schemes.
 */
package com.dalrira.bbs.image;

import android.content.Context;
import android.os.Build;

import com.nostra15.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHttpClientImageDownloader extends BaseImageDownloader {

	private static final String USER_AGENT = "JavaCFS(Android)";
	private static final String UTF_8 = "UTF-8";

	public MyHttpClientImageDownloader(Context context, HttpClient httpClient) {
		super(context);
	}

	public MyHttpClientImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		// A new client is obtained for every image request.
		HttpClient httpclient = newHttpClient();
		HttpGet httpRequest = new HttpGet(imageUri);
		// 创建http请求
		/* 添加请求信息 */
		httpRequest.setHeader("Accept", "text/html");
		httpRequest.setHeader("Accept-Language", "zh-CN");
		httpRequest.setHeader("Accept-Encoding", "gzip,deflate");
		httpRequest.setHeader("User-Agent", USER_AGENT);
		InputStream instream = null;
		try {
			HttpResponse response = httpclient.execute(httpRequest);

			HttpEntity entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status outside 200–299, for example 404 or 304, first consumes the body so the
			// connection can be released, then fails the load.
			if (statusCode < 200 || statusCode >= 300) {
				if (entity != null) {
					entity.consumeContent();
				}
				throw new IOException("HTTP status " + statusCode + " for " + imageUri);
			}
			// BufferedHttpEntity reads a non-repeatable body fully into memory, so the returned
			// stream does not depend on the live connection.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			instream = bufHttpEntity.getContent();

		} catch (IOException e) {
			// Failures are reported to the loader as IOException.
			throw e;
		} catch (Exception e) {
			// Wraps non-IO failures, such as runtime exceptions from execute, in IOException, the
			// only checked exception this override declares.
			throw new IOException(e);
		}
		return instream;
	}

	private HttpClient getHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, UTF_8);
		// For example, if Build.VERSION.RELEASE is "4.4", the user agent is "UAC/1.0.0 (Android
		// 4.4; Linux)".
		String userAgent = "UAC/1.0.0 (Android " + Build.VERSION.RELEASE + "; Linux)";
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpProtocolParams.setUseExpectContinue(params, false);

		// Allows 5,000 ms to connect and 20,000 ms of read inactivity.
		// ConnManagerParams.setTimeout below adds 20,000 ms to wait for a pooled connection.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);//连接是否尚未过期
		HttpConnectionParams.setTcpNoDelay(params, true);
		ConnManagerParams.setTimeout(params, 20000);  //ms
		// At most 5 connections per route and 20 in total across the pool.
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(5));  //每个路由的最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 20);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// https uses the platform default SSLSocketFactory on port 443.
		final SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sf, 443));

		// ThreadSafeClientConnManager lets one client serve concurrent requests from several
		// threads.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	private HttpClient newHttpClient() {
		HttpClient client = null;
		try {
			// Sets a browser-compatible cookie policy on the client from MyHttpClientFactory.
			client = MyHttpClientFactory.makeHttpClient();
			HttpClientParams
			.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
		} catch (Exception e) {
			// Any exception is swallowed. If the factory itself threw, null is returned; if only
			// the cookie policy call threw, the unconfigured client is returned.
			e.fillInStackTrace();
		}
		return client;
	}
}
