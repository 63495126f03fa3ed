/*
 * Loads the profiles for a set of user ids and a sid, and tells the screen what to display. Each
 * request shows the loading indicator and stores its handle so unSubscribe can cancel it. Both
 * outcomes hide the indicator first. Errors and null data show an error toast. An empty list shows
 * the empty state, and any other list is passed to setUserData. unSubscribe also drops the view
 * reference, so no request should be started after it.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class RecognitionSuccessPresenter implements RecognitionSuccessContract.Presenter {

    private IAsyncResult mIAsyncResult;
    private RecognitionSuccessContract.View mView;

    public RecognitionSuccessPresenter(RecognitionSuccessContract.View view){
        mView = view;
    }

    /**
     * No setup is needed, as the view is supplied through the constructor.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mView = null;
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
    }

    @Override
    public void getUserInfoAsync(String uids,String sid){
        mView.showLoading();
        // The returned handle replaces any earlier one, so only the latest request can be
        // cancelled.
        mIAsyncResult = AppService.getInstance().getUsersInfoAsync(uids, sid, new IAsyncCallback<ApiDataResult<List<UserInfoList.UserInfoModel>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                mView.hideLoading();
                ToastyUtil.showError("获取识别人的信息失败!"+ error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<List<UserInfoList.UserInfoModel>> result) {
                mView.hideLoading();
                if(result == null || result.data == null){
                    ToastyUtil.showError("获取数据失败！");
                }else {
                    List<UserInfoList.UserInfoModel> models = result.data;
                    // An empty list is a valid response and leads to the empty-state view, not an
                    // error.
                    if(models.size() == 0){
                        mView.showNoData();
                    }else {
                        mView.setUserData(models);
                    }
                }
            }
        });
    }
}
