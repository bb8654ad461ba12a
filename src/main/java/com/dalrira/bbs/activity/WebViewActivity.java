package com.dalrira.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.bbs.util.Util;

/**
 * Web page opened from the splash screen (extras "Activities" and "urladdress") or from a task row
 * (extras "tid" and "taskname"). It is LoadUrlActivity's page: the extras are turned into its
 * "url" and "title" before it starts. A task opens the mobile page of its thread, titled with the
 * task name. A page opened with "Activities" returns to the home screen when closed.
 */
public class WebViewActivity extends LoadUrlActivity {

	private static final String THREAD_PATH = "forum.php?mod=viewthread&extra=page%3D1&mobile=2&tid=";

	private boolean isComeAct = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		isComeAct = intent.getBooleanExtra("Activities", false);
		String url = intent.getStringExtra("urladdress");
		String tid = intent.getStringExtra("tid");
		if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(tid)) {
			url = Util.getServiceAddress() + THREAD_PATH + tid;
		}
		String taskName = intent.getStringExtra("taskname");
		intent.putExtra("url", url);
		intent.putExtra("title", taskName != null ? taskName : "");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called by ImageGridViewNewAdapter when its last picture is deleted. This page has no picture
	 * grid of its own, so there is nothing to hide.
	 */
	public void setAddImageView() {
	}

	@Override
	public void finish() {
		super.finish();
		// When opened from a pushed activity, go back to the home screen
		if (isComeAct) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}
}
