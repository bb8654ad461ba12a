/*
 * Holds the pull-down header: a container whose layout height is the visible height, plus an
 * arrow, hint, progress bar and time text. The list sets the height on each move and calls
 * setState. setState swaps the arrow for the progress bar while refreshing and flips the arrow
 * between NORMAL and READY. XListViewPull also reads getContent's height as the refresh threshold.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;

/**
 * Pull-down header of XListView, XExpandableListView and PullToRefreshListView. Its visible height
 * follows the finger; a new header is 0 high, so it shows nothing until it is pulled.
 */
public class XListViewHeader extends RelativeLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	/**
	 * Milliseconds for each arrow flip.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	/**
	 * Starts at NORMAL, so setState(STATE_NORMAL) on a new header changes nothing.
	 */
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Initial height 0; shown only when pulled down
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.coolyou_xlistview_header, null);
		// The container gets the 0-height params; getVisiableHeight and setVisiableHeight read and
		// write that height.
		addView(mContainer, lp);

		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_text);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);

		// Turns the arrow -180° about its center; fillAfter keeps it flipped once the animation
		// ends, and the down animation turns it back.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	/**
	 * The part holding the arrow, hint and time (R.id.xlistview_header_content). Its height is the
	 * distance a pull must reach before release refreshes.
	 */
	public View getContent() {
		return mContent;
	}

	public void setState(int state) {
		// Moves call this on every event, so repeating the current state must not restart the
		// arrow animation.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			// Clears the fill-after rotation before hiding, so the arrow is upright when it
			// reappears.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Leaving READY turns the arrow back down; leaving REFRESHING only clears it, since
			// the arrow was already reset on entry.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.coolyou_xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.coolyou_xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.coolyou_xlistview_header_hint_loading);
			break;
		default:
			break;
		}
		// Recorded last, because the switch above compares against the old state.
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Clamps at 0: a 10px header with a -20 delta becomes 0, which also ends the pull-down
		// condition in the lists.
		if (height < 0) {
			height = 0;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the layout param, not the measured height, so it matches the last value set even
		// before the next layout pass.
		return mContainer.getLayoutParams().height;
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}
}
