/*
 * A button-like row that inflates a layout with an IconGradientTextView icon and a title label.
 * The one- and two-argument constructors run initView, which inflates the layout and looks up both
 * views. The two-argument constructor then copies the icon text and the title from XML attributes
 * when they are non-empty. setIconText and setTitleText replace either text later.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * IconText button
 */
public class IconTextButton extends LinearLayout {

    private IconGradientTextView mIconText;
    private TextView mTextTitle;

    public IconTextButton(Context context) {
        // The three-argument constructor does not inflate children; it leaves
        // mIconText and mTextTitle null, so the setters would throw.
        super(context);
        initView(context);
    }

    public IconTextButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Read after initView so both views already exist; index 0 is the icon text and index 1
        // the title.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconTextButton);
        final String iconText = array.getString(0);
        final String titleString = array.getString(1);

        if (!TextUtils.isEmpty(iconText)){
            mIconText.setText(iconText);
        }
        if (!TextUtils.isEmpty(titleString)){
            mTextTitle.setText(titleString);
        }
        // Both strings were already copied out, so this recycle comes after the last use of the
        // array.
        array.recycle();
    }

    public IconTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views to this layout.
        inflater.inflate(R.layout.view_icon_button, this);
        mIconText = (IconGradientTextView) findViewById(R.id.textView_icon);
        mTextTitle = (TextView) findViewById(R.id.textView_title);

    }

    /**
     * 设置 icon text
     */
    public void setIconText(CharSequence text){
        mIconText.setText(text);
    }

    /**
     * 设置 menu title
     */
    public void setTitleText(CharSequence text){
        mTextTitle.setText(text);
    }


}
