/*
 * Builds a tab bar for a ViewPager: a vertical layout holding a 1dp separator line above a
 * horizontal row of ViewPagerTab children. Each tab's tag stores its page index. A click passes
 * that index to ViewPager.setCurrentItem, and the page-change listener added in setupViewPager
 * then moves the selected state from the old tab to the new one. setupViewPager must be called
 * before any click or getCurrentTab, because both use the pager without a null check. A tab's
 * position in the row is taken to be its page index.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

class ViewPagerTabContainer extends LinearLayout implements View.OnClickListener {

    private boolean mColorLinkage = true;
    private ViewPager mViewPager;
    /**
     * Index of the tab shown as selected. It starts at 0, which matches addTab marking the first
     * tab added as selected.
     */
    private int mSelectedTab;
    private Style mStyle = Style.TAB;

    private LinearLayout mContainer;

    public ViewPagerTabContainer(Context context) {
        this(context, null);
    }

    public ViewPagerTabContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerTabContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ViewPagerTabContainer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {

        setOrientation(VERTICAL);

        View spe = new View(getContext());
        spe.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        LayoutParams lp0 = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1));
        spe.setLayoutParams(lp0);
        addView(spe);

        mContainer = new LinearLayout(getContext());
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, Compatible.compatibleSize(166));
        mContainer.setLayoutParams(param);
        mContainer.setOrientation(HORIZONTAL);
        addView(mContainer);
    }

    public void setType(Style type) {
        mStyle = type;
    }

    /**
     * 当前页对应的tab
     */
    public ViewPagerTab getCurrentTab() {
        // Relies on the row's child order matching the pager's page order.
        int currItem = mViewPager.getCurrentItem();
        return (ViewPagerTab) mContainer.getChildAt(currItem);
    }

    public void setupViewPager(ViewPager pager) {
        mViewPager = pager;
        mViewPager.addOnPageChangeListener(new ViewPagerTabChangerListener());
    }

    /**
     * 添加
     *
     * @param tab
     */
    public void addTab(ViewPagerTab tab) {
        addTab(tab, -1);
    }


    /**
     * @param tab   需要加入的tab
     * @param index 将需要添加的添加在指定位置
     */
    public void addTab(ViewPagerTab tab, final int index) {
        // An index of -1 appends the tab at the end of the row.
        mContainer.addView(tab, index);
        int childCount = mContainer.getChildCount();
        if (childCount == 1) {//当添加完第一个的时候，设置第一个选中
            tab.setSelected(true);
        }
        // The tag records the position at the time of insertion, so the third appended tab gets 2.
        tab.setTag(index < 0 ? childCount - 1 : index);
        tab.setOnClickListener(this);
    }

    public ViewPagerTab getTab(int tab) {
        // The index wraps around the tab count, so 5 with 3 tabs gives tab 2; with no tabs the
        // modulo divides by zero and throws ArithmeticException.
        return (ViewPagerTab) mContainer.getChildAt(tab % mContainer.getChildCount());
    }

    /**
     * 获取tab总数的
     *
     * @return
     */
    public int getTabCount() {
        return mContainer.getChildCount();
    }

    /**
     * 是否联动文字选中
     *
     * @param colorLinkage
     */
    public void setColorLinkage(boolean colorLinkage) {
        mColorLinkage = colorLinkage;
    }

    private class ViewPagerTabChangerListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Skips redundant updates, so the current tab is not deselected and selected again
            // when the pager reports the same page.
            if (position == mSelectedTab) {
                return;
            }
            ViewPagerTab before = getTab(mSelectedTab);
            before.setSelected(false);
            mSelectedTab = position;
            ViewPagerTab curr = getTab(mSelectedTab);
            curr.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        // Selection is not changed here. It follows from onPageSelected once the pager switches
        // page, and the int cast unboxes the Integer tag set in addTab.
        mViewPager.setCurrentItem(tag);
    }

    enum Style {TAB, NAVI}

}
