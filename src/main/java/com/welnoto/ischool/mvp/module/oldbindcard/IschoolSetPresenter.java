/*
 * Fetches registration entries and submits a chosen avatar through the shared AppService, and
 * reports each outcome to the view. Every request shows the view's load dialog first and hides it
 * in both the error and the completion callback, so the dialog closes however the call ends. Both
 * requests store their handle in the same field, so unSubscribe cancels only the most recently
 * started one.
 */
package com.welnoto.ischool.mvp.module.oldbindcard;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.IschoolRegInfo;

import java.util.List;

public class IschoolSetPresenter implements IschoolSetContract.Presenter {

    private IschoolSetContract.View mView;

    /**
     * Handle of the last started request; each load or submit call overwrites it.
     */
    private IAsyncResult mIAsyncResult;

    public IschoolSetPresenter(IschoolSetContract.View view){
        mView = view ;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // Stays null until a request has started, so unSubscribe before any load does nothing.
        if (mIAsyncResult != null){
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void loadRegisterData() {
        mView.showLoadDialog();
        mIAsyncResult = AppService.getInstance().getIschoolRegisterAvatarAsync(new IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                mView.sendInfoFailed("获取数据失败：" + error.error.getMessage());
                mView.hideLoadDialog();
            }

            @Override
            public void onComplete(ApiDataResult<List<IschoolRegInfo>> result) {
                // A null result, a null list or an empty list all count as failure, so setInfoData
                // only receives a list with at least one entry.
                if (result != null && result.data != null && result.data.size() > 0){
                    mView.setInfoData(result.data);
                }else {
                    mView.sendInfoFailed("获取数据失败！");
                }
                mView.hideLoadDialog();
            }
        });
    }

    @Override
    public void setRegisterAvatar(long groupId, long userId, String userName, String avatarUrl, String realName) {
        mView.showLoadDialog();
        mIAsyncResult = AppService.getInstance().setIschoolRegisterAvatarAsync(groupId, userId, userName, avatarUrl, realName, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                mView.sendInfoFailed("提交信息失败："+error.error.getMessage());
                mView.hideLoadDialog();
            }

            @Override
            public void onComplete(ApiResult result) {
                // A null result or any resultCode other than 0 is reported as a failure with a
                // generic retry message.
                if (result != null && result.resultCode == 0){
                    mView.sendInfoSuccess();
                }else {
                    mView.sendInfoFailed("提交信息失败，请稍后再试！");
                }
                mView.hideLoadDialog();
            }
        });
    }
}
