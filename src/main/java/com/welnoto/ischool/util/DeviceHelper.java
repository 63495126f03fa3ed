package com.welnoto.ischool.util;

import android.os.SystemClock;

public class DeviceHelper {

    private static final long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Starting at minus the interval means the first call is never fast, since elapsedRealtime is
     * never negative.
     */
    private static long sLastClickTime = -DOUBLE_CLICK_INTERVAL;

    public static boolean networkConnected() {
        return NetWorkUtil.isNetworkConnected(Utils.getContext());
    }

    /**
     * True when the previous call was less than 500 ms ago, so a second tap of a double tap can
     * be ignored.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < DOUBLE_CLICK_INTERVAL;
        // Every call moves the mark, fast or not. Taps every 400 ms keep being rejected after the
        // first one.
        sLastClickTime = now;
        return fast;
    }
}
