/*
 * Hides the soft keyboard for the window of the given token, using the application context stored
 * by Utils.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class SoftInputMethodUtil {

    public static void HideSoftInput(IBinder token) {
        InputMethodManager imm = (InputMethodManager) Utils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }
}
