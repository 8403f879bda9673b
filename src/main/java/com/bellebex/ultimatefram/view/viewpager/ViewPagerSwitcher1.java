/*
 * Hosts a ViewPager above a ViewPagerTabContainer whose tabs are built from SwitcherTab
 * descriptions. Callers register tabs with addSwitcherTab and then call setAdapter. That call
 * creates the pager and the container, links them, turns each SwitcherTab into a ViewPagerTab and
 * attaches the fragments. Both the pager and the container exist only after setAdapter, so methods
 * that touch them need it to have run first. A SwitcherTab keeps the style and badge number of one
 * tab and, once its view exists, invalidates that view whenever a setter changes it.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerSwitcher1 extends LinearLayout implements View.OnClickListener {

    private final Context mContext;

    private ViewPager mVp;

    private ViewPagerTabContainer mNavigationViews;

    private int mCurrentIndex;

    private OnNavigationClickListener mListener;

    private int mNavigationBackgroundColor = Color.WHITE;

    /**
     * Tab descriptions in registration order, which becomes the tab order and must match the
     * fragment list.
     */
    private List<SwitcherTab> mTabSpecs = new ArrayList<>(2);

    /***
     * javaBean调用
     *
     * @param context
     */
    public ViewPagerSwitcher1(Context context) {
        this(context, null);
    }

    /***
     * xml调用
     *
     * @param context
     * @param attrs
     */
    public ViewPagerSwitcher1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Requires exactly one fragment per registered tab; otherwise it throws
     * IllegalArgumentException. The pager is added before the tab container, so the tabs sit below
     * it. Each SwitcherTab builds its view here and keeps a reference to it.
     */
    public ViewPagerSwitcher1 setAdapter(final List<Fragment> fragments, final FragmentManager fragmentManager) {
        if (fragments.size() != mTabSpecs.size()) {
            throw new IllegalArgumentException("Fragment list size must be as same as navigation tab list size." +
                    " Fragment size=" + fragments.size() + " Tab size=" + mTabSpecs.size());
        }
        mVp = new ViewPager(mContext);
        mVp.setLayoutParams(new LayoutParams(-1, 0, 1));
        mVp.setId(android.R.id.tabcontent);
        mNavigationViews = new ViewPagerTabContainer(mContext);
        mNavigationViews.setupViewPager(mVp);
        addView(mVp);
        addView(mNavigationViews);
        for (SwitcherTab tab : mTabSpecs) {
            mNavigationViews.addTab(tab.createTab(getContext()));
        }

        mNavigationViews.setBackgroundColor(mNavigationBackgroundColor);
        mVp.setAdapter(new UltimateFragPagerAdapter(fragmentManager, fragments));
        mVp.setOffscreenPageLimit(fragments.size());
        return this;
    }

    /**
     * Updates the badge number of the tab at index. If that tab's view was already created,
     * SwitcherTab invalidates it so the change is redrawn.
     */
    public void notifyTabNum(int index, int num) {
        mTabSpecs.get(index).setNotifyNum(num);
    }

    /**
     * Null tabs are skipped. A tab already in the list is not added twice; equality is by equals,
     * which SwitcherTab leaves as identity. Tabs added after setAdapter get no view.
     */
    public void addSwitcherTab(SwitcherTab tab) {
        if (tab != null) {
            if (!mTabSpecs.contains(tab)) {
                mTabSpecs.add(tab);
            }
        }
    }

    public void setCurrentItem(int index) {
        mVp.setCurrentItem(index);
    }

    public void setNavigationVisibility(int visibility) {
        mNavigationViews.setVisibility(visibility);
    }

    /**
     * Expects a TextView whose tag is the Integer page index; any other view throws
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        setCurrentItem(index);
        if (mListener != null) {
            mListener.onNavigationClick((TextView) v, index);
        }
    }

    public void setOnNavigationClickListener(OnNavigationClickListener listener) {
        this.mListener = listener;
    }

    public int getCurrentItem() {
        return mVp.getCurrentItem();
    }

    public Fragment getCurrentFragment() {
        return getFragmentAtPosition(mVp.getCurrentItem());
    }

    public Fragment getFragmentAtPosition(int position) {
        UltimateFragPagerAdapter pagerAdapter = (UltimateFragPagerAdapter) mVp.getAdapter();
        return pagerAdapter.getItem(position);
    }

    public FragmentPagerAdapter getAdapter() {
        return (FragmentPagerAdapter) mVp.getAdapter();
    }

    public Fragment getItem(int position) {
        return getAdapter().getItem(position);
    }

    public void setNavigationBackgroundColor(int color) {
        this.mNavigationBackgroundColor = color;
    }

    public interface OnNavigationClickListener {

        void onNavigationClick(TextView v, int index);

    }

    public void addOnPageSwitchChangeListener(ViewPager.OnPageChangeListener listener) {
        mVp.addOnPageChangeListener(listener);
    }

    /**
     * Forwarded to the tab container, so it works only after setAdapter.
     */
    public void setColorLinkage(boolean colorLinkage) {
        mNavigationViews.setColorLinkage(colorLinkage);
    }

    /**
     * Holds what one tab shows: a title with an optional selected variant, a description, a
     * typeface, sizes, normal and selected colors, and a badge number. Setters return this for
     * chaining, and they redraw the tab once createTab has linked a view.
     */
    public static class SwitcherTab {
        private String mTitle;
        private String mSelectedTitle;
        private String mDescribe;

        private Typeface mTypeface;

        /**
         * Default sizes: 34 for the description and 80 for the title.
         */
        private float mDescribeSize = 34;
        private float mTitleSize = 80;

        private int mColor = Color.parseColor("#999999");
        private int mSelectedColor = Color.parseColor("#53ccde");

        private int mNotifyNum;

        private ViewPagerTab mTab;

        public String getTitle() {
            return mTitle;
        }

        public SwitcherTab setTitle(String title) {
            this.mTitle = title;
            notifyInvalidateIfNeed();
            return this;
        }

        public String getSelectedTitle() {
            return mSelectedTitle;
        }

        public SwitcherTab setSelectedTitle(String selectedTitle) {
            this.mSelectedTitle = selectedTitle;
            notifyInvalidateIfNeed();
            return this;
        }

        public String getDescribe() {
            return mDescribe;
        }

        public SwitcherTab setDescribe(String describe) {
            this.mDescribe = describe;
            notifyInvalidateIfNeed();
            return this;
        }

        public Typeface getTypeface() {
            return mTypeface;
        }

        public SwitcherTab setTypeface(Typeface typeface) {
            this.mTypeface = typeface;
            notifyInvalidateIfNeed();
            return this;
        }

        public float getDescribeSize() {
            return mDescribeSize;
        }

        public SwitcherTab setDescribeSize(float describeSize) {
            this.mDescribeSize = describeSize;
            notifyInvalidateIfNeed();
            return this;
        }

        public float getTitleSize() {
            return mTitleSize;
        }

        public SwitcherTab setTitleSize(float titleSize) {
            this.mTitleSize = titleSize;
            notifyInvalidateIfNeed();
            return this;
        }

        public int getColor() {
            return mColor;
        }

        public SwitcherTab setColor(int color) {
            this.mColor = color;
            notifyInvalidateIfNeed();
            return this;
        }

        public int getSelectedColor() {
            return mSelectedColor;
        }

        public SwitcherTab setSelectedColor(int selectedColor) {
            this.mSelectedColor = selectedColor;
            notifyInvalidateIfNeed();
            return this;
        }

        public int getNotifyNum() {
            return mNotifyNum;
        }

        public SwitcherTab setNotifyNum(int notifyNum) {
            this.mNotifyNum = notifyNum;
            notifyInvalidateIfNeed();
            return this;
        }

        /**
         * Before createTab runs, mTab is null, so changes are only stored and are read when the
         * tab is built.
         */
        private void notifyInvalidateIfNeed() {
            ViewPagerTab tab = getTab();
            if (tab != null) {
                tab.invalidate();
            }
        }

        public ViewPagerTab getTab() {
            return mTab;
        }

        /**
         * Needs a title or a description; otherwise it throws IllegalArgumentException. Width 0
         * with weight 1 gives each tab an equal share of the row. Keeping the view lets later
         * setters invalidate it, and a second call points this spec at the new view.
         */
        protected ViewPagerTab createTab(Context context) {
            if (getTitle() == null && getDescribe() == null) {
                throw new IllegalArgumentException("Must have one of title or describe.");
            }
            ViewPagerTab tab = new ViewPagerTab(context);
            tab.setLayoutParams(new LayoutParams(0, -1, 1));
            tab.setTabInfo(this);
            this.mTab = tab;
            return tab;
        }

    }

}
