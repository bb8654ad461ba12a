/*
 * A dialog with a title, a message, an optional edit field and an optional check box, built from
 * coolyou_dialog in onCreate. Button and check box events go to one AlertDialogOnclickListener.
 * The handlers call it without a null check, so it must be set before the user touches anything.
 * The setters use views found in initView, so they work only after onCreate, which Dialog runs on
 * the first create or show call. show pins the dialog full-width at the bottom for LoadingActivity
 * and centers it elsewhere.
 */
package com.dalrira.bbs.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoadingActivity;

@SuppressLint("CutPasteId")
public class AlertDialog extends Dialog {
	protected EditText editTV;
	protected TextView titleTV;
	protected TextView contentTV;
	protected TextView mCheckTV;
	protected LinearLayout checkLayout;
	protected CheckBox mCheckBox;
	private AlertDialogOnclickListener mAlertDialogOnclickListener;
	private LayoutInflater inflater;
	protected DialogBaseLayout baseLayout;
	/**
	 * The context passed in, kept so that show and dismiss can test whether it is a
	 * LoadingActivity or a finishing Activity.
	 */
	private Context mContext;

	public AlertDialog(Context context) {
		this(context, 0);
	}

	public AlertDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window's context is used so the inflated views take the dialog's theme; baseLayout
		// is the root view that show recolors later.
		baseLayout = new DialogBaseLayout(getWindow().getContext());
		this.inflater = LayoutInflater.from(getWindow().getContext());
		this.inflater.inflate(R.layout.coolyou_dialog, baseLayout);
		setContentView(baseLayout);
		initView();
		// The back key and taps outside the dialog don't cancel it.
		setCancelable(false);
	}

	private void initView() {
		this.titleTV = (TextView) findViewById(R.id.dialog_title);
		this.editTV = (EditText) findViewById(R.id.dialog_edittxt);
		this.contentTV = (TextView) findViewById(R.id.dialog_txt);
		this.checkLayout = (LinearLayout) findViewById(R.id.dialog_checklayout);
		this.mCheckTV = (TextView) findViewById(R.id.dialog_checktxt);
		this.mCheckBox = (CheckBox) findViewById(R.id.dialog_checkbox);
		final Button mBtnConfirm = (Button) findViewById(R.id.dialog_confrim);
		final Button mBtnCancel = (Button) findViewById(R.id.dialog_cancel);
		// This fires on every change, including setChecked called from code, and needs the
		// listener to be set.
		this.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mAlertDialogOnclickListener.checkBoxChecked();
				} else {
					mAlertDialogOnclickListener.checkBoxDisChecked();
				}
			}

		});
		// Confirm maps to the "right" callback and cancel to the "left" one.
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialogOnclickListener.rightButttonOnclick();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialogOnclickListener.leftButtonOnclick();
			}
		});

	}

	/**
	 * A root view that fits system windows, so the dialog content gets padding that keeps it clear
	 * of the system bars.
	 */
	private final class DialogBaseLayout extends LinearLayout {
		public DialogBaseLayout(Context context) {
			this(context, null);
		}

		public DialogBaseLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		@SuppressLint("NewApi")
		public DialogBaseLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setFitsSystemWindows(true);
		}

	}

	public void setTitle(String title) {
		this.titleTV.setText(title);
	}

	public void setMessage(String content) {
		this.contentTV.setText(content);
	}

	public void setMessageTextViewVisibility(int visibility) {
		this.contentTV.setVisibility(visibility);
	}

	public void setEditMessage(String content) {
		this.editTV.setHint(content);
	}

	public void setEditInputType() {
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, so "12.5"
		// is allowed but "-3" is not.
		this.editTV.setKeyListener(new DigitsKeyListener(false, true));
	}

	public void showPopInputSoft() {
		this.editTV.requestFocus();
		this.editTV.setFocusable(true);
		this.editTV.setFocusableInTouchMode(true);
		this.editTV.performClick();
		// The 10 ms delay gives the focus request a moment to take effect before the keyboard is
		// asked for. Handler() binds to the calling thread's Looper, so call this from a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) AlertDialog.this.editTV
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(AlertDialog.this.editTV, 0);
			}
		}, 10L);
	}

	public void hidePopInputSoft() {
		InputMethodManager inputManager = (InputMethodManager) this.editTV.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.editTV.getWindowToken(), 0);
	}

	public void setEditText(String content) {
		this.editTV.setText(content);
	}

	public String getEditMessage() {
		return this.editTV.getText().toString();
	}

	public void setEditTextViewVisibility(int visibility) {
		this.editTV.setVisibility(visibility);
	}

	public void setCheckBoxVisibility(int visibility) {
		this.checkLayout.setVisibility(visibility);
	}

	public void setCheckContent(String content) {
		this.mCheckTV.setText(content);
	}

	public Boolean getCheckBoxState() {
		return Boolean.valueOf(this.mCheckBox.isChecked());
	}

	@Override
	public void dismiss() {
		// Dismissing is skipped only when the context is an Activity that is finishing; any other
		// context always dismisses.
		if ((!(mContext instanceof Activity))
				|| (!((Activity) mContext).isFinishing())) {
			super.dismiss();
		}
	}

	@Override
	public void show() {
		super.show();
		Window wnd = getWindow();
		// For LoadingActivity the dialog gets a white background, full width and wrap-content
		// height, and sits at the bottom of the screen.
		if (mContext instanceof LoadingActivity) {
			baseLayout.setBackgroundResource(R.color.coolyou_block_default_white);
			android.view.WindowManager.LayoutParams params = wnd.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wnd.setAttributes(params);

			WindowManager windowManager = wnd.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int deviceHeight = display.getHeight();
			int deviceWidth = display.getWidth();

			if (deviceHeight > deviceWidth) {
				wnd.setAttributes(params);
			}
			wnd.setGravity(Gravity.BOTTOM);
		} else {
			wnd.setGravity(Gravity.CENTER);
		}

	}
	
	public void setOnAlertDialogOnclickListener(AlertDialogOnclickListener listener) {
		mAlertDialogOnclickListener = listener;
	}
	
	public interface AlertDialogOnclickListener {
		public void leftButtonOnclick();
		public void rightButttonOnclick();
		public void checkBoxChecked();
		public void checkBoxDisChecked();
	}

}
