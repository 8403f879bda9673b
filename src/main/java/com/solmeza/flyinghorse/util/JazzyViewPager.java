/*
 * A ViewPager with a rotating page transition. The adapter registers each page's instantiateItem
 * object by position. On every scroll step the pager turns those objects back into child views
 * and, for the Tablet effect, rotates the left and right page by the scroll fraction. Standard
 * leaves the views untouched.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 带翻页动效的 ViewPager：适配器用 setObjectForPosition 登记每页的对象，翻页时按滑动进度给相邻两页做变换。
 * Tablet：两页绕竖轴转动，像翻动平板；Standard：普通平移。
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        Tablet
    }

    // Tablet 效果滑到一半时的最大转角（度）
    private static final float TABLET_MAX_ROTATION = 30f;

    private TransitionEffect mEffect = TransitionEffect.Standard;
    /**
     * Entries are never removed. A stale object simply matches no child and its page gets no
     * transform.
     */
    private final SparseArray<Object> mObjects = new SparseArray<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    /**
     * 登记第 position 页的对象（instantiateItem 的返回值），翻页时据此找到该页的视图。
     */
    public void setObjectForPosition(Object obj, int position) {
        mObjects.put(position, obj);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // position is the page on the left, and offset (0–1) is how far the next page has come in.
        // At offset 0.25 the left page turns 7.5° and the right page turns -22.5°.
        View left = findViewFromObject(position);
        View right = findViewFromObject(position + 1);
        if (mEffect == TransitionEffect.Tablet) {
            animateTablet(left, right, offset);
        }
        // Transforms are applied before super passes the scroll on to the page-change listeners.
        super.onPageScrolled(position, offset, offsetPixels);
    }

    /**
     * 左页向左转出、右页从右转入，转角与滑动进度成正比；停稳（offset 为 0）时复原。
     */
    private void animateTablet(View left, View right, float offset) {
        if (left != null) {
            left.setPivotX(left.getWidth() * 0.5f);
            left.setPivotY(left.getHeight() * 0.5f);
            left.setRotationY(TABLET_MAX_ROTATION * offset);
        }
        if (right != null) {
            right.setPivotX(right.getWidth() * 0.5f);
            right.setPivotY(right.getHeight() * 0.5f);
            // At offset 0 the formula would give -30°, so the right page is forced to 0° to reset
            // once scrolling stops. The left page gets 0° from its own formula.
            right.setRotationY(offset == 0f ? 0f : -TABLET_MAX_ROTATION * (1 - offset));
        }
    }

    /**
     * 在当前子视图里找出登记对象对应的那一页。
     */
    private View findViewFromObject(int position) {
        // The pager holds adapter objects, not views, so the children are scanned with
        // isViewFromObject. A page that was never registered gets no effect.
        Object object = mObjects.get(position);
        PagerAdapter adapter = getAdapter();
        if (object == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }
}
