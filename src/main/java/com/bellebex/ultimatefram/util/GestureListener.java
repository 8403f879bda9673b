/*
 * Turns touches on a view into left or right swipe callbacks. A GestureDetector is built on the
 * first touch and kept afterwards. Its fling listener rejects flings that are mostly vertical, too
 * short or too slow. It then calls left() or right(), and that return value becomes the fling's
 * handled result.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 识别左右滑动的触摸监听：用GestureDetector检测水平方向的快速滑动，向左时回调{@link #left()}，向右时回调{@link #right()}。
 * 作为View.OnTouchListener设置到视图上，子类覆写两个回调。
 */
public abstract class GestureListener implements View.OnTouchListener {

	private final Context mContext;
	private GestureDetector mDetector;

	/**
	 * @param context 用于读取滑动距离与速度阈值；为null时使用所触摸视图的Context
	 */
	public GestureListener(Context context) {
		mContext = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Built lazily so a null constructor context can fall back to the touched view's context.
		// The detector is reused for every later touch.
		if (mDetector == null) {
			Context context = mContext != null ? mContext : v.getContext();
			mDetector = new GestureDetector(context, new FlingListener(ViewConfiguration.get(context)));
		}
		return mDetector.onTouchEvent(event);
	}

	/**
	 * 向左滑动时回调
	 *
	 * @return 是否处理了本次滑动；默认不处理
	 */
	public boolean left() {
		return false;
	}

	/**
	 * 向右滑动时回调
	 *
	 * @return 是否处理了本次滑动；默认不处理
	 */
	public boolean right() {
		return false;
	}

	private class FlingListener extends GestureDetector.SimpleOnGestureListener {

		private final int mMinDistance;
		private final int mMinVelocity;

		FlingListener(ViewConfiguration configuration) {
			// The minimum travel is twice the touch slop. For example, with a slop of 16 px, a
			// fling must move at least 32 px horizontally.
			mMinDistance = configuration.getScaledTouchSlop() * 2;
			mMinVelocity = configuration.getScaledMinimumFlingVelocity();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// 接收按下事件，后续的移动与抬起才会交给本监听
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The detector can pass a null start event, for example when the down event was not
			// seen.
			if (e1 == null || e2 == null) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// 水平位移大于竖直位移且超过阈值才算左右滑动
			if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < mMinDistance || Math.abs(velocityX) < mMinVelocity) {
				return false;
			}
			// Negative dx means the finger moved left. For example, dx=-120 and dy=30 at
			// sufficient speed call left().
			return dx < 0 ? left() : right();
		}
	}
}
