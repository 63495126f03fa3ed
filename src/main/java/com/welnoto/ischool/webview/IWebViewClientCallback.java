/*
 * Declares one callback for each page-loading event of the SDK's WebView: URL overrides, errors,
 * page start and finish, and resource loads.
 */
package com.welnoto.ischool.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

/**
 * SchoolWebView加载网页过程的通知，在它自己处理之前调用
 */
public interface IWebViewClientCallback {

    void shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onLoadResource(WebView view, String url);
}
