/*
 * Registers itself as a global layout listener on the root view when constructed. On each layout
 * pass it measures the gap between the root view's height and the bottom of the visible window
 * frame. Only changes of state are reported: when the gap crosses the threshold, the open flag
 * flips and every registered listener is told once.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的弹出与收起：根布局可见区域比窗口矮出一截（超过 100dp）即视为键盘弹出。
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    /**
     * Listeners are called in the order they were added, and the same one may be added twice; the
     * class offers no way to remove them.
     */
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    private final int keyboardMinHeight;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View activityRootView, Context context) {
        this.activityRootView = activityRootView;
        // The threshold is fixed in pixels at construction; 100dp at density 2.75 rounds to 275
        // px.
        this.keyboardMinHeight = Math.round(KEYBOARD_MIN_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(visible);
        // For example, a 2000 px root whose visible frame ends at 1200 gives heightDiff 800, which
        // is passed on as the keyboard height.
        int heightDiff = activityRootView.getRootView().getHeight() - visible.bottom;
        if (!isSoftKeyboardOpened && heightDiff > keyboardMinHeight) {
            isSoftKeyboardOpened = true;
            // Iterating over a copy lets a listener add another listener during the callback
            // without a ConcurrentModificationException.
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff <= keyboardMinHeight) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
