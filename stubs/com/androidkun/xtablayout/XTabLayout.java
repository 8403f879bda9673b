/*
 * Stand-in for XTabLayout (com.androidkun.xtablayout.XTabLayout), not served: hands on to the served material
 * TabLayout, which does the work (setupWithViewPager, setTabMode, MODE_SCROLLABLE). Like TabLayout it needs an
 * AppCompat/MaterialComponents theme.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
