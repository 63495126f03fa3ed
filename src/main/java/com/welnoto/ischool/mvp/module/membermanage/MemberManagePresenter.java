/*
 * Runs the class-member requests for the member screen and turns their results into view updates
 * or toasts. Only the list request is kept in mIAsyncResult, so unSubscribe can cancel that one
 * but not a pending removal or invitation. A successful removal calls getClassMemberList again, so
 * the view receives fresh data and counts.
 */
package com.welnoto.ischool.mvp.module.membermanage;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

class MemberManagePresenter implements MemberManageContract.Presenter {
    /**
     * Holds the latest list request; each getClassMemberList call overwrites it.
     */
    private IAsyncResult mIAsyncResult;
    private MemberManageContract.MemberManageView mView;

    MemberManagePresenter(MemberManageContract.MemberManageView mView) {
        this.mView = mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void getClassMemberList(long groupId) {
        mIAsyncResult = AppService.getInstance().getClassMemberListAsync(groupId, new AsyncCallbackWrapper<ApiDataResult<ClassMemberListInfo>>() {
            @Override
            public void onComplete(ApiDataResult<ClassMemberListInfo> result) {
                super.onComplete(result);
                // A missing result or missing data counts as failure. When the data has a null or
                // empty list, setData runs first so the counters update, then the view switches to
                // the empty state.
                if (result != null && result.data != null) {
                    mView.setData(result.data);
                    if (result.data.list == null || result.data.list.size() == 0) {
                        mView.setEmpty();
                    }
                } else {
                    mView.showError("获取数据失败，请稍后再试！");
                }
            }
        });
    }

    @Override
    public void removeClassMember(final long groupId, long targetId) {
        AppService.getInstance().removeClassMemberAsync(groupId, targetId, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                super.onComplete(result);
                // resultCode 0 means success. On failure, the server message is shown, or the
                // common unknown text when no result came back.
                if (result != null && result.resultCode == 0) {
                    ToastyUtil.showSuccess("移出班级成功！");
                    getClassMemberList(groupId);
                } else {
                    ToastyUtil.showError("移出班级失败!" + (result != null ? result.resultMsg : ResourceHelper.getString(R.string.common_text_unknow)));
                }
            }
        });
    }

    @Override
    public void sendJoinClassInvite(long groupId, long targetId) {
        AppService.getInstance().sendJoinClassInviteAsync(groupId, targetId, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                super.onComplete(result);
                // Success only shows a toast; unlike removal, the list is not reloaded.
                if (result != null && result.resultCode == 0) {
                    ToastyUtil.showSuccess("发送邀请成功！");
                } else {
                    ToastyUtil.showError("发送邀请失败：" + (result != null ? result.resultMsg : ResourceHelper.getString(R.string.common_text_unknow)));
                }
            }
        });
    }
}
