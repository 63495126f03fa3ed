/*
 * Contract for the congestion check screen. The presenter loads a school list and loads action
 * records page by page by school id. The view shows a school list dialog or the no-school state,
 * and it replaces records, appends records, or marks the end of the records.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 拥堵检测：选择学校并分页加载检测记录
 */
public interface CongestionCheckContract {

    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void hideSwipeLoading();

        void getDataError();

        void setNoMoreData();

        void showError(String errorMsg);

        void showSchoolListDialog(List<TeacherSchoolListModel.SchoolInfo> schoolInfoList);

        void setNoSchoolInfo();

        void addActionInfo(List<ActionModel.ActionItem> mData);

        void setActionInfo(List<ActionModel.ActionItem> mData);

        void setNoData();

        void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> schoolInfoList);

        void stopLoadMore();
    }

    interface Presenter extends BasePresenter {
        void loadSchoolList();

        /**
         * The school id is text here, and the count of records already loaded is passed separately
         * from the refresh flag.
         */
        void loadActionsList(boolean isRefresh, String sid, int currentCount);
    }
}
