/*
 * Horizontal row holding an IconTextView followed by a TextView, both built in code and centred
 * vertically. The setters write straight into those two views, and setTextColor resolves one
 * colour resource and applies it to both.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

/**
 * 图标字体加文字的按键，例如 "[图标] 12人已参加"
 */
public class TextIconButton extends LinearLayout {
    private IconTextView mIconText;
    private TextView mTitleText;

    public TextIconButton(Context context) {
        this(context, null);
    }

    public TextIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mIconText = new IconTextView(context);
        mTitleText = new TextView(context);
        // Leaves a 4 dp gap between icon and text, converted to pixels by UnitUtil.
        mTitleText.setPadding(UnitUtil.dip2px(4), 0, 0, 0);
        addView(mIconText);
        addView(mTitleText);
    }

    public void setIconText(String text) {
        mIconText.setText(text);
    }

    public void setTitleText(String text) {
        mTitleText.setText(text);
    }

    /**
     * @param colorId 颜色的资源 id
     */
    public void setTextColor(int colorId) {
        // Takes a colour resource id, not a colour value; passing a resolved colour would be
        // looked up as an id.
        int color = ResourceHelper.getColor(colorId);
        mIconText.setTextColor(color);
        mTitleText.setTextColor(color);
    }
}
