/*
 * Connects the three annotated view fields of the class list activity to views found by id, and
 * clears them again on unbind. The one-argument constructor searches the activity's decor view,
 * and the two-argument one searches any given root. findRequiredViewAsType throws, naming the
 * field, if an id is absent or the view has the wrong type.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class AttendanceClassListActivity_ViewBinding implements Unbinder {
    private AttendanceClassListActivity target;

    @UiThread
    public AttendanceClassListActivity_ViewBinding(AttendanceClassListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AttendanceClassListActivity_ViewBinding(AttendanceClassListActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.class_list_title, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.class_list_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.class_list_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AttendanceClassListActivity target = this.target;
        // A second unbind is treated as an error rather than ignored; target is nulled before the
        // fields so the binding counts as cleared first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
    }
}
