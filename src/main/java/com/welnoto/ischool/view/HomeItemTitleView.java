/*
 * A header row that inflates a layout holding a text title and an IconTextView, then fills both
 * from XML attributes. Title and icon text are applied only when non-empty, so blank attributes
 * keep whatever the inflated layout shows. The setters can change either part later, and a click
 * listener can be placed on the icon alone.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * 功能首页标题
 */
public class HomeItemTitleView extends LinearLayout {

    private TextView mTvTitle;
    private IconTextView mIconTextView;
    private String title;
    private String iconText;

    public HomeItemTitleView(Context context) {
        this(context,null);
    }

    public HomeItemTitleView(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HomeItemTitleView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);

        //inflate布局
        inflate(context, R.layout.layout_home_item_title,this);

        //查找控件
        mTvTitle = (TextView) findViewById(R.id.tv_name);
        mIconTextView = (IconTextView) findViewById(R.id.iconText);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeItemTitleView,defStyleAttr,0);
        //获取自定义属性，设置名称和图标
        title = array.getString(1);
        iconText = array.getString(0);
        array.recycle();

        if (!TextUtils.isEmpty(title))setTitle(title);
        if (!TextUtils.isEmpty(iconText))setIconText(iconText);
    }

    /**
     * 设置标题文字
     */
    public void setTitle(String text){
        mTvTitle.setText(text);
    }

    /**
     * 设置左边的图标
     */
    public void setIconText(String text){
        // Setting text always makes the icon visible, whatever visibility the layout gave it.
        mIconTextView.setVisibility(View.VISIBLE);
        mIconTextView.setText(text);
    }

    /**
     * 设置 iconText 点击事件
     */
    public void setIconTextClickListener(OnClickListener listener) {
        mIconTextView.setOnClickListener(listener);
    }
}
