/*
 * Forwards dp-to-pixel conversion to UnitUtil, which uses the system display density.
 */
package com.welnoto.ischool.util;

public class SizeUtils {

    public static int dp2px(float dpValue) {
        return UnitUtil.dip2px(dpValue);
    }
}
