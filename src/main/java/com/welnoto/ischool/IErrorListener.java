/*
 * Callback that receives a Throwable to report as an error.
 */
package com.welnoto.ischool;

/**
 * 全局错误通知
 */
public interface IErrorListener {

    void onError(Throwable ex);
}
