/*
 * Fetches the child list and the paged learning-bag list and pushes results into the view through
 * LearnBagHomeContract.View. getChildInfo runs first and, by child count, has the view load
 * directly, open a picker or close. loadLearnBagData then pages through pageNo with PAGE_SIZE
 * items per page. Both calls keep their pending request in mIAsyncResult, and after unSubscribe
 * cancels it and drops the view, every callback returns early.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.LearnBagModel;

import java.util.List;

public class LearnBagPresenter implements LearnBagHomeContract.Presenter {
    /**
     * Set to null by unSubscribe; every callback checks it before touching the view.
     */
    private LearnBagHomeContract.View mView;

    /**
     * Only the latest request is held; each new call replaces it, so unSubscribe cancels only the
     * most recent one.
     */
    private IAsyncResult mIAsyncResult;

    /**
     * Page numbers start at 1. Example: refresh sets 1, two load-mores reach 3, and a failed third
     * load-more moves to 4 and back to 3.
     */
    private int pageNo = 1;
    /**
     * A page with fewer than 20 items marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;

    public LearnBagPresenter(LearnBagHomeContract.View view) {
        mView = view;
        // Registers itself with the view, so the view's setPresenter runs before this constructor
        // returns.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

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
    public void loadLearnBagData(final boolean isRefresh,final long uid) {
        if (isRefresh) {
            pageNo = 1;
        } else {
            // The page is advanced before the request and rolled back if a load-more fails.
            pageNo++;
        }
        // The uid goes to the service as a decimal string, with the current pageNo.
        mIAsyncResult = AppService.getInstance().getLearnBagAsync(String.valueOf(uid),pageNo, new IAsyncCallback<ApiDataResult<LearnBagModel>>() {
            @Override
            public void onError(ErrorInfo error) {
                if (mView == null) {
                    return;
                }
                mView.showError("获取数据失败:" + error.error.getMessage());
                if (isRefresh) {
                    mView.getDataError();
                } else {
                    pageNo--;
                    mView.stopLoadMore();
                }
            }

            @Override
            public void onComplete(ApiDataResult<LearnBagModel> result) {
                if (mView == null) {
                    return;
                }
                // Any null result, non-zero resultCode or null data counts as failure; the list is
                // marked as an error only on refresh, and load-more shows a toast and stops loading.
                if (result == null || result.resultCode != 0 || result.data == null) {
                    mView.showError("访问数据失败：");
                    if (isRefresh) {
                        mView.getDataError();
                    } else {
                        pageNo--;
                        mView.stopLoadMore();
                    }
                    return;
                }
                List<LearnBagModel.LearnBagItem> learnBagItems = result.data.data;
                if (isRefresh) {
                    // An empty refresh shows the empty state and returns before setNoMoreData or
                    // hideSwipeLoading, which setNoData already covers.
                    if (learnBagItems.size() == 0) {
                        mView.setNoData();
                        return;
                    }
                    mView.setLearnBagData(learnBagItems);
                    mView.hideSwipeLoading();
                } else {
                    mView.addLearnBagData(learnBagItems);
                    mView.stopLoadMore();
                }
                // Checked for both refresh and load-more: 20 items leave loading open, while 7
                // items end it.
                if (learnBagItems.size() < PAGE_SIZE) {
                    mView.setNoMoreData();
                }
            }
        });
    }

    @Override
    public void getChildInfo() {
        mIAsyncResult = AppService.getInstance().getChildInfoListAsync(
                new IAsyncCallback<ApiDataResult<List<ChildInfo>>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        if (mView == null) {
                            return;
                        }
                        mView.noChild();
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<ChildInfo>> result) {
                        if (mView == null) {
                            return;
                        }
                        // A valid result with no children closes the page, one child loads
                        // straight away, and two or more open the picker; a failed call or invalid
                        // result also closes it.
                        if (result != null && result.resultCode == 0 && result.data != null) {
                            //只有一个孩子时直接加载，多个孩子时先选择孩子
                            if (result.data.size() == 0) {
                                mView.noChild();
                            } else if (result.data.size() == 1) {
                                mView.setChildID(result.data.get(0).uid);
                            } else {
                                mView.chooseChild();
                            }
                        } else {
                            mView.noChild();
                        }
                    }
                }
        );
    }

}
