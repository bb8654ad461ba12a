/*
 * A title bar inflated from a layout that sends clicks on the left icon, the right icon, the title
 * text and the bar itself to one TitleBarIconLister. The background colour is chosen once, at
 * construction, from a theme value saved in shared preferences. Icons, title and visibility can be
 * changed later through the setters.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.util.Util;

public class TitleBar extends LinearLayout{
	private ImageView leftIcon;
	private ImageView rightIcon;
	private TextView titleText;
	private LinearLayout titileLayout;
	private TitleBarIconLister mTitleBarIconLister;
	/**
	 * Dispatch is by view id. With no lister set, clicks are ignored, as are clicks on views
	 * matching none of the four ids.
	 */
	private OnClickListener titleBarListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == leftIcon.getId()){
				if(mTitleBarIconLister != null){
					mTitleBarIconLister.leftTitleBarIconOnClick();
				}
			}else if(id == rightIcon.getId()){
				if(mTitleBarIconLister != null){
					mTitleBarIconLister.rightTitleBarIconOnClick();
				}
				
			}else if(id == titileLayout.getId() || id == titleText.getId()){
				if(mTitleBarIconLister != null){
					mTitleBarIconLister.titleTextAreaOnClick();
				}
				
			}
			
		}
	};
	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with attachToRoot set to true returns the root, so titileLayout is this
		// TitleBar itself. The two background calls below therefore paint the same view, and a tap
		// on the bar outside the icons and text counts as a title-area click.
		titileLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.coolyou_titlebar, this, true);
		init(context);
	}
	private void init(Context context){
		leftIcon = (ImageView) findViewById(R.id.left_title_icon);
		rightIcon = (ImageView) findViewById(R.id.right_title_icon);
		titleText = (TextView) findViewById(R.id.titlebar_title);
		titileLayout.setOnClickListener(titleBarListener);
		titleText.setOnClickListener(titleBarListener);
		leftIcon.setOnClickListener(titleBarListener);
		rightIcon.setOnClickListener(titleBarListener);
		// The value is read only here. Zero or a missing key picks the default colour and any
		// other value picks the night colour; changing the preference later does not repaint bars
		// that already exist.
		int theme = context.getSharedPreferences("mytheme",Context.MODE_PRIVATE).getInt("theme",0);
		if(theme == 0){
			titileLayout.setBackgroundColor(getResources().getColor(R.color.coolyou_default_new));
			setBackgroundColor(getResources().getColor(R.color.coolyou_default_new));
		}else{
			titileLayout.setBackgroundColor(getResources().getColor(R.color.coolyou_default_night));
			setBackgroundColor(getResources().getColor(R.color.coolyou_default_night));
		}
	
		Util.setStatusBarTransparent(context,this);
		
		
	}

	public void setTitleLeftIcon(Drawable d){
		leftIcon.setImageDrawable(d);
	}
	public void setTitleRightIcon(Drawable d){
		rightIcon.setImageDrawable(d);
	}
	public void setTitleLeftIcon(int id){
		leftIcon.setImageResource(id);
	}
	public void setTitleRightIcon(int id){
		rightIcon.setImageResource(id);
	}
	public void setTitleText(String c){
		titleText.setText(c);
	}
	public View getLeftTitleIcon(){
		return leftIcon;
	}
	public View getRightTitleIcon(){
		return rightIcon;
	}
	/**
	 * Takes the View visibility constants VISIBLE, INVISIBLE or GONE.
	 */
	public void setTitleLeftIconVisitable(int visibility){
		leftIcon.setVisibility(visibility);
	}
	public void setTitleRightIconVisitable(int visibility){
		rightIcon.setVisibility(visibility);
	}
	/**
	 * Passing null clears the lister, after which every click is ignored.
	 */
	public void setTitleBarIconLister(TitleBarIconLister l){
		mTitleBarIconLister = l;
	}
	/**
	 * Callbacks run from View click handling, which means they run on the UI thread.
	 */
	public static interface TitleBarIconLister{
		void leftTitleBarIconOnClick();
		void rightTitleBarIconOnClick();
		void titleTextAreaOnClick();
	}
}
