/*
 * Defines how the learn bag home screen and its presenter talk: the presenter first settles which
 * child to use, then loads that child's learn bags page by page, either replacing or appending
 * them. It reports the empty, end-of-list and error states through the view.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

interface LearnBagHomeContract {
    interface View extends BaseView {
        /**
         * The view receives its presenter through setPresenter.
         */
        void setPresenter(Presenter presenter);

        void showError(String msg);

        void hideSwipeLoading();

        void getDataError();

        void setNoData();

        void setNoMoreData();

        void stopLoadMore();

        void setLearnBagData(List<LearnBagModel.LearnBagItem> learnBagItems);

        void addLearnBagData(List<LearnBagModel.LearnBagItem> learnBagItems);

        /**
         * 孩子已确定，加载该孩子的学习包
         */
        void setChildID(long uid);

        void chooseChild();

        void noChild();
    }

    interface Presenter extends BasePresenter {
        void loadLearnBagData(boolean isRefresh, long uid);

        void getChildInfo();
    }
}
