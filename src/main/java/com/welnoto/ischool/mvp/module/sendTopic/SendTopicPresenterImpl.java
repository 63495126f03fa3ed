/*
 * Posts a topic for NewSendTopicBaseActivity in three steps the view drives: compress the chosen
 * images, upload the files, then create the topic with the upload results. Upload and create each
 * store their request in one shared field, so unSubscribe cancels whichever started last. Each
 * upload and create call shows the loading dialog, and every failure hides it; a successful upload
 * leaves it up for the create step. Failures also raise a toast before the view's error callback.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import com.nanchen.compresshelper.CompressHelper;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 发表话题：压缩、上传附件，再发表
 */
public class SendTopicPresenterImpl implements SendTopicContract.SendTopicPresenter {
    /**
     * Typed as the concrete activity rather than the contract view. It also serves as the Context
     * for compression and offers the sendTopicSuccess overload that takes a topic id.
     */
    private NewSendTopicBaseActivity mView;
    private IAsyncResult mIAsyncResult;

    public SendTopicPresenterImpl(NewSendTopicBaseActivity view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            // Nulling after cancel makes a second unSubscribe do nothing.
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
    }

    @Override
    public List<File> compressImage(ArrayList<String> paths) {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            try {
                // Each image is compressed on the calling thread, and an exception only skips that
                // image. For paths a, b and c where b fails, the list holds the compressed a and
                // c, so indexes no longer line up with paths.
                files.add(CompressHelper.getDefault(mView).compressToFile(new File(path)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    @Override
    public void sendTopicAttach(List<File> files) {
        mView.showLoadingDialog();
        mIAsyncResult = AppService.getInstance().uploadAttachAsync(files, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.hideLoadingDialog();
                ToastyUtil.showError("上传文件失败:" + error.error.getMessage());
                mView.upLoadFileError(error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                // A null result or null data counts as a failed upload. The view gets the server
                // message, or null when there was no result at all.
                if (result == null || result.data == null) {
                    mView.hideLoadingDialog();
                    ToastyUtil.showError("上传文件失败!");
                    mView.upLoadFileError(result == null ? null : result.resultMsg);
                } else {
                    // The dialog stays visible here to cover the create step that follows.
                    mView.uploadFileSuccess(result.data);
                }
            }
        });
    }

    @Override
    public void createTopicAsync(List<Long> groupIds, int topicType, int subject, String title, String content,
                                 UploadAttachResult[] attachs, String award, boolean toHomepage, boolean toUpGroup,
                                 long activityId, long honorId, int signType, String msgSendTime,
                                 HashMap<Long, List<Long>> msgReceiverUIds) {
        mView.showLoadingDialog();
        mIAsyncResult = AppService.getInstance().createTopicAsync(groupIds, topicType, subject, title, content,
                attachs != null ? Arrays.asList(attachs) : new ArrayList<UploadAttachResult>(), award, toHomepage,
                toUpGroup, activityId, honorId, signType, msgSendTime, msgReceiverUIds,
                new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        mView.hideLoadingDialog();
                        ToastyUtil.showError("异常，发送话题失败：" + error.error.getMessage());
                        mView.sendTopicError();
                    }

                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> result) {
                        mView.hideLoadingDialog();
                        // Success needs a result, its data and a zero code. Anything else shows
                        // the error toast and calls sendTopicError; a null result is reported as
                        // 未知错误.
                        if (result != null && result.data != null && result.resultCode == 0) {
                            mView.sendTopicSuccess();
                            // The view is told twice: first the no-argument callback from the
                            // contract, then the activity's overload with the new topic id.
                            mView.sendTopicSuccess(result.data.topicid);
                        } else {
                            ToastyUtil.showError("发送话题失败：" + (result != null ? result.resultMsg : "未知错误"));
                            mView.sendTopicError();
                        }
                    }
                });
    }
}
