/*
 * A navigation menu entry that inflates a layout with an IconTextView icon and a name label, then
 * fills both from XML attributes. Each is set only when its attribute is non-empty; otherwise the
 * layout's own text stays. setMenuName and setMenuIcon update the same two views later.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * 首页功能导航
 */
public class HomeNavMenuView extends LinearLayout{

    private String mName;
    private String mIconText;
    private IconTextView mIconTextView;
    private TextView mTvName;

    public HomeNavMenuView(Context context) {
        this(context,null);
    }

    public HomeNavMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HomeNavMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //inflate布局
        View.inflate(context, R.layout.layout_nav_home_menu,this);

        //查找控件
        mIconTextView = (IconTextView) findViewById(R.id.iconText);
        mTvName = (TextView) findViewById(R.id.textView);

        //获取属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeNavMenuView);
        // Index 1 holds the name and index 0 the icon text.
        mName = array.getString(1);
        mIconText = array.getString(0);
        array.recycle();

        //设置菜单名称和图标
        if (!TextUtils.isEmpty(mName))setMenuName(mName);
        if (!TextUtils.isEmpty(mIconText))setMenuIcon(mIconText);

    }

    /**
     * 设置菜单名称
     */
    public void setMenuName(String name){
        mTvName.setText(name);
    }

    /**
     * 设置菜单图标
     */
    public void setMenuIcon(String iconText){
        // Changes only the text; visibility stays as the layout sets it.
        mIconTextView.setText(iconText);
    }

}
