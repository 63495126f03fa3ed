/*
 * Adds to NewTitleView only a way to show or hide the left button area.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面标题栏：左边按钮、中间标题、右边按钮，布局与 NewTitleView 相同
 */
public class TitleView extends NewTitleView {

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showLeftButton(boolean show) {
        // Uses GONE rather than INVISIBLE, so the hidden area takes no space.
        mLeftParent.setVisibility(show ? VISIBLE : GONE);
    }
}
