/*
 * Adds only the (Context, AttributeSet) constructor, which is the one used when the layout is
 * inflated from XML.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只拦截竖直方向拖动的下拉刷新布局：以横向为主的拖动交给子视图（横向列表、轮播图仍可左右滑）。
 * 这件事由 UltimateRecyclerView 库的同名布局完成（框架的 UltimateRefreshRecyclerView 也用它），这里只是应用布局里用的名字。
 */
public class VerticalSwipeRefreshLayout extends com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout {

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
