/*
 * Date and time picker popup built from five wheels: year, month, day, hour and minute. setPicker
 * loads each wheel's range and position from a given date. On its first run it also attaches
 * listeners that rebuild the day wheel whenever the year or month changes. The constructor,
 * setTime and the date-taking showAtLocation all go through setPicker. mStartYear and mMonthOffset
 * tie wheel indexes to the shown numbers, and setRange and a one-month setDateRange change them.
 * Submit turns getTime's string into a Date for the OnTimeSelectListener, and either button
 * dismisses the popup.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.view.wheel.OnWheelChangedListener;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.bellebex.ultimatefram.view.wheel.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePopupWindow extends UltimatePopupWindow implements View.OnClickListener {
    /**
     * Selects which wheels setPicker hides; hidden wheels still feed getTime.
     */
    public enum Type {
        ALL,//全部
        YEAR_MONTH_DAY,
        HOURS_MINS,
        MONTH_DAY_HOUR_MIN
    }

    private WheelView mWheelYear;
    private boolean mListenersAdded;
    private WheelView mWheelMonth;
    private WheelView mWheelDay;
    private WheelView mWheelHours;
    private WheelView mWheelMins;
    private Type mTimeType;
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    /**
     * Year wheel bounds. Item 0 is mStartYear, so with the default 1950 the year 2024 sits at item
     * 74.
     */
    private int mStartYear = 1950;
    private int mEndYear = 2100;
    private String mStartDate = "";
    private String mEndDate = "";

    /**
     * Set by a successful setDateRange and read by setPicker to decide whether the month wheel is
     * narrowed.
     */
    private boolean setRang = false;
    /**
     * The zero-based month shown at month wheel item 0. It is non-zero only when a date range
     * starts and ends in the same month.
     */
    private int mMonthOffset = 0;


    public TimePopupWindow(Context context, Type type) {
        super(context, R.layout.lay_popup_timepicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        init(type);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent() {
        setAnimationStyle(R.style.DialogTransBottomAnim);
        setOnClick(this, R.id.tv_submit, R.id.tv_cancel);
        Compatible.compatHeight((ViewGroup) findViewById(R.id.tv_submit).getParent(), 150);
    }

    private void init(Type type) {
        this.mTimeType = type;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, and setPicker uses it, less any range offset, as the month wheel index.
        setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)
                , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * 控制年份级别
     */
    public void setRange(int start, int end) {
        // The year wheel is rebuilt at once and keeps the year it shows.
        int year = mWheelYear.getCurrentItem() + mStartYear;
        // For example, with 2024 shown and a start of 1950 the item is 74, and after
        // setRange(2000, 2030) it becomes item 24.
        this.mStartYear = start;
        this.mEndYear = end;
        mWheelYear.setViewAdapter(new NumericWheelAdapter(getContext(), mStartYear, mEndYear));
        mWheelYear.setCurrentItem(year - mStartYear);
    }

    /**
     * 设置时间范围，格式为yyyy-MM-dd
     */
    public void setDateRange(String startdate, String enddate) {
        //开始时间
        mStartDate = startdate;
        //结束时间
        mEndDate = enddate;
        setRang = true;
        // Both dates must match yyyy-MM-dd. The range affects the month wheel only at the next
        // setPicker call, for example through setTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            //开始时间
            Date start_date = format.parse(mStartDate);
            mStartCalendar = Calendar.getInstance();
            mStartCalendar.setTime(start_date);
            //结束时间
            Date end_date = format.parse(mEndDate);
            mEndCalendar = Calendar.getInstance();
            mEndCalendar.setTime(end_date);
        } catch (ParseException e) {
            // A parse failure turns the range off, so setPicker keeps the full twelve-month wheel.
            setRang = false;
            e.printStackTrace();
        }
    }

    /**
     * A null date means the current time. The wheels are reloaded from the date's fields through
     * setPicker.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null)
            calendar.setTimeInMillis(System.currentTimeMillis());
        else
            calendar.setTime(date);
        setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)
                , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null)
            calendar.setTimeInMillis(System.currentTimeMillis());
        else
            calendar.setTime(date);
        setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)
                , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // This path calls the base showAtLocation directly, so the keyboard hiding done by the
        // four-argument override below does not run here.
        update();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        InputHelper.hideInput(parent);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View view) {
        // Cancel, or submit with no listener set, only dismisses. Otherwise getTime's string is
        // parsed with the pattern yyyy-MM-dd HH:mm.
        if (view.getId() == R.id.tv_submit && mOntimeSelectListener != null) {
            Log.i("TimePopupWindow", getTime());
            if (!"".equals(getTime()) && getTime() != null)
                mOntimeSelectListener.onTimeSelect(DateFormat.parseDate(getTime(), "yyyy-MM-dd HH:mm"), getTag(), getFlag());
        }
        dismiss();
    }

    /**
     * month is zero-based as in Calendar.MONTH, day is 1-based, h is 0 to 23 and m is 0 to 59.
     * Each wheel's item is the value minus the first value that wheel shows.
     */
    public void setPicker(int year, int month, int day, int h, int m) {
        // 添加大小月份并将其转换为list,方便之后的判断
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        final Context context = getContext();
        // 年
        mWheelYear = (WheelView) findViewById(R.id.year);

        mWheelYear.setViewAdapter(new NumericWheelAdapter(context, mStartYear, mEndYear));// 设置"年"的显示数据
        mWheelYear.setLabel(context.getString(R.string.text_year));// 添加文字
        mWheelYear.setCurrentItem(year - mStartYear);// 初始化时显示的数据

        // 月
        mWheelMonth = (WheelView) findViewById(R.id.month);
        // Only the months of the two range ends are compared. With 2024-03-01 to 2024-03-31 both
        // are 2, so the wheel shows only 3 and the offset is 2. A range that spans months keeps
        // all twelve.
        if (setRang && mStartCalendar.get(Calendar.MONTH) == mEndCalendar.get(Calendar.MONTH)) {
            mMonthOffset = mStartCalendar.get(Calendar.MONTH);
            mWheelMonth.setViewAdapter(new NumericWheelAdapter(context, mMonthOffset + 1, mMonthOffset + 1));
        } else {
            mMonthOffset = 0;
            mWheelMonth.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
        }
        mWheelMonth.setLabel(context.getString(R.string.text_month));
        // With month 2 and offset 2 this selects item 0.
        mWheelMonth.setCurrentItem(month - mMonthOffset);

        // 日
        mWheelDay = (WheelView) findViewById(R.id.day);
        // month + 1 turns the zero-based month into the 1 to 12 strings of the lists. February
        // gets 29 days in years divisible by 4 but not by 100, or by 400: 2000 and 2024 get 29,
        // while 1900 gets 28.
        if (list_big.contains(String.valueOf(month + 1))) {
            mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
            else
                mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
        }
        mWheelDay.setLabel(context.getString(R.string.text_day));
        // day is 1-based while wheel items start at 0.
        mWheelDay.setCurrentItem(day - 1);

        // 时
        mWheelHours = (WheelView) findViewById(R.id.hour);

        mWheelHours.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
        mWheelHours.setLabel(context.getString(R.string.text_hours));
        mWheelHours.setCurrentItem(h);

        // 分
        mWheelMins = (WheelView) findViewById(R.id.min);
        mWheelMins.setViewAdapter(new NumericWheelAdapter(context, 0, 59));
        mWheelMins.setLabel(context.getString(R.string.text_minutes));
        mWheelMins.setCurrentItem(m);

		/*
         * 监听
		 */
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            // On a year change the day returns to item 0 and the day count is recomputed from the
            // new year and the current month. Only February's count can change this way.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mWheelDay.setCurrentItem(0);
                int year_num = newValue + mStartYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(mWheelMonth.getCurrentItem() + mMonthOffset + 1))) {
                    mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
                } else if (list_little.contains(String.valueOf(mWheelMonth.getCurrentItem() + mMonthOffset + 1))) {
                    mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
                    else
                        mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
                }
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            // On a month change the day resets to item 0 and its range is rebuilt, using the year
            // wheel's current year for February.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mWheelDay.setCurrentItem(0);
                // Wheel index 0 is January unless a date range narrows the month wheel.
                int month_num = newValue + mMonthOffset + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
                } else {
                    if (((mWheelYear.getCurrentItem() + mStartYear) % 4 == 0 && (mWheelYear.getCurrentItem() + mStartYear) % 100 != 0) || (mWheelYear.getCurrentItem() + mStartYear) % 400 == 0)
                        mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
                    else
                        mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
                }
            }
        };
        // setPicker runs again from setTime and showAtLocation: the listeners are added once.
        if (!mListenersAdded) {
            mWheelYear.addChangingListener(wheelListener_year);
            mWheelMonth.addChangingListener(wheelListener_month);
            mListenersAdded = true;
        }
        // mTimeType is fixed in the constructor, so repeated setPicker calls hide the same wheels.
        switch (mTimeType) {
            case ALL:
                break;
            case YEAR_MONTH_DAY:
                mWheelHours.setVisibility(View.GONE);
                mWheelMins.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                mWheelYear.setVisibility(View.GONE);
                mWheelMonth.setVisibility(View.GONE);
                mWheelDay.setVisibility(View.GONE);
                break;
            case MONTH_DAY_HOUR_MIN:
                mWheelYear.setVisibility(View.GONE);
                break;
        }

        // Each wheel shows seven rows at a time.
        mWheelYear.setVisibleItems(7);
        mWheelMonth.setVisibleItems(7);
        mWheelDay.setVisibleItems(7);
        mWheelHours.setVisibleItems(7);
        mWheelMins.setVisibleItems(7);
    }

    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        // Applies to all five wheels, including hidden ones.
        mWheelYear.setCyclic(cyclic);
        mWheelMonth.setCyclic(cyclic);
        mWheelDay.setCyclic(cyclic);
        mWheelHours.setCyclic(cyclic);
        mWheelMins.setCyclic(cyclic);
    }

    /**
     * Builds "year-month-day hour:minute" from the wheel indexes, reading hidden wheels too. Month
     * gets the range offset plus 1 and day gets +1, while hour and minute are used as-is.
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        Log.i("TimePopupWindow mYear", "" + mWheelYear.getCurrentItem());
        // Items 74, 2, 14, 9 and 5 with a start of 1950 and an offset of 0 give 2024-3-15 9:5.
        // Parts are not zero-padded.
        sb.append((mWheelYear.getCurrentItem() + mStartYear)).append("-")
                .append((mWheelMonth.getCurrentItem() + mMonthOffset + 1)).append("-")
                .append(mWheelDay.getCurrentItem() + 1).append(" ")
                .append(mWheelHours.getCurrentItem()).append(":")
                .append(mWheelMins.getCurrentItem());
        return sb.toString();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, Object tag, int flag);
    }

    private TimePopupWindow.OnTimeSelectListener mOntimeSelectListener;

    public void setOnTimeSelectListener(TimePopupWindow.OnTimeSelectListener timeSelectListener) {
        this.mOntimeSelectListener = timeSelectListener;
    }
}
