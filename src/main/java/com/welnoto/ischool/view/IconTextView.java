/*
 * A text view whose typeface is pinned to the one from FontCustomHelper; the home title and menu
 * views use it for their icons.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.welnoto.ischool.util.FontCustomHelper;

/**
 * 自定义图标控件
 */
public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //始终使用自定义图标字体
    @Override
    public Typeface getTypeface() {
        return FontCustomHelper.getInstance().getTypeface(getContext());
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Any typeface passed in is replaced, so this setter cannot change the icon font.
        tf = FontCustomHelper.getInstance().getTypeface(getContext());
        super.setTypeface(tf);
    }

}
