/*
 * Generated ButterKnife binder that finds the activity's title bar and recycler view in a view
 * tree and assigns them to its fields. unbind nulls those fields again.
 */
package com.welnoto.ischool.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class SelectGroupListActivity_ViewBinding implements Unbinder {
    private SelectGroupListActivity target;

    @UiThread
    public SelectGroupListActivity_ViewBinding(SelectGroupListActivity target) {
        // With only the activity given, the window's decor view is used as the root for the
        // lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectGroupListActivity_ViewBinding(SelectGroupListActivity target, View source) {
        this.target = target;

        // Required lookups: the binder fails if the id is missing or the view has a different
        // type.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.select_group_title, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_list_recycler, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectGroupListActivity target = this.target;
        // A second unbind throws, because the target reference was cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
    }
}
