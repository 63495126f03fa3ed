/*
 * Declares the screen and presenter pair for one child's details. The presenter loads the details
 * by user id, applies a new real name and avatar file in a single call, and removes the child from
 * a class. The view receives load-dialog, error and success callbacks.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;

/**
 * 孩子详情：查看，改名，换头像，脱离班级
 */
public interface MyChildInfoContract {

    interface MyChildInfoView extends BaseView {
        void showError(String msg);

        void getChildInfoDetailSuccess(ChildInfoDetailModel model);

        void showLoadDialog();

        void hideLoadDialog();

        void modifyAvatarSuccess();

        void modifyChildNameSuccess(String name);
    }

    interface Presenter extends BasePresenter {
        void getChildInfoDetail(long userId);

        void modifyChildInfo(long userId, String realName, File file);

        void exitClass(long classId, long userId);
    }
}
