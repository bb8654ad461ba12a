// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.PauseOnScrollListener):
// hands the work on to universal-image-loader 1.9.1: pauses and resumes the given ImageLoader (UIL underneath) while a list scrolls.
package com.nostra15.universalimageloader.core.assist;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.nostra15.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener implements OnScrollListener {

	private final ImageLoader imageLoader;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final OnScrollListener externalListener;

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			OnScrollListener customListener) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			imageLoader.resume();
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (pauseOnScroll) {
				imageLoader.pause();
			}
		} else if (scrollState == SCROLL_STATE_FLING) {
			if (pauseOnFling) {
				imageLoader.pause();
			}
		}
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
