/*
 * Serves pager pages from a fragment list, and tab titles from a string list, both passed in at
 * construction.
 */
package com.vk.hexbot.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ControlFragmentPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> mListFragment;
	private List<String> titleList;
	
	/**
	 * With no list, getCount is 0 and the pager shows no pages.
	 */
	public ControlFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}

	public ControlFragmentPageAdapter(FragmentManager fm,
			List<Fragment> list) {
		super(fm);
		this.mListFragment = list;
	}

	public ControlFragmentPageAdapter(FragmentManager fm,
			List<Fragment> list,List<String> titleList) {
		super(fm);
		this.mListFragment = list;
		this.titleList = titleList;
	}
	
	@Override
    public long getItemId(int position) {
        return position;
    }


	@Override
	public Fragment getItem(int position) {
		
		// Null for a missing or empty list; getCount then returns 0, so the pager does not ask for
		// a page.
		return mListFragment == null || mListFragment.size() == 0 ? null : mListFragment.get(position);
	}
	
	@Override
    public int getCount() {
        return mListFragment == null ? 0 :(mListFragment.size());
    }
	
	@Override
	public CharSequence getPageTitle(int position) {
		// A position beyond the titles gets an empty title.
		return titleList.size() > position ? titleList.get(position) : "";
	}
}
