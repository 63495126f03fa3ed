/*
 * Contract between the class list view and its presenter. The view can show or hide a swipe
 * loading state and receives either the class list or a failure message; the presenter offers
 * loadData.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

interface AttendanceClassListContract {
    interface View extends BaseView {
        void showSwipeLoading();

        void hideSwipeLoading();

        void loadDataFailed(String message);

        void setLoadData(List<ClassInfoModel> classList);
    }

    interface Presenter extends BasePresenter {
        void loadData();
    }
}
