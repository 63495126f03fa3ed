/*
 * Lenient conversions. Number parsing returns 0 for null, blank or malformed text, and the time
 * helpers turn Unix seconds or epoch milliseconds into a Date or formatted text.
 */
package com.welnoto.ischool.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Convert {

    /**
     * 无法转换时返回0
     */
    public static int toInt(String value) {
        try {
            // trim lets " 42 " parse to 42. A null value throws inside the try and gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @param timestamp 秒
     */
    public static Date unixTimestampToDate(long timestamp) {
        return new Date(timestamp * 1000L);
    }

    /**
     * @param millis 毫秒
     */
    public static String toTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
