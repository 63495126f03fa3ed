/*
 * Wraps a Volley request as an IAsyncResult so that a caller can cancel it; an instance built
 * without a request ignores cancel.
 */
package com.welnoto.ischool.api;

import com.android.volley.Request;
import com.welnoto.ischool.common.IAsyncResult;

public class AsyncResult implements IAsyncResult {

    Request<?> mReq;

    public AsyncResult() {
    }

    public AsyncResult(Request<?> request) {
        this.mReq = request;
    }


    @Override
    public void cancel() {
        if (mReq != null) {
            mReq.cancel();
        }
    }

    @Override
    public void waitResult() {
        throw new UnsupportedOperationException("暂未实现！");
    }
}
