/*
 * Handler that only keeps a Context; the carousel subclasses it anonymously to process its
 * auto-scroll messages.
 */
package com.bellebex.ultimatefram.util.cycleview;

import android.content.Context;
import android.os.Handler;

/**
 * 轮播控件使用的Handler
 */

public class CycleViewPagerHandler extends Handler {

    Context context;
    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }
}
