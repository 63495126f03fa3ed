/*
 * Pairs the school-management home screen with its presenter. The presenter loads the teacher's
 * schools, which the view shows as a list, in a picker dialog or as a no-school state. It also
 * requests a face-recognition server address for a group and pages the school's topics. Topic
 * pages reach the view through a replacing call and an appending one, with empty, no-more and
 * stop-load-more states.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

public interface SchoolManageContract {
    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void hideSwipeLoading();

        void showError(String msg);

        void getDataError();

        void setNoSchoolInfo();

        void setSchoolListData(List<TeacherSchoolListModel.SchoolInfo> data);

        void showSchoolListDialog(TeacherSchoolListModel model);

        void setSchoolTopicInfo(List<TopicV2> data);

        void addSchoolTopicInfo(List<TopicV2> data);

        void setNoData();

        void setNoMoreData();

        void stopLoadMore();
    }

    interface Presenter extends BasePresenter {
        void loadSchoolList();

        /**
         * 获取人脸识别服务器地址
         */
        void getFaceAddress(long groupId);

        /**
         * 加载学校管理（话题类型55）的列表
         */
        void loadSchoolTopicList(boolean isRefresh, long groupId);
    }
}
