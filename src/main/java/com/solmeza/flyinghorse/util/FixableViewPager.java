package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 放在滚动容器里的 ViewPager：高度跟随当前页的视图（各页登记自己的视图，切页时 resetHeight），
 * 可用 setScrollable(false) 关掉手势翻页、只由代码切页。
 */
public class FixableViewPager extends ViewPager {

    private boolean mScrollable = true;
    // 各页登记的视图，按页码存
    private final SparseArray<View> mPageViews = new SparseArray<>();
    // 高度以哪一页为准
    private int mHeightPosition;

    public FixableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * 登记第 position 页的视图，用于按该页内容定高度。
     */
    public void setObjectForPosition(View view, int position) {
        mPageViews.put(position, view);
    }

    /**
     * 以第 position 页的内容高度重新定高度。
     */
    public void resetHeight(int position) {
        mHeightPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View pageView = mPageViews.get(mHeightPosition);
        if (pageView != null) {
            // 高度不限地量出这一页要多高，再按这个高度量自己
            pageView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }
}
