/*
 * Uploads a captured image file, then registers it for a child at a given angle. uploadFile shows
 * loading, sends the file, and on success passes the returned fileId to setIdentifyImage. Each
 * failure, and the final reply, hides loading and reports to the view. Only a zero resultCode
 * leads to setIdentifyImageSuccess.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;

public class BindCardEndPresenterImpl implements BindCardContract.BindCardEndPresenter {
    private BindCardContract.BindCardEndView mView;

    public BindCardEndPresenterImpl(BindCardContract.BindCardEndView view) {
        this.mView = view;
    }

    @Override
    public void subscribe() {

    }

    /**
     * No request handle is kept, so there is nothing to cancel here.
     */
    @Override
    public void unSubscribe() {

    }

    @Override
    public void uploadFile(final File fileToUpload, final String uid, final int angle) {
        // Loading stays visible across both requests. It is hidden only when the chain ends: by an
        // error, by an empty upload result, or by the final reply.
        mView.showSwipeLoading();
        AppService.getInstance().uploadAttachAsync(fileToUpload, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.hideSwipeLoading();
                mView.showError("上传附件失败：" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> dataResult) {
                // A null result or missing data counts as an upload failure and stops the chain
                // before any image is set.
                if (dataResult == null || dataResult.data == null) {
                    mView.showError("上传附件失败！");
                    mView.hideSwipeLoading();
                    return;
                }
                //上传成功之后设置定制的图像
                setIdentifyImage(uid,dataResult.data.fileId,angle);
            }
        });
    }

    /**
     * Can also be called directly with an existing file id. It does not show loading itself and
     * relies on uploadFile or the caller for that.
     */
    @Override
    public void setIdentifyImage(final String uid, final String fileId, final int angle) {
        AppService.getInstance().setIdentifyImage(uid, fileId, angle, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mView.hideSwipeLoading();
                mView.showError("设置图像采集失败：" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult apiResult) {
                // Only resultCode 0 counts as success; for example, 1 or a null reply shows the
                // error and skips setIdentifyImageSuccess.
                if (apiResult == null || apiResult.resultCode != 0) {
                    mView.showError("设置图像采集失败！");
                }else{
                    mView.setIdentifyImageSuccess();
                    ToastyUtil.showSuccess("设置图像采集成功！");
                }
                mView.hideSwipeLoading();
            }
        });
    }
}
