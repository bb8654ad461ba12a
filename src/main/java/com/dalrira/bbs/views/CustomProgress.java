/*
 * A composite install and download button built from three stacked children: a Button whose
 * background switches between two state-list drawables, a horizontal ProgressBar drawn over it
 * with a rounded fill clipped from the left, and a centred white label on top. setStatus chooses
 * the label, the background and whether the bar is shown. setProgress only acts in Downloading or
 * Paused. mProgress keeps the last accepted value, so switching back to either of those statuses
 * redraws the bar at that value. Clicks are handled by the inner Button.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.bbs.util.Util;

public class CustomProgress extends RelativeLayout {
	/**
	 * The constructor replaces this start value with Default right away, so Install is never the
	 * status seen after construction.
	 */
	private ProgressStatus mInstallStatus = ProgressStatus.Install;
	public ProgressBar mProgressBar;
	public TextView mTextView;
	public Button mButton;

	private StateListDrawable normalStateListDrawable,
			progressStateListDrawable;
	private static final float	RADII	= 2.5f;
	private static final int DefaultColor = 0xff59c65b;
	private static final int FocusColor = 0xff46bd49;
	private static final int DefaultProgressColor = 0xffcccccc;
	private static final int FocusProgressColor  = 0xffa3a3a3;
	private static final int ProgressBarColor = 0xff14a7e0;
	/**
	 * Holds the last value accepted by setProgress; setStatus replays it for Downloading and
	 * Paused, and no other status resets it.
	 */
	private int mProgress = 0;

	private Context mContext;

	public CustomProgress(Context context) {
		this(context, null);
	}

	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// This must run before the Button is created, because the Button's background is
		// normalStateListDrawable.
		initStateListDrawable();
		
		// The Button and the ProgressBar share these params, so both fill the layout and overlap
		// exactly. The order in which children are added sets drawing order: button first, then
		// bar, then text on top.
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mParams.addRule(CENTER_IN_PARENT);
		
		//button
		mButton = new Button(mContext);
		mButton.setBackgroundDrawable(normalStateListDrawable);
		addView(mButton, mParams);

		//progressbar
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		// Progress is a percentage from 0 to 100, which matches the "%" text that setProgress
		// writes.
		mProgressBar.setMax(100);

		RoundRectShape roundRectShape	= getRoundRectShape(RADII);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(ProgressBarColor);

		// The ProgressBar turns progress into a drawable level, and the ClipDrawable shows only
		// that fraction of the rounded fill, starting from the left. For example, 40 of 100 shows
		// the left 40% of the width.
		ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		mProgressBar.setProgressDrawable(clipDrawable);
		addView(mProgressBar, mParams);
		//text
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(CENTER_IN_PARENT);
		mTextView = new TextView(mContext);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(14);
		addView(mTextView, textParams);

		// This call comes after mTextView is created because setStatus writes the label; it also
		// hides the bar at first.
		setStatus(ProgressStatus.Default);
		mButton.setFocusable(false);
	}

	public void setTextSize(int size){
		mTextView.setTextSize(size);
	}
	/**
	 * A radius of zero or less falls back to RADII. The dp value is converted to pixels, and the
	 * eight equal entries round all four corners the same way in x and y. A null inset gives a
	 * solid shape.
	 */
	private RoundRectShape getRoundRectShape(float radII){
		radII = radII > 0 ? radII : RADII;
		radII = Util.dip2px(mContext, radII);
		float[] outerR	= new float[] { radII, radII, radII, radII, radII, radII, radII, radII};
		return new RoundRectShape(outerR, null, null);
	}
	/**
	 * Overrides View.setOnClickListener so that taps on the covering Button reach the listener.
	 * The tag lets the listener get this CustomProgress back through v.getTag().
	 */
	public void setOnClickListener(OnClickListener listener){
		mButton.setOnClickListener(listener);
		mButton.setTag(this);
	}

	/**
	 * Each list maps pressed plus enabled to the darker focus colour, and the empty state set
	 * matches every other state. StateListDrawable uses the first entry that matches, so the empty
	 * set must be added last or it would always win.
	 */
	private void initStateListDrawable() {
		
		normalStateListDrawable = new StateListDrawable();
		// A single shape object is shared by all four ShapeDrawables built here.
		RoundRectShape roundRectShape	= getRoundRectShape(RADII);
		ShapeDrawable defaultstateDrawable = new ShapeDrawable(roundRectShape);
		defaultstateDrawable.getPaint()
				.setColor(FocusColor);

		ShapeDrawable sd2 = new ShapeDrawable(roundRectShape);
		
		sd2.getPaint().setColor(DefaultColor);

		normalStateListDrawable.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				defaultstateDrawable);
		normalStateListDrawable
				.addState(new int[] {},sd2);

		progressStateListDrawable = new StateListDrawable(); // 按下状态下的Drawable 和可用时状态下的drawable
		ShapeDrawable sd = new ShapeDrawable(roundRectShape);
		sd.getPaint()
				.setColor(FocusProgressColor);
		ShapeDrawable sd3 = new ShapeDrawable(roundRectShape);
		sd3.getPaint().setColor(DefaultProgressColor);
		progressStateListDrawable.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				sd);
		progressStateListDrawable.addState(new int[] {}, sd3);
	}

	/**
	 * Each status carries the label shown on the button. Downloading has an empty label because
	 * setProgress replaces it with the percentage.
	 */
	public static enum ProgressStatus {

		Default("安装"), Install("安装"), Downloading(""),Paused("继续"),  Open("打开"),Update("更新");

		private String text;

		private ProgressStatus(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * @return the status
	 */
	public ProgressStatus getStatus() {
		return mInstallStatus;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(ProgressStatus status) {
		mInstallStatus = status;
		// The label is written first; for Downloading, the setProgress call below then overwrites
		// it with the percentage.
		mTextView.setText(mInstallStatus.getText());
		// Default, Install, Update and Open all hide the bar over the normal background.
		// Downloading and Paused show the bar over the progress background.
		switch (mInstallStatus) {
		case Default:
			mProgressBar.setVisibility(View.GONE);
			mButton.setBackgroundDrawable(normalStateListDrawable);
			break;
		case Install:
			mProgressBar.setVisibility(View.GONE);
			mButton.setBackgroundDrawable(normalStateListDrawable);
			break;
		case Update:
			mProgressBar.setVisibility(View.GONE);
			mButton.setBackgroundDrawable(normalStateListDrawable);
			break;
		case Open:
			mProgressBar.setVisibility(View.GONE);
			mButton.setBackgroundDrawable(normalStateListDrawable);
			break;
		case Downloading:
			mProgressBar.setVisibility(View.VISIBLE);
			mButton.setBackgroundDrawable(progressStateListDrawable);
			setProgress(mProgress);
			break;
		case Paused:
			mProgressBar.setVisibility(View.VISIBLE);
			mButton.setBackgroundDrawable(progressStateListDrawable);
			setProgress(mProgress);
			break;
		default:
			break;

		}

	}

	/**
	 * 设置下载进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// In any other status the value is dropped and not stored. For example, setProgress(30)
		// while in Install leaves mProgress unchanged. The text shows the value as it was passed
		// in.
		if (mInstallStatus == ProgressStatus.Downloading) {
			mProgress = progress;
			mProgressBar.setProgress(progress);
			mTextView.setText(progress + "%");
		}else if(mInstallStatus == ProgressStatus.Paused){
			mProgress = progress;
			mProgressBar.setProgress(progress);
			// Paused stores and draws the progress, but keeps its status label instead of showing
			// a percentage.
			mTextView.setText(mInstallStatus.getText());
		}
	}

}
