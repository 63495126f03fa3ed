/*
 * Reports whether the process named after the app package is anything other than foreground.
 */
package com.welnoto.ischool.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppRunState {

    /**
     * 应用的主进程是否不在前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts as foreground; visible or service importance
                // returns true.
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No process with the package name also counts as background.
        return true;
    }
}
