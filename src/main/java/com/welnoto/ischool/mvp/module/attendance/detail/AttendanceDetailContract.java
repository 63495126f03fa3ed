/*
 * Contract between the attendance detail screens and their presenter. The view receives loading,
 * empty, failure or record-list states and handles stepping and picking dates. The presenter loads
 * either one person's records for a date or one class's records for a date.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

interface AttendanceDetailContract {
    interface View extends BaseView {
        void showSwipeLoading();

        void hideSwipeLoading();

        void setEmpty();

        void loadDataFailed(String message);

        void setDetailData(List<AttendanceSignInModel> list);

        /**
         * 前一天（月）
         */
        void clickLeft();

        /**
         * 后一天（月）
         */
        void clickRight();

        void showDateDialog();
    }

    interface Presenter extends BasePresenter {
        /**
         * 个人考勤，userId为0时是自己的
         */
        void loadDetailData(long schoolId, String date, long userId);

        /**
         * 班级一天的考勤，encrypt时schoolId是学校端的班级编号
         */
        void loadClassDetailData(String schoolId, String date, boolean encrypt);
    }
}
