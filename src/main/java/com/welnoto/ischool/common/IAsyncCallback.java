/*
 * Two-way callback: onComplete receives a result and onError receives an ErrorInfo wrapping the
 * Throwable. isHandled starts false.
 */
package com.welnoto.ischool.common;

/**
 * 异步操作回调
 */
public interface IAsyncCallback<T> {

    void onComplete(T result);

    void onError(ErrorInfo errorInfo);

    /**
     * 错误信息。回调将isHandled置为true后，不再引发全局错误通知
     */
    class ErrorInfo {
        public Throwable error;
        public boolean isHandled;

        public ErrorInfo(Throwable error) {
            this.error = error;
        }
    }
}
