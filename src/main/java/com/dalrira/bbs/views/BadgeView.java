package com.dalrira.bbs.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A badge (usually a dot: the callers give it a background and no text) shown over the top right
 * corner of a target view. The target is put into a FrameLayout that takes its place and layout
 * params in the parent; the badge starts hidden.
 */
public class BadgeView extends TextView {
	public BadgeView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		applyTo(target);
	}

	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup group = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());

		int index = group.indexOfChild(target);
		group.removeView(target);
		group.addView(container, index, lp);

		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		group.invalidate();
	}

	/**
	 * Margins, in pixels, between the badge and the corner of the target.
	 */
	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
