/*
 * A ViewPager whose swipe gestures can be switched off at runtime. Page changes made in code are
 * unaffected.
 */
package com.bellebex.ultimatefram.util.cycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关闭手势滑动的ViewPager：setScrollable(false)后既不拦截也不处理触摸事件，事件交给子View，代码切页不受影响。
 */
public class BaseViewPager extends ViewPager {

	private boolean mScrollable = true;

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param scrollable 是否允许手势滑动，默认允许
	 */
	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off, both methods return false without calling super. The pager then
		// neither steals nor handles touches, so child views still get them.
		return mScrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollable && super.onTouchEvent(ev);
	}
}
