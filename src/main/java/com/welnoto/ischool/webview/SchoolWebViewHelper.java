/*
 * Hands clearing of the web view cache to QbSdk in a single static call.
 */
package com.welnoto.ischool.webview;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class SchoolWebViewHelper {

    /**
     * 清除网页缓存与cookie，退出登录时调用
     */
    public static void clearWebViewCache(Context context) {
        QbSdk.clearAllWebViewCache(context, true);
    }
}
