/*
 * Pairs a view and presenter for the categorized safe-campus record list with a separate title
 * view and presenter for the reminder switch, which is read and written per device id. The list
 * view reports its own category name through getCategoryName, and the list presenter is also given
 * a category.
 */
package com.welnoto.ischool.mvp.module.ischool;

import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 平安校园：分类记录列表，以及标题栏上的提醒开关
 */
public interface IschoolContract {

    interface IschoolView extends BaseView {
        void setIschoolItems(List<IschoolNotify> datas);

        void addIschoolItems(List<IschoolNotify> datas);

        void showSwipeLoading();

        void hideSwipeLoading();

        void setLoading();

        void setNoData();

        void setNoMore();

        void getDataError();

        void getIschoolFailed(String message);

        String getCategoryName();
    }

    interface Presenter extends BasePresenter {
        void getIschoolItems(boolean isBottomRefresh, String category);
    }

    interface TitleView extends BaseView {
        void setSwitchStatusSuccess();

        void getSwitchStatusSuccess(String status);
    }

    interface TitlePresenter extends BasePresenter {
        void setSwitchStatus(String deviceId, String status);

        void getSwitchStatus(String deviceId);
    }
}
