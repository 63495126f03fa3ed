/*
 * Presenter for the topic feed screen: it requests the sign-in summary, pages of topics, topic
 * deletion and praise toggling from AppService, and pushes the results to the view. Paging state
 * lives in pageIndex, pageSize and totalRecordCount. Each list callback reads that state or rolls
 * it back, so refresh and load-more calls share it. After unSubscribe nulls the view, callbacks
 * that check mView do nothing, though some error toasts still appear.
 */
package com.welnoto.ischool.mvp.module.circle;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.List;

public class NewCirclePresenter implements NewCircleContract.Presenter {
    private NewCircleContract.View mView;
    /**
     * Only the handle of the latest list, delete or praise request is kept. The sign-in request's
     * handle is never stored, so it cannot be cancelled.
     */
    private IAsyncResult mIAsyncResult;

    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * -1 until the first successful list response. After that, the server's total is sent back
     * with every page request until a refresh resets it.
     */
    private int totalRecordCount = -1;

    public NewCirclePresenter(NewCircleContract.View view) {
        this.mView = view;
    }

    @Override
    public void loadSignInData() {
        AppService.getInstance().getSigninInfoAsync(new IAsyncCallback<ApiDataResult<SigninInfo>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("与服务器交互失败：" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiDataResult<SigninInfo> apiDataResult) {
                // A non-zero resultCode or missing data is dropped without any message, unlike in
                // the list and delete calls.
                if (mView != null && apiDataResult != null && apiDataResult.data != null &&
                        apiDataResult.resultCode == 0) {
                    mView.showSignInData(apiDataResult.data);
                }
            }
        });
    }

    @Override
    public void subscribe() {

    }

    /**
     * Cancels only the most recent request; earlier ones have already been replaced in
     * mIAsyncResult. mView is nulled, so callbacks arriving later check it before use.
     */
    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mView != null) {
            mView = null;
        }
    }

    @Override
    public void loadTopicList(final boolean isRefresh, long gId, int specialTopic, int order,
                              int status, int school) {
        // A refresh resets paging; load-more increments the index before the request, and a failed
        // load-more steps the index back.
        if (isRefresh) {
            pageIndex = 0;
            pageSize = 20;
            totalRecordCount = -1;
        } else {
            pageIndex += 1;
        }

        mIAsyncResult = AppService.getInstance().getTopicListAsync(gId, specialTopic, pageIndex,
                pageSize, totalRecordCount, order, status, school,
                new IAsyncCallback<ApiDataResult<TopicV2List>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (!isRefresh) {
                    // Example: after a load-more moved pageIndex from 2 to 3, a failure sets it
                    // back to 2, so the next load-more asks for page 3 again. This runs before the
                    // mView check, so paging stays right even after unsubscribe.
                    pageIndex -= 1;
                }
                if (mView == null) {
                    return;
                }
                mView.showError("获取话题数据失败：" + errorInfo.error.getMessage());
                if (isRefresh) {
                    mView.getDataError();
                } else {
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2List> result) {
                if (mView == null) {
                    return;
                }
                if (result != null && result.data != null && result.data.topics != null) {
                    List<TopicV2> topics = result.data.topics;
                    // Overwritten by each successful response, whether refresh or load-more.
                    totalRecordCount = result.data.totalRecordCount;
                    if (isRefresh) {
                        // An empty refresh returns before hideSwipeLoading and setNoMoreData;
                        // setNoData is the only view call made.
                        if (topics.size() == 0) {
                            mView.setNoData();
                            return;
                        }
                        mView.setTopicInfo(topics);
                        mView.hideSwipeLoading();
                    } else {
                        mView.addTopicInfo(topics);
                        mView.stopLoadMore();
                    }
                    // 如果获取到的数据少于pageSize，说明没有更多数据了
                    if (topics.size() < pageSize) {
                        // Example with pageSize 20: 7 topics ends the list, while exactly 20 does
                        // not. One more load-more then runs, and its empty page triggers this.
                        mView.setNoMoreData();
                    }
                } else {
                    // A null result or missing topics list is handled like a failure: refresh
                    // reports getDataError, while load-more rolls pageIndex back.
                    mView.showError("访问数据失败：");
                    if (isRefresh) {
                        mView.getDataError();
                    } else {
                        pageIndex -= 1;
                        mView.stopLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public void deleteTopic(long topicId, final int position) {
        // position is held by the callback and handed to deleteSuccess. A non-zero resultCode
        // shows the server's resultMsg instead, and a null result shows nothing.
        mIAsyncResult = AppService.getInstance().deleteTopicAsync(topicId,
                new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (mView != null) {
                            mView.showError("删除话题数据失败：" + errorInfo.error.getMessage());
                        }
                    }

                    @Override
                    public void onComplete(ApiResult apiResult) {
                        if (apiResult != null && mView != null) {
                            if (apiResult.resultCode == 0) {
                                mView.deleteSuccess(position);
                            } else {
                                mView.showError("删除话题数据失败:" + apiResult.resultMsg);
                            }
                        }
                    }
                });
    }

    @Override
    public void praiseTopic(final TopicV2 item, final BaseRecyclerHolder holder) {
        // Sends the opposite of item.isIPraised, so one call toggles the praise. item is not
        // changed here, and the view gets item and holder only on resultCode 0. Error toasts show
        // even after unSubscribe, because they do not check mView.
        mIAsyncResult = AppService.getInstance().praiseTopicAsync(item.id, !item.isIPraised,
                new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        ToastyUtil.showError("和服务器交互失败，请重试！");
                    }

                    @Override
                    public void onComplete(ApiResult apiResult) {
                        if (apiResult != null && apiResult.resultCode == 0) {
                            if (mView != null) {
                                mView.praiseTopicSuccess(item, holder);
                            }
                        } else {
                            ToastyUtil.showError("和服务器交互失败，请重试！");
                        }
                    }
                });
    }
}
