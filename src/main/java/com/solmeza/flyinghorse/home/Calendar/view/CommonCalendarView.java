/*
 * Builds a month-by-month price calendar entirely in code: a title row with previous and next
 * buttons, a weekday header, and a ViewPager whose month pages MonthAdapter creates on demand.
 * init must run before use, because it sets the controller, the first year and month and the page
 * count that the adapter, the title and both buttons read. Each page looks up its month's list in
 * the controller's data source under a "yyyy-MM" key. It then offers every item to showOtherFields
 * for every day cell, so the controller decides which days get a price and become tappable. Taps
 * report the date and that month's list back to the controller.
 */
package com.solmeza.flyinghorse.home.Calendar.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solmeza.flyinghorse.home.Calendar.utils.StringUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 按月翻页的价格日历：标题行（上月 / 年月 / 下月）、星期行和每页一个月的 ViewPager（从本月到 getMaxYear() 年 12 月）。
 * 日格默认不可点；该月有数据时逐条交给 showOtherFields 填价格、置可点，点可点的日子回调选中（月份从 1 起）。
 */
public class CommonCalendarView extends LinearLayout {

    private static final int COLUMNS = 7;
    /**
     * Six rows of seven fit every month: a 31-day month whose 1st falls on Saturday starts in
     * column 6 and needs 6 + 31 = 37 cells, the worst case.
     */
    private static final int ROWS = 6;
    /**
     * Sizes are in dp and converted to pixels by dp() at layout time.
     */
    private static final int TITLE_HEIGHT_DP = 44;
    private static final int WEEK_HEIGHT_DP = 30;
    private static final int CELL_HEIGHT_DP = 54;
    /**
     * Starts with Sunday to match firstColumn in createMonthPage, which counts from
     * Calendar.SUNDAY.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * ARGB colours; the disabled grey is what the ColorStateLists pick for day numbers and title
     * buttons that are not enabled.
     */
    private static final int COLOR_TEXT = 0xff333333;
    private static final int COLOR_TEXT_DISABLED = 0xffcccccc;
    private static final int COLOR_PRICE = 0xffe4a766;
    private static final int COLOR_PRESSED = 0xfff5f5f5;

    /** 上一月按钮 */
    public View mLeftMonthBtn;
    /** 月份页 */
    public ViewPager mViewPager;
    private View mRightMonthBtn;
    private TextView mTitleTv;

    /**
     * Null until init runs; createMonthPage and the day-cell click handler both dereference it.
     */
    private DatePickerController mController;
    // 第一页（本月）的年、月（月从 1 起）和总页数
    private int mStartYear;
    private int mStartMonth;
    /**
     * Zero before init, so the right button's bound check refuses to move.
     */
    private int mMonthCount;

    public CommonCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addTitleRow(context);
        addWeekRow(context);

