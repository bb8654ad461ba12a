/*
 * Builds GET and POST string requests that carry an optional cookie header and deliver results to
 * a VolleyInterface, then queues them on the app-wide queue. Each request is queued as soon as it
 * is built, after any pending request with the same tag is cancelled, so a newer request replaces
 * an older one.
 */
package com.dalrira.bbs.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dalrira.bbs.CoolYouAppState;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley string request carrying the cookie, added to the global request queue
 */
public class VolleyRequest {

	public static StringRequest getStringRequest(Context context, String url, String tag,
			final String cookie, VolleyInterface vif) {
		StringRequest request = new StringRequest(Request.Method.GET, url,
				vif.loadingListener(), vif.errorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return cookieHeaders(cookie);
			}
		};
		addRequest(request, tag);
		return request;
	}

	public static StringRequest postStringRequest(Context context, String url, String tag,
			final String cookie, final Map<String, String> params, VolleyInterface vif) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				vif.loadingListener(), vif.errorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return cookieHeaders(cookie);
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map into the POST body.
				return params;
			}
		};
		addRequest(request, tag);
		return request;
	}

	private static Map<String, String> cookieHeaders(String cookie) {
		Map<String, String> headers = new HashMap<String, String>();
		// A null cookie gives an empty map, so the request goes out without a cookie header.
		if (cookie != null) {
			headers.put("cookie", cookie);
		}
		return headers;
	}

	private static void addRequest(StringRequest request, String tag) {
		// Cancelling before the tag is set keeps the new request out of its own cancellation.
		CoolYouAppState.getInstance().getRequestQueue().cancelAll(tag);
		request.setTag(tag);
		CoolYouAppState.getInstance().getRequestQueue().add(request);
	}
}
