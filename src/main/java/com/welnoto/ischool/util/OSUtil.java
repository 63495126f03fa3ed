/*
 * Answers process and device questions for the app. It finds a process name by pid, tests process
 * names, returns a device id cached in AppConfig and the top activity's short name, and gives the
 * current time in seconds. It also checks for MIUI or EMUI version properties by running getprop.
 */
package com.welnoto.ischool.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welnoto.ischool.App;
import com.welnoto.ischool.config.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class OSUtil {

    /**
     * Scans the running processes for pid and returns that process's name, or null when none
     * matches.
     */
    public static String getProcessName(final Context context, int pid) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        return null;
    }

    /**
     * The main process is named after the package. processName must be non-null, because equals is
     * called on it.
     */
    public static boolean isDefaultProcess(String processName) {
        if (processName.equals(App.getAppContext().getPackageName()))
            return true;
        return false;
    }

    /**
     * Secondary processes are named with the package, a colon and a suffix. These methods compare
     * against fixed full names.
     */
    public static boolean isPushServiceProcess(String processName) {
        if (processName.equals("com.mzxztech.ziyanshuyuanteacher:pushservice"))
            return true;
        return false;
    }

    public static boolean isLocationServiceProcess(String processName) {
        if (processName.equals("com.mzxztech.ziyanshuyuanteacher:remote"))
            return true;
        return false;
    }

    /**
     * Matches by a fixed name rather than by getPackageName, so it agrees with isDefaultProcess
     * only while the two names are the same.
     */
    public static boolean hasDefaultProcess(final Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.processName.equals("com.mzxztech.ziyanshuyuanteacher"))
                return true;
        }
        return false;
    }


    /**
     * Returns the id saved in AppConfig. On first use it builds the id from the telephony device
     * id plus the build serial, MD5-hashed when the helper returns a value. It then saves the id,
     * so later calls skip the telephony lookup. A null telephony id concatenates as the text null.
     * Reading it needs the phone-state permission, or a SecurityException is thrown.
     */
    public static String getDeviceId() {
        AppConfig config = AppConfig.getInstance();
        String result = config.getDeviceId();
        if (TextUtils.isEmpty(result)) {
            TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            deviceId = deviceId + android.os.Build.SERIAL;
            String mD5String = StringHelper.getMD5String(deviceId);

            result = (mD5String != null) ? mD5String : deviceId;

            config.setDeviceId(result);
            config.save();
        }
        return result;
    }


    public static String getRunningActivityName() {
        String contextString = "";
        if (App.getInstance() != null) {
            ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            // Takes only the top task. The class name is cut after its last dot, so
            // com.a.HomeActivity gives HomeActivity.
            ComponentName componentNameTop = activityManager.getRunningTasks(1).get(0).topActivity;
            contextString = componentNameTop.getClassName();
            contextString = contextString.substring(contextString.lastIndexOf(".") + 1);
        }
        return contextString;
    }

    public static Long getCurrentTime() {
        // Whole seconds, truncated: 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    public static native String getSignNativeForWeiXin(String appId, String nonce, String time);

    public static native String getSignNativeForMobile(String appmod, String phone, String time);

    public static boolean isMiUi() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEmUi() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * Runs getprop and returns its first line of output. That is an empty line for an unset
     * property, null if nothing is printed, and an empty string on IOException. Both callers treat
     * null and empty alike.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }

        return line;
    }

}
