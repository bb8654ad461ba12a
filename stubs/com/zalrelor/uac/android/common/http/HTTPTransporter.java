// Stand-in for the account SDK's HTTP transport (com.zalrelor.uac.android.common.http.HTTPTransporter):
// plain HttpURLConnection GET/POST; rcode 0 is HTTP 200, 3000 is a failed connection.
package com.zalrelor.uac.android.common.http;

import com.zalrelor.uac.android.common.util.LOG;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HTTPTransporter {

	private static final String TAG = "HTTPTransporter";
	private static final int TIMEOUT = 30000;

	public interface OnRequestListener {
		public void onRequest(int rcode, byte[] response);
	}

	public interface OnDownloadListener {
		public void onDownload(int rcode, byte[] content);
	}

	public static HTTPTransporter createTransporter() {
		return new HTTPTransporter();
	}

	/** POSTs body to each server in turn; the first successful answer goes to listener */
	public boolean upload(String[] hosts, String path, byte[] body,
			Map<String, String> headers, OnRequestListener listener) {
		for (String host : hosts) {
			byte[] resp = request("http://" + host + path, "POST", headers, body);
			if (resp != null) {
				listener.onRequest(0, resp);
				return true;
			}
		}
		listener.onRequest(3000, null);
		return false;
	}

	/** GETs url; a url without scheme and host is appended to each server in turn */
	public boolean httpsget(String[] hosts, String url, Map<String, String> headers,
			OnRequestListener listener) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			byte[] resp = request(url, "GET", headers, null);
			listener.onRequest(resp == null ? 3000 : 0, resp);
			return resp != null;
		}
		if (hosts != null) {
			for (String host : hosts) {
				byte[] resp = request("https://" + host + url, "GET", headers, null);
				if (resp != null) {
					listener.onRequest(0, resp);
					return true;
				}
			}
		}
		listener.onRequest(3000, null);
		return false;
	}

	public boolean download(String url, OnDownloadListener listener,
			Map<String, String> headers) {
		byte[] content = request(url, "GET", headers, null);
		listener.onDownload(content == null ? 3000 : 0, content);
		return content != null;
	}

	private byte[] request(String url, String method, Map<String, String> headers, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LOG.w(TAG, "[url:" + url + "] http " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			LOG.e(TAG, "[url:" + url + "] " + method + " failed(Exception)", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
