/*
 * Loads the child list for the list screen and reports the outcome to the view. Loading is stopped
 * first, then either the list or an error message is shown. The request handle is kept so
 * unSubscribe can cancel it. Each new load overwrites the handle, so only the latest request can
 * be cancelled.
 */
package com.welnoto.ischool.mvp.module.mychild.list;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.NewChildInfo;

import java.util.List;

public class ChildListPresenter implements ChildListContract.Presenter {

    private ChildListContract.ChildListView mView;
    private IAsyncResult mIAsyncResult;

    public ChildListPresenter(ChildListContract.ChildListView view) {
        mView = view;
    }

    @Override
    public void subscribe() {
        getChildListInfo();
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void getChildListInfo() {
        mIAsyncResult = AppService.getInstance().newGetChildInfoListAsync(1, new IAsyncCallback<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onError(ErrorInfo info) {
                mView.hideSwipeLoading();
                mView.getChildListDataFailed("获取数据失败：" + info);
            }

            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> data) {
                mView.hideSwipeLoading();
                // A null result, a null list and an empty list are all treated as failures. The
                // view then shows an error toast instead of an empty grid, and setData is not
                // called, so rows already shown stay.
                if (data == null || data.data == null || data.data.size() <= 0) {
                    mView.getChildListDataFailed("获取数据为空！");
                } else {
                    mView.setChildListData(data.data);
                }
            }
        });
    }
}
