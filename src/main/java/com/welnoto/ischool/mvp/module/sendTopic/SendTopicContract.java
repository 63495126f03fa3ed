/*
 * Pairs the topic-posting screen with its presenter, whose flow is compress, upload, then create.
 * compressImage returns files directly. sendTopicAttach reports uploaded attachments through
 * uploadFileSuccess or upLoadFileError. createTopicAsync posts the topic with those attachments
 * and ends in sendTopicSuccess or sendTopicError. The view also supplies class and subject lists,
 * dialogs and whether a video is attached.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface SendTopicContract {
    interface SendTopicView extends BaseView {
        void showLoadingDialog();

        void hideLoadingDialog();

        void showQuitDialog();

        void showWarningDialog(String warningMsg);

        boolean hasVideo();

        void setClassData(List<ClassListModel.ClassModel> classModels);

        void setNoClassData();

        void setSubData(List<TopicSubjectList.TopicSubject> subjects);

        void setNoSubData();

        void uploadFileSuccess(UploadAttachResult[] results);

        void upLoadFileError(String errorMsg);

        void sendTopicSuccess();

        void sendTopicError();
    }

    interface SendTopicPresenter extends BasePresenter {
        /**
         * 压缩图片，压缩失败的图片不上传
         */
        List<File> compressImage(ArrayList<String> paths);

        /**
         * 上传附件，完成后交给uploadFileSuccess
         */
        void sendTopicAttach(List<File> files);

        /**
         * attachs may be null, in which case the presenter sends an empty attachment list.
         * msgReceiverUIds maps a Long key to lists of receiver user ids.
         */
        void createTopicAsync(List<Long> groupIds, int topicType, int subject, String title, String content,
                              UploadAttachResult[] attachs, String award, boolean toHomepage, boolean toUpGroup,
                              long activityId, long honorId, int signType, String msgSendTime,
                              HashMap<Long, List<Long>> msgReceiverUIds);
    }
}
