/*
 * Pairs the school-management posting screen with its presenter. A face photo and group ids go to
 * face recognition, which ends in recognitionSuccess with comma-separated user ids or in the
 * failure dialog. sendTopicAsync posts a titled topic with photos from a directory, the receivers
 * and an honor id, and reports the new topic id.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;

public interface SendSchoolManageContract {
    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void showFaceRecognitionDialog();

        void hideFaceRecognitionDialog();

        /**
         * 人脸识别失败
         */
        void showFailedDialog();

        /**
         * @param uids 识别出的用户，逗号分隔
         */
        void recognitionSuccess(String uids);

        void sendTopicSuccess(long topicId);
    }

    interface Presenter extends BasePresenter {
        /**
         * 人脸识别
         *
         * @param groupIds 学校（班级）id
         */
        void getFaceRecognitionAsync(File faceFile, String groupIds);

        /**
         * 上传照片并发表校风管理话题
         */
        void sendTopicAsync(long groupId, String title, File attachDir, String receiverIds, long honorId);
    }
}
