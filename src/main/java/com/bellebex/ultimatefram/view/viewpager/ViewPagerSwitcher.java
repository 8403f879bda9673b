/*
 * Builds a vertical widget that pairs a ViewPager of fragments with a row of navigation tabs, in
 * one of two layouts chosen by mSwitcherMode. Callers first supply text lists, colors, sizes and
 * the mode through the setters, then call setAdapter, which reads that state once to build the tab
 * views and attach the pager adapter. In MODE_NORMAL the row of text tabs sits above a strip
 * holding a divider and a sliding indicator. In MODE_BOTTOM the row moves below the pager, and
 * each tab stacks an icon over a label. Tab clicks move the pager, and the page-change listener
 * recolors the tabs and, in normal mode, slides the indicator.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for every tab view; each tab carries its page index as an Integer
 * tag.
 */
public class ViewPagerSwitcher extends LinearLayout implements View.OnClickListener {

    public static final int MODE_NORMAL = 0;//均分
    public static final int MODE_BOTTOM = 1;//工具栏

    private final Context mContext;

    private ViewPager mVp;

    private LinearLayout mNavigationViews;

    private List<TextView> mNavigationViewList;

    private List<String> mNavigationTextList;

    private List<String> mNavigationIconTextList;

    private List<String> mNavigationSelectedIconTextList;

    private List<TypefaceTextView> mNavigationIconViewList;

    /**
     * Indicator thickness, passed through ScreenInfo.dip2Px when setAdapter sizes the indicator.
     */
    private int mIndicatorHeight = 1;

    private int indicatorWidth;

    private int mIndicatorColor;

    /**
     * Width of one tab slot in pixels: the screen width divided by the page count. onPageScrolled
     * multiplies it by the scroll position to place the indicator.
     */
    private int mIndicatorWidth;

    private int mSelectedColor = getResources().getColor(R.color.c_53ccde);

    private int mNormalColor = getResources().getColor(R.color.c_343434);

    private View mDivide;

    private View mVIndicator;

    private int mDivideColor = getResources().getColor(R.color.c_e5e5e5);

    private boolean mDivideVisibility = true;

    private int mDivideHeight = 1;

    /**
     * Normal-mode label size; it is passed through Compatible.compatTextSize and applied in raw
     * pixels.
     */
    private float mTextSize = 50;

    /**
     * When true, normal mode inserts a thin vertical separator after every text tab.
     */
    private boolean mParryVisible = true;

    private int mSwitcherMode = MODE_NORMAL;

    /**
     * Zero means unset. Normal mode then leaves the row height to its content, and bottom mode
     * uses 166.
     */
    private int mNavigationViewHeight = 0;

    private OnNavigationClickListener mListener;

    private int mNavigationBackgroundColor = Color.WHITE;

    /**
     * The page selected last. setIndicatorPosition records it.
     */
    private int mCurrentIndex;

    private boolean mColorLinkage = true;

    /***
     * javaBean调用
     * @param context
     */
    public ViewPagerSwitcher(Context context) {
        this(context, null);
    }

    /***
     * xml调用
     * @param context
     * @param attrs
     */
    public ViewPagerSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Creates the three children in the fixed order that setAdapter relies on: the tab row at
     * index 0, a RelativeLayout at index 1 holding the divider with the indicator over it, and the
     * pager at index 2.
     */
    private void init() {
        mNavigationViewList = new ArrayList<>();
        mNavigationTextList = new ArrayList<>();
        mNavigationIconTextList = new ArrayList<>();
        mNavigationIconViewList = new ArrayList<>();
        mNavigationSelectedIconTextList = new ArrayList<>();
        setOrientation(VERTICAL);
        mNavigationViews = new LinearLayout(mContext);
        mNavigationViews.setOrientation(HORIZONTAL);
        mNavigationViews.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        mNavigationViews.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout rlay_divide = new RelativeLayout(mContext);
        mDivide = new View(mContext);
        mVIndicator = new View(mContext);
        mIndicatorColor = getResources().getColor(R.color.c_53ccde);
        rlay_divide.addView(mDivide);
        rlay_divide.addView(mVIndicator);
        mVp = new ViewPager(mContext);
        // Height 0 with weight 1 lets the pager take whatever vertical space the tab row and
        // divider leave.
        mVp.setLayoutParams(new LayoutParams(-1, 0, 1));
        // The pager needs a view id because FragmentPagerAdapter names the fragments it adds after
        // the container id.
        mVp.setId(android.R.id.tabcontent);
        addView(mNavigationViews);
        addView(rlay_divide);
        addView(mVp);
    }

