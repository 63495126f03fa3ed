/*
 * Drives the school-manage home screen. loadSchoolList, started by subscribe, fetches the
 * teacher's classes. It then reports that there are none, lets the view show a chooser when there
 * are several, or, for exactly one class, loads that class's first topic page and looks up its
 * face-recognition server address, which is stored through AppService. Topic paging state lives in
 * fields shared by the refresh and load-more calls. unSubscribe cancels the latest tracked request
 * and clears the view reference.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.text.TextUtils;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildSchoolServer;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

/**
 * Describe:学校管理的主页逻辑控制器
 */

public class SchoolManagePresenter implements SchoolManageContract.Presenter {
    private SchoolManageContract.View mView;
    /**
     * This holds whichever of the school-list or topic-list requests started last; the
     * face-address request is not stored.
     */
    private IAsyncResult mIAsyncResult;//接口的网络请求
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * This value is sent with each topic request; a refresh resets it to -1.
     */
    private int totalRecordCount = -1;

    public SchoolManagePresenter(SchoolManageContract.View view) {
        this.mView = view;
        // The presenter registers itself with the view as soon as it is built.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        loadSchoolList();//订阅获取数据
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        mView = null;
    }

    @Override
    public void loadSchoolList() {
        // The loading indicator is shown before the request, and both callbacks hide it.
        mView.showLoading();
        mIAsyncResult = AppService.getInstance().getTeacherSchoolListAsync(new IAsyncCallback<ApiDataResult<TeacherSchoolListModel>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.hideLoading();
                mView.showError("获取数据失败：" + error.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<TeacherSchoolListModel> result) {
                mView.hideLoading();
                // If the result, its data or its list is null, loading is hidden and nothing else
                // is shown.
                if (result != null && result.data!=null && result.data.list!=null) {
                    List<TeacherSchoolListModel.SchoolInfo> data = result.data.list;
                    if (data.size() <= 0) {//说明没有学校的班级
                        mView.setNoSchoolInfo();
                    } else {//说明有学校的班级
                        // The view always receives the full class list before the count decides
                        // what happens next.
                        mView.setSchoolListData(data);
                        // With several classes the view shows the chooser and no topics are loaded
                        // here. With exactly one class, its groupId drives both the first topic
                        // page and the face-server lookup.
                        if (data.size() > 1) {//说明不只有一个班级
                            //显示对话框选择班级
                            mView.showSchoolListDialog(result.data);
                        } else if (data.size() == 1) {//说明只有一个班级
                            //直接获取班级班圈内容信息
                            loadSchoolTopicList(true, data.get(0).groupId);
                            //获取人脸服务器地址
                            getFaceAddress(data.get(0).groupId);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取人脸识别服务器地址
     *
     * @param groupId
     */
    @Override
    public void getFaceAddress(long groupId) {
        //获取全局的地址
        AppService.getInstance().getChildSchoolServerAsync(groupId + "", new IAsyncCallback<ApiDataResult<ChildSchoolServer>>() {
            @Override
            public void onError(ErrorInfo error) {
                // On failure the stored address is set to an empty string, so an address from
                // earlier does not stay in use.
                ToastyUtil.showError("没有获取到正确的人脸识别服务器地址:" + error.error.getMessage());
                //设置一个空地址
                AppService.getInstance().setAddress("");
            }

            @Override
            public void onComplete(ApiDataResult<ChildSchoolServer> result) {
                // A reply whose extip is empty is treated the same as a missing reply.
                if (result != null && result.data!=null && !TextUtils.isEmpty(result.data.extip)) {
                    AppService.getInstance().setAddress(result.data.extip);
                } else {
                    //设置一个空地址
                    AppService.getInstance().setAddress("");
                    ToastyUtil.showError(("没有获取到正确的人脸识别服务器地址！"));
                }
            }
        });
    }

    /**
     * 加载班级班圈的内容
     *
     * @param isRefresh
     * @param groupId
     */
    @Override
    public void loadSchoolTopicList(final boolean isRefresh, long groupId) {
        // A refresh restarts from page 0 of 20; loading more advances pageIndex, and steps it back
        // when that request fails.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount = -1;
        } else {
            ++pageIndex;
        }
        // The new handle replaces mIAsyncResult, so unSubscribe will cancel this request rather
        // than the school-list one.
        mIAsyncResult = AppService.getInstance().getTopicListAsync(groupId, 55, pageIndex, pageSize, totalRecordCount, 0, 1, 0, new IAsyncCallback<ApiDataResult<TopicV2List>>() {
            @Override
            public void onError(ErrorInfo error) {
                mView.showError("获取数据失败:" + error.error.getMessage());
                // A failed refresh lets the view show its error state; a failed load-more rolls
                // back its page and stops the load-more indicator.
                if (isRefresh) {
                    mView.getDataError();
                } else {
                    --pageIndex;
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2List> result) {
                // Success requires a resultCode of 0 and non-null data.
                if (result != null && result.resultCode == 0 && result.data!=null) {
                    int recordCount = result.data.totalRecordCount;
                    List<TopicV2> data = result.data.topics;
                    // A refresh that reports zero records or an empty page shows no-data and
                    // returns early, which skips the no-more-data check below.
                    if (isRefresh) {
                        //如果查询不到数据，则显示没有数据
                        if (recordCount == 0 || data.size() == 0) {
                            mView.setNoData();
                            return;
                        } else {
                            mView.setSchoolTopicInfo(data);//设置班级班圈内容
                            mView.hideSwipeLoading();
                        }
                    } else {
                        mView.addSchoolTopicInfo(data);
                        mView.stopLoadMore();
                    }
                    // For example, with a pageSize of 20, a page of 12 topics marks the end. A
                    // page of exactly 20 leaves more loading possible. This holds for both refresh
                    // and load-more.
                    if (data.size() < pageSize) {
                        mView.setNoMoreData();
                    }
                } else {
                    mView.showError("访问数据失败：");
                    // Here a failed refresh shows only the message, while load-more rolls back its
                    // page as it does in onError.
                    if (!isRefresh) {
                        --pageIndex;
                        mView.stopLoadMore();
                    }
                }
            }
        });
    }
}
