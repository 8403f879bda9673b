/*
 * Callback for a tap on a carousel page, given its index, view and pager.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播页点击监听：position 为被点击页的序号，view 为该页，parent 为承载页面的 ViewPager。
 */
public interface OnPageItemClickListener {
	void onPageItemClick(int position, View view, ViewGroup parent);
}
