/*
 * Debounces repeated clicks on the same view with one shared timestamp and view id.
 */
package com.solmeza.flyinghorse.util;

/**
 * 防止按钮被快速连续点击。
 */
public class ButtonUtils {
    private static final long DIFF = 1000;
    private static long lastClickTime;
    private static int lastViewId = -1;

    /**
     * 同一个 View 在 1 秒内再次点击时返回 true（这次点击应忽略）
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && time - lastClickTime < DIFF;
        // Only an accepted click restarts the window. With taps at 0, 600 and 1100 ms, the tap at
        // 600 is ignored and the tap at 1100 is accepted, because it is measured from 0. A click
        // on a different view is always accepted.
        if (!fast) {
            lastClickTime = time;
        }
        lastViewId = viewId;
        return fast;
    }
}
