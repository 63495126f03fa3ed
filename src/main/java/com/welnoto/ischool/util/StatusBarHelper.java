/*
 * Switches status bar icons to dark through three independent routes. MIUI uses an extra window
 * flag found by reflection, Flyme a hidden meizuFlags field on the window attributes, and API 23
 * and later the public light-status-bar flag. A caller can use the boolean results of the vendor
 * forms to know whether one took effect.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status bar icons on MIUI, Flyme and Android 6.0+. The vendor forms return false on other
 * systems.
 */
public class StatusBarHelper {

    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // getInt on a static field ignores its argument; the flag's value comes from the
            // system class.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and then a mask, so passing 0 with the mask clears only
            // the dark bit and leaves the other extra flags alone.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only the dark icon bit and keeps the other bits. For example, value
            // 0b0100 with bit 0b0001 becomes 0b0101 for dark, and 0b0100 otherwise.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // Writing the attributes back is what makes the window apply the changed field.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only turns dark icons on and never clears the flag; below API 23 it does nothing.
     */
    public static void SetStatusBarLightMode6(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
