/*
 * Submits the card number through AppService's register call, with empty strings for the two other
 * text arguments. It keeps the request handle so unSubscribe can cancel it.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan;

import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;

/**
 * Registers the card number for the child at the school; the avatar and student number of the
 * registration are left as they are.
 */
public class BindCardScanPresenterImpl implements BindCardScanContract.BindCardScanPresenter {
    private BindCardScanContract.BindCardScanView mView;
    private IAsyncResult mIAsyncResult;

    public BindCardScanPresenterImpl(BindCardScanContract.BindCardScanView view) {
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
    public void setCard(long userId, long schoolId, final String cardNum) {
        mIAsyncResult = AppService.getInstance().setIschoolRegisterAvatarAsync(userId, schoolId, "", "", cardNum, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                // A request failure shows the underlying exception's message and a nonzero
                // resultCode shows the server's message, both after the same prefix.
                mView.showError("绑定卡号失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0) {
                    mView.setSuccess(cardNum);
                } else {
                    mView.showError("绑定卡号失败：" + result.resultMsg);
                }
            }
        });
    }
}
