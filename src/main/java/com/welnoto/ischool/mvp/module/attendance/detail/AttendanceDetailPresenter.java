/*
 * Fetches attendance sign-in lists through AppService and pushes each outcome to the View. Every
 * load first shows the spinner. On success it then shows the data, or the empty state when the
 * list is empty. On error it shows a toast plus the empty state. The spinner is hidden on every
 * path. Only the most recent request handle is kept, and unSubscribe uses it to cancel.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.model.AttendanceSignInModel;

import java.util.List;

class AttendanceDetailPresenter implements AttendanceDetailContract.Presenter {

    private AttendanceDetailContract.View mView;
    /**
     * Each load overwrites this, so unSubscribe can cancel only the request started last.
     */
    private IAsyncResult mIAsyncResult;

    AttendanceDetailPresenter(AttendanceDetailContract.View view){
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // Null until the first load, so unsubscribing before any request does nothing.
        if (mIAsyncResult != null){
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void loadDetailData(long schoolId, String date, long userId) {
        mView.showSwipeLoading();
        mIAsyncResult = AppService.getInstance().getAttendanceInfoList(schoolId,
                date, userId, ProjectVersion.isParent(),
                new IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>>() {
            // 加载数据错误
            @Override
            public void onError(ErrorInfo e) {
                // After the error toast, setEmpty clears old rows, and then the spinner stops so
                // the screen is not left loading.
                mView.loadDataFailed("获取数据失败:" + e.error.getMessage());
                mView.setEmpty();
                mView.hideSwipeLoading();
            }

            // 加载数据成功
            @Override
            public void onComplete(ApiDataResult<List<AttendanceSignInModel>> result) {
                // A null result, null data and a zero-length list all take the empty branch; for
                // example, a list of size 0 shows the empty layout.
                if (result != null && result.data != null && result.data.size() > 0) {

                    mView.setDetailData(result.data);

                } else {
                    mView.setEmpty();
                }

                // Runs after both branches, so the spinner stops whether data arrived or not.
                mView.hideSwipeLoading();
            }
        });
    }


    @Override
    public void loadClassDetailData(String schoolId, String date, boolean all) {
        mView.showSwipeLoading();

        // The class-level query takes the school id as a String and an all flag, instead of a user
        // id.
        mIAsyncResult = AppService.getInstance().getAttendanceClassList(schoolId,
                date, all, new IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>>() {
            // 加载数据错误
            @Override
            public void onError(ErrorInfo e) {
                // Same failure handling as the per-user load: message, empty state, then stop the
                // spinner.
                mView.loadDataFailed("获取数据失败:" + e.error.getMessage());
                mView.setEmpty();
                mView.hideSwipeLoading();
            }

            // 加载数据成功
            @Override
            public void onComplete(ApiDataResult<List<AttendanceSignInModel>> result) {
                if (result != null && result.data != null && result.data.size() > 0) {

                    mView.setDetailData(result.data);

                } else {
                    mView.setEmpty();
                }

                mView.hideSwipeLoading();
            }
        });
    }
}