        mViewPager = new ViewPager(context);
        // The pager height is fixed at six cell rows because ViewPager does not size itself from
        // its pages' content.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, ROWS * dp(CELL_HEIGHT_DP)));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the title and the right button in step with swipes as well as button taps.
                updateTitle(position);
            }
        });
    }

    /**
     * 设置数据来源并从本月开始显示。
     */
    public void init(DatePickerController controller) {
        mController = controller;
        Calendar now = Calendar.getInstance();
        mStartYear = now.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the +1; every month in this class is 1-based from here
        // on.
        mStartMonth = now.get(Calendar.MONTH) + 1;
        // 本月到 getMaxYear() 年 12 月（含）的月数
        mMonthCount = (controller.getMaxYear() - mStartYear) * 12 + 12 - mStartMonth + 1;
        mViewPager.setAdapter(new MonthAdapter());
        // onPageSelected does not fire for the page shown when the adapter is set, so the title is
        // filled in directly here.
        updateTitle(mViewPager.getCurrentItem());
    }

    private void addTitleRow(Context context) {
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView left = createTitleButton(context, "<");
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = mViewPager.getCurrentItem();
                // Stops at the first page; there is no wrap-around.
                if (current > 0) {
                    mViewPager.setCurrentItem(current - 1, true);
                }
            }
        });
        // Kept in a public field. Unlike the right button, updateTitle never disables it; the
        // bound check in its listener is its only limit.
        mLeftMonthBtn = left;
        titleRow.addView(left, new LayoutParams(dp(TITLE_HEIGHT_DP), LayoutParams.MATCH_PARENT));

        mTitleTv = new TextView(context);
        mTitleTv.setGravity(Gravity.CENTER);
        mTitleTv.setTextColor(COLOR_TEXT);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 gives the title all the space between the two fixed-width
        // buttons.
        titleRow.addView(mTitleTv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        TextView right = createTitleButton(context, ">");
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = mViewPager.getCurrentItem();
                if (current < mMonthCount - 1) {
                    mViewPager.setCurrentItem(current + 1, true);
                }
            }
        });
        mRightMonthBtn = right;
        titleRow.addView(right, new LayoutParams(dp(TITLE_HEIGHT_DP), LayoutParams.MATCH_PARENT));

        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(TITLE_HEIGHT_DP)));
    }

    private TextView createTitleButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The minus sign negates state_enabled, so the first set matches views that are not
        // enabled and picks grey; the empty set is the fallback and must come last because the
        // first match wins.
        button.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{COLOR_TEXT_DISABLED, COLOR_TEXT}));
        button.setBackground(createPressedBackground());
        return button;
    }

    private void addWeekRow(Context context) {
        LinearLayout weekRow = new LinearLayout(context);
        weekRow.setOrientation(HORIZONTAL);
        for (String weekDay : WEEK_DAYS) {
            TextView tv = new TextView(context);
            tv.setText(weekDay);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_TEXT);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            weekRow.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(WEEK_HEIGHT_DP)));
    }

    /**
     * 标题显示当前页的年月；最后一页时下一月按钮不可用。
     */
    private void updateTitle(int position) {
        // Same arithmetic as MonthAdapter, with index counting months from January of mStartYear.
        // For example, start month 11 and position 3 give index 13, which is year + 1 and month 2.
        int index = mStartMonth - 1 + position;
        int year = mStartYear + index / 12;
        int month = index % 12 + 1;
        // The month is zero-padded, e.g. 3 shows as "03".
        mTitleTv.setText(String.format("%s年%s月", year, StringUtils.leftPad(String.valueOf(month), 2, "0")));
        mRightMonthBtn.setEnabled(position < mMonthCount - 1);
    }

    /**
     * 一个月的格子：6 行 7 列，周日在第一列；不属于本月的格子留空。
     */
    private View createMonthPage(int year, int month) {
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(VERTICAL);

        Calendar first = Calendar.getInstance();
        // clear() drops the current time fields, so set() gives midnight on the 1st and no
        // leftover field skews DAY_OF_WEEK.
        first.clear();
        first.set(year, month - 1, 1);
        // Column of the 1st with Sunday as 0; a month starting on Wednesday gives 4 - 1 = 3.
        int firstColumn = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int dayCount = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 数据按 "yyyy-MM" 分月
        List monthData = mController.getDataSource().get(year + "-" + StringUtils.leftPad(String.valueOf(month), 2, "0"));

        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (int column = 0; column < COLUMNS; column++) {
                // With firstColumn 3, row 0 column 3 gives day 1 and row 1 column 0 gives day 5;
                // values below 1 or above dayCount are outside the month.
                int day = row * COLUMNS + column - firstColumn + 1;
                View cell;
                if (day < 1 || day > dayCount) {
                    // A blank View keeps the seven-column grid aligned for cells outside the
                    // month.
                    cell = new View(context);
                } else {
                    cell = createDayCell(context, year, month, day, monthData);
                }
                rowLayout.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            page.addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(CELL_HEIGHT_DP)));
        }
        return page;
    }

    private View createDayCell(Context context, final int year, final int month, final int day, final List monthData) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setBackground(createPressedBackground());

        TextView dayTv = new TextView(context);
        dayTv.setText(String.valueOf(day));
        dayTv.setGravity(Gravity.CENTER);
        dayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dayTv.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{COLOR_TEXT_DISABLED, COLOR_TEXT}));
        cell.addView(dayTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView priceTv = new TextView(context);
        priceTv.setGravity(Gravity.CENTER);
        priceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        priceTv.setTextColor(COLOR_PRICE);
        priceTv.setSingleLine(true);
        cell.addView(priceTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        GridViewHolder holder = new GridViewHolder();
        holder.mTextView = dayTv;
        holder.mPriceTv = priceTv;
        // The holder tag lets showOtherFields reach the day and price TextViews from the cell it
        // is given.
        cell.setTag(holder);

        // 没有价格的日子不可点，showOtherFields 给出价格时再置为可点
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks fire on every tap. The second one receives the whole month's
                // list, which may be null, not the single day's item.
                mController.onDayOfMonthSelected(year, month, day);
                mController.onDayOfMonthAndDataSelected(year, month, day, monthData);
            }
        });
        // A disabled view ignores taps even with a listener attached, so the listener above only
        // runs for cells the controller enables.
        cell.setEnabled(false);
        // dayTv is disabled separately because its colour list reads the TextView's own enabled
        // state, not the cell's.
        dayTv.setEnabled(false);
        if (monthData != null) {
            for (Object item : monthData) {
                // Every item of the month is offered to every day cell, so a month with n items
                // and 30 days makes 30n calls; matching an item to its day is left to the
                // controller.
                mController.showOtherFields(item, cell, year, month, day);
            }
        }
        return cell;
    }

    private StateListDrawable createPressedBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed colour needs the view to be enabled as well, so disabled day cells show no
        // touch feedback; the empty state set is the fallback and must be added last.
        background.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, new ColorDrawable(COLOR_PRESSED));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return background;
    }

    private int dp(int value) {
        // Adds 0.5 to round to the nearest pixel: 54 dp at density 2.625 is 141.75, giving 142
        // rather than a truncated 141.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed by init, which computes it before creating this adapter.
            return mMonthCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = mStartMonth - 1 + position;
            // Each instantiation rebuilds the page from the current data source and controller.
            View page = createMonthPage(mStartYear + index / 12, index % 12 + 1);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page this adapter added; a page recreated later is built afresh with
            // current data.
            container.removeView((View) object);
        }
    }

    /**
     * 日格的 tag：日期文字和价格文字。
     */
    public static class GridViewHolder {
        /**
         * mTextView holds the day number, and mPriceTv holds the price line below it.
         */
        public TextView mTextView;
        public TextView mPriceTv;
    }

    /**
     * 日历的数据来源和选择回调；月份都从 1 起。
     */
    public interface DatePickerController {
        /** 可翻到的最后一年（到该年 12 月为止） */
        int getMaxYear();

        /**
         * Called on every tap of an enabled day, just before onDayOfMonthAndDataSelected.
         */
        void onDayOfMonthSelected(int year, int month, int day);

        /** data 是该日所在月的数据（getDataSource() 中 "yyyy-MM" 对应的列表），没有时为 null */
        void onDayOfMonthAndDataSelected(int year, int month, int day, List data);

        /** 对该月每条数据、每个日格调用一次，由调用方决定日格的价格文字和是否可点 */
        void showOtherFields(Object monthItemData, View clickedView, int year, int month, int day);

        /** 按 "yyyy-MM" 分月的数据 */
        Map<String, List> getDataSource();
    }
}
