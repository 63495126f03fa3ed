/*
 * Requests the child list from AppService with the argument 1. It passes the list to the view on
 * resultCode 0 with data, and otherwise passes the server's message or a description of the error.
 */
package com.welnoto.ischool.mvp.module.leavemsg;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.NewChildInfo;

import java.util.List;

/**
 * 取我的孩子列表，给孩子留言用
 */
public class MyChildPresenter {

    private MyChildContract.MyChildView mView;

    public MyChildPresenter(MyChildContract.MyChildView view) {
        mView = view;
    }

    public void getChild() {
        AppService.getInstance().newGetChildInfoListAsync(1, new IAsyncCallback<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.getChildFail("获取数据失败：" + info);
            }

            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> data) {
                // A success code with a null list still counts as failure and reports resultMsg.
                if (data.resultCode == 0 && data.data != null) {
                    mView.getChildSuccess(data.data);
                } else {
                    mView.getChildFail(data.resultMsg);
                }
            }
        });
    }
}
