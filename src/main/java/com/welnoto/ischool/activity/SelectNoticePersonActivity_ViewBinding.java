/*
 * Generated ButterKnife binder that assigns the activity's title bar and recycler view from a view
 * tree. unbind clears those fields.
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

public class SelectNoticePersonActivity_ViewBinding implements Unbinder {
    private SelectNoticePersonActivity target;

    @UiThread
    public SelectNoticePersonActivity_ViewBinding(SelectNoticePersonActivity target) {
        // The single-argument form searches the activity window's decor view for the bound ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectNoticePersonActivity_ViewBinding(SelectNoticePersonActivity target, View source) {
        this.target = target;

        // Required lookups: a missing id or a view of the wrong type makes binding fail.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.select_person_title, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.select_person_recycler, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectNoticePersonActivity target = this.target;
        // Unbinding twice throws, because the first call clears the stored target before nulling
        // the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
    }
}
