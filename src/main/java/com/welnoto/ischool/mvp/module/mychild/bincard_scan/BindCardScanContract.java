/*
 * The presenter submits a card number for a user at a school; on success the view gets the number
 * back, and on failure a message.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

/**
 * 绑定学生卡：扫描或输入卡号后提交
 */
public interface BindCardScanContract {

    interface BindCardScanView extends BaseView {
        void showError(String msg);

        void setSuccess(String number);
    }

    interface BindCardScanPresenter extends BasePresenter {
        void setCard(long userId, long schoolId, String cardNum);
    }
}
