/*
 * Clickable text span that opens its url through SchemeParserManager, so scheme, web and
 * plain-text addresses each get that class's handling.
 */
package com.welnoto.ischool.ubb;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnoto.ischool.scheme.SchemeParserManager;

/**
 * 文本中的链接，点击后按地址打开对应页面
 */
public class RUrlSpan extends ClickableSpan {
    private final String mUrl;

    public RUrlSpan(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void onClick(View widget) {
        SchemeParserManager.showScheme(widget.getContext(), mUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so neither the link color nor an underline is applied and the text
        // keeps its normal look.
        ds.setUnderlineText(false);
    }
}
