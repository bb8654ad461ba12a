package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The value picker of the profile, address and city-activity dialogs (a NumberPicker showing
 * the displayed values it is given).
 */
public class CustomPicker extends NumberPicker {
	public CustomPicker(Context context) {
		super(context);
	}

	public CustomPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
