package com.welnoto.ischool.common;

/**
 * 包装另一个回调：子类处理完成结果，错误交给被包装的回调
 */
public abstract class AsyncCallbackWrapper<T> implements IAsyncCallback<T> {

    private IAsyncCallback<?> mInnerCallback;

    public AsyncCallbackWrapper() {
    }

    public AsyncCallbackWrapper(IAsyncCallback<?> innerCallback) {
        mInnerCallback = innerCallback;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if (mInnerCallback != null) {
            mInnerCallback.onError(errorInfo);
        }
    }
}
