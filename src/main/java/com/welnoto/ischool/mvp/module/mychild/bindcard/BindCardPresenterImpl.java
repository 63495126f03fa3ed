/*
 * Fetches a child's stored capture images and passes them to the view. It keeps the request handle
 * so that unSubscribe can cancel the request.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.IdentifyImageList;

public class BindCardPresenterImpl implements BindCardContract.BindCardPresenter {
    private BindCardContract.BindCardView mView;
    /**
     * Handle of the most recent request; each getIdentifyImage call replaces it, and unSubscribe
     * clears it.
     */
    private IAsyncResult mIAsyncResult;

    public BindCardPresenterImpl(BindCardContract.BindCardView view) {
        this.mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
    }

    @Override
    public void getIdentifyImage(String uid) {
        mIAsyncResult =  AppService.getInstance().getIdentifyImage(uid, new IAsyncCallback<ApiDataResult<IdentifyImageList>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // On a failed request the error is shown first, then loading is hidden so the
                // refresh header closes.
                mView.showError("获取图像采集信息失败！");
                mView.hideSwipeLoading();
            }

            @Override
            public void onComplete(ApiDataResult<IdentifyImageList> apiDataResult) {
                // Any missing level in the reply, or a nonzero resultCode, shows an error instead
                // of updating the images.
                if (apiDataResult == null || apiDataResult.data == null || apiDataResult.data.imageModellist == null || apiDataResult.resultCode != 0) {
                    mView.showError("获取人脸识别图片数据失败!");
                } else {
                    mView.updateImage(apiDataResult.data.imageModellist);
                }
                // Runs after both branches, so a pull-to-refresh always ends.
                mView.hideSwipeLoading();
            }
        });
    }
}
