/*
 * Pairs the SMS password screen with its presenter. getSms yields an SMS id or a failure message.
 * setPassword then sends that id, the code and the new password twice, and ends in setPwdSuccess
 * or setPwdFail.
 */
package com.welnoto.ischool.mvp.module.password;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

/**
 * 用短信验证码设置密码：取验证码，再提交验证码和新密码
 */
public interface SetPasswordContract {

    interface SetPasswordView extends BaseView {
        void setSmsIdFail(String msg);

        /**
         * @param smsId 短信的id，提交密码时与验证码一起发送
         */
        void setSmsIdSuccess(String smsId);

        void setPwdFail(String msg);

        void setPwdSuccess(String password);
    }

    interface SetPasswordPresenter extends BasePresenter {
        void getSms(String mobile);

        void setPassword(String smsId, String code, String password, String confirmPassword);
    }
}
