/*
 * Pairs the paged pay-record screen with its presenter, which takes a user id, a school id and a
 * refresh flag. The view offers a replacing path (setPayRecordsItems) and an appending one
 * (addPayRecordsItems). It also has footer states for loading, no more data and error, an empty
 * state, and getDataCount for the number of records already shown.
 */
package com.welnoto.ischool.mvp.module.mychild.payrecords;

import com.welnoto.ischool.model.ChargeHistoryModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 孩子缴费记录（分页）
 */
public interface PayRecordsContract {

    interface PayRecordsView extends BaseView {
        void getDataFailed(String error);

        void setPayRecordsItems(List<ChargeHistoryModel.ChargeHistoryItem> items);

        void addPayRecordsItems(List<ChargeHistoryModel.ChargeHistoryItem> items);

        void setNoData();

        void setLoading();

        void setNoMore();

        void getDataError();

        void showSwipeLoading();

        void hideSwipeLoading();

        /**
         * 已显示的记录数
         */
        int getDataCount();
    }

    interface Presenter extends BasePresenter {
        void getChildChargeHistory(long userId, long schoolId, boolean refresh);
    }
}
