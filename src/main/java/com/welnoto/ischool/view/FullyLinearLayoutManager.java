/*
 * Keeps the RecyclerView from scrolling vertically by itself, so vertical drags can go to an outer
 * scrolling parent.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在 ScrollView 中的列表用：列表按全部内容的高度显示，由外层负责滚动
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        // Only vertical scrolling is turned off. Horizontal scrolling is left to
        // LinearLayoutManager.
        return false;
    }
}
