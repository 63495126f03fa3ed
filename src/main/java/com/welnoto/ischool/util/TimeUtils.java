package com.welnoto.ischool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. The "Ischool" forms and getStrDate, getStrTime and getPayCostTime take the
 * server's timestamps, which are in seconds; the others take milliseconds.
 */
public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    /**
     * 86,400,000 ms as a fixed length, so is7DaysLater ignores daylight-saving shifts.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static String date2String(Date date, String pattern) {
        // A new formatter is made per call, since SimpleDateFormat instances are not safe to share
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date string2Date(String time, String pattern) {
        try {
            // parse reads only a leading match, so trailing text is ignored. Leniency lets
            // out-of-range fields roll over, e.g. month 13 becomes January of the next year.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String millis2String(long millis) {
        return date2String(new Date(millis), DEFAULT_PATTERN);
    }

    public static String millis2StringIschool(long seconds) {
        return millis2StringIschool(seconds, "yyyy-MM-dd HH:mm");
    }

    public static String millis2StringIschool(long seconds, String pattern) {
        // Seconds to milliseconds, e.g. 1 gives 1000.
        return date2String(new Date(seconds * 1000L), pattern);
    }

    public static String getStrDate(long seconds) {
        return millis2StringIschool(seconds, DAY_PATTERN);
    }

    public static String getStrTime(long seconds) {
        return millis2StringIschool(seconds, "HH:mm");
    }

    public static String getPayCostTime(long seconds) {
        return millis2StringIschool(seconds, DAY_PATTERN);
    }

    /**
     * The day before a "yyyy-MM-dd" date, in the same form.
     */
    public static String getSpecifiedDayBefore(String day) {
        return addDays(day, -1);
    }

    public static String getSpecifiedDayAfter(String day) {
        return addDays(day, 1);
    }

    private static String addDays(String day, int amount) {
        Calendar c = Calendar.getInstance();
        // A day that does not parse gives a null date here, and setTime throws on it.
        c.setTime(string2Date(day, DAY_PATTERN));
        // Month and year roll over, so the last day of a month plus one gives the first of the
        // next.
        c.add(Calendar.DAY_OF_MONTH, amount);
        return date2String(c.getTime(), DAY_PATTERN);
    }

    /**
     * Number of days in the month (1 to 12) of the year.
     */
    public static int getDayFromYear(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() resets every field first, and the day is set to 1, so today's day of month
        // cannot push a short month into the next one. Calendar months are 0-based, hence month -
        // 1.
        c.clear();
        c.set(year, month - 1, 1);
        // For example, February of a leap year gives 29.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isEqualDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        // This compares calendar days in the default time zone, not 24-hour spans: 23:59 and 00:01
        // of the next day differ.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when at least 7 days have passed from lastMillis to currentMillis.
     */
    public static boolean is7DaysLater(long lastMillis, long currentMillis) {
        return currentMillis - lastMillis >= 7 * DAY_MILLIS;
    }

    /**
     * A send time in the past (as "yyyy-MM-dd HH:mm:ss") is moved up to now, so a time chosen
     * earlier on the settings screen still means "now"; a later time, or text that does not
     * parse, is returned as given.
     */
    public static String getCorrectTime(String time) {
        Date date = string2Date(time, DEFAULT_PATTERN);
        Date now = new Date();
        // Compared against the device clock.
        return date != null && date.before(now) ? date2String(now, DEFAULT_PATTERN) : time;
    }
}
