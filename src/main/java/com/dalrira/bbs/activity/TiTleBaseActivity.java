/*
 * Base activity that binds the layout's title_bar view to itself and hides the right icon; the
 * left icon finishes the activity, and the other taps do nothing unless a subclass overrides them.
 */
package com.dalrira.bbs.activity;

import android.view.View;

import com.dalrira.bbs.R;
import com.dalrira.bbs.views.TitleBar;

public class TiTleBaseActivity extends BaseActivity implements TitleBar.TitleBarIconLister{
	
	public TitleBar mTitleBar;
  
	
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
