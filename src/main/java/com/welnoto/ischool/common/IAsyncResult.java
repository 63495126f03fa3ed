/*
 * Handle for an asynchronous operation, exposing no-argument cancel and waitResult methods.
 */
package com.welnoto.ischool.common;

/**
 * 异步操作句柄
 */
public interface IAsyncResult {

    void cancel();

    void waitResult();
}
