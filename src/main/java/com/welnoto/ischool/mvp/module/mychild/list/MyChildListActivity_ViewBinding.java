/*
 * Fills the Activity's three view fields by looking them up under a root view, and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as that root, so the
 * content view must already be set. Each lookup is required: a missing view, or one of the wrong
 * type, makes binding fail instead of leaving a null field.
 */
package com.welnoto.ischool.mvp.module.mychild.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class MyChildListActivity_ViewBinding implements Unbinder {
    private MyChildListActivity target;

    @UiThread
    public MyChildListActivity_ViewBinding(MyChildListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyChildListActivity_ViewBinding(MyChildListActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.child_list_titleView, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.mzxztech.ziyanshuyuanteacher.R.id.child_list_recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, com.mzxztech.ziyanshuyuanteacher.R.id.child_list_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyChildListActivity target = this.target;
        // unbind may run only once per binding. A second call throws, because target was nulled by
        // the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
    }
}
