/*
 * Entry point for opening any address from the app. Addresses that ISchoolUtil.isSchool accepts go
 * to a new ISchoolParser. Addresses starting with http or https, in any case, open in
 * WebViewActivity with optional extras. Any other text is shown as an info toast. Empty or null
 * input does nothing.
 */
package com.welnoto.ischool.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * 打开一个地址：ischool://协议交给协议解析器，http(s)网页在WebViewActivity中打开，其他文字直接提示
 */
public class SchemeParserManager {

    public static void showScheme(Context context, String uri) {
        showScheme(context, uri, null);
    }

    /**
     * @param extras 打开网页时放入Intent的参数，如"title"、"share_data"
     */
    public static void showScheme(Context context, String uri, Map<String, Object> extras) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (ISchoolUtil.isSchool(uri)) {
            // A fresh parser per call, with only its page implementation set by the factory.
            ISchoolParser.Factory.newInstance().execute(uri);
            return;
        }
        String lowerCase = uri.toLowerCase();
        if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://")) {
            ToastyUtil.showInfo(uri);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEBVIEW_URL, uri);
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                // Only String and Serializable values are copied; any other extra is dropped.
                if (entry.getValue() instanceof String) {
                    intent.putExtra(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                }
            }
        }
        if (!(context instanceof Activity)) {
            // A context that is not an Activity, such as the application, needs a new task to
            // start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
