/*
 * Declares the two sides of the login screen: the view takes loading, error and navigation
 * callbacks, and the presenter starts an asynchronous login from a username and password.
 */
package com.welnoto.ischool.mvp.module.login;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

interface LoginContract {
    interface View extends BaseView {
        void loginError(String errorMsg);

        void check2WhichActivity(String username);

        void hideLoading();

        void showError(String errorMsg);

        void showLoading();

        void showUpdateDialog(String username);

        void toHomeActivity();

        void toNoticeActivity();
    }

    interface Presenter extends BasePresenter {
        /**
         * 异步请求登录
         */
        void loginAsync(String username, String password);
    }
}
