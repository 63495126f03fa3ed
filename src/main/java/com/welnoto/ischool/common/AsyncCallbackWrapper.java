/*
 * Forwards onComplete and onError to an optional inner callback and does nothing when none was
 * given. Subclasses override onComplete to consume results and inherit the error forwarding.
 */
package com.welnoto.ischool.common;

/**
 * 包装另一个回调：子类处理完成结果，未处理的结果和错误交给被包装的回调
 */
public class AsyncCallbackWrapper<T> implements IAsyncCallback<T> {

    private IAsyncCallback<?> mInnerCallback;

    public AsyncCallbackWrapper() {
    }

    public AsyncCallbackWrapper(IAsyncCallback<?> innerCallback) {
        mInnerCallback = innerCallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(T result) {
        // The cast is unchecked: the inner callback is assumed to accept T.
        if (mInnerCallback != null) {
            ((IAsyncCallback<T>) mInnerCallback).onComplete(result);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if (mInnerCallback != null) {
            mInnerCallback.onError(errorInfo);
        }
    }
}
