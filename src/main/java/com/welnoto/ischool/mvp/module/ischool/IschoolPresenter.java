/*
 * Loads one category's notices for an IschoolView from AppService, ten at a time. A refresh resets
 * the offset to zero and replaces the list, while a load-more moves the offset on by ten and
 * appends. The latest request handle is kept so unSubscribe() can cancel it.
 */
package com.welnoto.ischool.mvp.module.ischool;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.IschoolNotify;

import java.util.List;

class IschoolPresenter implements IschoolContract.Presenter {

    private IAsyncResult mIAsyncResult;
    /**
     * Offset of the most recently requested page: 0, 10, 20 and so on.
     */
    private int mStart = 0;
    private IschoolContract.IschoolView mIschoolView;
    private String category; /// 分类名称

    IschoolPresenter(IschoolContract.IschoolView ischoolView, String category) {
        mIschoolView = ischoolView;
        this.category = category;
    }
    @Override
    public void subscribe() {
        getIschoolItems(true, category);
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) mIAsyncResult.cancel();
    }

    /**
     * A refresh ends by hiding the spinner, and a load-more ends by marking the footer as
     * finished.
     */
    private void stopLoading(boolean isBottomRefresh) {
        if (isBottomRefresh) {
            mIschoolView.hideSwipeLoading();
        } else {
            mIschoolView.setNoMore();
        }
    }
    @Override
    public void getIschoolItems(final boolean isBottomRefresh, String category) {
        if (isBottomRefresh) {
            mStart = 0;
            mIschoolView.showSwipeLoading();
        } else {
            // Example: after a refresh at 0, two load-mores request offsets 10 and then 20.
            mStart = mStart + 10;
        }
        mIAsyncResult = AppService.getInstance().getIschoolNotifyListAsync(mStart, 10, category, new IAsyncCallback<ApiDataResult<List<IschoolNotify>>>() {
            @Override
            public void onError(ErrorInfo error) {
                mIschoolView.getIschoolFailed("获取数据失败:" + error.error.getMessage());
                stopLoading(isBottomRefresh);
                if (isBottomRefresh) {
                    mIschoolView.getDataError();
                }

            }

            @Override
            public void onComplete(ApiDataResult<List<IschoolNotify>> res) {
                // A null result, a non-zero result code or an empty list all stop loading. Only a
                // refresh also shows the empty state, and only a non-zero code shows the server's
                // message.
                if (res == null || res.resultCode != 0 || res.data == null || res.data.size() <= 0) {
                    stopLoading(isBottomRefresh);
                    if (isBottomRefresh) {
                        mIschoolView.setNoData();
                    }

                    if (res != null && res.resultCode != 0) {
                        mIschoolView.getIschoolFailed(res.resultMsg);
                    }

                } else {
                    if (isBottomRefresh) {
                        mIschoolView.setIschoolItems(res.data);
                        // The footer returns to loading after a fresh first page so that further
                        // pages can be requested.
                        mIschoolView.setLoading();
                        mIschoolView.hideSwipeLoading();
                    } else {
                        mIschoolView.addIschoolItems(res.data);
                    }
                    // Fewer than ten items means this was the last page. A full page of exactly
                    // ten leaves the footer loading, so the next load-more may come back empty.
                    if (res.data.size() < 10) {
                        mIschoolView.setNoMore();
                    }
                }
            }
        });
    }
}
