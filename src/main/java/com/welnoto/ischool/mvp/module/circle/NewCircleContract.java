/*
 * Contract for a topic feed screen. The presenter loads sign-in data, loads topic lists page by
 * page, deletes topics and praises topics. The view receives full or appended topic lists,
 * no-more-data and no-data states, and the results of single items.
 */
package com.welnoto.ischool.mvp.module.circle;

import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

public interface NewCircleContract {
    interface View extends BaseView {
        void showError(String errorMsg);

        void showSwipeLoading();

        void hideSwipeLoading();

        void getDataError();

        void setNoMoreData();

        void setNoData();

        void setTopicInfo(List<TopicV2> topicInfos);

        void addTopicInfo(List<TopicV2> topicInfos);

        void stopLoadMore();

        void deleteSuccess(int pos);

        void praiseTopicSuccess(TopicV2 topic, BaseRecyclerHolder holder);

        void showSignInData(SigninInfo info);
    }

    interface Presenter extends BasePresenter {
        void loadSignInData();

        /**
         * @param specialTopic 话题类型（getTopicInfoList的type）
         * @param order        0:所有 1:自己的（isMy）
         * @param status       newVersion
         * @param school       isHonour
         */
        void loadTopicList(boolean isRefresh, long gId, int specialTopic, int order, int status, int school);

        /**
         * The row position travels with the topic id; the view's deleteSuccess takes an int
         * position of the same kind.
         */
        void deleteTopic(long topicId, int position);

        /**
         * The row holder is passed along with the item, matching praiseTopicSuccess, which
         * receives both.
         */
        void praiseTopic(TopicV2 item, BaseRecyclerHolder holder);
    }
}
