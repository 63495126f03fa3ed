/*
 * Declares the view and presenter interfaces for two screens: one that lists a child's captured
 * images, and one that uploads and submits a new image. Both views share the error and loading
 * callbacks of BindCardBaseView.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;
import java.util.List;

public interface BindCardContract {
    //孩子身份信息的View
    interface BindCardView extends BindCardBaseView {
        /**
         * Receives one entry per stored image; BindCardActivity picks the slot from each entry's
         * angle.
         */
        void updateImage(List<IdentifyImageList.IdentifyImageModel> imageModeLlist);
    }

    //具体绑定采集选择照片类型
    interface BindCardPresenter extends BasePresenter {
        void getIdentifyImage(String uid);
    }

    //采集界面上传和提交
    interface BindCardEndView extends BindCardBaseView {
        //设置识别图像结束
        void setIdentifyImageSuccess();
    }

    //采集界面上传和提交
    interface BindCardEndPresenter extends BasePresenter {
        // 上传图片
        void uploadFile(File fileToUpload, String uid, int angle);
        //提交图像
        void setIdentifyImage(String uid, String imageFile, int angle);
    }

    interface BindCardBaseView extends BaseView {
        void showError(String message);

        void showSwipeLoading();

        void hideSwipeLoading();
    }
}
