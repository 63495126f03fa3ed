/*
 * Pairs the recognition-success screen with its presenter. getUserInfoAsync takes the recognised
 * user ids and sid. The view shows a loading state, the returned UserInfoModel list or an empty
 * state.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

public interface RecognitionSuccessContract {
    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void showNoData();

        void setUserData(List<UserInfoList.UserInfoModel> models);
    }

    interface Presenter extends BasePresenter {
        /**
         * 获取识别出的用户的信息
         */
        void getUserInfoAsync(String uids, String sid);
    }
}
