/*
 * Single-method callback that takes only the result and has no error path.
 */
package com.welnoto.ischool.common;

/**
 * 只有完成通知的异步回调
 */
public interface IAsyncComplete<T> {

    void onComplete(T result);
}
