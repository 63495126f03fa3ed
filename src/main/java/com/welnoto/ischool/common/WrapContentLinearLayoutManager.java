/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException from the superclass
 * and only logs it, leaving the list as it was until the next layout pass. Both constructors pass
 * straight through to LinearLayoutManager.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * 列表数据在布局过程中被替换时，RecyclerView会抛出IndexOutOfBoundsException（Inconsistency detected），
 * 这里吞掉该异常，下一次布局会按新数据重排
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception from the layout still
        // propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentLinearLayout", "onLayoutChildren: " + e.getMessage());
        }
    }
}
