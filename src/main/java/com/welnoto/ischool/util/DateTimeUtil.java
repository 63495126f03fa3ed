/*
 * Formats a message timestamp against the device clock and default time zone. Yesterday is checked
 * first, so a message from 31 December still reads 昨天 on 1 January. getLastServiceMessageDate
 * takes seconds and multiplies by 1000.
 */
package com.welnoto.ischool.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Times of the last message in the message list: "HH:mm" today, "昨天" yesterday, "MM-dd"
 * earlier this year and "yyyy-MM-dd" before that.
 */
public class DateTimeUtil {

    public static String getLastServiceMessageDate(long seconds) {
        return getLastTalkMessageDate(seconds * 1000L);
    }

    public static String getLastTalkMessageDate(long millis) {
        Date date = new Date(millis);
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (time.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return TimeUtils.date2String(date, "yyyy-MM-dd");
        }
        // Same year here, so the difference is 0 only for today; any other day of this year,
        // earlier or later, gets MM-dd.
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return TimeUtils.date2String(date, "HH:mm");
        }
        return TimeUtils.date2String(date, "MM-dd");
    }
}
