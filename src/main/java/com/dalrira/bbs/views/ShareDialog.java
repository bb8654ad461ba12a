/*
 * A share dialog anchored to the bottom of the screen at full width. Its inflated layout sits
 * inside a LinearLayout that fits system windows. There are two panels, "old" and "more", each
 * with a grid, and showOldView and showMoreView toggle which one is visible. Callers supply grid
 * adapters and listeners. Views are only looked up in onCreate, so the setters and show methods
 * need the dialog to have been created first; before that their fields are still null.
 */
package com.dalrira.bbs.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;

public final class ShareDialog extends Dialog{
	
	protected DialogBaseLayout baseLayout;
	private LayoutInflater inflater;
	private LinearLayout oldLayout;
	private LinearLayout moreLayout;
	private TextView copyLink;
	private TextView cancel;
	private GridView shareGridOld;
	private GridView shareGridMore;
	public ShareDialog(Context context) {
		// Passing theme 0 lets Dialog use the context's default dialog theme.
		this(context, 0);
	}
	private Context mContext;
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window's context is used so that inflation picks up the dialog theme.
		baseLayout = new DialogBaseLayout(getWindow().getContext());
		inflater = LayoutInflater.from(getWindow().getContext());
		// Inflating with baseLayout as the root attaches the layout's views inside it.
		inflater.inflate(R.layout.coolyou_popup_share, baseLayout);
		setContentView(baseLayout);
		// initView must come after setContentView, because findViewById searches the content set
		// there.
		initView();
		setWindowAttributes();
	}

	private void initView(){
		oldLayout =	(LinearLayout)findViewById(R.id.old_layout);
		moreLayout = (LinearLayout)findViewById(R.id.more_layout);
		cancel = (TextView)findViewById(R.id.cancel_text);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		copyLink = (TextView)findViewById(R.id.copyLink);
		shareGridOld = (GridView)findViewById(R.id.share_grid_old);
		shareGridMore = (GridView)findViewById(R.id.share_grid_more);
		// The dialog opens with the "more" panel hidden; the "old" panel keeps whatever visibility
		// the layout gives it.
		moreLayout.setVisibility(View.GONE);
	
	}
	
	/**
	 * 设置弹窗参数
	 */
	@SuppressLint("InlinedApi")
	private void setWindowAttributes() {
		Window win = getWindow();
		// Translucent navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the navigation bar is translucent; the base layout's
			// fitsSystemWindows padding keeps the content clear of it.
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		Display display = win.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams wlp = win.getAttributes();

		wlp.y = 0;

		Point p = new Point();
		display.getSize(p);
		// The width is the full display width in pixels; with bottom gravity and y set to 0, the
		// dialog spans the bottom edge of the screen.
		wlp.width = p.x;

		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.coolyou_share_dilog_anima);
		win.setAttributes(wlp);
	}
	
	public void setCopyLinkOnclickListener(View.OnClickListener listener){
		copyLink.setOnClickListener(listener);
	}

	public void setOldGridAdpter(BaseAdapter adapter){
		shareGridOld.setAdapter(adapter);
	}
	public void setMoreGridAdpter(BaseAdapter adapter){
		shareGridMore.setAdapter(adapter);
	}
	
	public void setOldGridOnItemClickListener(AdapterView.OnItemClickListener listener){
		shareGridOld.setOnItemClickListener(listener);
	}
	public void setMoreGridOnItemClickListener(AdapterView.OnItemClickListener listener){
		shareGridMore.setOnItemClickListener(listener);
	}
	public void showOldView(){
		oldLayout.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
	}
	public void showMoreView(){
		oldLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * setFitsSystemWindows(true) makes this root apply the system window insets as padding.
	 */
	private final class DialogBaseLayout extends LinearLayout {

		public DialogBaseLayout(Context context) {
			this(context, null);
		}

		public DialogBaseLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public DialogBaseLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setFitsSystemWindows(true);
		}
	}
}
