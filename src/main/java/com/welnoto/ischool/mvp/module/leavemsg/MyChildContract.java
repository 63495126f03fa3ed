/*
 * Callback for a screen that receives either the child list or a failure message.
 */
package com.welnoto.ischool.mvp.module.leavemsg;

import com.welnoto.ischool.model.NewChildInfo;

import java.util.List;

public interface MyChildContract {
    interface MyChildView {
        void getChildSuccess(List<NewChildInfo> childList);

        void getChildFail(String msg);
    }
}
