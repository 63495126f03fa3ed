/*
 * Checked exception with message, cause, and message-plus-cause constructors.
 */
package com.welnoto.ischool.common;

/**
 * 上报到崩溃统计的异常
 */
public class CrashReportException extends Exception {

    public CrashReportException(String message) {
        super(message);
    }

    public CrashReportException(Throwable cause) {
        super(cause);
    }

    public CrashReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
