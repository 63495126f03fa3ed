/*
 * Shows a full-width upgrade prompt that cannot be dismissed by the back key or outside taps,
 * filled from an UpgradeInfo's title and HTML content. The cancel button either notifies an
 * optional CancelListenter and closes, or, when upgradeLevel is 2, also finishes the host
 * Activity. The setup button checks for external-storage write permission, then closes the dialog
 * and hands a new temporary .apk path and the upgrade URL to DownloadFile. A cancel from
 * DownloadFile follows the same upgradeLevel rule.
 */
package com.welnoto.ischool.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.UpgradeInfo;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private TextView mUpdate_title, mUpdate_content, mUpdate_cancel, mUpdate_setup;
    private UpgradeInfo mUpgradeInfo;
    private Activity mActivity;
    /**
     * Optional; it may stay null, and it is checked for null before each call.
     */
    private DownloadFile.CancelListenter mCancelListenter;

    public void setmCancelListenter(DownloadFile.CancelListenter mCancelListenter) {
        this.mCancelListenter = mCancelListenter;
    }

    public UpdateDialog(Activity activity, UpgradeInfo info) {
        super(activity, R.style.transparentFrameWindowStyle);
        this.mActivity = activity;
        this.mUpgradeInfo = info;
        // Together with the next line, this means the dialog only goes away through one of its two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_update);
        bindViews();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The width is set after setContentView, and onWindowAttributesChanged pushes the edited
        // params to the window so it spans the screen width.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(p);
    }

    private void bindViews() {
        mUpdate_title = (TextView) findViewById(R.id.update_title);
        mUpdate_content = (TextView) findViewById(R.id.update_content);
        mUpdate_cancel = (TextView) findViewById(R.id.update_cancel);
        mUpdate_setup = (TextView) findViewById(R.id.update_setup);
        mUpdate_cancel.setOnClickListener(this);
        mUpdate_setup.setOnClickListener(this);

        mUpdate_title.setText(mUpgradeInfo.title);
        // Lets long release notes scroll inside the TextView instead of being clipped.
        mUpdate_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Content is parsed as HTML; when it is empty, the layout's default text stays.
        if (mUpgradeInfo != null && !TextUtils.isEmpty(mUpgradeInfo.content)) {
            mUpdate_content.setText(Html.fromHtml(mUpgradeInfo.content));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_cancel:
                // For any level other than 2, the caller's listener runs and then the dialog
                // closes; at level 2 the host Activity is finished as well.
                if (mUpgradeInfo.upgradeLevel != 2) {
                    if (mCancelListenter != null) {
                        mCancelListenter.cancel();
                    }
                        cancel();
                } else {
                    cancel();
                    mActivity.finish();
                }
                break;
            case R.id.update_setup:
                // Without write permission, only a toast is shown and the dialog stays open, so
                // the user can tap again after granting it.
                if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ToastyUtil.showInfo(ResourceHelper.getString(R.string.no_write_external_storage_permission));
                }else{
                    cancel();
                    // A null file means no download starts, even though the dialog is already
                    // closed.
                    File file = LocalStorageHelper.createTempFile(".apk");
                    if (file != null) {
                        DownloadFile mDownloadPage = new DownloadFile(mActivity, file.getPath());
                        mDownloadPage.showDownloadDiaglog(mUpgradeInfo.url);
                        // This applies the same level rule as the cancel button, minus cancel(),
                        // since this dialog was dismissed before the download began.
                        mDownloadPage.setCancelListenter(new DownloadFile.CancelListenter() {
                            @Override
                            public void cancel() {
                                if (mUpgradeInfo.upgradeLevel != 2) {
                                    if (mCancelListenter != null) {
                                        mCancelListenter.cancel();
                                    }
                                } else {
                                    mActivity.finish();
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

}
