/*
 * Lets a ScrollView inside a scrolling or pull-to-refresh parent share vertical drags with it.
 * During each gesture it tells the parent not to intercept, except when the gesture starts at the
 * top or bottom edge and a mostly vertical drag goes further past that edge. In that case it gives
 * the rest of the gesture to the parent. Scroll position changes are passed to one optional
 * listener.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.core.view.GestureDetectorCompat;

public class CompatScrollView extends ScrollView {

    //滑动的Y轴与X轴比较
    private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * On a move, mGestureDetector.onTouchEvent returns this result, so it is true when the
         * vertical step is larger than the horizontal one, e.g. dx 5 and dy 12 give true.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            //e1 是按下时的事件，e2 是当前移动的事件
            return Math.abs(distanceY) > Math.abs(distanceX);//滑动点x的值小于y的值
        }
    }

    /**
     * mDisallowIntercept means the gesture started at an edge, and mInterceptTouch turns false
     * once the gesture is handed to the parent, staying that way until the next down.
     */
    private boolean mDisallowIntercept = true,
            mInterceptTouch = true;

    //手指点击
    private float mLastY;
    //touch屏幕的手势事件
    private final GestureDetectorCompat mGestureDetector;

    public CompatScrollView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
    }

    public CompatScrollView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mGestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
    }

    public CompatScrollView(Context context) {
        this(context, null);
    }

    public CompatScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;//按下时的位置
                mGestureDetector.onTouchEvent(ev);
                mInterceptTouch = true;
                // The view is at the top when scrollY is 0 and at the bottom when scrollY plus
                // height reaches the child's height, e.g. 900 + 600 >= 1500; this needs a child at
                // index 0.
                mDisallowIntercept =
                        getScrollY() == 0
                        || getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // After a handoff, every later move is refused and the parent is left free to
                // intercept.
                if (!mInterceptTouch) {
                    reportDisallowInterceptTouchEvent(false);
                    return false;
                } else if (mDisallowIntercept) {
                    //判断得到的滑动事件是否为垂直方向
                    if (mGestureDetector.onTouchEvent(ev)) {
                        //当前位于最顶端，手指向下滑动
                        if (y - mLastY > 2.0F
                                && getScrollY() == 0) {
                            mInterceptTouch = false;
                            reportDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        //当前位于最底端，手指向上滑动
                        else if (mLastY - y > 2.0F
                                && getScrollY() + getHeight()
                                >= getChildAt(0).getMeasuredHeight()) {
                            mInterceptTouch = false;
                            reportDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                }
                break;
        }
        // Down, moves that were not handed off, and every other action report the current flag, so
        // the parent may intercept only after a handoff.
        reportDisallowInterceptTouchEvent(mInterceptTouch);

        return super.dispatchTouchEvent(ev);
    }

    private void reportDisallowInterceptTouchEvent(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private OnScrollChangeListener mScrollListener;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /**
     * Declared here instead of using the platform's listener; only one listener is held at a time,
     * and setting null stops the calls.
     */
    public interface OnScrollChangeListener {
        /**
         * Called when the scroll position of a view changes.
         *
         * @param v The view whose scroll position has changed.
         * @param scrollX Current horizontal scroll origin.
         * @param scrollY Current vertical scroll origin.
         * @param oldScrollX Previous horizontal scroll origin.
         * @param oldScrollY Previous vertical scroll origin.
         */
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
        this.mScrollListener = scrollChangeListener;
    }

}
