/*
 * Converts between dp and pixels with the system display density, rounding to nearest, without
 * needing a context.
 */
package com.welnoto.ischool.util;

import android.content.res.Resources;

public class UnitUtil {

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
