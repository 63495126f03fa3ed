/*
 * Shows a horizontal progress dialog, downloads a url with okdownload into the given file and, on
 * success, hands that file to the system package installer through the app's FileProvider. The
 * dialog's cancel button cancels the task. taskEnd then dismisses the dialog and, for any end
 * other than completion, calls CancelListenter, showing an error toast first unless the end was a
 * cancel.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.welnoto.ischool.BuildConfig;
import com.welnoto.ischool.R;

import java.io.File;

/**
 * 带进度框下载安装包，下载完成后打开系统安装界面
 */
public class DownloadFile {

    /**
     * 下载被取消或失败
     */
    public interface CancelListenter {
        void cancel();
    }

    private final Activity mActivity;
    private final File mFile;
    /**
     * Optional; when null, a failure is reported only by the toast and a cancel not at all.
     */
    private CancelListenter mCancelListenter;
    private ProgressDialog mDialog;
    private DownloadTask mTask;

    /**
     * @param path 下载保存的文件路径
     */
    public DownloadFile(Activity activity, String path) {
        mActivity = activity;
        mFile = new File(path);
    }

    public void setCancelListenter(CancelListenter cancelListenter) {
        mCancelListenter = cancelListenter;
    }

    public void showDownloadDiaglog(String url) {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setTitle(ResourceHelper.getString(R.string.download_progress_title));
        mDialog.setMax(100);
        // Back and outside touches do not close it, so the cancel button is the only way out
        // before the download ends.
        mDialog.setCancelable(false);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceHelper.getString(R.string.alert_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling ends the task as CANCELED, which reaches taskEnd below; that
                        // is where the dialog closes and the listener runs.
                        mTask.cancel();
                    }
                });
        mDialog.show();

        // With setPassIfAlreadyCompleted(false), a completed file already at this path is
        // downloaded again instead of being reported complete at once.
        mTask = new DownloadTask.Builder(url, mFile.getParent(), mFile.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        mTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if (totalLength > 0) {
                    // Percent of the dialog's max of 100, e.g. 512 KB of 2048 KB gives 25; an
                    // unknown length of 0 or less leaves the bar where it is.
                    mDialog.setProgress((int) (currentOffset * 100 / totalLength));
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                                @NonNull Listener1Assist.Listener1Model model) {
                mDialog.dismiss();
                // A completed download goes straight to install and never calls the cancel
                // listener.
                if (cause == EndCause.COMPLETED) {
                    install();
                    return;
                }
                if (cause != EndCause.CANCELED) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.download_progress_failed));
                }
                if (mCancelListenter != null) {
                    mCancelListenter.cancel();
                }
            }
        });
    }

    private void install() {
        // The authority must match the FileProvider declared for the app, and the read grant lets
        // the installer open a content uri it does not own.
        Uri uri = FileProvider.getUriForFile(mActivity, BuildConfig.APPLICATION_ID + ".provider", mFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(intent);
    }
}
