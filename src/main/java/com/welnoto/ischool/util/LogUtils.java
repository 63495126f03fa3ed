/*
 * Thin wrappers over android.util.Log; a logs at ASSERT priority under the tag LogUtils by
 * default, and String.valueOf turns null contents into the text null.
 */
package com.welnoto.ischool.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void a(Object contents) {
        a(TAG, contents);
    }

    public static void a(String tag, Object contents) {
        Log.println(Log.ASSERT, tag, String.valueOf(contents));
    }

    public static void i(String tag, Object contents) {
        Log.i(tag, String.valueOf(contents));
    }
}
