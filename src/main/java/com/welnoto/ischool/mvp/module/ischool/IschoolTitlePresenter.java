/*
 * Reads and writes the device's reminder switch through AppService and reports success to the
 * title view. A failed write shows an error toast, and a failed read is ignored. Both calls store
 * their request handle in the same field, so unSubscribe cancels only the request started last.
 */
package com.welnoto.ischool.mvp.module.ischool;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * Reads and sets this device's push reminder switch ("on" or "off") for the title button.
 */
public class IschoolTitlePresenter implements IschoolContract.TitlePresenter {

    private IschoolContract.TitleView mView;
    private IAsyncResult mIAsyncResult;

    public IschoolTitlePresenter(IschoolContract.TitleView view) {
        mView = view;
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
    public void setSwitchStatus(String deviceId, String status) {
        mIAsyncResult = AppService.getInstance().setSwitchStatus(deviceId, status, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                // The toast appends the message of the failure's underlying exception.
                ToastyUtil.showError("设置提醒失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                // Only resultCode 0 counts as success; a null result or any other code shows the
                // generic failure toast.
                if (result != null && result.resultCode == 0) {
                    mView.setSwitchStatusSuccess();
                } else {
                    ToastyUtil.showError("设置提醒失败！");
                }
            }
        });
    }

    @Override
    public void getSwitchStatus(String deviceId) {
        mIAsyncResult = AppService.getInstance().getSwitchStatus(deviceId, new IAsyncCallback<ApiDataResult<SwitchStatusModel>>() {
            // A failed read leaves the title button in whatever state it already shows.
            @Override
            public void onError(ErrorInfo error) {
            }

            @Override
            public void onComplete(ApiDataResult<SwitchStatusModel> result) {
                if (result != null && result.data != null) {
                    // The view receives the ischool field of the returned status.
                    mView.getSwitchStatusSuccess(result.data.ischool);
                }
            }
        });
    }
}
