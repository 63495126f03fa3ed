// Stand-in for MiPush's Logger: the push client's log goes to the app's logger once one is set,
// and to Android's log before.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }

    static void log(String content) {
        if (sLogger != null) {
            sLogger.log(content);
        } else {
            Log.d("MiPush", content);
        }
    }
}
