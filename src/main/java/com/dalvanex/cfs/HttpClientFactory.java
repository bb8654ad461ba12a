/*
 * Builds a new HTTP/1.1 client whose default content charset is UTF-8. It can open plain sockets
 * on port 80 and SSL sockets on port 443. Each call returns a separate client with its own
 * connection manager.
 */
package com.dalvanex.cfs;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Creates an HttpClient supporting http and https
 */
public class HttpClientFactory {

	public static HttpClient makeHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// ThreadSafeClientConnManager pools connections, so several threads can share the returned
		// client. The same params object configures both the manager and the client.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(cm, params);
	}
}
