/*
 * Formats one day for a calendar display. The two static methods take a Unix time in seconds and
 * format it in the China locale, while an instance holds one Date and renders its lunar day
 * through ICU's ChineseCalendar.
 */
package com.dt.idobox.utils;

import android.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One day's week-day, day of month and Chinese lunar day. */
public final class CalendarUtils {
    /**
     * Tens prefix, indexed by day / 10: days 1 to 9 use index 0, days 11 to 19 use 1, and so on.
     */
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private final Date date;

    public CalendarUtils(Date date) {
        this.date = date;
    }

    /** The short week-day name of the time (seconds), e.g. "周一". */
    public static String getWeekTime(long seconds) {
        // Seconds are multiplied by 1000 because Date counts milliseconds. A new formatter is
        // built on every call, so none is shared.
        return new SimpleDateFormat("EEE", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** The day of month of the time (seconds). */
    public static String getDayTime(long seconds) {
        return new SimpleDateFormat("d", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** The lunar day, e.g. "初一", "十五", "廿三"; the first of a month is the month's name. */
    public String getChinaDayString() {
        ChineseCalendar lunar = new ChineseCalendar(date);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            // ICU's MONTH is zero-based, so month 0 picks the first name. A leap month gets the
            // extra prefix.
            return (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                    + new String[]{"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"}[lunar.get(ChineseCalendar.MONTH)] + "月";
        }
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // Day 23 gives TENS[2] plus UNITS[(23 - 1) % 10 = 2], that is 廿三. The round days are
        // caught above because this formula pairs them with UNITS[9]: for example, 10 would give
        // 十十.
        return TENS[day / 10] + UNITS[(day - 1) % 10];
    }
}
