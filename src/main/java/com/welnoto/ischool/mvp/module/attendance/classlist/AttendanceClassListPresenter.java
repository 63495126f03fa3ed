/*
 * Loads the class list for the group last selected in the runtime config and reports the outcome
 * to the view. loadData turns on the spinner, starts an asynchronous request and keeps its handle.
 * The callback then either delivers the list or sends an error message, and hides the spinner in
 * both cases. unSubscribe cancels the held request so no callback reaches a view that has gone
 * away.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.ClassInfoModel;

import java.util.List;

public class AttendanceClassListPresenter implements AttendanceClassListContract.Presenter {

    private AttendanceClassListContract.View mView;
    /**
     * Holds only the most recent request; each loadData overwrites it, so unSubscribe cancels that
     * one alone.
     */
    private IAsyncResult mIAsyncResult;

    public AttendanceClassListPresenter(AttendanceClassListContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void loadData() {
        mView.showSwipeLoading();

        // The group id is narrowed to int for the service call.
        int gid = (int) RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        mIAsyncResult = AppService.getInstance().getClassListAsync(gid, new IAsyncCallback<ApiDataResult<List<ClassInfoModel>>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.hideSwipeLoading();
                // The spinner is hidden before the message here, after it in onComplete; the
                // message includes the underlying exception's text.
                mView.loadDataFailed("获取数据失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<List<ClassInfoModel>> apiDataResult) {
                // A null result, a null list and an empty list all count as failure, so a group
                // with no classes shows the error toast and the old rows stay.
                if (apiDataResult != null && apiDataResult.data != null && apiDataResult.data.size() > 0) {
                    mView.setLoadData(apiDataResult.data);
                } else {
                    mView.loadDataFailed("获取数据失败!");
                }
                mView.hideSwipeLoading();
            }
        });
    }
}
