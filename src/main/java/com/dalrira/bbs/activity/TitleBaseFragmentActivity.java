/*
 * Fragment-activity base that drops the window title, paints the decor background in the default
 * colour and binds the layout's title_bar to itself with the right icon hidden. setContentView
 * empties the decor view and inflates the layout straight into it before also passing the id to
 * the superclass. The left icon finishes the activity, and the other title taps do nothing unless
 * a subclass overrides them.
 */
package com.dalrira.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalrira.bbs.R;
import com.dalrira.bbs.views.TitleBar;

public class TitleBaseFragmentActivity extends BaseFragmentActivity implements
		TitleBar.TitleBarIconLister{

	public TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate and before any content is set in a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundColor(this.getResources().getColor(R.color.coolyou_default_new));
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Every existing child of the decor view is removed before the layout is inflated into it.
		ViewGroup rootView = (ViewGroup)getWindow().getDecorView();
        rootView.removeAllViews();  
        // Use your layout inflater to inflate your view the I usually use:  
        LayoutInflater mLayoutInflater = LayoutInflater.from(this); 
       
       
        mLayoutInflater.inflate(layoutResID,rootView);
		super.setContentView(layoutResID);
	}

	/***
	 * 标题栏操作
	 * 
	 */
	protected void setTitleBar() {
		mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
		mTitleBar.setTitleBarIconLister(this);
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
	}

	@Override
	public void leftTitleBarIconOnClick() {
		finish();
	}

	@Override
	public void titleTextAreaOnClick() {

	}

	@Override
	public void rightTitleBarIconOnClick() {

	}
	
}
