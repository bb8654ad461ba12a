package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the thread and bug pages; the screens configure it themselves.
 */
public class CommonWebView extends WebView {
	public CommonWebView(Context context) {
		super(context);
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
