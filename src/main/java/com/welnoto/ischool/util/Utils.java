package com.welnoto.ischool.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Utils {

    private static Context sContext;

    public static void init(Context context) {
        // Only the application context is kept, so a passed Activity is not held after it ends.
        // getContext returns null until this runs.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Keeps Android 9 from showing its dialog about hidden API use, by marking the warning as
     * already shown on the ActivityThread. Does nothing where that field does not exist.
     */
    public static void hide9Tips() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method currentThread = threadClass.getDeclaredMethod("currentActivityThread");
            currentThread.setAccessible(true);
            Field warningShown = threadClass.getDeclaredField("mHiddenApiWarningShown");
            warningShown.setAccessible(true);
            // currentActivityThread is static, hence invoke(null). Where the method or field is
            // absent, the exception is printed and ignored.
            warningShown.setBoolean(currentThread.invoke(null), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
