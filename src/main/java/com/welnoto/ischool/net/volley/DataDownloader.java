/*
 * Downloads a URL into a file on a background thread and reports back through IAsyncCallback.
 * Every overload ends in the five-argument downloadFileAsync. That method starts a new thread for
 * each call, runs WebClient.downloadForFile, forwards progress events to the main thread and
 * signals completion or error through AsyncCallbackHelper. The temp-file variants first create a
 * file with LocalStorageHelper and hand that File to the caller on success. The returned
 * IAsyncResult lets the caller interrupt the worker thread.
 */
package com.welnoto.ischool.net.volley;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.ApplicationBase;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackHelper;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.util.LocalStorageHelper;

import java.io.File;

public class DataDownloader {
    private static final String TAG = DataDownloader.class.getName();
    static DataDownloader mInstance = null;
    /**
     * Lazily creates one shared instance on first call. The download methods are all static and do
     * not use it.
     */
    public static DataDownloader getInstance() {
        if(mInstance == null) {
            mInstance = new DataDownloader();
        }
        return mInstance;
    }


    /**
     * 下载到临时文件
     * @param url
     */
    public static void downloadTempFileAsync(String url, IAsyncCallback<File> complete) {
        downloadTempFileAsync(url, false, complete);
    }
    /**
     * 下载到临时文件
     * @param url
     */
    public static void downloadTempFileAsync(String url, boolean isLogin, IAsyncCallback<File> complete) {
        downloadTempFileAsync(url, isLogin, null, complete);
    }
    /**
     * 下载到临时文件
     * @param url
     * @param isLogin 是否需要登录信息
     */
    public static void downloadTempFileAsync(String url, boolean isLogin, IProgressChanged progressChanged, final IAsyncCallback<File> complete) {
        // The temp file is created before the download starts. The wrapper is built around
        // complete, and only onComplete is overridden, so that tmpFile is passed on in place of
        // the Void result.
        final File tmpFile = LocalStorageHelper.createTempFile(null);
        downloadFileAsync(url, tmpFile, isLogin, progressChanged, new AsyncCallbackWrapper<Void>(complete) {

            @Override
            public void onComplete(Void result) {
                complete.onComplete(tmpFile);
            }
        });
    }
    /**
     * 下载到临时文件
     * @param url
     * @param progressChanged
     */
    public static void downloadTempFileAsync(String url, IProgressChanged progressChanged, final IAsyncCallback<File> complete) {
        downloadTempFileAsync(url, false, progressChanged, complete);
    }
    /**
     * 下载文件到指定文件
     * @param url
     * @param filePath
     */
    public static void downloadFileAsync(String url, File filePath,boolean isLogin, final IAsyncCallback<Void> complete) {
        downloadFileAsync(url, filePath, isLogin, null, complete);
    }
    /**
     * 下载文件到指定文件
     * 默认不需要登录的cookie
     * @param url
     * @param filePath
     */
    public static void downloadFileAsync(String url, File filePath, final IAsyncCallback<Void> complete) {
        downloadFileAsync(url, filePath, false, complete);
    }
    /**
     * 下载文件到指定文件
     * @param url
     * @param filePath
     */
    public static IAsyncResult downloadFileAsync(String url, final File filePath, boolean isLogin, final IProgressChanged progressChanged, final IAsyncCallback<Void> complete) {
        // Each call gets its own thread, so several downloads can run at once; this class has no
        // queue or limit.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wraps the caller's listener so that WebClient, which reports from the worker
                    // thread, can call it directly. Each event is reposted to the main thread, and
                    // nothing is posted when progressChanged is null.
                    IProgressChanged changedIProgress = new IProgressChanged() {

                        @Override
                        public void onValueChanged(final int currentValue) {
                            if (progressChanged != null) {
                                ApplicationBase.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressChanged.onValueChanged(currentValue);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onMaxValue(final int maxValue) {
                            if (progressChanged != null) {
                                ApplicationBase.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressChanged.onMaxValue(maxValue);
                                    }
                                });

                            }
                        }
                    };
                    WebClient webClient = new WebClient();
                    // With isLogin set, the cookies in AppService's cookie store go along with the
                    // request, so the download carries the logged-in session.
                    if(isLogin) {
                        webClient.downloadForFile(url, filePath, changedIProgress, AppService.getInstance().getCookieStore());
                    } else {
                        webClient.downloadForFile(url, filePath, changedIProgress);
                    }
                    // On success complete receives null, because the caller already holds
                    // filePath. The interrupt check only runs after downloadForFile has returned.
                    if (complete != null && !Thread.currentThread().isInterrupted()) {
                        AsyncCallbackHelper.setOnComplete(complete, null);
                    }
                } catch (Exception e) {
                    // Any exception from the download is turned into an ErrorInfo for the caller,
                    // and no retry is made.
                    if (complete != null && !Thread.currentThread().isInterrupted()) {
                        AsyncCallbackHelper.setOnError(complete, new IAsyncCallback.ErrorInfo(e));
                    }
                }

            }
        });
        thread.start();
        // The handle keeps a reference to the worker thread, and its cancel only interrupts that
        // thread.
        return new IAsyncResult() {
            @Override
            public void cancel() {
                try {
                    // The interrupt does not stop a blocked read, so the target file may still be
                    // written; run sends no completion or error callback after a cancel.
                    thread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void waitResult() {
                CrashReport.postCatchedException(new CrashReportException("暂未实现！", new RuntimeException()));
            }
        };
    }


    /**
     * 下载文件到指定文件
     * @param url
     * @param filePath
     * @param progressChanged
     */
    public static IAsyncResult downloadFileAsync(String url, final File filePath, final IProgressChanged progressChanged, final IAsyncCallback<Void> complete) {
        return downloadFileAsync(url, filePath, false, progressChanged, complete);
    }




}
