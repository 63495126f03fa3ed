/*
 * Drives the send screen with two asynchronous flows. Face recognition is raced against a
 * 20-second countdown, and whichever side finishes first hides the dialog. Sending first uploads
 * one attachment and then creates the topic, even if the upload failed. mIAsyncResult holds the
 * handle of the latest request, so unSubscribe or the timeout can cancel it. Results reach the
 * view only through its dialog, loading and success callbacks.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.FaceIdentifyModel;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SendSchoolManagePresenter implements SendSchoolManageContract.Presenter {
    private SendSchoolManageContract.View mView;
    /**
     * Each new request overwrites this handle, so it always refers to the most recently started
     * call.
     */
    private IAsyncResult mIAsyncResult;
    private TimeCount mTimeCount;

    public SendSchoolManagePresenter(SendSchoolManageContract.View view) {
        this.mView = view;
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void getFaceRecognitionAsync(File faceFile, String groupIds) {
        mView.showFaceRecognitionDialog();
        // The countdown runs 20 * 1000 = 20000 ms with 1000 ms ticks; onTick is empty, so only
        // onFinish has an effect.
        mTimeCount = new TimeCount(20 * 1000,1000);
        mTimeCount.start();
        mIAsyncResult = AppService.getInstance().getFaceRecognitionAsync(faceFile, groupIds, new IAsyncCallback<JSONObject>() {
            @Override
            public void onError(ErrorInfo error) {
                // The timer is stopped first so that onFinish cannot later hide the dialog again
                // and show a second failure.
                mTimeCount.cancel();
                mView.hideFaceRecognitionDialog();
                mView.showFailedDialog();
            }

            @Override
            public void onComplete(JSONObject result) {
                mTimeCount.cancel();
                mView.hideFaceRecognitionDialog();
                if (result != null) {
                    Gson gson = new Gson();
                    FaceIdentifyModel faceIdentifyModel = gson.fromJson(result.toString(), FaceIdentifyModel.class);
                    // A nonzero errno counts as failure even when the response parsed.
                    if (faceIdentifyModel.errno != 0) {
                        mView.showFailedDialog();
                        return;
                    }
                    List<FaceIdentifyModel.ItemBean> list = faceIdentifyModel.list;
                    if (list == null || list.size() == 0) {
                        ToastyUtil.showError("没有识别到匹配的人脸！");
                        return;
                    }
                    // For uids 12 and 34 the loop builds "12,34,", and deleteCharAt removes the
                    // trailing comma to give "12,34". The empty check above guarantees at least
                    // one character to delete.
                    StringBuilder sb = new StringBuilder();
                    for (FaceIdentifyModel.ItemBean bean : list) {
                        sb.append(bean.uid + ",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    mView.recognitionSuccess(sb.toString());
                } else {
                    mView.showFailedDialog();
                }
            }
        });
    }

    @Override
    public void sendTopicAsync(final long groupId, final String title, File attachDir, final String receiverIds, final long honorId) {
        mView.showLoading();
        List<File> files = new ArrayList<>();
        files.add(attachDir);
        mIAsyncResult = AppService.getInstance().uploadAttachAsync(files, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("上传图片失败:" + error.error.getMessage());
                // A failed upload is only reported as a toast; the topic is still created, without
                // attachments.
                createTopicAsync(groupId, title, null, receiverIds, honorId);
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                if (result == null || result.data == null) {
                    createTopicAsync(groupId, title, null, receiverIds, honorId);
                } else {
                    createTopicAsync(groupId, title, result.data, receiverIds, honorId);
                }
            }
        });
    }

    private void createTopicAsync(long groupId, String title, UploadAttachResult[] receiverFiles, String receiverIds, final long honorId) {
        List<UploadAttachResult> attachList;
        // A null array becomes an empty list so the topic is sent with no attachments.
        // Arrays.asList wraps the array in a fixed-size list.
        if (receiverFiles == null) {
            attachList = new ArrayList<>();
        } else {
            attachList = Arrays.asList(receiverFiles);
        }
        mIAsyncResult = AppService.getInstance().createTopicAsync(groupId, 55,
                1L, "发校风管理", title, attachList, receiverIds, false, false,
                0L, honorId, new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        ToastyUtil.showError("异常，发送话题失败：" + error.error.getMessage());
                        mView.hideLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> result) {
                        mView.hideLoading();
                        // Success requires a non-null result, non-null data and a resultCode of 0.
                        // hideLoading has already run for every branch.
                        if (result == null || result.data == null || result.resultCode != 0) {
                            if (result != null) {
                                ToastyUtil.showError("发送话题失败：" + result.resultMsg);
                            } else {
                                ToastyUtil.showError("发送话题失败,未知错误！");
                            }
                            return;
                        }
                        ToastyUtil.showSuccess("发布成功！");
                        // The new topic's id is handed to the view.
                        mView.sendTopicSuccess(result.data.topicid);
                    }
                });
    }

    /**
     * Gives up the face recognition request when the time runs out.
     */
    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * On timeout, the dialog is hidden and the pending recognition request is cancelled, then
         * failure is shown.
         */
        @Override
        public void onFinish() {
            mView.hideFaceRecognitionDialog();
            if (mIAsyncResult != null) {
                mIAsyncResult.cancel();
                mIAsyncResult = null;
            }
            mView.showFailedDialog();
        }

    }
}
