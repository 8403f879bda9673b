/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.builder.TimePickerBuilder), not served (the caller uses a
 * 4-argument form): builds a TimePickerView that lets the user pick a day between a start and an end date.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final String mStartDate;
    private final String mEndDate;

    /**
     * @param startDate the first day that can be picked, "yyyy-MM-dd" with anything after it (e.g. a time)
     *                  ignored; empty or unreadable means today
     * @param endDate   the last day that can be picked, read the same way; empty or unreadable means no limit
     */
    public TimePickerBuilder(Context context, OnTimeSelectListener listener, String startDate, String endDate) {
        this.mContext = context;
        this.mListener = listener;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mListener, mStartDate, mEndDate);
    }
}
