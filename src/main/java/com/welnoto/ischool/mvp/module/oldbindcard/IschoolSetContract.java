/*
 * Pairs the safe-campus registration screen with its presenter. loadRegisterData fills the view
 * with IschoolRegInfo entries. setRegisterAvatar submits one child's avatar URL and names for a
 * group, and the view gets sendInfoSuccess or sendInfoFailed with a message.
 */
package com.welnoto.ischool.mvp.module.oldbindcard;

import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 平安校园登记：孩子的登记头像、学号和卡号
 */
public interface IschoolSetContract {

    interface View extends BaseView {
        void showLoadDialog();

        void hideLoadDialog();

        void setInfoData(List<IschoolRegInfo> infos);

        void sendInfoSuccess();

        void sendInfoFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadRegisterData();

        void setRegisterAvatar(long groupId, long userId, String userName, String avatarUrl, String realName);
    }
}
