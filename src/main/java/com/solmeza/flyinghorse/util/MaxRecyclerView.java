/*
 * A RecyclerView that measures itself as tall as all its items, by always passing a huge AT_MOST
 * height to the normal measure pass.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 把所有条目都量出来、按全部内容定高度的 RecyclerView：自身不再滚动，用在 ScrollView 等滚动容器里。
 */
public class MaxRecyclerView extends RecyclerView {

    public MaxRecyclerView(Context context) {
        super(context);
    }

    public MaxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 高度给一个极大的上限，布局管理器就会排下全部条目，量出的高度即内容总高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. MAX_VALUE >> 2 fits in MeasureSpec's 30-bit
        // size field, where a larger value would spill into the mode bits.
        super.onMeasure(widthSpec, expandSpec);
    }
}