    /**
     * Builds the tabs from the current configuration and attaches the fragments, so every setter
     * it reads must be called before it. The fragment count must equal the text count, and in
     * bottom mode the icon text count as well; otherwise it throws IllegalArgumentException. In
     * normal mode an empty list makes the width division throw ArithmeticException.
     */
    public ViewPagerSwitcher setAdapter(final List<Fragment> fragments, final FragmentManager fragmentManager) {
        if (fragments.size() != mNavigationTextList.size()) {
            throw new IllegalArgumentException("Fragment list size must be as same as navigation text list size.Fragment size=" + fragments.size() + " Text size=" + mNavigationTextList.size());
        }
        if (mSwitcherMode == MODE_NORMAL) {
            mVIndicator.setBackgroundColor(mIndicatorColor);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVIndicator.getLayoutParams();
            // Each tab gets an equal share. On a 1080-pixel-wide screen with 3 fragments, the
            // indicator is 360 pixels wide.
            layoutParams.width = ScreenInfo.getWidth() / fragments.size();
            indicatorWidth = ScreenInfo.getWidth() / fragments.size();
            mIndicatorWidth = ScreenInfo.getWidth() / fragments.size();
            layoutParams.height = (int) ScreenInfo.dip2Px(mIndicatorHeight);
            mVIndicator.setLayoutParams(layoutParams);
            if (mDivideVisibility) {
                mDivide.setLayoutParams(new RelativeLayout.LayoutParams(-1, (int) ScreenInfo.dip2Px(mDivideHeight)));
                mDivide.setBackgroundColor(mDivideColor);
            } else {
                mDivide.setVisibility(GONE);
            }
            buildNavigationTextView();
        } else {
            if (mNavigationTextList.size() != mNavigationIconTextList.size()) {
                throw new IllegalArgumentException("Navigation text list size must be as same as navigation icon text list size");
            }
            // Relies on the child order from init. Removing index 0 drops the tab row and shifts
            // the divider strip to index 0. That strip is then emptied, so mDivide can be re-added
            // directly to this layout, and the strip itself is discarded.
            removeViewAt(0);
            ViewGroup viewGroup = (ViewGroup) getChildAt(0);
            viewGroup.removeAllViews();
            removeView(viewGroup);
            if (mDivideVisibility) {
                addView(mDivide);
                mDivide.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) ScreenInfo.dip2Px(mDivideHeight)));
                mDivide.setBackgroundColor(mDivideColor);
            } else {
                mDivide.setVisibility(GONE);
            }
            // Adding the tab row back after the pager places it at the bottom, with the divider
            // above it.
            addView(mNavigationViews);
            buildNavigationBottomView();
        }
        mNavigationViews.setBackgroundColor(mNavigationBackgroundColor);
        mVp.setAdapter(new UltimateFragPagerAdapter(fragmentManager, fragments));
        // A limit equal to the page count keeps every fragment's view alive while it is offscreen.
        mVp.setOffscreenPageLimit(fragments.size());
        // This listener is what keeps tab colors and the indicator in step with the pager; tab
        // clicks only change the current item.
        mVp.addOnPageChangeListener(new MySwitcherChangeListener());
        return this;
    }

    /**
     * Creates one clickable vertical container per text entry, with an icon view over a label, all
     * of equal weight. The first tab is always drawn as selected, using its selected icon text
     * when any selected icons were given. The other tabs use the normal icon text and color, so
     * the icon text list must be at least as long as the label list.
     */
    private void buildNavigationBottomView() {
        Compatible.compatHeight(mNavigationViews, mNavigationViewHeight == 0 ? 166 : mNavigationViewHeight);
        for (int i = 0; i < mNavigationTextList.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
            linearLayout.setGravity(Gravity.CENTER);
            TypefaceTextView typefaceTextView = new TypefaceTextView(mContext);
            typefaceTextView.setTextSize(80);
            typefaceTextView.setGravity(Gravity.CENTER);
            CompatTextView textView = new CompatTextView(mContext);
            textView.setText(mNavigationTextList.get(i));
            textView.setTextSize(34);
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(typefaceTextView);
            linearLayout.addView(textView);
            linearLayout.setOnClickListener(this);
            // onClick reads this Integer tag as the page index.
            linearLayout.setTag(i);
            mNavigationViews.addView(linearLayout);
            // Labels and icons go into parallel lists at the same index so setIndicatorPosition
            // can recolor both.
            mNavigationViewList.add(textView);
            mNavigationIconViewList.add(typefaceTextView);
            if (i == 0) {
                if (mNavigationSelectedIconTextList.size() != 0) {
                    typefaceTextView.setText(mNavigationSelectedIconTextList.get(i));
                } else {
                    typefaceTextView.setText(mNavigationIconTextList.get(i));
                }
                textView.setTextColor(mSelectedColor);
                typefaceTextView.setTextColor(mSelectedColor);
            } else {
                typefaceTextView.setText(mNavigationIconTextList.get(i));
                textView.setTextColor(mNormalColor);
                typefaceTextView.setTextColor(mNormalColor);
            }
        }
    }

    /**
     * Takes effect only if set before setAdapter, which chooses the layout from it.
     */
    public void setSwitcherMode(int mode) {
        this.mSwitcherMode = mode;
    }

    public ViewPagerSwitcher setIndicatorHeight(int height) {
        this.mIndicatorHeight = height;
        return this;
    }

    public ViewPagerSwitcher setDivideViewVisible(boolean visible) {
        this.mDivideVisibility = visible;
        return this;
    }

    public void setDivideColor(int divideColor) {
        this.mDivideColor = divideColor;
    }

    public void setDividerHeight(int height) {
        this.mDivideHeight = height;
    }

    public void setCurrentItem(int index) {
        mVp.setCurrentItem(index);
    }

    public ViewPagerSwitcher setNavigationParryVisible(boolean visible) {
        this.mParryVisible = visible;
        return this;
    }

    public ViewPagerSwitcher setNavigationTextSize(float textSize) {
        this.mTextSize = textSize;
        return this;
    }

    /**
     * Appends to any text already given rather than replacing it. Arrays that
     * UltimateUtils.isArrayEmpty reports as empty leave the list untouched.
     */
    public ViewPagerSwitcher setNavigationText(String[] navigationText) {
        if (UltimateUtils.isArrayEmpty(navigationText)) {
            return this;
        }
        this.mNavigationTextList.addAll(Arrays.asList(navigationText));
        return this;
    }

    public void appendNavigationText(String text) {
        this.mNavigationTextList.add(text);
    }

    public void appendNavigationText(String text, int index) {
        this.mNavigationTextList.add(index, text);
    }

    /**
     * Replaces the text at index, and throws IndexOutOfBoundsException if no entry exists there.
     * Normal mode rebuilds the whole row, which keeps the current page highlighted. Bottom mode
     * only relabels the existing view; before setAdapter, when no views exist yet, only the stored
     * text changes.
     */
    public void updateNavigationText(String text, int index) {
        this.mNavigationTextList.remove(index);
        this.mNavigationTextList.add(index, text);
        if (mSwitcherMode != MODE_BOTTOM) {
            buildNavigationTextView();
        } else if (index < mNavigationViewList.size()) {
            mNavigationViewList.get(index).setText(text);
        }
    }

    public ViewPagerSwitcher setNavigationIconText(String[] navigationIconText) {
        if (UltimateUtils.isArrayEmpty(navigationIconText)) {
            return this;
        }
        this.mNavigationIconTextList.addAll(Arrays.asList(navigationIconText));
        return this;
    }

    public void appendNavigationIconText(String text) {
        this.mNavigationIconTextList.add(text);
    }

    public void appendNavigationIconText(String text, int index) {
        this.mNavigationIconTextList.add(index, text);
    }

    /**
     * Once any selected icon text is given, the selected tab shows its entry instead of the normal
     * icon. The list must therefore cover every tab index that can be selected.
     */
    public ViewPagerSwitcher setNavigationSelectedIconText(String[] navigationSelectedIconText) {
        if (UltimateUtils.isArrayEmpty(navigationSelectedIconText)) {
            return this;
        }
        this.mNavigationSelectedIconTextList.addAll(Arrays.asList(navigationSelectedIconText));
        return this;
    }

    public void appendNavigationSelectedIconText(String text) {
        this.mNavigationSelectedIconTextList.add(text);
    }

    public void appendNavigationSelectedIconText(String text, int index) {
        this.mNavigationSelectedIconTextList.add(index, text);
    }

    public void setNavigationViewHeight(int height) {
        this.mNavigationViewHeight = height;
    }

    /**
     * Clears and rebuilds the normal-mode row from mNavigationTextList, so it can run again after
     * a text update. Only the text views are added to mNavigationViewList and given index tags;
     * the separators are extra children that take no clicks. The tab matching the pager's current
     * item gets the selected color.
     */
    private void buildNavigationTextView() {
        if (mNavigationViewHeight != 0) {
            Compatible.compatHeight(mNavigationViews, mNavigationViewHeight);
        }
        mNavigationViews.removeAllViews();
        mNavigationViewList.clear();
        for (int i = 0; i < mNavigationTextList.size(); i++) {
            TextView navigationView = new TextView(mContext);
            navigationView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
            navigationView.setGravity(Gravity.CENTER);
            navigationView.setText(mNavigationTextList.get(i));
            navigationView.setPadding(0, (int) ScreenInfo.dip2Px(10), 0, (int) ScreenInfo.dip2Px(10));
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the converted size is applied as pixels.
            navigationView.setTextSize(0, Compatible.compatTextSize(mTextSize));
            navigationView.setTag(i);
            navigationView.setOnClickListener(this);
            mNavigationViews.addView(navigationView);
            // A separator follows every tab, including the last one.
            if (mParryVisible) {
                View view = new View(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ScreenInfo.dip2Px(1), -1);
                layoutParams.setMargins(0, (int) ScreenInfo.dip2Px(8), 0, (int) ScreenInfo.dip2Px(8));
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                mNavigationViews.addView(view);
            }
            mNavigationViewList.add(navigationView);
            if (getCurrentItem() == i) {
                navigationView.setTextColor(mSelectedColor);
            } else {
                navigationView.setTextColor(mNormalColor);
            }
        }
    }

    public ViewPagerSwitcher setIndicatorColor(int indicatorColor) {
        this.mIndicatorColor = indicatorColor;
        return this;
    }

    public ViewPagerSwitcher setNavigationColors(int selectedColor, int normalColor) {
        this.mSelectedColor = selectedColor;
        this.mNormalColor = normalColor;
        return this;
    }

    public void setNavigationVisibility(int visibility) {
        mNavigationViews.setVisibility(visibility);
    }

    /**
     * Runs on each page selection. It colors the chosen tab with mSelectedColor and the rest with
     * mNormalColor, and in bottom mode also swaps icons between the selected and normal text. The
     * position it stores in mCurrentIndex is what onPageScrolled compares against next.
     */
    private void setIndicatorPosition(int position) {
        for (int i = 0; i < mNavigationViewList.size(); i++) {
            TextView navigationView = mNavigationViewList.get(i);
            if (position == i) {
                if (mSwitcherMode == MODE_BOTTOM) {
                    TypefaceTextView typefaceTextView = mNavigationIconViewList.get(i);
                    typefaceTextView.setTextColor(mSelectedColor);
                    if (mNavigationSelectedIconTextList.size() != 0) {
                        typefaceTextView.setText(mNavigationSelectedIconTextList.get(i));
                    }
                }
                navigationView.setTextColor(mSelectedColor);
            } else {
                if (mSwitcherMode == MODE_BOTTOM) {
                    TypefaceTextView typefaceTextView = mNavigationIconViewList.get(i);
                    typefaceTextView.setTextColor(mNormalColor);
                    if (mNavigationIconTextList.size() != 0) {
                        typefaceTextView.setText(mNavigationIconTextList.get(i));
                    }
                }
                navigationView.setTextColor(mNormalColor);
            }
        }
        mCurrentIndex = position;
    }

    /**
     * Empty in normal mode; setAdapter fills it only in bottom mode.
     */
    public List<TypefaceTextView> getNavigationIconViewList() {
        return mNavigationIconViewList;
    }

    /**
     * Holds the text views in tab order, and is filled by setAdapter.
     */
    public List<TextView> getNavigationViewList() {
        return mNavigationViewList;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        setCurrentItem(index);
        if (mListener != null) {
            // in bottom mode the clicked view is the tab container, so pass its text view
            mListener.onNavigationClick(mNavigationViewList.get(index), index);
        }
    }

    public void setOnNavigationClickListener(OnNavigationClickListener listener) {
        this.mListener = listener;
    }

    public View getNavigationView() {
        return mNavigationViews;
    }

    public int getCurrentItem() {
        return mVp.getCurrentItem();
    }

    public Fragment getCurrentFragment() {
        return getFragmentAtPosition(mVp.getCurrentItem());
    }

    /**
     * Needs setAdapter to have run, since it casts the pager's adapter and calls its getItem.
     */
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

    public List<String> getNavigationTextList() {
        return mNavigationTextList;
    }

    public void update() {

    }

    private class MySwitcherChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mSwitcherMode == MODE_NORMAL) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVIndicator.getLayoutParams();
                if (mCurrentIndex <= position) {
                    layoutParams.leftMargin = (int) (mIndicatorWidth * position + mIndicatorWidth * positionOffset);
                } else {
                    layoutParams.leftMargin = (int) (mIndicatorWidth * (position + 1) + mIndicatorWidth * (positionOffset - 1));
                }
                mVIndicator.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setIndicatorPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Blends two ARGB colors channel by channel, moving each channel linearly by fraction. For
         * a red channel going from 0 to 200 at fraction 0.5, the result's red is 100; fraction 0
         * returns the channels of startValue.
         */
        public int evaluate(float fraction, int startValue, int endValue) {
            int startA = (startValue >> 24) & 0xff;
            int startR = (startValue >> 16) & 0xff;
            int startG = (startValue >> 8) & 0xff;
            int startB = startValue & 0xff;
            int endA = (endValue >> 24) & 0xff;
            int endR = (endValue >> 16) & 0xff;
            int endG = (endValue >> 8) & 0xff;
            int endB = endValue & 0xff;
            return (startA + (int) (fraction * (endA - startA))) << 24 | (startR + (int) (fraction * (endR - startR))) << 16 |
                    (startG + (int) (fraction * (endG - startG))) << 8 | (startB + (int) (fraction * (endB - startB)));
        }
    }

    /**
     * Adds the listener alongside the internal one set in setAdapter, and is only usable once the
     * pager exists.
     */
    public void addOnPageSwitchChangeListener(ViewPager.OnPageChangeListener listener) {
        mVp.addOnPageChangeListener(listener);
    }

    public void setColorLinkage(boolean colorLinkage) {
        this.mColorLinkage = colorLinkage;
    }

}
