/*
 * On API 24 and later, the popup height is recomputed before each drop-down show so it spans from
 * below the anchor to the screen bottom. This applies only when the height is still MATCH_PARENT
 * or is the value this class set last time. mFittedHeight remembers that value, so a height the
 * caller set explicitly to something else is left alone.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 修正Android 7.0(API 24)起showAsDropDown的问题：高度为MATCH_PARENT的弹窗会铺满整个屏幕并盖住锚点，
 * 这里在每次显示前把高度改为锚点下方到屏幕底部的距离。
 */
public class Solve7PopupWindow extends PopupWindow {

	/**
	 * 上次为锚点算出的高度；-1表示高度不是由这里设置的
	 */
	private int mFittedHeight = -1;

	public Solve7PopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		int height = getHeight();
		// 调用方仍要求MATCH_PARENT，或高度还是上次这里算出的值(锚点位置可能已变)时重新计算
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				&& (height == ViewGroup.LayoutParams.MATCH_PARENT || (mFittedHeight >= 0 && height == mFittedHeight))) {
			Rect visible = new Rect();
			// Fills visible with the anchor's visible bounds in global coordinates; only its
			// bottom edge is used.
			anchor.getGlobalVisibleRect(visible);
			int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
			// For example, a screen 1920 px high, an anchor bottom of 300 and yoff 20 give 1600.
			// An anchor near the bottom is clamped to 0 rather than going negative.
			mFittedHeight = Math.max(0, screenHeight - visible.bottom - yoff);
			setHeight(mFittedHeight);
		}
		super.showAsDropDown(anchor, xoff, yoff);
	}
}
