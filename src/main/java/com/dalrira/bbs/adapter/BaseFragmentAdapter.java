/*
 * Serves a fixed list of fragments to a pager, by position.
 */
package com.dalrira.bbs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class BaseFragmentAdapter extends FragmentPagerAdapter{
	private ArrayList<Fragment> mFgList;
	
	/**
	 * Leaves the list null, so getCount returns 0 and getItem returns null.
	 */
	public BaseFragmentAdapter(FragmentManager fm){
		super(fm);
	}
	
	public BaseFragmentAdapter(FragmentManager fm,ArrayList<Fragment> list){
		super(fm);
		this.mFgList = list;
	}
	@Override
	public int getCount() {
		return mFgList!= null ? mFgList.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// Delegates to the default, which reports every fragment as unchanged in position.
		return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int pos) {
		return mFgList!= null ? mFgList.get(pos) : null;
	}
	

}
