/*
 * Splits its height into equal slots, one per letter of setData's list, and draws each letter
 * centred in its slot, the chosen one in blue. Touches map the finger's y to a slot; each move
 * onto a new slot notifies the listener and updates the overlay text, and lifting clears the
 * choice, the grey background and the overlay.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Vertical letter index of the city list. Touching or sliding over it reports the letter under
 * the finger and shows it in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {
	private ArrayList<String> mLetters = new ArrayList<String>();
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	private int mChoose = -1;
	private Paint mPaint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setData(ArrayList<String> letters) {
		mLetters = letters;
		mChoose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mLetters.size();
		if (size == 0) {
			return;
		}
		int width = getWidth();
		// Integer division; leftover pixels stay unused at the bottom.
		int singleHeight = getHeight() / size;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < size; i++) {
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// At most 80% of a slot, and never more than 14 dp.
			mPaint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.GRAY);
			String letter = mLetters.get(i);
			float x = width / 2f - mPaint.measureText(letter) / 2f;
			// Subtracting half of descent plus ascent (negative for a normal font) moves the
			// baseline down so the glyphs centre on the slot's middle.
			float y = singleHeight * i + singleHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(letter, x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int size = mLetters.size();
		if (size == 0) {
			return super.dispatchTouchEvent(event);
		}
		final int action = event.getAction();
		// Convert the finger's height into a letter index
		final int c = (int) (event.getY() / getHeight() * size);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			mChoose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			// Consuming every event keeps the whole gesture on this view.
			return true;
		}
		setBackgroundDrawable(new ColorDrawable(0x22000000));
		// Only slot changes notify; a finger below the last slot gives an index out of range and
		// is ignored.
		if (c != mChoose && c >= 0 && c < size) {
			String letter = mLetters.get(c);
			if (mListener != null) {
				mListener.onTouchingLetterChanged(letter);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letter);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			mChoose = c;
			invalidate();
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
