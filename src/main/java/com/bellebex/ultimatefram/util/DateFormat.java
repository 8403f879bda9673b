/*
 * Turns millisecond or Unix-second timestamps into display strings and back: relative descriptions
 * measured against the current clock, pattern-based formatting and parsing through
 * SimpleDateFormat, and remaining-time spans split into days, hours, minutes and seconds. The
 * three relative formatters share one ladder of thresholds (under a minute, under 45 minutes,
 * under a day, under two days, otherwise a month-day date) and the toSeconds, toMinutes and
 * toHours helpers, which truncate. Each call builds its own SimpleDateFormat, so no formatter
 * instance is shared between calls, and the default locale and time zone apply.
 */
package com.bellebex.ultimatefram.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateFormat {

    /**
     * 单位时间
     */
    private static final long ONE_SECOND = 1000;
    /**
     * Durations in milliseconds, built up from ONE_SECOND so they compare directly with
     * differences of Date.getTime values.
     */
    private static final long ONE_MINUTE = ONE_SECOND * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;
    private static final long ONE_WEEK = ONE_DAY * 7;
    /**
     * 相对时长
     */
    private static final String ONE_SECOND_AGO = "%d秒前";
    private static final String ONE_MINUTE_AGO = "%d分钟前";
    private static final String ONE_HOUR_AGO = "%d小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";
    /**
     * 即将到来的日期
     */
    private static final String ONE_SECOND_AFTER = "%d秒后";
    private static final String ONE_MINUTE_AFTER = "%d分钟后";
    private static final String ONE_HOUR_AFTER = "%d小时后";
    /**
     * 过去的日期
     */
    private static final String ONE_SECOND_PASSED = "已过%d秒";
    private static final String ONE_MINUTE_PASSED = "已过%d分钟";
    private static final String ONE_HOUR_PASSED = "已过%d小时";


    /**
     * 转换为相关日期描述
     */
    public static String formatRelativeDate (Date date) {
        return formatRelativeDate(date.getTime());
    }

    /**
     * 转换为相关日期描述
     */
    public static String formatRelativeDate (long dateMilli) {
        Date date = new Date();
        // Positive for past times. A future time gives a negative diff, which falls into the first
        // branch, yields a negative r and so prints 1 second.
        long diff = date.getTime() - dateMilli;
        long r;
        // Each branch clamps a zero count to 1; a diff of 300 ms gives toSeconds 0 and prints 1
        // second.
        if (diff < ONE_MINUTE) {
            r = toSeconds(diff);
            return String.format(ONE_SECOND_AGO, r > 0 ? r : 1);
        }
        // From 45 minutes on, hours are shown; 50 minutes gives toHours 0, so the clamp prints 1
        // hour.
        if (diff < ONE_MINUTE * 45) {
            r = toMinutes(diff);
            return String.format(ONE_MINUTE_AGO, r > 0 ? r : 1);
        }
        if (diff < ONE_DAY) {
            r = toHours(diff);
            return String.format(ONE_HOUR_AGO, r > 0 ? r : 1);
        }
        // Between 24 and 48 hours the fixed yesterday text is returned, whatever the calendar day.
        if (diff < ONE_DAY * 2) {
            return "昨天";
        }
        // Two days or more shows month and day only, via format, which returns empty for
        // non-positive millis.
        return formatDate(dateMilli, "MM月dd日");
    }
    /**
     * 转换成未来的日期描述
     */
    public static String formatFutureDate (Date date) {
        return formatFutureDate(date.getTime());
    }

    public static String formatFutureDate (long dateMilli) {
        Date date = new Date();
        long duration = dateMilli - date.getTime();
        long r;
        // Times now or already past return the empty string.
        if (duration > 0) {
            if (duration < ONE_MINUTE) {
                r = toSeconds(duration);
                return String.format(ONE_SECOND_AFTER, r > 0 ? r : 1);
            }
            if (duration < ONE_MINUTE * 45) {
                r = toMinutes(duration);
                return String.format(ONE_MINUTE_AFTER, r > 0 ? r : 1);
            }
            if (duration < ONE_DAY) {
                r = toHours(duration);
                return String.format(ONE_HOUR_AFTER, r > 0 ? r : 1);
            }
            // The 24 to 48 hour band returns the fixed tomorrow text instead of a count.
            if (duration < ONE_DAY * 2) {
                return "明天";
            }
            return formatDate(dateMilli, "MM月dd日");
        }
        return "";
    }
    /**
     * 转换为已过去时长的描述
     */
    public static String formatPassedDate(Date date) {
        return formatPassedDate(date.getTime());
    }

    public static String formatPassedDate(long date) {
        Date cur = new Date();
        long duration = cur.getTime() - date;
        long r;
        // A date now or in the future gives the empty string.
        if (duration > 0) {
            if (duration < ONE_MINUTE) {
                r = toSeconds(duration);
                return String.format(ONE_SECOND_PASSED, r > 0 ? r : 1);
            }
            if (duration < ONE_MINUTE * 45) {
                r = toMinutes(duration);
                return String.format(ONE_MINUTE_PASSED, r > 0 ? r : 1);
            }
            if (duration < ONE_DAY) {
                r = toHours(duration);
                return String.format(ONE_HOUR_PASSED, r > 0 ? r : 1);
            }
            if (duration < ONE_DAY * 2) {
                // The 24 to 48 hour band returns this one fixed text instead of a count.
                return "已过48小时";
            }
            return formatDate(date, "MM月dd日");
        }

        return "";
    }

    private static long toSeconds(long duration) {
        return duration / ONE_SECOND;
    }

    private static long toMinutes(long duration) {
        // Each step truncates: 119999 ms is 119 s and so 1 minute.
        return toSeconds(duration) / 60;
    }

    private static long toHours(long duration) {
        return toMinutes(duration) / 60;
    }

    private static long toDays(long duration) {
        return toHours(duration) / 24;
    }

    private static long toMonths(long duration) {
        return toDays(duration) / 30;
    }

    private static long toYears(long duration) {
        return toMonths(duration) / 365;
    }

    /**
     * 格式化日期
     * date 日期
     * pattern，转换模式,比如yyyy-MM-dd hh:mm:ss EEEE
     */
    public static String formatDate(Date date, String pattern) {
        if (!UltimateUtils.isEmpty(date)) {
            return formatDate(date.getTime(), pattern);
        }
        return "";
    }

    /**
     * 格式化日期
     * dataMilli 毫秒数
     * pattern，转换模式,比如yyyy-MM-dd hh:mm:ss EEEE
     */
    public static String formatDate(long dateMilli, String pattern) {
        return format(dateMilli, pattern);
    }

    /**
     * 格式化Unix时间
     *
     * @param date 格式化的日期对象
     * @param pattern 日期格式
     */
    public static String formatUnixDate (Date date, String pattern) {
        // Date.getTime is already in milliseconds, so no scaling happens here, while the long
        // overload below takes seconds.
        if (date != null) return format(date.getTime(), pattern);
        return "";
    }
    public static String formatUnixDate (long dateSeconds, String pattern) {
        // Seconds are widened to milliseconds; 90 seconds becomes 90000 ms.
        return format(dateSeconds * 1000L, pattern);
    }

    /**
     * 按指定格式解析日期
     */
    public static Date parseDate (String date, String pattern) {
        Date r = null;
        // Empty input and unparsable input both give null; a parse failure only prints its stack
        // trace.
        if (!UltimateUtils.isEmpty(date)) {
            try {
                r = new SimpleDateFormat(pattern).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * 日期字符串转为Unix时间戳（秒）
     */
    public static long parseUnixDate(String date, String pattern) {
        long r = 0;
        if (!UltimateUtils.isEmpty(date)) {
            try {
                // Division by 1000 truncates the milliseconds; empty or unparsable input leaves r
                // at 0.
                r = new SimpleDateFormat(pattern).parse(date).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * 返回指定格式的日期
     *
     * @param dateMilli 毫秒格式
     */
    public static String format (long dateMilli, String pattern) {
        // Zero and negative timestamps give the empty string instead of a formatted date.
        if (dateMilli > 0) {
            return new SimpleDateFormat(pattern).format(dateMilli);
        }
        return "";
    }

    public static String remainTimeFormat(long current, long exp) {
        // Positive when exp lies after current; the span is in milliseconds.
        return remainTimeFormat(exp - current);
    }

    /**
     * 剩余时长格式化，如 1天2小时3分4秒
     */
    public static String remainTimeFormat(long exp) {
        // Builds the format string and its arguments together so only non-zero units appear, in
        // day-to-second order.
        StringBuilder builder = new StringBuilder();
        List<Object> contents = new ArrayList<>();

        long days = exp / ONE_DAY;
        if (days > 0) {
            builder.append("%d天");
            contents.add(days);
        }
        // Each unit is taken from what remains after the larger units, so no part is counted
        // twice.
        long hours = (exp - days * ONE_DAY) / ONE_HOUR;
        if (hours > 0) {
            builder.append("%d小时");
            contents.add(hours);
        }
        long mins = (exp - days * ONE_DAY - hours * ONE_HOUR) / ONE_MINUTE;
        if (mins > 0) {
            builder.append("%d分");
            contents.add(mins);
        }
        // Worked: 93784000 ms is 1 day, 2 hours, 3 minutes and 4 seconds, printed as 1天2小时3分4秒.
        // Under one second, or any negative span, every part is zero or less and the result is
        // empty.
        long secs = (exp - days * ONE_DAY - hours * ONE_HOUR - mins * ONE_MINUTE) / 1000;
        if (secs > 0) {
            builder.append("%d秒");
            contents.add(secs);
        }

        return String.format(builder.toString(), contents.toArray());
    }
}
