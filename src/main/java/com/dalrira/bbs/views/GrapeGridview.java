package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image grid of the bug report form; like MyGridView it shows all rows inside the form's
 * ScrollView.
 */
public class GrapeGridview extends MyGridView {
	public GrapeGridview(Context context) {
		super(context);
	}

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GrapeGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
