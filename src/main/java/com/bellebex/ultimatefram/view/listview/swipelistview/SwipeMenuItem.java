/*
 * Display settings for one swipe menu button, read by code in this package when a row's menu is
 * built.
 */
package com.bellebex.ultimatefram.view.listview.swipelistview;

import android.content.Context;
import android.util.TypedValue;

/**
 * 侧滑菜单中的一项：背景（资源 id，颜色或图片）、宽度、文字及其颜色和字号。
 */
public class SwipeMenuItem {

	private final Context mContext;
	private int mBackgroundRes;
	private int mWidth;
	private String mTitle;
	private int mTitleColor;
	/**
	 * Separate flag because every int is a valid colour, so 0 cannot mean unset.
	 */
	private boolean mTitleColorSet;
	private int mTitleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/**
	 * @param resId 颜色或 drawable 资源
	 */
	public void setBackground(int resId) {
		mBackgroundRes = resId;
	}

	/**
	 * @param width 宽度，单位 dp
	 */
	public void setWidth(int width) {
		// Converted to pixels when set: 80dp at density 2 gives 160px. An item whose width is
		// never set stays 0 wide.
		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
				mContext.getResources().getDisplayMetrics());
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
		mTitleColorSet = true;
	}

	/**
	 * @param size 字号，设计稿像素（按屏幕比例换算，同 CompatTextView）
	 */
	public void setTitleSize(int size) {
		// 0 leaves the text size at its default, because the menu builder applies only sizes above
		// 0.
		mTitleSize = size;
	}

	int getBackground() {
		return mBackgroundRes;
	}

	/** 宽度，px */
	int getWidth() {
		return mWidth;
	}

	String getTitle() {
		return mTitle;
	}

	boolean hasTitleColor() {
		return mTitleColorSet;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	int getTitleSize() {
		return mTitleSize;
	}
}
