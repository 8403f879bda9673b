/*
 * A pager whose height follows one registered page. Pages register their views by index,
 * resetHeight picks the index and requests layout, and onMeasure then measures that page's view
 * unconstrained and sizes the whole pager to its height.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.bellebex.ultimatefram.util.cycleview.BaseViewPager;

/**
 * 放在滚动容器里的 ViewPager：高度跟随当前页的视图（各页登记自己的视图，切页时 resetHeight），
 * 可用 setScrollable(false)（BaseViewPager 的）关掉手势翻页、只由代码切页。
 */
public class FixableViewPager extends BaseViewPager {

    // 各页登记的视图，按页码存
    private final SparseArray<View> mPageViews = new SparseArray<>();
    // 高度以哪一页为准
    private int mHeightPosition;

    public FixableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // Only records the position. The new height takes effect in the onMeasure pass that
        // requestLayout schedules.
        mHeightPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If no view is registered for that position, the pager measures with the parent's spec
        // unchanged.
        View pageView = mPageViews.get(mHeightPosition);
        if (pageView != null) {
            // 高度不限地量出这一页要多高，再按这个高度量自己
            pageView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // EXACTLY makes super use that height for the pager and its pages.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
