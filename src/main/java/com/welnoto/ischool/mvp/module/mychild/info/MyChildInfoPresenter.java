/*
 * Presenter for the child info screen that sends child-detail, child-update and exit-class
 * requests through the AppService singleton. It turns each callback into calls on the view: load
 * dialog, error text or a success method. Only the latest request handle is kept, so unSubscribe
 * can cancel just that one request; subscribe does nothing.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;

public class MyChildInfoPresenter implements MyChildInfoContract.Presenter {
  /**
   * Handle of the most recent request; each new call overwrites it, so an earlier request that is
   * still running can no longer be cancelled here.
   */
  private IAsyncResult mIAsyncResult;
  private MyChildInfoContract.MyChildInfoView mView;

  public MyChildInfoPresenter(MyChildInfoContract.MyChildInfoView view) {
    mView = view;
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
  public void getChildInfoDetail(long userId) {
    // Never shows the loading dialog but hides it on every outcome, including the reload started
    // after leaving a class. A completed call whose result or data is null is reported as an
    // error.
    mIAsyncResult = AppService.getInstance().getChildInfoDetail(userId,
      new IAsyncCallback<ApiDataResult<ChildInfoDetailModel>>() {
        @Override
        public void onError(ErrorInfo info) {
          mView.showError("获取数据失败:" + info);
          mView.hideLoadDialog();
        }

        @Override
        public void onComplete(ApiDataResult<ChildInfoDetailModel> result) {
          if (result != null && result.data != null) {
            mView.getChildInfoDetailSuccess(result.data);
          } else {
            mView.showError("获取数据异常!");
          }
          mView.hideLoadDialog();
        }
      });
  }

  @Override
  public void modifyChildInfo(final long userId, final String realName, final File file) {
    mView.showLoadDialog();
    mIAsyncResult = AppService.getInstance().setChildInfoAsync(userId, realName, file, new
      IAsyncCallback<ApiResult>() {
        @Override
        public void onError(ErrorInfo info) {
          mView.showError("更新孩子数据失败:" + info.error.getMessage());
          mView.hideLoadDialog();
        }

        @Override
        public void onComplete(ApiResult result) {
          // Success requires resultCode 0. Which success callback fires depends only on whether a
          // file was sent, so a call carrying both a file and a name reports only the avatar
          // change.
          if (result != null && result.resultCode == 0) {
            mView.hideLoadDialog();
            if (file != null) {
              mView.modifyAvatarSuccess();
            } else {
              mView.modifyChildNameSuccess(realName);
            }
          } else {
            mView.showError("更新孩子数据失败！");
            mView.hideLoadDialog();
          }
        }
      });
  }

  @Override
  public void exitClass(long classId, final long userId) {
    // Leaves the load dialog alone. On success it reloads the child's details, which replaces
    // mIAsyncResult with the reload request.
    mIAsyncResult = AppService.getInstance().exitClassAsync(classId, userId,
      new IAsyncCallback<ApiResult>() {
        @Override
        public void onError(ErrorInfo info) {
          mView.showError("退出班级失败：" + info.error.getMessage());
        }

        @Override
        public void onComplete(ApiResult result) {
          if (result != null && result.resultCode == 0) {
            ToastyUtil.showSuccess("退出班级成功！");
            getChildInfoDetail(userId);
          } else {
            mView.showError("退出班级失败!");
          }
        }
      });
  }
}
