/*
 * Posts a callback's onComplete or onError to the main thread through
 * ApplicationBase.runOnMainThread, so code on worker threads can report results that touch views.
 * The result or error is captured by the Runnable.
 */
package com.welnoto.ischool.common;

import com.welnoto.ischool.ApplicationBase;

/**
 * 在主线程上通知回调
 */
public class AsyncCallbackHelper {

    public static <T> void setOnComplete(final IAsyncCallback<T> callback, final T result) {
        ApplicationBase.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    public static <T> void setOnError(final IAsyncCallback<T> callback, final IAsyncCallback.ErrorInfo errorInfo) {
        ApplicationBase.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorInfo);
            }
        });
    }
}
