package com.welnoto.ischool.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * The InputMethodManager keeps the last focused view, and with it a finished activity. This clears
 * those references when they point into an activity that is finishing. Systems that hide the
 * fields are left as they are.
 */
public class IMMLeaks {

    private static final String[] FIELDS = {"mServedView", "mNextServedView", "mCurRootView"};

    /**
     * Only views whose context is itself a finishing activity are cleared. Views of live
     * activities, or views under a wrapped context, stay.
     */
    public static void fixFocusedViewLeak(Application application) {
        InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (String name : FIELDS) {
            try {
                // Each field is looked up on its own, so a field missing on one system does not
                // stop the others from being checked.
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                if (view instanceof View && ((View) view).getContext() instanceof Activity
                        && ((Activity) ((View) view).getContext()).isFinishing()) {
                    field.set(imm, null);
                }
            } catch (Exception e) {
                // hidden on this system
            }
        }
    }
}
