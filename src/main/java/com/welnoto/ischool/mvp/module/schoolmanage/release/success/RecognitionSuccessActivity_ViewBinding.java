/*
 * Connects the activity's four annotated view fields to views in its layout and clears them again.
 * The one-argument constructor uses the window's decor view as the root for the lookups. Each
 * lookup requires the id to exist and to have the expected type, otherwise binding fails at once.
 * unbind may run only once: it forgets the target, then nulls the view fields.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class RecognitionSuccessActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null afterwards, which marks the bindings as cleared.
     */
    private RecognitionSuccessActivity target;

    @UiThread
    public RecognitionSuccessActivity_ViewBinding(RecognitionSuccessActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecognitionSuccessActivity_ViewBinding(RecognitionSuccessActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecognitionSuccessActivity target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mEmptyView = null;
    }
}
