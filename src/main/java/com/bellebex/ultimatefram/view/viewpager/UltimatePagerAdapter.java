/*
 * PagerAdapter over a list of views: instantiateItem adds the view at position to the container
 * and returns that view as the page key, which isViewFromObject compares by identity and
 * destroyItem removes again.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 以一组 View 为页面的 PagerAdapter：第 position 页即列表中的第 position 个 View。
 */
public class UltimatePagerAdapter extends PagerAdapter {

	private final List<View> mViews;

	public UltimatePagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero pages.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = mViews.get(position);
		// 同一个 View 只能有一个父容器
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
