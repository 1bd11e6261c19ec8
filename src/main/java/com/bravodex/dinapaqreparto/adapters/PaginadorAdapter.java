package com.bravodex.dinapaqreparto.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a detail screen: one page per fragment, in the order given.
 */
public class PaginadorAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public PaginadorAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
