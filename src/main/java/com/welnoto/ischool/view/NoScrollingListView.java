/*
 * Adds nothing of its own: both constructors pass straight to ListViewForScrollView, so sizing
 * inside a scrolling page is whatever that class does.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 嵌在可滚动的页面中的列表：展开全部条目，自身不滚动
 */
public class NoScrollingListView extends ListViewForScrollView {

    public NoScrollingListView(Context context) {
        super(context);
    }

    public NoScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
