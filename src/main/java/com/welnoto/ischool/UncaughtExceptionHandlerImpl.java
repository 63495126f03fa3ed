/*
 * init installs this object as the default uncaught exception handler. On a crash it may schedule
 * the launch activity through AlarmManager, then passes the crash to the handler that was the
 * default before. A restart is scheduled only when debug is off and restart is enabled.
 */
package com.welnoto.ischool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 崩溃后重新启动APP：在之前的处理器（崩溃日志）之前排定重启，再交给它处理
 */
public class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {

    /**
     * The instance is created lazily, and the synchronized getter keeps two threads from creating
     * two instances.
     */
    private static UncaughtExceptionHandlerImpl sInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private boolean mIsDebug;
    private boolean mIsRestartApp;
    private long mRestartTime;

    public static synchronized UncaughtExceptionHandlerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new UncaughtExceptionHandlerImpl();
        }
        return sInstance;
    }

    /**
     * @param isDebug      调试时不重启，崩溃照常显示
     * @param isRestartApp 崩溃后是否重新打开启动页
     * @param restartTime  崩溃后多少毫秒重启
     */
    public void init(Context context, boolean isDebug, boolean isRestartApp, long restartTime) {
        mContext = context.getApplicationContext();
        mIsDebug = isDebug;
        mIsRestartApp = isRestartApp;
        mRestartTime = restartTime;
        // Only the first init installs the handler; later calls change only the settings. Because
        // of this, the saved previous handler is never this object, and the calls cannot loop.
        if (mDefaultHandler == null) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (!mIsDebug && mIsRestartApp) {
            // This is null when the package has no launch activity, in which case no restart is
            // scheduled.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent restart = PendingIntent.getActivity(mContext, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                // Example: a restartTime of 2000 fires about two seconds after the crash by
                // wall-clock time. An RTC alarm does not wake a sleeping device.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + mRestartTime, restart);
            }
        }
        // Without a previous handler, nothing happens here beyond the scheduling.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
