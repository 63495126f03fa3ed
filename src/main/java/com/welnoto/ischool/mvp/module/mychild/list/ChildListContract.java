/*
 * Pairs the parent's child list with its presenter. getChildListInfo takes no arguments, and the
 * view answers with a swipe-loading indicator, a list of NewChildInfo items or an error string.
 */
package com.welnoto.ischool.mvp.module.mychild.list;

import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 我的孩子列表
 */
public interface ChildListContract {

    interface ChildListView extends BaseView {
        void getChildListDataFailed(String error);

        void showSwipeLoading();

        void hideSwipeLoading();

        void setChildListData(List<NewChildInfo> data);
    }

    interface Presenter extends BasePresenter {
        void getChildListInfo();
    }
}
