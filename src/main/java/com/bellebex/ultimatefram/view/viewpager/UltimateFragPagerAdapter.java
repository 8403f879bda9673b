/*
 * FragmentPagerAdapter over a list of fragments: page position is the list index and the page
 * count is the list size.
 */
package com.bellebex.ultimatefram.view.viewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以一组 Fragment 为页面的 FragmentPagerAdapter：第 position 页即列表中的第 position 个 Fragment。
 */
public class UltimateFragPagerAdapter extends FragmentPagerAdapter {

	private final List<? extends Fragment> mFragments;

	public UltimateFragPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		// Keeps the caller's list by reference, so later changes to it show up in getCount and
		// getItem.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
