/*
 * A Handler on the main looper that holds its owner only weakly. dispatchMessage drops messages
 * and posted Runnables once the owner has been collected. getActivity can still return null, so
 * callers should check it.
 */
package com.welnoto.ischool.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler，只弱引用它的页面：页面回收后不再处理消息
 */
public class HandlerEx<T> extends Handler {
    private final WeakReference<T> mActivity;

    public HandlerEx(T activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<>(activity);
    }

    public T getActivity() {
        return mActivity.get();
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (mActivity.get() != null) {
            super.dispatchMessage(msg);
        }
    }
}
