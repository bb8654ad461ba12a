/*
 * Adapts Volley's response and error callbacks to a subclass's onSuccess and onError:
 * loadingListener and errorListener wrap this instance, and VolleyRequest hands them to its
 * requests.
 */
package com.dalrira.bbs.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley request result callbacks
 */
public abstract class VolleyInterface {

	public Context mContext;
	/**
	 * These are static, so each construction replaces the listeners seen through every instance.
	 */
	public static Response.Listener<String> mListener;
	public static Response.ErrorListener mErrorListener;

	public VolleyInterface(Context context, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		this.mContext = context;
		mListener = listener;
		mErrorListener = errorListener;
	}

	public abstract void onSuccess(String result);

	public abstract void onError(VolleyError error);

	/**
	 * Each call builds a new wrapper that passes the response string unchanged to onSuccess.
	 */
	public Response.Listener<String> loadingListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onSuccess(response);
			}
		};
	}

	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onError(error);
			}
		};
	}
}
