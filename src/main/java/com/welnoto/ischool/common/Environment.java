/*
 * Reads application-wide facts through the context held by ApplicationBase. The version name comes
 * from the package manager's entry for this app's own package, and an empty string is returned if
 * the lookup fails.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welnoto.ischool.ApplicationBase;

/**
 * 应用运行环境
 */
public class Environment {

    public static Context getAppContext() {
        return ApplicationBase.getAppContext();
    }

    /**
     * 取不到时返回空字符串
     */
    public static String getPackageVersionName() {
        Context context = getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
