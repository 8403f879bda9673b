/*
 * Static helpers that convert date strings through the framework's DateFormat and count days
 * between two times, either by calendar date in the default time zone or by elapsed whole days.
 */
package com.solmeza.flyinghorse.util;

import com.bellebex.ultimatefram.util.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：日期文字换格式、星期、相差天数、Unix 秒转日期文字。解析与格式化用框架的 DateFormat。
 */
public class TimeToDate {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 through
     * Saturday as 7.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * 日期文字换格式，如 ("2020-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") → "2020-05-01"；解析失败返回 ""
     */
    public static String getDateStrToDateStr(String date, String fromPattern, String toPattern) {
        return DateFormat.formatDate(DateFormat.parseDate(date, fromPattern), toPattern);
    }

    /**
     * 按格式解析日期文字，失败返回 null
     */
    public static Date getStringToDate(String date, String pattern) {
        return DateFormat.parseDate(date, pattern);
    }

    /**
     * yyyy-MM-dd 日期是星期几
     *
     * @param isShort true 为“周一”，false 为“星期一”
     */
    public static String getDayofweek(String date, boolean isShort) {
        Date day = DateFormat.parseDate(date, "yyyy-MM-dd");
        if (day == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // For 2020-05-01, a Friday, DAY_OF_WEEK is 6, so index 5 picks 五, giving 周五 or 星期五.
        return (isShort ? "周" : "星期") + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 两个日期相差的日历天数（end 减 start），如 5 月 1 日到 5 月 3 日为 2
     */
    public static int differentDays(Date start, Date end) {
        // Both dates are first cut to local midnight, and the quotient is rounded rather than
        // truncated, so a 23- or 25-hour day across a daylight-saving change still counts as one.
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (double) DAY_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 两个毫秒时刻相差的整天数（end 减 start，不足一天的部分舍去，向 0 取整）
     */
    public static int getDate(long startMillis, long endMillis) {
        // Unlike differentDays this ignores the calendar: 23 hours apart gives 0 even across
        // midnight, and a negative span truncates toward zero, so -30 hours gives -1.
        return (int) ((endMillis - startMillis) / DAY_MILLIS);
    }

    /**
     * Unix 时间（秒）的文字按格式显示，如 ("1588298400", "MM月dd日")
     */
    public static String timeToDate(String seconds, String pattern) {
        // The text is trimmed and parsed as a long, so a non-numeric value throws
        // NumberFormatException instead of producing text.
        return DateFormat.formatUnixDate(Long.parseLong(seconds.trim()), pattern);
    }
}
