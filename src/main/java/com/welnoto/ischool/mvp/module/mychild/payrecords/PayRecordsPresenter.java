/*
 * Fetches payment records twenty per page and drives the view's list, footer, spinner and empty
 * states. pageIndex is the only paging state: refresh resets it to 0, and load-more increments it
 * before asking. The last request handle is kept so unSubscribe can cancel it.
 */
package com.welnoto.ischool.mvp.module.mychild.payrecords;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChargeHistoryModel;

import java.util.List;

/**
 * 描述：进行网络请求数据、更新View视图
 */
public class PayRecordsPresenter implements PayRecordsContract.Presenter {

    private PayRecordsContract.PayRecordsView mView;
    private IAsyncResult                      mIAsyncResult;
    /**
     * Zero-based page number of the most recent request.
     */
    private int                               pageIndex = 0;

    public PayRecordsPresenter(PayRecordsContract.PayRecordsView view) {
        mView = view;
    }

    @Override
    public void subscribe() { }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }

    /**
     * Ends whichever indicator the request started: the swipe spinner for a refresh, or for
     * load-more the footer, which is set to its end text.
     */
    private void stopLoading(boolean isRefresh) {
        if (isRefresh) {
            mView.hideSwipeLoading();
        } else {
            mView.setNoMore();
        }
    }

    @Override
    public void getChildChargeHistory(long userId, long schoolId, final boolean refresh) {
        if (refresh) {
            // Example: a refresh asks for page 0, and the next two load-more calls ask for pages 1
            // and 2.
            pageIndex = 0;
            mView.showSwipeLoading();
        } else {
            pageIndex ++;
        }

        mIAsyncResult = AppService.getInstance().getChildChargeHistory(userId, schoolId, pageIndex, 20, new IAsyncCallback<ApiDataResult<ChargeHistoryModel>>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.getDataFailed("获取数据失败:" + info.error.getMessage());
                // Only a failed refresh shows the error view; a failed later page keeps the rows
                // already shown.
                if (refresh) {
                    mView.getDataError();
                }
                stopLoading(refresh);
            }

            @Override
            public void onComplete(ApiDataResult<ChargeHistoryModel> data) {
                // With no rows, a refresh shows the empty view, while an empty later page only
                // ends paging at the footer.
                if (data == null || data.data == null || data.data.list == null || data.data.list.size() <= 0) {
                    stopLoading(refresh);
                    if (refresh) {
                        mView.setNoData();
                    }
                    return;
                }

                List<ChargeHistoryModel.ChargeHistoryItem> items = data.data.list;
                if (refresh) {
                    mView.setPayRecordsItems(items);
                    // After a first page with rows, the footer switches to loading, so scrolling
                    // to it can ask for more.
                    mView.setLoading();
                    mView.hideSwipeLoading();
                } else {
                    mView.addPayRecordsItems(items);
                }
                // Paging ends when the loaded row count equals the server total. Example with a
                // total of 45: pages of 20, 20 and 5 give counts of 20, 40 and 45. Only the third
                // equals 45 and calls setNoMore.
                if (mView.getDataCount() == data.data.totalRecordCount){
                    mView.setNoMore();
                }
            }
        });
    }
}
