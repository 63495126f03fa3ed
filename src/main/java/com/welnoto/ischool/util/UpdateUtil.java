/*
 * Asks the server for an app upgrade and then either shows an update dialog or an up-to-date
 * toast. update runs the async check and passes any upgrade to showUpDateDialog, which decides by
 * upgrade level whether to show the dialog. For ordinary levels it stores the shown version in
 * AppConfig, so the automatic prompt appears once per version. The last dialog built is kept in a
 * static field so dismissUpDateDialog can close it later.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.model.UpgradeInfo;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.view.UpdateDialog;

public class UpdateUtil {
    /**
     * This field is replaced on every showUpDateDialog call, even when that dialog is never shown,
     * so dismissUpDateDialog only reaches the latest one.
     */
    static UpdateDialog updateDialog;

    public static void update(final Activity activity, final boolean isClick) {
        AppService.getInstance().checkUpgradeAsync(new IAsyncCallback<ApiDataResult<UpgradeInfo>>() {
            @Override
            public void onComplete(ApiDataResult<UpgradeInfo> result) {
                // A null result or missing data ends the check with no dialog and no toast.
                if (result == null||result.data==null) {
                    return;
                }
                if (result.data.hasUpgrade()) {
                    UpdateUtil.showUpDateDialog(result.data, activity, isClick,null);
                } else {
                    // When there is no upgrade, the up-to-date toast appears on every activity
                    // except HomeActivity, whatever isClick is.
                    if (!(activity instanceof HomeActivity))
                        Toasty.info(activity, ResourceHelper.getString(R.string.update_toast), Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(ErrorInfo error) {

            }
        });
    }

    public static void dismissUpDateDialog()
    {
        if (null != updateDialog && updateDialog.isShowing())
        {
            updateDialog.dismiss();
        }
    }

    public static void showUpDateDialog(UpgradeInfo data, Activity activity, boolean isClick, DownloadFile.CancelListenter cancelchange){
        updateDialog = new UpdateDialog(activity, data);
        updateDialog.setmCancelListenter(cancelchange);

        // Levels 1 and 2 show the dialog whenever the activity is not finishing. Every other
        // level, including 0, goes through the version checks in default.
        switch (data.upgradeLevel) {
            default: {
                //不是立刻更新
                String lastUpdateVersion = AppConfig.getInstance().getUpdateVersion();
                //点击检查更新且为最新版时弹出
                if (isClick && data.isLastVer) {
                    // Saving the version here also keeps the automatic, non-click prompt from
                    // showing again for it.
                    AppConfig.getInstance().setUpdateVersion(data.version);
                    AppConfig.getInstance().save();
                    if (!activity.isFinishing()) updateDialog.show();
                }
                //该版本的提示弹窗已弹出过的，就不再展示，直到有新版本
                else if (!lastUpdateVersion.equals(data.version) && data.isLastVer) {
                    AppConfig.getInstance().setUpdateVersion(data.version);
                    AppConfig.getInstance().save();
                    if (!activity.isFinishing()) updateDialog.show();
                }
                //点击检查更新提示当前已为最新版本
                else {
                    // Both paths fire the cancel listener when one is given, but only a
                    // user-triggered check also shows the up-to-date toast.
                    if(isClick)
                    {
                        if(cancelchange!=null)
                            cancelchange.cancel();
                        ToastyUtil.showInfo(ResourceHelper.getString(R.string.update_toast));
                    }
                    else
                    {
                        if(cancelchange!=null)
                            cancelchange.cancel();
                    }
                }
                break;
            }
            case 1:
            case 2:
                if (!activity.isFinishing()) updateDialog.show();
                break;
        }
    }

    /**
     * Maps upgrade levels 0, 1 and 2 to a formatted title that contains the version. Any other
     * level returns the passed-in title unchanged, and result.data must be non-null.
     */
    private static String selectTitle(ApiDataResult<UpgradeInfo> result, String title) {
        switch (result.data.upgradeLevel) {
            case 0:
                title = String.format(ResourceHelper.getString(R.string.update_level_normal), result.data.version);
                break;
            case 1:
                title = String.format(ResourceHelper.getString(R.string.update_level_recommend), result.data.version);
                break;
            case 2:
                title = String.format(ResourceHelper.getString(R.string.update_level_force), result.data.version);
                break;
            default:
                break;
        }
        return title;
    }

}
