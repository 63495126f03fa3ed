/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one so it can hand on each crash after writing the report. init must run before a crash can be
 * recorded. mCrashDir doubles as the installed flag, so repeated init calls leave the handler
 * chain as it is.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.BuildConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes each uncaught exception to files/crash/crash_yyyyMMdd_HHmmss.txt, then hands it on to the
 * handler that was installed before.
 */
public class CrashUtils implements Thread.UncaughtExceptionHandler {

    private static CrashUtils sInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mCrashDir;

    public static synchronized CrashUtils getInstance() {
        if (sInstance == null) {
            sInstance = new CrashUtils();
        }
        return sInstance;
    }

    public void init() {
        if (mCrashDir != null) {
            return;
        }
        mCrashDir = new File(Utils.getContext().getFilesDir(), "crash");
        // Read before replacing; otherwise the earlier handler would be lost and the process would
        // skip its usual crash handling.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String time = TimeUtils.date2String(new Date(), "yyyyMMdd_HHmmss");
        // If the directory cannot be made, no report is written, but the exception still reaches
        // the previous handler below.
        if (mCrashDir.isDirectory() || mCrashDir.mkdirs()) {
            PrintWriter pw = null;
            try {
                pw = new PrintWriter(new FileWriter(new File(mCrashDir, "crash_" + time + ".txt")));
                pw.println("Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
                pw.println("Thread: " + thread.getName());
                e.printStackTrace(pw);
            } catch (IOException ignored) {
                ignored.printStackTrace();
            } finally {
                if (pw != null) pw.close();
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
