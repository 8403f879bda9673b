/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView), not served: hands on to the
 * platform DatePickerDialog, bounded by the builder's start and end dates; the chosen day (at 00:00 local time)
 * goes to the OnTimeSelectListener with the view passed to show.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final String mStartDate;
    private final String mEndDate;

    public TimePickerView(Context context, OnTimeSelectListener listener, String startDate, String endDate) {
        this.mContext = context;
        this.mListener = listener;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
    }

    public void show(final View v) {
        Calendar today = Calendar.getInstance();
        clearTime(today);
        Date parsedStart = parseDay(mStartDate);
        Date end = parseDay(mEndDate);
        Date start = parsedStart != null ? parsedStart : today.getTime();

        Calendar initial = today;
        if (initial.getTime().before(start)) {
            initial.setTime(start);
        }
        if (end != null && initial.getTime().after(end)) {
            initial.setTime(end);
        }

        // Each call to show builds a new platform dialog that opens on today, moved into the
        // start–end range, so a day picked earlier is not kept for the next show; the library's
        // TimePickerView, by contrast, keeps its wheels where the user left them between shows.
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, dayOfMonth);
                clearTime(chosen);
                mListener.onTimeSelect(chosen.getTime(), v);
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        if (end != null) {
            picker.setMaxDate(end.getTime());
        }
        // A start after the end bounds nothing.
        if (end == null || !start.after(end)) {
            picker.setMinDate(start.getTime());
        }
        dialog.show();
    }

    private static Date parseDay(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // parse reads the leading "yyyy-MM-dd" and leaves any time after it.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
