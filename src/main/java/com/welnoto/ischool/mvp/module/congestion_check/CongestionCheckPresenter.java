/*
 * Fetches the user's schools and the paged action list from AppService and drives the view through
 * each outcome. Only one request handle is kept, and an action-list load cancels whatever request
 * is pending before it starts. loadSchoolList reports no schools, loads a single school directly,
 * or asks the view for a picker. loadActionsList serves both refresh at offset 0 and load-more at
 * the current item count, in pages of 12. unSubscribe cancels the handle and drops the view.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.TeacherSchoolListModel;

import java.util.List;

public class CongestionCheckPresenter implements CongestionCheckContract.Presenter {
    private CongestionCheckContract.View mView;
    /**
     * Handle for the latest request; each load overwrites it, so only the newest request can be
     * cancelled.
     */
    private IAsyncResult mIAsyncResult;

    public CongestionCheckPresenter(CongestionCheckContract.View  view) {
        this.mView=view;
    }

    @Override
    public void unSubscribe() {
        if(mIAsyncResult!=null){
            mIAsyncResult.cancel();
            mIAsyncResult=null;
        }
        // The load methods and their callbacks reach the view through this field.
        mView=null;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void loadSchoolList() {
        mView.showLoading();
        mIAsyncResult= AppService.getInstance().getUserSchoolListAsync(new IAsyncCallback<ApiDataResult<List<TeacherSchoolListModel.SchoolInfo>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                mView.hideLoading();
                mView.showError("获取数据失败："+errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<List<TeacherSchoolListModel.SchoolInfo>> apiDataResult) {
                mView.hideLoading();
                // A null result or null data ends the call after the spinner is hidden, with no
                // further view update.
                if(apiDataResult!=null&&apiDataResult.data!=null){
                    List<TeacherSchoolListModel.SchoolInfo>schoolInfos=apiDataResult.data;
                    if(schoolInfos.size()<=0){
                        mView.setNoSchoolInfo();
                    }else{
                        // The list reaches the view before the branch, so a single school's id is
                        // already stored as sid when its actions load.
                        mView.setSchoolListData(schoolInfos);
                        if (schoolInfos.size() > 1) {
                            mView.showSchoolListDialog(apiDataResult.data);
                        } else if(schoolInfos.size()==1) {
                            //只有一条数据的时候直接拉取
                            loadActionsList(true,schoolInfos.get(0).groupId+"",0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void loadActionsList(final boolean isRefresh, String sid, int currentCount) {

        // Cancels the older refresh or load-more request before the new one replaces the handle.
        if(mIAsyncResult!=null){
            mIAsyncResult.cancel();
        }
        // Requests 12 items starting at currentCount for the given school; the first argument is
        // passed empty.
        mIAsyncResult= AppService.getInstance().getActionListAsync("", sid, 12,currentCount, new IAsyncCallback<ApiDataResult<List<ActionModel.ActionItem>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                mView.showError("获取数据失败:" + errorInfo.error.getMessage());
                // A failed refresh shows the error placeholder, which also ends the refresh
                // spinner; a failed load-more only stops the load-more spinner.
                if(isRefresh){
                    mView.getDataError();
                }else{
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<List<ActionModel.ActionItem>> apiDataResult) {
                if (apiDataResult != null && apiDataResult.resultCode == 0 && apiDataResult.data != null) {
                    List<ActionModel.ActionItem> rtnlist = apiDataResult.data;
                    //刷新
                    if (isRefresh) {
                        // An empty refresh shows the empty placeholder, which also ends the
                        // spinner, and returns before the page-size check.
                        if (rtnlist.size() == 0) {
                            mView.setNoData();
                            return;
                        }
                        mView.setActionInfo(rtnlist);
                        mView.hideSwipeLoading();
                    } else {
                        mView.addActionInfo(rtnlist);
                        mView.stopLoadMore();

                    }

                    // A page with fewer than the 12 items requested ends load-more.
                    if (rtnlist.size() < 12) {
                        mView.setNoMoreData();
                    }


                } else {
                    // A nonzero resultCode or null data lands here; only a load-more has its
                    // spinner stopped in this branch.
                    mView.showError("访问数据失败：");
                    if(!isRefresh){
                        mView.stopLoadMore();
                    }
                }

            }

        });
    }




}
