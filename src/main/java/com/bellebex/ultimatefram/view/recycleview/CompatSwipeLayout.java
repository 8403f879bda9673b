/*
 * Extends the swipe layout so that, while swiping is disabled, it still intercepts touches for
 * mostly horizontal scrolls and keeps them from its children. In every other case interception is
 * left to SwipeLayout.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

public class CompatSwipeLayout extends SwipeLayout {

    private final GestureDetectorCompat mGestureDetector;

    public CompatSwipeLayout(Context context) {
        this(context, null);
    }

    public CompatSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetectorCompat(context, new XScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it tracks the whole gesture. && binds tighter
        // than ||, and the parent check still runs when the left side is false.
        return mGestureDetector.onTouchEvent(event) && !isSwipeEnabled()
                || super.onInterceptTouchEvent(event);
    }

    private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Horizontal wins only when it is strictly larger: distanceX -12 and distanceY 5 give
            // true, and equal distances give false.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
