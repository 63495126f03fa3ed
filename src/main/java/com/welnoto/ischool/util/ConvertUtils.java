/*
 * Converts dp to pixels by delegating to UnitUtil.dip2px.
 */
package com.welnoto.ischool.util;

public class ConvertUtils {

    public static int dp2px(float dpValue) {
        return UnitUtil.dip2px(dpValue);
    }
}
