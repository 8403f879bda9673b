package com.solmeza.flyinghorse.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 放在外层滚动视图中、高度随内容的 RecyclerView 所用的 LinearLayoutManager。按内容定高由 LinearLayoutManager
 * 的自动测量（auto-measure）完成，这里只需提供调用方使用的 (Context) 构造。
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
